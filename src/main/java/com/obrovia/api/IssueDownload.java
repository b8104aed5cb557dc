/*
 * Tracks download progress of one issue and its sample; both start at -1, outside the 0–100
 * percentages that DownloadService broadcasts.
 */
package com.obrovia.api;

public class IssueDownload{
        public int pos = 0;
        public String id;
        public String product_id;
        public int progress = -1;
        public int sampleProgress = -1;
        
        public IssueDownload(){
            id = "";
            product_id = "";
        }
    }

/*
 * Holds one issue as parsed by JSON.getIssues, where pos is its index in the issues array,
 * together with client-side download state for the full issue and for its sample. The cover image
 * paths sit under FileHandling.absolutePath in a folder named by id; e.g. id 42 gives absolutePath
 * + 42/large.jpg.
 */
package com.obrovia.api;

import com.obrovia.data.FileHandling;

public class Issue{
        public int pos = 0;
        public String id;
        public String title;
        public String product_id;
        public boolean is_free = false;
        public boolean has_demo = false;
        public boolean has_bought = false;
        public boolean is_hot = false;
        public String published_at = "";
        public String large_cover_url = "";
        public String medium_cover_url = "";
        public boolean is_downloading = false;
        public boolean is_downloaded = false;
        public String pdf_path = "";
        public boolean sample_is_downloading = false;
        public boolean sample_is_downloaded = false;
        public String sample_pdf_path = "";
        public String price = "";
        
        public Issue(){
            id = "";
            title = "";
            product_id = "";
        }
        
        public String getLargeImagePath(){
            return FileHandling.absolutePath + id + "/large.jpg";
        }
        
        public String getMediumImagePath(){
            return FileHandling.absolutePath + id + "/medium.jpg";
        }
    }

/*
 * Plain holder for one news entry; every field starts as an empty string.
 */
package com.obrovia.api;

public class News {
    public String type = "";
    public String id = "";
    public String date = "";
    public String text = "";
    public String url = "";
}

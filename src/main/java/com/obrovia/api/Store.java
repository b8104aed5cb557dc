/*
 * Plain data holder for store settings where every field starts at a neutral value, and the social
 * ids and counts are strings defaulting to "0".
 */
package com.obrovia.api;

public class Store {
    public String name = "";
    public boolean is_active = false;
    public boolean ads_enabled = false;
    public boolean promo_codes_enabled = false;
    public boolean rich_content_enabled = false;
    public boolean reading_zone_active = false;
    public String facebook_id = "0";
    public String facebook_likes = "0";
    public String twitter_id = "0";
    public String twitter_followers = "0";
}

/*
 * Converts API response strings into the app's model objects with org.json, and builds receipt
 * JSON from billing purchases. Most parsers throw JSONException when a top-level key is missing.
 * Errors inside a single array element are swallowed, which leaves that element partly filled or
 * null. getStore instead catches its errors and signals failure by returning null.
 */
package com.obrovia.api;

import android.util.Log;

import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.obrovia.billing.Purchase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSON{
    public static String TAG = "JSON";

    /**
     * True when the purchases array has at least one element; a missing purchases key throws
     * instead of returning false.
     */
    public static boolean getCustomerSubscriptions(String response) throws JSONException{        
        JSONObject json_obj = new JSONObject(response);
        JSONArray json_arr = null;
        
        json_arr = json_obj.getJSONArray("purchases");
 
        Log.w("ObroVia","Subscription "+(json_arr.length()>0));
 
        return json_arr.length()>0; //is subscribed
    }
    
    /**
     * Parses the whole response on each call. DownloadService chains it, first taking
     * issue_download as text and then reading fields from that text.
     */
    public static String getElement(String response, String element) throws JSONException{
        JSONObject json_obj = new JSONObject(response);
        return json_obj.getString(element);
    }
    
    /**
     * The response is an object keyed by id; throws if that key or its likes field is missing.
     */
    public static String getFbLikes(String response, String id) throws JSONException{
        JSONObject json_obj = new JSONObject(response);
        String likes = "0";
            
        //get likes
        likes  = json_obj.getJSONObject(id).getString("likes");
         
        return likes;
    }
    
    /**
     * Returns null only when the store object itself cannot be read. If store exists but a later
     * required flag is missing, the remaining assignments are skipped and those fields keep their
     * defaults, yet the Store is still returned.
     */
    public static Store getStore(String response){
        JSONObject json_obj = null;
        Store store = new Store();
        
        try{
            json_obj = new JSONObject(response).getJSONObject("store");
            store.name = json_obj.getString("name");
            store.is_active = json_obj.getBoolean("is_active");
            store.ads_enabled = json_obj.getBoolean("ads_enabled");
            store.promo_codes_enabled = json_obj.getBoolean("promo_codes_enabled");
            store.rich_content_enabled = json_obj.getBoolean("rich_content_enabled");
            store.reading_zone_active = json_obj.getBoolean("reading_zone_active");
            
        }catch(JSONException ex){
            ex.printStackTrace();
        }
        
        // Social fields are optional: if either field of a pair is missing, both are set to 0 as
        // text.
        if(json_obj != null){
            try{
                store.facebook_id = json_obj.getString("facebook_id");
                store.facebook_likes = json_obj.getString("facebook_likes");            
            }catch(JSONException ex){
                store.facebook_id = "0";
                store.facebook_likes = "0";
                Log.w(TAG,"No facebook ID");
            }
            try{
                store.twitter_id = json_obj.getString("twitter_id");
                store.twitter_followers = json_obj.getString("twitter_followers");
            }catch(JSONException ex){
                store.twitter_id = "0";
                store.twitter_followers = "0";
                Log.w(TAG,"No twitter ID");
            }
        }else{
            store = null;
        }
        
        return store;
    }
    
    /**
     * Returns one News for empty and static panels, one per feed item or tweet for facebook and
     * twitter panels, and null for any other type. In text, &amp; is turned back into &.
     */
    public static News[] getNews(String response) throws JSONException{
        JSONObject json_obj = new JSONObject(response);
        JSONArray json_arr = null;
        JSONObject json_data = null;
        News[] news = null;
        
        String panel_type = json_obj.getString("type");
        Log.i("PANEL","Panel type: "+panel_type);
        if(panel_type.equals("empty")){    
            Log.i("Panel", "Panel is empty");
            news = new News[1];
            news[0] = new News();
            news[0].type = panel_type;
            news[0].text = "";
            
        }else if(panel_type.equals("static")){
            JSONObject data_json = json_obj.getJSONObject("data");
            Log.i("Panel", "Static object: ");
            news = new News[1];
            news[0] = new News();
            news[0].type = panel_type;
            news[0].text = data_json.getString("text").replace("&amp;","&");
                
        }else if(panel_type.equals("facebook")){
            json_data = json_obj.getJSONObject("data");
            json_arr  = json_data.getJSONArray("feed");
            
            Log.i("Panel", "Number of news: "+json_arr.length());
            news = new News[json_arr.length()];
            
            // Each element is created before its fields are read, so a malformed item stays as a
            // partly filled News rather than null, and the array keeps its length.
            for (int i = 0; i < json_arr.length(); i++) {
                try{
                    news[i] = new News();
                    
                    JSONObject app = json_arr.getJSONObject(i);
                    
                    news[i].type = panel_type;
                    news[i].id = app.getString("id");
                    news[i].date = app.getString("created_at");
                    news[i].text = app.getString("text").replace("&amp;","&");
                    news[i].url = app.getString("url");
                    
                }catch (JSONException e){
                }
            }    
            
        }else if(panel_type.equals("twitter")){
            json_data = json_obj.getJSONObject("data");
            json_arr  = json_data.getJSONArray("tweets");
            Log.i("Panel", "Number of news: "+json_arr.length());
            news = new News[json_arr.length()];
            
            for (int i = 0; i < json_arr.length(); i++) {
                try{
                    news[i] = new News();
                    
                    JSONObject app = json_arr.getJSONObject(i);
                    
                    news[i].type = panel_type;
                    news[i].id = app.getString("id");
                    news[i].date = app.getString("created_at");
                    news[i].text = app.getString("text").replace("&amp;","&");
                    news[i].url = app.getString("url");
                    
                }catch (JSONException e){
                }
            }
        }
            
        return news;
    }
    
    /**
     * Each Issue is created and given its pos before parsing, so a malformed entry keeps its
     * index, with the fields read before the failing key and defaults for the rest.
     */
    public static Issue[] getIssues(String response) throws JSONException{
        JSONObject json_obj = new JSONObject(response);
        JSONArray json_arr = null;
        json_arr = json_obj.getJSONArray("issues");

        Log.i("ObroVia", "Number of issues: "+json_arr.length());
        Issue[] issues = new Issue[json_arr.length()];


        for (int i = 0; i < json_arr.length(); i++) {
            try{
                issues[i] = new Issue();
                JSONObject app = json_arr.getJSONObject(i);

                issues[i].pos = i;
                issues[i].id = app.getString("id");
                issues[i].title = app.getString("title");
                issues[i].product_id = app.getString("product_id");
                issues[i].is_free = app.getBoolean("is_free");
                issues[i].has_demo = app.getBoolean("has_demo");
                issues[i].has_bought = app.getBoolean("has_bought");
                issues[i].is_hot = app.getBoolean("is_hot");
                issues[i].published_at = app.getString("published_at");
                    
                JSONObject covers = app.getJSONObject("covers");
                issues[i].large_cover_url = covers.getString("large");
                issues[i].medium_cover_url = covers.getString("medium");

            }catch (JSONException e){
            }
        }
        return issues;
    }
    
    public static Subscription[] getSubscriptions(String response) throws JSONException{
        JSONObject json_obj = new JSONObject(response);
        JSONArray json_arr = null;
    
        json_arr = json_obj.getJSONArray("store_subscriptions");

        Subscription[] subscriptions = new Subscription[json_arr.length()];

        // Unlike getIssues, the object is created after getJSONObject, so a non-object element
        // leaves a null slot, while a later missing field leaves a partly filled Subscription.
        for (int i = 0; i < json_arr.length(); i++) {
            try{
                JSONObject app = json_arr.getJSONObject(i);
                subscriptions[i] = new Subscription();
                subscriptions[i].id = app.getString("id");
                subscriptions[i].period = app.getInt("period");
                subscriptions[i].product_id = app.getString("product_id");
                
                Log.i("ObroVia", "Found subscription: " 
                + subscriptions[i].id +", "
                +subscriptions[i].product_id+" period:"
                +subscriptions[i].period);
            }catch (JSONException e){
            }  
        }
        
        return subscriptions;
    }
    
    /**
     * Returns [type, detail]: detail is expires_at for subscription codes, issue_id for issue
     * codes and null for other types.
     */
    public static String[] getPromoCode(String response) throws JSONException{
        JSONObject json_obj = new JSONObject(response);
        JSONObject json_promocode = null;
        
        String[] code = new String[2];
        
        json_promocode = json_obj.getJSONObject("promocode");
        code[0] = json_promocode.getString("type");
        
        if (code[0].equals("subscription")) code[1] = json_promocode.getString("expires_at"); 
        else if (code[0].equals("issue")) code[1] = json_promocode.getString("issue_id");
        
        return code;
    }
    
    /**
     * url is read only when action equals Notification.ACTION_URL; the other four fields are
     * required.
     */
    public static Notification getNotification(String response) throws JSONException{
        Notification n = new Notification();
        
        JSONObject json_obj = new JSONObject(response);
        
        n.text = json_obj.getString("text");
        n.image = json_obj.getString("image");
        n.button = json_obj.getString("button");
        n.action = json_obj.getString("action");
        
        if (n.action.equals(Notification.ACTION_URL)){
            n.url = json_obj.getString("url");
        }
        
        return n;
    }
    
    
    /**
     * Serializes each non-null purchase with the single-purchase overload and parses it back into
     * one JSON array. A null or empty list gives an empty string, while a list of only nulls gives
     * [].
     */
    public static String createReceipt(List<Purchase> purchases, boolean timeframeSub) throws JSONException{
        JSONObject json_obj = null;
        JSONArray json_arr = new JSONArray();
        
        if (purchases != null && purchases.size()>0){
            for (Purchase p : purchases) {
                if (p != null){
                json_obj = new JSONObject(createReceipt(p,timeframeSub));
                json_arr.put(json_obj);
                }
            }
            return json_arr.toString();
        }else{
            return "";
        }
    }
    
    /**
     * With timeframeSub, writes productId, userId and receiptId from sku, signature and token, and
     * maps the item type to inapp or subs, with no type for any other value. Otherwise it writes
     * the in-app purchase fields as stored. A null purchase gives an empty string.
     */
    public static String createReceipt(Purchase purchase, boolean timeframeSub) throws JSONException{
        JSONObject json_obj = new JSONObject();
        
        if (purchase != null){
            
            if(timeframeSub){
                json_obj.put("productId", purchase.getSku());
                json_obj.put("userId", purchase.getSignature());
                json_obj.put("receiptId", purchase.getToken());

                if (purchase.getItemType().equals(ProductType.ENTITLED.toString())){
                    json_obj.put("type","inapp");
                }else if (purchase.getItemType().equals(ProductType.SUBSCRIPTION.toString())){
                    json_obj.put("type","subs");
                }
            }else{
            
            json_obj.put("orderId", purchase.getOrderId()); // In-App
            json_obj.put("packageName", purchase.getPackageName()); // In-App
            json_obj.put("productId", purchase.getSku()); // In-App
            json_obj.put("purchaseTime", purchase.getPurchaseTime()); // In-App
            json_obj.put("purchaseState", purchase.getPurchaseState()); // In-App
            json_obj.put("purchaseToken", purchase.getToken()); // In-App
            json_obj.put("type", purchase.getItemType()); // In-App
            }

            return json_obj.toString();
            
        }else{
            return "";
        }
    }

    
    /**
     * Same shape as the timeframeSub branch above, built from an in-app purchasing Receipt with
     * the caller's user_token as userId; product types other than ENTITLED and SUBSCRIPTION get no
     * type field.
     */
    public static String createReceipt(Receipt receipt, String user_token) throws JSONException{
        JSONObject json_obj = new JSONObject();
        
        if (receipt != null){
                       
            json_obj.put("productId", receipt.getSku());
            json_obj.put("userId", user_token);
            json_obj.put("receiptId", receipt.getReceiptId());
                       
            if (receipt.getProductType().equals(ProductType.ENTITLED)){
                json_obj.put("type","inapp");
            }else if (receipt.getProductType().equals(ProductType.SUBSCRIPTION)){
                json_obj.put("type","subs");
            }
             
            return json_obj.toString();
            
        }else{
            return "";
        }
    }
}

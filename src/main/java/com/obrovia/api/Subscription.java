package com.obrovia.api;

public class Subscription {
    public String id = "";
    public int period = 0;
    public String product_id = "";
    // filled from the billing store's prices
    public String price = null;
}

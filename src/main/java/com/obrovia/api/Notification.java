/*
 * Plain holder for one notification's text, image, button, action and url, all starting empty,
 * alongside two static action name strings.
 */
package com.obrovia.api;

/**
 * notification data class
 *
 */
public class Notification {
    public static String ACTION_URL = "openUrl";
    public static String ACTION_NONE = "none";
    public String text = "";
    public String image = "";
    public String button = "";
    public String action = "";
    public String url = "";
}

/*
 * Stand-in for Facebook Audience Network (AdError), under the names the app calls. Ad services are
 * not rebuilt here: nothing goes to a network; a load answers "loaded" on the main thread and a
 * show puts up a plain placeholder that reads "Ad".
 */
package com.facebook.ads;

public class c_2 {
    private int code;
    private String message;

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}

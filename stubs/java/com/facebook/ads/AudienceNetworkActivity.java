/*
 * Stand-in for Facebook Audience Network (AudienceNetworkActivity, the full-screen ad). Ad
 * services are not rebuilt here: nothing goes to a network; a load answers "loaded" on the main
 * thread and a show puts up a plain placeholder that reads "Ad".
 */
package com.facebook.ads;

public class AudienceNetworkActivity extends com.google.android.gms.ads.AdActivity {
}

/*
 * Stand-in for Google Mobile Ads (RewardItem). Ad services are not rebuilt here: nothing goes to a
 * network; a load answers "loaded" on the main thread and a show puts up a plain placeholder that
 * reads "Ad".
 */
package com.google.android.gms.ads.reward;

public class RewardItem {
}

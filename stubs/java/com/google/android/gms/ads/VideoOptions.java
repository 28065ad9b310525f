/*
 * Stand-in for Google Mobile Ads (VideoOptions). Ad services are not rebuilt here: nothing goes to a
 * network; a load answers "loaded" on the main thread and a show puts up a plain placeholder that
 * reads "Ad".
 */
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        /**
         * The flag is ignored.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}

/* Plain stand-in for the mobile ads SDK's ad request (an ad service is not rebuilt). */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

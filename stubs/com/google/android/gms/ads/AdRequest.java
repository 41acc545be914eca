// Stand-in for the ad service's request (the ads SDK is not served): an empty request object.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

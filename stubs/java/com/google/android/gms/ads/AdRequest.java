// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK): the blank ads of
// this stand-in ignore the request and its test devices.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

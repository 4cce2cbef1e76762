// Stand-in for Google Mobile Ads' PublisherAdRequest: a banner request; no ad server answers it.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}

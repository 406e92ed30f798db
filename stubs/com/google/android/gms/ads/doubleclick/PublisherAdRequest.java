// Stand-in for Google Mobile Ads' PublisherAdRequest (not served here): keeps the request agent.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    public final String requestAgent;

    private PublisherAdRequest(String requestAgent) {
        this.requestAgent = requestAgent;
    }

    public static final class Builder {

        private String requestAgent;

        /** Sets the request agent. */
        public Builder a(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        /** Builds the request. */
        public PublisherAdRequest a() {
            return new PublisherAdRequest(requestAgent);
        }
    }
}

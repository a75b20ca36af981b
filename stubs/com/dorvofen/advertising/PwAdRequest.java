/*
 * Stand-in for the advertising module's PwAdRequest: a request for an ad of one zone.
 */
package com.dorvofen.advertising;

public class PwAdRequest {
    final String zoneId;

    private PwAdRequest(String zoneId) {
        this.zoneId = zoneId;
    }

    public static class Builder {
        private final String zoneId;

        Builder(String zoneId) {
            this.zoneId = zoneId;
        }

        public PwAdRequest getPwAdRequest() {
            return new PwAdRequest(zoneId);
        }
    }
}

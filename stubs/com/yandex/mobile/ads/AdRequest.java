/*
 * Stand-in for Yandex mobile ads' AdRequest (the ad service is not served here): a request carrying
 * the targeting parameters, made through AdRequest.builder() or new AdRequest.Builder().
 */
package com.yandex.mobile.ads;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AdRequest {

    private final Map<String, String> mParameters;

    private AdRequest(Map<String, String> parameters) {
        mParameters = Collections.unmodifiableMap(new HashMap<>(parameters));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private final Map<String, String> mParameters = new HashMap<>();

        public Builder() {
        }

        public Builder withParameters(Map<String, String> parameters) {
            if (parameters != null) {
                mParameters.putAll(parameters);
            }
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mParameters);
        }
    }
}

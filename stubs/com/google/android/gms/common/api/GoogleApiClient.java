// Stand-in for Google Play services' GoogleApiClient, which no registry here serves: only the
// members that EditCar calls. It connects to nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        /**
         * Unlike Play services, this builds even when no API was added.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}

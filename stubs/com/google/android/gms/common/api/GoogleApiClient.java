// Stand-in for Google Play services' GoogleApiClient: keeps the APIs it was built with; it never
// connects to a service.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    final Map<Api<?>, Object> apis;

    GoogleApiClient(Map<Api<?>, Object> apis) {
        this.apis = apis;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Map<Api<?>, Object> apis = new HashMap<>();

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}

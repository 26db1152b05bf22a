// Stand-in for Google Play services' App Indexing, which no registry here serves: only the API
// token that EditCar hands to GoogleApiClient.Builder.addApi.
package com.google.android.gms.appindexing;

public final class AppIndex {
    public static final Object API = new Object();
}

package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (Google Play services is not on this host): names a
 * service for GoogleApiClient.Builder.addApi; the stand-in client needs nothing from it.
 */
public final class Api {
    public Api() {
    }
}

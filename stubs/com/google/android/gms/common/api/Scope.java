// Stand-in for Google Play services' Drive API: an OAuth scope, kept only by name (there is no sign-in).
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}

// Stand-in for Google Play services' Drive API: an OAuth scope, which nothing checks (there is no sign-in).
package com.google.android.gms.common.api;

public final class Scope {
}

// Stand-in for Google Play services' Drive API: the folder MIME type (folders are never stored).
package com.google.android.gms.drive;

public final class DriveFolder {
    public static final String MIME_TYPE = "application/vnd.google-apps.folder";

    private DriveFolder() {
    }
}

// Stand-in for Google Play services' Drive API: stands for Drive's open-file screen, which picks the newest match.
package com.google.android.gms.drive;

import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public final class OpenFileActivityBuilder {
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    private String[] mimeTypes;

    OpenFileActivityBuilder() {
    }

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public IntentSender build(GoogleApiClient client) {
        return DriveApi.screen(client, "com.google.android.gms.drive.action.OPEN_FILE",
                DriveApi.newest(client, mimeTypes));
    }
}

// Stand-in for Google Play services' Drive API: stores the new file at once and stands for Drive's create-file screen.
package com.google.android.gms.drive;

import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;

public final class CreateFileActivityBuilder {
    private MetadataChangeSet metadata;
    private DriveContents contents;

    CreateFileActivityBuilder() {
    }

    public CreateFileActivityBuilder setInitialMetadata(MetadataChangeSet metadata) {
        this.metadata = metadata;
        return this;
    }

    public CreateFileActivityBuilder setInitialDriveContents(DriveContents contents) {
        this.contents = contents;
        return this;
    }

    /**
     * Stores the file at once, unlike Drive, which creates it only after the user confirms its
     * create-file screen.
     */
    public IntentSender build(GoogleApiClient client) {
        DriveId id;
        try {
            id = DriveApi.store(client, contents == null ? new byte[0] : contents.bytes(),
                    metadata == null ? null : metadata.title, metadata == null ? null : metadata.mimeType);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to store the Drive file", e);
        }
        return DriveApi.screen(client, "com.google.android.gms.drive.action.CREATE_FILE", id);
    }
}

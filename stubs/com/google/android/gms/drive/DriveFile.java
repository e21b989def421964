// Stand-in for Google Play services' Drive API: a stored file, opened for reading from files/drive/<seq>.data.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Opens a local file at once, ignoring mode and listener, unlike Play services, which fetches
 * Drive contents asynchronously.
 */
public final class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;

    private final File data;

    DriveFile(File data) {
        this.data = data;
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object listener) {
        DriveApi.DriveContentsResult result;
        try {
            result = new DriveApi.DriveContentsResult(Status.SUCCESS, new DriveContents(new FileInputStream(data)));
        } catch (FileNotFoundException e) {
            result = new DriveApi.DriveContentsResult(Status.FAILURE, null);
        }
        return new PendingResult<DriveApi.DriveContentsResult>(result);
    }
}

// Stand-in for Google Play services' Drive API: stores files as files/drive/<seq>.data plus <seq>.meta (MIME type, title).
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DriveApi {

    public static final class DriveContentsResult {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    private static int requestCode = 0;

    DriveApi() {
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<DriveContentsResult>(new DriveContentsResult(Status.SUCCESS, new DriveContents(null)));
    }

    public CreateFileActivityBuilder newCreateFileActivityBuilder() {
        return new CreateFileActivityBuilder();
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(dataFile(client, id.id));
    }

    // Storage: one <seq>.data file and one <seq>.meta file (line 1 MIME type, line 2 title) per stored file.

    static File dir(GoogleApiClient client) {
        File dir = new File(client.getContext().getFilesDir(), "drive");
        dir.mkdirs();
        return dir;
    }

    static File dataFile(GoogleApiClient client, long id) {
        return new File(dir(client), id + ".data");
    }

    static DriveId store(GoogleApiClient client, byte[] data, String title, String mimeType) throws IOException {
        long id = 1;
        for (long stored : storedIds(client)) {
            id = Math.max(id, stored + 1);
        }
        write(dataFile(client, id), data);
        // The sidecar is written last, so a file only counts as stored once both halves exist.
        write(new File(dir(client), id + ".meta"), ((mimeType == null ? "" : mimeType) + "\n"
                + (title == null ? "" : title) + "\n").getBytes("UTF-8"));
        return new DriveId(id);
    }

    /** The newest stored file whose MIME type is one of the given ones, or null. */
    static DriveId newest(GoogleApiClient client, String[] mimeTypes) {
        List<String> wanted = Arrays.asList(mimeTypes == null ? new String[0] : mimeTypes);
        long best = -1;
        for (long id : storedIds(client)) {
            try {
                if (id > best && wanted.contains(readMimeType(new File(dir(client), id + ".meta")))
                        && dataFile(client, id).isFile()) {
                    best = id;
                }
            } catch (IOException ignored) {
            }
        }
        return best < 0 ? null : new DriveId(best);
    }

    /** The sequence numbers of the stored files, read from their <seq>.meta names. */
    private static List<Long> storedIds(GoogleApiClient client) {
        List<Long> ids = new ArrayList<Long>();
        String[] names = dir(client).list();
        for (String name : names == null ? new String[0] : names) {
            if (name.endsWith(".meta")) {
                try {
                    ids.add(Long.parseLong(name.substring(0, name.length() - 5)));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return ids;
    }

    private static String readMimeType(File meta) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(meta), "UTF-8"));
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** An IntentSender standing for one of Drive's screens; its intent already carries the chosen file, if any. */
    static synchronized IntentSender screen(GoogleApiClient client, String action, DriveId id) {
        Intent intent = new Intent(action);
        intent.setExtrasClassLoader(DriveId.class.getClassLoader());
        if (id != null) {
            intent.putExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, id);
        }
        // A fresh request code per screen, so no earlier PendingIntent's extras are reused.
        return PendingIntent.getActivity(client.getContext(), ++requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }
}

// Stand-in for Google Play services' Drive API: a file's contents, in memory when new, a stream when opened.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DriveContents {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final InputStream input;

    DriveContents(InputStream input) {
        this.input = input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public InputStream getInputStream() {
        return input;
    }

    public void discard(GoogleApiClient client) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }

    byte[] bytes() {
        return output.toByteArray();
    }
}

// Stand-in for Google Play services' Drive API: the title and MIME type of a file to create.
package com.google.android.gms.drive;

public final class MetadataChangeSet {

    public static final class Builder {
        private String mimeType;
        private String title;

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(mimeType, title);
        }
    }

    final String mimeType;
    final String title;

    private MetadataChangeSet(String mimeType, String title) {
        this.mimeType = mimeType;
        this.title = title;
    }
}

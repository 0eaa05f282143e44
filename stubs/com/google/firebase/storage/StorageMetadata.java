// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.storage;

/** Stand-in for the metadata of a stored file. */
public class StorageMetadata {

    private final String contentType;

    private StorageMetadata(String contentType) {
        this.contentType = contentType;
    }

    /** Stand-in for the builder of the metadata. */
    public static class Builder {

        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType);
        }
    }
}

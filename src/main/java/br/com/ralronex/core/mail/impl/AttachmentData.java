package br.com.ralronex.core.mail.impl;

/**
 * Builds an e-mail attachment from its content.
 */
public final class AttachmentData {

    private AttachmentData() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Builder of a {@link MailAttachment}: file name, content bytes and content type. */
    public static final class Builder {
        private String fileName;
        private byte[] content;
        private String contentType;

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder content(byte[] content) {
            this.content = content;
            return this;
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public MailAttachment build() {
            return MailAttachment.builder().fileName(fileName).bytes(content).contentType(contentType).build();
        }
    }
}

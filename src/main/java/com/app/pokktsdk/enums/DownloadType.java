package com.app.pokktsdk.enums;

/**
 * What a DownloadTask fetches; each type has its own cache folder. The description is log text.
 */
public enum DownloadType {
    VIDEO_DOWNLOAD("video"),
    IMAGE_DOWNLOAD("image"),
    NOTIFICATION_IMAGE_DOWNLOAD("notification image");

    private String description;

    DownloadType(String description) {
        this.description = description;
    }

    public String getDescription() { return description; }
}

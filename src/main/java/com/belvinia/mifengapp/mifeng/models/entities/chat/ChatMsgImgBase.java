/*
 * Groups the fields every image payload needs, so subclasses such as the transient image add only
 * their own state. Image.parseChatImg reads id, url, size and localPath from it to build a
 * displayable Image. All fields are plain mutable values with no checks.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

/**
 * The fields shared by the image payloads: the image, its thumbnail and, for an image sent from
 * this device, the local file and its exif orientation.
 */
public class ChatMsgImgBase extends ChatMsgItemBase {

    private String id;
    private String url;
    private int width;
    private int height;
    /**
     * The thumbnail has its own url and size, kept apart from the width and height of the full
     * image.
     */
    private String thumbUrl;
    private int thumbWidth;
    private int thumbHeight;
    private String localPath;
    /**
     * Stays 0 unless set, being a default int.
     */
    private int imageExifOrientation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getImageExifOrientation() {
        return imageExifOrientation;
    }

    public void setImageExifOrientation(int imageExifOrientation) {
        this.imageExifOrientation = imageExifOrientation;
    }
}

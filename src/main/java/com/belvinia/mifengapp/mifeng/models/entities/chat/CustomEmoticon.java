/*
 * Custom emoticon record with an id, an int type and three images. Setters return this so calls
 * can be chained, and instances sort by id through compareTo.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.models.entities.Image;

public class CustomEmoticon implements Comparable<CustomEmoticon> {

    private String id;

    private int type;

    private Image image;

    private Image previewThumbnail;

    private Image thumbnail;

    /**
     * The no-argument, id-only and id-plus-type constructors leave the three images null; the
     * first two also leave type at 0.
     */
    public CustomEmoticon() {
    }

    public CustomEmoticon(String id) {
        this.id = id;
    }

    public CustomEmoticon(String id, int type) {
        this.id = id;
        this.type = type;
    }

    public CustomEmoticon(String id, int type,
                          Image image, Image previewThumbnail, Image thumbnail) {
        this.id = id;
        this.type = type;
        this.image = image;
        this.previewThumbnail = previewThumbnail;
        this.thumbnail = thumbnail;
    }

    /**
     * Returns the id of this emoticon.
     */
    public String getEmoticonId() {
        return id;
    }

    /**
     * Returning this lets, for example, new
     * CustomEmoticon().setEmoticonId(id).setType(t).setImage(img) build one in a single
     * expression.
     */
    public CustomEmoticon setEmoticonId(String id) {
        this.id = id;
        return this;
    }

    public int getType() {
        return type;
    }

    public CustomEmoticon setType(int type) {
        this.type = type;
        return this;
    }

    public Image getImage() {
        return image;
    }

    public CustomEmoticon setImage(Image image) {
        this.image = image;
        return this;
    }

    public Image getPreviewThumbnail() {
        return previewThumbnail;
    }

    public CustomEmoticon setPreviewThumbnail(Image previewThumbnail) {
        this.previewThumbnail = previewThumbnail;
        return this;
    }

    public Image getThumbnail() {
        return thumbnail;
    }

    public CustomEmoticon setThumbnail(Image thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    /**
     * Orders by id with String.compareTo, which compares character codes, so "10" sorts before
     * "9". A null id on either side throws NullPointerException.
     */
    @Override
    public int compareTo(CustomEmoticon another) {
        return getEmoticonId().compareTo(another.id);
    }
}

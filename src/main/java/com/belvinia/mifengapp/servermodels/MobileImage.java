/*
 * Serializable reference to one image, holding a URL, pixel width and height, and an id. It also
 * has a settable file extension and a URL for a GIF's first frame. equals and hashCode use only
 * url, width, height and id, so two images that differ only in ext or gifFirstUrl count as equal
 * and hash alike.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

public class MobileImage implements Serializable{

    private static final long serialVersionUID = -9024728634068963515L;

    private String ext;

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    private String gifFirstUrl;

    public String getGifFirstUrl() {
        return gifFirstUrl;
    }

    public void setGifFirstUrl(String gifFirstUrl) {
        this.gifFirstUrl = gifFirstUrl;
    }

    private String url;

    private int height;

    private int width;

    private String id;

    /**
     * Package-private; leaves url and id null and both sizes 0.
     */
    MobileImage() {

    }

    /**
     * Takes width before height, unlike the field order; swapping them silently stores transposed
     * sizes.
     */
    public MobileImage(String url, int width, int height, String id) {
        super();
        this.url = url;
        this.height = height;
        this.width = width;
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getId() {
        return id;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash in which a null field adds 0. For example, height 2, url
        // null, width 3 and id null give ((((31+2)*31+0)*31+3)*31)+0 = 983196.
        final int prime = 31;
        int result = 1;
        result = prime * result + height;
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        result = prime * result + width;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so a subclass instance never equals a plain MobileImage, even
        // when all its fields match.
        if (getClass() != obj.getClass())
            return false;
        MobileImage other = (MobileImage) obj;
        if (height != other.height)
            return false;
        // Two null URLs count as equal; a null and a non-null URL do not. The id check below
        // follows the same rule.
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        if (width != other.width)
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    /**
     * Prints only url, height and width; id, ext and gifFirstUrl do not appear.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("MobileImage [url=");
        builder.append(url);
        builder.append(", height=");
        builder.append(height);
        builder.append(", width=");
        builder.append(width);
        builder.append("]");
        return builder.toString();
    }


}

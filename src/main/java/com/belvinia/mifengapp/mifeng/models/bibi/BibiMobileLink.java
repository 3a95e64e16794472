/*
 * Serializable link description holding an Image, a URL string and a text string; each setter
 * returns this for chaining and stores its argument as given.
 */
package com.belvinia.mifengapp.mifeng.models.bibi;

import com.belvinia.mifengapp.mifeng.models.entities.Image;

import java.io.Serializable;

public class BibiMobileLink implements Serializable{
    private Image linkImage;
    /**
     * Kept as a plain String; nothing here checks that it is a well-formed URL.
     */
    private String linkUrl;
    private String linkText;

    public Image getLinkImage() {
        return linkImage;
    }

    public BibiMobileLink setLinkImage(Image linkImage) {
        this.linkImage = linkImage;
        return this;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public BibiMobileLink setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
        return this;
    }

    public String getLinkText() {
        return linkText;
    }

    public BibiMobileLink setLinkText(String linkText) {
        this.linkText = linkText;
        return this;
    }
}

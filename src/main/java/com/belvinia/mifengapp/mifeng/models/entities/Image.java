package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgImgBase;
import com.belvinia.mifengapp.servermodels.MobileImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Client side of MobileImage. Stored as JSON in the secret, promotion and chat tables and passed
 * as an Intent extra.
 */
public class Image implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String url;

    private int width;

    private int height;

    private String ext;

    public Image() {
    }

    public Image(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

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

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Returns null for a null image.
     */
    public static Image parseImage(MobileImage mobileImage) {
        if (mobileImage == null) {
            return null;
        }
        Image image = new Image(mobileImage.getUrl(), mobileImage.getWidth(), mobileImage.getHeight());
        image.id = mobileImage.getId();
        image.ext = mobileImage.getExt();
        return image;
    }

    /**
     * Always an ArrayList (callers cast it); empty for a null list.
     */
    public static List<Image> parse(List<MobileImage> mobileImages) {
        List<Image> images = new ArrayList<Image>();
        if (mobileImages != null) {
            for (MobileImage mobileImage : mobileImages) {
                images.add(parseImage(mobileImage));
            }
        }
        return images;
    }

    /**
     * The image of a chat message: its remote url when sent, else its local file.
     */
    public static Image parseChatImg(ChatMsgImgBase chatMsgImg) {
        if (chatMsgImg == null) {
            return null;
        }
        String url = chatMsgImg.getUrl();
        if (url == null && chatMsgImg.getLocalPath() != null) {
            url = "file://" + chatMsgImg.getLocalPath();
        }
        Image image = new Image(url, chatMsgImg.getWidth(), chatMsgImg.getHeight());
        image.id = chatMsgImg.getId();
        return image;
    }
}

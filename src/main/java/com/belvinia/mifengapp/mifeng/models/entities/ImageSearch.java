/*
 * Turns the server's image search results into plain client objects, dropping null or invalid
 * entries on the way. The objects have getters only, so parseImageSearchs is the one place their
 * fields are set.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.servermodels.MobileImageSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * An image found by the image search, with the page it was found on.
 */
public class ImageSearch {

    /**
     * The full-size image and the page it came from; thumbUrl and thumbReferer below are the same
     * pair for the thumbnail.
     */
    private String url;
    private String referer;
    private int width;
    private int height;
    private String thumbUrl;
    private String thumbReferer;

    public String getUrl() {
        return url;
    }

    public String getReferer() {
        return referer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getThumbReferer() {
        return thumbReferer;
    }

    /**
     * Keeps only the results that are valid (url, referer and a size); empty for a null list.
     */
    public static List<ImageSearch> parseImageSearchs(List<MobileImageSearch> mobileImageSearchs) {
        List<ImageSearch> result = new ArrayList<ImageSearch>();
        if (mobileImageSearchs != null) {
            for (MobileImageSearch mobile : mobileImageSearchs) {
                // A null entry is skipped before isValid is called on it, so a list such as [null,
                // valid] yields one result instead of a NullPointerException.
                if (mobile == null || !mobile.isValid()) {
                    continue;
                }
                ImageSearch search = new ImageSearch();
                search.url = mobile.getUrl();
                search.referer = mobile.getReferer();
                search.width = mobile.getWidth();
                search.height = mobile.getHeight();
                search.thumbUrl = mobile.getThumbUrl();
                search.thumbReferer = mobile.getThumbReferer();
                result.add(search);
            }
        }
        return result;
    }
}

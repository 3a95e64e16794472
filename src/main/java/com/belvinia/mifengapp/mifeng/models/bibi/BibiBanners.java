package com.belvinia.mifengapp.mifeng.models.bibi;

import com.belvinia.mifengapp.mifeng.models.entities.Image;

import java.io.Serializable;

/**
 * A banner of the bibi list: its image and the link it opens.
 */
public class BibiBanners implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    private Image image;

    private boolean rewardEnable;

    public String getUrl() {
        return url;
    }

    public Image getImage() {
        return image;
    }

    public boolean isRewardEnable() {
        return rewardEnable;
    }
}

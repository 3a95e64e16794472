/*
 * Holds one promotional entry (text, images, share settings, link target and type), built from the
 * server's MobilePromotion model. parsePromotion copies every field across and turns the two
 * content images through Image.parseImage. parsePromotions applies parsePromotion to a whole list.
 * After conversion the object can be adjusted with chained calls, since every setter except
 * setDisplayPosition returns the same instance. Instances are Serializable, so they can be passed
 * or stored in serialized form.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.servermodels.MobilePromotion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Promotion implements Serializable {

    /**
     * Fixed id for Java serialization; changing it makes Promotion objects serialized with the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = -5289437308441544859L;
    private String id;

    // 内容文字
    private String content;

    // 分享文字
    private String shareContent;

    // 内容图片
    private Image image;

    // 分享图片
    private Image shareImage;

    // 原因
    private String reason;

    // 展示位置
    private int displayPosition;

    // 链接url
    private String url;

    // 打开方式
    private boolean openInterior;

    // 分享路径
    private String sharePath;

    // 是否可分享
    private boolean shareable;

    // 头像
    private Image avatar;

    // 推广类型
    private String promotionType;

    // 称谓
    private String titleName;

    /**
     * Lists all fourteen fields for logging; Image fields print through their own toString, or as
     * null.
     */
    @Override
    public String toString() {
        return "Promotion{" +
                "id='" + id + '\'' +
                ", content='" + content + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", image=" + image +
                ", shareImage=" + shareImage +
                ", reason='" + reason + '\'' +
                ", displayPosition=" + displayPosition +
                ", url='" + url + '\'' +
                ", openInterior=" + openInterior +
                ", sharePath='" + sharePath + '\'' +
                ", shareable=" + shareable +
                ", avatar=" + avatar +
                ", promationType='" + promotionType + '\'' +
                ", titleName='" + titleName + '\'' +
                '}';
    }

    /**
     * Package-private, so code outside this package must use the full constructor or
     * parsePromotion. Fields start at Java defaults (null, 0, false) until parsePromotion assigns
     * them directly.
     */
    Promotion() {

    }

    /**
     * Assigns each argument to its field without checks, so null strings or images are stored as
     * given.
     */
    public Promotion(String id, String content, String shareContent, Image image, Image shareImage, String reason, int displayPosition, String url, boolean openInterior, String sharePath, boolean shareable, Image avatar, String promotionType, String titleName) {
        this.id = id;
        this.content = content;
        this.shareContent = shareContent;
        this.image = image;
        this.shareImage = shareImage;
        this.reason = reason;
        this.displayPosition = displayPosition;
        this.url = url;
        this.openInterior = openInterior;
        this.sharePath = sharePath;
        this.shareable = shareable;
        this.avatar = avatar;
        this.promotionType = promotionType;
        this.titleName = titleName;
    }

    /**
     * Static accessor for the serialization id; it does not depend on any instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Returns this so calls can be chained, e.g. parsePromotion(p).setId(a).setUrl(b).
     */
    public Promotion setId(String id) {
        this.id = id;
        return this;
    }

    public Promotion setContent(String content) {
        this.content = content;
        return this;
    }

    public Promotion setShareContent(String shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public Promotion setImage(Image image) {
        this.image = image;
        return this;
    }

    public Promotion setShareImage(Image shareImage) {
        this.shareImage = shareImage;
        return this;
    }

    public Promotion setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public Promotion setUrl(String url) {
        this.url = url;
        return this;
    }

    public Promotion setOpenInterior(boolean openInterior) {
        this.openInterior = openInterior;
        return this;
    }

    public Promotion setSharePath(String sharePath) {
        this.sharePath = sharePath;
        return this;
    }

    public Promotion setShareable(boolean shareable) {
        this.shareable = shareable;
        return this;
    }

    public Image getAvatar() {
        return avatar;
    }

    public Promotion setAvatar(Image avatar) {
        this.avatar = avatar;
        return this;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public Promotion setPromotionType(String promotionType) {
        this.promotionType = promotionType;
        return this;
    }

    public String getTitleName() {
        return titleName;
    }

    public Promotion setTitleName(String titleName) {
        this.titleName = titleName;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getShareContent() {
        return shareContent;
    }

    public Image getImage() {
        return image;
    }

    public Image getShareImage() {
        return shareImage;
    }

    public String getReason() {
        return reason;
    }

    public int getDisplayPosition() {
        return displayPosition;
    }

    /**
     * Unlike the other setters this returns void, so it cannot be placed inside a setter chain.
     */
    public void setDisplayPosition(int displayPosition) {
        this.displayPosition = displayPosition;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOpenInterior() {
        return openInterior;
    }

    public String getSharePath() {
        return sharePath;
    }

    public boolean isShareable() {
        return shareable;
    }

    /**
     * Returns null for null input. Otherwise it builds a fresh instance and copies each server
     * field. Only image and shareImage pass through Image.parseImage; avatar is assigned from the
     * server object as returned.
     */
    public static Promotion parsePromotion(MobilePromotion mobilePromotion) {
        if (mobilePromotion == null) {
            return null;
        }

        Promotion promotion = new Promotion();
        promotion.id = mobilePromotion.getId();
        promotion.content = mobilePromotion.getContent();
        promotion.shareContent = mobilePromotion.getShareContent();
        promotion.image = Image.parseImage(mobilePromotion.getImage());
        promotion.shareImage = Image.parseImage(mobilePromotion.getShareImage());
        promotion.reason = mobilePromotion.getReason();
        promotion.displayPosition = mobilePromotion.getDisplayPosition();
        promotion.url = mobilePromotion.getUrl();
        promotion.openInterior = mobilePromotion.isOpenInterior();
        promotion.sharePath = mobilePromotion.getSharePath();
        promotion.shareable = mobilePromotion.isShareable();
        promotion.avatar = mobilePromotion.getAvatar();
        promotion.titleName = mobilePromotion.getTitleName();
        promotion.promotionType = mobilePromotion.getPromotionType();

        return promotion;
    }

    /**
     * Always returns a new ArrayList, empty when the input is null, in input order. A null element
     * stays null in the output because parsePromotion maps null to null, e.g. [a, null] gives
     * [Promotion(a), null].
     */
    public static List<Promotion> parsePromotions(List<MobilePromotion> mobilePromotions) {
        List<Promotion> promotions = new ArrayList<Promotion>();
        if (mobilePromotions != null) {
            for (MobilePromotion promotion : mobilePromotions) {
                promotions.add(parsePromotion(promotion));
            }
        }
        return promotions;
    }
}

/*
 * Serializable promotion record: text and share text, a display image and a share image, a reason,
 * a display position, a link with a flag for opening it inside the app, a share path and a
 * shareable flag, an avatar, a type and a title. Most setters return this so that calls can be
 * chained after the no-argument constructor.
 */
package com.belvinia.mifengapp.servermodels;

import com.belvinia.mifengapp.mifeng.models.entities.Image;

import java.io.Serializable;

public class MobilePromotion implements Serializable {
  /**
   * Fixed serial version so instances serialized by other builds still read back.
   */
  private static final long serialVersionUID = -4300220504110605927L;
  private String id;
  private String content;
  private String shareContent;
  private MobileImage image;
  private MobileImage shareImage;
  private String reason;
  /**
   * Plain int, so an instance that was never given a value reads 0 rather than null.
   */
  private int displayPosition;
  private String url;
  private boolean openInterior;
  private String sharePath;
  private boolean shareable;
  /**
   * Typed as the entity Image class, not MobileImage as used by the other image fields.
   */
  private Image avatar;
  /**
   * Free-form string; no check against a fixed set of values is made here.
   */
  private String promotionType;
  private String titleName;

  /**
   * Leaves object fields null, booleans false and displayPosition 0; it is reachable only from
   * this package or through reflection.
   */
  MobilePromotion() {
  }

  public MobilePromotion(String id,
                         String content,
                         String shareContent,
                         MobileImage image,
                         MobileImage shareImage,
                         String reason,
                         int displayPosition,
                         String url,
                         boolean openInterior,
                         String sharePath,
                         boolean shareable,
                         Image avatar,
                         String promotionType,
                         String titleName) {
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
   * Static accessor that exposes the serialVersionUID constant.
   */
  public static long getSerialVersionUID() {
    return serialVersionUID;
  }

  /**
   * Returns this, so calls like setId(a).setContent(b) can be chained.
   */
  public MobilePromotion setId(String id) {
    this.id = id;
    return this;
  }

  public MobilePromotion setContent(String content) {
    this.content = content;
    return this;
  }

  public MobilePromotion setShareContent(String shareContent) {
    this.shareContent = shareContent;
    return this;
  }

  public MobilePromotion setImage(MobileImage image) {
    this.image = image;
    return this;
  }

  public MobilePromotion setShareImage(MobileImage shareImage) {
    this.shareImage = shareImage;
    return this;
  }

  public MobilePromotion setReason(String reason) {
    this.reason = reason;
    return this;
  }

  public MobilePromotion setUrl(String url) {
    this.url = url;
    return this;
  }

  public MobilePromotion setOpenInterior(boolean openInterior) {
    this.openInterior = openInterior;
    return this;
  }

  public MobilePromotion setSharePath(String sharePath) {
    this.sharePath = sharePath;
    return this;
  }

  public MobilePromotion setShareable(boolean shareable) {
    this.shareable = shareable;
    return this;
  }

  public Image getAvatar() {
    return this.avatar;
  }

  /**
   * Returns this like the other fluent setters.
   */
  public MobilePromotion setAvatar(Image avatar) {
    this.avatar = avatar;
    return this;
  }

  public String getPromotionType() {
    return promotionType;
  }

  public MobilePromotion setPromotionType(String promotionType) {
    this.promotionType = promotionType;
    return this;
  }

  public String getTitleName() {
    return titleName;
  }

  public MobilePromotion setTitleName(String titleName) {
    this.titleName = titleName;
    return this;
  }

  public String getId() {
    return this.id;
  }

  public String getContent() {
    return this.content;
  }

  public String getShareContent() {
    return this.shareContent;
  }

  public MobileImage getImage() {
    return this.image;
  }

  public MobileImage getShareImage() {
    return this.shareImage;
  }

  public String getReason() {
    return this.reason;
  }

  public int getDisplayPosition() {
    return this.displayPosition;
  }

  /**
   * Returns void, unlike the other setters, so it cannot be used in a call chain.
   */
  public void setDisplayPosition(int displayPosition) {
    this.displayPosition = displayPosition;
  }

  public String getUrl() {
    return this.url;
  }

  public boolean isOpenInterior() {
    return this.openInterior;
  }

  public String getSharePath() {
    return this.sharePath;
  }

  public boolean isShareable() {
    return this.shareable;
  }

  @Override
  public String toString() {
    // String fields are wrapped in single quotes, so null prints as 'null' and an empty value
    // prints as ''.
    return "MobilePromotion{" +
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
            ", promotionType='" + promotionType + '\'' +
            ", titleName='" + titleName + '\'' +
            '}';
  }
}

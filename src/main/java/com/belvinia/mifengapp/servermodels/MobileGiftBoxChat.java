/*
 * Holds a single chat tied to a gift box: the box's id, description, image URL, and whether the
 * logged-in side owns the box. The chat id goes to MobileSingleChat through the full constructor,
 * and every gift-box field has a getter and setter.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

public class MobileGiftBoxChat extends MobileSingleChat implements Serializable{

	private static final long serialVersionUID = 3783979804550391039L;

	/**
	 * The four gift-box fields have no access modifier, so other classes in this package can read
	 * and write them directly, bypassing the setters.
	 */
	String giftBoxId;

	String giftBoxDescription;

	String giftBoxImageUrl;

	boolean isGiftBoxOwner;

	/**
	 * Public empty constructor that leaves all four gift-box fields null or false.
	 */
	public MobileGiftBoxChat () {
	}

	public MobileGiftBoxChat(String id, boolean isGiftBoxOwner, String giftBoxId, String giftBoxDescription, String giftBoxImageUrl) {
		super(id);
		this.isGiftBoxOwner = isGiftBoxOwner;
		this.giftBoxId = giftBoxId;
		this.giftBoxDescription = giftBoxDescription;
		this.giftBoxImageUrl = giftBoxImageUrl;
	}

	public String getGiftBoxId() {
		return giftBoxId;
	}

	public void setGiftBoxId(String giftBoxId) {
		this.giftBoxId = giftBoxId;
	}

	public String getGiftBoxDescription() {
		return giftBoxDescription;
	}

	public void setGiftBoxDescription(String giftBoxDescription) {
		this.giftBoxDescription = giftBoxDescription;
	}

	public String getGiftBoxImageUrl() {
		return giftBoxImageUrl;
	}

	public void setGiftBoxImageUrl(String giftBoxImageUrl) {
		this.giftBoxImageUrl = giftBoxImageUrl;
	}

	public boolean isGiftBoxOwner() {
		return isGiftBoxOwner;
	}

	/**
	 * The setter is named setGiftBoxOwner while the field and getter keep the "is" prefix.
	 */
	public void setGiftBoxOwner(boolean giftBoxOwner) {
		isGiftBoxOwner = giftBoxOwner;
	}

}

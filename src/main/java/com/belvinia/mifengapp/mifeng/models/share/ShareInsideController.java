/*
 * Wraps a shared entity (a bibi post, user card, secret, guidance entry or group chat) in a
 * Serializable item that records its ShareType, and hands that item to the in-app chat sharing
 * screen. Each item subclass fixes its ShareType by passing a constant to the base constructor.
 * share copies CHAT as the action and the item's type into the controller's inherited fields, then
 * calls registerUmengEvent. It then starts ShareToChatActivity with the activity given at
 * construction and the item itself.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.app.Activity;

import com.belvinia.mifengapp.mifeng.models.bibi.Bibi;
import com.belvinia.mifengapp.mifeng.models.entities.friend.CardInformation;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareType;
import com.belvinia.mifengapp.mifeng.ui.activities.share.ShareToChatActivity;

import java.io.Serializable;

public class ShareInsideController extends BaseShareController {

	/**
	 * Base of every in-app share item, and share reads the type directly from this field. Because
	 * the item is Serializable, a subclass field whose class is not Serializable (such as Bibi or
	 * CardInformation) makes Java serialization of the item throw NotSerializableException.
	 */
	public static class ShareInsideItemBase implements Serializable {

		private static final long serialVersionUID = 3335028292499022220L;

		protected ShareType shareType;

		public ShareInsideItemBase(ShareType shareType) {
			this.shareType = shareType;
		}

		public ShareType getShareType() {
			return shareType;
		}

		/**
		 * A new type is not checked against the subclass, so a bibi item can end up recorded under
		 * a different type.
		 */
		public void setShareType(ShareType shareType) {
			this.shareType = shareType;
		}
	}

	public static class ShareInsideBibiItem extends ShareInsideItemBase {

		private Bibi bibi;

		public ShareInsideBibiItem(Bibi bibi) {
			super(ShareType.BIBI);
			this.bibi = bibi;
		}

		public Bibi getBibi() {
			return bibi;
		}

		public void setBibi(Bibi bibi) {
			this.bibi = bibi;
		}
	}

	public static class ShareInsideUserItem extends ShareInsideItemBase {

		private CardInformation cardInformation;

		public CardInformation getCardInformation() {
			return cardInformation;
		}

		public void setCardInformation(CardInformation cardInformation) {
			this.cardInformation = cardInformation;
		}

		public ShareInsideUserItem(CardInformation cardInformation) {
			super(ShareType.USER);
			this.cardInformation = cardInformation;
		}
	}

	public static class ShareInsideSecretItem extends ShareInsideItemBase {

		private String secretId;
		private String secretContent;
		private String secretImage;
		private boolean isBibiShare;

		/**
		 * isBibiShare is stored as given; nothing in this controller reads it, so it only travels
		 * with the item to the chat screen.
		 */
		public ShareInsideSecretItem(String secretId, String secretContent, String secretImage, boolean isBibiShare) {
			super(ShareType.SECRET);
			this.secretId = secretId;
			this.secretContent = secretContent;
			this.secretImage = secretImage;
			this.isBibiShare = isBibiShare;
		}

		private static final long serialVersionUID = 5183134119829630837L;

		public boolean isBibiShare() {
			return isBibiShare;
		}

		public void setBibiShare(boolean isBibiShare) {
			this.isBibiShare = isBibiShare;
		}

		public String getSecretId() {
			return secretId;
		}

		public void setSecretId(String secretId) {
			this.secretId = secretId;
		}

		public String getSecretContent() {
			return secretContent;
		}

		public void setSecretContent(String secretContent) {
			this.secretContent = secretContent;
		}

		public String getSecretImage() {
			return secretImage;
		}

		public void setSecretImage(String secretImage) {
			this.secretImage = secretImage;
		}

	}

    public static class ShareInsideGuidanceItem extends ShareInsideItemBase {

        private Guidance guidance;

        public Guidance getGuidance() {
            return guidance;
        }

        public void setGuidance(Guidance guidance) {
            this.guidance = guidance;
        }

        public ShareInsideGuidanceItem(Guidance guidance) {
            super(ShareType.GUIDANCE);
            this.guidance = guidance;
        }
    }

	public static class ShareInsideGroupChatItem extends ShareInsideItemBase {

		/**
		 * The parameters run id, name, description, icon, text, but the body assigns them in a
		 * different order; each still goes to the field with the matching name.
		 */
		public ShareInsideGroupChatItem(String groupChatId, String groupChatName, String groupChatDesc,
				String groupChatIcon, String textToSend) {
			super(ShareType.GROUP_CHAT);
			this.groupChatDesc = groupChatDesc;
			this.groupChatIcon = groupChatIcon;
			this.groupChatId = groupChatId;
			this.groupChatName = groupChatName;
			this.textToSend = textToSend;
		}

		private static final long serialVersionUID = -5665619303905979120L;

		private String groupChatId;
		private String groupChatName;
		private String groupChatDesc;
		private String groupChatIcon;
		private String textToSend;

		public String getGroupChatId() {
			return groupChatId;
		}

		public void setGroupChatId(String groupChatId) {
			this.groupChatId = groupChatId;
		}

		public String getGroupChatName() {
			return groupChatName;
		}

		public void setGroupChatName(String groupChatName) {
			this.groupChatName = groupChatName;
		}

		public String getGroupChatDesc() {
			return groupChatDesc;
		}

		public void setGroupChatDesc(String groupChatDesc) {
			this.groupChatDesc = groupChatDesc;
		}

		public String getGroupChatIcon() {
			return groupChatIcon;
		}

		public void setGroupChatIcon(String groupChatIcon) {
			this.groupChatIcon = groupChatIcon;
		}

		public String getTextToSend() {
			return textToSend;
		}

		public void setTextToSend(String textToSend) {
			this.textToSend = textToSend;
		}
	}

	public ShareInsideController(Activity activity) {
		super(activity);
	}

	/**
	 * Both inherited fields are set before registerUmengEvent so they are already in place when it
	 * runs. The item object itself, with its subclass data, is passed on unchanged.
	 */
	public void share(ShareInsideItemBase item) {
		shareAction = ShareAction.CHAT;
		shareType = item.shareType;
		registerUmengEvent();
		ShareToChatActivity.start(activity, item);
	}

}

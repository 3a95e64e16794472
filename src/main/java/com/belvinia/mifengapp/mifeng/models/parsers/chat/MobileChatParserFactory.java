/*
 * Picks the parser that converts a server-side chat record into a local chat entity. getParser
 * checks the chat's runtime class against eleven server chat types in a fixed order and returns
 * the first matching parser, or null for a null chat or an unlisted type. Each parser is built on
 * first use and cached in a field, so repeated calls on one factory share one parser per chat
 * type. The returned parsers are MobileChatParserBase subclasses, whose parseItem turns the chat
 * into a ChatBase.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.servermodels.MobileAnonymousLetterChat;
import com.belvinia.mifengapp.servermodels.MobileChat;
import com.belvinia.mifengapp.servermodels.MobileFriendChat;
import com.belvinia.mifengapp.servermodels.MobileFriendImpressionChat;
import com.belvinia.mifengapp.servermodels.MobileFriendRegChat;
import com.belvinia.mifengapp.servermodels.MobileGiftBoxChat;
import com.belvinia.mifengapp.servermodels.MobileGroupApplicationChat;
import com.belvinia.mifengapp.servermodels.MobileGroupChat;
import com.belvinia.mifengapp.servermodels.MobileGroupSingleChat;
import com.belvinia.mifengapp.servermodels.MobileNearbyChat;
import com.belvinia.mifengapp.servermodels.MobileSecretChat;
import com.belvinia.mifengapp.servermodels.MobileSecretInvitationChat;

public class MobileChatParserFactory {

    /**
     * Cached parsers, each null until first requested and then reused for the life of this
     * factory.
     */
    private MobileGroupChatParser groupChatParser;
    private MobileSecretChatParser secretChatParser;
    private MobileGroupSingleChatParser groupSingleChatParser;
    private MobileNearbyChatParser nearbyChatParser;
    private MobileGroupApplicationChatParser groupApplicationChatParser;
    private MobileAnonymousLetterChatParser anonymousLetterChatParser;
    /**
     * Holds a MobileSecretInvitationSingleChatParser, the parser used for
     * MobileSecretInvitationChat.
     */
    private MobileSecretInvitationSingleChatParser secretInvitationChatChatParser;
    private MobileFriendImpressionChatParser friendImpressionChatParser;
    private MobileFriendRegChatParser friendRegChatParser;
    private MobileFriendChatParser friendChatParser;
    private MobileGiftBoxChatParser giftBoxChatParser;

    /**
     * First match wins: MobileGroupChat is tested before MobileGroupSingleChat and
     * MobileSecretChat, and the impression and registration chats before MobileFriendChat, so if
     * any of these types extends another, the earlier check decides the parser. Keep that in mind
     * before reordering or inserting checks.
     */
    public MobileChatParserBase getParser(MobileChat mobileChat) {
        if (mobileChat instanceof MobileGroupChat) {
            return getGroupChatParser();
        }

        if (mobileChat instanceof MobileGroupSingleChat) {
            return getGroupSingleChatParser();
        }

        if (mobileChat instanceof MobileSecretChat) {
            return getSecretChatParser();
        }

        if (mobileChat instanceof MobileNearbyChat) {
            return getNearbyChatParser();
        }

        if (mobileChat instanceof MobileGroupApplicationChat) {
            return getGroupApplicationChatParser();
        }

        if (mobileChat instanceof MobileSecretInvitationChat) {
            return getSecretInvitationChatParser();
        }

        if (mobileChat instanceof MobileAnonymousLetterChat) {
            return getAnonymousLetterChatParser();
        }

        if (mobileChat instanceof MobileFriendImpressionChat) {
            return getFriendImpressionChatParser();
        }

        if (mobileChat instanceof MobileFriendRegChat) {
            return getFriendRegChatParser();
        }

        if (mobileChat instanceof MobileFriendChat) {
            return getFriendChatParser();
        }

        if (mobileChat instanceof MobileGiftBoxChat) {
            return getGiftBoxChatParser();
        }

        // Null comes back for a null chat, since instanceof is false for null, and for any chat
        // type not listed; callers must check for it.
        return null;
    }

    /**
     * The private getters are reached only through getParser, and each creates its parser on the
     * first call.
     */
    private MobileGroupChatParser getGroupChatParser() {
        if (groupChatParser == null) {
            groupChatParser = new MobileGroupChatParser();
        }
        return groupChatParser;
    }

    private MobileGroupSingleChatParser getGroupSingleChatParser() {
        if (groupSingleChatParser == null) {
            groupSingleChatParser = new MobileGroupSingleChatParser();
        }
        return groupSingleChatParser;
    }

    private MobileSecretChatParser getSecretChatParser() {
        if (secretChatParser == null) {
            secretChatParser = new MobileSecretChatParser();
        }
        return secretChatParser;
    }

    private MobileNearbyChatParser getNearbyChatParser() {
        if (nearbyChatParser == null) {
            nearbyChatParser = new MobileNearbyChatParser();
        }
        return nearbyChatParser;
    }

    private MobileGroupApplicationChatParser getGroupApplicationChatParser() {
        if (groupApplicationChatParser == null) {
            groupApplicationChatParser = new MobileGroupApplicationChatParser();
        }
        return groupApplicationChatParser;
    }

    private MobileAnonymousLetterChatParser getAnonymousLetterChatParser() {
        if (anonymousLetterChatParser == null) {
            anonymousLetterChatParser = new MobileAnonymousLetterChatParser();
        }
        return anonymousLetterChatParser;
    }

    private MobileSecretInvitationSingleChatParser getSecretInvitationChatParser() {
        if (secretInvitationChatChatParser == null) {
            secretInvitationChatChatParser = new MobileSecretInvitationSingleChatParser();
        }
        return secretInvitationChatChatParser;
    }

    private MobileFriendImpressionChatParser getFriendImpressionChatParser() {
        if (friendImpressionChatParser == null) {
            friendImpressionChatParser = new MobileFriendImpressionChatParser();
        }
        return friendImpressionChatParser;
    }

    private MobileFriendRegChatParser getFriendRegChatParser() {
        if (friendRegChatParser == null) {
            friendRegChatParser = new MobileFriendRegChatParser();
        }
        return friendRegChatParser;
    }

    private MobileFriendChatParser getFriendChatParser() {
        if (friendChatParser == null) {
            friendChatParser = new MobileFriendChatParser();
        }
        return friendChatParser;
    }

    /**
     * Unlike the others this getter is public, so the gift-box parser can also be fetched
     * directly; it returns the same cached instance getParser hands out.
     */
    public MobileGiftBoxChatParser getGiftBoxChatParser() {
        if (giftBoxChatParser == null) {
            giftBoxChatParser = new MobileGiftBoxChatParser();
        }
        return giftBoxChatParser;
    }
}

/*
 * Maps each incoming server chat message to the parser that turns it into a local chat message
 * item. getParser tests the message's runtime class against a fixed list of server message types
 * and returns the matching parser, or null when none matches. Each parser is created on its first
 * request and then kept in a field, so one factory instance hands out the same parser object for a
 * given message type on every call. Four getters are public and can be called directly without
 * going through getParser; the rest are reachable only through the type dispatch.
 */
package com.belvinia.mifengapp.mifeng.models.parsers.chat;

import com.belvinia.mifengapp.servermodels.MobileBibiChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatAuthorRetractedMessage;
import com.belvinia.mifengapp.servermodels.MobileChatEmoticonMessage;
import com.belvinia.mifengapp.servermodels.MobileChatGroupApplicationStatusMessage;
import com.belvinia.mifengapp.servermodels.MobileChatGroupChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatGroupMemberMessage;
import com.belvinia.mifengapp.servermodels.MobileChatImageMessage;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatSecretMessage;
import com.belvinia.mifengapp.servermodels.MobileChatSummonsMessage;
import com.belvinia.mifengapp.servermodels.MobileChatSysMessage;
import com.belvinia.mifengapp.servermodels.MobileChatSysRetractedMessage;
import com.belvinia.mifengapp.servermodels.MobileChatTextMessage;
import com.belvinia.mifengapp.servermodels.MobileChatTransientImageMessage;
import com.belvinia.mifengapp.servermodels.MobileChatVoiceMessage;
import com.belvinia.mifengapp.servermodels.MobileGroupChatMemberBanMessage;
import com.belvinia.mifengapp.servermodels.MobileGuidanceChatMessage;
import com.belvinia.mifengapp.servermodels.MobileUserInfoChatMessage;

public class MobileChatMessageParserFactory {

    /**
     * Each field caches one parser and stays null until its getter is first called; after that the
     * same instance is returned for the life of this factory, so one parser object serves every
     * message of its type.
     */
    private MobileChatTextMessageParser textMessageParser;
    private MobileChatSysMessageParser sysMessageParser;
    private MobileBibiChatMessageParser bibiChatMessageParser;
    private MobileEmoticonChatMessageParser emoticonChatMessageParser;
    private MobileChatImgMessageParser imgMessageParser;
    private MobileChatGroupChatMessageParser groupChatMessageParser;
    private MobileChatSummonsMessageParser summonsMessageParser;
    private MobileChatVoiceMessageParser voiceMessageParser;
    private MobileChatGroupMemberMessageParser groupMemberMessageParser;
    private MobileChatSecretMessageParser secretMessageParser;
    private MobileChatTransientImageMessageParser transientImageMessageParser;
    private MobileChatGroupApplicationStatusMessageParser groupApplicationStatusMessageParser;
    /**
     * Holds the parser for MobileGroupChatMemberBanMessage; its getter is
     * getGroupForbidMemberMessageParser, not a name built from this field.
     */
    private MobileChatGroupBannedMemberMessageParser groupBannedMemberMessageParser;
    private MobileChatSysRetractedMessageParser sysRetractedChatMessageParser;
    private MobileChatAuthorRetractedMessageParser chatAuthorRetractedMessageParser;
    private MobileUserInfoChatMessageParser userInfoChatMessageParser;
    /**
     * Returned for MobileGuidanceChatMessage and also exposed through a public getter.
     */
    private MobileGuidanceChatMessageParser guidanceChatMessageParser;

    /**
     * Dispatches on the runtime class with a chain of instanceof checks and returns at the first
     * hit. If one of these message types is a subclass of another listed type, whichever check
     * comes first wins, so reordering the checks can change which parser a message gets. A null
     * argument fails every instanceof test and falls through to the null return, as does any
     * message type not listed here.
     */
    public MobileChatMessageParserBase getParser(MobileChatMessage mobileChatMessage) {
        if (mobileChatMessage instanceof MobileChatTextMessage) {
            return getTextMessageParser();
        }

        if (mobileChatMessage instanceof MobileChatSysMessage) {
            return getSysMessageParser();
        }

        if (mobileChatMessage instanceof MobileChatEmoticonMessage) {
            return getEmoticonChatMessageParser();
        }

        // Plain images and transient images have separate types and separate parsers; if
        // MobileChatTransientImageMessage extended MobileChatImageMessage, this earlier check
        // would take it first.
        if (mobileChatMessage instanceof MobileChatImageMessage) {
            return getImgMessageParser();
        }

        if (mobileChatMessage instanceof MobileChatGroupChatMessage) {
            return getGroupChatMessageParser();
        }

        if (mobileChatMessage instanceof MobileChatSummonsMessage) {
            return getSummonsMessageParser();
        }

        if (mobileChatMessage instanceof MobileChatVoiceMessage) {
            return getVoiceMessageParser();
        }

        if (mobileChatMessage instanceof MobileChatGroupMemberMessage) {
            return getGroupMemberMessageParser();
        }

        if (mobileChatMessage instanceof MobileChatSecretMessage) {
            return getSecretMessageParser();
        }

        if (mobileChatMessage instanceof MobileChatTransientImageMessage) {
            return getTransientImageMessageParser();
        }

        if (mobileChatMessage instanceof MobileChatGroupApplicationStatusMessage) {
            return getGroupApplicationStatusMessageParser();
        }

        // Ban messages go to the banned-member parser through the differently named getter.
        if (mobileChatMessage instanceof MobileGroupChatMemberBanMessage) {
            return getGroupForbidMemberMessageParser();
        }

        if (mobileChatMessage instanceof MobileChatSysRetractedMessage) {
            return getSysRetractedChatMessageParser();
        }

        if (mobileChatMessage instanceof MobileChatAuthorRetractedMessage) {
            return getAuthorRetractedMessageParser();
        }

        if (mobileChatMessage instanceof MobileUserInfoChatMessage) {
            return getUserInfoChatMessageParser();
        }

        if (mobileChatMessage instanceof MobileGuidanceChatMessage) {
            return getGuidanceChatMessageParser();
        }

        // Bibi messages are tested last, so a message that also matches an earlier type is handled
        // by that type's parser instead.
        if (mobileChatMessage instanceof MobileBibiChatMessage) {
            return getBibiChatMessageParser();
        }

        // Callers must handle null: it comes back for unlisted types and for a null message.
        return null;
    }

    /**
     * The Bibi, emoticon, guidance and user-info getters are public, so code outside getParser can
     * obtain these parsers directly; they return the same cached instance that getParser hands
     * out.
     */
    public MobileBibiChatMessageParser getBibiChatMessageParser() {
        // Built on the first call and reused afterwards.
        if (bibiChatMessageParser == null) {
            bibiChatMessageParser = new MobileBibiChatMessageParser();
        }
        return bibiChatMessageParser;
    }

    public MobileEmoticonChatMessageParser getEmoticonChatMessageParser() {
        if (emoticonChatMessageParser == null) {
            emoticonChatMessageParser = new MobileEmoticonChatMessageParser();
        }
        return emoticonChatMessageParser;
    }

    public MobileGuidanceChatMessageParser getGuidanceChatMessageParser() {
        if (guidanceChatMessageParser == null) {
            guidanceChatMessageParser = new MobileGuidanceChatMessageParser();
        }
        return guidanceChatMessageParser;
    }

    public MobileUserInfoChatMessageParser getUserInfoChatMessageParser() {
        if (userInfoChatMessageParser == null) {
            userInfoChatMessageParser = new MobileUserInfoChatMessageParser();
        }
        return userInfoChatMessageParser;
    }

    /**
     * The remaining getters are private and reached only through getParser; each follows the same
     * create-on-first-call pattern.
     */
    private MobileChatTextMessageParser getTextMessageParser() {
        if (textMessageParser == null) {
            textMessageParser = new MobileChatTextMessageParser();
        }
        return textMessageParser;
    }

    private MobileChatSysMessageParser getSysMessageParser() {
        if (sysMessageParser == null) {
            sysMessageParser = new MobileChatSysMessageParser();
        }
        return sysMessageParser;
    }

    private MobileChatImgMessageParser getImgMessageParser() {
        if (imgMessageParser == null) {
            imgMessageParser = new MobileChatImgMessageParser();
        }
        return imgMessageParser;
    }

    private MobileChatGroupChatMessageParser getGroupChatMessageParser() {
        if (groupChatMessageParser == null) {
            groupChatMessageParser = new MobileChatGroupChatMessageParser();
        }
        return groupChatMessageParser;
    }

    private MobileChatSummonsMessageParser getSummonsMessageParser() {
        if (summonsMessageParser == null) {
            summonsMessageParser = new MobileChatSummonsMessageParser();
        }
        return summonsMessageParser;
    }

    private MobileChatVoiceMessageParser getVoiceMessageParser() {
        if (voiceMessageParser == null) {
            voiceMessageParser = new MobileChatVoiceMessageParser();
        }
        return voiceMessageParser;
    }

    private MobileChatGroupMemberMessageParser getGroupMemberMessageParser() {
        if (groupMemberMessageParser == null) {
            groupMemberMessageParser = new MobileChatGroupMemberMessageParser();
        }
        return groupMemberMessageParser;
    }

    private MobileChatSecretMessageParser getSecretMessageParser() {
        if (secretMessageParser == null) {
            secretMessageParser = new MobileChatSecretMessageParser();
        }
        return secretMessageParser;
    }

    private MobileChatTransientImageMessageParser getTransientImageMessageParser() {
        if (transientImageMessageParser == null) {
            transientImageMessageParser = new MobileChatTransientImageMessageParser();
        }
        return transientImageMessageParser;
    }

    private MobileChatGroupApplicationStatusMessageParser getGroupApplicationStatusMessageParser() {
        if (groupApplicationStatusMessageParser == null) {
            groupApplicationStatusMessageParser = new MobileChatGroupApplicationStatusMessageParser();
        }
        return groupApplicationStatusMessageParser;
    }

    /**
     * Named for forbidding members but backed by groupBannedMemberMessageParser; it serves
     * MobileGroupChatMemberBanMessage.
     */
    private MobileChatGroupBannedMemberMessageParser getGroupForbidMemberMessageParser() {
        if (groupBannedMemberMessageParser == null) {
            groupBannedMemberMessageParser = new MobileChatGroupBannedMemberMessageParser();
        }
        return groupBannedMemberMessageParser;
    }

    private MobileChatSysRetractedMessageParser getSysRetractedChatMessageParser() {
        if (sysRetractedChatMessageParser == null) {
            sysRetractedChatMessageParser = new MobileChatSysRetractedMessageParser();
        }
        return sysRetractedChatMessageParser;
    }

    private MobileChatAuthorRetractedMessageParser getAuthorRetractedMessageParser() {
        if (chatAuthorRetractedMessageParser == null) {
            chatAuthorRetractedMessageParser = new MobileChatAuthorRetractedMessageParser();
        }
        return chatAuthorRetractedMessageParser;
    }

}

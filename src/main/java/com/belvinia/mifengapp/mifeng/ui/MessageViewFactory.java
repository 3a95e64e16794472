/*
 * Picks the renderer object that draws a chat message. getItemView first turns the message's int
 * type into an ItemType through toItemType, then returns the renderer cached for that ItemType,
 * building it on first use. A factory keeps at most one renderer per ItemType, so all messages of
 * one type are drawn by the same shared object. An unknown message type stops with an
 * UnsupportedOperationException from toItemType before any renderer is touched.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.RetractedItemRenderer;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatGuidanceItemView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatItemRenderer;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatShareGroupView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.EmoticonItemView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.GroupApplicationResultView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.GroupBannedMessageView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.GroupMemberRenderer;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.GuidanceRenderer;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ImageRenderer;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.SecretRenderer;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ShareInfoChatItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.SummonsChatItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.SysMessageChatItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.SysRetractedChatItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.TextMessageRenderer;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.TransientImageMessageRenderer;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.VoiceChatItem;

public class MessageViewFactory {
    /**
     * Passed unchanged to each renderer whose constructor takes it, and held for the factory's
     * whole life.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Renderer cache: one field per ItemType, null until getItemView first needs that type, then
     * reused by every later call.
     */
    private TextMessageRenderer textItemView;
    private ImageRenderer imageItemView;
    private TransientImageMessageRenderer transientImageItemView;
    private SecretRenderer secretItemView;
    private GroupMemberRenderer groupMemberItemView;
    private ChatShareGroupView groupChatItemView;
    private SysMessageChatItem systemItemView;
    private SummonsChatItem summonsItemView;
    private VoiceChatItem voiceItemView;
    private GroupApplicationResultView groupApplicationResultItemView;
    private GroupBannedMessageView groupBannedMemberItemView;
    private SysRetractedChatItem sysRetractedItemView;
    private RetractedItemRenderer authorRetractedItemView;
    private ShareInfoChatItem userInfoItemView;
    private GuidanceRenderer guidanceItemView;
    private ChatGuidanceItemView bibiItemView;
    private EmoticonItemView emoticonItemView;

    /**
     * Only stores the metrics; no renderer is built until getItemView asks for one.
     */
    public MessageViewFactory(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    /**
     * Returns the cached renderer for the message's type, creating it on the first request. The
     * renderer is built with the context passed on that first call; later calls with another
     * context still get the same instance. A null message fails with NullPointerException at
     * getType.
     */
    public ChatItemRenderer getItemView(Context context, ChatMessage message) {
        // Throws for an unknown message type, so the switch below only ever sees a valid ItemType.
        ItemType itemType = toItemType(message.getType());
        ChatItemRenderer itemView;
        switch (itemType) {
            case TEXT:
                // Lazy creation: the first TEXT message builds a TextMessageRenderer and stores
                // it, and the second TEXT message skips this branch and gets that same object
                // back. Every case below follows this pattern.
                if (textItemView == null) {
                    textItemView = new TextMessageRenderer(context, displayMetrics);
                }
                itemView = textItemView;
                break;
            case EMOTICON:
                if (emoticonItemView == null) {
                    emoticonItemView = new EmoticonItemView(context, displayMetrics);
                }
                itemView = emoticonItemView;
                break;
            case IMAGE:
                if (imageItemView == null) {
                    imageItemView = new ImageRenderer(context, displayMetrics);
                }
                itemView = imageItemView;
                break;
            case TRANSIENT_IMAGE:
                if (transientImageItemView == null) {
                    transientImageItemView = new TransientImageMessageRenderer(context, displayMetrics);
                }
                itemView = transientImageItemView;
                break;
            case SECRET:
                if (secretItemView == null) {
                    secretItemView = new SecretRenderer(context, displayMetrics);
                }
                itemView = secretItemView;
                break;
            case GROUP_MEMBER:
                if (groupMemberItemView == null) {
                    // Six renderers are built from the context alone, with no DisplayMetrics: this
                    // one and the system, group application result, group banned member, system
                    // retracted and author retracted renderers.
                    groupMemberItemView = new GroupMemberRenderer(context);
                }
                itemView = groupMemberItemView;
                break;
            case GROUP_CHAT:
                if (groupChatItemView == null) {
                    groupChatItemView = new ChatShareGroupView(context, displayMetrics);
                }
                itemView = groupChatItemView;
                break;
            case SYSTEM:
                if (systemItemView == null) {
                    systemItemView = new SysMessageChatItem(context);
                }
                itemView = systemItemView;
                break;
            case SUMMONS:
                if (summonsItemView == null) {
                    summonsItemView = new SummonsChatItem(context, displayMetrics);
                }
                itemView = summonsItemView;
                break;
            case VOICE:
                if (voiceItemView == null) {
                    voiceItemView = new VoiceChatItem(context, displayMetrics);
                }
                itemView = voiceItemView;
                break;
            case GROUP_APPLICATION_RESULT:
                if (groupApplicationResultItemView == null) {
                    groupApplicationResultItemView = new GroupApplicationResultView(context);
                }
                itemView = groupApplicationResultItemView;
                break;
            case GROUP_BANNED_MEMBER:
                if (groupBannedMemberItemView == null) {
                    groupBannedMemberItemView = new GroupBannedMessageView(context);
                }
                itemView = groupBannedMemberItemView;
                break;
            case SYS_RETRACTED:
                if (sysRetractedItemView == null) {
                    sysRetractedItemView = new SysRetractedChatItem(context);
                }
                itemView = sysRetractedItemView;
                break;
            case AUTHOR_RETRACTED:
                if (authorRetractedItemView == null) {
                    authorRetractedItemView = new RetractedItemRenderer(context);
                }
                itemView = authorRetractedItemView;
                break;
            case GUIDANCE:
                if (guidanceItemView == null) {
                    guidanceItemView = new GuidanceRenderer(context, displayMetrics);
                }
                itemView = guidanceItemView;
                break;
            case USER_INFO:
                if (userInfoItemView == null) {
                    userInfoItemView = new ShareInfoChatItem(context, displayMetrics);
                }
                itemView = userInfoItemView;
                break;
            case BIBI:
                if (bibiItemView == null) {
                    bibiItemView = new ChatGuidanceItemView(context, displayMetrics);
                }
                itemView = bibiItemView;
                break;
            // Each of the 17 ItemType values has a case above, so this branch is reached only if a
            // value is added to ItemType without a matching case here.
            default:
                throw new UnsupportedOperationException("Unsupported itemViewType : " + itemType);
        }
        return itemView;
    }


    /**
     * Maps the int constants of ChatMessage.Type onto ItemType, folding 18 message types into 17
     * item types. It is public, so callers can classify a message without building a renderer.
     * Because it switches on an int, each case label must be a distinct compile-time constant.
     */
    public ItemType toItemType(int messageType) {
        ItemType itemType;
        switch (messageType) {
            case ChatMessage.Type.TEXT:
                itemType = ItemType.TEXT;
                break;
            case ChatMessage.Type.IMAGE:
                itemType = ItemType.IMAGE;
                break;
            case ChatMessage.Type.TRANSIENT_IMAGE:
                itemType = ItemType.TRANSIENT_IMAGE;
                break;
            // Both SECRET and SECRET_SURVEY become ItemType.SECRET, so a SECRET_SURVEY message
            // followed by a SECRET message is drawn by one SecretRenderer instance.
            case ChatMessage.Type.SECRET:
            case ChatMessage.Type.SECRET_SURVEY:
                itemType = ItemType.SECRET;
                break;
            case ChatMessage.Type.GROUP_MEMBER:
                itemType = ItemType.GROUP_MEMBER;
                break;
            case ChatMessage.Type.SYSTEM:
                itemType = ItemType.SYSTEM;
                break;
            case ChatMessage.Type.GROUP_CHAT:
                itemType = ItemType.GROUP_CHAT;
                break;
            case ChatMessage.Type.SUMMONS:
                itemType = ItemType.SUMMONS;
                break;
            case ChatMessage.Type.VOICE:
                itemType = ItemType.VOICE;
                break;
            case ChatMessage.Type.GROUP_APPLICATION_RESULT:
                itemType = ItemType.GROUP_APPLICATION_RESULT;
                break;
            case ChatMessage.Type.GROUP_BANNED_MEMBER:
                itemType = ItemType.GROUP_BANNED_MEMBER;
                break;
            case ChatMessage.Type.SYS_RETRACTED:
                itemType = ItemType.SYS_RETRACTED;
                break;
            case ChatMessage.Type.AUTHOR_RETRACTED:
                itemType = ItemType.AUTHOR_RETRACTED;
                break;
            case ChatMessage.Type.USER_INFO:
                itemType = ItemType.USER_INFO;
                break;
            case ChatMessage.Type.GUIDANCE:
                itemType = ItemType.GUIDANCE;
                break;
            case ChatMessage.Type.EMOTICON:
                itemType = ItemType.EMOTICON;
                break;
            case ChatMessage.Type.BIBI:
                itemType = ItemType.BIBI;
                break;
            // Any type without a case here, such as a value newly added to ChatMessage.Type,
            // throws, so getItemView never returns null.
            default:
                throw new UnsupportedOperationException("Unsupported messageType : " + messageType);
        }
        return itemType;
    }

    /**
     * Keys for the renderer cache in getItemView. A new value needs its own cached field and case
     * in getItemView, and a message type mapped to it in toItemType.
     */
    public enum ItemType {
        TEXT, IMAGE, TRANSIENT_IMAGE, SECRET, GROUP_MEMBER, GROUP_CHAT, SYSTEM, SUMMONS, VOICE, GROUP_APPLICATION_RESULT, GROUP_BANNED_MEMBER, SYS_RETRACTED, AUTHOR_RETRACTED, USER_INFO, GUIDANCE, EMOTICON, BIBI
    }

}

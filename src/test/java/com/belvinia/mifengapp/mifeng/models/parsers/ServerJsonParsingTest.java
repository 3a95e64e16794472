/*
 * Checks JSON reading with the app's JacksonMapper from AppFacade, under Robolectric. Each test
 * feeds a server-shaped JSON string in which "@c" names the concrete class with a leading dot, and
 * checks that the mapper builds that subclass. For crowds, notifications and chat messages it then
 * passes the result to the app's converter and checks the fields that are carried over. Further
 * tests round-trip chat items through serialize and deserialize, and check that enum values parse
 * by name and that error codes are distinct.
 */
package com.belvinia.mifengapp.mifeng.models.parsers;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgText;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgTransientImg;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgUserInfo;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgVoice;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Crowd;
import com.belvinia.mifengapp.mifeng.models.entities.notification.CircleChangeNotification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.Notification;
import com.belvinia.mifengapp.mifeng.models.parsers.chat.MobileChatMessageParserFactory;
import com.belvinia.mifengapp.mifeng.network.domain.NotificationResp;
import com.belvinia.mifengapp.mifeng.network.domain.PreviewsResp;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatPreview;
import com.belvinia.mifengapp.servermodels.MobileCrowd;
import com.belvinia.mifengapp.servermodels.MobileGroupChat;
import com.belvinia.mifengapp.servermodels.MobileUserInfoChatMessage;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;
import com.qualeto.common.json.JacksonMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Server JSON (polymorphic through "@c" MINIMAL_CLASS ids) maps onto the server models, and the
 * parsers turn them into the chat items the database stores.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJsonParsingTest {

    private final JacksonMapper mapper = AppFacade.instance().getJacksonMapper();

    @Test
    public void previewsCarryTheirChatsByConcreteClass() {
        // The nested "@c" ids set the class at each level: the preview, and the chat inside it.
        PreviewsResp resp = mapper.fromJson("{\"t\":42,\"previews\":[{\"@c\":\".MobileChatPreview\","
                + "\"chat\":{\"@c\":\".MobileGroupChat\",\"chatId\":\"g1\",\"name\":\"group\"},\"unreadCount\":3}]}",
                PreviewsResp.class);
        assertEquals(42L, resp.getT());
        // This cast and the instanceof check below fail if the mapper used a base class at either
        // level.
        MobileChatPreview preview = (MobileChatPreview) resp.getPreviews().get(0);
        assertTrue(preview.getChat() instanceof MobileGroupChat);
        assertEquals("g1", preview.getChat().getChatId());
    }

    @Test
    public void crowdKeepsTheCircleNameTheServerSent() {
        MobileCrowd mobileCrowd = mapper.fromJson("{\"@c\":\".MobileCrowd\",\"id\":\"c1\",\"name\":\"读书会\","
                + "\"circleName\":\"北京大学\"}", MobileCrowd.class);
        // parseCrowd carries the name and the circle name the server sent into the app's Crowd.
        Crowd crowd = Crowd.parseCrowd(mobileCrowd);
        assertEquals("读书会", crowd.getName());
        assertEquals("北京大学", crowd.getCircleName());
    }

    @Test
    public void notificationsKeepTheirSubclasses() {
        NotificationResp resp = mapper.fromJson("{\"unReadCount\":1,\"notifications\":[{\"@c\":"
                + "\".MobileCircleChangeNotification\",\"circleId\":\"c1\",\"messages\":[\"renamed\"],\"read\":true}]}",
                NotificationResp.class);
        // parseNotifications turns the server notifications into app notifications and keeps the
        // circle-change subclass, so the cast on the next line holds.
        List<Notification> notifications = Notification.parseNotifications(resp.getNotifications());
        CircleChangeNotification notification = (CircleChangeNotification) notifications.get(0);
        assertEquals("c1", notification.getCircleId());
        assertEquals("renamed", notification.getMessages().get(0));
        // The read flag sent as true is carried over.
        assertTrue(notification.isRead());
    }

    @Test
    public void userInfoMessageBecomesAUserInfoItem() {
        MobileChatMessage message = mapper.fromJson("{\"@c\":\".MobileUserInfoChatMessage\",\"id\":\"m1\","
                + "\"time\":1000,\"localId\":\"l1\",\"shareUserId\":\"u2\",\"name\":\"n\",\"gender\":\"FEMALE\","
                + "\"organizationValidated\":true}", MobileChatMessage.class);
        // Although the target type is the base MobileChatMessage, the "@c" id still yields the
        // user-info subclass.
        assertTrue(message instanceof MobileUserInfoChatMessage);
        // The factory chooses a parser from the message it is given; parse takes the chat id as
        // its second argument.
        ChatMessage chatMessage = new MobileChatMessageParserFactory().getParser(message).parse(message, "chat1");
        assertEquals("m1", chatMessage.getMsgId());
        assertEquals("l1", chatMessage.getLocalId());
        ChatMsgUserInfo item = (ChatMsgUserInfo) chatMessage.getChatMsgItem();
        assertEquals("u2", item.getShareUserId());
        assertEquals(Gender.FEMALE, item.getGender());
        assertTrue(item.isOrganizationValidated());
        // The parser gives a user-info message the type 15.
        assertEquals(15, chatMessage.getType());
    }

    @Test
    public void storedItemsComeBackAsTheirOwnClass() {
        ChatMsgText text = new ChatMsgText();
        text.setContent("hi");
        // serialize keeps enough type information for the static deserialize to rebuild the same
        // subclass.
        ChatMsgItemBase read = ChatMsgItemBase.deserialize(text.serialize());
        assertTrue(read instanceof ChatMsgText);
        assertEquals("hi", ((ChatMsgText) read).getContent());

        ChatMsgTransientImg image = new ChatMsgTransientImg();
        image.setUrl("http://img");
        image.setRead(true);
        read = ChatMsgItemBase.deserialize(image.serialize());
        assertTrue(read instanceof ChatMsgTransientImg);
        // The read flag survives the round trip.
        assertTrue(((ChatMsgTransientImg) read).isRead());

        ChatMsgVoice voice = new ChatMsgVoice();
        voice.setDuration(3000L);
        read = ChatMsgItemBase.deserialize(voice.serialize());
        assertEquals(3000L, ((ChatMsgVoice) read).getDuration());
        // The voice item comes back with status INIT, since no status was set before serialize.
        assertEquals(ChatMsgVoice.VoiceStatus.INIT, ((ChatMsgVoice) read).getStatus());
    }

    @Test
    public void statusesParseByName() {
        assertEquals(GroupMemberStatus.KICKED, GroupMemberStatus.parseGroupMemberStatus("KICKED"));
        Set<Integer> codes = new HashSet<>();
        // Each MobileErrorCode must have its own code: Set.add returns false on a repeat, and the
        // assertion then fails with that constant's name.
        for (MobileErrorCode code : MobileErrorCode.values()) {
            assertTrue(code.name(), codes.add(code.getCode()));
            // No code may be 0 or 2.
            assertTrue(code.name(), code.getCode() != 0 && code.getCode() != 2);
        }
    }
}

/*
 * Builds the app's avatar and group-QR URLs and holds shared constants: a Jackson type reference
 * and broadcast action names prefixed with the app's package name. The avatar URLs are computed
 * once, when the class loads, from AppFacade's default domain host. AppFacade must therefore be
 * usable before anything first touches this class.
 */
package com.belvinia.mifengapp.mifeng.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;

import java.util.List;

public class AvatarUtils {

    public static final String unknownAvatarUrl;
    public static final String defaultAvatarUrl;
    public static final String defaultGroupAvatarUrl;

    static {
        unknownAvatarUrl = AppFacade.instance().getHostHelper().getDefaultDomainHost() + "/resources/avatar/9999.png?v6";
        defaultAvatarUrl = AppFacade.instance().getHostHelper().getDefaultDomainHost() + "/resources/avatar/0.png?v6";
        // The group default uses the same path as the user default, so the two strings are equal.
        defaultGroupAvatarUrl = AppFacade.instance().getHostHelper().getDefaultDomainHost() + "/resources/avatar/0.png?v6";
    }

    /**
     * Only the path-and-version suffix is matched, so an unknown avatar on any host counts; null
     * gives false.
     */
    public static boolean isUnknownAvatar(String url) {
        if (url == null) {
            return false;
        } else {
            return url.endsWith("/resources/avatar/9999.png?v6");
        }
    }

    public static String getUnknownAvatarUrl() {
        return unknownAvatarUrl;
    }

    public static String getDefaultAvatarUrl() {
        return defaultAvatarUrl;
    }

    /**
     * Returns a prefix ending in "id=" for the caller to append a group id to; dev mode selects a
     * separate host.
     */
    public static String getGroupQrUrl() {
        return MainApplication.isDevMode() ?
                "https://dwww.chatapp.example/app/chat/group/qr?id=" :
                "https://www.chatapp.example/app/chat/group/qr?id=";
    }

    public static class TypeReferences {

        /**
         * The empty anonymous subclass keeps the List<String> generic type at runtime, so Jackson
         * can deserialize into it.
         */
        public static final TypeReference<List<String>> listStringTypeRef = new TypeReference<List<String>>() {
        };

    }

    public static class BroadcastActions {

        /**
         * These strings are built when BroadcastActions is first loaded, so
         * MainApplication.getInstance() must already return the application at that point. The
         * package-name prefix ties each action to this app.
         */
        public static final String pushMsgReceivedAction = MainApplication.getInstance().getPackageName() + ".action.PUSH_MSG_RECVD";

        public static final String mqttPingAction = MainApplication.getInstance().getPackageName() + ".action.MQTT_PING";
        public static final String mqttServiceKeepAliveAction = MainApplication.getInstance().getPackageName() + ".action.MQTT_SERVICE_KEEP";

        public static final String mqttSignalAction = MainApplication.getInstance().getPackageName() + ".action.MQTT_SIGNAL";

        public static final String updateGroupChatMemberCountAction = MainApplication.getInstance().getPackageName() + ".action.UPDATE_GROUP_CHAT_MEMBER_COUNT";

    }

}

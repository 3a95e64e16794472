/*
 * Extends the chat user message with a snapshot of a shared profile. It holds the shared user's
 * id, name, avatar, birthday, country and province, introduction, circle name, gender and whether
 * the organization is validated. Every field is exposed only through a getter, and only the
 * package-private empty constructor exists.
 */
package com.belvinia.mifengapp.servermodels;

import com.belvinia.mifengapp.mifeng.models.entities.Gender;

import java.util.Date;

/**
 * A user's profile card shared into a chat.
 */
public class MobileUserInfoChatMessage extends MobileChatUserMessage {

    /**
     * Id of the user whose profile card this message carries.
     */
    private String shareUserId;
    private String name;
    private String avatar;
    /**
     * A java.util.Date holding an instant, so the code that shows it as a calendar day chooses the
     * time zone; null when absent.
     */
    private Date birthday;
    private String country;
    private String province;
    private String introduction;
    private String circleName;
    private boolean organizationValidated;
    /**
     * Typed with the app's Gender entity, which ties this server model to the entities package.
     */
    private Gender gender;

    MobileUserInfoChatMessage() {
    }

    public String getShareUserId() {
        return shareUserId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCircleName() {
        return circleName;
    }

    public boolean isOrganizationValidated() {
        return organizationValidated;
    }

    public Gender getGender() {
        return gender;
    }
}

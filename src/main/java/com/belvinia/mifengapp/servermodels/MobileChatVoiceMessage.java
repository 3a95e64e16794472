/*
 * Represents a user voice message that holds a MobileVoice beside the inherited sender fields, and
 * the voice can be replaced through its setter. It keeps the inherited equals and hashCode, so the
 * voice plays no part in equality.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

/**
 * 语音消息
 *
 */
public class MobileChatVoiceMessage extends MobileChatUserMessage {

    private static final long serialVersionUID = 7067834182061001699L;
    private MobileVoice voice;

    public MobileChatVoiceMessage() {
    }

    public MobileChatVoiceMessage(String id, MobileVoice voice, MobileScopedUser user, Date date, boolean formLoginUser,
            String localId, boolean vip) {
        super(id, user, date, formLoginUser, localId,vip);
        this.voice = voice;
    }

    public MobileVoice getVoice() {
        return voice;
    }

    public void setVoice(MobileVoice voice) {
        this.voice = voice;
    }

    @Override
    public String toString() {
        return "MobileChatVoiceMessage [voice=" + voice + ", super=" + super.toString() +
                 "]";
    }
}

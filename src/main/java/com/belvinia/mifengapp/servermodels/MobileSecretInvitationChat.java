/*
 * Marks a chat as a secret invitation while adding no state of its own: both constructors pass
 * straight to MobileAnonymousLetterChat, and toString wraps the parent's text in this class's
 * label.
 */
package com.belvinia.mifengapp.servermodels;

/**
 * 
 * @释文: 秘密邀请聊天
 */
public class MobileSecretInvitationChat extends MobileAnonymousLetterChat {

    private static final long serialVersionUID = -8708821092558088872L;

    MobileSecretInvitationChat(){
        super();
    }
    
    /**
     * 构造函数
     * 
     * @param chatId
     *            聊天Id
     */
    public MobileSecretInvitationChat(String chatId, boolean isAbleToReply) {
        super(chatId,isAbleToReply);
    }

    @Override
    public String toString() {
        return "MobileSecretInvitationChat [super=" + super.toString() + "]";
    }
}

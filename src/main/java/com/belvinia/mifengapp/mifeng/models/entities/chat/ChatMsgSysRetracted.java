/*
 * Payload for a retracted message: the sender's id, avatar and whether the sender is the logged-in
 * user. There are no setters, so only the three-argument constructor assigns fields; the
 * no-argument one leaves them null and false.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

public class ChatMsgSysRetracted extends ChatMsgItemBase {
  private String senderId;
  private String senderAvatar;
  private boolean senderIsLoginUser;

  public ChatMsgSysRetracted() {
  }

  public ChatMsgSysRetracted(String senderId, String senderAvatar,
                             boolean senderIsLoginUser) {
    this.senderId = senderId;
    this.senderAvatar = senderAvatar;
    this.senderIsLoginUser = senderIsLoginUser;
  }

  public String getSenderId() {
    return senderId;
  }

  public String getSenderAvatar() {
    return senderAvatar;
  }

  public boolean isSenderIsLoginUser() {
    return senderIsLoginUser;
  }
}

/*
 * Extends ChatMsgText with one extra string, sysContent, which stays null until set.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

public class ChatMsgSummons extends ChatMsgText {

  private String sysContent;

  public String getSysContent() {
    return sysContent;
  }

  public void setSysContent(String sysContent) {
    this.sysContent = sysContent;
  }
}

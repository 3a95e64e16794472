/*
 * Image payload adding nothing to ChatMsgImgBase, which ChatMessage types as IMAGE.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

public class ChatMsgImg extends ChatMsgImgBase {

}

package com.belvinia.mifengapp.mifeng.models.entities.chat;

/**
 * 表情对象
 * 
 */
public class ChatMsgEmoticon extends ChatMsgImgBase {

}

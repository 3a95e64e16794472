/*
 * Holds only a MobileChatMessageParserFactory created with each instance, and exposes no methods.
 */
package com.belvinia.mifengapp.mifeng.models;

import com.belvinia.mifengapp.mifeng.models.parsers.chat.MobileChatMessageParserFactory;

public class SingleChatMsgRespHandler {

    private MobileChatMessageParserFactory chatMessageParserFactory = new MobileChatMessageParserFactory();
}

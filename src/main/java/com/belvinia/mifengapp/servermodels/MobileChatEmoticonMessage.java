/*
 * Emoticon message that adds nothing to the image message. It exists only as a separate type,
 * which the base class's Jackson type info keeps apart.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileChatEmoticonMessage extends MobileChatImageMessage {
}

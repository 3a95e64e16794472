/*
 * Extends the single-chat message response with the validation question asked of group applicants.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

/**
 * 获取群组入群验证消息
 */
public class GroupApplicationChatMessageResp extends SingleChatMsgResp {
    // 验证消息
    private String validationQuestion;

    public String getValidationQuestion() {
        return validationQuestion;
    }
}

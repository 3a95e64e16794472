/*
 * Extends the single-chat message result with one extra validation question string for group
 * chats; it stays null until set.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

public class GroupChatMessageResult extends SingleChatMessageResult {
    private String validationQuestion;

    public void setValidationQuestion(String validationQuestion) {
        this.validationQuestion = validationQuestion;
    }

    public String getValidationQuestion() {
        return validationQuestion;
    }
}

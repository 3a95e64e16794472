/*
 * Message payload holding only a list of survey options; the getter returns the stored list
 * itself, and the list is null until setOptions is called.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.servermodels.MobileSecretSurveyOption;

import java.util.ArrayList;

public class ChatMsgSecretSurvey extends ChatMsgItemBase {

    private ArrayList<MobileSecretSurveyOption> options;

    public ArrayList<MobileSecretSurveyOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<MobileSecretSurveyOption> options) {
        this.options = options;
    }

}

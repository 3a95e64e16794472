/*
 * Handles GroupChatResult notifications by event and status, calling empty hooks that subclasses
 * override; other payloads are ignored. Status 0 counts as success for every event, while only
 * LOAD treats -1 as a separate start state. TOP only calls onTopGroup and never looks at the
 * status.
 */
package com.belvinia.mifengapp.mifeng.models.observers;

import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatResult;

import java.util.Observable;
import java.util.Observer;

public class GroupChatObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof GroupChatResult) {
            GroupChatResult groupChatResult = (GroupChatResult) arg;
            // Computed once before the switch and reused by the LOAD, JOIN and QUIT cases.
            boolean isSuc = groupChatResult.getStatusCode() == 0;

            switch (groupChatResult.getEvent()) {
                case LOAD:
                    if (isSuc) {
                        onLoadGroupChatSuccess(groupChatResult);
                    } else {
                        if (groupChatResult.getStatusCode() == -1) {
                            onLoadGroupChatStart(groupChatResult);
                        } else {
                            onLoadGroupChatError(groupChatResult);
                        }
                    }
                    // Runs after whichever LOAD outcome hook fired, including start and error, so
                    // every LOAD result also reaches onTopGroup.
                    onTopGroup(groupChatResult);
                    break;
                case TOP:
                    onTopGroup(groupChatResult);
                    break;
                case JOIN:
                    if (isSuc) {
                        onJoinGroupSuccess(groupChatResult);
                    } else {
                        // Any non-zero status, -1 included, counts as a join error; JOIN and QUIT
                        // have no start hook.
                        onJoinGroupError(groupChatResult);
                    }
                    break;
                case QUIT:
                    if (isSuc) {
                        onQuitGroupSuccess(groupChatResult);
                    } else {
                        onQuitGroupError(groupChatResult);
                    }
                    break;
            }
        }
    }

    protected void onJoinGroupSuccess(GroupChatResult result) {
    }

    protected void onJoinGroupError(GroupChatResult result) {
    }

    protected void onQuitGroupSuccess(GroupChatResult result) {
    }

    protected void onQuitGroupError(GroupChatResult result) {
    }

    protected void onLoadGroupChatStart(GroupChatResult result) {
    }

    protected void onLoadGroupChatSuccess(GroupChatResult result) {
    }

    protected void onLoadGroupChatError(GroupChatResult result) {
    }

    protected void onTopGroup(GroupChatResult result) {
    }

}

/*
 * Fetches summons details for a group with a GET to "chat/group/summons", sending the group id as
 * "mid". The returned chat is written to local chat storage. Unless that chat is the one currently
 * open, CallMemberPromptActivity starts with the system and summons texts and the atAll flag. On
 * failure the task re-runs, up to three attempts in total.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.network.domain.GroupSummonsResp;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.CallMemberPromptActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.qualeto.common.json.JacksonMapper;

import java.util.HashMap;
import java.util.Map;

public class GroupSummonsTask extends HttpAsyncTask {
    private String groupId;
    private boolean atAll;
    private int retryCount;
    private JacksonMapper jsonMapper;


    public GroupSummonsTask(Context context, String groupId, boolean atAll) {
        super(context, true);
        this.groupId = groupId;
        this.atAll = atAll;
        jsonMapper = AppFacade.instance().getJacksonMapper();
    }

    @Override
    public Object call() {
        return fetchSummons();
    }

    public JsonNode fetchSummons() {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("mid", groupId);

        return httpHelper.get("chat/group/summons", params);
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode meta) throws JacksonMapper.JsonParseException {
        GroupSummonsResp resp = jsonMapper.readValue(data.toString(), GroupSummonsResp.class);
        // AppUtils.parseChat's result is cast to GroupChat, so the response has to describe a
        // group chat.
        GroupChat chat = (GroupChat)AppUtils.parseChat(resp.getGroupChat());

        //更新本地数据库
        AppFacade.instance().getChatStorage().updateChat(chat);

        // 该群不处于活动状态时弹出召集提示
        if (!HandlerRegistry.getInstance().getChatSyncManager().isCurrentChat(chat.getChatId())) {
            CallMemberPromptActivity.start(context, chat.getChatId(), groupId,
                    resp.getSysContent(), resp.getSummonsContent(), atAll);
        }
    }

    @Override
    public void execute() {
        // cancel() precedes super.execute(), so retries started from onOwnException go through the
        // same path.
        cancel();
        super.execute();
    }

    @Override
    protected void onOwnException(Exception exception) {
        // 最多执行3次
        retryCount++;
        // retryCount goes 1, 2, 3 on successive failures, and only the first two trigger
        // execute(), so the request runs at most three times.
        if (retryCount < 3) {
            execute();
        }
    }
}

/*
 * Sends a chat remark to the server: setRemark stores the chat id and remark text and then calls
 * execute(), and call() posts them to the "chat" endpoint as "cid" and "remark". A failure shows a
 * short toast; this class adds nothing on success.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;

import java.util.HashMap;
import java.util.Map;

public class ChatRemarkTask extends HttpAsyncTask {

    private String chatId;
    private String remark;

    public ChatRemarkTask(Context context) {
        super(context);
    }

    @Override
    public Object call() {
        return requestRemark();
    }

    public JsonNode requestRemark() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", chatId);
        params.put("remark", remark);
        return httpHelper.post("chat", params);
    }

    @Override
    protected void onOwnException(Exception e) {
        contextToast.showToast(R.string.toast_remark_failed, Toast.LENGTH_SHORT);
    }

    public void setRemark(String chatId, String remark) {
        this.chatId = chatId;
        this.remark = remark;
        execute();
    }
}

/*
 * Fetches the list of feedback types with an empty POST to "feedback/feedtype". The data node is
 * mapped onto FeedbackTypeResp with the app's Jackson mapper, and the list goes to the listener
 * given at construction.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.feedback.FeedType;
import com.belvinia.mifengapp.mifeng.network.domain.FeedbackTypeResp;
import com.qualeto.common.json.JacksonMapper;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedTypeTask extends HttpAsyncTask {
    private FeedTypeListener listener;
    private JacksonMapper jsonMapper;

    public FeedTypeTask(Context context, FeedTypeListener listener) {
        super(context, true);
        this.listener = listener;
        jsonMapper = AppFacade.instance().getJacksonMapper();
    }

    @Override
    public Object call() {
        return fetchFeedTypes();
    }

    public JsonNode fetchFeedTypes() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        return httpHelper.post("feedback/feedtype", params);
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode meta) throws JacksonMapper.JsonParseException {
        FeedbackTypeResp resp = jsonMapper.readValue(data.toString(), FeedbackTypeResp.class);
        // The listener is not called when the response or its list is null, so callers get no
        // callback then; an empty list is still delivered.
        if (resp != null && resp.getFeedType() != null) {
            listener.onFeedTypesReceived(resp.getFeedType());
        }
    }

    @Override
    public void execute() {
        // cancel() runs before super.execute(), so starting the same instance again is preceded by
        // cancelling it.
        cancel();
        super.execute();
    }

    public interface FeedTypeListener {
        void onFeedTypesReceived(ArrayList<FeedType> feedTypeList);
    }
}

/*
 * Keeps text drafts in a static map keyed by id and mirrors every change into a DAO. Construction
 * replaces the map with all drafts read from the database; after that, reads come from memory
 * only. Comment and chat ids get distinct prefixes, while the secret draft is keyed by the app
 * user's phone number. A blank save deletes the draft.
 */
package com.belvinia.mifengapp.mifeng.models.storages;

import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.dao.DraftDao;
import com.belvinia.mifengapp.mifeng.models.entities.Draft;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DraftStorage extends BaseStorage {

    private static final Logger logger = LoggerFactory.getLogger(DraftStorage.class);
    /**
     * Static, so it is shared by all instances and reloaded each time one is constructed.
     */
    private static Map<String, Draft> drafts = new HashMap<>();

    private DraftDao draftDao;

    private final static String COMMENT_KEY_PREFIX = "comment_";
    private final static String CHAT_KEY_PREFIX = "chat_";

    public DraftStorage(SQLiteDatabase db) {
        draftDao = new DraftDao(db);
        drafts = draftDao.getAllDrafts();
    }

    public String getCommentDraft(String id) {
        // The prefix keeps comment and chat drafts apart: id "42" becomes "comment_42" here and
        // "chat_42" for chats.
        id = getMixedId(COMMENT_KEY_PREFIX, id);
        return getDraft(id);
    }

    public String getChatDraft(String id) {
        id = getMixedId(CHAT_KEY_PREFIX, id);
        return getDraft(id);
    }

    public String getSecretDraft() {
        return getDraft(AppFacade.instance().getUserService().getAppUserInfo().getPhoneNumber());
    }

    private String getDraft(String id) {
        // A null id or a missing entry both give null rather than an exception.
        return id == null || drafts.get(id) == null ? null : drafts.get(id).getContent();
    }

    public void saveCommentDraft(String id, String content) {
        id = getMixedId(COMMENT_KEY_PREFIX, id);
        saveDraft(id, content);
    }

    public void saveChatDraft(String id, String content) {
        id = getMixedId(CHAT_KEY_PREFIX, id);
        saveDraft(id, content);
    }

    public void saveSecretDraft(String content) {
        // Any exception, including one while fetching the phone number, is logged and dropped;
        // getSecretDraft does no such catching.
        try {
            String id = AppFacade.instance().getUserService().getAppUserInfo().getPhoneNumber();
            saveDraft(id, content);
        } catch (Exception e) {
            logger.warn("Fail to save secret draft", e);
        }
    }

    private String getMixedId(String prefix, String id) {
        return id == null ? null : prefix + id;
    }

    private void saveDraft(String id, String content) {
        if (id == null) {
            return;
        }
        // Null, empty or whitespace-only content removes the draft from memory and from the
        // database.
        if (StringUtils.isBlank(content)) {
            drafts.remove(id);
            draftDao.deleteDraft(id);
        } else {
            // An existing Draft object is reused, so only its content changes before it is written
            // back.
            Draft draft = drafts.get(id);
            if (draft == null) {
                draft = new Draft();
                draft.setId(id);
            }
            draft.setContent(content);
            drafts.put(id, draft);
            draftDao.updateDraft(draft);
        }
    }

}

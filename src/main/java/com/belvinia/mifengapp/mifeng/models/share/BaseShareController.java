/*
 * Holds the activity, chosen action and share type for controllers that report clicks through
 * EventReporter. registerUmengEvent dereferences shareType and shareAction, and nothing here sets
 * them, so a subclass must assign both before calling it or a NullPointerException follows.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.app.Activity;

import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareType;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseShareController {

    protected final static Logger logger = LoggerFactory.getLogger(BaseShareController.class);

    protected Activity activity;
    protected ShareAction shareAction;
    protected ShareType shareType;
    public BaseShareController(Activity act) {
        this.activity = act;
    }

    /**
     * Reports the type's event id, with the action's localized name as the event value.
     */
    protected void registerUmengEvent() {
       EventReporter.reportRawEvent(shareType.umengClickEventId(),activity.getString(shareAction.nameResId()));
    }

}

/*
 * Pairs each feed action with the request path it posts to and the string resource shown as its
 * toast; WITHOUT and RECEIVE reuse the unsubscribe and subscribe messages. The task itself adds
 * nothing to PostTask except handing it the key name "sid".
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;

import com.belvinia.mifengapp.mifeng.R;

public class FeedActionTask extends PostTask {

    public enum FeedAction {
        REMOVE("feed/remove", R.string.toast_removed),
        BLOCK("feed/block", R.string.toast_blocked),
        UNBLOCK("feed/unblock", R.string.toast_unblocked),
        SUBSCRIBE("secret/subscribe", R.string.toast_subscribe),
        UNSUBSCRIBE("secret/unsubscribe", R.string.toast_unsubscribe),
        WITHOUT("notification/without", R.string.toast_unsubscribe),
        RECEIVE("notification/receive", R.string.toast_subscribe);

        private String path;
        private int messageResId;

        FeedAction(String path, int messageResId) {
            this.path = path;
            this.messageResId = messageResId;
        }

        public String getPath() {
            return path;
        }

        public int getMessageResId() {
            return messageResId;
        }
    }

    public FeedActionTask(Context context) {
        super(context, "sid");
    }

}

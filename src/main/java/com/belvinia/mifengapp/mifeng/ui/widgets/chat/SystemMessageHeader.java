/*
 * Builds a header view that is inflated once and rebound for each chat. For a GroupApplicationChat
 * it sets a role-specific line that includes the group name, and puts a freshly inflated
 * system-message view into the detail container. Any other chat type leaves the header as it was
 * last bound.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupApplicationChat;

public class SystemMessageHeader {

    private Context context;
    private LayoutInflater inflater;
    private ViewGroup root;
    private FrameLayout detailContainer;
    private TextView textView;

    public SystemMessageHeader(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, so root is detached and the caller must add it somewhere. Every
        // bindView call returns this same root.
        root = (ViewGroup) inflater.inflate(R.layout.chat_item_from_header, null);
        detailContainer = (FrameLayout) root.findViewById(R.id.from_message_detail);
        textView = (TextView) root.findViewById(R.id.from_message_text);
    }

    public View bindView(ChatBase chat) {

        View detailView = null;
        // Owner and applicant get different strings, both formatted with the group name.
        if (chat instanceof GroupApplicationChat) {
            detailView = inflateSysMessageView();
            GroupApplicationChat galChat = (GroupApplicationChat) chat;

            textView.setText(context.getResources().getString(
                    galChat.isGroupOwner() ?
                            R.string.group_application_sys_message_owner :
                            R.string.group_application_sys_message_user,
                    galChat.getGroupName()));
        }

        // Clearing first keeps the container to a single detail view across repeated binds.
        if (detailView != null) {
            detailContainer.removeAllViews();
            detailContainer.addView(detailView);
        }
        return root;
    }

    private View inflateSysMessageView() {
        return inflater.inflate(R.layout.chat_item_from_sys_message, root, false);
    }
}

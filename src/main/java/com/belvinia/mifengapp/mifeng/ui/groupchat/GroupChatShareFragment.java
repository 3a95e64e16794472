/*
 * Shows the final step of group creation: a header with the new group's name, description and
 * rounded icon loaded from a local file, above an invite list of five share channels. Tapping a
 * channel maps it to a ShareAction and hands it to a new GroupChatShareController built for the
 * group chat returned by getGroupChat.
 */
package com.belvinia.mifengapp.mifeng.ui.groupchat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatInfo;
import com.belvinia.mifengapp.mifeng.models.entities.share.InviteMenuItem;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.models.share.GroupChatShareController;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.InviteList;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.Arrays;

public class GroupChatShareFragment extends BaseGroupChatFragment {

    private TextView groupNameView;
    private TextView groupDescView;
    private ImageView groupIconView;
    private ImageView groupLockView;

    @Override
    public String getNextStepText() {
        return getResources().getString(R.string.create_group_chat_enter);
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.create_group_chat);
    }

    @Override
    public boolean validateInput() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base implementation still runs, but its returned view is discarded in favour of the
        // share layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View shareView = inflater.inflate(R.layout.create_group_chat_share, null);

        groupIconView = (ImageView) shareView.findViewById(R.id.group_icon);
        groupNameView = (TextView) shareView.findViewById(R.id.group_name);
        groupLockView = (ImageView) shareView.findViewById(R.id.group_lock);
        groupDescView = (TextView) shareView.findViewById(R.id.group_desc);

        GroupChatInfo groupChatInfo = getGroupChatInfo();
        // The header is filled only when group info exists; otherwise the layout's defaults
        // remain.
        if (groupChatInfo != null) {
            groupNameView.setText(groupChatInfo.getName());
            groupDescView.setText(groupChatInfo.getDescription());
            // The local file path becomes a file URL for ImageLoader, and the rounding options are
            // sized to the avatar dimension.
            ImageLoader.getInstance().displayImage(
                    AppUtils.toFileUrl(groupChatInfo.getFilePath()),
                    groupIconView,
                    AppUtils.roundedDisplayOptions(getResources()
                            .getDimensionPixelSize(
                                    R.dimen.chat_group_avatar_size)));
        }

        InviteList inviteList = (InviteList) shareView.findViewById(R.id.invitelist);
        // Only these five channels are offered, under the invitation description.
        inviteList.addItems(getResources().getString(R.string.create_group_chat_invition_desc),
                Arrays.asList(InviteMenuItem.CHAT, InviteMenuItem.WEIXIN_TIMELINE, InviteMenuItem.WEIXIN_MESSAGE,
                        InviteMenuItem.QZONE, InviteMenuItem.QQ));

        inviteList.setItemClickListener(new InviteList.ItemClickListener() {

            @Override
            public void onItemClick(InviteMenuItem item) {
                String sharePrefix = AppConfigManager.getInstance(getActivity()).getConfigModule().getGroupChatSharePrefix();
                String chatId = getGroupChat().getChatId();
                ShareAction shareAction = null;
                // WEIXIN_MESSAGE maps to the WEIXIN_FRIEND action. Any item not listed returns
                // without sharing.
                if (item == InviteMenuItem.WEIXIN_TIMELINE) {
                    shareAction = ShareAction.WEIXIN_TIMELINE;
                } else if (item == InviteMenuItem.WEIXIN_MESSAGE) {
                    shareAction = ShareAction.WEIXIN_FRIEND;
                } else if (item == InviteMenuItem.QZONE) {
                    shareAction = ShareAction.QZONE;
                } else if (item == InviteMenuItem.QQ) {
                    shareAction = ShareAction.QQ;
                } else if (item == InviteMenuItem.CHAT) {
                    shareAction = ShareAction.CHAT;
                } else {
                    return;
                }

                // A new controller is built for each tap, for the group chat from getGroupChat
                // rather than the draft GroupChatInfo.
                GroupChatShareController shareManager = new GroupChatShareController(getActivity(), getGroupChat());
                shareManager.share(shareAction);
            }
        });
        return shareView;
    }
}

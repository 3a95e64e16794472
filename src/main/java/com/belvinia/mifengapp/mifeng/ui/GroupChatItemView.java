/*
 * Holds one inflated group chat list row and fills it from a GroupChat. The constructor inflates
 * the layout and looks up every child view once; bindGroupChat then sets icon, name, description,
 * membership badge, counts, circle and owner. Compact mode and the owner flag are read during
 * binding, so they must be set before bindGroupChat to take effect. Binding tags the row with the
 * chat and with this holder, so callers can read either back from the view.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.GroupChatTextHelper;

public class GroupChatItemView {

    private  Context context;
    private  View itemView;

    private TextView joinedMarkView;

    private TextView ownerView;

    private TextView nameView;

    private TextView descriptionView;

    private ImageView iconView;
    private View lineView;
    private View bottomLineView;
    private TextView todayMsgView;
    private TextView memberView,member2View;
    private TextView circleView;
    private TextView fromCircleView;

    private LinearLayout circleLayout;
    private LinearLayout memberLayout;

    private LinearLayout createGroupLayout;

    private Resources resources;


    private  com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    /**
     * Defaults to true: membership badge shown, circle row hidden.
     */
    private  boolean compactMode = true;

    /**
     * Set only through the two-argument constructor; false otherwise.
     */
    private boolean showOwner;

    public GroupChatItemView(Context context) {
        if(itemView == null){
            // Inflated with a null parent, so the root's XML layout params are not applied here.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.group_chat_item, null);
        }

        this.context = context;
        this.resources = this.context.getResources();

        // Rounded avatar options sized to the list avatar dimension.
        displayOptions = AppUtils.roundedDisplayOptions(context.getResources().getDimensionPixelSize(R.dimen.chat_list_item_avatar_size));

        iconView = (ImageView) itemView.findViewById(R.id.image);
        nameView = (TextView) itemView.findViewById(R.id.name);
        joinedMarkView = (TextView) itemView.findViewById(R.id.joined_mark);
        descriptionView = (TextView) itemView.findViewById(R.id.description);
        ownerView = (TextView) itemView.findViewById(R.id.owner);
        lineView = itemView.findViewById(R.id.line);
        bottomLineView = itemView.findViewById(R.id.bottom_line);
        todayMsgView = (TextView) itemView.findViewById(R.id.today_msg);

        circleView = (TextView) itemView.findViewById(R.id.circle);
        memberView = (TextView) itemView.findViewById(R.id.member);
        member2View = (TextView) itemView.findViewById(R.id.member2);
        fromCircleView = (TextView) itemView.findViewById(R.id.from_circle);

        circleLayout = (LinearLayout) itemView.findViewById(R.id.circle_layout);
        memberLayout = (LinearLayout) itemView.findViewById(R.id.member_layout);

        createGroupLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_create_group_chat);
    }

    public GroupChatItemView(Context context,boolean showOwner) {
        this(context);
        this.showOwner = showOwner;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public TextView getJoinedMarkView() {
        return joinedMarkView;
    }

    public void bindGroupChat(GroupChat groupChat) {
        // The image loader fills iconView asynchronously from the chat's icon URL.
        ImageLoader.getInstance().displayImage(groupChat.getIcon(), iconView, displayOptions);

        nameView.setText(groupChat.getName());
        // Colour is set on both branches because the row may be rebound to a different chat.
        if (groupChat.isNameIllegal()) {
            nameView.setTextColor(context.getResources().getColor(R.color.NameIllegal));
        } else {
            nameView.setTextColor(context.getResources().getColor(R.color.title_color));
        }

        descriptionView.setText(groupChat.getDescription());

        // Badge style, background and text all switch together on join status.
        if (groupChat.getStatus() == GroupMemberStatus.JOINED) {
            //手动设置字体，覆盖之前的设置
            joinedMarkView.setTextAppearance(context, R.style.group_member_status_joined);
            joinedMarkView.setBackgroundResource(R.drawable.bg_group_chat_status_joined);
            joinedMarkView.setText(R.string.group_member_status_joined);
        } else {
            joinedMarkView.setTextAppearance(context, R.style.group_member_status_unjoin);
            joinedMarkView.setBackgroundResource(R.drawable.bg_group_chat_status_unjoin);
            joinedMarkView.setText(R.string.group_member_status_unjoin);
        }

        // INVISIBLE rather than GONE keeps the badge's space in the layout outside compact mode.
        AppUtils.setVisibilityIfChanged(joinedMarkView, compactMode ? View.VISIBLE : View.INVISIBLE);

        // The count text is filled while the view stays hidden.
        todayMsgView.setVisibility(View.GONE);
        todayMsgView.setText(resources.getString(R.string.group_list_item_today_msg_count, groupChat.getTodayMsgCount()));
        memberView.setText(String.valueOf(groupChat.getMemberCount()));
        // The second member line shows how many members come from a circle.
        member2View.setText(resources.getString(R.string.group_list_item_member_from_circle, String.valueOf(groupChat.getMemberFromCircleCount())));
        member2View.setVisibility(View.VISIBLE);

        AppUtils.setVisibilityIfChanged(memberLayout, View.VISIBLE);
        AppUtils.setVisibilityIfChanged(fromCircleView,View.GONE);

        // circleView's text also serves as the check below for whether a circle name exists.
        if (groupChat.getCircle() != null && !TextUtils.isEmpty(groupChat.getCircle().getName())) {
            circleView.setText(groupChat.getCircle().getName());
            AppUtils.setVisibilityIfChanged(circleLayout, View.VISIBLE);
        } else {
            circleView.setText(null);
        }
        // This call overrides the one above, so the row shows only with a circle and outside compactMode.
        AppUtils.setVisibilityIfChanged(circleLayout, compactMode || TextUtils.isEmpty(circleView.getText()) ? View.GONE : View.VISIBLE);

        // Owner text comes from GroupChatTextHelper and is shown only when the holder was created
        // with showOwner.
        if(showOwner){
            ownerView.setVisibility(View.VISIBLE);
            ownerView.setText(GroupChatTextHelper.getMasterFromDesc(ownerView.getContext(), groupChat));
        }else{
            ownerView.setVisibility(View.GONE);
        }

        // The keyed tag carries the chat; the plain tag carries this holder.
        itemView.setTag(R.id.group_chat_tag, groupChat);
        itemView.setTag(this);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Hides the normal divider and shows the bottom one in its place; binding does not reset this.
     */
    public void showBottomLine(){
        lineView.setVisibility(View.GONE);
        bottomLineView.setVisibility(View.VISIBLE);
    }

    public LinearLayout getCreateGroupLayout() {
        return createGroupLayout;
    }
}

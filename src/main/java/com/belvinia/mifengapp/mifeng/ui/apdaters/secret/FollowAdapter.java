/*
 * Turns a list of Follow records into hand-built rows, with one ViewHolder per row view. getView
 * builds and wires a row once through ViewHolder.create, then rebinds it through bind on every
 * call, so the click listeners read the holder's current Follow when tapped. A follow-button tap
 * asks FollowHandler to toggle and writes the returned status onto the button at once. When the
 * callback arrives, it stores the reported status on the Follow and redraws the whole list.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.secret;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.services2.FollowHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.Follow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the followed users: avatar, name, circle line and a follow button. A tap on the row opens
 * the user's page; the button follows or unfollows through FollowHandler.toggleFollow, whose
 * observers (MyFollowsActivity) drop the row once the unfollow is confirmed.
 */
public class FollowAdapter extends BaseAdapter {
    private Context context;
    private FeedType feedType;
    /**
     * Never null: setFollows swaps a null list for an empty one, so getCount gives 0 rather than
     * throwing.
     */
    private List<Follow> follows = new ArrayList<Follow>();

    public FollowAdapter(Context context, FeedType feedType) {
        this.context = context;
        this.feedType = feedType;
    }

    public void setFollows(List<Follow> follows) {
        // The given list is kept, not copied, and nothing is redrawn here; notifyDataSetChanged
        // has to follow for the new rows to show.
        this.follows = follows == null ? new ArrayList<Follow>() : follows;
    }

    @Override
    public int getCount() {
        return follows.size();
    }

    @Override
    public Follow getItem(int position) {
        return follows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id names a place in the list, not a followed user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its holder in the view's tag; only a new row is built and wired.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.create(context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding on every call is what points the row's listeners at the Follow now at this
        // position.
        holder.bind(getItem(position));
        return convertView;
    }

    private static String followText(ButtonStatusEnum status) {
        // DISABLE gets one label, and every other status, null included, gets the other.
        return status == ButtonStatusEnum.DISABLE ? "已关注" : "关注";
    }

    private class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView circle;
        TextView followButton;
        /**
         * The Follow bound last. Both listeners read it at click time, so a recycled row acts on
         * its new user.
         */
        Follow follow;

        View create(Context context) {
            // 12dp padding on all sides and a 44dp square avatar, converted to pixels for this
            // context.
            int padding = AppUtils.dipToPxWithContext(context, 12);
            int avatarSize = AppUtils.dipToPxWithContext(context, 44);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);

            avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, padding, 0);
            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            circle = new TextView(context);
            circle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            texts.addView(name);
            texts.addView(circle);
            // Width 0 with weight 1 lets the text column take all the space left after the avatar
            // and the button, pushing the button to the row's end.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            followButton = new TextView(context);
            followButton.setGravity(Gravity.CENTER);
            followButton.setPadding(padding, padding / 2, padding, padding / 2);
            row.addView(followButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row whose Follow has no secret-user extension opens nothing.
                    if (follow != null && follow.getMobileSecretUserExtend() != null) {
                        UserCenterActivity.launchForUser(FollowAdapter.this.context, follow.getUserId(), 1);
                    }
                }
            });
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (follow == null || follow.getMobileSecretUserExtend() == null) {
                        return;
                    }
                    // Held in a final local because the holder's follow may be rebound to another
                    // user before the callback runs.
                    final Follow clicked = follow;
                    // The status returned here is shown on the button straight away; the callback
                    // later replaces it with the status it reports.
                    ButtonStatusEnum newStatus = HandlerRegistry.getInstance().getFollowHandler().toggleFollow(
                            clicked.getMobileFollowButtonStatus(), clicked.getUserId(), new FollowHandler.FollowCallback() {
                                @Override
                                public void onFollowChanged(boolean result, ButtonStatusEnum status, String msg) {
                                    // The reported status is written onto the Follow so the next
                                    // bind shows it. The list then redraws and the message is
                                    // shown whether result is true or false.
                                    clicked.setMobileFollowButtonStatus(status);
                                    notifyDataSetChanged();
                                    ToastHelper.showToast(FollowAdapter.this.context, msg, Toast.LENGTH_SHORT);
                                }
                            });
                    followButton.setText(followText(newStatus));
                }
            });
            return row;
        }

        void bind(Follow follow) {
            this.follow = follow;
            // Without a named user the name is blanked and any pending avatar load is cancelled,
            // so a recycled row does not show the previous user's picture.
            if (follow.getMobileNamedUser() != null) {
                name.setText(follow.getMobileNamedUser().getName());
                ImageLoader.getInstance().displayImage(follow.getMobileNamedUser().getAvatar(), avatar);
            } else {
                name.setText("");
                ImageLoader.getInstance().cancelDisplayTask(avatar);
                avatar.setImageDrawable(null);
            }
            circle.setText(follow.getCircleName() == null ? "" : follow.getCircleName());
            ButtonStatusEnum status = follow.getMobileFollowButtonStatus();
            // A null or HIDDEN status removes the button from the layout; any other status shows
            // it with its label.
            followButton.setVisibility(status == null || status == ButtonStatusEnum.HIDDEN ? View.GONE : View.VISIBLE);
            followButton.setText(followText(status));
        }
    }
}

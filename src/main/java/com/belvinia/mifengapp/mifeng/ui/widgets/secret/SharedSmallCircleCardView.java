/*
 * Feed card that invites the user to share the app to a Weixin timeline, with a close button that
 * dismisses the invitation. setShareCount sets the message and stores the feed type that the close
 * action later passes to storage. A tap on the card itself shows a share dialog with text when the
 * private flag shared_to_weixin_timeline is set. Otherwise the tap starts sharing an invitation
 * image to the timeline.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.InvitationShareController;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ShareDialogHelper;

public class SharedSmallCircleCardView extends FeedCard implements View.OnClickListener{

    private TextView contentTextView;
    private ImageView closeButton;
    private View rootView;
    private FeedType feedType;

    public SharedSmallCircleCardView(Context context) {
        this(context, null);
    }

    public SharedSmallCircleCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharedSmallCircleCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        contentTextView = (TextView) findViewById(R.id.content);
        closeButton = (ImageView) findViewById(R.id.close);
        // onClick handles both the card's own clicks and the close button's, telling them apart by
        // view identity.
        closeButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    protected View createContentView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.card_share_small_circle, this, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // feedType is null until setShareCount runs, so closing the card before that stores the
        // hide flag with a null type.
        if(v == closeButton) {
            // 拒绝
            AppFacade.instance().getCommonStorage().setShowShareSmallCircle(false, feedType);
        } else {
            // Both branches cast the clicked view's context to Activity, so the card must sit in
            // an Activity context.
            if( AppFacade.instance().getPreferencesHelper().getPrivate(boolean.class,
                    "shared_to_weixin_timeline", false) ) {
                // 提醒
                new ShareDialogHelper((Activity) v.getContext(), v.getContext().getResources().getDisplayMetrics(),
                        new EventBus()).shareInvitationWithText((Activity) v.getContext(), "推荐秘蜂到");
            } else {
                // 同意 分享
                new InvitationShareController((Activity) v.getContext()).shareImageToTimeline(
                        R.id.weixin_transaction_id_share_invitation_timeline, null);
            }
        }
    }

    public void setShareCount(int shareCount, FeedType feedType) {
        this.feedType = feedType;
        // Below three shares the text always quotes three; from three up it quotes the real count.
        // For example, 2 shows the three-friend message and 5 shows 5.
        if(shareCount < 3) {
            contentTextView.setText(getResources().getString(R.string.friend_less_than, 3));
        } else {
            contentTextView.setText(getResources().getString(R.string.card_share_small_circle_content, shareCount));
        }
    }
}

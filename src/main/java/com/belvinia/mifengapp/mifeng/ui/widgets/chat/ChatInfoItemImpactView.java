/*
 * A titled chat-info row that shows a group member's impact (liked count, rank and level) taken
 * from a GroupChatImpact. The extra views are inflated on the first setupView call and placed
 * right of the title. Later calls only rewrite the three texts through the cached
 * ImpactViewHolder. The constructor keeps the inflater and resources that setupView needs.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.GroupChatImpact;

public class ChatInfoItemImpactView extends ChatInfoItemTitleView {

    private LinearLayout container;
    private ImpactViewHolder views;
    private LayoutInflater inflater;
    private Resources resources;

    public ChatInfoItemImpactView(Context context) {
        this(context, null);
    }

    public ChatInfoItemImpactView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatInfoItemImpactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
    }

    public void setupView(GroupChatImpact impact, int rankLimit) {
        if (container == null) {
            // Inflated with contentLayout as parent but not attached, so the returned view carries
            // RelativeLayout params that can take the RIGHT_OF rule.
            container = (LinearLayout) inflater.inflate(R.layout.chat_info_item_impact, contentLayout, false);
            views = new ImpactViewHolder(container);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, titleContainer.getId());
            contentLayout.addView(container, layoutParams);
        }

        views.likeCountView.setText(resources.getString(R.string.group_chat_info_item_impact_liked_value, impact.getMsgLikeCount()));
        // The rank shows only when present and within rankLimit. A rank of 12 with a limit of 10,
        // or a null rank, shows the no-rank string.
        views.rankView.setText((impact.getRank() != null && impact.getRank() <= rankLimit)
                ? resources.getString(R.string.group_chat_info_item_impact_rank_value, impact.getRank())
                : resources.getString(R.string.group_chat_info_item_impact_rank_value_none));
        views.levelView.setText(impact.isVip()
                ? R.string.group_chat_info_item_impact_level_value_vip
                : R.string.group_chat_info_item_impact_level_value);

    }

    /**
     * Setting a background drawable can replace the view's padding with the drawable's own, so the
     * four paddings are saved and put back.
     */
    @Override
    public void setContentBackground(int resId) {
        Drawable background = getResources().getDrawable(resId);
        int paddingLeft = contentLayout.getPaddingLeft();
        int paddingTop = contentLayout.getPaddingTop();
        int paddingRight = contentLayout.getPaddingRight();
        int paddingBottom = contentLayout.getPaddingBottom();
        contentLayout.setBackgroundDrawable(background);
        contentLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Holds the three text views found once in the inflated layout, so updates skip repeated
     * lookups.
     */
    private static class ImpactViewHolder {
        private TextView likeCountView, rankView, levelView;

        public ImpactViewHolder(View root) {
            likeCountView = (TextView) root.findViewById(R.id.like_count);
            rankView = (TextView) root.findViewById(R.id.rank_count);
            levelView = (TextView) root.findViewById(R.id.level);
        }
    }
}

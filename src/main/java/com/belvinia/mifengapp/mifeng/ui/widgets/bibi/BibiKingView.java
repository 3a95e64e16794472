/*
 * Builds a vertical list of secret cards under a title inflated from a layout, and starts hidden.
 * setFeeds removes every card below the title and adds one SecretCardView per feed through
 * addFeedCard. Only the first feed can get the highlighted header and background, and only when
 * its secret's fine-star type is "BIBI_KING". The container's onTouchEvent declines every event,
 * so only the cards react to touches.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.bibi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 王者帖
 */

public class BibiKingView  extends LinearLayout {

    private TextView kingTextView;

    public BibiKingView(Context context) {
        super(context);
        initView();
    }

    public BibiKingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BibiKingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        inflate(getContext(), R.layout.view_bibi_king, this);
        this.setOrientation(LinearLayout.VERTICAL);
        kingTextView = (TextView) findViewById(R.id.bibiKingTv);
        // Nothing in this class makes the container itself visible again; only the title's
        // visibility changes below.
        this.setVisibility(GONE);
    }

    /**
     * Copy of the last non-null list passed to setFeeds.
     */
    private List<Feed> feeds = new ArrayList<>();

    /**
     * Last feed passed to addFeedCard, kept even when it had no secret and no card was added.
     */
    private Feed feed;

    public Feed getFeed() {
        return feed;
    }

    /**
     * A feed without a secret adds no card, hides the title and returns null; otherwise the new
     * card is added as a child and returned.
     */
    public SecretCardView addFeedCard(Feed feed, boolean isWangZhe) {
        SecretCardView cardView = null;
        this.feed = feed;
        if (feed != null && feed.getSecret() != null) {
            Secret secret = feed.getSecret();
            cardView = new SecretCardView(getContext());
            cardView.setPadding(AppUtils.dipToPx(16), AppUtils.dipToPx(16)
                    , AppUtils.dipToPx(16), AppUtils.dipToPx(16));
            cardView.setBack(R.drawable.bibi_king_light_white_corner);

            // Both overrides only defer to the base listener's behaviour.
            cardView.setOnSecretCardClickListener(new SecretCardView.OnSecretCardClickListener(getContext()) {
                @Override
                protected boolean likeSecret(Secret secret) {
                    return super.likeSecret(secret);
                }

                @Override
                protected boolean dislikeSecret(Secret secret) {
                    return super.dislikeSecret(secret);
                }
            });
            cardView.refreshSecret(secret, FeedType.BIBI_DETAIL_KINGS);
            kingTextView.setVisibility(VISIBLE);
            // The header and card are wrapped in one vertical layout so the king background spans
            // both.
            if (isWangZhe && secret.getBibiFineStarType() != null && secret.getBibiFineStarType().equals("BIBI_KING")) {
                LinearLayout ll = new LinearLayout(getContext());
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                View header = inflate(getContext(), R.layout.view_bibi_king_head, null);
                ll.addView(header);
                ll.addView(cardView);
                ll.setBackgroundResource(R.drawable.bibi_bj);
                addView(ll);
            } else {
                addView(cardView);
            }
        } else {
            // Hiding the title here also applies when earlier calls have already added cards.
            kingTextView.setVisibility(GONE);
        }
        return cardView;

    }

    /**
     * A null list leaves the current cards as they are. Otherwise every card (each child after the
     * inflated title) is removed and the cards are rebuilt from a copy. An empty list hides the title.
     */
    public void setFeeds(List<Feed> feeds) {
        if (feeds != null) {
            // Index 0 is the title inflated in initView, so it survives the removal; the copy is
            // made before the cards are rebuilt.
            removeViews(1, getChildCount() - 1);
            this.feeds.clear();
            this.feeds.addAll(feeds);
            if (this.feeds != null && this.feeds.size() > 0) {
                kingTextView.setVisibility(VISIBLE);
                for (int i = 0; i < feeds.size(); i++) {
                    boolean isWangZhe = false;
                    // Only the first feed can get the king header; for three feeds, index 0 passes
                    // true and indices 1 and 2 pass false.
                    if (i == 0) {
                        isWangZhe = true;
                    }
                    addFeedCard(this.feeds.get(i), isWangZhe);
                }
            }else {
                kingTextView.setVisibility(GONE);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}

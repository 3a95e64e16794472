/*
 * Header for a secret's detail screen. It wraps a SecretCardView set to detail mode with large
 * images, a row of tag buttons, and the loading, empty-hint and reload indicators for the comment
 * list. Callers set the login user, then bind a secret with bindSecret or bindSecretCard. Both
 * methods pass the user on to the card and rebuild the tag row; they differ only in the last flag
 * they pass to the card's bindSecret.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.ui.activities.TagSecretListActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.publish.TagSectionBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

public class SecretDetailHeaderView extends LinearLayout {
    private SecretCardView secretCard;
    private TextView emptyHint;
    private ProgressBar loadingProgress;
    private ImageView reloadCommentsView;
    private LinearLayout tagsContainer;
    private LinearLayout tagsList;
    private ScopedUser loginUser;

    public SecretDetailHeaderView(Context context) {
        this(context, null);
    }

    public SecretDetailHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecretDetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);

        // The layout is inflated into this vertical layout before any lookup, so the fields point
        // at its children.
        inflate(getContext(), R.layout.secret_detail_header, this);
        secretCard = (SecretCardView) findViewById(R.id.secret_card);
        secretCard.setCardViewIn(SecretCardView.CardViewInMode.IN_DETAIL);
        secretCard.setLargeImage(true);

        emptyHint = (TextView) findViewById(R.id.empty_hint);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_comments);
        reloadCommentsView = (ImageView) findViewById(R.id.reload_comments);

        tagsContainer = (LinearLayout) findViewById(R.id.secret_tags_container);
        tagsList = (LinearLayout) findViewById(R.id.secret_tags_list);
    }

    public void setOnSecretCardClickListener(SecretCardView.OnSecretCardClickListener onSecretCardClickListener) {
        secretCard.setOnSecretCardClickListener(onSecretCardClickListener);
    }

    /**
     * Each flag controls one indicator, which is visible when the flag is true and gone when it is
     * false. The three are independent, so callers may show any combination.
     */
    public void setLoadingStatus(boolean isLoading, boolean showHint, boolean showReload) {
        AppUtils.setVisibilityIfChanged(loadingProgress, isLoading ? VISIBLE : GONE);
        AppUtils.setVisibilityIfChanged(emptyHint, showHint ? VISIBLE : GONE);
        AppUtils.setVisibilityIfChanged(reloadCommentsView, showReload ? VISIBLE : GONE);
    }

    public void bindSecret(Secret secret, FeedType feedType) {
        // loginUser is whatever setLoginUser last stored, or null if it was never called, so set
        // it before binding.
        secretCard.setLoginUser(loginUser);
        secretCard.bindSecret(secret, feedType, false, false, true);

        // Tags are rebuilt only when the secret has a circle. Without one, the row and its
        // visibility stay as the previous bind left them. An empty or null tag list hides the
        // container.
        if(secret.getCircle() != null) {
            tagsList.removeAllViews();

            final List<String> tagNames = secret.getTags();
            AppUtils.setVisibilityIfChanged(tagsContainer, AppUtils.isNullOrEmpty(tagNames) ? GONE : VISIBLE);
            if (!AppUtils.isNullOrEmpty(tagNames)) {
                // One button is added per tag, in list order, and each is a fixed third of the row
                // width.
                for (String tag : tagNames) {
                    tagsList.addView(createTagView(secret.getCircle(), tag));
                }
            }
        }
    }

    public void bindSecretCard(Secret secret, FeedType feedType) {
        secretCard.setLoginUser(loginUser);
        secretCard.bindSecret(secret, feedType, false, false, false);

        if(secret.getCircle() != null) {
            tagsList.removeAllViews();

            final List<String> tagNames = secret.getTags();
            AppUtils.setVisibilityIfChanged(tagsContainer, AppUtils.isNullOrEmpty(tagNames) ? GONE : VISIBLE);
            if (!AppUtils.isNullOrEmpty(tagNames)) {
                for (String tag : tagNames) {
                    tagsList.addView(createTagView(secret.getCircle(), tag));
                }
            }
        }
    }

    public void setLoginUser(ScopedUser loginUser) {
        this.loginUser = loginUser;
    }

    public SecretCardView getSecretHeaderCardView(){
        return secretCard;
    }

    /**
     * Each tag gets a third of the screen width that remains after subtracting 60dp, the default
     * horizontal margin and three 10dp gaps. For example, at 1080px, density 3 and a 48px margin,
     * contentWidth is 852, padding is 30, the width is (852 - 90) / 3 = 254 and the height is 96.
     */
    private TextView createTagView(final Circle circle, final String tag) {
        TextView tagView = TagSectionBuilder.createTagView(getContext(), tag);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        final int padding = AppUtils.dipToPxWithMetrics(metrics, 10);
        final int contentWidth = metrics.widthPixels - AppUtils.dipToPxWithMetrics(metrics, 60) - getContext().getResources().getDimensionPixelSize(R.dimen.default_horizontal_margin);

        int tagWidth = (contentWidth - padding * 3) / 3;
        int tagheight = AppUtils.dipToPxWithMetrics(metrics, 32);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(tagWidth, tagheight);
        layoutParams.rightMargin = padding;
        tagView.setLayoutParams(layoutParams);
        tagView.setTextColor(Color.rgb(0x40, 0x82, 0xb6));

        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a tag opens its secret list for the circle that was captured when the
                // tag view was created.
                TagSecretListActivity.start(getContext(), circle, tag);
            }
        });
        return tagView;
    }
}

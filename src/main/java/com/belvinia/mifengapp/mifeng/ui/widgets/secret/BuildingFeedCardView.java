/*
 * A FeedCard whose content is the card_building_feed layout; its constructors chain to the
 * three-argument form, which hands construction to FeedCard.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;

public class BuildingFeedCardView extends FeedCard {

    public BuildingFeedCardView(final Context context) {
        this(context, null);
    }

    public BuildingFeedCardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuildingFeedCardView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createContentView(final Context context) {
        // Inflated with this as parent so layout params are generated, but not attached here; the
        // view is returned to the FeedCard base.
        return LayoutInflater.from(context).inflate(R.layout.card_building_feed, this, false);
    }
}

/*
 * Builds the card that shows a feed's circle tags and turns taps on it into screen launches.
 * createView reuses or creates a CircleTagsCardView, binds the tags, and installs a fresh click
 * listener on each call, so a recycled card opens activities for its new feed's tags.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.entities.CircleTags;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.ui.activities.CircleTagsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.TagSecretListActivity;

public class CircleTagsFeedViewFactory implements FeedViewFactory {
    private Context context;

    public CircleTagsFeedViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createView(Feed feed, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new CircleTagsCardView(context);
        }

        CircleTagsCardView cardView = (CircleTagsCardView) convertView;

        // The second argument is true for any feed type other than ALL and false for ALL.
        cardView.bind(feed.getCircleTags(), feed.getFeedType() != FeedType.ALL);
        // Both callbacks start activities with the context given to this factory, not the
        // parent's.
        cardView.setOnCircleTagsCardViewClickListener(new CircleTagsCardView.CircleTagsClickListener() {
            @Override
            public void onTagsClicked(CircleTags circleTags) {
                CircleTagsActivity.start(context, circleTags);
            }

            @Override
            public void onTagClicked(Circle circle, String tagName) {
                TagSecretListActivity.start(context, circle, tagName);
            }
        });

        return convertView;
    }
}

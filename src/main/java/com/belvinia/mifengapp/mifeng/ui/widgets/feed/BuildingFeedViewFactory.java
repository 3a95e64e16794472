/*
 * Creates the card view for building feeds. A recycled view is returned as is, and a new
 * BuildingFeedCardView is made only when none is given; none of the feed's data is bound to it.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.BuildingFeedCardView;

public class BuildingFeedViewFactory implements FeedViewFactory {
    private Context context;

    public BuildingFeedViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createView(Feed feed, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new BuildingFeedCardView(context);
        }
        return convertView;
    }
}

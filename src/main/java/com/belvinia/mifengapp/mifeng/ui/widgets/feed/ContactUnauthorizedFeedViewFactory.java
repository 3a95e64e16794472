/*
 * Produces the card shown when contact authorization is missing. A recycled
 * ContactUnauthorizedCardView is reused, otherwise one is created, and on each call the feed's
 * contact authorization state is passed to it as its repair state.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.ContactUnauthorizedCardView;

public class ContactUnauthorizedFeedViewFactory implements FeedViewFactory {
    private Context context;

    public ContactUnauthorizedFeedViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createView(Feed feed, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new ContactUnauthorizedCardView(context);
        }

        ((ContactUnauthorizedCardView) convertView).setRepairState(feed.getContactAuthorizationState());

        return convertView;
    }
}

/*
 * Builds and binds the card for secret feeds. Settings stored by the setters are held in fields
 * and applied to each card in createView, so they need to be set before the list renders; changing
 * one affects a card only when it is next bound. A mark flag also compares the secret with an id
 * read from private preferences.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;

import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class SecretFeedViewFactory implements FeedViewFactory {
    private Context context;
    private SecretCardView.OnSecretCardClickListener cardClickListener;

    private FeedType feedType;
    private Set<String> excludedIds;

    private PreferencesHelper preferencesHelper;

    private boolean multiSelect = false;

    private String eventType;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Package-private, so only code in this package can construct it. The preferences helper is
     * fetched once here from AppFacade and reused for each mark check.
     */
    SecretFeedViewFactory(Context context) {
        this.context = context;
        preferencesHelper = AppFacade.instance().getPreferencesHelper();
    }

    @Override
    public View createView(Feed feed, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new SecretCardView(context);
        }

        final SecretCardView secretCardView = (SecretCardView) convertView;

        // Only the MY_SECRET feed type set through setFeedType switches the card into in-my-secret
        // mode; other types leave the mode untouched here.
        if (feedType == FeedType.MY_SECRET) {
            secretCardView.setCardViewIn(SecretCardView.CardViewInMode.IN_MY_SECRET);
        }

        boolean mark = false;
        // Only feeds of type ALL that have a secret are checked against the id stored under
        // "mark_secret_id". mark becomes true only when StringUtils.equals returns true for the two ids.
        if (feed.getFeedType() == FeedType.ALL && feed.getSecret() != null) {
            String cachedId = preferencesHelper.getPrivate(String.class, "mark_secret_id", null);
            if (StringUtils.equals(feed.getSecret().getId(), cachedId)) mark = true;
        }

        // multiSelect applies to every card this factory binds: true highlights the card, and
        // false clears any highlight a recycled card kept.
        if (multiSelect) {
            secretCardView.setHighlight();
        } else {
            secretCardView.clearHighlight();
        }

        ((SecretCardView) convertView).setOnSecretCardClickListener(this.cardClickListener);

        if (feed != null && feed.getSecret() != null) {
            // selectable is false when no excluded set was given or when the set holds this
            // secret's id. For example, with excludedIds {a}, a secret with id b is selectable and
            // one with id a is not.
            boolean selectable = excludedIds != null && !excludedIds.contains(feed.getSecret().getId());
            // The event type is written onto the secret itself before binding. It is whatever
            // setEventType last stored, or null.
            feed.getSecret().setEventType(getEventType());
            secretCardView.bindSecret(feed.getSecret(), feedType, mark, selectable, false);
        }

        return convertView;
    }

    public void setCardClickListener(SecretCardView.OnSecretCardClickListener cardClickListener) {
        this.cardClickListener = cardClickListener;
    }

    public void setFeedType(FeedType feedType) {
        this.feedType = feedType;
    }

    public void setExcludedIds(Set<String> excludedIds) {
        this.excludedIds = excludedIds;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}

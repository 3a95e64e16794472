package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;

/**
 * Builds the survey card. The click listener and the survey, when the feed still has one, are bound
 * on every call. The card gets the feed's own type, not a preset one.
 */
public class SurveyFeedViewFactory implements FeedViewFactory {

    private Context context;

    private SurveyCardView.SurveyCardClickListener surveyCardClickListener;

    public SurveyFeedViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createView(Feed feed, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new SurveyCardView(context);
        }

        SurveyCardView surveyCardView = ((SurveyCardView) convertView);

        surveyCardView.setOnSurveyCardClickListener(surveyCardClickListener);

        if (feed.getSurvey() != null) {
            surveyCardView.bind(feed.getSurvey(), feed.getFeedType());
        }

        return convertView;
    }

    public void setSurveyCardClickListener(SurveyCardView.SurveyCardClickListener surveyCardClickListener) {
        this.surveyCardClickListener = surveyCardClickListener;
    }
}

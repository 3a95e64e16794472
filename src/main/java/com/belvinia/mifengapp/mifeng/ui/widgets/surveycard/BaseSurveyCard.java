/*
 * Base layout for a survey result card: inflates a shared frame with a title, two option labels, a
 * data area and a background, and leaves the title, tab color and chart view to subclasses. bind
 * must run first: it stores the survey, fills the labels, picks the background from the survey's
 * default-color flag and inserts the subclass's card view. activate and getTabView rely on that
 * stored survey, and the tab is created once and styled from it.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card.SurveyTabView;

import java.util.List;

/**
 * 这个类实现了SurveyCard的一些公共功能
 */
public abstract class BaseSurveyCard extends LinearLayout {

  protected SecretSurvey     survey;
  protected SecretSurveyOption  leftOption;
  protected SecretSurveyOption  rightOption;
  protected TextView         titleText;
  protected TextView         leftText;
  protected TextView         rightText;
  protected LinearLayout     dataArea;
  protected LinearLayout     backgroundLayout;
  private SurveyTabView        tabView;
  protected SurveyCard       card;
  protected int shownCount = 0;

  public BaseSurveyCard(Context context) {
    super(context);

    LayoutInflater inflater = LayoutInflater.from(context);
    View           v        = inflater.inflate(R.layout.basesurveycard, this);

    titleText = (TextView) v.findViewById(R.id.top_text);
    leftText = (TextView) v.findViewById(R.id.left_text);
    rightText = (TextView) v.findViewById(R.id.right_text);

    dataArea = (LinearLayout) v.findViewById(R.id.dataArea);
    backgroundLayout = (LinearLayout) v.findViewById(R.id.background);
  }

  protected boolean isDefaultColor() {
    return survey.isDefaultColor();
  }

  protected abstract int getTabColor(boolean isDefaultStyle);

  protected abstract SurveyCard getCard();

  protected abstract String getTitle();

  public void bind(SecretSurvey survey) {
    this.survey = survey;
    titleText.setText(getTitle() + "\u8bca\u65ad\u7ed3\u679c");
    List<SecretSurveyOption> options = survey.getOptions();

    if (options != null) {
      // When options exist, at least two are required; only the first two are shown, as left and
      // right.
      leftOption = options.get(0);
      rightOption = options.get(1);
      leftText.setText(leftOption.getText());
      rightText.setText(rightOption.getText());
    }

    // getView returns this stored card, so it needs bind to have run and getCard to have returned
    // a non-null card.
    card = getCard();

    if (isDefaultColor()) {
      backgroundLayout.setBackgroundResource(R.drawable.shadow_default);
    } else {
      backgroundLayout.setBackgroundResource(R.drawable.shadow);
    }

    // A null card leaves the data area empty.
    if (card != null) {
      dataArea.addView(card.getView());
    }
  }

  /**
   * 激活某个card
   */
  protected void activate() {
    // shownCount makes startAnimation fire once per instance, however often the card is activated.
    if (shownCount == 0) {
      shownCount++;
      if (getCard() != null) {
        getCard().startAnimation();
      }
    }
    // Runs on every activation, unlike the one-time animation above.
    getTabView().activate();
  }

  public View getView() {
    return card.getView();
  }

  protected SurveyTabView getTabView() {
    // Built lazily on first use, so its label, alpha, selection and icon reflect the survey at
    // that moment and are not refreshed later; call only after bind.
    if (tabView == null) {
      tabView = new SurveyTabView(getContext());
      tabView.setLabel(getTitle());
      // Default-color surveys rest at alpha 0.5, others at 0.3.
      tabView.setAlphaDefault(isDefaultColor() ? 0.5F : 0.3F);
      tabView.setTabSelected(isDefaultColor());
      tabView.setIcon(getTabColor(isDefaultColor()));
    }
    return tabView;
  }
}

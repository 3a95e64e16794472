/*
 * Shows a survey either as a voting slider with the survey's images or, when isSurveyed is true
 * and the mode is IN_DETAIL, as a pager of four result cards with a tab strip. The constructor
 * picks the mode; a null survey sets up neither. In voting mode, releasing the slider past a
 * threshold casts a vote through the survey service and locks the slider on that side. In result
 * mode, cards, tabs and pages share one index, and selecting a page resets every tab and activates
 * the chosen card.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.ImageBox;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.VoteSeekBar;
import com.belvinia.mifengapp.mifeng.ui.widgets.secretsurvey.discreteseekbar.DiscreteSeekBar;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card.ProgressSurveyCardView;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card.RadoSurveyCardView;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card.RingSurveyCardView;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card.SurveyTabView;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card.WaveSurveyCardView;

import java.util.ArrayList;

/**
 * 由图片和SeekBar 以及调查结果卡片组成的界面
 */
public class SecretSurveyArea extends LinearLayout {
    private VoteSeekBar seekBar;
    private ViewPager pager;
    private LinearLayout tipsLayout;
    private LinearLayout picArea;
    private SecretSurvey survey;
    private ArrayList<BaseSurveyCard> cards;
    private SurveyPagerAdapter adapter;
    private Context context;

    public SecretSurvey getSecretSurvey() {
        return survey;
    }

    public void setSecretSurvey(SecretSurvey survey) {
        this.survey = survey;
    }

    public VoteSeekBar getSeekBar() {
        return seekBar;
    }

    public void setSeekBar(VoteSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public SecretSurveyArea(Context context, SecretSurvey survey, SecretCardView.CardViewInMode mode) {
        super(context);
        inflate(context, R.layout.swipeview, this);
        this.context = context;
        this.survey = survey;

        findViews();
        if (survey != null) {
            // Both conditions are needed for the result pager; a surveyed survey outside detail
            // mode still gets the slider.
            if (survey.isSurveyed() && mode == SecretCardView.CardViewInMode.IN_DETAIL) {
                this.seekBar.setVisibility(GONE);
                this.pager.setVisibility(VISIBLE);
                setupCards();
            } else {
                this.pager.setVisibility(GONE);
                this.seekBar.setVisibility(VISIBLE);
                setupSeekBar();
            }
        }
    }

    private void findViews() {
        this.tipsLayout = (LinearLayout) findViewById(R.id.tipsLayout);
        this.pager = (ViewPager) findViewById(R.id.swipe_area);
        this.seekBar = (VoteSeekBar) findViewById(R.id.seekBar);
        this.picArea = (LinearLayout) findViewById(R.id.pic_area);
    }

    private void setupSeekBar() {
        this.seekBar.setInit(survey);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Releases between 32 and 68 inclusive count as undecided: the thumb snaps to the
                // middle and no vote is sent. A vote casts getContext() to BaseMimiActivity and
                // reads option 0 or 1, so both must hold.
                if ((seekBar.getProgress() <= 68) && (seekBar.getProgress() >= 32)) {
                    seekBar.setProgress(50);
                    seekBar.setScrubber(false);
                } else if (seekBar.getProgress() > 68) {
                    // 选择右边的选项
                    HandlerRegistry.getInstance().getSurveyService()
                            .voteSecretSurvey((BaseMimiActivity) getContext(), survey.getOptions().get(1).getId());
                    // After a vote for the second option (e.g. a release at 70), the bar locks at
                    // 100 with sliding disabled, and its progress drawable is clipped to 80% of
                    // the width.
                    seekBar.setProgress(100);
                    seekBar.setScrubber(true);
                    seekBar.setTextshow(false);
                    seekBar.setSlide(false);
                    seekBar.setTextColor(context.getResources().getColor(R.color.gery_feed));
                    seekBar.progressDrawable.getBounds().right = (int) (seekBar.getWidth() * 0.8);

                } else if (seekBar.getProgress() < 32) {
                    // 选择左边的选项
                    HandlerRegistry.getInstance().getSurveyService()
                            .voteSecretSurvey((BaseMimiActivity) getContext(), survey.getOptions().get(0).getId());
                    // Mirrors the right branch for the first option: locked at 0 with the drawable
                    // clipped to 40% of the width, text color unchanged.
                    seekBar.setProgress(0);
                    seekBar.setScrubber(true);
                    seekBar.setTextshow(false);
                    seekBar.setSlide(false);
                    seekBar.progressDrawable.getBounds().right = (int) (seekBar.getWidth() * 0.4);

                }
            }
        });

        // Clearing first keeps a repeated setup from stacking image boxes.
        this.picArea.removeAllViews();
        if (survey != null) {
            final ArrayList<Image> images = survey.getSurveyImage();
            if (images != null) {
                if (images.size() == 2) {
                    // Posted so picArea has been measured and its width can size the image box.
                    picArea.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageBox imageBox = new ImageBox(getContext(), picArea.getMeasuredWidth());
                            imageBox.addImagePair(images.get(0), images.get(1));
                            picArea.addView(imageBox);
                        }
                    });
                } else if (images.size() == 1) {
                    picArea.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageBox imageBox = new ImageBox(getContext(), picArea.getMeasuredWidth());
                            // A single image is passed as both halves of the card; image counts
                            // other than 1 or 2 add nothing.
                            imageBox.addImageCard(images.get(0), images.get(0),false);
                            picArea.addView(imageBox);
                        }
                    });
                }
            }
        }
    }

    public Bitmap getCardBitmap() {
        final int position = pager.getCurrentItem();
        // Valid only in result mode, as cards is null otherwise. The drawing cache stays enabled
        // after the call, and false requests the unscaled cache.
        BaseSurveyCard v = cards.get(position);
        v.setDrawingCacheEnabled(true);
        return v.getDrawingCache(false);
    }

    private void setupCards() {
        // Cards are appended, so a second call would duplicate them; the constructor is the only
        // caller.
        if (cards == null) {
            cards = new ArrayList<BaseSurveyCard>();
        }
        // This order fixes each card's pager position and its tab's position.
        cards.add(new RingSurveyCardView(context));
        cards.add(new WaveSurveyCardView(context));
        cards.add(new RadoSurveyCardView(context));
        cards.add(new ProgressSurveyCardView(context));
        for (int i = 0; i < cards.size(); i++) {
            BaseSurveyCard card = cards.get(i);
            // bind must precede getTabView, which reads the survey's color flag when it creates
            // the tab.
            card.bind(survey);
            SurveyTabView tab = card.getTabView();
            tab.restoreAlpha();
            // Copied per iteration so each click listener keeps its own index.
            int cardIndex = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(cardIndex);
                }
            });
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
            tipsLayout.addView(tab, param);
        }
        pager.setPageTransformer(true, new CardPageTransformer());
        // A limit far above the four pages keeps every card instantiated, so pages are not
        // detached and re-added while swiping.
        pager.setOffscreenPageLimit(20);
        adapter = new SurveyPagerAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectCard(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener does not fire for the initial page, so the first card is activated
        // explicitly.
        selectCard(0);
    }

    private void selectCard(int pos) {
        for (BaseSurveyCard card : cards) {
            // Every tab is reset before the chosen card activates, so its activated tab is not
            // undone.
            card.getTabView().restoreAlpha();
        }
        cards.get(pos).activate();
    }

    class SurveyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the card views themselves, so destroyItem must remove a card before it can
            // be added again.
            View v = cards.get(position);
            container.addView(v);
            return v;
        }

    }
}

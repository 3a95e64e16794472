/*
 * Shows one survey option: an image loaded from a URL, a vote button while the survey runs, and,
 * once it finishes, a voted badge, a percentage label and a progress bar whose height is scaled to
 * the option's share of votes. bind fills the view from a SurveyOption, and it has to run before
 * any tap on the image, because onClick reads the bound option's id. The bar's full height is the
 * image height minus the label height. It is measured on the first layout after a finished bind
 * and reused by later binds.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SurveyOption;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SurveyOptionView extends RelativeLayout implements View.OnClickListener {

    private static final Logger logger = LoggerFactory.getLogger(SurveyOptionView.class);

    private SurveyOptionViewHolder holder;

    private SurveyOptionClickListener listener;

    /**
     * Set from bind's finished argument, not from isVoted; while true, clicks are not reported.
     */
    private boolean voted;

    private int normalColor, votedColor, noneColor, greenColor;

    /**
     * Pixels available to the bar. It is measured only while still zero, then reused by every
     * later bind.
     */
    private int progressHeight;

    private SurveyOption option;

    public SurveyOptionView(Context context) {
        this(context, null);
    }

    public SurveyOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurveyOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = context.getResources();
        normalColor = resources.getColor(R.color.survey_card_view_progress_normal);
        votedColor = resources.getColor(R.color.survey_card_view_progress_voted);
        // As an ARGB color int, -1 is 0xFFFFFFFF, opaque white; the label uses it when isVoted is
        // false.
        noneColor = -1;
        greenColor = resources.getColor(R.color.green);

        View view = inflate(context, R.layout.survey_option_view, this);
        holder = new SurveyOptionViewHolder(view);
        holder.optionImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (this.listener == null) {
            logger.warn("Unable to respond click event. onSurveyOptionsViewClickListener == null");
        } else if (view.getId() == holder.optionImage.getId()) {
            // Once the survey has finished, taps on the image are no longer reported.
            if (!voted) {
                this.listener.onOptionClick(option.getId());
            }
        }
    }

    public void setOnSurveyOptionsViewClickListener(SurveyOptionClickListener listener) {
        this.listener = listener;
    }

    public void bind(final SurveyOption option, long totalVotes, boolean finished, boolean isVoted) {
        this.option = option;
        this.voted = finished;
        final boolean votedByMe = option.isVotedByLoginUser();
        // The vote button and the result wrapper are never shown together: one is VISIBLE and the
        // other GONE.
        AppUtils.setVisibilityIfChanged(holder.voteButton, finished ? View.GONE : View.VISIBLE);
        AppUtils.setVisibilityIfChanged(holder.votedWrapper, finished ? View.VISIBLE : View.GONE);
        // The badge depends only on whether the logged-in user voted for this option.
        AppUtils.setVisibilityIfChanged(holder.votedIcon, votedByMe ? View.VISIBLE : View.GONE);
        // isVoted chooses the colors of the bar and the label, independently of finished.
        holder.progressBar.setBackgroundColor(isVoted ? votedColor : normalColor);
        holder.dataText.setTextColor(isVoted ? greenColor : noneColor);

        // The tag holds the URL of the last image that finished loading into this view; the same
        // URL skips reloading.
        boolean isImageUrlSame = TextUtils.equals(option.getImage().getUrl(),
                (String) holder.optionImage.getTag(R.id.image_url_tag));
        if (!isImageUrlSame) {
            ImageLoader.getInstance().displayImage(option.getImage().getUrl(),
                    holder.optionImage,
                    new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                        @Override public void onLoadingStarted(String imageUri, View view) {}

                        @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                        @Override public void onLoadingComplete(String imageUri, View view,
                                                    Bitmap loadedImage) {
                            // The tag is set only on successful completion, so a failed or
                            // cancelled load is tried again on the next bind.
                            view.setTag(R.id.image_url_tag, imageUri);
                        }

                        @Override public void onLoadingCancelled(String imageUri, View view) {}
                    });
        }

        // Skipping a zero total avoids dividing by zero. For example, 3 of 12 votes gives 0.25,
        // which the default-locale percent format shows as 25% in most locales.
        if (finished && totalVotes != 0) {
            final float percent = (float) option.getVoteCount() / totalVotes;
            holder.dataText.setText(NumberFormat.getPercentInstance().format(percent));
            if (progressHeight == 0) {
                // Heights are zero before layout, so the first finished bind defers the
                // measurement to the next global layout pass.
                holder.optionImage.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removed at once so that it runs a single time;
                                // removeGlobalOnLayoutListener is the older name of
                                // removeOnGlobalLayoutListener.
                                holder.optionImage.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                                // Example: a 400px image and a 40px label give 360px.
                                progressHeight = holder.optionImage.getHeight() - holder.dataText.getHeight();
                                setProgress(percent);
                            }
                        });
            } else {
                setProgress(percent);
            }
        }
    }
    
    private void setProgress(float percent) {
        // The cast truncates toward zero: 360px times 0.25 gives 90px, and times 0.3 gives 108px.
        int height = (int) (progressHeight * percent);
        ViewGroup.LayoutParams params = holder.progressBar.getLayoutParams();
        params.height = height;
        // The existing params are changed and set back, and setting them requests a new layout of
        // the bar.
        holder.progressBar.setLayoutParams(params);
    }

    public interface SurveyOptionClickListener {
        void onOptionClick(String optionId);
    }

    private static class SurveyOptionViewHolder {
        private ImageView optionImage;
        private TextView voteButton;
        private View votedWrapper;
        private View votedIcon;
        private TextView dataText;
        private ImageView progressBar;

        SurveyOptionViewHolder(View view) {
            optionImage = (ImageView) view.findViewById(R.id.survey_option_image);
            voteButton = (TextView) view.findViewById(R.id.survey_option_vote_btn);
            votedWrapper = view.findViewById(R.id.survey_option_voted_wrapper);
            votedIcon = view.findViewById(R.id.survey_option_voted_icon);
            dataText = (TextView) view.findViewById(R.id.survey_option_data);
            progressBar = (ImageView) view.findViewById(R.id.survey_option_progress_bar);
        }
    }
}

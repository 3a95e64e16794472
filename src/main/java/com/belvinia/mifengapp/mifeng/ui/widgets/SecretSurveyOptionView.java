/*
 * Inflates the survey option layout into this RelativeLayout, keeps its child views in a holder,
 * and reports taps on the option image to a registered listener as the option's id. Colors are
 * read from resources once, in the constructor. A tap is passed on only when a listener is set,
 * the view is not marked voted, and an option is present.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecretSurveyOptionView extends RelativeLayout implements View.OnClickListener {

    private static final Logger logger = LoggerFactory.getLogger(SecretSurveyOptionView.class);

    /**
     * Filled once in the constructor, so later code uses these references instead of searching the
     * view tree again.
     */
    private SecretOptionViewHolder holder;

    private SecretOptionClickListener listener;

    /**
     * While true, onClick does not report taps.
     */
    private boolean voted;

    private int normalColor, votedColor, noneColor, greenColor;

    /**
     * Supplies the id passed to the listener; while it is null, taps are ignored.
     */
    private SecretSurveyOption option;

    public SecretSurveyOptionView(Context context) {
        this(context, null);
    }

    public SecretSurveyOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecretSurveyOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = context.getResources();
        normalColor = resources.getColor(R.color.survey_card_view_progress_normal);
        votedColor = resources.getColor(R.color.survey_card_view_progress_voted);
        noneColor = -1;
        greenColor = resources.getColor(R.color.green);

        // With this view as root, inflate attaches the layout's views to this view and returns
        // this view, so the holder searches this view's own tree.
        View view = inflate(context, R.layout.survey_option_view, this);
        holder = new SecretOptionViewHolder(view);
        // The option image is the only view given this click handler.
        holder.optionImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, a tap is only logged as a warning and goes nowhere else.
        if (this.listener == null) {
            logger.warn("Unable to respond click event. onSurveyOptionsViewClickListener == null");
        } else if (view.getId() == holder.optionImage.getId()) {
            if (!voted && option != null) {
                this.listener.onOptionClick(option.getId());
            }
        }
    }

    public void setOnSurveyOptionsViewClickListener(SecretOptionClickListener listener) {
        this.listener = listener;
    }
    
    public interface SecretOptionClickListener {
        void onOptionClick(String optionId);
    }

    /**
     * The casts assume the views with these ids are ImageViews and TextViews; any other type
     * throws ClassCastException during construction.
     */
    private static class SecretOptionViewHolder {
        private ImageView optionImage;
        private TextView voteButton;
        private View votedWrapper;
        private View votedIcon;
        private TextView dataText;
        private ImageView progressBar;

        SecretOptionViewHolder(View view) {
            optionImage = (ImageView) view.findViewById(R.id.survey_option_image);
            voteButton = (TextView) view.findViewById(R.id.survey_option_vote_btn);
            votedWrapper = view.findViewById(R.id.survey_option_voted_wrapper);
            votedIcon = view.findViewById(R.id.survey_option_voted_icon);
            dataText = (TextView) view.findViewById(R.id.survey_option_data);
            progressBar = (ImageView) view.findViewById(R.id.survey_option_progress_bar);
        }
    }

}

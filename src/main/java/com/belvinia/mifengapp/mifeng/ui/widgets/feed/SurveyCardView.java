/*
 * A feed card for a two-option survey. It shows an author or circle label, an optional "posted in"
 * circle link, the survey text, two option views, the total vote count and a report icon. bind
 * first chooses the info, content and link colours from the survey's background, then fills each
 * part in turn. Every click, including option clicks, goes to a SurveyCardClickListener. That
 * listener's default hooks open a report dialog, start CircleFeedsActivity, or, for an option, do
 * nothing. The author and circle labels keep their Circle in the view tag, which onClick reads
 * back.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Violation;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.profile.CircleCategory;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.survey.Survey;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SurveyOption;
import com.belvinia.mifengapp.mifeng.ui.ReportDialog;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiTextView;
import com.belvinia.mifengapp.mifeng.ui.widgets.SurveyOptionView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.FeedCard;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SurveyCardView extends FeedCard implements View.OnClickListener, SurveyOptionView.SurveyOptionClickListener {

    /**
     * A concrete listener with overridable hooks. reportSurvey casts the context to
     * BaseMimiActivity, so any other context type throws ClassCastException there.
     */
    public static class SurveyCardClickListener {

        private Context context;

        public SurveyCardClickListener(Context context) {
            this.context = context;
        }

        /**
         * 举报问卷
         *
         * @param surveyId 问卷id
         */
        protected void reportSurvey(String surveyId) {
            EventBus eventBus = ((BaseMimiActivity) context).getEventBus();
            ReportDialog reportDialog = new ReportDialog(context, context.getResources().getDisplayMetrics(), eventBus);
            reportDialog.showReportDialogWithTarget("survey/report", "id", surveyId, Violation.getReportTypeAboutSurvey());
        }

        /**
         * 打开作者
         */
        protected void openAuthorFeeds(Circle authorOrg) {
            // A null author org, which happens when the author label shows 朋友圈, opens the FRIEND
            // feed. Otherwise it opens that circle's CIRCLE feed.
            CircleFeedsActivity.start(context, authorOrg == null ? FeedType.FRIEND : FeedType.CIRCLE, authorOrg);
        }

        /**
         * 打开问卷发在的圈子
         */
        protected void openCircleFeeds(Circle circle) {
            CircleFeedsActivity.start(context, FeedType.CIRCLE, circle);
        }

        /**
         * An empty default, so option clicks have no effect unless a subclass overrides this.
         */
        protected void onOptionSelected(String optionId) {
        }
    }

    private static Logger logger = LoggerFactory.getLogger(SurveyCardView.class);

    private Survey survey;
    private FeedType feedType;
    private String source;

    private TextView authorOrgView;
    private TextView destCircleView;
    private MimiTextView contentTextView;

    private LinearLayout optionsContainer;
    private SurveyOptionView option1View, option2View;
    private TextView voteResultView;
    private ImageView reportView;

    /**
     * These colours are recomputed on every bind and must be set before the bind steps that read
     * them.
     */
    private int infoColor;
    private int linkColor;
    private int contentColor;


    private SurveyCardClickListener clickListener;

    private int normalBgColor, specialBgColor;

    public SurveyCardView(Context context) {
        this(context, null);
    }

    public SurveyCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurveyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        authorOrgView = (TextView) findViewById(R.id.author_org_info);
        destCircleView = (TextView) findViewById(R.id.dest_circle_info);
        contentTextView = (MimiTextView) findViewById(R.id.survey_content);
        optionsContainer = (LinearLayout) findViewById(R.id.survey_options);
        option1View = (SurveyOptionView) findViewById(R.id.survey_option_1);
        // Option clicks come back through onOptionClick, not through onClick.
        option1View.setOnSurveyOptionsViewClickListener(this);
        option2View = (SurveyOptionView) findViewById(R.id.survey_option_2);
        option2View.setOnSurveyOptionsViewClickListener(this);
        voteResultView = (TextView) findViewById(R.id.survey_vote_result);
        reportView = (ImageView) findViewById(R.id.survey_report);
        reportView.setOnClickListener(this);
        normalBgColor = getResources().getColor(R.color.secret_card_view_bg_default);
        specialBgColor = getResources().getColor(R.color.secret_card_view_bg_special);
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.card_survey, this, false);
    }

    /**
     * 问卷点击事件
     */
    @Override
    public void onClick(View v) {
        if (clickListener == null) {
            logger.warn("Unable to respond click event. onSurveyCardClickListener == null");
            return;
        }
        if (v.getId() == reportView.getId()) {
            clickListener.reportSurvey(survey.getId());
        } else if (v.getId() == authorOrgView.getId()) {
            // The tag was set by bindAuthor. A null tag means the friend-circle label and is
            // passed on as it is.
            Circle authorOrg = (Circle) authorOrgView.getTag();
            clickListener.openAuthorFeeds(authorOrg);
        } else if (v.getId() == destCircleView.getId()) {
            Circle destCircle = (Circle) destCircleView.getTag();
            if (destCircle != null) {
                clickListener.openCircleFeeds(destCircle);
            }
        }
    }

    /**
     * 问卷的选项点击事件
     *
     * @param optionId
     */
    @Override
    public void onOptionClick(String optionId) {
        if (clickListener == null) {
            logger.warn("Unable to respond click event. onSurveyCardClickListener == null");
            return;
        }
        clickListener.onOptionSelected(optionId);
    }

    /**
     * The label listeners are attached only here. Attaching a click listener makes a view
     * clickable, and bind then sets clickability per feed type, so call this before bind.
     */
    public void setOnSurveyCardClickListener(SurveyCardClickListener clickListener) {
        this.clickListener = clickListener;
        authorOrgView.setOnClickListener(this);
        destCircleView.setOnClickListener(this);
    }

    public void bind(Survey feed, FeedType feedType) {
        bind(feed, feedType, null);
    }

    /**
     * 将问卷数据和问卷卡片绑定
     *
     * @param survey   问卷
     * @param feedType 绑定的问卷的卡片类型
     */
    public void bind(Survey survey, FeedType feedType, String source) {
        this.source = source;
        if (survey == null) {
            throw new UnsupportedOperationException("secretSurvey can not be null.");
        }
        this.survey = survey;
        this.feedType = feedType;
        contentView.setBackgroundColor(survey.getBgColor());
        // A normal background picks the "_1" info and content colours, and any other background
        // picks "_2". The link colour uses "_1" for both the normal and the special background. So
        // a special background gets the "_2" info colour with the "_1" link colour.
        if (survey.getBgColor() == normalBgColor) {
            infoColor = getResources().getColor(R.color.secret_card_view_info_text_1);
            contentColor = getResources().getColor(R.color.secret_card_view_content_text_1);
        } else {
            infoColor = getResources().getColor(R.color.secret_card_view_info_text_2);
            contentColor = getResources().getColor(R.color.secret_card_view_content_text_2);
        }
        if (survey.getBgColor() == normalBgColor || survey.getBgColor() == specialBgColor) {
            linkColor = getResources().getColor(R.color.secret_card_view_linkify_text_1);
        } else {
            linkColor = getResources().getColor(R.color.secret_card_view_linkify_text_2);
        }
        // bindAuthor must run before the later reads of authorOrgView's tag, and every step needs
        // the colours chosen above.
        bindAuthor(feedType);
        bindDestCircle(feedType);
        bindContent();
        bindVotes();
        bindVoteResult();
        bindReportIcon();
    }

    /**
     * 作者
     *
     * @param feedType 卡片所在的界面
     */
    private void bindAuthor(FeedType feedType) {
        // Text is reset because recycled cards still hold the previous survey's values.
        authorOrgView.setText("");
        Circle authorOrg = survey.getAuthorOrg();
        if (authorOrg != null) {
            authorOrgView.setText(authorOrg.getName());
            authorOrgView.setTag(authorOrg);
        } else {
            Circle circle = survey.getCircle();
            if (circle == null) {
                authorOrgView.setText("朋友圈");
                authorOrgView.setTag(null);
            } else {
                authorOrgView.setText(circle.getName());
                authorOrgView.setTag(circle);
            }
        }

        // Outside the two friend feeds, the label starts as plain, non-clickable info text and
        // becomes a clickable link only for the feed types listed below.
        if (feedType != FeedType.FRIEND && feedType != FeedType.FRIEND_HOTEST) {
            authorOrgView.setTextColor(infoColor);
            authorOrgView.setClickable(false);
            boolean isAlumnusFeeds = feedType == FeedType.CIRCLE && survey.getCircle() instanceof CircleCategory;
            if (isAlumnusFeeds ||
                    feedType == FeedType.ALL ||
                    feedType == FeedType.SUBJECT ||
                    feedType == FeedType.OUTSIDER ||
                    feedType == FeedType.BLOCKED ||
                    feedType == FeedType.TAG ||
                    feedType == FeedType.CIRCLE_SQUARE_ALL ||
                    feedType == FeedType.CIRCLE_SQUARE_CO ||
                    feedType == FeedType.CIRCLE_SQUARE_SL) {
                authorOrgView.setTextColor(linkColor);
                authorOrgView.setClickable(true);
            }
            // A CIRCLE feed whose tagged circle is a CircleCategory is turned back to plain text.
            // For example, with a null author org and a CircleCategory circle, isAlumnusFeeds
            // first makes the label a link, and this step then undoes that.
            Circle circle = (Circle) authorOrgView.getTag();
            if (feedType == FeedType.CIRCLE && circle instanceof CircleCategory) {
                authorOrgView.setTextColor(infoColor);
                authorOrgView.setClickable(false);
            }
        } else {
            authorOrgView.setTextColor(infoColor);
            authorOrgView.setClickable(false);
        }
    }

    private void bindDestCircle(FeedType feedType) {
        destCircleView.setText("");
        Circle destCircle = survey.getCircle();
        // The destination circle is shown only when both an author org and a circle exist and
        // their ids differ, as when an org posts into another circle.
        if (destCircle != null && survey.getAuthorOrg() != null && !destCircle.getId().equals(survey.getAuthorOrg().getId())) {
            destCircleView.setTextColor(infoColor);
            destCircleView.setClickable(false);
            // It is hidden by default and shown only for the feed types listed below.
            AppUtils.setVisibilityIfChanged(destCircleView, GONE);
            if (feedType == FeedType.ALL ||
                    feedType == FeedType.SUBJECT ||
                    feedType == FeedType.BLOCKED ||
                    feedType == FeedType.TAG ||
                    feedType == FeedType.CIRCLE_SQUARE_ALL ||
                    feedType == FeedType.CIRCLE_SQUARE_CO ||
                    feedType == FeedType.CIRCLE_SQUARE_SL) {
                String text = "发在" + destCircle.getName();
                SpannableString ssColor = new SpannableString(text);
                // Only the circle name after the two-character prefix "发在" is coloured; the span
                // runs from index 2 to the end.
                ssColor.setSpan(new ForegroundColorSpan(linkColor), "发在".length(), ssColor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                destCircleView.setText(ssColor);
                destCircleView.setClickable(true);
                destCircleView.setTag(destCircle);
                AppUtils.setVisibilityIfChanged(destCircleView, VISIBLE);
            }
        } else {
            AppUtils.setVisibilityIfChanged(destCircleView, GONE);
        }
    }

    /**
     * 问卷内容
     */
    private void bindContent() {
        contentTextView.setMaxLines(8);
        // Null content becomes an empty string, and any other content is trimmed.
        contentTextView.setContent(survey.getContent() == null ? "" : survey.getContent().trim(), linkColor, 7);
        contentTextView.setTextColor(contentColor);
    }

    /**
     * 投票选项
     */
    private void bindVotes() {
        // Only the first two options are used, and a list with fewer than two throws
        // IndexOutOfBoundsException.
        List<SurveyOption> options = survey.getOptions();
        SurveyOption option1 = options.get(0);
        SurveyOption option2 = options.get(1);
        boolean voted = false;
        if (option1.isVotedByLoginUser() || option2.isVotedByLoginUser()) {
            voted = true;
        }
        long voteCount = option1.getVoteCount() + option2.getVoteCount();
        boolean option1Append = false;
        // Exactly one option is flagged, using integer division. With 3 and 2 votes, 5 / 2 = 2 and
        // 3 > 2, so option 1 is flagged. With 2 and 2, 2 > 2 is false, so option 2 is flagged, as
        // it is when there are no votes.
        if (option1.getVoteCount() > voteCount / 2) {
            option1Append = true;
        }
        option1View.bind(option1, voteCount, voted, option1Append);
        option2View.bind(option2, voteCount, voted, !option1Append);
    }

    /**
     * 获取总数量
     */
    private void bindVoteResult() {
        List<SurveyOption> options = survey.getOptions();
        SurveyOption option1 = options.get(0);
        SurveyOption option2 = options.get(1);
        long voteCount1 = option1.getVoteCount();
        long voteCount2 = option2.getVoteCount();
        long sum = voteCount1 + voteCount2;
        // The sum of both options' votes is formatted into the string resource.
        voteResultView.setText(getResources().getString(R.string.survey_card_voted_result__count, sum));
        voteResultView.setTextColor(infoColor);
    }

    /**
     * 绑定举报的图标
     */
    private void bindReportIcon() {
        // The report icon variant follows the same normal-background test as the info colours.
        reportView.setImageResource((survey.getBgColor() == normalBgColor) ? R.drawable.ic_survey_report_1 : R.drawable.ic_survey_report_2);
    }


}

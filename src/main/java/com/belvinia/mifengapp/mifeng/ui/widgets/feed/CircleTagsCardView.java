/*
 * A feed card that names a circle and shows up to three of its hot tags as clickable chips, with
 * an arrow when there are more than three tags. The constructor finds the child views, reads the
 * colours and computes one shared size for the chips. The card stays hidden until bind is called.
 * bind chooses the background from topSpaceVisible, and that choice then decides the title colour,
 * the arrow icon and the chip background. Clicks on the card go to onTagsClicked only when the
 * arrow is showing; clicks on a chip go to onTagClicked with the chip's text.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.CircleTags;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.FeedCard;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CircleTagsCardView extends FeedCard implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger(CircleTagsCardView.class);

    /**
     * onTagsClicked receives the whole bound CircleTags; onTagClicked receives the circle and the
     * text of the clicked chip.
     */
    public interface CircleTagsClickListener {
        void onTagsClicked(CircleTags clickedTags);
        void onTagClicked(Circle circle, String tag);
    }

    private CircleTagsClickListener clickListener;
    private ViewGroup container;
    private TextView titleText;
    private LinearLayout tagsContainer;
    private ImageView arrowImg;
    private View topSpaceView;
    private View bottomSpaceView;
    /**
     * This is the data from the last bind and is read by onClick; it is null until bind runs.
     */
    private CircleTags circleTags;

    private int defaultBgColor;
    private int titleColor1;
    private int titleColor2;
    private int tagTextColor;
    /**
     * Set in bind before fillTags runs, because fillTags reads it to pick each chip's background.
     */
    private int bgColor;

    /**
     * One LayoutParams instance is shared by every chip that createTagView makes, so all chips
     * have the same size.
     */
    private LinearLayout.LayoutParams tagLayoutParams;

    public CircleTagsCardView(Context context) {
        this(context, null);
    }

    public CircleTagsCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTagsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        container = (ViewGroup) findViewById(R.id.container);
        titleText = (TextView) findViewById(R.id.title_text);
        tagsContainer = (LinearLayout) findViewById(R.id.tags_container);
        arrowImg = (ImageView) findViewById(R.id.arrow_img);
        topSpaceView = findViewById(R.id.top_space_view);
        bottomSpaceView = findViewById(R.id.bottom_space_view);

        Resources res = getResources();
        defaultBgColor = res.getColor(R.color.secret_card_view_bg_default);
        titleColor1 = res.getColor(R.color.circle_tags_card_view_title_text_color_1);
        titleColor2 = res.getColor(R.color.circle_tags_card_view_title_text_color_2);
        tagTextColor = res.getColor(R.color.circle_tags_card_view_tag_text_color);

        // 设置热门标签的排版
        DisplayMetrics dm = res.getDisplayMetrics();
        int defaultHorizontalMargin = res.getDimensionPixelSize(R.dimen.default_horizontal_margin);
        // screenWidth is an inherited field. The row inside both horizontal margins, less 20 dip,
        // is split into three slots. For example, with screenWidth 1080, a 30 px margin and 20 dip
        // equal to 40 px, each slot is (1080 − 60 − 40) / 3 = 326 px.
        int tagMaxWidth = (screenWidth - (defaultHorizontalMargin * 2) - AppUtils.dipToPxWithMetrics(dm,20)) / 3;
        int tagMarginRight = AppUtils.dipToPxWithMetrics(dm, 10);
        int tagHeight = AppUtils.dipToPxWithMetrics(dm, 32);
        // Each chip's width is its slot minus the 10 dip right margin, so three chips and their
        // margins fill the row. With 10 dip equal to 20 px that gives 306 px.
        tagLayoutParams = new LinearLayout.LayoutParams(tagMaxWidth - tagMarginRight, tagHeight);
        tagLayoutParams.setMargins(0, 0, tagMarginRight, 0);

        // The card is hidden until the first bind makes the container visible.
        container.setVisibility(GONE);
        container.setOnClickListener(this);
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.card_circle_tags, this, false);
    }

    @Override
    public void onClick(View v) {
        if (clickListener == null) {
            logger.warn("Unable to respond click event. onCircleTagsCardViewClickListener == null");
            return;
        }
        if (v.getId() == container.getId()) {
            // The arrow is visible only when there are more than three tags, so a click on the
            // card does nothing when every tag is already shown.
            if (arrowImg.getVisibility() == VISIBLE) {
                clickListener.onTagsClicked(circleTags);
            }
        } else if (v instanceof TextView) {
            String tag = ((TextView) v).getText().toString();
            if (circleTags.getTags().contains(tag)) {
                clickListener.onTagClicked(circleTags.getCircle(), tag);
            }
        }
    }

    public void setOnCircleTagsCardViewClickListener(CircleTagsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bind(CircleTags circleTags, boolean topSpaceVisible) {
        this.circleTags = circleTags;
        // A null argument throws UnsupportedOperationException, and the field has already been set
        // to null by then.
        if (circleTags == null) {
            throw new UnsupportedOperationException("circleTags can not be null.");
        }
        // With the top space shown the card uses the default background; otherwise it uses the
        // circle's own colour. If the circle's colour equals the default, the "_1" title colour,
        // arrow and chip background are used anyway.
        bgColor = topSpaceVisible ? defaultBgColor : circleTags.getBgColor();
        container.setBackgroundColor(bgColor);
        AppUtils.setVisibilityIfChanged(container, VISIBLE);
        titleText.setText(circleTags.getCircle().getName() + "的热门标签:");
        titleText.setTextColor(bgColor == defaultBgColor ? titleColor1 : titleColor2);
        // For example, five tags show the arrow and three chips. INVISIBLE, not GONE, keeps the
        // arrow's space, so the layout does not shift between cards.
        if (circleTags.getTags().size() > 3) {
            arrowImg.setImageResource(bgColor == defaultBgColor ? R.drawable.ic_feed_circle_tags_right_arrow_1 : R.drawable.ic_feed_circle_tags_right_arrow_2);
            AppUtils.setVisibilityIfChanged(arrowImg, VISIBLE);
        } else {
            AppUtils.setVisibilityIfChanged(arrowImg, INVISIBLE);
        }

        fillTags(circleTags.getTags());

        // The top and bottom spacers are shown or hidden together, both following topSpaceVisible.
        AppUtils.setVisibilityIfChanged(topSpaceView, topSpaceVisible ? VISIBLE : GONE);
        AppUtils.setVisibilityIfChanged(bottomSpaceView, topSpaceVisible ? VISIBLE : GONE);
    }

    /**
     * Chips are reused by their index in tagsContainer, and a new one is created only when fewer
     * children exist. Any leftover chips are set to GONE. For example, after a bind with three
     * tags, a bind with two tags updates children 0 and 1 and hides child 2.
     */
    private void fillTags(List<String> tags) {
        // 用于显示的标签数
        final int displayTagsSize = Math.min(3, tags.size());
        // 填充标签依次加入到上次显示的标签后面
        int i = 0;
        for (i = 0; i < displayTagsSize; i++) {
            TextView tagView = (TextView) tagsContainer.getChildAt(i);
            if (tagView == null) {
                tagView = createTagView();
                tagView.setOnClickListener(this);
                tagsContainer.addView(tagView);
            }
            tagView.setBackgroundResource(bgColor == defaultBgColor ? R.drawable.btn_bg_tag_1 : R.drawable.btn_bg_tag_2);
            tagView.setText(tags.get(i));
            AppUtils.setVisibilityIfChanged(tagView, VISIBLE);
        }

        final int count = tagsContainer.getChildCount();
        for (; i < count; i++) {
            AppUtils.setVisibilityIfChanged(tagsContainer.getChildAt(i), GONE);
        }
    }

    /**
     * This does not attach a click listener; fillTags adds one when it creates the chip.
     */
    private TextView createTagView() {
        TextView tagView = new TextView(getContext());
        tagView.setLayoutParams(tagLayoutParams);
        tagView.setSingleLine();
        tagView.setTextColor(tagTextColor);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return tagView;
    }
}

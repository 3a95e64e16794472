/*
 * Supplies the content view for one step of a highlight guide through the library's Component
 * interface. The caller picks a step number with setType and passes the highlighted view with
 * setAnchor, and then the library asks for the view and its placement values. getView inflates
 * guide_image and does one of three things: for types 1 and 2 it shows an image panel; for types 3
 * to 9 it shows a text title with a pointer line placed from the anchor's width; for any other
 * number it hides the image panel. getXOffset also reads the type field, so one value drives both
 * the content and the horizontal shift.
 */
package com.belvinia.mifengapp.mifeng.ui.guideview.components;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.guoqi.highlightview.Component;

/**
 * Builds the guide overlay view for one step. Call setType, and setAnchor for types 3 to 9, before
 * getView(LayoutInflater) runs, because the switch reads both fields.
 */
public class GuideImageItem implements Component {
    /**
     * Each getView call fills these fields. A second call inflates a new layout, and the fields
     * then point into the newer one.
     */
    ImageView guideImage;
    ImageView okImage, noticeImage;
    LinearLayout guideLayout;
    TextView lineText;
    TextView mineText;
    RelativeLayout titleLayout;
    private View anchorView;

    /**
     * getView and getXOffset both read this step selector. It stays 0 until setType runs, and 0
     * falls into the default branch.
     */
    int type;

    @Override
    public View getView(LayoutInflater inflater) {

        // The layout is inflated with no parent, so the returned root is not attached to any view
        // here.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.guide_image, null);
        guideLayout = (LinearLayout) layout.findViewById(R.id.layout_guide);
        guideImage = (ImageView) layout.findViewById(R.id.guide_img);
        okImage = (ImageView) layout.findViewById(R.id.guide_ok);
        noticeImage = (ImageView) layout.findViewById(R.id.img_notice);
        lineText = (TextView) layout.findViewById(R.id.tv_line);
        mineText = (TextView) layout.findViewById(R.id.tv_guide_mine);
        titleLayout = (RelativeLayout) layout.findViewById(R.id.layout_guide_title);
        // Both casts hold only while tv_line and tv_guide_mine sit directly in a RelativeLayout in
        // guide_image. Each case edits the params in place and sets them back on the view so the
        // new rules take effect.
        RelativeLayout.LayoutParams lineTextLayoutParams = (RelativeLayout.LayoutParams) lineText.getLayoutParams();
        RelativeLayout.LayoutParams myTextLayoutParams = (RelativeLayout.LayoutParams) mineText.getLayoutParams();
        switch (type) {
            case 1:
                guideImage.setImageResource(R.drawable.tishi_sousuo);
                guideLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                guideImage.setImageResource(R.drawable.tishi_fabu);
                guideLayout.setVisibility(View.VISIBLE);
                break;
            // For a left-anchored pointer, the line is pinned to the parent's left edge and
            // indented by half the anchor's width; for example, a 120 px wide anchor gives a
            // leftMargin of 60 px. The title text keeps the position the layout file gives it.
            case 3:
                titleLayout.setVisibility(View.VISIBLE);
                mineText.setText(R.string.main_gudie_search);
                lineTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lineTextLayoutParams.leftMargin = anchorView.getWidth() / 2;
                lineText.setLayoutParams(lineTextLayoutParams);
                break;
            // Types 4 to 8 differ only in their string. Each pins both the title text and the line
            // to the right edge and sets the line's right margin to half the anchor width; for
            // example, a 96 px anchor gives 48 px.
            case 4:
                titleLayout.setVisibility(View.VISIBLE);
                mineText.setText(R.string.main_guide_publish);
                myTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mineText.setLayoutParams(myTextLayoutParams);
                lineTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lineTextLayoutParams.rightMargin = anchorView.getWidth() / 2;
                lineText.setLayoutParams(lineTextLayoutParams);
                break;
            case 5:
                titleLayout.setVisibility(View.VISIBLE);
                mineText.setText(R.string.tip_can_join_group_chat);
                myTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mineText.setLayoutParams(myTextLayoutParams);
                lineTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lineTextLayoutParams.rightMargin = anchorView.getWidth() / 2;
                lineText.setLayoutParams(lineTextLayoutParams);
                break;
            case 6:
                titleLayout.setVisibility(View.VISIBLE);
                mineText.setText(R.string.tip_can_join_circle_group_chat);
                myTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mineText.setLayoutParams(myTextLayoutParams);
                lineTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lineTextLayoutParams.rightMargin = anchorView.getWidth() / 2;
                lineText.setLayoutParams(lineTextLayoutParams);
                break;
            case 7:
                titleLayout.setVisibility(View.VISIBLE);
                mineText.setText(R.string.tip_can_create_group_chat);
                myTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mineText.setLayoutParams(myTextLayoutParams);
                lineTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lineTextLayoutParams.rightMargin = anchorView.getWidth() / 2;
                lineText.setLayoutParams(lineTextLayoutParams);
                break;
            case 8:
                titleLayout.setVisibility(View.VISIBLE);
                mineText.setText(R.string.tip_can_apply_group_chat);
                myTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mineText.setLayoutParams(myTextLayoutParams);
                lineTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lineTextLayoutParams.rightMargin = anchorView.getWidth() / 2;
                lineText.setLayoutParams(lineTextLayoutParams);
                break;
            // This uses the same placement as type 3 with a different string, and again the title
            // text is not moved.
            case 9:
                titleLayout.setVisibility(View.VISIBLE);
                mineText.setText(R.string.tip_user_publish_real_secret);
                lineTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lineTextLayoutParams.leftMargin = anchorView.getWidth() / 2;
                lineText.setLayoutParams(lineTextLayoutParams);
                break;
            // Any number outside 1 to 9, including the unset 0, hides the image panel and leaves
            // the title layout as the layout file defines it.
            default:
                guideLayout.setVisibility(View.GONE);
                break;
        }
        return layout;
    }


    /**
     * The library receives this fixed value for every type; its meaning comes from the library's
     * Component contract.
     */
    @Override
    public int getAnchor() {
        return 4;
    }

    /**
     * This value is also the same for every type.
     */
    @Override
    public int getFitPosition() {
        return 48;
    }

    // Only the search guide line (type 3) is shifted.
    @Override
    public int getXOffset() {
        if (type == 3)
            return 90;
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    /**
     * The method returns this so calls can chain, as in new
     * GuideImageItem().setType(4).setAnchor(view). The value only matters once getView runs.
     */
    public GuideImageItem setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * getView reads only the anchor's width. If the anchor has not been laid out yet, its width is
     * 0 and so is the computed margin.
     */
    public GuideImageItem setAnchor(View anchor) {
        this.anchorView = anchor;
        return this;
    }
}

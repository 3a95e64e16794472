/*
 * Inflates one recommended-circle list row and fills it from a RecommendedCircle: circle image,
 * name and count text. It also sets an add button whose colors, background and label follow
 * whether the circle is already added and whether its type is joinable.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.RecommendedCircle;
import com.belvinia.mifengapp.mifeng.models.entities.discover.RecommendType;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class RecommendedCircleViewHolder {

    private View rootView;
    private DisplayImageOptions imageOptions;
    private boolean compact;
    public ImageView avatar;
    public TextView title;
    public TextView content;
    public TextView addButton;

    public RecommendedCircleViewHolder(Context context) {
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the caller adds getRootView() to a container itself.
            rootView = inflater.inflate(R.layout.discover_item_tab_msg, null);
        }
        // The image options are built once per holder from a dimension resource in pixels and
        // reused for every bind.
        imageOptions = AppUtils.roundedDisplayOptions(context.getResources().getDimensionPixelSize(R.dimen.voice_tip_volume_width));

        avatar = (ImageView) rootView.findViewById(R.id.avater);
        title = (TextView) rootView.findViewById(R.id.title);
        content = (TextView) rootView.findViewById(R.id.content);
        addButton = (TextView) rootView.findViewById(R.id.add);
    }

    public RecommendedCircleViewHolder(Context context, boolean compact) {
        this(context);
        this.compact = compact;
    }

    public void bind(RecommendedCircle rc) {
        Circle circle = rc.getCircle();

        // With no mobile image nothing is loaded, so the avatar keeps whatever image it already
        // shows.
        if (circle.getMobileImage() != null) {
            ImageLoader.getInstance().displayImage(circle.getMobileImage().getUrl(), avatar, imageOptions);
        }
        title.setText(circle.getName());
        content.setText(circle.getCountString());
        addButton.setTextColor(content.getResources().getColor(rc.isAdded() ? R.color.gery_feed : R.color.discover_view_add_text));
        addButton.setBackgroundResource(rc.isAdded() ? R.drawable.tip_gery_corner : R.drawable.follow_corner);

        // Four labels follow, one for each mix of added or not and joinable or not; only a
        // JOINABLE type counts as joinable.
        boolean joinable = rc.getRecommendType() == RecommendType.JOINABLE;
        if (rc.isAdded()) {
            if (joinable) {
                addButton.setText("已加入");
            } else {
                addButton.setText("已关注");
            }
        } else {
            if (joinable) {
                addButton.setText("+加入");
            } else {
                addButton.setText("+关注");
            }
        }
    }

    public View getRootView() {
        return rootView;
    }
}

/*
 * Supplies the item options that a HeaderRecycleAdapter uses to list recommended sub-circles
 * grouped under pinned headers. For each position the library asks getItemViewType, which returns
 * -1 for headers and 0 for items. getLayoutId maps that type to a layout, and the library then
 * calls setHeaderHolder with a RecommendHeadModel or setViewHolder with a SubCircle to fill the
 * row. Clicks on a header's more link or on an item go to the optional RecommendListener, which
 * setListener installs; setListener returns this so calls can be chained.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.RecommendHeadModel;
import com.belvinia.mifengapp.mifeng.models.entities.circle.SubCircle;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.taro.headerrecycle.adapter.HeaderRecycleAdapter;
import com.taro.headerrecycle.adapter.HeaderRecycleViewHolder;

public class CircleRecommendAdapter implements HeaderRecycleAdapter.ItemOption<SubCircle, RecommendHeadModel> {
    private RecommendListener listener;

    public CircleRecommendAdapter setListener(RecommendListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemViewType(int i, int i2, int i3, boolean b, boolean b2) {
        // When b is true the type comes from getNoneType, which is -1, and getLayoutId maps that
        // to the pinned header layout; every other row uses type 0.
        return b ? getNoneType(i2, i) : 0;
    }

    @Override
    public int getLayoutId(int i) {
        // Any type other than -1 falls back to the recommendation item layout.
        int ret = R.layout.item_circle_recomment_type;
        switch (i) {
            // -1 is the pinned header type
            case -1:
                ret = R.layout.pinned_header_circle_title;
                break;
        }
        return ret;
    }

    @Override
    public void setHeaderHolder(int i, final RecommendHeadModel headModel, HeaderRecycleViewHolder viewHolder) {
        TextView headerText = viewHolder.getView(R.id.tv_head_title);
        TextView textView = viewHolder.getView(R.id.tv_circle_more);
        if (headModel != null && headModel.getHeadTitle() != null) {
            headerText.setText(headModel.getHeadTitle());
        } else {
            // A header with no model or no title shows a single space.
            headerText.setText(" ");
        }
        // With a null model the more link keeps whatever visibility the recycled view already had.
        if (headModel != null) {
            textView.setVisibility(headModel.isShowMore() ? View.VISIBLE : View.GONE);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler checks the model again because it is captured when the header
                // is bound, and that model may be null.
                if (listener != null && headModel != null) {
                    listener.onMoreClick(headModel);
                }
            }
        });
    }

    @Override
    public void setViewHolder(int i, int i2, int i3, final SubCircle subCircle, HeaderRecycleViewHolder viewHolder) {
        View view = viewHolder.getRootView();
        TextView nameText = viewHolder.getView(R.id.tv_circle_name);
        TextView joinNum = viewHolder.getView(R.id.tv_join_num);
        ImageView img = viewHolder.getView(R.id.img_circle);
        // A sub-circle with no inner circle shows a blank name and a join count of 0.
        nameText.setText(subCircle.getCircle() != null ? subCircle.getCircle().getName() : " ");
        long count = subCircle.getCircle() != null ? subCircle.getCircle().getJoinCount() : 0;
        // Example: a count of 0 gives "0人加入". A positive count is first formatted by
        // AppUtils.formatCount, and then the suffix is appended.
        joinNum.setText((count > 0 ? AppUtils.formatCount(subCircle.getCircle().getJoinCount()) : 0) + "人加入");
        if (subCircle.getCircle() != null && subCircle.getCircle().getMobileImage() != null && subCircle.getCircle().getMobileImage().getUrl() != null) {
            // The image corner radius is 3dp, converted to pixels with the application's display
            // metrics.
            ImageLoader.getInstance().displayImage(subCircle.getCircle().getMobileImage().getUrl(), img, AppUtils.circleDisplayOptions(AppUtils.dipToPxWithMetrics(MainApplication.getInstance().getResources().getDisplayMetrics(), 3.0F)));
        } else {
            // Cancelling first stops an earlier load from overwriting the placeholder on a reused
            // ImageView.
            ImageLoader.getInstance().cancelDisplayTask(img);
            img.setImageResource(R.drawable.circle_normal);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The inner circle is converted with Circle.parseCircle before it is handed to
                    // the listener.
                    listener.onItemClick(Circle.parseCircle(subCircle.getCircle()));
                }
            }
        });
    }

    /**
     * Returns -1 for every header, whatever its arguments are.
     */
    public int getNoneType(int i, int i2) {
        return -1;
    }


    public interface RecommendListener {
        void onMoreClick(RecommendHeadModel recommendHeadModel);

        void onItemClick(Circle circle);
    }
}

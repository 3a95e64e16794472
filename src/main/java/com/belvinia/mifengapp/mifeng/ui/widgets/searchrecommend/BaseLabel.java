/*
 * A small LinearLayout tile for one recommended circle: init inflates base_label_item into the
 * view and caches its image and two text children, and setData fills them from a
 * SearchRecommendedCircle. Both constructors store the context before calling init, because
 * inflation reads that field.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.searchrecommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.SearchRecommendedCircle;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class BaseLabel extends LinearLayout {

    private Context context;

    private ImageView imageView;
    private TextView titleView;
    private TextView countView;

    public BaseLabel(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BaseLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init(){
        LayoutInflater.from(context).inflate(R.layout.base_label_item, this);
        imageView = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.label1);
        countView = (TextView) findViewById(R.id.label2);
    }

    /**
     * Requires item and item.getCircle() to be non-null. The image is requested only when a mobile
     * image exists; otherwise imageView keeps whatever it showed before.
     */
    public void setData(SearchRecommendedCircle item){
        if (item.getCircle().getMobileImage() != null){
            ImageLoader.getInstance().displayImage(item.getCircle().getMobileImage().getUrl(), imageView);
        }
        titleView.setText(item.getCircle().getCircleName());
        // The count line prefers a positive join count with the joined suffix. Only when that
        // count is not positive does a positive subscription count win, with the following suffix.
        // Example: join 0 and subscriptions 1200 gives the formatted 1200 plus the following
        // suffix. When both counts are 0, the last branch shows the formatted join count 0.
        if (item.getCircle().getJoinCount() > 0){
            countView.setText(AppUtils.formatTenThousands(item.getCircle().getJoinCount())+"人加入");
        }else {
            if (item.getCircle().getSubscriptionCount() > 0) {
                countView.setText(AppUtils.formatTenThousands(item.getCircle().getSubscriptionCount()) + "人关注");
            }else {
                countView.setText(AppUtils.formatTenThousands(item.getCircle().getJoinCount())+"人加入");
            }
        }
    }
}

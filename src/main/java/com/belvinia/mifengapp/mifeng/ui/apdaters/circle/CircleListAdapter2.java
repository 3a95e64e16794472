/*
 * Backs a list of circles for one MyCircleType tab. updateCircles swaps in the list and the type,
 * and getView binds each row's avatar, name, count text and a join or follow button according to
 * that type. Rows are recycled through a CircleItemViewHolder kept as the view's tag. Button
 * clicks go to the listener from setActionListener, which is read at click time, so replacing it
 * also affects rows that are already bound. The button also carries its circle as tags (the plain
 * tag, join_tag or subscribe_tag) for whoever handles the click.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Crowd;
import com.belvinia.mifengapp.mifeng.models.entities.circle.MyCircleType;
import com.belvinia.mifengapp.mifeng.models.entities.profile.CircleCategory;
import com.belvinia.mifengapp.mifeng.ui.circle2.MyCircleFragment;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子列表
 */
public class CircleListAdapter2 extends BaseAdapter {

    private Context context;
    private List<Circle> circles;
    /**
     * Rounded display options are built once in the constructor, sized from the
     * voice_tip_volume_width dimension, and shared by every row.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Stays null until updateCircles is called; while it is null, neither type branch in getView
     * runs.
     */
    private MyCircleType circleType;
    private MyCircleFragment.OnCircleClickListener actionListener;


    public CircleListAdapter2(Context context) {
        this.context = context;
        this.circles = new ArrayList<Circle>();
        this.imageOptions = AppUtils.roundedDisplayOptions(context.getResources().getDimensionPixelSize(R.dimen.voice_tip_volume_width));
    }

    /**
     * The list is kept by reference, not copied, and null is accepted because getCount then
     * reports 0; clearCircles later empties this same caller-owned list.
     */
    public void updateCircles(List<Circle> circles, MyCircleType circleType) {
        this.circleType = circleType;
        this.circles = circles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return circles != null ? circles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getCircleAt(position);
    }

    /**
     * There is no bounds check, so a position outside 0..getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public Circle getCircleAt(int position) {
        return this.circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleItemViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.discover_item_tab_msg, null);
            holder = new CircleItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CircleItemViewHolder) convertView.getTag();
        }
        final Circle circle = getCircleAt(position);
        // Without an image, any pending load for this recycled ImageView is cancelled first, so an
        // older URL cannot finish later and replace the placeholder.
        if (circle.getMobileImage() != null){
            ImageLoader.getInstance().displayImage(circle.getMobileImage().getUrl(), holder.avatarView, imageOptions);
        }else{
            ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.circle_normal);
        }

        holder.titleView.setText(circle.getName());
        // Sets the default count text; the JOINCIRCLE branch overwrites it for circles that are
        // neither CircleCategory nor Crowd.
        holder.contentView.setText(circle.getCountString());
        // The button style depends only on isJoninOrFollow and is applied for every type: joined
        // or followed rows get grey text on a grey corner background, the others get the add
        // colour and follow background.
        holder.actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        holder.actionView.setTextColor(context.getResources().getColor(circle.isJoninOrFollow() ? R.color.gery_feed : R.color.discover_view_add_text));
        holder.actionView.setBackgroundResource(circle.isJoninOrFollow() ? R.drawable.tip_gery_corner : R.drawable.follow_corner);
        // On the join tab, CircleCategory and Crowd rows show a join button, and every other
        // circle hides the button and shows its join count instead.
        if (circleType == MyCircleType.JOINCIRCLE) {
            if (circle instanceof CircleCategory) {
                holder.actionView.setTag(circle);
                AppUtils.setVisibilityIfChanged(holder.actionView, View.VISIBLE);
                if (circle.isJoninOrFollow()) {
                    holder.actionView.setText("已加入");
                } else {
                    holder.actionView.setText("+加入");
                }
            } else if (circle instanceof Crowd) {
                holder.actionView.setTag(circle);
                AppUtils.setVisibilityIfChanged(holder.actionView, View.VISIBLE);
                if (circle.isJoninOrFollow()) {
                    holder.actionView.setText("已加入");
                } else {
                    holder.actionView.setText("+加入");
                }
            }else {
                StringBuffer count = new StringBuffer();
                long userCount = circle.getJoinCount();
                // A negative join count leaves the buffer empty, so the content text is cleared
                // rather than showing a count.
                if (userCount >= 0) {
                    count.append(AppUtils.formatTenThousands(userCount)).append("人加入");
                }
                holder.contentView.setText(count);
                AppUtils.setVisibilityIfChanged(holder.actionView, View.GONE);
            }
            // join_tag is set for every join-tab row, even when the button is hidden.
            holder.actionView.setTag(R.id.join_tag, circle);
        } else if (circleType == MyCircleType.FOLLOWCIRCLE) {
            // On the follow tab every row shows the button, whatever the subclass of the circle.
            AppUtils.setVisibilityIfChanged(holder.actionView, View.VISIBLE);
            if (circle.isJoninOrFollow()) {
                holder.actionView.setText("已关注");
            } else {
                holder.actionView.setText("+关注");
            }
            holder.actionView.setTag(R.id.subscribe_tag, circle);
        }
        // A new listener is made on each bind so that it captures the circle now shown; a recycled
        // row therefore never reports the circle it showed before.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActionListener() != null) {
                    getActionListener().onCircleClick(circle);
                }
            }
        });
        return convertView;
    }

    public void clearCircles() {
        // Calls clear on the list given to updateCircles, so the caller's list is emptied as well.
        this.circles.clear();
        notifyDataSetChanged();
    }

    /**
     * Finds the four child views once per inflated row, so rebinding a recycled row does not
     * search the view tree again.
     */
    class CircleItemViewHolder {

        private ImageView avatarView;
        private TextView titleView;
        private TextView contentView;
        private TextView actionView;

        public CircleItemViewHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.avater);
            titleView = (TextView) convertView.findViewById(R.id.title);
            contentView = (TextView) convertView.findViewById(R.id.content);
            actionView = (TextView) convertView.findViewById(R.id.add);
        }
    }

    public MyCircleFragment.OnCircleClickListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(MyCircleFragment.OnCircleClickListener actionListener) {
        this.actionListener = actionListener;
    }
}

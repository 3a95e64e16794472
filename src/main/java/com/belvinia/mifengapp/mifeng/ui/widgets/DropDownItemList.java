/*
 * Builds a vertical list of sections, each an optional inflated title header followed by a
 * four-column grid of circle items, and reports a tapped item's CircleListItem to an
 * ItemClickListener. Each item view stores its CircleListItem as its tag, and the click handlers
 * read it back from there. Grids are measured with an unbounded height so every row shows inside
 * this layout. The view also holds a preselected Circle that falls back to a FeedType.FRIEND
 * circle when none is given.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DropDownItemList extends LinearLayout implements View.OnClickListener {
    private LayoutInflater inflater;

    private ItemClickListener itemClickListener;

    /**
     * Filled only by setCircleItemList, as a copy; addSection renders the list passed to it, not
     * this one.
     */
    private List<CircleListItem> circleItemList = new ArrayList<>();

    /**
     * Raw pixels, not dp; used for this layout's padding and for both grid spacings.
     */
    private int itemPadding = 28;

    /**
     * Selected circle kept for callers; not null once setItemClickListener or setPreCircle has
     * run.
     */
    private Circle preCircle;

    private DisplayMetrics displayMetrics;

    /**
     * Read when a section's adapter is created; setCircleItemList sets it to true, and the
     * three-argument addSection sets it to its flag.
     */
    private boolean compactMode;

    public DropDownItemList(Context context) {
        this(context, null);
    }

    public DropDownItemList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownItemList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(context);
        displayMetrics = getContext().getResources().getDisplayMetrics();
        setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
    }

    /**
     * Also resets preCircle to the default friend circle, so calling this after setPreCircle
     * replaces the chosen circle.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        preCircle = new Circle(FeedType.FRIEND.name(), "朋友圈");
    }

    public Circle getPreCircle() {
        return preCircle;
    }

    public void setPreCircle(Circle circle) {
        // A null circle stands for the default friend circle.
        this.preCircle = (circle == null ? new Circle(FeedType.FRIEND.name(), "朋友圈") : circle);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            CircleListItem item = (CircleListItem) v.getTag();
            itemClickListener.onItemClick(item);
        }
    }

    public List<CircleListItem> getCircleItemList() {
        return circleItemList;
    }

    public void setCircleItemList(List<CircleListItem> circleItemList) {
        // Copies the entries, so later changes to the caller's list are not seen here; also
        // switches sections added later to compact styling.
        this.compactMode = true;
        this.circleItemList.clear();
        this.circleItemList.addAll(circleItemList);
    }

    public void addSection(String title, List<CircleListItem> circleItemList, boolean compactMode) {
        // compactMode is a single field; each section's adapter keeps the value it had when
        // the section was added, so later sections do not restyle earlier ones.
        this.compactMode = compactMode;
        addSection(title, circleItemList);
    }

    public void addSection(String title, List<CircleListItem> circleItemList) {
        // A null or empty title adds only the grid, with no header.
        if (StringUtils.isNotEmpty(title)) {
            View headerView = inflater.inflate(R.layout.drop_down_list_header, null);
            TextView titleTextView = (TextView) headerView.findViewById(R.id.title);
            titleTextView.setText(title);
            addView(headerView);
        }
        GridView gridView = new GridView(getContext()) {
            // Measure with an unbounded height so all rows are shown
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The size is shifted right by two because MeasureSpec keeps the mode in the top
                // two bits, leaving the largest size that still fits.
                int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, expandSpec);
            }
        };
        // The adapter holds the caller's list itself rather than a copy.
        gridView.setAdapter(new CircleItemAdapter(getContext(), circleItemList));
        gridView.setNumColumns(4);
        gridView.setVerticalSpacing(itemPadding);
        gridView.setHorizontalSpacing(itemPadding);
        addView(gridView);
    }

    private class CircleItemAdapter extends BaseAdapter {
        private Context context;
        private List<CircleListItem> items;
        private final boolean compactMode = DropDownItemList.this.compactMode;

        public CircleItemAdapter(Context context, List<CircleListItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getCircleItem(position);
        }

        public CircleListItem getCircleItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built on each call; convertView is not reused.
            TextView circleItemTextView = new TextView(context);
            final CircleListItem item = getCircleItem(position);
            circleItemTextView.setText(item.getCircle().getName());

            // Compact items use 11 sp grey text on a grey background and a 34 dp minimum height;
            // the others use 12 sp title-coloured text and 38 dp.
            if (compactMode) {
                circleItemTextView.setTextColor(getResources().getColor(R.color.c777777));
                circleItemTextView.setGravity(Gravity.CENTER);
                circleItemTextView.setTextSize(11.0f);
                circleItemTextView.setBackgroundResource(R.drawable.publish_background_grey);
            } else {
                circleItemTextView.setTextColor(getResources().getColor(R.color.title_color));
                circleItemTextView.setGravity(Gravity.CENTER);
                circleItemTextView.setTextSize(12.0f);
                circleItemTextView.setBackgroundResource(R.drawable.bj_guanzhu);
            }
            circleItemTextView.setTag(item);
            if (item != null) {
                // Adds the item's status icon to the right of the text.
                circleItemTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.getStatus().getIconResId(), 0);
                circleItemTextView.setTag(item);
            }
            int itemHeight = AppUtils.dipToPxWithMetrics(displayMetrics, compactMode ? 34.0f : 38.0f);
            circleItemTextView.setMinHeight(itemHeight);
            // Each item gets its own listener that reads the item back from the view's tag.
            circleItemTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        CircleListItem item = (CircleListItem) v.getTag();
                        itemClickListener.onItemClick(item);
                    }
                }
            });
            return circleItemTextView;
        }
    }

    public interface ItemClickListener {
        void onItemClick(CircleListItem circleItem);
    }
}

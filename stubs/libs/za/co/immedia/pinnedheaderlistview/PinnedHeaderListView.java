// Stand-in for JimiSmith's PinnedHeaderListView library (za.co.immedia.pinnedheaderlistview.PinnedHeaderListView):
// a ListView over a SectionedBaseAdapter that keeps the current section's header drawn at the top, pushed up
// by the next header, and reports clicks by section and position.
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /** The pinned header view currently drawn, or null. */
    protected View mCurrentHeader;

    private OnScrollListener scrollListener;
    private boolean pinHeaders = true;
    private int currentSection = -1;
    private int currentHeaderType = -1;
    private float headerOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    public void setPinHeaders(boolean pinHeaders) {
        this.pinHeaders = pinHeaders;
        if (!pinHeaders) {
            mCurrentHeader = null;
        }
        invalidate();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    static SectionedBaseAdapter sectionedAdapter(ListAdapter adapter) {
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        SectionedBaseAdapter adapter = sectionedAdapter(getAdapter());
        int position = firstVisibleItem - getHeaderViewsCount();
        if (!pinHeaders || adapter == null || visibleItemCount == 0 || position < 0
                || position >= adapter.getCount()) {
            mCurrentHeader = null;
            headerOffset = 0;
            invalidate();
            return;
        }
        int section = adapter.sectionOf(position);
        int headerType = adapter.getSectionHeaderViewType(section);
        View reuse = headerType == currentHeaderType ? mCurrentHeader : null;
        mCurrentHeader = adapter.getSectionHeaderView(section, reuse, this);
        currentSection = section;
        currentHeaderType = headerType;
        layoutHeader(mCurrentHeader);

        headerOffset = 0;
        int headerHeight = mCurrentHeader.getMeasuredHeight();
        for (int i = 1; i < visibleItemCount; i++) {
            int next = position + i;
            if (next >= adapter.getCount()) {
                break;
            }
            if (adapter.isSectionHeader(next)) {
                View child = getChildAt(i);
                if (child != null && child.getTop() < headerHeight) {
                    headerOffset = child.getTop() - headerHeight;
                }
                break;
            }
        }
        invalidate();
    }

    private void layoutHeader(View header) {
        if (header.isLayoutRequested() || header.getWidth() != getWidth()) {
            int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightSpec;
            if (header.getLayoutParams() != null && header.getLayoutParams().height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(header.getLayoutParams().height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinHeaders && mCurrentHeader != null) {
            int saved = canvas.save();
            canvas.translate(getPaddingLeft(), headerOffset);
            canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
            mCurrentHeader.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }

    /**
     * Click listener that receives the section and the position inside it; a click on a section header goes
     * to onSectionClick.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
            int position = rawPosition;
            if (parent instanceof ListView) {
                position -= ((ListView) parent).getHeaderViewsCount();
            }
            SectionedBaseAdapter adapter = sectionedAdapter((ListAdapter) parent.getAdapter());
            if (adapter == null || position < 0 || position >= adapter.getCount()) {
                return;
            }
            int section = adapter.sectionOf(position);
            int inSection = adapter.positionInSectionOf(position);
            if (inSection < 0) {
                onSectionClick(parent, view, section, id);
            } else {
                onItemClick(parent, view, section, inSection, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }
}

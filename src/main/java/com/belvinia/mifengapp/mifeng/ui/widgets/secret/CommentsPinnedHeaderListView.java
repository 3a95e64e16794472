package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class CommentsPinnedHeaderListView extends PinnedHeaderListView {
    private OnCommentSectionHeaderClickListener listener;

    public CommentsPinnedHeaderListView(Context context) {
        super(context);
    }

    public CommentsPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommentsPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Intercepts only ACTION_DOWN inside the visible pinned view mCurrentHeader, and only while a listener is
     * set. Targets are tested in order: header, author, sort container, list head. The first hit
     * consumes the event, so the list starts no scroll or item click. A hit on the list head is
     * swallowed with no callback.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        if (listener != null && mCurrentHeader != null && mCurrentHeader.getVisibility() == View.VISIBLE){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isTouchInside(mCurrentHeader, event) && mCurrentHeader instanceof ViewGroup && ((ViewGroup) mCurrentHeader).getChildCount() >= 1){
                        final View header = mCurrentHeader.findViewById(R.id.header);
                        final View author = mCurrentHeader.findViewById(R.id.author);
                        final View sortContainer = mCurrentHeader.findViewById(R.id.sort_container);
                        final View commentListHead = mCurrentHeader.findViewById(R.id.ll_comment_list_head);
                        if (isTouchInside(header, event)){
                            listener.onHeaderClick(header);
                            return true;
                        }else if (isTouchInside(author, event)){
                            listener.onAuthorClick(author);
                            return true;
                        }else if (isTouchInside(sortContainer, event)){
                            listener.onSortClick(sortContainer);
                            return true;
                        }else if (isTouchInside(commentListHead, event)){
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Bounds are inclusive on every edge, and a null view counts as a miss. The view's edges are
     * its position within its own parent.
     */
    private static boolean isTouchInside(View v, MotionEvent evt) {
        if (v != null) {
            int x0 = v.getLeft();
            int y0 = v.getTop();
            int x1 = v.getRight();
            int y1 = v.getBottom();

            return !(evt.getX() < x0 || evt.getX() > x1 || evt.getY() < y0 || evt.getY() > y1);
        }
        return false;
    }

    public void setOnCommentSectionHeaderClickListener(OnCommentSectionHeaderClickListener listener){
        this.listener = listener;
    }

    /**
     * Needs mCurrentHeader to be a ViewGroup with at least two children, which is stricter than the one-child
     * check before dispatching clicks.
     */
    public boolean hasPinnedHeader(){
        return mCurrentHeader == null ? false : mCurrentHeader instanceof ViewGroup && ((ViewGroup) mCurrentHeader).getChildCount() > 1;
    }

    public interface OnCommentSectionHeaderClickListener{
        void onHeaderClick(View view);
        void onAuthorClick(View view);
        void onSortClick(View view);
    }
}

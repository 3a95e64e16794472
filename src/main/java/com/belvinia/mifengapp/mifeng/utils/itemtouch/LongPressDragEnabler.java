package com.belvinia.mifengapp.mifeng.utils.itemtouch;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Touch callback that allows drag reordering in every layout and never allows swiping.
 */
public class LongPressDragEnabler extends android.support.v7.widget.a.a_2.a_3 {

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        final int dragFlags;
        final int swipeFlags;
        final RecyclerView.i layoutManager = recyclerView.getLayoutManager();
        // Grid layouts can move items in all four directions, while linear lists move them only
        // vertically.
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            // up, down, left and right
            dragFlags = 15;
            swipeFlags = 0;
        } else {
            // up and down
            dragFlags = 3;
            swipeFlags = 0;
        }
        // Swipe flags are zero in both branches, so no item can be swiped away.
        return b(dragFlags, swipeFlags);
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.w source, RecyclerView.w target) {
        if (source.h() != target.h()) {
            return false;
        }

        // Adapters that do not implement ItemMoveCallback are not told of the move, but true is
        // still returned.
        if (recyclerView.getAdapter() instanceof ItemMoveCallback) {
            ((ItemMoveCallback) recyclerView.getAdapter()).onItemMove(source.e(), target.e());
        }

        return true;
    }

    @Override
    public void a(RecyclerView.w viewHolder, int direction) {}

    @Override
    public void b(RecyclerView.w viewHolder, int actionState) {
        // Only a non-zero state selects the holder; the highlight is cleared in d() through
        // onItemClear.
        if (actionState != 0) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.b(viewHolder, actionState);
    }

    @Override
    public void d(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }

        super.d(recyclerView, viewHolder);
    }

}

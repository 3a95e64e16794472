package com.belvinia.mifengapp.mifeng.utils.itemtouch;

/**
 * Implemented by adapters that reorder their data when LongPressDragEnabler reports a move.
 */
public interface ItemMoveCallback {

    /**
     * Called when an item has been dragged far enough to trigger a move.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition The resolved position of the moved item.
     */
    void onItemMove(int fromPosition, int toPosition);

}

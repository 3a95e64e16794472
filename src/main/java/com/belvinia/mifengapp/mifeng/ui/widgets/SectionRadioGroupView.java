/*
 * A vertical section list that keeps its own registry of radio rows. selectItem marks the given
 * row as selected and clears every other registered row.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class SectionRadioGroupView extends SectionListView {

    private List<SectionRadioItemView> items = new ArrayList<>();

    private SectionRadioItemView selectedItem;

    public SectionRadioGroupView(Context context) {
        this(context, null);
    }

    public SectionRadioGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionRadioGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addItem(SectionRadioItemView item){
        // Duplicates are ignored. Registering a row does not add it as a child view.
        if (!items.contains(item)){
            items.add(item);
        }
    }

    public void selectItem(SectionRadioItemView item){
        // Selecting the current item again does nothing. Passing null, or a row that was never
        // registered, clears every registered row.
        if (selectedItem != item){
            selectedItem = item;
            for (SectionRadioItemView itemView : items){
               itemView.setItemSelected(itemView == item);
            }
        }

    }
}

/*
 * Fills one page of the built-in emoticon grid with 21 cells taken from a list of emoticon ids.
 * Each cell is an icon resolved by EmoticonHelper, an empty placeholder, or, in the last cell, a
 * delete button. getItemViewType picks the kind and getView builds it. setMode, chained from the
 * pager, makes the page count its filled cells by the recent ids held in EmoticonHelper rather
 * than by its own list.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.emoticon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;

import java.util.List;

public class EmoticonGridAdapter extends BaseAdapter {


    private List<Integer> emoticonIds;
    private LayoutInflater inflater;
    private AbsListView.LayoutParams itemLayoutParams;
    private Context context;
    private int mode;


    public EmoticonGridAdapter(Context context, List<Integer> emoticonIds, int itemWidth) {
        this.context = context;
        this.emoticonIds = emoticonIds;
        this.inflater = LayoutInflater.from(context);
        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
    }

    @Override
    public int getCount() {
        // Always 21 cells; with the 7 columns RecentEmoticonPagerAdapter sets, that is 3 rows, and
        // the last cell is the delete button.
        return 21;
    }

    @Override
    public Object getItem(int position) {
        return getEmoticonId(position);
    }

    public Integer getEmoticonId(int position) {
        // -1 marks a position past the end of the id list.
        return position < emoticonIds.size() ? emoticonIds.get(position) : Integer.valueOf(-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the list and below 20 give placeholders (1), and position 20 gives the
        // delete cell (2). With 5 ids, positions 0–4 are emoticons, 5–19 are placeholders and 20
        // is delete.
        int viewType = 0;
        // mode 1 sizes the grid by the recently used emoticons
        if (getMode() == 1) {
            // In mode 1 the recent ids' count, not this page's list, decides which cells are
            // emoticons.
            if (position >= EmoticonHelper.getRecentIds().size()) {
                if (position < 20){
                    viewType = 1;
                }else{
                    viewType =   2;
                }
            }
        } else {
            if (position >= emoticonIds.size()) {
                if (position < 20){
                    viewType = 1;
                }else{
                    viewType =   2;
                }
            }
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three types above, so recycled views are handed back only to cells of the
        // same kind.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemViewType(position) == 0 ? createEmoticonView(position, convertView, parent) : 2 == getItemViewType(position) ? createDeleteView(position, convertView, parent) : createPlaceholderView(position, convertView, parent);
    }

    private View createEmoticonView(int position, View convertView, ViewGroup parent) {
        // Inflated anew on each call instead of reusing convertView.
        View v = inflater.inflate(R.layout.emoticon_item, null);
        v.setLayoutParams(itemLayoutParams);
        int emoticonId = getEmoticonId(position);
        ImageView imageView = (ImageView) v.findViewById(R.id.emoticon_img);
        // The id is stored as the image view's tag so it can be read back from the view.
        imageView.setTag(Integer.valueOf(emoticonId));
        imageView.setImageResource(EmoticonHelper.getEmoticonIcon(emoticonId));
        return v;
    }

    private View createPlaceholderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new View(context);
            convertView.setLayoutParams(itemLayoutParams);
        }
        return convertView;
    }

    private View createDeleteView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.delete_emoticon_item, null);
            convertView.setLayoutParams(itemLayoutParams);
        }
        return convertView;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns this so the call can be chained.
     */
    public EmoticonGridAdapter setMode(int mode) {
        this.mode = mode;
        return this;
    }

}

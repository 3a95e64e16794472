/*
 * Fills one page of a custom emoticon grid with 8 cells. Each cell is an emoticon image, an empty
 * placeholder or a delete cell: getItemViewType picks the kind and getView calls the matching
 * create method. Emoticons of type -1 show a fixed add icon, and the others load their thumbnail
 * through the shared ImageLoader. A long press on a normal emoticon shows its preview in an
 * EmoticonPopup above the cell, and the touch listener dismisses that popup when the finger lifts
 * or the gesture is cancelled.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.emoticon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.CustomEmoticon;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.widgets.emoticon.EmoticonPopup;

import java.util.List;

public class CustomEmoticonGridAdapter extends BaseAdapter {


    private List<CustomEmoticon> emoticons;
    private LayoutInflater inflater;
    /**
     * Square cell size shared by all three cell kinds, so every cell has the same width and
     * height.
     */
    private AbsListView.LayoutParams itemLayoutParams;
    private Context context;
    /**
     * Read through getMode; only the value 1 makes getItemViewType count filled cells by the
     * recent ids, and any other value uses the emoticon list.
     */
    private int mode;

    public CustomEmoticonGridAdapter(Context context, List<CustomEmoticon> emoticons, int itemWidth) {
        this.context = context;
        this.emoticons = emoticons;
        this.inflater = LayoutInflater.from(context);
        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
    }

    @Override
    public int getCount() {
        // Every page reports 8 cells whatever the list length; cells past the end of the list are
        // not emoticon cells.
        return 8;
    }

    @Override
    public Object getItem(int position) {
        // Null past the end of the list; only type-0 cells read their item, and in the default
        // mode those positions lie inside the list.
        return position < emoticons.size() ? emoticons.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is an emoticon, 1 a placeholder and 2 the delete cell. With 3 emoticons in the
        // default mode, positions 0–2 give 0 and 3–7 give 1; a position of 8 or more would give 2.
        int viewType = 0;
        // mode 1 sizes the grid by the recently used emoticons
        if (getMode() == 1) {
            if (position >= EmoticonHelper.getRecentIds().size()) {
                if (position < 8){
                    viewType = 1;
                }else {
                    viewType = 2;
                }
            }
        } else {
            if (position >= emoticons.size()) {
                if (position < 8){
                    viewType = 1;
                }else {
                    viewType = 2;
                }
            }
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns, so the grid only hands a recycled
        // convertView back to a cell of the same kind.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemViewType(position) == 0 ? createEmoticonView(position, convertView, parent) : 2 == getItemViewType(position) ? createDeleteView(position, convertView, parent) : createPlaceholderView(position, convertView, parent);
    }

    private View createEmoticonView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on each call instead of reusing convertView, so the listeners
        // below are bound to this cell's emoticon.
        View v = inflater.inflate(R.layout.custom_emoticon_item, null);
        v.setLayoutParams(itemLayoutParams);
        final CustomEmoticon emoticon = (CustomEmoticon) getItem(position);
        final ImageView imageView = (ImageView) v.findViewById(R.id.emoticon_img);
        if (emoticon.getType() == -1) {
            imageView.setImageResource(R.drawable.ico_tianjia_biaoqing);
        } else {
            ImageLoader.getInstance().displayImage(emoticon.getThumbnail().getUrl(), imageView);
        }
        imageView.setTag(emoticon);
        // One popup per cell, shared by both listeners so the touch listener can dismiss what the
        // long press showed.
        final EmoticonPopup popup = new EmoticonPopup(context);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (emoticon.getType() != -1) {
                    popup.loadEmoticon(emoticon.getPreviewThumbnail().getUrl());
                    popup.showAbove(imageView);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean consumed = false;
                // Add-icon cells (type -1) never show a popup, so their touches pass through.
                if (emoticon.getType() == -1)
                    return false;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // A lift or cancel is consumed only when it closes a shown preview; every
                        // other touch stays unconsumed.
                        if (popup != null && popup.isShowing()) {
                            popup.dismiss();
                            consumed = true;
                        }
                        break;
                    }
                }
                return consumed;
            }
        });
        return v;
    }

    private View createPlaceholderView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView only arrives here for the same view type, so it is already a
        // sized placeholder.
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

}

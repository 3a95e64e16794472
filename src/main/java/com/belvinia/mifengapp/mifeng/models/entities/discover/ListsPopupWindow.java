/*
 * Shows a dropdown popup that lists HotType entries, marks the selected one and reports choices to
 * a listener. The anonymous adapter reads hotTypes and curIndex to draw each row. Clicking a row
 * stores its position in curIndex, calls typeChange with that entry and index, then dismisses the
 * popup. Every dismiss also calls the listener's dimiss. setCurIndex lets the owner move the mark
 * from outside and redraws the list.
 */
package com.belvinia.mifengapp.mifeng.models.entities.discover;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.hot.HotType;

import java.util.ArrayList;

public class ListsPopupWindow extends PopupWindow {
    private Context mContext;

    private ArrayList<HotType> hotTypes = null;
    private ListView listView;
    private View contentView;
    /**
     * Position of the marked row; the default 0 marks the first entry until it is changed.
     */
    private int curIndex = 0;
    /**
     * Used as a raw type, so typeChange receives the HotType as a plain Object argument. The
     * listener must be non-null, because both the click handler and dismiss call it.
     */
    private ListsPopupWindow.TypeChangeListner typeChangeListner;

    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated, and its views are cached in a ViewHolder
            // tag, only when convertView is null; otherwise the cached holder is reused.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_main_list, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.layoutCategor = (LinearLayout) convertView.findViewById(R.id.layout_categories);
                holder.tvPoint = (TextView) convertView.findViewById(R.id.tv_notice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HotType type = getItem(position);
            holder.titleText.setText(type.getTitle());
            TextPaint tp = holder.titleText.getPaint();
            // The selected entry shows the marker and a bold title
            if (position == curIndex) {
                holder.tvPoint.setVisibility(View.VISIBLE);
                tp.setFakeBoldText(true);
            } else {
                // A recycled row may still show the earlier mark, so both the marker and the bold
                // paint are reset explicitly; INVISIBLE keeps the marker's layout space.
                holder.tvPoint.setVisibility(View.INVISIBLE);
                tp.setFakeBoldText(false);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // hotTypes must be non-null while the list is shown. The field refers to the caller's
            // list, so later changes to that list appear after notifyDataSetChanged.
            return hotTypes.size();
        }

        @Override
        public HotType getItem(int position) {
            return hotTypes.get(position);
        }
    };

    public ListsPopupWindow(final Context mContext, final ArrayList<HotType> hotTypes, ListsPopupWindow.TypeChangeListner typeChangeListner) {
        super(mContext);
        this.mContext = mContext;
        this.typeChangeListner = typeChangeListner;
        this.hotTypes = hotTypes;

        contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_list, null);
        setContentView(contentView);

        // Wrap-content sizing with a focusable, outside-touchable window lets a touch outside the
        // popup close it.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        this.update();
        // A zero ARGB value gives a fully transparent background drawable.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recorded before dismissal, so later renders of this popup's list mark the chosen
                // row.
                curIndex = position;
                // Reads the constructor parameter, which is the same list object as the hotTypes
                // field.
                ListsPopupWindow.this.typeChangeListner.typeChange(hotTypes.get(position), position);
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Every close goes through here, whether from a row click or a touch outside, so the
        // listener's dimiss runs after each close once the popup is hidden.
        super.dismiss();
        typeChangeListner.dimiss();
    }

    @Override
    public void showAsDropDown(View parent, int xoff, int yoff) {
        // Passes straight through to PopupWindow with the same offsets.
        super.showAsDropDown(parent, xoff, yoff);
    }

    class ViewHolder {
        LinearLayout layoutCategor;
        TextView titleText;
        TextView tvPoint;
    }

    /**
     * Redraws the rows so the marker moves. An index outside the list matches no position, so no
     * row is marked.
     */
    public void setCurIndex(int index) {
        this.curIndex = index;
        adapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the owner: typeChange receives the picked entry and its position, and dimiss
     * runs on every close.
     */
    public interface TypeChangeListner <T>{
        void typeChange(T type, int index);
        void dimiss();
    }
}

/*
 * Lists every VoiceAudition constant in declaration order as a text option and highlights the one
 * at the selected index. setSelectedIndex stores the index and redraws, and each row is then
 * styled as selected or not.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.chat;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.VoiceAudition;

public class VoiceAuditionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    //需要选中的标记
    private int selectedIndex;

    public VoiceAuditionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * selectedIndex starts at 0, so the first constant is highlighted until this is called. An
     * index outside the list highlights no row.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return VoiceAudition.values().length;
    }

    @Override
    public Object getItem(int position) {
        return getAudition(position);
    }

    public VoiceAudition getAudition(int position) {
        return VoiceAudition.values()[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_voice_audition_option, parent, false);
            // The description TextView is kept as the tag so recycled rows skip the lookup.
            convertView.setTag(convertView.findViewById(R.id.voice_audition_desc));
        }
        VoiceAudition audition = getAudition(position);
        String desc = audition.desc();
        TextView descView = (TextView) convertView.getTag();
        descView.setText(desc);
        // The selected row gets 16dip text, in the normal color for DEFAULT and the change color
        // for any other constant. Other rows get 12dip text in the desc color. Both branches set
        // size and color so recycled rows lose any earlier styling.
        if (this.selectedIndex == position) {
            descView.setTextSize(COMPLEX_UNIT_DIP, 16);
            int color = audition == VoiceAudition.DEFAULT ? R.color.voice_audition_normal : R.color.voice_audition_change;
            descView.setTextColor(context.getResources().getColor(color));
        } else {
            descView.setTextSize(COMPLEX_UNIT_DIP, 12);
            descView.setTextColor(context.getResources().getColor(R.color.voice_audition_desc));
        }
        return convertView;
    }
}

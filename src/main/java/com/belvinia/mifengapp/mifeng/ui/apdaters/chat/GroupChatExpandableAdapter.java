/*
 * Shows group chats in collapsible sections from a SectionMap. The map's headers become group rows
 * and its per-section lists become child rows. setSections swaps in the whole map and redraws.
 * Group rows show the header with its child count and an arrow icon, while child rows are bound
 * through a reused GroupChatItemView kept as the row's tag.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.SectionMap;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.ui.GroupChatItemView;

public class GroupChatExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Starts as an empty map. setSections may replace it with null, which the count methods treat
     * as no groups and no children.
     */
    private SectionMap<String, GroupChat> sections = new SectionMap<String, GroupChat>();

    @Override
    public int getGroupCount() {
        return sections == null ? 0 : sections.count();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section whose data is null counts as having no children.
        return sections != null && sections.getData(groupPosition) != null ? sections.getData(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections.getHeader(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sections.getData(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are all 0 and hasStableIds is false, so the list cannot use ids to
        // tell rows apart.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHeaderHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_chat_list_item_head,parent,false);
            holder = new GroupHeaderHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (GroupHeaderHolder) convertView.getTag();
        }
        // The title is the header followed by the child count, e.g. header "Work" with 3 chats
        // shows "Work(3)".
        holder.titleView.setText(sections.getHeader(groupPosition) +"("+ getChildrenCount(groupPosition)+")");
        // An empty group always shows the shouqi icon, even when expanded. A non-empty group shows
        // zhankai when expanded and shouqi when not.
        if(getChildrenCount(groupPosition)==0){
            holder.arrowView.setImageResource(R.drawable.ico_list_shouqi);
        }else{
            if(isExpanded){
                holder.arrowView.setImageResource(R.drawable.ico_list_zhankai);
            }else{
                holder.arrowView.setImageResource(R.drawable.ico_list_shouqi);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GroupChatItemView itemView;
        if(convertView == null){
            // Child rows use GroupChatItemView with false as the second argument. The item view
            // object itself is the row's tag so it can be fetched again on reuse.
            itemView = new GroupChatItemView(parent.getContext(),false);
            convertView = itemView.getItemView();
            convertView.setTag(itemView);
        }else{
            itemView = (GroupChatItemView) convertView.getTag();
        }
        GroupChat chat = (GroupChat) getChild(groupPosition,childPosition);
        // Compact mode is reset on every bind so a recycled view never keeps a different setting.
        itemView.setCompactMode(false);
        itemView.bindGroupChat(chat);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    /**
     * Keeps the given map itself rather than a copy.
     */
    public void setSections(SectionMap<String, GroupChat> sections) {
        this.sections = sections ;
        notifyDataSetChanged();
    }

    class GroupHeaderHolder{

        private TextView titleView;

        private ImageView arrowView;


        public GroupHeaderHolder(View view){
            titleView = (TextView) view.findViewById(R.id.tv_group);
            arrowView = (ImageView) view.findViewById(R.id.img_group);
        }
    }
}

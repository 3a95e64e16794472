/*
 * Feeds a pinned-header sectioned list of group chats from a SectionMap, with one header row per
 * section key and one GroupChatItemView row per chat. setSections swaps in the whole map.
 * updateChat and removeChat change the map's section lists in place, matching chats by chat id,
 * and then redraw. Header views keep their title TextView as the plain tag, while item views keep
 * their GroupChatItemView under the holder_tag key.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.chat;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.SectionMap;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.ui.GroupChatItemView;

import java.util.List;

/**
 * Group chats in sections with pinned section headers. getSectionCount() returns the section count and getCountForSection(int)
 * the chat count of one section.
 */
public class PinnedGroupChatAdapter extends za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter {

    private LayoutInflater inflater;
    private SectionMap<String, GroupChat> sections;
    private Context context;

    public PinnedGroupChatAdapter(Context context, DisplayMetrics displayMetrics) {
        this.inflater = LayoutInflater.from(context);
        this.sections = new SectionMap<String, GroupChat>();
        this.context = context;
    }

    public void setSections(SectionMap<String, GroupChat> sections){
        this.sections = sections;
        notifyDataSetChanged();
    }

    /**
     * Replaces, at the same index, the first chat whose chat id matches the given chat's, scanning
     * sections in order. If none matches, nothing changes and no redraw happens.
     */
    public void updateChat(GroupChat chat) {
        int totalCount = getSectionCount();
        outer:
        for(int i = 0;i<totalCount;i++){
            List<GroupChat> sessions = sections.getData(i);
            for (GroupChat session : sessions) {
                if (org.apache.commons.lang.StringUtils.equals(session.getChatId(), chat.getChatId())) {
                    int index = sessions.indexOf(session);
                    sessions.set(index, chat);
                    notifyDataSetChanged();
                    // The labeled break leaves both loops after the first match, so later
                    // duplicates are not replaced.
                    break outer;
                }
            }
        }

    }

    /**
     * Removes only the first chat with a matching chat id. Chats with the same id later in the
     * scan stay.
     */
    public void removeChat(GroupChat chat) {
        int totalCount = getSectionCount();
        outer:
        for(int i = 0;i<totalCount;i++){
            List<GroupChat> sessions = sections.getData(i);
            for (GroupChat session : sessions) {
                if (org.apache.commons.lang.StringUtils.equals(session.getChatId(), chat.getChatId())) {
                    sessions.remove(session);
                    notifyDataSetChanged();
                    // Leaving both loops right after the removal is required, since advancing a
                    // for-each iterator after a structural change fails fast in the standard
                    // java.util lists.
                    break outer;
                }
            }
        }
    }

    public GroupChat getChatItem(int groupPosition, int childPosition) {
        // Both positions must be in range, since the section list and the chat are read without
        // checks.
        return sections.getData(groupPosition).get(childPosition);
    }

	@Override
	public int getSectionCount() {
		return sections.count();
	}

	@Override
	public int getCountForSection(int groupPosition) {
		return sections.count(groupPosition);
		
	}
    
    @Override
    public Object getItem(int groupPosition, int childPosition) {
        return getChatItem(groupPosition, childPosition);
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        // All item ids are 0.
        return 0;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        GroupChatItemView itemView;
        if (convertView == null) {
            // Item rows use GroupChatItemView with true as the second argument, and each row is
            // kept under the holder_tag key for reuse.
            itemView = new GroupChatItemView(context,true);
            convertView = itemView.getItemView();
            convertView.setTag(R.id.holder_tag,itemView);
        }else{
            itemView = (GroupChatItemView) convertView.getTag(R.id.holder_tag);
        }
        GroupChat chat = getChatItem(groupPosition, childPosition);
        itemView.setCompactMode(false);
        itemView.bindGroupChat(chat);
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        if(convertView== null){
            convertView = inflater.inflate(R.layout.pinned_header_group_list_view, parent, false);
            // The header TextView is found once and kept as the tag, so recycled headers skip the
            // lookup.
            convertView.setTag(convertView.findViewById(R.id.header));
        }
    	
    	((TextView)convertView.getTag()).setText(sections.getHeader(groupPosition));

        return convertView;
    }

}

/*
 * Backs a ListView of nearby users, one row per NearbyUser showing a gender icon as avatar, a
 * description, a distance and a relative last-active time. getView reuses convertView and keeps
 * its view holder under the R.id.holder_tag key, because the plain tag is overwritten with the
 * bound user on every call. setUsers swaps the list and refreshes the rows.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.NearbyUser;
import com.belvinia.mifengapp.mifeng.models.entities.circle.GenderType;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NearbyUserAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<NearbyUser> users;

    public NearbyUserAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
        this.users = new ArrayList<>();
    }

    public void setUsers(List<NearbyUser> users) {
        // Stores the given list by reference; a null list would make getCount throw.
        this.users = users;
        notifyDataSetChanged();
    }

    public List<NearbyUser> getUsers() {
        return users;
    }

    @Override
    public int getCount(){
        return users.size();
    }

    @Override
    public NearbyUser getItem(int position){
        return getUser(position);
    }

    public NearbyUser getUser(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position){
        // The row id is simply the position, so an id does not follow a user when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        NearbyUserViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.nearby_user_list_item, parent, false);
            holder = new NearbyUserViewHolder(convertView);
            // The keyed tag keeps the holder apart from the unkeyed tag, which receives the bound
            // user further down.
            convertView.setTag(R.id.holder_tag, holder);
        }else{
            holder = (NearbyUserViewHolder) convertView.getTag(R.id.holder_tag);
        }
        NearbyUser user = getUser(position);
        // The avatar is a gender icon chosen through GenderType and set as the background; no
        // remote image is loaded.
        holder.avatar.setBackgroundResource(GenderType.valueOfGender(user.getGender()).genderIcon());
        holder.intro.setText(user.getDescription());
        holder.distance.setText(user.getDistance());
        // A null last-active time sets null text, which clears any time left over from a recycled
        // row.
        holder.time.setText(user.getLastActiveTime() != null ? AppUtils.formatRelativeTime(user.getLastActiveTime()) : null);
        convertView.setTag(user);
        return convertView;
    }

    private class NearbyUserViewHolder {
        private ImageView avatar;
        private TextView intro;
        private TextView distance;
        private TextView time;

        public NearbyUserViewHolder(View convertView){
            avatar = (ImageView) convertView.findViewById(R.id.avatar);
            intro = (TextView) convertView.findViewById(R.id.intro);
            distance = (TextView) convertView.findViewById(R.id.distance);
            time = (TextView) convertView.findViewById(R.id.time);
        }
    }
}

/*
 * Shows incoming friend applications in a plain list, one row each. replaceApplications copies the
 * given list into the adapter's own list and refreshes. getView binds each application to a new
 * ShowFriendItemView together with the activity's action listener, and a tap on the row opens the
 * applicant's user center.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.f;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvinia.mifengapp.mifeng.models.entities.friend.ApplicationStatus;
import com.belvinia.mifengapp.mifeng.models.entities.friend.Applications;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.NewFriendsActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.friend.ShowFriendItemView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendApplicationAdapter extends BaseAdapter {

    private Context context;
    private List<Applications> applications;
    private Set<String> ids;
    private NewFriendsActivity.ApplicationActionListener listener;
    private ImageView currentImage;

    public FriendApplicationAdapter(Context context, NewFriendsActivity.ApplicationActionListener listener) {
        this.context = context;
        applications = new ArrayList<Applications>();
        ids = new HashSet<String>();
        this.listener = listener;
    }

    public void replaceApplications(List<Applications> newApplications) {
        // The list is cleared and refilled rather than replaced, so later changes to
        // newApplications do not reach the adapter.
        applications.clear();
        applications.addAll(newApplications);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return applications.size();
    }

    @Override
    public Object getItem(int position) {
        return getApplication(position);
    }

    public Applications getApplication(int position) {
        return applications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Feed.FeedItemType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is built on every call; convertView is not reused.
        View view = new ShowFriendItemView(context);
        // Declared final so that the click listener below captures the application shown in this
        // row.
        final Applications application = getApplication(position);
        ((ShowFriendItemView) view).bindApplication(application, listener);
        currentImage = ((ShowFriendItemView) view).getImage();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode passed is 0 while the application's status is still WAITING and 1 for
                // any other status. For example, a pending application opens the user center with
                // 0.
                UserCenterActivity.launchForUser(context, application.getUserId(), application.getStatus() == ApplicationStatus.WAITING ? 0 : 1);
            }
        });

        return view;
    }
}

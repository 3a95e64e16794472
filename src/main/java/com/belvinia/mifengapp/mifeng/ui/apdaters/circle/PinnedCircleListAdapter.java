/*
 * Fills a pinned-header list from a SectionMap: addSection appends a header with its circles and
 * clearSections resets everything, and each call refreshes the list. Rows in section 0 get join or
 * leave actions and rows in section 1 an unfollow action. The button stores the circle under
 * join_tag or subscribe_tag, clearing the other, so the one shared actionClickListener can tell
 * which action was tapped. The header of section 1 is wrapped in a notice that either asks for
 * circle suggestions about the user's organization or links to setting one.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.SectionMap;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Crowd;
import com.belvinia.mifengapp.mifeng.models.entities.profile.CircleCategory;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.CircleFeedbackActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * 圈子列表
 */
public class PinnedCircleListAdapter extends SectionedBaseAdapter {

    private Context context;
    private SectionMap<String, Circle> sections;
    private LayoutInflater inflater;
    /**
     * Attached once to each newly inflated action button; the handler has to read the row's circle
     * from the button tags, because the listener itself never changes.
     */
    private View.OnClickListener actionClickListener;

    public PinnedCircleListAdapter(Context context,View.OnClickListener actionClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sections = new SectionMap<String, Circle>();
        this.actionClickListener = actionClickListener;
    }

    public void addSection(String header, List<Circle> data) {
        sections.add(header, data);
        notifyDataSetChanged();
    }

    public void clearSections() {
        sections.reset();
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int section, int position) {
        return getCircleAt(section, position);
    }

    /**
     * Missing sections or positions fail inside SectionMap or List.get; there is no check here.
     */
    public Circle getCircleAt(int section, int position) {
        List<Circle> data = sections.getData(section);
        return data.get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public int getSectionCount() {
        return sections.count();
    }

    @Override
    public int getCountForSection(int section) {
        return sections.count(section);
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        CircleRowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_circie_item, parent, false);
            holder = new CircleRowHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.circle_name);
            holder.actionView = (TextView) convertView.findViewById(R.id.operation);
            holder.actionView.setOnClickListener(actionClickListener);
            convertView.setTag(holder);
        } else {
            holder = (CircleRowHolder) convertView.getTag();
        }
        Circle circle = getCircleAt(section, position);
        // Enabled is turned back on at every bind, because a recycled button keeps whatever
        // enabled state it was last given.
        holder.actionView.setEnabled(true);
        if (section == 0) {
            holder.actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            if (circle instanceof CircleCategory) {
                holder.nameView.setText(circle.getName());
                holder.actionView.setTag(circle);
                // CircleCategory uses its own isJoined flag rather than isJoninOrFollow: joined
                // shows "退出" on a grey background, otherwise "加入" on green.
                boolean isJoin = ((CircleCategory) circle).isJoined();
                holder.actionView.setText(isJoin ? "退出" : "加入");
                holder.actionView.setBackgroundResource(isJoin ? R.drawable.grey_btn_bg : R.drawable.circle_operation_green_btn_bg);
                AppUtils.setVisibilityIfChanged(holder.actionView, View.VISIBLE);
            }else if (circle instanceof Crowd){
                holder.nameView.setText(circle.getName());
                holder.actionView.setTag(circle);
                AppUtils.setVisibilityIfChanged(holder.actionView, View.VISIBLE);
                holder.actionView.setText("退出");
                holder.actionView.setBackgroundResource(R.drawable.grey_btn_bg);
            } else {
                holder.nameView.setText(circle.getName());
                AppUtils.setVisibilityIfChanged(holder.actionView, View.GONE);
            }
            holder.actionView.setTag(R.id.join_tag, circle);
            // Clears subscribe_tag so that a button recycled from section 1 does not keep that
            // row's circle.
            holder.actionView.setTag(R.id.subscribe_tag, null);
        } else if (section == 1) {
            // Section 1 uses 12dip text against 16dip in section 0, and is the reverse of section
            // 0's tags: join_tag is cleared and subscribe_tag holds the circle.
            holder.actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            holder.nameView.setText(circle.getName());
            AppUtils.setVisibilityIfChanged(holder.actionView, View.VISIBLE);
            holder.actionView.setText("取消关注");
            holder.actionView.setBackgroundResource(R.drawable.grey_btn_bg);
            holder.actionView.setTag(R.id.join_tag, null);
            holder.actionView.setTag(R.id.subscribe_tag, circle);
        }

        return convertView;
    }

    public static class CircleRowHolder {
        TextView nameView;
        TextView actionView;
    }

    @Override
    public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
        // convertView is ignored and a new header is inflated on every call, so section 1 can
        // return the notice container while other sections return the bare TextView.
        View view = inflater.inflate(R.layout.pinned_header_list_view_section_header_item, parent, false);
        // The root of this header layout must itself be a TextView for this cast to work.
        TextView title = ((TextView)view);
        title.setText(sections.getHeader(section));
        if (section == 1) {
            //已设置公司/学校时显示圈子建议反馈提示，否则显示设置公司/学校的入口
            ViewGroup notice = null;
            // A set organization selects the feedback notice; without one the notice links to
            // setting a company or school.
            if (AppFacade.instance().getUserService().getMyOrganizationV2() != null) {
                notice = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.my_circle_org_notice, null);
                TextView textView = (TextView)notice.findViewById(R.id.notice);
                // Cleared first, because the notice is built from coloured pieces added with
                // append.
                textView.setText("");
                textView.append(AppUtils.colorText(AppFacade.instance().getUserService().getMyOrganizationV2().getName()+"圈子的成员可以加入以上相关圈子，若你有更好的圈子建议，请"
                        ,context.getResources().getColor(R.color.light_black)));
                textView.append(AppUtils.colorText("提交给我们"
                        ,context.getResources().getColor(R.color.green)));
                textView.append(AppUtils.colorText("。",
                        context.getResources().getColor(R.color.light_black)));
                notice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The organization is looked up again at tap time, not captured when the
                        // header was built.
                        CircleFeedbackActivity.start(context, AppFacade.instance().getUserService().getMyOrganizationV2());
                    }
                });
                // The section title is added under the notice only when section 1 has rows; an
                // empty section shows the notice by itself.
                if (getCountForSection(section) > 0) {
                    notice.addView(view);
                }
            } else {
                notice = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.my_circle_org_notice, null);
                TextView textView = (TextView)notice.findViewById(R.id.notice);
                textView.setText("");
                textView.append(AppUtils.colorText("设置公司/学校后",
                        context.getResources().getColor(R.color.green)));
                textView.append(AppUtils.colorText("，可立即找到更多相关的圈子。",
                        context.getResources().getColor(R.color.light_black)));
                notice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Requires the tapped view's context to be an Activity, because it is cast
                        // before launching.
                        SetOrgActivity.launch((Activity) v.getContext(), false);
                    }
                });
                if (getCountForSection(section) > 0) {
                    notice.addView(view);
                }
            }
            return notice;
        }

        return view;
    }
}

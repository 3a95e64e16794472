/*
 * Shows circle search results in a sectioned list backed by a SectionMap. setCircles either resets
 * that map when given null or fills it with a single section titled 搜索结果 that holds the given
 * list. Each row builds its text in one TextView: a gray 公司 or 学校 prefix for OrganizationV2
 * entries, then the name, then the circle name in corner brackets when there is one. Section
 * headers are blank views, so the section title never appears. The view holder is cached under
 * R.id.holder_tag, which leaves the plain view tag free to carry the row's Circle.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.SectionMap;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class SearchResultAdapter extends SectionedBaseAdapter {


    private Context context;
    private LayoutInflater inflater;
    private SectionMap<String, Circle> sections;
    private int mode;
    /**
     * Both labels are built once in the constructor, with a gray span covering the label text and
     * its trailing space, and are appended to every row that needs one.
     */
    private SpannableString companyLabel;
    private SpannableString schoolLabel;


    public SearchResultAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        sections = new SectionMap<String, Circle>();
        this.companyLabel = new SpannableString("公司 ");
        this.schoolLabel = new SpannableString("学校 ");
        ForegroundColorSpan gray = new ForegroundColorSpan(context.getResources().getColor(android.R.color.darker_gray));
        companyLabel.setSpan(gray, 0, "公司 ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        schoolLabel.setSpan(gray, 0, "学校 ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }





    @Override
    public View getItemView(int section, int position, View view, ViewGroup parent) {
        OrgViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.search_org_list_item, parent, false);
            viewHolder = new OrgViewHolder(view);
            view.setTag(R.id.holder_tag, viewHolder);
        } else {
            // A recycled row already holds its holder under R.id.holder_tag, set when the view was
            // first inflated.
            viewHolder = (OrgViewHolder) view.getTag(R.id.holder_tag);
        }
        Circle circle = getCircleAt(section, position);
        // The text must be cleared first because the rest of the row is built with append on a
        // view that may be recycled.
        viewHolder.nameText.setText("");
        if (circle instanceof OrganizationV2) {
            OrganizationV2 organization = (OrganizationV2) circle;
            if (organization.getType() == OrganizationType.COMPANY) {
                viewHolder.nameText.append(companyLabel);
            } else if (organization.getType() == OrganizationType.SCHOOL) {
                viewHolder.nameText.append(schoolLabel);
            }
        }
        String circleName = circle.getCircleName()!=null?"「"+circle.getCircleName()+"」":"";
        // Example: name A with circle name B gives "A   「B」". With no circle name, only the name
        // and three trailing spaces remain.
        viewHolder.nameText.append(circle.getName() + "   "+ circleName);
        // Only the last row of a section hides its bottom divider.
        boolean isLast = (position == getCountForSection(section) - 1);
        AppUtils.setVisibilityIfChanged(viewHolder.bottomLine, isLast ? View.GONE : View.VISIBLE);
        // The plain tag carries the Circle, separate from the holder_tag slot used for the holder.
        view.setTag(circle);
        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return new View(parent.getContext());
    }

    /**
     * A null list clears the current map in place, and any other list replaces it with a fresh
     * map. Either way, earlier results are dropped before the list is refreshed.
     */
    public void setCircles(List<Circle> organizations) {
        if (organizations == null) {
            sections.reset();
        } else {
            sections = new SectionMap<String, Circle>();
            sections.add("搜索结果", organizations);
        }
        notifyDataSetChanged();
    }

    public Circle getCircleAt(int section, int position) {
        return sections.getData(section).get(position);
    }


    @Override
    public Object getItem(int i, int i1) {
        return getCircleAt(i, i1);
    }

    @Override
    public long getItemId(int i, int i1) {
        // Every item reports an id of 0.
        return 0;
    }

    @Override
    public int getSectionCount() {
        return sections.count();
    }

    @Override
    public int getCountForSection(int i) {
        return sections.count(i);
    }

    private static class OrgViewHolder {
        TextView nameText;
        View bottomLine;

        public OrgViewHolder(View view) {
            this.nameText = (TextView) view.findViewById(R.id.org);
            this.bottomLine = view.findViewById(R.id.bottom_line);
        }
    }

}

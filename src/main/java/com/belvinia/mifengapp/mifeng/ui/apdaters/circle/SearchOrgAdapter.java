/*
 * Lists search results, each row a single line of text. A line starts with a grey prefix for the
 * result's kind, then gives its name and, if there is one, its circle name in corner brackets. The
 * three prefixes are built once and appended to every row.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;

import java.util.ArrayList;
import java.util.List;

public class SearchOrgAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Circle> circles;
    private Context context;

    private SpannableString companyText;
    private SpannableString schoolText;
    private SpannableString circleText;

    public SearchOrgAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        circles = new ArrayList<>();
        companyText = new SpannableString("公司 ");
        schoolText = new SpannableString("学校 ");
        circleText = new SpannableString("圈子 ");

        // One grey span covers each whole prefix, including its trailing space.
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(android.R.color.darker_gray));
        companyText.setSpan(span, 0, "公司 ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        schoolText.setSpan(span, 0, "学校 ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        circleText.setSpan(span, 0, "圈子 ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setCircles(List<Circle> cs) {
        circles.clear();
        // The entries are copied into the adapter's own list, so cs must not be null.
        circles.addAll(cs);
        notifyDataSetChanged();
    }

    public int getCount() {
        return circles == null ? 0 : circles.size();
    }

    @Override
    public Object getItem(int i) {
        return getCircle(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.search_org_list_item, null);
            // The text view is stored under a keyed tag, which leaves the plain tag free to hold
            // the row's circle.
            view.setTag(R.id.holder_tag, view.findViewById(R.id.org));
        }
        Circle circle = getCircle(i);
        TextView tv = (TextView) view.getTag(R.id.holder_tag);
        // Clearing first stops a recycled row from keeping the previous result's text before new
        // text is appended.
        tv.setText("");
        // Companies and schools get their own prefix, any other organization type gets none, and
        // anything that is not an OrganizationV2 gets the circle prefix.
        if (circle instanceof OrganizationV2) {
            OrganizationV2 org = (OrganizationV2) circle;
            if (org.getType() == OrganizationType.COMPANY)
                tv.append(companyText);
            else if (org.getType() == OrganizationType.SCHOOL) {
                tv.append(schoolText);
            }
        } else {
            tv.append(circleText);
        }
        // For name A and circle name B the line ends in "A 「B」"; with no circle name it is just
        // the name followed by a space.
        String parent = circle.getCircleName() != null ? "「" + circle.getCircleName() + "」" : "";
        tv.append(circle.getName() + " " + parent);
        view.setTag(circle);
        return view;
    }

    public Circle getCircle(int i) {
        return circles == null ? null : circles.get(i);
    }

}

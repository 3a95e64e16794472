/*
 * Lets the user pick a circle for a group chat from a two-pane list. The left pane's entries come
 * from the chat_group_type string array, and the right pane shows the list stored in valueMap
 * under the selected left index. The inherited base supplies leftCircleTypes, circles, valueMap,
 * selectedLeftIndex and both adapters. onCreate fills the left pane once, while every onResume
 * rebuilds both right-hand lists from the user's profile. Choosing an ordinary circle returns it
 * to the caller as the activity result.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.LeftCircleType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class GroupChatCircleActivity extends BaseCircleSelectActivity {
    /**
     * Right-pane content for left index 0: the profile's company and school, or a single
     * placeholder entry when the profile has no organization, school or company.
     */
    List<Circle> organizationCircles = new ArrayList<>(); //公司或学校
    /**
     * Right-pane content for left index 1, copied from the profile's joined circles.
     */
    List<Circle> joinedCircles = new ArrayList<>();

    /**
     * Starts the picker for a result with request code 16; the context must be an Activity, or the
     * cast throws ClassCastException.
     */
    public static void start(Context context, String publishTypeArg, boolean forceUpdateArg) {
        Intent intent = new Intent(context, GroupChatCircleActivity.class);
        intent.putExtra("type", publishTypeArg);
        intent.putExtra("forceUpdate", forceUpdateArg);
        ((Activity) context).startActivityForResult(intent, 16);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCircleTypes();
    }

    private void loadCircleTypes() {
        // The array position i is passed as a string, which ties each left entry to the valueMap
        // key i filled in refreshCircles.
        List<String> types = Arrays.asList(getResources().getStringArray(R.array.chat_group_type));
        for (int i = 0; i < types.size(); i++) {
            LeftCircleType type = new LeftCircleType("" + i, types.get(i), "" + i, "");
            leftCircleTypes.add(type);
        }
        leftAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume lets the lists show profile changes made elsewhere, such as an
        // organization set through SetOrgActivity.
        refreshCircles();
    }

    private void refreshCircles() {
        //0 同学[公司/学校]
        organizationCircles.clear();
        // The placeholder's id is the ORGANIZATION enum name, which onCircleSelected recognises so
        // it can open SetOrgActivity instead of returning the entry.
        if (userService.getUserSettings().getProfile().getAppOrganizationV2() == null
            && userService.getUserSettings().getProfile().getSchool() == null
            && userService.getUserSettings().getProfile().getCompany() == null) {
            Circle school = new Circle(FeedType.ORGANIZATION.name(), "公司/学校");
            organizationCircles.add(school);
        }

        // Company is added before school, so with both set the list reads company, then school.
        if (userService.getUserSettings().getProfile().getCompany() != null) {
            organizationCircles.add(userService.getUserSettings().getProfile().getCompany());
        }
        if (userService.getUserSettings().getProfile().getSchool() != null) {
            organizationCircles.add(userService.getUserSettings().getProfile().getSchool());
        }

        valueMap.put(0, organizationCircles);

        //1 加入的圈子
        joinedCircles.clear();
        // A null list from the profile leaves index 1 empty rather than failing.
        List<Circle> cpJoinedCircles = userService.getUserSettings().getProfile().getJoinedCircles();
        if (cpJoinedCircles != null) {
            joinedCircles.addAll(cpJoinedCircles);
        }
        valueMap.put(1, joinedCircles);

        // Refills the shared circles list from the current left selection, so the tab chosen
        // before pausing stays shown after a resume.
        circles.clear();
        circles.addAll((Collection) valueMap.get(selectedLeftIndex));

        rightAdapter.notifyDataSetChanged();
    }

    @Override
    void onLeftCircleSelected(LeftCircleType type, int position) {
        // Position is used directly as a valueMap key, so it must be 0 or 1 as filled by
        // refreshCircles; a missing key yields null, and addAll then throws.
        List<Circle> circleList = (List<Circle>) valueMap.get(position);
        circles.clear();
        circles.addAll(circleList);
        rightAdapter.notifyDataSetChanged();
    }

    @Override
    void onCircleSelected(Circle circle) {
        // The placeholder entry opens SetOrgActivity to set an organization instead of being
        // returned.
        if (circle.getId().equals(FeedType.ORGANIZATION.name())) {
            SetOrgActivity.launch(this, false);
        } else if (circle.getId().equals(FeedType.ORGANIZATION.name()) && userService.getUserSettings().getProfile().getAppOrganizationV2() == null) {
            showOrgDialog();
        } else {
            // 普通圈子的其他操作
            Intent intent = new Intent();
            // The result carries the chosen circle and the forceUpdate flag; a GROUPCHAT publish
            // type also adds the toSelectorItem form under chatCircle.
            intent.putExtra("circle", circle);
            intent.putExtra("forceUpdate", forceUpdate);
            if (publishType.equals("GROUPCHAT")) {
                intent.putExtra("chatCircle", toSelectorItem(circle));
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}

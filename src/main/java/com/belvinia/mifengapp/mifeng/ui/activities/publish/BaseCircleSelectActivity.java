/*
 * A base screen for choosing a circle to publish to, with a category list on the left and the
 * circles of the chosen category on the right. onCreate reads the publish type and force-update
 * flag from the launch extras, gets the circle API client from the registry, and then wires both
 * lists to adapters built over the circles and leftCircleTypes lists. Subclasses implement the two
 * abstract callbacks that react to a category tap and a circle pick. Shared helpers turn a picked
 * circle into a feed selection and prompt the user to set an organization.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.publish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.LeftCircleType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.CircleListAdapter3;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.LeftCircleTypeAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.FeedCircleSelection;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class BaseCircleSelectActivity extends BaseMimiActivity {

    RecyclerView leftCircleList;
    public RecyclerView rightContentList;
    public EmptyView emptyView;

    LeftCircleTypeAdapter leftAdapter;
    CircleListAdapter3 rightAdapter;

    /**
     * The position of the last tapped category. It is set before onLeftCircleSelected is called,
     * so subclasses can already read it inside that callback.
     */
    public int selectedLeftIndex;

    /**
     * Set from the type extra. It stays PUBLISH when there are no extras or the key is missing.
     */
    String publishType = "PUBLISH";

    CircleApiClient circleManager;

    /**
     * Built on the first showOrgDialog call and reused afterwards.
     */
    AlertDialog orgDialog;

    /**
     * The backing lists handed to the two adapters. They are created with the activity, so they
     * exist before initViews runs.
     */
    List<Circle> circles = new ArrayList<>();
    List<LeftCircleType> leftCircleTypes = new ArrayList<>();
    /**
     * False unless the launch extras set it, because getBoolean returns false for a missing key.
     */
    boolean forceUpdate;

    public HashMap<Integer, Object> valueMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_circle);
        if (getIntent() != null && getIntent().getExtras() != null){
            publishType = getIntent().getExtras().getString("type", "PUBLISH");
            forceUpdate = getIntent().getExtras().getBoolean("forceUpdate");
        }

        // Fetched before initViews, so the client is set by the time any list callback fires.
        circleManager = HandlerRegistry.getInstance().getCircleApiClient();

        initViews();
    }

    public void initViews() {
        leftCircleList = (RecyclerView) findViewById(R.id.left_circle_lv);
        rightContentList = (RecyclerView) findViewById(R.id.right_content_lv);
        emptyView = (EmptyView) findViewById(R.id.empty);

        leftCircleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rightContentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The left adapter is built over leftCircleTypes, and each tap is routed to
        // onLeftCircleSelected.
        leftAdapter = new LeftCircleTypeAdapter(this, leftCircleTypes);
        leftCircleList.setAdapter(leftAdapter);
        leftAdapter.setListener(new LeftCircleTypeAdapter.OnLeftCircleTypeClickListener() {
            @Override
            public void onItemClick(LeftCircleType leftCircleType, int position) {
                selectedLeftIndex = position;
                onLeftCircleSelected(leftCircleType, position);
            }
        });

        rightAdapter = new CircleListAdapter3(this, circles);
        rightContentList.setAdapter(rightAdapter);
        rightAdapter.setListener(new CircleListAdapter3.CircleSelectListener() {
            @Override
            public void onCircleSelected(Circle circle) {
                BaseCircleSelectActivity.this.onCircleSelected(circle);
            }
        });
        // The empty view only gets its title here. Nothing in this class shows or hides it.
        emptyView.setEmptyTitle(getString(R.string.empty_circle_text));
    }

    /**
     * Called on each category tap with the tapped item and its position.
     */
    abstract void onLeftCircleSelected(LeftCircleType leftCircleType, int position);

    /**
     * Called whenever the right-hand adapter reports a circle pick.
     */
    abstract void onCircleSelected(Circle circle);

    // Maps a circle id to the matching feed type: friends, organization placeholder, the user's own organization, or a plain circle
    FeedCircleSelection toSelectorItem(Circle circle){
        FeedCircleSelection feedCircleSelection;

        // StringUtils.equals is null-safe, so a circle with a null id skips both named types and
        // goes on to the organization check. Example: a circle with id FRIEND becomes a FRIEND
        // selection wrapping a new id-less circle labelled with the friends description string.
        if(StringUtils.equals(circle.getId(), FeedType.FRIEND.name())){
            feedCircleSelection = new FeedCircleSelection(FeedType.FRIEND, new Circle(null, getString(R.string.circle_selector_desc_friends)));
        }else if(StringUtils.equals(circle.getId(), FeedType.ORGANIZATION.name())){
            // The placeholder circle has no id and a fixed label, unlike the friends entry, which
            // uses a string resource.
            feedCircleSelection = new FeedCircleSelection(FeedType.ORGANIZATION, new Circle(null,"公司/学校"));
        }else {
            // Reads the user's organization from the current settings on each call. A null
            // organization, or one with a different id, gives a plain CIRCLE selection.
            OrganizationV2 organizationV2 = userService.getUserSettings().getProfile().getAppOrganizationV2();

            if(organizationV2 != null && StringUtils.equals(circle.getId(), organizationV2.getId())){
                feedCircleSelection = new FeedCircleSelection(FeedType.ORGANIZATION, organizationV2);
            }else {
                feedCircleSelection = new FeedCircleSelection(FeedType.CIRCLE, circle);
            }
        }

        return feedCircleSelection;
    }

    /**
     * Builds the organization prompt once. The isShowing check keeps repeated calls from opening a
     * second copy while it is already on screen.
     */
    void showOrgDialog(){
        if (orgDialog == null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), new EventBus());
            builder.setMessage(R.string.notice_circle_orgization);
            builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The setting button opens SetOrgActivity with false as its flag. Cancel only
                    // dismisses the dialog.
                    SetOrgActivity.launch(BaseCircleSelectActivity.this, false);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            orgDialog = builder.create();
        }
        if(!orgDialog.isShowing()){
            orgDialog.show();
        }
    }
}

/*
 * Lets the user pick portrait labels (type 100) or interest labels (type 101), shown as removable
 * chips above a list of every available label. The full catalog arrives asynchronously as a
 * RespEventPersonLabel and is then bound to a LabelAdapter; taps on the list or on a chip both go
 * through toggleLabel, which keeps the chips, selectedViews and the adapter's selection in step.
 * On save, if any previously stored label was deselected, a delete request is sent first and
 * saveLabels runs once a successful RespEventAddLables arrives; otherwise saveLabels runs at once
 * and sends the full new id list.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.profile.BaseLabels;
import com.belvinia.mifengapp.mifeng.models.entities.profile.SubLabel;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventAddLables;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventFinishActivity;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventPersonLabel;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.LabelAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.AutoLinefeedLayout;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人属性
 */
public class MyPortraitActivity extends BaseMimiActivity implements RespEventAddLables.Listener, RespEventFinishActivity.Listener, RespEventPersonLabel.Listener {

    private TextView selectedTagNum;
    private AutoLinefeedLayout labelContainer; //已选标签显示容器
    /**
     * Labels already stored on the user for the current type; stays the empty initial list when
     * labelType is neither 100 nor 101.
     */
    private ArrayList<SubLabel> labels = new ArrayList<SubLabel>();
    private CircleApiClient portraitService;
    private LabelAdapter labelAdapter;//所有标签展示
    /**
     * Label groups for the current type from the latest successful catalog event; they feed the
     * adapter.
     */
    private ArrayList<BaseLabels> baseLabels = new ArrayList<BaseLabels>();
    /**
     * Null until onCreateOptionsMenu runs, which is why setSaveEnabled checks it.
     */
    private MenuItem saveItem;
    private RecyclerView recyclerView;
    // 100: portrait labels, 101: interest labels
    private int labelType = 100;
    private UserExtend userExtend;
    /**
     * Chip view for each selected label, keyed by public id; its size is the count shown on screen
     * and the value tested against the limit of 20.
     */
    private HashMap<String, ViewGroup> selectedViews = new HashMap<String, ViewGroup>();//自己选中的标签
    private RespEventPersonLabel personLabelEvent;

    /**
     * labelType is read back in onCreate and should be 100 or 101.
     */
    public static void start(Context context, int labelType) {
        Intent intent = new Intent(context, MyPortraitActivity.class);
        intent.putExtra("labelType", labelType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_portrait);
        // Registering before the catalog request means this activity is already a listener when
        // the response event is posted.
        EventBusHelper.register(this);
        portraitService = HandlerRegistry.getInstance().getCircleApiClient();
        portraitService.loadPersonalityLabels();
        // A missing extra yields -1, which gets the interest title but loads neither stored list
        // in initViews.
        labelType = getIntent().getIntExtra("labelType", -1);
        if (labelType == 100) {
            setTitle(R.string.person_portrait);
        } else {
            setTitle(R.string.person_interest);
        }
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle_tag);
        selectedTagNum = (TextView) findViewById(R.id.tv_selected_tag_num);
        labelContainer = (AutoLinefeedLayout) findViewById(R.id.ll_auto_selected_tag);
        // userExtend is read once here and reused by onEvent and the save-time diff.
        userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
        if (labelType == 100) {
            labels = userExtend.getPortraitLabel();
        } else if (labelType == 101) {
            labels = userExtend.getInterestLabel();
        }
        showLabels(labels);
    }

    /**
     * Rebuilds the chip row from scratch; for three stored labels the counter shows 3 and
     * selectedViews gets three entries.
     */
    private void showLabels(ArrayList<SubLabel> labels) {
        labelContainer.removeAllViews();
        if (labels == null || labels.size() <= 0) {
            selectedTagNum.setText(String.format(getString(R.string.selected_tag_num), 0));
            return;
        }
        selectedTagNum.setText(String.format(getString(R.string.selected_tag_num), labels.size()));
        for (SubLabel sl : labels) {
            ViewGroup view = createLabelView(sl);
            labelContainer.addView(view);
            selectedViews.put(sl.getPublicId(), view);
        }
    }

    @Override
    public void onEvent(RespEventPersonLabel event) {
        if (!event.isSuc()) {
            return;
        }
        HashMap<String, SubLabel> selectedSubLabels = new HashMap<String, SubLabel>();
        ArrayList<SubLabel> tempLabels = new ArrayList<SubLabel>();
        personLabelEvent = event;
        if (labelType == 100) {
            baseLabels = personLabelEvent.getPortraitLabels();
            tempLabels.addAll(userExtend.getPortraitLabel());
        } else if (labelType == 101) {
            baseLabels = personLabelEvent.getInterestLabels();
            tempLabels.addAll(userExtend.getInterestLabel());
        }
        for (SubLabel this_sl : tempLabels) {
            selectedSubLabels.put(this_sl.getPublicId(), this_sl);

        }
        labelAdapter = new LabelAdapter(this, baseLabels);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyPortraitActivity.this, LinearLayoutManager.VERTICAL, false));
        labelAdapter.setOnLabelClickListener(new LabelAdapter.OnLabelClickListener() {
            @Override
            public void onItemClick(SubLabel label) {
                // Any tap counts as an edit, so Save becomes enabled even when the tap is refused
                // at the limit.
                setSaveEnabled(true);
                toggleLabel(label);
            }
        });
        recyclerView.setAdapter(labelAdapter);
        labelAdapter.setLabels(selectedSubLabels, baseLabels);
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles by public id, so a list item and its chip refer to the same entry. When 20 labels
     * are already selected, a new label only raises a toast and nothing changes; removing always
     * works.
     */
    private void toggleLabel(SubLabel label) {
        String labelPublicId = label.getPublicId();
        if (selectedViews.containsKey(labelPublicId)) {
            ViewGroup view = selectedViews.get(labelPublicId);
            labelContainer.removeView(view);
            selectedViews.remove(labelPublicId);
            labelAdapter.removeSelectedLabel(label);
            labelAdapter.notifyDataSetChanged();
        } else {
            if (selectedViews.size() >= 20) {
                ToastHelper.showToast(this, R.string.toast_max_label, Toast.LENGTH_SHORT);
                return;
            }
            ViewGroup selectedLabelView = createLabelView(label);
            selectedViews.put(labelPublicId, selectedLabelView);
            labelContainer.addView(selectedLabelView);
            labelAdapter.addSelectedLabel(label);
            labelAdapter.notifyDataSetChanged();
        }
        selectedTagNum.setText(String.format(getString(R.string.selected_tag_num), selectedViews.size()));
    }

    /**
     * Builds a chip in the selected style; tapping it runs toggleLabel, which removes it because
     * its id is already in selectedViews.
     */
    private ViewGroup createLabelView(SubLabel label) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.label_text, null);
        TextView tagText = (TextView) layout.findViewById(R.id.tv_label);
        tagText.setText(label.getLabelName());
        tagText.setTextColor(getResources().getColor(R.color.white));
        tagText.setBackgroundResource(R.drawable.ico_biaoqian_xuanzhong);
        tagText.setTag(label);
        tagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chip taps are ignored until the catalog has loaded, because toggleLabel updates
                // the adapter.
                if (labelAdapter == null) {
                    return;
                }
                setSaveEnabled(true);
                SubLabel clickLabel = (SubLabel) ((TextView) v).getTag();
                toggleLabel(clickLabel);
            }
        });
        return layout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Stored labels absent from the adapter's selection decide the save path: a delete
            // request first, or a direct save.
            ArrayList rmlist = new ArrayList();
            if (this.labelType == 100) {
                rmlist = getRemovedLabelIds(userExtend.getPortraitLabel(), labelAdapter.getSelectedLabels());
            } else {
                rmlist = getRemovedLabelIds(userExtend.getInterestLabel(), labelAdapter.getSelectedLabels());
            }

            if (rmlist != null && rmlist.size() > 0) {
                submitLabels();
            } else {
                saveLabels();
            }
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Sends the ids of deselected labels under the key for the current type; the stored lists are
     * left unchanged until saveLabels runs.
     */
    private void submitLabels() {
        Map<String, Object> params = new HashMap<String, Object>();
        if (this.labelType == 100) {
            params.put("portraitId[]", getRemovedLabelIds(userExtend.getPortraitLabel(), labelAdapter.getSelectedLabels()));
        } else {
            params.put("interestId[]", getRemovedLabelIds(userExtend.getInterestLabel(), labelAdapter.getSelectedLabels()));
        }
        portraitService.deletePersonalInfo(params);
    }

    /**
     * Compares by public id but returns getId values; for example, stored [A, B, C] with {A, C}
     * selected gives [id of B].
     */
    private ArrayList getRemovedLabelIds(ArrayList<SubLabel> oldLabels, HashMap<String, SubLabel> tempLabels) {
        ArrayList removedlist = new ArrayList();
        for (SubLabel sl : oldLabels) {
            if (!tempLabels.containsKey(sl.getPublicId())) {
                removedlist.add(sl.getId());
            }
        }
        return removedlist;
    }

    /**
     * Collects ids and label objects in the selection map's iteration order, then replaces the
     * stored list for the current type and sends the whole id list together with the updated user
     * extension.
     */
    private void saveLabels() {
        Map<String, Object> params = new HashMap<String, Object>();
        HashMap<String, SubLabel> labelMap = labelAdapter.getSelectedLabels();
        ArrayList idList = new ArrayList();
        ArrayList labelList = new ArrayList();
        for (Map.Entry<String, SubLabel> e : labelMap.entrySet()) {
            idList.add(e.getValue().getId());
            labelList.add(e.getValue());
        }
        // Re-reads the user extension so the label lists are written onto the current settings
        // object.
        userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
        if (labelType == 100) {
            params.put("portraitId[]", idList);
            userExtend.getPortraitLabel().clear();
            userExtend.setPortraitLabel(labelList);

        } else {
            params.put("interestId[]", idList);
            userExtend.getInterestLabel().clear();
            userExtend.setInterestLabel(labelList);
        }
        portraitService.changePersonalInfo(params, userExtend);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_actions, menu);
        saveItem = menu.findItem(R.id.action_save);
        // Save starts disabled and is enabled by the first label tap.
        setSaveEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Besides toggling the item, recolours its whole title with a span, so the disabled state is
     * also visible.
     */
    private void setSaveEnabled(boolean isEnabled) {
        if (saveItem != null) {
            saveItem.setEnabled(isEnabled);
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(saveItem.getTitle());
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(isEnabled ? R.color.action_bar_action_enabled_text : R.color.action_bar_action_disabled_text));
            spanBuilder.setSpan(span, 0, saveItem.getTitle().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            saveItem.setTitle(spanBuilder);
        }
    }

    @Override
    public void onEvent(RespEventFinishActivity event) {
        finish();
    }

    @Override
    public void onEvent(RespEventAddLables event) {
        if (!event.isSuc()) {
            contextHelper.showToast(R.string.save_label_error, Toast.LENGTH_LONG);
            return;
        }
        saveLabels();
    }
}

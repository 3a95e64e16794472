/*
 * A form for applying to add a crowd: two text fields, a submit action, and a CircleObserver that
 * reacts to the server result. The activity is the TextWatcher for both fields, so each edit
 * recolours the submit title from both fields' contents. Its observer is registered with the
 * shared CircleApiClient in onCreate and removed in onDestroy. Submitting calls applyCrowd;
 * success shows a toast and finishes, while an error shows the server's message or a local one.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.observers.CircleObserver;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import org.apache.commons.lang.StringUtils;

public class AddNewCrowdActivity extends BaseMimiActivity implements TextWatcher {

    private CircleApiClient circleManager;
    private CrowdApplyObserver observer;
    private EditText crowdInput;
    private EditText reasonInput;
    /**
     * Null until onCreateOptionsMenu runs, which is why updateSubmitState may invalidate the menu
     * instead.
     */
    private MenuItem submitItem;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_crowd);

        circleManager = HandlerRegistry.getInstance().getCircleApiClient();
        observer = new CrowdApplyObserver();
        // Paired with deleteObserver in onDestroy, so server results stop reaching this activity
        // once it is destroyed.
        circleManager.addObserver(observer);

        crowdInput = (EditText)findViewById(R.id.crowd);
        reasonInput = (EditText)findViewById(R.id.reason);
        // One watcher serves both fields, so its callback cannot tell which field changed.
        crowdInput.addTextChangedListener(this);
        reasonInput.addTextChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        circleManager.deleteObserver(observer);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.submit_actions, menu);
        submitItem = menu.findItem(R.id.action_submit);
        // The submit title is coloured from the current contents of both fields.
        updateSubmitState(StringUtils.isEmpty(crowdInput.getText().toString()) ||
                StringUtils.isEmpty(reasonInput.getText().toString()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_submit) {
            String crowd = crowdInput.getText().toString();
            String reason = reasonInput.getText().toString();
            // The colour is only a hint and the item stays clickable. A request is sent only when
            // both inputs pass StringUtils.isNotEmpty; otherwise the tap is consumed with no feedback.
            if (StringUtils.isNotEmpty(crowd) && StringUtils.isNotEmpty(reason))
                circleManager.applyCrowd(crowd, reason);
            handled = true;
        } else {
            handled = super.onMenuItemSelected(featureId, item);
        }
        return handled;
    }

    /**
     * If the menu does not exist yet, invalidating it lets onCreateOptionsMenu compute the state.
     * Otherwise the whole title is recoloured. For example, crowd "abc" with an empty reason gives
     * disabled=true and the disabled colour.
     */
    private void updateSubmitState(boolean disabled) {
        if (submitItem == null) {
            invalidateOptionsMenu();
        } else {
            // toString() discards any earlier span, so the new colour replaces the old one instead
            // of stacking.
            SpannableString title = new SpannableString(submitItem.getTitle().toString());
            title.setSpan(new ForegroundColorSpan(getResources().getColor(
                    disabled ? R.color.action_bar_action_disabled_text :
                            R.color.action_bar_action_enabled_text)), 0, title.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            submitItem.setTitle(title);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Rechecks both fields, not just s, because the same watcher is attached to each.
        updateSubmitState(StringUtils.isEmpty(crowdInput.getText().toString()) ||
                StringUtils.isEmpty(reasonInput.getText().toString()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Receives applyCrowd outcomes from CircleApiClient while registered.
     */
    public class CrowdApplyObserver extends CircleObserver {
        @Override
        protected void onApplyCrowdSuccess(BaseResponse response) {
            ToastHelper.showToast(AddNewCrowdActivity.this, R.string.add_crowd_success, Toast.LENGTH_SHORT);
            AddNewCrowdActivity.this.finish();
        }

        @Override
        protected void onApplyCrowdError(BaseResponse response) {
            // Shows the server's message, or the local failure text when StringUtils.isEmpty holds for that
            // message.
            ToastHelper.showToast(AddNewCrowdActivity.this,
                    StringUtils.isEmpty(response.getErrMsg()) ? AddNewCrowdActivity.this.getString(R.string.add_crowd_failed) :
                            response.getErrMsg(), Toast.LENGTH_SHORT);
        }
    }
}

/*
 * Collects a free-text suggestion for a circle and submits it through an AdviceSubmitTask. The
 * circle arrives as a serializable intent extra written by start, and its name fills the title.
 * The submit item lives in the custom action bar rather than the platform menu. Each text change
 * recolors the submit label through updateSubmitState. Tapping submit sends the circle id and the
 * current text, and a successful response shows a short toast and closes the screen.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.tasks.AdviceSubmitTask;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import org.apache.commons.lang.StringUtils;

public class CircleFeedbackActivity extends BaseMimiActivity implements TextWatcher {
    private EditText suggestEdit;
    private MimiMenuItem submitMenuItem;
    private Circle circle;
    private AdviceSubmitTask feedbackApi;
    private TextView titleView;


    /**
     * Callers must pass a non-null circle, because onCreate reads its name unconditionally to
     * build the title.
     */
    public static void start(Context context, Circle circle) {
        Intent intent = new Intent(context, CircleFeedbackActivity.class);
        intent.putExtra("circle", circle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_feed_back);

        Intent intent = getIntent();
        // Reads the same "circle" key that start writes; the uses of circle below dereference it,
        // so the extra has to be present.
        circle = (Circle) intent.getSerializableExtra("circle");

        titleView = (TextView) findViewById(R.id.title);
        suggestEdit = (EditText) findViewById(R.id.suggest);
        // Registering the activity as its own watcher routes every edit into afterTextChanged,
        // which can run before the options menu and its submit item exist.
        suggestEdit.addTextChangedListener(this);

        titleView.setText(getString(R.string.circle_feed_back_title, circle.getName()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        submitMenuItem = new MimiMenuItem("submit", getString(R.string.action_submit));
        addActionBarItem(submitMenuItem);
        // The submit label starts in the color that matches whether the suggestion field holds text.
        updateSubmitState(!StringUtils.isEmpty(suggestEdit.getText().toString()));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMenuItemClick(MimiMenuItem menuItem) {
        if (StringUtils.equals(menuItem.getKey(), "submit")) {
            // Sends the raw field text along with the circle id; the outcome arrives in the task's
            // onDataReceived.
            getFeedbackTask().submitAdvice(circle.getId(), suggestEdit.getText().toString());
        } else {
            super.onMenuItemClick(menuItem);
        }
    }

    /**
     * Creates the task lazily on the first submit and reuses that one instance for later taps; its
     * success callback shows a toast and then finishes the activity.
     */
    public AdviceSubmitTask getFeedbackTask() {
        if (null == feedbackApi) {
            feedbackApi = new AdviceSubmitTask(this) {
                @Override
                protected void onDataReceived(JsonNode jsonNode, final JsonNode pagination) {
                    ToastHelper.showToast(CircleFeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT);
                    CircleFeedbackActivity.this.finish();
                }
            };
        }
        return feedbackApi;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateSubmitState(!StringUtils.isEmpty(editable.toString()));
    }

    /**
     * When the menu item does not exist yet, this asks for the options menu to be rebuilt. That
     * runs onCreateOptionsMenu, which creates the item and calls back here with the current text
     * state.
     */
    public void updateSubmitState(boolean enabled) {
        if (null == submitMenuItem) {
            invalidateOptionsMenu();
            return;
        }

        SpannableString label = new SpannableString(submitMenuItem.getLabel());
        // Wraps the current label in a fresh span covering its whole length, in the enabled or
        // disabled action-bar text color; for a two-character label the span covers 0 to 2.
        label.setSpan(new ForegroundColorSpan(getResources().getColor(enabled ? R.color.action_bar_action_enabled_text : R.color.action_bar_action_disabled_text)), 0, label.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        submitMenuItem.setLabel(label);

        // Hands the recolored item back to the action bar helper so the new label is applied.
        getActionBarHelper().addMenuItem(submitMenuItem);
    }
}

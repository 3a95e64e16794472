/*
 * Edits the user's self-introduction, capped at MAX_COUNT characters, and sends it to the profile
 * API. onCreate registers for events, gets the API client and fills the editor from the cached
 * user settings. A TextWatcher trims over-long input, updates the counter and copies the text into
 * saveTxt. onSaveClicked writes saveTxt into the cached UserExtend and sends it. The screen closes
 * only when a RespEventFinishActivity with status 0 arrives; any other status shows the event's
 * error message.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventFinishActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseSaveActionActivity;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Desc: 个性签名设置
 */

public class SelfIntroduceActivity extends BaseSaveActionActivity {

    private ImageView delete;
    private TextView tv_desc_num;
    private EditText edt_desc;
    private CircleApiClient profileService;
    /**
     * Upper limit on introduction length in characters; afterTextChanged cuts longer input back to
     * this many.
     */
    private final int MAX_COUNT = 60;
    /**
     * Latest editor text, refreshed after every change; onSaveClicked sends this value instead of
     * reading the EditText.
     */
    private String saveTxt = "";

    public static void start(Context context) {
        context.startActivity(new Intent(context, SelfIntroduceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSaveVisible(true);
        setContentView(R.layout.activity_self_introduce);
        // Registration comes before any save can be sent, so the finish event can reach onEvent;
        // it is paired with the unregister in onDestroy.
        EventBusHelper.register(this);
        profileService = HandlerRegistry.getInstance().getCircleApiClient();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    private void initView() {
        tv_desc_num = (TextView) findViewById(R.id.tv_desc_num);
        edt_desc = (EditText) findViewById(R.id.edt_desc);
        delete = (ImageView) findViewById(R.id.delete);

        UserExtend introduction = appFacade.getUserService().getUserSettings().getUserExtend();
        // A missing or empty stored introduction gives an empty editor.
        edt_desc.setText(TextUtils.isEmpty(introduction.getIntroduction()) ? "" : introduction.getIntroduction());
        // The counter starts at the loaded text's length, formatted through the introduce_desc_num
        // string resource.
        tv_desc_num.setText(String.format(getString(R.string.introduce_desc_num),edt_desc.getText().length()));
        // Puts the cursor after the loaded text.
        Selection.setSelection(edt_desc.getText(), edt_desc.getText().length());

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which resets the counter and saveTxt and
                // enables save.
                edt_desc.setText("");
            }
        });

        edt_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    if (s.length() > MAX_COUNT) {
                        // Replacing the text re-enters afterTextChanged with the trimmed text,
                        // which then takes the else branch; for example, pasting 65 characters
                        // keeps the first 60 and the counter shows 60.
                        edt_desc.setText(s.toString().substring(0, MAX_COUNT));
                        tv_desc_num.setText(String.format(getString(R.string.introduce_desc_num),MAX_COUNT));
                        // Puts the cursor back at the end of the trimmed text after the
                        // replacement.
                        Selection.setSelection(edt_desc.getText(), edt_desc.getText().length());
                    } else {
                        tv_desc_num.setText(String.format(getString(R.string.introduce_desc_num),s.length()));
                    }
                } else {
                    // Empty text sets a hint on the counter view and shows a count of 0.
                    tv_desc_num.setHint("关于我");
                    tv_desc_num.setText(String.format(getString(R.string.introduce_desc_num),s.length()));
                }
                // Every edit enables save, including clearing the text to empty.
                setSaveEnabled(true);
                // Reads the EditText rather than s, so after trimming it holds the shortened text.
                saveTxt = edt_desc.getText().toString();
            }
        });

    }

    @Override
    protected void onSaveClicked() {
        // The request carries only the introduction key; the cached UserExtend is updated in place
        // and passed along with it.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("introduction", saveTxt);
        UserExtend introduction = appFacade.getUserService().getUserSettings().getUserExtend();
        introduction.setIntroduction(saveTxt);
        profileService.changePersonalInfo(paramMap, introduction);
    }

    public void onEvent(RespEventFinishActivity event) {
        // A status code of 0 closes the screen; any other code keeps the edit open and shows the
        // event's message.
        if (event.getStatusCode() == 0) {
            finish();
        } else {
            ToastHelper.showToast(this, event.getErrMsg(), Toast.LENGTH_SHORT);
        }
    }

}

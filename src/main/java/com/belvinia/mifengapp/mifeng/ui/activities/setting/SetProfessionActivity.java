/*
 * Lets the user search professions by typing and pick one from the results to save as their
 * profession. Each non-empty text change sends a search request. The reply arrives as a
 * RespEventSetProfession, which shows the result label and a new adapter over the returned list.
 * Clicking a result stores it, copies its name into the search box and enables save. onSaveClicked
 * writes it to the cached UserExtend and sends only its id; any RespEventFinishActivity closes the
 * screen.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.profile.Profession;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventFinishActivity;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSetProfession;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseSaveActionActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.ProfessionAdapter;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Desc: 行业搜索
 */

public class SetProfessionActivity extends BaseSaveActionActivity implements RespEventFinishActivity.Listener, RespEventSetProfession.Listener {

    private EditText searchInput;
    private ImageView clearButton;
    private RecyclerView resultList;
    private TextView searchResultView;

    /**
     * Holds the last search reply and is replaced on each RespEventSetProfession.
     */
    private ArrayList<Profession> professions = new ArrayList<Profession>();
    /**
     * Set only by clicking a result and null until then; onSaveClicked does nothing while it is
     * null.
     */
    private Profession selectedProfession;
    private CircleApiClient profileService;
    private String selectedName;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SetProfessionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_profession);
        initView();
    }

    private void initView() {
        // Registration comes first so that replies to searches started by typing can reach
        // onEvent.
        EventBusHelper.register(this);
        setSaveVisible(true);
        searchInput = (EditText) findViewById(R.id.edt_profession);
        resultList = (RecyclerView) findViewById(R.id.recy_search_profession);
        searchResultView = (TextView) findViewById(R.id.tv_search_result);
        clearButton = (ImageView) findViewById(R.id.delete);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged with empty text, which hides both the label and
                // the list.
                searchInput.setText("");
            }
        });
        resultList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        profileService = HandlerRegistry.getInstance().getCircleApiClient();

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The search key only hides the keyboard; searches themselves are started by text
                // changes. Returning true consumes the action, and other actions fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideSoftInput(inputMethodManager, searchInput.getWindowToken());
                    handled = true;
                }
                return handled;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty change sends a request; for example, typing three letters sends
                // three searches for the growing prefix.
                if (s.length() > 0) {
                    // The list is shown at once, while the result label appears only when a reply
                    // has results.
                    AppUtils.setVisibilityIfChanged(resultList, View.VISIBLE);
                    profileService.searchProfessions(s.toString());
                } else {
                    AppUtils.setVisibilityIfChanged(searchResultView, View.GONE);
                    AppUtils.setVisibilityIfChanged(resultList, View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onSaveClicked() {
        // Requires a selection with a non-empty id; otherwise no request is sent and nothing
        // changes.
        if (selectedProfession != null && !TextUtils.isEmpty(selectedProfession.getId())) {
            UserExtend userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
            userExtend.setProfession(selectedProfession);
            userExtend.setProfessionName(selectedProfession.getName());
            Map<String, Object> paramMap = new HashMap<>();
            // Only the id goes to the API, while the cached UserExtend gets the whole object and
            // its name.
            paramMap.put("profession", selectedProfession.getId());
            profileService.changePersonalInfo(paramMap, userExtend);
        }
    }

    @Override
    public void onEvent(RespEventSetProfession event) {
        // A null or empty reply hides the label but leaves the list view and its previous adapter
        // as they were.
        professions = event.getProfessions();
        if (professions != null && professions.size() > 0) {
            AppUtils.setVisibilityIfChanged(searchResultView, View.VISIBLE);
            // The listener captures this final reference, so clicks index the list this adapter
            // was built from even after a later reply replaces professions.
            final ArrayList<Profession> shownProfessions = professions;
            ProfessionAdapter adapter = new ProfessionAdapter(this, professions);
            adapter.setItemListener(new ProfessionAdapter.ProfessionItemListener() {
                @Override
                public void onItemClick(int pos) {
                    selectedProfession = shownProfessions.get(pos);
                    selectedName = selectedProfession.getName();
                    // Setting the text also fires afterTextChanged, which sends a new search for
                    // the chosen name.
                    searchInput.setText(selectedName);
                    // Puts the cursor after the inserted name.
                    searchInput.setSelection(selectedName.length());
                    setSaveEnabled(true);
                }
            });
            resultList.setAdapter(adapter);
        } else {
            AppUtils.setVisibilityIfChanged(searchResultView, View.GONE);
        }
    }

    @Override
    public void onEvent(RespEventFinishActivity event) {
        finish();
    }

}

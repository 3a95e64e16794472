/*
 * Drives a screen where the user finds an organization, either general or, for resetType 1 and 2,
 * a school or company, and applies it to their profile. Typing runs a debounced preview search on
 * the main handler, submitting runs a full search, and the nearby action asks for location
 * permission before loading suggestions. Results come back as response events over the bus
 * registered in onCreateView, and the onEvent handlers fill the adapter, footer and empty hints.
 * Picking an item leads through settings, confirmation dialogs and a profile load. The chain ends
 * at the host's SetOrgCallback, and selectedOrg carries the chosen organization between these
 * steps.
 */
package com.belvinia.mifengapp.mifeng.ui.circle2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.tasks.OrgValidationTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventCircleSettingOrg;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventCircleSuggestions;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventFinishActivity;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventHistoryOrganization;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSearchOrg;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUserProfile;
import com.belvinia.mifengapp.mifeng.models.helpers.LocationHelper;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionDialog;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.AppealOrganizationActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.SearchResultAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiSearchView;
import com.belvinia.mifengapp.mifeng.ui.widgets.SearchOrgFooterView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * Receives each server response through its matching Listener interface and footer actions through
 * OnSearchOrgFooterViewClickListener. The host activity must implement SetOrgCallback, which
 * onAttach enforces, because selection results are handed back to it.
 */
public class OrgSearchFragment extends BaseCircleFragment implements RespEventCircleSettingOrg.Listener,
        RespEventCircleSuggestions.Listener, RespEventFinishActivity.Listener, RespEventHistoryOrganization.Listener,
        RespEventSearchOrg.Listener, RespEventUserProfile.Listener,
        SearchOrgFooterView.OnSearchOrgFooterViewClickListener {

    private MimiSearchView searchView;
    private PinnedHeaderListView resultList;

    private SearchResultAdapter adapter;
    /**
     * Set in onAttach and used to hide the soft keyboard on search, list touch and detach.
     */
    private InputMethodManager inputMethodManager3;
    /**
     * The query captured when a debounced search is scheduled. The pending runnable compares
     * against it before searching.
     */
    private String lastQuery;
    /**
     * Created once on first use and then reused, so removeCallbacks can cancel the earlier pending
     * instance before a new one is posted.
     */
    private Runnable searchRunnable;
    private SearchOrgFooterView footerView;
    private ViewGroup bottomContainer;
    private View emptyView;
    private TextView searchNearbyText;
    private TextView supplementOrgText;
    private Button setImmediatelyButton;
    private TextView hintText;
    private ImageView hintImage;
    private ViewGroup resetBackContainer;
    private TextView resetBackText;
    /**
     * Read from the fragment arguments in onCreateView. It switches the onboarding layout, the
     * skip label in onResume and whether onSkipRequested does anything.
     */
    private boolean aboutGuide;
    /**
     * When true, picking a general organization opens the appeal dialog instead of loading circle
     * settings.
     */
    private boolean requestModify;
    /**
     * 1 means school and 2 means company, matching the hint switch. Any other value is the general
     * organization flow, which goes through circle settings and dialogs.
     */
    private int resetType;
    /**
     * Null until an item is clicked or a history organization arrives. The dialogs and their
     * confirm buttons read it later, so it must be set before any of them can be shown.
     */
    private OrganizationV2 selectedOrg;
    private SetOrgCallback callback;
    /**
     * The last organization reported by RespEventHistoryOrganization, shown in the "set back" row.
     */
    private Circle historyOrganization;

    /**
     * Packs the three flags into the argument Bundle so they survive fragment re-creation. The
     * keys must match the ones read back in onCreateView.
     */
    public static OrgSearchFragment newInstance(boolean aboution, boolean requestModify, int resetType) {
        OrgSearchFragment fragment = new OrgSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("aboutGuide", aboution);
        bundle.putBoolean("requestModify", requestModify);
        bundle.putInt("resetType", resetType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds the host as SetOrgCallback here, before any view exists. A host without the interface
     * fails immediately with a message naming the activity rather than later on first use.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
             callback = (SetOrgCallback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SetOrgCallback");
        }
        inputMethodManager3 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so response events only reach this
        // fragment while its views exist.
        EventBusHelper.register(this);
        // The flags are read before any view setup, because the footer, adapter, hint and guide
        // layout all depend on them.
        aboutGuide = getArguments().getBoolean("aboutGuide");
        requestModify = getArguments().getBoolean("requestModify");
        resetType = getArguments().getInt("resetType");
        View contentView = inflater.inflate(R.layout.fragment_search_org, null);

        searchView = (MimiSearchView) contentView.findViewById(R.id.search_view);
        resultList = (PinnedHeaderListView) contentView.findViewById(R.id.search_result_list);
        // Section headers scroll with the list instead of staying pinned at the top.
        resultList.setPinHeaders(false);
        // The footer gets resetType and init() before it is added to the list and before the
        // adapter is set.
        footerView = new SearchOrgFooterView(getActivity());
        footerView.setResetType(resetType);
        footerView.init();
        footerView.setOnSearchOrgFooterViewClickListener(this);
        resultList.addFooterView(footerView);
        resetBackContainer = (ViewGroup) contentView.findViewById(R.id.reset_back_org_container);
        resetBackText = (TextView) contentView.findViewById(R.id.reset_back_org_text);
        emptyView = contentView.findViewById(R.id.empty);
        hintText = (TextView) emptyView.findViewById(R.id.hint_set_org_text);
        hintImage = (ImageView) emptyView.findViewById(R.id.hint_set_org_img);
        setImmediatelyButton = (Button) emptyView.findViewById(R.id.btn_set_immediately);
        // Opens the search box and toggles the keyboard, moving the user from the empty onboarding
        // hint into typing.
        setImmediatelyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.triggerSearchClick();
                AppUtils.toggleSoftInput(searchView);
            }
        });
        bottomContainer = (ViewGroup) contentView.findViewById(R.id.bottom_container);
        searchNearbyText = (TextView) contentView.findViewById(R.id.search_nearby_org);
        searchNearbyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNearbyRequested();
            }
        });
        supplementOrgText = (TextView) contentView.findViewById(R.id.supplement_org);
        supplementOrgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same action reports a different tracking event for new users (onboarding)
                // and existing users (lookup). This pattern repeats across every tracked action in
                // the file.
                if (appFacade.getCommonStorage().isNewUser()) {
                    EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_ORG_ADD);
                } else {
                    EventReporter.onEvent(EventReporter.TrackingEvent.ORG_LOOKUP_ADD);
                }
                // Hands the raw current query to the host so it can start adding an organization
                // that was not found.
                callback.onAddOrgRequested(searchView.getQuery());
            }
        });

        adapter = new SearchResultAdapter(getActivity(), resetType);
        resultList.setAdapter(adapter);

        // Submit runs the full search, while plain typing only schedules the debounced preview.
        searchView.setListener(new MimiSearchView.SearchListener() {
            @Override
            public void onSubmit(String query) {
                if (appFacade.getCommonStorage().isNewUser()){
                    EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_ORG_SEARCH);
                } else {
                    EventReporter.onEvent(EventReporter.TrackingEvent.ORG_LOOKUP_SEARCH);
                }
                searchOrg(query);
            }

            @Override
            public void onTextChanged(String query) {
                // The footer and bottom bar track the text on every change, whatever its length.
                footerView.setKeyword(query, resetType);
                footerView.setState(true, true, false);
                AppUtils.setVisibilityIfChanged(bottomContainer, (query.length() == 0) ? View.GONE : View.VISIBLE);
                AppUtils.setVisibilityIfChanged(supplementOrgText, (query.length() == 0) ? View.GONE : View.VISIBLE);
                AppUtils.setVisibilityIfChanged(searchNearbyText, View.GONE);
                supplementOrgText.setText(getString(R.string.org_not_found_my_org, query));
                // An empty query clears results and hides loading. A query of one character only
                // updates the UI. Two or more characters schedule a search: for example "a"
                // triggers nothing, while "ab" posts a search 500 ms later.
                if (query.length() == 0) {
                    hideLoading();
                    // Reloads the default organization list in the manager when the box is
                    // emptied, alongside clearing the adapter.
                    circleManager.reloadSearchOrganizations();
                    adapter.setCircles(null);
                } else if (query.length() > 1) {
                    scheduleSearch();
                }
            }

            @Override
            public void onClear() {
                resetSearch();
            }

            @Override
            public void onHidden() {

            }
        });
        // Tapping the box shows the footer again. If the footer is not showing a full result, the
        // list shrinks to at most the first hit of section 0, the same single-row preview the
        // debounced search produces.
        searchView.setOnSearchBoxClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.setVisibilityIfChanged(footerView, View.VISIBLE);
                if (!footerView.isShowingResult()) {
                    footerView.setKeyword(searchView.getQuery(), resetType);
                    footerView.setState(true, true, false);
                    AppUtils.setVisibilityIfChanged(emptyView, View.GONE);
                    AppUtils.setVisibilityIfChanged(setImmediatelyButton, View.GONE);
                    // Keeps a one-row preview only when there is a query and section 0 has at
                    // least one row. Otherwise the list is cleared.
                    if (!TextUtils.isEmpty(searchView.getQuery()) && adapter.getCountForSection(0) > 0) {
                        adapter.setCircles(Arrays.asList(adapter.getCircleAt(0, 0)));
                    } else {
                        adapter.setCircles(null);
                    }
                }
            }
        });

        // The hint text follows the same resetType values as the rest of the fragment.
        switch (resetType){
            case 1: // school
                searchView.setHint(getString(R.string.reset_search_scholl));
                break;
            case 2: // company
                searchView.setHint(getString(R.string.reset_search_company));
                break;
            default:
                searchView.setHint(getString(R.string.org_search_my_org));
                break;
        }
        // The item listener below decides the selection flow from resetType and requestModify.
        resultList.setOnItemClickListener(itemClickListener);


        // Any ACTION_DOWN on the list hides the keyboard. Returning true for that action consumes
        // it in this listener, while all other actions return false and reach the list's own
        // handling.
        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AppUtils.hideSoftInput(inputMethodManager3, v.getWindowToken());
                    return true;
                }
                return false;
            }
        });

        // Onboarding starts with the empty hint, the set-now button and the nearby link visible,
        // and the footer and add-organization link hidden, until the user types or taps the box.
        if (aboutGuide) {
            AppUtils.setVisibilityIfChanged(footerView, View.GONE);
            AppUtils.setVisibilityIfChanged(emptyView, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(setImmediatelyButton, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(bottomContainer, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(searchNearbyText, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(supplementOrgText, View.GONE);
        }
        return contentView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onDetach() {
        // Hides the keyboard using the search view's window token while the fragment is still
        // attached.
        AppUtils.hideSoftInput(inputMethodManager3, searchView.getWindowToken());
        super.onDetach();
    }

    /**
     * The full search passes true as the second argument, where scheduleSearch passes false. It
     * also shows the loading state that the RespEventSearchOrg handler hides.
     */
    private void searchOrg(String query) {
        circleManager.searchOrganizations(query, true, resetType);
        showLoading();
        AppUtils.hideSoftInput(inputMethodManager3, searchView.getWindowToken());
    }

    // Debounces typing: only searches if the query is unchanged after the delay
    public void scheduleSearch() {
        // Snapshotted on every keystroke of two or more characters. The runnable only searches if
        // the text still equals this snapshot when it fires.
        lastQuery = searchView.getQuery();
        if (searchRunnable == null) {
            searchRunnable = new Runnable() {
                @Override
                public void run() {
                    String query = searchView.getQuery();
                    // A null-safe comparison. For example, if the user types "ab" and then deletes
                    // back to "a" within 500 ms, no new search is scheduled for a single
                    // character. The pending run then sees "a" differ from "ab" and skips the
                    // search.
                    if (org.apache.commons.lang.StringUtils.equals(query, lastQuery)) {
                        circleManager.searchOrganizations(query, false, resetType);
                    }
                }
            };
        }
        // Removing before posting restarts the 500 ms delay on each keystroke, so only a pause in
        // typing sends a request.
        ThreadHelper.getMainHandler().removeCallbacks(searchRunnable);
        ThreadHelper.getMainHandler().postDelayed(searchRunnable, 500);
    }

    /**
     * Resolves a clicked row to an organization and routes it by resetType.
     */
    private PinnedHeaderListView.OnItemClickListener itemClickListener =
            new PinnedHeaderListView.OnItemClickListener() {
        @Override
        public void onSectionClick(AdapterView<?> parent, View view, int i, long l) {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
            if (appFacade.getCommonStorage().isNewUser()) {
                EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_ORG_SELECT);
            } else {
                EventReporter.onEvent(EventReporter.TrackingEvent.ORG_LOOKUP_SELECT);
            }
            // Depends on the adapter storing an OrganizationV2 as each row view's tag. The cast
            // fails for any other tag type.
            selectedOrg = (OrganizationV2) view.getTag();
            // School and company are applied at once with no dialog. The general flow either opens
            // the appeal dialog (requestModify) or asks for circle settings, whose answer arrives
            // in onEvent(RespEventCircleSettingOrg).
            switch (resetType){
                case 1:
                case 2:
                    applyOrganization(selectedOrg, resetType);
                    break;
                default:
                    if (requestModify) {
                        showAppealDialog(getString(R.string.dialog_msg_request_org_validation, selectedOrg.getCircleName()));
                    } else {
                        circleManager.loadCircleSettings(selectedOrg.getId());
                    }
                    break;
            }
        }
    };

    /**
     * The three flags are independent. For example, noOrg true with the others false shows the
     * empty view and the text and hides the image, while netWorkInfo alone shows the empty view
     * with only the image.
     */
    private void updateEmptyHint(boolean noOrg, boolean noNearbyOrg, boolean netWorkInfo) {
        boolean shouldShow = noOrg || noNearbyOrg || netWorkInfo;
        AppUtils.setVisibilityIfChanged(emptyView, shouldShow ? View.VISIBLE : View.GONE);
        AppUtils.setVisibilityIfChanged(hintImage, netWorkInfo ? View.VISIBLE : View.GONE);
        AppUtils.setVisibilityIfChanged(hintText, (noOrg || noNearbyOrg) ? View.VISIBLE : View.GONE);
        // Cleared first because every branch below builds the message with append. Without this,
        // repeated calls would stack old hints.
        hintText.setText("");
        if (noOrg) {
            hintText.append(getString(R.string.hint_search_org_by_keyword_empty_prefix));
            SpannableString keywordText = new SpannableString("换个关键词试试");
            // The clickable part reopens the search box and keyboard, like the set-now button.
            keywordText.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(final TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    // Keeps the span's link colour and click behaviour but removes the default
                    // underline.
                    textPaint.setUnderlineText(false);
                }
                @Override
                public void onClick(View view) {
                    searchView.triggerSearchClick();
                    AppUtils.toggleSoftInput(searchView);
                }
            }, 0, "换个关键词试试".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            keywordText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_text)), 0,
                    "换个关键词试试".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
            hintText.setMovementMethod(LinkMovementMethod.getInstance());
            // A fully transparent highlight, so tapping the span shows no selection background.
            hintText.setHighlightColor(0x00000000);
            hintText.append(keywordText);
            hintText.append(getString(R.string.hint_search_org_by_keyword_empty_suffix));
        } else if (noNearbyOrg) {
            hintText.append(getString(R.string.hint_search_org_by_nearby_empty_prefix));
            SpannableString keywordText = new SpannableString("手动输入名称查找");
            keywordText.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(final TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setUnderlineText(false);
                }
                @Override
                public void onClick(View view) {
                    searchView.triggerSearchClick();
                    AppUtils.toggleSoftInput(searchView);
                }
            }, 0, "手动输入名称查找".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            keywordText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_text)), 0,
                    "手动输入名称查找".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintText.setMovementMethod(LinkMovementMethod.getInstance());
            hintText.setHighlightColor(0x00000000);
            hintText.append(keywordText);
        }
    }

    /**
     * Returns to the typing state: no rows, focus and keyboard on the box, footer reset, and the
     * bottom bar and empty hint hidden.
     */
    private void resetSearch() {
        adapter.setCircles(null);
        searchView.requestFocus();
        AppUtils.toggleSoftInput(searchView);
        footerView.setState(false, true, false);
        AppUtils.setVisibilityIfChanged(bottomContainer, View.GONE);
        AppUtils.setVisibilityIfChanged(emptyView, View.GONE);
    }


    /**
     * Shows the "not found, add it" link for the searched keyword, or hides the bottom bar when
     * there is no keyword. When AppUtils.measureTextWidth reports more than 6, the text keeps its
     * first six characters plus "...".
     */
    private void showNotFoundHint(String keyword) {
        AppUtils.setVisibilityIfChanged(searchNearbyText, View.GONE);
        AppUtils.setVisibilityIfChanged(supplementOrgText, View.VISIBLE);
        if (TextUtils.isEmpty(keyword)) {
            AppUtils.setVisibilityIfChanged(bottomContainer, View.GONE);
        } else {
            if (AppUtils.measureTextWidth(keyword) > 6) {
                keyword = keyword.substring(0, 6) + "...";
            }
            supplementOrgText.setText(getString(R.string.org_not_found_my_org, keyword));
            AppUtils.setVisibilityIfChanged(bottomContainer, View.VISIBLE);
        }
    }

    /**
     * The footer's search action runs the same full search as a submit from the box.
     */
    @Override
    public void onSearchRequested(String query) {
        searchOrg(query);
    }

    /**
     * Loading is shown before the permission dialog. Every path clears it: a skip, a lost
     * location, or the suggestions response handled in onEvent(RespEventCircleSuggestions).
     */
    @Override
    public void onNearbyRequested() {
        if (appFacade.getCommonStorage().isNewUser()) {
            EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_ORG_RECOMMEND);
        } else {
            EventReporter.onEvent(EventReporter.TrackingEvent.ORG_LOOKUP_RECOMMEND);
        }
        showLoading();
        PrePermissionHelper.showLocationPermissionDialog(getActivity(), displayMetrics,
                activityDelegate,
                EventReporter.TrackingEvent.PRE_PERMISSION_LOCATION_SHOW_ORG,
                EventReporter.TrackingEvent.PRE_PERMISSION_LOCATION_GRANT_ORG,
                EventReporter.TrackingEvent.PRE_PERMISSION_LOCATION_SKIP_ORG,
                new PrePermissionDialog.Callback() {
            @Override
            public void onGranted() {
                // After permission is granted, the last known location is requested and its
                // longitude, latitude and coordinate type are passed to the suggestions request.
                AppFacade.instance().getLocationHelper().requestLastLocation(
                        new LocationHelper.OnReceiveLocation() {
                            @Override
                            public void onReceiveLocation(BDLocation bdLocation) {
                                circleManager.loadSuggestions(bdLocation.getLongitude(),
                                        bdLocation.getLatitude(),
                                        bdLocation.getCoorType(), true, resetType);
                            }

                            @Override
                            public void onLostLocation() {
                                hideLoading();
                                circleManager.loadSuggestions(null,
                                        null,
                                        null, true, resetType);

                            }
                        });
            }

            @Override
            public void onSkipped() {
                hideLoading();
            }
        });
    }

    /**
     * A footer-driven query change either resets to the typing state when empty, or runs a full
     * search without the loading indicator or keyboard hiding that searchOrg adds.
     */
    @Override
    public void onQueryChanged(String query) {
        if (TextUtils.isEmpty(query)) {
            resetSearch();
        } else {
            circleManager.searchOrganizations(query, true, resetType);
        }
    }

    /**
     * On failure, the server message is shown if present, otherwise a generic search error.
     */
    @Override
    public void onEvent(RespEventSearchOrg event) {
        hideLoading();
        if (!event.isSuc()) {
            if (TextUtils.isEmpty(event.getErrMsg())) {
                toaster.showToast(getString(R.string.org_search_fail), Toast.LENGTH_SHORT);
            } else {
                toaster.showToast(event.getErrMsg(), Toast.LENGTH_SHORT);
            }
        } else if (event.isSearchAll()) {
            adapter.setCircles(event.getOrganizations());
            footerView.setState(false, false, false);
            showNotFoundHint(event.getKeyword());
            updateEmptyHint(event.getOrganizations() == null || event.getOrganizations().isEmpty(), false, false);
        } else {
            // A preview search shows at most the first organization, matching the single-row
            // preview kept by the search box click.
            List<Circle> orgs = new ArrayList<>();
            if (!event.getOrganizations().isEmpty()) {
                orgs.add(event.getOrganizations().get(0));
            }
            adapter.setCircles(orgs);
        }
    }

    /**
     * A successful settings load matters only in the general flow, where it decides between the
     * authentication dialog and the confirm-set dialog. School and company do nothing here, since
     * they were applied directly on click.
     */
    @Override
    public void onEvent(RespEventCircleSettingOrg event) {
        hideLoading();
        if (event.isSuc()) {
            switch (resetType){
                case 1:
                case 2:
                    break;
                default:
                    if (event.isAuthenticateNeed()) {
                        showAuthDialog(event.getMsg());
                    } else {
                        showSetOrgDialog();
                    }
                    break;
            }
        } else {
            if (TextUtils.isEmpty(event.getErrMsg())) {
                toaster.showToast(getString(R.string.search_image_load_more_failed), Toast.LENGTH_SHORT);
            } else {
                toaster.showToast(event.getErrMsg(), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Confirming starts an OrgValidationTask for selectedOrg. Cancelling only closes the dialog.
     */
    private void showAuthDialog(String msg) {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(getActivity(), displayMetrics, activityDelegate);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new OrgValidationTask(getActivity()).requestValidation(selectedOrg);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    /**
     * Confirming opens the appeal screen for selectedOrg, the path used when requestModify is set.
     */
    private void showAppealDialog(String msg) {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(getActivity(), displayMetrics, activityDelegate);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppealOrganizationActivity.start(getActivity(), selectedOrg);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    /**
     * The message names the circle (or the organization name when the circle name is null) and the
     * configured number of days. Confirming requests the user profile for selectedOrg, whose
     * result arrives in onEvent(RespEventUserProfile).
     */
    private void showSetOrgDialog() {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(getActivity(), displayMetrics, activityDelegate);
        // The day count comes from app configuration and is inserted into the message as a string.
        int canUpdateDays = AppConfigManager.getInstance(MainApplication.getInstance()).getConfigModule().getCanUpdateDays();
        String orgName = selectedOrg.getName();
        String circleName = selectedOrg.getCircleName() != null ? selectedOrg.getCircleName() : orgName;
        builder.setMessage(String.format(getString(R.string.org_set_org_dialog_desc),
                circleName, "" + canUpdateDays));
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (appFacade.getCommonStorage().isNewUser()) {
                    EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_ORG_CONFIRM);
                } else {
                    EventReporter.onEvent(EventReporter.TrackingEvent.ORG_LOOKUP_CONFIRM);
                }
                circleManager.loadUserProfile((BaseMimiActivity) getActivity(), selectedOrg.getId());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (appFacade.getCommonStorage().isNewUser()) {
                    EventReporter.onEvent(EventReporter.TrackingEvent.ONBOARDING_ORG_CANCEL);
                } else {
                    EventReporter.onEvent(EventReporter.TrackingEvent.ORG_LOOKUP_CANCEL);
                }
            }
        });
        builder.show();
    }

    /**
     * Updates the locally held user extend and profile first, marking the new school or company as
     * not authenticated, and then sends the change. For example, type 1 sends {"schoolId": id}. A
     * type other than 1 or 2 sends an empty map with the extend unchanged.
     */
    public void applyOrganization(OrganizationV2 organizationV2, int type){
        Map<String, Object> params = new HashMap<String, Object>();
        UserExtend userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
        UserProfile userProfile = appFacade.getUserService().getUserSettings().getProfile();
        if (type == 1) {
            userExtend.setSchoolOrganization(organizationV2.getName());
            userExtend.setSchoolAuth(false);
            userProfile.setSchool(organizationV2);
            params.put("schoolId", organizationV2.getId());
        } else if (type == 2) {
            userExtend.setCompanyOrganization(organizationV2.getName());
            userExtend.setCompanyAuth(false);
            userProfile.setCompany(organizationV2);
            params.put("companyId", organizationV2.getId());
        }
        circleManager.changePersonalInfo(params, userExtend);
    }

    /**
     * On success, the nearby-empty hint is shown when the suggestion list is null or empty, and
     * the list shows the suggestions. The footer keyword then follows the current query and the
     * nearby link is hidden.
     */
    @Override
    public void onEvent(RespEventCircleSuggestions suggestions) {
        hideLoading();
        if (!suggestions.isSuc()) {
            if (TextUtils.isEmpty(suggestions.getErrMsg())) {
                toaster.showToast(getString(R.string.org_search_fail), Toast.LENGTH_SHORT);
            } else {
                toaster.showToast(suggestions.getErrMsg(), Toast.LENGTH_SHORT);
            }
        } else {
            updateEmptyHint(
                    false,
                    suggestions.getSuggestions() == null || suggestions.getSuggestions().isEmpty(),
                    false
            );
            adapter.setCircles(suggestions.getSuggestions());
            footerView.setKeyword(searchView.getQuery());
            AppUtils.setVisibilityIfChanged(searchNearbyText, View.GONE);
        }
    }


    /**
     * A first-time set shows the server's title and message before calling back. Other successes
     * call back at once with null. The validation-needed status code opens the validation dialog,
     * and any other failure shows the server message or a generic set-failure text.
     */
    @Override
    public void onEvent(RespEventUserProfile profile) {
        if (profile.isSuc()) {
            if ("1".equals(profile.getOrgFirstSet())) {     //首次设置单位成功
                showProfileDialog(profile);
            } else {
                callback.onUserExtendUpdated(null);
            }
        } else if (profile.getStatusCode() == MobileErrorCode.ORGANIZATION_VALIDATION_NEEDED.getCode()) {
            showValidationDialog(profile.getErrMsg());
        } else {
            toaster.showToast(org.apache.commons.lang.StringUtils.isEmpty(profile.getErrMsg()) ? getString(R.string.org_set_fail) : profile.getErrMsg(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Tells the host, when present, to show a label with true during onboarding, or null with
     * false otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getHostActivity() != null) {
            if (aboutGuide) {
                getHostActivity().onChatChecked("跳过", true);
            } else {
                getHostActivity().onChatChecked(null, false);
            }
        }
    }

    /**
     * Submitting from the host is treated as a skip.
     */
    @Override
    public void submit() {
        onSkipRequested();
    }

    /**
     * Skipping only works during onboarding. It stores the skip flag, opens navigation with load
     * type 0 and finishes the host, so the user cannot come back here with Back.
     */
    @Override
    public void onSkipRequested() {
        if (aboutGuide) {
            appFacade.getCommonStorage().setSkipSetOrgAfterRegisterActivity(true);
            NavigationActivity.startWithLoadType(getActivity(), 0);
            getActivity().finish();
        }
    }

    /**
     * Reached when the profile load reports that validation is needed. Confirming starts
     * validation for selectedOrg, and cancel has no listener.
     */
    private void showValidationDialog(String msg) {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(getActivity(), displayMetrics, activityDelegate);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new OrgValidationTask(getActivity()).requestValidation(selectedOrg);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * This builds its own display metrics and a new EventBus instead of using the
     * fragment's fields.
     */
    private void showProfileDialog(RespEventUserProfile profile) {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(
                getActivity(),
                getActivity().getResources().getDisplayMetrics(),
                new EventBus());

        builder.setTitle(profile.getTitle());
        builder.setMessage(profile.getMessage());
        builder.setMessageGravity(Gravity.CENTER);
        // The host is notified only when the user dismisses this dialog, so the flow waits for
        // them to read the first-time message.
        builder.setNegativeButton(R.string.i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onUserExtendUpdated(null);
            }
        });
        AlertDialog dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * A successful finish event passes its user extend to the host, unlike the profile paths,
     * which pass null.
     */
    @Override
    public void onEvent(RespEventFinishActivity activity) {
        if (activity.isSuc()) {
            callback.onUserExtendUpdated(activity.getUserExtend());
        }
    }

    /**
     * Makes a previous organization selectable again. When it is an OrganizationV2 it becomes
     * selectedOrg, and it is shown only when it has a non-null id.
     */
    @Override
    public void onEvent(RespEventHistoryOrganization org) {
        if (org.isSuc()) {
            historyOrganization = org.getOrganizationV2();
            if (historyOrganization instanceof  OrganizationV2) {
                selectedOrg = (OrganizationV2) historyOrganization;
            }
            if (historyOrganization != null && historyOrganization.getId() != null) {
                resetBackContainer.setVisibility(View.VISIBLE);
                // The label and the coloured name are appended to whatever text the view already
                // holds.
                resetBackText.append("可设回: ");
                SpannableString title = new SpannableString(historyOrganization.getName());
                title.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.title_color)),
                        0, historyOrganization.getName().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                resetBackText.append(title);
                // Tapping the row follows the same general-flow routing as a list click: the
                // appeal dialog when requestModify is set, otherwise a circle settings load.
                resetBackContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (requestModify) {
                            showAppealDialog(getString(R.string.dialog_msg_request_org_validation, selectedOrg.getCircleName()));
                        } else {
                            circleManager.loadCircleSettings(selectedOrg.getId());
                        }
                    }
                });
            } else {
                resetBackContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the host. onUserExtendUpdated ends the selection flow, with null or the
     * updated extend, and onAddOrgRequested receives the query for an organization the user wants
     * to add.
     */
    public interface SetOrgCallback {
        void onUserExtendUpdated(UserExtend userExtend);
        void onAddOrgRequested(String query);
    }

}

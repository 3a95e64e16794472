/*
 * First step of the location picker: loads the country list, moves the entry named 中国 to the top,
 * and lets the user either save a country directly or go on to its provinces. A static weak
 * reference to the current instance lets later screens close this one through finishIfShowing
 * after they save. Choosing a country whose count is "0" enables save; any other country opens
 * SetProvinceActivity for it. Saving sets the country and blanks province, city and area in the
 * cached UserExtend before sending.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.profile.GlobalLocation;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventFinishActivity;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadGlobalLocation;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseSaveActionActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.GlobalLocationAdapter;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 国家分列表界面
 *
 */
public class SetGlobalLocationActivity extends BaseSaveActionActivity implements RespEventFinishActivity.Listener, RespEventLoadGlobalLocation.Listener {

    private UserExtend userExtend;
    private CircleApiClient profileService;
    private RecyclerView locationList;
    private GlobalLocationAdapter countryAdapter;
    private ArrayList<GlobalLocation> countries = new ArrayList<>();
    private String selectedCountry;
    /**
     * Weak, so holding it does not keep a destroyed screen in memory; each new instance overwrites
     * it in initView.
     */
    private static WeakReference<SetGlobalLocationActivity> instance;

    public static void finishIfShowing() {
        // Covers both the case where no instance has been created yet and the case where the
        // referent has already been collected.
        if (instance != null && instance.get() != null) {
            instance.get().finish();
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SetGlobalLocationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_global_loaction);
        setSaveVisible(true);
        initView();
    }

    private void initView() {
        // The cached user extension is captured once here and edited in onSaveClicked.
        userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
        instance = new WeakReference<>(this);
        setSaveVisible(true);
        EventBusHelper.register(this);
        profileService = HandlerRegistry.getInstance().getCircleApiClient();
        // The reply is matched by type 102 in onEvent.
        profileService.loadGlobalLocation();
        locationList = (RecyclerView) findViewById(R.id.recycle_location);
        locationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onEvent(RespEventLoadGlobalLocation event) {
        // Events of other types belong to the province and city screens and are ignored here.
        if(event.getLocationType() != 102){
            return;
        }
        countries = event.getGlobalLocations();
        //中国放在第一位
        GlobalLocation globalLocation = null;
        // Scans from the end and stops at the first match.
        for (int i = countries.size() - 1; i >= 0; i--) {
            if ("中国".equals(countries.get(i).getName())) {
                globalLocation = countries.get(i);
                break;
            }
        }
        if (globalLocation != null) {
            // Removing and reinserting at index 0 moves the entry; for example, [A, B, 中国] becomes
            // [中国, A, B].
            countries.remove(globalLocation);
            countries.add(0, globalLocation);
        }
        countryAdapter = new GlobalLocationAdapter(this, countries);
        countryAdapter.setOnLocationSelectedListener(new GlobalLocationAdapter.OnLocationSelectedListener() {
            @Override
            public void onLocationSelected(int pos) {
                selectedCountry = countryAdapter.getSelectedLocation().getName();
                if (countryAdapter.getSelectedLocation() != null && countryAdapter.getSelectedLocation().getCount().equals("0")) {
                    setSaveEnabled(true);
                } else {
                    // pos indexes the already reordered list, so it matches the row the user
                    // tapped.
                    SetProvinceActivity.start(SetGlobalLocationActivity.this,countries.get(pos));
                }
            }
        });
        locationList.setAdapter(countryAdapter);
    }

    @Override
    protected void onSaveClicked() {
        selectedCountry = countryAdapter.getSelectedLocation().getName();

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("country", selectedCountry);
        userExtend.setCountry(selectedCountry);
        // Blanking the lower levels keeps no province or city from an earlier country.
        userExtend.setProvince("");
        userExtend.setCity("");
        userExtend.setArea("");
        profileService.changePersonalInfo(paramMap, userExtend);
    }

    @Override
    public void onEvent(RespEventFinishActivity event) {
        // Any finish event closes this screen, including ones triggered by saves on the province
        // or city screen.
        finish();
    }
}

/*
 * Middle step of the location picker: lists the provinces of the country passed in the intent, and
 * either saves country and province or opens the city picker. initView requests region list type
 * 103 under the country's id, and onEvent builds the list when a matching response arrives. A
 * static weak reference to the current instance lets SetCityActivity close this screen after a
 * city is saved. Saving writes both names, blanks city and area in the cached UserExtend and sends
 * them. The finish event also closes the country screen.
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
 * 省份列表界面
 *
 */
public class SetProvinceActivity extends BaseSaveActionActivity implements RespEventFinishActivity.Listener, RespEventLoadGlobalLocation.Listener {

    private UserExtend userExtend;
    private CircleApiClient profileService;
    private RecyclerView locationList;
    private GlobalLocationAdapter provinceAdapter;
    private ArrayList<GlobalLocation> provinces = new ArrayList<>();
    private GlobalLocation selectedCountry;
    private String selectedProvince = "";

    /**
     * Weak, so holding it does not keep a destroyed screen in memory; each new instance overwrites
     * it in initView.
     */
    private static WeakReference<SetProvinceActivity> instance;

    public static void finishIfShowing() {
        // Covers both the case where no instance has been created yet and the case where the
        // referent has already been collected.
        if (instance != null && instance.get() != null) {
            instance.get().finish();
        }
    }

    public static void start(Context context,GlobalLocation model) {
        Intent intent = new Intent(context, SetProvinceActivity.class);
        // The whole country object travels under the key globalId, and initView reads it back as a
        // Serializable.
        intent.putExtra("globalId", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_global_loaction);
        initView();
    }

    private void initView() {
        userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
        instance = new WeakReference<>(this);
        setSaveVisible(true);
        EventBusHelper.register(this);
        selectedCountry = (GlobalLocation) getIntent().getSerializableExtra("globalId");
        profileService = HandlerRegistry.getInstance().getCircleApiClient();
        // The reply comes back as a RespEventLoadGlobalLocation tagged 103; onEvent ignores other
        // types.
        profileService.loadRegionLocation(103, selectedCountry.getId());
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
        // The country and city screens are also registered and receive these events; this check
        // keeps this screen to its own list type.
        if (event.getLocationType() == 103) {
            provinces = event.getGlobalLocations();
            provinceAdapter = new GlobalLocationAdapter(this, provinces);
            provinceAdapter.setOnLocationSelectedListener(new GlobalLocationAdapter.OnLocationSelectedListener() {
                @Override
                public void onLocationSelected(int pos) {
                    // A province whose count is "0" can be saved here; any other opens
                    // SetCityActivity with the country name and the tapped province.
                    if (provinceAdapter.getSelectedLocation() != null && provinceAdapter.getSelectedLocation().getCount().equals("0")) {
                        setSaveEnabled(true);
                    } else {
                        SetCityActivity.start(SetProvinceActivity.this,selectedCountry.getName(),provinces.get(pos));
                    }
                }
            });
            locationList.setAdapter(provinceAdapter);
        }
    }

    @Override
    protected void onSaveClicked() {
        // Reads the adapter's current selection; save becomes enabled only through the selection
        // listener, after a province has been picked.
        String selectedProvince = provinceAdapter.getSelectedLocation().getName();

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("country", selectedCountry.getName());
        paramMap.put("province", selectedProvince);
        userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
        userExtend.setCountry(selectedCountry.getName());
        userExtend.setProvince(selectedProvince);
        // Blanking city and area keeps no city from an earlier province.
        userExtend.setCity("");
        userExtend.setArea("");
        profileService.changePersonalInfo(paramMap, userExtend);
    }

    @Override
    public void onEvent(RespEventFinishActivity event) {
        // Closes the country picker if it still exists before closing this screen, so back
        // navigation skips both.
        SetGlobalLocationActivity.finishIfShowing();
        finish();
    }
}

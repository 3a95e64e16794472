/*
 * Final step of the country, province and city picker: lists the cities of the province passed in
 * the intent and saves country, province and city together. initView reads the province and the
 * country name from the extras and requests region list type 104 under that province's id. onEvent
 * builds the list when a matching response arrives. Saving writes the three names into the cached
 * UserExtend, blanks the area and sends them. The finish event then closes the country and
 * province screens along with this one.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 城市列表界面
 *
 */
public class SetCityActivity extends BaseSaveActionActivity
        implements RespEventFinishActivity.Listener, RespEventLoadGlobalLocation.Listener {

    private UserExtend userExtend;
    private CircleApiClient profileService;
    private RecyclerView locationList;
    private GlobalLocationAdapter cityAdapter;
    /**
     * Replaced wholesale by each type 104 response.
     */
    private ArrayList<GlobalLocation> cities = new ArrayList<>();
    private GlobalLocation selectedProvince;

    /**
     * Written as the area on save, so picking a city clears any stored area.
     */
    private String emptyDefault = "";
    private String country = "";

    public static void start(Context context, String country,GlobalLocation model) {
        Intent intent = new Intent(context, SetCityActivity.class);
        // initView reads both extras back under these same keys; the province travels as a
        // Serializable.
        intent.putExtra("globalId", model);
        intent.putExtra("country", country);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_global_loaction);
        setSaveVisible(true);
        initView();
    }

    private void initView() {
        // Registration comes before the load request below, so the list response can reach
        // onEvent.
        EventBusHelper.register(this);
        selectedProvince = (GlobalLocation) getIntent().getSerializableExtra("globalId");
        country = getIntent().getStringExtra("country");
        profileService = HandlerRegistry.getInstance().getCircleApiClient();
        // The reply arrives as a RespEventLoadGlobalLocation carrying the same type 104.
        profileService.loadRegionLocation(104, selectedProvince.getId());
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
        // The country and province screens are also registered and receive these events; this
        // check keeps this screen to its own list type.
        if (event.getLocationType() == 104) {
            cities = event.getGlobalLocations();
            cityAdapter = new GlobalLocationAdapter(this, cities);
            cityAdapter.setOnLocationSelectedListener(new GlobalLocationAdapter.OnLocationSelectedListener() {
                @Override
                public void onLocationSelected(int pos) {
                    // Save is enabled only when the chosen city's count is the string "0"; a city
                    // with any other count leaves save as it was.
                    if (cityAdapter.getSelectedLocation() != null && cityAdapter.getSelectedLocation().getCount().equals("0")) {
                        setSaveEnabled(true);
                    }
                }
            });
            locationList.setAdapter(cityAdapter);
        }
    }

    @Override
    protected void onSaveClicked() {
        // Reads the adapter's current selection; save becomes enabled only through the selection
        // listener above, after a city has been picked.
        String saveCity = cityAdapter.getSelectedLocation().getName();

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("country", country);
        paramMap.put("province", selectedProvince.getName());
        paramMap.put("city", saveCity);
        // Fetches the cached UserExtend again and edits it in place before passing it to the API
        // call.
        userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
        userExtend.setCountry(country);
        userExtend.setProvince(selectedProvince.getName());
        userExtend.setCity(saveCity);
        userExtend.setArea(emptyDefault);
        profileService.changePersonalInfo(paramMap, userExtend);
    }

    @Override
    public void onEvent(RespEventFinishActivity event) {
        // Closes the earlier pickers if they still exist, so back navigation after a save does not
        // return to them.
        SetGlobalLocationActivity.finishIfShowing();
        SetProvinceActivity.finishIfShowing();
        finish();
    }
}

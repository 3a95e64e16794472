/*
 * Shows a city picker: a list whose header views hold an empty vertical layout and a hot-city
 * panel, followed by sectioned city rows, with a quick selection bar that jumps to a section.
 * onCreate wires the views and listeners, adds the hot-city header, then requests all locations.
 * The response callback parses the hot list and the full list and fills the header and the list.
 * Picking the current city, a hot city or a list row posts a ChangeCityEvent on the main thread
 * and finishes the activity, so the choice is delivered by event and no result is set here.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.DiscoverFeedHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.nearby.AllCityResp;
import com.belvinia.mifengapp.mifeng.models.entities.nearby.ChangeCityEvent;
import com.belvinia.mifengapp.mifeng.models.entities.nearby.City;
import com.belvinia.mifengapp.mifeng.models.entities.nearby.CityChildResp;
import com.belvinia.mifengapp.mifeng.models.entities.nearby.HotCitySectionMap;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.ui.activities.fragments.NearbyFeedFragment;
import com.belvinia.mifengapp.mifeng.ui.apdaters.g.CitySectionAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.QuickSelectionBar;
import com.belvinia.mifengapp.mifeng.ui.widgets.nearby.HotCityHeaderView;
import com.belvinia.mifengapp.mifeng.ui.widgets.nearby.HotCityItemView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;

import java.util.Collections;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * 选择城市
 */
public class SelectCityActivity extends BaseMimiActivity {
    /**
     * Passed by start to startActivityForResult; it is static and not final, so every caller
     * comparing request codes reads this same field.
     */
    public static int requestCode = 1001;

    private QuickSelectionBar quickSelectionBar;
    protected PinnedHeaderListView listView;
    protected CitySectionAdapter adapter;

    /**
     * 数据源
     */
    private List<City> hotCities = null;
    /**
     * Full response section holding the province and country lists, which showCities sorts and
     * merges.
     */
    private CityChildResp cityChildren = null;

    /**
     * 索引
     */
    private HotCitySectionMap sectionMap;

    /**
     * 热门城市
     */
    private HotCityHeaderView hotCityHeader;
    /**
     * Empty vertical layout added as the first list header in initViews; nothing in this class
     * adds children to it.
     */
    private LinearLayout headerLayout;

    /**
     * 接口
     */
    private DiscoverFeedHandler cityApi;

    /**
     * Order matters: initViews must assign listView and quickSelectionBar before the listeners are
     * set, addHotCityHeader must run after initViews so the headers are headerLayout and then the
     * hot-city header, and loadCities runs last because its callback uses cityApi, hotCityHeader
     * and listView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        cityApi = HandlerRegistry.getInstance().getDiscoverFeedHandler();
        quickSelectionBar.setOnItemSelectedListener(new QuickSelectionBar.OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                // The rows before the bar's section follow the list's header views.
                listView.setSelection(listView.getHeaderViewsCount() + adapter.getSectionForHeaderIndex(index));
            }
        });

        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A lower bottom edge shows the bar and a higher one hides it, e.g. bottom 1200
                // after 800 shows it, 800 after 1200 hides it; an unchanged bottom leaves it as it
                // is.
                if (bottom > oldBottom) {
                    AppUtils.setVisibilityIfChanged(quickSelectionBar, View.VISIBLE);
                } else if (bottom < oldBottom) {
                    AppUtils.setVisibilityIfChanged(quickSelectionBar, View.INVISIBLE);
                }
            }
        });

        addHotCityHeader();
        loadCities();
    }

    /**
     * Protected so a subclass can swap the layout; whatever layout is used must contain list_view,
     * quick_selection_bar and notice_message, because initViews looks them up.
     */
    protected int getLayoutId() {
        return R.layout.activity_anonymous_letter_receivers;
    }

    /**
     * 添加热门城市列表
     */
    private void addHotCityHeader(){
        // The null check makes a repeated call reuse the same header view. The current-city row is
        // wired only if NearbyFeedFragment.city is set at this moment, and the click reads that
        // static field again when it fires.
        if(hotCityHeader == null){
             hotCityHeader = new HotCityHeaderView(this);
            if(NearbyFeedFragment.city != null){
                hotCityHeader.setCurrCity(NearbyFeedFragment.city);
                hotCityHeader.currentCityView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangeCityEvent event = new ChangeCityEvent();
                        event.setNewCity(NearbyFeedFragment.city);
                        EventBusHelper.postEventOnMainThread(event);
                        finish();
                    }
                });
            }
        }
        listView.addHeaderView(hotCityHeader);
    }

    /**
     * 按照给定的数据源，创建sectionMap
     */
    protected HotCitySectionMap buildSectionMap(List<City> data,List<City> hotData) {
        // Hook that builds the map from the full and hot lists and returns the result of update().
        return new HotCitySectionMap(data,hotData).update();
    }

    private void initViews() {
        listView = (PinnedHeaderListView) findViewById(R.id.list_view);
        quickSelectionBar = (QuickSelectionBar) findViewById(R.id.quick_selection_bar);
        // The shared layout has a notice view that this screen does not use, so it is hidden.
        findViewById(R.id.notice_message).setVisibility(View.GONE);

        headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.VERTICAL);

        listView.addHeaderView(headerLayout);
    }

    private void loadCities() {
        // A failed response is dropped without feedback. A parse error is only printed, which
        // leaves the list empty and the hot panel in its initial state.
        cityApi.loadAllLocations(this, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                if (response.isSuccess()) {
                    try {
                        AllCityResp allcityResp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData().toString(), AllCityResp.class);
                        cityChildren = allcityResp.getAll();
                        hotCities = allcityResp.getHot();

                        //显示热门城市
                        showHotCities(hotCities);

                        //显示城市
                        showCities(cityChildren);
                    } catch (com.qualeto.common.json.JacksonMapper.JsonParseException e) {
                        e.printStackTrace();
                    }


                }
            }
        });
    }

    /**
     * 显示热门城市列表
     */
    private void showHotCities(List<City> hotCities){

        // A null or empty hot list hides the whole panel. Otherwise the container is cleared
        // first, so a second response does not add the items twice.
        if(hotCities != null && hotCities.size() > 0) {
            hotCityHeader.hotCityPanel.setVisibility(View.VISIBLE);
            hotCityHeader.hotCityContainer.removeAllViews();

            // Each item captures its own final city, so the click posts the city that was tapped.
            for(final City city : hotCities){
                HotCityItemView item = new HotCityItemView(this);
                item.nameView.setText(city.getName());

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangeCityEvent event = new ChangeCityEvent();
                        event.setNewCity(city);
                        EventBusHelper.postEventOnMainThread(event);
                        finish();
                    }
                });
                hotCityHeader.hotCityContainer.addView(item);
            }

        }else{
            hotCityHeader.hotCityPanel.setVisibility(View.GONE);
        }

    }

    /**
     * Sorts provinces and countries by City's natural order, puts "#" in front of each country
     * name, appends the countries after the provinces, and then builds the section map and
     * adapter. A null argument, or an empty or null province list, leaves the list untouched.
     */
    private void showCities(CityChildResp allCities){
        if(allCities != null){
            List<City> provinces = allCities.getProvince();
            if(provinces != null && provinces.size()>0){
                Collections.sort(provinces);
            }

            List<City> countries = allCities.getCountry();
            if(countries != null && countries.size() >0){
                Collections.sort(countries);
            }

            // Names are changed on the City objects themselves, e.g. "X" becomes "#X". Countries
            // are merged only when a province list exists to hold them.
            if (countries != null) {
                //城市名称前面加上#
                for(City c : countries){
                    c.setName("#"+c.getName());
                }
                //添加到城市列表中
                if (provinces != null) {
                    provinces.addAll(countries);
                }
            }

            //显示城市
            if(provinces != null && provinces.size() > 0) {
                //创建SectionMap
                sectionMap = buildSectionMap(allCities.getProvince(),null);

                // The adapter is created once; later loads only swap its section map, so the list
                // keeps the same adapter.
                if (adapter == null) {
                    adapter = createAdapter(sectionMap);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setSectionMap(sectionMap);
                }

                //城市选中事件
                listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                        // The pinned list reports a section and a row within that section; the
                        // adapter maps that pair back to a City.
                        City selectedCity = adapter.getCity(section, position);

                        ChangeCityEvent event = new ChangeCityEvent();
                        event.setNewCity(selectedCity);
                        EventBusHelper.postEventOnMainThread(event);

                        finish();
                    }

                    @Override
                    public void onSectionClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });

                // The indexer comes from the same section map as the adapter, so a bar index
                // picks one of the list's sections.
                quickSelectionBar.setIndexer(sectionMap.getHeadersIndexer());

                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Opens the picker for a result under requestCode; the chosen city itself arrives as a
     * ChangeCityEvent.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, SelectCityActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Public hook for supplying a different adapter built on the same section map.
     */
    public CitySectionAdapter createAdapter(HotCitySectionMap sectionMap) {
        return new CitySectionAdapter(this, sectionMap);
    }
}

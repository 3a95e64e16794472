/*
 * Checks membership of an organization by the device's position: the device is located, the spot
 * is shown on a map, and the coordinates go to the shared OrganizationValidator. onCreate reads
 * the organization from the intent, sets up the map, registers an observer, and calls
 * requestLocation. The location callback draws a pin, centers the map and calls validatePosition,
 * and the observer handles the answer. On success it returns RESULT_OK to the caller that used
 * start and finishes. On a location-based failure it draws the area sent by the server as a
 * polygon. The MapView lifecycle is forwarded from onResume, onPause and onDestroy.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.OrganizationValidator;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.Coordinate;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrgValidationResult;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.helpers.LocationHelper;
import com.belvinia.mifengapp.mifeng.models.observers.OrgValidationObserver;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.FeedbackActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.ArrayList;
import java.util.List;

public class LocationValidationActivity extends BaseMimiActivity {
    private MapView mapView;
    private BaiduMap baiduMap;
    private CoordinateConverter coordConverter;

    private OrganizationV2 organization;
    private TextView statusText;
    private ProgressBar progressBar;
    private OrganizationValidator validationService;
    private OrgValidationObserver validationObserver;
    private TextView messageText;
    /**
     * Started for a result; the caller's reqCode gets RESULT_OK only after a successful
     * validation.
     */
    public static void start(Activity activity, OrganizationV2 organization, int reqCode) {
        Intent intent = new Intent(activity, LocationValidationActivity.class);
        intent.putExtra("org", organization);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the serializable extra "org" that start puts in the intent.
        organization = (OrganizationV2) getIntent().getExtras().getSerializable("org");
        validationService = HandlerRegistry.getInstance().getOrganizationValidator();
        // The map SDK is initialized with the application context before setContentView inflates
        // the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_location_validation);
        mapView = (MapView) findViewById(R.id.map_view);
        mapView.showZoomControls(false);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); // 普通地图
        baiduMap.setMyLocationEnabled(true);// 开启定位图层

        ((TextView) findViewById(R.id.org_name)).setText(organization.getName());
        statusText = (TextView) findViewById(R.id.status);
        messageText= (TextView) findViewById(R.id.validation_message);
        findViewById(R.id.validation_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.start(LocationValidationActivity.this);
            }
        });

        validationObserver = new OrgValidationObserver() {
            @Override
            protected void onValidatePosition(OrgValidationResult result) {
                super.onValidatePosition(result);
                // The progress bar is hidden for every result, including -1.
                AppUtils.setVisibilityIfChanged(progressBar, View.GONE);
                // 0 is success, returned to the caller as OK, and the screen closes. -1 does
                // nothing beyond hiding the progress bar. Any other code shows the server message
                // and the failed status.
                if(result.getStatusCode()==0){
                    contextHelper.showToast(R.string.toast_validation_success, Toast.LENGTH_SHORT);
                    preferencesHelper.savePrivate(false, "organizationValidationNeeded");
                    preferencesHelper.savePrivate(true, "first_organization_need_validation_reddot");
                    UserSettingsHelper.getInstance().checkPrivilege(LocationValidationActivity.this, null, true);
                    OrgDetailActivity.start(LocationValidationActivity.this);
                    setResult(RESULT_OK);
                    finish();
                } else if (result.getStatusCode() != -1) {
                    AppUtils.setVisibilityIfChanged(messageText, View.VISIBLE);
                    messageText.setText(result.getErrMsg());
                    statusText.setText(R.string.validation_status_failed);
                    // Only the location-failure code is expected to carry an area, and its data is
                    // cast to a list of Coordinate.
                    if (result.getStatusCode() == MobileErrorCode.ORG_VALIDATION_BY_LOCATION_FAILED.getCode()) {
                        if (result.getData() != null) {
                            List<Coordinate> bounds = (List<Coordinate>) result.getData();

                            // A polygon needs at least three points, so fewer points draw nothing.
                            if (bounds.size() >= 3) {
                                List<LatLng> baiduBounds = toLatLngList(bounds);
                                PolygonOptions ooPolygon = new PolygonOptions().points(baiduBounds)
                                        .stroke(new Stroke(5, 0xFF579BFF)).fillColor(0x3F579BFF);
                                baiduMap.addOverlay(ooPolygon);
                            }
                        }
                    }
                }
            }
        };
        validationService.addObserver(validationObserver);

        requestLocation();
    }


    private void requestLocation() {
        // 发起定位
        AppFacade.instance().getLocationHelper().requestLocation(new LocationHelper.OnReceiveLocation() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The fix is converted to the map's coordinate system only for display; the raw
                // latitude and longitude are what go to the server below.
                LatLng currentPos = convertToBaiduCoord(new LatLng(location.getLatitude(), location.getLongitude()));

                // The direction is the constant 100, not a device reading.
                MyLocationData locationData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(100).latitude(currentPos.latitude)
                        .longitude(currentPos.longitude).build();
                // Zoom level 18 centers the map closely on the converted position.
                MapStatus mapStatus = new MapStatus.Builder().target(currentPos).zoom(18).build();
                BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_pin);
                MarkerOptions option = new MarkerOptions().position(currentPos).icon(bd);
                baiduMap.addOverlay(option);
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
                baiduMap.setMapStatus(mapStatusUpdate);
                // 设置定位数据
                baiduMap.setMyLocationData(locationData);
                // Turns off the location layer enabled in onCreate once this fix has been shown.
                baiduMap.setMyLocationEnabled(false);

                double radius = location.getRadius();
                // Sends the unconverted longitude first, then latitude; the answer arrives in
                // onValidatePosition.
                validationService.validatePosition(organization.getId(), location.getLongitude(), location.getLatitude());
            }

            @Override
            public void onLostLocation() {
                // When no location is available, a dialog offers the in-app web page for the
                // "location" path; cancel just closes the dialog.
                TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(LocationValidationActivity.this,
                        displayMetrics, eventBus);
                builder.setMessage(R.string.dialog_msg_location_validation_refactor);
                builder.setPositiveButton(R.string.repair, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebViewActivity.startWithPath(LocationValidationActivity.this, "location");
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity that returns RESULT_OK for request code 7 triggers a fresh location
        // attempt.
        if (resultCode == RESULT_OK && requestCode == 7) {
            requestLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放定位
        mapView.onDestroy();
        // Removing the observer stops validation results from reaching this destroyed screen.
        validationService.deleteObserver(validationObserver);
        // Stops location requests made through the shared LocationHelper.
        AppFacade.instance().getLocationHelper().stopLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Creates one converter on first use, set to convert from COMMON coordinates, and reuses it.
     * Each call sets the source point and returns the converted point.
     */
    private LatLng convertToBaiduCoord(LatLng source) {
        if (coordConverter == null) {
            coordConverter = new CoordinateConverter();
            coordConverter.from(CoordinateConverter.CoordType.COMMON);
        }

        coordConverter.coord(source);
        return coordConverter.convert();
    }
    /**
     * Builds LatLng values from each Coordinate's lat and lon with no conversion; null or empty
     * input gives an empty list.
     */
    private List<LatLng> toLatLngList(List<Coordinate> coordinates) {
        List<LatLng> locations = new ArrayList<LatLng>();
        if (!AppUtils.isNullOrEmpty(coordinates)) {
            for (Coordinate coordinate : coordinates) {
                locations.add(new LatLng(coordinate.getLat(), coordinate.getLon()));
            }

        }

        return locations;
    }
}

/*
 * Circle-type picker that lays out five HexagonViews sized from the screen width. It builds one
 * FindCircle entry for each type from the paired name and icon arrays. Tapping any hexagon passes
 * the matching entry and the full list to FindCircleActivity2 and then closes this screen. Back is
 * ignored, so a tap is the only way out.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.FindCircle;
import com.belvinia.mifengapp.mifeng.ui.widgets.HexagonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FindCircleActivity extends Activity implements HexagonView.HexagonClickListener {

    HexagonView alumnusHexagon;
    HexagonView colleagueHexagon;
    HexagonView industryHexagon;
    HexagonView cityHexagon;
    HexagonView interestHexagon;
    ArrayList<FindCircle> circles = new ArrayList<>();
    Map<String, FindCircle> circlesByName = new HashMap<>();
    /**
     * The indexes line up with iconResIds and become each FindCircle's position: 0 industry, 1
     * colleague, 2 alumnus, 3 city, 4 interest. onClick relies on these indexes.
     */
    final int[] nameResIds = {
            R.string.commonIndustry,
            R.string.colleague,
            R.string.alumnus,
            R.string.commonCity,
            R.string.interest
    };
    /**
     * This array must match nameResIds in length and order, because the loop in layoutHexagons
     * reads both with one index.
     */
    int[] iconResIds = {
            R.drawable.ic_xuanze_tonghang,
            R.drawable.ic_xuanze_tongshi,
            R.drawable.ic_xuanze_xiaoyou,
            R.drawable.ic_xuanze_tongchen,
            R.drawable.ic_xuanze_xingqu
    };


    public static void start(Context context) {
        Intent intent = new Intent(context, FindCircleActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_circle);
        layoutHexagons();
    }

    private void layoutHexagons() {

        alumnusHexagon = (HexagonView) findViewById(R.id.hexa_alumnus);
        colleagueHexagon = (HexagonView) findViewById(R.id.hexa_colleague);
        industryHexagon = (HexagonView) findViewById(R.id.hexa_common_industry);
        cityHexagon = (HexagonView) findViewById(R.id.hexa_common_city);
        interestHexagon = (HexagonView) findViewById(R.id.hexa_interest);

        alumnusHexagon.setBorderColorResource(R.color.colorPrimary);
        colleagueHexagon.setBorderColorResource(R.color.colorPrimary);
        industryHexagon.setBorderColorResource(R.color.colorPrimary);
        cityHexagon.setBorderColorResource(R.color.colorPrimary);
        interestHexagon.setBorderColorResource(R.color.colorPrimary);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The base unit is (screen width - 15) / 4 in pixels. For a 1080 px screen that is 1065 /
        // 4 = 266 after integer division.
        int sixtiethOfWidth = (screenWidth - 15) / 4;
        LinearLayout.LayoutParams alumnusHexagonParams = (LinearLayout.LayoutParams) alumnusHexagon.getLayoutParams();
        // Alumnus is a 1.5-unit square: 266 + 133 = 399 px in the example, with a left margin of
        // half its width, 199 px.
        alumnusHexagonParams.width = sixtiethOfWidth + sixtiethOfWidth / 2;
        alumnusHexagonParams.height = alumnusHexagonParams.width;
        alumnusHexagonParams.setMargins(alumnusHexagonParams.width / 2, 0, 0, 0);
        alumnusHexagon.setLayoutParams(alumnusHexagonParams);

        LinearLayout.LayoutParams colleagueHexagonParams = (LinearLayout.LayoutParams) colleagueHexagon.getLayoutParams();
        colleagueHexagonParams.width = sixtiethOfWidth + sixtiethOfWidth / 2;
        colleagueHexagonParams.height = colleagueHexagonParams.width;
        int margin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // Colleague has the same 1.5-unit size but only the activity horizontal margin on its
        // left.
        colleagueHexagonParams.setMargins(margin, 0, 0, 0);
        colleagueHexagon.setLayoutParams(colleagueHexagonParams);

        LinearLayout.LayoutParams industryHexagonParams = (LinearLayout.LayoutParams) industryHexagon.getLayoutParams();
        // Industry and city are two units wide, 532 px in the example.
        industryHexagonParams.width = sixtiethOfWidth * 2;
        industryHexagonParams.height = industryHexagonParams.width;
        industryHexagon.setLayoutParams(industryHexagonParams);

        LinearLayout.LayoutParams cityHexagonParams = (LinearLayout.LayoutParams) cityHexagon.getLayoutParams();
        cityHexagonParams.width = sixtiethOfWidth * 2;
        cityHexagonParams.height = cityHexagonParams.width;
        // City's left margin is half the alumnus width minus industry's border width and the
        // horizontal margin. It therefore depends on alumnusHexagonParams set above, giving 199 -
        // border - margin pixels in the example.
        cityHexagonParams.setMargins(alumnusHexagonParams.width / 2 - industryHexagon.getBorderWidth() - margin, 0, 0, 0);
        cityHexagon.setLayoutParams(cityHexagonParams);

        LinearLayout.LayoutParams interestHexagonParams = (LinearLayout.LayoutParams) interestHexagon.getLayoutParams();
        interestHexagonParams.width = sixtiethOfWidth + sixtiethOfWidth / 2;
        interestHexagonParams.height = interestHexagonParams.width;
        interestHexagon.setLayoutParams(interestHexagonParams);

        alumnusHexagon.setOnHexagonClickListener(this);
        colleagueHexagon.setOnHexagonClickListener(this);
        industryHexagon.setOnHexagonClickListener(this);
        cityHexagon.setOnHexagonClickListener(this);
        interestHexagon.setOnHexagonClickListener(this);

        // Each FindCircle gets its icon, localized name and position. circlesByName is keyed by
        // the same getString result that onClick looks up, so if two names were equal only the
        // later entry would stay in the map.
        for (int i = 0; i < nameResIds.length; i++) {
            FindCircle findCircle = new FindCircle();
            findCircle.setCircleImg(iconResIds[i]);
            findCircle.setName(getString(nameResIds[i]));
            findCircle.setPosition(i);
            circles.add(findCircle);
            circlesByName.put(getString(nameResIds[i]), findCircle);
        }
    }

    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onClick(View v) {
        // Each view id maps to its nameResIds index, and the entry is fetched back by name. An id
        // that is not listed still reaches finish().
        switch (v.getId()) {
            case R.id.hexa_alumnus:
                FindCircleActivity2.start(this, circlesByName.get(getString(nameResIds[2])), circles);
                break;
            case R.id.hexa_colleague:
                FindCircleActivity2.start(this, circlesByName.get(getString(nameResIds[1])), circles);
                break;
            case R.id.hexa_common_industry:
                FindCircleActivity2.start(this, circlesByName.get(getString(nameResIds[0])), circles);
                break;
            case R.id.hexa_common_city:
                FindCircleActivity2.start(this, circlesByName.get(getString(nameResIds[3])), circles);
                break;
            case R.id.hexa_interest:
                FindCircleActivity2.start(this, circlesByName.get(getString(nameResIds[4])), circles);
                break;
        }
        // The picker finishes after every click, so FindCircleActivity2 is not stacked on top of
        // it.
        finish();
    }
}

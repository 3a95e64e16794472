/*
 * Loads the country list in the background and then fills a flat row list, where String rows are
 * section headers and Country rows can be picked. The adapter reads that same list, so clicks and
 * view types both follow each row's class. A picked country is returned to the caller and the
 * screen closes.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.authenticator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.authenticator.Country;
import com.belvinia.mifengapp.mifeng.tasks.CountryLoader;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the phone number's region from the bundled country list (hot countries first, then all
 * countries by initial). The choice returns as the parcelable extra "country" under request 6.
 */
public class RegionSelectionActivity extends BaseMimiActivity implements AdapterView.OnItemClickListener {

    /**
     * Must match the request code that AuthenticatorActivity checks in onActivityResult.
     */
    public static final int REQUEST_CODE = 6;

    private ListView listView;
    /**
     * Holds header Strings and Country objects mixed; the adapter and the click handler both work
     * directly on it.
     */
    private final List<Object> rows = new ArrayList<Object>();
    private RegionAdapter adapter;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, RegionSelectionActivity.class), REQUEST_CODE);
    }

    /**
     * Same as start.
     */
    public static void launchForResult(Activity activity) {
        start(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_selection);
        setTitle(R.string.region_selection_title);
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new RegionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The hot list and the section index are taken from the loader inside its own callback,
        // once the countries are loaded.
        new CountryLoader(this) {
            @Override
            protected void onCountriesLoaded(List<Country> countries) {
                showCountries(getHotCountries(), countries, getSectionIndex());
            }
        }.execute();
    }

    /**
     * The section index is keyed by position in allCountries. For example, hot [A, B], all [C, D,
     * E] and index {0:"C", 2:"E"} give the rows "hot", A, B, "C", C, D, "E", E.
     */
    private void showCountries(List<Country> hotCountries, List<Country> allCountries, SparseArray<String> sectionIndex) {
        rows.clear();
        // With no hot countries the hot header is left out too.
        if (hotCountries != null && !hotCountries.isEmpty()) {
            rows.add(getString(R.string.region_selection_hot));
            rows.addAll(hotCountries);
        }
        if (allCountries != null) {
            for (int i = 0; i < allCountries.size(); i++) {
                String section = sectionIndex == null ? null : sectionIndex.get(i);
                if (section != null) {
                    rows.add(section);
                }
                rows.add(allCountries.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are ignored, and the screen stays open.
        Object row = rows.get(position);
        if (row instanceof Country) {
            Intent data = new Intent();
            data.putExtra("country", (Country) row);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class RegionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types keep recycled views to the layout of their own kind, so a header view is
         * never reused for a country.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 is a country row, 1 is a header row.
            return rows.get(position) instanceof Country ? 0 : 1;
        }

        /**
         * Headers are disabled, so they cannot be clicked.
         */
        @Override
        public boolean isEnabled(int position) {
            return rows.get(position) instanceof Country;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (row instanceof Country) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_list_item, parent, false);
                }
                Country country = (Country) row;
                ((TextView) convertView.findViewById(R.id.region_name)).setText(country.getName());
                ((TextView) convertView.findViewById(R.id.region_code)).setText(country.getCode());
            } else {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_list_section, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.title)).setText((String) row);
            }
            return convertView;
        }
    }
}

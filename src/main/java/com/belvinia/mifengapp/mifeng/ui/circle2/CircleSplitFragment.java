/*
 * Lists the circles available for one circle type and lets the user pick one to join. Building the
 * view registers an observer on the circle API client, and once the activity exists the client is
 * asked for the splits. The observer fills the adapter on success or shows an error toast.
 * Selecting a row, by list click or through the adapter's own callback, opens the join
 * confirmation, and set results are saved or reported through the base class. The observer is
 * removed in onDestroyView.
 */
package com.belvinia.mifengapp.mifeng.ui.circle2;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.observers.CircleObserver;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.ui.CircleSelectListener;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.CrowdSplitAdapter;

import java.util.List;

public class CircleSplitFragment extends CircleSplitBaseFragment {


    private ListView listView;

    private CrowdSplitAdapter circleAdapter;

    /**
     * Reuses a fragment already in the manager under the class-name tag. In that case the given
     * circle type is ignored and the original arguments stay.
     */
    public static CircleSplitFragment getOrCreate(FragmentManager fm, Circle.CircleType circleType) {
        CircleSplitFragment circleSplitFragment = (CircleSplitFragment) fm.findFragmentByTag(CircleSplitFragment.class
                .getName());
        if (circleSplitFragment == null) {
            circleSplitFragment = new CircleSplitFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("circleType", circleType);
            circleSplitFragment.setArguments(arguments);
        }
        return circleSplitFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.crowd_split_container, container, false);
        listView = (ListView) v.findViewById(R.id.list_view);
        // The observer is added with each new view and removed in onDestroyView, so there is one
        // registration per view.
        circleManager.addObserver(circleObserver);
        listView.setAdapter(createAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Circle circle = circleAdapter.getCircle(position);
                confirmJoinCircle(circle);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requested after onCreateView has run, when the observer and adapter already exist, so
        // the success callback has an adapter to fill.
        circleManager.loadCircleSplits(circleType);
    }


    public BaseAdapter createAdapter() {
        circleAdapter = new CrowdSplitAdapter(getActivity(), new CircleSelectListener() {
            @Override
            public void onCircleSelected(Circle circle) {
                confirmJoinCircle(circle);
            }
        });

        return circleAdapter;
    }

    /**
     * Valid only after createAdapter has run, since it writes through circleAdapter.
     */
    public void setCircles(List<Circle> circles) {
        this.circleAdapter.setCircles(circles);
    }


    private CircleObserver circleObserver = new CircleObserver() {
        @Override
        protected void onGetCircleSplitsSuccess(BaseResponse response) {
            // Assumes the response data is a list of circles; the cast is unchecked.
            List<Circle> circles = (List<Circle>) response.getData();
            setCircles(circles);

        }

        @Override
        protected void onGetCircleSplitsError(BaseResponse response) {
            toaster.showToast(R.string.get_crowd_error_message, Toast.LENGTH_SHORT);
        }

        @Override
        protected void onSetMyCircleSuccess(BaseResponse response) {
            persistCrowdSetting(response.getData());
        }

        @Override
        protected void onSetMyCircleError(BaseResponse errResults) {
            showSetCircleError(errResults);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        circleManager.deleteObserver(circleObserver);
    }
}

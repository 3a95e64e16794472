/*
 * Album page that inflates a layout with six image slots and hides some slot containers according
 * to the layoutType given to newInstance. newInstance stores both ints in the fragment arguments
 * and onCreate reads them back. onCreateView inflates the layout only once, caches it in rootView
 * and runs bindViews on every call, which looks up the views and applies the visibility switch.
 */
package com.belvinia.mifengapp.mifeng.ui.circle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;

import java.util.ArrayList;

public class ProfileAlbumFragment extends BaseProfileFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Slot count to display; only 1, 2, 3 and 6 change visibility, and any other value leaves the
     * layout as inflated.
     */
    private int layoutType;
    private int layoutVariant;
    private View rootView;
    private LinearLayout layoutOne;
    private LinearLayout layoutTwo;
    private LinearLayout imageLayoutOne;
    private LinearLayout imageLayoutTwo;
    private LinearLayout imageLayoutThree;
    private LinearLayout imageLayoutFour;
    private LinearLayout imageLayoutFive;
    private LinearLayout imageLayoutSix;
    private ImageView imageOne;
    private ImageView imageTwo;
    private ImageView imageThree;
    private ImageView imageFour;
    private ImageView imageFive;
    private ImageView imageSix;
    /**
     * The six slot ImageViews in img1 to img6 order, appended by bindViews.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<>();





    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param layoutType Parameter 1.
     * @param layoutVariant Parameter 2.
     * @return A new instance of fragment ProfileAlbumFragment.
     */
    public static ProfileAlbumFragment newInstance(int layoutType, int layoutVariant) {
        ProfileAlbumFragment fragment = new ProfileAlbumFragment();
        // The values go into the arguments Bundle rather than fields because the framework
        // restores arguments when it re-creates the fragment, which is why onCreate reads them
        // back.
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, layoutType);
        args.putInt(ARG_PARAM2, layoutVariant);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ints stay 0, which matches no case in the switch, so all slot
        // containers keep their inflated visibility.
        if (getArguments() != null) {
            layoutType = getArguments().getInt(ARG_PARAM1);
            layoutVariant = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public void onDataChanged(int dataType, Object data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated only once and reused when the pager asks for the view again; bindViews still
        // runs each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fragment3, container, false);
        }
        bindViews();
        return rootView;
    }

    private void bindViews() {
        layoutOne = (LinearLayout) rootView.findViewById(R.id.layout1);
        layoutTwo = (LinearLayout) rootView.findViewById(R.id.layout2);
        imageLayoutOne = (LinearLayout) rootView.findViewById(R.id.layout_img1);
        imageLayoutTwo = (LinearLayout) rootView.findViewById(R.id.layout_img2);
        imageLayoutThree = (LinearLayout) rootView.findViewById(R.id.layout_img3);
        imageLayoutFour = (LinearLayout) rootView.findViewById(R.id.layout_img4);
        imageLayoutFive = (LinearLayout) rootView.findViewById(R.id.layout_img5);
        imageLayoutSix = (LinearLayout) rootView.findViewById(R.id.layout_img6);

        imageOne = (ImageView) rootView.findViewById(R.id.img1);
        imageTwo = (ImageView) rootView.findViewById(R.id.img2);
        imageThree = (ImageView) rootView.findViewById(R.id.img3);
        imageFour = (ImageView) rootView.findViewById(R.id.img4);
        imageFive = (ImageView) rootView.findViewById(R.id.img5);
        imageSix = (ImageView) rootView.findViewById(R.id.img6);

        imageViews.add(imageOne);
        imageViews.add(imageTwo);
        imageViews.add(imageThree);
        imageViews.add(imageFour);
        imageViews.add(imageFive);
        imageViews.add(imageSix);

        // Show only as many image slots as the layout type asks for
        switch (layoutType){
            // Hides layoutTwo and the second and third slot containers; the first container is
            // left untouched.
            case 1:
                layoutTwo.setVisibility(View.GONE);
                imageLayoutTwo.setVisibility(View.GONE);
                imageLayoutThree.setVisibility(View.GONE);
                break;
            // Hides layoutTwo and the third slot container, leaving the first two untouched.
            case 2:
                layoutTwo.setVisibility(View.GONE);
                imageLayoutThree.setVisibility(View.GONE);
                break;
            // Only layoutTwo is hidden, so the first three slot containers keep their inflated
            // state.
            case 3:
                layoutTwo.setVisibility(View.GONE);
                break;
            // Sets layoutTwo visible explicitly; the fourth to sixth slot containers are not
            // touched in any case.
            case 6:
                layoutTwo.setVisibility(View.VISIBLE);
                break;
        }

    }

}

/*
 * Shows images as cards in a three-column GridView inside a horizontal, centered, margined
 * LinearLayout, and each card's tap opens ImagesActivity at that card's index with both lists.
 * Each showImages call adds another grid.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.ui.activities.ImagesActivity;

import java.util.ArrayList;

public class ImageGridView extends LinearLayout {

    private Context context;
    private LinearLayout.LayoutParams layoutParams;

    public ImageGridView(Context context) {
        super(context);
        this.context = context;
        // Margins are in pixels. This same params object becomes this view's layout params and is
        // also passed when adding the grid, so the two share one instance.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(6, 10, 6, 10);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void showImages(final ArrayList<Image> images,final ArrayList<Image> originalImages, final int lineSize) {
        final int count = images.size();

        // Fewer images than a line holds are left-aligned; for example, lineSize 3 with 2 images
        // aligns left, while 3 or more images center.
        if(lineSize > count) {
            setGravity(Gravity.LEFT);
        } else {
            setGravity(Gravity.CENTER);
        }

        GridView gridView = new GridView(context) {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Let the grid take all the height it needs so it can sit inside a scrolling parent
                int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, expandedHeightSpec);
            }
        };

        // The column count is always three, whatever lineSize is; lineSize only reaches each card.
        gridView.setNumColumns(3);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // count is taken when showImages runs, so the grid shows that many items even if
                // the list changes later.
                return count;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Builds a new card on every call instead of reusing convertView. The displayed
                // image is passed as both the secure and the original image, and originalImages is
                // used only when opening the viewer.
                SecretCardImageView linkImageView = new SecretCardImageView(context);
                linkImageView.setLineSize(lineSize);
                linkImageView.setImages(images.get(position), images.get(position));

                linkImageView.imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagesActivity.launchWithImages(context,images,originalImages,position);
                    }
                });
                return linkImageView;
            }
        });

        addView(gridView, layoutParams);
    }
}

/*
 * Backs a grid of image search results with a list the adapter owns: setData replaces it,
 * appendData adds a page, clear empties it, and each change redraws the grid. getView reuses or
 * builds a RatioImageView, sets its ratio from the result's size, tags it with the result and has
 * Glide load the thumbnail, falling back to the full URL and sending a Referer header where one is
 * known.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.ImageSearch;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.ArrayList;
import java.util.List;

/**
 * Image search results for the staggered grid. Each cell keeps its result's aspect ratio, loads
 * the thumbnail with the result's referer, and carries the ImageSearch under
 * R.id.image_search_tag.
 */
public class ImageSearchAdapter extends BaseAdapter {

    private final Context context;
    private final DisplayMetrics displayMetrics;
    /**
     * Filled from the lists passed in, so later changes to a caller's list don't reach the grid
     * until setData or appendData runs again.
     */
    private final List<ImageSearch> items = new ArrayList<>();

    public ImageSearchAdapter(Context context, DisplayMetrics displayMetrics) {
        this.context = context;
        this.displayMetrics = displayMetrics;
    }

    public void setData(List<ImageSearch> data) {
        items.clear();
        // A null list leaves the grid empty rather than failing.
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void appendData(List<ImageSearch> data) {
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ImageSearch getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RatioImageView imageView;
        // A recycled view that isn't a RatioImageView is replaced by a new one, so ratio can be
        // set below.
        if (convertView instanceof RatioImageView) {
            imageView = (RatioImageView) convertView;
        } else {
            imageView = new RatioImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.LTGRAY);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ImageSearch search = getItem(position);
        // Height over width: a 400x600 result gives 1.5, so a 200px column makes a 300px cell; a
        // width of 0 or less gives a square cell instead of dividing by zero.
        imageView.ratio = search.getWidth() > 0 ? (float) search.getHeight() / search.getWidth() : 1.0F;
        imageView.setTag(R.id.image_search_tag, search);
        String url = search.getThumbUrl() != null ? search.getThumbUrl() : search.getUrl();
        if (url != null) {
            String referer = search.getThumbReferer() != null ? search.getThumbReferer() : search.getReferer();
            Object model = referer == null ? url
                    : new GlideUrl(url, new LazyHeaders.Builder().addHeader("Referer", referer).build());
            Glide.with(context).load(model).into(imageView);
        } else {
            // With no URL, clearing stops any load still aimed at this recycled view, so an
            // earlier result's image doesn't land in it.
            Glide.with(context).clear(imageView);
        }
        return imageView;
    }

    /**
     * Takes its width from the grid column and its height from the result's ratio.
     */
    private static class RatioImageView extends ImageView {
        float ratio = 1.0F;

        RatioImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height spec is ignored: width 200 at ratio 1.5 measures 200x300.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int) (width * ratio));
        }
    }
}

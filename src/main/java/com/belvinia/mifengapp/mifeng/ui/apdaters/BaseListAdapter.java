/*
 * Generic ListView adapter that turns a list of items into rows whose layout and per-item values
 * come from subclasses. getView inflates the subclass layout once for each new row and pairs it
 * with an ItemViewHolder kept in the view's tag. It routes taps and long taps on the holder's
 * container through the adapter to whichever ViewClickListener or ViewLongClickListener is set.
 * ItemViewHolder.bind then fills the content text, the optional info line and up to two images
 * from the subclass getters. It also tags the container with the item, so listeners can recover
 * the item from the clicked view.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.ViewClickListener;
import com.belvinia.mifengapp.mifeng.ui.ViewLongClickListener;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<E> extends BaseAdapter
        implements View.OnClickListener, View.OnLongClickListener {
    protected LayoutInflater inflater;
    /**
     * getCount and getItem read this list directly, so it must never be null; it starts as an
     * empty list, so the adapter shows zero rows until setItems is called.
     */
    protected List<E> items;
    protected ViewClickListener clickListener;
    protected ViewLongClickListener longClickListener;

    public BaseListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);

        this.items = new ArrayList<E>();
    }

    /**
     * Keeps the caller's list instead of copying it, so later edits to that list appear only after
     * the next notifyDataSetChanged.
     */
    public void setItems(List<E> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<E> getItems() {
        return items;
    }

    public void setOnItemClickListener(ViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(ViewLongClickListener listener) {
        this.longClickListener = listener;
    }

    protected abstract int getLayoutId();

    /**
     * The position passed here is only the row the view was first created for; the same holder is
     * later rebound to other positions as the view is reused.
     */
    protected abstract ItemViewHolder<E> createViewHolder(int position, View view);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public E getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemViewHolder<E> holder = null;

        // A null view means there is nothing to reuse. The layout is inflated against parent for
        // its layout params but not attached, because ListView attaches it. Click listeners are
        // wired only here, since a reused view already carries them.
        if (view == null) {
            view = inflater.inflate(getLayoutId(), parent, false);

            holder = createViewHolder(position, view);
            view.setTag(holder);

            holder.container.setOnClickListener(this);
            holder.container.setOnLongClickListener(this);
        } else {
            // Unchecked cast that holds because every view handed back to getView was created in
            // the branch above with its holder stored as the tag.
            holder = (ItemViewHolder<E>) view.getTag();
        }

        // Binding runs on every call, for new and reused views alike, so no field of the holder
        // may keep state from a previous item.
        holder.bind(getItem(position));

        return view;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onViewClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            // The listener's result is returned, so true consumes the long press; with no
            // listener, false lets the normal click handling go on.
            return longClickListener.onViewLongClick(v);
        }
        return false;
    }

    public static abstract class ItemViewHolder<E> {
        public Context context;
        public Resources resources;

        public RelativeLayout container;
        public ImageView imageView;
        public ImageView imageView2;
        private View imageContainer;
        private View imageCover;

        public TextView contentView;
        public TextView infoView;

        /**
         * The layout root must be a RelativeLayout, because of the cast. Children are looked up by
         * id; bindImages checks imageView2 for null before loading into it or clearing it, so it
         * allows a layout that lacks that view.
         */
        public ItemViewHolder(View container) {
            this.container = (RelativeLayout) container;

            this.imageContainer = container.findViewById(R.id.secret_vertical_item_image_container);
            this.imageCover = container.findViewById(R.id.secret_vertical_item_image_cover);
            this.imageView = (ImageView) container.findViewById(R.id.secret_vertical_item_image);
            this.imageView2 = (ImageView) container.findViewById(R.id.image_2);

            this.contentView = (TextView) container.findViewById(R.id.secret_vertical_item_content);
            this.infoView = (TextView) container.findViewById(R.id.secret_vertical_item_info);

            this.context = this.container.getContext();
            this.resources = context.getResources();
        }

        public void bind(E item) {
            // Tagging the container lets click listeners, which receive only the view, find the
            // item bound to that row.
            this.container.setTag(R.id.item_tag, item);

            this.bindContent(item);
            this.bindInfo(this.getInfo(item));

            // Both images are hidden before bindImages runs, so an overriding bindImages starts
            // from hidden views even when the row is reused.
            AppUtils.setVisibilityIfChanged(this.imageView2, View.GONE);
            AppUtils.setVisibilityIfChanged(this.imageView, View.GONE);
            this.bindImages(item);
        }

        public abstract String getContent(E item);
        public abstract String getInfo(E item);
        public abstract ArrayList<String> getImageUrls(E item);
        public abstract boolean isHighlighted(E item);

        private void bindContent(E item) {
            EmoticonHelper.setEmoticonText(this.contentView, this.getContent(item));
            // The highlight color is chosen on each bind, so a reused row does not keep the color
            // of its previous item.
            this.contentView.setTextColor(resources.getColor(this.isHighlighted(item)
                    ? R.color.secret_vertical_item_content_highlight
                    : R.color.secret_vertical_item_content));
        }

        private void bindInfo(String info) {
            // For null or empty info the text is left untouched, but the view is hidden, so stale
            // text from a reused row is never shown.
            if (!org.apache.commons.lang.StringUtils.isEmpty(info)) {
                this.infoView.setText(info);
            }
            AppUtils.setVisibilityIfChanged(this.infoView, org.apache.commons.lang.StringUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        }

        protected void bindImages(E item) {
            ArrayList<String> imageUrls = this.getImageUrls(item);
            // No URLs hides the whole image area and clears both bitmaps, so a reused row does not
            // show the previous item's pictures.
            if (imageUrls == null || imageUrls.size() == 0) {
                AppUtils.setVisibilityIfChanged(this.imageContainer, View.GONE);
                AppUtils.setVisibilityIfChanged(this.imageView2, View.GONE);
                AppUtils.setVisibilityIfChanged(this.imageView, View.GONE);
                this.imageView.setImageBitmap(null);
                if (this.imageView2 != null) {
                    this.imageView2.setImageBitmap(null);
                }
            } else {
                AppUtils.setVisibilityIfChanged(this.imageContainer, View.VISIBLE);
                int imageCount = imageUrls.size();
                // The width is reset to 80dp on every bind before the two-image case widens it to
                // 100dp, so a row reused after a two-image item goes back to 80dp.
                this.imageContainer.getLayoutParams().width = AppUtils.dipToPx(80.0F);
                if (imageCount == 0) {
                    AppUtils.setVisibilityIfChanged(this.imageView, View.GONE);
                    AppUtils.setVisibilityIfChanged(this.imageView2, View.GONE);
                    imageView.setImageBitmap(null);
                    if (imageView2 != null) {
                        imageView2.setImageBitmap(null);
                    }
                } else if (imageCount == 1) {
                    AppUtils.setVisibilityIfChanged(this.imageView, View.VISIBLE);
                    AppUtils.setVisibilityIfChanged(this.imageView2, View.GONE);
                    this.loadImage(imageUrls.get(0), this.imageView);
                    if (imageView2 != null) {
                        imageView2.setImageBitmap(null);
                    }
                } else if (imageCount == 2) {
                    this.imageContainer.getLayoutParams().width = AppUtils.dipToPx(100.0F);
                    AppUtils.setVisibilityIfChanged(this.imageView, View.VISIBLE);
                    AppUtils.setVisibilityIfChanged(this.imageView2, View.VISIBLE);
                    this.loadImage(imageUrls.get(0), this.imageView);
                    if (this.imageView2 != null) {
                        this.loadImage(imageUrls.get(1), this.imageView2);
                    }
                } else {
                    // Three or more URLs keep the container visible at 80dp but hide and clear
                    // both image views.
                    AppUtils.setVisibilityIfChanged(this.imageView2, View.GONE);
                    AppUtils.setVisibilityIfChanged(this.imageView, View.GONE);
                    imageView.setImageBitmap(null);
                    if (imageView2 != null) {
                        imageView2.setImageBitmap(null);
                    }
                }
            }
        }

        /**
         * Ordinary URLs go to Universal Image Loader. For a path that AppUtils.isBackgroundPath
         * accepts, any pending load for this view is cancelled and the bitmap cleared, so an
         * earlier request cannot fill the view later.
         */
        protected void loadImage(String imageUrl, ImageView imageView) {
            if (!AppUtils.isBackgroundPath(imageUrl)) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl,
                        imageView);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(imageView);
                imageView.setImageBitmap(null);
            }
        }
    }
}

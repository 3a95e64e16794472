/*
 * Shows a list of image boxes with a close button and a GIF badge; each box holds either a remote
 * image fetched with Universal Image Loader, the add-image placeholder, or a local file loaded
 * with Glide. bind does all the per-item work. It picks how to load from the item's path and tags
 * the view with that path so a late async result can be dropped. It also installs click,
 * long-click and close listeners that forward to one ImageActionListener. The adapter only reports
 * actions; changing the list and notifying the adapter is left to the listener's owner.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.ImageBoxBean;

import java.util.ArrayList;
import java.util.List;

public class ImageBoxAdapter extends RecyclerView.Adapter<ImageBoxAdapter.ImageViewHolder> {
    /**
     * Holds the caller's list by reference after construction, so items the owner adds or removes
     * show up once it notifies the adapter.
     */
    private List<ImageBoxBean> images = new ArrayList<>();
    private ImageActionListener listener;
    private int clickPosition;
    private int closePosition;
    /**
     * Set from the parent in onCreateViewHolder and used by Glide in bind, so it is null until the
     * first view holder has been created.
     */
    Context context;

    public ImageBoxAdapter(List<ImageBoxBean> images) {
        this.images = images;
    }

    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Inflating with a null parent means the inflater does not apply the item root's XML
        // layout params.
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.can_close_image_item, null));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bind(holder, position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void bind(final ImageBoxAdapter.ImageViewHolder holder, final int position) {
        final ImageBoxBean imageBox = images.get(position);
        final ImageView imageView = holder.getImage();
        final ImageView closeButton = holder.getCloseButton();
        final ImageView gifView = holder.gifView;
        gifView.setVisibility(imageBox.isGif() ? View.VISIBLE : View.GONE);

        final String path = imageBox.getPath();
        // The path is stored as a tag under R.id.image so the async callback below can tell
        // whether this recycled view still shows the same item.
        imageView.setTag(R.id.image, path);
        if (path.startsWith("http")) {
            // Clears whatever a recycled view last showed and hides the close button until the
            // remote bitmap arrives.
            imageView.setImageDrawable(null);
            closeButton.setVisibility(View.GONE);
            ImageLoader.getInstance().loadImage(path, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The bitmap is stored on the bean even when the view has moved on, so the
                    // item keeps its loaded image.
                    imageBox.setBitmap(bitmap);
                    // Example: a holder is bound to A and then rebound to B before A finishes. The
                    // tag now holds B's path, so A's result is not drawn into it.
                    if (!path.equals(imageView.getTag(R.id.image))) {
                        return;
                    }
                    imageView.setImageBitmap(bitmap);
                    closeButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            // "noImage" 是添加图片按钮的占位项
            if (path.equals("noImage")) {
                // The placeholder is decoded from resources on every bind and gets no close
                // button, so it cannot be removed.
                Bitmap bit = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.add_org_img);
                imageView.setImageBitmap(bit);
                closeButton.setVisibility(View.GONE);
            } else {
                Glide.with(context).load(path).into(imageView);
                closeButton.setVisibility(View.VISIBLE);
            }

        }

        // Listeners are replaced on every bind and capture this bind's position and path.
        imageView.setOnClickListener(new View.OnClickListener() {
            String imagePath = path;
            @Override
            public void onClick(View view) {
                if (listener != null){
                    clickPosition = position;
                    listener.onImageClick(imagePath, imageBox);
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String imagePath = path;
                if (listener != null){
                    listener.onImageLongClick(holder,imagePath);
                }
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                return true;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            String imagePath = path;
            @Override
            public void onClick(View view) {
                if (listener != null){
                    closePosition = position;
                    listener.onCloseClick(imagePath);
                }
                // The GIF badge is hidden even when no listener is set; taking the item out of the
                // list is up to the listener.
                gifView.setVisibility(View.GONE);

            }
        });
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView gifView;
        private ImageView closeButton;

        public ImageViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            gifView = (ImageView) view.findViewById(R.id.ivGif);
            closeButton = (ImageView) view.findViewById(R.id.close);
        }

        public ImageView getImage() {
            return image;
        }

        public ImageView getCloseButton() {
            return closeButton;
        }

    }

    public interface ImageActionListener {
        void onImageClick(String imagePath, ImageBoxBean bean);
        void onImageLongClick(RecyclerView.ViewHolder holder,String imageUrlPath);
        void onCloseClick(String imagePath);
    }
}

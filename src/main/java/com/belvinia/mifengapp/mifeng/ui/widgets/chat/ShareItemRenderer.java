/*
 * Provides the body of share messages. It inflates or recycles the share card layout inside the
 * base bubble, then hands the bound views to bindShareItem, which each subclass implements to fill
 * in the title, text, icons and images. The rounded image options are built once here for
 * subclasses to use.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;

public abstract class ShareItemRenderer extends BaseChatItemRenderer {
    protected com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private LayoutInflater itemInflater;

    public ShareItemRenderer(Context context, DisplayMetrics metrics) {
        super(context, metrics);
        itemInflater = LayoutInflater.from(context);
        // Cached in memory and on disk, decoded as RGB_565, with corners rounded to the
        // chat_item_share_image_corner_radius dimension.
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.chat_item_share_image_corner_radius)))
                .build();
    }

    @Override
    public View createItemView(ChatMessage item, View convertView, ViewGroup contentParent) {
        ShareHolder holder;

        // Reused only when the view holds a ShareHolder under holder_tag. Otherwise a fresh card
        // is inflated for contentParent without being attached, because the base renderer adds it
        // to the container itself.
        if (convertView == null || !(convertView.getTag(R.id.holder_tag) instanceof ShareHolder)) {
            convertView = itemInflater.inflate(R.layout.chat_item_share, contentParent, false);
            holder = new ShareHolder(convertView);
            convertView.setTag(R.id.holder_tag, holder);
        } else {
            holder = (ShareHolder) convertView.getTag(R.id.holder_tag);
        }

        bindShareItem(item, convertView, holder);
        return convertView;
    }

    /**
     * Called on every bind, for fresh and recycled cards alike, so implementations must set or
     * clear every view they use.
     */
    protected abstract void bindShareItem(ChatMessage item, View convertView, ShareHolder holder);

    /**
     * The fields are protected so subclasses can bind them; any view missing from the layout is
     * left null by findViewById.
     */
    protected static class ShareHolder {
        protected LinearLayout iconsContainer;
        protected TextView titleView;
        protected TextView contentView;
        protected ImageView imageView;
        protected ImageView image2View;

        ShareHolder(View containerView) {
            iconsContainer = (LinearLayout) containerView.findViewById(R.id.icons);
            titleView = (TextView) containerView.findViewById(R.id.title);
            contentView = (TextView) containerView.findViewById(R.id.content);
            imageView = (ImageView) containerView.findViewById(R.id.image);
            image2View = (ImageView) containerView.findViewById(R.id.image2);
        }

    }
}

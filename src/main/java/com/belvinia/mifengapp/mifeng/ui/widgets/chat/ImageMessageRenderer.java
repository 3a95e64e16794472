/*
 * Renders the body of an image message inside the shared chat bubble, sizing its container from
 * the image's dimensions within the minimum and maximum bounds read from resources. It takes one
 * of three paths. While the message has no remote URL it shows the local file; when the thumbnail
 * URL ends in .gif it loads the full GIF through Glide; otherwise it loads the thumbnail through
 * Universal Image Loader. Both loaders can target the same recycled ImageView, so each path first
 * cancels the other loader's request, which keeps a late result from the other loader from
 * overwriting the picture.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgImgBase;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.BitmapUtils;

public class ImageMessageRenderer extends BaseChatItemRenderer {
    private int minHeight;
    private int maxHeight;
    private int minWidth;
    private int maxWidth;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private int cornerSize;

    public ImageMessageRenderer(Context context, DisplayMetrics metrics) {
        super(context, metrics);
        Resources res = context.getResources();
        this.minHeight = res.getDimensionPixelOffset(R.dimen.chat_detail_item_image_message_min_height);
        this.maxHeight = res.getDimensionPixelOffset(R.dimen.chat_detail_item_image_message_max_height);
        this.minWidth = res.getDimensionPixelOffset(R.dimen.chat_detail_item_image_message_min_width);
        this.maxWidth = res.getDimensionPixelOffset(R.dimen.chat_detail_item_image_message_max_width);
        this.cornerSize = res.getDimensionPixelOffset(R.dimen.image_message_corner_size);

        // Images are cached in memory and on disk, rotated according to their EXIF data, decoded
        // as RGB_565 at two bytes per pixel, and drawn with corners rounded by cornerSize.
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(cornerSize))
                .build();
    }

    @Override
    public View createItemView(ChatMessage item, View convertView, ViewGroup contentParent) {
        ImageHolder holder;
        // Same recycling rule as the shell: the view is reused only if it holds an ImageHolder
        // under holder_tag.
        if (convertView == null || !(convertView.getTag(R.id.holder_tag) instanceof ImageHolder)) {
            convertView = inflater.inflate(R.layout.chat_item_image, contentParent, false);
            holder = new ImageHolder(convertView);
            convertView.setTag(R.id.holder_tag, holder);
        } else {
            holder = (ImageHolder) convertView.getTag(R.id.holder_tag);
        }
        ChatMsgImgBase content = (ChatMsgImgBase) item.getChatMsgItem();
        String imageUrl;
        ImageView imageView = holder.imageView;

        int sendStatus = item.getStatus();
        // The curtain covers the logged-in user's own image while its status is anything other
        // than 0, and it is hidden for all other messages.
        AppUtils.setVisibilityIfChanged(holder.curtainView, item.isFromLoginUser() && sendStatus != 0 ? View.VISIBLE : View.GONE);
        // StringUtils.isEmpty treats both a null URL and an empty one as not uploaded.
        if (org.apache.commons.lang.StringUtils.isEmpty(content.getUrl())) {
            // not uploaded yet: show the local file
            imageView.setImageDrawable(null);
            String imageFilePath = content.getLocalPath();
            imageUrl = AppUtils.toFileUrl(imageFilePath);
            // The bounds come from the file itself because no remote size exists yet; the EXIF
            // orientation stored on the message decides whether width and height are swapped.
            BitmapFactory.Options options = readImageBounds(imageFilePath, content.getImageExifOrientation());
            BitmapUtils.layoutImageContainer(holder.container, options.outWidth, options.outHeight, maxWidth, maxHeight, minWidth, minHeight);
            com.bumptech.glide.Glide.with(context).clear(imageView);
            ImageLoader.getInstance().displayImage(imageUrl, imageView, imageOptions);
        } else {
            // A GIF is sized from the thumbnail dimensions but loads the full URL, while any other
            // image is sized from the full dimensions and loads only the thumbnail.
            if(content.getThumbUrl().endsWith(".gif")){
                BitmapUtils.layoutImageContainer(holder.container, content.getThumbWidth(), content.getThumbHeight(), maxWidth, maxHeight, minWidth, minHeight);
                ImageLoader.getInstance().cancelDisplayTask(imageView);
                com.bumptech.glide.Glide.with(context).load(content.getUrl()).into(imageView);

            }else{
                BitmapUtils.layoutImageContainer(holder.container, content.getWidth(), content.getHeight(), maxWidth, maxHeight, minWidth, minHeight);
                com.bumptech.glide.Glide.with(context).clear(imageView);
                ImageLoader.getInstance().displayImage(content.getThumbUrl(), imageView, imageOptions);
            }

        }
        // The plain tag holds the message and is kept apart from the holder stored under
        // holder_tag.
        convertView.setTag(item);
        return convertView;
    }

    /**
     * Decodes only the image header, so no pixel memory is used. Example: a 4000 x 3000 photo with
     * orientation ROTATE_90 comes back as 3000 wide and 4000 high.
     */
    private BitmapFactory.Options readImageBounds(String path, int orientation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // EXIF orientations 6 and 8 are rotated by 90 degrees
        boolean needSwap = orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270;
        if (needSwap) {
            int t = options.outHeight;
            options.outHeight = options.outWidth;
            options.outWidth = t;
        }
        return options;
    }

    protected class ImageHolder {
        protected TextView readTipsView;
        private View container;
        protected ImageView imageView;
        private ImageView curtainView;

        ImageHolder(View containerView) {
            this.container = containerView.findViewById(R.id.container);
            this.imageView = (ImageView) containerView.findViewById(R.id.image);
            this.curtainView = (ImageView) containerView.findViewById(R.id.curtain);
            this.readTipsView = (TextView) containerView.findViewById(R.id.read_tips);
        }
    }
}

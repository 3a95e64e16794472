/*
 * A header for a comment detail screen. The constructor inflates comment_detail_header into this
 * LinearLayout, caches the image, the content text and three status views, and builds one set of
 * image display options reused for every bind. bindSecret fills the text and thumbnail from a
 * Secret. setLoadingState independently shows or hides the loading spinner, the empty hint and the
 * reload icon.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class CommentDetailHeaderView extends LinearLayout {
    private ImageView image;
    private TextView content;
    private TextView emptyHint;
    private ProgressBar loadingView;
    private ImageView reloadView;

    private DisplayImageOptions displayOptions;
    /**
     * The shorter constructors chain down to the three-argument one, which does all the setup.
     */
    public CommentDetailHeaderView(Context context) {
        this(context, null);
    }

    public CommentDetailHeaderView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public CommentDetailHeaderView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        inflate(context, R.layout.comment_detail_header, this);
        image = (ImageView) findViewById(R.id.image);
        content = (TextView) findViewById(R.id.content);
        emptyHint = (TextView) findViewById(R.id.empty_hint);
        loadingView = (ProgressBar) findViewById(R.id.loading_comments);
        reloadView = (ImageView) findViewById(R.id.reload_comments);

        // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
        // pixel and has no alpha. They are drawn with rounded corners whose radius comes from a
        // dimension resource.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.chat_item_share_image_corner_radius)))
                .build();

    }

    /**
     * The three flags are not exclusive: passing true for all of them shows the spinner, empty
     * hint and reload icon together.
     */
    public void setLoadingState(boolean loading, boolean showEmptyHint, boolean showReloadHint){
        AppUtils.setVisibilityIfChanged(loadingView, loading? VISIBLE : GONE);
        AppUtils.setVisibilityIfChanged(emptyHint, showEmptyHint? VISIBLE : GONE);
        AppUtils.setVisibilityIfChanged(reloadView, showReloadHint? VISIBLE : GONE);

    }

    public void bindSecret(Secret secret){
        // Requires a non-null secret; its content is set through EmoticonHelper rather than plain
        // setText.
        EmoticonHelper.setEmoticonText(content, secret.getContent());
        final Image secretImage = secret.getThumbnail();
        // A null thumbnail, or one whose URL AppUtils.isBackgroundPath accepts, hides the image
        // instead of loading it.
        if (secretImage != null && !AppUtils.isBackgroundPath(secretImage.getUrl())){
            ImageLoader.getInstance().displayImage(secretImage.getUrl(), image, displayOptions);
            AppUtils.setVisibilityIfChanged(image, VISIBLE);
        }else {
            AppUtils.setVisibilityIfChanged(image, GONE);
        }
    }


}

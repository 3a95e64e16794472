/*
 * Base for share controllers. A subclass supplies the title, content, image URL, per-channel share
 * URL, event id and list of allowed channels, and share(action) routes to one per-channel method.
 * share first checks that the action is allowed and records the click. It then reloads the app
 * config, stores it in appConfigModule, and only after that calls the channel method, so URL
 * prefixes come from the fresh config. The QQ, QZone, Weixin friend and Weibo paths shorten the
 * channel URL, then fetch the image asynchronously (the bundled logo when the URL is null) and
 * hand the link and file to a channel helper inside nested callbacks.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.FileTask;
import com.belvinia.mifengapp.mifeng.tasks.SizedImageTask;
import com.belvinia.mifengapp.mifeng.tasks.ThumbnailBytesTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.PermissionUtil;
import com.belvinia.mifengapp.mifeng.utils.ShareUrlHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsBaseShareController {

    private final static Logger logger = LoggerFactory.getLogger(AbsBaseShareController.class);

    /**
     * Activity used to start tasks, request permissions and call the channel helpers.
     */
    protected Activity context;
    protected AppFacade app;
    /**
     * Set at construction from the cached config and replaced in share() by the newly loaded
     * module; subclasses build their link prefixes from it.
     */
    protected AppConfigModule appConfigModule;
    /** 默认分享 logo */
    protected static final String DEFAULT_IMAGE_FILE = "share_logo.jpg";
    /**
     * Loaded together with DEFAULT_IMAGE_FILE by SizedImageTask whenever a subclass reports a null
     * image URL.
     */
    protected static final int DEFAULT_IMAGE_RES_ID = R.drawable.ico;


    public AbsBaseShareController(Activity ctx) {
        this.context = ctx;
        app = AppFacade.instance();
        appConfigModule = AppConfigManager.getInstance(ctx).getConfigModule();
    }

    /**
     * A null URL selects the bundled default image; any other URL is fetched through
     * ThumbnailBytesTask. Either way the file arrives later through callback, not on return.
     */
    protected void fetchImageOrDefault(String imageUrl,FileTask.FileCallback callback) {
        if(imageUrl == null)
            new SizedImageTask(context).load(DEFAULT_IMAGE_FILE,DEFAULT_IMAGE_RES_ID,callback);
        else
            new ThumbnailBytesTask(context).load(imageUrl,callback);
    }

    /**
     * Same choice as the instance method, but it takes the Activity as an argument, so it needs no
     * controller instance.
     */
    protected static void fetchImageOrDefault(Activity ctx,String imageUrl,FileTask.FileCallback callback) {
        if(imageUrl == null)
            new SizedImageTask(ctx).load(DEFAULT_IMAGE_FILE,DEFAULT_IMAGE_RES_ID,callback);
        else
            new ThumbnailBytesTask(ctx).load(imageUrl,callback);
    }

    /**
     * 获取分享的title
     */
    protected abstract String getTitle();

    /**
     * 获取分享的内容
     */
    protected abstract String getContent();

    /**
     * 获取分享的图片url
     */
    protected abstract String getImageUrl();


    /**
     * 获取目标分享的url
     */
    protected abstract String getShareUrl(String type);

    /**
     * 获取该实体上报的umeng事件名称
     */
    protected abstract String getUmengClickEventId();

    /**
     * 获取支持的分享渠道
     */
    protected abstract List<ShareAction> getShareActions();



    /**
     * An action missing from getShareActions(), or any action when that list is null, is logged
     * and dropped. Otherwise the channel method runs inside the loadConfig listener, so the share
     * happens after this method returns, once the config has loaded.
     */
    public void share(final ShareAction action) {
        if(getShareActions() == null || !getShareActions().contains(action)) {
            logger.error("unregesterd share action error : " + action);
            return ;
        }

        // 上报umeng日志
        ShareUrlHelper.recordShareAction(context, getUmengClickEventId(), action);
        // 确保本地拥有最新的 share 配置项
        AppConfigManager.getInstance(context).loadConfig(new AppConfigManager.ConfigListener() {
            @Override
            public void onFinish(AppConfigModule newModule) {
                // Replacing the module before the switch is what lets getShareUrl and the prefix
                // methods read the latest share prefixes.
                appConfigModule = newModule;
                switch (action) {
                    case QQ:
                        shareToQQ();
                        break;
                    case QZONE:
                        shareToQZone();
                        break;
                    case SINA_WEIBO:
                        shareToSinaWeibo();
                        break;
                    case WEIXIN_TIMELINE:
                        shareToWeixinTimeline();
                        break;
                    case WEIXIN_FRIEND:
                        shareToWeixinFriend();
                        break;
                    case CHAT:
                        shareToWMChat();
                        break;
                    case SMS:
                        shareToSMS();
                        break;
                    case SYSTEM:
                        shareToSystem();
                        break;
                    case ANONYMOUS_SMS:
                        shareToAnonymousSms();
                        break;
                    case COPY:
                        shareToCopyUrl();
                        break;
                    // An allowed action with no case here does nothing.
                    default:

                }
            }
        });
    }

    /**
     * Shortens the QQ URL, then fetches the image and passes either the local file path or, when
     * no usable file came back, the image URL itself.
     */
    protected void shareToQQ() {
        ShareUrlHelper.shortenUrl(context, getShareUrl("QQ"), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(final String shortUrl) {
                fetchImageOrDefault(getImageUrl(),new FileTask.FileCallback(){
                    @Override
                    public void onSuccess(File file, FileTask task) {
                        // A null or zero-length file counts as no local image; for example, a
                        // 0-byte file makes QQ receive getImageUrl() instead of a path.
                        boolean isUriLink = false;
                        if(file == null || file.length() <= 0) {
                            isUriLink = true;
                        }
                        if(isUriLink){
                            QQShareHelper.getHelper().shareToQQ(getImageUrl(), getTitle(), shortUrl, getContent(), context);
                        }else {
                            QQShareHelper.getHelper().shareToQQ(file.getPath(), getTitle(), shortUrl, getContent(), context);
                        }
                    }
                });
            }
        });
    }

    protected void shareToQZone() {
        ShareUrlHelper.shortenUrl(context, getShareUrl("qzone"), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(final String shortUrl) {
                fetchImageOrDefault(getImageUrl(),new FileTask.FileCallback(){
                    @Override
                    public void onSuccess(File file, FileTask task) {
                        // Unlike the QQ path, this always passes the local file path.
                        QQShareHelper.getHelper().shareToQzone(file.getPath(), getTitle(), shortUrl, getContent(), context);
                    }
                });
            }
        });
    }
    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts the
     * permission request with PermissionUtil.codeFour and returns false, so the caller stops and
     * this method does not resume the share.
     */
    protected boolean isCanShareWeixin(){
        boolean isCanShareWeixin = true;
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            isCanShareWeixin = false;
            String[] requestPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(context,requestPermissions, PermissionUtil.codeFour);
        }
        return isCanShareWeixin;
    }

    /**
     * Needs the storage permission because compressImage writes its output to external storage;
     * the image is decoded, compressed to a file and read back as bytes for the helper.
     */
    protected void shareToWeixinFriend() {
        if(!isCanShareWeixin()){
            return;
        }
        ShareUrlHelper.shortenUrl(context, getShareUrl("weixin_friends"), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(final String s) {
                fetchImageOrDefault(getImageUrl(),new FileTask.FileCallback(){
                    @Override
                    public void onSuccess(File file, FileTask task) {
                            // Decodes the fetched file into a Bitmap, which is the input
                            // compressImage needs.
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            try {
                                // If reading the compressed file throws an IOException, it is only
                                // printed and no share takes place.
                                WeixinShareHelper.getHelper().shareToFriend(getShareUrl("weixin_friends"), getTitle(), getContent(),
                                        org.apache.commons.io.FileUtils.readFileToByteArray(compressImage(bitmap,31)), 0L);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                });
            }
        });

    }

    /**
     * Rescales the bitmap until its quality-85 JPEG fits in 31744 bytes, writes those bytes to a
     * timestamp-named file in external storage and returns that File. The File is returned even
     * when opening or writing it failed.
     */
    File compressImage(Bitmap image,int k) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;//每次减半
        // Integer division, so up to k KB plus 1023 bytes still passes. options runs 100, 50, 25,
        // 12, 6, 3, 1, 0, so the loop ends by quality 0 at the latest.
        while ( baos.toByteArray().length / 1024>k && options > 0) {  //循环判断如果压缩后图片是否大于k kb,大于继续压缩
            baos.reset();//重置baos即让下一次的写入覆盖之前的内容
            options/=2;//图片质量每次减半
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//将压缩后的图片保存到baos中
        }

        ByteArrayOutputStream baosa = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 85,baosa);
        //求出原来的图像的大小
        float afterSize = 31744.0f;
        float beforeSize = baosa.toByteArray().length;
        // JPEG size tracks pixel count, so scaling each side by the square root of target/current
        // aims at the target. For example, 130048 bytes gives sqrt(31744/130048) ≈ 0.494. A JPEG
        // already under the target gives zoom above 1 and enlarges the image.
        float zoom = (float)Math.sqrt(afterSize / beforeSize);
        Matrix matrix = new Matrix();
        matrix.setScale(zoom, zoom);
        // createBitmap with the matrix returns a new scaled bitmap; the filter flag smooths the
        // resampling.
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        baosa.reset();
        image.compress(Bitmap.CompressFormat.JPEG, 85,baosa);
        // If the square-root estimate still overshoots, each pass shrinks both sides by another
        // 10% and re-encodes until the bytes fit.
        while (baosa.toByteArray().length>31744){
            System.out.println(baosa.toByteArray().length);
            matrix.setScale(0.9f, 0.9f);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            baosa.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 85,baosa);
        }

        // Names have one-second resolution, so two compressions within the same second share a
        // file name and the second overwrites the first.
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateNowStr = format.format(d);
        File file = new File(Environment.getExternalStorageDirectory(),dateNowStr+".png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baosa.toByteArray());
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return file;
    }
    /**
     * Runs the same permission check and compression as the friend path, but without URL
     * shortening. It passes getContent() and an empty string where the friend path passes the
     * title and content.
     */
    protected void shareToWeixinTimeline() {

        if(!isCanShareWeixin()){
            return;
        }
        fetchImageOrDefault(getImageUrl(),new FileTask.FileCallback(){
            @Override
            public void onSuccess(File file, FileTask task) {

                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                try {
                    WeixinShareHelper.getHelper().shareToTimeline(getShareUrl("weixin_timeline"), getContent(),"",
                            org.apache.commons.io.FileUtils.readFileToByteArray(compressImage(bitmap,31)), 0L);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Default no-op; subclasses that list the matching action override it, as do the other empty
     * channel methods below.
     */
    protected void shareToWMChat() {}

    protected void shareToSMS() {}

    /**
     * Shortens the Weibo URL, fetches the image, and sends the local path with text from
     * getWeiboContent(shortUrl), so each subclass decides how the link appears in the post.
     */
    protected void shareToSinaWeibo(){
        ShareUrlHelper.shortenUrl(context, getShareUrl("weibo"), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(final String url) {
                fetchImageOrDefault(getImageUrl(),new FileTask.FileCallback(){
                    @Override
                    public void onSuccess(File file, FileTask task) {
                        SinaWeiboShareHelper shareHelper = new SinaWeiboShareHelper();
                        String weiboContent = getWeiboContent(url);
                        shareHelper.share(context, file.getPath(),weiboContent);
                    }
                });
            }
        });
    }
    protected void shareToSystem() {}
    protected void shareToAnonymousSms() {}
    protected void shareToCopyUrl() {}
    /**
     * Default Weibo text; subclasses override it to embed the shortened link.
     */
    protected String getWeiboContent(final String url) { return "";}

}

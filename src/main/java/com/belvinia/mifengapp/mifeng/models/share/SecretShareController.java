/*
 * Offers a secret, a survey or a bibi for sharing to Weibo, WeChat, QQ, QZone, in-app chat, the
 * system share sheet and the clipboard. Each share method builds a channel-tagged URL from a
 * prefix chosen by the bibi flag and the survey, usually shortens it, then obtains an image and
 * hands everything to the platform helper. An image is taken from the supplied bitmap, a
 * downloaded image file or a rendered share image. Each method except copy then starts
 * ShareSecretTask, which reports the channel to the server separately from the platform share.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CommentActionManager;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.FileTask;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.tasks.ShareImageSaveTask;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.models.helpers.HttpHelper;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.PermissionUtil;
import com.belvinia.mifengapp.mifeng.utils.ShareUrlHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONException;

public class SecretShareController extends AbsBaseShareController {

    /**
     * Source of the id, content, survey and image used for titles, URLs and the server report.
     */
    private Secret secret;

    /**
     * Optional pre-rendered image; when it is null the QQ, QZone and WeChat paths download an
     * image from getImageUrl instead.
     */
    private Bitmap secretBitmap;


    /**
     * Switches the title, the URL prefix, the WeChat timeline text and the chat item to their bibi
     * forms.
     */
    private boolean isBibiShare;

    /**
     * Taken once from the app in the constructor and used by ShareSecretTask to post the share
     * report.
     */
    private HttpHelper httpHelper;

    public SecretShareController(Secret secret, Activity context, Bitmap secretBitmap, boolean isBibiShare) {
        super(context);
        this.secret = secret;
        this.secretBitmap = secretBitmap;
        this.httpHelper = app.getHttpHelper();
        this.isBibiShare = isBibiShare;
    }

    // Scales the bitmap down until its JPEG form fits in 31 KB and writes it to external storage.
    @Override
    File compressImage(Bitmap image, int SIZE) {

        // First pass: JPEG quality is halved, 100, 50, 25, 12, 6, 3, 1, 0, until the output is no
        // larger than SIZE kilobytes or the quality reaches 0.
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        while (baos.toByteArray().length / 1024 > SIZE && options > 0) {
            baos.reset();
            options /= 2;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // A fresh quality-85 encoding measures the bitmap before it is resized.
        ByteArrayOutputStream out1 = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 85, out1);
        // JPEG size roughly follows pixel count, so each side is scaled by the square root of the
        // size ratio. For example, an 85-quality JPEG of 126976 bytes gives 31744 / 126976 = 0.25,
        // so the scale is 0.5 and each side is halved. A JPEG already under 31 KB gives a scale
        // above 1, which enlarges the bitmap.
        float scale = (float) Math.sqrt((float) (31 * 1024) / (float) out1.toByteArray().length);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        baos.reset();
        out1.reset();
        result.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        // The estimate can still overshoot, so each pass shrinks both sides to 90 percent (about
        // 81 percent of the pixels) and re-encodes until the result is at most 31744 bytes.
        while (baos.toByteArray().length > 31 * 1024) {
            System.out.println(baos.toByteArray().length);
            matrix.setScale(0.9f, 0.9f);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            baos.reset();
            result.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        }
        // The name is the current time to the second, so two calls within the same second write to
        // the same file.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String text = format.format(new Date(System.currentTimeMillis()));
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), text + ".png");
        if (!path.exists()) {
            try {
                path.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Errors from creating, writing or closing are only printed, and the path is returned
        // either way. The stream is closed in the finally block even when the write fails.
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(path);
            try {
                fout.write(baos.toByteArray());
                fout.flush();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return path;
    }

    @Override
    public void shareToSinaWeibo() {
        // Only a survey with at least one vote takes the branch below; a survey with zero votes
        // goes through neither branch.
        if (secret.getSurvey() != null){
            if (secret.getSurvey().getVoteSum() > 0) {
                // The survey result arrives asynchronously as a Base64 string, which is decoded
                // into the image to share.
                HandlerRegistry.getInstance().getCommentActionManager().loadMadeSurveyResult((BaseMimiActivity) context, secret.getSurvey().getId(), new CommentActionManager.BitmapCallback() {
                    @Override
                    public void getBitmapString(String surveyBitmap) {
                        Bitmap tempBitmap = null;

                        if (null != surveyBitmap) {
                            tempBitmap = AppUtils.decodeBase64Bitmap(surveyBitmap);

                            final Bitmap finalTempBitmap = tempBitmap;

                            // The Weibo share URL is itself passed as the channel to getShareUrl,
                            // and the result is what gets shortened.
                            String url = getShareUrl("weibo");
                            String shareUrl = getShareUrl(url);
                            ShareUrlHelper.shortenUrl(context, shareUrl, new ShareUrlHelper.ShortUrlCallback() {
                                @Override
                                public void onFinish(String shortUrl) {
                                    SinaWeiboShareHelper helper = new SinaWeiboShareHelper();
                                    // Here compressImage gets a 400 KB threshold for its quality
                                    // pass; the resize still targets 31 KB.
                                    helper.share(context, compressImage(finalTempBitmap, 400).getAbsolutePath(), SinaWeiboShareHelper.generateContent(context, shortUrl, context.getString(R.string.share_secret), R.string.weibo_share_secret));
                                }
                            });

                        } else {
                            // With no survey result image, ShareImageSaveTask renders the secret
                            // together with secretBitmap into a file, and that file is shared.
                            String url = getShareUrl("weibo");
                            String shareUrl = getShareUrl(url);
                            ShareUrlHelper.shortenUrl(context, shareUrl, new ShareUrlHelper.ShortUrlCallback() {
                                @Override
                                public void onFinish(final String shortUrl) {
                                    ShareImageSaveTask task = new ShareImageSaveTask(context);
                                    task.loadSecret(secret, secretBitmap, new FileTask.FileCallback() {
                                        @Override
                                        public void onSuccess(File file, FileTask task) {
                                            SinaWeiboShareHelper helper = new SinaWeiboShareHelper();
                                            helper.share(context, file.getPath(), SinaWeiboShareHelper.generateContent(context, shortUrl, context.getString(R.string.share_secret), R.string.weibo_share_secret));
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        }else {
            // A plain secret with no survey always shares the rendered share image.
            String url = getShareUrl("weibo");
            String shareUrl = getShareUrl(url);
            ShareUrlHelper.shortenUrl(context, shareUrl, new ShareUrlHelper.ShortUrlCallback() {
                @Override
                public void onFinish(final String shortUrl) {
                    ShareImageSaveTask task = new ShareImageSaveTask(context);
                    task.loadSecret(secret, secretBitmap, new FileTask.FileCallback() {
                        @Override
                        public void onSuccess(File file, FileTask task) {
                            SinaWeiboShareHelper helper = new SinaWeiboShareHelper();
                            helper.share(context, file.getPath(), SinaWeiboShareHelper.generateContent(context, shortUrl, context.getString(R.string.share_secret), R.string.weibo_share_secret));
                        }
                    });
                }
            });
        }
        // The share is reported as soon as the asynchronous work is started, before shortening or
        // the platform share has finished.
        new ShareSecretTask(context).execute("SINA_WEIBO");
    }

    @Override
    protected void shareToWeixinFriend() {
        // Returns false while storage permission is missing, so the tap only triggers the
        // permission request; nothing is shared or reported until the user taps again.
        if (isCanShareWeixin()) {
            if (secretBitmap != null) {
                ShareUrlHelper.shortenUrl(context, getShareUrl("QQ"), new ShareUrlHelper.ShortUrlCallback() {
                    @Override
                    public void onFinish(String shortUrl) {
                        try {
                            // The thumbnail is passed as bytes, so the compressed file is read
                            // back into memory with commons-io.
                            WeixinShareHelper.getHelper().shareToFriend(getShareUrl("weixin_friends"), getTitle(), getContent(), org.apache.commons.io.FileUtils.readFileToByteArray(compressImage(secretBitmap, 31)), 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                ShareUrlHelper.shortenUrl(context, getShareUrl("weixin_friends"), new ShareUrlHelper.ShortUrlCallback() {
                    @Override
                    public void onFinish(String shortUrl) {
                        // With no bitmap, the secret's image, or a default, is downloaded to a
                        // file and decoded before being compressed.
                        fetchImageOrDefault(getImageUrl(), new FileTask.FileCallback() {
                            @Override
                            public void onSuccess(File file, FileTask task) {
                                Bitmap tempBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                try {
                                    WeixinShareHelper.getHelper().shareToFriend(getShareUrl("weixin_friends"), getTitle(), getContent(), org.apache.commons.io.FileUtils.readFileToByteArray(compressImage(tempBitmap, 31)), 0);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                });
            }
            new ShareSecretTask(context).execute("WECHAT_SESSION");
        }
    }

    @Override
    protected boolean isCanShareWeixin() {
        // Requests WRITE_EXTERNAL_STORAGE with request code PermissionUtil.codeFour when it is not
        // yet granted. It returns true only when the permission is already held, because
        // compressImage writes to external storage.
        boolean flag = false;
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PermissionUtil.codeFour);
        } else {
            flag = true;
        }

        return flag;
    }

    @Override
    protected void shareToWeixinTimeline() {
        if (isCanShareWeixin()) {
            if (secretBitmap != null) {
                ShareUrlHelper.shortenUrl(context, getShareUrl("QQ"), new ShareUrlHelper.ShortUrlCallback() {
                    @Override
                    public void onFinish(String shortUrl) {
                        try {
                            WeixinShareHelper.getHelper().shareToTimeline(getShareUrl("weixin_friends"), getTitle(), getContent(), org.apache.commons.io.FileUtils.readFileToByteArray(compressImage(secretBitmap, 31)), 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                fetchImageOrDefault(getImageUrl(), new FileTask.FileCallback() {
                    @Override
                    public void onSuccess(File file, FileTask task) {
                        Bitmap tempBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        try {
                            // A bibi uses a fixed invitation text as the title and an empty
                            // description; other shares use the content as the title.
                            WeixinShareHelper.getHelper().shareToTimeline(getShareUrl("weixin_timeline"), isBibiShare ? "秘蜂邀请你来这里哔哔：新建一个" : getContent(), "", org.apache.commons.io.FileUtils.readFileToByteArray(compressImage(tempBitmap, 31)), 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            new ShareSecretTask(context).execute("WECHAT_TIMELINE");
        }
    }

    @Override
    public void shareToWMChat() {
        // The in-app chat receives the id, content, image URL and bibi flag directly, with no URL
        // shortening.
        ShareInsideController controller = new ShareInsideController(context);
        controller.share(new ShareInsideController.ShareInsideSecretItem(secret.getId(), secret.getContent(), secret.getImageUrl(), isBibiShare));
        new ShareSecretTask(context).execute("CHAT");
    }

    @Override
    public void shareToSystem() {
        // The bare prefix, with no channel parameters, is shortened. The short URL is then placed
        // in the text shown next to the rendered share image.
        ShareUrlHelper.shortenUrl(context, getShareUrlPrefix(), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(final String shortUrl) {
                ShareImageSaveTask task = new ShareImageSaveTask(context);
               task.loadSecret(secret, secretBitmap, new FileTask.FileCallback() {
                   @Override
                   public void onSuccess(File file, FileTask task) {
                       SystemShareHelper.share(context, "", Uri.fromFile(file), context.getString(R.string.sms_share_secret, secret.getContent(), shortUrl));
                   }
               });
            }
        });
        new ShareSecretTask(context).execute("OTHER");
    }

    @Override
    protected void shareToQQ() {
        if (secretBitmap != null) {
            ShareUrlHelper.shortenUrl(context, getShareUrl("QQ"), new ShareUrlHelper.ShortUrlCallback() {
                @Override
                public void onFinish(String shortUrl) {
                    QQShareHelper.getHelper().shareToQQ(compressImage(secretBitmap, 31), getTitle(), shortUrl, getContent(), context);
                }
            });
        } else {
            ShareUrlHelper.shortenUrl(context, getShareUrl("QQ"), new ShareUrlHelper.ShortUrlCallback() {
                @Override
                public void onFinish(final String url) {
                    fetchImageOrDefault(getImageUrl(), new FileTask.FileCallback() {
                        @Override
                        public void onSuccess(File file, FileTask task) {
                            // When the download yields no file or an empty one, the image URL
                            // itself is handed to QQ instead of a local path.
                            if (file == null || file.length() <= 0){
                                QQShareHelper.getHelper().shareToQQ(getImageUrl(), getTitle(), url, getContent(), context);
                            }else {
                                QQShareHelper.getHelper().shareToQQ(file.getPath(), getTitle(), url, getContent(), context);
                            }

                        }
                    });
                }
            });
        }
        new ShareSecretTask(context).execute("QQ");
    }

    @Override
    protected void shareToQZone() {
        if (secretBitmap != null) {
            ShareUrlHelper.shortenUrl(context, getShareUrl("QQ"), new ShareUrlHelper.ShortUrlCallback() {
                @Override
                public void onFinish(String shortUrl) {
                    QQShareHelper.getHelper().shareToQzone(compressImage(secretBitmap, 31), getTitle(), shortUrl, getContent(), context);
                }
            });
        } else {
            ShareUrlHelper.shortenUrl(context, getShareUrl("qzone"), new ShareUrlHelper.ShortUrlCallback() {
                @Override
                public void onFinish(final String url) {
                    fetchImageOrDefault(getImageUrl(), new FileTask.FileCallback() {
                        @Override
                        public void onSuccess(File file, FileTask task) {
                            // Unlike shareToQQ, only a null file falls back to the image URL; an
                            // empty file is still shared by path.
                            if (file != null) {
                                QQShareHelper.getHelper().shareToQzone(file.getPath(), getTitle(), url, getContent(), context);
                            } else {
                                QQShareHelper.getHelper().shareToQzone(getImageUrl(), getTitle(), url, getContent(), context);
                            }
                        }
                    });
                }
            });
        }
        new ShareSecretTask(context).execute("QZONE");
    }


    @Override
    protected String getTitle() {
        // Title precedence: bibi first, then survey, then plain secret.
        return isBibiShare ? context.getString(R.string.share_my_bibi_to_you) : secret.getSurvey() != null ? context.getString(R.string.message_title_share_survey) : context.getString(R.string.message_title_share_secret);
    }

    @Override
    protected String getContent() {
        // Emoticons in the content are converted to their names so the text can be shared outside
        // the app.
        return EmoticonHelper.toEmoticonNames(secret.getContent());
    }


    @Override
    protected String getImageUrl() {
        Image image = secret.getImage();
        // Falls back in order: the secret's own image, then the first survey option's image, then
        // the default share image.
        return image != null ? image.getUrl() : (secret.getSurvey() != null && secret.getSurvey().getOptions() != null && secret.getSurvey().getOptions().size() > 0 && secret.getSurvey().getOptions().get(0).getImage() != null) ? secret.getSurvey().getOptions().get(0).getImage().getUrl() : ShareUrlHelper.getDefaultImageUrl();
    }

    @Override
    protected String getShareUrl(String channel) {
        // Example: a plain secret with channel "QQ" yields the secret prefix plus id, tagged with
        // "QQ" and "android_secret_share".
        return ShareUrlHelper.buildShareUrl(getShareUrlPrefix(), channel, "android_secret_share", null);
    }

    protected String getShareUrlPrefix() {
        // Chooses the prefix in the same bibi, survey, secret order as getTitle and appends the
        // secret id.
        return isBibiShare ? appConfigModule.getShareBibiUserPrefix() + secret.getId() : secret.getSurvey() != null ? appConfigModule.getSurveySharePrefix() + secret.getId() : appConfigModule.getSecretSharePrefix() + secret.getId();
    }


    @Override
    public String getWeiboContent(String url) {
        return SinaWeiboShareHelper.generateContent(context, url, getContent(), R.string.weibo_share_secret);
    }

    @Override
    protected String getUmengClickEventId() {
        // Event id used for Umeng click tracking of this share menu.
        return "secret_share";
    }

    @Override
    protected List<ShareAction> getShareActions() {
        // Eight actions in display order. The list from Arrays.asList is fixed-size, so callers
        // cannot add to or remove from it.
        return Arrays.asList(ShareAction.QQ, ShareAction.QZONE, ShareAction.WEIXIN_FRIEND, ShareAction.WEIXIN_TIMELINE, ShareAction.SINA_WEIBO, ShareAction.CHAT, ShareAction.SYSTEM, ShareAction.COPY);
    }

    @Override
    protected void shareToCopyUrl() {
        CopyHelper.copyText(context, secret);
    }

    /**
     * Reports a completed share to the server under a progress dialog; runs on the outer
     * instance's secret and httpHelper.
     */
    class ShareSecretTask extends ProgressDialogTask {

        /**
         * Set only by execute(String), which must be used so that call() sends a channel.
         */
        private String channel;

        protected ShareSecretTask(Activity context) {
            super(context);
        }

        @Override
        public JsonNode call() throws IOException, JSONException {
            Map<String, Object> params = new HashMap<>();
            params.put("sid", secret.getId());
            // A secret with a survey is reported as SECRET_SURVEY, any other as SECRET.
            params.put("type", secret.getSurvey() == null ? "SECRET" : "SECRET_SURVEY");
            params.put("channel", channel);
            try {
                return httpHelper.post("feed/share", params);
            } catch (Exception e) {
                // post() hides its IOException from the compiler (@SneakyThrows), so it is
                // caught as Exception; anything else is passed on unchanged.
                if (!(e instanceof IOException)) {
                    throw e;
                }
                e.printStackTrace();
                // An I/O failure falls back to the base task's own call() result instead of
                // propagating.
                return (JsonNode) super.call();
            }
        }

        public void execute(String channel) {
            // The channel is stored before super.execute() starts the task, so call() sees it.
            this.channel = channel;
            super.execute();
        }

        @Override
        protected void onDataReceived(JsonNode dataNode, JsonNode metaNode, Future<Void> future) throws com.qualeto.common.json.JacksonMapper.JsonParseException {
            // Delegates unchanged to ProgressDialogTask.
            super.onDataReceived(dataNode, metaNode, future);
        }

        @Override
        protected void onOwnException(Exception e) {
            // Delegates unchanged, leaving error handling to ProgressDialogTask.
            super.onOwnException(e);
        }
    }

}

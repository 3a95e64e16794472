/*
 * Builds the text, images and tagged links that go into shares. Two static fields read when the
 * class loads supply the application context and an array of title templates. Circle text fills a
 * randomly chosen template with the circle name, and template images are picked at random from
 * ShareTemplate and written out through AppUtils. Links get utm query parameters appended and can
 * then go to ShortUrlHelper, whose task hands the caller either the short link or the original
 * one. Share actions are reported through EventReporter under their resolved name.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.app.Activity;
import android.content.Context;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.friend.CardInformation;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;

import java.io.File;
import java.util.Random;

public class ShareUrlHelper {
    private static final Context appContext = MainApplication.getInstance();
    /**
     * This is read during static initialisation, so the application instance must already exist
     * when any member of this class is first used.
     */
    private static final String[] shareTemplates = appContext.getResources().getStringArray(R.array.share_template_circle_title);

    public static String getCardShareText(CardInformation card) {
        // The lead-in text is the same for every card.
        return "给您分享一个新朋友：";
    }

    public static String getCircleShareText(Circle circle) {
        // Each call draws one template with equal chance. A template without a format specifier
        // just leaves the name out, and an empty array makes nextInt throw.
        return String.format(shareTemplates[new Random().nextInt(shareTemplates.length)], circle.getName());
    }

    public static ShareTemplate randomTemplate() {
        ShareTemplate[] templates = ShareTemplate.values();
        return templates[new Random().nextInt(templates.length)];
    }

    public static String getRandomTemplateImagePath() {
        return getRandomTemplateFile().getAbsolutePath();
    }

    public static File getRandomTemplateFile() {
        ShareTemplate template = randomTemplate();
        return AppUtils.saveResourceToTempFile(appContext, template.getFileName(), template.getDrawableResId());
    }

    /**
     * The app icon as a local image, for shares that have no picture of their own.
     */
    public static String getDefaultImageUrl() {
        return AppUtils.saveResourceToTempFile(appContext, "ico.png", R.drawable.ico).getAbsolutePath();
    }

    public static String buildShareUrl(String url, String from, String shareFrom, String topic) {
        return appendUtmParams(url, from, shareFrom, topic);
    }

    public static String appendUtmParams(String url, String from, String shareFrom, String topic) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (url.contains("?")){
            sb.append("&");
        } else {
            sb.append("?");
        }
        sb.append("utm_source=").append(from).append("&");
        sb.append("utm_medium=").append(shareFrom).append("&");
        sb.append("utm_campaign=").append(from).append("_").append(shareFrom);
        // A null or empty topic leaves the campaign as from_shareFrom.
        if (org.apache.commons.lang.StringUtils.isNotEmpty(topic)) {
            sb.append("_").append(topic);
        }
        return sb.toString();
    }

    public static void recordShareAction(Activity activity, String refId, ShareAction action) {
        // A zero resource id means the action has no name, so nothing is reported.
        if (action.nameResId() != 0) {
            EventReporter.reportRawEvent(refId, activity.getString(action.nameResId()));
        }
    }

    public static void shortenShareUrl(Activity activity, String longUrl, final ShortUrlCallback callback) {
        // The activity must be a BaseMimiActivity for the cast to succeed. Creating the task shows
        // its progress dialog before the request is sent.
        ShortUrlHelper.requestShortUrl(longUrl, new ShortUrlHelper.ShortUrlTask(activity, ((BaseMimiActivity) activity).getEventBus(), longUrl) {
            @Override
            protected void onUrlShortened(String shortUrl) {
                callback.onFinish(shortUrl);
            }
        });
    }

    public static void shortenUrl(Activity activity, String longUrl, final ShortUrlCallback callback) {
        shortenShareUrl(activity, longUrl, callback);
    }

    public interface ShortUrlCallback {
        public void onFinish(String shortUrl);
    }

    public enum ShareTemplate {
        TEMPLATE_1(R.drawable.share_template_circle_image_1),
        TEMPLATE_2(R.drawable.share_template_circle_image_2),
        TEMPLATE_3(R.drawable.share_template_circle_image_3),
        TEMPLATE_4(R.drawable.share_template_circle_image_4),
        TEMPLATE_5(R.drawable.share_template_circle_image_5),
        TEMPLATE_6(R.drawable.share_template_circle_image_6),
        ;

        private String fileName;
        private int drawableResId;

        private ShareTemplate(int drawableResId) {
            // The name comes from ordinal(), so TEMPLATE_1 maps to
            // share_template_circle_image_0.jpg, and reordering the constants changes every file
            // name.
            fileName = "share_template_circle_image_" + ordinal() + ".jpg";
            this.drawableResId = drawableResId;
        }

        public String getFileName() {
            return fileName;
        }

        public int getDrawableResId() {
            return drawableResId;
        }
    }
}

/*
 * Assigns alternating background colours to the content cards of a built feed list, and builds a
 * page id from a feed type and holder uid.
 */
package com.belvinia.mifengapp.mifeng.models;

import android.content.res.Resources;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecretUtils {
    private final static Logger logger = LoggerFactory.getLogger(SecretUtils.class);

    public static void setSecretBgColor(List<Feed> finalFeeds) {
        if (!AppUtils.isNullOrEmpty(finalFeeds)) {
            final int[] colorfulSecretBg;
            final int defaultSecretBg;

            // If either resource is missing, a warning is logged and no feed gets a colour.
            try {
                final Resources resources = MainApplication.getInstance().getResources();
                colorfulSecretBg = resources.getIntArray(R.array.secret_card_colorful_bg);
                defaultSecretBg = resources.getColor(R.color.secret_card_view_bg_default);
            } catch (Resources.NotFoundException e) {
                logger.warn("Read R.array.secret_card_colorful_bg error.", e);
                return;
            }

            if (colorfulSecretBg != null && colorfulSecretBg.length != 0) {
                int colorIdx = 0;
                Integer preColor = null;
                for (int i = 0; i < finalFeeds.size(); i++) {
                    Feed feed = finalFeeds.get(i);
                    // POLL items and inserted cards are left uncoloured and do not advance the
                    // alternation.
                    if (feed.getFeedItemType() == Feed.FeedItemType.SECRET ||
                            feed.getFeedItemType() == Feed.FeedItemType.SURVEY ||
                            feed.getFeedItemType() == Feed.FeedItemType.SECRET_SURVEY ||
                            feed.getFeedItemType() == Feed.FeedItemType.CIRCLE_TAG) {
                        // A CIRCLE_TAG reuses the colour of the last coloured card and does not
                        // advance colorIdx; only a CIRCLE_TAG with no earlier coloured card takes
                        // a place in the sequence.
                        if (feed.getFeedItemType() == Feed.FeedItemType.CIRCLE_TAG && preColor != null) {
                            feed.setBgColor(preColor);
                            continue;
                        }

                        int bgColor;
                        // Even positions get the default colour and odd ones walk the colourful
                        // array: with 3 colours, colorIdx 1, 3, 5, 7 pick entries 0, 1, 2, 0.
                        if (colorIdx % 2 == 0) {
                            bgColor = defaultSecretBg;
                        } else {
                            bgColor = colorfulSecretBg[((colorIdx - 1)/2) % colorfulSecretBg.length];
                        }
                        colorIdx++;
                        feed.setBgColor(bgColor);
                        preColor = bgColor;
                    }
                }
            }
        }
    }

    public static String getPageId(FeedType feedType, String feedHolderUid) {
        if (feedType == null) {
            return "";
        }
        // A null type gives an empty id; a null uid leaves just the type name, e.g. FRIEND with
        // uid u1 gives FRIENDu1.
        return feedType.name() + (feedHolderUid == null? "" : feedHolderUid);
    }
}

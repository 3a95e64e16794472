/*
 * Builds the header of a one-to-one chat that explains how the conversation started: a one-line
 * intro text and, for some conversation kinds, a detail view below it. The constructor inflates
 * one container, and getView reuses it on every call. Each call rewrites the intro text and, when
 * a detail view is built, replaces the children of the detail frame. getView checks the runtime
 * type of the SingleChatBase and calls one private build method, which returns a freshly inflated
 * view or null. The secret branch also stores survey options in a field, and the card's click
 * handler copies that field when the card is built.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.models.entities.NearbyUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.AnonymousLetterSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.FriendChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.FriendImpressionSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.FriendRegSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GiftBoxChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.NearbySingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretInvitationSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.circle.GenderType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import java.util.ArrayList;

public class FromSingleChatView {
    private AppFacade appFacade = AppFacade.instance();

    private Context context;
    private LayoutInflater inflater;
    private TextView messageContent;
    private FrameLayout detailLayout;
    private ViewGroup container;

    /**
     * The container is inflated with a null parent, so it gets layout params only when a caller
     * adds it somewhere. messageContent and detailLayout point into this single container for the
     * life of the object.
     */
    public FromSingleChatView(Context ctx) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        container = (ViewGroup) inflater.inflate(R.layout.chat_item_from_single, null);
        messageContent = (TextView) container.findViewById(R.id.from_message_content);
        detailLayout = (FrameLayout) container.findViewById(R.id.from_message_detail);
    }

    /**
     * Returns the same container object on every call, not a new view. The instanceof checks run
     * in order and the first match wins. A type that matches no branch leaves the intro text
     * empty.
     */
    public View getView(SingleChatBase converser) {
        View resultView = null;
        // Stays empty when no branch matches, so the intro text is cleared rather than kept from
        // an earlier call.
        String messageToConverser = "";
        if (converser instanceof SecretSingleChat) {
            SecretSingleChat secretConverser = ((SecretSingleChat) converser);
            // Only the id, the content and the image URL come from the chat. The other constructor
            // arguments are null or false.
            Secret secret = new Secret(secretConverser.getSecretId(), secretConverser.getSecretContent(),
                    secretConverser.getSecretImageUrl(), null, false, null, null);
            // A chat counts as a survey when its flag is set or it has at least one survey option.
            // An empty option list with the flag off picks the plain secret text.
            if (((SecretSingleChat) converser).isSurvey() || (((SecretSingleChat) converser).getSecretSurveyOptions() != null && ((SecretSingleChat) converser).getSecretSurveyOptions().size() > 0)) {
                messageToConverser = context.getString(R.string.from_message_single_secret_survey);
            } else {
                messageToConverser = context.getString(R.string.from_message_single_secret);
            }
            resultView = buildSecretView(messageToConverser, secret);
        } else if (converser instanceof GiftBoxChat) {
            messageToConverser = context.getString(R.string.from_message_gift_box_secret);
        } else if (converser instanceof FriendChat) {
            messageToConverser = context.getString(R.string.from_message_friend);
        } else if (converser instanceof GroupSingleChat) {
            // The group name comes from chat storage, looked up by the group chat id, and the
            // result is cast to GroupChat.
            GroupChat group = (GroupChat) appFacade.getChatStorage().getChatById(((GroupSingleChat) converser).getGroupChatId());
            messageToConverser = context.getString(R.string.from_message_group_single, group.getName());
        } else if (converser instanceof AnonymousLetterSingleChat) {
            messageToConverser = context.getString(R.string.from_message_anonymous_letter);
            resultView = buildAnonymousLetterView((AnonymousLetterSingleChat) converser);
        } else if (converser instanceof NearbySingleChat) {
            messageToConverser = context.getString(R.string.from_message_nearby_user);
            resultView = buildNearbyView((NearbySingleChat)converser);
        } else if (converser instanceof FriendRegSingleChat){
            messageToConverser = context.getString(R.string.from_message_new_friend);
            resultView = buildFriendRegView((FriendRegSingleChat)converser);
        } else if (converser instanceof  FriendImpressionSingleChat) {
            messageToConverser = context.getString(R.string.from_message_friend_impression);
            resultView = buildFriendImpressionView((FriendImpressionSingleChat)converser);
        } else if (converser instanceof SecretInvitationSingleChat) {
            messageToConverser = context.getString(R.string.from_message_secret_invitation);
            resultView = buildSecretInvitationView((SecretInvitationSingleChat) converser);
        }

        // The intro text is set on every call. The detail frame is touched only when a detail view
        // was built; otherwise its children and visibility stay as an earlier call left them.
        messageContent.setText(messageToConverser);
        if (resultView != null) {
            // Clearing first keeps at most one detail view in the frame across repeated calls on
            // the same container.
            detailLayout.removeAllViews();
            detailLayout.addView(resultView);
            AppUtils.setVisibilityIfChanged(detailLayout, View.VISIBLE);
        }
        return container;
    }

    /**
     * Written by buildSecretView. It is reset to null at the start of each build and holds the
     * survey's option list when the secret has a survey with options.
     */
    ArrayList<SecretSurveyOption> surveyOptions = null;

    /**
     * Inflates the secret card with container as the layout-params parent but does not attach it;
     * getView attaches the card to the detail frame. The branches below choose between two survey
     * images, the secret's own image, or no image.
     */
    private View buildSecretView(String messageToConverser, final Secret secret) {
    	surveyOptions = null;
        // Images load through Universal Image Loader with memory and disk caching, RGB_565 bitmaps
        // at two bytes per pixel, and rounded corners whose radius comes from a dimension
        // resource.
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
           .cacheInMemory(true).cacheOnDisk(true)
           .bitmapConfig(Bitmap.Config.RGB_565)
           .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.chat_secret_message_item_corner_radius)))
           .build();
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.chat_item_from_secret, container, false);
        TextView secretContent = (TextView) layout.findViewById(R.id.secret_content);
        ImageView secretImage = (ImageView) layout.findViewById(R.id.secret_image);
        ImageView secretImage2 = (ImageView) layout.findViewById(R.id.secret_image2);
        LinearLayout imageLayout = (LinearLayout) layout.findViewById(R.id.image_layout);
        
        //调查的话有两张图片
        if (!"该投票已被删除".equals(secret.getContent())) {
            String secretImageUrl = secret.getImageUrl();
            // Starts with the image row hidden and both image views visible. Later branches show
            // the row only when there is an image to load.
            AppUtils.setVisibilityIfChanged(imageLayout, View.GONE);
            AppUtils.setVisibilityIfChanged(secretImage, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(secretImage2, View.VISIBLE);
            final SecretSurvey secretSurvey = secret.getSurvey();
            if (secretSurvey != null) {

                if (secretSurvey.getOptions() != null) {
                	surveyOptions = (ArrayList<SecretSurveyOption>) secretSurvey.getOptions();
                    // When the first option has an image, the first and second options' URLs load
                    // into the two image views. This path therefore needs at least two options.
                    if (secretSurvey.getOptions().get(0) != null) {
                        if (secretSurvey.getOptions().get(0).getImage() != null) {
                            AppUtils.setVisibilityIfChanged(imageLayout, View.VISIBLE);
                            ImageLoader.getInstance().displayImage(secretSurvey.getOptions().get(0).getImage().getUrl(), secretImage, options);
                            ImageLoader.getInstance().displayImage(secretSurvey.getOptions().get(1).getImage().getUrl(), secretImage2, options);
                        } else if (!AppUtils.isBackgroundPath(secretImageUrl)) {
                            AppUtils.setVisibilityIfChanged(imageLayout, View.VISIBLE);
                            AppUtils.setVisibilityIfChanged(secretImage2, View.GONE);
                            ImageLoader.getInstance().displayImage(secretImageUrl, secretImage, options);
                        }
                    }

                }
            } else if (!AppUtils.isBackgroundPath(secretImageUrl)) {
                AppUtils.setVisibilityIfChanged(imageLayout, View.VISIBLE);
                AppUtils.setVisibilityIfChanged(secretImage2, View.GONE);
                ImageLoader.getInstance().displayImage(secretImageUrl, secretImage, options);
            }
        } else {
            AppUtils.setVisibilityIfChanged(imageLayout, View.GONE);
        }
        // The content passes through EmoticonHelper.toEmoticonNames before it is shown.
        secretContent.setText(EmoticonHelper.toEmoticonNames(secret.getContent()));
        
        layout.setOnClickListener(new View.OnClickListener() {
        	// This field initializer runs when the listener is created, so it captures this
        	// build's options. A later buildSecretView call that resets the outer field does not
        	// change what this card launches with.
        	ArrayList<SecretSurveyOption> surveyOptions = FromSingleChatView.this.surveyOptions;
			@Override
			public void onClick(View v) {
				// A click does nothing unless the secret id is non-blank and
				// ChatSyncManager.syncEnabled is true. The context must be an Activity, or the
				// cast throws.
				if (org.apache.commons.lang.StringUtils.isNotBlank(secret.getId()) && ChatSyncManager.syncEnabled) {
					// With survey options, the survey launcher receives them. Otherwise the plain
					// launch is tagged with the NEWS_LIST tracking event name.
					if (surveyOptions != null) {
						SecretActivity.launchWithSurvey((Activity) FromSingleChatView.this.context, secret.getId(), FeedType.ALL, true, surveyOptions);
					} else {
						SecretActivity.launch((Activity) FromSingleChatView.this.context, secret.getId(), FeedType.ALL, true, EventReporter.TrackingEvent.NEWS_LIST.toString());
					}
				}
			}
        });
        
        return layout;
    }
    
    /**
     * Builds a system-style line with the gender icon on the left and the user's description,
     * followed by "-" and the distance when one exists. For example, description D and distance
     * "500m" give "D-500m"; a null distance gives just "D".
     */
    private View buildNearbyView(final NearbySingleChat converser) {
        NearbyUser nearbyUser = converser.getNearbyConverser();
        TextView textView = (TextView) inflater.inflate(R.layout.chat_item_from_sys_message, container, false);
        int iconSize = AppUtils.dipToPxWithMetrics(context.getResources().getDisplayMetrics(), 16);
        Resources resources = context.getResources();
        String gender = nearbyUser.getGender();
        GenderType genderType = GenderType.valueOfGender(gender);
        Drawable d = resources.getDrawable(genderType.genderIcon());
        // Bounds must be set because setCompoundDrawables draws with the drawable's current
        // bounds, unlike the WithIntrinsicBounds variant. The icon is a square of 16 dp converted
        // to pixels.
        d.setBounds(0, 0, iconSize, iconSize);
        textView.setCompoundDrawables(d, null, null, null);
        String distance = "";
        if (nearbyUser.getDistance() != null) {
            distance = "-" + nearbyUser.getDistance();
        }
        textView.setText(nearbyUser.getDescription() + distance);
        return textView;
    }

    /**
     * Returns a text line only when the login user started the friend registration. Otherwise it
     * returns null, and getView leaves the detail frame alone.
     */
    private View buildFriendRegView(final FriendRegSingleChat converser){
        TextView textView = null;
        if(converser.isStartedByLoginUser()){
            textView = (TextView) inflater.inflate(R.layout.chat_item_from_sys_message, container, false);
            textView.setText(R.string.from_message_new_friend_content_login_user);
        }
        return textView;

    }

    /**
     * The condition is the reverse of the friend registration case: the text appears only when the
     * other side started the anonymous letter.
     */
    private View buildAnonymousLetterView(AnonymousLetterSingleChat converser) {
        TextView textView = null;
        if (!converser.isStartedByLoginUser()) {
            textView = (TextView) inflater.inflate(R.layout.chat_item_from_sys_message, container, false);
            textView.setText(R.string.from_message_anonymous_letter_content);
        }
        return textView;
    }
    
    /**
     * Uses the same rule and the same string resource as the anonymous-letter view. The text
     * appears when the login user did not start the invitation.
     */
    private View buildSecretInvitationView(SecretInvitationSingleChat converser) {
        TextView textView = null;
        if (!converser.isStartedByLoginUser()) {
            textView = (TextView) inflater.inflate(R.layout.chat_item_from_sys_message, container, false);
            textView.setText(R.string.from_message_anonymous_letter_content);
        }
        return textView;
    }

	/**
	 * Shown only when the other side started the impression chat; returns null otherwise.
	 */
	private View buildFriendImpressionView(
			FriendImpressionSingleChat converser) {
		TextView textView = null;
        if (!converser.isStartedByLoginUser()) {
            textView = (TextView) inflater.inflate(R.layout.chat_item_from_sys_message, container, false);
            textView.setText(R.string.from_message_friend_impression_content);
        }
        return textView;
	}
}

/*
 * Renders a chat message that shares a user's profile card: avatar, nickname, gender icon, age
 * decade, location and organization, where a tap opens that user's page. createItemView reuses a
 * recycled row only when its holder tag is a ShareInfoHolder. bindShareInfo then fills the
 * holder's views from the ChatMsgUserInfo in the message. Because rows are recycled, most views
 * are set or hidden on each bind, and the click listeners are cleared when there is no shared user
 * id.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgUserInfo;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.HexagonView;

import java.util.Date;

public class ShareInfoChatItem extends BaseChatItemRenderer {

	/**
	 * Rounded, cached RGB_565 options, built once per renderer in the constructor, with the corner
	 * radius taken from a dimension resource.
	 */
	protected com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

	public ShareInfoChatItem(Context context, DisplayMetrics metrics) {
		super(context, metrics);
		imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.chat_item_share_image_corner_radius)))
				.build();
	}
	
	@Override
	public View createItemView(final ChatMessage chatMessage, View convertView, ViewGroup parent) {
		// A recycled row from another renderer has a different or missing tag, so it is not reused
		// and a fresh row is inflated instead.
		if (convertView == null || !(convertView.getTag(R.id.holder_tag) instanceof ShareInfoHolder)) {
			// create a new one
			convertView = inflater.inflate(R.layout.chat_item_share_info, parent, false);
			convertView.setTag(R.id.holder_tag, new ShareInfoHolder(convertView));
		}
		bindShareInfo(chatMessage, convertView, (ShareInfoHolder) convertView.getTag(R.id.holder_tag));
		
		return convertView;
	}

	protected void bindShareInfo(final ChatMessage chatMessage, View containerView, ShareInfoHolder holder) {
		if (chatMessage != null) {
			// The message item is cast to ChatMsgUserInfo, so a message carrying another item type
			// throws here.
			final ChatMsgUserInfo userInfo = (ChatMsgUserInfo) chatMessage.getChatMsgItem();
			holder.avatar.setBorderEnabled(false);
			// With no name, a placeholder nickname and the default avatar are shown.
			// cancelDisplayTask first stops any load still pending for this recycled avatar view,
			// so that load cannot overwrite the default later.
			if (userInfo.getName() == null) {
				holder.nickname.setText(R.string.list_item_set_avatar_nickname);
				ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
				holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_avatar_default));
			} else {
				if (userInfo != null) {
				    String name = userInfo.getName();
					if (name != null) {
						holder.nickname.setText(name);
						holder.nickname.setTextColor(context.getResources().getColor(R.color.C1C1E20));
						ImageLoader.getInstance().displayImage(userInfo.getAvatar(),holder.avatar);
					}
				}
			}
			String organization = userInfo.getCircleName();
			if (organization != null) {
				holder.circleName.setVisibility(View.VISIBLE);
				// A validated organization gets a badge. The text gains a "  [vip]" placeholder,
				// and an ImageSpan covers exactly those placeholder characters so the icon is
				// drawn in their place.
				if(userInfo.isOrganizationValidated()==true){
					Drawable drawable = context.getResources().getDrawable(R.drawable.ico_zuzhi_shiming);
					// The badge is sized from its intrinsic size. A 40x40 drawable gives width 30
					// and height 26 after int truncation, so the bounds are (12,0,30,26): 12 px
					// left inset and 18 px drawn width.
					int defaultHeight = (int)(drawable.getIntrinsicHeight()*0.65);
					int defaultWidth  = (int)(drawable.getIntrinsicWidth()*0.75);
					drawable.setBounds(12, 0, defaultWidth, defaultHeight);
					SpannableString simpleReverseText = new SpannableString(organization + "  [vip]");
					simpleReverseText.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 
							                                organization.length(), 
							                                organization.length() + "  [vip]".length(),
							                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.circleName.setText(simpleReverseText);
				}else{
					// An organization that is not validated gets a fixed suffix appended instead
					// of a badge.
					String cicileNameSuffix = "（未认证）";
					holder.circleName.setText(SpannableString.valueOf(organization+cicileNameSuffix),null);
				}
				
			}else{
				holder.circleName.setVisibility(View.GONE);
				// The view is hidden, but its text is still set to a placeholder string.
				holder.circleName.setText(SpannableString.valueOf(context.getString(R.string.my_null_organization)));
			}
			Gender sexString = userInfo.getGender();
			if (sexString != null) {
				holder.genderIcon.setVisibility(View.VISIBLE);
				if (sexString.equals("MALE")) {
					holder.genderIcon.setImageResource(R.drawable.ico_wode_nan);
				} else if (sexString.equals("FEMALE")) {
					holder.genderIcon.setImageResource(R.drawable.ico_wode_nv);
				}else{
					holder.genderIcon.setVisibility(View.GONE);
				}
			}else{
				holder.genderIcon.setVisibility(View.GONE);
			}
			if(userInfo.getBirthday() != null){
				Date date = userInfo.getBirthday();
				if(date != null){
					// Date.getYear returns years since 1900, and the label uses the second-to-last
					// digit of that value. 1995 gives 95, digit "9", label "90后"; 2003 gives 103,
					// digit "0", label "00后". Values of 10 or less are not labelled.
					int personAge = date.getYear();
					if(personAge > 10){
						String birthday = personAge+"";
						String before = birthday.substring(birthday.length()-2,birthday.length()-1);
						holder.age.setVisibility(View.VISIBLE);
						holder.age.setText(before+"0后");
					}
				}
			}else{
				holder.age.setVisibility(View.GONE);
			}
			// Country and province are joined with no separator, and the row is hidden when both
			// are null.
			StringBuffer companySchool = new StringBuffer();
			if (userInfo.getCountry() != null) {
				companySchool.append(userInfo.getCountry());
			}
			if (userInfo.getProvince() != null) {
				companySchool.append(userInfo.getProvince());
			}
			if(companySchool.length()>0){
				holder.companySchool.setVisibility(View.VISIBLE);
				holder.companySchool.setText(companySchool.toString());
			}else{
				holder.companySchool.setVisibility(View.GONE);
			}
			
			// The avatar and the whole row share one listener, which opens the shared user's
			// center page with 1 as the last argument. Clearing both when there is no id stops a
			// recycled row from keeping the previous user's listener.
			if (userInfo.getShareUserId() != null) {
				View.OnClickListener l = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserCenterActivity.launchForUser(ShareInfoChatItem.this.context, userInfo.getShareUserId(), 1);
					}
				};
				holder.avatar.setOnClickListener(l);
				containerView.setOnClickListener(l);
			} else {
				holder.avatar.setOnClickListener(null);
				containerView.setOnClickListener(null);
			}

		}
	}

	/**
	 * Caches the view lookups, so a recycled row binds without calling findViewById again.
	 */
	protected static class ShareInfoHolder {
		protected HexagonView avatar;
		protected TextView nickname;
		protected TextView age;
		protected TextView companySchool;
		protected TextView circleName;
		protected ImageView genderIcon;
		ShareInfoHolder(View containerView) {
			avatar = (HexagonView) containerView.findViewById(R.id.head);
			nickname = (TextView) containerView.findViewById(R.id.nice_name);
			age = (TextView)  containerView.findViewById(R.id.age);
			companySchool = (TextView) containerView.findViewById(R.id.company_school);
			genderIcon = (ImageView) containerView.findViewById(R.id.sexIcon);
			circleName = (TextView) containerView.findViewById(R.id.circleName);
		}
	}
}

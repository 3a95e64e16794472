/*
 * Header at the top of a single chat that shows the other party. setChat copies the chat's ids,
 * asks the friend handler to fetch user information, and parses the reply into UserInformation.
 * showUserInformation then shows either the business card (name, circle or organization,
 * verification badge, introduction) or a profile under the fixed placeholder name, and installs a
 * click handler that opens FriendInfoActivity. setAnonymousConverser fills the header straight
 * from the chat, without a request, and hides the arrow.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.friend.CardInformation;
import com.belvinia.mifengapp.mifeng.models.entities.friend.UserInformation;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.FriendInfoActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.MobileNamedUser;
import com.belvinia.mifengapp.servermodels.MobileScopedUser;
import com.belvinia.mifengapp.servermodels.MobileSecretUserExtend;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

public class UserInfoHeadView extends LinearLayout {
  private String chatId;
  private String userId;
  private boolean anonymous;
  private String converserId;
  private ImageView avatarView;
  private TextView nameView;
  private TextView companyView;
  private TextView descView;
  private ImageView arrowView;
  private SingleChatBase chat;

  public UserInfoHeadView(Context context) {
    super(context);
    View.inflate(context, R.layout.user_info_head_view, this);
    bindViews();
  }

  public UserInfoHeadView(Context context, AttributeSet attrs) {
    super(context, attrs);
    View.inflate(context, R.layout.user_info_head_view, this);
    bindViews();
  }

  /**
   * A null desc hides the view; an empty string still shows it, blank.
   */
  private void setDesc(String desc) {
    if (desc == null) {
      descView.setVisibility(GONE);
    } else {
      descView.setVisibility(VISIBLE);
      descView.setText(desc);
    }
  }

  private void bindViews() {
    avatarView = (ImageView) findViewById(R.id.head);
    nameView = (TextView) findViewById(R.id.nice_name);
    companyView = (TextView) findViewById(R.id.company_school);
    descView = (TextView) findViewById(R.id.desc);
    arrowView = (ImageView) findViewById(R.id.right_arrow);
  }

  /**
   * A null name shows the list_item_set_avatar_nickname string in the subtitle colour with the
   * default avatar, and ignores avatar. Otherwise the avatar URL is loaded rounded to the group
   * avatar size.
   */
  private void setNameAndAvatar(String name, String avatar) {
    if (name == null) {
      nameView.setText(R.string.list_item_set_avatar_nickname);
      nameView.setTextColor(getResources().getColor(R.color.action_bar_sub_title));
      avatarView.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_avatar_default));
    } else {
      nameView.setText(name);
      nameView.setTextColor(getResources().getColor(R.color.title_color));
      ImageLoader.getInstance().displayImage(avatar, avatarView,
              AppUtils.roundedDisplayOptions(getResources().getDimensionPixelSize(R.dimen.chat_group_avatar_size)));
    }
  }

  /**
   * validation is unboxed only when company is non-null, so callers passing a null company may
   * pass a null validation, as showUserInformation and setAnonymousConverser do. A null validation
   * with a non-null company throws NullPointerException.
   */
  private void setCompany(String company, Boolean validation) {
    if (company != null) {
      if (validation) {
        Drawable vip = getResources().getDrawable(R.drawable.ico_zuzhi_shiming);
        // The badge bounds are left 12, top 0, right at 0.75 of the intrinsic width and bottom at
        // 0.65 of the intrinsic height; for example, a 40x40 drawable gives the rect (12,0,30,26),
        // which is 18 px wide.
        vip.setBounds(12, 0, (int) (vip.getIntrinsicWidth() * 0.75), (int) (vip.getIntrinsicHeight()*0.65));
        SpannableString name = new SpannableString(company + "  [vip]");
        // The image span covers exactly the appended placeholder, two spaces included, so it
        // starts right after the company name; for "Acme" the span is 4 to 11.
        name.setSpan(new ImageSpan(vip, ImageSpan.ALIGN_BASELINE), company.length(),
                company.length() + "  [vip]".length(),
                SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        companyView.setText(name);
      } else {
        companyView.setText(SpannableString.valueOf(company));
      }
      companyView.setVisibility(VISIBLE);
    } else {
      companyView.setVisibility(GONE);
    }
  }

  /**
   * chat must be non-null. The fields are set before the request, so the click handlers built
   * later read this chat's ids.
   */
  public void setChat(SingleChatBase chat) {
    this.chat = chat;
    this.userId = chat.getUserId();
    converserId = chat.getConverserId();
    chatId = chat.getChatId();
    anonymous = chat.isAnonymous();

    HandlerRegistry.getInstance().getFriendHandler().fetchUserInformation(getContext(),
            chatId, converserId, anonymous, new HttpProcessor.ResultCallback() {
              @Override
              public void onResult(ApiRequest request, JsonResponse response) {
                try {
                  UserInformation information = AppFacade.instance().getJacksonMapper()
                          .readValue(response.getJsonString(), UserInformation.class);
                  // A parse failure is only printed, and the header keeps whatever it showed
                  // before.
                  if (information != null) {
                    showUserInformation(information);
                  }
                } catch (JsonParseException exception) {
                  exception.printStackTrace();
                }
              }
            });
  }

  private void showUserInformation(UserInformation information) {
    CardInformation card = information.getCardInformation();
    // When card information is present, its user id replaces the one taken from the chat.
    if (card != null) {
      userId = card.getMobileSecretUserExtend().getUserId();
      showCardInformation(card);
    } else {
      MobileScopedUser user = information.getMobileScopedUser();
      userId = information.getUserId();
      // With no scoped user, neither the header nor the click handler changes.
      if (user != null) {
        setNameAndAvatar("花名用户", user.getAvatar());
        if (information.getMobileSecretUserExtend() != null) {
          setDesc(information.getMobileSecretUserExtend().getIntroduction());
        }
        setCompany(null, null);
        arrowView.setVisibility(VISIBLE);
        setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // An anonymous chat opens the friend page by chat, with a ScopedUser built from
            // converserId, the chat's avatar and an empty name; otherwise the page opens by the
            // fetched userId.
            if (anonymous) {
              FriendInfoActivity.startBySingleChat(getContext(), chatId, new ScopedUser(converserId,
                  chat.getConverserAvatar(), "", anonymous));
            } else {
              FriendInfoActivity.startByUserId(getContext(), userId);
            }
          }
        });
      }
    }
  }

  private void showCardInformation(CardInformation information) {
    if (information != null) {
      MobileNamedUser namedUser = information.getMobileNamedUser();
      arrowView.setVisibility(VISIBLE);
      if (namedUser != null) {
        setNameAndAvatar(namedUser.getName(), namedUser.getAvatar());
        String circle = information.getCircleName();
        // The circle name falls back to the organization's name when empty. If both are missing,
        // company is null and setCompany hides the row.
        if (TextUtils.isEmpty(circle) && information.getOrganization() != null) {
          circle = information.getOrganization().getName();
        }
        setCompany(circle, information.getValidation());
        // Card clicks always go through startBySingleChat, whether or not the chat is anonymous.
        setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            FriendInfoActivity.startBySingleChat(getContext(), chatId, new ScopedUser(converserId,
                chat.getConverserAvatar(), "", anonymous));
          }
        });
        MobileSecretUserExtend userExtend = information.getMobileSecretUserExtend();
        if (userExtend != null) {
          setDesc(userExtend.getIntroduction());
        }
      }
    }
  }

  /**
   * A null chat leaves the view unchanged. An empty converser name gives the placeholder "花名用户";
   * otherwise the name gets a "(花名)" suffix, so "Bee" becomes "Bee(花名)". No click listener is set
   * here, so one set earlier stays.
   */
  public void setAnonymousConverser(SingleChatBase chat) {
    if (chat != null) {
      setNameAndAvatar(
              TextUtils.isEmpty(chat.getConverserName()) ? "花名用户" : chat.getConverserName() + "(花名)",
              chat.getConverserAvatar());
      setCompany(null, null);
      arrowView.setVisibility(GONE);
    }
  }
}

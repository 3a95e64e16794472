/*
 * Base row view for friend-like lists. It inflates a shared layout into itself, keeps references
 * to its text, image and container views, and offers setters that either fill a slot or hide it
 * when the value is empty. Subclasses use the protected view fields directly, which works only
 * after this constructor has run initViews. The setters treat empty values differently: some hide
 * on null or "0", some on an empty string, and setInfo2 only on null. Avatars are loaded from a
 * URL through Universal Image Loader with rounded options, or set from a bitmap or a resource.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class BaseFriendItemView extends LinearLayout {

    protected TextView title;
    protected TextView age;
    protected TextView city;
    protected TextView content;
    protected TextView info;
    protected TextView info2;
    protected TextView desc;
    protected ImageView headImage;
    protected LinearLayout bottomLine;
    protected ImageView sexIcon;
    protected LinearLayout sexLayout;
    protected LinearLayout infoLayout1;
    protected LinearLayout infoLayout2;
    private LayoutInflater mInflater;
    /**
     * Built once per view during field initialization, before initViews runs in the constructor
     * body, and reused for every URL avatar load.
     */
    private DisplayImageOptions roundedDisplayOptions = AppUtils.roundedRgbDisplayOptions(90);
    
    public BaseFriendItemView(Context context) {
        this(context, null);
    }

    public BaseFriendItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so initViews runs once per instance before any
     * subclass constructor body.
     */
    public BaseFriendItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        mInflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // lookups on rootView and on this find the same views.
        View rootView = mInflater.inflate(R.layout.friend_item_view, this);
        title = (TextView) rootView.findViewById(R.id.title);
        sexIcon = (ImageView) rootView.findViewById(R.id.sexIcon);
        headImage = (ImageView) findViewById(R.id.image);
        sexLayout = (LinearLayout) findViewById(R.id.sex_layout);
        city = (TextView) findViewById(R.id.city);
        age = (TextView) findViewById(R.id.age);
        content = (TextView) findViewById(R.id.content);
        info = (TextView) findViewById(R.id.info);
        info2 = (TextView) findViewById(R.id.info2);
        desc = (TextView) findViewById(R.id.desc);
        infoLayout1 = (LinearLayout) findViewById(R.id.infoLayout1);
        infoLayout2 = (LinearLayout) findViewById(R.id.infoLayout2);
        bottomLine = (LinearLayout) findViewById(R.id.bottom_line);
    }

    public void setTitle(String name) {
        // Null or the literal "0" shows a dash placeholder, while an empty string is shown as
        // empty text.
        if (name == null || name.equals("0")) {
            title.setText("  ---  ");
        } else {
            title.setText(name);
        }
    }

    public void setTitleFontBold() {
        title.getPaint().setFakeBoldText(true);
    }
    
    public void setContent(String text) {
        content.setText(text);
    }

    public void setHeadImage(Bitmap bitmap) {
        headImage.setImageBitmap(bitmap);
    }

    public void setHeadImage(String photoUrl) {
        // The load is asynchronous, so the image can arrive after this method returns.
        ImageLoader.getInstance().displayImage(photoUrl, headImage, roundedDisplayOptions);
    }
    
    public ImageView getImage() {
        return headImage;
    }

    public void setHeadImage(int resId) {
        headImage.setImageResource(resId);
    }

    public void setBottomLineShow() {
        bottomLine.setVisibility(View.VISIBLE);
    }

    public void setBottomLineHide() {
        bottomLine.setVisibility(View.GONE);
    }

    public void setCity(String citystr) {
        if (TextUtils.isEmpty(citystr)) {
            city.setVisibility(View.GONE);
        } else {
            city.setVisibility(View.VISIBLE);
            city.setText(citystr);
        }
    }

    public void setSexIcon(String gender) {
        // The sex layout is always made visible. A null gender hides just the icon, and a value
        // other than MALE or FEMALE keeps the icon visible with the image it already had.
        sexLayout.setVisibility(View.VISIBLE);
        if (gender != null) {
            sexIcon.setVisibility(View.VISIBLE);
            if (gender.equals("MALE")) {
                sexIcon.setImageResource(R.drawable.ico_wode_nan);
            } else if (gender.equals("FEMALE")) {
                sexIcon.setImageResource(R.drawable.ico_wode_nv);
            }
        } else {
            sexIcon.setVisibility(View.GONE);
        }
    }

    public void setAge(String ageStr) {
        // Both null and "0" clear and hide the age slot.
        if (ageStr == null || ageStr.equals("0")) {
            age.setText("");
            age.setVisibility(View.GONE);
        } else {
            age.setText(ageStr);
            age.setVisibility(View.VISIBLE);
        }
    }

    public void setInfo(String infoStr) {
        // Hides the whole infoLayout1 container, not just the text, on null or "0".
        if (infoStr == null || infoStr.equals("0")) {
            infoLayout1.setVisibility(View.GONE);
        } else {
            info.setText(infoStr);
            infoLayout1.setVisibility(View.VISIBLE);
        }
    }

    public void setInfo2(String infoStr) {
        // Only null hides infoLayout2; "0" or an empty string is still shown.
        if (infoStr == null) {
            infoLayout2.setVisibility(View.GONE);
        } else {
            info2.setText(infoStr);
            infoLayout2.setVisibility(View.VISIBLE);
        }
    }
    
    public void setDesc(String descStr) {
        if (TextUtils.isEmpty(descStr)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(descStr);
        }
    }

    public void setInfoBackground(int parseInt) {
        info.setBackgroundResource(parseInt);
    }
    
    public void setOrign(String orignName, boolean validated) {
        // A null or empty name hides content. Otherwise a validated origin gets an appended marker
        // whose characters are drawn as a badge icon.
        if (TextUtils.isEmpty(orignName)) {
            content.setText("");
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            if (validated) {
                Drawable drawable = getResources().getDrawable(R.drawable.ico_zuzhi_shiming);
                // The bounds are left 10, top 4, right 70% of the intrinsic width and bottom 65%
                // of the intrinsic height. A 40x40 drawable becomes (10, 4, 28, 26), so the badge
                // is drawn 18 by 22 pixels.
                drawable.setBounds(10, 4, (int) (drawable.getIntrinsicWidth() * 0.7),
                        (int) (drawable.getIntrinsicHeight() * 0.65));
                String verifyStr = "  [vip]";
                SpannableString spannableString = new SpannableString(orignName + verifyStr);
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                // The span covers exactly the appended "  [vip]", from orignName.length() to that
                // plus 7, so the badge replaces those characters and the name stays as text.
                spannableString.setSpan(span, orignName.length(), orignName.length() + verifyStr.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                content.setText(spannableString);
            } else {
                content.setText(SpannableString.valueOf(orignName), null);
            }
        }
    }

}

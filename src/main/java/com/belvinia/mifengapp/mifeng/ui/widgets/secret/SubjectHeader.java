/*
 * A header view that inflates its subject layout into itself and manages a two-tab sort selector
 * plus a collapsible description. Taps on the two tabs reach onClick, which works out the next
 * sort type from nowType and hands it to selectTab. selectTab stores the type, notifies the
 * registered OnTypeChangedListener, then restyles the tab labels, underlines and icon. setDesc
 * shows a description and, once it has been laid out, addEllipsis cuts it to two lines and appends
 * a suffix. The getter and setter pairs expose the child views; each setter only replaces the
 * field reference, not the view in the hierarchy.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiTextView;

public class SubjectHeader extends LinearLayout implements View.OnClickListener {

    public LinearLayout headerLayout;
    public ImageView backgroundImage;
    public MimiTextView subjectTitle;
    public MimiTextView subjectContent;
    public Button publishSecretButton;
    public Button inviteFriendButton;
    public LinearLayout publishLayout;

    public RelativeLayout hotTab;
    public RelativeLayout allTab;
    public LinearLayout newLine;
    public LinearLayout defLine;
    public TextView newText;
    public TextView defText;
    public ImageView newImage;
    /**
     * Current sort type, one of "RECOMMEND", "NEWEST" or "EARLIEST". onClick calls equals and
     * switches on it, so it must not be set to null.
     */
    public String nowType = "RECOMMEND";
    /**
     * Optional; while it is null, selectTab restyles the tabs without notifying anyone.
     */
    public OnTypeChangedListener clickBackListener;
    public LinearLayout tableLayout;
    public MimiTextView descText;
    public TextView timeDescText;

    public SubjectHeader(Context context) {
        this(context, null);
    }

    public SubjectHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView emptyView;

    public LinearLayout getPublish_() {
        return publishLayout;
    }

    /**
     * Swaps only the field; the inflated view stays in the layout as it was.
     */
    public void setPublish_(LinearLayout publish_) {
        this.publishLayout = publish_;
    }


    public SubjectHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflates header_subject with this view as parent, so its children become children of
        // this LinearLayout. initViews must run after this, because findViewById searches those
        // children.
        inflate(context, R.layout.header_subject, this);
        initViews();
    }

    public String getNowType() {
        return nowType;
    }

    public void setNowType(String nowType) {
        this.nowType = nowType;
    }

    /**
     * Binds each child field by id and registers this view as the click listener of the two tabs
     * only; findViewById returns null for an id the layout lacks, and the two setOnClickListener
     * calls would then throw.
     */
    public void initViews() {

        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        backgroundImage = (ImageView) findViewById(R.id.background);
        subjectContent = (MimiTextView) findViewById(R.id.tv_subject_content);
        subjectTitle = (MimiTextView) findViewById(R.id.tv_subject_title);
        inviteFriendButton = (Button) findViewById(R.id.invite_friend);
        publishSecretButton = (Button) findViewById(R.id.publish_secret);
        publishLayout = (LinearLayout) findViewById(R.id.publish_);
        tableLayout = (LinearLayout) findViewById(R.id.table);
        defLine = (LinearLayout) findViewById(R.id.lineDef);
        newLine = (LinearLayout) findViewById(R.id.lineNew);
        newText = (TextView) findViewById(R.id.textNew);
        defText = (TextView) findViewById(R.id.textDef);
        newImage = (ImageView) findViewById(R.id.imageNew);
        allTab = (RelativeLayout) findViewById(R.id.all);
        hotTab = (RelativeLayout) findViewById(R.id.hot);
        emptyView = (EmptyView) findViewById(R.id.emptyLayout);
        descText = (MimiTextView) findViewById(R.id.desc);
        timeDescText = (TextView) findViewById(R.id.timeDesc);
        allTab.setOnClickListener(this);
        hotTab.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Reads through the getter; the local shadows the field of the same name.
        String nowType = getNowType();
        if (v.equals(allTab)) {
            // Tapping the tab that is already active does nothing, so the listener is not notified
            // again.
            if (!nowType.equals("RECOMMEND")) {
                selectTab("RECOMMEND");
            }
        } else if (v.equals(hotTab)) {
            // the time tab cycles between newest and earliest
            switch (nowType) {
                case "RECOMMEND":
                    selectTab("NEWEST");
                    break;
                case "NEWEST":
                    selectTab("EARLIEST");
                    break;
                // EARLIEST and any unrecognized type land here and return to NEWEST. Example:
                // RECOMMEND, tap gives NEWEST, tap gives EARLIEST, tap gives NEWEST, and every tap
                // notifies the listener.
                default:
                    selectTab("NEWEST");
            }
        }
    }

    public OnTypeChangedListener getClickBackInterface() {
        return clickBackListener;
    }

    public void setClickBackInterface(OnTypeChangedListener clickBack) {
        this.clickBackListener = clickBack;
    }

    /**
     * @param type "RECOMMEND", "NEWEST" or "EARLIEST"
     */
    public void selectTab(String type) {
        // The type is stored and the listener notified before any view changes, so a listener that
        // calls getNowType sees the new value. An unrecognized type is still stored and reported
        // but leaves the visuals unchanged.
        setNowType(type);
        if (getClickBackInterface() != null)
            getClickBackInterface().onTypeChanged(type);

        if (type.equals("RECOMMEND")) {
            defText.setText("热门");
            // Only this branch sets newText's label; the NEWEST and EARLIEST branches keep
            // whatever newText already shows and put the direction into timeDescText.
            newText.setText("时间");
            defText.setTextColor(ContextCompat.getColor(getContext(), R.color.title_color));
            newText.setTextColor(ContextCompat.getColor(getContext(), R.color.gery_feed));
            defLine.setVisibility(View.VISIBLE);
            newLine.setVisibility(View.INVISIBLE);
            newImage.setVisibility(View.INVISIBLE);
            // GONE rather than INVISIBLE, so the time description takes no space while the hot tab
            // is active.
            timeDescText.setVisibility(View.GONE);
        } else if (type.equals("NEWEST")) {
            defText.setText("热门");
            timeDescText.setText("最新");
            defText.setTextColor(ContextCompat.getColor(getContext(), R.color.gery_feed));
            newText.setTextColor(ContextCompat.getColor(getContext(), R.color.title_color));
            newLine.setVisibility(View.VISIBLE);
            defLine.setVisibility(View.INVISIBLE);
            newImage.setVisibility(View.VISIBLE);
            timeDescText.setVisibility(View.VISIBLE);
            newImage.setImageResource(R.drawable.ico_list_zuixin);
        } else if (type.equals("EARLIEST")) {
            defText.setText("热门");
            defLine.setVisibility(View.INVISIBLE);
            timeDescText.setText("最早");
            newLine.setVisibility(View.VISIBLE);
            timeDescText.setVisibility(View.VISIBLE);
            defText.setTextColor(ContextCompat.getColor(getContext(), R.color.gery_feed));
            newText.setTextColor(ContextCompat.getColor(getContext(), R.color.title_color));
            newImage.setVisibility(View.VISIBLE);
            // The icon drawable is what tells EARLIEST apart from NEWEST, since both branches use
            // the same colors and underline.
            newImage.setImageResource(R.drawable.ico_list_zuizao);
        }
    }

    /**
     * Does nothing when desc is null or empty, which leaves descText's visibility, text and any
     * earlier click listener as they were. listener must be non-null once the text spans two or
     * more lines, because a tap then calls it.
     */
    public void setDesc(String desc, final View.OnClickListener listener) {
        if (!TextUtils.isEmpty(desc)) {
            descText.setVisibility(VISIBLE);
            descText.setText(desc);

            // shorten the description once its lines are known
            descText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so that the check runs only once, on the first pre-draw after
                    // the text is set.
                    descText.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (descText.getLineCount() >= 2)
                        addEllipsis();

                    // Returning false cancels this draw pass, so the frame is drawn after the
                    // possibly shortened text has been laid out rather than with the full text.
                    return false;
                }
            });

            descText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The line count is read at tap time, so a description that fits on one line
                    // never forwards the tap.
                    if (descText.getLineCount() >= 2)
                        listener.onClick(v);
                }
            });
        }
    }

    private void addEllipsis() {
        // Offset where the third line begins, which is the number of characters in the first two
        // lines. Example: 40 characters there keeps 35.
        int endPos = descText.getLayout().getLineStart(2);
        String text = descText.getText().toString();
        // When the first two lines hold fewer than five characters, none of them are kept. The
        // suffix is seven characters, so 35 kept becomes 42.
        String newText = text.substring(0, Math.max(0, endPos - 5)) + "...[更多]";

        SpannableString ss = new SpannableString(newText);
        // The span covers the last five characters of the new text: the final dot and the
        // bracketed tag.
        ss.setSpan(new ClickableSpan() {
                       @Override
                       public void onClick(View widget) {

                       }
                   },
                newText.length() - 5,
                newText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Setting the text starts a new layout pass; the pre-draw listener has already been
        // removed, so this does not run addEllipsis again.
        descText.setText(ss);
    }

    /**
     * Implemented by the owner of the header; selectTab calls it with the new type on each
     * selection, including repeated taps on the hot tab.
     */
    public interface OnTypeChangedListener {
        /**
         * @param type "RECOMMEND", "NEWEST" or "EARLIEST"
         */
        public void onTypeChanged(String type);
    }

    public LinearLayout getTable() {
        return tableLayout;
    }

    public void setTable(LinearLayout table) {
        this.tableLayout = table;
    }

    public LinearLayout getHeader_layout() {
        return headerLayout;
    }

    public void setHeader_layout(LinearLayout header_layout) {
        this.headerLayout = header_layout;
    }

    public ImageView getThisBackground() {
        return backgroundImage;
    }

    /**
     * Overloads View.setBackground(Drawable) by parameter type; it only swaps the backgroundImage
     * field and sets no background.
     */
    public void setBackground(ImageView background) {
        this.backgroundImage = background;
    }

    public MimiTextView getTv_subject_title() {
        return subjectTitle;
    }

    public void setTv_subject_title(MimiTextView tv_subject_title) {
        this.subjectTitle = tv_subject_title;
    }

    /**
     * Returns subjectContent typed as a plain TextView.
     */
    public TextView getTv_subject_content() {
        return subjectContent;
    }

    public void setTv_subject_content(MimiTextView tv_subject_content) {
        this.subjectContent = tv_subject_content;
    }

    public Button getPublish_secret() {
        return publishSecretButton;
    }

    public void setPublish_secret(Button publish_secret) {
        this.publishSecretButton = publish_secret;
    }

    public Button getInvite_friend() {
        return inviteFriendButton;
    }

    public void setInvite_friend(Button invite_friend) {
        this.inviteFriendButton = invite_friend;
    }

    public EmptyView getEmpty() {
        return emptyView;
    }

    public void setEmpty(EmptyView emptyView) {
        this.emptyView = emptyView;
    }
}

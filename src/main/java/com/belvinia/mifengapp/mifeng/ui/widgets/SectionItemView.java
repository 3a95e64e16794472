/*
 * Abstract base for section rows. The constructor reads styled attributes for the name, icon,
 * divider, background, padding, arrow visibility and name color, inflates section_list_item, and
 * applies the values through a view holder. It then calls setupContent, where subclasses place
 * their own widget in the holder's extension area. The inflated layout is added as a full-size
 * child only after setupContent returns.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public abstract class SectionItemView extends AbsSectionItemView{


    /**
     * Protected so that subclasses can add views to extLayout in setupContent; it is assigned
     * before setupContent is called.
     */
    protected ItemViewHolder holder;

    public SectionItemView(Context context) {
        this(context, null);
    }

    public SectionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // When an attribute is not set, the defaults below apply: no name, icon or background,
        // divider and arrow shown, section_space padding, and title_color for the name.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SectionItemView);

        // attribute indices of the SectionItemView styleable
        CharSequence name = ta.getText(0);
        Drawable icon = ta.getDrawable(1);
        boolean showLine = ta.getBoolean(2, true);
        Drawable background = ta.getDrawable(3);
        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.section_space);
        int padding = ta.getDimensionPixelSize(4, defaultPadding);
        boolean moreVisible = ta.getBoolean(5, true);
        int nameColor = ta.getColor(6, getResources().getColor(R.color.title_color));

        // The TypedArray is recycled right after the reads and must not be used after this point.
        ta.recycle();

        // Inflated without a parent, so the XML root's layout params are not applied; the view
        // gets explicit MATCH_PARENT params when it is added at the end.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.section_list_item, null);
        holder = new ItemViewHolder(layout);
        holder.nameView.setText(name);
        holder.nameView.setTextColor(nameColor);

        if (icon != null) {
            setIcon(icon);
        }

        // INVISIBLE hides the divider but keeps the space it takes in the layout.
        holder.lineView.setVisibility(showLine ? View.VISIBLE : View.INVISIBLE);
        holder.moreImage.setVisibility(moreVisible ? View.VISIBLE : View.INVISIBLE);
        if (background != null) {
            holder.mainLayout.setBackground(background);
        }

        holder.nameView.setPadding(padding, 0, 0, 0);
        // Called from inside this constructor, so a subclass override runs before that subclass's
        // field initializers and constructor body; it should rely only on holder and inherited
        // state.
        setupContent();

        addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setName(int stringResId) {
        holder.nameView.setText(stringResId);
    }

    public void setName(String text) {
        holder.nameView.setText(text);
    }

    public String getName() {
        // The cast requires the name TextView to hold a String; any other CharSequence type makes
        // it throw ClassCastException.
        return (String) holder.nameView.getText();
    }

    public void setIcon(int iconResId) {
        // Resolves the id to a Drawable and applies the same 32dp sizing used for an icon set from
        // attributes.
        setIcon(resources.getDrawable(iconResId));
    }

    /**
     * more visible
     *
     * @param more_visible View.VISIBLE or View.GONE or View.INVISIBLE
     */
    public void setMoreVisible(int more_visible) {
        holder.moreImage.setVisibility(more_visible);
    }

    /**
     * Controls the right-hand content text, not the arrow; takes the View visibility constants.
     */
    public void setContentVisible(int more_visible) {
        holder.contentView.setVisibility(more_visible);
    }

    /**
     * 获取右侧显示内容的控件
     *
     * @return TextView
     */
    public TextView getContentText() {
        return holder.contentView;
    }

    /**
     * set section item icon
     *
     * @param iconId icon drawable
     */
    private void setIcon(Drawable iconId) {
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set first;
        // here they are a 32dp square placed to the left of the name.
        int widthAndHeight = AppUtils.dipToPxWithMetrics(displayMetrics, 32.0F);
        iconId.setBounds(0, 0, widthAndHeight, widthAndHeight);
        holder.nameView.setCompoundDrawables(iconId, null, null, null);
    }

    /**
     * Subclasses create their trailing widget here and add it to holder.extLayout.
     */
    protected abstract void setupContent();

    static class ItemViewHolder {
        RelativeLayout mainLayout;
        TextView nameView;
        TextView contentView;
        ImageView moreImage;
        View lineView;
        RelativeLayout extLayout;

        public ItemViewHolder(View mainView) {
            mainLayout = (RelativeLayout) mainView.findViewById(R.id.main_layout);
            nameView = (TextView) mainView.findViewById(R.id.section_item_name);
            contentView = (TextView) mainView.findViewById(R.id.section_item_content);
            moreImage = (ImageView) mainView.findViewById(R.id.img_more);
            lineView = mainView.findViewById(R.id.section_item_line);
            extLayout = (RelativeLayout) mainView.findViewById(R.id.section_item_ext);
        }
    }
}

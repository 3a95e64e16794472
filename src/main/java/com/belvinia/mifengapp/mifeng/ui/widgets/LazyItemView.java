/*
 * Base for items whose view is built on first request and then reused; subclasses supply
 * createView and can use the stored context, inflater, parent and two icon resources.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyItemView {
    protected View view;
    protected Context context;
    protected LayoutInflater inflater;
    protected ViewGroup parent;
    protected Resources resources;
    protected int selectedIconRes;
    protected int iconRes;

    public LazyItemView(Context context, ViewGroup parent, int iconRes, int selectedIconRes) {
        this.context = context;
        this.parent = parent;
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
        this.selectedIconRes = selectedIconRes;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getSelectedIconRes() {
        return selectedIconRes;
    }

    public View getView() {
        // createView runs once per instance unless it returns null, in which case the next call
        // tries again.
        if(view == null) {
            view = createView();
        }

        return view;
    }

    protected abstract View createView();
}

/*
 * Search bar built from an inflated layout with a home icon, a text field and a clear icon, all
 * reporting to one SearchListener. Text changes reach the listener through a TextWatcher. A
 * trailing newline or the keyboard's search action is treated as a submit. Showing the bar focuses
 * it and toggles the soft keyboard, and hiding it reports onHidden.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MimiSearchView extends LinearLayout {
    private Logger logger = LoggerFactory.getLogger(MimiSearchView.class);

    private ImageView clearButton;
    private ImageView homeButton;
    private EditText editText;
    private SearchListener listener;

    public MimiSearchView(Context context) {
        this(context, null);
    }

    public MimiSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MimiSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.mimi_search_view, this);
        this.setGravity(Gravity.CENTER_VERTICAL);

        // Applies 8dp of padding on all sides, converted to pixels for the current screen density.
        int paddingEight = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 8.0F);
        setPadding(paddingEight, paddingEight, paddingEight, paddingEight);

        editText = (EditText) findViewById(R.id.search_text);
        homeButton = (ImageView) findViewById(R.id.action_bar_home);
        clearButton = (ImageView) findViewById(R.id.clear);
        editText.setTextSize(14);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                logger.debug("afterTextChanged, s=" + s);
                // INVISIBLE rather than GONE keeps the clear icon's space, so the field width does
                // not jump as text appears.
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);

                String newText = s.toString();
                // A newline typed into the field is turned into a submit: every newline is
                // stripped and the remaining text is submitted only if it is non-empty. With no
                // listener set, the newline stays in the text.
                if (newText.endsWith("\n") && listener != null) {
                    newText = newText.replace("\n", "");
                    if (!TextUtils.isEmpty(newText)) {
                        listener.onSubmit(newText);
                    }
                    // setText runs this watcher again. The new text has no "\n", so it goes to the
                    // else branch and listener.onTextChanged receives it.
                    editText.setText(newText);
                    editText.setSelection(newText.length());
                } else {
                    if (listener != null)
                        listener.onTextChanged(newText);
                    else {
                        logger.warn("Did you forget to setListener?");
                    }
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandle = false;
                // Only the keyboard search action is consumed; other actions return false and keep
                // their default handling. An empty field is consumed without a submit.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        isHandle = true;
                        if (listener != null && editText.getText().length() > 0) {
                            listener.onSubmit(editText.getText().toString());
                        }
                        break;
                }
                return isHandle;
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires afterTextChanged first, so listener.onTextChanged("") arrives
                // before onClear.
                editText.setText("");
                if (listener != null) {
                    listener.onClear();
                }
            }
        });

        Context context = getContext();
        // Index 0 is the first attribute of the MimiSearchView styleable and is read as the hint;
        // the TypedArray is recycled after use.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MimiSearchView, 0, 0);
        if (a != null) {
            CharSequence hint = a.getText(0);
            if (hint != null) {
                editText.setHint(hint);
            }

            a.recycle();
        }

    }

    public ImageView getActionBarHome() {
        return homeButton;
    }

    public void setActionBarHomeVisibility(int vis) {
        homeButton.setVisibility(vis);
    }

    @Override
    public void setVisibility(int visibility) {
        // These checks run before super.setVisibility, so getVisibility still returns the old
        // state. As a result, onHidden fires only on a real change to GONE, and focus plus the
        // keyboard toggle happen only when the bar becomes visible.
        if (visibility == View.GONE && getVisibility() != View.GONE) {
            if (listener != null) {
                listener.onHidden();
            }
        } else if (visibility == View.VISIBLE && getVisibility() != View.VISIBLE) {
            this.requestFocus();
            AppUtils.toggleSoftInput(this);
        }
        super.setVisibility(visibility);
    }

    /**
     * setText reaches the text watcher first, normally as listener.onTextChanged. onSubmit
     * follows only for non-empty queries.
     */
    public void setQuery(String query) {
        editText.setText(query);
        if (!TextUtils.isEmpty(query)) {
            if (listener != null) {
                listener.onSubmit(query);
            }
        }
    }

    public String getQuery() {
        return editText.getText().toString();
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setOnSearchBoxClickListener(OnClickListener onClickListener) {
        editText.setOnClickListener(onClickListener);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void triggerSearchClick() {
        editText.performClick();
    }

    /**
     * onClear has an empty default, so subclasses must supply only submit, text-change and hidden
     * callbacks.
     */
    public static abstract class SearchListener {
        public abstract void onSubmit(String key);

        public void onClear() {

        }

        public abstract void onTextChanged(String key);

        public abstract void onHidden();
    }
}

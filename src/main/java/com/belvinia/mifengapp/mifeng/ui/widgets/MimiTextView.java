/*
 * TextView whose setContent builds a SpannableString from a source string and a bit mask: 4 swaps
 * in emoticons, 1 marks URL matches and 2 marks #topic# matches as LinkSpans. Topic spans are
 * coloured and report their text to the OnLinkClickListener. Other spans forward the click to the
 * parent view. A tag on the view lets performClick swallow the click that a span tap also
 * produces.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.utils.LinkPatterns;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that renders emoticons and clickable links and topics set through
 * {@link #setContent(String, int, int)}.
 */
public class MimiTextView extends AppCompatTextView {

    /**
     * Matches a # followed by one or more non-# characters and a closing #, so "#abc#" is a topic
     * and "##" is not.
     */
    private static final Pattern TOPIC_PATTERN = Pattern.compile("#[^#]+#");
    /**
     * Static, so every instance shares the value last read by a constructor.
     */
    private static int emoticonSize = 0;
    private ArrayList<LinkSpanInfo> spans;
    private OnLinkClickListener linkClickListener;
    private int linkColor = Color.BLUE;

    public MimiTextView(Context context) {
        this(context, null);
    }

    public MimiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MimiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = context.getResources();
        emoticonSize = res.getDimensionPixelSize(R.dimen.secret_card_emoticon_icon_size);
        MovementMethod m = getMovementMethod();
        // Installs LinkMovementMethod only when links are clickable and no such method is set,
        // because ClickableSpans receive taps only through it.
        if ((m == null || !(m instanceof LinkMovementMethod))) {
            if (getLinksClickable()) {
                setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        spans = new ArrayList<LinkSpanInfo>();
    }

    public void setOnLinkClickListener(OnLinkClickListener linkClickListener) {
        this.linkClickListener = linkClickListener;
    }

    public void setContent(String source, int textColor, int linkMask) {
        // The colour passed as textColor is applied only to topic spans, through updateDrawState.
        linkColor = textColor;
        spans.clear();
        SpannableString s = new SpannableString(source);
        // emoticons
        if ((linkMask & 4) != 0) {
            // Emoticons are built first and replace s, so URL and topic offsets are found in the
            // emoticon text that is finally shown.
            s = SpannableString.valueOf(EmoticonHelper.buildEmoticonText(source, emoticonSize));
        }
        // web links
        if ((linkMask & 1) != 0) {
            collectSpans(spans, s, LinkPatterns.URL_PATTERN);
        }
        // topics
        if ((linkMask & 2) != 0) {
            collectSpans(spans, s, TOPIC_PATTERN);
        }
        for (int w = 0; w < spans.size(); w++) {
            LinkSpanInfo spec = spans.get(w);
            s.setSpan(spec.span, spec.start, spec.end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(s);
    }

    private void collectSpans(ArrayList<LinkSpanInfo> links, Spannable s,
                              Pattern pattern) {
        final Matcher m = pattern.matcher(s);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            LinkSpanInfo spec = new LinkSpanInfo();
            spec.text = s.subSequence(start, end);
            spec.span = new LinkSpan(spec.text);
            spec.start = start;
            spec.end = end;
            links.add(spec);
        }
    }

    @Override
    public boolean performClick() {
        // A span tap sets this tag, and the view's own click that follows is consumed once here so
        // it does not act as a second click.
        if (getTag(R.id.linkify_text_click) != null) {
            setTag(R.id.linkify_text_click, null);
            return true;
        }
        return super.performClick();
    }

    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public class LinkSpan extends ClickableSpan {

        private CharSequence text;

        public LinkSpan(CharSequence text) {
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            // A long-click tag makes the tap after a long press do nothing once, and clears the
            // tag.
            if (getTag(R.id.linkify_text_long_click) != null) {
                setTag(R.id.linkify_text_long_click, null);
                return;
            }
            widget.setTag(R.id.linkify_text_click, new Object());
            // Topics go to the listener with the surrounding # marks included; any other span
            // passes the tap to the parent as an ordinary click.
            if (TOPIC_PATTERN.matcher(text).matches()) {
                if (linkClickListener != null) {
                    linkClickListener.onLinkClick(text.toString());
                }
            } else {
                ((View) (widget.getParent())).callOnClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only topics are recoloured; every span loses its underline.
            if (TOPIC_PATTERN.matcher(text).matches()) {
                ds.setColor(linkColor);
            }
            ds.setUnderlineText(false);
        }
    }

    public interface OnLinkClickListener {
        public void onLinkClick(String topic);
    }

    class LinkSpanInfo {
        LinkSpan span;
        int start;
        int end;
        CharSequence text;
    }
}

/*
 * A SpannableStringBuilder that turns its text into emoticon images, clickable URL spans and
 * clickable hashtag spans, chosen by bit flags (1 hashtags, 2 links, 4 emoticons). The constructor
 * builds the spans once. Later edits go through replace(). Inserted plain text is wrapped in a new
 * LinkifyEditable with the same flags and listener, so it arrives already spanned. Edits that add
 * or remove a '#' schedule a full rescan of the hashtag spans. EditableFactory lets a TextView or
 * EditText create these editables itself, and HashtagSpan hands the clicked tag to the
 * SpanClickListener.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.URLUtil;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.LinkPatterns;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkifyEditable extends SpannableStringBuilder {

    // flag 1: hashtags, flag 2: links, flag 4: emoticons
    private int linkifyFlags = 4;
    private int linkColor = 0;

    private SpanClickListener spanClickListener;

    public LinkifyEditable(CharSequence source, int linkifyFlags) {
        // The third argument is filled from EmoticonHelper.getEmoticonIconSize(). That value is
        // stored as linkColor and passed on to buildEmoticonText.
        this(source, linkifyFlags, EmoticonHelper.getEmoticonIconSize());
    }

    public LinkifyEditable(CharSequence source, int linkifyFlags, int linkColor) {
        // Null source becomes empty text. With flag 4, the emoticon-built text replaces the raw
        // source before any span is applied.
        super(
                source == null ? "" :
                        (AppUtils.hasFlag(linkifyFlags, 4) ?
                                EmoticonHelper.buildEmoticonText(source.toString(), linkColor) :
                                source)
        );
        // These scans run before the fields below are assigned. That works because applyLinkSpans
        // and applyHashtagSpans read only the text, not linkifyFlags.
        if (AppUtils.hasFlag(linkifyFlags, 2)) {
            applyLinkSpans();
        }
        if (AppUtils.hasFlag(linkifyFlags, 1)) {
            applyHashtagSpans();
        }
        this.linkifyFlags = linkifyFlags;
        this.linkColor = linkColor;
    }

    @Override
    public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
        // Spannable input passes through unchanged and keeps whatever spans it already has.
        CharSequence sourceText = tb;
        if (!(tb instanceof Spannable)) {
            if (tb.length() > 0) {
                // The "##" test reads the characters at start-1 and start. For "a##b" with text
                // inserted at 2, subSequence(1,3) is "##", so the insert splits a pair and forces
                // a rescan. The bounds check keeps both indices inside the text.
                if (AppUtils.hasFlag(linkifyFlags, 1) &&
                        (tb.toString().contains("#") || (length() > start && start > 0 &&
                        subSequence(start - 1, start + 1).toString().contains("##")))) {
                    // length() is read before super.replace runs, so the rescan covers the old
                    // length.
                    refreshHashtagSpans(length());
                }
                // Wrapping the inserted text applies the same emoticon, link and hashtag handling
                // to it. super.replace then copies those spans in.
                LinkifyEditable newText = new LinkifyEditable(tb, linkifyFlags, linkColor);
                if (spanClickListener != null) {
                    newText.setSpanClickListener(spanClickListener);
                }
                sourceText = newText;
            } else {
                if (AppUtils.hasFlag(linkifyFlags, 1) &&
                        subSequence(start, end).toString().contains("#")) {
                    refreshHashtagSpans(length());
                }
            }
        }
        return super.replace(start, end, sourceText, tbstart, tbend);
    }

    private void refreshHashtagSpans(final int end) {
        // Old hashtag spans are removed before the re-match so that no tag ends up with two spans.
        // Both steps run in the Runnable passed to ThreadHelper.runOnMainThread.
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                HashtagSpan[] hashtagSpans = getSpans(0, end, HashtagSpan.class);
                for (HashtagSpan span : hashtagSpans) {
                    removeSpan(span);
                }
                applyHashtagSpans();
            }
        });
    }

    /**
     * A non-null listener sets flag 1 afterwards. Hashtag spans are added here only when flag 1
     * has not already added them.
     */
    public void setSpanClickListener(SpanClickListener spanClickListener) {
        this.spanClickListener = spanClickListener;
        if (spanClickListener != null) {
            if (!AppUtils.hasFlag(linkifyFlags, 1)) {
                applyHashtagSpans();
            }
            this.linkifyFlags |= 1;
        }
    }

    public void applyHashtagSpans() {
        // A '#', one or more non-'#' characters, then a closing '#'. In "#a#b#" only "#a#"
        // matches, because the search resumes after it. "##" never matches.
        Matcher matcher = Pattern.compile("#[^#]+#", Pattern.CASE_INSENSITIVE).matcher(this);
        while (matcher.find()) {
            // Exclusive-exclusive spans do not grow when text is typed at their edges.
            setSpan(new HashtagSpan(matcher.group()), matcher.start(), matcher.end(), Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void applyLinkSpans() {
        Matcher matcher = LinkPatterns.URL_PATTERN.matcher(this);
        while (matcher.find()) {
            final String url = matcher.group();
            setSpan(new ClickableSpan() {

                @Override
                public void onClick(View textView) {
                    String guessedUrl = URLUtil.guessUrl(url);

                    // A long-click tag on the view means this click ends a long press. The tag is
                    // cleared and nothing opens. Otherwise a click tag is set and the guessed URL
                    // opens in WebViewActivity.
                    if (textView.getTag(R.id.linkify_text_long_click) != null) {
                        textView.setTag(R.id.linkify_text_long_click, null);
                    } else {
                        textView.setTag(R.id.linkify_text_click, new Object());
                        WebViewActivity.startWithUrl(textView.getContext(), guessedUrl, true);
                        textView.clearFocus();
                    }
                }

            }, matcher.start(), matcher.end(), Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static class EditableFactory extends Editable.Factory {

        private int flags;
        private int linkColor;

        public EditableFactory(int flags) {
            this(flags, EmoticonHelper.getEmoticonIconSize());
        }

        public EditableFactory(int flags, int linkColor) {
            this.flags = flags;
            this.linkColor = linkColor;
        }

        @Override
        public Editable newEditable(CharSequence source) {
            // An existing LinkifyEditable is returned as is, so its spans are not built a second
            // time.
            if (source instanceof LinkifyEditable) {
                return (Editable) source;
            }
            return new LinkifyEditable(source, flags, linkColor);
        }

    }

    /**
     * Inner class, so onClick reads the enclosing editable's current spanClickListener. Clicks do
     * nothing until a listener is set.
     */
    private class HashtagSpan extends ClickableSpan {

        private String hashtag;

        public HashtagSpan(String hashtag) {
            this.hashtag = hashtag;
        }

        @Override
        public void onClick(View view) {
            if (spanClickListener != null) {
                if (view.getTag(R.id.linkify_text_long_click) != null) {
                    view.setTag(R.id.linkify_text_long_click, null);
                } else {
                    view.setTag(R.id.linkify_text_click, true);
                    // The tag passed on is the whole match, including both '#' characters.
                    spanClickListener.onSpanClick(view, hashtag);
                    view.clearFocus();
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Drawn in a fixed opaque color without underline. The linkColor field is not used
            // here.
            ds.setColor(Color.argb(255, 79, 139, 193));
            ds.setUnderlineText(false);
        }
    }

    public interface SpanClickListener {

        void onSpanClick(View view, String spanText);

    }

}

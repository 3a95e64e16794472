/*
 * Converts emoticon markup in chat text to and from image spans and builds the emoticon picker
 * panel. Built-in emoticons are indexed by 1-based id into Emoticon.values(), found in text by one
 * regex, and resolved through a lazily built name-to-id map; ids above the built-in count are
 * drawn from a remote URL. Recent ids and custom emoticons are loaded once from public preferences
 * into static lists, and the add and record methods write them back. Panel creation stores the two
 * pager adapters in static fields so later recent and custom updates can refresh an open panel.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.Emoticon;
import com.belvinia.mifengapp.mifeng.models.entities.chat.CustomEmoticon;
import com.belvinia.mifengapp.mifeng.models.helpers.HostHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.BaseChatActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.emoticon.CustomEmoticonPagerAdapter;
import com.belvinia.mifengapp.mifeng.ui.apdaters.emoticon.RecentEmoticonPagerAdapter;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonHelper {
    /**
     * Number of built-in emoticons; ids from 1 to this value map to bundled drawables, and higher
     * ids are fetched remotely.
     */
    private static final int emoticonCount = Emoticon.values().length;

    /**
     * These lists are created lazily with double-checked locking on the class, which needs the
     * fields to be volatile.
     */
    private static volatile List<Integer> defaultIds = null;
    private static volatile List<Integer> recentIds = null;
    /**
     * Backing list handed to the recent adapter: recent ids padded to 20 slots, or one
     * placeholder, followed by all default ids; it is cleared and refilled in place rather than
     * replaced.
     */
    private static volatile List<Integer> pagerIds = null;

    /**
     * Keys are both the formatted id and the display name of each emoticon, so either form found
     * in text resolves to the same id.
     */
    private static volatile HashMap<String, Integer> idByName = null;
    private static Pattern emoticonPattern = null;
    private static Pattern bracketPattern = null;
    /**
     * Zero means the dimension has not been read yet.
     */
    private static int cachedIconSize = 0;

    private static volatile List<CustomEmoticon> customEmoticons = null;
    private static volatile List<CustomEmoticon> customEmoticonsSnapshot = null;
    private static volatile HashMap<String, CustomEmoticon> customEmoticonsById = null;

    /**
     * Loads the list once from the public preference key with an empty list as default; callers
     * then share and mutate this same instance.
     */
    public static List<CustomEmoticon> getCustomEmoticons() {
        if (customEmoticons == null) {
            synchronized (EmoticonHelper.class) {
                if (customEmoticons == null) {
                    customEmoticons = AppFacade.instance().getPreferencesHelper().getPublic(new TypeReference<List<CustomEmoticon>>() {
                    },"custom_emoticons", new ArrayList<CustomEmoticon>());
                }
            }
        }
        return customEmoticons;
    }
    /**
     * Appends, pushes the whole list to the custom adapter if a panel exists, then persists it
     * under the same preference key.
     */
    public static void addCustomEmoticon(CustomEmoticon ce) {
        List<CustomEmoticon> ces = getCustomEmoticons();
        ces.add(ce);
        if(customEmoticonAdapter != null)customEmoticonAdapter.setEmoticons(ces);
        AppFacade.instance().getPreferencesHelper().savePublic(ces, "custom_emoticons");
    }
    /**
     * Removes every entry whose emoticon id equals eid. The field is read directly, so the list
     * must already have been loaded through getCustomEmoticons.
     */
    public static void removeCustomEmoticon(String eid) {
        if (TextUtils.isEmpty(eid) || customEmoticons.size() <= 0)
            return;

        // Iterator.remove lets duplicate matches be dropped during the scan without a
        // ConcurrentModificationException.
        for (Iterator<CustomEmoticon> it = customEmoticons.iterator(); it.hasNext(); ) {
            CustomEmoticon ce = it.next();
            if (org.apache.commons.lang.StringUtils.equals(ce.getEmoticonId(), eid)) {
                it.remove();
            }
        }

        if (customEmoticonAdapter != null)
            customEmoticonAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place so anything holding this list sees the change; like
     * removeCustomEmoticon, it needs the list loaded first.
     */
    public static void setCustomEmoticons(List<CustomEmoticon> ces) {
        customEmoticons.clear();
        customEmoticons.addAll(ces);
        // A non-empty list gets a leading entry of type -1 unless it already starts with one, the
        // same entry createEmoticonPanel adds; an empty list stays empty.
        if(customEmoticons.size() > 0 && customEmoticons.get(0).getType()!=-1){
            customEmoticons.add(0, new CustomEmoticon("-1",-1));
        }
        if (customEmoticonAdapter != null)
            customEmoticonAdapter.notifyDataSetChanged();
    }

    /**
     * Ids are 1-based: id 1 reads values()[0]. Ids above the built-in count return 0 instead of an
     * icon resource.
     */
    public static int getEmoticonIcon(final int id) {
        if (id > emoticonCount) {
            return 0;
        }
        return Emoticon.values()[id - 1].icon();
    }

    /**
     * Order shown on the default page: ids 61 to 100 first, then 1 to 60, 100 entries in all.
     */
    public static List<Integer> getDefaultIds() {
        if (defaultIds == null) {
            synchronized (EmoticonHelper.class) {
                if (defaultIds == null) {
                    defaultIds = new ArrayList<Integer>();
                    for (int i = 61; i < 101; i++) {
                        defaultIds.add(i);
                    }
                    for (int i = 1; i < 61; i++) {
                        defaultIds.add(i);
                    }
                }
            }
        }
        return defaultIds;
    }

    /**
     * Loaded once from the public preference key with an empty list as default;
     * recordRecentEmoticons mutates and saves this instance.
     */
    public static List<Integer> getRecentIds() {
        if (recentIds == null) {
            synchronized (EmoticonHelper.class) {
                if (recentIds == null) {
                    recentIds = AppFacade.instance().getPreferencesHelper().getPublic(new TypeReference<List<Integer>>() {
                    },"recent_emoticons", new ArrayList<Integer>());
                }
            }
        }
        return recentIds;
    }

    /**
     * 记录新发送的表情图标，最近使用的20个最先显示
     */
    public static void recordRecentEmoticons(String message) {
        List<Integer> ids = getRecentIds();
        Matcher matcher = getEmoticonPattern().matcher(message);
        while (matcher.find()) {
            String icon = matcher.group();
            Integer id = getIdByNameMap().get(icon);
            if (id != null) {
                // An existing copy of the id is removed before it is put at the front, so ids stay
                // unique; sending the same emoticon twice leaves one entry at index 0.
                for (int i = 0, s = ids.size(); i < s; i++) {
                    if (id.equals(ids.get(i))) {
                        ids.remove(i);
                        break;
                    }
                }
                ids.add(0, id);

                // After the insert the size is at most 21, so removing index 20 drops the oldest
                // entry and keeps the cap at 20.
                if (ids.size() > 20)
                    ids.remove(20);
            }
        }
        AppFacade.instance().getPreferencesHelper().savePublic(ids, "recent_emoticons");
        // Rebuilt only when a panel adapter exists. With 3 recent ids the list becomes 3 ids, 17
        // entries of -1, then the 100 default ids, 120 in total; with none it is mode 12, a single
        // -2, then the defaults.
        if (emoticonAdapter != null) {
            if (pagerIds == null) {
                pagerIds = new ArrayList<>();
            } else {
                pagerIds.clear();
            }
            if (getRecentIds() != null && getRecentIds().size() > 0) {
                emoticonAdapter.setMode(1);
                pagerIds.addAll(getRecentIds());
                for (int i = getRecentIds().size(); i < 20; i++) {
                    pagerIds.add(-1);
                }
            } else {
                emoticonAdapter.setMode(12);
                pagerIds.add(-2);//占位
            }
            if (getDefaultIds() != null && getDefaultIds().size() > 0) {
                pagerIds.addAll(getDefaultIds());
            }
            emoticonAdapter.setRecentIds(pagerIds);
        }
    }

    private static Pattern getEmoticonPattern() {
        if (emoticonPattern == null) {
            // Matches either digits between the two marker characters, or any text opened by ( or
            // [ and closed by ] or ) with no square brackets inside; callers skip bracket matches
            // that are not known names.
            emoticonPattern = Pattern.compile("(\uE000\\d+\uE001)|[\\(\\[][^\\[\\]]*[\\]\\)]");
        }
        return emoticonPattern;
    }

    private static Pattern getBracketPattern() {
        if (bracketPattern == null) {
            // The bracket half of the emoticon pattern alone, used where only named forms are
            // converted.
            bracketPattern = Pattern.compile("[\\(\\[][^\\[\\]]*[\\]\\)]");
        }
        return bracketPattern;
    }

    private static HashMap<String, Integer> getIdByNameMap() {
        if (idByName == null) {
            synchronized (EmoticonHelper.class) {
                if (idByName == null) {
                    idByName = new HashMap<>();
                    for (Emoticon emoticon : Emoticon.values()) {
                        idByName.put(emoticon.formattedId(), emoticon.id());
                        idByName.put(emoticon.emotionName(), emoticon.id());
                    }
                }
            }
        }
        return idByName;
    }
    /**
     * Linear scan over the custom list comparing each image's id with imageId; empty input or
     * entries without an image never match.
     */
    public static boolean isCustomEmoticon(String imageId) {
        if (TextUtils.isEmpty(imageId)) return false;

        if (getCustomEmoticons().size() > 0) {
            for (CustomEmoticon ce : getCustomEmoticons()) {
                if (ce.getImage() != null) {
                    String url = ce.getImage().getId();

                    if (url != null && url.equals(imageId))
                        return true;
                }
            }
        }
        return false;
    }

    public static int getEmoticonIconSize() {
        if (cachedIconSize == 0) {
            Resources res = MainApplication.getInstance().getResources();
            cachedIconSize = res.getDimensionPixelSize(R.dimen.default_emoticon_icon_size);
        }
        return cachedIconSize;
    }

    /**
     * Bounds must be set because ImageSpan draws the drawable at its bounds; here a square of size
     * pixels.
     */
    private static Drawable getScaledDrawable(int id, int size) {
        Drawable d = MainApplication.getInstance().getResources().getDrawable(id);
        d.setBounds(0, 0, size, size);
        return d;
    }

    /**
     * Remote image for ids beyond the built-in set, built from the default host plus the id.
     */
    public static String getEmoticonUrl(int id) {
            return HostHelper.createDefaultUrl("app/emoticon/" + id);
    }

    /**
     * Each match is first counted as one substitute character; matches that are not known
     * emoticons are then charged their real width minus 1 to offset that substitute. So a known
     * emoticon counts like a single character while unknown bracket text counts at full width, and
     * the sum is rounded up.
     */
    public static int measureEmoticonLength(String content) {
        Matcher matcher = getEmoticonPattern().matcher(content);
        String replaced = matcher.replaceAll("秘");
        double length = AppUtils.measureTextWidth(replaced);

        // replaceAll leaves the matcher at the end of the input
        matcher.reset();
        while (matcher.find()) {
            if (!getIdByNameMap().containsKey(matcher.group())) {
                length += AppUtils.measureTextWidth(matcher.group()) - 1;
            }
        }

        return (int) Math.ceil(length);
    }

    /**
     * Rewrites each match to its display name and deletes matches that are not known emoticons.
     * Each String.replace changes every copy of the match while the matcher keeps scanning the
     * original text; blank input is returned unchanged.
     */
    public static String toEmoticonNames(String content) {
        if (org.apache.commons.lang.StringUtils.isBlank(content)) {
            return content;
        }

        Matcher matcher = getEmoticonPattern().matcher(content);
        while (matcher.find()) {
            String name = matcher.group();
            Integer id = getIdByNameMap().get(name);
            if (id == null) {
                content = content.replace(name, "");
            } else {
                Emoticon emoticon = Emoticon.values()[id - 1];
                content = content.replace(name, emoticon.emotionName());
            }
        }

        return content;
    }

    /**
     * Converts only bracketed names that are known emoticons into their formatted-id form; other
     * bracketed text is kept. Replace works on every copy while the matcher scans the original
     * string.
     */
    public static String toFormattedIds(String content) {
        Matcher matcher = getBracketPattern().matcher(content);
        while (matcher.find()) {
            String name = matcher.group();
            if (getIdByNameMap().containsKey(name)) {
                Emoticon emoticon = Emoticon.values()[getIdByNameMap().get(name) - 1];
                content = content.replace(name, emoticon.formattedId());
            }
        }

        return content;
    }

    /**
     * Set by createEmoticonPanel and read by the record and custom-list methods to refresh an open
     * panel; null until a panel is built.
     */
    public static RecentEmoticonPagerAdapter emoticonAdapter;
    public static CustomEmoticonPagerAdapter customEmoticonAdapter;

    //表情 面板
    public static View createEmoticonPanel(Context context, int maxHeight, LayoutInflater inflater, ViewGroup pan) {

        if (pagerIds == null) {
            pagerIds = new ArrayList<>();
        } else {
            pagerIds.clear();
        }
        emoticonAdapter = new RecentEmoticonPagerAdapter(context, context.getResources().getDisplayMetrics().widthPixels);
        // Mode 1 pads recent ids to 20 with -1; mode 12 uses a single -2 entry instead. This
        // mirrors the rebuild in recordRecentEmoticons.
        if (getRecentIds() != null && getRecentIds().size() > 0) {
            emoticonAdapter.setMode(1);
            if (getRecentIds() != null && getRecentIds().size() > 0) {
                pagerIds.addAll(getRecentIds());
            }

            for (int i = getRecentIds().size(); i < 20; i++) {
                pagerIds.add(-1);
            }
        } else {
            emoticonAdapter.setMode(12);
            pagerIds.add(-2);//占位
        }
        if (getDefaultIds() != null && getDefaultIds().size() > 0) {
            pagerIds.addAll(getDefaultIds());
        }

        emoticonAdapter.setRecentIds(pagerIds);

        customEmoticonAdapter = new CustomEmoticonPagerAdapter(context, context.getResources().getDisplayMetrics().widthPixels);
        boolean isDelete = false;
        // Makes the shared custom list start with one entry of type -1, inserting it into the
        // cached list itself when the list is empty or starts with another type.
        if(getCustomEmoticons() == null || getCustomEmoticons().size() == 0){
            isDelete = true;
        }else{
            if(getCustomEmoticons().size() > 0 && getCustomEmoticons().get(0).getType()!=-1) {
                isDelete = true;
            }
        }
        if (isDelete) {
            getCustomEmoticons().add(0, new CustomEmoticon("-1",-1));
        }

        customEmoticonAdapter.setEmoticons(getCustomEmoticons());

        View panel = inflater.inflate(R.layout.bottom_pan_emoticon, pan, false);
        final ViewPager pager = (ViewPager) panel.findViewById(R.id.pager);
        AppUtils.setOverScrollNever(pager);
        pager.setAdapter(emoticonAdapter);

        final IconPageIndicator indicator = (IconPageIndicator) panel.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // In both modes the indicator starts on item 1 for the recent adapter, while the custom
        // tab starts on item 0.
        if (emoticonAdapter.getMode() == 1 || emoticonAdapter.getMode() == 12)
            indicator.setCurrentItem(1);
        final ImageView allButton = (ImageView) panel.findViewById(R.id.all);
        final ImageView recentButton = (ImageView) panel.findViewById(R.id.recent);
        allButton.setBackgroundResource(R.drawable.ico_xuanzekuang);
        // The custom tab button is shown only inside a chat activity.
        recentButton.setVisibility((context instanceof BaseChatActivity) ? View.VISIBLE : View.GONE);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recentButton.setBackgroundResource(0);
                allButton.setBackgroundResource(R.drawable.ico_xuanzekuang);
                // Switching tabs swaps the pager's adapter, then tells the indicator to redraw for
                // the new page set.
                pager.setAdapter(emoticonAdapter);
                if (emoticonAdapter.getMode() == 1 || emoticonAdapter.getMode() == 12)
                    indicator.setCurrentItem(1);
                indicator.notifyDataSetChanged();
            }
        });
        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recentButton.setBackgroundResource(R.drawable.ico_xuanzekuang);
                allButton.setBackgroundResource(0);
                pager.setAdapter(customEmoticonAdapter);
                indicator.setCurrentItem(0);
                indicator.notifyDataSetChanged();
            }
        });
        // A maxHeight of 0 keeps the inflated layout params; otherwise the panel is sized to full
        // screen width by maxHeight.
        if (maxHeight != 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, maxHeight);
            panel.setLayoutParams(params);
        }
        return panel;
    }

    /**
     * The view tag holds the 1-based emoticon id; its display name is inserted at the cursor, or
     * appended when there is no cursor or it sits at the end.
     */
    public static void clickOnEmoticonItem(EditText input, View v) {
        int id = (Integer) v.getTag();
        String icon = Emoticon.values()[id - 1].emotionName();
        int start = input.getSelectionStart();
        Editable text = input.getEditableText();
        if (start < 0 || start >= text.length()) {
            text.append(icon);
        } else {
            text.insert(start, icon);
        }
    }



    public static void clickOnCustomEmoticonItem(View v) {
        CustomEmoticon ce = (CustomEmoticon) v.getTag();
    }

    /**
     * Sends a full delete key down and up through the field's own key handling, so deletion
     * behaves as if the key were pressed.
     */
    public static void clickOnDeleteEmoticonItem(EditText input, View v) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
        input.onKeyDown(KeyEvent.KEYCODE_DEL, down);
        input.onKeyUp(KeyEvent.KEYCODE_DEL, up);
    }

    public static void setEmoticonText(final TextView textView, CharSequence source) {
        setEmoticonTextWithSize(textView, source, getEmoticonIconSize());
    }

    /**
     * The built spans are stored in the view's tag; when a remote image finishes, the callback
     * sets the text again only if that builder is still the tag, so a view rebound to other text
     * is not overwritten. Edit fields get their selection back, clamped to the new length.
     */
    public static void setEmoticonTextWithSize(final TextView textView, CharSequence source, final int iconSize) {
        if (source == null) {
            textView.setText(null);
            return;
        }
        int selectionStart = textView.getSelectionStart();
        SpannableStringBuilder targetSpan = buildEmoticonSpans(source, new SpannableCallback() {
            @Override
            public void onBuilt(SpannableStringBuilder builder) {
                if (builder == textView.getTag(R.id.emoticon_builder_tag)) {
                    textView.setText(builder);
                }
            }
        }, DynamicDrawableSpan.ALIGN_BOTTOM, iconSize);
        textView.setText(targetSpan);
        textView.setTag(R.id.emoticon_builder_tag, targetSpan);

        if (textView instanceof EditText) {
            ((EditText) textView).setSelection(Math.min(selectionStart, textView.length()));
        }
    }

    /**
     * Nonblank text gets a trailing space before spans are built, aligned to the baseline and with
     * no refresh callback.
     */
    public static SpannableStringBuilder buildEmoticonText(String source, final int iconSize) {
        if (!org.apache.commons.lang.StringUtils.isBlank(source)) {
            source += " ";
        }
        return buildEmoticonSpans(source, null, DynamicDrawableSpan.ALIGN_BASELINE, iconSize);
    }

    /**
     * Spans every match. A known name gives its id; otherwise a marker form has its digits parsed,
     * so marker, 123, marker gives 123; other bracket text is skipped. Ids up to emoticonCount get
     * the bundled icon, and larger ids get a placeholder plus a remote load.
     */
    public static SpannableStringBuilder buildEmoticonSpans(CharSequence source, final SpannableCallback callback, final int align, final int iconSize) {
        if (source == null) {
            return new SpannableStringBuilder("");
        }

        SpannableStringBuilder targetSpan = new SpannableStringBuilder(source);
        Matcher matcher = getEmoticonPattern().matcher(source);

        while (matcher.find()) {
            String key = matcher.group();
            Integer id = getIdByNameMap().get(key);
            if (id == null) {
                if (key.startsWith("\uE000")) {
                    id = Integer.valueOf(key.substring(1, key.length() - 1));
                } else {
                    continue;
                }
            }
            if (id <= emoticonCount) {
                Drawable d = getScaledDrawable(getEmoticonIcon(id), iconSize);
                // Exclusive on both ends so text typed next to an emoticon does not join its image
                // span.
                targetSpan.setSpan(createImageSpan(d, align), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else  {
                Drawable d = getScaledDrawable(R.drawable.e_default, iconSize);
                targetSpan.setSpan(createImageSpan(d, align), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Start, end and builder are copied to finals for the loader callback, which sets
                // the loaded image over the same range.
                final int start = matcher.start();
                final int end = matcher.end();
                final SpannableStringBuilder target = targetSpan;
                ImageLoader.getInstance().loadImage(getEmoticonUrl(id), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        BitmapDrawable bd = new BitmapDrawable(loadedImage);
                        bd.setBounds(0, 0, iconSize, iconSize);
                        target.setSpan(createImageSpan(bd, align), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The callback gets the same builder so its owner can set it on the view
                        // again.
                        if (callback != null) {
                            callback.onBuilt(target);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        }

        return targetSpan;
    }

    private static ImageSpan createImageSpan(Drawable d, int align) {
        return new ImageSpan(d, align);
    }

    /**
     * Notified with the builder after a remote emoticon image has been set on its range.
     */
    public interface SpannableCallback {
        void onBuilt(SpannableStringBuilder builder);
    }
}

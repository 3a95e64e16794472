/*
 * Manages the user's custom emoticons in a 4-column grid. Outside edit mode, position 0 holds an
 * add tile (id "-1", type -1) that opens the album; the uploaded image path is sent to
 * likeEmoticon, and the parsed emoticon is appended locally and to EmoticonHelper's store. The
 * edit menu item toggles edit mode, which removes the add tile, makes adapter items selectable and
 * shows a bottom bar. In that bar, move puts the selected items first and sends the new order, and
 * delete confirms in a popup, then removes the selected items once the server succeeds. The title
 * count is rebuilt after each change to the list.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.CustomEmoticon;
import com.belvinia.mifengapp.mifeng.models.entities.emoticon.MobileEmoticon;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseImageHandlerActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.CustomEmoticonAdapter;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.DeleteEmoticonPopup;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CustomEmoticonActivity extends BaseImageHandlerActivity {
    private RecyclerView recyclerView;
    private CustomEmoticonAdapter emoticonAdapter;
    /**
     * The working list shown by the adapter; outside edit mode it starts with the add tile.
     */
    private List<CustomEmoticon> emoticons;
    /**
     * False at start, so the grid opens with the add tile and the bottom bar hidden.
     */
    private boolean editMode;
    private LinearLayout bottomBar;
    private TextView moveButton;
    private TextView deleteButton;
    /**
     * Keyed by position as a string, for example "3". It is separate from the adapter's own
     * selection, which move and delete use.
     */
    private HashMap<String, CustomEmoticon> selectedItems = new HashMap<>();

    public static void startCustomEmoticon(Context context) {
        Intent i = new Intent(context, CustomEmoticonActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_emoticon);
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle_emoticon);
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom);
        moveButton = (TextView) findViewById(R.id.tv_move);
        deleteButton = (TextView) findViewById(R.id.tv_del);
        // Four emoticons per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // emoticons is still null here; the adapter gets its list from setEmoticons in
        // setupListeners.
        emoticonAdapter = new CustomEmoticonAdapter(this, editMode, emoticons);
        recyclerView.setAdapter(emoticonAdapter);
        setupListeners();
    }

    private void setupListeners() {
        // A new list holds the stored emoticons, so reordering and removing act on this list until
        // it is written back to EmoticonHelper.
        emoticons = new ArrayList<>();
        emoticons.addAll(EmoticonHelper.getCustomEmoticons());
        // type -1 marks the "add" tile at the head of the list
        if (EmoticonHelper.getCustomEmoticons().isEmpty() || EmoticonHelper.getCustomEmoticons().get(0).getType() != -1) {
            // The condition checks the stored list, so no second tile is added when the stored
            // list already starts with one.
            CustomEmoticon emoticon = new CustomEmoticon("-1", -1);
            emoticons.add(0, emoticon);
        }
        emoticonAdapter.setEmoticons(emoticons);
        setTitle(buildTitle());

        emoticonAdapter.setOnItemClickListener(new CustomEmoticonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap on the add tile opens the album. The selection toggle below runs for every
                // tap, including this one.
                if (emoticons != null && emoticons.size() > 0 && emoticons.get(position).getType() == -1) {
                    getCaptureImageHelper().startAlbum();
                }
                // A first tap on position 3 stores key "3"; a second tap removes it.
                String key = position + "";
                if (selectedItems.containsKey(key)) {
                    selectedItems.remove(key);
                } else {
                    selectedItems.put(key, emoticons.get(position));
                }
            }
        });
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    Collections.sort(emoticonAdapter.getSelectedIds());

                    // Selected items are first removed from their current positions, then
                    // reinserted at the front.
                    Iterator<CustomEmoticon> iterator = emoticons.iterator();
                    for (; iterator.hasNext(); ) {
                        CustomEmoticon emoticon = iterator.next();
                        if (emoticonAdapter.getSelectedEmoticons().containsKey(emoticon.getEmoticonId())) {
                            iterator.remove();
                        }
                    }
                    if (emoticonAdapter.getSelectedEmoticons().values().size() > 0) {
                        List<CustomEmoticon> list = new ArrayList<>(emoticonAdapter.getSelectedEmoticons().values());
                        // Reversing and then inserting each item at index 0 leaves them at the
                        // front in the map's iteration order: values [A, B] become [B, A],
                        // inserting B gives [B, ...], then inserting A gives [A, B, ...].
                        Collections.reverse(list);
                        for (CustomEmoticon emoticon : list) {
                            emoticons.add(0, emoticon);
                        }
                        emoticonAdapter.clearSelection();
                        emoticonAdapter.notifyDataSetChanged();
                    }
                    // The order sent to the server leaves out the add tile and any entry with an
                    // empty id.
                    ArrayList<String> emoticonIds = new ArrayList<>();
                    for (CustomEmoticon emoticon : emoticons) {
                        if (emoticon.getType() != -1 && !emoticon.getEmoticonId().equals("-1") && emoticon != null && !TextUtils.isEmpty(emoticon.getEmoticonId())) {
                            emoticonIds.add(emoticon.getEmoticonId());
                        }
                    }
                    HandlerRegistry.getInstance().getEmoticonLikeHandler().sortLikedEmoticons(CustomEmoticonActivity.this, emoticonIds, new HttpProcessor.ResultCallback() {
                        @Override
                        public void onResult(ApiRequest request, JsonResponse jsonResponse) {
                            // The stored list is replaced with the local order whenever the
                            // callback runs; the response is not checked.
                            EmoticonHelper.setCustomEmoticons(emoticons);
                        }
                    });
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    ArrayList<String> selectedIds = emoticonAdapter.getSelectedIds();
                    // The confirmation popup appears only when at least one item is selected.
                    if (selectedIds != null && selectedIds.size() > 0) {
                        DeleteEmoticonPopup deletePopup = new DeleteEmoticonPopup(CustomEmoticonActivity.this);
                        deletePopup.setOnDeleteListener(new DeleteEmoticonPopup.OnDeleteListener() {
                            @Override
                            public void onDelete() {
                                if (emoticonAdapter.getSelectedEmoticons().size() > 0) {
                                    // Deletion is sent to the server first. The local list and
                                    // EmoticonHelper change only if the response succeeds.
                                    HandlerRegistry.getInstance().getEmoticonLikeHandler().removeLikedEmoticons(CustomEmoticonActivity.this, emoticonAdapter.getSelectedIds(), new HttpProcessor.ResultCallback() {
                                        @Override
                                        public void onResult(ApiRequest request, JsonResponse jsonResponse) {
                                            if (jsonResponse.isSuccess()) {
                                                Iterator<CustomEmoticon> iterator = emoticons.iterator();
                                                for (; iterator.hasNext(); ) {
                                                    CustomEmoticon emoticon = iterator.next();
                                                    if (emoticonAdapter.getSelectedEmoticons().containsKey(emoticon.getEmoticonId())) {
                                                        EmoticonHelper.removeCustomEmoticon(emoticon.getEmoticonId());
                                                        // Removing through the iterator allows the list to
                                                        // shrink during the loop without a
                                                        // ConcurrentModificationException.
                                                        iterator.remove();
                                                    }
                                                }
                                                emoticonAdapter.clearSelection();
                                                emoticonAdapter.notifyDataSetChanged();
                                                setTitle(buildTitle());
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        deletePopup.showAtLocation(recyclerView, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });
    }

    private StringBuilder buildTitle() {
        StringBuilder titleBuilder = new StringBuilder();
        // A placeholder tile at index 0 is not counted, so 5 entries with it show "(4)". A null or
        // empty list shows "(0)".
        titleBuilder.append("自定义表情管理").append("(").append(emoticons != null && emoticons.size() >= 1 ? emoticons.size() - (emoticons.get(0).getType() == -1 ? 1 : 0) : 0).append(")");
        return titleBuilder;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_actions, menu);
        // The label shows done in edit mode and edit otherwise; onMenuItemSelected updates it when
        // the mode flips.
        menu.findItem(R.id.action_edit).setTitle(buildEditLabel(editMode));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            // Entering edit mode clears the selection and drops the add tile so it cannot be
            // selected or moved. Leaving edit mode always inserts a fresh tile at position 0.
            editMode = !editMode;
            if (editMode) {
                emoticonAdapter.clearSelection();
                if (emoticons != null && emoticons.size() > 0 && emoticons.get(0).getType() == -1) {
                    emoticons.remove(0);
                }
            } else {
                CustomEmoticon emoticon = new CustomEmoticon("-1", -1);
                emoticons.add(0, emoticon);
            }
            item.setTitle(buildEditLabel(editMode));
            emoticonAdapter.setSelectable(editMode);
            // The move and delete bar is visible only in edit mode.
            bottomBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private SpannableString buildEditLabel(boolean editMode) {
        return (SpannableString) AppUtils.colorText(editMode ? getString(R.string.action_done) : getString(R.string.action_edit), getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onImageReturned(String uploadedFilePath) {
        // The upload path goes with an empty first argument. On success, the response data is
        // parsed into a MobileEmoticon, whose inner emoticon is appended after the existing items
        // and counted in the title.
        HandlerRegistry.getInstance().getEmoticonLikeHandler().likeEmoticon(this, "", uploadedFilePath, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse jsonResponse) {
                if (jsonResponse.isSuccess()) {
                    MobileEmoticon emoticon;
                    try {
                        emoticon = AppFacade.instance().getJacksonMapper().readValue(jsonResponse.getJsonData().toString(), MobileEmoticon.class);
                        if (emoticon != null && emoticon.getEmoticon() != null) {
                            EmoticonHelper.addCustomEmoticon(emoticon.getEmoticon());
                            emoticons.add(emoticon.getEmoticon());
                            emoticonAdapter.notifyDataSetChanged();
                            setTitle(buildTitle());
                            contextHelper.showToast(R.string.add_emoticon_success, Toast.LENGTH_SHORT);
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
                // This check runs regardless of the success branch above, so a server message can
                // appear even after a parse.
                if (jsonResponse.getStatusCode() == 100 && !TextUtils.isEmpty(jsonResponse.getErrMsg())) {
                    String errMsg = jsonResponse.getErrMsg();
                    contextHelper.showToast(errMsg, Toast.LENGTH_SHORT);
                }
            }
        });
        // super runs after the request has been started; the callback arrives later.
        super.onImageReturned(uploadedFilePath);
    }

    @Override
    public void handleReturnedImage(String path) {
        super.handleReturnedImage(path);
    }

    @Override
    public void handleReturnedImageList(ArrayList<String> images) {
        super.handleReturnedImageList(images);
    }
}

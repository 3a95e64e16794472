/*
 * Covers three lab screens under Robolectric. The nearby test registers a discoverable user with a
 * description and a position, signs the app into a second account, and waits until the nearby list
 * shows that description. The letter test feeds the letter screen a picker result for a contact,
 * types and sends a letter, and waits until the store holds an anonymous-letter chat with that
 * user. The picker test installs Phones as the contacts provider and touches the index bar at M.
 * The nearby and picker tests answer the app's permission prompt through StandIn.dialogButton.
 */
package com.belvinia.mifengapp.mifeng.lab;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.secret.Screens;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.AnonymousLetterReceiversActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.NearbyUserListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.SendAnonymousLetterActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.QuickSelectionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/**
 * J21 (lab): after the location prompt, the nearby list (nearby/users) shows a discoverable user close by. An
 * anonymous letter to a contact's phone starts a chat with the user of that phone; in the contact picker, a letter
 * tapped on the index bar brings that letter's contacts to the top.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobTest {

    @Test
    public void listsTheUsersNearby() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Store.User near = StandIn.signUp("13700021001");
        // The near account makes itself discoverable with a gender and the description that the
        // list is later searched for.
        StandIn.call("POST", "nearby/user", StandIn.form("gender", "FEMALE", "description", "就在附近的我", "discoverable", "true"),
                StandIn.cookie(near));
        // This request sends near's coordinates under its own cookie, so the backend holds a
        // position for that user.
        StandIn.call("POST", "nearby/users", StandIn.form("lon", "116.40", "lat", "39.91"), StandIn.cookie(near));
        // The app is signed in last, so it acts as this second account and near appears as someone
        // else nearby.
        StandIn.signInApp(app, "13700021002");

        NearbyUserListActivity nearby = Robolectric.buildActivity(NearbyUserListActivity.class).setup().get();
        StandIn.dialogButton(AlertDialog.BUTTON_POSITIVE).performClick();   // the app's location prompt: allow
        ListView users = (ListView) nearby.findViewById(R.id.list);
        // Screens.shown gives the text shown in the list; the wait ends once near's description is
        // among it.
        StandIn.idleUntil(() -> Screens.shown(users).contains("就在附近的我"), 10000);
    }

    @Test
    public void anonymousLetterStartsAChat() {
        Store.User to = StandIn.signUp("13700021003");
        StandIn.signInApp(RuntimeEnvironment.getApplication(), "13700021004");
        SendAnonymousLetterActivity letter = Robolectric.buildActivity(SendAnonymousLetterActivity.class).setup().get();
        letter.clickOnReceiver(null);   // the contact picker, answered as its row for that contact answers
        // Delivers the result the picker would return: RESULT_OK with the intent
        // buildContactIntent makes for a contact whose number, written with spaces, has the same
        // digits as to's sign-up number.
        shadowOf(letter).receiveResult(new Intent(letter, AnonymousLetterReceiversActivity.class), Activity.RESULT_OK,
                SendAnonymousLetterActivity.buildContactIntent(new Contact("1", "小林", "137 0002 1003")));
        // The letter text is typed into the edit box before the send menu item is clicked.
        StandIn.type(letter, R.id.edit_box, "一直想对你说声谢谢，那天多亏了你");
        shadowOf(letter).clickMenuItem(R.id.action_send_anonymous_letter);
        StandIn.idleUntil(() -> {
            synchronized (StandIn.backend().store) {
                for (Store.Chat c : StandIn.backend().store.chats.values()) {
                    // A matching chat has type ANONYMOUS_LETTER, includes to and holds at least
                    // one message. Even then, the wait ends only once the letter screen is
                    // finishing, so a chat made while the screen stays open keeps it polling.
                    if ("ANONYMOUS_LETTER".equals(c.type) && c.members.contains(to.id) && !c.messages.isEmpty()) return letter.isFinishing();
                }
            }
            return false;
        }, 10000);
    }

    /** The phone's contacts: three for each letter, A友0 to Z友2. */
    public static class Phones extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(projection);   // display name, contact id, number
            // 26 letters times 3 gives 78 rows. Row i gets the letter 'A' + i / 3 and the suffix i
            // % 3; for example, i = 37 gives M友1 with id 37 and number 1370002 followed by 2137.
            for (int i = 0; i < 26 * 3; i++) {
                rows.addRow(new Object[]{(char) ('A' + i / 3) + "友" + i % 3, i, "1370002" + (2100 + i)});
            }
            return rows;
        }
        /**
         * Only query is used by the picker; the other overrides return null or 0 and change
         * nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void receiverPickerIndexBarShowsTheLetter() {
        StandIn.signInApp(RuntimeEnvironment.getApplication(), "13700021005");
        // The provider is registered under the contacts authority before the picker is built, so
        // the picker's contacts query is answered by Phones.
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
        AnonymousLetterReceiversActivity picker = Robolectric.buildActivity(AnonymousLetterReceiversActivity.class).setup().get();
        StandIn.dialogButton(AlertDialog.BUTTON_POSITIVE).performClick();   // the app's contacts prompt: allow
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        // Waits until the adapter is set and at least one row is laid out before the index bar is
        // touched.
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
        QuickSelectionBar bar = (QuickSelectionBar) picker.findViewById(R.id.quick_selection_bar);
        // the 13th of the bar's 26 letters, M: the list's top row is then M's header
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 12.5f / 26, 0));
        // The list's top child must be a TextView reading M, the header of M's contacts, rather
        // than a contact row.
        StandIn.idleUntil(() -> list.getChildAt(0) instanceof TextView
                && "M".equals(((TextView) list.getChildAt(0)).getText().toString()), 10000);
    }
}

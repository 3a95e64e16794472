/*
 * Loads the phone's contacts off the UI thread and hands them, sorted by a pinyin-based key, to a
 * listener together with the saved recent contacts. startLoading stores the listener and calls
 * execute(); onPreExecute shows a progress dialog, loadContacts reads the "recent_contacts" file
 * and then the system contacts provider, and the result is posted back through the handler.
 * Dismissing the dialog or receiving a CancelTasksEvent cancels the task, and a failure calls
 * onFailed and shows a toast.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.ui.CancelTasksEvent;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.EventHandler;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.qualeto.common.json.JacksonMapper.JsonParseException;
import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class LoadContactsTask extends LoggingAsyncTask implements EventHandler<CancelTasksEvent> {

    /**
     * Created once in the constructor and reused to read the stored list with its generic element
     * type.
     */
    private TypeReference<ArrayList<Contact>> contactListType;

    public static interface ContactsListener {
        void onLoaded(List<Contact> contacts, List<Contact> recentContacts);

        void onFailed();
    }

    private FileHelper fileHelper;
    private ToastHelper toaster;
    private ProgressingDialog progressDialog;
    private ContactsListener listener;

    @Override
    public Object call() {
        return loadContacts();
    }

    public LoadContactsTask(Context context, EventBus eventBus, final FileHelper fileHelper,
                            final ToastHelper toaster) {
        // A Handler made with no arguments binds to the looper of the constructing thread, so
        // onLoaded runs on the thread that built the task, which must therefore have a looper.
        super(context, new Handler());
        this.fileHelper = fileHelper;
        this.toaster = toaster;
        contactListType = new TypeReference<ArrayList<Contact>>() {
        };
        progressDialog = new ProgressingDialog(context);
        // Any dismissal of the progress dialog, including one by the user, cancels the task.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                cancel();
            }
        });
        // This instance registers itself on the bus so that a CancelTasksEvent reaches onEvent.
        eventBus.register(CancelTasksEvent.class, this);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected void onFinally() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onEvent(CancelTasksEvent event) {
        // Dismissing the dialog here also fires the dismiss listener's cancel(); the direct call
        // below is the one whose result is logged.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (cancel()) {
            logger.debug("Killed background thread " + this);
        }
    }

    public List<Contact> loadContacts() {
        List<Contact> sortedContacts = new ArrayList<Contact>();
        try {
            // A broken recent-contacts file is logged and skipped, leaving the recent list empty
            // while the system contacts still load.
            List<Contact> recentContacts = fileHelper.readPrivate("recent_contacts", contactListType);
            // clean data, contact phoneNumber can't be null
            for (Iterator<Contact> iterator = recentContacts.iterator(); iterator.hasNext(); ) {
                Contact next = iterator.next();
                if (next.getPhoneNumber() == null) {
                    iterator.remove();
                }
            }
            sortedContacts.addAll(recentContacts);
            // Recent entries whose display name is just their own number with spaces removed are
            // dropped as well.
            removeSelfContacts(sortedContacts);
        } catch (JsonParseException e) {
            logger.warn("sorted_contacts file is broken.");
        }
        Cursor cursor = null;
        // The set collapses rows that Contact's equals and hashCode treat as the same contact.
        Set<Contact> contacts = new HashSet<Contact>();
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, "has_phone_number=1", null, null);
            if (cursor != null) {
                int contactIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                while (cursor.moveToNext()) {
                    String id = cursor.getString(contactIdx);
                    String name = cursor.getString(nameIdx);
                    String number = cursor.getString(phoneIdx);
                    // Rows whose name is only the number are skipped: a name "1380000" with the
                    // number " 138 0000" normalizes to "1380000" and is left out.
                    if (!StringUtils.equals(name, normalizePhone(number))) {
                        contacts.add(new Contact(id, name, number));
                    }
                }
            }
        } catch (SecurityException ex) {
            // 在Anroid M中用户可以手动进行运行时权限管理, 当只读写联系人不被允许时将抛出此异常.
            String msg = ex.getMessage();
            // Only a denial of READ_CONTACTS is tolerated; loading then goes on with no system
            // contacts, and any other SecurityException is rethrown.
            if (msg != null && msg.contains("android.permission.READ_CONTACTS")) {
                logger.warn("Read contact denied for insufficient permission: " + msg);
            } else {
                throw ex;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("begin to parse contact display name to pinyin:" + System.currentTimeMillis());
        final List<Contact> list = new ArrayList<Contact>(contacts);
        for (Contact contact : list) {
            // A contact with no display name sorts by its phone number instead.
            if (StringUtils.isEmpty(contact.getDisplayName())) {
                contact.setSortKey(contact.getPhoneNumber());
                continue;
            }
            char[] chars = contact.getDisplayName().toCharArray();
            StringBuilder faceBuffer = new StringBuilder();
            try {
                // Each character becomes its first pinyin reading if it has one and is kept as is
                // otherwise, so in a mixed name only the Han characters change, and the whole key
                // is then lowercased.
                for (char c : chars) {
                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, Contact.OUTPUT_FORMAT);
                    if (pinyin != null && pinyin.length > 0) {
                        faceBuffer.append(pinyin[0]);
                    } else {
                        faceBuffer.append(c);
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination ex) {
                // This exception means Contact.OUTPUT_FORMAT itself is invalid, so it is rethrown
                // unchecked instead of being handled per contact.
                throw new RuntimeException(ex);
            }
            if (faceBuffer.length() == 0) {
                contact.setSortKey(contact.getDisplayName().toLowerCase());
            } else {
                contact.setSortKey(faceBuffer.toString().toLowerCase());
            }
        }
        logger.debug("end to parse contact display name to pinyin:" + System.currentTimeMillis());
        // Sorts with Contact's own natural ordering.
        Collections.sort(list);
        // move back to UI thread
        final List<Contact> finalYield = sortedContacts;

        // The listener receives both lists on the handler's thread, while call() returns only the
        // sorted system contacts.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoaded(list, finalYield);
                }
            }
        });
        return list;
    }

    @Override
    protected void onOwnException(Exception e) {
        if (listener != null) {
            listener.onFailed();
        }
        toaster.showToast(R.string.toast_select_contact_failed, Toast.LENGTH_SHORT);
    }

    public void startLoading(ContactsListener listener) {
        this.listener = listener;
        execute();
    }

    /**
     * Trims, then removes every space, so " 138 0000 " becomes "1380000".
     */
    private String normalizePhone(String phone) {
        return phone.trim().replaceAll(" ", "");
    }

    private void removeSelfContacts(List<Contact> contacts) {
        if (!AppUtils.isNullOrEmpty(contacts)) {
            for (Iterator<Contact> iterator = contacts.iterator(); iterator.hasNext(); ) {
                Contact contact = iterator.next();
                if (StringUtils.equals(contact.getDisplayName(), normalizePhone(contact.getPhoneNumber()))) {
                    iterator.remove();
                }
            }
        }
    }
}

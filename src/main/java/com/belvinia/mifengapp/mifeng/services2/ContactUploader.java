package com.belvinia.mifengapp.mifeng.services2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.utils.CryptoUtils;
import com.belvinia.mifengapp.mifeng.utils.NamedThreadFactory;
import com.belvinia.mifengapp.servermodels.MobileContactNamePair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Uploads the phone's contacts so the server can find the user's friends: all of them (ALL, or
 * NOTIFY when the server asked for them), or only those changed since the last upload (PART).
 * Contacts that can't be read mark the contact permission as missing. uploadAction is broadcast
 * locally with the int extra uploadState: 0 when an upload starts, 2 when it has ended, whatever
 * its outcome.
 */
public class ContactUploader {

    public static final String uploadAction = "com.belvinia.mifengapp.action.CONTACTS_UPLOADED";

    private static final String KEY_ALL_TIME = "last_update_contact_all_time";
    private static final String KEY_PART_TIME = "last_update_contact_part_time";

    public enum UploadType {
        NOTIFY, ALL, PART
    }

    private static ContactUploader instance;

    private final Logger logger = LoggerFactory.getLogger(ContactUploader.class);
    private final Executor executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("contact-upload"));
    private boolean uploading;

    public static synchronized ContactUploader getInstance() {
        if (instance == null) {
            instance = new ContactUploader();
        }
        return instance;
    }

    private ContactUploader() {
    }

    /**
     * Reads the contacts off the main thread and posts them; a request made while an upload runs
     * is dropped.
     */
    public synchronized void requestUpload(final UploadType type) {
        if (type == null || uploading) {
            return;
        }
        uploading = true;
        final Context context = MainApplication.getInstance();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(uploadAction).putExtra("uploadState", 0));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final long startTime = System.currentTimeMillis();
                final boolean all = type != UploadType.PART;
                List<MobileContactNamePair> contacts;
                try {
                    contacts = readContacts(context, all ? 0L : PreferencesHelper.getLong(KEY_PART_TIME, 0L));
                    AppFacade.instance().getCommonStorage().setContactUnAuthorized(false);
                } catch (RuntimeException e) {
                    // SecurityException without the contacts permission
                    logger.warn("Fail to read contacts: " + e);
                    AppFacade.instance().getCommonStorage().setContactUnAuthorized(true);
                    finish(context);
                    return;
                }
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("type", type.name());
                params.put("contacts", CryptoUtils.obfuscate(
                        AppFacade.instance().getJacksonMapper().writeValueAsString(contacts), (byte) 2));
                HttpProcessor.getInstance().dispatchWithCallback(
                        new ApiRequest(ApiRequest.HttpMethod.POST, "contacts/upload", null, params),
                        new HttpProcessor.ResultCallback() {
                            @Override
                            public void onResult(ApiRequest request, JsonResponse response) {
                                if (response.isSuccess()) {
                                    PreferencesHelper.putLong(context, startTime, KEY_PART_TIME);
                                    if (all) {
                                        PreferencesHelper.putLong(context, startTime, KEY_ALL_TIME);
                                    }
                                }
                                finish(context);
                            }
                        });
            }
        });
    }

    private void finish(Context context) {
        synchronized (this) {
            uploading = false;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(uploadAction).putExtra("uploadState", 2));
    }

    /**
     * The phone contacts with a number, one per number; since > 0 keeps only those changed after it.
     */
    private List<MobileContactNamePair> readContacts(Context context, long since) {
        Map<String, MobileContactNamePair> byPhone = new LinkedHashMap<String, MobileContactNamePair>();
        String selection = "has_phone_number=1";
        String[] args = null;
        if (since > 0) {
            selection += " AND " + ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP + ">?";
            args = new String[]{String.valueOf(since)};
        }
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, selection, args, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String phone = cursor.getString(1);
                    if (phone != null) {
                        phone = phone.replaceAll("[^0-9+]", "");
                        if (phone.length() > 0 && !byPhone.containsKey(phone)) {
                            byPhone.put(phone, new MobileContactNamePair(phone, name));
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<MobileContactNamePair>(byPhone.values());
    }
}

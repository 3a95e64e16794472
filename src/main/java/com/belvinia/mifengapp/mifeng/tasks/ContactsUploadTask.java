/*
 * Uploads a set of phone contacts for a secret. uploadContacts stores the contacts and secret id
 * and starts the task, and call then runs postContacts in the background. postContacts turns each
 * contact into a number/name pair, serialises the list to JSON, passes that string through
 * CryptoUtils and posts it together with the secret id. A failure only shows a short toast.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.utils.CryptoUtils;
import com.belvinia.mifengapp.servermodels.MobileContactNamePair;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to upload user mobile contacts.
 */
public class ContactsUploadTask extends ProgressDialogTask {

	private Set<Contact> contacts;

	private String secretId;

	@Override
	public Object call() throws JsonParseException {
		return postContacts();
	}

	public ContactsUploadTask(Activity activity) {
		super(activity);
	}

	public void uploadContacts(Set<Contact> contacts, String secretId) {
		// An empty set starts no request and leaves the fields from any earlier run unchanged.
		if (!contacts.isEmpty()) {
			this.contacts = contacts;
			this.secretId = secretId;
			super.execute();
		}
	}

	public JsonNode postContacts() throws JsonParseException {
		Map<String, Object> params = new HashMap<String, Object>();
		List<MobileContactNamePair> phoneContacts = new ArrayList<MobileContactNamePair>();
		for (Contact contact : contacts) {
			phoneContacts.add(new MobileContactNamePair(contact.getPhoneNumber(),
					contact.getDisplayName()));
		}
		// The server receives the contact list as one encoded string rather than as a JSON array.
		params.put(
				"contacts",
				CryptoUtils.obfuscate(AppFacade.instance().getJacksonMapper()
						.writeValueAsString(phoneContacts), (byte) 2));
		params.put("secretId", secretId);
		return httpHelper.post("chat/message", params);
	}

	@Override
	protected void onOwnException(Exception e) {
		contextToast.showToast(R.string.toast_operation_failed, Toast.LENGTH_SHORT);
	}

}

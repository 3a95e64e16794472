/*
 * Lets the user set a knock question for the nearby-user feature, using the logged-in nearby user
 * read from private preferences. The base class drives the flow and calls the hooks defined here.
 * It binds views through initViews, reads input through getEditText, builds the save request
 * through buildRequestParams, and reports the outcome. Both a successful save and leaving the
 * screen open the nearby user list.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.NearbyUser;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.NearbyUserListActivity;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import java.util.HashMap;
import java.util.Map;

public class SetKnockQuestionActivity extends BaseSetKnockQuestionActivity {

	private NearbyUser nearbyUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_knock_question);
		nearbyUser = preferencesHelper.getPrivate(NearbyUser.class, "nearby_login_user", null);
		if (nearbyUser == null) {
			// With no stored nearby user there is no description to send with the request, so the
			// screen closes.
			finish();
		}
	}

	@Override
	protected void initViews() {
		questionEditText = (EditText) findViewById(R.id.edit_question);
		questionIndexView = (TextView) findViewById(R.id.change_question);
		loadQuestions(true);
	}

	@Override
	protected EditText getEditText() {
		return questionEditText;
	}

	@Override
	protected Map<String, Object> buildRequestParams() {
		final Map<String, Object> params = new HashMap<String, Object>();
		// The stored description is sent back unchanged alongside the typed question.
		params.put("description", nearbyUser.getDescription());
		params.put("knockQuestion", questionEditText.getEditableText().toString());
		return params;
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, SetKnockQuestionActivity.class));
	}

	@Override
	protected void onSaveSuccess() {
		NearbyUserListActivity.start(this);
	}

	@Override
	protected void hideKeyboardAndFinish() {
		super.hideKeyboardAndFinish();
		// Leaving without saving records a no-knock-question event, then opens the same list a
		// successful save leads to.
		EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.NO_KNOCK_QUESTION);
		NearbyUserListActivity.start(this);
	}
}

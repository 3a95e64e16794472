/*
 * Lets the user pick one of several organisation validation methods and hands off to the activity
 * for that method. launch packs the organisation, the ordinals of the allowed types, the email
 * domains and the caller's class name into the intent, and onCreate unpacks them. With zero or one
 * type no screen is built: the single type, if present, opens directly and this activity finishes.
 * With two or more, one tappable row per type is added, and each row carries its type as a tag so
 * that one shared listener can route the choice through openValidation.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationValidationType;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class OrgValidationActivity extends BaseMimiActivity {
	private OrganizationV2 organization;
	private ArrayList<String> emailDomains;
	private String contextName;

	/**
	 * Types travel as enum ordinals, and onCreate maps them back through values(), so reordering
	 * the enum constants changes what a stored ordinal means. An empty list yields an empty array.
	 * EXTRA_CONTEXT holds the caller class's toString(), which has the form "class <qualified
	 * name>", and that form is why onActivityResult matches it with endsWith.
	 */
	public static final void launch(Context context, OrganizationV2 organization,
	                                List<OrganizationValidationType> types, ArrayList<String> emailDomains) {
		Intent intent = new Intent(context, OrgValidationActivity.class);
		intent.putExtra("org", organization);
		int[] values = new int[types.size()];
		int i = 0;
		for (OrganizationValidationType type : types) {
			values[i] = type.ordinal();
			i++;
		}
		intent.putExtra("EXTRA_CONTEXT", context.getClass().toString());
		intent.putExtra("validationTypeOrdinals", values);
		intent.putStringArrayListExtra("emailDomains", emailDomains);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		organization = (OrganizationV2) bundle.getSerializable("org");
		int[] validationTypes = bundle.getIntArray("validationTypeOrdinals");
		emailDomains = bundle.getStringArrayList("emailDomains");
		contextName = bundle.getString("EXTRA_CONTEXT");
		// With a single ordinal, for example the one for EMAIL, email validation opens straight
		// away. With none, the activity just finishes. The early return skips setContentView, so
		// no view lookups may run on this path.
		if (validationTypes.length <= 1) {
			if (validationTypes.length == 1)
				openValidation(OrganizationValidationType.values()[validationTypes[0]]);
			finish();
			return;
		}
		setContentView(R.layout.activity_org_validation);
		TextView orgNameTextView = (TextView) findViewById(R.id.org_name);
		orgNameTextView.setText(organization.getName());

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.validation_container);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrganizationValidationType type = (OrganizationValidationType) v.getTag();
				openValidation(type);
			}
		};
		// Each row is 50dp high, converted to pixels with this activity's displayMetrics, and
		// spans the container's width. The order of the rows follows the order of the ordinals
		// passed to launch.
		for (int ordinal : validationTypes) {
			OrganizationValidationType type = OrganizationValidationType.values()[ordinal];
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					AppUtils.dipToPxWithMetrics(displayMetrics, 50.0f));
			textView.setLayoutParams(params);
			textView.setBackgroundResource(R.drawable.item_background_holo_light_bg);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(getResources().getColor(R.color.green));
			textView.setGravity(Gravity.CENTER);
			textView.setText(type.getName());
			textView.setTag(type);
			textView.setOnClickListener(onClickListener);
			linearLayout.addView(textView);
		}

	}

	/**
	 * @param type 用户所选的组织认证方式。
	 */
	private void openValidation(OrganizationValidationType type) {
		// POSITION starts location validation with request code 100 and closes this chooser at
		// once. EMAIL and APPEAL leave the chooser open underneath. Any other type does nothing.
		if (type == OrganizationValidationType.POSITION) {
			LocationValidationActivity.start(this, organization, 100);
			finish();
		} else if (type == OrganizationValidationType.EMAIL) {
			EmailValidationActivity.start(this, organization, emailDomains);
		} else if (type == OrganizationValidationType.APPEAL) {
			AppealOrganizationActivity.start(this, organization);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			// A RESULT_OK for request code 100 closes this screen, unless the caller's class name
			// ends with "OrgDetailActivity".
			if (100 == requestCode && !contextName.endsWith("OrgDetailActivity")) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


}

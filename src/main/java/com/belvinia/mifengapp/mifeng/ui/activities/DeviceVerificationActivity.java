/*
 * Asks the server to send a device verification code for a phone number and password, then hands
 * off to VerificationActivity. start puts both values in extras; onCreate reads them back and
 * shows a masked number. Tapping the button calls the account presenter, and the reply arrives as
 * an event on the bus. This activity is registered on the bus only between onStart and onStop.
 * Only a successful reply moves on; a failed one does nothing on this screen.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventDeviceRequestVerificationCode;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.VerificationActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;

public class DeviceVerificationActivity extends BaseMimiActivity implements View.OnClickListener,
        RespEventDeviceRequestVerificationCode.Listener
{
    private Button    uploadButton;

    private TextView  phoneNumberView;
    private String    phoneNumber;
    private String    password;

    public static void start(Context context, String phoneNumberForDisplay, String password)
    {
        Intent intent = new Intent(context, DeviceVerificationActivity.class);
        intent.putExtra("phone", phoneNumberForDisplay);
        intent.putExtra("pass", password);
        // NEW_TASK lets start be called with a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registration lasts only until onStop, so a reply arriving while the screen is stopped is
        // not delivered here.
        EventBusHelper.register(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_verification);
        phoneNumber = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("pass");

        uploadButton = (Button) findViewById(R.id.upload_contact);
        phoneNumberView = (TextView) findViewById(R.id.phone_number);

        // Only a number of 11 or more characters is masked and shown; a shorter or null number
        // leaves the view's layout text.
        if (phoneNumber != null && phoneNumber.length() >= 11)
        {
            phoneNumberView.setText("手机号码："+ AppUtils.maskMiddleDigits(phoneNumber));
        }
        uploadButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed()
    {
        this.finish();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        if (id == uploadButton.getId())
        {
            sendVerificationRequest();
        }
    }

    public void sendVerificationRequest()
    {
        HandlerRegistry registry = HandlerRegistry.getInstance();
        // Fire-and-forget: the outcome comes back through onEvent, not as a return value.
        registry.getAccountPresenter().requestDeviceVerifyCode(this, phoneNumber, password);
    }
    
    @Override
    public void onEvent(RespEventDeviceRequestVerificationCode respEvent)
    {
        // The next screen takes phone and password from the response rather than from this
        // activity's fields, tagged with the "DeviceVerification" source string.
        if (respEvent.isSuc())
        {
            VerificationActivity.launch(this, respEvent.getPhoneNumber(), respEvent.getPass(), "DeviceVerification");
        }
    }

}

/*
 * Shows a group's QR card: the group avatar, its name and a QR image fetched from a URL made of
 * the group QR base address plus the chat id. The chat arrives as a serializable extra set by
 * start. The save button draws the whole card container into a bitmap and hands it to
 * SaveImageTask.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.paint.ViewBitmapHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;
import com.belvinia.mifengapp.mifeng.utils.SaveImageTask;

public class GroupChatInfoQrCodeActivity extends BaseMimiActivity {

    private ImageView groupAvatarView;
    private TextView nameView;
    private ImageView qrImageView;
    private TextView saveButton;

    private GroupChat chat;
    private LinearLayout qrContainer;

    private String qrContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_info_qr_code);
        initViews();
    }


    /**
     * Puts the chat in the intent under "groupChat"; loadQrCode reads it back with
     * getSerializableExtra under the same key.
     */
    public static void start(Context context, GroupChat chat) {

        Intent starIntent = new Intent(context, GroupChatInfoQrCodeActivity.class);
        starIntent.putExtra("groupChat", chat);
        context.startActivity(starIntent);

    }

    private void initViews() {
        groupAvatarView = (ImageView) findViewById(R.id.qr_group_chat_avatar_img);
        nameView = (TextView) findViewById(R.id.qr_name_tv);
        qrImageView = (ImageView) findViewById(R.id.qr_code_img);
        saveButton = (TextView) findViewById(R.id.qr_save_tv);
        qrContainer=(LinearLayout) findViewById(R.id.ll_save_qrcode);

        loadQrCode();
    }

    private void loadQrCode() {

        // If the extra is missing, no view is filled and the save button gets no listener.
        chat = (GroupChat) getIntent().getSerializableExtra("groupChat");

        if (chat != null) {
            // qrContent is both the QR image URL and the value passed to SaveImageTask.
            qrContent = AvatarUtils.getGroupQrUrl() + chat.getChatId();
            nameView.setText(chat.getName());
            DisplayImageOptions options = AppUtils.roundedDisplayOptions(getResources().getDimensionPixelSize(R.dimen.chat_list_item_avatar_size));
            ImageLoader.getInstance().displayImage(chat.getIcon(), groupAvatarView, options);

            DisplayImageOptions qrCodeRequestOption;
        	// Turns off both caches so the QR image is fetched fresh every time the screen opens.
        	qrCodeRequestOption = new DisplayImageOptions.Builder()
					                    					.cacheInMemory(false)
					                    					.cacheOnDisk(false)
					                    					.build();
            final ImageLoader imageLoader = ImageLoader.getInstance();			                    
            imageLoader.displayImage(qrContent, qrImageView, qrCodeRequestOption, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failure) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    
				 // Clears all of the shared loader's disk and memory caches, not only the QR
				 // entry, so other images such as the avatar are fetched again later.
				 imageLoader.clearDiskCache();
				 imageLoader.clearMemoryCache();
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});			

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Snapshots the whole container, so the saved image holds the avatar and name
                    // together with the QR code.
                    Bitmap bitmap = ViewBitmapHelper.fromView(qrContainer);
                    new SaveImageTask(GroupChatInfoQrCodeActivity.this,
                    		2,
                            bitmap).execute(qrContent);
                }
            });
        }

    }
}

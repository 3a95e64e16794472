/*
 * Adds emoticons to the user's liked list and fetches, re-sorts and removes that list through the
 * shared network client. The constructor registers this handler for four commands, so their
 * results reach onResult. onResult acts only on the like result, which adds one emoticon, and the
 * list result, which refills the local custom-emoticon collection in EmoticonHelper. A like is
 * sent either by image id or as an uploaded local file; file uploads go through sendRequest with
 * the caller's activity and callback, while id likes are executed directly on the client.
 */
package com.belvinia.mifengapp.mifeng.services2;

import android.text.TextUtils;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.entities.chat.CustomEmoticon;
import com.belvinia.mifengapp.mifeng.models.entities.emoticon.MobileEmoticon;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.BitmapUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmoticonLikeHandler extends BasePresenter {

    public static Logger logger = LoggerFactory.getLogger(EmoticonLikeHandler.class);


    /**
     * Registering here is what routes the results of these four commands back to onResult; without
     * it, a fetched list or a like made by image id would not update EmoticonHelper.
     */
    EmoticonLikeHandler() {
        networkClient.registerHandler("emoticon/user/like", this);
        networkClient.registerHandler("user/like/emoticon/sort", this);
        networkClient.registerHandler("user/like/emoticons", this);
        networkClient.registerHandler("emoticon/user/like/remove", this);
    }


    /**
     * Only the like and list commands have a branch; results for the sort and remove commands get
     * no handling here and are left to the callbacks passed with those requests.
     */
    @Override
    public void onResult(ApiRequest request, JsonResponse response) {

        if (request.getCmd() == "emoticon/user/like") {
            handleLikeResponse(request, response);
        } else if (request.getCmd() == "user/like/emoticons") {
            handleEmoticonList(request, response);
        }

    }

    /**
     * On success, parses the data into a MobileEmoticon. The local collection is replaced only
     * when the returned list has at least one entry, so a null or empty list leaves the cached
     * emoticons as they were. A parse failure is printed and otherwise ignored.
     */
    private void handleEmoticonList(ApiRequest request, JsonResponse response) {
        if (response.isSuccess()) {
            try {
                MobileEmoticon mobileEmoticon = jacksonMapper.parse(response.getJsonData().toString(), MobileEmoticon.class);
                if (mobileEmoticon.getEmoticons()!=null&&mobileEmoticon.getEmoticons().size()>0){
                    // Clearing first means emoticons from an earlier fetch are not kept alongside
                    // the ones in this response.
                    EmoticonHelper.getCustomEmoticons().clear();
                    for (CustomEmoticon customEmoticon:mobileEmoticon.getEmoticons()){
                        EmoticonHelper.addCustomEmoticon(customEmoticon);
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A successful parse that carries an emoticon adds it locally and shows the success toast. The
     * SHOW_MESSAGE check below runs after the success branch, not as an else, so it is tested on
     * every result.
     */
    private void handleLikeResponse(ApiRequest request, JsonResponse response) {
        if (response.isSuccess()) {
            try {
                MobileEmoticon mobileEmoticon = jacksonMapper.parse(response.getJsonData().toString(), MobileEmoticon.class);

                if (mobileEmoticon != null && mobileEmoticon.getEmoticon() != null) {
                    EmoticonHelper.addCustomEmoticon(mobileEmoticon.getEmoticon());
                    ToastHelper.showToast(MainApplication.getInstance(), R.string.add_emoticon_success, Toast.LENGTH_SHORT);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        // The server's own error text is toasted only for the SHOW_MESSAGE status code, and only
        // when that text is not empty.
        if (response.getStatusCode() == MobileErrorCode.SHOW_MESSAGE.getCode()
                && !TextUtils.isEmpty(response.getErrMsg())) {
            ToastHelper.showToast(MainApplication.getInstance(), response.getErrMsg(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 赞一个表情
     * <p/>
     * 参数：imageId表情原图的id
     * <p/>
     * 限制：
     * ● 需要提供imageId或本地图片路径的其中一个
     * ● 本地图片超过1M时不上传
     *
     * @param activity
     * @param imageId
     * @param object
     * @param callback
     */
    public void likeEmoticon(BaseMimiActivity activity, final String imageId, final String object, final HttpProcessor.ResultCallback callback) {
        // Returns with no request when neither an id nor a path is given, or when there is no id
        // and the path starts with http, because only local files can be uploaded.
        if ((TextUtils.isEmpty(imageId) && TextUtils.isEmpty(object)) || (TextUtils.isEmpty(imageId) && object.startsWith("http"))) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        ApiRequest.HttpMethod httpMethod = ApiRequest.HttpMethod.MULTIPART_POST;
        // Without an image id, the local file is checked, compressed and attached. With an image
        // id, only the id is sent.
        if (TextUtils.isEmpty(imageId)) {
            File emoticon = null;
            try {
                if (!TextUtils.isEmpty(object) && !object.startsWith("http")) {
                    emoticon = new File(object);
                    // The limit is 1024 * 1024 = 1,048,576 bytes and applies to the original file
                    // before compression. For example, a 2,000,000-byte file shows the too-large
                    // toast and sends nothing.
                    if (emoticon.length() > 1024 * 1024) {
                        ToastHelper.showToast(activity, R.string.no_add_emoticon_large, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // A non-GIF image is compressed to the screen width, for example 1080 pixels, and
                // sent as a multipart post. A GIF is sent unchanged with GIF_POST.
                if (!com.xinlan.imageeditlibrary.editimage.utils.ImageFileUtils.isGif(emoticon)) {
                    emoticon = BitmapUtils.compressImageToFile(activity, object, activity.getResources().getDisplayMetrics().widthPixels);
                    httpMethod = ApiRequest.HttpMethod.MULTIPART_POST;
                } else {
                    httpMethod = ApiRequest.HttpMethod.GIF_POST;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If compression throws, emoticon still refers to the original file and that file is
            // attached. The file is attached only when it is not null.
            if (!TextUtils.isEmpty(object) && emoticon != null) {
                params.put("file", emoticon);
            }
        } else {
            params.put("imageId", imageId);
        }

        ApiRequest request = new ApiRequest(httpMethod, "emoticon/user/like", "emoticon/user/like", params, Collections.<String, String>emptyMap());
        // File uploads go through sendRequest with the activity and callback. Requests by image id
        // are executed directly without either.
        if (TextUtils.isEmpty(imageId)) {
            sendRequest(activity, request, callback);
        } else {
            networkClient.execute(request);
        }
    }

    /**
     * 更新个人喜欢表情列表的排序
     * <p/>
     * 参数：
     * ids,用户所赞的表情列表id
     *
     * @param activity
     * @param list
     * @param callback
     */
    public void sortLikedEmoticons(BaseMimiActivity activity, ArrayList list, HttpProcessor.ResultCallback callback) {
        // A null or empty id list sends nothing and never calls the callback.
        if (list == null || list.size() == 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (list.size() > 0) {
            params.put("ids", list);
        }
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, "user/like/emoticon/sort", "user/like/emoticon/sort", params, callback);
        sendRequest(activity, request, callback);
    }

    /**
     * 获取个人喜欢列表
     */
    public void fetchLikedEmoticons() {
        // Sent without a callback, so the result is handled only through the registration, by
        // handleEmoticonList.
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "user/like/emoticons", "user/like/emoticons", Collections.<String, Object>emptyMap());
        networkClient.execute(request);
    }

    /**
     * 删除自己喜欢的表情
     * <p/>
     * 参数：
     * ids,用户所赞的表情列表id
     *
     * @param activity
     * @param list
     * @param callback
     */
    public void removeLikedEmoticons(BaseMimiActivity activity, ArrayList list, HttpProcessor.ResultCallback callback) {
        if (list == null || list.size() == 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (list.size() > 0) {
            params.put("ids", list);
        }
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, "emoticon/user/like/remove", "emoticon/user/like/remove", params, callback);
        sendRequest(activity, request, callback);
    }
}

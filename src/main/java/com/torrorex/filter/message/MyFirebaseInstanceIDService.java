/*
 * Gets the current Firebase push token and passes it to TokenUploader in two cases: when Firebase
 * reports a refresh, and when checkTokenChanged is called with a context. checkTokenChanged
 * uploads only if the token is non-empty and differs from the one ChannelInfo stored.
 * TokenUploader saves the token only after a successful response, so later checks skip a token
 * that has already been uploaded. An error while reading the token is printed and treated as an
 * empty token.
 */
package com.torrorex.filter.message;

import android.content.Context;
import android.text.TextUtils;

import com.torrorex.ad.util.ChannelInfo;
import com.torrorex.filter.message.log.FileLogger;
import com.torrorex.filter.message.upload.TokenUploader;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        try {
            // Any exception from refreshToken is caught here so it does not escape the Firebase
            // callback.
            refreshToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshToken() {
        String refreshedToken = "";
        try {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty token, including one left empty because getToken threw, ends the refresh
        // with nothing logged or uploaded.
        if (TextUtils.isEmpty(refreshedToken)) {
            return;
        }
        // Get updated InstanceID token.
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token is read a second time just above, outside any try, so an exception there
        // propagates up to onTokenRefresh's catch.
        FileLogger.writeLog("onTokenRefresh:" + refreshedToken);
        // Send the Instance ID token to the app server.
        sendTokenToServer(refreshedToken);
    }

    /**
     * Uploads the token to the app server.
     *
     * @param token The new token.
     */
    private void sendTokenToServer(String token) {
        TokenUploader.uploadToken(getApplicationContext(), token);
    }

    /**
     * 检查token是否改变,改变则重新上传
     */
    public static void checkTokenChanged(Context context) {
        String refreshedToken = "";
        try {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Compares with the last token stored after an upload: fetched "abc" and stored "abc"
        // returns here, while a stored null fails equals and leads to an upload.
        if (TextUtils.isEmpty(refreshedToken) || refreshedToken.equals(ChannelInfo.getPushToken(context))) {
            // 为空或未改变,不做操作
            return;
        }
        FileLogger.writeLog("token change:" + refreshedToken);
        // token 已经改变,重新上传
        TokenUploader.uploadToken(context, refreshedToken);
    }
}

/*
 * Creates the game's main activity and gives every native bridge the same main-looper Handler,
 * plus whatever else each bridge needs. onCreate builds a GoogleApiClient for Plus and Games, with
 * this activity as its connection listener, and hands that client to GooglePlusJNI. Activity
 * results are offered to IapJNI first. Any result IapJNI does not take goes to the superclass and
 * then to GooglePlusJNI, ImagePickerJNI and FacebookJNI, in that order. Resume and pause reach
 * IgawJNI and NhnToastJNI, and the static FLAG is true from onCreate until onDestroy.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.content.IntentSender;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import gamecenter.jni.FacebookJNI;
import gamecenter.jni.GooglePlusJNI;
import gamecenter.jni.IapJNI;
import gamecenter.jni.IgawJNI;
import gamecenter.jni.ImagePickerJNI;
import gamecenter.jni.KakaoJNI;
import gamecenter.jni.NhnToastJNI;
import gamecenter.jni.ShareJNI;
import jni.MyDeviceJNI;
import kr.co.briredex.ilh.kakao.R;

import org.cocos2dx.lib.Cocos2dxActivity;

import util.c2dm.NBarHelper;
import util.dialog.DialogJNI;
import util.progress.ProgressJNI;
import util.toast.ToastJNI;

/**
 * The game's activity: it sets up every bridge the native game calls, on one handler of the main
 * looper, and routes activity results, permission results and the lifecycle to them.
 */
public class AppActivity extends Cocos2dxActivity implements MediaScannerConnection.OnScanCompletedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    static final String TAG = "AppActivity";

    /**
     * True while the game runs, from onCreate until onDestroy.
     */
    public static boolean FLAG = false;

    private Handler mainHandler;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG is set before any bridge is initialised. It is cleared in onDestroy only after the
        // IAP and Igaw bridges are torn down, and before the superclass finishes.
        FLAG = true;
        // This one Handler is shared by every bridge and by onScanCompleted. Runnables posted
        // through it run on the main thread, whichever thread posts them.
        mainHandler = new Handler(Looper.getMainLooper());

        // The push notification's channel must exist before NBarHelper.Create posts to it.
        NBarHelper.CreateChannel(this);

        // The activity is both the connection listener and the failure listener, so onConnected
        // and onConnectionFailed below receive this client's outcomes.
        mGoogleApiClient = new GoogleApiClient.Builder(this, this, this)
                .addApi(Plus.API)
                .addApi(Games.API)
                .build();

        DialogJNI.Init(this, mainHandler);
        ProgressJNI.Init(this, mainHandler);
        ToastJNI.Init(this, mainHandler);
        ShareJNI.Init(this, mainHandler);
        MyDeviceJNI.Init(this, mainHandler);
        KakaoJNI.Init(this, mainHandler);
        GooglePlusJNI.Init(this, mainHandler, mGoogleApiClient);
        IapJNI.init(this, mainHandler);
        // The push sender id comes from the app's string resources, and the version code is read
        // through MyDeviceJNI.
        IgawJNI.Init(this, mainHandler, getString(R.string.gcm_sender_id), MyDeviceJNI.getAppVersionCode());
        ImagePickerJNI.Init(this, mainHandler, this);
        FacebookJNI.Init(this, mainHandler);
        NhnToastJNI.Init(this, mainHandler, new String(MyDeviceJNI.getAppVersionName()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IgawJNI.onResume();
        NhnToastJNI.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IgawJNI.onPause();
        NhnToastJNI.onPause();
    }

    @Override
    protected void onDestroy() {
        IapJNI.onDestroy();
        IgawJNI.onDestroy();
        FLAG = false;
        super.onDestroy();
    }

    /**
     * The purchase flow takes its own result; any other goes to the other bridges.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true return means the purchase flow consumed this result, so none of the later bridges
        // sees it.
        if (IapJNI.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Every result that IapJNI did not take is offered to these three bridges in turn.
        GooglePlusJNI.onActivityResult(requestCode, resultCode, data);
        ImagePickerJNI.onActivityResult(requestCode, resultCode, data);
        FacebookJNI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ImagePickerJNI.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The camera photo is scanned; the crop starts on the main looper.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The scan callback may arrive off the main thread, so posting keeps the crop on the main
        // looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ImagePickerJNI.cropImage();
            }
        });
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        GooglePlusJNI.getProfileInformation();
    }

    /**
     * A failure that sign-in can resolve starts it; its result comes back to onActivityResult.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!result.hasResolution()) {
            Log.e(TAG, "Google sign-in failed without a resolution");
            return;
        }
        try {
            // The sign-in screen answers with GooglePlusJNI.REQUEST_CODE_RESOLVE_ERR. That result
            // reaches GooglePlusJNI.onActivityResult through onActivityResult, provided IapJNI
            // does not take it first.
            result.startResolutionForResult(this, GooglePlusJNI.REQUEST_CODE_RESOLVE_ERR);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Could not start Google sign-in: " + e);
        }
    }
}

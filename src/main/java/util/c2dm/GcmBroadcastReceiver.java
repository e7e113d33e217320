/*
 * Receives push intents, decodes a Base64 JSON payload from the "briredex" extra, and shows it
 * when its rcv_id matches the user_id stored in the Cocos2dx shared preferences or equals "0".
 * onReceive calls HandleMessage for that extra, and HandleMessage calls gcmShowNotify.
 * gcmShowNotify posts a status-bar notification through NBarHelper only when another app is in
 * front, then passes the payload and the foreground flag to ToastManager.
 */
package util.c2dm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import util.toast.ToastManager;

/**
 * Parses the "briredex" push inline, then still forwards the same intent to GcmIntentService under a
 * wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	/**
	 * Set for each shown notification to 900 plus the payload's type, so a later push of the same
	 * type replaces the earlier notification.
	 */
	int notifyID=0;
	protected  Context mPContext=null;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("GcmBroadcastReceiver.java | onReceive","|=================|");
		Bundle extras = intent.getExtras();
		// Only the extra named "briredex" is handled; a failure while handling it is printed and the
		// loop goes on.
		for(String key: extras.keySet()) {
			Object value = extras.get(key);
			try{
				if(key.compareTo("briredex")==0){
					HandleMessage(context,value.toString());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		Log.i("GcmBroadcastReceiver.java | onReceive","|=================|");
		
		// The intent goes to the service even when no "briredex" extra was present.
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
	}

	/**
	 * Throws on bad Base64, bad JSON or a missing rcv_id; onReceive catches and prints these.
	 */
	private void HandleMessage(Context pContext, String data) throws Exception {

		mPContext=pContext;
		if(data == null) return;
		String mJson_GcmCode = new String(Base64.decode(data, Base64.DEFAULT));	
		JSONObject mJsonObject = new JSONObject(mJson_GcmCode);
		
		// With no stored user_id the default "" is compared, so only an rcv_id of "0" or an empty
		// rcv_id gets through.
		String userId = this.getStringForKey(mPContext, "user_id", "");
		
		String rcvId = mJsonObject.getString("rcv_id");
		
		if(userId.compareTo(rcvId)==0 || rcvId.compareTo("0") == 0) {
			 gcmShowNotify(mPContext,mJsonObject);
		}
	}
	
	//upref 저장
	protected void setStringForKey(Context pContext,String key, String value)
	{
		SharedPreferences settings = pContext.getSharedPreferences("Cocos2dxPrefsFile", pContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}
	protected String getStringForKey(Context pContext,String key, String defaultValue)
	{
		// Cocos2dxPrefsFile 과 동일한 이름 사용해야함.
		SharedPreferences settings = pContext.getSharedPreferences("Cocos2dxPrefsFile", pContext.MODE_PRIVATE);
		String value = settings.getString(key, defaultValue);
		return value;
	}
	
	public void gcmShowNotify(Context pContext,JSONObject jsonObject) throws Exception{
		
	     ComponentName topActivity;
	     ActivityManager activityManager = (ActivityManager)pContext.getSystemService(Context.ACTIVITY_SERVICE);
	     // Takes the top activity of the first task in the list; its package is compared with this
	     // app's to decide whether the app is in front.
	     topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
	     String pakageName = pContext.getPackageName();
	     boolean isActivityTop = topActivity.getPackageName().equals(pakageName);

	     // The notification is posted only when the app is not in front; the toast call below runs
	     // in both cases.
	     if(isActivityTop == false){
		     String msgTitle = jsonObject.getString("title");
		     String msgData = jsonObject.getString("alert");
			 NotificationManager notificationManager = (NotificationManager)pContext.getSystemService(pContext.NOTIFICATION_SERVICE);
		     Notification notification = NBarHelper.Create(pContext,msgTitle, msgData);
		     // Example: type 3 gives id 903. getInt throws if type is missing or not numeric,
		     // after the notification has already been built.
		     notifyID = 900 + jsonObject.getInt("type");
		     notificationManager.notify(notifyID,notification);
	     }
	     ToastManager.gcmShowToast(pContext,jsonObject,isActivityTop);
	}   
}

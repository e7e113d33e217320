/*
 * Bridges the native game layer to the Igaw analytics, commerce and LiveOps SDK classes through
 * static methods. Init must run first: it stores the activity, the handler and the version code in
 * static fields that every other method reads, starts the SDK, and registers a listener that saves
 * each push registration id. That id goes both to Cocos2dx storage and to PreferenceUtil, together
 * with the version code. setUserId, enablePushService, firstTimeExperience, retention and purchase
 * post their SDK call onto the stored handler, so the call runs on that handler's thread rather
 * than the caller's. Deep-link data from a LiveOps popup returns to native code through
 * nativeLivsOpsDeepLink.
 */
package gamecenter.jni;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;
import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.livepopup.LiveOpsDeepLinkEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;
import com.igaworks.liveops.pushservice.RegistrationIdEventListener;

import org.cocos2dx.cpp.PreferenceUtil;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class IgawJNI {
	/**
	 * Set by Init and read by the other methods; any call made before Init sees null here.
	 */
	private static Activity mainActivity;
	private static Handler mainHandler;
	private static int mAppVersionCode;
	
	/**
	 * Space key passed to showPopUp to choose which LiveOps popup space is displayed.
	 */
	private static final String POPUP_SPACEKEY		=	"popupspace";

	public static void Init(Activity activity, Handler handler, String gcmSenderID, int appVersionCode){
		mainHandler = handler;
		mainActivity = activity;
		mAppVersionCode = appVersionCode;
		
		// Reads the user id saved by the native layer. The empty default means none is stored, and
		// then setUserId is skipped.
		String userId = Cocos2dxHelper.getStringForKey("user_id", "");
		
		IgawCommon.startApplication(mainActivity);
		if(!"".equals(userId)) IgawCommon.setUserId(mainActivity, userId);
		
		IgawLiveOps.initialize(mainActivity, gcmSenderID);
		
		IgawLiveOps.setNotificationIconName(mainActivity.getApplicationContext(), "ic_launcher");
		
		IgawLiveOps.enableService(mainActivity, true);
		
		// The listener can fire after Init returns. It reads mainActivity and mAppVersionCode from
		// the static fields, so they must still be set when the id arrives.
		IgawLiveOps.setRegistrationIdEventListener(new RegistrationIdEventListener() {
			@Override
			public void onReceiveRegistrationId(String registrationId) {
				Log.d("GCM", "register " + registrationId);
				Cocos2dxHelper.setStringForKey("pushid", registrationId);
				PreferenceUtil.instance(mainActivity.getApplicationContext()).putRedId(registrationId);
				PreferenceUtil.instance(mainActivity.getApplicationContext()).putAppVersion(mAppVersionCode);
			}
		});
	}
	
	public static void onResume(){
		// Starts an analytics session each time the host activity resumes.
		IgawCommon.startSession(mainActivity);
		
		IgawLiveOps.resume(mainActivity);
	}
	
	public static void onPause(){
		IgawCommon.endSession();
		
		IgawLiveOps.resume(mainActivity);
	}
	
	public static void onDestroy(){
	}
	
	public static void setUserId(final String userID){
		mainHandler.post(new Runnable() {
			public void run() {
				IgawCommon.setUserId(mainActivity, userID);
			}
		});
	}
	
	public static void enablePushService(final boolean enable){
		
		mainHandler.post(new Runnable() {
			public void run() {
				// Stores the opt-in as the boolean targeting value promotion. The LiveOps service
				// itself stays enabled, as Init set it.
				IgawLiveOps.setTargetingData(mainActivity, "promotion", enable);
			}
		});
	}
	
	public static void firstTimeExperience(final String actionName){
		mainHandler.post(new Runnable() {
			public void run() {
				IgawAdbrix.firstTimeExperience(actionName);
			}
		});
	}
	
	public static void retention(final String actionName){
		mainHandler.post(new Runnable() {
			public void run() {
				IgawAdbrix.retention(actionName);
			}
		});
	}
	
	public static void purchase(
			final String orderId,
			final String productId,
			final String productName,
			final double price,
			final double discount,
			final int quantity,
			final String currency,
			final String category)
	{
		mainHandler.post(new Runnable() {
			public void run() {
				// Maps the three-letter code to the SDK enum. Any other code, e.g. EUR, falls back
				// to KRW, and a null currency throws NullPointerException on the handler thread.
				IgawCommerce.Currency coreCurrency;

				if(currency.equals("KRW"))
				{
					coreCurrency = IgawCommerce.Currency.KR_KRW;
				}
				else if(currency.equals("USD"))
				{
					coreCurrency = IgawCommerce.Currency.US_USD;
				}
				else if(currency.equals("JPY"))
				{
					coreCurrency = IgawCommerce.Currency.JP_JPY;
				}
				else
				{
					coreCurrency = IgawCommerce.Currency.KR_KRW;
				}
				
				// Reports a single product line with the given price, discount and quantity; the
				// payment method is always MobilePayment.
				IgawAdbrix.purchase(mainActivity, orderId,
						IgawCommerceProductModel.create(productId, productName, price, discount, quantity, coreCurrency, IgawCommerceProductCategoryModel.create(category), null),
						IgawCommerce.IgawPaymentMethod.MobilePayment);
			}
		});
	}
	
	public static void protectSessionTracking(){
		IgawCommon.protectSessionTracking(mainActivity);
	}
	
	public static void showPopup()
	{
		// Fetches popup resources, then shows the popup space in the callback whatever the result
		// flag says. When the user follows a deep link, all popups are dismissed before the data
		// is passed to native code.
		IgawLiveOps.requestPopupResource(mainActivity, new LiveOpsPopupResourceEventListener() {
			
			@Override
			public void onReceiveResource(boolean result) {
				Log.d("liveops", "isReceivePopupResource? :: " + result);
				IgawLiveOps.showPopUp(mainActivity, POPUP_SPACEKEY, new LiveOpsDeepLinkEventListener() {
					@Override
					public void onReceiveDeeplinkData(String deeplinkData) {
						Log.d("liveops", "LiveOpsPopUp DeepLinkData :::: " + deeplinkData);
						IgawLiveOps.destroyAllPopups();
						nativeLivsOpsDeepLink(deeplinkData);
					}
				});
			}
		});
	}
	
	public static void showOfferWall()
	{
		
	}

	
	public static void showEndingAd()
	{
		
	}
	
	private static int getAppVersionCode()
	{
		try {
		 
	        PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
	        return pInfo.versionCode;
		 
		}
		catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private static void success(JSONObject data) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", 1);
			json.put("data", data);
			nativeComplete(json.toString());
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	private static void fail() {
		JSONObject json = new JSONObject();
		try {
			json.put("status", 0);
			nativeComplete(json.toString());
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	public static native void nativeComplete(String json);
	/**
	 * Implemented on the native side; receives the raw deep-link string from showPopup's listener.
	 */
	public static native void nativeLivsOpsDeepLink(String data);
}

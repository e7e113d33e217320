/*
 * Native-facing device helpers backed by a stored Context and Handler, which Init must set before
 * any other call. Init also opens PushDB, deletes expired reminders and reschedules the stored
 * ones. It also watches layout changes of the game's GL view to estimate the on-screen keyboard
 * height. Local pushes are scheduled through IgawLiveOps and mirrored into PushDB so they can be
 * replayed on the next start. Other methods read network state, storage, app and device
 * identifiers and the Cocos2dxPrefsFile preferences, mostly returning strings as byte arrays.
 */
package jni;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.igaworks.liveops.IgawLiveOps;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import kr.co.briredex.ilh.kakao.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MyDeviceJNI {
    private static Context mainActivity;
    private static Handler mainHandler;
    /**
     * Last nonzero hidden height in pixels reported by the layout listener; stays 0 until one is
     * seen.
     */
    private static int keyboardH = 0;
    
    private static final String TAG = MyDeviceJNI.class.getCanonicalName();
    private static final String PROPERTY_DEVICE_UUID = "device_uuid";
    /**
     * PushDB.SetPush calls back into setLocalPush, which writes through this field, so it must be
     * assigned before SetPush runs.
     */
    private static PushDB db;
	public static void Init(Context context, Handler handler) {
		mainHandler = handler;

    	mainActivity = context;
    	// db is assigned before SetPush because SetPush calls setLocalPush, which uses db. Each
    	// replayed entry is queued for insert again and replaces its own row by id.
    	db = new PushDB(context);
    	db.RemoveOld();
    	db.SetPush();
        
        // The listener is installed only when the GL view exists at Init time; otherwise
        // keyboardHeight stays 0.
        if(Cocos2dxGLSurfaceView.getInstance() != null)
        {
	        Cocos2dxGLSurfaceView.getInstance().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	         
	            @Override
	            public void onGlobalLayout() {
	                Rect r = new Rect();
	                Cocos2dxGLSurfaceView.getInstance().getWindowVisibleDisplayFrame(r);
	
	                // the part of the root view not visible is taken as the keyboard height
	                int screenHeight = Cocos2dxGLSurfaceView.getInstance().getRootView().getHeight();
	                // Root height minus visible frame height. Example: root 1920 and a visible
	                // frame with top 0 and bottom 1200 give 720. With nothing hidden the
	                // difference is 0, which setKeyboardHeight ignores.
	                int heightDifference = screenHeight - (r.bottom - r.top);
	                
	                Log.d("CC2DX","Size: "+heightDifference);
	                setKeyboardHeight(heightDifference);
	            }
	
	        });
			
	    }
	}
	/**
	 * Returns 2 when mobile data is connected or connecting, else 1 for Wi-Fi, else 0, so mobile
	 * wins when both are up; a null NetworkInfo counts as not connected.
	 */
	public static int getNetworkState() {


        ConnectivityManager cm = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileConn = mobile == null ? false : mobile.isConnectedOrConnecting();

        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConn = wifi == null ? false : wifi.isConnectedOrConnecting();
        
        if (isMobileConn)
            return 2;
        else if (isWifiConn)
            return 1;
        else
            return 0;

    }
	public static void openUrl(final String url) {
        // Posted to the handler so the activity is started on the handler's thread, whichever
        // thread the native caller uses.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                mainActivity.startActivity(i);
            }
        });
    }
	 public static void call(String phoneNum) {
	        final String fNum = "tel:" + phoneNum;
	        mainHandler.post(new Runnable() {

	            @Override
	            public void run() {

	                // ACTION_CALL places the call directly instead of opening the dialer, and it
	                // needs the CALL_PHONE permission.
	                Intent callIntent = new Intent(Intent.ACTION_CALL);
	                callIntent.setData(Uri.parse(fNum));
	                mainActivity.startActivity(callIntent);
	            }
	        });
	    }
	 public static boolean isKeepScreenOn() {
	        if (Cocos2dxGLSurfaceView.getInstance() != null) {
	            // Reads the flag straight from the view without posting; returns false when the
	            // view does not exist.
	            return Cocos2dxGLSurfaceView.getInstance().getKeepScreenOn();
	        }
	        return false;
	    }
	 public static void setKeepScreenOn(final boolean flag) {
	        mainHandler.post(new Runnable() {

	            @Override
	            public void run() {
	                if (Cocos2dxGLSurfaceView.getInstance() != null) {
	                    Cocos2dxGLSurfaceView.getInstance().setKeepScreenOn(flag);
	                }
	            }
	        });
	    }
	 public static int keyboardHeight(){
		 return keyboardH;
	 }
	 public static void setKeyboardHeight(int val){
		 // Zero is ignored, so a closed keyboard keeps the last measured height for later queries.
		 if(val != 0)
			 keyboardH = val;
	 }
	 /**
	  * Free space on the data partition in whole MiB, truncated. Both factors are held as long
	  * before multiplying so large partitions cannot overflow int. Example: 4096-byte blocks ×
	  * 262,200 free = 1,073,971,200 bytes → 1024.
	  */
	 public static long getAvailableMemory() {
		    File path = Environment.getDataDirectory();
		    StatFs stat = new StatFs(path.getPath());
		    long blockSize = stat.getBlockSize();
		    long availableBlocks = stat.getAvailableBlocks();
		    long availableSize = blockSize * availableBlocks;

		    return (availableSize/1024)/1024;
	 
	 }
    public static void setLocalPush(int set, int type, long timeSec, String msg, String msgTitle) {
    	Log.d("LOCALPUSH", "set = " + set + " msg = " + msg + " timeSec = " + timeSec + " msgTitle = " + msgTitle);
    	// timeSec is absolute Unix time in seconds, and the library is given a delay instead.
    	// Example: now 1000 and timeSec 1600 give 600. A past time is neither scheduled nor
    	// stored; a time equal to now is scheduled with 0.
    	long nowTimeSec = System.currentTimeMillis()/1000;
    	long time = timeSec - nowTimeSec;
    	if (time >= 0) {
    		// set serves as both the IgawLiveOps event id and the pdata primary key, and
    		// unsetLocalPush cancels both by it.
    		IgawLiveOps.setNormalClientPushEvent( mainActivity, time, msg, set, false );
    		db.SetLocalPush(set, type, timeSec, msg, msgTitle);
    	}
    }
    public static void unsetLocalPush(int set) {
    	Log.d("LOCALPUSH", "unset = " + set);
    	IgawLiveOps.cancelClientPushEvent(mainActivity, set );
    	db.UnsetLocalPush(set);
    }
	public static String getUserID()
    {
        // Returns an empty string when no user_id has been saved.
        SharedPreferences settings = mainActivity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        return settings.getString("user_id", "");
    }
	public static byte[] getModel() {
		return Build.MODEL.getBytes();
	}

	public static byte[] getUUID() {
		UUID uuid;
		// The UUID is derived once and cached in preferences, so later calls return the same
		// value; when the key is absent, the empty default comes back and a new one is derived.
		String id = getStringForKey(mainActivity, PROPERTY_DEVICE_UUID, "");
		if (id != "") {
			uuid = UUID.fromString(id);
			Log.d(TAG, "Load - id:" + id + ", uuid:" + uuid);
		} else {
			// android_id 취득
			id = Settings.Secure.getString(mainActivity.getContentResolver(),Settings.Secure.ANDROID_ID);

			try {
				// Builds a name-based UUID from ANDROID_ID unless it equals this fixed value. In
				// that case it uses the telephony device id, or a random UUID when that is null.
				if (!"9774d56d682e549c".equals(id)) {
					// android_id로 유니크 UUID 작성
				  	uuid = UUID.nameUUIDFromBytes(id.getBytes("utf8"));
				  	Log.d(TAG, "Random - uuid:" + uuid);
				} else {
					// deviceId로 유니크 UUID 작성
					final String deviceId = ((TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					if (deviceId!= null)
						uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
				  	else
						uuid = UUID.randomUUID();
					Log.d(TAG, "Device - deviceId:" + deviceId + ", uuid:" + uuid);
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this wrap is not
				// expected to be reached.
				throw new RuntimeException(e);
			}
			
			// UUID 저장
			setStringForKey(mainActivity, PROPERTY_DEVICE_UUID,	uuid.toString());
		}
		return uuid.toString().getBytes();
	}
	/**
	 * Raw ANDROID_ID bytes, read fresh on every call, without the caching or fallback chain of
	 * getUUID.
	 */
	public static byte[] getDeviceId() {
		String id = Settings.Secure.getString(mainActivity.getContentResolver(),
	    		Settings.Secure.ANDROID_ID);
		return id.getBytes();
	}
	public static byte[] getAppName() {
		return mainActivity.getResources().getString(R.string.app_name).getBytes();
	}
	/**
	 * Returns null when the package lookup fails; getAppVersionCode returns 0 in the same case.
	 */
	public static byte[] getAppVersionName() {
		byte[] ret = null;
		try {
			PackageInfo i = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
			ret = i.versionName.getBytes();
		} catch (PackageManager.NameNotFoundException e) {
			//noop
		}
		return ret;
	}
	public static int getAppVersionCode() {
		int ret = 0;
		try {
			PackageInfo i = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
			ret = i.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			//noop
		}
		return ret;
	}
	public static int getDataVersion() {
		return 0;
	}

	public static int getMarketId() {
		return 0;
	}
	
	public static void showToast(String text) {
		Toast t = Toast.makeText(mainActivity, text, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
		t.show();
	}

    public static void purchase(int itemID, int count) {
		
	}
	
	public static byte[] getUncompletePurchaseList() {
		return "".getBytes();
	}

	public static void requestCompletePurchase(String purchaseData) {
		
	}

	public static boolean isConsumeAsyncEnd() {
		return true;
	}
	/**
	 * Writes synchronously with commit, so a following getStringForKey sees the new value.
	 */
	private static void setStringForKey(
			Context pContext, 
			String key,
            		String value) {
    		SharedPreferences settings = pContext.getSharedPreferences("Cocos2dxPrefsFile",Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString(key, value);
        ed.commit();
    }
    
    /**
     * Both helpers use the same Cocos2dxPrefsFile store as getUserID.
     */
    private static String getStringForKey( 
    		Context pContext, 
    		String key, 
    		String defaultValue) {
    		SharedPreferences settings = pContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    } 
}

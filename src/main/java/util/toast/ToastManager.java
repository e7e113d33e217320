package util.toast;

import android.content.Context;
import android.graphics.Color;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.briredex.ilh.kakao.R;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

import util.c2dm.PushJNI;

/**
 * Only showToast reuses mToast. Every other path builds a new Toast on each call.
 */
public class ToastManager {
	public static Toast mToast = null;
	
	/**
	 * Push Toast 
	 * 
	 * AppActivity.FLAG = true : Game Run
	 * AppActivity.FLAG = false : Game Off
	 * 
	 * type 9 : 4초 후 Game이 실행중이면 프로세스를 종료한다.
	 * 
	 * @param pContext
	 * @param jsonObject : JSON Data
	 * @param isActivityTop : Using Activity
	 * @throws Exception
	 */
	
	public static void gcmShowToast(Context pContext, JSONObject jsonObject ,Boolean isActivityTop) throws Exception{
	    // All four keys are required. A missing one throws before anything is forwarded or shown.
	    String gameTitle = jsonObject.getString("title");
	    String msgTitle = jsonObject.getString("msg_title");   
	    String msgData = jsonObject.getString("alert");
	    int type = jsonObject.getInt("type");       
	    
	    PowerManager pm = (PowerManager)pContext.getSystemService(Context.POWER_SERVICE);
	    boolean isScreenOn = pm.isScreenOn();

	    //실행중인 상태(AppActivity.FLAG == true)에서 Screen이 켜져있을 때 만
        // Push Data를 처리한다. 
	    if(AppActivity.FLAG && isScreenOn) {
	    	PushJNI.pushData(jsonObject);
	    }
	    
	    //Push Toast 처리 
	    Toast toast;
		// The game layout shows msg_title. The icon layout shows the game title instead. The body
		// is "alert" either way.
		if(isActivityTop) {
			// Game Toast
	    	toast = makeToast(pContext, msgTitle, msgData,true);
		}
	    	else {
			// System Toast
	    	toast = makeToast(pContext, gameTitle, msgData,false);	    	
		}
		
	    //Push Expection 처리 
	    switch(type) {
	    // FLAG is checked only after the wait, so the process survives if the game stopped
	    // meanwhile. An interrupted sleep skips the rest of the wait but still reaches the check.
	    // The toast below is shown at once, before any kill.
	    case 9: 
	        //kill Game 
	        new Thread(
	        new Runnable() {
	            @Override
	            public void run() {
	                try {
	                    Thread.sleep(4000);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	                if( AppActivity.FLAG ) {
	                    android.os.Process.killProcess(android.os.Process.myPid());
	                }
	            }})
	        .start();
	        break;
	    }
 	    	
	    toast.show();		    
	}
	
	/**
	 * Like gcmShowToast, but without forwarding to PushJNI and without the "type" handling, so
	 * "type" is not required.
	 */
	public static void localShowToast(Context pContext, JSONObject jsonObject ,Boolean isActivityTop) throws Exception {
	    String gameTitle = jsonObject.getString("title");
	    String msgTitle = jsonObject.getString("msg_title");   
	    String msgData = jsonObject.getString("alert");
	        
	    //Push Toast Make
	    Toast toast;
		if(isActivityTop) {
			// Game Toast
		    toast = makeToast(pContext, msgTitle, msgData,true);
		}
	    	else {
			// System Toast
	    	toast = makeToast(pContext, gameTitle, msgData,false);	    	
		}		   
	    toast.show();		    
	}
	
	/**
	 * Game Toast  
	 * 
	 * @param pContext
	 * @param title
	 * @param msg
	 */
	public static void showToast(Context pContext, String title, String msg) {	  
		// The first call fixes the context and colours. Later calls only swap the two texts, so
		// repeated toasts refresh one view instead of stacking.
		if( mToast == null) mToast = makeToast(pContext, title, msg,true);	
		else {
			//Update Toast  
			View toastView = mToast.getView();
			TextView mTitle = (TextView)toastView.findViewById(R.id.Toast_Title);
		    TextView mMsg = (TextView)toastView.findViewById(R.id.Toast_Message );
		    mTitle.setText(title);	      
		    mMsg.setText(msg); 	
		}
		//Show Toast  
        mToast.show();
    }
	
	/**
	 * Game Toast Achievement (업적)
	 * 
	 * @param pContext
	 * @param title
	 * @param msg
	 * @param achievementLevel
	 */
	public static void showAchievementToast(Context pContext, String title, String msg, int achievementLevel) {	    
	    Toast toast = makeAchievementToast(pContext, title, msg, achievementLevel);	    
	    //Show Toast 
	    toast.show();
    }
	
	/**
	 * Game Toast Make 
	 * 
	 * @param pContext
	 * @param title : Title Message
	 * @param msg   : Contents Message
	 * @param isActivityTop 
	 * @return
	 */
	
    private static Toast makeToast(Context pContext, String title, String msg, Boolean isActivityTop) {
	    LayoutInflater inflater = (LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View toastView;
	    
	    if(isActivityTop){
	    toastView = inflater.inflate(R.layout.toastview, null);
	    }
	    else {
	    toastView = inflater.inflate(R.layout.toastview_icon, null);    	
	    }
	    
	    // Only Toast_Layout becomes the toast view, so Toast_Title and Toast_Message must sit
	    // inside it. showToast looks them up again there.
	    LinearLayout mLayout = (LinearLayout)toastView.findViewById(R.id.Toast_Layout);
	    
	    // Game Icon 처리
		if(!isActivityTop){
		    ImageView mImage = (ImageView)toastView.findViewById(R.id.Toast_Icon);
		    mImage.setImageResource(R.drawable.icon);
		}
		
		// Toast Title Message 처리 
	    TextView mTitle = (TextView)toastView.findViewById(R.id.Toast_Title);
	    mTitle.setTextColor(Color.GREEN);
	    mTitle.setText(title);
	    
	    // Toase Contents Message 처리 
	    TextView mMsg = (TextView)toastView.findViewById(R.id.Toast_Message);
	    mMsg.setTextColor(Color.WHITE);
	    mMsg.setText(msg);
	    
	    // Toast Make
	    Toast toast = Toast.makeText(pContext, "Toast", Toast.LENGTH_SHORT);
	    toast.setView(mLayout);         
	    // Top-centre, offset 24 pixels down from the top edge.
	    toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 24); 
	    return toast;
	}
	
    /**
     * Game Toast Make(업적)
     * 
     * @param pContext
     * @param title : Title Message
     * @param msg   : Contents Message
     * @param achievementLevel
     * @return
     */
	private static Toast makeAchievementToast(Context pContext, String title, String msg, int achievementLevel) {
	    LayoutInflater inflater = (LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View toastView;
	    toastView = inflater.inflate(R.layout.toastview_achievement, null);   	  
	    LinearLayout mLayout = (LinearLayout)toastView.findViewById(R.id.Toast_Layout);	    
	    
		//Game Achievement Icon 처리
	    ImageView mstar = (ImageView)toastView.findViewById(R.id.Toast_Achievement);
	    // Levels outside 1 to 5 keep this default and show star_1.
	    int resourceStar = R.drawable.star_1;
	    
	    switch(achievementLevel) {
	    case 1 :
	    	resourceStar = R.drawable.star_1;
	    	break;
	    case 2 :
	    	resourceStar = R.drawable.star_2;
	    	break;
	    case 3 :
	    	resourceStar = R.drawable.star_3;
	    	break;
	    case 4 :
	    	resourceStar = R.drawable.star_4;
	    	break;
	    case 5 :
	    	resourceStar = R.drawable.star_5;
	    	break;
	    }
	    
	    mstar.setImageResource(resourceStar);   	  

		// Toast Title Message 처리 
	    TextView text_Title = (TextView)toastView.findViewById(R.id.Toast_Title);
	    text_Title.setText(title);
	    text_Title.setTextColor(Color.GREEN);

	    // Toase Contents Message 처리 
	    TextView text_Message = (TextView)toastView.findViewById(R.id.Toast_Message);
	    text_Message.setText(msg);
	    text_Message.setTextColor(Color.WHITE);
	    
	    // Toast Make
	    Toast toast = Toast.makeText(pContext, "Toast", Toast.LENGTH_SHORT);
	    toast.setView(mLayout);	    
	    toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 24); 
	    
	    return toast;
	}
	
	
}

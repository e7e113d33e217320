/*
 * Launches share sheets from a static entry point set up by Init, which must run first because
 * every method reads the stored activity and handler. The targeted methods (shareText, shareMail,
 * shareImage) ask the package manager, through the private getShare*Intent builders, which of a
 * fixed list of packages can handle a send of the given type. Each builder returns an intent
 * already aimed at that package, or null. The found intents are gathered into a list: the first
 * becomes the chooser's main intent and the rest its initial intents. The AllApp methods instead
 * hand one untargeted send intent to the system chooser.
 */
package gamecenter.jni;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareJNI {

	/**
	 * Set only by Init; used for package queries, building content URIs and starting choosers.
	 */
	private static Activity mainActivity;
    /**
     * Used only by the catch blocks of the targeted methods, which post the no-client toast to it
     * with zero delay rather than showing it inline.
     */
    private static Handler mainHandler;
    public static final String TAG = "ShareJNI";
    
    public static void Init(Activity activity, Handler handler){
    	mainActivity = activity;
        mainHandler = handler;
    }
    
    /**
     * Offers the text only to the four fixed packages below, in this order; absent ones are
     * skipped, so the list holds zero to four intents.
     */
    public static void shareText(String subject, String body){
    	Log.d(TAG,"shareText: " + subject + ", " + body);

    	List<Intent> targetShareIntents = new ArrayList<Intent>();
    	
	    //twitter
    	Intent twitterIntent = getShareTextIntent("com.twitter.android",subject,body);
	    if (twitterIntent != null) { 
	    	targetShareIntents.add(twitterIntent);  
	    }
	    
	    //line
	    Intent lineIntent = getShareTextIntent("jp.naver.line.android",subject,body);
	    if (lineIntent != null) { 
	    	targetShareIntents.add(lineIntent);  
	    }
	    //facebook
	    Intent facebookIntent = getShareTextIntent("com.facebook.katana",subject,body);
	    if (facebookIntent != null) { 
	    	targetShareIntents.add(facebookIntent);  
	    }
	    //instagram
	    Intent instagramIntent = getShareTextIntent("com.instagram.android",subject,body);
	    if (instagramIntent != null) { 
	    	targetShareIntents.add(instagramIntent);  
	    }	    
	    
	    try 
    	{ 
	    	
	    	// The first found intent becomes the chooser's own intent and is removed so it is not
	    	// listed twice. With an empty list, remove(0) throws IndexOutOfBoundsException, which
	    	// the catch below turns into the toast. Example: if only the second and fourth
	    	// packages resolve, the second is the main intent and the fourth goes into the initial
	    	// intents.
	    	Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share text"); 

		    // EXTRA_INITIAL_INTENTS takes a Parcelable array, so the remaining intents are
		    // converted; the array is empty when only one target was found.
		    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] { })); 
		    mainActivity.startActivity(chooserIntent);
    	} 
    	catch (Exception ex) 
    	{ 
    		// Also reached when startActivity fails; the toast runs on the handler's thread
    		// instead of the caller's.
    		mainHandler.postDelayed(new Runnable() {
                public void run() {
                	Toast.makeText(mainActivity, "There are no share clients installed.", Toast.LENGTH_SHORT).show();
                }
            }, 0);
    	} 
    }

    /**
     * At most two candidates: the fixed stock email package, then the mail package passed to
     * getShareMailIntent.
     */
    public static void shareMail(String mailTo, String subject, String body) 
    { 
    	Log.d(TAG,"shareMail: " + mailTo + ", " + subject+ ", " + body);
    	List<Intent> targetShareIntents = new ArrayList<Intent>();
    	//defalt mail
	    Intent defaltIntent = new Intent(Intent.ACTION_SEND);
	    defaltIntent.setType("message/rfc822");
	    defaltIntent.setPackage("com.android.email");
	    List<ResolveInfo> defaltApps = mainActivity.getPackageManager().queryIntentActivities(defaltIntent, 0);
	    // A null or an empty result both mean the package is absent, and the intent is then
	    // dropped.
	    if (defaltApps != null && !defaltApps.isEmpty()) { 
	    	defaltIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
	    	defaltIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    	defaltIntent.putExtra(Intent.EXTRA_TEXT, body);
	    	targetShareIntents.add(defaltIntent);  
	    }
    	//google mail
	    Intent gmailIntent = getShareMailIntent("com.google.android.gm",mailTo,subject,body);
	    if (gmailIntent != null) { 
	    	targetShareIntents.add(gmailIntent);  
	    }
	    try 
    	{ 
	    	
	    	// Same chooser build as in shareText; the stock email app, when present, comes first.
	    	Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share mail"); 

		    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] { })); 
		    mainActivity.startActivity(chooserIntent);
    	} 
    	catch (Exception ex) 
    	{ 
    		mainHandler.postDelayed(new Runnable() {
                public void run() {
                	Toast.makeText(mainActivity, "There are no share clients installed.", Toast.LENGTH_SHORT).show();
                }
            }, 0);
    	}
    }
    
    /**
     * Same flow as shareText but with image intents; each candidate builds its own content URI for
     * the file.
     */
    public static void shareImage(String imagePath, String subject, String body){
    	Log.d(TAG,"sendImage: "+imagePath +  ", " + subject+ ", " + body);
    	List<Intent> targetShareIntents = new ArrayList<Intent>();
	    //twitter
    	Intent twitterIntent = getShareImageIntent("com.twitter.android",imagePath,subject,body);
	    if (twitterIntent != null) { 
	    	targetShareIntents.add(twitterIntent);  
	    }
	    //line
	    Intent lineIntent = getShareImageIntent("jp.naver.line.android",imagePath,subject,body);
	    if (lineIntent != null) { 
	    	targetShareIntents.add(lineIntent);  
	    }
	    //facebook
	    Intent facebookIntent = getShareImageIntent("com.facebook.katana",imagePath,subject,body);
	    if (facebookIntent != null) { 
	    	targetShareIntents.add(facebookIntent);  
	    }
	    //instagram
	    Intent instagramIntent = getShareImageIntent("com.instagram.android",imagePath,subject,body);
	    if (instagramIntent != null) { 
	    	targetShareIntents.add(instagramIntent);  
	    }	    
	    try 
    	{ 
	    	
	    	Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share image"); 

		    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] { })); 
		    mainActivity.startActivity(chooserIntent);
    	} 
    	catch (Exception ex) 
    	{ 
    		mainHandler.postDelayed(new Runnable() {
                public void run() {
                	Toast.makeText(mainActivity, "There are no share clients installed.", Toast.LENGTH_SHORT).show();
                }
            }, 0);
    	} 

    }
    
    //all app
    public static void shareTextAllApp(String subject, String body){
    	// Leaves the choice to the system: every activity accepting text/plain is listed, and
    	// ActivityNotFoundException is the only failure caught, with the toast shown directly
    	// rather than posted.
    	Log.d(TAG,"shareTextAllApp: " + subject + ", " + body);
    	Intent sendIntent = new Intent();
    	sendIntent.setAction(Intent.ACTION_SEND);
    	sendIntent.setType("text/plain");
    	sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    	sendIntent.putExtra(Intent.EXTRA_TEXT, body);
    	try {  
    	    mainActivity.startActivity(Intent.createChooser(sendIntent, "Share text")); 
    	} catch (android.content.ActivityNotFoundException ex) {
    	    Toast.makeText(mainActivity,"There are no share clients installed.", Toast.LENGTH_SHORT).show();
    	}    }

    /**
     * The message/rfc822 type limits the chooser to activities declaring that type; EXTRA_EMAIL
     * takes an array even for a single address.
     */
    public static void shareMailAllApp(String mailTo, String subject, String body) 
    { 
    	Log.d(TAG,"shareMailAllApp: " + mailTo + ", " + subject + ", " + body);
    	Intent sendIntent = new Intent();
    	sendIntent.setAction(Intent.ACTION_SEND);
    	sendIntent.setType("message/rfc822");
    	sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo});
    	sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    	sendIntent.putExtra(Intent.EXTRA_TEXT, body);
    	try {  
    	    mainActivity.startActivity(Intent.createChooser(sendIntent, "Send mail")); 
    	} catch (android.content.ActivityNotFoundException ex) {
    	    Toast.makeText(mainActivity,"There are no email clients installed.", Toast.LENGTH_SHORT).show();
    	}
    }
    
    public static void shareImageAllApp(String imagePath, String subject, String body){
    	Log.d(TAG,"sendImageAllApp: "+imagePath +  ", " + subject+ ", " + body);
    	// The file must lie under a path configured for the provider registered with the authority
    	// package name plus ".fileprovider", or getUriForFile throws IllegalArgumentException,
    	// which is not caught in this method.
    	File imagefile = new File(imagePath);
        String authorities = mainActivity.getPackageName() + ".fileprovider";
        Uri imageUri = FileProvider.getUriForFile(mainActivity, authorities, imagefile);
    	Intent sendIntent = new Intent();

		sendIntent.setAction(Intent.ACTION_SEND);
	    // Grants the receiving app read access to the content URI, which it could not open
	    // otherwise; setFlags replaces any flags already set.
	    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    sendIntent.setType("image/*");
	    sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    	sendIntent.putExtra(Intent.EXTRA_TEXT, body);
    	try {  
    	    mainActivity.startActivity(Intent.createChooser(sendIntent, "Share image")); 
    	} catch (android.content.ActivityNotFoundException ex) {
    	    Toast.makeText(mainActivity,"There are no share clients installed.", Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Lists every activity accepting text/plain, then looks for one whose lowercased package name
     * equals packgename. The argument is compared as given, so it must already be lowercase. On a
     * match it fills subject and body and pins the intent to that package. With no match, or when
     * the query returns null, it returns null.
     */
    private static Intent getShareTextIntent(String packgename, String subject,String body)
    {	
    	boolean isInstalled = false;
    	Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
    	List<ResolveInfo> communications = mainActivity.getPackageManager().queryIntentActivities(intent, 0);
    	if (communications != null) { 
    		for (ResolveInfo c : communications) {
    			// The break keeps the first matching activity, but only its package is set, so the
    			// system still resolves which activity inside that package receives the intent.
    			if (c.activityInfo.packageName.toLowerCase().equals(packgename)) {
    				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    				intent.putExtra(Intent.EXTRA_TEXT, body);
    	    		intent.setPackage(c.activityInfo.packageName);
    	    		isInstalled = true;
    				break;
    			}
    		}
    		if (isInstalled == false) 
    			intent = null;
    	} 
    	else 
    		intent = null;

    	return intent;
    }
    
    /**
     * Same search as getShareTextIntent over message/rfc822 handlers, adding the recipient as a
     * one-element EXTRA_EMAIL array.
     */
    private static Intent getShareMailIntent(String packgename, String mailTo, String subject, String body) 
	{ 
		boolean isInstalled = false;
    	Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("message/rfc822");
    	List<ResolveInfo> communications = mainActivity.getPackageManager().queryIntentActivities(intent, 0);
    	if (communications != null) { 
    		for (ResolveInfo c : communications) {
    			if (c.activityInfo.packageName.toLowerCase().equals(packgename)) {
    				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
    				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    				intent.putExtra(Intent.EXTRA_TEXT, body);
    	    		intent.setPackage(c.activityInfo.packageName);
    	    		isInstalled = true;
    				break;
    			}
    		}
    		if (isInstalled == false) 
    			intent = null;
    	} 
    	else 
    		intent = null;

    	return intent;
    }
    
    private static Intent getShareImageIntent(String packgename, String filepath, String subject,String body)
    {	
    	boolean isInstalled = false;
    	Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("image/*");
    	List<ResolveInfo> communications = mainActivity.getPackageManager().queryIntentActivities(intent, 0);
    	if (communications != null) { 

	    	File imagefile = new File(filepath);
	        String authorities = mainActivity.getPackageName() + ".fileprovider";
	        Uri imageUri = FileProvider.getUriForFile(mainActivity, authorities, imagefile);
	        
    		for (ResolveInfo c : communications) {
    			if (c.activityInfo.packageName.toLowerCase().equals(packgename)) {
    				// Lets the chosen app read the content URI, which it could not reach through
    				// the plain file path.
    				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    				intent.putExtra(Intent.EXTRA_STREAM, imageUri);
    				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    				intent.putExtra(Intent.EXTRA_TEXT, body);
    	    		intent.setPackage(c.activityInfo.packageName);
    	    		isInstalled = true;
    				break;
    			}
    		}
    		if (isInstalled == false) 
    			intent = null;
    	} 
    	else 
    		intent = null;

    	return intent;
    }
 
}

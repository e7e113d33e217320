/*
 * Lets native code get a small square JPEG from the gallery or the camera, and receive its bytes
 * through nativeOnComplete, or nativeOnFail when any step fails. Init must run first, because
 * every step reads the static activity and handler. Each picker makes a fresh temp path and Uri. A
 * gallery image is scaled and written to that file, while a camera shot is written there by the
 * camera app. cropImage then asks a crop activity for a 160 by 160 square. The host activity must
 * forward onActivityResult and onRequestPermissionsResult, which move the flow along by request
 * code, and the temp file is deleted after either native callback.
 */
package gamecenter.jni;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import kr.co.briredex.ilh.kakao.R;

public class ImagePickerJNI {
	static final String TAG = "ImagePickerJNI";
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. A
	 * DIRECT_SEND_IMG result carries finished image bytes in its "img" extra.
	 */
	public static final int PICK_FROM_ALBUM = 1;
	public static final int PICK_FROM_CAMERA = 2;
	public static final int CROP_IMAGE = 3;
	public static final int DIRECT_SEND_IMG = 4;
	
	
	/**
	 * Request code for the storage permission prompt; onRequestPermissionsResult acts only on this
	 * code.
	 */
	private static final int MY_PERMISSION_REQUEST_STORAGE = 100;
	
	/**
	 * Set by Init: the activity starts every intent and opens content streams, and the handler
	 * runs every native callback and dialog.
	 */
	private static Activity mainActivity;	
	private static Handler mainHandler;
	/**
	 * Absolute path of the current temp JPEG. genTempFileName sets it, and onActivityResult and
	 * cleanUp read it, so a new pick replaces it.
	 */
	private static String tempFileName;
	/**
	 * Uri naming the same file for the camera and crop apps: a FileProvider content Uri from API
	 * 24, a file Uri before. cleanUp clears it but leaves tempFileName as it was.
	 */
	private static Uri tempFileUri;	
	/**
	 * Optional listener for the media scan of a camera photo; when it is null, a camera result
	 * goes straight to cropImage.
	 */
	private static MediaScannerConnection.OnScanCompletedListener scannerListener;
	
	/**
	 * Sends a broadcast carrying the url, data and mode extras through mainActivity. sendImg posts
	 * it to mainHandler once ImagePickerActivity.IsActive is true.
	 */
	public static  class CallGetPhoto implements Runnable
	{
		private String data;
		private String url;
		private int mode;
		
		public CallGetPhoto(String _url, String _data, int _mode)
		{
			url = _url;
			data = _data;
			mode = _mode;
		}
		@Override
		public void run()
		{
			Intent bc = new Intent("kr.co.briredex.getphoto");
			bc.putExtra("data", data);
			bc.putExtra("url", url);
			bc.putExtra("mode", mode);
			mainActivity.sendBroadcast(bc);
		}
	}

	
	/**
	 * Must run before any other method in this class.
	 */
	public static void Init(Activity _activity, Handler _handler, MediaScannerConnection.OnScanCompletedListener _scannerListener) {
		mainHandler = _handler;		
		mainActivity = _activity;		
		scannerListener = _scannerListener;
	}

	/**
	 * Implemented in native code. They receive the final JPEG bytes with their length, or a bare
	 * failure signal, and are only called from runnables posted to mainHandler.
	 */
	public native static void nativeOnComplete(byte[] data, int size);
	public native static void nativeOnFail();
	
	/**
	 * From API 23 storage access is a runtime permission, so it is checked first. On older
	 * versions it is granted at install, and the picker opens at once.
	 */
	public static void pickFromAlbum(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			interanlCheckPermission();
		} 
		else {
			internalPickFromAlbum();
		}
	}	
	
	/**
	 * If READ_EXTERNAL_STORAGE is missing, the system prompt is shown. The pick then resumes only
	 * when the host forwards the answer to onRequestPermissionsResult.
	 */
	private static void interanlCheckPermission(){
		Log.i(TAG, "CheckPermission : " + ContextCompat.checkSelfPermission(mainActivity,
				Manifest.permission.READ_EXTERNAL_STORAGE));

		if(ContextCompat.checkSelfPermission(mainActivity,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(mainActivity,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					MY_PERMISSION_REQUEST_STORAGE);
		}else {
			Log.e(TAG, "permission is already been granted.");
			internalPickFromAlbum();
		}
	}

	/**
	 * The temp path is made first so the result handler has a file to write the scaled image into.
	 * Then an ACTION_PICK chooser for any image type opens, titled with the photo string.
	 */
	private static void internalPickFromAlbum(){
		genTempFileName();
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		mainActivity.startActivityForResult(Intent.createChooser(intent, mainActivity.getResources().getString(R.string.photo)), PICK_FROM_ALBUM);
	}

	/**
	 * Forwarded from the host activity. For the storage request, every entry of grantResults must
	 * be granted for the pick to go on. An empty array leaves p true and so also continues.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		boolean p =true;

		switch (requestCode){
			case MY_PERMISSION_REQUEST_STORAGE : {
				for(int i=0; i<grantResults.length; i++){
					if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
						p=false;
						break;
					}
				}

				if(p){
					internalPickFromAlbum();
				}
				else{
					Log.d(TAG, "Permission always deny");
					// A non-cancelable dialog posted through the handler. Settings opens this
					// app's details page so storage can be allowed there; Ok only closes the
					// dialog.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(mainActivity)
									.setTitle("Notice")
									.setMessage("Storage permission denied. If you want to use it, you need to allow the permission directly in the settings.")
									.setNeutralButton("Settings", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
											intent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
											mainActivity.startActivity(intent);
										}
									})
									.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
										}
									})
									.setCancelable(false)
									.create()
									.show();
						}
					});
				}
			}
			break;
		}
	}

	/**
	 * Dispatches by request code. Each branch ends by starting the next step (crop or media scan)
	 * or by calling handleOnComplete or handleOnFail, which post to mainHandler.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == PICK_FROM_ALBUM){			
			if(resultCode == Activity.RESULT_OK && data != null){
				Uri srcURI = data.getData();
				// Some gallery apps return no Uri and put a Bitmap in the "data" extra instead. It
				// is scaled and written to the temp file just like a decoded Uri.
				if(srcURI == null){					
					Log.d(TAG, "RESULT_DATA_BITMAP");
					Bitmap srcImage = data.getParcelableExtra("data");
					
					if(srcImage != null){						
						try (FileOutputStream ostream = new FileOutputStream(new File(tempFileName))) {
							final int REQ_WIDTH = 1024;
							// Keeps the aspect ratio at a fixed width of 1024 using integer
							// division. For example, a 3000 by 2000 image gives 2000*1024/3000 =
							// 682 pixels high.
							int finalHeight = srcImage.getHeight() * REQ_WIDTH / srcImage.getWidth();					
							Bitmap tmp = Bitmap.createScaledBitmap(srcImage, REQ_WIDTH, finalHeight, true);
							// Written at JPEG quality 100 to tempFileName, the file that
							// tempFileUri names, so cropImage works on this scaled copy.
							tmp.compress(CompressFormat.JPEG, 100, ostream);
							ostream.close();						
							// Crop starts only after the stream is closed, so the crop app reads a
							// complete file.
							cropImage();							
						} 
						catch (Exception e) {
							Log.d(TAG, e.toString());
							handleOnFail();
						}
					} 
					else{						
						Log.d(TAG, "PICK FROM ALBUM FAIL + Bitmap is null");
						handleOnFail();
					}
				} 
				else{
					Log.d(TAG, "RESULT_DATA_URI");
					
					// Reads the picked Uri through the content resolver. If the stream does not
					// decode, decodeStream gives null, getHeight then throws, and the last catch
					// reports the failure.
					try (InputStream istream = mainActivity.getContentResolver().openInputStream(srcURI);
                         FileOutputStream ostream = new FileOutputStream(new File(tempFileName))) {
                        Bitmap srcImage = BitmapFactory.decodeStream(istream);
                        final int REQ_WIDTH = 1024;
                        int finalHeight = srcImage.getHeight() * REQ_WIDTH / srcImage.getWidth();                        
                        Bitmap tmp = Bitmap.createScaledBitmap(srcImage, REQ_WIDTH, finalHeight, true);
                        tmp.compress(CompressFormat.JPEG, 100, ostream);
                        istream.close();
                        ostream.close();						
                        cropImage();						
					} 
					catch (FileNotFoundException e) {
						Log.d(TAG, e.toString());
						handleOnFail();						
					}
					catch (IOException e) {
						Log.d(TAG, e.toString());
						handleOnFail();			
					}
					catch (Exception e) {
						Log.d(TAG, e.toString());
						handleOnFail();			
					}
				}						
			} 
			else{				
				Log.d(TAG, "PICK FROM ALBUM FAIL");
				handleOnFail();
			}
			
		} 
		else if(requestCode == PICK_FROM_CAMERA){			
			// The camera wrote to tempFileUri, given as EXTRA_OUTPUT, so the result Intent is not
			// read.
			if(resultCode != Activity.RESULT_OK){				
				Log.d(TAG, "PICK FROM CAMEAR FAIL");
				handleOnFail();
			}
			else {
				// With a listener, the photo is passed to the media scanner as image/jpeg and the
				// listener gets the scan result. Without one, cropping starts right away.
				if (scannerListener != null) {
                    String paths[] = {tempFileName};
                    String mimeTypes[] = {"image/jpeg"};
                    MediaScannerConnection.scanFile(mainActivity.getApplicationContext(), paths, mimeTypes, scannerListener);
                }
                else
                    cropImage();
			}
		}
		else if(requestCode == CROP_IMAGE){			
			// A cancelled crop, or one that returns no Intent, is reported as a failure.
			if(resultCode != Activity.RESULT_OK || data == null){				
				Log.d(TAG, "CROP IMAGE FAIL + "+resultCode);
				handleOnFail();								
			}
			else {
				Bitmap srcImage = null;

				// An inline Bitmap in the "data" extra, from the pre-API 24 return-data path, is
				// used first. Otherwise the image is read back from a returned Uri or from
				// tempFileUri.
				if(data.hasExtra("data")){					
					Log.d(TAG, "RESULT_DATA_EXTRA");
					srcImage = data.getParcelableExtra("data");
				}
				else {					
					Uri srcURI = data.getData();
					// From API 24 the crop wrote to tempFileUri, and it need not hand that Uri back.
					if (srcURI == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						srcURI = tempFileUri;
					if (srcURI != null) {					
						Log.d(TAG, "RESULT_DATA_URI");
						
						// A read error is only logged. srcImage stays null, and the check below
						// reports the failure.
						try {
							InputStream istream = mainActivity.getContentResolver().openInputStream(srcURI);
							srcImage = BitmapFactory.decodeStream(istream);
							istream.close();
						}
						catch(IOException e){
							Log.d(TAG, e.toString());
						}
						
						// The file at the Uri's path is deleted if it exists; cleanUp later
						// deletes tempFileName as well.
						File outputFile = new File(srcURI.getPath());
	                    if ( outputFile.exists() )  
	                    	outputFile.delete();	                    
					} 
					else{
						Log.d(TAG, "RESULT_DATA_?");
					}					
				}	
				
                if(srcImage == null){                	
                	Log.d(TAG, "CROP IMAGE FAIL + Bitmap is null");
					handleOnFail();						
                }
                else {					
					// The cropped Bitmap is encoded again as JPEG at quality 100 in memory. These
					// bytes, not the file, are what native code receives.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					if (srcImage.compress(CompressFormat.JPEG, 100, baos)){						
						final byte[] compressedData = baos.toByteArray();						
						handleOnComplete(compressedData, compressedData.length);
					}
					else{
						Log.d(TAG, "CROP IMAGE FAIL + Bitmap compress fail");						
						handleOnFail();						
					}
					// Closing a ByteArrayOutputStream has no effect; the catch exists only because
					// close declares IOException.
					try {
						baos.close();
					} catch (IOException e) {
						Log.d(TAG, "CLOSE " + e.toString());
					}					
				}
			}						
		}
		else if(requestCode == DIRECT_SEND_IMG){
			// The "img" bytes are passed to native code unchanged.
			if(resultCode == Activity.RESULT_OK&&data!=null)
			{
				byte[] dataBuffer;
				dataBuffer = data.getByteArrayExtra("img");
				handleOnComplete(dataBuffer,dataBuffer.length);
			}
			else
			{
				Log.d(TAG, "DIRECT SEND IMAGE FAIL + "+resultCode);
				handleOnFail();		
			}
		}
	}
	/**
	 * Resets ImagePickerActivity.count and starts that activity. A background thread then checks
	 * ImagePickerActivity.IsActive every 500 ms, and once it is true, the broadcast built from
	 * url, data and mode is posted to mainHandler. The thread keeps polling until the flag becomes
	 * true.
	 */
	public static void sendImg(String url, String data, int mode)
	{
        Log.d("DS","START DS");
		ImagePickerActivity.count = 0;
        Intent intent = new Intent(mainActivity, ImagePickerActivity.class);
        mainActivity.startActivity(intent);

		final CallGetPhoto callGetPhoto;
        callGetPhoto = new CallGetPhoto(url, data, mode);
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while(true)
				{
					if(ImagePickerActivity.IsActive) {  break;}
					else
					{
						try
						{
							Thread.sleep(500);//0.5 sec
						}
						catch(InterruptedException e){}

					}
				}
				mainHandler.post(callGetPhoto);
				Log.d("DS","Send Broadcast");
			}
		});
		thread.start();


	}
	/**
	 * Both getters return the current temp values, which change on every genTempFileName call.
	 */
	public static String getTempFileName()
	{
		return tempFileName;
	}
	public static Uri getTempFileUri()
	{
		return tempFileUri;
	}
	/**
	 * The capture app writes the full photo to tempFileUri through EXTRA_OUTPUT. Its result is
	 * handled in the PICK_FROM_CAMERA branch.
	 */
	public static void pickFromCamera(){		
		genTempFileName();
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
        mainActivity.startActivityForResult(Intent.createChooser(intent, mainActivity.getResources().getString(R.string.photo)), PICK_FROM_CAMERA);
	}
	
	/**
	 * Asks an app that handles the crop action to cut the temp image to a 160 by 160 square at a
	 * 1:1 aspect. The result comes back under CROP_IMAGE.
	 */
	public static void cropImage(){		
		// From API 24 tempFileUri is a content Uri. Read and write grants go to the first activity
		// that resolves the intent, and the crop writes JPEG output back to the same Uri instead
		// of returning data.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			mainActivity.grantUriPermission("com.android.camera", tempFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			
			// crop the image to 160*160
			Intent intent = new Intent( "com.android.camera.action.CROP");
			intent.setDataAndType(tempFileUri, "image/*");

			List<ResolveInfo> list = mainActivity.getPackageManager().queryIntentActivities(intent, 0);
			if (!list.isEmpty())
				mainActivity.grantUriPermission(
						list.get(0).activityInfo.packageName, tempFileUri,
						Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			int size = list.size();

			// With no handler a toast is shown and native is told of the failure.
			if (size == 0) {
				Toast.makeText(mainActivity, "Canceled.",
						Toast.LENGTH_SHORT).show();
				handleOnFail();
			} else {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				intent.putExtra("crop", "true");
				intent.putExtra("outputX", 160);
				intent.putExtra("outputY", 160);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("scale", true);

				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

				// The copy is started with its component set to the first resolved activity, the
				// same package that got the Uri grant, so no chooser is shown.
				Intent i = new Intent(intent);

				ResolveInfo res = list.get(0);

				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				mainActivity.grantUriPermission(res.activityInfo.packageName, tempFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

				mainActivity.startActivityForResult(i, CROP_IMAGE);
			}
		}
		else {
			// Before API 24 tempFileUri is a file Uri that needs no grant. With return-data true,
			// the crop app puts the Bitmap in the result's "data" extra, and a chooser lets the
			// user pick the app.
			Intent intent = new Intent();
			intent.setDataAndType(tempFileUri, "image/*");
			intent.putExtra("outputX", 160);
			intent.putExtra("outputY", 160);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			intent.putExtra("crop", "true");
			intent.setAction("com.android.camera.action.CROP");
			mainActivity.startActivityForResult(Intent.createChooser(intent, mainActivity.getResources().getString(R.string.photo)), CROP_IMAGE);
		}
	}
	
	/**
	 * Runs after every native callback. It deletes the temp file if present, then clears
	 * tempFileUri. When no temp name was ever made, it returns before clearing the Uri.
	 */
	public static void cleanUp(){
		try {
            if(tempFileName == null)
            {
                Log.d("DS", "cleanup1 = nofile");
                return;
            }
        File outputFile = new File(tempFileName);
	    if (outputFile.exists() && outputFile.delete()   )
			Log.d("IMAGEPICKER", "IMAGEPICKER - CLEANUP");
		}
        catch(Exception e)
        {
            Log.d("DS", "cleanup1 = " + e.toString());
        }
		tempFileUri = null;
	}
	
	private static void genTempFileName(){
		// Builds a unique name from the current time in milliseconds under the app's external
		// files folder, giving a path ending in tmp_<millis>.jpg.
		tempFileName = mainActivity.getExternalFilesDir(null).getAbsolutePath() + "/tmp_" + String.valueOf(System.currentTimeMillis() + ".jpg"); 
		// From API 24 a file Uri cannot be handed to other apps, so the Uri comes from
		// FileProvider under the app's provider authority.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			tempFileUri = FileProvider.getUriForFile(mainActivity,
					"kr.co.briredex.ilh.kakao.fileprovider", new File(tempFileName));
		} else {
			tempFileUri = Uri.fromFile(new File(tempFileName));
		}
		Log.d(TAG, "TEMPFILENAME "+tempFileName);
	}
	
	/**
	 * Posting makes native code run on the handler's thread, and cleanUp deletes the temp file
	 * only after native code has taken the bytes.
	 */
	public static void handleOnComplete(final byte[] data, final int len){		
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				nativeOnComplete(data, len);				
				cleanUp();
			}
		});
	}
	
	/**
	 * Same posting order as handleOnComplete: native code is told first, then the temp file is
	 * removed.
	 */
	public static void handleOnFail(){		
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				nativeOnFail();				
                cleanUp();

			}
		});
	}
}

/*
 * Lets the user pick a gallery image or take a camera photo, crops it to 130 by 130, uploads it as
 * Base64 PNG inside a JSON post, and hands the PNG bytes to native code. The flow starts when a
 * broadcast arrives while the activity is resumed: the receiver stores the user data and upload
 * URL, makes a temp file path, and launches the album or camera chooser. onActivityResult then
 * runs the steps in order: copy or scan the image, crop, compress and post through HttpJob.
 * MyHandler ends the flow with successWithImg or fail. Static fields carry state between steps,
 * and each setter also writes it to the photo SharedPreferences, so the getters reload it when a
 * static is null; cleanUp clears both stores.
 */
package gamecenter.jni;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import kr.co.briredex.ilh.kakao.Manifest;
import kr.co.briredex.ilh.kakao.R;

import org.json.JSONException;
import org.json.JSONObject;

import util.http.HttpJob;
import util.http.KBase64;

public class ImagePickerActivity extends Activity implements
		MediaScannerConnection.OnScanCompletedListener {

	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean IsActive = false;

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them.
	 */
	public static final int PICK_FROM_ALBUM = 11;
	public static final int PICK_FROM_CAMERA = 12;
	public static final int CROP_IMAGE = 13;

	/**
	 * Static, so the values outlive an activity instance within the process; each has a matching
	 * key in the photo preferences as a second copy.
	 */
	private static String userdata;
	private static String url;
	private static String tempFileName;
	private static Uri tempFileUri;
	/**
	 * PNG bytes of the cropped image, set just before upload. If successWithImg finds it null, the
	 * Base64 copy in gc_photo_data is decoded instead.
	 */
	private static byte[] img;

	public static int count = 0;

	/**
	 * Registered only between onResume and onStop. The data extra is a JSON object string that
	 * later gets the photo added, and url is the POST target. Mode 0 opens the album and mode 1
	 * the camera; any other or missing mode (default -1) only logs.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("DS", "receive");

			setUserData(intent.getStringExtra("data"));
			setUrl(intent.getStringExtra("url"));

			// Each request gets a new path, built from the current time in milliseconds, so the
			// file of an earlier request is not reused.
			genTempFileName();

			int mode = intent.getIntExtra("mode", -1);

			Log.d("DS", "user data = " + userdata);
			Log.d("DS", "url = " + url);
			Log.d("DS", "mode = " + mode);

			if (mode == 0) {
				Intent intent_ = new Intent();
				intent_.setType("image/*");
				intent_.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent_,
						getResources().getString(R.string.photo)),
						PICK_FROM_ALBUM);
				Log.d("DS", "start pick from album");
			} else if (mode == 1) {
				Intent intent_ = new Intent();
				intent_.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its image to the temp file, and the result intent may then be
				// null; onActivityResult handles that case by scanning the file.
				intent_.putExtra(MediaStore.EXTRA_OUTPUT, getTempFileUri());
				startActivityForResult(
						Intent.createChooser(intent_,
								getResources().getString(R.string.photo)),
						PICK_FROM_CAMERA);
				Log.d("DS", "start pick from cam");
			} else {
				Log.d("DS", "not mode -1");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.d("DS", "create");

		IsActive = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		IsActive = false;

		Log.d("DS", "destory");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("DS", "resume");

		Log.d("DS", "register receiver");

		// Registered on every resume and removed in onStop, so requests are handled only while the
		// activity is started.
		IntentFilter intentFilter = new IntentFilter("kr.co.briredex.getphoto");

		// Only this app, signed with its key, may send the upload address and user data.
		registerReceiver(receiver, intentFilter, Manifest.permission.GET_PHOTO, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("DS", "pause");
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.d("DS", "stop");

		Log.d("DS", "unregister receiver");
		// Undoes the registration made in onResume. While the chooser or crop screen covers this
		// activity, no new request broadcasts are handled.
		unregisterReceiver(receiver);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Log.d("DS", "config changed");

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The album content is copied into this app's temp file so the crop step can work on a
		// file URI. A null URI, a missing file or any stream error ends in fail().
		if (requestCode == PICK_FROM_ALBUM) {
			Log.d("DS", "AR - PICK FROM ALBUM");

			if (resultCode == RESULT_OK && data != null) {
				try {
					Uri originalUri = data.getData();
					if (originalUri != null) {
						Log.d("DS", "1");

						InputStream is = getContentResolver().openInputStream(
								originalUri);

						Log.d("DS", "11 " + getTempFileName());
						FileOutputStream fos = new FileOutputStream(new File(
								getTempFileName()));
						Log.d("DS", "2");

						int size = -1;
						byte[] buffer = new byte[1024];
						// Copies in 1024-byte chunks until read returns -1.
						while ((size = is.read(buffer)) != -1) {
							fos.write(buffer, 0, size);
						}

						is.close();
						fos.close();

						Log.d("DS", "3");

						// Crop request: a square 1:1 crop scaled to 130x130. return-data asks for
						// the bitmap in the result extras, which the CROP_IMAGE branch reads from
						// the data extra.
						Intent intent = new Intent();
						intent.setDataAndType(getTempFileUri(), "image/*");
						intent.putExtra("outputX", 130);
						intent.putExtra("outputY", 130);
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("scale", true);
						intent.putExtra("return-data", true);
						intent.putExtra("crop", "true");
						intent.setAction("com.android.camera.action.CROP");

						Log.d("DS", "4");
						startActivityForResult(
								Intent.createChooser(intent,
										getResources().getString(R.string.photo)),
								CROP_IMAGE);
						Log.d("DS", "start crop");
					} else {
						Log.d("DS", "DS - PICK FROM ALBUM URL");
						fail();
					}
				} catch (FileNotFoundException ff) {
					Log.d("DS", "DS - PICK FROM ALBUM FF " + ff.toString());
					fail();
				} catch (IOException ioe) {
					Log.d("DS", "DS - PICK FROM ALBUM IO " + ioe.toString());
					fail();
				} catch (Exception e) {
					Log.d("DS", "DS - PICK FROM ALBUM E " + e.toString());
					fail();
				}
			} else {
				Log.d("DS", "DS - PICK FROM ALBUM NULL + " + resultCode);
				fail();
			}
		} else if (requestCode == PICK_FROM_CAMERA) {
			if (resultCode == RESULT_OK) {

				// With EXTRA_OUTPUT set, the camera may return no intent. The temp file is then
				// scanned first, and onScanCompleted launches the crop.
				if (data == null) {
					MediaScannerConnection.scanFile(getApplicationContext(),
							new String[] { getTempFileName() },
							new String[] { "image/jpeg" }, this);
				} else {
					// A non-null result still crops the temp file written through EXTRA_OUTPUT,
					// not the data in the returned intent.
					Intent intent = new Intent();
					intent.setDataAndType(getTempFileUri(), "image/*");
					intent.putExtra("outputX", 130);
					intent.putExtra("outputY", 130);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", true);
					intent.putExtra("crop", "true");
					intent.setAction("com.android.camera.action.CROP");

					startActivityForResult(
							Intent.createChooser(intent,
									getResources().getString(R.string.photo)),
							CROP_IMAGE);
				}
			} else {
				Log.d("DS", "DS - PICK FROM CAMEAR FAIL");
				fail();
			}
		} else if (requestCode == CROP_IMAGE) {
			Log.d("DS", "AR - Crop Image");
			if (resultCode == RESULT_OK && data != null) {
				// A crop app that does not honour return-data leaves this null, which ends in
				// fail().
				Bitmap bitmap = data.getParcelableExtra("data");

				if (bitmap == null) {
					Log.d("DS", "DS - CROP IMAGE FAIL NO DATAS");
					fail();
				} else {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)) {
						img = baos.toByteArray();
						Log.d("DS", "DS SEND");

						try {
							// The Base64 string is saved under gc_photo_data before posting, so
							// successWithImg can restore the bytes if img is null when the HTTP
							// result arrives.
							String imgStr = Base64.encodeToString(
									img, Base64.DEFAULT);

							SharedPreferences settings = getSharedPreferences(
									"photo", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("gc_photo_data", imgStr);
							editor.commit();

							// userdata must be a JSON object string; a malformed value throws
							// JSONException and ends in fail(). The photo is added under the key
							// photo, and the whole JSON text is passed through KBase64.encode
							// before posting.
							JSONObject postData = new JSONObject(getUserData());
							postData.put("photo", imgStr);

							// The outcome returns through handler: HTTP_SUCCESS leads to
							// successWithImg, any other what to fail.
							new HttpJob(getUrl(), "", KBase64.encode(postData
									.toString()), "post", handler).start();
						} catch (JSONException e) {
							Log.d("DS", "JSON EX");

							fail();
						}

					} else {
						Log.d("DS", "DS COMPRESS");
						fail();
					}

					// Reached after both a successful and a failed compress, so the stream is
					// closed either way.
					try {
						baos.close();
					} catch (IOException e) {
						Log.d("DS", "DS CLOSE " + e.toString());
					}
				}
			} else {
				Log.d("DS", "DS - CROP IMAGE FAIL + " + resultCode);
				fail();
			}
		}
	}

	/**
	 * Deletes the temp file, clears all saved state, and finishes with RESULT_CANCELED. Native
	 * code is not called on this path.
	 */
	public void fail() {
		cleanUp();

		setResult(RESULT_CANCELED);

		finish();
	}

	public void successWithImg() {
		if (img == null) {
			SharedPreferences pref = getSharedPreferences("photo", MODE_PRIVATE);

			String imgStr = pref.getString("gc_photo_data", "");

			img = Base64.decode(imgStr, Base64.DEFAULT);

			Log.d("DS", "success but img null so get from pref + " + imgStr);
		}

		success(img);
	}

	/**
	 * Repeats the preference fallback in case successWithImg's restore still left null. Exceptions
	 * from handleOnComplete are only logged, and cleanUp and finish still run.
	 */
	private void success(byte[] imgData) {
		if (imgData == null) {
			Log.d("DS", "null again.....");

			SharedPreferences pref = getSharedPreferences("photo", MODE_PRIVATE);
			String imgStr = pref.getString("gc_photo_data", "");
			imgData = Base64.decode(imgStr, Base64.DEFAULT);
		}

		try {
			ImagePickerJNI.handleOnComplete(imgData, imgData.length);
		} catch (Exception e) {
			Log.d("DS", "comp error " + e.toString());
		}

		cleanUp();

		finish();
	}

	/**
	 * Runs on both success and failure. It clears every key in the photo preferences and nulls the
	 * temp name and URI, so the getters cannot reload the old path; userdata, url and img keep
	 * their values.
	 */
	private void cleanUp() {
		// clean up temp file
		try {
			File f = new File(getTempFileName());
			if (f.exists() && f.delete())
				Log.d("DS", "DS - CLEANUP");
		} catch (Exception e) {
			Log.d("DS", "cleanup - " + e.toString());
		}

		SharedPreferences settings = getSharedPreferences("photo", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("gc_photo_tempname", "");
		editor.putString("gc_photo_user_data", "");
		editor.putString("gc_photo_url", "");
		editor.putString("gc_photo_data", "");
		editor.commit();

		tempFileName = null;
		tempFileUri = null;
	}

	private void genTempFileName() {
		// Path is the external storage root plus tmp_ and the millisecond count.
		tempFileName = Environment.getExternalStorageDirectory() + "/tmp_"
				+ String.valueOf(System.currentTimeMillis());

		// SAVE status.
		SharedPreferences settings = getSharedPreferences("photo", MODE_PRIVATE);
		// commit writes synchronously, so the path is stored before the camera or chooser starts.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("gc_photo_tempname", tempFileName);
		editor.commit();

		tempFileUri = Uri.fromFile(new File(tempFileName));

		Log.d("DS", "dest " + tempFileName);
	}

	/**
	 * Reloads from preferences only when the static is null, e.g. after the process was recreated
	 * during the camera step.
	 */
	private String getTempFileName() {
		if (tempFileName == null) {
			SharedPreferences settings = getSharedPreferences("photo", MODE_PRIVATE);
			tempFileName = settings.getString("gc_photo_tempname", "");
		}

		return tempFileName;
	}

	/**
	 * Built from getTempFileName, so it follows the same reload rule and is cached until cleanUp.
	 */
	private Uri getTempFileUri() {
		if (tempFileUri == null) {
			tempFileUri = Uri.fromFile(new File(getTempFileName()));
		}

		return tempFileUri;
	}

	/**
	 * Each setter writes both the static field and the photo preferences. The getters below read
	 * the preferences only when the static is null.
	 */
	private void setUserData(String text) {
		userdata = text;

		SharedPreferences settings = getSharedPreferences("photo", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("gc_photo_user_data", userdata);
		editor.commit();
	}

	private String getUserData() {
		if (userdata == null) {
			SharedPreferences settings = getSharedPreferences("photo", MODE_PRIVATE);
			userdata = settings.getString("gc_photo_user_data", "");
		}

		return userdata;
	}

	private void setUrl(String text) {
		url = text;

		SharedPreferences settings = getSharedPreferences("photo", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("gc_photo_url", url);
		editor.commit();
	}

	private String getUrl() {
		if (url == null) {
			SharedPreferences settings = getSharedPreferences("photo", MODE_PRIVATE);
			url = settings.getString("gc_photo_url", "");
		}

		return url;
	}

	private final Handler handler = new MyHandler(this);

	/**
	 * Holds the activity through a WeakReference, so a pending HTTP message does not keep a
	 * finished activity alive. If the activity is gone, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ImagePickerActivity> activity;

		public MyHandler(ImagePickerActivity a) {
			activity = new WeakReference<ImagePickerActivity>(a);
		}

		@Override
		public void handleMessage(Message msg) {
			ImagePickerActivity a = activity.get();

			if (a != null) {
				if (msg.what == HttpJob.HTTP_SUCCESS) {
					Log.d("DS", "Send SUCCESS");
					a.successWithImg();
				} else {
					Log.d("DS", "Send FAIL");
					a.fail();
				}
			}
		}
	}
	
	/**
	 * Called after the camera file is scanned. Both branches start the same crop on the temp file
	 * URI; the scanned uri is used only to log its real path.
	 */
	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (uri != null) {
			Log.d("DS", "scan complete - " + getRealPathFromURI(this, uri));

			Intent intent = new Intent();
			intent.setDataAndType(getTempFileUri(), "image/*");
			intent.putExtra("outputX", 130);
			intent.putExtra("outputY", 130);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			intent.putExtra("crop", "true");
			intent.setAction("com.android.camera.action.CROP");

			startActivityForResult(
					Intent.createChooser(intent,
							getResources().getString(R.string.photo)),
					CROP_IMAGE);
			Log.d("DS", "start crop");
		} else {
			Log.d("DS", "scan failed");

			Intent intent = new Intent();
			intent.setDataAndType(getTempFileUri(), "image/*");
			intent.putExtra("outputX", 130);
			intent.putExtra("outputY", 130);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			intent.putExtra("crop", "true");
			intent.setAction("com.android.camera.action.CROP");

			startActivityForResult(
					Intent.createChooser(intent,
							getResources().getString(R.string.photo)),
					CROP_IMAGE);
			Log.d("DS", "start crop");
		}
	}
	
	private Uri getLastPictcure(){
		String[] projection = {  
				MediaStore.Images.Thumbnails._ID, // The columns we want  
				MediaStore.Images.Thumbnails.IMAGE_ID,  
				MediaStore.Images.Thumbnails.KIND,  
				MediaStore.Images.Thumbnails.DATA}; 
		String selection = MediaStore.Images.Thumbnails.KIND + "=" + // Select only mini's  
				MediaStore.Images.Thumbnails.MINI_KIND;  
		String sort = MediaStore.Images.Thumbnails._ID + " DESC";

		// Queries all thumbnails, newest first, and takes the first row
		Cursor myCursor = this.managedQuery(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection, null, sort);  

		long imageId = 0l;  
		long thumbnailImageId = 0l;  
		
		try{  
			myCursor.moveToFirst();  
			imageId = myCursor.getLong(myCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID));  
			thumbnailImageId = myCursor.getLong(myCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID));  
			myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));  
		} finally{  
			myCursor.close();
		}  

		String[] largeFileProjection = {  
				MediaStore.Images.ImageColumns._ID,  
				MediaStore.Images.ImageColumns.DATA  
		};  

		String largeFileSort = MediaStore.Images.ImageColumns._ID + " DESC";  
		myCursor = this.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, largeFileProjection, null, null, largeFileSort);  

		try{  
			myCursor.moveToFirst();  

			myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));  
		} finally{  
			myCursor.close();
		}  
		Uri uriLargeImage = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));  
		Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, String.valueOf(thumbnailImageId));  

        return uriLargeImage;
	}
	
    /**
     * Queries the DATA column for a content URI and returns the first row's value. The finally
     * block closes the cursor whenever the query returned one.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try { 
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

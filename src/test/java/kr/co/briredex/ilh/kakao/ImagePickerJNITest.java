/*
 * Follows image picking from the native call to the native result. ImagePickerJNI starts an album
 * or camera chooser for result, scales the picked photo into a temp file, and starts a crop screen
 * on it. The cropped bytes then reach native code with nativeOnComplete, or nativeOnFail when a
 * step fails. beforeStart seeds the content resolver with a 2000x1000 PNG at PHOTO and registers a
 * crop activity. Each step's result is fed back through callOnActivityResult or onScanCompleted in
 * the order real screens would deliver it, and storage permission is requested with code 100 when
 * not yet granted. The last test covers sendImg, which runs ImagePickerActivity and also uploads
 * the photo to a GameServer.
 */
package kr.co.briredex.ilh.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import gamecenter.jni.ImagePickerActivity;
import gamecenter.jni.ImagePickerJNI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

public class ImagePickerJNITest extends GameTest {
    /**
     * The content Uri the seeded photo is registered under; album results hand it back as their
     * data.
     */
    private static final Uri PHOTO = Uri.parse("content://media/external/images/media/1");
    /**
     * The crop activity registered in beforeStart; removing it leaves nothing to handle CROP, so
     * that step fails.
     */
    private static final ComponentName CROPPER = new ComponentName("com.android.camera", "com.android.camera.CropImage");
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The gallery holds a 2000x1000 photo at PHOTO, and a crop screen is installed.
     */
    @Override
    protected void beforeStart() {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        shadowOf(app.getContentResolver()).registerInputStream(PHOTO, new ByteArrayInputStream(photo.toByteArray()));

        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        try {
            crop.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        // CROPPER is added first so the filter has an activity to attach to; together they let a
        // CROP intent for an image resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(CROPPER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(CROPPER, crop);
    }

    /**
     * Fails unless the next activity started for result used the expected code, so calls must
     * follow the order in which screens were started.
     */
    private static ShadowActivity.IntentForResult nextStartedForResult(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /**
     * From API 24 the crop screen writes its 160x160 image into the Uri it was given.
     */
    private void cropInto(Uri output) throws Exception {
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The result of a crop screen that hands back the bitmap itself under data instead of writing
     * to a Uri.
     */
    private static Intent croppedImage() {
        return new Intent().putExtra("data", Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void albumPhotoIsScaledCroppedAndSentAsJpeg() throws Exception {
        // Granted up front so that pickFromAlbum opens the chooser without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ImagePickerJNI.pickFromAlbum();
        Intent chooser = nextStartedForResult(activity, ImagePickerJNI.PICK_FROM_ALBUM).intent;
        // The chooser wraps an ACTION_PICK intent as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        shadowOf(activity).callOnActivityResult(ImagePickerJNI.PICK_FROM_ALBUM, Activity.RESULT_OK, new Intent().setData(PHOTO));
        // The 2000x1000 photo is scaled to 1024 wide, keeping its 2:1 ratio, so it is 512 high; it
        // is written to the temp file before the crop screen starts.
        Bitmap scaled = BitmapFactory.decodeFile(ImagePickerJNI.getTempFileName());
        assertEquals(1024, scaled.getWidth());
        assertEquals(512, scaled.getHeight());
        Intent crop = nextStartedForResult(activity, ImagePickerJNI.CROP_IMAGE).intent;
        assertEquals("com.android.camera", crop.getComponent().getPackageName());
        // The crop screen reads the temp file's Uri and writes into the EXTRA_OUTPUT Uri it is
        // given.
        assertEquals(ImagePickerJNI.getTempFileUri(), crop.getData());

        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        cropInto(output);
        shadowOf(activity).callOnActivityResult(ImagePickerJNI.CROP_IMAGE, Activity.RESULT_OK, new Intent().setData(output));
        idle();

        assertTrue(lastMessage(), lastMessage().startsWith("ImagePickerJNI.nativeOnComplete "));
        // 0xFF 0xD8 opens every JPEG, so native code receives the crop re-encoded as JPEG at its
        // 160 px width.
        assertEquals((byte) 0xFF, NativeGame.image[0]);
        assertEquals((byte) 0xD8, NativeGame.image[1]);
        assertEquals(160, BitmapFactory.decodeByteArray(NativeGame.image, 0, NativeGame.image.length).getWidth());
    }

    @Test
    public void storagePermissionDenialShowsTheSettingsDialogAndGrantOpensThePicker() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        ImagePickerJNI.pickFromAlbum();
        // Without the permission, the picker asks for it with request code 100 instead of opening
        // the album.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Storage permission denied."));
        // Dropping earlier starts makes the next started activity the one opened by the dialog's
        // neutral button.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's own details page.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // A later grant under the same code opens the album chooser straight away.
        activity.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        nextStartedForResult(activity, ImagePickerJNI.PICK_FROM_ALBUM);
    }

    @Test
    public void failedStepsTellNative() {
        // A cancelled crop alone is enough to send nativeOnFail.
        shadowOf(activity).callOnActivityResult(ImagePickerJNI.CROP_IMAGE, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("ImagePickerJNI.nativeOnFail", lastMessage());

        // The album hands back only a bitmap, too thin to scale to 1024 px wide.
        NativeGame.messages.clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ImagePickerJNI.pickFromAlbum();
        // Scaling 3000x2 to 1024 wide gives 2 × 1024/3000 ≈ 0.68, under one pixel high, so the
        // scale step fails.
        Bitmap strip = Bitmap.createBitmap(3000, 2, Bitmap.Config.ARGB_8888);
        shadowOf(activity).callOnActivityResult(ImagePickerJNI.PICK_FROM_ALBUM, Activity.RESULT_OK, new Intent().putExtra("data", strip));
        idle();
        assertEquals("ImagePickerJNI.nativeOnFail", lastMessage());

        // No crop screen is installed.
        NativeGame.messages.clear();
        shadowOf(app.getPackageManager()).removeActivity(CROPPER);
        // With CROPPER gone, no activity handles CROP, so the step after the camera's scan
        // completes fails.
        ImagePickerJNI.pickFromCamera();
        activity.onScanCompleted(ImagePickerJNI.getTempFileName(), ImagePickerJNI.getTempFileUri());
        idle();
        assertEquals("ImagePickerJNI.nativeOnFail", lastMessage());
    }

    @Test
    public void cameraPhotoIsScannedCroppedAndSent() throws Exception {
        ImagePickerJNI.pickFromCamera();
        // The camera intent sits inside a chooser; its EXTRA_OUTPUT is a FileProvider Uri under
        // the app's authority.
        Intent capture = nextStartedForResult(activity, ImagePickerJNI.PICK_FROM_CAMERA).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("kr.co.briredex.ilh.kakao.fileprovider", output.getAuthority());

        // A camera success carries no data. The temp file is handed to the media scanner, and
        // cropping waits for onScanCompleted.
        shadowOf(activity).callOnActivityResult(ImagePickerJNI.PICK_FROM_CAMERA, Activity.RESULT_OK, null);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(ImagePickerJNI.getTempFileName()));

        activity.onScanCompleted(ImagePickerJNI.getTempFileName(), output);
        idle();

        // The crop screen is started on the Uri given back by the scan.
        assertEquals(output, nextStartedForResult(activity, ImagePickerJNI.CROP_IMAGE).intent.getData());

        // The crop screen need not hand back the Uri it wrote to.
        cropInto(output);
        shadowOf(activity).callOnActivityResult(ImagePickerJNI.CROP_IMAGE, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(lastMessage(), lastMessage().startsWith("ImagePickerJNI.nativeOnComplete "));
    }

    @Test
    public void sendImgUploadsThePhotoAndSendsItToNative() throws Exception {
        // The server handler runs on another thread; the array carries the decoded upload out to
        // the test.
        final String[] uploaded = new String[1];
        try (GameServer server = new GameServer(fields -> {
            uploaded[0] = new String(Base64.decode(fields.get("data"), Base64.DEFAULT));
            // Echoes the data back in the ret/size/data form that HttpJob accepts.
            return "ret=1,size=" + fields.get("size") + ",data=" + fields.get("data");
        })) {
            // sendImg starts ImagePickerActivity for result from the game activity. Robolectric
            // does not launch it, so the test builds it from the started intent.
            ImagePickerJNI.sendImg(server.url(), "{\"uid\":\"user-42\"}", 0);
            ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                    shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
            // Waits for the picker's asynchronous work to start its album chooser.
            idleUntil(() -> shadowOf(picker).peekNextStartedActivityForResult() != null);
            // Only a sender that holds the app's signature permission reaches the picker.
            assertEquals("kr.co.briredex.ilh.kakao.permission.GET_PHOTO", shadowOf(app).getRegisteredReceivers().stream()
                    .filter(r -> r.intentFilter.hasAction("kr.co.briredex.getphoto")).findFirst().get().broadcastPermission);

            nextStartedForResult(picker, ImagePickerActivity.PICK_FROM_ALBUM);
            shadowOf(picker).callOnActivityResult(ImagePickerActivity.PICK_FROM_ALBUM, Activity.RESULT_OK, new Intent().setData(PHOTO));
            nextStartedForResult(picker, ImagePickerActivity.CROP_IMAGE);
            // This crop result carries a bitmap rather than writing to a Uri.
            shadowOf(picker).callOnActivityResult(ImagePickerActivity.CROP_IMAGE, Activity.RESULT_OK, croppedImage());
            idleUntil(() -> lastMessage() != null);
        }

        assertTrue(lastMessage(), lastMessage().startsWith("ImagePickerJNI.nativeOnComplete "));
        // Bytes 1 to 3 of a PNG read "PNG", so this path sends PNG, not the JPEG of the album
        // test.
        assertEquals("PNG", new String(NativeGame.image, 1, 3));
        JSONObject upload = new JSONObject(uploaded[0]);
        assertEquals("user-42", upload.getString("uid"));
        // The upload is base64 of a JSON object holding the uid passed to sendImg and a non-empty
        // photo field.
        assertTrue(upload.getString("photo").length() > 0);
    }
}

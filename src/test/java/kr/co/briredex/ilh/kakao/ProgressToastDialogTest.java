/*
 * Tests the progress, toast and dialog bridges from the Java side. Each bridge call is followed by
 * idle(), so that work queued on the main thread runs before the assertions. The progress bar is
 * checked through the static ProgressManager.mBar, toasts through the latest toast that
 * Robolectric recorded, and the exit dialog through its buttons and activity.isFinishing.
 */
package kr.co.briredex.ilh.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import util.dialog.DialogJNI;
import util.progress.ProgressJNI;
import util.progress.ProgressManager;
import util.toast.ToastJNI;

public class ProgressToastDialogTest extends GameTest {

    /**
     * Reads a TextView found by id in the toast's own custom view.
     */
    private static String text(Toast toast, int id) {
        return ((TextView) toast.getView().findViewById(id)).getText().toString();
    }

    /**
     * Shows an achievement toast for a level and returns the drawable resource id that its star
     * image was created from.
     */
    private static int star(int level) {
        ToastJNI.showAchievementToast("Achievement", "Level " + level, level);
        idle();
        ImageView star = ShadowToast.getLatestToast().getView().findViewById(R.id.Toast_Achievement);
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void progressBarShowsOnceTakesItsPercentageAndHides() {
        ProgressJNI.showProgressBar();
        idle();
        Dialog bar = ProgressManager.mBar;
        assertTrue(bar.isShowing());

        // A second show must keep the same dialog, which the assertSame below checks, and the
        // percentage goes to that dialog's bar.
        ProgressJNI.showProgressBar();
        ProgressJNI.setProgressBarPercentage(40);
        idle();
        assertSame(bar, ProgressManager.mBar);
        ProgressBar progressBar = bar.findViewById(R.id.progressBar2);
        assertEquals(40, progressBar.getProgress());
        // The maximum is 100, so setProgressBarPercentage(40) shows the bar 40% full.
        assertEquals(100, progressBar.getMax());
        // laid out across the dialog, not at the bar's minimum width
        assertTrue("width " + progressBar.getWidth(), progressBar.getWidth() > 200);

        ProgressJNI.hideProgressBar();
        idle();
        assertFalse(bar.isShowing());
        // Hiding both dismisses the dialog and clears mBar, so the next show builds a new one.
        assertNull(ProgressManager.mBar);
    }

    @Test
    public void showToastAgainUpdatesTheSameToast() {
        ToastJNI.showToast("Gold", "+100");
        idle();
        Toast toast = ShadowToast.getLatestToast();

        // The second call reuses the latest Toast object and replaces its title and message
        // instead of creating another toast.
        ToastJNI.showToast("Gems", "+5");
        idle();

        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals("Gems", text(toast, R.id.Toast_Title));
        assertEquals("+5", text(toast, R.id.Toast_Message));
    }

    @Test
    public void achievementToastShowsTheStarOfItsLevel() {
        assertEquals(R.drawable.star_1, star(1));
        assertEquals(R.drawable.star_3, star(3));
        assertEquals(R.drawable.star_5, star(5));
        // A level with no star of its own, here 7, gets star_1, while the message still shows the
        // level.
        assertEquals(R.drawable.star_1, star(7));
        assertEquals("Level 7", text(ShadowToast.getLatestToast(), R.id.Toast_Message));
    }

    @Test
    public void exitDialogCloseButtonFinishesTheGame() {
        DialogJNI.showExitDialog("Leave the farm?", "Your crops keep growing.");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the farm?", shadowOf(dialog).getTitle().toString());
        assertEquals("Your crops keep growing.", shadowOf(dialog).getMessage().toString());

        // The negative button closes the dialog without finishing the activity; the dialog is then
        // shown again because the first one is gone.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        DialogJNI.showExitDialog("Leave the farm?", "Your crops keep growing.");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Checks the SDK dialog helpers on an SDK screen and on the game activity. It covers which title,
 * message and button views show or hide and what text they hold, which DialogInterface button
 * constant reaches the listener, and that the dialog closes afterwards. Each test shows a dialog,
 * fetches it with shown, acts on it, and compares the codes collected in heard. A button whose
 * label is passed as null is expected to be GONE.
 */
package com.dranoto.sdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dranoto.sdk.R;
import com.dranoto.sdk.notices.NoticesActivity;
import com.evrilia.xlwy.pangskysdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PangSdkDialogTest {
    /**
     * Listener codes in arrival order; comparing whole lists also catches a second, duplicate
     * callback.
     */
    private final List<Integer> heard = new ArrayList<>();
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            heard.add(which);
        }
    };

    private static Dialog shown() {
        // Runs pending main-looper tasks first, so a dialog shown from a posted task exists before
        // the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void finishDialogOnSdkScreen() {
        NoticesActivity screen = Robolectric.buildActivity(NoticesActivity.class).setup().get();
        PangSdkDialog.showGameFinishDialog(screen, listener);
        Dialog dialog = shown();
        // showGameFinishDialog takes no title, and the title view is expected to be hidden rather
        // than empty.
        assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
        assertEquals("Do you want to quit the game?", text(dialog, R.id.message));
        assertEquals("Quit game", text(dialog, R.id.buttonPositive));
        // The negative button reports BUTTON_NEGATIVE and also closes the dialog, as the next
        // assertion checks.
        dialog.findViewById(R.id.buttonNegative).performClick();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEGATIVE), heard);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messageDialogOnGameActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The negative label is null here, so only the positive button is expected on screen.
        PangSdkDialog.showMessageDialog(main, "Purchase", "Purchase and verify", "OK", null, listener);
        Dialog dialog = shown();
        assertEquals("Purchase", text(dialog, R.id.title));
        assertEquals("Purchase and verify", text(dialog, R.id.message));
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonNegative).getVisibility());
        dialog.findViewById(R.id.buttonPositive).performClick();
        // Idles after the click so posted work finishes before the listener record and fragment
        // lookup are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), heard);
        // Looking up the tag and expecting null checks that no dialog fragment tagged
        // dranoto_dialog remains after the click.
        assertEquals(null, main.getFragmentManager().findFragmentByTag("dranoto_dialog"));
    }

    /** A dialog without buttons (a page's alert) still reports when the player backs out. */
    @Test
    public void cancelReportsNeutral() {
        NoticesActivity screen = Robolectric.buildActivity(NoticesActivity.class).setup().get();
        // Only a message is given, so the dialog has no title and no visible buttons.
        PangSdkDialog.showMessageDialog(screen, null, "alert", null, null, listener);
        Dialog dialog = shown();
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonPositive).getVisibility());
        // A back press cancels the dialog, and the cancel is reported to the same listener as
        // BUTTON_NEUTRAL.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEUTRAL), heard);
    }
}

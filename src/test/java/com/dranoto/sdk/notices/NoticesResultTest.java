/*
 * Builds a notice from a parcel whose last field is "Exit" and shows it with NoticesActivity over
 * an initialised game activity. The test checks the dialog's description text and that the game
 * activity starts finishing only when the positive button is tapped.
 */
package com.dranoto.sdk.notices;

import android.app.Dialog;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.dranoto.sdk.R;
import com.dranoto.sdk.notices.model.NoticeInfo;
import com.dranoto.stub.SdkServerStub;
import com.evrilia.xlwy.pangskysdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticesResultTest {

    /** An Exit notice ends with 9999, which the finished screen reports to PangSdk: the game ends. */
    @Test
    public void exitNoticeFinishesGame() {
        SdkServerStub.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.init(false);
        Parcel parcel = Parcel.obtain();
        // The strings are written in the order the CREATOR reads them, and rewinding to position 0
        // lets it read from the start; the second string is the one the dialog shows as its
        // description.
        for (String s : new String[]{"Maintenance", "Back at 6", "text", "Exit"}) {
            parcel.writeString(s);
        }
        parcel.setDataPosition(0);
        NoticeInfo exit = NoticeInfo.CREATOR.createFromParcel(parcel);
        Robolectric.buildActivity(NoticesActivity.class, NoticesActivity.createIntent(main, exit, null)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Back at 6", ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
        // The game must still be alive while the notice is open; only the click ends it.
        assertFalse(main.isFinishing());
        dialog.findViewById(R.id.buttonPositive).performClick();
        assertTrue(main.isFinishing());
    }
}

package com.bravotec.chroma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The change log: shown on the first run of a new version, never on the first install. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLogTest {

    /** Starts the app once more and counts the change logs it showed. */
    private static int changeLogsOnStart() {
        ShadowDialog.reset();
        Host.start(new Intent(Intent.ACTION_MAIN));
        String text = RuntimeEnvironment.getApplication().getString(R.string.changelog_text);
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && text.contentEquals(shadowOf((AlertDialog) dialog).getMessage()))
                count++;
        return count;
    }

    @Test
    public void showsOnceOnTheFirstRunOfEachNewVersion() throws Exception {
        assertEquals("first install", 0, changeLogsOnStart());
        assertEquals("first run after an update", 1, changeLogsOnStart());
        assertEquals("later run", 0, changeLogsOnStart());

        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(packageName).versionName = "9.9.9";
        assertEquals("next version", 1, changeLogsOnStart());
    }
}

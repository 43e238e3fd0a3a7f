/*
 * Drives the settings screen through the real editor. startEditor shares a generated PNG into the
 * app to open the editor. openSettings then reads the editor fragment's private menu action by
 * reflection, picks the settings item from the popup it shows, and returns whatever fragment then
 * fills the container. One test checks that a list preference change lands in the model's
 * settings. The other clicks the upgrade item under the FREE, PRO and MAX app modes in turn.
 */
package com.bravotec.chroma.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;

import com.bravotec.chroma.ChromaActivity;
import com.bravotec.chroma.Host;
import com.bravotec.chroma.R;
import com.bravotec.paplib.ui.FragmentMain;
import com.bravotec.paplib.ui.FragmentPurchase;
import com.bravotec.util.Function1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The settings screen opened from the editor, and its upgrade item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentSettingsTest {

    /** Opens the settings from the editor's overflow menu. */
    static FragmentSettings openSettings(ChromaActivity activity) throws Exception {
        Fragment editor = activity.getFragmentManager().findFragmentByTag("MAIN_FRAGMENT_TAG");
        // getDeclaredField only sees fields declared on FragmentMain itself, and setAccessible is
        // needed to read this one from outside its class. Its value is evaluated with the editor's
        // view to open the overflow popup.
        Field menuAction = FragmentMain.class.getDeclaredField("menuAction");
        menuAction.setAccessible(true);
        ((Function1) menuAction.get(editor)).eval(editor.getView());
        // Selecting the item on the most recently shown popup stands in for a user's tap, so the
        // popup must have been opened just before.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_settings, 0);
        Host.idle(200);
        // The cast throws ClassCastException if the container still holds another fragment after
        // idling.
        return (FragmentSettings) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens the editor on a small picture. */
    static ChromaActivity startEditor() throws Exception {
        File file = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // The share intent hands over the file's URI as EXTRA_STREAM, the way another app would
        // pass a picture; get returns the started activity.
        return Host.start(new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).get();
    }

    @Test
    public void settingsFromTheEditorsMenuChangeTheModelsSettings() throws Exception {
        ChromaActivity activity = startEditor();
        FragmentSettings settings = openSettings(activity);
        assertTrue(settings.isVisible());

        ListPreference resolution = (ListPreference) settings.findPreference("source_resolution");
        // The value is a string, as ListPreference stores it, yet the model is expected to hold
        // the integer 800.
        resolution.setValue("800");
        assertEquals(800, activity.getModel().settings.sourceViewResolution);
    }

    @Test
    public void upgradeItemOpensThePurchaseWhenFreeAndTheFeatureGuideOtherwise() throws Exception {
        ChromaActivity activity = startEditor();
        Preference upgrade = openSettings(activity).findPreference("purchase_pro");

        upgrade.getOnPreferenceClickListener().onPreferenceClick(upgrade);
        Host.idle(200);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentPurchase);

        // appMode is written straight onto the model's settings object, not through the
        // preferences, so the next click must read the mode at click time.
        activity.getModel().settings.appMode = "PRO";
        upgrade.getOnPreferenceClickListener().onPreferenceClick(upgrade);
        String pro = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(pro, pro.contains(activity.getString(R.string.guide_pro_eraser_text)));
        // PRO's guide must leave out the batch text, while MAX's guide below carries both texts.
        assertTrue(pro, !pro.contains(activity.getString(R.string.guide_max_batch_text)));

        activity.getModel().settings.appMode = "MAX";
        upgrade.getOnPreferenceClickListener().onPreferenceClick(upgrade);
        String max = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(max, max.contains(activity.getString(R.string.guide_max_batch_text)));
        assertTrue(max, max.contains(activity.getString(R.string.guide_pro_eraser_text)));
    }
}

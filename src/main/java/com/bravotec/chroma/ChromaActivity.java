/*
 * Runs the app's launcher activity on top of the effects library's PapActivity, supplying the
 * ChromaApp hooks and a ScreenManager built from two fragment factories, the intro first and then
 * the FragmentChroma editor. onCreate hands this activity to both before the superclass sets
 * itself up. Only when that setup produced a model with settings does it go on to result filter
 * handling and the change log. The other overrides answer the library's requests: back presses,
 * the live preview's returned picture, result computation, the settings screen, the menu, and the
 * dialogs for the change log, results folder, wallpaper and feature guide.
 */
package com.bravotec.chroma;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.PopupMenu;

import com.bravotec.chroma.ui.FragmentChroma;
import com.bravotec.chroma.ui.FragmentSettings;
import com.bravotec.paplib.App;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.ui.FragmentIntro;
import com.bravotec.paplib.ui.FragmentMain;
import com.bravotec.paplib.ui.LivePreviewActivity;
import com.bravotec.paplib.ui.PapActivity;
import com.bravotec.paplib.ui.ScreenManager;
import com.bravotec.util.TypedFunction0;

import java.io.File;

/**
 * The launcher: the effects library's activity with this app's App and screens (the intro, then
 * the editor FragmentChroma), and the hooks PapActivity leaves to each app.
 */
public class ChromaActivity extends PapActivity {

    public ChromaActivity() {
        // The factories are passed in screen order, intro then editor. Each one builds a new
        // fragment every time it is evaluated.
        super(new ChromaApp(), new ScreenManager(
                new TypedFunction0<Fragment>() { public Fragment eval() { return FragmentIntro.newInstance(); } },
                new TypedFunction0<Fragment>() { public Fragment eval() { return FragmentChroma.newInstance(); } }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both receive the activity before super.onCreate runs, so anything the superclass setup
        // calls on them already has it. ChromaApp reads its strings and package data through that
        // activity.
        app.setActivity(this);
        screenManager.setActivity(this);
        super.onCreate(savedInstanceState);
        // If the superclass setup left no model or no settings, the activity stays up, but result
        // filter handling and the change log are skipped.
        if (model == null || model.settings == null) return;
        initResultFilterHandling();
        showChangeLogOnFirstNewRun();
    }

    /** Loads the picture the activity was opened with once the activity is started and observes the model. */
    @Override
    protected void handleIntent() {
        // Posting to a Handler created on the main thread runs the superclass handling on a later
        // pass of the main loop, after the current lifecycle call has returned.
        new Handler().post(() -> super.handleIntent());
    }

    @Override
    public void onBackPressed() {
        // A visible main fragment can veto the back press through allowBackPressed. A hidden one,
        // or any other fragment under that tag, never blocks it.
        Fragment main = getFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        if (main instanceof FragmentMain && main.isVisible() && !((FragmentMain) main).allowBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Live preview results are handled here and never reach the superclass. A cancelled
        // result, no data, or no path extra does nothing. A path is loaded as a file Uri with
        // LoadMode.Reset.
        if (requestCode == LivePreviewActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK && intent != null) {
                String path = intent.getStringExtra(LivePreviewActivity.EXTRA_IMAGE_PATH);
                if (path != null)
                    loadImageFromURI(Uri.fromFile(new File(path)), Model.LoadMode.Reset);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void computeResult(int computationTime) {
        // Only a result filter that is not variable is rendered here, at PRIORITY_1. Without a
        // result filter, nothing is computed.
        if (model.resultFilter != null && !model.resultFilter.isVariable())
            computeBitmap(model.resultFilter, Filter.PRIORITY_1);
    }

    @Override
    public void showSettings() {
        sendGoogleAnalyticsScreenView("/SETTINGS");
        // The settings fragment replaces the container and goes on the back stack, so back returns
        // to the previous screen.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new FragmentSettings(), SETTINGS_FRAGMENT_TAG)
                .addToBackStack("SETTINGS")
                .commit();
    }

    @Override
    public void showMenu(View v) {
        PopupMenu menu = new PopupMenu(this, v);
        menu.inflate(R.menu.main_menu);
        // Only the settings item does something, but returning true marks every click as consumed.
        menu.setOnMenuItemClickListener(item -> { if (item.getItemId() == R.id.menu_settings) showSettings(); return true; });
        menu.show();
    }

    @Override
    public void showChangeLog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.changelog_title) + " " + app.getVersionName())
                .setMessage(R.string.changelog_text)
                .setPositiveButton(R.string.general_OK, null)
                .show();
    }

    @Override
    public void showResultsFolder() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The results folder is offered as a file Uri with the "resource/folder" type. When no
        // installed app handles that, the ActivityNotFoundException is caught and the folder's
        // path is shown in a toast instead.
        intent.setDataAndType(Uri.fromFile(Model.getResultDir(this)), "resource/folder");
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            toastShort(Model.getResultDir(this).getAbsolutePath());
        }
    }

    @Override
    public void showWallpaper() {
        // Without a result bitmap, the call returns silently. Any exception from the
        // WallpaperManager is reported through complain with its message.
        if (model.resultBitmap == null) return;
        try {
            WallpaperManager.getInstance(this).setBitmap(model.resultBitmap);
            toastShort(getString(R.string.wallpaper_set));
        } catch (Exception e) {
            complain(e.getMessage());
        }
    }

    /** The app's features for its tier: MAX's when max, then PRO's when withPro. */
    public void showFeatureGuideDialog(boolean max, boolean withPro) {
        StringBuilder text = new StringBuilder();
        // Each section adds its title, a newline, its content and a blank line. trim drops the
        // trailing blank lines. With max and withPro both true, the MAX sections come first under
        // the MAX title.
        if (max)
            for (App.PurchaseSection s : app.getMaxFeatureGuide()) text.append(s.title).append("\n").append(s.content).append("\n\n");
        if (withPro)
            for (App.PurchaseSection s : app.getProFeatureGuide()) text.append(s.title).append("\n").append(s.content).append("\n\n");
        new AlertDialog.Builder(this)
                .setTitle(max ? R.string.feature_guide_max_title : R.string.feature_guide_pro_title)
                .setMessage(text.toString().trim())
                .setPositiveButton(R.string.general_OK, null)
                .show();
    }

    public void showInstagramChromaLabUserAccount() {
        // The account name comes from a string resource.
        showInstagramUserAccount(getString(R.string.instagram_account));
    }
}

/*
 * Builds the settings screen from the preferences XML and wires its entries to the hosting
 * ChromaActivity, which handles purchasing, feature guides, the Instagram account, privacy notice,
 * rating and change log. Every step after the resource load needs the activity's model settings;
 * when they are absent the screen still shows but gets no handlers or mode-specific changes. The
 * settings' app mode and hasMax() decide which entries are enabled and which list choices are
 * offered. Three experimental toggles keep their summaries, and in one case a dependent entry, in
 * step with their checked state. A separate helper shows an info dialog for a software component
 * with optional website and license buttons.
 */
package com.bravotec.chroma.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.bravotec.chroma.ChromaActivity;
import com.bravotec.chroma.R;
import com.bravotec.paplib.model.Settings;
import com.bravotec.paplib.ui.CustomAspectRatioActivity;

public class FragmentSettings extends PreferenceFragment {
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);

    // The cast assumes a ChromaActivity host; this final local is captured by every listener
    // below, so they all act on this activity instance.
    final ChromaActivity activity = (ChromaActivity) getActivity();
    // Bails out before any lookup, so without model settings no click or change handler is
    // attached and the XML defaults stay as they are.
    if (activity == null || activity.getModel() == null || activity.getModel().settings == null) {
      return;
    }

    // Each click rereads the settings from the model, so a mode change made after the screen
    // opened is honoured.
    Preference button = findPreference("purchase_pro");
    button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference arg0) {
        Settings settings = activity.getModel().settings;
        // The FREE branch opens purchasing; otherwise the feature guide opens, its first argument
        // taken from hasMax().
        if (settings.appMode == "FREE") {
          activity.showPurchase();
        } else if (settings.hasMax()) {
          activity.showFeatureGuideDialog(true, true);
        } else {
          activity.showFeatureGuideDialog(false, true);
        }
        return true;
      }
    });

    Preference custom_aspect_ratios = (Preference) findPreference("custom_aspect_ratios");
    // Checked once at creation: without MAX the entry is disabled, given a MAX-only note and never
    // gets a click handler.
    if (activity.getModel().settings.hasMax()) {
      custom_aspect_ratios.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference arg0) {
          CustomAspectRatioActivity.start(activity);
          return true;
        }
      });
    } else {
      custom_aspect_ratios.setEnabled(false);
      custom_aspect_ratios.setSummary(activity.getString(R.string.feature_max_only) + " (MAX)");
    }

    // Looked up here but changed only in the mode-dependent block at the end of this method.
    final ListPreference maxOutputResolutionPref =
        (ListPreference) findPreference("max_output_resolution");
    final CheckBoxPreference quickSavePref = (CheckBoxPreference) findPreference("quick_save");
    final Preference fileFormatPref = (Preference) findPreference("file_format");


    Preference followInstagram = findPreference("follow_instagram");
    followInstagram.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        activity.showInstagramChromaLabUserAccount();
        return true;
      }
    });

    Preference contact = findPreference("contact");
    contact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // The message/rfc822 type narrows the chooser to mail apps; the address and subject come
        // from string resources.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent
            .putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.inquiries_email) });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
            "topic: " + activity.getString(R.string.send_feedback));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        // When no app can send, the exception is swallowed and the click still counts as handled.
        try {
          activity.startActivity(Intent.createChooser(emailIntent, "Send Email"));
        } catch (android.content.ActivityNotFoundException ex) {
        }
        return true;
      }
    });

    Preference privacy = findPreference("privacy");
    privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        activity.showPrivacyNotice();
        return true;
      }
    });

    Preference rate = findPreference("rate");
    rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        activity.rateApp();
        return true;
      }
    });

    Preference version = findPreference("version");
    version.setSummary("1.5.3");

    Preference changelog = findPreference("changelog");
    changelog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        activity.showChangeLog();
        return true;
      }
    });

    final Preference selectionButtonLocation = findPreference("selection_button_location");
    final CheckBoxPreference aoeUIPref = (CheckBoxPreference) findPreference("show_aoe_ui");
    // Returning true lets the new value be saved; the summary and the selection-button entry
    // follow newValue because isChecked() still holds the old value inside this callback.
    aoeUIPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Anything other than a Boolean true, including null, is handled as off.
        if (newValue instanceof Boolean && ((Boolean) newValue) == true) {
          preference.setSummary(getString(R.string.preference_on));
          activity.alert(getString(R.string.settings_alert_ui_aoe));
          selectionButtonLocation.setEnabled(true);
        } else {
          preference.setSummary(getString(R.string.preferences_experimental_ui_off));
          selectionButtonLocation.setEnabled(false);
        }
        return true;
      }
    });
    // The change listener fires only on user changes, so the summary, and below the
    // selection-button entry, are set once here from the stored value.
    aoeUIPref.setSummary(aoeUIPref.isChecked() ?
        getString(R.string.preference_on) :
        getString(R.string.preference_off));

    if (!aoeUIPref.isChecked()) {
      selectionButtonLocation.setEnabled(false);
    }

    // Same pattern as the show_aoe_ui toggle, with its own warning and no dependent entry.
    final CheckBoxPreference bookmarkUIPref =
        (CheckBoxPreference) findPreference("show_bookmark_ui");
    bookmarkUIPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue instanceof Boolean && ((Boolean) newValue) == true) {
          preference.setSummary(getString(R.string.preference_on));
          activity.alert(getString(R.string.settings_alert_ui_bookmark));
        } else {
          preference.setSummary(getString(R.string.preferences_experimental_ui_off));
        }
        return true;
      }
    });
    bookmarkUIPref.setSummary(bookmarkUIPref.isChecked() ?
        getString(R.string.preference_on) :
        getString(R.string.preference_off));

    // Beta filters follow the same summary-only pattern, warning when turned on.
    final CheckBoxPreference useBetaFiltersPref =
        (CheckBoxPreference) findPreference("use_beta_filters");
    useBetaFiltersPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue instanceof Boolean && ((Boolean) newValue) == true) {
          preference.setSummary(getString(R.string.preference_on));
          activity.alert(getString(R.string.settings_alert_beta_filters));
        } else {
          preference.setSummary(getString(R.string.preferences_experimental_ui_off));
        }
        return true;
      }
    });
    useBetaFiltersPref.setSummary(useBetaFiltersPref.isChecked() ?
        getString(R.string.preference_on) :
        getString(R.string.preference_off));

    // Any failure while swapping list resources is swallowed, leaving whatever was already
    // applied.
    try {
      if (activity.getModel().settings.appMode != "FREE") {
        // Paid modes get the wider resolution list, and the purchase entry's summary names the
        // current mode.
        maxOutputResolutionPref.setEntries(R.array.max_resolution_pro);
        maxOutputResolutionPref.setEntryValues(R.array.max_resolution_pro_values);
        button.setSummary(
            activity.getModel().settings.appMode + " " + activity.getString(R.string.purchase_more));

        // The extra file formats need MAX and are only applied when the XML entry is really a
        // ListPreference.
        if (activity.getModel().settings.hasMax() && fileFormatPref instanceof ListPreference) {
          ((ListPreference) fileFormatPref).setEntries(R.array.file_formats_pro);
          ((ListPreference) fileFormatPref).setEntryValues(R.array.file_formats_pro_values);
        }
      } else {
        // In FREE mode quick save and the file format choice are locked.
        quickSavePref.setEnabled(false);
        fileFormatPref.setEnabled(false);
      }
    } catch (Throwable t) {
      //no-op;
    }
  }

  /**
   * Logs an analytics event for the component, then shows a dialog whose website and license
   * buttons appear only for non-null links; the activity must be a ChromaActivity for the cast.
   * With no app able to open a link, the button just closes the dialog.
   */
  public void showSoftwareComponentInfo(final Activity activity, String title, String descr,
      final String webLink, final String licenseLink) {
    ((ChromaActivity) activity).sendGoogleAnalyticsEvent("Settings", "Open Source Licenses", title);
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(title);
    dialog.setMessage(descr);
    if (webLink != null) {
      dialog.setNegativeButton("View website", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(webLink));
          try {
            activity.startActivity(intent);
          } catch (android.content.ActivityNotFoundException ex) {
            //no-op
          }
        }
      });
    }
    if (licenseLink != null) {
      dialog.setPositiveButton("View license", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(licenseLink));
          try {
            activity.startActivity(intent);
          } catch (android.content.ActivityNotFoundException ex) {
            //no-op
          }
        }
      });
    }
    dialog.show();
  }
}

package com.bravotec.paplib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravotec.paplib.R;

public final class BookmarksManageDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout ageContainer;

  @NonNull
  public final TextView ageTextview;

  @NonNull
  public final CheckBox bookmarkAgeCheckbox;

  @NonNull
  public final SeekBar bookmarkDeleteCountSeekbar;

  @NonNull
  public final CheckBox bookmarkUsageCheckbox;

  @NonNull
  public final TextView bookmarksDeleteCountTextview;

  @NonNull
  public final TextView bookmarksSummary;

  @NonNull
  public final RelativeLayout usageContainer;

  @NonNull
  public final TextView usageTextview;

  /**
   * Only bind calls this, with arguments in the same order as the fields. Several parameters share
   * a type (four TextViews, two CheckBoxes, two RelativeLayouts), so a reordered call would
   * compile but store the wrong views.
   */
  private BookmarksManageDialogBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout ageContainer, @NonNull TextView ageTextview,
      @NonNull CheckBox bookmarkAgeCheckbox, @NonNull SeekBar bookmarkDeleteCountSeekbar,
      @NonNull CheckBox bookmarkUsageCheckbox, @NonNull TextView bookmarksDeleteCountTextview,
      @NonNull TextView bookmarksSummary, @NonNull RelativeLayout usageContainer,
      @NonNull TextView usageTextview) {
    this.rootView = rootView;
    this.ageContainer = ageContainer;
    this.ageTextview = ageTextview;
    this.bookmarkAgeCheckbox = bookmarkAgeCheckbox;
    this.bookmarkDeleteCountSeekbar = bookmarkDeleteCountSeekbar;
    this.bookmarkUsageCheckbox = bookmarkUsageCheckbox;
    this.bookmarksDeleteCountTextview = bookmarksDeleteCountTextview;
    this.bookmarksSummary = bookmarksSummary;
    this.usageContainer = usageContainer;
    this.usageTextview = usageTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookmarksManageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent with no attaching, which leaves the root without layout params taken from
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookmarksManageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false regardless of attachToParent; attaching is done by addView
    // below, so a true flag with a null parent fails there.
    View root = inflater.inflate(R.layout.bookmarks_manage_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookmarksManageDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups follow declaration order from age_container to usage_textview. If only
    // bookmark_delete_count_seekbar is missing, the first three views are found, the break leaves
    // id on the SeekBar's ID, and the remaining views are never searched.
    missingId: {
      id = R.id.age_container;
      RelativeLayout ageContainer = ViewBindings.findChildViewById(rootView, id);
      if (ageContainer == null) {
        break missingId;
      }

      id = R.id.age_textview;
      TextView ageTextview = ViewBindings.findChildViewById(rootView, id);
      if (ageTextview == null) {
        break missingId;
      }

      id = R.id.bookmark_age_checkbox;
      CheckBox bookmarkAgeCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkAgeCheckbox == null) {
        break missingId;
      }

      id = R.id.bookmark_delete_count_seekbar;
      // The generic lookup result is cast to SeekBar on assignment, so a view of another type
      // under this ID throws ClassCastException instead of breaking out.
      SeekBar bookmarkDeleteCountSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkDeleteCountSeekbar == null) {
        break missingId;
      }

      id = R.id.bookmark_usage_checkbox;
      CheckBox bookmarkUsageCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkUsageCheckbox == null) {
        break missingId;
      }

      id = R.id.bookmarks_delete_count_textview;
      TextView bookmarksDeleteCountTextview = ViewBindings.findChildViewById(rootView, id);
      if (bookmarksDeleteCountTextview == null) {
        break missingId;
      }

      id = R.id.bookmarks_summary;
      TextView bookmarksSummary = ViewBindings.findChildViewById(rootView, id);
      if (bookmarksSummary == null) {
        break missingId;
      }

      id = R.id.usage_container;
      RelativeLayout usageContainer = ViewBindings.findChildViewById(rootView, id);
      if (usageContainer == null) {
        break missingId;
      }

      id = R.id.usage_textview;
      TextView usageTextview = ViewBindings.findChildViewById(rootView, id);
      if (usageTextview == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all nine children are found, so a mismatched
      // root type surfaces only when the layout is otherwise complete.
      return new BookmarksManageDialogBinding((LinearLayout) rootView, ageContainer, ageTextview,
          bookmarkAgeCheckbox, bookmarkDeleteCountSeekbar, bookmarkUsageCheckbox,
          bookmarksDeleteCountTextview, bookmarksSummary, usageContainer, usageTextview);
    }
    // getResourceName turns the stored ID into its full resource name for the message. It throws
    // Resources.NotFoundException itself if the ID has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

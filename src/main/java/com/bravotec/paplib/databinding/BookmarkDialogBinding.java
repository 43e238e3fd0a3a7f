package com.bravotec.paplib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravotec.paplib.R;

public final class BookmarkDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bookmarkAccessCount;

  @NonNull
  public final TextView bookmarkCreated;

  @NonNull
  public final EditText bookmarkNameEdittext;

  @NonNull
  public final CheckBox bookmarkProtect;

  @NonNull
  public final RelativeLayout nameContainer;

  @NonNull
  public final TextView nameTextview;

  @NonNull
  public final RelativeLayout protectContainer;

  @NonNull
  public final TextView protectTextview;

  /**
   * Receives all eight children, which bind has already checked are non-null. Argument order must
   * match the call at the end of bind; because four parameters are TextViews, swapping two of them
   * would still compile but bind the wrong views.
   */
  private BookmarkDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bookmarkAccessCount, @NonNull TextView bookmarkCreated,
      @NonNull EditText bookmarkNameEdittext, @NonNull CheckBox bookmarkProtect,
      @NonNull RelativeLayout nameContainer, @NonNull TextView nameTextview,
      @NonNull RelativeLayout protectContainer, @NonNull TextView protectTextview) {
    this.rootView = rootView;
    this.bookmarkAccessCount = bookmarkAccessCount;
    this.bookmarkCreated = bookmarkCreated;
    this.bookmarkNameEdittext = bookmarkNameEdittext;
    this.bookmarkProtect = bookmarkProtect;
    this.nameContainer = nameContainer;
    this.nameTextview = nameTextview;
    this.protectContainer = protectContainer;
    this.protectTextview = protectTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookmarkDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes are dropped and the caller must attach
    // the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookmarkDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params for the root. Attaching is done
    // afterwards by addView and only when the flag is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.bookmark_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookmarkDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The eight lookups run in declaration order, each overwriting id first. A break from any of
    // them skips the remaining searches and the constructor, so a partly filled binding is never
    // returned.
    missingId: {
      id = R.id.bookmark_access_count;
      TextView bookmarkAccessCount = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkAccessCount == null) {
        break missingId;
      }

      id = R.id.bookmark_created;
      TextView bookmarkCreated = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkCreated == null) {
        break missingId;
      }

      id = R.id.bookmark_name_edittext;
      // The generic result of findChildViewById is cast to EditText on assignment. A view of some
      // other type under this ID would throw ClassCastException here rather than reach the
      // missing-view message.
      EditText bookmarkNameEdittext = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkNameEdittext == null) {
        break missingId;
      }

      id = R.id.bookmark_protect;
      CheckBox bookmarkProtect = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkProtect == null) {
        break missingId;
      }

      id = R.id.name_container;
      RelativeLayout nameContainer = ViewBindings.findChildViewById(rootView, id);
      if (nameContainer == null) {
        break missingId;
      }

      id = R.id.name_textview;
      TextView nameTextview = ViewBindings.findChildViewById(rootView, id);
      if (nameTextview == null) {
        break missingId;
      }

      id = R.id.protect_container;
      RelativeLayout protectContainer = ViewBindings.findChildViewById(rootView, id);
      if (protectContainer == null) {
        break missingId;
      }

      id = R.id.protect_textview;
      TextView protectTextview = ViewBindings.findChildViewById(rootView, id);
      if (protectTextview == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every child has been found.
      return new BookmarkDialogBinding((LinearLayout) rootView, bookmarkAccessCount,
          bookmarkCreated, bookmarkNameEdittext, bookmarkProtect, nameContainer, nameTextview,
          protectContainer, protectTextview);
    }
    // Reached only through a break, with id equal to the first ID whose lookup returned null. For
    // example, if bookmark_created and name_textview are both absent, the message names
    // bookmark_created.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

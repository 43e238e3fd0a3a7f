package com.bravotec.paplib.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravotec.gui.AndroidUtils;
import com.bravotec.gui.FluidSelector;
import com.bravotec.gui.ToolbarButton;
import com.bravotec.gui.ToolbarToggleButton;
import com.bravotec.gui.ViewManager;
import com.bravotec.paplib.R;
import com.bravotec.paplib.effect.DynamicEffectType;
import com.bravotec.paplib.effect.EffectGroup;
import com.bravotec.paplib.filter.Bookmarks.Bookmark;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.FilterState;
import com.bravotec.paplib.filter.Filters;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.ui.util.SelectorBuilder;
import com.bravotec.util.Function1;
import com.bravotec.util.Generator;
import com.bravotec.util.Log;
import com.bravotec.util.Triplet;
import com.bravotec.util.TypedThunk1;
import com.bravotec.util.TypedThunk2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("NewApi")
public abstract class FragmentMain extends Fragment {

    private static final String TAG = FragmentMain.class.toString();

    protected PapActivity activity;
    protected ViewGroup rootView;

    protected Toolbar topToolbar;
    protected ToolbarButton undoButton;
    protected ToolbarButton redoButton;

    protected ToolbarButton customPresetAddButton;
    protected ToolbarButton bookmarkAddButton;

    protected RelativeLayout plusOneContainer;

    protected FluidSelector bookmarksSelector;
    protected SelectorBuilder bookmarksSelectorBuilder;

    protected ViewManager viewManager;

    protected EffectGroup[] effectGroups;

    protected Toolbar areaOfEffectToolbar;

    public Model model;

    protected HashMap<String, SelectorBuilder> typeSelectorBuilderByName = new HashMap<>();

    protected Runnable saveAction = new Runnable() {
        @Override
        public void run() {
            // Saving runs only after WRITE_EXTERNAL_STORAGE is granted. Permission handling is
            // left to the permission handler.
            activity.getPermissionHandler().checkAndRun(
                    new Runnable() {
                        @Override public void run() { activity.doSave(); }
                    },
                    "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    };

    protected Runnable shareAction = new Runnable() {
        @Override
        public void run() {
            activity.checkPermissionsAndShareResult();
        }
    };

    protected Function1 menuAction = new Function1() {
        @Override
        public Object eval(Object view) {
            // The argument is the view the menu should be anchored to, so it must be a View.
            activity.showMenu((View) view);
            return null;
        }
    };

    public class Toolbar extends com.bravotec.gui.Toolbar {
        public Toolbar(Context context) {
            super(context);
        }
        @Override
        public void onPro() {
            activity.showPurchase();
        }
    }

    protected void initTopToolbar(boolean useCustomPresetRow) {

        topToolbar = new Toolbar(activity);
        topToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);
        topToolbar.setId(AndroidUtils.getUniqueId());

        Runnable chooseImageAction = new Runnable() {
            @Override
            public void run() {
                activity.chooseImage();
            }
        };
        ToolbarButton chooseImageButton = topToolbar.newButton(R.drawable.ic_choose_picture, chooseImageAction);
        chooseImageButton.setLabel(getString(R.string.load_image_button_label));
        activity.tipDisplay.addLongPressTip(chooseImageButton, R.string.tip_load, new int[0]);
        topToolbar.add(chooseImageButton);

        Runnable takePictureAction = new Runnable() {
            @Override
            public void run() {
                activity.checkPermissionsAndTakePicture();
            }
        };
        ToolbarButton takePictureButton = topToolbar.newButton(R.drawable.ic_camera, takePictureAction);
        takePictureButton.setLabel(getString(R.string.camera_button_label));
        activity.tipDisplay.addLongPressTip(takePictureButton, R.string.tip_camera, new int[0]);
        topToolbar.add(takePictureButton);

        topToolbar.addSeparator();

        Runnable undoAction = new Runnable() {
            @Override
            public void run() {
                // undo returns null when there is nothing to undo. The state and the buttons are
                // then left unchanged.
                FilterState state = model.filterHistory.undo();
                Log.d(TAG, "&&&&&&&&&& UndoState:" + state);
                if (state == null) return;
                applyFilterState(state);
                updateUndoRedoButtons();
            }
        };
        undoButton = topToolbar.newButton(R.drawable.ic_undo, undoAction);
        undoButton.setLabel(getString(R.string.undo_button_label));
        activity.tipDisplay.addLongPressTip(undoButton, R.string.tip_undo, new int[0]);
        topToolbar.add(undoButton);

        Runnable redoAction = new Runnable() {
            @Override
            public void run() {
                // Same rule as undo: a null redo state changes nothing.
                FilterState state = model.filterHistory.redo();
                Log.d(TAG, "&&&&&&&&&& redoState:" + state);
                if (state == null) return;
                applyFilterState(state);
                updateUndoRedoButtons();
            }
        };
        redoButton = topToolbar.newButton(R.drawable.ic_redo, redoAction);
        redoButton.setLabel(getString(R.string.redo_button_label));
        activity.tipDisplay.addLongPressTip(redoButton, R.string.tip_redo, new int[0]);
        topToolbar.add(redoButton);

        // Called only after both undoButton and redoButton exist, so it can set both of their
        // states.
        updateUndoRedoButtons();

        topToolbar.addSeparator();

        ToolbarButton saveButton = topToolbar.newButton(R.drawable.ic_action_save, saveAction);
        saveButton.setLabel(getString(R.string.save_button_label));
        String tipFmt = getString(R.string.tip_save);
        // The tip text is a format string that receives the save directory, so the long-press tip
        // shows where the image will be saved.
        activity.tipDisplay.addLongPressTip(saveButton,
                String.format(tipFmt, getPapActivity().getApp().getSaveResultDir()), new int[0]);
        topToolbar.add(saveButton);

        ToolbarButton shareButton = topToolbar.newButton(R.drawable.ic_action_share, shareAction);
        shareButton.setLabel(getString(R.string.share_button_label));
        activity.tipDisplay.addLongPressTip(shareButton, R.string.tip_share, new int[0]);
        topToolbar.add(shareButton);

        // The bookmark button and the video button are both shown only when showBookmarkUi is set.
        if (model.getSettings().showBookmarkUi) {
            bookmarkAddButton = topToolbar.newButton(R.drawable.ic_bm_add, bookmarkAddAction);
            bookmarkAddButton.setLabel(getString(R.string.bookmark_button_label));
            // Registered with the view manager so it can be looked up by name. NONE means it does
            // not fade by itself and fades only with the toolbar.
            viewManager.add(bookmarkAddButton, ViewManager.FadeInOut.NONE, "bookmarkAddButton");
            activity.getTipDisplay().addLongPressTip(bookmarkAddButton, R.string.tip_bookmark_add, new int[0]);
            topToolbar.add(bookmarkAddButton);
        }

        if (model.getSettings().showBookmarkUi) {
            topToolbar.addSeparator();
            ToolbarButton makeVideoButton = topToolbar.newButton(R.drawable.movieroll, makeVideoAction);
            makeVideoButton.setLabel(getString(R.string.movie_button_label));
            activity.tipDisplay.addLongPressTip(makeVideoButton, R.string.tip_make_video, new int[0]);
            topToolbar.add(makeVideoButton);
        }

        if (useCustomPresetRow) {
            customPresetAddButton = topToolbar.newButton(R.drawable.ic_magic_wand, new Runnable() {
                public void run() {
                    final Filter savedPreset = model.getVariableResultFilter();
                    Log.d(TAG, "$$$$$$$$$$$$$$$ saved preset: " + savedPreset.outShort());
                    Log.d(TAG, "$$$$$$$$$$$$$$$ saved preset: " + Filters.copyIdFree(savedPreset).outJSON());
                    // A JSON round trip gives the preset its own filter instance, so later edits
                    // to the model's variable result filter do not change the saved preset.
                    final Filter copy = Filter.inJSON(savedPreset.outJSON());
                    if (savedPreset != null) {
                        // The preset is named by the current time in milliseconds.
                        final String name = "" + System.currentTimeMillis();
                        effectGroups[0].addEffectFirst(new DynamicEffectType(name, new Generator<Filter>() {
                            @Override
                            public Filter eval() {
                                // Runs each time the effect is generated, so the preset is applied
                                // to whatever preFilter the model holds at that moment, not the
                                // one present when it was saved.
                                Filter filter = Filters.apply(copy, model.preFilter);
                                Log.d(TAG, "$$$$$$$$$$$$$$$ applied preset: " + filter);
                                return filter;
                            }
                        }));
                        // Requires a "Presets" entry in typeSelectorBuilderByName whenever
                        // useCustomPresetRow is true; otherwise get returns null and this line
                        // throws.
                        typeSelectorBuilderByName.get("Presets").updateModel();
                    }
                }
            });
            viewManager.add(customPresetAddButton, ViewManager.FadeInOut.NONE, "customPresetAddButton");
            activity.getTipDisplay().addLongPressTip(customPresetAddButton, R.string.tip_custom_preset_add, new int[0]);
            topToolbar.add(customPresetAddButton);
        }

        topToolbar.addSeparator();

        plusOneContainer = new RelativeLayout(getActivity());
        getResources().getDimensionPixelSize(R.dimen.button_size);

        RelativeLayout.LayoutParams plusOneParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        plusOneParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        ToolbarButton menuButton = topToolbar.newButton(R.drawable.ic_overflow, menuAction);
        activity.tipDisplay.addLongPressTip(menuButton, R.string.tip_settings, new int[0]);
        // The separator and the overflow button are added on the right side, apart from the
        // scrolling row of buttons.
        topToolbar.addRight(topToolbar.newSeparator());
        topToolbar.addRight(menuButton);

        // Requires rootView to be a RelativeLayout, or this cast throws.
        topToolbar.addToTopOfRelativeLayout((RelativeLayout) rootView);

        // The whole toolbar fades with the TOP animation as one unit.
        viewManager.add(topToolbar, ViewManager.FadeInOut.TOP, "topToolbar");
    }

    protected void showEditBookmark(final Bookmark bookmark) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.bookmark_dialog, null);
        final EditText name = (EditText) view.findViewById(R.id.bookmark_name_edittext);
        name.setText(bookmark.name);
        final TextView accessCount = (TextView) view.findViewById(R.id.bookmark_access_count);
        accessCount.setText(String.format(getString(R.string.bookmark_access_count_text), Integer.toString(bookmark.accessCount)));

        final TextView created = (TextView) view.findViewById(R.id.bookmark_created);
        // saveDate is read as epoch milliseconds, for example "2020/01/31 14:05:09".
        created.setText(String.format(getString(R.string.bookmark_created_date_text), (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(new Date(bookmark.saveDate))));
        final CheckBox protect = (CheckBox) view.findViewById(R.id.bookmark_protect);
        // Any priority above 0 shows as protected. OK writes back only 1 or 0.
        protect.setChecked(bookmark.priority > 0);
        new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = name.getText().toString();
                        int priority = protect.isChecked() ? 1 : 0;
                        model.setBookmarkNameAndPriority(bookmark.key, newName, priority);
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNeutralButton(R.string.general_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete takes effect at once, with no second confirmation.
                        deleteBookmark(bookmark);
                    }
                })
                .setTitle(getString(R.string.bookmark_edit_title))
                .create()
                .show();
    }

    /** Shows a dialog allowing the user to delete multiple bookmarks based on frequency and time since saved */
    protected void showManageBookmarks() {
        final int protectedCount = model.filterBookmarks.getProtectedCount(); // total protected count
        int deletableCount = model.filterBookmarks.getDeletableCount();       // total deletable count
        LayoutInflater inflater = activity.getLayoutInflater();

        View view = inflater.inflate(R.layout.bookmarks_manage_dialog, null);
        TextView summary = (TextView) view.findViewById(R.id.bookmarks_summary); // summary of number, protected
        summary.setText(String.format(
                getString(R.string.bookmarks_summary_text),
                model.filterBookmarks.getBookmarkCount() + "/" + model.settings.maxBookmarkCount,
                Integer.toString(protectedCount)
        ));
        final TextView deleteTextView = (TextView) view.findViewById(R.id.bookmarks_delete_count_textview); // text describing number to delete
        // The text starts at "0" to match the seekbar's default progress of 0.
        deleteTextView.setText(String.format(getString(R.string.bookmarks_delete_text), "0"));

        final CheckBox ageCheckBox = (CheckBox) view.findViewById(R.id.bookmark_age_checkbox);  // whether to use age for deletion
        ageCheckBox.setChecked(true);
        final CheckBox usageCheckBox = (CheckBox) view.findViewById(R.id.bookmark_usage_checkbox); // whether to use frequency of use for deletion
        usageCheckBox.setChecked(true);
        ageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // at least one checked
                if (!isChecked && !usageCheckBox.isChecked()) ageCheckBox.setChecked(true);
            }
        });
        usageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // at least one checked
                if (!isChecked && !ageCheckBox.isChecked()) usageCheckBox.setChecked(true);
            }
        });
        final SeekBar deleteCountSeekbar = (SeekBar) view.findViewById(R.id.bookmark_delete_count_seekbar); // how many to actually delete - capped by total number to delete
        // The seekbar range is 0 to deletableCount, so protected bookmarks are never counted. If
        // there are no deletable bookmarks, the maximum is 0 and only 0 can be chosen.
        deleteCountSeekbar.setMax(deletableCount);
        deleteCountSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int count = seekBar.getProgress();
                deleteTextView.setText(String.format(getString(R.string.bookmarks_delete_text), Integer.toString(count)));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.general_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int deleteCount = deleteCountSeekbar.getProgress();
                        // Each checkbox becomes a weight of 1 or 0. With both checked, age and
                        // usage count equally.
                        deleteBookmarks(deleteCount, ageCheckBox.isChecked() ? 1f : 0,
                                usageCheckBox.isChecked() ? 1f : 0);
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {}
                })
                .setTitle(getString(R.string.bookmarks_manage_title))
                .create()
                .show();
    }

    protected void deleteBookmarks(final int count, final float agePriority, final float usagePriority) {
        // model.deleteBookmarks runs off the UI thread. The alert is posted back through
        // runOnUiThread because the dialog has to be shown on the main thread.
        new Thread() {
            public void run() {
                final int deletedCount = model.deleteBookmarks(count, agePriority, usagePriority);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.alert(String.format(getString(R.string.bookmarks_deleted), Integer.toString(deletedCount)));
                    }
                });
            }
        }.start();
    }

    public void initBookmarksSelector() {
        Triplet<ToolbarToggleButton, FluidSelector, SelectorBuilder> selectorData =
                makeBookmarkTapSelector(areaOfEffectToolbar, -1, null, R.drawable.ic_bm_recall_image,

                    new TypedThunk1<Object>() {
                        @Override
                        public void eval(Object o) {
                            if (!(o instanceof Bookmark)) return;
                            final Bookmark bookmark = (Bookmark) o;
                            // recall the filter stack
                            Filter newResultNoSource = bookmark.state.result;
                            Log.d(TAG, "######################## BOOKMARK RECALL");
                            Log.d(TAG, "############# current:  " + model.resultFilter.outShort());
                            Log.d(TAG, "############# bookmark: " + newResultNoSource.outShort());
                            // A recall that would produce the same stack, ignoring ids, is
                            // dropped, so it adds no history point and does not raise the access
                            // count.
                            if (model.resultFilter.equalsIgnoringId(newResultNoSource)) return;  // do nothing
                            // if AOE mode, give the user a choice of full or partial replace
                            if (model.hasAreaOfEffect() && !model.resultFilter.isVariable()) {
                                activity.proposeAction(
                                        getString(R.string.bookmark_recall_title),
                                        getString(R.string.bookmark_recall_message),
                                        getString(R.string.recall_full_replace),
                                        getString(R.string.recall_aoe_replace),
                                        new Runnable() {
                                            @Override public void run() { fullReplace(bookmark); }
                                        },
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                inAOEReplace(bookmark);
                                            }
                                        }
                                );
                            } else {
                                fullReplace(bookmark);
                            }
                        }

                        // Keeps the current source and places the bookmark's result only inside
                        // the area of effect, then commits it as the new source and records one
                        // history point.
                        public void inAOEReplace(Bookmark bookmark) {
                            Filter newResultNoSource = bookmark.state.result;
                            model.resultFilter.setArg("source", model.getCombinedWithAreaOfEffect(newResultNoSource, model.sourceFilter));
                            model.resultToSource();
                            model.historyPoint();
                            // The access count feeds the usage ranking in deleteBookmarks, so it
                            // is raised here and saved at once.
                            bookmark.accessCount++;
                            model.filterBookmarks.saveExtraToSharedPreferences(activity);
                        }

                        public void fullReplace(Bookmark bookmark) {
                            applyFilterState(bookmark.state);
                            model.historyPoint();
                            bookmark.accessCount++;
                            model.filterBookmarks.saveExtraToSharedPreferences(activity);
                        }
                    },
                    new TypedThunk2<Object,MotionEvent>() {
                        @Override
                        public void eval(final Object o, MotionEvent event) {
                            final PopupMenu popup = new PopupMenu(activity, bookmarksSelector);
                            popup.getMenuInflater().inflate(R.menu.bookmark_menu, popup.getMenu());
                            // A long press on empty space has no bookmark, so Edit and Delete
                            // (items 0 and 1) are hidden.
                            if (o == null) {
                                popup.getMenu().getItem(0).setVisible(false);
                                popup.getMenu().getItem(1).setVisible(false);
                            } else {
                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // Items are matched by position, so the order in
                                        // R.menu.bookmark_menu must stay Edit, Delete, Manage.
                                        if (item == popup.getMenu().getItem(0)) {
                                            showEditBookmark((Bookmark) o);
                                        } else if (item == popup.getMenu().getItem(1)) {
                                            deleteBookmark((Bookmark) o);
                                        } else if (item == popup.getMenu().getItem(2)) {
                                            showManageBookmarks();
                                        }
                                        return true;
                                    }
                                });
                            }
                            popup.show();
                        }
                    });

        // The selector helper may return no toggle button, so the label is set only when one
        // exists.
        if (selectorData.first != null) {
            selectorData.first.setLabel(getString(R.string.button_bookmarks));
        }
        bookmarksSelector = selectorData.second;
        bookmarksSelectorBuilder = selectorData.third;

        viewManager.add(bookmarksSelector, ViewManager.FadeInOut.BOTTOM, "bookmarksSelector");
        Log.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$ initBookmarksSelector " + model.filterBookmarks.size());
    }

    private void deleteBookmark(Bookmark bookmark) {
        model.deleteBookmark(bookmark.key);
    }

    /**
     * Rebuilds the three filter layers from a history or bookmark state in a fixed order: source,
     * then preFilter, then resultFilter. Each layer takes a copy of the state's "source" argument,
     * so later edits to the model do not reach the stored state. Each layer is set through the
     * silent setter or the "SILENT" flag; the fireChange and fireSourceBitmapChanged at the end
     * are the only notifications this method sends itself.
     */
    private void applyFilterState(FilterState state) {
        Log.d(TAG, "&&&&&&&&&& set source=" + state.source.outShort());
        Log.d(TAG, "&&&&&&&&&& set pre=" + state.pre.outShort());
        Log.d(TAG, "&&&&&&&&&& set result=" + state.result.outShort());
        Filter newSource = state.source.getArg("source").copy();
        model.setSourceFilterSilent(newSource);

        Filter newPre = state.pre.getArg("source").copy();
        model.preFilter.setArg("source", newPre, "SILENT");
        // Runs only after preFilter has its new source argument, so the replace call sees the
        // newly set sourceFilter. Its result is only logged.
        boolean workedSR = model.preFilter.replace(model.sourceFilter, model.sourceFilter);
        Log.d(TAG, "&&&&&&&&&& preFilter post SR=" + model.preFilter.outShort() + " : " + model.preFilter.equals(state.pre));

        Filter newResult = state.result.getArg("source").copy();
        model.resultFilter.setArg("source", newResult, "SILENT");
        // Same step one layer up; it must follow the preFilter rebuild above.
        boolean worker2 = model.resultFilter.replace(model.preFilter, model.preFilter);

        Log.d(TAG, "&&&&&&&&&& replacements: " + workedSR + " " + worker2);
        Log.d(TAG, "&&&&&&&&&& sourceFilter=" + model.sourceFilter.outShort());
        Log.d(TAG, "&&&&&&&&&& preFilter=" + model.preFilter.outShort());
        Log.d(TAG, "&&&&&&&&&& resultFilter=" + model.resultFilter.outShort());

        // Fires one change for the whole rebuilt stack, after all three layers are in place.
        model.resultFilter.fireChange(Filter.PRIORITY_0);

        model.fireSourceBitmapChanged();
    }

    protected void initCancelConfirmToolbar() {
        // Overload with every option off.
        initCancelConfirmToolbar(false, false, false, false);
    }

}

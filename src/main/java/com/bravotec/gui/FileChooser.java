/*
 * Shows a dialog that lists a directory's contents, starting at external storage, and passes the
 * chosen file or directory to a callback. The anonymous adapter draws the rows, and updateDir
 * refills it from the current dir. A row click either moves into a directory through setDir or
 * finishes the choice through confirm, which calls the callback and dismisses the dialog. The
 * setters return this so calls can be chained. show() must come after configuration, because it
 * adds the confirm button and creates the dialog that confirm() dismisses.
 */
package com.bravotec.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravotec.paplib.R;
import com.bravotec.gui.AndroidUtils;
import com.bravotec.util.Collections;
import com.bravotec.util.Function1;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class FileChooser {
    /**
     * DIR and FILE are the modes passed to setFileType; in DIR mode only directories are listed
     * and the confirm button is forced on.
     */
    public static final String DIR = "DIR";
    public static final String FILE = "FILE";
    public static final String TAG = FileChooser.class.toString();

    /**
     * Label shown instead of the folder name on the row that holds the parent of the current
     * directory.
     */
    protected static final String PARENT_DIR = ".. (parent)";

    /**
     * The constructor replaces this with the external storage directory before anything is listed.
     */
    protected File dir = new File(".");
    protected Activity activity;

    protected AlertDialog.Builder builder;
    protected AlertDialog dialog;
    protected TextView pathTextView;

    /**
     * Last row clicked, file or directory; it stays null until a click, and in DIR mode confirm
     * falls back to the current directory.
     */
    protected File selectedFile;
    protected String fileType = FILE;
    /**
     * When false, tapping a file ends the choice at once; when true, the user must press the
     * Confirm button.
     */
    protected boolean useConfirmButton = false;

    protected Function1 onFileSelect;
    protected ArrayAdapter<File> fileListAdapter;

    public FileChooser(Activity activity) {
        this.activity = activity;

        // create the adapter
        fileListAdapter = new ArrayAdapter<File>(activity, R.layout.filechooser_list_item) {
            // Recycled rows keep their RowHolder in the view tag, so findViewById runs only when a
            // row is first inflated.
            public View getView(int position, View convertView, ViewGroup parent) {
                RowHolder holder;
                // Check if view is being created or recycled
                if (convertView == null) {
                    // Inflate a custom view
                    convertView = activity.getLayoutInflater().inflate(R.layout.filechooser_list_item, parent, false);
                    // Create a holder object
                    holder = new RowHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.label = (TextView) convertView.findViewById(R.id.label);
                    // Store it with the convertView
                    convertView.setTag(holder);
                } else {
                    // Recover your holder object
                    holder = (RowHolder) convertView.getTag();
                }
                File file = getItem(position); // Get an item by position
                // updateDir puts the parent first, and it is recognised here by equality with the
                // current directory's parent.
                if (file.equals(dir.getParentFile())) {
                    holder.label.setText(PARENT_DIR);
                } else {
                    holder.label.setText(file.getName()); // Set new values to UI elements
                }
                // Folder icons follow the theme's background brightness; files get the empty
                // drawable.
                if (file.isDirectory()) {
                    if (AndroidUtils.isLightBackground(activity)) {
                        holder.icon.setImageResource(R.drawable.ic_folder);
                    } else {
                        holder.icon.setImageResource(R.drawable.ic_folder_white);
                    }
                } else {
                    holder.icon.setImageResource(R.drawable.ic_empty);
                }
                return convertView;
            }
        };

        // updateDir fills the adapter here, before the list view is attached below.
        dir = Environment.getExternalStorageDirectory();
        updateDir();

        // prepare the dialog builder
        builder = new AlertDialog.Builder(activity);
        // Cancel only dismisses; onFileSelect is not called.
        builder.setNegativeButton(activity.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Inflated without a parent because it becomes the dialog's content through setView.
        ViewGroup filechooserView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.filechooser_view, null);
        // show the current directory
        pathTextView = (TextView) filechooserView.findViewById(R.id.path_textview);
        pathTextView.setText(dir.getAbsolutePath());
        // show the list of files
        final ListView listView = (ListView) filechooserView.findViewById(R.id.files_listview);
        listView.setAdapter(fileListAdapter);
        builder.setView(filechooserView);
        // A directory row, including the parent row, navigates and keeps the dialog open; a file
        // row finishes at once only when no confirm button is used and a callback is set.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFile = fileListAdapter.getItem(position);
                pathTextView.setText(selectedFile.getAbsolutePath());
                if (selectedFile.isDirectory()) {
                    setDir(selectedFile);
                } else {
                    if (!useConfirmButton) {
                        if (onFileSelect != null)
                            confirm();
                    }
                }
            }
        });
    }

    /**
     * dialog is assigned in show(), so that must have run. Clicking a directory also navigates
     * into it, so after browsing selectedFile usually equals dir.
     */
    protected void confirm() {
        if (selectedFile == null && fileType == DIR)
            selectedFile = dir;
        onFileSelect.eval(selectedFile);
        dialog.dismiss();
    }

    /**
     * Anything that is not a directory is ignored and the current folder stays; returns this for
     * chaining.
     */
    public FileChooser setDir(File dir) {
        if (dir.isDirectory()) {
            this.dir = dir;
            pathTextView.setText(dir.getAbsolutePath());
            updateDir();
        }
        return this;
    }

    /**
     * Any value other than FILE switches the confirm button on; passing FILE later leaves it as it
     * was. The list is rebuilt so the filter applies at once.
     */
    public FileChooser setFileType(String fileType) {
        this.fileType = fileType;
        if (fileType != FILE)
            useConfirmButton = true;
        updateDir();
        return this;
    }

    public FileChooser setOnFileSelected(Function1 f) {
        onFileSelect = f;
        return this;
    }

    public FileChooser setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public FileChooser setUseConfirmButton(boolean b) {
        // Outside FILE mode the button stays on whatever b is.
        useConfirmButton = (fileType != FILE) || b;
        return this;
    }

    /**
     * The positive button is added only if confirm mode is set at the moment of this call.
     */
    public FileChooser show() {
        if (useConfirmButton) builder.setPositiveButton(R.string.general_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                confirm();
            }
        });
        dialog = builder.show();
        return this;
    }

    /**
     * Clears and rebuilds the list. The parent goes first, only when it exists and its list() is
     * non-null. When listFiles returns null, only that parent row remains.
     */
    public void updateDir() {
        fileListAdapter.clear();
        if (dir.getParentFile() != null && dir.getParentFile().list() != null)
            fileListAdapter.add(dir.getParentFile());

        // add the files and folders to the list
        File[] files = dir.listFiles();
        if (files != null) {
            ArrayList<File> fileArrayList = Collections.arrayList(files);

            // list directories first, then files
            java.util.Collections.sort(fileArrayList, new Comparator<File>() {
                // Directories sort before files, and names within each group compare lower-cased:
                // folder "b" precedes file "A.txt", and file "a.txt" precedes "B.txt".
                public int compare(File file1, File file2) {
                    if (file1.isDirectory() && !file2.isDirectory())
                        return -1;
                    else if (!file1.isDirectory() && file2.isDirectory())
                        return 1;
                    else
                        return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
                }
            });
            for (File f : fileArrayList) {
                // In DIR mode files are dropped after sorting.
                if (fileType == DIR && !f.isDirectory()) continue;
                fileListAdapter.add(f);
            }
        }
    }

    static class RowHolder {
        ImageView icon;
        TextView label;
    }
}

/*
 * Builds and shows the save dialog for the current result image, with fields for the file name,
 * target directory, file format and output resolution. The resolution choices come from the
 * model's export configurations, which are loaded on a background thread. The alert dialog is only
 * built and shown once they arrive. On save, the chosen configuration either passes an already
 * computed bitmap to the activity's saveResult, or re-evaluates the result filter at the chosen
 * size and saves the bitmap it returns. Single-element arrays carry the directory, the loaded
 * configurations and the cancel flags between the nested listeners, because those listeners can
 * only capture final locals.
 */
package com.bravotec.paplib.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravotec.gui.FileChooser;
import com.bravotec.paplib.R;
import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EmptyCache;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.MultithreadedEvaluator;
import com.bravotec.paplib.filter.ScaledBitmap;
import com.bravotec.paplib.filter.Value;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.model.Model.ExportConfiguration;
import com.bravotec.paplib.model.Settings;
import com.bravotec.util.Dimensions;
import com.bravotec.util.Function1;
import com.bravotec.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class SaveDialog {
	/**
	 * Class.toString gives "class " plus the fully qualified name, and that string is used as the
	 * log tag.
	 */
	public static final String TAG = SaveDialog.class.toString();

	private static class Resolutions {
		public int currentPixelCountIndex;
		public Dimensions[] dimensions;
		public double computeTimes[];
	}
	
	/**
	 * Formats with at most one fractional digit, for example 12.0 becomes "12" and 3.14 becomes
	 * "3.1"; used for megapixels and compute-time labels.
	 */
	private static DecimalFormat format = new DecimalFormat("#.#");

	/**
	 * Returns at once with a toast when there is no result filter; otherwise the dialog appears
	 * only after the background load in the AsyncTask below finishes.
	 */
	public static void show(final PapActivity activity)
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.save_dialog, null);
		final Model model = activity.getModel();
		// Without a result filter there is nothing to evaluate or save, so no dialog is built at
		// all.
		if (model.resultFilter == null) {
			activity.toastShort(activity.getString(R.string.error_save_no_filter_to_save));
			return;
		}
		
		// Wrapped in an array so the file chooser callback can replace the directory from inside
		// the anonymous class.
		final File[] saveDir = {Model.getResultDir(activity)};
		final Settings.SaveFormat saveFormat = model.getSettings().saveFormat;
		String initialFileName = model.getSourceFileName();
		initialFileName = model.generateDefaultResultFileName(saveDir[0], initialFileName);
		final EditText fileNameTextView = (EditText) view.findViewById(R.id.filename_edittext);
		fileNameTextView.setText(initialFileName);
		
		final TextView pathTextView = (TextView) view.findViewById(R.id.path_textview);
		
		// Shared by the path label and the path button, so tapping either one opens the same
		// directory chooser.
		final View.OnClickListener chooseDirListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileChooser fc = new FileChooser(activity)
						.setTitle(activity.getString(R.string.save_dir_select_path_title))
						.setFileType("DIR").setDir(saveDir[0])
						.setOnFileSelected(new Function1() {
							@Override
							public Object eval(Object param) {
								// The chooser hands back a plain Object; only File instances that
								// are directories are taken, and any other selection is ignored.
								if (param instanceof File) {
									File f = (File)param;
									if (f.isDirectory()) {
										saveDir[0] = f;
										try {
											pathTextView.setText(saveDir[0]
													.getCanonicalPath());
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
								return null;
							}
						});
				fc.show();
			}
		};
		// The first label uses the absolute path, while later chooser picks show the canonical
		// path.
		pathTextView.setText(saveDir[0].getAbsolutePath());
		pathTextView.setOnClickListener(chooseDirListener);
		((ImageButton) view.findViewById(R.id.path_button)).setOnClickListener(chooseDirListener);
		
		final Spinner spinner = (Spinner) view.findViewById(R.id.type_spinner);
		// Entries come from a string array resource; the current format is selected by matching
		// the entry text against saveFormat.toString().
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				activity, 
		        R.array.file_formats_entries, 
		        android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(adapter);
	    // set current file format
	    spinner.setSelection(adapter.getPosition(saveFormat.toString()));
	    if (model.settings.appMode == "FREE")
	    	spinner.setEnabled(false);
		
		final View resolutionContainer = view.findViewById(R.id.resolution_container);
		final SeekBar resolutionSeekbar = (SeekBar) view.findViewById(R.id.resolution_seekbar);
		// this is a bit hacky - we have to populate this in the result routine, but we use it by reference in a handful
		// of handlers
		final Model.ExportConfigurations[] exportConfigurationsHolder = new Model.ExportConfigurations[1];
		
		// conformFileNameToExtension may call setText, which fires afterTextChanged again; the
		// second pass finds the name already conforming, so the recursion stops there.
		fileNameTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				conformFileNameToExtension(fileNameTextView, spinner.getSelectedItem().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { }
			
		});
		
		// Switching the format rewrites the file name's extension to match the new choice.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				conformFileNameToExtension(fileNameTextView, spinner.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		
		final TextView resolutionTextView = (TextView) view.findViewById(R.id.resolution_textview);
		// Placeholder until the export configurations arrive and a resolution is chosen.
		resolutionTextView.setText("unknown");
		final TextView resolutionDetailTextView = (TextView) view.findViewById(R.id.resolution_details);
		
		// Computing export configurations runs off the UI thread in doInBackground; onPostExecute
		// then wires the seek bar and builds the dialog on the UI thread.
		new AsyncTask<String, Void, Model.ExportConfigurations>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Model.ExportConfigurations doInBackground(String... params) {
				// A null result means no configurations; the resolution controls are hidden and
				// saving falls back to the model's current result bitmap.
				return model.getExportConfigurations(activity);
			}

			@Override
			protected void onPostExecute(final Model.ExportConfigurations result) {
				try {
				exportConfigurationsHolder[0] = result;
				// This runs before the change listener is attached, so it triggers no label
				// update; the setProgress call further down sets the real position.
				resolutionSeekbar.incrementProgressBy(1);
				// Progress is used directly as an index into exportConfigurations, which relies on
				// the seek bar max being set to length minus one.
				resolutionSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						setExportConfiguration(model, result.exportConfigurations[progress], resolutionTextView,
								resolutionDetailTextView);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
					
				});
				// Choosing the default index: when bestResultForLeastComputeIndex is negative, the
				// index closest to maxOutputPixelCount is used; a stored preferredSaveResolution
				// from an earlier save overrides either one; if the result is still negative, the
				// midpoint is used, so 5 configurations give index 2.
				if (result != null) {
					resolutionSeekbar.setMax(result.exportConfigurations.length - 1);
					int defaultResolution;
					if (result.bestResultForLeastComputeIndex < 0) {
						defaultResolution = result.getConfigurationIndexClosestToPixelCount(model.settings.maxOutputPixelCount);
					} else {
						defaultResolution = result.bestResultForLeastComputeIndex;
					}
					if (model.settings.preferredSaveResolution != null) {
						defaultResolution = result.getConfigurationIndexClosestToPixelCount(model.settings.preferredSaveResolution);
					}
					if (defaultResolution < 0) {
						defaultResolution = result.exportConfigurations.length / 2;
					}
					// setExportConfiguration is also called explicitly because setProgress fires
					// no callback when the progress value does not change.
					resolutionSeekbar.setProgress(defaultResolution);
					setExportConfiguration(model, result.exportConfigurations[defaultResolution], resolutionTextView,
							resolutionDetailTextView);
				} else {
					// With no configurations there is nothing to choose, so the whole resolution
					// row is removed from the layout.
					resolutionContainer.setVisibility(View.GONE);
				}
				new AlertDialog.Builder(activity)
				.setView(view)
				.setPositiveButton(R.string.general_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final File saveFile;
						final String fileName;
						CompressFormat compressFormat;
						final int compressQuality;
						
						// The directory is read back from the path label text, so whatever that
						// label shows decides where the file is written.
						saveFile = new File(pathTextView.getText().toString());
						fileName = fileNameTextView.getText().toString();
						compressFormat = CompressFormat.JPEG;
						int cq = 95;
						// Quality follows the format stored in settings: pngSaveQuality for PNG,
						// jpegSaveQuality for JPEG, and 95 for any other value.
						switch (model.settings.saveFormat) {
						case PNG:
							compressFormat = CompressFormat.PNG;
							cq = model.settings.pngSaveQuality;
							break;
						case JPEG:
							compressFormat = CompressFormat.JPEG;
							cq = model.settings.jpegSaveQuality;
							break;
						}
						compressQuality = cq;

						// The format actually passed to saving comes from the spinner; any entry
						// other than exactly "PNG" gives JPEG.
						CompressFormat compressFormat2 = "PNG".equals(spinner.getSelectedItem()) ? CompressFormat.PNG :
							CompressFormat.JPEG;
						
						final File finalSaveDir = saveFile;
						final String finalFileName = fileName;
						final Bitmap.CompressFormat finalCompressFormat = compressFormat2;
						final int finalCompressQuality = compressQuality;
						// cancelableHolder is cleared once saveResult starts, and canceledHolder
						// is set by the progress dialog's cancel listener; the evaluator callback
						// reads both.
						final boolean[] cancelableHolder = new boolean[] { true };
						final boolean[] canceledHolder = new boolean[] { false };
						// The empty task is not run for work here; it serves as the handle through
						// which the evaluator reports progress and through which cancellation is
						// passed.
						final Task recomputeForSaveTask = new Task() {
							@Override
							public void run() {
							}
						};
						ExportConfiguration exportConfiguration = null;
						// Without loaded configurations, the save uses the bitmap already shown;
						// if nothing has been computed yet, a toast appears and nothing is saved.
						if (exportConfigurationsHolder[0] == null) {
							if (activity.getModel().resultBitmap == null) {
								activity.toastLong(activity.getString(R.string.error_no_computed_image_to_save));
								return;
							}
							exportConfiguration = new ExportConfiguration();
							exportConfiguration.bitmap = activity.getModel().resultBitmap;
						}
						if (exportConfiguration == null) {
							// The configuration is picked by the seek bar position, matching the
							// index used by the change listener.
							exportConfiguration = exportConfigurationsHolder[0].exportConfigurations[resolutionSeekbar
									.getProgress()];
						}
						final ExportConfiguration finalExportConfiguration = exportConfiguration;
						// remains null if we don't need recompute
						final EvalContext[] evalContext = { null };
						final ProgressDialog progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage(activity.getString(R.string.progress_saving));
                        // A null number format hides the "current/max" text, so only the
                        // percentage and the bar are shown.
                        progressDialog.setProgressNumberFormat(null);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCancelable(true);
                        // Back still dismisses the progress dialog at any time, but once
                        // cancelableHolder is false the task is not cancelled and the save keeps
                        // running.
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface d) {
								if (cancelableHolder[0]) {
									recomputeForSaveTask.cancel();
									canceledHolder[0] = true;
									activity.toast(activity.getString(R.string.info_save_cancelled));
								}
							}
						});
                        recomputeForSaveTask.addListener(new Task.Listener() {
							
				            @Override
				            public void notifyProgress(float percentDone) {
				                // percentDone is treated as a fraction of max: with the default
				                // max of 100, a value of 0.42 shows 42.
				                progressDialog.setProgress(Math.round(progressDialog.getMax() * percentDone));
				            }
				            
				            @Override
				            public void notifyError(String errorMessage) {}
				        });
                        
						progressDialog.show();
						// Builds an event label such as "4000000/recompute/scale" from the
						// expected pixel count and the two flags.
						String bucket = "" + finalExportConfiguration.expectedPixelCount + "/"
								+ (finalExportConfiguration.recompute ? "recompute" : "as is")
								+ "/" + (finalExportConfiguration.scale ? "scale" : "no scale");
						activity.sendGoogleAnalyticsEvent("Result", "Save type", bucket);
						activity.sendGoogleAnalyticsEvent("Result", "Save format", finalCompressFormat.toString());
						activity.sendGoogleAnalyticsEvent("Result", "Save resolution",
								"" + finalExportConfiguration.expectedPixelCount);
						// Remembered so the next dialog defaults to this size; it is stored before
						// the save finishes, even if the save is later cancelled.
						model.settings.preferredSaveResolution = finalExportConfiguration.actualPixelCount;
						
						// With no recompute, the existing bitmap is saved straight away; with
						// scaling, expectedPixelCount is the target size, and 0 means no scaling.
						if (!finalExportConfiguration.recompute) {
							progressDialog.setIndeterminate(true);
							progressDialog.setMessage(activity.getString(R.string.progress_saving));
							if (finalExportConfiguration.scale) {
								cancelableHolder[0] = false;
								activity.saveResult(progressDialog, finalExportConfiguration.bitmap, finalExportConfiguration.expectedPixelCount, finalSaveDir, finalFileName, finalCompressFormat, finalCompressQuality);
							} else {
								cancelableHolder[0] = false;
								activity.saveResult(progressDialog, finalExportConfiguration.bitmap, 0, finalSaveDir, finalFileName, finalCompressFormat, finalCompressQuality);
							}
						} else { // need to recompute for save
							progressDialog.setIndeterminate(false);
							progressDialog.setMessage(activity.getString(R.string.progress_recomputing));
							// The recompute uses a fresh context with an EmptyCache, a size limit
							// of the expected pixel count, and the placeholder task for progress
							// and cancellation.
							MultithreadedEvaluator evaluator = activity.getModel().mEvaluator;
							evalContext[0] = new EvalContext(activity, null);
							EvalContext context = evalContext[0];
							context.dataProvider = model.dataProvider;
							context.maxBitmapSize = finalExportConfiguration.expectedPixelCount;
							context.cache = new EmptyCache();
							context.preview = true;
							context.task = recomputeForSaveTask;
							// The callbacks switch to the UI thread through runOnUiThread before
							// touching the progress dialog or showing alerts.
							evaluator.eval(model.resultFilter, "main", evalContext[0],
									new MultithreadedEvaluator.EvalListener() {
										@Override
										public void onEvalResult(
												Filter instance,
												String resultName, Value result) {
											// The temporary cache is cleared in both callbacks,
											// whether the evaluation succeeded or failed.
											evalContext[0].cache.clear();
											Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> returning from evaluator.eval with " + result);
											Bitmap b = null;
											// Both a plain Bitmap and a ScaledBitmap, unwrapped
											// through its bitmap field, are accepted; a null or
											// any other value leads to the error alert.
											if (result != null && (result.getValue() instanceof Bitmap || result.getValue() instanceof ScaledBitmap)) {
												b = result.getValue() instanceof Bitmap ? (Bitmap) result.getValue()
														: ((ScaledBitmap)result.getValue()).bitmap;
												final Bitmap finalBitmap = b;
												// The same convention as the direct path applies:
												// the expected pixel count when scaling, 0 to save
												// at the computed size.
												int exportSize = finalExportConfiguration.scale ? finalExportConfiguration.expectedPixelCount : 0;
												if (finalExportConfiguration.scale)
													Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> saving with scaling to " + finalExportConfiguration.expectedPixelCount);
												else
													Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> saving as is at " + b.getWidth() + "x" + b.getHeight());
												activity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														progressDialog.setIndeterminate(true);
														progressDialog.setMessage(activity.getString(R.string.progress_saving));
													}
												});
												// this task doesn't have a progress bar so we can't let the user
												// cancel it now
												if (!canceledHolder[0]) {
													// Cancellation is turned off just before saveResult
													// starts, so a cancel from then on only closes the
													// progress dialog.
													cancelableHolder[0] = false;
													activity.saveResult(progressDialog, finalBitmap, exportSize, finalSaveDir, finalFileName, finalCompressFormat, finalCompressQuality);
												} else
													Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> saving cancelled");
											} else {
												activity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														progressDialog.dismiss();
														activity.alert(activity.getString(R.string.error_recomputing_for_save));
													}
												});
											}

										}

										@Override
										public void onEvalError(Filter instance,String resultName, String message) {
											evalContext[0].cache.clear();
											Log.d(TAG, ">>>>>>>>>>>>>>> save recompute error:" + message);
											// Messages starting with "cancel", in any case, are
											// taken as a user cancel, and no alert is shown; the
											// task is cancelled either way.
											if (!message.toLowerCase().startsWith("cancel")) {
												activity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														progressDialog.dismiss();
														activity.alert(activity.getString(R.string.error_recomputing_for_save));
													}
												});
											}
											recomputeForSaveTask.cancel();
										}
									});
						}
					}
				})
				.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setTitle(R.string.save_dialog_title)
				.create()
				.show();
				} catch (Throwable t) {
					// Any throwable while wiring the controls or building the dialog is reported
					// as an analytics exception and shown as an alert, so the user does not just
					// see nothing happen.
					activity.sendGoogleAnalyticsException(t, false);
					activity.alert(activity.getString(R.string.save_dialog_display_error));
				}
			}
			
		}.execute();
	}
	
	/**
	 * Shows the export size in megapixels; for example, 4000x3000 gives "4000x3000 (12MP)". A
	 * recompute with a nonzero time estimate shows either the estimate (DEV mode) or a generic
	 * note; scaling without recompute reports downscaling or upscaling; every other case,
	 * including a recompute with zero compute time, shows "Current resolution".
	 */
	private static void setExportConfiguration(Model model, final ExportConfiguration exportConfiguration,
	final TextView resolutionTextView, final TextView resolutionDetailTextView) {
		float megapixels = exportConfiguration.exportDimensions.width * exportConfiguration.exportDimensions.height * 1e-6f;
		resolutionTextView.setText("" + exportConfiguration.exportDimensions.width + "x" + exportConfiguration.exportDimensions.height + " (" + format.format(megapixels) + "MP)");
		if (exportConfiguration.computeTime != 0.0 && exportConfiguration.recompute)
		{
			if (model.settings.appMode.equals("DEV"))
				resolutionDetailTextView.setText("Estimated recompute time: " + format.format(exportConfiguration.computeTime) + "s");
			else
				resolutionDetailTextView.setText("Image will be recomputed");
		} else if (exportConfiguration.scale && !exportConfiguration.recompute) {
			if (exportConfiguration.requiresDownscaling())
				resolutionDetailTextView.setText("Current displayed image will be downscaled");
			else if (exportConfiguration.requiresUpscaling())
				resolutionDetailTextView.setText("Current displayed image will be upscaled");
			else
				resolutionDetailTextView.setText("");
		} else
			resolutionDetailTextView.setText("Current resolution");
	}
			
	/**
	 * Swaps or appends the extension: with PNG, "photo.jpg" becomes "photo.png", "photo" becomes
	 * "photo.png", and "a.b.c" becomes "a.b.png". A name ending in a dot, such as "name.", stays
	 * unchanged because the pattern needs at least one character after the last dot.
	 */
	private static void conformFileNameToExtension (EditText fileNameTextView, String fileType) {
		String newExt = TextUtils.equals(fileType, "PNG") ? ".png" : ".jpg";
    	String oldFileName = fileNameTextView.getText().toString();
    	String newFileName;
    	if (oldFileName.indexOf('.') >= 0)
    		newFileName = oldFileName.replaceFirst("[.][^.]+$", newExt);
    	else
    		newFileName = oldFileName + newExt;
    	// The text is only rewritten when it changes, which ends the TextWatcher loop; the cursor
    	// goes back to its old end, clamped to the new length.
    	if (!TextUtils.equals(oldFileName, newFileName)) {
    		int s = fileNameTextView.getSelectionEnd();
    		fileNameTextView.setText(newFileName);
    		int pos = Math.min(s, newFileName.length());
    		fileNameTextView.setSelection(pos, pos);
    		Log.d(TAG, "setting file name to "+newFileName);
    	}    	
	}
}

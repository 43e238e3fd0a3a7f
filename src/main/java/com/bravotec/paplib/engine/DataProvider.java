/*
 * Keeps a registry that maps SHA-1 keys of files, content URIs and asset paths to descriptors
 * saying how each item can be opened. putData registers an item, and getInputStreamGenerator or
 * getInputStream open a fresh stream by the item's type. cacheCopy copies a non-asset item into
 * cacheDir and rewrites its descriptor to a FILE, so later opens read the local copy. The map is
 * saved as JSON under SHAREDPREF_KEY in the "data" preferences and restored from there. loadFrame
 * pulls video frames through one MediaMetadataRetriever kept per key, with a small bitmap cache,
 * and release frees those retrievers.
 */
package com.bravotec.paplib.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravotec.paplib.filter.Value;
import com.bravotec.paplib.ui.PapActivity;
import com.bravotec.util.Files;
import com.bravotec.util.Log;
import com.bravotec.util.TypedFunction0;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DataProvider {

	/**
	 * Wraps an asset-relative path, so putData and getKey can tell it apart from a plain string.
	 */
	public static class Asset {

        public String path = null;

        public Asset(String path) {
            this.path = path;
        }

        @Override
        public String toString() {
            return path;
        }
    }

	/**
	 * Chooses how getInputStreamGenerator opens the data: from the asset manager, from the file
	 * system, or through the content resolver.
	 */
	public enum Type {
		FILE, URI, ASSET;
	}

	/**
	 * originalPath is what was registered. path and type start out equal to it and its type, and
	 * cacheCopy rewrites them to point at the local copy.
	 */
	protected static class DataDescriptor {
        public DataDescriptor(String originalPath, Type type, String path) {
            this.originalPath = originalPath;
            this.type = type;
            this.path = path;
        }

        String path;
        String originalPath;
        Type type;

        /**
         * Convenience function. If it is an asset there is no underlying copy. Otherwise a cached copy exists if the path
         * differs from the original path.
         */
        public boolean isCached() {
            return type == Type.ASSET || (!TextUtils.equals(originalPath, path));
        }

    }

    /**
     * One retriever per key plus decoded frames keyed by frame index. The frames are trimmed to a
     * few in loadFrame.
     */
    protected static class VideoResources {
        public MediaMetadataRetriever mmr;
        public HashMap<Integer, Bitmap> frames = new HashMap<>();
    }

	public static final String SHAREDPREF_KEY = "dataProvider";

	protected PapActivity activity = null;
	protected File cacheDir = null;
    /**
     * Keyed by the getKey hash. This map is what save and load persist.
     */
    protected HashMap<String, DataDescriptor> dataByKey = new HashMap<>();
    protected HashMap<String, VideoResources> videoResources = new HashMap<>();

	public static final String TAG = DataProvider.class.toString();

	/**
	 * Creates the cache directory if it is missing, because cacheCopy writes into it directly.
	 */
	public DataProvider(PapActivity activity, File cacheDir) {
		this.activity = activity;
		this.cacheDir = cacheDir;
		if(!cacheDir.exists()) cacheDir.mkdirs();
	}

	/**
	 * Files are keyed by canonical path, so two different paths to the same file give one key.
	 * Uris and Assets are keyed by their string form. Any other type, or a failure while resolving
	 * the canonical path, returns null.
	 */
	public static String getKey(Object resource) {
		String uri = null;

		try {
			if (resource instanceof File) uri = ((File) resource).getCanonicalPath();
			else if (resource instanceof Uri) uri = resource.toString();
			else if(resource instanceof Asset) uri = resource.toString();
		} catch (Exception ignore) { }

		if (uri == null) return null;
		return Value.getSHA1(uri);
	}

	/**
	 * make a copy of the given to the local storage and track it
	 * in the cache map.
	 */
	public synchronized void cacheCopy(String key) throws Exception {

		// The key must already be registered through putData or loaded. Assets, and items whose
		// path already differs from the original, count as cached and are skipped, so assets are
		// never copied.
		DataDescriptor descriptor = dataByKey.get(key);
		if(descriptor.isCached())
			return;						// already done

		// The copy is named by the key itself inside cacheDir, so each key maps to exactly one
		// cache file.
		File copyfile = new File(cacheDir, key);

		InputStream is = getInputStream(key);
		if(is == null) throw new Exception("Can't access inputstream for " + key);
		FileOutputStream os = new FileOutputStream(copyfile);
		Files.copyStream(is, os);
		os.close();
		// After this the descriptor reads as cached because path no longer equals originalPath.
		// Every later stream comes from the copy, even for items that were URIs.
		descriptor.path = copyfile.getAbsolutePath();
		descriptor.type = Type.FILE;
		Log.d(TAG, "Made cached copy of " + key + " to " + copyfile);
	}

	/**
	 * Errors are logged and the loop moves on, so one item that cannot be read does not stop the
	 * others from being copied.
	 */
	public synchronized void cacheCopyAllUncached() {
		for(String key : dataByKey.keySet()) {
			try {
				cacheCopy(key);
			} catch(Throwable t) {
                Log.d(TAG, "cacheCopyAllUncached: skipping " + key + " (" + t + ")");
			}
		}
	}

	/**
	 * Deletes every file in cacheDir and removes the persisted map synchronously through commit.
	 * The in-memory dataByKey is left as it is.
	 */
	public synchronized void clearFromSharedPreferences(Activity activity) {
		File[] filesToDelete = 	cacheDir.listFiles();
		int counter = 0;
		for(File file : filesToDelete) if(file.delete()) counter++;
		Log.d(TAG, "cleared " + counter + " files from cache dir");
		activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit().remove(SHAREDPREF_KEY).commit();
	}

	/**
	 * Returns null when the key is unknown or the stream cannot be opened.
	 */
	public synchronized InputStream getInputStream(String key) {
		TypedFunction0<InputStream> f = getInputStreamGenerator(key);
		if(f == null) return null;
		return f.eval();
	}

	/**
	 * The eval method generates a new inputstream if called.
	 */
    public TypedFunction0<InputStream> getInputStreamGenerator(String key) {

		// The type is fixed when the generator is built, while d.path is read again on every eval.
		// Each eval opens a new stream and returns null on failure instead of throwing, so callers
		// can re-read the data as often as they need.
		final DataDescriptor d = dataByKey.get(key);
		if (d == null) return null;

		TypedFunction0<InputStream> retval;

		switch (d.type) {
		case ASSET:
			retval = new TypedFunction0<InputStream>() {
				@Override
				public InputStream eval() {
					try {
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>> generated inputstream: Asset " + d.path);
                        return activity.getAssets().open(d.path);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return null;
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
			};
			break;

		case FILE:
			retval = new TypedFunction0<InputStream>() {
				@Override
				public InputStream eval() {
					try {
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>> generated inputstream: File " + d.path);
                        return new FileInputStream(new File(d.path));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return null;
					}
				}
			};
			break;
		case URI:
			retval = new TypedFunction0<InputStream>() {
				@Override
				public InputStream eval() {
					try {
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>> generated inputstream: Uri " + d.path);
                        return activity.getApplicationContext().getContentResolver().openInputStream(Uri.parse(d.path));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return null;
					} catch (SecurityException e) {
						e.printStackTrace();
						return null;
					}
				}
			};
			break;
		default:
			retval = null;
		}

		return retval;
	}

    public String getOriginalPath(String key) {
        DataDescriptor data = dataByKey.get(key);
        if(data == null) return null;
        return data.originalPath;
    }

	public String getPath(String key) {
		DataDescriptor data = dataByKey.get(key);
		if(data == null) return null;
        return data.path;
	}

	public Type getType(String key) {
        DataDescriptor data = dataByKey.get(key);
        if(data == null) return null;
        return data.type;
	}

    public Bitmap loadFrame(String key, float time) {

        // Frame extraction by index needs API 28. Older devices get a blank 100x100 bitmap in
        // place of a frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            Bitmap result = null;
            VideoResources vr = videoResources.get(key);
            if (vr == null) {
                vr = new VideoResources();
                videoResources.put(key, vr);
            }

            if (vr.mmr == null) {
                vr.mmr = new MediaMetadataRetriever();
            }

            Type type = getType(key);
            String path = getPath(key);

            if(type == Type.FILE) {
                // FILE paths go straight to the retriever. Any other type is parsed as a Uri and
                // resolved against the activity.
                vr.mmr.setDataSource(path);
            } else {
                Uri uri = Uri.parse(path);

                vr.mmr.setDataSource(activity, uri);
            }

            long millis = Long.parseLong(vr.mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            Log.d(TAG, "$$$$$$$$$$$ duration: " + millis);

            long numFrames = Long.parseLong(vr.mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
            Log.d(TAG, "$$$$$$$$$$$ frames: " + numFrames);

            // Maps a time fraction to a frame index from first to last. For example, with 101
            // frames and time 0.5, the index is round(100 * 0.5) = 50.
            int targetIndex = Math.round((numFrames - 1) * time);
            if (vr.frames.containsKey(targetIndex)) {
                result = vr.frames.get(targetIndex);
            } else {
                result = vr.mmr.getFrameAtIndex(targetIndex);
                int startIndex = targetIndex;
                // For any index inside the video this is 1, so only the target frame is fetched
                // and stored. With 101 frames and index 50 the result is min(1, 51) = 1.
                int frameCount = (int) Math.min(1, numFrames - startIndex);
                int frameIndex = startIndex;
                for (Bitmap bmp : vr.mmr.getFramesAtIndex(targetIndex, frameCount)) {
                    if (frameIndex == targetIndex) result = bmp;
                    vr.frames.put(frameIndex, bmp);
                    frameIndex++;
                }

            }

            // keep only a few frames cached
            int maxFrames = 5;
            // Evicts the lowest indices first until five frames remain. For example, keys 0 to 5
            // lose 0.
            if (vr.frames.size() > maxFrames) {
                List<Integer> allKeys = new ArrayList<>(vr.frames.keySet());
                Collections.sort(allKeys);
                int count = 0;
                for (int i = 0; vr.frames.size() > maxFrames && i < allKeys.size(); i++) {
                    vr.frames.remove(allKeys.get(i));
                    count++;
                }
                Log.d(TAG, "$$$$$$$$$$$ removed " + count + " frames from cache");
            }

            return result;
        } else {
            return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        }
    }

	/**
	 * A missing entry decodes from "{}" to an empty map. The map is replaced only when the decoded
	 * value is a HashMap, and any decode error keeps the current map.
	 */
	public synchronized void loadFromSharedPreferences(Activity activity) {
		SharedPreferences sharedPreferences = 	activity.getSharedPreferences("data", Context.MODE_PRIVATE);
		String typeStr = sharedPreferences.getString(SHAREDPREF_KEY, "{}");
        try {
            java.lang.reflect.Type listType = new TypeToken<HashMap<String, DataDescriptor>>() {
            }.getType();

            Object decoded = new Gson().fromJson(typeStr, listType);
            if (decoded instanceof HashMap) dataByKey = (HashMap<String, DataDescriptor>) decoded;
            Log.d(TAG, "Loaded " + dataByKey.size() + " keys to dataProvider");
        } catch(Exception e) {}
	}

	public synchronized String putData(Object resource) {
		String key = getKey(resource);
		// A key that is already present returns at once, so registering the item again does not
		// overwrite a descriptor that cacheCopy has rewritten.
		if(dataByKey.containsKey(key)) return key;

		if(resource instanceof File) {
            dataByKey.put(key, new DataDescriptor(((File) resource).getAbsolutePath(), Type.FILE, ((File) resource).getAbsolutePath()));
		} else if(resource instanceof Uri) {
            dataByKey.put(key, new DataDescriptor(resource.toString(), Type.URI, resource.toString()));
		} else if(resource instanceof Asset) {   // an android asset path, such as "images/bitmap.jpg"
            dataByKey.put(key, new DataDescriptor(resource.toString(), Type.ASSET, resource.toString()));
		}
		return key;
	}

    /**
     * Frees each retriever. An IOException is rethrown unchecked and ends the loop early.
     */
    public void release() {

        for (HashMap.Entry<String, VideoResources> entry : videoResources.entrySet()) {
            VideoResources vr = entry.getValue();
            if (vr.mmr != null) {
                try {
                    vr.mmr.release();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public synchronized void saveToSharedPreferences(Activity activity) {

		SharedPreferences sharedPreferences = 	activity.getSharedPreferences("data", Context.MODE_PRIVATE);

		String value = "{}";
		try {
			// If serialization fails, "{}" is stored, so the next load yields an empty map. The
			// write uses apply and runs asynchronously.
			value = new Gson().toJson(dataByKey);
		} catch (Exception ignore) { }
		Log.d(TAG, "DataProvider saved : " + value);
		sharedPreferences.edit().putString(SHAREDPREF_KEY, value).apply();
	}
}

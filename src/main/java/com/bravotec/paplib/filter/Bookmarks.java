/*
 * Keeps an ordered, in-memory list of saved filters and persists it to the default shared
 * preferences as two JSON strings under separate keys. One string maps each bookmark key to its
 * filter state; the other is an array of each bookmark's key, name, use count, save date and
 * priority. Loading clears the list, reads the array first and the state map second, and merges
 * each string into the list by bookmark key, so both halves land on the same Bookmark object.
 * Adding, deleting, renaming and loading are synchronized on the instance, and lookups scan the
 * list by key. Trimming deletes unprotected bookmarks in order of a score built from age and use.
 */
package com.bravotec.paplib.filter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bravotec.util.Crash;
import com.bravotec.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Contains a list of bookmarks.
 * <p>A bookmark is a custom filter. It is saved as a json str into the shared preferences.
 * <p>When loading, it does:
 * <li>load the json strings from the shared preferences
 * <li>merge the extra bookmark infos & data into the same bookmarks
 */
public class Bookmarks {

    public static final String TAG = Bookmarks.class.getName();
    /**
     * Insertion order is kept: new bookmarks are appended, so index 0 is the oldest one added and
     * getBookmarkByOrderFromEnd(0) the newest; loading rebuilds this order from the stored
     * strings.
     */
    protected ArrayList<Bookmark> bookmarksInOrder = new ArrayList<Bookmark>();
    /**
     * Preference key of the object that maps each bookmark key to {"state": ...}; written by
     * outJSONData and read back by the object branch of setBookmarksFromJSONStr.
     */
    public static final String SHAREDPREF_DATA_KEY = "filterBookmarksData";
    /**
     * Preference key of the array holding key, name, accessCount, saveDate and priority per
     * bookmark, without the state; written by outJSONExtra.
     */
    public static final String SHAREDPREF_EXTRA_KEY = "filterBookmarksExtra";

    /**
     * Removes both stored strings with commit(), which writes synchronously, while the save
     * methods use apply(); the in-memory list is not touched.
     */
    public static void clearFromSharedPreferences(Activity context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit()
                .remove(Bookmarks.SHAREDPREF_DATA_KEY)
                .remove(Bookmarks.SHAREDPREF_EXTRA_KEY)
                .commit();
    }


    /**
     * Adds the bookmark.
     *
     * @param b
     */
    public synchronized void addBookmark(Bookmark b) {
        bookmarksInOrder.add(b);
    }

    /**
     * The name is the current time (see generateName) and the key comes from the state's result,
     * so state and state.result must be non-null.
     */
    public synchronized void addBookmark(FilterState state) {
        addBookmark(generateName(), state);
    }

    public synchronized void addBookmark(String name, FilterState state) {
        addBookmark(new Bookmark(state, name));
    }

    /**
     * Matches on the filter result through equalsIgnoringId rather than on key or name, and skips
     * bookmarks that have no state or result. The argument itself must carry a state, because
     * b.state.result is read for every candidate.
     */
    public boolean contains(Bookmark b) {
        for (Bookmark b2 : bookmarksInOrder) {
            if (b2.state != null && b2.state.result != null) {
                if (b2.state.result.equalsIgnoringId(b.state.result))
                    return true;
            }
        }
        return false;
    }

    public synchronized boolean delete(Bookmark b) {
        if (b == null)
            return false;
        // The return value of remove is ignored, so any non-null b yields true whether or not it
        // was in the list.
        bookmarksInOrder.remove(b);
        return true;
    }

    public synchronized boolean delete(final String key) {
        // An unknown key makes the lookup return null, which the overload turns into false.
        return delete(getBookmarkByKey(key));
    }

    /**
     * Removes up to count bookmarks whose priority is exactly 0, lowest score first, and returns
     * how many were removed. The score from Bookmark.getPriority rises with use and falls with
     * age. For example, with both weights 1, a bookmark used 3 times and saved 4 days ago scores 3
     * - sqrt(4) = 1, so it is removed before one of the same age used 5 times, which scores 3.
     */
    public int deleteBookmarks(int count, final float agePriority, final float usagePriority) {
        int deleted = 0;
        // Sorting a copy leaves bookmarksInOrder in insertion order while entries are removed from
        // it during the loop.
        ArrayList<Bookmark> order = new ArrayList<Bookmark>(bookmarksInOrder);
        Collections.sort(order, new Comparator<Bookmark>() {
            /**
             * Should return a negative integer, zero, or a positive integer as the
             * first argument is less than, equal to, or greater than the
             * second.
             */
            @Override
            public int compare(Bookmark lhs, Bookmark rhs) {
                // Ascending order puts the lowest score first; every comparison recomputes the
                // score from the current time.
                return Double.compare(
                        lhs.getPriority(agePriority, usagePriority),
                        rhs.getPriority(agePriority, usagePriority));

            }
        });

        // Stops after count deletions or when the sorted copy runs out. Protected entries are
        // skipped but still take an index, so fewer than count can be removed.
        for (int i = 0; i < order.size() && deleted < count; i++) {
            Bookmark b = order.get(i);
            if (b.priority == 0) // do not delete protected
                if (delete(b))
                    deleted++;
        }
        return deleted;
    }

    /**
     * Builds a display name from the current local time: two-digit year, month and day, then
     * 24-hour time to the second. Two bookmarks added in the same second get the same name, but
     * lookups go by key, not by name.
     */
    public String generateName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        return sdf.format(new Date());
    }


    /**
     * Linear scan that returns the first match when keys repeat. TextUtils.equals treats two nulls
     * as equal, so a null key matches the first bookmark whose key is null.
     */
    public Bookmark getBookmarkByKey(String key) {
        for (Bookmark b2 : bookmarksInOrder) {
            if (TextUtils.equals(b2.key, key))
                return b2;
        }
        return null;
    }

    public Bookmark getBookmarkByOrder(int i) {

            // The index is into insertion order; a value out of range throws
            // IndexOutOfBoundsException from the list.
            return bookmarksInOrder.get(i);
    }

    public Bookmark getBookmarkByOrderFromEnd(int i) {
        // Counts back from the last element, so i = 0 is the most recently appended bookmark.
        return bookmarksInOrder.get(bookmarksInOrder.size() - 1 - i);
    }

    public int getBookmarkCount() {
        return bookmarksInOrder.size();
    }

    public int getDeletableCount() {
        // Total minus the bookmarks whose priority is above 0.
        return getBookmarkCount() - getProtectedCount();
    }

    public int getProtectedCount() {
        int protect = 0;
        for (Bookmark b : bookmarksInOrder) {
            if (b.priority > 0)
                protect++;
        }
        return protect;
    }

    /**
     * Reads the state map and does nothing when it has never been saved. Bookmarks already in the
     * list get their state merged by key; the others are created with the key as their name.
     */
    public void loadDataFromSharedPreferences(Activity context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String serialized = sharedPref.getString(SHAREDPREF_DATA_KEY, null);
        Log.d(TAG, "filterBookmarksData: " + serialized);
        if (serialized != null) {
            setBookmarksFromJSONStr(serialized);
        }
    }

    /**
     * Reads the array of key, name and counts; when it is absent the list is left as it is.
     */
    public void loadExtraFromSharedPreferences(Activity context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String serialized = sharedPref.getString(SHAREDPREF_EXTRA_KEY, null);
        Log.d(TAG, "filterBookmarksExtra: " + serialized);
        if (serialized != null) {
            setBookmarksFromJSONStr(serialized);
        }
    }

    /**
     * Extra must load before data. The array branch copies every field through Bookmark.set, state
     * included, and the extra string never holds a state, so loading it second would replace each
     * loaded state with null. In this order the extra records create the bookmarks, and the data
     * entries then find them by key and attach their states.
     */
    public synchronized void loadFromSharedPreferences(Activity context) {
        bookmarksInOrder.clear();
        loadExtraFromSharedPreferences(context);
        loadDataFromSharedPreferences(context);
        Log.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$ Bookmarks.loadFromSharedPreferences DONE");
    }

    /**
     * Produces one JSON array with every field of each bookmark, state included; the save methods
     * split the same fields into data and extra instead.
     */
    public String outJSON() {
        StringBuffer buf = new StringBuffer("[");
        boolean bFirst = true;
        for (Bookmark b : bookmarksInOrder) {
            if (!bFirst)
                buf.append(",");
            bFirst = false;
            buf.append(b.outJSON());
        }
        buf.append("]");
        return buf.toString();
    }

    /**
     * Produces {"<key>":{"state":...},...}. A bookmark whose state cannot be written, for example
     * a null state, throws, is logged through Crash.log and is left out. bFirst is cleared only
     * after an entry succeeds, so the commas stay correct.
     */
    public String outJSONData() {
        StringBuffer buf = new StringBuffer("{");
        boolean bFirst = true;
        for (Bookmark b : bookmarksInOrder) {
            try {
                String bookmarkStr = b.outJSONData();
                String pre = "";
                if (!bFirst)
                    pre += ",";
                pre += "\"" + b.key + "\":";
                bFirst = false;
                buf.append(pre + bookmarkStr);
            } catch (Exception e) {
                Crash.log("Error in outJSONData: " + e);
            }
        }
        buf.append("}");
        return buf.toString();
    }

    /**
     * Produces an array of key, name, accessCount, saveDate and priority per bookmark, in list
     * order, with no state.
     */
    public String outJSONExtra() {
        StringBuffer buf = new StringBuffer("[");
        boolean bFirst = true;
        for (Bookmark b : bookmarksInOrder) {
            if (!bFirst)
                buf.append(",");
            bFirst = false;
            buf.append(b.outJSONExtra());
        }
        buf.append("]");
        return buf.toString();
    }

    /**
     * Returns false when the key is unknown or the name is unchanged (TextUtils.equals, so null
     * equals null), and true only after the name is replaced.
     */
    public synchronized boolean rename(String bookmarkKey, String newName) {
        Bookmark b = getBookmarkByKey(bookmarkKey);
        if (b == null)
            return false;
        if (TextUtils.equals(b.name, newName)) {
            return false;
        } else {
            b.name = newName;
            return true;
        }
    }

    /**
     * apply() stores the string asynchronously. The whole list is rewritten each time, so deleted
     * bookmarks drop out of the stored map.
     */
    public void saveDataToSharedPreferences(Activity context) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String out = outJSONData();
        Log.d(TAG, "=== Saving bookmark string. Size: " + out.length());
        Log.d(TAG, "=== Saving bookmark string.: " + out);

        sharedPref.edit().putString(Bookmarks.SHAREDPREF_DATA_KEY, out).apply();
    }

    public void saveExtraToSharedPreferences(Activity context) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String out = outJSONExtra();
        Log.d(TAG, "=== Saving bookmark string. Size: " + out.length());
        Log.d(TAG, "=== Saving bookmark string.: " + out);

        sharedPref.edit().putString(Bookmarks.SHAREDPREF_EXTRA_KEY, out).apply();
    }

    /**
     * Writes the two halves with separate apply() calls; loadFromSharedPreferences reads them back
     * in the opposite order.
     */
    public void saveToSharedPreferences(Activity context) {
        saveDataToSharedPreferences(context);
        saveExtraToSharedPreferences(context);
    }

    /**
     * Load the string from JSON format.
     *
     * @param serialized
     */
    public synchronized void setBookmarksFromJSONStr(final String serialized) {
        JsonParser jsonParser = new JsonParser();
        try {
            JsonElement el = jsonParser.parse(serialized);
            if (el.isJsonObject()) {
                JsonObject jo = el.getAsJsonObject();
                int number = 0;
                try {
                    Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
                    for (Map.Entry<String, JsonElement> me : set) {
                        try {
                            Bookmark b = getBookmarkByKey(me.getKey());
                            if (b == null) {
                                // Until a JSON value supplies a name, the name is the key. The key
                                // field is the entry key unless the value holds a "key".
                                b = new Bookmark(me.getKey());
                                bookmarksInOrder.add(b);
                            }
                            // Merges only the fields present in the value. For data entries that
                            // is the state, so the name and counts from the extra load are kept.
                            b.setFromJSON(me.getValue());
                            number++;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "=== loaded " + number + " bookmarks");
            } else if (el.isJsonArray()) {
                int number = 0;
                try {
                    JsonArray arr = el.getAsJsonArray();
                    for (int i = 0; i < arr.size(); i++) {
                        try {
                            // Throws IllegalArgumentException for an element that is not an
                            // object; the catch below then skips that element.
                            Bookmark b = Bookmark.inJSON(arr.get(i));
                            if (b != null) {
                                number++;
                                Bookmark b2 = getBookmarkByKey(b.key);
                                if (b2 != null) {
                                    // The existing bookmark keeps its key and its position, and
                                    // every other field, state included, is overwritten.
                                    b2.set(b);
                                } else
                                    addBookmark(b);
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "=== loaded " + number + " bookmarks");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    /**
     * Works like rename but also sets the priority, and returns true if either the name or the
     * priority changed. A priority above 0 counts as protected in getProtectedCount, and
     * deleteBookmarks removes only priority 0.
     */
    public boolean setNameAndPriority(String bookmarkKey, String newName, int priority) {
        Bookmark b = getBookmarkByKey(bookmarkKey);
        if (b == null)
            return false;
        boolean changed = false;
        if (TextUtils.equals(b.name, newName)) {
            changed = false;
        } else {
            b.name = newName;
            changed = true;
        }
        if (priority != b.priority) {
            b.priority = priority;
            changed = true;
        }
        return changed;
    }

    public int size() {
        return getBookmarkCount();
    }

    /**
     * Bookmark contains the name, key and filter state of a saved filter.
     */
    public static class Bookmark {
        /**
         * Number of times it has been used
         */
        public int accessCount = 0;
        /**
         * the json key of this bookmark. This is a sha1 associated to the definition of the FilterState.
         */
        public String key;
        /**
         * Name used while displayed
         */
        public String name;
        /**
         * 0 : can be removed
         * 1 : cannot be removed
         */
        public int priority = 0;
        /**
         * Milliseconds since the epoch, as given by System.currentTimeMillis(); getPriority
         * measures the bookmark's age from this value, which stays 0 until a constructor or loaded
         * JSON sets it.
         */
        public long saveDate;
        /**
         * Its result supplies the key. It can be null for a bookmark built from an extra record or
         * from a key alone, until the data half is merged.
         */
        public FilterState state;

        public Bookmark() {

        }

        /**
         * The key is the SHA1 of fs.result, so fs and fs.result must be non-null; priority stays
         * 0.
         */
        public Bookmark(FilterState fs, String name, long saveDate, int accessCount) {
            state = fs;
            key = fs.result.getSHA1();
            this.saveDate = saveDate;
            this.accessCount = accessCount;
            this.name = name;
        }

        /**
         * Main constructor
         *
         * @param fs
         * @param name
         */
        public Bookmark(FilterState fs, String name) {
            // Stamps the current time and starts with accessCount and priority at 0. Because the
            // key comes from the result, equal results produce the same key.
            state = fs;
            key = fs.result.getSHA1();
            this.saveDate = System.currentTimeMillis();
            this.name = name;
        }

        /**
         * Name creation
         *
         * @param key
         */
        public Bookmark(String key) {
            this.key = key;
            this.name = key;
        }

        /**
         * Builds a new bookmark from a JSON object. Absent or null fields keep their defaults:
         * null key and name, zero counts. A non-object and any read failure both end in
         * IllegalArgumentException, and after a debug log the cause is dropped.
         */
        public static Bookmark inJSON(JsonElement obj) {
            HashMap<Object, Object> angles = new HashMap<Object, Object>();
            if (!obj.isJsonObject())
                throw new IllegalArgumentException();
            JsonObject jo = obj.getAsJsonObject();
            Gson gson = new Gson();
            try {
                Bookmark bk = new Bookmark();
                JsonElement jeState = jo.get("state");
                FilterState state = null;
                if (jeState != null) {
                    state = FilterState.inJSON(jeState);
                }
                // Gson returns null for a missing member, which the null checks below turn into
                // keeping the default.
                Integer accessCount = gson.fromJson(jo.get("accessCount"), Integer.class);
                Integer priority = gson.fromJson(jo.get("priority"), Integer.class);
                Long saveDate = gson.fromJson(jo.get("saveDate"), Long.class);
                String name = gson.fromJson(jo.get("name"), String.class);
                String key = gson.fromJson(jo.get("key"), String.class);
                if (key != null)
                    bk.key = key;
                if (name != null)
                    bk.name = name;
                if (state != null)
                    bk.state = state;
                if (accessCount != null)
                    bk.accessCount = accessCount.intValue();

                if (saveDate != null)
                    bk.saveDate = saveDate.longValue();
                if (priority != null)
                    bk.priority = priority.intValue();

                return bk;
            } catch (Exception e) {
                Log.d(TAG, "Error reading bookmark " + obj);
                throw new IllegalArgumentException();
            }
        }

        public static Bookmark inJSON(String serialized) {
            JsonParser jsonParser = new JsonParser();
            // A syntax error from JsonParser propagates as it is; content errors become
            // IllegalArgumentException in the overload.
            JsonElement el = jsonParser.parse(serialized);
            return inJSON(el);
        }

        /**
         * Score used to order deletions: usagePriority × accessCount minus agePriority × the
         * square root of the age in days. The age is clamped to at least 1 ms, so a current or
         * future saveDate still gives a tiny positive age. For example, with agePriority 2,
         * usagePriority 1, accessCount 2 and an age of 9 days the score is 1 × 2 - 2 × 3 = -4.
         */
        public double getPriority(float agePriority, float usagePriority) {
            // Milliseconds in a day as a float, so the division yields fractional days.
            final float aDay = 3600 * 24 * 1000;
            long diffInMs = (new Date()).getTime() - saveDate;
            if (diffInMs <= 0) diffInMs = 1;
            double diffInDays = diffInMs / aDay;
            double priority = usagePriority * accessCount - agePriority * Math.sqrt(diffInDays);
            return priority;
        }

        public String outJSON() {

            // Requires a non-null state. The strings go through Gson, so quotes and escapes in key
            // and name come out as valid JSON.
            String str = "{"
                    + "\"key\":" + new Gson().toJson(key)
                    + ",\"state\":" + state.outJSON()
                    + ",\"accessCount\":" + accessCount
                    + ",\"name\":" + new Gson().toJson(name)
                    + ",\"saveDate\":" + this.saveDate
                    + ",\"priority\":" + this.priority
                    + "}";

            return str;
        }

        public String outJSONData() {

            // Holds only the state; Bookmarks.outJSONData supplies the key as the enclosing map
            // key.
            String str = "{"
                    + "\"state\":" + state.outJSON()
                    + "}";

            return str;
        }

        public String outJSONExtra() {

            // Holds every field except the state, matching what Bookmarks reads from the extra
            // array.
            String str = "{"
                    + "\"key\":" + new Gson().toJson(key)
                    + ",\"name\":" + new Gson().toJson(name)
                    + ",\"accessCount\":" + accessCount
                    + ",\"saveDate\":" + this.saveDate
                    + ",\"priority\":" + this.priority
                    + "}";

            return str;
        }

        public void set(Bookmark b2) {
            // Copies every field but key, unconditionally, so nulls in b2 overwrite the values
            // here.
            accessCount = b2.accessCount;
            state = b2.state;
            saveDate = b2.saveDate;
            priority = b2.priority;
            name = b2.name;
        }

        /**
         * Reads fields the same way inJSON does but updates this bookmark in place, changing only
         * the fields present; a key in the JSON replaces the current key.
         */
        public void setFromJSON(JsonElement obj) {
            HashMap<Object, Object> angles = new HashMap<Object, Object>();
            if (!obj.isJsonObject())
                throw new IllegalArgumentException();
            JsonObject jo = obj.getAsJsonObject();
            Gson gson = new Gson();
            try {
                JsonElement jeState = jo.get("state");
                FilterState state = null;
                if (jeState != null) {
                    state = FilterState.inJSON(jeState);
                }
                Integer accessCount = gson.fromJson(jo.get("accessCount"), Integer.class);
                Long saveDate = gson.fromJson(jo.get("saveDate"), Long.class);
                String name = gson.fromJson(jo.get("name"), String.class);
                String key = gson.fromJson(jo.get("key"), String.class);
                Integer priority = gson.fromJson(jo.get("priority"), Integer.class);
                if (key != null)
                    this.key = key;
                if (name != null)
                    this.name = name;
                if (state != null)
                    this.state = state;
                if (accessCount != null)
                    this.accessCount = accessCount.intValue();
                if (saveDate != null)
                    this.saveDate = saveDate.longValue();
                if (priority != null)
                    this.priority = priority.intValue();

            } catch (Exception e) {
                Log.d(TAG, "Error reading bookmark " + obj);
                throw new IllegalArgumentException();
            }
        }

        public void setFromJSON(String serialized) {
            JsonParser jsonParser = new JsonParser();
            // Parse errors from JsonParser propagate; content errors become
            // IllegalArgumentException.
            JsonElement el = jsonParser.parse(serialized);
            setFromJSON(el);
        }

        public String toString() {
            // Returns the display name, which may be null.
            return name;
        }
    }
}

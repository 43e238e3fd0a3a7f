package com.bravotec.paplib.filter;

import android.graphics.Bitmap;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.type.Array;
import com.bravotec.paplib.filter.type.Type;
import com.bravotec.util.Log;
import com.bravotec.util.TypedPredicate;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A node of an effect graph. Its arguments are other filters, by name (constants are Constant
 * filters). Evaluating a filter gives a Value whose SHA1 is that of the filter's signature: its
 * class and its arguments' SHA1s, so equal subgraphs share cache entries.
 *
 * Changing an argument fires a change to the filter's listeners and, through the listeners a
 * filter puts on its arguments, to every filter above it. The options object travels with the
 * change; "SILENT" sets without firing.
 */
public abstract class Filter {
    public static final String TAG = Filter.class.toString();

    /** Change options: a change that needs a low (0) or a higher (1) priority recompute. */
    public static final Object PRIORITY_0 = "PRIORITY_0";
    public static final Object PRIORITY_1 = "PRIORITY_1";

    protected static final String SILENT = "SILENT";

    /** Arguments by name; argNames holds the names in sorted order. */
    public HashMap<String, Filter> args = new HashMap<String, Filter>();
    public ArrayList<String> argNames = new ArrayList<String>();

    /** Filters of this graph that callers reach by name (see addRef/getRef). */
    protected HashMap<String, Filter> refs = new HashMap<String, Filter>();

    protected final CopyOnWriteArraySet<FilterListener> listeners = new CopyOnWriteArraySet<FilterListener>();

    /** Cache keys of this filter's last full and last preview result (set by the evaluator). */
    protected String lastEvaluatedSHA1;
    protected String lastPreviewSHA1;

    /** Put on each argument, so a change below is fired from this filter too. */
    protected final FilterListener childListener = new FilterListener() {
        @Override
        public void onChange(Filter filter, Object options) {
            fireChange(options);
        }
    };

    /*
     * -----------------------------------------------------------
     * To implement
     * -----------------------------------------------------------
     */

    public abstract String getName();

    /**
     * A copy of the filter and, through copyChildren, of its whole subgraph.
     */
    public abstract Filter copy();

    /**
     * Computes the value from the arguments' values. sha1 is the SHA1 of this evaluation's
     * signature (the one getSignatureFromValues(args) gives).
     */
    public abstract Value eval(Task task, HashMap<String, Value> args, String sha1, EvalContext context) throws EvalException;

    /**
     * Predicts the value's type and the computation time from the arguments' pre-values, without
     * computing. By default the type is unknown and the time 0.
     */
    public PreValue preEval(HashMap<String, PreValue> args, EvalContext context) {
        return new PreValue(null, null, new com.bravotec.paplib.filter.type.Object(), 0);
    }

    /*
     * -----------------------------------------------------------
     * Arguments
     * -----------------------------------------------------------
     */

    protected static boolean isSilent(Object options) {
        return SILENT.equals(options);
    }

    /** A Filter is used as is; any other value (null aside) is wrapped in a Constant. */
    protected static Filter toFilter(Object value) {
        if (value == null || value instanceof Filter) return (Filter) value;
        return new Constant(value);
    }

    public synchronized Filter getArg(String name) {
        return args.get(name);
    }

    public synchronized int getArgCount() {
        return argNames.size();
    }

    public synchronized String getArgName(int i) {
        return argNames.get(i);
    }

    /**
     * The argument's value when it is a numeric constant, defaultValue otherwise.
     */
    public float getArgAsFloat(String name, float defaultValue) {
        Float f = getArgAsFloat(name);
        return f != null ? f : defaultValue;
    }

    /**
     * The argument's value when it is a numeric constant, null otherwise.
     */
    public Float getArgAsFloat(String name) {
        Filter f = getArg(name);
        if (f instanceof Constant) {
            Object o = ((Constant) f).getValue().getValue();
            if (o instanceof Number) return ((Number) o).floatValue();
        }
        return null;
    }

    /** Returns this filter, so calls can be chained. */
    public Filter setArg(String name, Object value) {
        setArg(name, value, null);
        return this;
    }

    /**
     * Sets the argument, then fires a change with options unless options is "SILENT".
     */
    public void setArg(String name, Object value, Object options) {
        Filter f = toFilter(value);
        Filter old;
        synchronized (this) {
            old = args.put(name, f);
            if (!argNames.contains(name)) {
                argNames.add(name);
                Collections.sort(argNames);
            }
        }
        if (old != f) {
            detach(old);
            if (f != null) f.addListener(childListener);
        }
        if (!isSilent(options)) fireChange(options);
    }

    /**
     * Sets the argument at once and fires the change on another thread.
     */
    public void setArgAsync(String name, Object value, Object options) {
        setArg(name, value, SILENT);
        fireChangeAsync(options);
    }

    /**
     * Sets all the arguments, then fires a single change unless options is "SILENT".
     */
    public void setArgs(String[] names, Filter[] values, Object options) {
        for (int i = 0; i < names.length; i++) {
            setArg(names[i], values[i], SILENT);
        }
        if (!isSilent(options)) fireChange(options);
    }

    public void removeArg(String name) {
        Filter old;
        synchronized (this) {
            if (!argNames.remove(name)) return;
            old = args.remove(name);
        }
        detach(old);
        fireChange(null);
    }

    /** Stops listening to a former argument, unless it is still an argument under another name. */
    protected void detach(Filter old) {
        if (old == null) return;
        synchronized (this) {
            if (args.containsValue(old)) return;
        }
        old.removeListener(childListener);
    }

    /**
     * Names of the arguments that are set to null.
     */
    public synchronized HashSet<String> getNullArgs() {
        HashSet<String> result = new HashSet<String>();
        for (String name : argNames) {
            if (args.get(name) == null) result.add(name);
        }
        return result;
    }

    /**
     * Gives the copy a copy of each argument, set silently.
     */
    protected void copyChildren(Filter copy) {
        ArrayList<String> names = getArgNamesSnapshot();
        for (String name : names) {
            Filter child = getArg(name);
            copy.setArg(name, child == null ? null : child.copy(), SILENT);
        }
    }

    /**
     * Replaces (silently) every argument, at any depth below this filter, that matches; the
     * subgraphs of replaced arguments are not searched. Returns whether anything was replaced.
     */
    public boolean replaceAll(TypedPredicate<Filter> predicate, Filter replacement) {
        boolean replaced = false;
        ArrayList<String> names = getArgNamesSnapshot();
        for (String name : names) {
            Filter child = getArg(name);
            if (predicate.eval(child)) {
                setArg(name, replacement, SILENT);
                replaced = true;
            } else if (child != null) {
                replaced |= child.replaceAll(predicate, replacement);
            }
        }
        return replaced;
    }

    /**
     * Replaces (silently) every argument below this filter that is target or a copy of it (same
     * signature). Returns whether anything was replaced.
     */
    public boolean replace(final Filter target, Filter replacement) {
        final String sha1 = target.getSHA1();
        return replaceAll(new TypedPredicate<Filter>() {
            public boolean eval(Filter child) {
                return child != null && (child == target || child.getSHA1().equals(sha1));
            }
        }, replacement);
    }

    /**
     * The first filter of this graph (this one first, then the arguments depth first) that is
     * target or has target's signature; null if none.
     */
    public Filter find(Filter target) {
        if (target == null) return null;
        Filter f = findSame(target);
        return f != null ? f : findEqual(target.getSHA1());
    }

    protected Filter findSame(Filter target) {
        if (this == target) return this;
        for (Filter child : getArgsSnapshot()) {
            Filter f = child == null ? null : child.findSame(target);
            if (f != null) return f;
        }
        return null;
    }

    protected Filter findEqual(String sha1) {
        if (getSHA1().equals(sha1)) return this;
        for (Filter child : getArgsSnapshot()) {
            Filter f = child == null ? null : child.findEqual(sha1);
            if (f != null) return f;
        }
        return null;
    }

    protected synchronized ArrayList<String> getArgNamesSnapshot() {
        return new ArrayList<String>(argNames);
    }

    protected synchronized ArrayList<Filter> getArgsSnapshot() {
        ArrayList<Filter> result = new ArrayList<Filter>(argNames.size());
        for (String name : argNames) result.add(args.get(name));
        return result;
    }

    /**
     * Whether both graphs compute the same thing once their Identity nodes are skipped.
     */
    public boolean equalsIgnoringId(Filter other) {
        if (other == null) return false;
        Filter a = Filters.copyIdFree(this);
        Filter b = Filters.copyIdFree(other);
        if (a == null || b == null) return a == b;
        return a.getSHA1().equals(b.getSHA1());
    }

    /**
     * The filter that does the work: Identity (and FilterRef) nodes pass it on.
     */
    public Filter fastForward() {
        return this;
    }

    /**
     * Whether the graph still holds a Variable, i.e. cannot be evaluated until it is replaced.
     */
    public boolean isVariable() {
        for (Filter child : getArgsSnapshot()) {
            if (child != null && child.isVariable()) return true;
        }
        return false;
    }

    /**
     * The DataProvider keys the graph reads its data from: those of this filter (none by default)
     * and of its arguments at any depth.
     */
    public HashSet<String> getDataKeys() {
        HashSet<String> result = new HashSet<String>();
        for (Filter child : getArgsSnapshot()) {
            if (child != null) result.addAll(child.getDataKeys());
        }
        return result;
    }

    public void addRef(String name, Filter filter) {
        refs.put(name, filter);
    }

    /**
     * "this" names the filter itself (as the effects' applySetRefAction(model, name, "this") use
     * it) unless a ref of that name was added.
     */
    public Filter getRef(String name) {
        Filter ref = refs.get(name);
        return ref == null && "this".equals(name) ? this : ref;
    }

    /*
     * -----------------------------------------------------------
     * Listeners
     * -----------------------------------------------------------
     */

    public void addListener(FilterListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FilterListener listener) {
        listeners.remove(listener);
    }

    public void fireChange(Object options) {
        for (FilterListener listener : listeners) {
            listener.onChange(this, options);
        }
    }

    public void fireChangeAsync(final Object options) {
        new Thread() {
            @Override
            public void run() {
                fireChange(options);
            }
        }.start();
    }

    /*
     * -----------------------------------------------------------
     * Properties
     * -----------------------------------------------------------
     */

    public boolean isBlendable() {
        return false;
    }

    public boolean isIntensityBlendable() {
        return false;
    }

    public boolean isPreviewable() {
        return true;
    }

    /**
     * Whether argPosition is a position scaled by argScale, so the two change together.
     */
    public boolean isGeometricallyLinked(String argScale, String argPosition) {
        return false;
    }

    /**
     * Brings the arguments back into their valid range (set silently) for a width x height
     * input; returns whether anything changed.
     */
    public boolean validateArgs(int width, int height, int enclosingWidth, HashMap<String, PreValue> args) {
        return false;
    }

    /*
     * -----------------------------------------------------------
     * Signatures
     * -----------------------------------------------------------
     */

    /**
     * The filter's class and, by sorted name, the SHA1 of each argument's value (keyMap).
     */
    public String getSignature(HashMap<String, String> keyMap) {
        StringBuilder sb = new StringBuilder(getClass().getName()).append("(");
        ArrayList<String> names = getArgNamesSnapshot();
        for (String name : names) {
            sb.append(name).append("=").append(keyMap == null ? null : keyMap.get(name)).append(";");
        }
        return sb.append(")").toString();
    }

    public String getSignatureFromValues(HashMap<String, Value> values) {
        HashMap<String, String> keyMap = new HashMap<String, String>();
        for (Map.Entry<String, Value> e : values.entrySet()) {
            keyMap.put(e.getKey(), e.getValue() == null ? null : e.getValue().getSHA1());
        }
        return getSignature(keyMap);
    }

    /**
     * SHA1 of the value this filter evaluates to (outside previews): the key of its cache entry.
     */
    public String getSHA1() {
        HashMap<String, String> keyMap = new HashMap<String, String>();
        ArrayList<String> names = getArgNamesSnapshot();
        for (String name : names) {
            Filter child = getArg(name);
            keyMap.put(name, child == null ? null : child.getSHA1());
        }
        return Value.getSHA1(getSignature(keyMap));
    }

    /*
     * -----------------------------------------------------------
     * Argument readers
     * -----------------------------------------------------------
     */

    public static float getFloat(String name, HashMap<String, Value> args, float defaultValue) {
        Object o = getObject(name, args);
        return o instanceof Number ? ((Number) o).floatValue() : defaultValue;
    }

    public static int getInt(String name, HashMap<String, Value> args, int defaultValue) {
        Object o = getObject(name, args);
        return o instanceof Number ? ((Number) o).intValue() : defaultValue;
    }

    public static Integer getInteger(String name, HashMap<String, Value> args, Integer defaultValue) {
        Object o = getObject(name, args);
        return o instanceof Number ? Integer.valueOf(((Number) o).intValue()) : defaultValue;
    }

    public static boolean getBoolean(String name, HashMap<String, Value> args, boolean defaultValue) {
        Object o = getObject(name, args);
        if (o instanceof Boolean) return (Boolean) o;
        if (o instanceof Number) return ((Number) o).floatValue() != 0f;
        return defaultValue;
    }

    public static String getString(String name, HashMap<String, Value> args, String defaultValue) {
        Object o = getObject(name, args);
        return o instanceof String ? (String) o : defaultValue;
    }

    /**
     * The argument's bitmap; for a ScaledBitmap, the bitmap it holds.
     */
    public static Bitmap getBitmap(String name, HashMap<String, Value> args, Bitmap defaultValue) {
        Object o = getObject(name, args);
        if (o instanceof Bitmap) return (Bitmap) o;
        if (o instanceof ScaledBitmap) return ((ScaledBitmap) o).bitmap;
        return defaultValue;
    }

    public static Bitmap getBitmap(String name, HashMap<String, Value> args) {
        return getBitmap(name, args, null);
    }

    /** The value of a successful argument, null if missing or an error. */
    protected static Object getObject(String name, HashMap<String, Value> args) {
        if (args == null) return null;
        Value v = args.get(name);
        if (v == null || v.isError()) return null;
        return v.getValue();
    }

    public static float getFloatPreValue(String name, HashMap<String, PreValue> args, float defaultValue) {
        PreValue pv = args == null ? null : args.get(name);
        Object o = pv == null ? null : pv.getValue();
        return o instanceof Number ? ((Number) o).floatValue() : defaultValue;
    }

    /**
     * The pre-value of the argument as type (numbers are converted between Integer and Float), or
     * defaultValue when it is not known.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getPreValue(Class<T> type, String name, HashMap<String, PreValue> args, T defaultValue) {
        PreValue pv = args == null ? null : args.get(name);
        return convert(type, pv == null ? null : pv.getValue(), defaultValue);
    }

    /**
     * The value of filter's argument argName when it is a Constant, as type; defaultValue
     * otherwise.
     */
    public static <T> T getConstantValue(Class<T> type, Filter filter, String argName, T defaultValue) {
        Filter arg = filter == null ? null : filter.getArg(argName);
        if (!(arg instanceof Constant)) return defaultValue;
        return convert(type, ((Constant) arg).getValue().getValue(), defaultValue);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T convert(Class<T> type, Object o, T defaultValue) {
        if (o instanceof Number) {
            if (type == Float.class) return (T) Float.valueOf(((Number) o).floatValue());
            if (type == Integer.class) return (T) Integer.valueOf(((Number) o).intValue());
        }
        return type.isInstance(o) ? (T) o : defaultValue;
    }

    /*
     * -----------------------------------------------------------
     * Output
     * -----------------------------------------------------------
     */

    public String out() {
        StringBuilder sb = new StringBuilder("[\"").append(getName()).append("\"");
        for (Filter child : getArgsSnapshot()) {
            sb.append(" ").append(child == null ? "null" : child.out());
        }
        return sb.append("]").toString();
    }

    public String outShort() {
        return getName();
    }

    /**
     * [id, class name, {arg name: arg, ...}] with the args in sorted order; constants are
     * [id, "constant", type, value]. The id is the hash code.
     */
    public String outJSON() {
        StringBuilder sb = new StringBuilder("[").append(hashCode()).append(", \"").append(getClass().getName()).append("\", {");
        ArrayList<String> names = getArgNamesSnapshot();
        for (int i = 0; i < names.size(); i++) {
            Filter child = getArg(names.get(i));
            sb.append(i == 0 ? "" : ",").append(new com.google.gson.JsonPrimitive(names.get(i))).append(":")
                    .append(child == null ? "null" : child.outJSON());
        }
        return sb.append("}]").toString();
    }

    @Override
    public String toString() {
        return outShort();
    }

    /*
     * -----------------------------------------------------------
     * Input
     * -----------------------------------------------------------
     */

    public static Filter inJSON(String json) {
        return decodeJSONArray(new JsonParser().parse(json).getAsJsonArray(), new HashMap<Integer, Filter>());
    }

    /**
     * Builds the graph written by outJSON; each filter is also put into filters under its id.
     * Filters are made by their class's no-argument constructor.
     */
    public static Filter decodeJSONArray(JsonArray array, HashMap<Integer, Filter> filters) {
        int id = array.get(0).getAsInt();
        String className = array.get(1).getAsString();
        Filter filter;
        if ("constant".equals(className)) {
            Type type = decodeType(array.get(2));
            filter = new Constant(decodeValue(type, array.get(3)), type);
        } else {
            try {
                filter = (Filter) Class.forName(className).newInstance();
            } catch (Exception e) {
                Log.w(TAG, "cannot create filter " + className, e);
                throw new IllegalArgumentException("Unknown filter class " + className);
            }
            JsonObject argsObject = array.get(2).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : argsObject.entrySet()) {
                Filter child = e.getValue().isJsonNull() ? null : decodeJSONArray(e.getValue().getAsJsonArray(), filters);
                filter.setArg(e.getKey(), child, SILENT);
            }
        }
        filters.put(id, filter);
        return filter;
    }

    protected static Type decodeType(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            if (a.size() == 2 && "Array".equals(a.get(0).getAsString())) return new Array(decodeType(a.get(1)));
        } else if (e.isJsonPrimitive()) {
            String name = e.getAsString();
            if ("Float".equals(name)) return new com.bravotec.paplib.filter.type.Float();
            if ("Integer".equals(name)) return new com.bravotec.paplib.filter.type.Integer();
            if ("Boolean".equals(name)) return new com.bravotec.paplib.filter.type.Boolean();
            if ("String".equals(name)) return new com.bravotec.paplib.filter.type.String();
            if ("Enum".equals(name)) return new com.bravotec.paplib.filter.type.Enum();
            if ("Bitmap".equals(name)) return new com.bravotec.paplib.filter.type.Bitmap();
        }
        return new com.bravotec.paplib.filter.type.Object();
    }

    protected static Object decodeValue(Type type, JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (type instanceof com.bravotec.paplib.filter.type.Float) return e.getAsFloat();
        if (type instanceof com.bravotec.paplib.filter.type.Integer) return e.getAsInt();
        if (type instanceof com.bravotec.paplib.filter.type.Boolean) return e.getAsBoolean();
        if (type instanceof com.bravotec.paplib.filter.type.String) return e.getAsString();
        if (type instanceof com.bravotec.paplib.filter.type.Enum) return e.getAsString();
        if (type instanceof Array && e.isJsonArray()) {
            Type elementType = ((Array) type).getElementType();
            JsonArray a = e.getAsJsonArray();
            if (elementType instanceof com.bravotec.paplib.filter.type.Integer) {
                int[] r = new int[a.size()];
                for (int i = 0; i < r.length; i++) r[i] = a.get(i).getAsInt();
                return r;
            }
            if (elementType instanceof com.bravotec.paplib.filter.type.Float) {
                float[] r = new float[a.size()];
                for (int i = 0; i < r.length; i++) r[i] = a.get(i).getAsFloat();
                return r;
            }
            if (elementType instanceof com.bravotec.paplib.filter.type.String) {
                String[] r = new String[a.size()];
                for (int i = 0; i < r.length; i++) r[i] = a.get(i).getAsString();
                return r;
            }
            ArrayList<Object> r = new ArrayList<Object>(a.size());
            for (JsonElement x : a) r.add(decodeValue(new com.bravotec.paplib.filter.type.Object(), x));
            return r;
        }
        if (type instanceof com.bravotec.paplib.filter.type.Bitmap) return null;
        // Object: the JSON value as it is
        if (e.isJsonPrimitive()) {
            if (e.getAsJsonPrimitive().isNumber()) return e.getAsFloat();
            if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
            return e.getAsString();
        }
        if (e.isJsonArray()) return decodeValue(new Array(new com.bravotec.paplib.filter.type.Object()), e);
        return null;
    }
}

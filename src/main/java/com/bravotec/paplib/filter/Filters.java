/*
 * Static helpers that walk, copy and rewrite trees of Filter nodes, whose children are reached by
 * argument name and whose leaves are often Constant values. The variant finders compare two trees
 * of matching shape and return ArgPath lists, or per-parent maps, of where constant arguments
 * differ. interpolate and interpolateGeometricAware then read those paths from both trees with
 * getArg and write blended Constants into a copy of the first tree with changeArg. ArgPaths are
 * built leaf-first by prepend as the recursion unwinds. Also estimates a tree's memory size,
 * checks previewability against a cache, and samples two-argument functions around the unit circle
 * into lookup tables.
 */
package com.bravotec.paplib.filter;

import android.graphics.Color;

import com.bravotec.util.Pair;
import com.bravotec.util.TypedFunction2;
import com.bravotec.util.TypedPredicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class Filters {
    public static final String TAG = Filters.class.toString();

    /**
     * Path of argument names from some filter down to a descendant; equality and hash follow the
     * stored list, so paths serve as HashMap keys. Example: prepend("radius") then
     * prepend("source") stores [radius, source], get(0) is "source", toString gives
     * "source/radius" and getArgName gives "radius".
     */
    public static class ArgPath {
        // stored in reverse order: the last element is the first step from the root
        public ArrayList<String> path = new ArrayList<String>();

        public ArgPath() {

        }

        /**
         * Appending to the reversed list places the new name in front of every existing step.
         */
        public void prepend(String name) {
            path.add(name);
        }

        public int size() {
            return path.size();
        }

        /**
         * Last step from the root, i.e. the leaf argument's name; needs at least one step, as an
         * empty path indexes past the list.
         */
        public String getArgName() {
            return get(path.size() - 1);
        }

        /**
         * idx 0 is the root-most step, mapped onto the reversed list as size - 1 - idx.
         */
        public String get(int idx) {
            return path.get(path.size() - 1 - idx);
        }

        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < size(); i++) {
                buf.append((i == 0 ? "" : "/") + get(i));
            }
            return buf.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ArgPath argPath = (ArgPath) o;

            // Equal when both lists hold the same names in the same order, or both are null.
            return !(path != null ? !path.equals(argPath.path) : argPath.path != null);

        }

        @Override
        public int hashCode() {
            return path != null ? path.hashCode() : 0;
        }
    }

    /**
     * Follows the "source" argument nth times; nth of 0 or less returns f itself, and a break in
     * the chain gives null.
     */
    public static Filter getNthSource(Filter f, int nth) {
        while(nth > 0) {
            f = f.getArg("source");
            if (f == null) return null;
            nth--;
        }
        return f;
    }

    /**
     * Walks down "source" links until a node's class is exactly type, so subclasses don't match;
     * returns null if the chain ends first. f must not be null.
     */
    public static Filter getSourceOfClass(Filter f, Class type) {
        while(f.getClass() != type) {
            f = f.getArg("source");
            if (f==null) return null;
        }
        return f;

    }

    /**
     * Copies f, then assigns every one of f's argument names either the override from the map or
     * f's own child; map keys that aren't argument names of f are ignored.
     */
    public static Filter copyAndChangeArgs(Filter f, HashMap<String, Filter> overrideChildren) {
        Filter newFilter = f.copy();
        for (String name : f.argNames) {
            if (overrideChildren.containsKey(name)) {
                newFilter.setArg(name, overrideChildren.get(name));
            } else {
                newFilter.setArg(name, f.getArg(name));
            }
        }
        return newFilter;
    }

    public static Filter copyIdFree(Filter filter) {
        return removeIds(filter.copy());
    }


    // Skips Identity filters throughout the tree, modifying it in place.
    public static Filter removeIds(Filter f) {
        // Unwraps a chain of Identity nodes through their "source" argument; the first
        // non-Identity node, or null, takes the chain's place, and each child is then rewritten
        // the same way. A null input passes straight through.
        while (f instanceof Identity) {
            f = f.getArg("source");
        }
        if (f==null) return null;
        for (String name : f.argNames) {
            f.setArg(name, removeIds(f.getArg(name)));
        }
        return f;
    }

    /**
     * Like copyAndChangeArgs, but each override value is wrapped in a new Constant node.
     */
    public static Filter copyAndChangeConstantArgs(Filter f, HashMap<String, Object> overrideConstants) {
        Filter newFilter = f.copy();
        for (String name : f.argNames) {
            if (overrideConstants.containsKey(name)) {
                newFilter.setArg(name, new Constant(overrideConstants.get(name)));
            } else {
                newFilter.setArg(name, f.getArg(name));
            }
        }
        return newFilter;
    }

    /**
     * In-place variant: only names already among f's arguments are replaced, other map keys are
     * ignored, and arguments without a map entry are left alone.
     */
    public static void changeConstantArgs(Filter f, HashMap<String, Object> constants) {
        for (String name : f.argNames) {
            if (constants.containsKey(name)) {
                f.setArg(name, new Constant(constants.get(name)));
            }
        }
    }

    /**
     * Rough size estimate: 200 per node plus the payload of Constant values, summed over the
     * subtree. Example: a childless Constant holding "abc" gives 200 + 16 + 4*3 = 228. Each named
     * argument is expected to be non-null, as it is recursed into directly.
     */
    public static int getFilterSize(Filter f) {
        int size = 200;
        if (f instanceof Constant) {
            Constant constant = (Constant) f;
            if (constant.getValue() != null && constant.getValue().getValue() != null) {
                size += getValueSize(constant.getValue().getValue());
            }
        }
        for (String key : f.argNames) {
            size += getFilterSize(f.getArg(key));
        }
        return size;
    }

    /**
     * Boolean and Number count 16, a String 16 plus 4 per char, a Collection 30 plus its elements,
     * and a Map or any other object a flat 16; null counts 0.
     */
    public static int getValueSize(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean || value instanceof Number) {
            return 16;
        } else if (value instanceof String) {
            String s = (String) value;
            return 16 + 4 * s.length();
        } else if (value instanceof Collection) {
            int size = 30;
            Collection c = (Collection) value;
            for (Object e:c) {
                size += getValueSize(e);
            }
            return size;
        } else if (value instanceof Map) {
            Map m = (Map) value;
            for (Object key : m.keySet()) {
                getValueSize(key);
                getValueSize(m.get(key));
            }
            return 16;
        }
        else {
            return 16;
        }
    }

    /**
     * A node whose SHA1 is already in the cache counts as previewable along with its whole
     * subtree, without looking at its children; otherwise the node itself and every argument must
     * be previewable.
     */
    public static boolean isPreviewable(Filter f, Cache cache) {
        if (cache.get(f.getSHA1()) != null) return true;
        if (!f.isPreviewable()) return false;
        for (Filter arg:f.args.values()) {
            if (!isPreviewable(arg, cache)) return false;
        }
        return true;
    }

    public static Filter apply(Filter f, Filter substitute) {
        Filter copy = f.copy();
        copy.replaceAll(new TypedPredicate<Filter>() {
            public boolean eval(Filter x) {
                return x instanceof Variable;
            }
        }, substitute);
        return copy;
    }

    /**
     * Lists paths to arguments that differ between a and b, checking names from both argument
     * sets. Two Constants differ when their SHA1s differ; anything else is compared recursively,
     * and a null result (either side null or classes differ) marks the whole argument as one
     * variant path. Example: if only child "source" has constant "radius" 2 in a and 5 in b, the
     * recursion returns [radius] and this level prepends "source", giving source/radius.
     */
    public static ArrayList<ArgPath> getVariantParameters(Filter a, Filter b) {
        if (a == null || b == null) return null;
        if (a.getClass() != b.getClass()) return null;

        ArrayList<ArgPath> vars = new ArrayList<ArgPath>();
        HashSet<String> argNames = new HashSet<String>(a.argNames);
        argNames.addAll(b.argNames);

        for (String argName : argNames) {
            Filter aChild = a.getArg(argName);
            Filter bChild = b.getArg(argName);
            if ((aChild instanceof Constant) && (bChild instanceof Constant)) {
                if (!aChild.getSHA1().equals(bChild.getSHA1())) {
                    Filters.ArgPath path = new Filters.ArgPath();
                    path.prepend(argName);
                    vars.add(path);
                }
            } else {
                ArrayList<ArgPath> subVars = getVariantParameters(aChild, bChild);
                if (subVars == null) {
                    Filters.ArgPath path = new Filters.ArgPath();
                    path.prepend(argName);
                    vars.add(path);
                } else {
                    for (Filters.ArgPath subPath : subVars) {
                        subPath.prepend(argName);
                        vars.add(subPath);
                    }
                }
            }
        }

        return vars;
    }

    /**
     * Same comparison, grouped by parent: each key is the path to a node and its value lists the
     * full paths of that node's differing arguments. A node's own differences go under an empty
     * ArgPath, which the caller's prepend turns into that node's path. Example: root radius
     * differing and source/scale differing give {"" -> [radius], "source" -> [source/scale]}.
     */
    public static HashMap<ArgPath, ArrayList<ArgPath>> getVariantParametersPerParent(Filter a, Filter b) {
        if (a == null || b == null) return null;
        if (a.getClass() != b.getClass()) return null;

        HashMap<ArgPath, ArrayList<ArgPath>> vars = new HashMap<ArgPath, ArrayList<ArgPath>>();
        HashSet<String> argNames = new HashSet<String>(a.argNames);
        argNames.addAll(b.argNames);

        ArrayList<ArgPath> selfPaths = new ArrayList<ArgPath>();
        for (String argName : argNames) {
            Filter aChild = a.getArg(argName);
            Filter bChild = b.getArg(argName);
            if ((aChild instanceof Constant) && (bChild instanceof Constant)) {
                if (!aChild.getSHA1().equals(bChild.getSHA1())) {
                    Filters.ArgPath path = new Filters.ArgPath();
                    path.prepend(argName);
                    selfPaths.add(path);
                }
            } else {
                HashMap<ArgPath, ArrayList<ArgPath>> subVars = getVariantParametersPerParent(aChild, bChild);
                if (subVars == null) {
                    Filters.ArgPath path = new Filters.ArgPath();
                    path.prepend(argName);
                    selfPaths.add(path);
                } else {
                    for (Map.Entry<ArgPath,ArrayList<ArgPath>> en:subVars.entrySet()) {
                        // Keys and values from the child map are extended with this argument
                        // before going into vars, so their hash codes in vars match their
                        // contents.
                        en.getKey().prepend(argName);
                        for (ArgPath p:en.getValue()) {
                            p.prepend(argName);
                        }
                        vars.put(en.getKey(), en.getValue());
                    }
                }
            }
        }
        if (!selfPaths.isEmpty()) {
            vars.put(new ArgPath(), selfPaths);
        }
        return vars;
    }

    /**
     * With loose set, a class mismatch yields the node's own path with an empty list instead of
     * null, so the parent does not list the argument as variant and interpolation leaves that
     * subtree as in a; loose is passed down the recursion.
     */
    public static HashMap<ArgPath, ArrayList<ArgPath>> getVariantParametersPerParent(Filter a, Filter b, boolean loose) {
        if (a == null || b == null) return null;
        if (a.getClass() != b.getClass()) {
            if (loose) {
                ArgPath self = new ArgPath();
                ArrayList<ArgPath> allPaths = new ArrayList<ArgPath>();
                HashMap<ArgPath, ArrayList<ArgPath>> vars = new HashMap<ArgPath, ArrayList<ArgPath>>();
                vars.put(self, allPaths);
                return vars;
            }
            return null;
        }

        HashMap<ArgPath, ArrayList<ArgPath>> vars = new HashMap<ArgPath, ArrayList<ArgPath>>();
        HashSet<String> argNames = new HashSet<String>(a.argNames);
        argNames.addAll(b.argNames);

        ArrayList<ArgPath> selfPaths = new ArrayList<ArgPath>();
        for (String argName : argNames) {
            Filter aChild = a.getArg(argName);
            Filter bChild = b.getArg(argName);
            if ((aChild instanceof Constant) && (bChild instanceof Constant)) {
                if (!aChild.getSHA1().equals(bChild.getSHA1())) {
                    Filters.ArgPath path = new Filters.ArgPath();
                    path.prepend(argName);
                    selfPaths.add(path);
                }
            } else {
                HashMap<ArgPath, ArrayList<ArgPath>> subVars = getVariantParametersPerParent(aChild, bChild, loose);
                if (subVars == null) {
                    Filters.ArgPath path = new Filters.ArgPath();
                    path.prepend(argName);
                    selfPaths.add(path);
                } else {
                    for (Map.Entry<ArgPath,ArrayList<ArgPath>> en:subVars.entrySet()) {
                        en.getKey().prepend(argName);
                        for (ArgPath p:en.getValue()) {
                            p.prepend(argName);
                        }
                        vars.put(en.getKey(), en.getValue());
                    }
                }
            }
        }
        if (!selfPaths.isEmpty()) {
            vars.put(new ArgPath(), selfPaths);
        }
        return vars;
    }

    /**
     * Walks from target one argument per list element, root step first; an empty list returns
     * target and a missing step gives null.
     */
    public static Filter getArg(Filter target, ArrayList<String> path) {
        for (String step : path) {
            target = target.getArg(step);
            if (target == null) return null;
        }
        return target;
    }

    /**
     * Same walk with an ArgPath, whose get(0) is the root-most step.
     */
    public static Filter getArg(Filter target, ArgPath path) {
        for (int i=0; i < path.size(); i++) {
            target = target.getArg(path.get(i));
            if (target == null) return null;
        }
        return target;
    }

    /**
     * Walks to the parent of the last step and sets that argument there; if a step on the way is
     * missing nothing is written. path must be non-empty.
     */
    public static void changeArg(Filter target, ArrayList<String> path, Filter newValue) {
        for (int i=0; i < path.size() - 1; i++) {
            target = target.getArg(path.get(i));
            if (target == null) return;
        }
        target.setArg(path.get(path.size() - 1), newValue);
    }

    /**
     * ArgPath version of the walk above, with the same non-empty requirement.
     */
    public static void changeArg(Filter target, ArgPath path, Filter newValue) {
        for (int i=0; i < path.size() - 1; i++) {
            target = target.getArg(path.get(i));
            if (target == null) return;
        }
        target.setArg(path.get(path.size() - 1), newValue);
    }

    /**
     * Linear blend of every differing argument, written into a copy of a. Each path must lead to
     * numeric Constants on both sides, else a RuntimeException; a path listed because shapes
     * differ fails that check. Example: i = 0.25 with 2 and 10 gives 2*0.75 + 10*0.25 = 4.
     */
    public static Filter interpolate(Filter a, Filter b, float i) {
        ArrayList<ArgPath> variants = getVariantParameters(a, b);
        if (variants == null) throw new RuntimeException("No variants");
        Filter c = a.copy();
        for (ArgPath path : variants) {
            Filter aChild = getArg(a, path);
            Filter bChild = getArg(b, path);
            if (aChild == null || bChild == null) throw new RuntimeException("Null arg on " + path);
            if (!isNumericalConstant(aChild)) throw new RuntimeException("Not a numerical constant on start/ " + path + " : " + aChild.out());
            if (!isNumericalConstant(bChild)) throw new RuntimeException("Not a numerical constant on end/ " + path + " : " + bChild.out());

            float avg =  asFloat(aChild) * (1f - i) + asFloat(bChild) * i;
            Number value;
            // Stays Integer only when both ends are Integer, rounded, so 2 and 3 at i = 0.5 give 3
            // from 2.5; otherwise Float.
            if (isIntegerConstant(aChild) && isIntegerConstant(bChild)) {
                value = new Integer(Math.round(avg));
            }
            else {
                value = new Float(avg);
            }
            changeArg(c, path, new Constant(value));
        }

        return c;
    }

    /**
     * Uses the strict comparison, so any class mismatch between corresponding nodes makes the call
     * throw.
     */
    public static Filter interpolateGeometricAware(Filter a, Filter b, float i) {
        return interpolateGeometricAware(a,b,i,false);
    }

    /**
     * Blends per parent node: colors channel by channel, geometric arguments along a geometric
     * curve, and other arguments linearly or paced by a geometrically linked sibling. With loose,
     * non-numeric or mismatched pairs are left as in a instead of throwing.
     */
    public static Filter interpolateGeometricAware(Filter a, Filter b, float i, boolean loose) {
        HashMap<ArgPath, ArrayList<ArgPath>> variants = getVariantParametersPerParent(a, b, loose);
        if (variants == null) throw new RuntimeException("No variants");
        Filter c = a.copy();
        for (ArgPath parentPath : variants.keySet()) {
            ArrayList<ArgPath> children = variants.get(parentPath);
            ArrayList<ArgPath> geometricChildren = new ArrayList<ArgPath>();
            ArrayList<ArgPath> otherChildren = new ArrayList<ArgPath>();
            for (ArgPath child : children) {
                if (isGeometric(child)) {
                    geometricChildren.add(child);
                } else {
                    otherChildren.add(child);
                }
            }
            // Rebuilds the list in place with geometric paths first, so they are written before
            // the others; geometricChildren keeps only those paths for the link search below.
            children.clear();
            children.addAll(geometricChildren);
            children.addAll(otherChildren);

            Filter aParent = getArg(a, parentPath);
            getArg(b, parentPath);

            for (ArgPath child : children) {
                Filter aChild = getArg(a, child);
                Filter bChild = getArg(b, child);
                if (aChild == null || bChild == null) {
                    throw new RuntimeException("Null arg on " + child);
                }

                // Loose mode skips a pair that is not numeric on both sides, leaving a's value in
                // the copy.
                if (loose && (!isNumericalConstant(aChild) || !isNumericalConstant(bChild))) {
                    continue;
                }
                if (!isNumericalConstant(aChild))
                    throw new RuntimeException("Not a numerical constant on start/ " + child + " : " + aChild.out());
                if (!isNumericalConstant(bChild))
                    throw new RuntimeException("Not a numerical constant on end/ " + child + " : " + bChild.out());

                float avg;
                float aVal = asFloat(aChild);
                float bVal = asFloat(bChild);
                // Color arguments blend each ARGB channel separately; at i = 0.5, red 0 and 255
                // give round(127.5) = 128. When either end isn't Integer, the packed int goes on
                // as a float and is stored as Float.
                if (isColor(child)) {
                    int aColor = ((Number) ((Constant) aChild).getValue().getValue()).intValue();
                    int bColor = ((Number) ((Constant) bChild).getValue().getValue()).intValue();
                    int r = Math.round(Color.red(aColor) * (1f - i) + Color.red(bColor) * i);
                    int g = Math.round(Color.green(aColor) * (1f - i) + Color.green(bColor) * i);
                    int b0 = Math.round(Color.blue(aColor) * (1f - i) + Color.blue(bColor) * i);
                    int a0 = Math.round(Color.alpha(aColor) * (1f - i) + Color.alpha(bColor) * i);

                    int argb = Color.argb(a0, r, g, b0);
                    if (isIntegerConstant(aChild) && isIntegerConstant(bChild)) {
                        changeArg(c, child, new Constant(new Integer(argb)));
                        continue;
                    }
                    avg = (float) argb;
                } else if (isGeometric(child) && aVal != 0 && bVal != 0) {
                    // geometry, logarithmic
                    avg = (float) (aVal * Math.pow(bVal/aVal, i));
                } else {
                    // Reached for arguments that are neither color nor geometric, or geometric
                    // ones with an end at 0, since the ratio form above (1 and 4 at i = 0.5 giving
                    // 2 rather than 2.5) needs both non-zero. Looks for a geometric sibling that
                    // aParent reports as linked to this argument.
                    String tgtName = child.getArgName();
                    ArgPath linked = null;
                    for (ArgPath geomCandidate : geometricChildren) {
                        String geomName = geomCandidate.getArgName();
                        if (aParent.isGeometricallyLinked(geomName, tgtName)) {
                            linked = geomCandidate;
                            break;
                        }
                    }
                    if (linked != null) {
                        // follow the pace of the geometrically linked parameter
                        Filter aLinked = getArg(a, linked);
                        Filter bLinked = getArg(b, linked);
                        if (aLinked == null || bLinked == null) throw new RuntimeException("Null arg on " + linked);
                        if (!isNumericalConstant(aLinked))
                            throw new RuntimeException("Not a numerical constant on start/ " + linked + " : " + aLinked.out());
                        if (!isNumericalConstant(bLinked))
                            throw new RuntimeException("Not a numerical constant on end/ " + linked + " : " + bLinked.out());
                        float aLVal = asFloat(aLinked);
                        float bLVal = asFloat(bLinked);
                        // geomI = (r^i - 1)/(r - 1), since k/logR equals 1/(r - 1): the fraction
                        // of its range the linked parameter covers on its geometric curve, applied
                        // linearly to this argument. Example r = 4, i = 0.5 gives 1/3. Equal or
                        // zero linked ends would divide by zero, so those fall back to plain
                        // linear.
                        if (aLVal != 0 && bLVal != 0 && aLVal != bLVal) {
                            float r = bLVal / aLVal;
                            float logR = (float) Math.log(r);
                            float k = logR / (r - 1);
                            float geomI = (float) (-k / logR + k / logR * Math.pow(r, i));
                            avg = aVal * (1f - geomI) + bVal * geomI;
                        } else {
                            avg = aVal * (1f - i) + bVal * i;
                        }
                    } else {
                        avg = aVal * (1f - i) + bVal * i;
                    }
                }

                Number value;
                // Integer only when both ends are Integer, else Float; geometric and linked
                // results are rounded the same way.
                if (isIntegerConstant(aChild) && isIntegerConstant(bChild)) {
                    value = new Integer(Math.round(avg));
                } else {
                    value = new Float(avg);
                }
                changeArg(c, child, new Constant(value));
            }
        }

        return c;

    }

    /**
     * Case-insensitive: any name containing "size" or "scale" counts, plus exact mapped_width and
     * mapped_height.
     */
    public static boolean isGeometric(String name) {
        return name.toLowerCase().contains("size") || name.toLowerCase().contains("scale") || name.toLowerCase().equals("mapped_width") || name.toLowerCase().equals("mapped_height");
    }

    public static boolean isColor(String name) { return name.toLowerCase().contains("color"); }

    public static boolean isGeometric(ArrayList<String> argName) {
        return !argName.isEmpty() && isGeometric(argName.get(argName.size() - 1));
    }

    /**
     * Judged by the leaf name, the same step getArgName returns; an empty path is not geometric.
     */
    public static boolean isGeometric(ArgPath path) {
        return path.size() != 0 && isGeometric(path.get(path.size() - 1));
    }

    public static boolean isColor(ArgPath path) {
        return path.size() != 0 && isColor(path.get(path.size() - 1));
    }

    /**
     * Needs a Constant whose wrapped value is a Number; getValue() must be non-null.
     */
    public static boolean isNumericalConstant(Filter node) {
        return node instanceof Constant && ((Constant) node).getValue().getValue() instanceof Number;
    }

    public static boolean isIntegerConstant(Filter node) {
        return node instanceof Constant && ((Constant) node).getValue().getValue() instanceof Integer;
    }

    /**
     * Caller must have checked isNumericalConstant; any other node fails the casts.
     */
    public static float asFloat(Filter childA) {
        return ((Number)((Constant) childA).getValue().getValue()).floatValue();
    }

    // Samples the function on the unit circle, in four arcs of numSegments * 2 + 1 points each.
    public static float[] generateAngularLookupTable(int numSegments, TypedFunction2<Float, Float, Float> proxy) {
        // Arc 1 runs along the right side with y from -sqrt(2)/2 to sqrt(2)/2, arc 2 mirrors it on
        // the left, and arcs 3 and 4 sweep x across the top and bottom, so the 45-degree points
        // appear in two arcs. Example n = 2: 20 entries, y steps -0.707, -0.354, 0, 0.354, 0.707
        // per side arc. numSegments must be positive, as 0 gives 0/0. proxy receives (x, y).
        float[] table = new float[numSegments * 8 + 4];
        int t = 0;

        for (int i = -numSegments; i <= numSegments; ++i) {
            double trgY = Math.sqrt(2) / 2 * i / numSegments;
            double trgX = Math.sqrt(1 - trgY * trgY);
            float l = (float) trgX;
            float r = (float) trgY;
            float s = proxy.eval(l, r);
            table[t++] = s;
        }

        for (int i = -numSegments; i <= numSegments; ++i) {
            double trgY = Math.sqrt(2) / 2 * i / numSegments;
            double trgX = -Math.sqrt(1 - trgY * trgY);
            float l = (float) trgX;
            float r = (float) trgY;
            float s = proxy.eval(l, r);
            table[t++] = s;
        }

        for (int i = -numSegments; i <= numSegments; ++i) {
            double trgX = Math.sqrt(2) / 2 * i / numSegments;
            double trgY = Math.sqrt(1 - trgX * trgX);
            float l = (float) trgX;
            float r = (float) trgY;
            float s = proxy.eval(l, r);
            table[t++] = s;
        }

        for (int i = -numSegments; i <= numSegments; ++i) {
            double trgX = Math.sqrt(2) / 2 * i / numSegments;
            double trgY = -Math.sqrt(1 - trgX * trgX);
            float l = (float) trgX;
            float r = (float) trgY;
            float s = proxy.eval(l, r);
            table[t++] = s;
        }

        return table;
    }

    /**
     * Same sampling order and size as generateAngularLookupTable; each pair's left goes to xtable
     * and right to ytable at the same index.
     */
    public static Pair<float[], float[]> generateAngularLookupTables(int numSegments, TypedFunction2<Float, Float, Pair<Float,Float>> proxy) {
        float[] xtable = new float[numSegments * 8 + 4];
        float[] ytable = new float[numSegments * 8 + 4];
        int t = 0;

        for (int i = -numSegments; i <= numSegments; ++i) {
            double trgY = Math.sqrt(2) / 2 * i / numSegments;
            double trgX = Math.sqrt(1 - trgY * trgY);
            float l = (float) trgX;
            float r = (float) trgY;
            Pair<Float, Float> o = proxy.eval(l, r);
            xtable[t] = o.left;
            ytable[t] = o.right;
            t++;
        }

        for (int i = -numSegments; i <= numSegments; ++i) {
            double trgY = Math.sqrt(2) / 2 * i / numSegments;
            double trgX = -Math.sqrt(1 - trgY * trgY);
            float l = (float) trgX;
            float r = (float) trgY;
            Pair<Float, Float> o = proxy.eval(l, r);
            xtable[t] = o.left;
            ytable[t] = o.right;
            t++;
        }

        for (int i = -numSegments; i <= numSegments; ++i) {
            double trgX = Math.sqrt(2) / 2 * i / numSegments;
            double trgY = Math.sqrt(1 - trgX * trgX);
            float l = (float) trgX;
            float r = (float) trgY;
            Pair<Float, Float> o = proxy.eval(l, r);
            xtable[t] = o.left;
            ytable[t] = o.right;
            t++;
        }

        for (int i = -numSegments; i <= numSegments; ++i) {
            double trgX = Math.sqrt(2) / 2 * i / numSegments;
            double trgY = -Math.sqrt(1 - trgX * trgX);
            float l = (float) trgX;
            float r = (float) trgY;
            Pair<Float, Float> o = proxy.eval(l, r);
            xtable[t] = o.left;
            ytable[t] = o.right;
            t++;
        }

        return new Pair<float[], float[]>(xtable, ytable);
    }
}

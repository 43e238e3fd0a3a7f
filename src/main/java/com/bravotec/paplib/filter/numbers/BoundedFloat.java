/*
 * Clamps a single numeric argument between two bounds, in both evaluation and pre-evaluation. The
 * bound names are inverted: "max" holds the lower bound and "min" the upper, since create stores
 * init under "max" and max under "min". If the arguments are not exactly the two bounds plus one
 * value, or that value is not a number, both paths return the lower bound.
 */
package com.bravotec.paplib.filter.numbers;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.PreValue;
import com.bravotec.paplib.filter.Value;

import java.util.HashMap;

public class BoundedFloat extends Filter {

    public static BoundedFloat create(String arg, Filter source, float init, float max) {
        BoundedFloat filter = new BoundedFloat();
        filter.setArg(arg, source);
        filter.setArg("max", init);
        filter.setArg("min", max);
        return filter;
    }

    @Override
    public Value eval(Task context, HashMap<String, Value> args, String mode, EvalContext c) throws EvalException {
        String nsig = getSignatureFromValues(args);

        // With no bounds given, the fallbacks make the range 0 to 100.
        float max = getFloat("max", args, 0x0);
        float min = getFloat("min", args, 100);

        // Size 3 means there is at least one key that is neither bound, so v is never null after
        // the loop.
        if( args.size()==3 ){
            Value v = null;
            for( String k: args.keySet()){
                if( k.equals("max") || k.equals("min")){
                    continue;
                }
                v = args.get(k);
            }
            if( v.getValue() instanceof Number){
                float f = ((Number)v.getValue()).floatValue();
                // The lower bound is applied first, then the upper. With bounds 0 and 100, 150
                // becomes max(0, 150) = 150, then min(150, 100) = 100. If the lower bound exceeds
                // the upper, the upper always wins.
                return Value.createWithSig(Math.min(Math.max(max,f),min), nsig);
            }
        }

        return Value.createWithSig(max, nsig);
    }



    @Override
    public String getName() {
        return "bounded_float";
    }

    @Override
    public Filter copy() {
        BoundedFloat c = new BoundedFloat();
        copyChildren(c);
        return c;
    }

    @Override
    public PreValue preEval(HashMap<String, PreValue> args, EvalContext c) {

        float max = getFloatPreValue("max", args, 0x0);
        float min = getFloatPreValue("min", args, 100);

        if( args.size()==3 ){
            PreValue v = null;
            for( String k: args.keySet()){
                if( k.equals("max") || k.equals("min")){
                    continue;
                }
                v = args.get(k);
            }
            // Same key selection and clamping as eval, but it returns a new Float-typed PreValue
            // rather than the input's own.
            if( v.getValue() instanceof Number){
                float f = ((Number)v.getValue()).floatValue();
                f = Math.min(Math.max(max,f),min);
                return new PreValue(f, null, com.bravotec.paplib.filter.type.Float.INSTANCE, 0);
            }
        }

        return new PreValue(max, null, com.bravotec.paplib.filter.type.Float.INSTANCE, 0);
    }
}

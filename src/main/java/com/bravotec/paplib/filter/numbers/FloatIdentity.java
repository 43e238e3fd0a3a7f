/*
 * Passes one numeric argument through unchanged, whatever its name. It returns 0 when there is not
 * exactly one argument or when that argument is not a number. eval wraps the result with a
 * signature built from all arguments, and preEval applies the same checks to pre-values.
 */
package com.bravotec.paplib.filter.numbers;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.PreValue;
import com.bravotec.paplib.filter.Value;

import java.util.HashMap;

public class FloatIdentity extends Filter {

    public static FloatIdentity create(String s, Filter first) {
        FloatIdentity inc = new FloatIdentity();
        inc.setArg(s, first);
        return inc;
    }

    @Override
    public Value eval(Task context, HashMap<String, Value> args, String mode, EvalContext c) throws EvalException {
        String nsig = getSignatureFromValues(args);

        if( args.size() != 1){
            return Value.createWithSig(0f,nsig);
        }

        Value v = args.values().iterator().next();
        if(! (v.getValue() instanceof Number)){
            return Value.createWithSig(0f,nsig);
        }

        // The Number is passed as is, not converted, so an Integer input stays an Integer.
        return Value.createWithSig(v.getValue(), nsig);
    }


    @Override
    public String getName() {
        return "float_identity";
    }

    @Override
    public Filter copy() {
        FloatIdentity c = new FloatIdentity();
        copyChildren(c);
        return c;
    }

    @Override
    public PreValue preEval(HashMap<String, PreValue> args, EvalContext c) {
        if( args.size() != 1){
            return new PreValue(0f, null, com.bravotec.paplib.filter.type.Float.INSTANCE, 0);
        }

        PreValue v = args.values().iterator().next();
        if(! (v.getValue() instanceof Number)){
            return new PreValue(0f, null, com.bravotec.paplib.filter.type.Float.INSTANCE, 0);
        }

        // Returns the incoming PreValue object itself, keeping its type, whereas the fallbacks are
        // new Float-typed pre-values.
        return v;
    }
}

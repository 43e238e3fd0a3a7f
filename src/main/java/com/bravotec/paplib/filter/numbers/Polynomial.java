/*
 * Evaluates y = sum of K_i * x^i. Each coefficient arrives as an argument named "K" plus an
 * integer index, and x is the one remaining argument. eval returns 0 when a coefficient is not a
 * number, when there is more than one input, or when the input is missing or not numeric. preEval
 * reports only the Float type, with no value.
 */
package com.bravotec.paplib.filter.numbers;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.PreValue;
import com.bravotec.paplib.filter.Value;

import java.util.HashMap;
import java.util.Map;

public class Polynomial extends Filter {

    /**
     * Each varargs position becomes a power, e.g. create("x", src, 1, 0, 3) stores K0 = 1, K1 = 0
     * and K2 = 3.
     */
    public static Polynomial create(String argname, Filter source, float ... K) {
        Polynomial filter = new Polynomial();
        filter.setArg(argname, source);

        for( int i=0;i<K.length;i++){
            filter.setArg("K"+i, K[i]);
        }
        return filter;
    }

    @Override
    public Value eval(Task context, HashMap<String, Value> args, String mode, EvalContext c) throws EvalException {
        String nsig = getSignatureFromValues(args);

        HashMap<Integer,Float> K = new HashMap<Integer,Float>();
        Value input = null;

        for( String key : args.keySet()){

            Value v = args.get(key);

            if( key.startsWith("K") ){

                try {
                    // A key such as "Kx" or a plain "K" fails to parse here and falls through to
                    // be treated as the input, under the same single-input rule.
                    int idx = Integer.parseInt(key.substring(1));

                    if( v.getValue() instanceof Number){
                        K.put(idx, ((Number) v.getValue()).floatValue());
                        // continue skips the input assignment below, so only keys that are not
                        // coefficients reach it.
                        continue;
                    }else{
                        return Value.createWithSig(0f, nsig);
                    }
                } catch (NumberFormatException e ){
                    if( input!= null) {
                        return Value.createWithSig(0f, nsig);
                    }
                }

            }else{
                if( input != null ) {
                    return Value.createWithSig(0f, nsig);
                }
            }
            input = v;
        }


        if( input != null ){
            if( !(input.getValue() instanceof Number)){
            return Value.createWithSig(0f, nsig);
        }
            return Value.createWithSig(compute(((Number) input.getValue()).floatValue(),K), nsig);
        }

        return Value.createWithSig(0f, nsig);
    }


    @Override
    public PreValue preEval(HashMap<String, PreValue> args, EvalContext c) {

        // The value is unknown until evaluation, so only the type is given.
        return new PreValue( null, null, com.bravotec.paplib.filter.type.Float.INSTANCE, 0);
    }



    @Override
    public String getName() {
        return "polynomial";
    }

    /**
     * Order does not affect the sum, so map order is irrelevant. For example, K0 = 1, K2 = 3 and x
     * = 2 give 1 + 3 * 4 = 13. Math.pow(0, 0) is 1, so at x = 0 the result is K0. The sum is kept
     * as a double and cast to float once at the end.
     */
    public float compute(float x, HashMap<Integer,Float> K ){
        double y = 0;

        for( Map.Entry<Integer,Float> e: K.entrySet() ) {
            y += e.getValue() * Math.pow(x,e.getKey());
        }

        return (float) y;
    }

    @Override
    public Filter copy() {
        Polynomial i = new Polynomial();
        copyChildren(i);

        return i;
    }
}

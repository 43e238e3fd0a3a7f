/*
 * Exercises the filter engine through MultithreadedEvaluator: a preset graph read from JSON and
 * written back, a CPU graph whose results are cached under its SHA1, an evaluation error surfacing
 * as an error callback, and two hundred GL jobs in a row. RedGain is the test's own CPU filter and
 * counts its evaluations in a static field. The evaluate helper blocks each test until the
 * evaluator answers.
 */
package com.bravotec.paplib.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravotec.chroma.Host;
import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.color.ColorAdjustGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterEngineTest {

    /** A CPU filter: the source with its red channel scaled by "gain". */
    public static class RedGain extends ImageTransform {
        /**
         * Shared by all RedGain instances; only the caching test resets and reads it.
         */
        static int evaluations = 0;

        @Override
        public Bitmap eval(Task task, Bitmap source, float sx, float sy, HashMap<String, Value> args, String sha1, EvalContext context)
                throws EvalException {
            evaluations++;
            // gain defaults to 1 when absent, and a negative gain throws EvalException, which the
            // error test uses to make evaluation fail.
            float gain = getFloat("gain", args, 1f);
            if (gain < 0) throw new EvalException();
            Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
            for (int y = 0; y < out.getHeight(); y++)
                for (int x = 0; x < out.getWidth(); x++) {
                    int c = out.getPixel(x, y);
                    // Red is scaled, rounded and capped at 255, for example 100 * 0.5 = 50; alpha,
                    // green and blue are kept.
                    out.setPixel(x, y, Color.argb(Color.alpha(c), Math.min(255, Math.round(Color.red(c) * gain)), Color.green(c), Color.blue(c)));
                }
            return out;
        }

        @Override
        public Filter copy() {
            // The copy is built as a RedGain so it keeps this class; copyChildren then fills it
            // from this filter.
            RedGain copy = new RedGain();
            copyChildren(copy);
            return copy;
        }

        @Override
        public String getName() {
            return "red_gain";
        }
    }

    /** Same shape as FragmentChroma's presets: args sorted by name, constants typed. */
    private static final String PRESET = "[13970101, \"com.bravotec.paplib.filter.numbers.Polynomial\", {\"K0\":[165304834, \"constant\", \"Float\", 0.0],"
            + "\"K1\":[150019859, \"constant\", \"Float\", 5.0E-4],\"colors\":[97619901, \"constant\", [\"Array\", \"Integer\"], [-16777216,-13873564]],"
            + "\"mode\":[192496457, \"constant\", \"String\", \"ACCURATE\"],\"palette\":[26640518, \"constant\", [\"Array\", \"Object\"], [-561720.0,-1.666049E7]],"
            + "\"radius\":[189236256, \"com.bravotec.paplib.filter.numbers.FloatIdentity\", {\"radius\":[30684496, \"constant\", \"Float\", 5.0]}],"
            + "\"source\":[104874736, \"com.bravotec.paplib.filter.Variable\", {}]}]";

    /**
     * Masks each number that opens a node, that is, one followed by a comma, a space and a quote,
     * as in [13970101, ". Numbers inside data arrays such as [-16777216,-13873564] have no space
     * after the comma and stay as they are.
     */
    private static String withoutIds(String json) {
        return json.replaceAll("\\[-?\\d+, \"", "[ID, \"");
    }

    @Test
    public void presetJsonRoundTrips() {
        Filter f = Filter.inJSON(PRESET);
        // ids are the new filters' hash codes; all else is written back as read
        assertEquals(withoutIds(PRESET), withoutIds(f.outJSON()));
        // Of all the preset's nodes, only the source argument is a Variable.
        assertTrue(f.isVariable());
    }

    /**
     * Queues f on the "main" queue and waits up to 20 s for one of the two callbacks, failing if
     * neither comes. On success it returns the value; on error it stores the message in error[0]
     * and returns null. The one-element arrays let the listener hand back results, and countDown
     * happening before await returns makes those writes visible here.
     */
    private static Value evaluate(MultithreadedEvaluator evaluator, Filter f, final String[] error, Context app) throws InterruptedException {
        final Value[] result = {null};
        final CountDownLatch done = new CountDownLatch(1);
        EvalContext context = new EvalContext(app, new Task());
        evaluator.eval(f, "main", context, new MultithreadedEvaluator.EvalListener() {
            @Override
            public void onEvalResult(Filter filter, String queueName, Value value) {
                result[0] = value;
                done.countDown();
            }

            @Override
            public void onEvalError(Filter filter, String queueName, String message) {
                error[0] = message;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void cpuGraphEvaluatesAndCachesBySignature() throws InterruptedException {
        Bitmap input = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        input.setPixel(0, 0, Color.rgb(100, 10, 20));
        input.setPixel(1, 0, Color.rgb(200, 30, 40));

        Filter graph = new RedGain();
        graph.setArg("source", new Variable());
        graph.setArg("gain", 0.5f);
        // The Variable placeholder under source is swapped for a Constant holding the input.
        graph.replaceAll(x -> x instanceof Variable, new Constant(input));

        MultithreadedEvaluator evaluator = new MultithreadedEvaluator(new UsageCache(10000000L));
        evaluator.createQueue("main", 1, 0f);
        String[] error = {null};

        RedGain.evaluations = 0;
        // Red halves: 100 becomes 50 and 200 becomes 100.
        Bitmap out = (Bitmap) evaluate(evaluator, graph, error, null).getValue();
        assertEquals(Color.rgb(50, 10, 20), out.getPixel(0, 0));
        assertEquals(Color.rgb(100, 30, 40), out.getPixel(1, 0));
        assertNotNull(evaluator.getCache().get(graph.getSHA1()));

        String sha1 = graph.getSHA1();
        // Setting the same gain again leaves the SHA1 unchanged, so the next evaluation is served
        // from the cache and RedGain does not run a second time.
        graph.setArg("gain", 0.5f);
        assertEquals(sha1, graph.getSHA1());
        evaluate(evaluator, graph, error, null);
        assertEquals(1, RedGain.evaluations);

        // A new gain changes the SHA1, so nothing is cached for it and RedGain runs again, giving
        // 100 * 2 = 200.
        graph.setArg("gain", 2f);
        assertNotEquals(sha1, graph.getSHA1());
        assertNull(evaluator.getCache().get(graph.getSHA1()));
        out = (Bitmap) evaluate(evaluator, graph, error, null).getValue();
        assertEquals(2, RedGain.evaluations);
        assertEquals(Color.rgb(200, 10, 20), out.getPixel(0, 0));
    }

    @Test
    public void evalExceptionReachesErrorPath() throws InterruptedException {
        Filter graph = new RedGain();
        graph.setArg("source", new Constant(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        graph.setArg("gain", -1f);
        // The failing RedGain sits under an Identity root, so the error must come up through a
        // parent node.
        Filter root = new Identity();
        root.setArg("source", graph);

        MultithreadedEvaluator evaluator = new MultithreadedEvaluator(new UsageCache(10000000L));
        evaluator.createQueue("main", 1, 0f);
        String[] error = {null};
        assertNull(evaluate(evaluator, root, error, null));
        assertEquals("Unknown error", error[0]);
    }

    @Test
    public void shortGLJobsInARowAreEachAnswered() throws InterruptedException {
        // the GL worker runs on the app's activity, as the editor starts it
        Context app = Host.start(new Intent(Intent.ACTION_MAIN)).get();
        MultithreadedEvaluator evaluator = new MultithreadedEvaluator(new UsageCache(10000000L));
        evaluator.createQueue("main", 1, 0f);
        // Brightness differs on each pass, so no two jobs are the same graph, and each must get
        // its own answer within the helper's 20 s.
        for (int i = 1; i <= 200; i++) {
            Filter adjust = new ColorAdjustGL();
            adjust.setArg("source", new Constant(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
            adjust.setArg("brightness", (float) i);
            // under the host each GL job ends at once, in its error value
            String[] error = {null};
            assertNull(evaluate(evaluator, adjust, error, app));
            assertNotNull(error[0]);
        }
    }
}

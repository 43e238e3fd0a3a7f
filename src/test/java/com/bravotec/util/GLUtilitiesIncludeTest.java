/*
 * Checks that GLUtilities.getCodeFromInputStream replaces each #include line with registered code,
 * either a fixed string or a function of the include's arguments and the EvalContext. The load
 * helper feeds code in as UTF-8 bytes. The includes are registered inside the first test, and the
 * second test expects a name that was never registered to fail by name.
 */
package com.bravotec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravotec.paplib.filter.EvalContext;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Shader sources are read through getCodeFromInputStream, whose #include lines come from the
 * registry that ImageTransformGL and the *Include objects fill.
 *
 * Kept under src/test/pending until GLUtilities is in the build (it needs EvalContext); then it
 * moves to src/test/java unchanged.
 */
public class GLUtilitiesIncludeTest {

    /**
     * Only preview is set on the fresh EvalContext; the expected outputs show that preview false
     * turns useAntiAliasing on and preview true turns it off.
     */
    private static String load(String code, boolean preview) throws IOException {
        EvalContext evalContext = new EvalContext();
        evalContext.preview = preview;
        return GLUtilities.getCodeFromInputStream(
                new ByteArrayInputStream(code.getBytes(StandardCharsets.UTF_8)), evalContext);
    }

    @Test
    public void includesAreExpandedInPlaceNestedAndEachTime() throws IOException {
        // t_outer includes t_inner, so expanding it also checks that included code is itself
        // scanned for includes.
        GLUtilities.addInclude("t_inner", "float inner;");
        GLUtilities.addInclude("t_outer", "#include t_inner\nfloat outer;");
        GLUtilities.addInclude("t_tex", new TypedFunction1<GLUtilities.IncludeArgs, String>() {
            @Override
            public String eval(GLUtilities.IncludeArgs args) {
                // The text after the include name arrives split into args.strings, so "#include
                // t_tex 3" gives strings[0] = "3".
                return "uniform sampler2D u_Tex" + args.strings[0] + ";"
                        + (args.useAntiAliasing ? " // aa" : "");
            }
        });

        String code = "precision highp float;\n"
                + "#include t_outer\n"
                + "  #include t_tex 3\n"
                + "#include t_inner\n"
                + "void main() {}";

        // The indented include loses its leading spaces, t_inner appears twice because nothing is
        // deduplicated, and every output line ends in "\n", even the last.
        assertEquals("precision highp float;\n"
                + "float inner;\nfloat outer;\n"
                + "uniform sampler2D u_Tex3; // aa\n"
                + "float inner;\n"
                + "void main() {}\n", load(code, false));
        // previews get the code without anti-aliasing
        assertEquals("uniform sampler2D u_Tex0;\n", load("#include t_tex 0", true));
    }

    @Test
    public void unknownIncludeFails() throws IOException {
        try {
            load("#include t_missing\nvoid main() {}", false);
            // fail() throws an AssertionError, which is not a RuntimeException, so the catch below
            // cannot swallow it.
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("t_missing"));
        }
    }
}

/*
 * Compiles every listed shader program twice and fails on the first one the external
 * glslangValidator rejects. For each name it checks that the res/raw resource exists and gets the
 * assembled code from GLUtilities, first with preview off and then on. It writes that code with a
 * #version 100 header to a temporary .frag file, runs the validator on it and expects exit status
 * 0. glslangValidator must be on the PATH of the machine running the tests.
 */
package com.bravotec.paplib.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.bravotec.util.GLUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Every shader program that an effect reachable from the app's start loads from res/raw is
 * assembled as its filter does it (raw resource looked up by name, #include lines expanded from
 * the registry that ImageTransformGL and ImagePerPixelTransformGL fill) and compiled by
 * glslangValidator as an OpenGL ES 1.00 fragment shader, with and without anti-aliasing.
 */
@RunWith(RobolectricTestRunner.class)
public class ShaderProgramsTest {
    /**
     * Resource names without extension, as getIdentifier looks them up under raw.
     */
    private static final String[] PROGRAMS = {
            "blur_lens_h", "blur_lens_v", "blur_quasi_gaussian_h", "blur_quasi_gaussian_v",
            "border_bubbles", "border_cristal", "border_displaced", "border_dots",
            "border_external_colored", "border_label_frame", "border_marker", "border_sine_wave",
            "border_technical_grid", "color_adjustments", "color_blurv", "color_bw_color_filtered",
            "color_bw_color_filtered_no_gamma", "color_channel_desaturate", "color_channelmix",
            "color_colorize", "color_darken_per_brightness", "color_emphasize", "color_emphasize3",
            "color_emphasize_palette", "color_gradient_map", "color_hue_fan", "color_hue_hills",
            "color_hue_tunnel", "color_lightness_mapping", "color_median",
            "color_per_hue_brightness", "color_per_hue_saturation", "color_posterize_palette",
            "color_posterize_rgb", "color_replace", "color_tri_colorize", "combine_blend_bloom",
            "combine_blend_linear", "combine_blend_localdiff", "combine_blend_vignette",
            "distort_bump", "distort_displacementmap", "distort_doublesine", "distort_globe",
            "distort_linearripples", "distort_marble", "distort_polar", "distort_ripples",
            "distort_shuffle", "distort_slim", "distort_spiral1", "distort_whirl",
            "fractal_mandelbrot", "fractal_perlinify_border_aware", "generator_checkerboard",
            "generator_circle_streaks", "generator_circuit", "generator_city_skyline",
            "generator_four_corner_gradient", "generator_gradients", "generator_hex_cubes",
            "generator_linear_gradient", "generator_lines", "generator_metaballs",
            "generator_moire", "generator_radial_gradient", "generator_rosaces",
            "generator_rounded_rect", "generator_sine_waves", "generator_truchet",
            "generator_voronoi_gems", "generator_voronoi_noise", "glitch_channel_swap",
            "glitch_defect_pap2", "glitch_ghosting", "glitch_ghosting_color",
            "glitch_ghosting_dark", "glitch_ghosting_light", "glitch_rgb_2color_offset",
            "glitch_rgb_channel_offset", "glitch_rgb_wave_offset", "light_bokeh",
            "light_directional", "light_rainbow", "light_spot", "mirror_hex_kaleidoscope",
            "mirror_hextiles", "mirror_kaleidoscope", "mirror_recttiles", "mirror_triangletiles",
            "shape_schema4_grid", "stat_contour", "texture_height_shadow", "texture_perlin_grain",
            "texture_perlin_grain_sourced", "vignette_tocolor",
    };

    @Test
    public void everyReachableProgramCompilesAsGlslEsFragmentShader() throws Exception {
        // loading the companions registers the includes, as the first filter evaluation does
        ImageTransformGL.getTransform(0f, 0f, 1f, 0f);
        ImagePerPixelTransformGL.Companion.initialize();

        Context context = RuntimeEnvironment.getApplication();
        // One fresh directory per run holds a file per program and preview setting, with a
        // _preview suffix on the second.
        File dir = Files.createTempDirectory("shaders").toFile();
        for (String name : PROGRAMS) {
            // getIdentifier returns 0 when no raw resource has that name, so a missing file fails
            // here, with its name, before any assembly.
            assertNotEquals("no res/raw program " + name, 0,
                    context.getResources().getIdentifier(name, "raw", context.getPackageName()));
            for (boolean preview : new boolean[]{false, true}) {
                EvalContext evalContext = new EvalContext(context);
                // preview is the only context setting varied; the two passes cover both values.
                evalContext.preview = preview;
                String code = GLUtilities.getCodeFromProgramFileName(name, evalContext);
                File frag = new File(dir, name + (preview ? "_preview" : "") + ".frag");
                // #version 100 makes glslangValidator check the code as GLSL ES 1.00.
                Files.write(frag.toPath(), ("#version 100\n" + code).getBytes(StandardCharsets.UTF_8));
                // -S frag sets the stage directly, and stderr is merged into stdout so one read
                // collects all diagnostics.
                Process p = new ProcessBuilder("glslangValidator", "-S", "frag", frag.getPath())
                        .redirectErrorStream(true).start();
                // Reading the output to its end before waiting keeps the validator from blocking
                // on a full pipe.
                String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                // If the process is still running after 60 s, exitValue on the next line throws
                // IllegalThreadStateException.
                p.waitFor(60, TimeUnit.SECONDS);
                // The failure message carries the program name, the preview flag and the
                // validator's output.
                assertEquals(name + " (preview=" + preview + "):\n" + out, 0, p.exitValue());
            }
        }
    }
}

/*
 * Runs VideoEncoder.encodeBitmapsToMp4 against a fake AVC encoder set up through Robolectric's
 * codec shadows. The fake records the first luma byte of each input buffer and copies that buffer
 * to the output. The test then checks that the frames arrived in order and that the MP4 file was
 * written.
 */
package com.bravotec.util.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * NATIVE graphics mode makes the bitmaps hold real pixel data, and the recorded luma values depend
 * on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEncoderTest {

    /**
     * 0.1 s at 30 fps is 3 frames, asked for at the times 0, 0.5 and 1 (red, green, blue here);
     * the codec receives them in that order as YUV (luma 82, 144, 41), 1/30 s apart.
     */
    @Test
    public void framesReachTheCodecInOrder() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16);
        // The capabilities offer YUV420SemiPlanar as the only color format, so the first input
        // byte is the luma of the frame's top-left pixel.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        final List<Integer> lumas = new ArrayList<>();
        // The input and output buffers are 4096 bytes each, well above the 384 bytes of a 16×16
        // YUV420 frame (256 luma plus 128 chroma).
        ShadowMediaCodec.addEncoder("test.avc.encoder", new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> {
                    // The absolute get leaves the position alone, so the whole buffer is still
                    // copied on the next line; empty buffers, such as an end-of-stream one, add
                    // nothing to the list.
                    if (in.remaining() > 0) lumas.add(in.get(in.position()) & 0xff);
                    // Passing the input through as output gives the muxer data to write, which the
                    // file-length check at the end relies on.
                    out.put(in);
                }));
        final int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp4");

        new VideoEncoder().encodeBitmapsToMp4(file, time -> {
            // The 32×32 frames are larger than the 16×16 video size passed below.
            Bitmap frame = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            // Rounding absorbs float error in the requested times, so 0.5 gives index 1 and 1.0
            // gives index 2.
            frame.eraseColor(colors[(int) Math.round(time * 2)]);
            return frame;
        }, 0.1f, 16, 16, 30, 10, 100000);

        List<Integer> expected = new ArrayList<>();
        expected.add(82);
        expected.add(144);
        expected.add(41);
        // A frame that is dropped, repeated or reordered changes this list.
        assertEquals(expected, lumas);
        assertTrue(file.length() > 0);
    }
}

/*
 * Wraps the API 26 Bitmap calls that take a color space, converting config and color space between
 * Compose and Android types.
 */
package androidx.compose.ui.graphics

import android.graphics.Bitmap

import androidx.annotation.DoNotInline
import androidx.annotation.RequiresApi
import androidx.compose.ui.graphics.colorspace.ColorSpace
import androidx.compose.ui.graphics.colorspace.ColorSpaces

import kotlin.jvm.JvmStatic

@RequiresApi(26)
internal object Api26Bitmap {
    /**
     * Display metrics are passed as null; config and color space are converted to Android types
     * first.
     */
    @JvmStatic
    @DoNotInline
    internal fun createBitmap(
        width: Int,
        height: Int,
        bitmapConfig: ImageBitmapConfig,
        hasAlpha: Boolean,
        colorSpace: ColorSpace
    ): Bitmap =
        Bitmap.createBitmap(
            /* display metrics = */ null,
            width,
            height,
            bitmapConfig.toBitmapConfig(),
            hasAlpha,
            colorSpace.toAndroidColorSpace()
        )

    /**
     * Falls back to sRGB when the bitmap reports no color space.
     */
    @JvmStatic
    @DoNotInline
    internal fun Bitmap.composeColorSpace(): ColorSpace = colorSpace?.toComposeColorSpace() ?: ColorSpaces.Srgb
}

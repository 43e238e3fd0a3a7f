package com.bravotec.paplib.filter.palette

import android.graphics.Bitmap

import com.bravotec.paplib.engine.Task
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGenerator
import com.bravotec.paplib.filter.IncorrectArgumentException
import com.bravotec.paplib.filter.PreValue
import com.bravotec.paplib.filter.Value

import java.util.HashMap

import kotlin.jvm.JvmStatic

/**
 * Generates an image from a palette.
 */

@Deprecated("Use PaletteToImageJ instead. This one crashes for some unknown reason.")
class PaletteToImage : ImageGenerator() {

    @Throws(EvalException::class)
    override fun eval(task: Task, width: Int, height: Int, sx: Float, sy: Float, args: HashMap<String, Value>, sha1sig: String, evalContext: EvalContext): Bitmap {
        // We just ignore the height.
        val argVal = args["palette"]
        // The palette must arrive as an IntArray; a missing argument or any other value type is
        // rejected with IncorrectArgumentException.
        val colors = if (argVal != null && argVal.value is IntArray)
            argVal.value as IntArray
        else
            throw IncorrectArgumentException("palette", argVal)
        // One pixel per palette entry in a single row, whatever size is requested: a 16-colour
        // palette always gives a 16x1 bitmap. An empty palette asks for zero width, which
        // createBitmap rejects.
        val out = Bitmap.createBitmap(colors.size, 1, Bitmap.Config.ARGB_8888)
        // The stride equals the row width, so entries are copied in order as ARGB pixels.
        out.setPixels(colors, 0, colors.size, 0, 0, colors.size, 1)
        return out
    }

    override fun preEval(args: HashMap<String, PreValue>, evalContext: EvalContext): PreValue {
        return PreValue(null, null, com.bravotec.paplib.filter.type.Bitmap(), 0.0)
    }

    override fun copy(): Filter {
        val c = PaletteToImage()
        copyChildren(c)
        return c
    }

    override fun getName() = "palette_to_image"

    override fun isPreviewable() = false

    companion object {
        @JvmStatic
        fun create(colors: IntArray): Filter {
            val out = PaletteToImage() as Filter
            out.setArg("palette", colors)
            return out
        }
    }
}

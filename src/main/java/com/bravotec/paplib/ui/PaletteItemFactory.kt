/*
 * Wraps a color array as a selector item whose data is the array itself and whose image is a 200
 * by 100 palette preview.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.ui.util.SelectorBuilder
import com.bravotec.util.Bitmaps

object PaletteItemFactory {
  operator fun invoke(name: String, colors: IntArray, featured: Boolean = false): SelectorBuilder.Item {
    return SelectorBuilder.Item(colors, name,
        Bitmaps.makePaletteBitmapWithSpecialCases(colors, 200, 100), featured)
  }
}

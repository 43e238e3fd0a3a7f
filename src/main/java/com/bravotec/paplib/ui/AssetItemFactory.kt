/*
 * Turns a display name and asset path into a selector item whose image is the asset's bitmap
 * scaled to 200 by 100.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.engine.DataProvider
import com.bravotec.paplib.ui.util.SelectorBuilder
import com.bravotec.gui.AndroidUtils
import com.bravotec.util.Bitmaps

class AssetItemFactory(private val fragment: FragmentMain) {
  operator fun invoke(name: String, assetPath: String, featured: Boolean = false): SelectorBuilder.Item {
    // The item's data is whatever putData returns for the wrapped path, not the raw path string.
    val data = fragment.activity.model.dataProvider.putData(DataProvider.Asset(assetPath))
    // The Fragment's host activity, not FragmentMain's own activity field
    val bmp = AndroidUtils.getBitmapFromAsset(fragment.getActivity(), assetPath)
    return SelectorBuilder.Item(data, name, Bitmaps.scale(bmp, 200, 100), featured)
  }
}

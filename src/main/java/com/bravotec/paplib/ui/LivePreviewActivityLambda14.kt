/*
 * Receives the import permission-request result, possibly null, and passes it with the activity to
 * onImportProfilesPermission.
 */
package com.bravotec.paplib.ui

import androidx.activity.result.ActivityResultCallback

class `LivePreviewActivity$permReqImportProfiles$1`(
    @JvmField val activity: LivePreviewActivity
) : ActivityResultCallback<Boolean?> {

    override fun onActivityResult(result: Boolean?) {
        LivePreviewActivity.onImportProfilesPermission(activity, result)
    }
}

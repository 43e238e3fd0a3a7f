/*
 * Receives the export permission-request result, possibly null, and passes it with the activity to
 * onExportProfilesPermission.
 */
package com.bravotec.paplib.ui

import androidx.activity.result.ActivityResultCallback

class `LivePreviewActivity$permReqExportProfiles$1`(
    @JvmField val activity: LivePreviewActivity
) : ActivityResultCallback<Boolean?> {

    override fun onActivityResult(result: Boolean?) {
        LivePreviewActivity.onExportProfilesPermission(activity, result)
    }
}

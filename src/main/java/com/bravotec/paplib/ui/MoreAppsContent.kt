/*
 * Wires MoreAppsScreen to MoreAppsActivity, checking install status through each app's
 * playStoreId.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.Composable
import com.bravotec.gui.AndroidUtils

@Composable
internal fun MoreAppsContent(
    apps: List<MoreAppsActivity.BravotecApp>,
    activity: MoreAppsActivity,
) {
    // The lambdas are positional, so their order must match MoreAppsScreen's parameters.
    MoreAppsScreen(
        apps,
        { app -> AndroidUtils.isPackageInstalled(activity, app.playStoreId) },
        { app -> activity.openStorePage(app) },
        { app -> activity.launchApp(app) },
        { activity.openDeveloperPage() }
    )
}

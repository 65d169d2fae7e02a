package com.galrizo.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.browser.customtabs.CustomTabsService

/**
 * Picks the browser that opens a custom tab: the default browser for the url when it supports
 * custom tabs, else the first installed one that does, else null (the tab then opens in any
 * browser).
 */
class CustomTabHelper {

    fun getPackageNameToUse(context: Context, url: String): String? {
        val packageManager = context.packageManager
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val defaultPackage = packageManager.resolveActivity(activityIntent, 0)?.activityInfo?.packageName
        val supporting = packageManager.queryIntentActivities(activityIntent, 0)
            .map { it.activityInfo.packageName }
            .filter { packageName ->
                val serviceIntent = Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName)
                packageManager.resolveService(serviceIntent, 0) != null
            }
        return when {
            supporting.isEmpty() -> null
            defaultPackage in supporting -> defaultPackage
            else -> supporting[0]
        }
    }
}

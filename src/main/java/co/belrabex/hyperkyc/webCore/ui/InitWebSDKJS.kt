/*
 * Suspending shortcut that returns whatever webCoreVM.initWebSDKJS yields, which may be null.
 */
package co.belrabex.hyperkyc.webCore.ui

internal suspend fun HKWebCoreActivity.initWebSDKJS(): String? = webCoreVM.initWebSDKJS()

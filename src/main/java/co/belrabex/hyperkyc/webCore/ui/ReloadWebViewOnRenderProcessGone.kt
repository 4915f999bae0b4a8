/*
 * Reloads the activity's core web view through its binding, restarting the current page.
 */
package co.belrabex.hyperkyc.webCore.ui

internal fun HKWebCoreActivity.reloadWebViewOnRenderProcessGone() {
    binding.webCoreWebView.reload()
}

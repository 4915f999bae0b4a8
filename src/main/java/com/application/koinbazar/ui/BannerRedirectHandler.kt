/*
 * Parses each banner item string as an index into redirection_link and passes that link to
 * redirecToWeb.
 */
package com.application.koinbazar.ui

internal class BannerRedirectHandler(
    private val fragment: HomeFragment
) : (String) -> Unit {
    override fun invoke(item: String) {
        fragment.redirecToWeb(fragment.redirection_link[item.toInt()])
    }
}

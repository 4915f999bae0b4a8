package com.application.koinbazar.controller

/**
 * Stand-in for the app's key decryption, whose secret is not part of this code: it hands back
 * what it is given, so tokens are signed with the encoded form of the key.
 */
object WCCipher {
    fun decryptKey(encoded: String): String = encoded
}

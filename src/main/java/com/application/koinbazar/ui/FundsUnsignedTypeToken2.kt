/*
 * Gson TypeToken subclass capturing List<fundsrow> for deserialising despite type erasure.
 */
package com.application.koinbazar.ui

import com.application.koinbazar.model.fundsrow
import com.google.gson.reflect.TypeToken

internal class FundsUnsignedTypeToken2 : TypeToken<List<fundsrow>>()

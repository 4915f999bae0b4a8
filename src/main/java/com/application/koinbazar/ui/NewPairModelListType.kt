/*
 * Gson type token that keeps the generic type List<NewPairModel> at runtime.
 */
package com.application.koinbazar.ui

import com.application.koinbazar.model.NewPairModel
import com.google.gson.reflect.TypeToken

class NewPairModelListType : TypeToken<List<NewPairModel>>()

package com.application.koinbazar.model

/** A fee row of the deposit/withdraw fee page; the page keeps a list of them but reads no field. */
class StfFee

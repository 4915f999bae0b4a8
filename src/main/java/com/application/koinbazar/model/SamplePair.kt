package com.application.koinbazar.model

/** A pair entry of the market lists (held in lists only; no field is read). */
class SamplePair

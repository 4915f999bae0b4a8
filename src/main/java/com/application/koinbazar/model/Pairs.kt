package com.application.koinbazar.model

/** A market pair of one currency tab (held in lists only; no field is read). */
class Pairs

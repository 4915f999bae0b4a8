package com.application.koinbazar.model

/** A coin of a market page (held in lists only; no field is read). */
class Dataa

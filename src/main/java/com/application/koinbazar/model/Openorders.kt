package com.application.koinbazar.model

/** An entry of the open stop-limit order lists; the screens only hold the lists, never an entry. */
class Openorders

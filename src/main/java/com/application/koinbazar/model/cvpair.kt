/*
 * Wraps one converted price as a mutable Double, with data class value equality.
 */
package com.application.koinbazar.model

data class cvpair(var convertedPrice: Double)

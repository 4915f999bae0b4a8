package com.application.koinbazar.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One market tab: its pairs, cached in MarketDatabase. */
@Entity
data class MarketModelItem(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val data: List<Data>
)

package com.application.koinbazar.controller

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.application.koinbazar.model.Data
import com.application.koinbazar.model.MarketModelItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Local cache of the market pairs, one row per market tab. Callers query it on the main thread,
 * so main-thread queries are allowed.
 */
@Database(entities = [MarketModelItem::class], version = 1, exportSchema = false)
@TypeConverters(MarketDatabase.PairsConverter::class)
abstract class MarketDatabase : RoomDatabase() {

    abstract fun userDao(): MarketDao

    @Dao
    interface MarketDao {
        @get:Query("SELECT * FROM MarketModelItem")
        val all: List<MarketModelItem>

        @Query("DELETE FROM MarketModelItem")
        fun delAll()

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun insertAll(items: List<MarketModelItem>)
    }

    class PairsConverter {
        @TypeConverter
        fun fromPairs(pairs: List<Data>): String = Gson().toJson(pairs)

        @TypeConverter
        fun toPairs(json: String): List<Data> = Gson().fromJson(json, object : TypeToken<List<Data>>() {}.type)
    }

    companion object {
        @Volatile
        private var instance: MarketDatabase? = null

        fun getInstance(context: Context): MarketDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, MarketDatabase::class.java, "market_database")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build().also { instance = it }
        }
    }
}

package com.application.koinbazar.controller

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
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
@Database(
    entities = [MarketModelItem::class, MarketDatabase.CoinListItem::class, MarketDatabase.AppNotification::class,
        MarketDatabase.AppTransaction::class, MarketDatabase.CryptoNews::class],
    version = 2, exportSchema = false
)
@TypeConverters(MarketDatabase.PairsConverter::class)
abstract class MarketDatabase : RoomDatabase() {

    abstract fun userDao(): MarketDao
    abstract fun coinListDao(): CoinListDao
    abstract fun appNotificationDao(): AppNotificationDao
    abstract fun appTransactionDao(): AppTransactionDao
    abstract fun cryptoNewsDao(): CryptoNewsDao

    @Dao
    interface MarketDao {
        @get:Query("SELECT * FROM MarketModelItem")
        val all: List<MarketModelItem>

        @Query("DELETE FROM MarketModelItem")
        fun delAll()

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun insertAll(items: List<MarketModelItem>)
    }

    /** A cached row of the user's coin list, kept as the JSON it came in. */
    @Entity
    data class CoinListItem(@PrimaryKey val id: Int, val json: String)

    /** A cached notification, kept as the JSON it came in. */
    @Entity
    data class AppNotification(@PrimaryKey val id: Int, val json: String)

    /** A cached transaction, kept as the JSON it came in. */
    @Entity
    data class AppTransaction(@PrimaryKey val id: Int, val json: String)

    /** A cached crypto news item, kept as the JSON it came in. */
    @Entity
    data class CryptoNews(@PrimaryKey val id: Int, val json: String)

    @Dao
    interface CoinListDao {
        @Query("DELETE FROM CoinListItem")
        fun DeleteAll()
    }

    @Dao
    interface AppNotificationDao {
        @Query("DELETE FROM AppNotification")
        fun DeleteAll()
    }

    @Dao
    interface AppTransactionDao {
        @Query("DELETE FROM AppTransaction")
        fun DeleteAll()
    }

    @Dao
    interface CryptoNewsDao {
        @Query("DELETE FROM CryptoNews")
        fun DeleteAll()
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

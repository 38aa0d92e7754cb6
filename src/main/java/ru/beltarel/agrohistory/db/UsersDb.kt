/*
 * Opens one shared Room database for the current user, user rights and settings, built lazily from
 * the application context in getInstance. The schema is at version 3; MIGRATION_1_2 and
 * MIGRATION_2_3 each add one text column to app_user, and Room chains them to upgrade older
 * databases. Main-thread queries are allowed, so UsersDAO calls may run on the UI thread.
 */
package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.commons.CurrentUser
import ru.beltarel.agrohistory.obj.Setting
import ru.beltarel.agrohistory.obj.UserRight

/**
 * Raising version needs a matching Migration added to the builder, or opening an older database
 * fails.
 */
@Database(entities = [CurrentUser::class, UserRight::class, Setting::class], version = 3, exportSchema = false)
@TypeConverters(TimestampConverter::class, ZonedDateTimeToStringConverter::class)
abstract class UsersDb : RoomDatabase() {
    abstract fun DAO(): UsersDAO
    companion object {
        @JvmStatic
        private var instance: UsersDb? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): UsersDb {
            if (instance == null) {
                instance = Room.databaseBuilder(AgrohistoryApp.getContext(), UsersDb::class.java, "AgroHistoryUser"
                )
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                    .allowMainThreadQueries()
                    .build()
            }
            return instance!!
        }

        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.i(UsersDb::class.simpleName, "Users migration 1 -> 2")
                // NOT NULL with DEFAULT '' fills existing rows.
                database.execSQL("ALTER TABLE `app_user` ADD COLUMN `allowed_template_types` TEXT NOT NULL DEFAULT ''")
            }
        }
        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.i(UsersDb::class.simpleName, "Users migration 2 -> 3")
                database.execSQL("ALTER TABLE `app_user` ADD COLUMN `setup_layers_list` TEXT NOT NULL DEFAULT ''")
            }
        }
    }
}

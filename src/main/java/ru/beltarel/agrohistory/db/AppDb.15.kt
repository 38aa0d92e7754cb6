package ru.beltarel.agrohistory.db

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.beltarel.agrohistory.BuildConfig
import ru.beltarel.agrohistory.MyApplication
import ru.beltarel.agrohistory.util.U
import java.util.Date
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

@Database(entities = [
    MyLayer::class,
    MyFeature::class, MyLayerView::class, KeyValue::class
], views = [
    ViewLayerFeatureCurrent::class, ViewFeatureForSelect::class
], version = AppDb.DB_VERSION, exportSchema = false)
@TypeConverters(value = [
    Converters::class, U.DateTypeConverter::class
])
abstract class AppDb : RoomDatabase() {

    companion object {

        /**
         * Room compares this with the file's user_version when opening it. Raising it needs a
         * matching migration added in createInstance.
         */
        const val DB_VERSION: Int = 243

        private val migrationLock: Lock = ReentrantLock()

        /**
         * Volatile so the outer null check sees a value written by another thread.
         */
        @Volatile
        private var INSTANCE: AppDb? = null

        @JvmStatic
        fun getInstance(): AppDb {
            val startTime = Date().time

            // The same lock guards closeInstance, so an instance cannot be closed and nulled while
            // another caller is creating one.
            val mutex = migrationLock
            mutex.lock()
            try {
                if (INSTANCE == null) {
                    synchronized(
                        AppDb::class.java) {
                        // Checked again inside the monitor so that only the first caller builds
                        // the instance.
                        if (INSTANCE == null) {
                            createInstance()
                        }
                    }
                }
            } finally {
                mutex.unlock()
            }

            if (BuildConfig.DEBUG) {
                Log.d("DB instance", "Time: " + (Date().time - startTime))
            }

            return INSTANCE!!
        }

        /**
         * Room is given only the steps from 240 onward, so a file older than version 240 has no
         * migration path and opening it fails. Debug and release builds keep separate files.
         */
        private fun createInstance() {
            val dbName = if (BuildConfig.DEBUG) "AgrohistoryDbTest.db" else "AgrohistoryDb.db"
            INSTANCE = Room.databaseBuilder(MyApplication.getAppContext(), AppDb::class.java, dbName)
                .addMigrations(
                    MIGRATION_240_241, MIGRATION_241_242, MIGRATION_242_243
                )
                .build()
        }

        @JvmStatic
        fun closeInstance() {
            val mutex = migrationLock
            mutex.lock()
            try {
                INSTANCE?.let{
                    if (it.isOpen) {
                        it.close()
                    }
                }
                // Cleared even when already closed, so the next getInstance builds a fresh
                // instance.
                INSTANCE = null
            } finally {
                mutex.unlock()
            }
        }

        fun setAppDb(context: Context, _version: Int): AppDb? {
            val database = Room.databaseBuilder(context, AppDb::class.java, U.ClientDB).build()
            val supportDb = database.openHelper.writableDatabase
            try {
                val sql = "PRAGMA user_version"
                val cursor = supportDb.query(sql)
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        val versionDb = cursor.getInt(0)
                        // user_version is the value Room compares with DB_VERSION, so rewriting it
                        // decides which migrations run the next time this file is opened.
                        if (versionDb != _version) {
                            supportDb.execSQL("PRAGMA user_version = $_version")
                            database.invalidationTracker.refreshVersionsAsync()
                        }
                    }
                    // The cursor is closed only when the query returned one.
                    if (!cursor.isClosed) {
                        cursor.close()
                    }
                }
            } finally {
                // Runs even when the query throws. The Room object is still returned afterwards.
                supportDb.close()
            }
            INSTANCE = database
            return database
        }

        /**
         * Migration from version 237 to version 238
         */
        private val MIGRATION_237_238: Migration = object : Migration(237, 238) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 237 -> 238")
                // CREATE VIEW fails if the view exists, so the old definition is dropped first.
                db.execSQL("DROP VIEW IF EXISTS `view_qualityEvaluationVisualData`")
                db.execSQL("CREATE VIEW `view_qualityEvaluationVisualData` AS select q.id, q.client_id, c.cropfield_id, c.cropfield_layer_id as layer_id, q.date, c.cropfield_name, d.dir_name as agroper_name, a.agroper_id, a.agroper_status_id, a.agroper_date_start, a.agroper_date_end, u.user_fio as user_name, q.evaluation_result, q.sync_status from quality_evaluation q left join agroper a on a.agroper_id = q.agroper_id left join cropfield c on c.cropfield_id = a.cropfield_id left join directory d on d.dir_id = a.agroper_subtype_id left join all_users u on u.user_id = q.user_id")
            }
        }

        /**
         * Migration from version 238 to version 239
         */
        private val MIGRATION_238_239: Migration = object : Migration(238, 239) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 238 -> 239")

                DbHelper.needResync = true

                // SQLite requires a DEFAULT when adding a NOT NULL column, and existing rows take
                // that value.
                db.execSQL("ALTER TABLE disease_full ADD COLUMN is_deleted INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE vermin_full ADD COLUMN is_deleted INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE weed_full ADD COLUMN is_deleted INTEGER NOT NULL DEFAULT 0")

                // Deletes the modified_info rows whose object is one of these table names.
                // needResync is set alongside it.
                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, U.arrStr("disease_full"))
                db.execSQL(sql, U.arrStr("vermin_full"))
                db.execSQL(sql, U.arrStr("weed_full"))
            }
        }

        /**
         * Migration from version 239 to version 240
         */
        private val MIGRATION_239_240: Migration = object : Migration(239, 240) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 239 -> 240")

                DbHelper.needResync = true

                db.execSQL("ALTER TABLE seed ADD COLUMN id_style TEXT NOT NULL DEFAULT '00000000-0000-0000-0000-000000000000'")
                db.execSQL("DROP VIEW IF EXISTS `view_SeedFullNameWithColor`")
                db.execSQL("CREATE VIEW `view_SeedFullNameWithColor` AS select s.seed_id, s.seed_client_id, c.culture_id, s.id_style, s.seed_reproduction, v.variety_name, c.culture_name, s.is_deleted, v.is_deleted as v_is_deleted, c.is_deleted as c_is_deleted,\n            b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, \n            b.culture_style_area_style, b.culture_style_area_transparent \n            from seed s \n            left join culture_style b on b.culture_style_id = s.id_style \n            left join variety v on s.variety_id = v.variety_id \n            left join culture c on v.culture_id = c.culture_id \n            order by c.culture_name, v.variety_name, s.seed_reproduction")
            }
        }

        /**
         * Migration from version 240 to version 241
         */
        val MIGRATION_240_241: Migration = object : Migration(240, 241) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 240 -> 241")

                DbHelper.needResync = true

                // Deletes the modified_info row for seed. needResync is set as in the other steps.
                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, U.arrStr("seed"))
            }
        }

        /**
         * Migration from version 241 to version 242
         */
        val MIGRATION_241_242: Migration = object : Migration(241, 242) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 241 -> 242")

                DbHelper.needResync = true

                db.execSQL("ALTER TABLE fitan_template ADD COLUMN version TEXT NOT NULL DEFAULT ''")
                // Nullable, so existing rows get NULL and need no default.
                db.execSQL("ALTER TABLE fitan ADD COLUMN template_version TEXT")
                db.execSQL("ALTER TABLE control_act ADD COLUMN template_version TEXT")

                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, U.arrStr("fitan_template"))
            }
        }


        /**
         * Migration from version 242 to version 243
         */
        val MIGRATION_242_243: Migration = object : Migration(242, 243) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 242 -> 243")

                // Both views are dropped before either is recreated. The writeoff view also reads
                // view_cropfieldWithStyleSimple, which must already exist.
                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                db.execSQL("DROP VIEW IF EXISTS `view_consignmentVisualData`")

                db.execSQL("CREATE VIEW `view_consignmentVisualData` AS select c.cons_id, c.cons_client_id, c.cons_year, c.cons_layer, c.cons_creator, c.cons_date, c.cons_number, c.sync_status, u.user_full_name as cons_creator_full_name, s1.stock_name as cons_stock_name_from, s2.stock_name as cons_stock_name_to, c.cons_from_qr from consignment c left join all_users u on u.user_id = c.cons_creator left join stock s1 on s1.stock_id = c.cons_stock_from left join stock s2 on s2.stock_id = c.cons_stock_to")

                // The cropfield join keeps only rows with is_deleted = 0 and current = 1.
                // Writeoffs without such a row still appear, with null cropfield columns.
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.year, w.layer, w.feature_id, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer, f.user_full_name as frp_full_name, w.note, w.is_approved, w.square, w.square_percent, u.is_deleted as creator_deleted, e.is_deleted as executor_deleted, f.is_deleted as frp_deleted, m.is_deleted as machine_deleted from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join all_users f on f.user_id = w.frp_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id and c.is_deleted = 0 and c.current = 1 left join agroper_type t on t.id = w.operation_type and t.client_id = w.client_id left join machine m on m.machine_id = w.machine_id")
            }
        }
    }

    /** Methods to access Daos */

    abstract fun DAO(): DAO
}

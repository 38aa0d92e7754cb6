package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.util.U

/**
 * Holds the schema migrations 183 to 199, each a single step. Room runs each step inside a
 * transaction and then checks the result against the entity schema, so every CREATE statement has
 * to match that schema exactly.
 */
abstract class AppDb : RoomDatabase() {
    companion object {
        val MIGRATION_183_184 = object : Migration(183, 184) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 183 -> 184")
                // Dropping first makes the CREATE below always take effect. Any stored rows in
                // app_user are lost, so IF NOT EXISTS never keeps an old layout here.
                db.execSQL("DROP TABLE IF EXISTS `app_user`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_user` (`user_id` TEXT NOT NULL, `user_login` TEXT NOT NULL, `user_password` TEXT, `user_name` TEXT, `user_surname` TEXT, `user_middlename` TEXT, `user_full_name` TEXT, `check_gps` INTEGER NOT NULL, `user_client_id` TEXT NOT NULL, `user_layer_id` TEXT, `user_layer_name` TEXT, `disable_photo_from_gallery` INTEGER NOT NULL, PRIMARY KEY(`user_id`))")
                // The composite primary key allows each writeoff/consignment pair only once. The
                // cascades remove link rows when either parent row is deleted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff_consignment_cross_ref` (`writeoff_id` TEXT NOT NULL, `consignment_id` TEXT NOT NULL, PRIMARY KEY(`writeoff_id`, `consignment_id`), FOREIGN KEY(`writeoff_id`) REFERENCES `writeoff`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`consignment_id`) REFERENCES `consignment`(`cons_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consignment_cross_ref_writeoff_id` ON `writeoff_consignment_cross_ref` (`writeoff_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consignment_cross_ref_consignment_id` ON `writeoff_consignment_cross_ref` (`consignment_id`)")
                // The statement takes exactly one bound argument, the name of the table just
                // recreated. The SQL built by SQLG.delete must therefore contain exactly one
                // placeholder.
                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr("writeoff"))
            }
        }
        val MIGRATION_184_185 = object : Migration(184, 185) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 184 -> 185")
                // The drop is required because CREATE VIEW IF NOT EXISTS would otherwise leave the
                // old definition in place, without cons_from_qr.
                db.execSQL("DROP VIEW IF EXISTS `view_consignmentVisualData`")
                db.execSQL("CREATE VIEW IF NOT EXISTS `view_consignmentVisualData` AS select c.cons_id, c.cons_client_id, c.cons_layer, c.cons_creator, c.cons_date, c.cons_number, \n                u.user_full_name as cons_creator_full_name, s1.stock_name as cons_stock_name_from, \n                s2.stock_name as cons_stock_name_to, c.cons_from_qr \n                from consignment c \n                left join all_users u on u.user_id = c.cons_creator \n                left join stock s1 on s1.stock_id = c.cons_stock_from\n                left join stock s2 on s2.stock_id = c.cons_stock_to")
            }
        }
        val MIGRATION_185_186 = object : Migration(185, 186) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 185 -> 186")
                // The view reads from writeoff, so it is dropped before the table and recreated
                // only after the new table and its indexes exist.
                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                db.execSQL("DROP TABLE IF EXISTS `writeoff`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer` TEXT NOT NULL, `year` INTEGER NOT NULL, `date` INTEGER NOT NULL, `prefix` TEXT NOT NULL DEFAULT '', `number` INTEGER NOT NULL, `creator` TEXT, `type` INTEGER NOT NULL, `feature_id` TEXT, `operation_type` INTEGER, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, `machine_id` TEXT, `executor_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`creator`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`operation_type`) REFERENCES `agroper_type`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`executor_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`machine_id`) REFERENCES `machine`(`machine_id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_creator` ON `writeoff` (`creator`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_operation_type` ON `writeoff` (`operation_type`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_executor_id` ON `writeoff` (`executor_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_machine_id` ON `writeoff` (`machine_id`)")
                // The view joins view_cropfieldWithStyleSimple, so that view must already exist
                // when this step runs.
                db.execSQL("CREATE VIEW IF NOT EXISTS `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.creator, w.date, w.number, w.type,\n            u.user_full_name as creator_full_name,\n            c.cropfield_name, c.culture_name, t.name as operation_type_name,\n            e.user_full_name as executor_full_name, \n            m.machine_manufacturer, m.machine_model, m.machine_nomer\n            from writeoff w \n            left join all_users u on u.user_id = w.creator\n            left join all_users e on e.user_id = w.executor_id\n            left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id and c.user_id = w.creator\n            left join agroper_type t on t.id = w.operation_type\n            left join machine m on m.machine_id = w.machine_id")
                // This uses the same single-argument delete as the earlier step, keyed by the
                // recreated writeoff table.
                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr("writeoff"))
            }
        }
        // Добавили справочник "Операции"
        val MIGRATION_186_187 = object : Migration(186, 187) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 186 -> 187")
                // The flag is set before any schema work, so it is already raised even if a later
                // statement in this step throws.
                DbHelper.needResync = true
                db.execSQL("DROP TABLE IF EXISTS `agroper_type`")
                // The table is dropped and recreated, so existing rows are discarded. The resync
                // flag set above is what brings the data back.
                db.execSQL("CREATE TABLE IF NOT EXISTS `agroper_type` (`id` INTEGER NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `for_writeoffs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            }
        }
        val MIGRATION_187_188 = object : Migration(187, 188) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 187 -> 188")
                db.execSQL("DROP VIEW IF EXISTS `view_consignmentVisualData`")
                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                // There is no IF NOT EXISTS here, so this relies on the drops above. Without them
                // the CREATE would fail because the view already exists.
                db.execSQL("CREATE VIEW `view_consignmentVisualData` AS select c.cons_id, c.cons_client_id, c.cons_layer, c.cons_creator, c.cons_date, c.cons_number, c.sync_status, \n                u.user_full_name as cons_creator_full_name, s1.stock_name as cons_stock_name_from, \n                s2.stock_name as cons_stock_name_to, c.cons_from_qr \n                from consignment c \n                left join all_users u on u.user_id = c.cons_creator \n                left join stock s1 on s1.stock_id = c.cons_stock_from\n                left join stock s2 on s2.stock_id = c.cons_stock_to")
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.creator, w.date, w.number, w.type, w.sync_status,\n            u.user_full_name as creator_full_name,\n            c.cropfield_name, c.culture_name, t.name as operation_type_name,\n            e.user_full_name as executor_full_name, \n            m.machine_manufacturer, m.machine_model, m.machine_nomer\n            from writeoff w \n            left join all_users u on u.user_id = w.creator\n            left join all_users e on e.user_id = w.executor_id\n            left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id and c.user_id = w.creator\n            left join agroper_type t on t.id = w.operation_type\n            left join machine m on m.machine_id = w.machine_id")
            }
        }
        val MIGRATION_188_189 = object : Migration(188, 189) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 188 -> 189")
                // IF EXISTS lets this step succeed on installs where some of these indexes were
                // never created.
                db.execSQL("DROP INDEX IF EXISTS `idx_stock_code1C`")
                db.execSQL("DROP INDEX IF EXISTS `idx_seed_code1C`")
                db.execSQL("DROP INDEX IF EXISTS `idx_fertilizer_code1C`")
                db.execSQL("DROP INDEX IF EXISTS `idx_soil_protection_code1C`")
                db.execSQL("DROP INDEX IF EXISTS `idx_consignment_cons_number_qr`")
            }
        }
        val MIGRATION_189_190 = object : Migration(189, 190) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 189 -> 190")
                DbHelper.needResync = true
                // The SQL is built once and run five times, each time with a different object name
                // as its single argument.
                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, U.arrStr("tool"))
                db.execSQL(sql, U.arrStr("ndvi"))
                db.execSQL(sql, U.arrStr("soil_protection"))
                db.execSQL(sql, U.arrStr("dict_treatments_soil"))
                db.execSQL(sql, U.arrStr("dict_soil_protection"))
            }
        }
        val MIGRATION_190_191 = object : Migration(190, 191) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 190 -> 191")
                DbHelper.needResync = true
                // This clears every writeoff row. There is no IF EXISTS, so it depends on the
                // writeoff table created in step 185 to 186.
                db.execSQL("DELETE FROM `writeoff`")
                db.execSQL("DROP TABLE IF EXISTS `writeoff_combination_resource`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff_combination_resource` (`id` TEXT NOT NULL, `combination_id` TEXT NOT NULL, `resource_type` INTEGER NOT NULL, `resource_id` TEXT NOT NULL, `amount` REAL NOT NULL, `consignment_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`combination_id`) REFERENCES `writeoff_combination`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`consignment_id`) REFERENCES `consignment`(`cons_id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_combination_resource_combination_id` ON `writeoff_combination_resource` (`combination_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_combination_resource_consignment_id` ON `writeoff_combination_resource` (`consignment_id`)")
            }
        }
        // добавили поле "списание из QR-кода"
        val MIGRATION_191_192 = object : Migration(191, 192) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 191 -> 192")
                // The column is nullable, so existing writeoff rows get NULL rather than a value.
                db.execSQL("ALTER TABLE `writeoff` ADD COLUMN `consignments_from_qr` INTEGER DEFAULT NULL")
            }
        }
        val MIGRATION_192_193 = object : Migration(192, 193) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 192 -> 193")
                // SQLite only accepts ADD COLUMN ... NOT NULL when a default is given. Existing
                // users get 0.
                db.execSQL("ALTER TABLE app_user ADD COLUMN writeoff_media_required INTEGER NOT NULL DEFAULT 0")
            }
        }
        // поле "Проходит эксперементальные испытания" у фитан
        val MIGRATION_193_194 = object : Migration(193, 194) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 193 -> 194")
                // The same rule applies here: NOT NULL needs the default, and existing fitan rows
                // get 0.
                db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_experimental INTEGER NOT NULL DEFAULT 0")
            }
        }
        val MIGRATION_194_195 = object : Migration(194, 195) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 194 -> 195")
                db.execSQL("DROP TABLE IF EXISTS `tiles_cache`")
                // This table exists for one version only, because step 195 to 196 drops it again.
                db.execSQL("CREATE TABLE IF NOT EXISTS `tiles_cache` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `user_layer_id` TEXT NOT NULL, `tile_bounds` TEXT NOT NULL, `tile_cropfields` TEXT NOT NULL, `tile_cadasters` TEXT NOT NULL, PRIMARY KEY(`id`))")
            }
        }
        val MIGRATION_195_196 = object : Migration(195, 196) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The folder under "tiles" is deleted after the SQL runs, outside the database
                // transaction. If the migration fails later, the files stay deleted. A partial
                // deletion is not reported, since the result is ignored.
                Log.i(AppDb::class.simpleName, "Migration 195 -> 196")
                db.execSQL("DROP TABLE IF EXISTS `tiles_cache`")
                // Unlike tiles_cache, areas_cache is not dropped first. An existing areas_cache
                // table would keep its current layout.
                db.execSQL("CREATE TABLE IF NOT EXISTS `areas_cache` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `user_layer_id` TEXT NOT NULL, `area_bounds` TEXT NOT NULL, `area_x` INTEGER NOT NULL, `area_y` INTEGER NOT NULL, `area_cropfields` TEXT NOT NULL, `area_cadasters` TEXT NOT NULL, PRIMARY KEY(`id`))")
                // удаляем существующие папки
                File(AgrohistoryApp.getImagesFolder("tiles").toString()).deleteRecursively()
            }
        }
        val MIGRATION_196_197 = object : Migration(196, 197) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 196 -> 197")
                db.execSQL("DROP TABLE IF EXISTS `surroundings_cache`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `surroundings_cache` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `user_layer_id` TEXT NOT NULL, `surrounding` TEXT NOT NULL, `bounds` TEXT, PRIMARY KEY(`id`))")
            }
        }
        val MIGRATION_197_198 = object : Migration(197, 198) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 197 -> 198")
                DbHelper.needResync = true
                db.execSQL("DROP TABLE IF EXISTS `machine`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `machine` (`machine_id` TEXT NOT NULL, `machine_type_id` INTEGER NOT NULL, `machine_type` TEXT, `machine_manufacturer` TEXT, `machine_model` TEXT, `machine_nomer` TEXT, `machine_id_client` TEXT, `machine_photo` TEXT, `machine_terminal_type` TEXT, `machine_terminal_number` TEXT, `machine_terminal_id` TEXT, `machine_status` TEXT, `machine_relation_layers` TEXT NOT NULL, PRIMARY KEY(`machine_id`))")
                // machine_type is not dropped before the CREATE. Its key is (id, client_id), so
                // the same id can appear once per client.
                db.execSQL("CREATE TABLE IF NOT EXISTS `machine_type` (`id` INTEGER NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`, `client_id`))")
                // The modified_info entry for machine is removed along with the recreated table.
                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr("machine"))
            }
        }
        val MIGRATION_198_199 = object : Migration(198, 199) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 198 -> 199")
                DbHelper.needResync = true
                db.execSQL("DROP TABLE IF EXISTS `cropfield`")
                // The key is (cropfield_id, user_id, year), so the same cropfield_id may appear
                // for several users and years. fixed_id is NOT NULL with no default, so every
                // inserted row must supply it.
                db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield` (`cropfield_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `feature_id` TEXT, `cropfield_name` TEXT, `cropfield_square` REAL, `cropfield_fact_square` REAL, `cropfield_date_sowing` TEXT, `culture_id` TEXT, `variety_id` TEXT, `cropfield_index_ndvi` REAL, `cropfield_shape` TEXT, `cropfield_shape_color` INTEGER, `cropfield_aho_points` TEXT, `cropfield_layer_id` TEXT, `cropfield_productivity` REAL, `cropfield_fact_productivity` REAL, `cropfield_region_id` INTEGER, `cropfield_center_point` TEXT, `cropfield_boundaries` TEXT, `cropfield_is_new` TEXT, `cropfield_is_edit` TEXT, `seed_id` TEXT, `cropfield_date_harvesting` TEXT, `fixed_id` TEXT NOT NULL, PRIMARY KEY(`cropfield_id`, `user_id`, `year`))")
                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr("cropfield"))
            }
        }
    }
}

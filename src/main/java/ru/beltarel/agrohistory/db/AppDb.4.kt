package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.beltarel.agrohistory.util.U.arrStr

/**
 * Each migration below moves the schema exactly one version, 176 through 183. Steps that drop or
 * empty tables set DbHelper.needResync first.
 */
abstract class AppDb : RoomDatabase() {
    companion object {

        /**
         * Rebuilds cropfield and cropfield_fast from scratch, so every local row in them is
         * discarded. machine_position is also added.
         */
        private val MIGRATION_176_177 = object : Migration(176, 177) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 176 -> 177")
                DbHelper.needResync = true
                // The view reads cropfield, so it is dropped before its base table and recreated
                // only after the new table exists.
                db.execSQL("DROP VIEW `view_cropfieldWithStyleSimple`")
                dropTable(db, T.cropfield)
                dropTable(db, T.cropfield_fast)
                // The primary key is (cropfield_id, user_id, year), so one field id can appear
                // once per user per year. Example: the same id for 2022 and 2023 gives two rows.
                db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield` (`cropfield_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `feature_id` TEXT, `cropfield_name` TEXT, `cropfield_square` INTEGER, `cropfield_date_sowing` TEXT, `culture_id` TEXT, `variety_id` TEXT, `cropfield_index_ndvi` REAL, `cropfield_shape` TEXT, `cropfield_shape_color` INTEGER, `cropfield_aho_points` TEXT, `cropfield_layer_id` TEXT, `cropfield_productivity` REAL, `cropfield_fact_productivity` REAL, `cropfield_region_id` INTEGER, `cropfield_center_point` TEXT, `cropfield_boundaries` TEXT, `cropfield_is_new` TEXT, `cropfield_is_edit` TEXT, `seed_id` TEXT, `cropfield_date_harvesting` TEXT, `fixed_id` TEXT NOT NULL, PRIMARY KEY(`cropfield_id`, `user_id`, `year`))")
                // Keyed the same way as cropfield, so a row here pairs one-to-one with a cropfield
                // row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield_fast` (`cropfield_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `cropfield_layer_id` TEXT, `cropfield_binary` BLOB NOT NULL, PRIMARY KEY(`cropfield_id`, `user_id`, `year`))")
                // Room validates views by their SQL text after migrating, so this statement must
                // match the view definition Room expects.
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.cropfield_name, a.cropfield_square, a.cropfield_date_sowing, a.cropfield_date_harvesting, a.user_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction from cropfield a left join app_user e on e.user_id = a.user_id left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = e.user_client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join binding_layers c on c.user_id = a.user_id and c.user_layer_id = a.cropfield_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id")
                // Clears the modified_info entry whose object is the cropfield table name. The
                // name is bound as an argument, not concatenated into the SQL.
                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, arrStr(T.cropfield.toString()))

                //Machine_position
                db.execSQL("CREATE TABLE IF NOT EXISTS `machine_position` (`machine_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, PRIMARY KEY(`machine_id`))")
            }
        }

        private val MIGRATION_177_178 = object : Migration(177, 178) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 177 -> 178")
                // Existing fitan rows get NULL in the four new columns.
                db.execSQL("ALTER TABLE fitan ADD COLUMN healthy_plants_percentage REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE fitan ADD COLUMN infected_plants_percentage REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE fitan ADD COLUMN weed_percentage REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE fitan ADD COLUMN infestation_by_pests_percentage REAL DEFAULT NULL")
            }
        }

        private val MIGRATION_178_179 = object : Migration(178, 179) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 178 -> 179")
                DbHelper.needResync = true
                // Empties sampling, and the agroper entry in modified_info is cleared with it.
                db.execSQL("DELETE FROM sampling")
                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, arrStr(T.agroper.toString()))
            }
        }

        private val MIGRATION_179_180 = object : Migration(179, 180) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 179 -> 180")
                DbHelper.needResync = true
                // all_users is updated and stock is created before the view below, which joins
                // both.
                fullyUpdateTable(db, T.seed)
                fullyUpdateTable(db, T.soil_protection)
                fullyUpdateTable(db, T.fertilizer)
                fullyUpdateTable(db, T.all_users)
                createTable(db, T.stock)
                createTable(db, T.consignment)
                createTable(db, T.consignment_item)
                // IF NOT EXISTS leaves an already present view untouched, so this text only
                // applies when the view is absent.
                db.execSQL("CREATE VIEW IF NOT EXISTS `view_consignmentVisualData` AS \n                    select c.cons_id, c.cons_client_id, c.cons_layer, c.cons_creator, c.cons_date, c.cons_number, \n                    s1.stock_name as cons_stock_name_from, \n                    s2.stock_name as cons_stock_name_to \n                    from consignment c \n                    left join all_users u on u.user_id = c.cons_creator \n                    left join stock s1 on s1.stock_id = c.cons_stock_from\n                    left join stock s2 on s2.stock_id = c.cons_stock_to")
            }
        }

        private val MIGRATION_180_181 = object : Migration(180, 181) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 180 -> 181")
                DbHelper.needResync = true
                // stock was created by createTable in the 179 to 180 step and may already carry
                // these columns. Adding an existing column fails in SQLite, hence each check.
                if (!columnExists(db, T.consignment, F.cons_from_qr))
                    // SQLite requires a non-null default when adding a NOT NULL column, so
                    // existing rows get 0.
                    db.execSQL("ALTER TABLE consignment ADD COLUMN cons_from_qr INTEGER NOT NULL DEFAULT 0")
                if (!columnExists(db, T.seed, F.sync_status))
                    db.execSQL("ALTER TABLE seed ADD COLUMN sync_status INTEGER NOT NULL DEFAULT 0")
                if (!columnExists(db, T.seed, F.sync_error))
                    db.execSQL("ALTER TABLE seed ADD COLUMN sync_error TEXT DEFAULT NULL")
                if (!columnExists(db, T.fertilizer, F.sync_status))
                    db.execSQL("ALTER TABLE fertilizer ADD COLUMN sync_status INTEGER NOT NULL DEFAULT 0")
                if (!columnExists(db, T.fertilizer, F.sync_error))
                    db.execSQL("ALTER TABLE fertilizer ADD COLUMN sync_error TEXT DEFAULT NULL")
                if (!columnExists(db, T.soil_protection, F.sync_status))
                    db.execSQL("ALTER TABLE soil_protection ADD COLUMN sync_status INTEGER NOT NULL DEFAULT 0")
                if (!columnExists(db, T.soil_protection, F.sync_error))
                    db.execSQL("ALTER TABLE soil_protection ADD COLUMN sync_error TEXT DEFAULT NULL")
                if (!columnExists(db, T.stock, F.sync_status))
                    db.execSQL("ALTER TABLE stock ADD COLUMN sync_status INTEGER NOT NULL DEFAULT 0")
                if (!columnExists(db, T.stock, F.sync_error))
                    db.execSQL("ALTER TABLE stock ADD COLUMN sync_error TEXT DEFAULT NULL")
            }
        }

        private val MIGRATION_181_182 = object : Migration(181, 182) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 181 -> 182")
                // stock is rebuilt ahead of consignment, which refers to stock ids.
                fullyUpdateTable(db, T.stock)
                fullyUpdateTable(db, T.seed)
                fullyUpdateTable(db, T.fertilizer)
                fullyUpdateTable(db, T.soil_protection)
                fullyUpdateTable(db, T.consignment)
                // Ordered by culture, then variety, then reproduction, so seeds of one variety sit
                // together.
                db.execSQL("CREATE VIEW IF NOT EXISTS `view_SeedFullName` AS select s.seed_id, s.seed_client_id, c.culture_id, s.seed_reproduction, v.variety_name, c.culture_name from seed s\n                    left join variety v on s.variety_id = v.variety_id\n                    left join culture c on v.culture_id = c.culture_id\n                    order by c.culture_name, v.variety_name, s.seed_reproduction")
            }
        }

        private val MIGRATION_182_183 = object : Migration(182, 183) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 182 -> 183")
                // Both user tables are dropped and recreated empty. The all_users entry in
                // modified_info is cleared at the end of this step.
                db.execSQL("DROP TABLE IF EXISTS `all_users`")
                db.execSQL("DROP TABLE IF EXISTS `app_user`")
                // The view reads consignment and all_users, so it goes before them.
                db.execSQL("DROP VIEW IF EXISTS `view_consignmentVisualData`")
                // consignment_item references consignment, so the child table is dropped first.
                db.execSQL("DROP TABLE IF EXISTS `consignment_item`")
                db.execSQL("DROP TABLE IF EXISTS `consignment`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_user` (`user_id` TEXT NOT NULL, `user_login` TEXT NOT NULL, `user_password` TEXT, `user_name` TEXT, `user_surname` TEXT, `user_middlename` TEXT, `user_full_name` TEXT, `check_gps` INTEGER NOT NULL, `user_client_id` TEXT NOT NULL, `user_layer_id` TEXT, `user_layer_name` TEXT, `disable_photo_from_gallery` INTEGER NOT NULL, PRIMARY KEY(`user_id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `all_users` (`user_id` TEXT NOT NULL, `user_client_id` TEXT NOT NULL, `user_login` TEXT NOT NULL, `user_name` TEXT, `user_surname` TEXT, `user_middlename` TEXT, `user_fio` TEXT, `user_full_name` TEXT, PRIMARY KEY(`user_id`))")
                // Deleting a referenced stock or user sets the matching column to NULL, which is
                // why those three columns are nullable.
                db.execSQL("CREATE TABLE IF NOT EXISTS `consignment` (`cons_id` TEXT NOT NULL, `cons_client_id` TEXT NOT NULL, `cons_layer` TEXT NOT NULL, `cons_year` INTEGER NOT NULL, `cons_prefix` TEXT NOT NULL, `cons_creator` TEXT, `cons_date` INTEGER NOT NULL, `cons_stock_from` TEXT, `cons_stock_to` TEXT, `cons_number` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, `cons_from_qr` INTEGER NOT NULL, `cons_number_qr` TEXT, PRIMARY KEY(`cons_id`), FOREIGN KEY(`cons_stock_from`) REFERENCES `stock`(`stock_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`cons_stock_to`) REFERENCES `stock`(`stock_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`cons_creator`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                // Deleting a consignment deletes its items through ON DELETE CASCADE.
                db.execSQL("CREATE TABLE IF NOT EXISTS `consignment_item` (`cons_item_id` TEXT NOT NULL, `cons_item_parent_id` TEXT NOT NULL, `cons_item_number` INTEGER NOT NULL, `cons_item_type` INTEGER NOT NULL, `cons_item_resource_id` TEXT NOT NULL, `cons_item_amount` REAL NOT NULL, PRIMARY KEY(`cons_item_id`), FOREIGN KEY(`cons_item_parent_id`) REFERENCES `consignment`(`cons_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_consignment_item_cons_item_parent_id` ON `consignment_item` (`cons_item_parent_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_consignment_cons_stock_from` ON `consignment` (`cons_stock_from`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_consignment_cons_stock_to` ON `consignment` (`cons_stock_to`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_consignment_cons_creator` ON `consignment` (`cons_creator`)")
                // SQLite treats NULLs as distinct in a unique index, so any number of consignments
                // may have no cons_number_qr. A non-null value may appear only once.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `idx_consignment_cons_number_qr` ON `consignment` (`cons_number_qr`)")
                // creator and operation_type are nullable so they can be set to NULL when the
                // referenced user or operation type is deleted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer` TEXT NOT NULL, `year` INTEGER NOT NULL, `date` INTEGER NOT NULL, `prefix` TEXT NOT NULL DEFAULT '', `number` INTEGER NOT NULL, `creator` TEXT, `type` INTEGER NOT NULL, `feature_id` TEXT, `operation_type` INTEGER, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`creator`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`operation_type`) REFERENCES `agroper_type`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_creator` ON `writeoff` (`creator`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_operation_type` ON `writeoff` (`operation_type`)")
                // The cascade chain is writeoff, then writeoff_combination, then
                // writeoff_combination_resource and writeoff_consumption. Deleting a writeoff
                // removes all three levels.
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff_combination` (`id` TEXT NOT NULL, `writeoff_id` TEXT NOT NULL, `name` TEXT NOT NULL, `norm` REAL NOT NULL, `amount` REAL NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`writeoff_id`) REFERENCES `writeoff`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_combination_writeoff_id` ON `writeoff_combination` (`writeoff_id`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff_combination_resource` (`id` TEXT NOT NULL, `combination_id` TEXT NOT NULL, `resource_type` INTEGER NOT NULL, `resource_id` TEXT NOT NULL, `amount` REAL NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`combination_id`) REFERENCES `writeoff_combination`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_combination_resource_combination_id` ON `writeoff_combination_resource` (`combination_id`)")
                // Only combination_id cascades. The other references fall back to NULL, so
                // consumption rows outlive deleted users, machines, stocks and operation types.
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff_consumption` (`id` TEXT NOT NULL, `combination_id` TEXT NOT NULL, `amount` REAL NOT NULL, `date` INTEGER NOT NULL, `feature_id` TEXT, `operation_type` INTEGER, `machine_id` TEXT, `executor_id` TEXT, `stock_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`combination_id`) REFERENCES `writeoff_combination`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`executor_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`machine_id`) REFERENCES `machine`(`machine_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`stock_id`) REFERENCES `stock`(`stock_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`operation_type`) REFERENCES `agroper_type`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_combination_id` ON `writeoff_consumption` (`combination_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_executor_id` ON `writeoff_consumption` (`executor_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_machine_id` ON `writeoff_consumption` (`machine_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_stock_id` ON `writeoff_consumption` (`stock_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_operation_type` ON `writeoff_consumption` (`operation_type`)")
                // SQLite accepts a foreign key to a table that does not exist yet, so agroper_type
                // can be created after writeoff and writeoff_consumption reference it.
                db.execSQL("CREATE TABLE IF NOT EXISTS `agroper_type` (`id` INTEGER NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))")
                // The view was dropped above, so IF NOT EXISTS does create it here, now with
                // cons_creator_full_name from all_users.
                db.execSQL("CREATE VIEW IF NOT EXISTS `view_consignmentVisualData` AS select c.cons_id, c.cons_client_id, c.cons_layer, c.cons_creator, c.cons_date, c.cons_number, \n                u.user_full_name as cons_creator_full_name, s1.stock_name as cons_stock_name_from, \n                s2.stock_name as cons_stock_name_to \n                from consignment c \n                left join all_users u on u.user_id = c.cons_creator \n                left join stock s1 on s1.stock_id = c.cons_stock_from\n                left join stock s2 on s2.stock_id = c.cons_stock_to")
                // Depends on view_cropfieldWithStyleSimple from the 176 to 177 step. A cropfield
                // row matches only when its user_id equals the writeoff creator.
                db.execSQL("CREATE VIEW IF NOT EXISTS `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.creator, w.date, w.number, w.type,\n            u.user_full_name as creator_full_name,\n            c.cropfield_name, c.culture_name, t.name as operation_type_name\n            from writeoff w \n            left join all_users u on u.user_id = w.creator\n            left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id and c.user_id = w.creator\n            left join agroper_type t on t.id = w.operation_type")
                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                // all_users was recreated empty, so its modified_info entry is cleared the same
                // way as cropfield's.
                db.execSQL(sql, arrStr(T.all_users.toString()))
            }
        }
    }
}

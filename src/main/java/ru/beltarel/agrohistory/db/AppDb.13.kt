package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.beltarel.agrohistory.util.U.arrStr

/**
 * Room database whose companion holds the schema migrations. Room chains them by their from/to
 * numbers, so the order they are declared in here does not matter.
 */
abstract class AppDb : RoomDatabase() {

    companion object {
        /**
         * Drops and rebuilds `variety`, so its rows are lost. Resync and the cleared modified info
         * let the data be fetched again.
         */
        private val MIGRATION_227_228: Migration = object : Migration(227, 228) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 227 -> 228")
                // Set before any SQL runs, so the flag is already raised even if a later statement
                // throws.
                DbHelper.needResync = true

                db.execSQL("ALTER TABLE file ADD COLUMN `file_copyright` TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE file ADD COLUMN `file_copyright_link` TEXT DEFAULT NULL")

                // IF NOT EXISTS makes these creates no-ops if the tables are already there. An
                // existing table keeps its old columns, which Room's schema check would then
                // reject.
                db.execSQL("CREATE TABLE IF NOT EXISTS `disease_full` (`id` TEXT NOT NULL, `name` TEXT, `latin_name` TEXT, `description` TEXT, `injuriousness` TEXT, `infectious` INTEGER, `symptom_types` TEXT, `plant_organs` TEXT, `symptoms` TEXT, `incubation_period` TEXT, `infection_source` TEXT, `air_humidity` TEXT, `optimum_temp` TEXT, `min_temp` TEXT, `max_temp` TEXT, `vegetation_phases` TEXT, `regions` TEXT, `additional_info` TEXT, `soil_protection_ids` TEXT, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `vermin_full` (`id` TEXT NOT NULL, `name` TEXT, `latin_name` TEXT, `description` TEXT, `is_warm_blooded` INTEGER, `appearance` TEXT, `accumulated_temp` INTEGER, `air_humidity` TEXT, `optimum_temp` TEXT, `min_temp` TEXT, `regions` TEXT, `additional_info` TEXT, `soil_protection_ids` TEXT, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `weed_full` (`id` TEXT NOT NULL, `name` TEXT, `latin_name` TEXT, `description` TEXT, `parent_weed_id` TEXT, `soil_protection_ids` TEXT, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `disease_full_instruction` (`id` TEXT NOT NULL, `parent_disease_id` TEXT, `vegetation_phase_name` TEXT, `soil_protection_name` TEXT, `crop_name` TEXT, `util_min` TEXT, `util_max` TEXT, `util_unit` TEXT, `waiting_period` TEXT, `util_frequency` TEXT, `manual_labour_start_term` TEXT, `mechanized_labour_start_term` TEXT, `description` TEXT, PRIMARY KEY(`id`))")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_disease_full_instruction_parent_disease_id` ON `disease_full_instruction` (`parent_disease_id`)")
                // Both views join `variety`, so they are dropped before it is replaced. Plain
                // CREATE VIEW below fails if the name still exists.
                db.execSQL("DROP VIEW IF EXISTS `view_cropfieldWithStyleSimple`")
                db.execSQL("DROP VIEW IF EXISTS `view_SeedFullName`")
                db.execSQL("DROP TABLE IF EXISTS `variety`")
                // Recreated rather than altered because SQLite cannot add NOT NULL columns without
                // defaults, as `is_high_oleic` needs.
                db.execSQL("CREATE TABLE IF NOT EXISTS `variety` (`variety_id` TEXT NOT NULL, `external_id` TEXT, `culture_id` TEXT NOT NULL, `variety_name` TEXT, `is_high_oleic` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`variety_id`))")
                // A `variety` row missing for a seed still yields the seed row, with null variety
                // and culture columns, because both joins are left joins.
                db.execSQL("CREATE VIEW `view_SeedFullName` AS select s.seed_id, s.seed_client_id, c.culture_id, s.seed_reproduction, v.variety_name, c.culture_name, s.is_deleted as s_is_deleted, v.is_deleted as v_is_deleted, c.is_deleted as c_is_deleted from seed s\n                    left join variety v on s.variety_id = v.variety_id\n                    left join culture c on v.culture_id = c.culture_id\n                    order by c.culture_name, v.variety_name, s.seed_reproduction")
                // Grouping `binding_layers` by `user_layer_id` keeps one row per layer, so a layer
                // bound several times does not duplicate cropfield rows.
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id")

                // Forget stored modification info of the changed objects
                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                // Binds the object name into the single placeholder of the generated delete. Only
                // rows for `variety` are removed.
                db.execSQL(sql, arrStr("variety"))
            }
        }

        private val MIGRATION_228_229: Migration = object : Migration(228, 229) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 228 -> 229")
                DbHelper.needResync = true

                // The view must go before `cropfield` changes and be rebuilt afterwards to expose
                // `is_not_active`.
                db.execSQL("DROP VIEW IF EXISTS `view_cropfieldWithStyleSimple`")
                // `cropfield_fast` is dropped and recreated with the new column instead of
                // altered. Its rows are discarded and must come back through resync.
                db.execSQL("DROP TABLE IF EXISTS `cropfield_fast`")
                // SQLite accepts a NOT NULL added column only with a non-null default, so existing
                // fields get 0 here.
                db.execSQL("ALTER TABLE cropfield ADD COLUMN `is_not_active` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield_fast` (`cropfield_id` TEXT NOT NULL, `feature_id` TEXT, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `cropfield_layer_id` TEXT, `current` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `is_not_active` INTEGER NOT NULL, `cropfield_binary` BLOB NOT NULL, PRIMARY KEY(`cropfield_id`))")
                // Same view as in 227, plus `a.is_not_active`. Its column list has to stay in step
                // with what Room expects for this version.
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id")

                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, arrStr("cropfield"))
            }
        }

        private val MIGRATION_226_227: Migration = object : Migration(226, 227) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 226 -> 227")
                DbHelper.needResync = true

                // `view_writeoffVisualData` selects from `view_cropfieldWithStyleSimple`, so it is
                // dropped first and recreated last, after the view it reads.
                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                db.execSQL("DROP VIEW IF EXISTS `view_cropfieldWithStyleSimple`")
                db.execSQL("DROP TABLE IF EXISTS `cropfield_fast`")
                // Existing fields start with `is_deleted` = 0, so none of them count as deleted
                // until resync.
                db.execSQL("ALTER TABLE cropfield ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")

                db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield_fast` (`cropfield_id` TEXT NOT NULL, `feature_id` TEXT, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `cropfield_layer_id` TEXT, `current` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `cropfield_binary` BLOB NOT NULL, PRIMARY KEY(`cropfield_id`))")
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id")
                // The added `c.is_deleted = 0 and c.current = 1` limits the join to live, current
                // fields. This keeps several cropfield rows sharing a `feature_id` from
                // multiplying write-off rows.
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.feature_id, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer, f.user_full_name as frp_full_name, w.note, w.is_approved, w.square, w.square_percent, u.is_deleted as creator_deleted, e.is_deleted as executor_deleted, f.is_deleted as frp_deleted, m.is_deleted as machine_deleted from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join all_users f on f.user_id = w.frp_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id and c.is_deleted = 0 and c.current = 1 left join agroper_type t on t.id = w.operation_type and t.client_id = w.client_id left join machine m on m.machine_id = w.machine_id")

                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, arrStr("cropfield"))
            }
        }

        /**
         * This step does not raise `needResync`. It only clears modified info for the three object
         * types listed at the end.
         */
        private val MIGRATION_225_226: Migration = object : Migration(225, 226) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 225 -> 226")
                db.execSQL("DROP TABLE IF EXISTS `track`")
                // Plain CREATE VIEW, so these views must not already exist at version 225, or the
                // migration throws.
                db.execSQL("CREATE VIEW `view_fitanLite` AS select fitan_id, feature_id, fitan_user, fitan_dt, creation_date, fitan_coordinates from fitan where not is_deleted")
                db.execSQL("CREATE VIEW `view_controlActLite` AS select id, layer_id, user_id, date_time from control_act")

                // NOT NULL DEFAULT 0 gives existing write-offs zero area until they are synced
                // again.
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `square` REAL NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `square_percent` REAL NOT NULL DEFAULT 0")
                // Dropped before recreating because the view now selects the new `square` columns.
                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.feature_id, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer, f.user_full_name as frp_full_name, w.note, w.is_approved, w.square, w.square_percent, u.is_deleted as creator_deleted, e.is_deleted as executor_deleted, f.is_deleted as frp_deleted, m.is_deleted as machine_deleted from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join all_users f on f.user_id = w.frp_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id left join agroper_type t on t.id = w.operation_type and t.client_id = w.client_id left join machine m on m.machine_id = w.machine_id")

                // One prepared delete, run once per object name that this version changed.
                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, arrStr("fertilizer"))
                db.execSQL(sql, arrStr("soil_protection"))
                db.execSQL(sql, arrStr("writeoff"))
            }
        }
    }
}

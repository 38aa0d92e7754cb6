package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import ru.beltarel.agrohistory.util.U

/**
 * Room database whose companion holds the step migrations. Each one moves the schema exactly one
 * version forward, and Room chains them for multi-version upgrades.
 */
abstract class AppDb : RoomDatabase() {
    companion object {
        private val MIGRATION_210_211 = object : Migration(210, 211) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 210 -> 211")
                // Set before any schema work, so the flag is raised for this upgrade regardless of
                // which statements follow.
                DbHelper.needResync = true
                // Dropping and recreating discards every local fitan_task row. The resync flag set
                // above is what brings them back.
                db.execSQL("DROP TABLE IF EXISTS `fitan_task`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_task` (`task_id` TEXT NOT NULL, `task_client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `feature_id` TEXT NOT NULL, `task_created_at` TEXT NOT NULL, `task_deadline` TEXT NOT NULL, `task_performer` TEXT, `task_author` TEXT, `task_description` TEXT, `task_status` INTEGER NOT NULL, `task_is_state` INTEGER NOT NULL, `task_is_stage` INTEGER NOT NULL, `task_is_scale` INTEGER NOT NULL, `task_is_thickness` INTEGER NOT NULL, `task_is_length` INTEGER NOT NULL, `task_is_ndvi` INTEGER NOT NULL, `task_is_ntester` INTEGER NOT NULL, `task_is_depth_of_setting` INTEGER NOT NULL, `task_is_count_plants_sqm` INTEGER NOT NULL, `task_is_count_plants_runm` INTEGER NOT NULL, `task_is_count_productive_stalk_sqm` INTEGER NOT NULL, `task_is_count_productive_stalk_runm` INTEGER NOT NULL, `task_is_disease` INTEGER NOT NULL, `task_is_weed` INTEGER NOT NULL, `task_is_vermin` INTEGER NOT NULL, `task_is_danger_degree` INTEGER NOT NULL, `task_is_scale_bbch` INTEGER NOT NULL, `task_is_deleted` INTEGER NOT NULL, `task_is_healthy_plants_percentage` INTEGER NOT NULL, `task_is_infected_plants_percentage` INTEGER NOT NULL, `task_is_weed_percentage` INTEGER NOT NULL, `task_is_infestation_by_pests_percentage` INTEGER NOT NULL, `task_is_soil_moisture` INTEGER NOT NULL, `task_is_soil_temperature` INTEGER NOT NULL, `task_is_wind_speed` INTEGER NOT NULL, `task_is_tillage_depth` INTEGER NOT NULL, `task_is_moisture_depth` INTEGER NOT NULL, `task_is_lodging_plants` INTEGER NOT NULL, `task_is_losses_behind_combine` INTEGER NOT NULL, `task_is_productive_spikes_from_5plants` INTEGER NOT NULL, `task_is_full_weight_grains_in_spike_from_5plants` INTEGER NOT NULL, `task_is_shedding_of_grain_per_m2` INTEGER NOT NULL, `task_is_plant_height` INTEGER NOT NULL, `task_is_mass_ratio_of_1000seeds` INTEGER NOT NULL, `task_is_show_only_selected` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, `template_id` TEXT, `operation_qa` INTEGER NOT NULL, `spreader_setup_accordance` INTEGER NOT NULL, `fertilizer_rate_accordance` INTEGER NOT NULL, `fertilizer_rate` INTEGER NOT NULL, `fertilizer_spreading_width` INTEGER NOT NULL, `ear_grains_count` INTEGER NOT NULL, `ears_count` INTEGER NOT NULL, `frame_plants_count` INTEGER NOT NULL, `stalk_sqm` INTEGER NOT NULL, `yield_over_plan` INTEGER NOT NULL, `yield_over_plan_expected` INTEGER NOT NULL, `risk_area` INTEGER NOT NULL, `risk_reason` INTEGER NOT NULL, `crop_loss_risk_degree` INTEGER NOT NULL, `available_work_time_from` INTEGER NOT NULL, `available_work_time_to` INTEGER NOT NULL, `uncut_weeds_count` INTEGER NOT NULL, `clods_count` INTEGER NOT NULL, `crop_residue` INTEGER NOT NULL, `sowing_depth` INTEGER NOT NULL, `uncovered_seeds_count_tractor` INTEGER NOT NULL, `uncovered_seeds_count_seeder` INTEGER NOT NULL, `seed_supply_check_done` INTEGER NOT NULL, `fan_speed_ok` INTEGER NOT NULL, `soil_temperature_at_seeding_depth` INTEGER NOT NULL, `seeding_rate` INTEGER NOT NULL, `seeds_count_runm` INTEGER NOT NULL, `row_spacing_width` INTEGER NOT NULL, `soil_structure` INTEGER NOT NULL, `soil_granulometric_composition` INTEGER NOT NULL, PRIMARY KEY(`task_id`))")
                // Added before the view is rebuilt, since the new view selects w.date_str.
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `date_str` TEXT")
                // SQLite has no ALTER VIEW, so every view change is a drop and recreate.
                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                // The old numeric date stays reachable as date_old, while date now yields the ISO
                // string.
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id left join agroper_type t on t.id = w.operation_type left join machine m on m.machine_id = w.machine_id")
                // Backfills date_str from the epoch-millisecond date using the device's time zone.
                // For example, 0 ms on a UTC device becomes "1970-01-01T00:00:00Z". Updates touch
                // only date_str, which this cursor does not read.
                db.query("select id, date from writeoff").use {
                    while (it.moveToNext()) {
                        db.execSQL("update writeoff set date_str = ? where id = ?", arrayOf<Any?>(Instant.ofEpochMilli(it.getLong(1)).atZone(
                            ZoneId.systemDefault()).toOffsetDateTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME), it.getString(0)))
                    }
                }

                db.execSQL("ALTER TABLE fitan ADD COLUMN `soil_structure` TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE fitan ADD COLUMN `soil_granulometric_composition` INTEGER DEFAULT NULL")
                // SQLite only accepts a NOT NULL column in ADD COLUMN if it has a non-null
                // default, hence the empty-string default.
                db.execSQL("ALTER TABLE all_users ADD COLUMN `binding_layers` TEXT NOT NULL DEFAULT ''")

                // Rebuilt from scratch with a foreign key to culture. Existing stage rows are
                // lost, and deleting a culture now deletes its stages.
                db.execSQL("DROP TABLE IF EXISTS `culture_stage`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `culture_stage` (`culture_stage_id` TEXT NOT NULL, `culture_id` TEXT NOT NULL, `culture_stage_name` TEXT NOT NULL, `culture_stage_scale` TEXT, `culture_stage_scale_bbch` TEXT, `culture_stage_sort_order` INTEGER, `culture_stage_phase` TEXT, `culture_stage_comment` TEXT, PRIMARY KEY(`culture_stage_id`), FOREIGN KEY(`culture_id`) REFERENCES `culture`(`culture_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Indexes the foreign key column so cascading deletes from culture and joins by
                // culture do not scan the whole table.
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_culture_stage_culture_id` ON `culture_stage` (`culture_id`)")

                // One statement is built and then run once per object name, passed as its only
                // bind argument, removing the matching modified_info rows.
                SQLG.delete(T.modified_info, F.modified_info_object).also {
                    db.execSQL(it, U.arrStr("fitan_task"))
                    db.execSQL(it, U.arrStr("writeoff"))
                    db.execSQL(it, U.arrStr("all_users"))
                    db.execSQL(it, U.arrStr("culture"))
                }
            }
        }

        private val MIGRATION_211_212 = object : Migration(211, 212) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 211 -> 212")

                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                // Same view as before, now also exposing w.feature_id.
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.feature_id, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id left join agroper_type t on t.id = w.operation_type left join machine m on m.machine_id = w.machine_id")

                db.execSQL("CREATE TABLE IF NOT EXISTS `comment` (`id` TEXT NOT NULL, `author_id` TEXT NOT NULL, `owner_id` TEXT NOT NULL, `date_time` TEXT NOT NULL, `text` TEXT NOT NULL, `parent_id` TEXT, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`id`))")

                // SQLite cannot add foreign keys with ALTER TABLE. So the table is renamed,
                // rebuilt with the keys, refilled and the old copy dropped, in that order.
                db.execSQL("alter table fitan rename to fitan_old")

                // After the rename, these indexes still exist under their old names on fitan_old.
                // They must be dropped here, or the CREATE INDEX IF NOT EXISTS below would
                // silently skip the new table.
                db.execSQL("DROP INDEX IF EXISTS `idx_fitan_fitan_stage`")
                db.execSQL("DROP INDEX IF EXISTS `idx_fitan_task_id`")
                // Stage and task references become foreign keys that are set to NULL when the
                // referenced row is deleted, so inspections survive those deletions.
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan` (`fitan_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `feature_id` TEXT, `fitan_user` TEXT, `fitan_dt` TEXT, `fitan_point_id` TEXT, `fitan_coordinates` TEXT, `fitan_image_id` TEXT, `fitan_state` TEXT, `fitan_stage` TEXT, `fitan_scale` INTEGER, `fitan_thickness` REAL, `fitan_length` REAL, `fitan_ndvi` REAL, `fitan_ntester` REAL, `fitan_depth_of_setting` INTEGER, `fitan_count_plants_sqm` INTEGER, `fitan_count_plants_runm` INTEGER, `fitan_count_productive_stalk_sqm` INTEGER, `fitan_count_productive_stalk_runm` INTEGER, `fitan_modified_id` INTEGER, `fitan_is_delete` TEXT, `fitan_is_new` TEXT, `fitan_comment` TEXT, `fitan_danger_rate` INTEGER, `fitan_scale_bbch` INTEGER, `task_id` TEXT, `fitan_is_edit` INTEGER NOT NULL DEFAULT 0, `fitan_type` INTEGER NOT NULL DEFAULT 0, `fitan_garden_field` TEXT, `fitan_row` INTEGER, `fitan_kind` INTEGER NOT NULL DEFAULT 0, `fitan_trees_count` INTEGER, `fitan_fruit_diameter` INTEGER, `fitan_fruit_weight` REAL, `fitan_fruits_count` INTEGER, `fitan_scab_degree` INTEGER, `fitan_powdery_mildew_degree` INTEGER, `fitan_mites_count` INTEGER, `fitan_codling_moth_degree` INTEGER, `fitan_blossom_rate` INTEGER, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, `fitan_soil_moisture` REAL, `fitan_soil_temperature` REAL, `fitan_wind_speed` INTEGER, `fitan_tillage_depth` REAL, `healthy_plants_percentage` REAL, `infected_plants_percentage` REAL, `weed_percentage` REAL, `infestation_by_pests_percentage` REAL, `fitan_experimental` INTEGER NOT NULL, `moisture_depth` INTEGER, `lodging_plants` REAL, `losses_behind_combine` REAL, `productive_spikes_from_5plants` INTEGER, `full_weight_grains_in_spike_from_5plants` INTEGER, `shedding_of_grain_per_m2` REAL, `plant_height` REAL, `mass_ratio_of_1000seeds` REAL, `template_id` TEXT, `operation_qa` INTEGER, `spreader_setup_accordance` INTEGER, `fertilizer_rate_accordance` INTEGER, `fertilizer_rate` REAL, `fertilizer_spreading_width` REAL, `ear_grains_count` INTEGER, `ears_count` INTEGER, `frame_plants_count` INTEGER, `stalk_sqm` INTEGER, `yield_over_plan` REAL, `yield_over_plan_expected` INTEGER, `risk_area` REAL, `risk_reason` INTEGER, `crop_loss_risk_degree` INTEGER, `available_work_time_from` TEXT, `available_work_time_to` TEXT, `uncut_weeds_count` INTEGER, `clods_count` INTEGER, `crop_residue` INTEGER, `sowing_depth` REAL, `uncovered_seeds_count_tractor` INTEGER, `uncovered_seeds_count_seeder` INTEGER, `seed_supply_check_done` INTEGER, `fan_speed_ok` INTEGER, `soil_temperature_at_seeding_depth` REAL, `seeding_rate` INTEGER, `seeds_count_runm` INTEGER, `row_spacing_width` REAL, `soil_structure` TEXT, `soil_granulometric_composition` INTEGER, PRIMARY KEY(`fitan_id`), FOREIGN KEY(`fitan_stage`) REFERENCES `culture_stage`(`culture_stage_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`task_id`) REFERENCES `fitan_task`(`task_id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_fitan_stage` ON `fitan` (`fitan_stage`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_task_id` ON `fitan` (`task_id`)")

                // select * copies columns by position, so fitan_old must have exactly the new
                // table's columns in the same order. OR IGNORE skips rows that hit a primary-key
                // or NOT NULL conflict instead of aborting the migration.
                db.execSQL("insert or ignore into fitan select * from fitan_old")
                db.execSQL("drop table fitan_old")

                // Created only after the new fitan exists because it references fitan_id. Deleting
                // an inspection cascades to its requests.
                db.execSQL("CREATE TABLE IF NOT EXISTS `inventory_request` (`id` TEXT NOT NULL, `inspection_id` TEXT NOT NULL, `coordinator_id` TEXT, `approver_id` TEXT, `status` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`inspection_id`) REFERENCES `fitan`(`fitan_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_inventory_request_inspection_id` ON `inventory_request` (`inspection_id`)")
                // Items cascade from their request, so deleting an inspection removes requests and
                // their items together.
                db.execSQL("CREATE TABLE IF NOT EXISTS `inventory_request_item` (`id` TEXT NOT NULL, `parent_request_id` TEXT NOT NULL, `kind` INTEGER NOT NULL, `inventory_id` TEXT NOT NULL, `norm` REAL NOT NULL, `square` REAL NOT NULL, `amount` REAL NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`parent_request_id`) REFERENCES `inventory_request`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_inventory_request_item_parent_request_id` ON `inventory_request_item` (`parent_request_id`)")
            }
        }

        private val MIGRATION_212_213 = object : Migration(212, 213) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 212 -> 213")

                DbHelper.needResync = true

                db.execSQL("DROP VIEW IF EXISTS `view_cropfieldWithStyleSimple`")
                // The binding_layers subquery is grouped by user_layer_id so each layer joins at
                // most one row and cropfields are not duplicated. Only rows with current = 1
                // appear. The writeoff view joins this view by name, so it uses the new definition
                // without being rebuilt.
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, " +
                        "a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, " +
                        "a.cropfield_date_sowing, a.cropfield_date_sowing_end, " +
                        "a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, " +
                        "a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, " +
                        "b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, " +
                        "b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, " +
                        "g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing " +
                        "from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and " +
                        "(b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') " +
                        "left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id " +
                        "left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id " +
                        "left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id " +
                        "where a.current = 1")

                // Clears modified_info for the user tables, whose rows the rebuilt view joins
                // through binding_layers.
                SQLG.delete(T.modified_info, F.modified_info_object).also {
                    db.execSQL(it, U.arrStr("all_users"))
                    db.execSQL(it, U.arrStr("all_users_system"))
                }
            }
        }

        private val MIGRATION_213_214 = object : Migration(213, 214) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 213 -> 214")

                DbHelper.needResync = true

                db.execSQL("ALTER TABLE stock ADD COLUMN `square` REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE stock ADD COLUMN `latitude` REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE stock ADD COLUMN `longitude` REAL DEFAULT NULL")
                // NOT NULL needs a default in ADD COLUMN, so existing stock rows get sorting 0.
                db.execSQL("ALTER TABLE stock ADD COLUMN `sorting` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE stock ADD COLUMN `frp_id` TEXT DEFAULT NULL")
                // Existing writeoffs start as not approved.
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `is_approved` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `approval_date` TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `approver_id` TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `frp_id` TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `note` TEXT DEFAULT NULL")

                // Rebuilt after the writeoff columns exist, since the view now reads frp_id, note
                // and is_approved.
                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                // all_users is joined three times under separate aliases, for creator, executor
                // and frp, so each name resolves independently.
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, " +
                        "w.client_id, w.layer, w.feature_id, w.creator, w.date as date_old, w.date_str as date, w.number, " +
                        "w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, " +
                        "t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, " +
                        "m.machine_model, m.machine_nomer, f.user_full_name as frp_full_name, w.note, w.is_approved " +
                        "from writeoff w left join all_users u on u.user_id = w.creator " +
                        "left join all_users e on e.user_id = w.executor_id " +
                        "left join all_users f on f.user_id = w.frp_id " +
                        "left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id " +
                        "left join agroper_type t on t.id = w.operation_type " +
                        "left join machine m on m.machine_id = w.machine_id")

                SQLG.delete(T.modified_info, F.modified_info_object).also {
                    db.execSQL(it, U.arrStr("writeoff"))
                }
            }
        }
    }
}

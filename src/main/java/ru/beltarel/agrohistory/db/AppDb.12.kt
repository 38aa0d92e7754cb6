package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.beltarel.agrohistory.util.U

// Room migrations from schema version 217 to version 225.
abstract class AppDb : RoomDatabase() {
    /**
     * Room runs these steps in a chain, so a database at 217 passes through every step up to 225.
     * After each step Room checks the tables against its entities, so each CREATE statement must
     * match the generated schema exactly.
     */
    companion object {
        val MIGRATION_217_218 = object : Migration(217, 218) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 217 -> 218")
                // The flag is set before any SQL runs, so it stays set even if a later statement
                // throws and the step's changes roll back.
                DbHelper.needResync = true

                // Dropping and recreating empties the table, so every stored modified_id is lost,
                // not just those for one object.
                db.execSQL("DROP TABLE IF EXISTS `modified_info`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `modified_info` (`server_addr` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `modified_info_object` TEXT NOT NULL, `user_layer_id` TEXT NOT NULL, `modified_id` INTEGER NOT NULL, PRIMARY KEY(`server_addr`, `user_id`, `year`, `modified_info_object`, `user_layer_id`))")

                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                // This CREATE has no IF NOT EXISTS, so the DROP above is needed or the step fails
                // on a database that already has the view.
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS " +
                    "select w.id, w.client_id, w.layer, w.feature_id, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, " +
                            "u.user_full_name as creator_full_name, " +
                            "c.cropfield_name, " +
                            "c.culture_name, " +
                            "t.name as operation_type_name, " +
                            "e.user_full_name as executor_full_name, " +
                            "m.machine_manufacturer, " +
                            "m.machine_model, " +
                            "m.machine_nomer, " +
                            "f.user_full_name as frp_full_name, " +
                            "w.note, " +
                            "w.is_approved, " +
                            "u.is_deleted as creator_deleted, " +
                            "e.is_deleted as executor_deleted, " +
                            "f.is_deleted as frp_deleted, " +
                            "m.is_deleted as machine_deleted from writeoff w " +
                            "left join all_users u on u.user_id = w.creator " +
                            "left join all_users e on e.user_id = w.executor_id " +
                            "left join all_users f on f.user_id = w.frp_id " +
                            "left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id " +
                            "left join agroper_type t on t.id = w.operation_type and t.client_id = w.client_id " +
                            "left join machine m on m.machine_id = w.machine_id")
            }
        }

        /**
         * Step 221 -> 222 is the only one here that leaves the resync flag alone.
         */
        val MIGRATION_218_219 = object : Migration(218, 219) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 218 -> 219")
                DbHelper.needResync = true

                db.execSQL("DROP TABLE IF EXISTS `fitan_param`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_param` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `code` TEXT, `fixed_id` INTEGER, `type` INTEGER NOT NULL, `photo_availability` INTEGER NOT NULL, `measurement_unit_id` TEXT, `is_main` INTEGER NOT NULL, `is_read_only` INTEGER NOT NULL, `allowed_values` INTEGER, `source_type` INTEGER, `guide_controller_name` TEXT, `guide_name` TEXT, `min_value` REAL, `max_value` REAL, `step` REAL, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // q is built once and then run once for each object name, passed as its single
                // argument.
                var q = SQLG.delete(T.modified_info, F.modified_info_object )
                var param = U.arrStr("fitan_param")
                db.execSQL(q, param)
                param = U.arrStr("fitan")
                db.execSQL(q, param)
                param = U.arrStr("control_act")
                db.execSQL(q, param)
                param = U.arrStr("fertilizer")
                db.execSQL(q, param)
                param = U.arrStr("seed")
                db.execSQL(q, param)
                param = U.arrStr("soil_protection")
                db.execSQL(q, param)
            }
        }

        val MIGRATION_219_220 = object : Migration(219, 220) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 219 -> 220")
                DbHelper.needResync = true

                db.execSQL("CREATE TABLE IF NOT EXISTS `recommendation` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `date` TEXT NOT NULL, `author_id` TEXT NOT NULL, `inspections_ids` TEXT NOT NULL, `culture_id` TEXT, `fields_ids` TEXT NOT NULL, `operation_id` INTEGER NOT NULL, `operation_start_date` TEXT, `operation_end_date` TEXT, `culture_stage` TEXT, `status` INTEGER NOT NULL, `comment` TEXT, `is_deleted` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `recommendation_inventory_item` (`id` TEXT NOT NULL, `recommendation_id` TEXT NOT NULL, `kind` INTEGER NOT NULL, `inventory_id` TEXT NOT NULL, `norm` REAL NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`recommendation_id`) REFERENCES `recommendation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_recommendation_inventory_item_recommendation_id` ON `recommendation_inventory_item` (`recommendation_id`)")
                // The table is dropped, not altered, so existing agroper rows are discarded and
                // come back only through the modified_info clearing below.
                db.execSQL("DROP TABLE IF EXISTS `agroper`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `agroper` (`agroper_id` TEXT NOT NULL, `cropfield_id` TEXT NOT NULL, `agroper_subtype_id` TEXT NOT NULL, `agroper_status_id` INTEGER NOT NULL, `agroper_ground_inspection_user` TEXT, `agroper_date_start` TEXT NOT NULL, `agroper_date_end` TEXT NOT NULL, `agroper_square` REAL NOT NULL, `agroper_comment` TEXT, `agroper_plan_samples` TEXT, `agroper_ground_inspections` TEXT, `agroper_ground_inspection_params` TEXT, `agroper_incomplete_work` INTEGER NOT NULL, `approval_status` INTEGER NOT NULL, `recommendation_id` TEXT, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`agroper_id`), FOREIGN KEY(`cropfield_id`) REFERENCES `cropfield`(`cropfield_id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`agroper_ground_inspection_user`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`agroper_subtype_id`) REFERENCES `agroper_subtype`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_cropfield_id` ON `agroper` (`cropfield_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_ground_inspection_user` ON `agroper` (`agroper_ground_inspection_user`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_subtype_id` ON `agroper` (`agroper_subtype_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_recommendation_id` ON `agroper` (`recommendation_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_file_owner` ON `file` (`file_owner`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_param_value_owner_id` ON `fitan_param_value` (`owner_id`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_param_dependency` (`template_id` TEXT NOT NULL, `dependent_param_id` TEXT NOT NULL, `param_id` TEXT NOT NULL, `param_value_id` TEXT NOT NULL, PRIMARY KEY(`template_id`, `dependent_param_id`), FOREIGN KEY(`template_id`) REFERENCES `fitan_template`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_param_dependency_template_id` ON `fitan_param_dependency` (`template_id`)")
                // The old table is renamed instead of dropped so its rows can be copied into the
                // new layout before it goes.
                db.execSQL("ALTER TABLE fitan RENAME TO fitan_old")
                // After the rename the index keeps its name on fitan_old. Without this DROP, the
                // IF NOT EXISTS at the recreate would find that name and skip, leaving the new
                // fitan without the index.
                db.execSQL("DROP INDEX IF EXISTS `idx_fitan_task_id`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan` (`fitan_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `feature_id` TEXT, `fitan_user` TEXT, `fitan_dt` TEXT, `creation_date` TEXT NOT NULL, `fitan_coordinates` TEXT, `fitan_comment` TEXT, `task_id` TEXT, `fitan_experimental` INTEGER NOT NULL, `template_id` TEXT, `operation_id` TEXT, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`fitan_id`), FOREIGN KEY(`task_id`) REFERENCES `fitan_task`(`task_id`) ON UPDATE NO ACTION ON DELETE SET NULL)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_task_id` ON `fitan` (`task_id`)")
                // The INSERT is positional, so the select list must follow the column order of the
                // CREATE above. fitan_dt fills both fitan_dt and creation_date, and every copied
                // row gets is_deleted = 0.
                db.execSQL("INSERT INTO fitan SELECT fitan_id, client_id, feature_id, fitan_user, fitan_dt, fitan_dt, fitan_coordinates, fitan_comment, task_id, fitan_experimental, template_id, operation_id, sync_status, sync_error, 0 from fitan_old")
                db.execSQL("DROP TABLE IF EXISTS `fitan_old`")
                // Under SQLite's non-legacy rename rules, this round trip repoints any schema
                // references still naming fitan_old back to fitan. Removing it could leave such
                // references pointing at a dropped table.
                db.execSQL("alter table fitan RENAME to fitan_old")
                db.execSQL("alter table fitan_old rename to fitan")
                db.execSQL("update control_act set sync_status = 1 where sync_status = 258")

                val q = SQLG.delete(T.modified_info, F.modified_info_object)
                var param = U.arrStr("agroper")
                db.execSQL(q, param)
                param = U.arrStr("fitan_template")
                db.execSQL(q, param)
                param = U.arrStr("fitan")
                db.execSQL(q, param)
            }
        }

        val MIGRATION_220_221 = object : Migration(220, 221) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 220 -> 221")
                DbHelper.needResync = true

                db.execSQL("CREATE TABLE IF NOT EXISTS `measurement_unit` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `code` TEXT, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // ADD COLUMN appends at the end of the table, and existing rows read NULL here.
                db.execSQL("ALTER TABLE agroper ADD COLUMN `checkman_id` TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE agroper ADD COLUMN `group_id` TEXT DEFAULT NULL")
                db.execSQL("CREATE TABLE IF NOT EXISTS `agroper_group` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `code_1c` TEXT, `measurement_unit_id` TEXT, `agroper_type` INTEGER, `inventory_type` INTEGER, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("ALTER TABLE tool ADD COLUMN `inventory_number` TEXT DEFAULT NULL")

                val q = SQLG.delete(T.modified_info, F.modified_info_object)
                var param = U.arrStr("agroper")
                db.execSQL(q, param)
                param = U.arrStr("agroper_subtype")
                db.execSQL(q, param)
                param = U.arrStr("tool")
                db.execSQL(q, param)
            }
        }

        val MIGRATION_221_222 = object : Migration(221, 222) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 221 -> 222")

                // Existing rows take -1, because NOT NULL on an added column requires a default.
                db.execSQL("ALTER TABLE fitan ADD COLUMN `location_accuracy` INTEGER NOT NULL DEFAULT -1")
            }
        }

        val MIGRATION_222_223 = object : Migration(222, 223) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 222 -> 223")
                DbHelper.needResync = true

                db.execSQL("CREATE TABLE IF NOT EXISTS `crop_pile` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `modified_date` TEXT NOT NULL, `user_id` TEXT NOT NULL, `crop_field_id` TEXT NOT NULL, `crop_id` TEXT NOT NULL, `variety_id` TEXT, `length` REAL NOT NULL, `width` REAL NOT NULL, `height` REAL NOT NULL, `number` INTEGER NOT NULL, `expiration_type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `coordinates` TEXT, `location_accuracy` INTEGER NOT NULL, `comment` TEXT, `is_draft` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`id`))")

                // The view recreated below selects a.cubic_metre_mass, so this column has to exist
                // first.
                db.execSQL("ALTER TABLE culture ADD COLUMN `cubic_metre_mass` REAL")

                // The view is dropped and recreated because its column list changes and SQLite
                // cannot alter a view in place.
                db.execSQL("DROP VIEW IF EXISTS `view_CultureWithColor`")
                db.execSQL("CREATE VIEW `view_CultureWithColor` AS select a.culture_id, a.culture_name, a.culture_client, a.is_deleted, a.cubic_metre_mass, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent from culture a left join culture_style b on a.culture_style = b.culture_style_id")

                db.execSQL("ALTER TABLE fitan ADD COLUMN `crop_pile_id` TEXT DEFAULT NULL")

                // These tables are no longer part of the schema, so they are removed outright
                // along with their data.
                db.execSQL("DROP TABLE IF EXISTS `app_user`")
                db.execSQL("DROP TABLE IF EXISTS `user_rights`")
                db.execSQL("DROP TABLE IF EXISTS `setting`")

                val q = SQLG.delete(T.modified_info, F.modified_info_object)
                var param = U.arrStr("culture")
                db.execSQL(q, param)
            }
        }

        val MIGRATION_223_224 = object : Migration(223, 224) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 223 -> 224")
                DbHelper.needResync = true

                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_file_local_path` ON `file` (`file_local_path`)")

                // NOT NULL needs a default for rows already present, so old parameters get an
                // empty formula_items.
                db.execSQL("ALTER TABLE fitan_param ADD COLUMN `formula_items` TEXT NOT NULL DEFAULT ''")

                val q = SQLG.delete(T.modified_info, F.modified_info_object)
                var param = U.arrStr("fitan_param")
                db.execSQL(q, param)
            }
        }

        val MIGRATION_224_225 = object : Migration(224, 225) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 224 -> 225")
                DbHelper.needResync = true

                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_template_type` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // If foreign key enforcement is on, dropping fitan_template first deletes its
                // rows. That cascades to fitan_param_dependency, which references it with ON
                // DELETE CASCADE.
                db.execSQL("DROP TABLE IF EXISTS `fitan_template`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_template` (`id` TEXT NOT NULL, `type_id` TEXT, `name` TEXT NOT NULL, `comment` TEXT, `is_disease` INTEGER NOT NULL, `is_weed` INTEGER NOT NULL, `is_vermin` INTEGER NOT NULL, `custom_parameter_ids` TEXT NOT NULL, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // The primary key gains additional_info, and ALTER TABLE cannot change a key, so
                // the table is rebuilt. It is renamed first so the rows survive the rebuild.
                db.execSQL("ALTER TABLE `modified_info` RENAME TO `modified_info_old`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `modified_info` (`server_addr` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `modified_info_object` TEXT NOT NULL, `user_layer_id` TEXT NOT NULL, `additional_info` TEXT NOT NULL, `modified_id` INTEGER NOT NULL, PRIMARY KEY(`server_addr`, `user_id`, `year`, `modified_info_object`, `user_layer_id`, `additional_info`))")
                // Old rows get '' for additional_info, which sits between user_layer_id and
                // modified_id as in the new CREATE. Two old rows can never collide, since their
                // old key already differed.
                db.execSQL("INSERT INTO `modified_info` SELECT `server_addr`, `user_id`, `year`, `modified_info_object`, `user_layer_id`, '', `modified_id` FROM `modified_info_old`")
                db.execSQL("DROP TABLE IF EXISTS `modified_info_old`")
                // Existing comments take entity_type 0, and title stays NULL.
                db.execSQL("ALTER TABLE comment ADD COLUMN `entity_type` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE comment ADD COLUMN `title` TEXT")
                db.execSQL("DROP TABLE IF EXISTS `meteo_images`")

                val q = SQLG.delete(T.modified_info, F.modified_info_object)
                val param = U.arrStr("fitan_template")
                db.execSQL(q, param)
            }
        }

    }
}

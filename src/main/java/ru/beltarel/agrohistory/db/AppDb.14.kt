package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.beltarel.agrohistory.util.U

/**
 * Room database whose companion holds the step migrations from schema 229 to 237. After each step
 * Room compares the resulting tables, indices and views with the entity definitions and fails on
 * any mismatch, so every SQL string here must match those definitions exactly.
 */
abstract class AppDb : RoomDatabase() {


    companion object {

        // Schema migrations from version 229 through 237, each logging its step and running its SQL statements.

        val MIGRATION_229_230: Migration =

            object : Migration(229, 230) {

                override fun migrate(db: SupportSQLiteDatabase) {
                    // The log tag is the simple class name, so every step logs under the same tag.
                    Log.i(AppDb::class.simpleName, "Migration 229 -> 230")

                    // This step drops and rebuilds agroper and agroper_suboperations without
                    // copying their rows, and sets the resync flag. Steps that only add nullable
                    // or defaulted columns without clearing audit rows leave the flag alone.
                    DbHelper.needResync = true

                    // IF NOT EXISTS leaves an existing techmap table untouched, even if its
                    // columns differ. Room's check after the migration would then fail rather than
                    // this statement.
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `techmap` (" +
                                "`id` TEXT NOT NULL, " +
                                "`name` TEXT NOT NULL, " +
                                "`technology_id` TEXT NOT NULL, " +
                                "`Layer_id` TEXT NOT NULL, " +
                                "`year` INTEGER NOT NULL, " +
                                "`crop_id` TEXT NOT NULL, " +
                                "`square_type` INTEGER NOT NULL, " +
                                "`field_ids` TEXT NOT NULL, " +
                                "`square_in_ga` REAL NOT NULL, " +

                                "PRIMARY KEY(`id`))"
                    )


                    // Deleting a techmap removes its operations through ON DELETE CASCADE when
                    // SQLite foreign key enforcement is on. The chain continues through
                    // techmap_unit to the seed, fertilizer and soil protection rows, so one
                    // techmap delete clears all four levels.
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `techmap_operation` (" +
                                "`id` TEXT NOT NULL, " +
                                "`parent_techmap_id` TEXT NOT NULL, " +
                                "`technology_operation_id` TEXT, " +
                                "`operation_type` INTEGER NOT NULL, " +
                                "`date_from` TEXT NOT NULL, " +
                                "`date_to` TEXT NOT NULL, " +
                                "`treatment_type_id` TEXT, " +
                                "`operation_group_id` TEXT, " +
                                "`series_count` INTEGER NOT NULL, " +
                                "`shifts_count` REAL NOT NULL, " +
                                "`comment` TEXT, " +
                                "`square_in_ga` REAL NOT NULL, " +
                                "`operation_property` TEXT, " +
                                "PRIMARY KEY(`id`), " +
                                "FOREIGN KEY(`parent_techmap_id`) REFERENCES `techmap`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )"
                    )

                    // Indexing the child key lets cascades and parent lookups find rows without a
                    // full table scan. The index name must match the entity definition, or
                    // validation fails.
                    db.execSQL("CREATE INDEX IF NOT EXISTS `idx_techmap_operation_parent_techmap_id` ON `techmap_operation` (`parent_techmap_id`)")


                    // Units belong to an operation. Deleting the operation deletes its units, and
                    // through them their seed, fertilizer and soil protection rows.
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `techmap_unit` (" +
                                "`id` TEXT NOT NULL, " +
                                "`parent_operation_id` TEXT NOT NULL, " +
                                "`technology_unit_id` TEXT, " +
                                "`date_from` TEXT NOT NULL, " +
                                "`date_to` TEXT NOT NULL, " +
                                "`quota` REAL NOT NULL, " +
                                "`square_percent` REAL NOT NULL, " +
                                "`square_in_ga` REAL NOT NULL, " +
                                "`executor_id` TEXT, " +
                                "`machines_count` INTEGER NOT NULL, " +
                                "`drivers_count` INTEGER NOT NULL, " +
                                "`workers_count` INTEGER NOT NULL, " +
                                "`hours_per_day` REAL NOT NULL, " +
                                "`days_by_norm` REAL NOT NULL, " +
                                "PRIMARY KEY(`id`), " +
                                "FOREIGN KEY(`parent_operation_id`) REFERENCES `techmap_operation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )"
                    )


                    db.execSQL("CREATE INDEX IF NOT EXISTS `idx_techmap_unit_parent_operation_id` ON `techmap_unit` (`parent_operation_id`)")


                    // The seed, fertilizer and soil protection tables share one shape: an item id,
                    // an own id as key, the parent unit, amount, norm per ga and square percent.
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `techmap_operation_seed` (" +
                                "`seed_id` TEXT NOT NULL, " +
                                "`id` TEXT NOT NULL, " +
                                "`parent_unit_id` TEXT NOT NULL, " +
                                "`amount` REAL NOT NULL, " +
                                "`norm_per_ga` REAL NOT NULL, " +
                                "`square_percent` REAL NOT NULL, " +
                                "PRIMARY KEY(`id`), " +
                                "FOREIGN KEY(`parent_unit_id`) REFERENCES `techmap_unit`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )"
                    )


                    db.execSQL("CREATE INDEX IF NOT EXISTS `idx_techmap_operation_seed_parent_unit_id` ON `techmap_operation_seed` (`parent_unit_id`)")


                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `techmap_operation_fertilizer` (" +
                                "`fertilizer_id` TEXT NOT NULL, " +
                                "`id` TEXT NOT NULL, " +
                                "`parent_unit_id` TEXT NOT NULL, " +
                                "`amount` REAL NOT NULL, " +
                                "`norm_per_ga` REAL NOT NULL, " +
                                "`square_percent` REAL NOT NULL, " +
                                "PRIMARY KEY(`id`), " +
                                "FOREIGN KEY(`parent_unit_id`) REFERENCES `techmap_unit`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )"
                    )


                    db.execSQL("CREATE INDEX IF NOT EXISTS `idx_techmap_operation_fertilizer_parent_unit_id` ON `techmap_operation_fertilizer` (`parent_unit_id`)")



                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `techmap_operation_soil_protection` (" +
                                "`soil_protection_id` TEXT NOT NULL, " +
                                "`id` TEXT NOT NULL, " +
                                "`parent_unit_id` TEXT NOT NULL, " +
                                "`amount` REAL NOT NULL, " +
                                "`norm_per_ga` REAL NOT NULL, " +
                                "`square_percent` REAL NOT NULL, " +
                                "PRIMARY KEY(`id`), " +
                                "FOREIGN KEY(`parent_unit_id`) REFERENCES `techmap_unit`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )"
                    )


                    db.execSQL("CREATE INDEX IF NOT EXISTS `idx_techmap_operation_soil_protection_parent_unit_id` ON `techmap_operation_soil_protection` (`parent_unit_id`)")


                    // Existing cropfield rows get '' here, not NULL. Rows inserted later without
                    // the column also get ''.
                    db.execSQL("ALTER TABLE cropfield ADD COLUMN `techmap_ids` TEXT DEFAULT ''")
                    // The child table is dropped before its parent. Both are then recreated empty
                    // with the new column sets, and their old rows are not copied.
                    db.execSQL("DROP TABLE IF EXISTS `agroper_suboperations`")
                    db.execSQL("DROP TABLE IF EXISTS `agroper`")
                    // ON UPDATE CASCADE carries a changed cropfield_id into every agroper row that
                    // points at it. Deleting the cropfield deletes those rows.
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `agroper` (" +
                                "`agroper_id` TEXT NOT NULL, " +
                                "`cropfield_id` TEXT NOT NULL, " +
                                "`agroper_subtype_id` TEXT NOT NULL, " +
                                "`agroper_status_id` INTEGER NOT NULL, " +
                                "`agroper_ground_inspection_user` TEXT, " +

                                "`agroper_date_start` TEXT NOT NULL, " +
                                "`agroper_date_end` TEXT NOT NULL, " +
                                "`agroper_square` REAL NOT NULL, " +
                                "`agroper_comment` TEXT, " +
                                "`agroper_plan_samples` TEXT, " +
                                "`agroper_ground_inspections` TEXT, " +

                                "`agroper_ground_inspection_params` TEXT, " +
                                "`agroper_incomplete_work` INTEGER NOT NULL, " +
                                "`approval_status` INTEGER NOT NULL, " +
                                "`recommendation_id` TEXT, "+

                                "`sync_status` INTEGER NOT NULL, " +
                                "`sync_error` TEXT, " +
                                "`checkman_id` TEXT, " +
                                "`group_id` TEXT, " +

                                "PRIMARY KEY(`agroper_id`), " +
                                "FOREIGN KEY(`cropfield_id`) REFERENCES `cropfield`(`cropfield_id`) ON UPDATE CASCADE ON DELETE CASCADE )"
                    )


                    db.execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_cropfield_id` ON `agroper` (`cropfield_id`)")
                    // The index is named idx_recommendation_id without the table name, so no other
                    // table can reuse that index name.
                    db.execSQL("CREATE INDEX IF NOT EXISTS `idx_recommendation_id` ON `agroper` (`recommendation_id`)")

                    db.execSQL(

                        "CREATE TABLE IF NOT EXISTS `agroper_suboperations` (" +
                                "`suboperation_id` TEXT NOT NULL, " +
                                "`agroper_id` TEXT NOT NULL, " +
                                "`user_id` TEXT, " +
                                "`suboperation_date_start` TEXT NOT NULL, " +
                                "`suboperation_date_end` TEXT NOT NULL, " +

                                "`suboperation_square` REAL NOT NULL, " +
                                "`machine_id` TEXT, " +
                                "`tool_id` TEXT, " +
                                "`seed_id` TEXT, " +

                                "`variety_amount` REAL NOT NULL, " +
                                "`plan_type` INTEGER NOT NULL, " +
                                "`suboperation_comment` TEXT, " +
                                "`quality_control` REAL, " +
                                "`sync_status` INTEGER NOT NULL, " +

                                "`sync_error` TEXT, " +
                                "`tools_amount` INTEGER, " +
                                "`variety_amount_manual` REAL, " +
                                "`creator_id` TEXT, " +
                                "`created` TEXT, " +

                                "`square_manual` REAL NOT NULL, " +
                                "`fuel` REAL, " +
                                "`fuel_norm` REAL, " +
                                "`fuel_total` REAL, " +
                                "`distance` REAL, " +

                                "`quota` REAL, " +
                                "`engine_work_time` REAL, " +
                                "`total_time` REAL, " +
                                "`is_night_shift` INTEGER, " +

                                "`stock_id` TEXT, " +
                                "`supervisor_id` TEXT, " +
                                "`responsible_id` TEXT, " +
                                "`route_id` TEXT, " +

                                "`series` INTEGER, " +
                                "`exported_1c` INTEGER, " +
                                "`is_timing` INTEGER, " +
                                "`speedometer_start` REAL, " +
                                "`speedometer_end` REAL, " +

                                "`rides_with_load` INTEGER, " +
                                "`rides_without_load` INTEGER, " +
                                "`total_mileage` REAL, " +
                                "`transported_tons` REAL, " +
                                "`traffic_volume` REAL, " +

                                "`approved` INTEGER, " +
                                "`brigade_work` INTEGER, " +
                                "`brigade_percent` REAL, " +
                                "`last_date_recalculate_area` TEXT, " +
                                "`expense_account_id` TEXT, " +

                                "`expense_account_value` TEXT, " +
                                "`fuel_start_amount` REAL, " +
                                "`fuel_end_amount` REAL, " +
                                "`data_filling_method` INTEGER, " +

                                "PRIMARY KEY(`suboperation_id`), " +
                                "FOREIGN KEY(`agroper_id`) REFERENCES `agroper`(`agroper_id`) ON UPDATE NO ACTION ON DELETE CASCADE )"
                    )


                    // Dropping the table also dropped its index, so the index must be created
                    // again.
                    db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_agroper_id` ON `agroper_suboperations` (`agroper_id`)")

                    // The statement is built once and run once per table name. Each run passes the
                    // name as its single bind argument, so the statement must hold exactly one
                    // placeholder.
                    val AUDIT_QUERY =
                        SQLG.delete(T.modified_info, F.modified_info_object)
                    // The names passed are the tables this step rebuilt or altered.
                    db.execSQL(AUDIT_QUERY, U.arrStr("cropfield"))
                    db.execSQL(AUDIT_QUERY, U.arrStr("agroper"))


                }
            }


        val MIGRATION_230_231: Migration =
            object : Migration(230, 231) {
                override fun migrate(db: SupportSQLiteDatabase) {

                    Log.i(AppDb::class.simpleName, "Migration 230 -> 231")

                    DbHelper.needResync = true

                    // SQLite rejects ADD COLUMN with NOT NULL unless a non-NULL default is given.
                    // Existing rows get 0 in both columns.
                    db.execSQL("ALTER TABLE agroper ADD COLUMN `year` INTEGER NOT NULL DEFAULT 0")
                    db.execSQL("ALTER TABLE agroper ADD COLUMN `unscheduled` INTEGER NOT NULL DEFAULT 0")

                    // Dropping first means the new shape is always applied. Used alone, IF NOT
                    // EXISTS would keep an old cluster table as it was, and its rows are lost
                    // either way.
                    db.execSQL("DROP TABLE IF EXISTS `cluster`")
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `cluster` (" +
                                "`id` TEXT NOT NULL, " +
                                "`name` TEXT NOT NULL, " +
                                "`creating_operation_without_techmap_denied` INTEGER NOT NULL, " +
                                "PRIMARY KEY(`id`))")

                    // The column is nullable, so existing templates get NULL.
                    db.execSQL("ALTER TABLE fitan_template ADD COLUMN `required_parameter_ids` TEXT")

                    val AUDIT_QUERY =
                        SQLG.delete(T.modified_info, F.modified_info_object)
                    db.execSQL(AUDIT_QUERY, U.arrStr("agroper"))
                    db.execSQL(AUDIT_QUERY, U.arrStr("fitan_template"))

                }
            }


        val MIGRATION_231_232 : Migration =
            object : Migration(231,232) {
                override fun migrate(db: SupportSQLiteDatabase) {

                    // This step only adds nullable columns. It sets no resync flag and clears no
                    // audit rows, and existing rows get NULL qr_codes.
                    Log.i(AppDb::class.simpleName, "Migration 231 -> 232")

                    db.execSQL("ALTER TABLE fitan ADD COLUMN qr_codes TEXT")
                    db.execSQL("ALTER TABLE control_act ADD COLUMN qr_codes TEXT")
                }
            }


        val MIGRATION_232_233 : Migration =
            object : Migration(232,233) {
                override fun migrate(db: SupportSQLiteDatabase) {

                    Log.i(AppDb::class.simpleName, "Migration 232 -> 233")
                    DbHelper.needResync = true

                    // Several columns become NOT NULL without defaults, including tools_amount,
                    // fuel, quota, is_night_shift, exported_1c, approved and data_filling_method.
                    // Old rows that hold NULL there could not be copied across, so the table is
                    // recreated empty.
                    db.execSQL("DROP TABLE IF EXISTS `agroper_suboperations`")

                    db.execSQL("CREATE TABLE IF NOT EXISTS `agroper_suboperations` (" +
                            "`suboperation_id` TEXT NOT NULL, " +
                            "`agroper_id` TEXT NOT NULL, " +
                            "`user_id` TEXT, " +
                            "`suboperation_date_start` TEXT NOT NULL, " +
                            "`suboperation_date_end` TEXT NOT NULL, " +
                            "`suboperation_square` REAL NOT NULL, " +
                            "`machine_id` TEXT, " +
                            "`tool_id` TEXT, " +
                            "`seed_id` TEXT, " +
                            "`variety_amount` REAL NOT NULL, " +
                            "`plan_type` INTEGER NOT NULL, " +
                            "`suboperation_comment` TEXT, " +
                            "`quality_control` REAL, " +
                            "`sync_status` INTEGER NOT NULL, " +
                            "`sync_error` TEXT, " +
                            "`tools_amount` INTEGER NOT NULL, " +
                            "`variety_amount_manual` REAL, " +
                            "`creator_id` TEXT, " +
                            "`created` TEXT, " +
                            "`square_manual` REAL NOT NULL, " +
                            "`fuel` REAL NOT NULL, " +
                            "`fuel_norm` REAL NOT NULL, " +
                            "`fuel_total` REAL NOT NULL, " +
                            "`distance` REAL NOT NULL, " +
                            "`quota` REAL NOT NULL, " +
                            "`engine_work_time` REAL, " +
                            "`total_time` REAL, " +
                            "`is_night_shift` INTEGER NOT NULL, " +
                            "`stock_id` TEXT, " +
                            "`supervisor_id` TEXT, " +
                            "`responsible_id` TEXT, " +
                            "`route_id` TEXT, " +
                            "`series` INTEGER, " +
                            "`exported_1c` INTEGER NOT NULL, " +
                            "`is_timing` INTEGER NOT NULL, " +
                            "`speedometer_start` REAL, " +
                            "`speedometer_end` REAL, " +
                            "`rides_with_load` INTEGER, " +
                            "`rides_without_load` INTEGER, " +
                            "`total_mileage` REAL, " +
                            "`transported_tons` REAL, " +
                            "`traffic_volume` REAL, " +
                            "`approved` INTEGER NOT NULL, " +
                            "`brigade_work` INTEGER NOT NULL, " +
                            "`brigade_percent` REAL NOT NULL, " +
                            "`last_date_recalculate_area` TEXT, " +
                            "`expense_account_id` TEXT, " +
                            "`expense_account_value` TEXT, " +
                            "`fuel_start_amount` REAL, " +
                            "`fuel_end_amount` REAL, " +
                            "`data_filling_method` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`suboperation_id`), " +
                            "FOREIGN KEY(`agroper_id`) REFERENCES `agroper`(`agroper_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")

                    // This index name is the same one step 230 created. The DROP above removed it
                    // together with the table.
                    db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_agroper_id` ON `agroper_suboperations` (`agroper_id`)");

                    val AUDIT_QUERY =
                        SQLG.delete(T.modified_info, F.modified_info_object)
                    db.execSQL(AUDIT_QUERY, U.arrStr("agroper"))

                }
            }

        val MIGRATION_233_234 : Migration =
                object : Migration(233,234) {
                    override fun migrate(db: SupportSQLiteDatabase) {

                        Log.i(AppDb::class.simpleName, "Migration 233 -> 234")

                        //stock
                        db.execSQL("CREATE TABLE IF NOT EXISTS `stock_tmp` (" +
                                "`stock_id` TEXT NOT NULL, " +
                                "`stock_client_id` TEXT NOT NULL, " +
                                "`stock_name` TEXT NOT NULL, " +
                                "`stock_group` TEXT, " +
                                "`stock_layers` TEXT NOT NULL DEFAULT '', " +
                                "`stock_type` INTEGER NOT NULL, " +
                                "`stock_affiliation` INTEGER NOT NULL, " +
                                "`stock_crops_amount` INTEGER, " +
                                "`stock_receiving_power` REAL, " +
                                "`stock_total_storage_capacity` REAL, " +
                                "`sync_status` INTEGER NOT NULL DEFAULT 0, " +
                                "`sync_error` TEXT, " +
                                "`externalId` TEXT, " +
                                "`square` REAL, " +
                                "`latitude` REAL, " +
                                "`longitude` REAL, " +
                                "`sorting` INTEGER NOT NULL, " +
                                "`frp_id` TEXT, " +
                                "`is_deleted` INTEGER NOT NULL DEFAULT 0, " +
                                "`overdraft` INTEGER NOT NULL DEFAULT 0, " +
                                "`stock_length` TEXT, " +
                                "`stock_width` TEXT, " +
                                "`stock_height` TEXT, " +
                                "PRIMARY KEY(`stock_id`))")
                        // The old code1C column is carried over as externalId. overdraft is forced
                        // to 0 and the three size columns and stock_layers to '' for every copied
                        // row. The SELECT needs the old stock table to have every column it names,
                        // so this step fails on a stock table lacking any of them.
                        db.execSQL("INSERT INTO stock_tmp(stock_id,stock_client_id,stock_name,stock_group,stock_type,stock_affiliation,stock_crops_amount,stock_receiving_power," +
                                "stock_total_storage_capacity,sync_status,sync_error,externalId,square,latitude,longitude,sorting,frp_id,is_deleted,overdraft," +
                                "stock_length,stock_width,stock_height,stock_layers) " +
                                "SELECT stock_id,stock_client_id,stock_name,stock_group,stock_type,stock_affiliation,stock_crops_amount,stock_receiving_power," +
                                "stock_total_storage_capacity,sync_status,sync_error,code1C AS externalId,square,latitude,longitude," +
                                "sorting,frp_id,is_deleted,0 AS overdraft,'' AS stock_length,'' AS stock_width,'' AS stock_height,'' AS stock_layers FROM stock")
                        // The drop comes only after the copy, and the rename only after the drop
                        // frees the name. SQLiteOpenHelper runs upgrades inside a transaction, so
                        // a failure anywhere rolls the copy back.
                        db.execSQL("DROP TABLE `stock`")
                        db.execSQL("ALTER TABLE `stock_tmp` RENAME TO `stock`")

                        //suboperation
                        db.execSQL("ALTER TABLE suboperation_soil_protection ADD COLUMN `stock_id` TEXT")
                        db.execSQL("ALTER TABLE suboperation_fertilizer ADD COLUMN `stock_id` TEXT")
                        db.execSQL("ALTER TABLE agroper_suboperations ADD COLUMN `seeds_stock_id` TEXT")

                        //fullness
                        db.execSQL("CREATE TABLE IF NOT EXISTS `fullness` (" +
                                "`id` TEXT NOT NULL, " +
                                "`externalId` TEXT, " +
                                "`total_storage_capacity` REAL, " +
                                "`fullness_storage_capacity` REAL, " +
                                "`storage_free` REAL, " +
                                "PRIMARY KEY(`id`))");

                        //remaining
                        db.execSQL("CREATE TABLE IF NOT EXISTS `remaining` (" +
                                "`id` TEXT NOT NULL, " +
                                "`stock_item_id` TEXT NOT NULL, " +
                                "`stock_id` TEXT NOT NULL, " +
                                "`item_type` INTEGER NOT NULL, " +
                                "`quantity` REAL NOT NULL, " +
                                "`average_price` REAL NOT NULL, " +
                                "`total_cost` REAL NOT NULL, " +
                                "`sync_status` INTEGER NOT NULL DEFAULT 0, " +
                                "`sync_error` TEXT, " +
                                "PRIMARY KEY(`id`))");


                        //suboperation seed
                        db.execSQL("CREATE TABLE IF NOT EXISTS `suboperation_seed` (" +
                                "`seed_id` TEXT NOT NULL, " +
                                "`suboperation_id` TEXT NOT NULL, " +
                                "`dir_id` TEXT NOT NULL, " +
                                "`seed_amount` REAL NOT NULL, " +
                                "`stock_id` TEXT, " +
                                "`seed_norm` REAL NOT NULL, " +
                                "`name` TEXT, " +
                                "PRIMARY KEY(`suboperation_id`, `dir_id`), " +
                                "FOREIGN KEY(`suboperation_id`) REFERENCES `agroper_suboperations`(`suboperation_id`) ON UPDATE NO ACTION ON DELETE CASCADE , " +
                                "FOREIGN KEY(`dir_id`) REFERENCES `directory`(`dir_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");

                        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_seed_suboperation_id` ON `suboperation_seed` (`suboperation_id`)");
                        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_seed_dir_id` ON `suboperation_seed` (`dir_id`)");
                    }
                }


        val MIGRATION_234_235 : Migration =
                object : Migration(234,235) {
                    override fun migrate(db: SupportSQLiteDatabase) {
                        Log.i(AppDb::class.simpleName, "Migration 234 -> 235")

                        // Room compares the stored view SQL with the expected definition. The view
                        // is dropped and recreated so the new text replaces the old one, and the
                        // text must match the entity query character for character.
                        db.execSQL("DROP VIEW IF EXISTS `view_qualityEvaluationVisualData`");

                        // Left joins keep every quality_evaluation row. If its agroper is missing,
                        // the agroper, cropfield and directory columns come back NULL. A missing
                        // user leaves only user_name NULL.
                        val query = "CREATE VIEW `view_qualityEvaluationVisualData` AS " +
                                "select q.id, " +
                                        "q.client_id, " +
                                        "c.cropfield_id, " +
                                        "c.cropfield_layer_id as layer_id, " +
                                        "q.date, " +
                                        "c.cropfield_name, " +
                                        "d.dir_name as agroper_name, " +
                                        "a.agroper_id, " +
                                        "a.agroper_status_id, " +
                                        "a.agroper_date_start, " +
                                        "a.agroper_date_end, " +
                                        "u.user_fio as user_name, " +
                                        "q.evaluation_result, " +
                                        "q.sync_status "+
                                        "from quality_evaluation q "+
                                        "left join agroper a on a.agroper_id = q.agroper_id "+
                                        "left join cropfield c on c.cropfield_id = a.cropfield_id "+
                                        "left join directory d on d.dir_id = a.agroper_subtype_id "+
                                        "left join all_users u on u.user_id = q.user_id"
                        db.execSQL(query)
                    }
                }

        val MIGRATION_235_236 : Migration =
            object : Migration(235,236) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(AppDb::class.simpleName, "Migration 235 -> 236")

                    DbHelper.needResync = true

                    // Existing techmaps get 0 in is_deleted, so they are not marked deleted.
                    db.execSQL("ALTER TABLE techmap ADD COLUMN is_deleted INTEGER NOT NULL DEFAULT 0")

                    val AUDIT_QUERY =
                        SQLG.delete(T.modified_info, F.modified_info_object)
                    // The techmap name is passed as the bind argument because the techmap table
                    // changed shape in this step.
                    db.execSQL(AUDIT_QUERY, U.arrStr("techmap"))
                }
            }

        val MIGRATION_236_237 : Migration =
            object : Migration(236,237) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(AppDb::class.simpleName, "Migration 236 -> 237")

                    DbHelper.needResync = true

                    // personnel_number is nullable, so existing users get NULL. This step sets the
                    // resync flag but clears no audit rows.
                    db.execSQL("ALTER TABLE all_users ADD COLUMN personnel_number TEXT")
                }
            }


    }


}

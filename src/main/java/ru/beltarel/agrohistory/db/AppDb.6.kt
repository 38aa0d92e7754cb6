package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.util.U

abstract class AppDb : RoomDatabase() {

companion object {

        /**
         * This migration takes the schema from version 199 to 200. Any statement that throws
         * aborts it.
         */
        val MIGRATION_199_200 = object : Migration(199, 200) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 199 -> 200")
                // This flag is raised before any SQL runs, so it stays set even if a later
                // statement throws. Tables below are dropped and recreated empty, and their rows
                // have to be fetched again.
                DbHelper.needResync = true
                db.run {
                    // The new fitan columns are nullable with a NULL default, so existing rows
                    // keep working and read null for each new field. SQLite rejects ADD COLUMN for
                    // a name that already exists, so these statements cannot run twice on one
                    // database.
                    val column_query = "ALTER TABLE fitan ADD COLUMN %s %s DEFAULT NULL"
                    var column_name = "moisture_depth"
                    var type_name = "INTEGER"
                    execSQL(String.format(column_query, column_name, type_name))

                    column_name = "lodging_plants"
                    type_name = "REAL"
                    execSQL(String.format(column_query, column_name, type_name))

                    column_name = "losses_behind_combine"
                    type_name = "REAL"
                    execSQL(String.format(column_query, column_name, type_name))

                    column_name = "productive_spikes_from_5plants"
                    type_name = "INTEGER"
                    execSQL(String.format(column_query, column_name, type_name))

                    column_name = "full_weight_grains_in_spike_from_5plants"
                    type_name = "INTEGER"
                    execSQL(String.format(column_query, column_name, type_name))

                    column_name = "shedding_of_grain_per_m2"
                    type_name = "REAL"
                    execSQL(String.format(column_query, column_name, type_name))

                    column_name = "plant_height"
                    type_name = "REAL"
                    execSQL(String.format(column_query, column_name, type_name))

                    column_name = "mass_ratio_of_1000seeds"
                    type_name = "REAL"
                    execSQL(String.format(column_query, column_name, type_name))

                    // Dropping and recreating discards every stored task instead of altering the
                    // table. Room checks each table against its entity after the migration, so
                    // this SQL must match the entity's columns, nullability, defaults and keys
                    // exactly.
                    execSQL("DROP TABLE IF EXISTS `fitan_task`")
                    execSQL("CREATE TABLE IF NOT EXISTS `fitan_task` (`task_id` TEXT NOT NULL, `task_client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `feature_id` TEXT NOT NULL, `task_created_at` INTEGER NOT NULL, `task_deadline` INTEGER NOT NULL, `task_performer` TEXT, `task_author` TEXT, `task_description` TEXT, `task_status` INTEGER NOT NULL, `task_is_state` INTEGER NOT NULL, `task_is_stage` INTEGER NOT NULL, `task_is_scale` INTEGER NOT NULL, `task_is_thickness` INTEGER NOT NULL, `task_is_length` INTEGER NOT NULL, `task_is_ndvi` INTEGER NOT NULL, `task_is_ntester` INTEGER NOT NULL, `task_is_depth_of_setting` INTEGER NOT NULL, `task_is_count_plants_sqm` INTEGER NOT NULL, `task_is_count_plants_runm` INTEGER NOT NULL, `task_is_count_productive_stalk_sqm` INTEGER NOT NULL, `task_is_count_productive_stalk_runm` INTEGER NOT NULL, `task_is_disease` INTEGER NOT NULL, `task_is_weed` INTEGER NOT NULL, `task_is_vermin` INTEGER NOT NULL, `task_is_danger_degree` INTEGER NOT NULL, `task_is_scale_bbch` INTEGER NOT NULL, `task_is_deleted` INTEGER NOT NULL, `task_is_healthy_plants_percentage` INTEGER NOT NULL, `task_is_infected_plants_percentage` INTEGER NOT NULL, `task_is_weed_percentage` INTEGER NOT NULL, `task_is_infestation_by_pests_percentage` INTEGER NOT NULL, `task_is_soil_moisture` INTEGER NOT NULL, `task_is_soil_temperature` INTEGER NOT NULL, `task_is_wind_speed` INTEGER NOT NULL, `task_is_tillage_depth` INTEGER NOT NULL, `task_is_moisture_depth` INTEGER NOT NULL, `task_is_lodging_plants` INTEGER NOT NULL, `task_is_losses_behind_combine` INTEGER NOT NULL, `task_is_productive_spikes_from_5plants` INTEGER NOT NULL, `task_is_full_weight_grains_in_spike_from_5plants` INTEGER NOT NULL, `task_is_shedding_of_grain_per_m2` INTEGER NOT NULL, `task_is_plant_height` INTEGER NOT NULL, `task_is_mass_ratio_of_1000seeds` INTEGER NOT NULL, `task_is_show_only_selected` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`task_id`))")

                    execSQL("DROP TABLE IF EXISTS `cadaster`")
                    // The composite key lets the same cadaster_id appear once for each user.
                    execSQL("CREATE TABLE IF NOT EXISTS `cadaster` (`cadaster_id` TEXT NOT NULL, `cadaster_user_id` TEXT NOT NULL, `cadaster_name` TEXT NOT NULL, `cadaster_square` REAL NOT NULL, `cadaster_shape` TEXT NOT NULL, `cadaster_geojson` TEXT NOT NULL, `cadaster_layers` TEXT NOT NULL, PRIMARY KEY(`cadaster_id`, `cadaster_user_id`))")

                    execSQL("DROP TABLE IF EXISTS `culture_stage`")
                    execSQL("CREATE TABLE IF NOT EXISTS `culture_stage` (`culture_stage_id` TEXT NOT NULL, `culture_id` TEXT NOT NULL, `culture_stage_name` TEXT NOT NULL, `culture_stage_scale` TEXT, `culture_stage_sort_order` INTEGER, `culture_stage_phase` TEXT, `culture_stage_comment` TEXT, PRIMARY KEY(`culture_stage_id`), FOREIGN KEY(`culture_id`) REFERENCES `culture`(`culture_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                    // This index covers the foreign key column. Without it, each delete from
                    // culture would scan culture_stage for cascading rows.
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_culture_stage_culture_id` ON `culture_stage` (`culture_id`)")

                    // Cadaster tiles are removed because the cadaster table above is recreated
                    // empty. The Boolean returned by deleteRecursively is ignored, so files left
                    // behind do not stop the migration.
                    val cadasters_dir = AgrohistoryApp.getImagesFolder("tiles") + "/cadasters"
                    File(cadasters_dir).deleteRecursively()
                    // This join reads apiimage, so it has to run before apiimage is dropped below.
                    // Otherwise the old file rows and their files could no longer be found.
                    val tiff_select_query = "select f.file_id, f.file_local_path from apiimage a inner join file f on a.image_id = f.file_id"
                    var cursor = query(tiff_select_query)
                    Log.i(AppDb::class.simpleName, "${cursor.count} old geotiffs found")
                    var count = 0
                    while(cursor.moveToNext()){
                        val tiff_path = cursor.getString(1)
                        // delete() returns false when the file is already gone. The file row is
                        // still removed, so the logged count can be lower than the number found.
                        if(File(tiff_path).delete()){
                            count++
                        }
                        val tiff_delete_query = "DELETE FROM file WHERE file_id=?"
                        execSQL(tiff_delete_query, arrayOf(cursor.getString(0)))
                    }
                    Log.i(AppDb::class.simpleName, "$count geotiffs files deleted")

                    var deleteQuery = "DROP TABLE IF EXISTS `apiimage`"
                    execSQL(deleteQuery)

                    // The key is (local_id, feature_id). The lookup index on (feature_id,
                    // geotiff_id) is separate and not unique.
                    execSQL("CREATE TABLE IF NOT EXISTS `geotiff` (`local_id` TEXT NOT NULL, `feature_id` TEXT NOT NULL, `geotiff_id` TEXT NOT NULL, `name` TEXT NOT NULL, `date` TEXT NOT NULL, `type` INTEGER NOT NULL, `size` INTEGER NOT NULL, `user_layer_id` TEXT NOT NULL, `user_client_id` TEXT NOT NULL, PRIMARY KEY(`local_id`, `feature_id`))")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_geotiff_single` ON `geotiff` (`feature_id`, `geotiff_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_geotiff_date` ON `geotiff` (`date`)")

                    //удаление сущностей

                    deleteQuery = "DROP TABLE IF EXISTS `all_users`"
                    // All of these tables are dropped before any is recreated, so none of their
                    // old rows survive. Their data comes back only through a resync.
                    execSQL(deleteQuery)
                    deleteQuery = "DROP TABLE IF EXISTS `binding_layers`"
                    execSQL(deleteQuery)
                    deleteQuery = "DROP TABLE IF EXISTS `cropfield`"
                    execSQL(deleteQuery)
                    deleteQuery = "DROP TABLE IF EXISTS `cropfield_fast`"
                    execSQL(deleteQuery)
                    deleteQuery = "DROP TABLE IF EXISTS `agroper`"
                    execSQL(deleteQuery)
                    deleteQuery = "DROP TABLE IF EXISTS `agroper_suboperations`"
                    execSQL(deleteQuery)
                    deleteQuery = "DROP TABLE IF EXISTS `suboperation_fertilizer`"
                    execSQL(deleteQuery)
                    deleteQuery = "DROP TABLE IF EXISTS `suboperation_soil_protection`"
                    execSQL(deleteQuery)
                    deleteQuery = "DROP TABLE IF EXISTS `sampling`"
                    execSQL(deleteQuery)

                    execSQL("CREATE TABLE IF NOT EXISTS `all_users` (`user_id` TEXT NOT NULL, `user_client_id` TEXT NOT NULL, `user_login` TEXT NOT NULL, `user_name` TEXT, `user_surname` TEXT, `user_middlename` TEXT, `user_fio` TEXT, `user_full_name` TEXT, `system_user` INTEGER NOT NULL, PRIMARY KEY(`user_id`))")

                    execSQL("CREATE TABLE IF NOT EXISTS `binding_layers` (`user_id` TEXT NOT NULL, `user_layer_id` TEXT NOT NULL, `user_layer_name` TEXT NOT NULL, `cluster_id` TEXT, `region_ids` TEXT, PRIMARY KEY(`user_id`, `user_layer_id`))")

                    execSQL("CREATE TABLE IF NOT EXISTS `cropfield` (`cropfield_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `feature_id` TEXT, `cropfield_name` TEXT NOT NULL, `cropfield_square` REAL, `cropfield_fact_square` REAL, `cropfield_date_sowing` TEXT, `cropfield_date_sowing_end` TEXT, `cropfield_date_harvesting_start` TEXT, `cropfield_date_harvesting` TEXT, `culture_id` TEXT NOT NULL, `variety_id` TEXT NOT NULL, `cropfield_index_ndvi` REAL NOT NULL, `cropfield_shape` TEXT NOT NULL, `cropfield_shape_color` INTEGER, `cropfield_aho_points` TEXT NOT NULL, `cropfield_layer_id` TEXT NOT NULL, `cropfield_productivity` REAL NOT NULL, `cropfield_fact_productivity` REAL NOT NULL, `cropfield_region_id` INTEGER, `cropfield_center_point` TEXT, `cropfield_boundaries` TEXT, `cropfield_is_new` TEXT, `cropfield_is_edit` TEXT, `seed_id` TEXT, `fixed_id` TEXT NOT NULL, `current` INTEGER NOT NULL, PRIMARY KEY(`cropfield_id`))")

                    execSQL("CREATE TABLE IF NOT EXISTS `cropfield_fast` (`cropfield_id` TEXT NOT NULL, `feature_id` TEXT, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `cropfield_layer_id` TEXT, `current` INTEGER NOT NULL, `cropfield_binary` BLOB NOT NULL, PRIMARY KEY(`cropfield_id`))")

                    // agroper_subtype is never dropped, so if it already exists it keeps its rows
                    // and its old definition.
                    execSQL("CREATE TABLE IF NOT EXISTS `agroper_subtype` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name_ru` TEXT, `name_en` TEXT, `clusters_ids` TEXT NOT NULL, `operation_type` INTEGER NOT NULL, `for_mercenary` INTEGER, `crops_ids` TEXT, `layers_ids` TEXT, `operation_group_id` TEXT, `quality_evaluation_type` INTEGER, PRIMARY KEY(`id`))")

                    // Deleting a cropfield cascades to agroper, and from there to
                    // agroper_suboperations, their fertilizer and soil protection rows, and
                    // sample_points. A change of cropfield_id is also cascaded into agroper.
                    execSQL("CREATE TABLE IF NOT EXISTS `agroper` (`agroper_id` TEXT NOT NULL, `cropfield_id` TEXT NOT NULL, `agroper_subtype_id` TEXT NOT NULL, `agroper_status_id` INTEGER NOT NULL, `agroper_ground_inspection_user` TEXT, `agroper_date_start` TEXT NOT NULL, `agroper_date_end` TEXT NOT NULL, `agroper_square` REAL NOT NULL, `agroper_comment` TEXT, `agroper_plan_samples` TEXT, `agroper_ground_inspections` TEXT, `agroper_ground_inspection_params` TEXT, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`agroper_id`), FOREIGN KEY(`cropfield_id`) REFERENCES `cropfield`(`cropfield_id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`agroper_ground_inspection_user`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`agroper_subtype_id`) REFERENCES `agroper_subtype`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_cropfield_id` ON `agroper` (`cropfield_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_ground_inspection_user` ON `agroper` (`agroper_ground_inspection_user`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_subtype_id` ON `agroper` (`agroper_subtype_id`)")

                    // Deleting the parent agroper removes a suboperation. Deleting the referenced
                    // user, seed, machine or tool only sets that column to null, so the
                    // suboperation stays.
                    execSQL("CREATE TABLE IF NOT EXISTS `agroper_suboperations` (`suboperation_id` TEXT NOT NULL, `agroper_id` TEXT NOT NULL, `user_id` TEXT, `suboperation_date_start` TEXT NOT NULL, `suboperation_date_end` TEXT NOT NULL, `suboperation_square` REAL NOT NULL, `machine_id` TEXT, `tool_id` TEXT, `seed_id` TEXT, `variety_amount` REAL NOT NULL, `plan_type` INTEGER NOT NULL, `suboperation_comment` TEXT, `quality_control` REAL, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`suboperation_id`), FOREIGN KEY(`agroper_id`) REFERENCES `agroper`(`agroper_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`seed_id`) REFERENCES `seed`(`seed_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`machine_id`) REFERENCES `machine`(`machine_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`tool_id`) REFERENCES `tool`(`tool_id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_agroper_id` ON `agroper_suboperations` (`agroper_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_user_id` ON `agroper_suboperations` (`user_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_seed_id` ON `agroper_suboperations` (`seed_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_machine_id` ON `agroper_suboperations` (`machine_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_tool_id` ON `agroper_suboperations` (`tool_id`)")

                    // The key is (suboperation_id, fertilizer_dict_id), which allows one row per
                    // fertilizer per suboperation. fertilizer_id is not part of the key.
                    execSQL("CREATE TABLE IF NOT EXISTS `suboperation_fertilizer` (`fertilizer_id` TEXT NOT NULL, `suboperation_id` TEXT NOT NULL, `fertilizer_dict_id` TEXT NOT NULL, `fertilizer_amount` REAL NOT NULL, `fertilizer_norm` REAL NOT NULL, PRIMARY KEY(`suboperation_id`, `fertilizer_dict_id`), FOREIGN KEY(`suboperation_id`) REFERENCES `agroper_suboperations`(`suboperation_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`fertilizer_dict_id`) REFERENCES `dict`(`dict_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_fertilizer_suboperation_id` ON `suboperation_fertilizer` (`suboperation_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_fertilizer_fertilizer_dict_id` ON `suboperation_fertilizer` (`fertilizer_dict_id`)")

                    // As with fertilizers, the key allows one row per soil protection product per
                    // suboperation.
                    execSQL("CREATE TABLE IF NOT EXISTS `suboperation_soil_protection` (`soil_protection_id` TEXT NOT NULL, `suboperation_id` TEXT NOT NULL, `soil_protection_dict_id` TEXT NOT NULL, `soil_protection_amount` REAL NOT NULL, `soil_protection_unit` INTEGER NOT NULL, `soil_protection_norm` REAL NOT NULL, PRIMARY KEY(`suboperation_id`, `soil_protection_dict_id`), FOREIGN KEY(`suboperation_id`) REFERENCES `agroper_suboperations`(`suboperation_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`soil_protection_dict_id`) REFERENCES `dict`(`dict_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_soil_protection_suboperation_id` ON `suboperation_soil_protection` (`suboperation_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_soil_protection_soil_protection_dict_id` ON `suboperation_soil_protection` (`soil_protection_dict_id`)")

                    // agroper_id is the primary key, so each agroper has at most one row of sample
                    // points.
                    execSQL("CREATE TABLE IF NOT EXISTS `sample_points` (`agroper_id` TEXT NOT NULL, `points` TEXT, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`agroper_id`), FOREIGN KEY(`agroper_id`) REFERENCES `agroper`(`agroper_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_sample_points_agroper_id` ON `sample_points` (`agroper_id`)")

                    // Like agroper_subtype, cluster and region use IF NOT EXISTS without a drop,
                    // so existing rows are kept.
                    execSQL("CREATE TABLE IF NOT EXISTS `cluster` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))")

                    // The key includes client_id, so one numeric region id can occur once for each
                    // client. The cropfield view therefore joins region on both columns.
                    execSQL("CREATE TABLE IF NOT EXISTS `region` (`id` INTEGER NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`, `client_id`))")

                    // SQLite accepts ADD COLUMN with NOT NULL only together with a non-null
                    // default. Existing app_user rows therefore get '[]'.
                    execSQL("ALTER TABLE app_user ADD COLUMN features TEXT NOT NULL DEFAULT '[]'")

                    execSQL("CREATE TABLE IF NOT EXISTS `quality_evaluation` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `date` TEXT NOT NULL, `agroper_id` TEXT NOT NULL, `criteria_values` TEXT NOT NULL, `comment` TEXT, `evaluation_result` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`id`))")

                    execSQL("CREATE TABLE IF NOT EXISTS `quality_criteria` (`id` TEXT NOT NULL, `set_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `data_type` INTEGER NOT NULL, `is_single` INTEGER NOT NULL, `options` TEXT, `options_names` TEXT, `options_acceptability` TEXT, `sub_criteria` TEXT, PRIMARY KEY(`id`, `set_id`))")

                    // Every join is a left join, so an evaluation still appears when its agroper,
                    // cropfield, directory entry or user is missing. Those columns then read null.
                    execSQL("CREATE VIEW `view_qualityEvaluationVisualData` AS select q.id, q.client_id, c.cropfield_id, c.cropfield_layer_id as layer_id, q.date, c.cropfield_name, d.dir_name as agroper_name, a.agroper_id, a.agroper_status_id, a.agroper_date_start, a.agroper_date_end, u.user_fio as user_name, q.evaluation_result, q.sync_status from quality_evaluation q left join agroper a on a.agroper_id = q.agroper_id left join cropfield c on c.cropfield_id = a.cropfield_id left join directory d on d.dir_id = a.agroper_subtype_id left join all_users u on u.user_id = q.user_id")

                    // There is no IF EXISTS here, so this statement throws unless the view is
                    // present in the version 199 schema. A throw aborts the whole migration.
                    deleteQuery = "DROP VIEW `view_cropfieldWithStyleSimple`"
                    execSQL(deleteQuery)
                    // binding_layers can hold one layer for several users, because its key is
                    // (user_id, user_layer_id). Grouping by user_layer_id gives each layer at most
                    // one joined row, so cropfields are not duplicated.
                    execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id ")

                    // view_writeoffVisualData reads from view_cropfieldWithStyleSimple, so it is
                    // rebuilt after that view. It joins only rows with is_deleted = 0 and current
                    // = 1.
                    deleteQuery = "DROP VIEW `view_writeoffVisualData`"
                    execSQL(deleteQuery)
                    execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.year, w.layer, w.feature_id, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer, f.user_full_name as frp_full_name, w.note, w.is_approved, w.square, w.square_percent, u.is_deleted as creator_deleted, e.is_deleted as executor_deleted, f.is_deleted as frp_deleted, m.is_deleted as machine_deleted from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join all_users f on f.user_id = w.frp_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id and c.is_deleted = 0 and c.current = 1 left join agroper_type t on t.id = w.operation_type and t.client_id = w.client_id left join machine m on m.machine_id = w.machine_id")

                    // agroper_suboperations refers to tool by name. SQLite resolves foreign keys
                    // by table name, so the reference points at this recreated table.
                    deleteQuery = "DROP TABLE IF EXISTS `tool`"
                    execSQL(deleteQuery)
                    execSQL("CREATE TABLE IF NOT EXISTS `tool` (`tool_id` TEXT NOT NULL, `tool_type` TEXT NOT NULL, `tool_manufacturer` TEXT NOT NULL, `tool_model` TEXT NOT NULL, `tool_aggregate_width` REAL NOT NULL, `tool_rfid_label_number` TEXT, `tool_relation_layers` TEXT, `tool_id_client` TEXT, PRIMARY KEY(`tool_id`))")

                    //очистка modified_info по типам объектов

                    var modinfo_query = SQLG.delete(T.modified_info, F.modified_info_object)
                    // Each call removes the modified_info rows whose modified_info_object equals
                    // one type name. The list covers tables recreated above and also culture,
                    // seed, fertilizer and the dict_ types, which this migration leaves untouched.
                    execSQL(modinfo_query, U.arrStr("fitan_task"))
                    execSQL(modinfo_query, U.arrStr("cadaster"))
                    execSQL(modinfo_query, U.arrStr("culture"))
                    execSQL(modinfo_query, U.arrStr("cropfield"))
                    execSQL(modinfo_query, U.arrStr("agroper"))
                    execSQL(modinfo_query, U.arrStr("all_users"))
                    execSQL(modinfo_query, U.arrStr("seed"))
                    execSQL(modinfo_query, U.arrStr("tool"))
                    execSQL(modinfo_query, U.arrStr("fertilizer"))
                    execSQL(modinfo_query, U.arrStr("dict_crops"))
                    execSQL(modinfo_query, U.arrStr("dict_disease"))
                    execSQL(modinfo_query, U.arrStr("dict_fertilizers"))
                    execSQL(modinfo_query, U.arrStr("dict_soil_protection"))
                    execSQL(modinfo_query, U.arrStr("dict_treatments_soil"))
                    execSQL(modinfo_query, U.arrStr("dict_vermin"))
                    execSQL(modinfo_query, U.arrStr("dict_weed"))
                }
            }
        }
    }
}

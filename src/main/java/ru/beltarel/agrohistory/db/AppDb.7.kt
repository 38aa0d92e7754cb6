package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import ru.beltarel.agrohistory.obj.FileInfo
import ru.beltarel.agrohistory.obj.MediaFile
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.U

// Room migrations that move the local database schema from version 200 to 203,
// with their file relocation steps.
abstract class AppDb : RoomDatabase() {

    companion object {

        private val MIGRATION_200_201 = object : Migration(200, 201) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 200 -> 201")
                // The tables below are dropped and rebuilt empty, so their data must be fetched
                // again by a resync.
                DbHelper.needResync = true

                db.execSQL("DROP TABLE IF EXISTS `croprotation`")
                // One rotation entry per feature_id and year.
                db.execSQL("CREATE TABLE IF NOT EXISTS `croprotation` (`culture_id` TEXT NOT NULL, `feature_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `fixed_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, PRIMARY KEY(`feature_id`, `year`))")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_croprotation_fixed_id` ON `croprotation` (`fixed_id`)")
                // CREATE VIEW below has no IF NOT EXISTS, so the old view is dropped first to let
                // this step run on a database that already has it.
                db.execSQL("DROP VIEW IF EXISTS `view_CropRotationWithStyle`")
                db.execSQL("CREATE VIEW `view_CropRotationWithStyle` AS select a.*, b.* from croprotation a left join view_cultureWithColor b on a.culture_id = b.culture_id")

                db.execSQL("DROP VIEW IF EXISTS `view_cropfieldWithStyleSimple`")
                // The binding_layers subquery groups by user_layer_id, so each layer gives one row
                // and the join cannot repeat a cropfield row.
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id ")

                db.execSQL("DROP VIEW IF EXISTS `view_qualityEvaluationVisualData`")
                // Left joins keep an evaluation row even when its agroper, cropfield, directory
                // entry or user is missing; those columns are then NULL.
                db.execSQL("CREATE VIEW `view_qualityEvaluationVisualData` AS select q.id, q.client_id, c.cropfield_id, c.cropfield_layer_id as layer_id, q.date, c.cropfield_name, d.dir_name as agroper_name, a.agroper_id, a.agroper_status_id, a.agroper_date_start, a.agroper_date_end, u.user_fio as user_name, q.evaluation_result, q.sync_status from quality_evaluation q left join agroper a on a.agroper_id = q.agroper_id left join cropfield c on c.cropfield_id = a.cropfield_id left join directory d on d.dir_id = a.agroper_subtype_id left join all_users u on u.user_id = q.user_id")


                // Unlike the dropped tables, existing geotiff rows are kept and get a NULL
                // subtype.
                db.execSQL("ALTER TABLE geotiff ADD COLUMN subtype INTEGER DEFAULT NULL")
                db.execSQL("CREATE TABLE IF NOT EXISTS `geotiff_subtype` (`type` INTEGER NOT NULL, `subtype` INTEGER NOT NULL, `type_name` TEXT NOT NULL, `subtype_name` TEXT NOT NULL, `client_id` TEXT NOT NULL, PRIMARY KEY(`type`, `subtype`, `client_id`))")

                db.execSQL("CREATE TABLE IF NOT EXISTS `qe_type_relation` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `agroper_subtype_id` TEXT NOT NULL, `culture_id` TEXT, `criteria_set_id` INTEGER NOT NULL, PRIMARY KEY(`id`))")


                // Rebuilt with the key (id, set_id), so one criterion id can appear in several
                // sets.
                db.execSQL("DROP TABLE IF EXISTS `quality_criteria`")

                db.execSQL("CREATE TABLE IF NOT EXISTS `quality_criteria` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `set_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `data_type` INTEGER NOT NULL, `is_single` INTEGER NOT NULL, `options` TEXT, `options_names` TEXT, `options_acceptability` TEXT, `sub_criteria` TEXT, PRIMARY KEY(`id`, `set_id`))")


                // Move fitan photos and their thumbnails into the fitan media folder
                var files = emptyList<FileInfo>()
                // Every row is read into a list before any update runs, so the updates below never
                // touch a table with an open cursor. UNION also drops rows that match both owner
                // sets.
                db.query("select * from file where file_owner in (select fitan_id from fitan) union\n" +
                                "                    select * from file where file_owner in (select fitan_dict_id from fitan_dict)").use { cursor ->
                    files = generateSequence { cursor.fileRowsFrom() }.toList()
                }
                // The target folder must exist first, or each rename into it fails.
                File(MediaFile.fullMediaPath("fitan")).mkdirs()
                // Holds only the latest failure, so one bad file does not stop the loop or fail
                // the migration; only the last exception is reported.
                var error: Exception? = null
                for (file in files) {
                    val path = file.localPath
                    val f = File(path)
                    // Thumbnail names come from the original path, with sizes 100 and 480, so they
                    // are worked out before the original file is moved.
                    val thumbPath = ImageUtil.getThumbFileName(path, 100)
                    val thumbFile = File(thumbPath)
                    val thumbBigPath = ImageUtil.getThumbFileName(path, 480)
                    val thumbBigFile = File(thumbBigPath)
                    try {
                        if (f.exists()) {
                            f.renameTo(File(MediaFile.fullMediaPath("fitan"), f.name))
                        }
                        if (thumbFile.exists()) {
                            thumbFile.renameTo(File(MediaFile.fullMediaPath("fitan"), thumbFile.name))
                        }
                        if (thumbBigFile.exists()) {
                            thumbBigFile.renameTo(File(MediaFile.fullMediaPath("fitan"), thumbBigFile.name))
                        }

                        // The new path is the fitan folder plus the old file name, which is where
                        // the rename above puts the file.
                        db.execSQL("update file set file_local_path = ? where file_id = ?",
                            arrayOf<Any?>(File(MediaFile.fullMediaPath("fitan"), f.name).absolutePath, file.id))
                    } catch (e: Exception) {
                        error = e
                    }
                }
                error?.apply {
                    printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(this)
                }

                // Move write-off photos into the writeoff media folder
                var files2 = emptyList<FileInfo>()
                // Same read-first pattern as the fitan step; write-off files have no thumbnails to
                // move.
                db.query("select * from file where file_owner in (select id from writeoff_combination_resource)\n" +
                        "                        union select * from file where file_owner in (select id from writeoff_consumption)").use { cursor2 ->
                    files2 = generateSequence { cursor2.writeoffRowsFrom() }.toList()
                }
                File(MediaFile.fullMediaPath("writeoff")).mkdirs()
                for (file in files2) {
                    val path = file.localPath
                    val f = File(path)
                    try {
                        if (f.exists()) {
                            f.renameTo(File(MediaFile.fullMediaPath("writeoff"), f.name))
                        }
                        // Points the row at the writeoff folder under the file's old name.
                        db.execSQL("update file set file_local_path = ? where file_id = ?",
                            arrayOf<Any?>(File(MediaFile.fullMediaPath("writeoff"), f.name).absolutePath, file.id))
                    } catch (e: Exception) {
                        // Shares the variable with the fitan loop, so the check below sees a
                        // failure from either loop.
                        error = e
                    }
                }
                error?.apply {
                    printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(this)
                }


                // Called with "croprotation", the table rebuilt above.
                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr("croprotation"))

            }
        }

        private val MIGRATION_201_202 = object : Migration(201, 202) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 201 -> 202")
                // Dropping cropfield and cropfield_fast discards all field rows, so a resync is
                // requested again.
                DbHelper.needResync = true
                db.execSQL("DROP TABLE IF EXISTS `cropfield`")
                db.execSQL("DROP TABLE IF EXISTS `cropfield_fast`")
                // No IF EXISTS here, so this fails unless the view is present; it relies on the
                // 200 -> 201 step having created it.
                db.execSQL("DROP VIEW `view_cropfieldWithStyleSimple`")

                db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield` (`cropfield_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `feature_id` TEXT NOT NULL, `cropfield_name` TEXT NOT NULL, `cropfield_square` REAL, `cropfield_fact_square` REAL, `cropfield_date_sowing` TEXT, `cropfield_date_sowing_end` TEXT, `cropfield_date_harvesting_start` TEXT, `cropfield_date_harvesting` TEXT, `culture_id` TEXT NOT NULL, `variety_id` TEXT NOT NULL, `cropfield_index_ndvi` REAL NOT NULL, `cropfield_shape` TEXT NOT NULL, `cropfield_shape_color` INTEGER, `cropfield_aho_points` TEXT NOT NULL, `cropfield_layer_id` TEXT NOT NULL, `cropfield_productivity` REAL NOT NULL, `cropfield_fact_productivity` REAL NOT NULL, `cropfield_region_id` INTEGER, `cropfield_center_point` TEXT, `cropfield_boundaries` TEXT, `cropfield_is_new` TEXT, `cropfield_is_edit` TEXT, `seed_id` TEXT, `fixed_id` TEXT NOT NULL, `current` INTEGER NOT NULL, `cut_rate` REAL, PRIMARY KEY(`cropfield_id`))")


                db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield_fast` (`cropfield_id` TEXT NOT NULL, `feature_id` TEXT, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `cropfield_layer_id` TEXT, `current` INTEGER NOT NULL, `cropfield_binary` BLOB NOT NULL, PRIMARY KEY(`cropfield_id`))")

                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id ")

                // Called with "cropfield", the table rebuilt above.
                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr("cropfield"))
            }
        }

        private val MIGRATION_202_203 = object : Migration(202, 203) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 202 -> 203")
                // Cached weather rows are discarded; unlike the two earlier steps, this one does
                // not request a resync.
                db.execSQL("DROP TABLE IF EXISTS `meteo`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `meteo` (`feature_id` TEXT NOT NULL, `sync_time` TEXT NOT NULL, `current` TEXT NOT NULL, `forecast` TEXT NOT NULL, `hourly` TEXT NOT NULL, PRIMARY KEY(`feature_id`))")

                db.execSQL("DROP TABLE IF EXISTS `meteo_images`")
                // Image content is keyed by its link, so one link keeps one stored image.
                db.execSQL("CREATE TABLE IF NOT EXISTS `meteo_images` (`meteo_image_link` TEXT NOT NULL, `meteo_image_content` BLOB NOT NULL, PRIMARY KEY(`meteo_image_link`))")
            }
        }
    }

}

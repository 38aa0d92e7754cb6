package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.beltarel.agrohistory.util.U

/**
 * The companion holds the chain of steps from schema 149 up to 165. Each step moves exactly one
 * version.
 */
abstract class AppDb : RoomDatabase() {

    companion object {

        private val MIGRATION_149_150 = object : Migration(149, 150) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 149 -> 150")
                DbHelper.needResync = true

                // The columnExists guard lets this step run on a schema that already has the
                // column without ALTER TABLE failing on a duplicate.
                if (!columnExists(db, T.agroper_suboperations, F.quality_control)) {
                    db.execSQL("ALTER TABLE agroper_suboperations ADD COLUMN quality_control INTEGER DEFAULT NULL")
                }
            }
        }

        private val MIGRATION_150_151 = object : Migration(150, 151) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 150 -> 151")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.tool)
            }
        }

        private val MIGRATION_151_152 = object : Migration(151, 152) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 151 -> 152")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.agroper)
                fullyUpdateTable(db, T.agroper_suboperations)
                fullyUpdateTable(db, T.suboperation_fertilizer)
                fullyUpdateTable(db, T.suboperation_soil_protection)

                // These views read columns of the tables rebuilt just above, so they are created
                // after them. CREATE VIEW has no IF NOT EXISTS and fails if the view is already
                // there.
                db.execSQL("CREATE VIEW `view_FertilizerFull` AS select f.*, d.dir_name, s.suboperation_square from suboperation_fertilizer f left join directory d on f.dir_id = d.dir_id left join agroper_suboperations s on f.suboperation_id = s.suboperation_id")
                db.execSQL("CREATE VIEW `view_SoilProtectionFull` AS select p.*, d.dir_name, s.suboperation_square from suboperation_soil_protection p left join directory d on p.dir_id = d.dir_id left join agroper_suboperations s on p.suboperation_id = s.suboperation_id")

                // Dropping and recreating dict discards every row it held.
                dropTable(db, T.dict)
                createTable(db, T.dict)

                // One statement is reused, with a different object name bound to its argument on
                // each run. The modified_info entries for these dictionary names are removed
                // together with the emptied dict table.
                val clean_modified_info_request = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(clean_modified_info_request, U.arrStr("dict_treatments_soil"))
                db.execSQL(clean_modified_info_request, U.arrStr("dict_crops"))
                db.execSQL(clean_modified_info_request, U.arrStr("dict_fertilizers"))
                db.execSQL(clean_modified_info_request, U.arrStr("dict_soil_protection"))
                db.execSQL(clean_modified_info_request, U.arrStr("dict_disease"))
                db.execSQL(clean_modified_info_request, U.arrStr("dict_vermin"))
                db.execSQL(clean_modified_info_request, U.arrStr("dict_weed"))
            }
        }

        private val MIGRATION_152_153 = object : Migration(152, 153) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 152 -> 153")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.agroper)
                fullyUpdateTable(db, T.fitan)

                fullyUpdateTable(db, T.culture)
            }
        }

        private val MIGRATION_153_154 = object : Migration(153, 154) {
            override fun migrate(db: SupportSQLiteDatabase) {

                // Nothing changes, but Room needs a step for every version pair to reach 155
                // without a gap.
                Log.i(AppDb::class.simpleName, "Empty migration 153 -> 154")
            }
        }

        private val MIGRATION_154_155 = object : Migration(154, 155) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 154 -> 155")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.fitan)
                fullyUpdateTable(db, T.fitan_dict)
            }
        }

        private val MIGRATION_155_156 = object : Migration(155, 156) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 155 -> 156")
                DbHelper.needResync = true

                if (!columnExists(db, T.fitan, F.fitan_danger_rate)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_danger_rate INTEGER")
                }
                if (!columnExists(db, T.fitan, F.fitan_scale_bbch)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_scale_bbch INTEGER")
                }
            }
        }

        private val MIGRATION_156_157 = object : Migration(156, 157) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 156 -> 157")
                DbHelper.needResync = true

                // Every row of cropfield_fast is discarded.
                dropTable(db, T.cropfield_fast)
                createTable(db, T.cropfield_fast)
            }
        }

        private val MIGRATION_157_158 = object : Migration(157, 158) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 157 -> 158")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.tool)
                fullyUpdateTable(db, T.seed)

                fullyUpdateTable(db, T.agroper)

                // Both tables are dropped first and created afterwards, so their old rows are
                // lost.
                dropTable(db, T.suboperation_fertilizer)
                dropTable(db, T.suboperation_soil_protection)

                createTable(db, T.suboperation_fertilizer)
                createTable(db, T.suboperation_soil_protection)

                // These two tables are created without a drop beforehand.
                createTable(db, T.fertilizer)
                createTable(db, T.soil_protection)

            }
        }

        private val MIGRATION_158_159 = object : Migration(158, 159) {
            override fun migrate(db: SupportSQLiteDatabase) {

                // Unlike most steps here, this one rewrites rows in place and leaves
                // DbHelper.needResync as it is.
                Log.i(AppDb::class.simpleName, "Migration 158 -> 159")

                val q = SQLG.select(T.fitan, arrayOf(F.fitan_id, F.fitan_image_id), arrayOf<IField>())
                val fitans = db.query(q).use { cursor ->

                    val result = ArrayList<Pair<String, String>>()
                    // The cursor starts before the first row, so each moveToNext lands on the next
                    // row. An empty fitan table yields an empty list. Columns 0 and 1 follow the
                    // order of the select: fitan_id, then fitan_image_id.
                    repeat(cursor.count) {
                        cursor.moveToNext()
                        result.add(Pair(cursor.getString(0), cursor.getString(1)))
                    }
                    Log.i(AppDb::class.simpleName, "Migration 158 -> 159: found ${cursor.count} fitans")
                    return@use result
                }

                // fitans whose image id points straight at one image get an image list holding that image
                val singleImageFitans = fitans.filter {
                    val hasImage = db.query("select image_id from image where image_id = ?", arrayOf(it.second)).use { it.count }
                    // Only an exact match of one row counts. A fitan whose id matches no image row
                    // is left unchanged.
                    hasImage == 1
                }
                Log.i(AppDb::class.simpleName, "Migration 158 -> 159: found ${singleImageFitans.size} fitans with single image")

                singleImageFitans.forEach {
                    // The new GUID becomes the list id. The old image id stays as the row's
                    // fitan_image_id, so the image itself is not touched. The insert runs before
                    // the update because it.second still holds the old id, while the fitan row
                    // loses it once updated.
                    val newFitanImageId = U.generateNewGUID()
                    db.execSQL("""insert into fitan_image (fitan_image_list_id, fitan_image_id, fitan_id) 
                        values(?, ?, ?)""", arrayOf(newFitanImageId, it.second, it.first))

                    // After this the fitan's image id points at the list row, not at an image.
                    // Running this step twice would wrap an already converted fitan only if its
                    // list id also matched an image_id.
                    db.execSQL("update fitan set fitan_image_id=? where fitan_id=?", arrayOf(newFitanImageId, it.first))
                    Log.i(AppDb::class.simpleName, "Migration 158 -> 159: updated fitan ${it.first}, changed image_id: ${it.second} -> $newFitanImageId")
                }
            }
        }

        private val MIGRATION_159_160 = object : Migration(159, 160) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 159 -> 160")
                DbHelper.needResync = true

                createTable(db, T.fitan_task)

                if (!columnExists(db, T.fitan, F.task_id)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN task_id TEXT DEFAULT NULL")
                }
            }
        }

        private val MIGRATION_160_161 = object : Migration(160, 161) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 160 -> 161")

                createTable(db, T.user_rights)
            }
        }

        private val MIGRATION_161_162 = object : Migration(161, 162) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 161 -> 162")

                if (!columnExists(db, T.fitan, F.fitan_is_edit)) {
                    // SQLite refuses to add a NOT NULL column without a non-null default. Existing
                    // rows get '0'.
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_is_edit TEXT NOT NULL DEFAULT ('0')")
                }
                db.execSQL("ALTER TABLE fitan_image ADD COLUMN fitan_image_status INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_162_163 = object : Migration(162, 163) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 162 -> 163")

                if (!columnExists(db, T.fitan, F.fitan_type)) {
                    // Existing rows get fitan_type 0, because a NOT NULL column needs a default
                    // when added.
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_type INTEGER NOT NULL DEFAULT 0")
                }
                if (!columnExists(db, T.fitan, F.fitan_garden_field)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_garden_field TEXT DEFAULT NULL")
                }
                if (!columnExists(db, T.fitan, F.fitan_row)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_row INTEGER DEFAULT NULL")
                }
                if (!columnExists(db, T.fitan, F.fitan_trees_count)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_trees_count INTEGER DEFAULT NULL")
                }

                if (!columnExists(db, T.fitan, F.fitan_fruit_diameter)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_fruit_diameter INTEGER DEFAULT NULL")
                }

                if (!columnExists(db, T.fitan, F.fitan_fruit_weight)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_fruit_weight REAL DEFAULT NULL")
                }

                if (!columnExists(db, T.fitan, F.fitan_fruits_count)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_fruits_count INTEGER DEFAULT NULL")
                }

                if (!columnExists(db, T.fitan, F.fitan_scab_degree)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_scab_degree INTEGER DEFAULT NULL")
                }

                if (!columnExists(db, T.fitan, F.fitan_powdery_mildew_degree)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_powdery_mildew_degree INTEGER DEFAULT NULL")
                }

                if (!columnExists(db, T.fitan, F.fitan_mites_count)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_mites_count INTEGER DEFAULT NULL")
                }

                if (!columnExists(db, T.fitan, F.fitan_codling_moth_degree)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_codling_moth_degree INTEGER DEFAULT NULL")
                }

                if (!columnExists(db, T.fitan, F.fitan_blossom_rate)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_blossom_rate INTEGER DEFAULT NULL")
                }
            }
        }

        private val MIGRATION_163_164 = object : Migration(163, 164) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 163 -> 164")

                // SQLite cannot alter a view, so it is dropped and created again. DROP VIEW
                // without IF EXISTS requires the view to be present at version 163.
                db.execSQL("DROP VIEW `view_cropfieldWithStyleSimple`")

                db.execSQL(
                    "CREATE VIEW `view_cropfieldWithStyleSimple` AS " +
                    "select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, " +
                        "a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, " +
                        "b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width," +
                        " b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, " +
                        "c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, " +
                        "a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active," +
                        " b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted " +
                    "from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and " +
                        "(b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') " +
                    "left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id " +
                    "left join variety d on d.variety_id = a.variety_id " +
                    "left join seed e on e.seed_id = a.seed_id " +
                    "left join cluster f on f.id = c.cluster_id " +
                    "left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id ")
            }
        }

        private val MIGRATION_164_165 = object : Migration(164, 165) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 164 -> 165")

                if (!columnExists(db, T.fitan, F.fitan_kind)) {
                    // Existing rows get fitan_kind 0.
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_kind INTEGER NOT NULL DEFAULT 0")
                }
            }
        }
    }

}

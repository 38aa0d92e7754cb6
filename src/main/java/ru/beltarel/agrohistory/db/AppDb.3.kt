package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.beltarel.agrohistory.util.U

/**
 * Room database whose companion holds the schema migrations. Each one covers exactly one version
 * step, from 165 -> 166 up to 175 -> 176.
 */
abstract class AppDb : RoomDatabase() {

    companion object {

        /**
         * Rebuilds fitan through a backup table. The rename, create and copy must run in this
         * order, and the backup is dropped only after its rows are copied.
         */
        private val MIGRATION_165_166: Migration =
            object : Migration(165, 166) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 165 -> 166"
                    )
                    db.execSQL(
                            "ALTER TABLE " + T.fitan + " RENAME TO fitan_bkp"
                    )
                    // The old column count chooses the optional groups below. 42 means base
                    // columns only, 44 adds sync_status and sync_error, and 48 also adds the four
                    // soil and wind columns. A count of 48 passes both checks, so the sync pair
                    // always comes before the soil group.
                    var columnCount = 0
                    // Only the cursor's column count is read, and use closes the cursor.
                    db
                        .query("SELECT * FROM fitan_bkp LIMIT 1")
                        .use { c -> columnCount = c.columnCount }
                    // The sync and soil columns are kept only if the old table already had them
                    db.execSQL(
                            "CREATE TABLE \"fitan\" (\n" +
                            "                        \"fitan_id\"\ttext NOT NULL,\n" +
                            "                        \"user_id\"\ttext NOT NULL,\n" +
                            "                        \"year\"\tinteger NOT NULL,\n" +
                            "                        \"feature_id\"\ttext,\n" +
                            "                        \"fitan_user\"\ttext,\n" +
                            "                        \"fitan_dt\"\ttext,\n" +
                            "                        \"fitan_point_id\"\ttext,\n" +
                            "                        \"fitan_coordinates\"\ttext,\n" +
                            "                        \"fitan_image_id\"\ttext,\n" +
                            "                        \"fitan_state\"\ttext,\n" +
                            "                        \"fitan_stage\"\ttext,\n" +
                            "                        \"fitan_scale\"\tinteger,\n" +
                            "                        \"fitan_thickness\"\treal,\n" +
                            "                        \"fitan_length\"\treal,\n" +
                            "                        \"fitan_ndvi\"\treal,\n" +
                            "                        \"fitan_ntester\"\treal,\n" +
                            "                        \"fitan_depth_of_setting\"\tinteger,\n" +
                            "                        \"fitan_count_plants_sqm\"\tinteger,\n" +
                            "                        \"fitan_count_plants_runm\"\tinteger,\n" +
                            "                        \"fitan_count_productive_stalk_sqm\"\tinteger,\n" +
                            "                        \"fitan_count_productive_stalk_runm\"\tinteger,\n" +
                            "                        \"fitan_modified_id\"\tinteger,\n" +
                            "                        \"fitan_is_delete\"\ttext,\n" +
                            "                        \"fitan_is_new\"\ttext,\n" +
                            "                        \"fitan_comment\"\ttext,\n" +
                            "                        \"fitan_danger_rate\"\tinteger,\n" +
                            "                        \"fitan_scale_bbch\"\tinteger,\n" +
                            "                        \"task_id\"\ttext,\n" +
                            "                        \"fitan_is_edit\"\tinteger NOT NULL DEFAULT 0,\n" +
                            "                        \"fitan_type\"\tinteger NOT NULL DEFAULT 0,\n" +
                            "                        \"fitan_garden_field\"\ttext,\n" +
                            "                        \"fitan_row\"\tinteger,\n" +
                            "                        \"fitan_trees_count\"\tinteger,\n" +
                            "                        \"fitan_fruit_diameter\"\tinteger,\n" +
                            "                        \"fitan_fruit_weight\"\treal,\n" +
                            "                        \"fitan_fruits_count\"\tinteger,\n" +
                            "                        \"fitan_scab_degree\"\tinteger,\n" +
                            "                        \"fitan_powdery_mildew_degree\"\tinteger,\n" +
                            "                        \"fitan_mites_count\"\tinteger,\n" +
                            "                        \"fitan_codling_moth_degree\"\tinteger,\n" +
                            "                        \"fitan_blossom_rate\"\tinteger,\n" +
                            "                        \"fitan_kind\"\tinteger NOT NULL DEFAULT 0, \n" +
                            "                        " + (if (columnCount >= 44)
                                    " \"sync_status\" INTEGER NOT NULL DEFAULT 0,\n" +
                                    "                                         \"sync_error\" TEXT DEFAULT NULL, "
                                    else "") +
                            " " + (if (columnCount >= 48)
                                    " \"fitan_soil_moisture\" REAL DEFAULT NULL,\n" +
                                    "                        \"fitan_soil_temperature\" REAL DEFAULT NULL,\n" +
                                    "                        \"fitan_wind_speed\" INTEGER DEFAULT NULL,\n" +
                                    "                        \"fitan_tillage_depth\" REAL DEFAULT NULL, "
                                    else "") +
                            " CONSTRAINT \"fitan_pk\" PRIMARY KEY(\"fitan_id\",\"user_id\",\"year\"))"
                    )
                    // SELECT * copies by position, not by name. The new table has 42 base columns,
                    // 44 with the sync pair and 48 with the soil group as well. It lines up with
                    // fitan_bkp only when the old table had 42, 44 or 48 columns in this order.
                    // Any other count makes this insert fail.
                    db.execSQL(
                            "INSERT INTO " + T.fitan + " SELECT * FROM fitan_bkp"
                    )
                    db.execSQL("DROP TABLE fitan_bkp")
                }
            }

        private val MIGRATION_166_167: Migration =
            object : Migration(166, 167) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 166 -> 167"
                    )
                    // Guarded because 165 -> 166 keeps sync_status and sync_error when the old
                    // table had them, and ADD COLUMN fails on a name that already exists.
                    if (!columnExists(
                                db,
                                T.fitan,
                                F.sync_status
                        )
                    ) {
                        db.execSQL(
                                "ALTER TABLE fitan ADD COLUMN sync_status INTEGER NOT NULL DEFAULT 0"
                        )
                    }
                    if (!columnExists(
                                db,
                                T.fitan,
                                F.sync_error
                        )
                    ) {
                        db.execSQL(
                                "ALTER TABLE fitan ADD COLUMN sync_error TEXT DEFAULT NULL"
                        )
                    }
                    // Order matters because each update overwrites the one before. A row flagged
                    // both new and deleted ends with 4, so delete wins over edit and edit wins
                    // over new. Rows with none of these flags keep their current value, which is 0
                    // when the column was just added.
                    db.execSQL(
                            "UPDATE fitan set sync_status = 1 where fitan_is_new = 1"
                    )
                    db.execSQL(
                            "UPDATE fitan set sync_status = 2 where fitan_is_edit = 1"
                    )
                    db.execSQL(
                            "UPDATE fitan set sync_status = 4 where fitan_is_delete = 1"
                    )
                }
            }

        private val MIGRATION_167_168: Migration =
            object : Migration(167, 168) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 167 -> 168"
                    )
                    // Same guard. After 165 -> 166 on a 48-column table, these four columns
                    // already exist.
                    if (!columnExists(
                                db,
                                T.fitan,
                                F.fitan_soil_moisture
                        )
                    ) {
                        db.execSQL(
                                "ALTER TABLE fitan ADD COLUMN fitan_soil_moisture REAL DEFAULT NULL"
                        )
                    }
                    if (!columnExists(
                                db,
                                T.fitan,
                                F.fitan_soil_temperature
                        )
                    ) {
                        db.execSQL(
                                "ALTER TABLE fitan ADD COLUMN fitan_soil_temperature REAL DEFAULT NULL"
                        )
                    }
                    if (!columnExists(
                                db,
                                T.fitan,
                                F.fitan_wind_speed
                        )
                    ) {
                        db.execSQL(
                                "ALTER TABLE fitan ADD COLUMN fitan_wind_speed INTEGER DEFAULT NULL"
                        )
                    }
                    if (!columnExists(
                                db,
                                T.fitan,
                                F.fitan_tillage_depth
                        )
                    ) {
                        db.execSQL(
                                "ALTER TABLE fitan ADD COLUMN fitan_tillage_depth REAL DEFAULT NULL"
                        )
                    }
                }
            }

        private val MIGRATION_168_169: Migration =
            object : Migration(168, 169) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 168 -> 169"
                    )
                    DbHelper.needResync = true
                    // dict is rebuilt empty, and none of its rows carry over.
                    dropTable(db, T.dict)
                    createTable(db, T.dict)
                    // The same SQLG.delete statement runs once for each dictionary name below,
                    // with that name as its only parameter.
                    val sqlDeleteMI = SQLG.delete(
                        T.modified_info,
                        F.modified_info_object
                    )
                    var params = U.arrStr(
                            "dict_treatments_soil"
                    )
                    db.execSQL(sqlDeleteMI, params)
                    params = U.arrStr(
                            "dict_crops"
                    )
                    db.execSQL(sqlDeleteMI, params)
                    params = U.arrStr(
                            "dict_fertilizers"
                    )
                    db.execSQL(sqlDeleteMI, params)
                    params = U.arrStr(
                            "dict_soil_protection"
                    )
                    db.execSQL(sqlDeleteMI, params)
                    params = U.arrStr(
                            "dict_disease"
                    )
                    db.execSQL(sqlDeleteMI, params)
                    params = U.arrStr(
                            "dict_vermin"
                    )
                    db.execSQL(sqlDeleteMI, params)
                    params = U.arrStr(
                            "dict_weed"
                    )
                    db.execSQL(sqlDeleteMI, params)
                }
            }

        private val MIGRATION_169_170: Migration =
            object : Migration(169, 170) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 169 -> 170"
                    )
                    DbHelper.needResync = true
                    // Same work as 173 -> 174: cadaster is fully updated and needResync is raised.
                    fullyUpdateTable(
                            db,
                            T.cadaster
                    )
                }
            }

        private val MIGRATION_170_171: Migration =
            object : Migration(170, 171) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 170 -> 171"
                    )
                    // Guarded so this step also passes on an app_user table that already has the
                    // column, since ADD COLUMN fails on a duplicate name.
                    if (!columnExists(
                                db,
                                T.app_user,
                                F.disable_photo_from_gallery
                        )
                    ) {
                        db.execSQL(
                                "ALTER TABLE app_user ADD COLUMN disable_photo_from_gallery INTEGER NOT NULL DEFAULT 0"
                        )
                    }
                }
            }

        private val MIGRATION_171_172: Migration =
            object : Migration(171, 172) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 171 -> 172"
                    )
                    createTable(db, T.custom_map_layer)
                }
            }

        private val MIGRATION_172_173: Migration =
            object : Migration(172, 173) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 172 -> 173"
                    )
                    // IF EXISTS lets the step pass on databases that never had trek. track takes
                    // its place.
                    db.execSQL("DROP TABLE IF EXISTS trek")
                    createTable(db, T.track)
                }
            }

        private val MIGRATION_173_174: Migration =
            object : Migration(173, 174) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 173 -> 174"
                    )
                    DbHelper.needResync = true
                    fullyUpdateTable(
                            db,
                            T.cadaster
                    )
                }
            }

        private val MIGRATION_174_175: Migration =
            object : Migration(174, 175) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 174 -> 175"
                    )
                    DbHelper.needResync = true
                    // IF NOT EXISTS keeps the step from failing when file is already present. The
                    // insert below then replaces rows that share a key.
                    db.execSQL(
                                                 "CREATE TABLE IF NOT EXISTS \"file\" (\n" +
                                                 "\t                                    \"file_id\"\tTEXT NOT NULL,\n" +
                                                 "\t                                    \"file_owner\"\tTEXT NOT NULL DEFAULT '00000000-0000-0000-0000-000000000000',\n" +
                                                 "\t                                    \"file_local_path\"\tTEXT NOT NULL,\n" +
                                                 "                                        \"file_remote_path\"\tTEXT,\n" +
                                                 "                                        \"file_status\"\tINTEGER NOT NULL DEFAULT 2,\n" +
                                                 "                                        \"file_description\"\tTEXT,\n" +
                                                 "                                        \"file_size\"\tINTEGER NOT NULL DEFAULT -1,\n" +
                                                 "                                        \"file_hash\"\tTEXT,\n" +
                                                 "                                        PRIMARY KEY(\"file_id\",\"file_owner\"))"
                    )
                    // Every image becomes a file row, one per fitan that links it, because the key
                    // is file_id plus file_owner. An image linked from two fitan rows gives two
                    // rows. An unlinked image gets NULL owner and status from the join. Under OR
                    // REPLACE, SQLite swaps a NULL in a NOT NULL column for that column's default,
                    // so such rows take the default owner and status 2 instead of failing.
                    db.execSQL(
                                                 "insert or replace into file select " +
                                                 "\ti.image_id as file_id,\n" +
                                                 "                                        fi.fitan_id as file_owner,\n" +
                                                 "                                        i.image_uri as file_local_path,\n" +
                                                 "                                        null as file_remote_path,\n" +
                                                 "                                        fi.fitan_image_status as file_status,\n" +
                                                 "                                        i.image_description as file_description,\n" +
                                                 "                                        -1 as file_size,\n" +
                                                 "                                        null as file_hash\n" +
                                                 "                                        from image i\n" +
                                                 "                                        left join fitan_image fi\n" +
                                                 "                                        on i.image_id == fi.fitan_image_id"
                    )
                    // Dropped only after the copy above, which reads both tables.
                    db.execSQL("DROP TABLE fitan_image")
                    db.execSQL("DROP TABLE image")
                    val sqlDeleteMI = SQLG.delete(
                        T.modified_info,
                        F.modified_info_object
                    )
                    // modified_info loses its entry for fitan, in the same way as the dictionary
                    // names in 168 -> 169.
                    val params =
                        U.arrStr(T.fitan.toString())
                    db.execSQL(sqlDeleteMI, params)
                }
            }

        private val MIGRATION_175_176: Migration =
            object : Migration(175, 176) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 175 -> 176"
                    )
                    DbHelper.needResync = true
                    // Old tables are renamed rather than dropped, so their rows can be copied into
                    // the tables createTable builds.
                    db.execSQL(
                                                 "alter table " + T.culture + " rename to culture_old"
                    )
                    db.execSQL(
                                                 "alter table " + T.culture_stage + " rename to culture_stage_old"
                    )
                    createTable(db, T.culture)
                    // select * copies by position, so the new culture table must keep the old
                    // column count and order. OR REPLACE lets a duplicate key overwrite instead of
                    // aborting the step.
                    db.execSQL("insert or replace into " + T.culture + " select * from culture_old")
                    createTable(db, T.culture_stage)
                    // Stages whose culture is not in the new culture table are left behind in
                    // culture_stage_old and dropped with it.
                    db.execSQL("insert into " + T.culture_stage + " select * from culture_stage_old s \n" +
                                                 "                    where exists (select 1 from " + T.culture + " c where c.culture_id = s.culture_id)")
                    // fitan is rebuilt after culture_stage, because the copy below checks its
                    // stages against the new culture_stage.
                    db.execSQL("alter table " + T.fitan + " rename to fitan_old")
                    createTable(db, T.fitan)
                    // The insert names no target columns, so the select list from
                    // columnsNames(T.fitan) must follow the order of the new fitan table. Rows
                    // whose stage still exists in culture_stage, or that have no stage, are copied
                    // here first.
                    db.execSQL("insert into " + T.fitan + " select " + columnsNames(T.fitan) + " from fitan_old f \n" +
                                                 "                    where exists (select 1 from " + T.culture_stage + " s where s.culture_stage_id = f.fitan_stage or f.fitan_stage is null)")
                    // Must use exactly the same condition as the insert above. It removes the rows
                    // already copied and leaves only those whose stage is gone from culture_stage.
                    // Copying a row twice would collide on the fitan key.
                    db.execSQL("delete from fitan_old \n" +
                                                 "                    where exists (select 1 from " + T.culture_stage + " s where s.culture_stage_id = fitan_stage or fitan_stage is null)")
                    // The leftover rows keep their data but lose the stage link, so the step drops
                    // no fitan row. For example, 10 old rows with 2 dangling stages give 8 rows
                    // copied unchanged and 2 copied with a null stage.
                    db.execSQL("update fitan_old set fitan_stage = null")
                    db.execSQL("insert into " + T.fitan + " select " + columnsNames(T.fitan) + " from fitan_old")
                    // Old tables are dropped only after every copy that reads them.
                    db.execSQL("drop table fitan_old")
                    db.execSQL("drop table culture_stage_old")
                    db.execSQL("drop table culture_old")
                    db.execSQL("DROP VIEW `view_cropfieldWithStyleSimple`")
                    // binding_layers is grouped by user_layer_id, so each field joins at most one
                    // layer row and appears once in the view. Cultures are matched by client as
                    // well as by id.
                    db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select " +
                                                 "a.cropfield_id, " +
                                                 "a.feature_id, " +
                                                 "a.fixed_id, " +
                                                 "a.cropfield_name, " +
                                                 "a.cropfield_square, " +
                                                 "cropfield_fact_square, " +
                                                 "a.cropfield_date_sowing, " +
                                                 "a.cropfield_date_sowing_end, " +
                                                 "a.cropfield_date_harvesting_start," +
                                                 "a.cropfield_date_harvesting, " +
                                                 "a.client_id, " +
                                                 "a.year, " +
                                                 "a.cropfield_layer_id, " +
                                                 "b.culture_name, " +
                                                 "b.culture_style_area_color, " +
                                                 "b.culture_style_line_color, " +
                                                 "b.culture_style_line_width, " +
                                                 "b.culture_style_line_style, " +
                                                 "b.culture_style_area_style, " +
                                                 "b.culture_style_area_transparent, " +
                                                 "c.user_layer_name as layer_name, " +
                                                 "d.variety_name, " +
                                                 "e.seed_reproduction, " +
                                                 "f.name as cluster_name, " +
                                                 "g.name as region_name, " +
                                                 "a.cut_rate, " +
                                                 "a.culture_id, " +
                                                 "a.fact_productivity_from_weighing, " +
                                                 "a.current, " +
                                                 "a.is_deleted, " +
                                                 "a.is_not_active, " +
                                                 "b.is_deleted as c_is_deleted, " +
                                                 "d.is_deleted as v_is_deleted " +
                                                 "from cropfield a " +
                                                 "left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') " +
                                                 "left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id " +
                                                 "left join variety d on d.variety_id = a.variety_id " +
                                                 "left join seed e on e.seed_id = a.seed_id " +
                                                 "left join cluster f on f.id = c.cluster_id " +
                                                 "left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id ")
                    // cropfield_fast is rebuilt, and its rows are not kept.
                    dropTable(db, T.cropfield_fast)
                    createTable(db, T.cropfield_fast)
                    val sqlDeleteMI = SQLG.delete(
                        T.modified_info,
                        F.modified_info_object
                    )
                    // modified_info loses its entry for culture, since culture was rebuilt above.
                    val params =
                        U.arrStr(T.culture.toString())
                    db.execSQL(sqlDeleteMI, params)
                }
            }
    }
}

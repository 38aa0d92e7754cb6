package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.beltarel.agrohistory.util.U

/**
 * Room database whose companion holds the schema steps. Each Migration(from, to) logs its range
 * and, except for 147 -> 148, sets DbHelper.needResync.
 */
abstract class AppDb : RoomDatabase() {
    companion object {
        private var instance: AppDb? = null

        /**
         * Starts at version 1 and jumps straight to 121, rebuilding every table listed in T rather
         * than altering anything.
         */
        private val MIGRATION_1_121: Migration = object : Migration(1, 121) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration ? -> 121")
                DbHelper.needResync = true

                // Two passes, so every table is dropped before any table is created.
                with(T.values()) {
                    forEach { dropTable(db, it) }
                    forEach { createTable(db, it) }
                }
            }
        }

        private val MIGRATION_121_122: Migration = object : Migration(121, 122) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 121 -> 122")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.cropfield)
            }
        }

        private val MIGRATION_122_123: Migration = object : Migration(122, 123) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 122 -> 123")
                DbHelper.needResync = true

                dropTable(db, T.modified_info)
                createTable(db, T.modified_info)
            }
        }

        private val MIGRATION_123_124: Migration = object : Migration(123, 124) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 123 -> 124")
                DbHelper.needResync = true

                // SQLite rejects ADD COLUMN for a column that already exists, so the guard lets
                // this step pass on a database that has check_gps already.
                if (!columnExists(db, T.app_user, F.check_gps)) {
                    // SQLite needs a non-null default when adding a NOT NULL column; existing rows
                    // get 0.
                    db.execSQL("""ALTER TABLE app_user ADD COLUMN check_gps INTEGER NOT NULL DEFAULT 0""")
                }
            }
        }

        private val MIGRATION_124_125: Migration = object : Migration(124, 125) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 124 -> 125")
                DbHelper.needResync = true

                // Both agroper tables are dropped before either is created.
                dropTable(db, T.agroper)
                dropTable(db, T.agroper_suboperations)
                createTable(db, T.agroper)
                createTable(db, T.agroper_suboperations)
                // Removes the modified_info rows whose modified_info_object is the agroper table
                // name, since that table was just recreated.
                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr(T.agroper.toString()))
            }
        }

        private val MIGRATION_125_126: Migration = object : Migration(125, 126) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 125 -> 126")
                DbHelper.needResync = true

                // Nullable TEXT, so existing rows get NULL and no default is needed.
                db.execSQL("ALTER TABLE image ADD COLUMN image_description TEXT")
            }
        }

        private val MIGRATION_126_127: Migration = object : Migration(126, 127) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 126 -> 127")
                DbHelper.needResync = true

                // Each column is checked on its own, so a database that has only some of the three
                // columns still gets the rest.
                if (!columnExists(db, T.cropfield, F.cropfield_boundaries)) {
                    db.execSQL("ALTER TABLE cropfield ADD COLUMN cropfield_boundaries TEXT")
                }

                if (!columnExists(db, "apiimage", "apiimage_size")) {
                    // NOT NULL with default 0; existing rows read 0.
                    db.execSQL("ALTER TABLE apiimage ADD COLUMN apiimage_size INTEGER NOT NULL DEFAULT 0")
                }

                if (!columnExists(db, "apiimage", "user_layer_id")) {
                    // NOT NULL with an empty-string default for existing rows.
                    db.execSQL("ALTER TABLE apiimage ADD COLUMN user_layer_id TEXT NOT NULL DEFAULT ''")
                }
            }
        }

        private val MIGRATION_127_128: Migration = object : Migration(127, 128) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 127 -> 128")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.cropfield)
            }
        }

        private val MIGRATION_128_129: Migration = object : Migration(128, 129) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 128 -> 129")
                DbHelper.needResync = true

                dropTable(db, T.app_user)
                createTable(db, T.app_user)
            }
        }

        private val MIGRATION_129_130: Migration = object : Migration(129, 130) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 129 -> 130")
                // Only sets the flag; the schema is left as it is.
                DbHelper.needResync = true
            }
        }

        private val MIGRATION_130_131: Migration = object : Migration(130, 131) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 130 -> 131")
                DbHelper.needResync = true

                // cropfield_fast first appears here; 133 -> 134 and 139 -> 141 drop and recreate
                // it.
                createTable(db, T.cropfield_fast)
            }
        }

        private val MIGRATION_131_132: Migration = object : Migration(131, 132) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 131 -> 132")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.agroper)
            }
        }

        private val MIGRATION_132_133: Migration = object : Migration(132, 133) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 132 -> 133")
                DbHelper.needResync = true

                dropTable(db, T.all_users)
                createTable(db, T.all_users)
            }
        }

        private val MIGRATION_133_134: Migration = object : Migration(133, 134) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 133 -> 134")
                DbHelper.needResync = true

                dropTable(db, T.cropfield_fast)
                createTable(db, T.cropfield_fast)
            }
        }

        private val MIGRATION_134_135: Migration = object : Migration(134, 135) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 134 -> 135")
                DbHelper.needResync = true

                createTable(db, T.surroundings_cache)
                createTable(db, T.tiles_cache)
            }
        }

        private val MIGRATION_135_136: Migration = object : Migration(135, 136) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 135 -> 136")
                DbHelper.needResync = true

                // Same guard as check_gps: ADD COLUMN would fail on a column that is already
                // there.
                if (!columnExists(db, T.agroper_suboperations, F.suboperation_comment)) {
                    db.execSQL("""ALTER TABLE agroper_suboperations ADD COLUMN suboperation_comment TEXT""")
                }
            }
        }

        private val MIGRATION_136_137: Migration = object : Migration(136, 137) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 136 -> 137")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.croprotation)
            }
        }

        private val MIGRATION_137_138: Migration = object : Migration(137, 138) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 137 -> 138")
                DbHelper.needResync = true

                // Deletes the modified_info rows for 'culture', written here as a literal rather
                // than through SQLG.delete.
                db.execSQL("DELETE FROM modified_info WHERE modified_info_object = 'culture'")

                // Created before view_cropfieldWithStyleSimple, because that view selects from
                // this one. Neither CREATE uses IF NOT EXISTS, so this step expects both names to
                // be free.
                db.execSQL("CREATE VIEW `view_CultureWithColor` AS select a.culture_id, a.culture_name, a.culture_client, a.is_deleted, a.cubic_metre_mass, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent from culture a left join culture_style b on a.culture_style = b.culture_style_id")
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id ")
            }
        }

        private val MIGRATION_138_139: Migration = object : Migration(138, 139) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 138 -> 139")
                DbHelper.needResync = true

                // DROP VIEW has no IF EXISTS, so this step relies on the view made in 137 -> 138.
                db.execSQL("DROP VIEW `view_cropfieldWithStyleSimple`")
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id ")
            }
        }

        /**
         * The Migration arguments and the log both cover 139 -> 141 in a single step.
         */
        private val MIGRATION_140_141: Migration = object : Migration(139, 141) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 139 -> 141")
                DbHelper.needResync = true

                dropTable(db, T.cropfield_fast)
                createTable(db, T.cropfield_fast)
            }
        }

        private val MIGRATION_141_142: Migration = object : Migration(141, 142) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 141 -> 142")
                DbHelper.needResync = true

                // SQLite matches identifiers without regard to case, so view_cultureWithColor
                // resolves to view_CultureWithColor.
                db.execSQL("CREATE VIEW `view_CropRotationWithStyle` AS select a.*, b.* from croprotation a left join view_cultureWithColor b on a.culture_id = b.culture_id")
            }
        }

        private val MIGRATION_142_143: Migration = object : Migration(142, 143) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 142 -> 143")
                DbHelper.needResync = true

                // Deletes the modified_info rows whose object is the machine table name. 148 ->
                // 149 later runs fullyUpdateTable on machine.
                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr(T.machine.toString()))
            }
        }

        private val MIGRATION_143_144: Migration = object : Migration(143, 144) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 143 -> 144")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.croprotation)
            }
        }

        private val MIGRATION_144_145: Migration = object : Migration(144, 145) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 144 -> 145")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.culture)
            }
        }

        private val MIGRATION_145_146: Migration = object : Migration(145, 146) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 145 -> 146")
                DbHelper.needResync = true

                // Same drop and recreate as 138 -> 139; the drop again needs the view to exist.
                db.execSQL("DROP VIEW `view_cropfieldWithStyleSimple`")
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id ")
            }
        }

        private val MIGRATION_146_147: Migration = object : Migration(146, 147) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 146 -> 147")
                DbHelper.needResync = true

                // One index on (feature_id, apiimage_id) and one on apiimage_dt. Without IF NOT
                // EXISTS, each CREATE fails if an index of that name is already present.
                db.execSQL("CREATE INDEX idx_geotiff_single ON apiimage (feature_id, apiimage_id)")
                db.execSQL("CREATE INDEX idx_geotiff_date ON apiimage (apiimage_dt)")
            }
        }

        private val MIGRATION_147_148: Migration = object : Migration(147, 148) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // A no-op step that still gives Room a path from 147 to 148. It does not set
                // needResync.
                Log.i(AppDb::class.java.simpleName, "Empty migration 147 -> 148")
            }
        }

        private val MIGRATION_148_149: Migration = object : Migration(148, 149) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 148 -> 149")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.machine)
            }
        }


    }
}

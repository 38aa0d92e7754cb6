/*
 * Opens the app's Room database, one SQLite file per client of the signed-in user, and upgrades
 * older files one step at a time. getInstance builds the shared AppDb once and caches it in
 * INSTANCE until closeInstance or switchDb closes it; before the first build it moves a legacy
 * single-user file to the per-client name. Each Migration object rewrites the schema for one
 * version step, with raw SQL or through the helpers createTable, dropTable and fullyUpdateTable.
 * Many steps also delete modified_info rows of the objects they touch and raise
 * DbHelper.needResync. Room runs the registered steps in version order up to DbHelper.DB_VERSION.
 */
package ru.beltarel.agrohistory.db

import android.database.Cursor
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.obj.*
import ru.beltarel.agrohistory.obj.FileInfo
import ru.beltarel.agrohistory.obj.MediaFile
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.U.arrStr

/**
 * The version comes from DbHelper.DB_VERSION. Raising it needs a Migration whose start and
 * end versions cover the new step.
 */
@Database(
    entities = [
        CultureItem::class, CultureStyleItem::class, CultureStageItem::class, Cropfield::class,
        CropfieldFast::class, Variety::class, Layer::class, ModifiedInfo::class, CropRotationItem::class,
        Machine::class, Geotiff::class, SubOperation::class, Tool::class, SuboperationFertilizer::class,
        SuboperationSoilProtection::class, DirectoryItem::class, Fitoanalyze::class,
        FitoanalyzeResultDbItem::class, Seed::class, Fertilizer::class, SoilProtection::class,
        FitanTask::class, Cadaster::class, CustomMapLayer::class, FileInfo::class, MachinePosition::class,
        Stock::class, Consignment::class, ConsignmentItem::class, User::class, Writeoff::class,
        Combination::class, CombinationResource::class, Consumption::class, AgroperType::class,
        WriteoffConsignment::class, NdviData.NdviDbItem::class, MeteoHistoryData.MeteoHistoryDbItem::class,
        MapArea::class, Surrounding::class, MachineType::class, QualityEvaluation::class,
        QualityCriterion::class, Agroper::class, SamplePointsDb::class, Cluster::class, Region::class,
        AgroperSubtype::class, GeotiffSubtype::class, QualityEvaluationTypeRelation::class, Meteo::class,
        GardeningCrop::class, GardeningVariety::class, GardeningRow::class, GardeningTree::class,
        GardeningSection::class, GardeningField::class, GardeningSeason::class, GardeningFitan::class,
        GardeningDisease::class, FitanTemplate::class, Comment::class, InventoryRequest::class,
        InventoryRequestItem::class, FitanParam::class, FitanParamOption::class, FitanParamValue::class,
        ControlAct::class, Recommendation::class, RecommendationInventoryItem::class,
        FitanParamDependency::class, MeasurementUnit::class, AgroperGroup::class, CropPile::class,
        FitanTemplateType::class, DiseaseFull::class, VerminFull::class, WeedFull::class,
        DiseaseFullInstruction::class, Techmap::class, TechmapOperation::class, TechmapUnit::class,
        TechmapOperationSeed::class, TechmapOperationFertilizer::class,
        TechmapOperationSoilProtection::class, Fullness::class, Remaining::class, SuboperationSeed::class],
    views = [
        CultureWithColor::class, FertilizerFull::class, SoilProtectionFull::class,
        ConsignmentVisualData::class, SeedFullName::class, QualityEvaluationVisualData::class,
        GardeningVarietyWithColor::class, FitanLite::class, ControlActLite::class,
        SeedFullNameWithColor::class, CropfieldWithStyleSimple::class, CropRotationWithStyle::class,
        WriteoffVisualData::class],
    version = DbHelper.DB_VERSION, exportSchema = false)
/**
 * Converters named at database level serve every entity, view and DAO of AppDb, so any of them can
 * turn a column's stored text or number into the Kotlin type a field declares and back. The
 * instances Room needs for the provided converters are added in getInstance, not here.
 */
@TypeConverters(
        ArrayToStringConverterNullable::class, ListToStringConverterNullable::class,
        IntListToStringConverterNullable::class, IntArrayToStringConverterNullable::class,
        IntArrayAsPrimitiveToStringConverterNullable::class, LatLngConverter::class,
        BoundsToJsonStringConverter::class, GeoCoordMatrixToJsonConverterNullable::class,
        DrawableShapesToStringConverter::class, CriteriaToJsonStringConverter::class, ShapeConverter::class,
        PolygonConverter::class, ShapeAsListToJsonConverter::class, ShapeAsListWithIdToJsonConverter::class,
        ShapeToJsonConverter::class, MeteoItemListToStringConverter::class,
        MeteoItemToStringConverter::class, ZonedDateTimeToStringConverter::class, TimestampConverter::class)
/**
 * Callers never construct this class directly: the companion builds it through
 * Room.databaseBuilder, and all data access goes through DAO() on that one shared instance.
 */
abstract class AppDb : RoomDatabase() {
    companion object {
        /**
         * Holds the built database between calls; it is null before the first getInstance and
         * again after closeInstance or switchDb. getInstance is the member that sets it while
         * holding the companion lock.
         */
        private var INSTANCE: AppDb? = null

        /** The open database of the current user's client (Kotlin callers read it as AppDb.instance). */
        val instance: AppDb
            /**
             * Every read of this property runs getInstance, so the first read may open and migrate
             * the file, and a missing current user throws here just as it does there.
             */
            @JvmName("instance") get() = getInstance()

        /**
         * Closes and forgets the shared database so the next getInstance builds a new one, whose
         * file name is taken from the client id of whoever is the current user at that moment.
         * Nothing is opened here; the switch only takes effect on that next access.
         */
        fun switchDb(newClientId: String) {
            if (INSTANCE != null) {
                INSTANCE!!.close()
                INSTANCE = null
            }
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): AppDb {
            // Only the first call, or the first call after closeInstance or switchDb, reaches the
            // build below; every other call returns the cached database at once.
            if (INSTANCE == null) {
                // The client id is part of the file name, so nothing can be opened before a
                // current user exists; the plain Exception goes to the caller and nothing is
                // cached, so a later call tries again.
                if (!AgrohistoryApp.currentUserIsSet())
                    throw Exception("Current user is not set. You must set CurrentUser before opening the database")

                // A var, because a failed legacy rename below keeps the legacy name for this run.
                var dbName = "AgroHistory-" + AgrohistoryApp.getCurrentUser().getClientId()

                // Legacy single-user database file is moved to the per-client name
                val srcDb = AgrohistoryApp.getContext().getDatabasePath("AgroHistory")
                // Runs only while a file with the legacy name still exists; once it has been
                // renamed, later builds skip this block.
                if (srcDb.exists()) {
                    // The main database file moves first, and the -shm and -wal companions are
                    // touched only if that move succeeded, so a main file that stays put keeps its
                    // companions beside it.
                    var res = srcDb.renameTo(AgrohistoryApp.getContext().getDatabasePath(dbName))
                    if (res) {
                        val srcShmDb =
                            AgrohistoryApp.getContext().getDatabasePath("AgroHistory-shm")
                        // SQLite finds the shared-memory and write-ahead log files by appending
                        // -shm and -wal to the database file name, so they must carry the new name
                        // as well, or content still held in the log would not be seen under the
                        // new name.
                        if (srcShmDb.exists()) srcShmDb.renameTo(
                            AgrohistoryApp.getContext().getDatabasePath(dbName + "-shm")
                        )

                        val srcWalDb =
                            AgrohistoryApp.getContext().getDatabasePath("AgroHistory-wal")
                        if (srcWalDb.exists()) srcWalDb.renameTo(
                            AgrohistoryApp.getContext().getDatabasePath(dbName + "-wal")
                        )
                    } else {
                        // When the main file could not be moved, the database opens under the
                        // legacy name for this run; since that file still exists, the next build
                        // tries the rename again.
                        dbName = "AgroHistory"
                    }
                }

                // Builds, but does not yet open, the database: Room opens the file on first access
                // and runs the matching migrations then. Multi-instance invalidation lets
                // instances in other processes of the app learn of table changes. Each converter
                // class from DAO_Impl.getRequiredConverters is made by reflection through its
                // no-argument constructor, so a class without one makes the build throw.
                // Main-thread queries are allowed. With no destructive fallback set, Room fails
                // the open when no chain of registered steps leads from the file's version to
                // DbHelper.DB_VERSION.
                INSTANCE = Room.databaseBuilder(
                    AgrohistoryApp.getContext(),
                    AppDb::class.java,
                    dbName
                )
                    .enableMultiInstanceInvalidation()
                    // Room needs an instance of each @ProvidedTypeConverter (db/*Converter*.kt) that the DAO uses
                    .apply { DAO_Impl.getRequiredConverters().forEach { addTypeConverter(it.getDeclaredConstructor().newInstance()) } }
                    .addMigrations(
                        MIGRATION_1_121,
                        MIGRATION_121_122,
                        MIGRATION_122_123,
                        MIGRATION_123_124,
                        MIGRATION_124_125,
                        MIGRATION_125_126,
                        MIGRATION_126_127,
                        MIGRATION_127_128,
                        MIGRATION_128_129,
                        MIGRATION_129_130,
                        MIGRATION_130_131,
                        MIGRATION_131_132,
                        MIGRATION_132_133,
                        MIGRATION_133_134,
                        MIGRATION_134_135,
                        MIGRATION_135_136,
                        MIGRATION_136_137,
                        MIGRATION_137_138,
                        MIGRATION_138_139,
                        MIGRATION_140_141,
                        MIGRATION_141_142,
                        MIGRATION_142_143,
                        MIGRATION_143_144,
                        MIGRATION_144_145,
                        MIGRATION_145_146,
                        MIGRATION_146_147,
                        MIGRATION_147_148,
                        MIGRATION_148_149,
                        MIGRATION_149_150,
                        MIGRATION_150_151,
                        MIGRATION_151_152,
                        MIGRATION_152_153,
                        MIGRATION_153_154,
                        MIGRATION_154_155,
                        MIGRATION_155_156,
                        MIGRATION_156_157,
                        MIGRATION_157_158,
                        MIGRATION_158_159,
                        MIGRATION_159_160,
                        MIGRATION_160_161,
                        MIGRATION_161_162,
                        MIGRATION_162_163,
                        MIGRATION_163_164,
                        MIGRATION_164_165,
                        MIGRATION_165_166,
                        MIGRATION_166_167,
                        MIGRATION_167_168,
                        MIGRATION_168_169,
                        MIGRATION_169_170,
                        MIGRATION_170_171,
                        MIGRATION_171_172,
                        MIGRATION_172_173,
                        MIGRATION_173_174,
                        MIGRATION_174_175,
                        MIGRATION_175_176,
                        MIGRATION_176_177,
                        MIGRATION_177_178,
                        MIGRATION_178_179,
                        MIGRATION_179_180,
                        MIGRATION_180_181,
                        MIGRATION_181_182,
                        MIGRATION_182_183,
                        MIGRATION_183_184,
                        MIGRATION_184_185,
                        MIGRATION_185_186,
                        MIGRATION_186_187,
                        MIGRATION_187_188,
                        MIGRATION_188_189,
                        MIGRATION_189_190,
                        MIGRATION_190_191,
                        MIGRATION_191_192,
                        MIGRATION_192_193,
                        MIGRATION_193_194,
                        MIGRATION_194_195,
                        MIGRATION_195_196,
                        MIGRATION_196_197,
                        MIGRATION_197_198,
                        MIGRATION_198_199,
                        MIGRATION_199_200,
                        MIGRATION_200_201,
                        MIGRATION_201_202,
                        MIGRATION_202_203,
                        MIGRATION_203_204,
                        MIGRATION_204_205,
                        MIGRATION_205_206,
                        MIGRATION_206_207,
                        MIGRATION_207_208,
                        MIGRATION_208_209,
                        MIGRATION_209_210,
                        MIGRATION_210_211,
                        MIGRATION_211_212,
                        MIGRATION_212_213,
                        MIGRATION_213_214,
                        MIGRATION_214_215,
                        MIGRATION_215_216,
                        MIGRATION_216_217,
                        MIGRATION_217_218,
                        MIGRATION_218_219,
                        MIGRATION_219_220,
                        MIGRATION_220_221,
                        MIGRATION_221_222,
                        MIGRATION_222_223,
                        MIGRATION_223_224,
                        MIGRATION_224_225,
                        MIGRATION_225_226,
                        MIGRATION_226_227,
                        MIGRATION_227_228,
                        MIGRATION_228_229,
                        MIGRATION_229_230,
                        MIGRATION_230_231,
                        MIGRATION_231_232,
                        MIGRATION_232_233,
                        MIGRATION_233_234,
                        MIGRATION_234_235,
                        MIGRATION_235_236,
                        MIGRATION_236_237,
                        MIGRATION_237_238,
                        MIGRATION_238_239,
                        MIGRATION_239_240,
                        MIGRATION_240_241,
                        MIGRATION_241_242,
                        MIGRATION_242_243,
                    )
                    .allowMainThreadQueries()
                    .build()
            }
            // The cast only drops nullability; INSTANCE was set by the build above or on an
            // earlier call.
            return INSTANCE as AppDb
        }


        /**
         * Registered for a start version of exactly 1: it throws away every table and rebuilds the
         * whole schema from the definitions in T, so all local rows are lost. Because createTable
         * reads T as it stands today, the tables come out in today's layout rather than that of
         * version 121, so later steps that ALTER such a table may meet columns that already exist;
         * the columnExists checks before several ALTERs cover that case.
         */
        private val MIGRATION_1_121: Migration = object : Migration(1, 121) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration ? -> 121")
                // The flag lives in DbHelper; every step in this file that touches it sets it to
                // true, and none clears it.
                DbHelper.needResync = true

                // with(T.values()) lets both forEach calls walk the same array of tables, and all
                // drops finish before the first create runs, so no table survives in its old form
                // even if it refers to another one.
                with(T.values()) {
                    forEach { dropTable(db, it) }
                    forEach { createTable(db, it) }
                }
            }
        }

        /**
         * fullyUpdateTable drops cropfield, recreates it from its current definition in T and
         * deletes cropfield's row from modified_info; the stored cropfields are lost and must come
         * back from elsewhere.
         */
        private val MIGRATION_121_122: Migration = object : Migration(121, 122) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 121 -> 122")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.cropfield)
            }
        }

        /**
         * Dropping and recreating modified_info empties it, so every object loses its stored
         * marker at once, not just one object as with fullyUpdateTable.
         */
        private val MIGRATION_122_123: Migration = object : Migration(122, 123) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 122 -> 123")
                DbHelper.needResync = true

                dropTable(db, T.modified_info)
                createTable(db, T.modified_info)
            }
        }

        /**
         * The column is added only when it is absent: SQLite rejects ADD COLUMN for a name the
         * table already has, which happens when app_user was built from today's definition. NOT
         * NULL needs the DEFAULT, so existing users get 0.
         */
        private val MIGRATION_123_124: Migration = object : Migration(123, 124) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 123 -> 124")
                DbHelper.needResync = true

                if (!columnExists(db, T.app_user, F.check_gps)) {
                    db.execSQL("""ALTER TABLE app_user ADD COLUMN check_gps INTEGER NOT NULL DEFAULT 0""")
                }
            }
        }

        /**
         * Both agroper tables lose their rows and are rebuilt from T. Then only agroper's marker
         * is deleted from modified_info, with the table's text name bound as the one argument of
         * the statement SQLG.delete builds for modified_info and modified_info_object.
         */
        private val MIGRATION_124_125: Migration = object : Migration(124, 125) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 124 -> 125")
                DbHelper.needResync = true

                dropTable(db, T.agroper)
                dropTable(db, T.agroper_suboperations)
                createTable(db, T.agroper)
                createTable(db, T.agroper_suboperations)
                // T.agroper.toString() gives the table name, which is also the object name stored
                // in modified_info for that table.
                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr(T.agroper.toString()))
            }
        }

        /**
         * Added without an existence check, unlike most ALTERs in these steps; the new column is
         * null for every existing image.
         */
        private val MIGRATION_125_126: Migration = object : Migration(125, 126) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 125 -> 126")
                DbHelper.needResync = true

                db.execSQL("ALTER TABLE image ADD COLUMN image_description TEXT")
            }
        }

        /**
         * Three guarded additions; the apiimage checks use the string overload of columnExists
         * with literal table and column names. Existing apiimage rows receive the declared
         * defaults, which SQLite requires for any NOT NULL column added to a table that may
         * already hold rows.
         */
        private val MIGRATION_126_127: Migration = object : Migration(126, 127) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 126 -> 127")
                DbHelper.needResync = true

                if (!columnExists(db, T.cropfield, F.cropfield_boundaries)) {
                    db.execSQL("ALTER TABLE cropfield ADD COLUMN cropfield_boundaries TEXT")
                }

                if (!columnExists(db, "apiimage", "apiimage_size")) {
                    db.execSQL("ALTER TABLE apiimage ADD COLUMN apiimage_size INTEGER NOT NULL DEFAULT 0")
                }

                if (!columnExists(db, "apiimage", "user_layer_id")) {
                    db.execSQL("ALTER TABLE apiimage ADD COLUMN user_layer_id TEXT NOT NULL DEFAULT ''")
                }
            }
        }

        /**
         * The same full rebuild of cropfield as in the 121 -> 122 step, again dropping its rows
         * and its marker.
         */
        private val MIGRATION_127_128: Migration = object : Migration(127, 128) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 127 -> 128")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.cropfield)
            }
        }

        /**
         * app_user is emptied and rebuilt from T; its modified_info marker is left in place,
         * unlike with fullyUpdateTable.
         */
        private val MIGRATION_128_129: Migration = object : Migration(128, 129) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 128 -> 129")
                DbHelper.needResync = true

                dropTable(db, T.app_user)
                createTable(db, T.app_user)
            }
        }

        /**
         * No schema change at all: the step only raises the flag, yet Room still needs it so that
         * a file at 129 has a path to 130 and beyond.
         */
        private val MIGRATION_129_130: Migration = object : Migration(129, 130) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 129 -> 130")
                DbHelper.needResync = true
            }
        }

        /**
         * createTable emits create if not exists, so an existing cropfield_fast is left exactly as
         * it is and a missing one is built from T.
         */
        private val MIGRATION_130_131: Migration = object : Migration(130, 131) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 130 -> 131")
                DbHelper.needResync = true

                createTable(db, T.cropfield_fast)
            }
        }

        /**
         * agroper is rebuilt from T; its rows and its marker are gone.
         */
        private val MIGRATION_131_132: Migration = object : Migration(131, 132) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 131 -> 132")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.agroper)
            }
        }

        /**
         * all_users is emptied and rebuilt from T; its marker stays, since plain dropTable and
         * createTable do not touch modified_info.
         */
        private val MIGRATION_132_133: Migration = object : Migration(132, 133) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 132 -> 133")
                DbHelper.needResync = true

                dropTable(db, T.all_users)
                createTable(db, T.all_users)
            }
        }

        /**
         * cropfield_fast loses its rows and is rebuilt in today's layout from T.
         */
        private val MIGRATION_133_134: Migration = object : Migration(133, 134) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 133 -> 134")
                DbHelper.needResync = true

                dropTable(db, T.cropfield_fast)
                createTable(db, T.cropfield_fast)
            }
        }

        /**
         * Creates both cache tables only where they are missing; existing ones keep their rows.
         */
        private val MIGRATION_134_135: Migration = object : Migration(134, 135) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 134 -> 135")
                DbHelper.needResync = true

                createTable(db, T.surroundings_cache)
                createTable(db, T.tiles_cache)
            }
        }

        /**
         * Guarded add of the nullable suboperation_comment, so a table already built with it
         * passes.
         */
        private val MIGRATION_135_136: Migration = object : Migration(135, 136) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 135 -> 136")
                DbHelper.needResync = true

                if (!columnExists(db, T.agroper_suboperations, F.suboperation_comment)) {
                    db.execSQL("""ALTER TABLE agroper_suboperations ADD COLUMN suboperation_comment TEXT""")
                }
            }
        }

        /**
         * croprotation is rebuilt from T with rows and marker dropped.
         */
        private val MIGRATION_136_137: Migration = object : Migration(136, 137) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 136 -> 137")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.croprotation)
            }
        }

        /**
         * Clears culture's marker and creates the two views that later steps keep replacing; the
         * cropfield view reads the culture view, so the culture view must be created first.
         */
        private val MIGRATION_137_138: Migration = object : Migration(137, 138) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 137 -> 138")
                DbHelper.needResync = true

                db.execSQL("DELETE FROM modified_info WHERE modified_info_object = 'culture'")

                // Each culture row is joined to its style row through culture_style; the left join
                // keeps cultures with no style, whose style columns come out null.
                db.execSQL("CREATE VIEW `view_CultureWithColor` AS select a.culture_id, a.culture_name, a.culture_client, a.is_deleted, a.cubic_metre_mass, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent from culture a left join culture_style b on a.culture_style = b.culture_style_id")
                // One row per cropfield with its culture colours, layer name, variety name, seed
                // reproduction, cluster name and region name. The binding_layers subquery groups
                // by layer, so a layer bound to several users still yields a single row and the
                // cropfield is not repeated; SQLite takes the other columns of each group from one
                // of its rows. The region join also requires the same client. All joins are left
                // joins, so a cropfield with any link missing still appears, with nulls there.
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id ")
            }
        }

        /**
         * Replaces the cropfield view with the same text. The plain DROP VIEW has no IF EXISTS, so
         * it relies on the previous step having created the view.
         */
        private val MIGRATION_138_139: Migration = object : Migration(138, 139) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 138 -> 139")
                DbHelper.needResync = true

                db.execSQL("DROP VIEW `view_cropfieldWithStyleSimple`")
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id ")
            }
        }

        /**
         * Room goes by the two numbers passed to Migration, so this object is the step from 139 to
         * 141 whatever the val is called; it empties and rebuilds cropfield_fast.
         */
        private val MIGRATION_140_141: Migration = object : Migration(139, 141) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 139 -> 141")
                DbHelper.needResync = true

                dropTable(db, T.cropfield_fast)
                createTable(db, T.cropfield_fast)
            }
        }

        /**
         * select a.*, b.* returns every croprotation column followed by every column of the
         * culture view; the left join keeps rotations whose culture is not found, with null style
         * columns.
         */
        private val MIGRATION_141_142: Migration = object : Migration(141, 142) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 141 -> 142")
                DbHelper.needResync = true

                db.execSQL("CREATE VIEW `view_CropRotationWithStyle` AS select a.*, b.* from croprotation a left join view_cultureWithColor b on a.culture_id = b.culture_id")
            }
        }

        /**
         * Only the machine marker is deleted; machine rows and layout stay as they are.
         */
        private val MIGRATION_142_143: Migration = object : Migration(142, 143) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 142 -> 143")
                DbHelper.needResync = true

                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr(T.machine.toString()))
            }
        }

        /**
         * croprotation is rebuilt from T once more, rows and marker dropped.
         */
        private val MIGRATION_143_144: Migration = object : Migration(143, 144) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 143 -> 144")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.croprotation)
            }
        }

        /**
         * culture is rebuilt from T; its rows and marker are gone.
         */
        private val MIGRATION_144_145: Migration = object : Migration(144, 145) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 144 -> 145")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.culture)
            }
        }

        /**
         * The cropfield view is replaced with the same text as before, dropped first because
         * CREATE VIEW fails on an existing name.
         */
        private val MIGRATION_145_146: Migration = object : Migration(145, 146) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 145 -> 146")
                DbHelper.needResync = true

                db.execSQL("DROP VIEW `view_cropfieldWithStyleSimple`")
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id ")
            }
        }

        /**
         * The two-column index serves lookups by feature_id alone or by feature_id together with
         * apiimage_id; the second index serves filters and ordering by apiimage_dt. Plain CREATE
         * INDEX fails on a name that is taken, so each of these may run only once along the chain.
         */
        private val MIGRATION_146_147: Migration = object : Migration(146, 147) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 146 -> 147")
                DbHelper.needResync = true

                db.execSQL("CREATE INDEX idx_geotiff_single ON apiimage (feature_id, apiimage_id)")
                db.execSQL("CREATE INDEX idx_geotiff_date ON apiimage (apiimage_dt)")
            }
        }

        /**
         * An empty step still counts: without it Room would find no path through version 148 and
         * would refuse to open older files.
         */
        private val MIGRATION_147_148: Migration = object : Migration(147, 148) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Empty migration 147 -> 148")
            }
        }

        /**
         * machine is rebuilt from T; rows and marker are dropped.
         */
        private val MIGRATION_148_149: Migration = object : Migration(148, 149) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.java.simpleName, "Migration 148 -> 149")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.machine)
            }
        }


        /**
         * Guarded add of quality_control with a null default, so rows keep no value until set.
         */
        private val MIGRATION_149_150 = object : Migration(149, 150) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 149 -> 150")
                DbHelper.needResync = true

                if (!columnExists(db, T.agroper_suboperations, F.quality_control)) {
                    db.execSQL("ALTER TABLE agroper_suboperations ADD COLUMN quality_control INTEGER DEFAULT NULL")
                }
            }
        }

        /**
         * tool is rebuilt from T with rows and marker dropped.
         */
        private val MIGRATION_150_151 = object : Migration(150, 151) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 150 -> 151")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.tool)
            }
        }

        /**
         * Rebuilds the four agroper tables, adds two read views over the suboperation resources,
         * rebuilds dict and clears the seven dict markers by name.
         */
        private val MIGRATION_151_152 = object : Migration(151, 152) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 151 -> 152")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.agroper)
                fullyUpdateTable(db, T.agroper_suboperations)
                fullyUpdateTable(db, T.suboperation_fertilizer)
                fullyUpdateTable(db, T.suboperation_soil_protection)

                // Each fertilizer row of a suboperation gains its directory name and the
                // suboperation's square; the left joins keep rows whose directory entry or
                // suboperation is missing, with nulls there.
                db.execSQL("CREATE VIEW `view_FertilizerFull` AS select f.*, d.dir_name, s.suboperation_square from suboperation_fertilizer f left join directory d on f.dir_id = d.dir_id left join agroper_suboperations s on f.suboperation_id = s.suboperation_id")
                // The same shape for soil protection rows: directory name plus the owning
                // suboperation's square.
                db.execSQL("CREATE VIEW `view_SoilProtectionFull` AS select p.*, d.dir_name, s.suboperation_square from suboperation_soil_protection p left join directory d on p.dir_id = d.dir_id left join agroper_suboperations s on p.suboperation_id = s.suboperation_id")

                // dict is emptied and rebuilt from T before the seven dict_* markers are deleted
                // below.
                dropTable(db, T.dict)
                createTable(db, T.dict)

                // One statement text serves all seven deletes; only the bound object name changes
                // from call to call.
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

        /**
         * agroper, fitan and culture are rebuilt from T; all three lose their rows and markers.
         */
        private val MIGRATION_152_153 = object : Migration(152, 153) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 152 -> 153")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.agroper)
                fullyUpdateTable(db, T.fitan)

                fullyUpdateTable(db, T.culture)
            }
        }

        /**
         * Empty step that keeps the chain unbroken through 153 -> 154.
         */
        private val MIGRATION_153_154 = object : Migration(153, 154) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Empty migration 153 -> 154")
            }
        }

        /**
         * fitan and fitan_dict are rebuilt from T, rows and markers dropped.
         */
        private val MIGRATION_154_155 = object : Migration(154, 155) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 154 -> 155")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.fitan)
                fullyUpdateTable(db, T.fitan_dict)
            }
        }

        /**
         * Two guarded nullable integer columns on fitan; each check runs on its own, so a table
         * holding one of them still gets the other.
         */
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

        /**
         * cropfield_fast is emptied and rebuilt in today's layout.
         */
        private val MIGRATION_156_157 = object : Migration(156, 157) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 156 -> 157")
                DbHelper.needResync = true

                dropTable(db, T.cropfield_fast)
                createTable(db, T.cropfield_fast)
            }
        }

        /**
         * Rebuilds tool, seed and agroper with cleared markers, empties and rebuilds the two
         * suboperation resource tables, and creates fertilizer and soil_protection only where they
         * are missing.
         */
        private val MIGRATION_157_158 = object : Migration(157, 158) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 157 -> 158")
                DbHelper.needResync = true

                fullyUpdateTable(db, T.tool)
                fullyUpdateTable(db, T.seed)

                fullyUpdateTable(db, T.agroper)

                // Both resource tables are dropped before either is recreated; createTable alone
                // would keep an existing table unchanged because it uses if not exists.
                dropTable(db, T.suboperation_fertilizer)
                dropTable(db, T.suboperation_soil_protection)

                createTable(db, T.suboperation_fertilizer)
                createTable(db, T.suboperation_soil_protection)

                // create if not exists: an existing fertilizer or soil_protection table keeps its
                // rows and its layout.
                createTable(db, T.fertilizer)
                createTable(db, T.soil_protection)

            }
        }

        /**
         * Turns each fitan that points straight at one image into a fitan with a one-item image
         * list. Unlike most steps it raises no resync flag and deletes no marker; the rows are
         * rewritten in place.
         */
        private val MIGRATION_158_159 = object : Migration(158, 159) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 158 -> 159")

                // The select names fitan_id first and fitan_image_id second, which the cursor
                // reads back by positions 0 and 1.
                val q = SQLG.select(T.fitan, arrayOf(F.fitan_id, F.fitan_image_id), arrayOf<IField>())
                // Each pair holds (fitan id, image id); use closes the cursor once the list is
                // built, even if reading throws.
                val fitans = db.query(q).use { cursor ->

                    val result = ArrayList<Pair<String, String>>()
                    // repeat(count) with moveToNext visits each row once; an empty fitan table
                    // gives an empty list and the rest of the step does nothing.
                    repeat(cursor.count) {
                        cursor.moveToNext()
                        result.add(Pair(cursor.getString(0), cursor.getString(1)))
                    }
                    Log.i(AppDb::class.simpleName, "Migration 158 -> 159: found ${cursor.count} fitans")
                    return@use result
                }

                // fitans whose image id points straight at one image get an image list holding that image
                val singleImageFitans = fitans.filter {
                    // Counts image rows with exactly this id; only a count of 1 keeps the fitan. A
                    // fitan whose image is missing, or whose image id is null, is left unchanged,
                    // because = never matches null.
                    val hasImage = db.query("select image_id from image where image_id = ?", arrayOf(it.second)).use { it.count }
                    hasImage == 1
                }
                Log.i(AppDb::class.simpleName, "Migration 158 -> 159: found ${singleImageFitans.size} fitans with single image")

                singleImageFitans.forEach {
                    val newFitanImageId = U.generateNewGUID()
                    db.execSQL("""insert into fitan_image (fitan_image_list_id, fitan_image_id, fitan_id) 
                        values(?, ?, ?)""", arrayOf(newFitanImageId, it.second, it.first))

                    // Only the fitan row changes; the image row itself keeps its id and content.
                    db.execSQL("update fitan set fitan_image_id=? where fitan_id=?", arrayOf(newFitanImageId, it.first))
                    Log.i(AppDb::class.simpleName, "Migration 158 -> 159: updated fitan ${it.first}, changed image_id: ${it.second} -> $newFitanImageId")
                }
            }
        }

        /**
         * Creates fitan_task and links fitan to it through a guarded nullable task_id.
         */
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

        /**
         * user_rights is created if missing; this step raises no resync flag.
         */
        private val MIGRATION_160_161 = object : Migration(160, 161) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 160 -> 161")

                createTable(db, T.user_rights)
            }
        }

        /**
         * fitan_is_edit is guarded and existing rows get the text default '0'; the fitan_image
         * status column is added without a check and existing rows get 0.
         */
        private val MIGRATION_161_162 = object : Migration(161, 162) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 161 -> 162")

                if (!columnExists(db, T.fitan, F.fitan_is_edit)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_is_edit TEXT NOT NULL DEFAULT ('0')")
                }
                db.execSQL("ALTER TABLE fitan_image ADD COLUMN fitan_image_status INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Adds the garden inspection columns to fitan, each behind its own check; fitan_type is
         * NOT NULL and gets 0 for existing rows, the rest default to null.
         */
        private val MIGRATION_162_163 = object : Migration(162, 163) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 162 -> 163")

                if (!columnExists(db, T.fitan, F.fitan_type)) {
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

        /**
         * Replaces the cropfield view again; the text is split over string pieces but joins up to
         * the same query as the earlier steps.
         */
        private val MIGRATION_163_164 = object : Migration(163, 164) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 163 -> 164")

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

        /**
         * Guarded NOT NULL fitan_kind; existing rows get 0.
         */
        private val MIGRATION_164_165 = object : Migration(164, 165) {
            override fun migrate(db: SupportSQLiteDatabase) {

                Log.i(AppDb::class.simpleName, "Migration 164 -> 165")

                if (!columnExists(db, T.fitan, F.fitan_kind)) {
                    db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_kind INTEGER NOT NULL DEFAULT 0")
                }
            }
        }

        /**
         * Rebuilds fitan with an explicit column list and a primary key of (fitan_id, user_id,
         * year) while keeping every row.
         */
        private val MIGRATION_165_166: Migration =
            object : Migration(165, 166) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 165 -> 166"
                    )
                    // Renaming first keeps the rows in fitan_bkp while a new table takes the fitan
                    // name.
                    db.execSQL(
                            "ALTER TABLE " + T.fitan + " RENAME TO fitan_bkp"
                    )
                    var columnCount = 0
                    // LIMIT 1 is enough: the column count comes from the result's columns, not
                    // from its rows.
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
                    // SELECT * copies by position, so the new table must have as many columns, in
                    // the same order, as fitan_bkp. Example: a backup with 44 columns gets the 42
                    // fixed ones plus sync_status and sync_error; one with 48 also gets the four
                    // soil and weather columns; one with 42 gets neither block.
                    db.execSQL(
                            "INSERT INTO " + T.fitan + " SELECT * FROM fitan_bkp"
                    )
                    // The backup is dropped only after the copy into the new fitan has run.
                    db.execSQL("DROP TABLE fitan_bkp")
                }
            }

        /**
         * Adds the sync columns to fitan if missing and derives sync_status from the older flag
         * columns.
         */
        private val MIGRATION_166_167: Migration =
            object : Migration(166, 167) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 166 -> 167"
                    )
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
                    // The three updates run in this order, so a later match wins. Example: a fitan
                    // flagged both new and deleted ends with 4; one flagged new and edited ends
                    // with 2; one with no flag keeps the default 0.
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

        /**
         * Four guarded nullable columns for soil and weather readings; each check runs separately.
         */
        private val MIGRATION_167_168: Migration =
            object : Migration(167, 168) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 167 -> 168"
                    )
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

        /**
         * dict is emptied and rebuilt from T, then the seven dict_* markers are deleted one by one
         * with the same statement.
         */
        private val MIGRATION_168_169: Migration =
            object : Migration(168, 169) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 168 -> 169"
                    )
                    DbHelper.needResync = true
                    dropTable(db, T.dict)
                    createTable(db, T.dict)
                    val sqlDeleteMI = SQLG.delete(
                        T.modified_info,
                        F.modified_info_object
                    )
                    // params is reassigned before each execSQL, so each call binds only the name
                    // set just before it.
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

        /**
         * cadaster is rebuilt from T; rows and marker are dropped.
         */
        private val MIGRATION_169_170: Migration =
            object : Migration(169, 170) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 169 -> 170"
                    )
                    DbHelper.needResync = true
                    fullyUpdateTable(
                            db,
                            T.cadaster
                    )
                }
            }

        /**
         * Guarded NOT NULL column; existing users get 0.
         */
        private val MIGRATION_170_171: Migration =
            object : Migration(170, 171) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 170 -> 171"
                    )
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

        /**
         * custom_map_layer is created from T if it is missing.
         */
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

        /**
         * The old trek table is dropped only if present, so files without it also pass, and track
         * is then created from T.
         */
        private val MIGRATION_172_173: Migration =
            object : Migration(172, 173) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 172 -> 173"
                    )
                    db.execSQL("DROP TABLE IF EXISTS trek")
                    createTable(db, T.track)
                }
            }

        /**
         * cadaster is rebuilt from T again with rows and marker dropped.
         */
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

        /**
         * Moves fitan photos from image and fitan_image into the new generic file table, then
         * drops both old tables and fitan's marker.
         */
        private val MIGRATION_174_175: Migration =
            object : Migration(174, 175) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 174 -> 175"
                    )
                    DbHelper.needResync = true
                    // The key (file_id, file_owner) allows one row per id and owner; IF NOT EXISTS
                    // keeps an existing file table as it is.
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
                    // Each image becomes a file row owned by the fitan that links it; the left
                    // join keeps unlinked images, whose owner and status come out null. Under OR
                    // REPLACE, SQLite puts a NOT NULL column's default in place of a null, so such
                    // images get the declared default owner and status instead of failing. An
                    // image linked by two fitans yields two rows, one per owner.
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
                    // The old tables go only after their contents were copied above.
                    db.execSQL("DROP TABLE fitan_image")
                    db.execSQL("DROP TABLE image")
                    // fitan's marker is deleted as well, bound by the fitan table name.
                    val sqlDeleteMI = SQLG.delete(
                        T.modified_info,
                        F.modified_info_object
                    )
                    val params =
                        U.arrStr(T.fitan.toString())
                    db.execSQL(sqlDeleteMI, params)
                }
            }

        /**
         * Rebuilds culture, culture_stage and fitan from T while keeping rows, drops stages whose
         * culture is gone, and detaches fitans from stages that are gone.
         */
        private val MIGRATION_175_176: Migration =
            object : Migration(175, 176) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(
                            AppDb::class.simpleName,
                            "Migration 175 -> 176"
                    )
                    DbHelper.needResync = true
                    // Both old tables are renamed aside so createTable can build the new ones
                    // under the real names.
                    db.execSQL(
                                                 "alter table " + T.culture + " rename to culture_old"
                    )
                    db.execSQL(
                                                 "alter table " + T.culture_stage + " rename to culture_stage_old"
                    )
                    // Built from today's definition in T; the insert below then fills it from
                    // culture_old.
                    createTable(db, T.culture)
                    // OR REPLACE lets a later old row with the same key overwrite an earlier one
                    // instead of aborting. SELECT * needs culture_old's columns to line up with
                    // today's culture definition.
                    db.execSQL("insert or replace into " + T.culture + " select * from culture_old")
                    createTable(db, T.culture_stage)
                    // Stages are copied only when their culture survived, so no copied stage
                    // refers to a missing culture.
                    db.execSQL("insert into " + T.culture_stage + " select * from culture_stage_old s \n" +
                                                 "                    where exists (select 1 from " + T.culture + " c where c.culture_id = s.culture_id)")
                    db.execSQL("alter table " + T.fitan + " rename to fitan_old")
                    createTable(db, T.fitan)
                    // First pass: fitans whose stage still exists, or that have no stage, are
                    // copied with the column list today's fitan definition gives (columnsNames),
                    // so extra old columns are ignored.
                    db.execSQL("insert into " + T.fitan + " select " + columnsNames(T.fitan) + " from fitan_old f \n" +
                                                 "                    where exists (select 1 from " + T.culture_stage + " s where s.culture_stage_id = f.fitan_stage or f.fitan_stage is null)")
                    // The copied fitans are removed from fitan_old, so the second pass does not
                    // insert them a second time.
                    db.execSQL("delete from fitan_old \n" +
                                                 "                    where exists (select 1 from " + T.culture_stage + " s where s.culture_stage_id = fitan_stage or fitan_stage is null)")
                    // What is left refers to missing stages; clearing fitan_stage lets those
                    // fitans be copied too, without a stage.
                    db.execSQL("update fitan_old set fitan_stage = null")
                    db.execSQL("insert into " + T.fitan + " select " + columnsNames(T.fitan) + " from fitan_old")
                    db.execSQL("drop table fitan_old")
                    // Drops run only after all copies are done; culture_stage_old goes before
                    // culture_old.
                    db.execSQL("drop table culture_stage_old")
                    db.execSQL("drop table culture_old")
                    // The cropfield view is recreated with the usual text over the rebuilt culture
                    // table.
                    db.execSQL("DROP VIEW `view_cropfieldWithStyleSimple`")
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
                    // cropfield_fast is rebuilt and culture's marker is cleared.
                    dropTable(db, T.cropfield_fast)
                    createTable(db, T.cropfield_fast)
                    val sqlDeleteMI = SQLG.delete(
                        T.modified_info,
                        F.modified_info_object
                    )
                    val params =
                        U.arrStr(T.culture.toString())
                    db.execSQL(sqlDeleteMI, params)
                }
            }

        /**
         * Replaces cropfield and cropfield_fast with explicit layouts keyed by (cropfield_id,
         * user_id, year), rebuilds the cropfield view over them, and creates machine_position.
         */
        private val MIGRATION_176_177 = object : Migration(176, 177) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 176 -> 177")
                DbHelper.needResync = true
                // The view is dropped before the cropfield table it reads.
                db.execSQL("DROP VIEW `view_cropfieldWithStyleSimple`")
                dropTable(db, T.cropfield)
                dropTable(db, T.cropfield_fast)
                db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield` (`cropfield_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `feature_id` TEXT, `cropfield_name` TEXT, `cropfield_square` INTEGER, `cropfield_date_sowing` TEXT, `culture_id` TEXT, `variety_id` TEXT, `cropfield_index_ndvi` REAL, `cropfield_shape` TEXT, `cropfield_shape_color` INTEGER, `cropfield_aho_points` TEXT, `cropfield_layer_id` TEXT, `cropfield_productivity` REAL, `cropfield_fact_productivity` REAL, `cropfield_region_id` INTEGER, `cropfield_center_point` TEXT, `cropfield_boundaries` TEXT, `cropfield_is_new` TEXT, `cropfield_is_edit` TEXT, `seed_id` TEXT, `cropfield_date_harvesting` TEXT, `fixed_id` TEXT NOT NULL, PRIMARY KEY(`cropfield_id`, `user_id`, `year`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield_fast` (`cropfield_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `cropfield_layer_id` TEXT, `cropfield_binary` BLOB NOT NULL, PRIMARY KEY(`cropfield_id`, `user_id`, `year`))")
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.cropfield_name, a.cropfield_square, a.cropfield_date_sowing, a.cropfield_date_harvesting, a.user_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction from cropfield a left join app_user e on e.user_id = a.user_id left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = e.user_client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join binding_layers c on c.user_id = a.user_id and c.user_layer_id = a.cropfield_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id")
                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                // arrStr is imported directly and is the same function as U.arrStr.
                db.execSQL(sql, arrStr(T.cropfield.toString()))

                //Machine_position
                db.execSQL("CREATE TABLE IF NOT EXISTS `machine_position` (`machine_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, PRIMARY KEY(`machine_id`))")
            }
        }

        /**
         * Four nullable percentage columns added without checks; no resync flag.
         */
        private val MIGRATION_177_178 = object : Migration(177, 178) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 177 -> 178")
                db.execSQL("ALTER TABLE fitan ADD COLUMN healthy_plants_percentage REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE fitan ADD COLUMN infected_plants_percentage REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE fitan ADD COLUMN weed_percentage REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE fitan ADD COLUMN infestation_by_pests_percentage REAL DEFAULT NULL")
            }
        }

        /**
         * Empties sampling and deletes agroper's marker; the layout of both tables stays.
         */
        private val MIGRATION_178_179 = object : Migration(178, 179) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 178 -> 179")
                DbHelper.needResync = true
                db.execSQL("DELETE FROM sampling")
                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, arrStr(T.agroper.toString()))
            }
        }

        /**
         * Rebuilds seed, soil_protection, fertilizer and all_users from T, creates the stock and
         * consignment tables, and adds a consignment view.
         */
        private val MIGRATION_179_180 = object : Migration(179, 180) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 179 -> 180")
                DbHelper.needResync = true
                fullyUpdateTable(db, T.seed)
                fullyUpdateTable(db, T.soil_protection)
                fullyUpdateTable(db, T.fertilizer)
                fullyUpdateTable(db, T.all_users)
                createTable(db, T.stock)
                createTable(db, T.consignment)
                createTable(db, T.consignment_item)
                // Each consignment row gains the names of its source and target stocks through two
                // joins to stock; the left joins keep consignments whose stock is missing.
                db.execSQL("CREATE VIEW IF NOT EXISTS `view_consignmentVisualData` AS \n                    select c.cons_id, c.cons_client_id, c.cons_layer, c.cons_creator, c.cons_date, c.cons_number, \n                    s1.stock_name as cons_stock_name_from, \n                    s2.stock_name as cons_stock_name_to \n                    from consignment c \n                    left join all_users u on u.user_id = c.cons_creator \n                    left join stock s1 on s1.stock_id = c.cons_stock_from\n                    left join stock s2 on s2.stock_id = c.cons_stock_to")
            }
        }

        /**
         * Guarded additions of cons_from_qr and of sync_status and sync_error on four tables; NOT
         * NULL columns get 0 for existing rows.
         */
        private val MIGRATION_180_181 = object : Migration(180, 181) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 180 -> 181")
                DbHelper.needResync = true
                if (!columnExists(db, T.consignment, F.cons_from_qr))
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

        /**
         * Rebuilds five tables from T, dropping rows and markers, and adds a seed name view sorted
         * by culture, variety and reproduction.
         */
        private val MIGRATION_181_182 = object : Migration(181, 182) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 181 -> 182")
                fullyUpdateTable(db, T.stock)
                fullyUpdateTable(db, T.seed)
                fullyUpdateTable(db, T.fertilizer)
                fullyUpdateTable(db, T.soil_protection)
                fullyUpdateTable(db, T.consignment)
                db.execSQL("CREATE VIEW IF NOT EXISTS `view_SeedFullName` AS select s.seed_id, s.seed_client_id, c.culture_id, s.seed_reproduction, v.variety_name, c.culture_name from seed s\n                    left join variety v on s.variety_id = v.variety_id\n                    left join culture c on v.culture_id = c.culture_id\n                    order by c.culture_name, v.variety_name, s.seed_reproduction")
            }
        }

        /**
         * Replaces the user and consignment tables with explicit layouts, creates the write-off
         * tables with their indexes and foreign keys, recreates the consignment view, and clears
         * all_users' marker.
         */
        private val MIGRATION_182_183 = object : Migration(182, 183) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 182 -> 183")
                // The view goes before the tables it reads, and consignment_item goes before its
                // parent consignment.
                db.execSQL("DROP TABLE IF EXISTS `all_users`")
                db.execSQL("DROP TABLE IF EXISTS `app_user`")
                db.execSQL("DROP VIEW IF EXISTS `view_consignmentVisualData`")
                db.execSQL("DROP TABLE IF EXISTS `consignment_item`")
                db.execSQL("DROP TABLE IF EXISTS `consignment`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_user` (`user_id` TEXT NOT NULL, `user_login` TEXT NOT NULL, `user_password` TEXT, `user_name` TEXT, `user_surname` TEXT, `user_middlename` TEXT, `user_full_name` TEXT, `check_gps` INTEGER NOT NULL, `user_client_id` TEXT NOT NULL, `user_layer_id` TEXT, `user_layer_name` TEXT, `disable_photo_from_gallery` INTEGER NOT NULL, PRIMARY KEY(`user_id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `all_users` (`user_id` TEXT NOT NULL, `user_client_id` TEXT NOT NULL, `user_login` TEXT NOT NULL, `user_name` TEXT, `user_surname` TEXT, `user_middlename` TEXT, `user_fio` TEXT, `user_full_name` TEXT, PRIMARY KEY(`user_id`))")
                // When SQLite enforces foreign keys, deleting a stock or a user sets the matching
                // reference here to null instead of deleting the consignment.
                db.execSQL("CREATE TABLE IF NOT EXISTS `consignment` (`cons_id` TEXT NOT NULL, `cons_client_id` TEXT NOT NULL, `cons_layer` TEXT NOT NULL, `cons_year` INTEGER NOT NULL, `cons_prefix` TEXT NOT NULL, `cons_creator` TEXT, `cons_date` INTEGER NOT NULL, `cons_stock_from` TEXT, `cons_stock_to` TEXT, `cons_number` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, `cons_from_qr` INTEGER NOT NULL, `cons_number_qr` TEXT, PRIMARY KEY(`cons_id`), FOREIGN KEY(`cons_stock_from`) REFERENCES `stock`(`stock_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`cons_stock_to`) REFERENCES `stock`(`stock_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`cons_creator`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                // Items are deleted together with their consignment (ON DELETE CASCADE).
                db.execSQL("CREATE TABLE IF NOT EXISTS `consignment_item` (`cons_item_id` TEXT NOT NULL, `cons_item_parent_id` TEXT NOT NULL, `cons_item_number` INTEGER NOT NULL, `cons_item_type` INTEGER NOT NULL, `cons_item_resource_id` TEXT NOT NULL, `cons_item_amount` REAL NOT NULL, PRIMARY KEY(`cons_item_id`), FOREIGN KEY(`cons_item_parent_id`) REFERENCES `consignment`(`cons_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Each foreign-key column gets its own index, so lookups and cascades by parent
                // need not scan the table.
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_consignment_item_cons_item_parent_id` ON `consignment_item` (`cons_item_parent_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_consignment_cons_stock_from` ON `consignment` (`cons_stock_from`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_consignment_cons_stock_to` ON `consignment` (`cons_stock_to`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_consignment_cons_creator` ON `consignment` (`cons_creator`)")
                // Unique, yet many consignments may lack a QR number, because SQLite treats NULLs
                // as distinct in a unique index.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `idx_consignment_cons_number_qr` ON `consignment` (`cons_number_qr`)")
                // A write-off's creator and operation type references become null when those rows
                // are deleted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer` TEXT NOT NULL, `year` INTEGER NOT NULL, `date` INTEGER NOT NULL, `prefix` TEXT NOT NULL DEFAULT '', `number` INTEGER NOT NULL, `creator` TEXT, `type` INTEGER NOT NULL, `feature_id` TEXT, `operation_type` INTEGER, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`creator`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`operation_type`) REFERENCES `agroper_type`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_creator` ON `writeoff` (`creator`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_operation_type` ON `writeoff` (`operation_type`)")
                // Combinations, their resources and their consumptions cascade down from the
                // write-off.
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff_combination` (`id` TEXT NOT NULL, `writeoff_id` TEXT NOT NULL, `name` TEXT NOT NULL, `norm` REAL NOT NULL, `amount` REAL NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`writeoff_id`) REFERENCES `writeoff`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_combination_writeoff_id` ON `writeoff_combination` (`writeoff_id`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff_combination_resource` (`id` TEXT NOT NULL, `combination_id` TEXT NOT NULL, `resource_type` INTEGER NOT NULL, `resource_id` TEXT NOT NULL, `amount` REAL NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`combination_id`) REFERENCES `writeoff_combination`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_combination_resource_combination_id` ON `writeoff_combination_resource` (`combination_id`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff_consumption` (`id` TEXT NOT NULL, `combination_id` TEXT NOT NULL, `amount` REAL NOT NULL, `date` INTEGER NOT NULL, `feature_id` TEXT, `operation_type` INTEGER, `machine_id` TEXT, `executor_id` TEXT, `stock_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`combination_id`) REFERENCES `writeoff_combination`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`executor_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`machine_id`) REFERENCES `machine`(`machine_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`stock_id`) REFERENCES `stock`(`stock_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`operation_type`) REFERENCES `agroper_type`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_combination_id` ON `writeoff_consumption` (`combination_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_executor_id` ON `writeoff_consumption` (`executor_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_machine_id` ON `writeoff_consumption` (`machine_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_stock_id` ON `writeoff_consumption` (`stock_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_operation_type` ON `writeoff_consumption` (`operation_type`)")
                // agroper_type is created after tables that reference it; SQLite accepts a foreign
                // key naming a table that does not exist yet and checks it only when rows are
                // written.
                db.execSQL("CREATE TABLE IF NOT EXISTS `agroper_type` (`id` INTEGER NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))")
                // The consignment view now also shows the creator's full name.
                db.execSQL("CREATE VIEW IF NOT EXISTS `view_consignmentVisualData` AS select c.cons_id, c.cons_client_id, c.cons_layer, c.cons_creator, c.cons_date, c.cons_number, \n                u.user_full_name as cons_creator_full_name, s1.stock_name as cons_stock_name_from, \n                s2.stock_name as cons_stock_name_to \n                from consignment c \n                left join all_users u on u.user_id = c.cons_creator \n                left join stock s1 on s1.stock_id = c.cons_stock_from\n                left join stock s2 on s2.stock_id = c.cons_stock_to")
                // Write-off view with creator name, cropfield and culture names, and operation
                // type name.
                db.execSQL("CREATE VIEW IF NOT EXISTS `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.creator, w.date, w.number, w.type,\n            u.user_full_name as creator_full_name,\n            c.cropfield_name, c.culture_name, t.name as operation_type_name\n            from writeoff w \n            left join all_users u on u.user_id = w.creator\n            left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id and c.user_id = w.creator\n            left join agroper_type t on t.id = w.operation_type")
                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, arrStr(T.all_users.toString()))
            }
        }
        /**
         * Empties app_user by recreating it and adds the write-off to consignment link table; a
         * link row goes away when either side is deleted.
         */
        val MIGRATION_183_184 = object : Migration(183, 184) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 183 -> 184")
                db.execSQL("DROP TABLE IF EXISTS `app_user`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_user` (`user_id` TEXT NOT NULL, `user_login` TEXT NOT NULL, `user_password` TEXT, `user_name` TEXT, `user_surname` TEXT, `user_middlename` TEXT, `user_full_name` TEXT, `check_gps` INTEGER NOT NULL, `user_client_id` TEXT NOT NULL, `user_layer_id` TEXT, `user_layer_name` TEXT, `disable_photo_from_gallery` INTEGER NOT NULL, PRIMARY KEY(`user_id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff_consignment_cross_ref` (`writeoff_id` TEXT NOT NULL, `consignment_id` TEXT NOT NULL, PRIMARY KEY(`writeoff_id`, `consignment_id`), FOREIGN KEY(`writeoff_id`) REFERENCES `writeoff`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`consignment_id`) REFERENCES `consignment`(`cons_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consignment_cross_ref_writeoff_id` ON `writeoff_consignment_cross_ref` (`writeoff_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consignment_cross_ref_consignment_id` ON `writeoff_consignment_cross_ref` (`consignment_id`)")
                // Clears the writeoff marker.
                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr("writeoff"))
            }
        }
        /**
         * The consignment view is recreated with cons_from_qr added.
         */
        val MIGRATION_184_185 = object : Migration(184, 185) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 184 -> 185")
                db.execSQL("DROP VIEW IF EXISTS `view_consignmentVisualData`")
                db.execSQL("CREATE VIEW IF NOT EXISTS `view_consignmentVisualData` AS select c.cons_id, c.cons_client_id, c.cons_layer, c.cons_creator, c.cons_date, c.cons_number, \n                u.user_full_name as cons_creator_full_name, s1.stock_name as cons_stock_name_from, \n                s2.stock_name as cons_stock_name_to, c.cons_from_qr \n                from consignment c \n                left join all_users u on u.user_id = c.cons_creator \n                left join stock s1 on s1.stock_id = c.cons_stock_from\n                left join stock s2 on s2.stock_id = c.cons_stock_to")
            }
        }
        /**
         * Rebuilds writeoff with machine_id and executor_id, losing the stored write-offs, and
         * extends the view with executor name and machine details.
         */
        val MIGRATION_185_186 = object : Migration(185, 186) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 185 -> 186")
                // The view goes first because it reads writeoff.
                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                db.execSQL("DROP TABLE IF EXISTS `writeoff`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer` TEXT NOT NULL, `year` INTEGER NOT NULL, `date` INTEGER NOT NULL, `prefix` TEXT NOT NULL DEFAULT '', `number` INTEGER NOT NULL, `creator` TEXT, `type` INTEGER NOT NULL, `feature_id` TEXT, `operation_type` INTEGER, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, `machine_id` TEXT, `executor_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`creator`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`operation_type`) REFERENCES `agroper_type`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`executor_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`machine_id`) REFERENCES `machine`(`machine_id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_creator` ON `writeoff` (`creator`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_operation_type` ON `writeoff` (`operation_type`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_executor_id` ON `writeoff` (`executor_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_machine_id` ON `writeoff` (`machine_id`)")
                db.execSQL("CREATE VIEW IF NOT EXISTS `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.creator, w.date, w.number, w.type,\n            u.user_full_name as creator_full_name,\n            c.cropfield_name, c.culture_name, t.name as operation_type_name,\n            e.user_full_name as executor_full_name, \n            m.machine_manufacturer, m.machine_model, m.machine_nomer\n            from writeoff w \n            left join all_users u on u.user_id = w.creator\n            left join all_users e on e.user_id = w.executor_id\n            left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id and c.user_id = w.creator\n            left join agroper_type t on t.id = w.operation_type\n            left join machine m on m.machine_id = w.machine_id")
                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr("writeoff"))
            }
        }
        // Добавили справочник "Операции"
        val MIGRATION_186_187 = object : Migration(186, 187) {
            // agroper_type is emptied and rebuilt with the NOT NULL for_writeoffs column.
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 186 -> 187")
                DbHelper.needResync = true
                db.execSQL("DROP TABLE IF EXISTS `agroper_type`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `agroper_type` (`id` INTEGER NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `for_writeoffs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            }
        }
        /**
         * Both views are recreated with sync_status included.
         */
        val MIGRATION_187_188 = object : Migration(187, 188) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 187 -> 188")
                db.execSQL("DROP VIEW IF EXISTS `view_consignmentVisualData`")
                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                db.execSQL("CREATE VIEW `view_consignmentVisualData` AS select c.cons_id, c.cons_client_id, c.cons_layer, c.cons_creator, c.cons_date, c.cons_number, c.sync_status, \n                u.user_full_name as cons_creator_full_name, s1.stock_name as cons_stock_name_from, \n                s2.stock_name as cons_stock_name_to, c.cons_from_qr \n                from consignment c \n                left join all_users u on u.user_id = c.cons_creator \n                left join stock s1 on s1.stock_id = c.cons_stock_from\n                left join stock s2 on s2.stock_id = c.cons_stock_to")
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.creator, w.date, w.number, w.type, w.sync_status,\n            u.user_full_name as creator_full_name,\n            c.cropfield_name, c.culture_name, t.name as operation_type_name,\n            e.user_full_name as executor_full_name, \n            m.machine_manufacturer, m.machine_model, m.machine_nomer\n            from writeoff w \n            left join all_users u on u.user_id = w.creator\n            left join all_users e on e.user_id = w.executor_id\n            left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id and c.user_id = w.creator\n            left join agroper_type t on t.id = w.operation_type\n            left join machine m on m.machine_id = w.machine_id")
            }
        }
        /**
         * Drops five indexes, each with IF EXISTS so files lacking any of them still pass.
         */
        val MIGRATION_188_189 = object : Migration(188, 189) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 188 -> 189")
                db.execSQL("DROP INDEX IF EXISTS `idx_stock_code1C`")
                db.execSQL("DROP INDEX IF EXISTS `idx_seed_code1C`")
                db.execSQL("DROP INDEX IF EXISTS `idx_fertilizer_code1C`")
                db.execSQL("DROP INDEX IF EXISTS `idx_soil_protection_code1C`")
                db.execSQL("DROP INDEX IF EXISTS `idx_consignment_cons_number_qr`")
            }
        }
        /**
         * Only deletes five markers; tables and rows stay.
         */
        val MIGRATION_189_190 = object : Migration(189, 190) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 189 -> 190")
                DbHelper.needResync = true
                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, U.arrStr("tool"))
                db.execSQL(sql, U.arrStr("ndvi"))
                db.execSQL(sql, U.arrStr("soil_protection"))
                db.execSQL(sql, U.arrStr("dict_treatments_soil"))
                db.execSQL(sql, U.arrStr("dict_soil_protection"))
            }
        }
        /**
         * Deletes all write-offs and rebuilds the combination resource table with a consignment
         * link that becomes null when that consignment is deleted.
         */
        val MIGRATION_190_191 = object : Migration(190, 191) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 190 -> 191")
                DbHelper.needResync = true
                // The rows of writeoff are deleted; its children follow through their cascades
                // only when SQLite enforces foreign keys.
                db.execSQL("DELETE FROM `writeoff`")
                db.execSQL("DROP TABLE IF EXISTS `writeoff_combination_resource`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff_combination_resource` (`id` TEXT NOT NULL, `combination_id` TEXT NOT NULL, `resource_type` INTEGER NOT NULL, `resource_id` TEXT NOT NULL, `amount` REAL NOT NULL, `consignment_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`combination_id`) REFERENCES `writeoff_combination`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`consignment_id`) REFERENCES `consignment`(`cons_id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_combination_resource_combination_id` ON `writeoff_combination_resource` (`combination_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_combination_resource_consignment_id` ON `writeoff_combination_resource` (`consignment_id`)")
            }
        }
        // добавили поле "списание из QR-кода"
        val MIGRATION_191_192 = object : Migration(191, 192) {
            // Nullable column; existing write-offs get null.
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 191 -> 192")
                db.execSQL("ALTER TABLE `writeoff` ADD COLUMN `consignments_from_qr` INTEGER DEFAULT NULL")
            }
        }
        /**
         * NOT NULL with default 0 for the stored user.
         */
        val MIGRATION_192_193 = object : Migration(192, 193) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 192 -> 193")
                db.execSQL("ALTER TABLE app_user ADD COLUMN writeoff_media_required INTEGER NOT NULL DEFAULT 0")
            }
        }
        // поле "Проходит эксперементальные испытания" у фитан
        val MIGRATION_193_194 = object : Migration(193, 194) {
            // NOT NULL with default 0 for existing fitans.
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 193 -> 194")
                db.execSQL("ALTER TABLE fitan ADD COLUMN fitan_experimental INTEGER NOT NULL DEFAULT 0")
            }
        }
        /**
         * tiles_cache is emptied and rebuilt.
         */
        val MIGRATION_194_195 = object : Migration(194, 195) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 194 -> 195")
                db.execSQL("DROP TABLE IF EXISTS `tiles_cache`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `tiles_cache` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `user_layer_id` TEXT NOT NULL, `tile_bounds` TEXT NOT NULL, `tile_cropfields` TEXT NOT NULL, `tile_cadasters` TEXT NOT NULL, PRIMARY KEY(`id`))")
            }
        }
        /**
         * Replaces tiles_cache with areas_cache and then deletes the tiles folder from disk; that
         * file deletion is not part of the database transaction the step runs in.
         */
        val MIGRATION_195_196 = object : Migration(195, 196) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 195 -> 196")
                db.execSQL("DROP TABLE IF EXISTS `tiles_cache`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `areas_cache` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `user_layer_id` TEXT NOT NULL, `area_bounds` TEXT NOT NULL, `area_x` INTEGER NOT NULL, `area_y` INTEGER NOT NULL, `area_cropfields` TEXT NOT NULL, `area_cadasters` TEXT NOT NULL, PRIMARY KEY(`id`))")
                // удаляем существующие папки
                File(AgrohistoryApp.getImagesFolder("tiles").toString()).deleteRecursively()
            }
        }
        /**
         * surroundings_cache is emptied and rebuilt with a nullable bounds column.
         */
        val MIGRATION_196_197 = object : Migration(196, 197) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 196 -> 197")
                db.execSQL("DROP TABLE IF EXISTS `surroundings_cache`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `surroundings_cache` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `user_layer_id` TEXT NOT NULL, `surrounding` TEXT NOT NULL, `bounds` TEXT, PRIMARY KEY(`id`))")
            }
        }
        /**
         * machine is emptied and rebuilt, machine_type is created with key (id, client_id), and
         * machine's marker is cleared.
         */
        val MIGRATION_197_198 = object : Migration(197, 198) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 197 -> 198")
                DbHelper.needResync = true
                db.execSQL("DROP TABLE IF EXISTS `machine`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `machine` (`machine_id` TEXT NOT NULL, `machine_type_id` INTEGER NOT NULL, `machine_type` TEXT, `machine_manufacturer` TEXT, `machine_model` TEXT, `machine_nomer` TEXT, `machine_id_client` TEXT, `machine_photo` TEXT, `machine_terminal_type` TEXT, `machine_terminal_number` TEXT, `machine_terminal_id` TEXT, `machine_status` TEXT, `machine_relation_layers` TEXT NOT NULL, PRIMARY KEY(`machine_id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `machine_type` (`id` INTEGER NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`, `client_id`))")
                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr("machine"))
            }
        }
        /**
         * cropfield is emptied and rebuilt with REAL squares, and its marker is cleared.
         */
        val MIGRATION_198_199 = object : Migration(198, 199) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 198 -> 199")
                DbHelper.needResync = true
                db.execSQL("DROP TABLE IF EXISTS `cropfield`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield` (`cropfield_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `feature_id` TEXT, `cropfield_name` TEXT, `cropfield_square` REAL, `cropfield_fact_square` REAL, `cropfield_date_sowing` TEXT, `culture_id` TEXT, `variety_id` TEXT, `cropfield_index_ndvi` REAL, `cropfield_shape` TEXT, `cropfield_shape_color` INTEGER, `cropfield_aho_points` TEXT, `cropfield_layer_id` TEXT, `cropfield_productivity` REAL, `cropfield_fact_productivity` REAL, `cropfield_region_id` INTEGER, `cropfield_center_point` TEXT, `cropfield_boundaries` TEXT, `cropfield_is_new` TEXT, `cropfield_is_edit` TEXT, `seed_id` TEXT, `cropfield_date_harvesting` TEXT, `fixed_id` TEXT NOT NULL, PRIMARY KEY(`cropfield_id`, `user_id`, `year`))")
                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr("cropfield"))
            }
        }

        /**
         * The largest step: new fitan columns; rebuilt task, cadaster, stage, user, layer,
         * cropfield and agroper tables; geotiff replacing apiimage, with the old files deleted
         * from disk; new quality, cluster and region tables; recreated views; and sixteen markers
         * cleared.
         */
        val MIGRATION_199_200 = object : Migration(199, 200) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 199 -> 200")
                DbHelper.needResync = true
                // Inside db.run, execSQL and query act on db.
                db.run {
                    // Template for the eight fitan columns below. Example: moisture_depth with
                    // INTEGER gives ALTER TABLE fitan ADD COLUMN moisture_depth INTEGER DEFAULT
                    // NULL. These adds carry no check, so each column must still be absent.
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

                    // fitan_task is emptied and rebuilt with one flag per observable field.
                    execSQL("DROP TABLE IF EXISTS `fitan_task`")
                    execSQL("CREATE TABLE IF NOT EXISTS `fitan_task` (`task_id` TEXT NOT NULL, `task_client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `feature_id` TEXT NOT NULL, `task_created_at` INTEGER NOT NULL, `task_deadline` INTEGER NOT NULL, `task_performer` TEXT, `task_author` TEXT, `task_description` TEXT, `task_status` INTEGER NOT NULL, `task_is_state` INTEGER NOT NULL, `task_is_stage` INTEGER NOT NULL, `task_is_scale` INTEGER NOT NULL, `task_is_thickness` INTEGER NOT NULL, `task_is_length` INTEGER NOT NULL, `task_is_ndvi` INTEGER NOT NULL, `task_is_ntester` INTEGER NOT NULL, `task_is_depth_of_setting` INTEGER NOT NULL, `task_is_count_plants_sqm` INTEGER NOT NULL, `task_is_count_plants_runm` INTEGER NOT NULL, `task_is_count_productive_stalk_sqm` INTEGER NOT NULL, `task_is_count_productive_stalk_runm` INTEGER NOT NULL, `task_is_disease` INTEGER NOT NULL, `task_is_weed` INTEGER NOT NULL, `task_is_vermin` INTEGER NOT NULL, `task_is_danger_degree` INTEGER NOT NULL, `task_is_scale_bbch` INTEGER NOT NULL, `task_is_deleted` INTEGER NOT NULL, `task_is_healthy_plants_percentage` INTEGER NOT NULL, `task_is_infected_plants_percentage` INTEGER NOT NULL, `task_is_weed_percentage` INTEGER NOT NULL, `task_is_infestation_by_pests_percentage` INTEGER NOT NULL, `task_is_soil_moisture` INTEGER NOT NULL, `task_is_soil_temperature` INTEGER NOT NULL, `task_is_wind_speed` INTEGER NOT NULL, `task_is_tillage_depth` INTEGER NOT NULL, `task_is_moisture_depth` INTEGER NOT NULL, `task_is_lodging_plants` INTEGER NOT NULL, `task_is_losses_behind_combine` INTEGER NOT NULL, `task_is_productive_spikes_from_5plants` INTEGER NOT NULL, `task_is_full_weight_grains_in_spike_from_5plants` INTEGER NOT NULL, `task_is_shedding_of_grain_per_m2` INTEGER NOT NULL, `task_is_plant_height` INTEGER NOT NULL, `task_is_mass_ratio_of_1000seeds` INTEGER NOT NULL, `task_is_show_only_selected` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`task_id`))")

                    // cadaster is emptied and rebuilt keyed by (cadaster_id, cadaster_user_id).
                    execSQL("DROP TABLE IF EXISTS `cadaster`")
                    execSQL("CREATE TABLE IF NOT EXISTS `cadaster` (`cadaster_id` TEXT NOT NULL, `cadaster_user_id` TEXT NOT NULL, `cadaster_name` TEXT NOT NULL, `cadaster_square` REAL NOT NULL, `cadaster_shape` TEXT NOT NULL, `cadaster_geojson` TEXT NOT NULL, `cadaster_layers` TEXT NOT NULL, PRIMARY KEY(`cadaster_id`, `cadaster_user_id`))")

                    // Stages are rebuilt with a cascade from culture and an index on culture_id.
                    execSQL("DROP TABLE IF EXISTS `culture_stage`")
                    execSQL("CREATE TABLE IF NOT EXISTS `culture_stage` (`culture_stage_id` TEXT NOT NULL, `culture_id` TEXT NOT NULL, `culture_stage_name` TEXT NOT NULL, `culture_stage_scale` TEXT, `culture_stage_sort_order` INTEGER, `culture_stage_phase` TEXT, `culture_stage_comment` TEXT, PRIMARY KEY(`culture_stage_id`), FOREIGN KEY(`culture_id`) REFERENCES `culture`(`culture_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_culture_stage_culture_id` ON `culture_stage` (`culture_id`)")

                    // Cached cadaster tiles on disk are removed; this file deletion is not rolled
                    // back with the database.
                    val cadasters_dir = AgrohistoryApp.getImagesFolder("tiles").path + "/cadasters"
                    File(cadasters_dir).deleteRecursively()
                    // The inner join picks only file rows that are apiimage images.
                    val tiff_select_query = "select f.file_id, f.file_local_path from apiimage a inner join file f on a.image_id = f.file_id"
                    var cursor = query(tiff_select_query)
                    Log.i(AppDb::class.simpleName, "${cursor.count} old geotiffs found")
                    var count = 0
                    while(cursor.moveToNext()){
                        val tiff_path = cursor.getString(1)
                        // count grows only when File.delete removes a file, so files already
                        // missing are not counted, while their file rows are deleted either way.
                        if(File(tiff_path).delete()){
                            count++
                        }
                        val tiff_delete_query = "DELETE FROM file WHERE file_id=?"
                        execSQL(tiff_delete_query, arrayOf(cursor.getString(0)))
                    }
                    cursor.close()
                    Log.i(AppDb::class.simpleName, "$count geotiffs files deleted")

                    // apiimage is dropped after its files were handled, then geotiff takes its
                    // place with the same two index names.
                    var deleteQuery = "DROP TABLE IF EXISTS `apiimage`"
                    execSQL(deleteQuery)

                    execSQL("CREATE TABLE IF NOT EXISTS `geotiff` (`local_id` TEXT NOT NULL, `feature_id` TEXT NOT NULL, `geotiff_id` TEXT NOT NULL, `name` TEXT NOT NULL, `date` TEXT NOT NULL, `type` INTEGER NOT NULL, `size` INTEGER NOT NULL, `user_layer_id` TEXT NOT NULL, `user_client_id` TEXT NOT NULL, PRIMARY KEY(`local_id`, `feature_id`))")
                    // Dropping apiimage also dropped its indexes, so these IF NOT EXISTS creates
                    // do run.
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_geotiff_single` ON `geotiff` (`feature_id`, `geotiff_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_geotiff_date` ON `geotiff` (`date`)")

                    //удаление сущностей

                    deleteQuery = "DROP TABLE IF EXISTS `all_users`"
                    // Nine tables are dropped and then recreated below with new layouts; their
                    // rows are lost.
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

                    // all_users gains the NOT NULL system_user column.
                    execSQL("CREATE TABLE IF NOT EXISTS `all_users` (`user_id` TEXT NOT NULL, `user_client_id` TEXT NOT NULL, `user_login` TEXT NOT NULL, `user_name` TEXT, `user_surname` TEXT, `user_middlename` TEXT, `user_fio` TEXT, `user_full_name` TEXT, `system_user` INTEGER NOT NULL, PRIMARY KEY(`user_id`))")

                    execSQL("CREATE TABLE IF NOT EXISTS `binding_layers` (`user_id` TEXT NOT NULL, `user_layer_id` TEXT NOT NULL, `user_layer_name` TEXT NOT NULL, `cluster_id` TEXT, `region_ids` TEXT, PRIMARY KEY(`user_id`, `user_layer_id`))")

                    // cropfield is now keyed by cropfield_id alone and carries a current flag.
                    execSQL("CREATE TABLE IF NOT EXISTS `cropfield` (`cropfield_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `feature_id` TEXT, `cropfield_name` TEXT NOT NULL, `cropfield_square` REAL, `cropfield_fact_square` REAL, `cropfield_date_sowing` TEXT, `cropfield_date_sowing_end` TEXT, `cropfield_date_harvesting_start` TEXT, `cropfield_date_harvesting` TEXT, `culture_id` TEXT NOT NULL, `variety_id` TEXT NOT NULL, `cropfield_index_ndvi` REAL NOT NULL, `cropfield_shape` TEXT NOT NULL, `cropfield_shape_color` INTEGER, `cropfield_aho_points` TEXT NOT NULL, `cropfield_layer_id` TEXT NOT NULL, `cropfield_productivity` REAL NOT NULL, `cropfield_fact_productivity` REAL NOT NULL, `cropfield_region_id` INTEGER, `cropfield_center_point` TEXT, `cropfield_boundaries` TEXT, `cropfield_is_new` TEXT, `cropfield_is_edit` TEXT, `seed_id` TEXT, `fixed_id` TEXT NOT NULL, `current` INTEGER NOT NULL, PRIMARY KEY(`cropfield_id`))")

                    execSQL("CREATE TABLE IF NOT EXISTS `cropfield_fast` (`cropfield_id` TEXT NOT NULL, `feature_id` TEXT, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `cropfield_layer_id` TEXT, `current` INTEGER NOT NULL, `cropfield_binary` BLOB NOT NULL, PRIMARY KEY(`cropfield_id`))")

                    // agroper_subtype is created before agroper, which references it.
                    execSQL("CREATE TABLE IF NOT EXISTS `agroper_subtype` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name_ru` TEXT, `name_en` TEXT, `clusters_ids` TEXT NOT NULL, `operation_type` INTEGER NOT NULL, `for_mercenary` INTEGER, `crops_ids` TEXT, `layers_ids` TEXT, `operation_group_id` TEXT, `quality_evaluation_type` INTEGER, PRIMARY KEY(`id`))")

                    // An agroper follows its cropfield: key changes cascade, and deleting the
                    // cropfield deletes its operations; deleting its user or subtype deletes it
                    // too.
                    execSQL("CREATE TABLE IF NOT EXISTS `agroper` (`agroper_id` TEXT NOT NULL, `cropfield_id` TEXT NOT NULL, `agroper_subtype_id` TEXT NOT NULL, `agroper_status_id` INTEGER NOT NULL, `agroper_ground_inspection_user` TEXT, `agroper_date_start` TEXT NOT NULL, `agroper_date_end` TEXT NOT NULL, `agroper_square` REAL NOT NULL, `agroper_comment` TEXT, `agroper_plan_samples` TEXT, `agroper_ground_inspections` TEXT, `agroper_ground_inspection_params` TEXT, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`agroper_id`), FOREIGN KEY(`cropfield_id`) REFERENCES `cropfield`(`cropfield_id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`agroper_ground_inspection_user`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`agroper_subtype_id`) REFERENCES `agroper_subtype`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_cropfield_id` ON `agroper` (`cropfield_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_ground_inspection_user` ON `agroper` (`agroper_ground_inspection_user`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_subtype_id` ON `agroper` (`agroper_subtype_id`)")

                    // Suboperations cascade with their agroper; user, seed, machine and tool
                    // references become null when those rows go.
                    execSQL("CREATE TABLE IF NOT EXISTS `agroper_suboperations` (`suboperation_id` TEXT NOT NULL, `agroper_id` TEXT NOT NULL, `user_id` TEXT, `suboperation_date_start` TEXT NOT NULL, `suboperation_date_end` TEXT NOT NULL, `suboperation_square` REAL NOT NULL, `machine_id` TEXT, `tool_id` TEXT, `seed_id` TEXT, `variety_amount` REAL NOT NULL, `plan_type` INTEGER NOT NULL, `suboperation_comment` TEXT, `quality_control` REAL, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`suboperation_id`), FOREIGN KEY(`agroper_id`) REFERENCES `agroper`(`agroper_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`seed_id`) REFERENCES `seed`(`seed_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`machine_id`) REFERENCES `machine`(`machine_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`tool_id`) REFERENCES `tool`(`tool_id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_agroper_id` ON `agroper_suboperations` (`agroper_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_user_id` ON `agroper_suboperations` (`user_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_seed_id` ON `agroper_suboperations` (`seed_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_machine_id` ON `agroper_suboperations` (`machine_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_tool_id` ON `agroper_suboperations` (`tool_id`)")

                    // One fertilizer row per suboperation and dict entry, by primary key, deleted
                    // with either parent.
                    execSQL("CREATE TABLE IF NOT EXISTS `suboperation_fertilizer` (`fertilizer_id` TEXT NOT NULL, `suboperation_id` TEXT NOT NULL, `fertilizer_dict_id` TEXT NOT NULL, `fertilizer_amount` REAL NOT NULL, `fertilizer_norm` REAL NOT NULL, PRIMARY KEY(`suboperation_id`, `fertilizer_dict_id`), FOREIGN KEY(`suboperation_id`) REFERENCES `agroper_suboperations`(`suboperation_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`fertilizer_dict_id`) REFERENCES `dict`(`dict_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_fertilizer_suboperation_id` ON `suboperation_fertilizer` (`suboperation_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_fertilizer_fertilizer_dict_id` ON `suboperation_fertilizer` (`fertilizer_dict_id`)")

                    execSQL("CREATE TABLE IF NOT EXISTS `suboperation_soil_protection` (`soil_protection_id` TEXT NOT NULL, `suboperation_id` TEXT NOT NULL, `soil_protection_dict_id` TEXT NOT NULL, `soil_protection_amount` REAL NOT NULL, `soil_protection_unit` INTEGER NOT NULL, `soil_protection_norm` REAL NOT NULL, PRIMARY KEY(`suboperation_id`, `soil_protection_dict_id`), FOREIGN KEY(`suboperation_id`) REFERENCES `agroper_suboperations`(`suboperation_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`soil_protection_dict_id`) REFERENCES `dict`(`dict_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_soil_protection_suboperation_id` ON `suboperation_soil_protection` (`suboperation_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_soil_protection_soil_protection_dict_id` ON `suboperation_soil_protection` (`soil_protection_dict_id`)")

                    // Sample points, one row per agroper, deleted with it.
                    execSQL("CREATE TABLE IF NOT EXISTS `sample_points` (`agroper_id` TEXT NOT NULL, `points` TEXT, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`agroper_id`), FOREIGN KEY(`agroper_id`) REFERENCES `agroper`(`agroper_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                    execSQL("CREATE INDEX IF NOT EXISTS `idx_sample_points_agroper_id` ON `sample_points` (`agroper_id`)")

                    execSQL("CREATE TABLE IF NOT EXISTS `cluster` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))")

                    execSQL("CREATE TABLE IF NOT EXISTS `region` (`id` INTEGER NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`, `client_id`))")

                    // Existing users receive the declared features default.
                    execSQL("ALTER TABLE app_user ADD COLUMN features TEXT NOT NULL DEFAULT '[]'")

                    execSQL("CREATE TABLE IF NOT EXISTS `quality_evaluation` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `date` TEXT NOT NULL, `agroper_id` TEXT NOT NULL, `criteria_values` TEXT NOT NULL, `comment` TEXT, `evaluation_result` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`id`))")

                    execSQL("CREATE TABLE IF NOT EXISTS `quality_criteria` (`id` TEXT NOT NULL, `set_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `data_type` INTEGER NOT NULL, `is_single` INTEGER NOT NULL, `options` TEXT, `options_names` TEXT, `options_acceptability` TEXT, `sub_criteria` TEXT, PRIMARY KEY(`id`, `set_id`))")

                    // Quality evaluation view: each evaluation with its cropfield, operation
                    // details and the user's name.
                    execSQL("CREATE VIEW `view_qualityEvaluationVisualData` AS select q.id, q.client_id, c.cropfield_id, c.cropfield_layer_id as layer_id, q.date, c.cropfield_name, d.dir_name as agroper_name, a.agroper_id, a.agroper_status_id, a.agroper_date_start, a.agroper_date_end, u.user_fio as user_name, q.evaluation_result, q.sync_status from quality_evaluation q left join agroper a on a.agroper_id = q.agroper_id left join cropfield c on c.cropfield_id = a.cropfield_id left join directory d on d.dir_id = a.agroper_subtype_id left join all_users u on u.user_id = q.user_id")

                    // Plain DROP VIEW: the cropfield view must exist at this point.
                    deleteQuery = "DROP VIEW `view_cropfieldWithStyleSimple`"
                    execSQL(deleteQuery)
                    execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id ")

                    // The write-off view is recreated over the new cropfield view and matches only
                    // non-deleted current cropfields.
                    deleteQuery = "DROP VIEW `view_writeoffVisualData`"
                    execSQL(deleteQuery)
                    execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.year, w.layer, w.feature_id, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer, f.user_full_name as frp_full_name, w.note, w.is_approved, w.square, w.square_percent, u.is_deleted as creator_deleted, e.is_deleted as executor_deleted, f.is_deleted as frp_deleted, m.is_deleted as machine_deleted from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join all_users f on f.user_id = w.frp_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id and c.is_deleted = 0 and c.current = 1 left join agroper_type t on t.id = w.operation_type and t.client_id = w.client_id left join machine m on m.machine_id = w.machine_id")

                    // tool is emptied and rebuilt.
                    deleteQuery = "DROP TABLE IF EXISTS `tool`"
                    execSQL(deleteQuery)
                    execSQL("CREATE TABLE IF NOT EXISTS `tool` (`tool_id` TEXT NOT NULL, `tool_type` TEXT NOT NULL, `tool_manufacturer` TEXT NOT NULL, `tool_model` TEXT NOT NULL, `tool_aggregate_width` REAL NOT NULL, `tool_rfid_label_number` TEXT, `tool_relation_layers` TEXT, `tool_id_client` TEXT, PRIMARY KEY(`tool_id`))")

                    //очистка modified_info по типам объектов

                    var modinfo_query = SQLG.delete(T.modified_info, F.modified_info_object)
                    // One statement, sixteen bound object names; each delete removes that object's
                    // stored marker.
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
        // with their file relocation steps.

        private val MIGRATION_200_201 = object : Migration(200, 201) {
            // Rebuilds croprotation and three views, adds geotiff subtypes and quality tables,
            // moves fitan and write-off media files into their own folders with updated paths, and
            // clears croprotation's marker.
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 200 -> 201")
                DbHelper.needResync = true

                db.execSQL("DROP TABLE IF EXISTS `croprotation`")
                // Rotations are keyed by (feature_id, year), so a feature holds one culture per
                // year; fixed_id is indexed for lookups.
                db.execSQL("CREATE TABLE IF NOT EXISTS `croprotation` (`culture_id` TEXT NOT NULL, `feature_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `fixed_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, PRIMARY KEY(`feature_id`, `year`))")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_croprotation_fixed_id` ON `croprotation` (`fixed_id`)")
                // The rotation view reads croprotation, so it is recreated after the table.
                db.execSQL("DROP VIEW IF EXISTS `view_CropRotationWithStyle`")
                db.execSQL("CREATE VIEW `view_CropRotationWithStyle` AS select a.*, b.* from croprotation a left join view_cultureWithColor b on a.culture_id = b.culture_id")

                db.execSQL("DROP VIEW IF EXISTS `view_cropfieldWithStyleSimple`")
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id ")

                db.execSQL("DROP VIEW IF EXISTS `view_qualityEvaluationVisualData`")
                db.execSQL("CREATE VIEW `view_qualityEvaluationVisualData` AS select q.id, q.client_id, c.cropfield_id, c.cropfield_layer_id as layer_id, q.date, c.cropfield_name, d.dir_name as agroper_name, a.agroper_id, a.agroper_status_id, a.agroper_date_start, a.agroper_date_end, u.user_fio as user_name, q.evaluation_result, q.sync_status from quality_evaluation q left join agroper a on a.agroper_id = q.agroper_id left join cropfield c on c.cropfield_id = a.cropfield_id left join directory d on d.dir_id = a.agroper_subtype_id left join all_users u on u.user_id = q.user_id")


                // Nullable subtype on geotiff; the subtype names live in geotiff_subtype, keyed by
                // type, subtype and client.
                db.execSQL("ALTER TABLE geotiff ADD COLUMN subtype INTEGER DEFAULT NULL")
                db.execSQL("CREATE TABLE IF NOT EXISTS `geotiff_subtype` (`type` INTEGER NOT NULL, `subtype` INTEGER NOT NULL, `type_name` TEXT NOT NULL, `subtype_name` TEXT NOT NULL, `client_id` TEXT NOT NULL, PRIMARY KEY(`type`, `subtype`, `client_id`))")

                db.execSQL("CREATE TABLE IF NOT EXISTS `qe_type_relation` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `agroper_subtype_id` TEXT NOT NULL, `culture_id` TEXT, `criteria_set_id` INTEGER NOT NULL, PRIMARY KEY(`id`))")


                // quality_criteria is emptied and rebuilt with client_id.
                db.execSQL("DROP TABLE IF EXISTS `quality_criteria`")

                db.execSQL("CREATE TABLE IF NOT EXISTS `quality_criteria` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `set_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `data_type` INTEGER NOT NULL, `is_single` INTEGER NOT NULL, `options` TEXT, `options_names` TEXT, `options_acceptability` TEXT, `sub_criteria` TEXT, PRIMARY KEY(`id`, `set_id`))")


                // Move fitan photos and their thumbnails into the fitan media folder
                var files = emptyList<FileInfo>()
                // Files owned by a fitan or by a fitan_dict entry; UNION also removes identical
                // rows. Rows are read until fileRowsFrom returns null, and use then closes the
                // cursor.
                db.query("select * from file where file_owner in (select fitan_id from fitan) union\n" +
                                "                    select * from file where file_owner in (select fitan_dict_id from fitan_dict)").use { cursor ->
                    files = generateSequence { cursor.fileRowsFrom() }.toList()
                }
                // mkdirs creates the folder and any parents, and does nothing when it already
                // exists.
                File(MediaFile.fullMediaPath("fitan")).mkdirs()
                var error: Exception? = null
                for (file in files) {
                    val path = file.localPath
                    val f = File(path)
                    // The two thumbnail names come from ImageUtil for sizes 100 and 480, derived
                    // from the photo's path.
                    val thumbPath = ImageUtil.getThumbFileName(path, 100)
                    val thumbFile = File(thumbPath)
                    val thumbBigPath = ImageUtil.getThumbFileName(path, 480)
                    val thumbBigFile = File(thumbBigPath)
                    try {
                        if (f.exists()) {
                            // A failed move skips the file: its thumbnails stay where they are and
                            // its row keeps the old path.
                            if (!f.renameTo(File(MediaFile.fullMediaPath("fitan"), f.name))) continue
                        }
                        // Thumbnail moves are best effort; their results are not used.
                        if (thumbFile.exists()) {
                            thumbFile.renameTo(File(MediaFile.fullMediaPath("fitan"), thumbFile.name))
                        }
                        if (thumbBigFile.exists()) {
                            thumbBigFile.renameTo(File(MediaFile.fullMediaPath("fitan"), thumbBigFile.name))
                        }

                        // The row gets the path inside the fitan folder; a photo not on disk still
                        // gets that path, since the move is only tried when the file exists.
                        db.execSQL("update file set file_local_path = ? where file_id = ?",
                            arrayOf<Any?>(File(MediaFile.fullMediaPath("fitan"), f.name).absolutePath, file.id))
                    } catch (e: Exception) {
                        // Only the last exception is kept; the loop goes on with the next file.
                        error = e
                    }
                }
                // Errors are printed and reported to Crashlytics, but the step does not fail.
                error?.apply {
                    printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(this)
                }

                // Move write-off photos into the writeoff media folder
                var files2 = emptyList<FileInfo>()
                // Files owned by write-off combination resources or by consumptions.
                db.query("select * from file where file_owner in (select id from writeoff_combination_resource)\n" +
                        "                        union select * from file where file_owner in (select id from writeoff_consumption)").use { cursor2 ->
                    files2 = generateSequence { cursor2.writeoffRowsFrom() }.toList()
                }
                File(MediaFile.fullMediaPath("writeoff")).mkdirs()
                // The same move as above for write-off files, without thumbnails.
                for (file in files2) {
                    val path = file.localPath
                    val f = File(path)
                    try {
                        if (f.exists()) {
                            if (!f.renameTo(File(MediaFile.fullMediaPath("writeoff"), f.name))) continue
                        }
                        db.execSQL("update file set file_local_path = ? where file_id = ?",
                            arrayOf<Any?>(File(MediaFile.fullMediaPath("writeoff"), f.name).absolutePath, file.id))
                    } catch (e: Exception) {
                        // error is shared with the fitan loop above.
                        error = e
                    }
                }
                error?.apply {
                    printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(this)
                }


                // Only croprotation's marker is cleared, after all the moves.
                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr("croprotation"))

            }
        }

        /**
         * cropfield and cropfield_fast are emptied and rebuilt with cut_rate, then the cropfield
         * view is recreated.
         */
        private val MIGRATION_201_202 = object : Migration(201, 202) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 201 -> 202")
                DbHelper.needResync = true
                db.execSQL("DROP TABLE IF EXISTS `cropfield`")
                db.execSQL("DROP TABLE IF EXISTS `cropfield_fast`")
                // Plain DROP VIEW: the view must exist here.
                db.execSQL("DROP VIEW `view_cropfieldWithStyleSimple`")

                db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield` (`cropfield_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `feature_id` TEXT NOT NULL, `cropfield_name` TEXT NOT NULL, `cropfield_square` REAL, `cropfield_fact_square` REAL, `cropfield_date_sowing` TEXT, `cropfield_date_sowing_end` TEXT, `cropfield_date_harvesting_start` TEXT, `cropfield_date_harvesting` TEXT, `culture_id` TEXT NOT NULL, `variety_id` TEXT NOT NULL, `cropfield_index_ndvi` REAL NOT NULL, `cropfield_shape` TEXT NOT NULL, `cropfield_shape_color` INTEGER, `cropfield_aho_points` TEXT NOT NULL, `cropfield_layer_id` TEXT NOT NULL, `cropfield_productivity` REAL NOT NULL, `cropfield_fact_productivity` REAL NOT NULL, `cropfield_region_id` INTEGER, `cropfield_center_point` TEXT, `cropfield_boundaries` TEXT, `cropfield_is_new` TEXT, `cropfield_is_edit` TEXT, `seed_id` TEXT, `fixed_id` TEXT NOT NULL, `current` INTEGER NOT NULL, `cut_rate` REAL, PRIMARY KEY(`cropfield_id`))")


                db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield_fast` (`cropfield_id` TEXT NOT NULL, `feature_id` TEXT, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `cropfield_layer_id` TEXT, `current` INTEGER NOT NULL, `cropfield_binary` BLOB NOT NULL, PRIMARY KEY(`cropfield_id`))")

                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id ")

                db.execSQL(SQLG.delete(T.modified_info, F.modified_info_object), U.arrStr("cropfield"))
            }
        }

        /**
         * Meteo tables are emptied and rebuilt; no resync flag and no marker change.
         */
        private val MIGRATION_202_203 = object : Migration(202, 203) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 202 -> 203")
                db.execSQL("DROP TABLE IF EXISTS `meteo`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `meteo` (`feature_id` TEXT NOT NULL, `sync_time` TEXT NOT NULL, `current` TEXT NOT NULL, `forecast` TEXT NOT NULL, `hourly` TEXT NOT NULL, PRIMARY KEY(`feature_id`))")

                db.execSQL("DROP TABLE IF EXISTS `meteo_images`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `meteo_images` (`meteo_image_link` TEXT NOT NULL, `meteo_image_content` BLOB NOT NULL, PRIMARY KEY(`meteo_image_link`))")
            }
        }

		// Schema migrations that create and alter tables and views when the database version moves up by one
		private val MIGRATION_203_204 = object : Migration(203, 204) {
			// Creates the gardening tables, their indexes and a variety colour view, adds two
			// fitan_dict value columns, and rebuilds areas_cache with gardening columns.
			override fun migrate(db: SupportSQLiteDatabase) {
				Log.i(AppDb::class.simpleName, "Migration 203 -> 204")

				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_crop` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `stages` TEXT NOT NULL, PRIMARY KEY(`id`))""")

				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_variety` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT, `crop_id` TEXT NOT NULL, `crop_name` TEXT NOT NULL, `style_id` TEXT NOT NULL, `fruit_weight` REAL NOT NULL, PRIMARY KEY(`id`))""")

				// gardening_row references gardening_section, which is created later in this step;
				// SQLite accepts the forward reference and checks it only when rows are written.
				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_row` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer_id` TEXT NOT NULL, `number` TEXT NOT NULL, `geometry` TEXT NOT NULL, `square` REAL NOT NULL, `section_id` TEXT NOT NULL, `holes_count` INTEGER NOT NULL, `trees_spacing` REAL NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`section_id`) REFERENCES `gardening_section`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_row_section_id` ON `gardening_row` (`section_id`)""")

				// A tree is deleted with its row; its crop and variety references become null.
				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_tree` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer_id` TEXT NOT NULL, `row_id` TEXT NOT NULL, `hole_number` TEXT NOT NULL, `crop_id` TEXT, `variety_id` TEXT, `variety_style_id` TEXT NOT NULL, `planting_date` TEXT NOT NULL, `uprooting_date` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`row_id`) REFERENCES `gardening_row`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`crop_id`) REFERENCES `gardening_crop`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`variety_id`) REFERENCES `gardening_variety`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_tree_row_id` ON `gardening_tree` (`row_id`)""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_tree_crop_id` ON `gardening_tree` (`crop_id`)""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_tree_variety_id` ON `gardening_tree` (`variety_id`)""")

				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_section` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer_id` TEXT NOT NULL, `number` TEXT NOT NULL, `geometry` TEXT NOT NULL, `square` REAL NOT NULL, `field_id` TEXT NOT NULL, `uprooting_year` INTEGER, `has_anti_hail_mesh` INTEGER NOT NULL, `spacing_width` REAL NOT NULL, `registry_square` REAL NOT NULL, `rootstock_type` TEXT, `prevalent_variety` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`field_id`) REFERENCES `gardening_field`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_section_field_id` ON `gardening_section` (`field_id`)""")

				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_field` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer_id` TEXT NOT NULL, `number` TEXT NOT NULL, `geometry` TEXT NOT NULL, `square` REAL NOT NULL, PRIMARY KEY(`id`))""")

				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_season` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `start_date` TEXT NOT NULL, `end_date` TEXT NOT NULL, PRIMARY KEY(`id`))""")

				// Garden inspections are deleted with their user, field, section or row.
				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_fitan` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer_id` TEXT NOT NULL, `field_id` TEXT NOT NULL, `section_id` TEXT NOT NULL, `row_id` TEXT NOT NULL, `row_part` INTEGER NOT NULL, `tree_count` INTEGER NOT NULL, `date` TEXT NOT NULL, `crop_id` TEXT NOT NULL, `variety_id` TEXT NOT NULL, `comment` TEXT, `danger_degree` INTEGER, `states` TEXT, `stage` INTEGER, `fruit_diameter` INTEGER, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`user_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`field_id`) REFERENCES `gardening_field`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`section_id`) REFERENCES `gardening_section`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`row_id`) REFERENCES `gardening_row`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_fitan_user_id` ON `gardening_fitan` (`user_id`)""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_fitan_field_id` ON `gardening_fitan` (`field_id`)""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_fitan_section_id` ON `gardening_fitan` (`section_id`)""")
				db.execSQL("""CREATE INDEX IF NOT EXISTS `idx_gardening_fitan_row_id` ON `gardening_fitan` (`row_id`)""")

				db.execSQL("""CREATE TABLE IF NOT EXISTS `gardening_disease` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `is_soil` INTEGER, PRIMARY KEY(`id`))""")

				db.execSQL("ALTER TABLE fitan_dict ADD COLUMN fitan_dict_value5 TEXT DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan_dict ADD COLUMN fitan_dict_value6 TEXT DEFAULT NULL")

				// Each gardening variety with its style's colours; varieties with no style keep
				// null colours.
				db.execSQL("""CREATE VIEW `view_GardeningVarietyWithColor` AS select v.id, v.client_id, v.crop_id, v.name, v.crop_name, s.culture_style_area_color, s.culture_style_line_color, s.culture_style_line_width, s.culture_style_line_style, s.culture_style_area_style, s.culture_style_area_transparent from gardening_variety v left join culture_style s on v.style_id = s.culture_style_id""")

				// Cached areas are lost with the old table.
				db.execSQL("DROP TABLE IF EXISTS `areas_cache`")
				db.execSQL("""CREATE TABLE IF NOT EXISTS `areas_cache` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `user_layer_id` TEXT NOT NULL, `area_bounds` TEXT NOT NULL, `area_x` INTEGER NOT NULL, `area_y` INTEGER NOT NULL, `area_cropfields` TEXT NOT NULL, `area_cadasters` TEXT NOT NULL, `area_gardening_fields` TEXT NOT NULL, `area_gardening_sections` TEXT NOT NULL, `area_gardening_rows` TEXT NOT NULL, PRIMARY KEY(`id`))""")
			}
		}

		/**
		 * Creates fitan_template and links fitan to it through a nullable template_id.
		 */
		private val MIGRATION_204_205 = object : Migration(204, 205) {
			override fun migrate(db: SupportSQLiteDatabase) {
				Log.i(AppDb::class.simpleName, "Migration 204 -> 205")

				db.execSQL("""CREATE TABLE IF NOT EXISTS `fitan_template` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `params` TEXT NOT NULL, `comment` TEXT, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`id`))""")
				db.execSQL("ALTER TABLE fitan ADD COLUMN template_id TEXT DEFAULT NULL")
			}
		}

		/**
		 * Adds twenty-eight nullable fitan columns for quality and sowing checks, without checks,
		 * so none of them may exist yet.
		 */
		private val MIGRATION_205_206 = object : Migration(205, 206) {
			override fun migrate(db: SupportSQLiteDatabase) {
				db.execSQL("ALTER TABLE fitan ADD COLUMN `operation_qa` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `spreader_setup_accordance` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `fertilizer_rate_accordance` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `fertilizer_rate` REAL DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `fertilizer_spreading_width` REAL DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `ear_grains_count` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `ears_count` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `frame_plants_count` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `stalk_sqm` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `yield_over_plan` REAL DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `yield_over_plan_expected` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `risk_area` REAL DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `risk_reason` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `crop_loss_risk_degree` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `available_work_time_from` TEXT DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `available_work_time_to` TEXT DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `uncut_weeds_count` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `clods_count` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `crop_residue` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `sowing_depth` REAL DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `uncovered_seeds_count_tractor` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `uncovered_seeds_count_seeder` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `seed_supply_check_done` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `fan_speed_ok` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `soil_temperature_at_seeding_depth` REAL DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `seeding_rate` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `seeds_count_runm` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE fitan ADD COLUMN `row_spacing_width` REAL DEFAULT NULL")
			}
		}

		/**
		 * app_user is emptied and rebuilt with the new user settings; the stored app user is lost.
		 */
		private val MIGRATION_206_207 = object : Migration(206, 207) {
			override fun migrate(db: SupportSQLiteDatabase) {
				Log.i(AppDb::class.simpleName, "Migration 206 -> 207")

				db.execSQL("DROP TABLE IF EXISTS `app_user`")
				db.execSQL("""CREATE TABLE IF NOT EXISTS `app_user` (`user_id` TEXT NOT NULL, `user_login` TEXT NOT NULL, `user_password` TEXT, `user_name` TEXT, `user_surname` TEXT, `user_middlename` TEXT, `user_full_name` TEXT, `check_gps` INTEGER NOT NULL, `user_client_id` TEXT NOT NULL, `user_layer_id` TEXT, `user_layer_name` TEXT, `disable_photo_from_gallery` INTEGER NOT NULL, `writeoff_media_required` INTEGER NOT NULL, `features` TEXT NOT NULL, `deny_task_completion_without_fitan` INTEGER NOT NULL, `client_type` INTEGER NOT NULL, PRIMARY KEY(`user_id`))""")
			}
		}

		/**
		 * binding_layers is emptied and rebuilt with organisation fields and sync columns.
		 */
		private val MIGRATION_207_208 = object : Migration(207, 208) {
			override fun migrate(db: SupportSQLiteDatabase) {
				Log.i(AppDb::class.simpleName, "Migration 207 -> 208")

				db.execSQL("DROP TABLE IF EXISTS `binding_layers`")
				db.execSQL("""CREATE TABLE IF NOT EXISTS `binding_layers` (`user_id` TEXT NOT NULL, `user_layer_id` TEXT NOT NULL, `user_layer_name` TEXT NOT NULL, `cluster_id` TEXT, `region_ids` TEXT, `inn` TEXT, `okpo` TEXT, `orgName` TEXT, `legalAddress` TEXT, `phone` TEXT, `ogrn` TEXT, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`user_id`, `user_layer_id`))""")
			}
		}

		/**
		 * Touches only shared preferences, not the schema.
		 */
		private val MIGRATION_208_209 = object : Migration(208, 209) {
			override fun migrate(db: SupportSQLiteDatabase) {
				Log.i(AppDb::class.simpleName, "Migration 208 -> 209")

				// The "notify" preference used to be stored as a string; convert it to a boolean
				val notify = AgrohistoryApp.prefs.all["notify"] ?: false
				// Only a String value is rewritten. toBoolean gives true for "true" in any letter
				// case, so "True" becomes true while "1" or "yes" become false; a missing key
				// reads as false and nothing is written.
				if (notify is String) {
					// apply() writes asynchronously and is not part of the database transaction.
					AgrohistoryApp.prefs.edit().putBoolean("notify", notify.toBoolean()).apply()
				}
			}
		}

		/**
		 * Empties cropfield_fast, adds six cropfield columns and recreates three views; the
		 * cropfield view now shows only current rows.
		 */
		private val MIGRATION_209_210 = object : Migration(209, 210) {
			override fun migrate(db: SupportSQLiteDatabase) {
				Log.i(AppDb::class.simpleName, "Migration 209 -> 210")
				DbHelper.needResync = true

				db.execSQL("DROP TABLE IF EXISTS `cropfield_fast`")
				db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield_fast` (`cropfield_id` TEXT NOT NULL, `feature_id` TEXT, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `cropfield_layer_id` TEXT, `current` INTEGER NOT NULL, `cropfield_binary` BLOB NOT NULL, PRIMARY KEY(`cropfield_id`))")
				db.execSQL("ALTER TABLE cropfield ADD COLUMN `sync_status` INTEGER NOT NULL DEFAULT 0")
				db.execSQL("ALTER TABLE cropfield ADD COLUMN `sync_error` TEXT DEFAULT NULL")
				db.execSQL("ALTER TABLE cropfield ADD COLUMN `irrigation` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE cropfield ADD COLUMN `reclamation_mode` INTEGER DEFAULT NULL")
				db.execSQL("ALTER TABLE cropfield ADD COLUMN `fact_productivity_from_weighing` REAL DEFAULT NULL")
				db.execSQL("ALTER TABLE cropfield ADD COLUMN `comment` TEXT DEFAULT NULL")

				db.execSQL("DROP VIEW IF EXISTS `view_cropfieldWithStyleSimple`")
				// where a.current = 1 hides cropfields that are not current from every reader of
				// this view.
				db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join binding_layers c on c.user_layer_id = a.cropfield_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id where a.current = 1")

				db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
				// The write-off view is recreated after the cropfield view it reads.
				db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.creator, w.date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id left join agroper_type t on t.id = w.operation_type left join machine m on m.machine_id = w.machine_id")

				db.execSQL("DROP VIEW IF EXISTS `view_qualityEvaluationVisualData`")
				// The quality view now takes the operation name from dict and shows the operation
				// square.
				db.execSQL("CREATE VIEW `view_qualityEvaluationVisualData` AS select q.id, q.client_id, c.cropfield_id, c.cropfield_layer_id as layer_id, q.date, c.cropfield_name, d.dict_name as agroper_name, a.agroper_square, a.agroper_date_start, a.agroper_date_end, u.user_fio as user_name, q.evaluation_result, q.sync_status from quality_evaluation q left join agroper a on a.agroper_id = q.agroper_id left join cropfield c on c.cropfield_id = a.cropfield_id left join dict d on d.dict_id = a.agroper_subtype_id left join all_users u on u.user_id = q.user_id")

				db.execSQL(
					SQLG.delete(T.modified_info, F.modified_info_object),
					U.arrStr("cropfield")
				)
			}
		}
        /**
         * Rebuilds fitan_task, adds a text date to write-offs filled from the stored epoch dates,
         * adds fitan and all_users columns, rebuilds culture_stage and clears four markers.
         */
        private val MIGRATION_210_211 = object : Migration(210, 211) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 210 -> 211")
                DbHelper.needResync = true
                db.execSQL("DROP TABLE IF EXISTS `fitan_task`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_task` (`task_id` TEXT NOT NULL, `task_client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `feature_id` TEXT NOT NULL, `task_created_at` TEXT NOT NULL, `task_deadline` TEXT NOT NULL, `task_performer` TEXT, `task_author` TEXT, `task_description` TEXT, `task_status` INTEGER NOT NULL, `task_is_state` INTEGER NOT NULL, `task_is_stage` INTEGER NOT NULL, `task_is_scale` INTEGER NOT NULL, `task_is_thickness` INTEGER NOT NULL, `task_is_length` INTEGER NOT NULL, `task_is_ndvi` INTEGER NOT NULL, `task_is_ntester` INTEGER NOT NULL, `task_is_depth_of_setting` INTEGER NOT NULL, `task_is_count_plants_sqm` INTEGER NOT NULL, `task_is_count_plants_runm` INTEGER NOT NULL, `task_is_count_productive_stalk_sqm` INTEGER NOT NULL, `task_is_count_productive_stalk_runm` INTEGER NOT NULL, `task_is_disease` INTEGER NOT NULL, `task_is_weed` INTEGER NOT NULL, `task_is_vermin` INTEGER NOT NULL, `task_is_danger_degree` INTEGER NOT NULL, `task_is_scale_bbch` INTEGER NOT NULL, `task_is_deleted` INTEGER NOT NULL, `task_is_healthy_plants_percentage` INTEGER NOT NULL, `task_is_infected_plants_percentage` INTEGER NOT NULL, `task_is_weed_percentage` INTEGER NOT NULL, `task_is_infestation_by_pests_percentage` INTEGER NOT NULL, `task_is_soil_moisture` INTEGER NOT NULL, `task_is_soil_temperature` INTEGER NOT NULL, `task_is_wind_speed` INTEGER NOT NULL, `task_is_tillage_depth` INTEGER NOT NULL, `task_is_moisture_depth` INTEGER NOT NULL, `task_is_lodging_plants` INTEGER NOT NULL, `task_is_losses_behind_combine` INTEGER NOT NULL, `task_is_productive_spikes_from_5plants` INTEGER NOT NULL, `task_is_full_weight_grains_in_spike_from_5plants` INTEGER NOT NULL, `task_is_shedding_of_grain_per_m2` INTEGER NOT NULL, `task_is_plant_height` INTEGER NOT NULL, `task_is_mass_ratio_of_1000seeds` INTEGER NOT NULL, `task_is_show_only_selected` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, `template_id` TEXT, `operation_qa` INTEGER NOT NULL, `spreader_setup_accordance` INTEGER NOT NULL, `fertilizer_rate_accordance` INTEGER NOT NULL, `fertilizer_rate` INTEGER NOT NULL, `fertilizer_spreading_width` INTEGER NOT NULL, `ear_grains_count` INTEGER NOT NULL, `ears_count` INTEGER NOT NULL, `frame_plants_count` INTEGER NOT NULL, `stalk_sqm` INTEGER NOT NULL, `yield_over_plan` INTEGER NOT NULL, `yield_over_plan_expected` INTEGER NOT NULL, `risk_area` INTEGER NOT NULL, `risk_reason` INTEGER NOT NULL, `crop_loss_risk_degree` INTEGER NOT NULL, `available_work_time_from` INTEGER NOT NULL, `available_work_time_to` INTEGER NOT NULL, `uncut_weeds_count` INTEGER NOT NULL, `clods_count` INTEGER NOT NULL, `crop_residue` INTEGER NOT NULL, `sowing_depth` INTEGER NOT NULL, `uncovered_seeds_count_tractor` INTEGER NOT NULL, `uncovered_seeds_count_seeder` INTEGER NOT NULL, `seed_supply_check_done` INTEGER NOT NULL, `fan_speed_ok` INTEGER NOT NULL, `soil_temperature_at_seeding_depth` INTEGER NOT NULL, `seeding_rate` INTEGER NOT NULL, `seeds_count_runm` INTEGER NOT NULL, `row_spacing_width` INTEGER NOT NULL, `soil_structure` INTEGER NOT NULL, `soil_granulometric_composition` INTEGER NOT NULL, PRIMARY KEY(`task_id`))")
                // date_str is added first so the view below and the fill loop can use it.
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `date_str` TEXT")
                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                // The view exposes date_str as date and the old number as date_old.
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id left join agroper_type t on t.id = w.operation_type left join machine m on m.machine_id = w.machine_id")
                // Fills date_str for every write-off from its epoch-millisecond date in the
                // device's time zone. Example: 0 in a zone at +03:00 becomes
                // 1970-01-01T03:00:00+03:00; in UTC it becomes 1970-01-01T00:00:00Z.
                db.query("select id, date from writeoff").use {
                    while (it.moveToNext()) {
                        db.execSQL("update writeoff set date_str = ? where id = ?", arrayOf<Any?>(Instant.ofEpochMilli(it.getLong(1)).atZone(
                            ZoneId.systemDefault()).toOffsetDateTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME), it.getString(0)))
                    }
                }

                db.execSQL("ALTER TABLE fitan ADD COLUMN `soil_structure` TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE fitan ADD COLUMN `soil_granulometric_composition` INTEGER DEFAULT NULL")
                // NOT NULL needs the default for existing users.
                db.execSQL("ALTER TABLE all_users ADD COLUMN `binding_layers` TEXT NOT NULL DEFAULT ''")

                // culture_stage is emptied and rebuilt with culture_stage_scale_bbch.
                db.execSQL("DROP TABLE IF EXISTS `culture_stage`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `culture_stage` (`culture_stage_id` TEXT NOT NULL, `culture_id` TEXT NOT NULL, `culture_stage_name` TEXT NOT NULL, `culture_stage_scale` TEXT, `culture_stage_scale_bbch` TEXT, `culture_stage_sort_order` INTEGER, `culture_stage_phase` TEXT, `culture_stage_comment` TEXT, PRIMARY KEY(`culture_stage_id`), FOREIGN KEY(`culture_id`) REFERENCES `culture`(`culture_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_culture_stage_culture_id` ON `culture_stage` (`culture_id`)")

                // The same statement for four object names.
                SQLG.delete(T.modified_info, F.modified_info_object).also {
                    db.execSQL(it, U.arrStr("fitan_task"))
                    db.execSQL(it, U.arrStr("writeoff"))
                    db.execSQL(it, U.arrStr("all_users"))
                    db.execSQL(it, U.arrStr("culture"))
                }
            }
        }

        /**
         * Adds a comment table, rebuilds fitan keyed by fitan_id alone with stage and task foreign
         * keys, and adds inventory request tables.
         */
        private val MIGRATION_211_212 = object : Migration(211, 212) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 211 -> 212")

                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.feature_id, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id left join agroper_type t on t.id = w.operation_type left join machine m on m.machine_id = w.machine_id")

                db.execSQL("CREATE TABLE IF NOT EXISTS `comment` (`id` TEXT NOT NULL, `author_id` TEXT NOT NULL, `owner_id` TEXT NOT NULL, `date_time` TEXT NOT NULL, `text` TEXT NOT NULL, `parent_id` TEXT, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`id`))")

                // Renaming keeps the rows in fitan_old while the new table is created under fitan.
                db.execSQL("alter table fitan rename to fitan_old")

                // A renamed table keeps its indexes under their names, and index names are unique
                // across the database, so the old ones are dropped first; otherwise the IF NOT
                // EXISTS creates below would be skipped.
                db.execSQL("DROP INDEX IF EXISTS `idx_fitan_fitan_stage`")
                db.execSQL("DROP INDEX IF EXISTS `idx_fitan_task_id`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan` (`fitan_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `feature_id` TEXT, `fitan_user` TEXT, `fitan_dt` TEXT, `fitan_point_id` TEXT, `fitan_coordinates` TEXT, `fitan_image_id` TEXT, `fitan_state` TEXT, `fitan_stage` TEXT, `fitan_scale` INTEGER, `fitan_thickness` REAL, `fitan_length` REAL, `fitan_ndvi` REAL, `fitan_ntester` REAL, `fitan_depth_of_setting` INTEGER, `fitan_count_plants_sqm` INTEGER, `fitan_count_plants_runm` INTEGER, `fitan_count_productive_stalk_sqm` INTEGER, `fitan_count_productive_stalk_runm` INTEGER, `fitan_modified_id` INTEGER, `fitan_is_delete` TEXT, `fitan_is_new` TEXT, `fitan_comment` TEXT, `fitan_danger_rate` INTEGER, `fitan_scale_bbch` INTEGER, `task_id` TEXT, `fitan_is_edit` INTEGER NOT NULL DEFAULT 0, `fitan_type` INTEGER NOT NULL DEFAULT 0, `fitan_garden_field` TEXT, `fitan_row` INTEGER, `fitan_kind` INTEGER NOT NULL DEFAULT 0, `fitan_trees_count` INTEGER, `fitan_fruit_diameter` INTEGER, `fitan_fruit_weight` REAL, `fitan_fruits_count` INTEGER, `fitan_scab_degree` INTEGER, `fitan_powdery_mildew_degree` INTEGER, `fitan_mites_count` INTEGER, `fitan_codling_moth_degree` INTEGER, `fitan_blossom_rate` INTEGER, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, `fitan_soil_moisture` REAL, `fitan_soil_temperature` REAL, `fitan_wind_speed` INTEGER, `fitan_tillage_depth` REAL, `healthy_plants_percentage` REAL, `infected_plants_percentage` REAL, `weed_percentage` REAL, `infestation_by_pests_percentage` REAL, `fitan_experimental` INTEGER NOT NULL, `moisture_depth` INTEGER, `lodging_plants` REAL, `losses_behind_combine` REAL, `productive_spikes_from_5plants` INTEGER, `full_weight_grains_in_spike_from_5plants` INTEGER, `shedding_of_grain_per_m2` REAL, `plant_height` REAL, `mass_ratio_of_1000seeds` REAL, `template_id` TEXT, `operation_qa` INTEGER, `spreader_setup_accordance` INTEGER, `fertilizer_rate_accordance` INTEGER, `fertilizer_rate` REAL, `fertilizer_spreading_width` REAL, `ear_grains_count` INTEGER, `ears_count` INTEGER, `frame_plants_count` INTEGER, `stalk_sqm` INTEGER, `yield_over_plan` REAL, `yield_over_plan_expected` INTEGER, `risk_area` REAL, `risk_reason` INTEGER, `crop_loss_risk_degree` INTEGER, `available_work_time_from` TEXT, `available_work_time_to` TEXT, `uncut_weeds_count` INTEGER, `clods_count` INTEGER, `crop_residue` INTEGER, `sowing_depth` REAL, `uncovered_seeds_count_tractor` INTEGER, `uncovered_seeds_count_seeder` INTEGER, `seed_supply_check_done` INTEGER, `fan_speed_ok` INTEGER, `soil_temperature_at_seeding_depth` REAL, `seeding_rate` INTEGER, `seeds_count_runm` INTEGER, `row_spacing_width` REAL, `soil_structure` TEXT, `soil_granulometric_composition` INTEGER, PRIMARY KEY(`fitan_id`), FOREIGN KEY(`fitan_stage`) REFERENCES `culture_stage`(`culture_stage_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`task_id`) REFERENCES `fitan_task`(`task_id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_fitan_stage` ON `fitan` (`fitan_stage`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_task_id` ON `fitan` (`task_id`)")

                // OR IGNORE skips rows whose fitan_id is already present, so old rows sharing a
                // fitan_id collapse to the first one copied. SELECT * needs fitan_old's columns to
                // line up with the new table.
                db.execSQL("insert or ignore into fitan select * from fitan_old")
                db.execSQL("drop table fitan_old")

                // A request is deleted with its fitan, and its items with the request.
                db.execSQL("CREATE TABLE IF NOT EXISTS `inventory_request` (`id` TEXT NOT NULL, `inspection_id` TEXT NOT NULL, `coordinator_id` TEXT, `approver_id` TEXT, `status` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`inspection_id`) REFERENCES `fitan`(`fitan_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_inventory_request_inspection_id` ON `inventory_request` (`inspection_id`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `inventory_request_item` (`id` TEXT NOT NULL, `parent_request_id` TEXT NOT NULL, `kind` INTEGER NOT NULL, `inventory_id` TEXT NOT NULL, `norm` REAL NOT NULL, `square` REAL NOT NULL, `amount` REAL NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`parent_request_id`) REFERENCES `inventory_request`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_inventory_request_item_parent_request_id` ON `inventory_request_item` (`parent_request_id`)")
            }
        }

        /**
         * Recreates the cropfield view limited to current rows with one layer row per layer, and
         * clears two user markers.
         */
        private val MIGRATION_212_213 = object : Migration(212, 213) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 212 -> 213")

                DbHelper.needResync = true

                db.execSQL("DROP VIEW IF EXISTS `view_cropfieldWithStyleSimple`")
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

                SQLG.delete(T.modified_info, F.modified_info_object).also {
                    db.execSQL(it, U.arrStr("all_users"))
                    db.execSQL(it, U.arrStr("all_users_system"))
                }
            }
        }

        /**
         * Adds stock location and ordering columns and write-off approval columns, then recreates
         * the write-off view with frp_full_name, note and is_approved.
         */
        private val MIGRATION_213_214 = object : Migration(213, 214) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 213 -> 214")

                DbHelper.needResync = true

                db.execSQL("ALTER TABLE stock ADD COLUMN `square` REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE stock ADD COLUMN `latitude` REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE stock ADD COLUMN `longitude` REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE stock ADD COLUMN `sorting` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE stock ADD COLUMN `frp_id` TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `is_approved` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `approval_date` TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `approver_id` TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `frp_id` TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `note` TEXT DEFAULT NULL")

                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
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
        /**
         * Rebuilds fertilizer and soil_protection, moves fitan_dict rows into fitan_result,
         * replaces dict with directory, rebuilds the suboperation resources and their views, and
         * replaces fitan, fitan_task and fitan_template with parameter-based layouts; stored
         * fitans, tasks and templates are lost.
         */
        private val MIGRATION_214_215 = object : Migration(214, 215) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 214 -> 215")

                DbHelper.needResync = true

                db.execSQL("DROP TABLE IF EXISTS `fertilizer`")
                db.execSQL("DROP TABLE IF EXISTS `soil_protection`")

                db.execSQL("CREATE TABLE IF NOT EXISTS `fertilizer` (`dir_id` TEXT NOT NULL, `fertilizer_type` TEXT NOT NULL, `fertilizer_name` TEXT NOT NULL, `resource_unit_type` INTEGER NOT NULL, `fertilizer_recommended` REAL NOT NULL, `fertilizer_client_id` TEXT NOT NULL, `code1C` TEXT, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`dir_id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `soil_protection` (`dir_id` TEXT NOT NULL, `soil_protection_type` TEXT NOT NULL, `soil_protection_name` TEXT NOT NULL, `resource_unit_type` INTEGER NOT NULL, `soil_protection_recommended` REAL NOT NULL, `soil_protection_additional_data` TEXT, `soil_protection_client_id` TEXT NOT NULL, `code1C` TEXT, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`dir_id`))")

                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_result` (`fitan_result_id` TEXT NOT NULL, `fitan_id` TEXT NOT NULL, `dir_type` TEXT NOT NULL, `dir_id` TEXT NOT NULL, `fitan_result_value1` TEXT, `fitan_result_value2` TEXT, `fitan_result_value3` TEXT, `fitan_result_value4` TEXT, `fitan_result_value5` TEXT, `fitan_result_value6` TEXT, PRIMARY KEY(`fitan_result_id`, `fitan_id`))")
                // SELECT * copies fitan_dict by position into fitan_result; OR REPLACE keeps the
                // last row for a repeated (fitan_result_id, fitan_id).
                db.execSQL("insert or replace into fitan_result select * from fitan_dict")
                // The numeric type codes are rewritten as names: '4' to DiseasesController, '5' to
                // VerminController, '6' to WeedsController and '104' to _damages; other codes stay
                // as they were.
                db.execSQL("update fitan_result set dir_type = 'DiseasesController' where dir_type = '4'")
                db.execSQL("update fitan_result set dir_type = 'VerminController' where dir_type = '5'")
                db.execSQL("update fitan_result set dir_type = 'WeedsController' where dir_type = '6'")
                db.execSQL("update fitan_result set dir_type = '_damages' where dir_type = '104'")
                db.execSQL("DROP TABLE `fitan_dict`")

                // gardening_disease is rebuilt with a text type.
                db.execSQL("DROP TABLE IF EXISTS `gardening_disease`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `gardening_disease` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `is_soil` INTEGER, PRIMARY KEY(`id`))")

                // The resource tables and the views over them go before dict is dropped, and are
                // recreated against directory.
                db.execSQL("DROP TABLE IF EXISTS `suboperation_fertilizer`")
                db.execSQL("DROP TABLE IF EXISTS `suboperation_soil_protection`")
                db.execSQL("DROP VIEW IF EXISTS `view_FertilizerFull`")
                db.execSQL("DROP VIEW IF EXISTS `view_SoilProtectionFull`")

                db.execSQL("DROP VIEW IF EXISTS `view_qualityEvaluationVisualData`")

                db.execSQL("DROP TABLE IF EXISTS `dict`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `directory` (`dir_id` TEXT NOT NULL, `dir_type` TEXT NOT NULL, `dir_name` TEXT NOT NULL, `dir_client_id` TEXT NOT NULL, `dir_code_1c` TEXT, PRIMARY KEY(`dir_id`))")
                // Fertilizer rows now reference directory by dir_id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `suboperation_fertilizer` (`fertilizer_id` TEXT NOT NULL, `suboperation_id` TEXT NOT NULL, `dir_id` TEXT NOT NULL, `fertilizer_amount` REAL NOT NULL, `fertilizer_norm` REAL NOT NULL, PRIMARY KEY(`suboperation_id`, `dir_id`), FOREIGN KEY(`suboperation_id`) REFERENCES `agroper_suboperations`(`suboperation_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`dir_id`) REFERENCES `directory`(`dir_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_fertilizer_suboperation_id` ON `suboperation_fertilizer` (`suboperation_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_fertilizer_dir_id` ON `suboperation_fertilizer` (`dir_id`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `suboperation_soil_protection` (`soil_protection_id` TEXT NOT NULL, `suboperation_id` TEXT NOT NULL, `dir_id` TEXT NOT NULL, `soil_protection_amount` REAL NOT NULL, `soil_protection_unit` INTEGER NOT NULL, `soil_protection_norm` REAL NOT NULL, PRIMARY KEY(`suboperation_id`, `dir_id`), FOREIGN KEY(`suboperation_id`) REFERENCES `agroper_suboperations`(`suboperation_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`dir_id`) REFERENCES `directory`(`dir_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_soil_protection_suboperation_id` ON `suboperation_soil_protection` (`suboperation_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_soil_protection_dir_id` ON `suboperation_soil_protection` (`dir_id`)")
                db.execSQL("CREATE VIEW `view_FertilizerFull` AS select f.*, d.dir_name, s.suboperation_square from suboperation_fertilizer f left join directory d on f.dir_id = d.dir_id left join agroper_suboperations s on f.suboperation_id = s.suboperation_id")
                db.execSQL("CREATE VIEW `view_SoilProtectionFull` AS select p.*, d.dir_name, s.suboperation_square from suboperation_soil_protection p left join directory d on p.dir_id = d.dir_id left join agroper_suboperations s on p.suboperation_id = s.suboperation_id")
                // The quality view is recreated against directory.
                db.execSQL("CREATE VIEW `view_qualityEvaluationVisualData` AS select q.id, q.client_id, c.cropfield_id, c.cropfield_layer_id as layer_id, q.date, c.cropfield_name, d.dir_name as agroper_name, a.agroper_square, a.agroper_date_start, a.agroper_date_end, u.user_fio as user_name, q.evaluation_result, q.sync_status from quality_evaluation q left join agroper a on a.agroper_id = q.agroper_id left join cropfield c on c.cropfield_id = a.cropfield_id left join directory d on d.dir_id = a.agroper_subtype_id left join all_users u on u.user_id = q.user_id")

                // Parameter definitions; their options are deleted with the parameter.
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_param` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `code` TEXT, `fixed_id` INTEGER, `type` INTEGER NOT NULL, `measurement_unit_id` TEXT, `is_main` INTEGER NOT NULL, `is_read_only` INTEGER NOT NULL, `allowed_values` INTEGER, `source_type` INTEGER, `guide_controller_name` TEXT, `guide_name` TEXT, `min_value` REAL, `max_value` REAL, `step` REAL, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_param_option` (`id` TEXT NOT NULL, `param_id` TEXT NOT NULL, `name` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`param_id`) REFERENCES `fitan_param`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_param_option_param_id` ON `fitan_param_option` (`param_id`)")
                // fitan, fitan_task and fitan_template are dropped and recreated in new shapes;
                // their rows are lost.
                db.execSQL("DROP TABLE IF EXISTS `fitan`")
                db.execSQL("DROP TABLE IF EXISTS `fitan_task`")
                db.execSQL("DROP TABLE IF EXISTS `fitan_template`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_template` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `comment` TEXT, `is_disease` INTEGER NOT NULL, `is_weed` INTEGER NOT NULL, `is_vermin` INTEGER NOT NULL, `custom_parameter_ids` TEXT NOT NULL, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_task` (`task_id` TEXT NOT NULL, `task_client_id` TEXT NOT NULL, `feature_id` TEXT NOT NULL, `task_created_at` TEXT NOT NULL, `task_deadline` TEXT NOT NULL, `task_performer` TEXT, `task_author` TEXT, `task_description` TEXT, `task_status` INTEGER NOT NULL, `template_id` TEXT, `task_is_show_only_selected` INTEGER NOT NULL, `task_is_disease` INTEGER NOT NULL, `task_is_weed` INTEGER NOT NULL, `task_is_vermin` INTEGER NOT NULL, `custom_parameter_ids` TEXT NOT NULL, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`task_id`))")
                // fitan keeps a task link that becomes null when the task is deleted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan` (`fitan_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `feature_id` TEXT, `fitan_user` TEXT, `fitan_dt` TEXT, `fitan_coordinates` TEXT, `fitan_comment` TEXT, `task_id` TEXT, `fitan_experimental` INTEGER NOT NULL, `template_id` TEXT, `operation_id` TEXT, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, PRIMARY KEY(`fitan_id`), FOREIGN KEY(`task_id`) REFERENCES `fitan_task`(`task_id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_task_id` ON `fitan` (`task_id`)")
                // Parameter values are keyed by (owner_id, param_id) and deleted with their
                // parameter.
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_param_value` (`owner_id` TEXT NOT NULL, `param_id` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`owner_id`, `param_id`), FOREIGN KEY(`param_id`) REFERENCES `fitan_param`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_param_value_param_id` ON `fitan_param_value` (`param_id`)")
                // Control acts reference a user and a template with NO ACTION on delete.
                db.execSQL("CREATE TABLE IF NOT EXISTS `control_act` (`id` TEXT NOT NULL, `layer_id` TEXT, `client_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `date_time` TEXT NOT NULL, `template_id` TEXT, `name` TEXT, `note` TEXT, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`user_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`template_id`) REFERENCES `fitan_template`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_control_act_user_id` ON `control_act` (`user_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_control_act_template_id` ON `control_act` (`template_id`)")

                // Clear the stored modification info of the rebuilt objects
                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, U.arrStr("fertilizer"))
                db.execSQL(sql, U.arrStr("soil_protection"))

                db.execSQL(sql, U.arrStr("gardening_disease"))
                db.execSQL(sql, U.arrStr("gardening_vermin"))
                db.execSQL(sql, U.arrStr("gardening_weed"))
                db.execSQL(sql, U.arrStr("gardening_damage"))

                db.execSQL(sql, U.arrStr("agroper"))

                db.execSQL(sql, U.arrStr("dict_crops"))
                db.execSQL(sql, U.arrStr("dict_disease"))
                db.execSQL(sql, U.arrStr("dict_fertilizers"))
                db.execSQL(sql, U.arrStr("dict_soil_protection"))
                db.execSQL(sql, U.arrStr("dict_treatments_soil"))
                db.execSQL(sql, U.arrStr("dict_vermin"))
                db.execSQL(sql, U.arrStr("dict_weed"))

                db.execSQL(sql, U.arrStr("fitan"))
                db.execSQL(sql, U.arrStr("fitan_task"))
                db.execSQL(sql, U.arrStr("fitan_template"))
            }
        }


        /**
         * Empties and rebuilds agroper, agroper_suboperations, writeoff and writeoff_consumption,
         * and keys agroper_type by (id, client_id).
         */
        private val MIGRATION_215_216: Migration = object : Migration(215, 216) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 215 -> 216")

                DbHelper.needResync = true

                // Children go before parents: suboperations before agroper.
                db.execSQL("DROP TABLE IF EXISTS `agroper_suboperations`")
                db.execSQL("DROP TABLE IF EXISTS `agroper`")
                db.execSQL("DROP TABLE IF EXISTS `writeoff`")
                db.execSQL("DROP TABLE IF EXISTS `writeoff_consumption`")

                db.execSQL("DROP TABLE IF EXISTS `agroper_type`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `agroper_type` (`id` INTEGER NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `for_writeoffs` INTEGER NOT NULL, PRIMARY KEY(`id`, `client_id`))")

                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff_consumption` (`id` TEXT NOT NULL, `combination_id` TEXT NOT NULL, `amount` REAL NOT NULL, `date` INTEGER NOT NULL, `feature_id` TEXT, `operation_type` INTEGER, `machine_id` TEXT, `executor_id` TEXT, `stock_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`combination_id`) REFERENCES `writeoff_combination`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`executor_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`machine_id`) REFERENCES `machine`(`machine_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`stock_id`) REFERENCES `stock`(`stock_id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_combination_id` ON `writeoff_consumption` (`combination_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_executor_id` ON `writeoff_consumption` (`executor_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_machine_id` ON `writeoff_consumption` (`machine_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_consumption_stock_id` ON `writeoff_consumption` (`stock_id`)")

                // The operation type reference is now the pair (operation_type, client_id); a
                // composite foreign key needs a unique parent key, which agroper_type's new
                // composite primary key provides.
                db.execSQL("CREATE TABLE IF NOT EXISTS `writeoff` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `layer` TEXT NOT NULL, `year` INTEGER NOT NULL, `date` INTEGER NOT NULL, `prefix` TEXT NOT NULL DEFAULT '', `number` INTEGER NOT NULL, `creator` TEXT, `type` INTEGER NOT NULL, `feature_id` TEXT, `operation_type` INTEGER, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, `machine_id` TEXT, `executor_id` TEXT, `consignments_from_qr` INTEGER, `date_str` TEXT, `is_approved` INTEGER NOT NULL, `approval_date` TEXT, `approver_id` TEXT, `frp_id` TEXT, `note` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`creator`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`operation_type`, `client_id`) REFERENCES `agroper_type`(`id`, `client_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`executor_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`machine_id`) REFERENCES `machine`(`machine_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_creator` ON `writeoff` (`creator`)")
                // The index covers the same pair as the foreign key.
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_operation_type` ON `writeoff` (`operation_type`, `client_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_executor_id` ON `writeoff` (`executor_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_writeoff_machine_id` ON `writeoff` (`machine_id`)")

                // agroper gains agroper_incomplete_work.
                db.execSQL("CREATE TABLE IF NOT EXISTS `agroper` (`agroper_id` TEXT NOT NULL, `cropfield_id` TEXT NOT NULL, `agroper_subtype_id` TEXT NOT NULL, `agroper_status_id` INTEGER NOT NULL, `agroper_ground_inspection_user` TEXT, `agroper_date_start` TEXT NOT NULL, `agroper_date_end` TEXT NOT NULL, `agroper_square` REAL NOT NULL, `agroper_comment` TEXT, `agroper_plan_samples` TEXT, `agroper_ground_inspections` TEXT, `agroper_ground_inspection_params` TEXT, `agroper_incomplete_work` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`agroper_id`), FOREIGN KEY(`cropfield_id`) REFERENCES `cropfield`(`cropfield_id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`agroper_ground_inspection_user`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`agroper_subtype_id`) REFERENCES `agroper_subtype`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_cropfield_id` ON `agroper` (`cropfield_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_ground_inspection_user` ON `agroper` (`agroper_ground_inspection_user`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_subtype_id` ON `agroper` (`agroper_subtype_id`)")

                // Suboperations gain the fuel, timing, route, brigade and expense columns.
                db.execSQL("CREATE TABLE IF NOT EXISTS `agroper_suboperations` (`suboperation_id` TEXT NOT NULL, `agroper_id` TEXT NOT NULL, `user_id` TEXT, `suboperation_date_start` TEXT NOT NULL, `suboperation_date_end` TEXT NOT NULL, `suboperation_square` REAL NOT NULL, `machine_id` TEXT, `tool_id` TEXT, `seed_id` TEXT, `variety_amount` REAL NOT NULL, `plan_type` INTEGER NOT NULL, `suboperation_comment` TEXT, `quality_control` REAL, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, `tools_amount` INTEGER, `variety_amount_manual` REAL, `creator_id` TEXT, `created` TEXT, `square_manual` REAL NOT NULL, `fuel` REAL, `fuel_norm` REAL, `fuel_total` REAL, `distance` REAL, `quota` REAL, `engine_work_time` REAL, `total_time` REAL, `is_night_shift` INTEGER, `stock_id` TEXT, `supervisor_id` TEXT, `responsible_id` TEXT, `route_id` TEXT, `series` INTEGER, `exported_1c` INTEGER, `is_timing` INTEGER, `speedometer_start` REAL, `speedometer_end` REAL, `rides_with_load` INTEGER, `rides_without_load` INTEGER, `total_mileage` REAL, `transported_tons` REAL, `traffic_volume` REAL, `approved` INTEGER, `brigade_work` INTEGER, `brigade_percent` REAL, `last_date_recalculate_area` TEXT, `expense_account_id` TEXT, `expense_account_value` TEXT, `fuel_start_amount` REAL, `fuel_end_amount` REAL, `data_filling_method` INTEGER, PRIMARY KEY(`suboperation_id`), FOREIGN KEY(`agroper_id`) REFERENCES `agroper`(`agroper_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`seed_id`) REFERENCES `seed`(`seed_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`machine_id`) REFERENCES `machine`(`machine_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`tool_id`) REFERENCES `tool`(`tool_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_agroper_id` ON `agroper_suboperations` (`agroper_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_user_id` ON `agroper_suboperations` (`user_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_seed_id` ON `agroper_suboperations` (`seed_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_machine_id` ON `agroper_suboperations` (`machine_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_tool_id` ON `agroper_suboperations` (`tool_id`)")

                // Drop the stored modification info of the recreated tables
                val sql = SQLG.delete(
                    T.modified_info,
                    F.modified_info_object
                )
                var params = arrStr("agroper")
                db.execSQL(sql, params)

                params = arrStr("writeoff")
                db.execSQL(sql, params)
            }
        }

        /**
         * Adds is_deleted with default 0 to twenty-two tables, recreates three views to expose it,
         * empties cropfield_fast, rebuilds fitan_param_option with client_id and clears the
         * markers of the touched objects.
         */
        private val MIGRATION_216_217: Migration = object : Migration(216, 217) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 216 -> 217")

                DbHelper.needResync = true

                db.execSQL("ALTER TABLE agroper_type ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE agroper_subtype ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE cadaster ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE culture ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE culture_stage ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE culture_style ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE directory ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE fertilizer ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE seed ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE soil_protection ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE fitan_task ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE fitan_template ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE gardening_crop ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE gardening_disease ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE gardening_field ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE gardening_row ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE gardening_section ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE gardening_variety ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE machine ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE stock ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE tool ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE all_users ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")

                // The culture view now carries is_deleted.
                db.execSQL("DROP VIEW IF EXISTS `view_CultureWithColor`")
                db.execSQL("CREATE VIEW `view_CultureWithColor` AS select a.culture_id, a.culture_name, a.culture_client, a.is_deleted, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent from culture a left join culture_style b on a.culture_style = b.culture_style_id")

                db.execSQL("DROP VIEW IF EXISTS `view_SeedFullName`")
                db.execSQL("CREATE VIEW `view_SeedFullName` AS select s.seed_id, s.seed_client_id, c.culture_id, s.seed_reproduction, v.variety_name, c.culture_name, s.is_deleted from seed s\n                    left join variety v on s.variety_id = v.variety_id\n                    left join culture c on v.culture_id = c.culture_id\n                    order by c.culture_name, v.variety_name, s.seed_reproduction")


                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                // The write-off view adds the deleted flags of creator, executor, frp and machine.
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.feature_id, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer, f.user_full_name as frp_full_name, w.note, w.is_approved, u.is_deleted as creator_deleted, e.is_deleted as executor_deleted, f.is_deleted as frp_deleted, m.is_deleted as machine_deleted from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join all_users f on f.user_id = w.frp_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id left join agroper_type t on t.id = w.operation_type left join machine m on m.machine_id = w.machine_id")

                // cropfield_fast rows are deleted; the table itself stays.
                db.execSQL("DELETE FROM `cropfield_fast`")


                db.execSQL("DROP TABLE IF EXISTS `fitan_param_option`")
                // Options are now keyed by (id, client_id).
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_param_option` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `param_id` TEXT NOT NULL, `name` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, PRIMARY KEY(`id`, `client_id`), FOREIGN KEY(`param_id`) REFERENCES `fitan_param`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_param_option_param_id` ON `fitan_param_option` (`param_id`)")


                // Drop the stored modification info of the changed tables
                val sql = SQLG.delete(
                    T.modified_info,
                    F.modified_info_object
                )
                // params is reassigned for each object; only the bound name changes between calls.
                var params = arrStr("agroper_type")
                db.execSQL(sql, params)

                params = arrStr("agroper_subtype")
                db.execSQL(sql, params)

                params = arrStr("cadaster")
                db.execSQL(sql, params)

                params = arrStr("culture")
                db.execSQL(sql, params)

                params = arrStr("culture_style")
                db.execSQL(sql, params)

                params = arrStr("directory")
                db.execSQL(sql, params)

                params = arrStr("fertilizer")
                db.execSQL(sql, params)

                params = arrStr("seed")
                db.execSQL(sql, params)

                params = arrStr("soil_protection")
                db.execSQL(sql, params)

                params = arrStr("fitan_task")
                db.execSQL(sql, params)

                params = arrStr("fitan_template")
                db.execSQL(sql, params)

                params = arrStr("gardening_crop")
                db.execSQL(sql, params)

                params = arrStr("gardening_disease")
                db.execSQL(sql, params)

                params = arrStr("gardening_vermin")
                db.execSQL(sql, params)

                params = arrStr("gardening_weed")
                db.execSQL(sql, params)

                params = arrStr("gardening_damage")
                db.execSQL(sql, params)

                params = arrStr("gardening_field")
                db.execSQL(sql, params)

                params = arrStr("gardening_row")
                db.execSQL(sql, params)

                params = arrStr("gardening_section")
                db.execSQL(sql, params)

                params = arrStr("gardening_variety")
                db.execSQL(sql, params)

                params = arrStr("machine")
                db.execSQL(sql, params)

                params = arrStr("stock")
                db.execSQL(sql, params)

                params = arrStr("tool")
                db.execSQL(sql, params)

                params = arrStr("all_users")
                db.execSQL(sql, params)

                params = arrStr("fitan_param")
                db.execSQL(sql, params)
            }
        }
        // Room migrations from schema version 217 to version 225.
        val MIGRATION_217_218 = object : Migration(217, 218) {
            // modified_info is emptied and rebuilt with server_addr in its key, so every stored
            // marker is gone.
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 217 -> 218")
                DbHelper.needResync = true

                db.execSQL("DROP TABLE IF EXISTS `modified_info`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `modified_info` (`server_addr` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `modified_info_object` TEXT NOT NULL, `user_layer_id` TEXT NOT NULL, `modified_id` INTEGER NOT NULL, PRIMARY KEY(`server_addr`, `user_id`, `year`, `modified_info_object`, `user_layer_id`))")

                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                // The operation type join now matches client_id as well.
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
         * fitan_param is emptied and rebuilt with photo_availability; six markers are cleared.
         */
        val MIGRATION_218_219 = object : Migration(218, 219) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 218 -> 219")
                DbHelper.needResync = true

                db.execSQL("DROP TABLE IF EXISTS `fitan_param`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_param` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `code` TEXT, `fixed_id` INTEGER, `type` INTEGER NOT NULL, `photo_availability` INTEGER NOT NULL, `measurement_unit_id` TEXT, `is_main` INTEGER NOT NULL, `is_read_only` INTEGER NOT NULL, `allowed_values` INTEGER, `source_type` INTEGER, `guide_controller_name` TEXT, `guide_name` TEXT, `min_value` REAL, `max_value` REAL, `step` REAL, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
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

        /**
         * Adds recommendation tables, rebuilds agroper with approval and recommendation columns,
         * adds indexes and fitan_param_dependency, and rebuilds fitan with creation_date and
         * is_deleted while keeping its rows.
         */
        val MIGRATION_219_220 = object : Migration(219, 220) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 219 -> 220")
                DbHelper.needResync = true

                db.execSQL("CREATE TABLE IF NOT EXISTS `recommendation` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `date` TEXT NOT NULL, `author_id` TEXT NOT NULL, `inspections_ids` TEXT NOT NULL, `culture_id` TEXT, `fields_ids` TEXT NOT NULL, `operation_id` INTEGER NOT NULL, `operation_start_date` TEXT, `operation_end_date` TEXT, `culture_stage` TEXT, `status` INTEGER NOT NULL, `comment` TEXT, `is_deleted` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `recommendation_inventory_item` (`id` TEXT NOT NULL, `recommendation_id` TEXT NOT NULL, `kind` INTEGER NOT NULL, `inventory_id` TEXT NOT NULL, `norm` REAL NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`recommendation_id`) REFERENCES `recommendation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_recommendation_inventory_item_recommendation_id` ON `recommendation_inventory_item` (`recommendation_id`)")
                // agroper is emptied; stored operations are lost.
                db.execSQL("DROP TABLE IF EXISTS `agroper`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `agroper` (`agroper_id` TEXT NOT NULL, `cropfield_id` TEXT NOT NULL, `agroper_subtype_id` TEXT NOT NULL, `agroper_status_id` INTEGER NOT NULL, `agroper_ground_inspection_user` TEXT, `agroper_date_start` TEXT NOT NULL, `agroper_date_end` TEXT NOT NULL, `agroper_square` REAL NOT NULL, `agroper_comment` TEXT, `agroper_plan_samples` TEXT, `agroper_ground_inspections` TEXT, `agroper_ground_inspection_params` TEXT, `agroper_incomplete_work` INTEGER NOT NULL, `approval_status` INTEGER NOT NULL, `recommendation_id` TEXT, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`agroper_id`), FOREIGN KEY(`cropfield_id`) REFERENCES `cropfield`(`cropfield_id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`agroper_ground_inspection_user`) REFERENCES `all_users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`agroper_subtype_id`) REFERENCES `agroper_subtype`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_cropfield_id` ON `agroper` (`cropfield_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_ground_inspection_user` ON `agroper` (`agroper_ground_inspection_user`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_agroper_subtype_id` ON `agroper` (`agroper_subtype_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_recommendation_id` ON `agroper` (`recommendation_id`)")
                // Indexes on file owner and parameter value owner serve lookups by owner.
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_file_owner` ON `file` (`file_owner`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_param_value_owner_id` ON `fitan_param_value` (`owner_id`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_param_dependency` (`template_id` TEXT NOT NULL, `dependent_param_id` TEXT NOT NULL, `param_id` TEXT NOT NULL, `param_value_id` TEXT NOT NULL, PRIMARY KEY(`template_id`, `dependent_param_id`), FOREIGN KEY(`template_id`) REFERENCES `fitan_template`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_param_dependency_template_id` ON `fitan_param_dependency` (`template_id`)")
                // Renamed aside so the new fitan can take the name; its task index is dropped next
                // for the same index-name reason as in the 211 -> 212 step.
                db.execSQL("ALTER TABLE fitan RENAME TO fitan_old")
                db.execSQL("DROP INDEX IF EXISTS `idx_fitan_task_id`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan` (`fitan_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `feature_id` TEXT, `fitan_user` TEXT, `fitan_dt` TEXT, `creation_date` TEXT NOT NULL, `fitan_coordinates` TEXT, `fitan_comment` TEXT, `task_id` TEXT, `fitan_experimental` INTEGER NOT NULL, `template_id` TEXT, `operation_id` TEXT, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`fitan_id`), FOREIGN KEY(`task_id`) REFERENCES `fitan_task`(`task_id`) ON UPDATE NO ACTION ON DELETE SET NULL)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_fitan_task_id` ON `fitan` (`task_id`)")
                // Columns are named explicitly; fitan_dt is selected twice so creation_date starts
                // equal to it, and is_deleted is 0 for every copied row.
                db.execSQL("INSERT INTO fitan SELECT fitan_id, client_id, feature_id, fitan_user, fitan_dt, fitan_dt, fitan_coordinates, fitan_comment, task_id, fitan_experimental, template_id, operation_id, sync_status, sync_error, 0 from fitan_old")
                db.execSQL("DROP TABLE IF EXISTS `fitan_old`")
                // The table is renamed away and straight back, ending under the name fitan.
                db.execSQL("alter table fitan RENAME to fitan_old")
                db.execSQL("alter table fitan_old rename to fitan")
                db.execSQL("update control_act set sync_status = 1 where sync_status = 258")

                // Three markers are cleared.
                val q = SQLG.delete(T.modified_info, F.modified_info_object)
                var param = U.arrStr("agroper")
                db.execSQL(q, param)
                param = U.arrStr("fitan_template")
                db.execSQL(q, param)
                param = U.arrStr("fitan")
                db.execSQL(q, param)
            }
        }

        /**
         * Adds measurement units, agroper checkman_id and group_id, agroper groups and a tool
         * inventory number; three markers are cleared.
         */
        val MIGRATION_220_221 = object : Migration(220, 221) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 220 -> 221")
                DbHelper.needResync = true

                db.execSQL("CREATE TABLE IF NOT EXISTS `measurement_unit` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `code` TEXT, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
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

        /**
         * NOT NULL column with default -1 for existing fitans.
         */
        val MIGRATION_221_222 = object : Migration(221, 222) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 221 -> 222")

                db.execSQL("ALTER TABLE fitan ADD COLUMN `location_accuracy` INTEGER NOT NULL DEFAULT -1")
            }
        }

        /**
         * Adds crop_pile, a culture density column shown in the culture view and a fitan link to
         * crop piles, and drops app_user, user_rights and setting.
         */
        val MIGRATION_222_223 = object : Migration(222, 223) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 222 -> 223")
                DbHelper.needResync = true

                db.execSQL("CREATE TABLE IF NOT EXISTS `crop_pile` (`id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `modified_date` TEXT NOT NULL, `user_id` TEXT NOT NULL, `crop_field_id` TEXT NOT NULL, `crop_id` TEXT NOT NULL, `variety_id` TEXT, `length` REAL NOT NULL, `width` REAL NOT NULL, `height` REAL NOT NULL, `number` INTEGER NOT NULL, `expiration_type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `coordinates` TEXT, `location_accuracy` INTEGER NOT NULL, `comment` TEXT, `is_draft` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `sync_status` INTEGER NOT NULL, `sync_error` TEXT, PRIMARY KEY(`id`))")

                db.execSQL("ALTER TABLE culture ADD COLUMN `cubic_metre_mass` REAL")

                // The culture view is recreated to include cubic_metre_mass.
                db.execSQL("DROP VIEW IF EXISTS `view_CultureWithColor`")
                db.execSQL("CREATE VIEW `view_CultureWithColor` AS select a.culture_id, a.culture_name, a.culture_client, a.is_deleted, a.cubic_metre_mass, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent from culture a left join culture_style b on a.culture_style = b.culture_style_id")

                db.execSQL("ALTER TABLE fitan ADD COLUMN `crop_pile_id` TEXT DEFAULT NULL")

                db.execSQL("DROP TABLE IF EXISTS `app_user`")
                db.execSQL("DROP TABLE IF EXISTS `user_rights`")
                db.execSQL("DROP TABLE IF EXISTS `setting`")

                val q = SQLG.delete(T.modified_info, F.modified_info_object)
                var param = U.arrStr("culture")
                db.execSQL(q, param)
            }
        }

        /**
         * Indexes file by local path and adds formula_items to fitan_param; existing parameters
         * get the default.
         */
        val MIGRATION_223_224 = object : Migration(223, 224) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 223 -> 224")
                DbHelper.needResync = true

                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_file_local_path` ON `file` (`file_local_path`)")

                db.execSQL("ALTER TABLE fitan_param ADD COLUMN `formula_items` TEXT NOT NULL DEFAULT ''")

                val q = SQLG.delete(T.modified_info, F.modified_info_object)
                var param = U.arrStr("fitan_param")
                db.execSQL(q, param)
            }
        }

        /**
         * Adds template types, rebuilds fitan_template, rebuilds modified_info with
         * additional_info in its key while keeping markers, extends comment and drops
         * meteo_images.
         */
        val MIGRATION_224_225 = object : Migration(224, 225) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 224 -> 225")
                DbHelper.needResync = true

                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_template_type` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("DROP TABLE IF EXISTS `fitan_template`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `fitan_template` (`id` TEXT NOT NULL, `type_id` TEXT, `name` TEXT NOT NULL, `comment` TEXT, `is_disease` INTEGER NOT NULL, `is_weed` INTEGER NOT NULL, `is_vermin` INTEGER NOT NULL, `custom_parameter_ids` TEXT NOT NULL, `sync_status` INTEGER NOT NULL DEFAULT 0, `sync_error` TEXT, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // Renamed aside so the new table with the extra key column can take the name.
                db.execSQL("ALTER TABLE `modified_info` RENAME TO `modified_info_old`")
                db.execSQL("CREATE TABLE IF NOT EXISTS `modified_info` (`server_addr` TEXT NOT NULL, `user_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `modified_info_object` TEXT NOT NULL, `user_layer_id` TEXT NOT NULL, `additional_info` TEXT NOT NULL, `modified_id` INTEGER NOT NULL, PRIMARY KEY(`server_addr`, `user_id`, `year`, `modified_info_object`, `user_layer_id`, `additional_info`))")
                // Every kept marker gets an empty additional_info; rows unique under the old
                // five-column key stay unique under the new six-column one.
                db.execSQL("INSERT INTO `modified_info` SELECT `server_addr`, `user_id`, `year`, `modified_info_object`, `user_layer_id`, '', `modified_id` FROM `modified_info_old`")
                db.execSQL("DROP TABLE IF EXISTS `modified_info_old`")
                db.execSQL("ALTER TABLE comment ADD COLUMN `entity_type` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE comment ADD COLUMN `title` TEXT")
                db.execSQL("DROP TABLE IF EXISTS `meteo_images`")

                val q = SQLG.delete(T.modified_info, F.modified_info_object)
                val param = U.arrStr("fitan_template")
                db.execSQL(q, param)
            }
        }

        private val MIGRATION_227_228: Migration = object : Migration(227, 228) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 227 -> 228")
                DbHelper.needResync = true

                db.execSQL("ALTER TABLE file ADD COLUMN `file_copyright` TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE file ADD COLUMN `file_copyright_link` TEXT DEFAULT NULL")

                db.execSQL("CREATE TABLE IF NOT EXISTS `disease_full` (`id` TEXT NOT NULL, `name` TEXT, `latin_name` TEXT, `description` TEXT, `injuriousness` TEXT, `infectious` INTEGER, `symptom_types` TEXT, `plant_organs` TEXT, `symptoms` TEXT, `incubation_period` TEXT, `infection_source` TEXT, `air_humidity` TEXT, `optimum_temp` TEXT, `min_temp` TEXT, `max_temp` TEXT, `vegetation_phases` TEXT, `regions` TEXT, `additional_info` TEXT, `soil_protection_ids` TEXT, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `vermin_full` (`id` TEXT NOT NULL, `name` TEXT, `latin_name` TEXT, `description` TEXT, `is_warm_blooded` INTEGER, `appearance` TEXT, `accumulated_temp` INTEGER, `air_humidity` TEXT, `optimum_temp` TEXT, `min_temp` TEXT, `regions` TEXT, `additional_info` TEXT, `soil_protection_ids` TEXT, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `weed_full` (`id` TEXT NOT NULL, `name` TEXT, `latin_name` TEXT, `description` TEXT, `parent_weed_id` TEXT, `soil_protection_ids` TEXT, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `disease_full_instruction` (`id` TEXT NOT NULL, `parent_disease_id` TEXT, `vegetation_phase_name` TEXT, `soil_protection_name` TEXT, `crop_name` TEXT, `util_min` TEXT, `util_max` TEXT, `util_unit` TEXT, `waiting_period` TEXT, `util_frequency` TEXT, `manual_labour_start_term` TEXT, `mechanized_labour_start_term` TEXT, `description` TEXT, PRIMARY KEY(`id`))")
                db.execSQL("CREATE INDEX IF NOT EXISTS `idx_disease_full_instruction_parent_disease_id` ON `disease_full_instruction` (`parent_disease_id`)")
                // Views reading variety are dropped before variety is dropped, and recreated after
                // it.
                db.execSQL("DROP VIEW IF EXISTS `view_cropfieldWithStyleSimple`")
                db.execSQL("DROP VIEW IF EXISTS `view_SeedFullName`")
                db.execSQL("DROP TABLE IF EXISTS `variety`")
                // variety is emptied and rebuilt with external_id and is_high_oleic.
                db.execSQL("CREATE TABLE IF NOT EXISTS `variety` (`variety_id` TEXT NOT NULL, `external_id` TEXT, `culture_id` TEXT NOT NULL, `variety_name` TEXT, `is_high_oleic` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`variety_id`))")
                db.execSQL("CREATE VIEW `view_SeedFullName` AS select s.seed_id, s.seed_client_id, c.culture_id, s.seed_reproduction, v.variety_name, c.culture_name, s.is_deleted as s_is_deleted, v.is_deleted as v_is_deleted, c.is_deleted as c_is_deleted from seed s\n                    left join variety v on s.variety_id = v.variety_id\n                    left join culture c on v.culture_id = c.culture_id\n                    order by c.culture_name, v.variety_name, s.seed_reproduction")
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id")

                // Forget stored modification info of the changed objects
                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, arrStr("variety"))
            }
        }

        /**
         * Adds is_not_active to cropfield and exposes it in cropfield_fast and the cropfield view.
         */
        private val MIGRATION_228_229: Migration = object : Migration(228, 229) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 228 -> 229")
                DbHelper.needResync = true

                db.execSQL("DROP VIEW IF EXISTS `view_cropfieldWithStyleSimple`")
                db.execSQL("DROP TABLE IF EXISTS `cropfield_fast`")
                db.execSQL("ALTER TABLE cropfield ADD COLUMN `is_not_active` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield_fast` (`cropfield_id` TEXT NOT NULL, `feature_id` TEXT, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `cropfield_layer_id` TEXT, `current` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `is_not_active` INTEGER NOT NULL, `cropfield_binary` BLOB NOT NULL, PRIMARY KEY(`cropfield_id`))")
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted, a.is_not_active, b.is_deleted as c_is_deleted, d.is_deleted as v_is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id")

                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, arrStr("cropfield"))
            }
        }

        /**
         * Adds is_deleted to cropfield, rebuilds cropfield_fast with it, and recreates the
         * cropfield and write-off views in dependency order.
         */
        private val MIGRATION_226_227: Migration = object : Migration(226, 227) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 226 -> 227")
                DbHelper.needResync = true

                // The write-off view reads the cropfield view, so it is dropped first and
                // recreated last.
                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                db.execSQL("DROP VIEW IF EXISTS `view_cropfieldWithStyleSimple`")
                db.execSQL("DROP TABLE IF EXISTS `cropfield_fast`")
                db.execSQL("ALTER TABLE cropfield ADD COLUMN `is_deleted` INTEGER NOT NULL DEFAULT 0")

                db.execSQL("CREATE TABLE IF NOT EXISTS `cropfield_fast` (`cropfield_id` TEXT NOT NULL, `feature_id` TEXT, `client_id` TEXT NOT NULL, `year` INTEGER NOT NULL, `cropfield_layer_id` TEXT, `current` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `cropfield_binary` BLOB NOT NULL, PRIMARY KEY(`cropfield_id`))")
                db.execSQL("CREATE VIEW `view_cropfieldWithStyleSimple` AS select a.cropfield_id, a.feature_id, a.fixed_id, a.cropfield_name, a.cropfield_square, cropfield_fact_square, a.cropfield_date_sowing, a.cropfield_date_sowing_end, a.cropfield_date_harvesting_start,a.cropfield_date_harvesting, a.client_id, a.year, a.cropfield_layer_id, b.culture_name, b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, b.culture_style_area_style, b.culture_style_area_transparent, c.user_layer_name as layer_name, d.variety_name, e.seed_reproduction, f.name as cluster_name, g.name as region_name, a.cut_rate, a.culture_id, a.fact_productivity_from_weighing, a.current, a.is_deleted from cropfield a left join view_CultureWithColor b on a.culture_id = b.culture_id and (b.culture_client = a.client_id or a.culture_id = '00000000-0000-0000-0000-000000000000') left join (select * from binding_layers bl group by bl.user_layer_id) c on a.cropfield_layer_id = c.user_layer_id left join variety d on d.variety_id = a.variety_id left join seed e on e.seed_id = a.seed_id left join cluster f on f.id = c.cluster_id left join region g on g.id = a.cropfield_region_id and g.client_id = a.client_id")
                // A write-off joins only non-deleted current cropfields of its feature.
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.feature_id, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer, f.user_full_name as frp_full_name, w.note, w.is_approved, w.square, w.square_percent, u.is_deleted as creator_deleted, e.is_deleted as executor_deleted, f.is_deleted as frp_deleted, m.is_deleted as machine_deleted from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join all_users f on f.user_id = w.frp_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id and c.is_deleted = 0 and c.current = 1 left join agroper_type t on t.id = w.operation_type and t.client_id = w.client_id left join machine m on m.machine_id = w.machine_id")

                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, arrStr("cropfield"))
            }
        }

        /**
         * Drops track, adds two lightweight views, adds write-off square columns and recreates the
         * write-off view.
         */
        private val MIGRATION_225_226: Migration = object : Migration(225, 226) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 225 -> 226")
                db.execSQL("DROP TABLE IF EXISTS `track`")
                // not is_deleted keeps fitans whose is_deleted is 0.
                db.execSQL("CREATE VIEW `view_fitanLite` AS select fitan_id, feature_id, fitan_user, fitan_dt, creation_date, fitan_coordinates from fitan where not is_deleted")
                db.execSQL("CREATE VIEW `view_controlActLite` AS select id, layer_id, user_id, date_time from control_act")

                db.execSQL("ALTER TABLE writeoff ADD COLUMN `square` REAL NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE writeoff ADD COLUMN `square_percent` REAL NOT NULL DEFAULT 0")
                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.layer, w.feature_id, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer, f.user_full_name as frp_full_name, w.note, w.is_approved, w.square, w.square_percent, u.is_deleted as creator_deleted, e.is_deleted as executor_deleted, f.is_deleted as frp_deleted, m.is_deleted as machine_deleted from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join all_users f on f.user_id = w.frp_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id left join agroper_type t on t.id = w.operation_type and t.client_id = w.client_id left join machine m on m.machine_id = w.machine_id")

                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, arrStr("fertilizer"))
                db.execSQL(sql, arrStr("soil_protection"))
                db.execSQL(sql, arrStr("writeoff"))
            }
        }

        // Schema migrations from version 229 through 237, each logging its step and running its SQL statements.

        val MIGRATION_229_230: Migration =

            object : Migration(229, 230) {

                // Creates the techmap tables, adds techmap_ids to cropfield, and empties and
                // rebuilds agroper and agroper_suboperations with fewer foreign keys.
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(AppDb::class.simpleName, "Migration 229 -> 230")

                    DbHelper.needResync = true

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


                    // Operations are deleted with their techmap, units with their operation, and
                    // the seed, fertilizer and soil protection rows with their unit.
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

                    db.execSQL("CREATE INDEX IF NOT EXISTS `idx_techmap_operation_parent_techmap_id` ON `techmap_operation` (`parent_techmap_id`)")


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


                    // Existing cropfields get the default.
                    db.execSQL("ALTER TABLE cropfield ADD COLUMN `techmap_ids` TEXT DEFAULT ''")
                    // Suboperations are dropped before agroper, their parent.
                    db.execSQL("DROP TABLE IF EXISTS `agroper_suboperations`")
                    db.execSQL("DROP TABLE IF EXISTS `agroper`")
                    // agroper now keeps only the cropfield foreign key.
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


                    db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_agroper_id` ON `agroper_suboperations` (`agroper_id`)")

                    // Two markers are cleared.
                    val AUDIT_QUERY =
                        SQLG.delete(T.modified_info, F.modified_info_object)
                    db.execSQL(AUDIT_QUERY, U.arrStr("cropfield"))
                    db.execSQL(AUDIT_QUERY, U.arrStr("agroper"))


                }
            }


        /**
         * Adds agroper year and unscheduled with default 0, rebuilds cluster with a techmap flag,
         * and adds required_parameter_ids to templates.
         */
        val MIGRATION_230_231: Migration =
            object : Migration(230, 231) {
                override fun migrate(db: SupportSQLiteDatabase) {

                    Log.i(AppDb::class.simpleName, "Migration 230 -> 231")

                    DbHelper.needResync = true

                    db.execSQL("ALTER TABLE agroper ADD COLUMN `year` INTEGER NOT NULL DEFAULT 0")
                    db.execSQL("ALTER TABLE agroper ADD COLUMN `unscheduled` INTEGER NOT NULL DEFAULT 0")

                    db.execSQL("DROP TABLE IF EXISTS `cluster`")
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `cluster` (" +
                                "`id` TEXT NOT NULL, " +
                                "`name` TEXT NOT NULL, " +
                                "`creating_operation_without_techmap_denied` INTEGER NOT NULL, " +
                                "PRIMARY KEY(`id`))")

                    db.execSQL("ALTER TABLE fitan_template ADD COLUMN `required_parameter_ids` TEXT")

                    val AUDIT_QUERY =
                        SQLG.delete(T.modified_info, F.modified_info_object)
                    db.execSQL(AUDIT_QUERY, U.arrStr("agroper"))
                    db.execSQL(AUDIT_QUERY, U.arrStr("fitan_template"))

                }
            }


        /**
         * Adds nullable qr_codes to fitan and control_act; no resync flag.
         */
        val MIGRATION_231_232 : Migration =
            object : Migration(231,232) {
                override fun migrate(db: SupportSQLiteDatabase) {

                    Log.i(AppDb::class.simpleName, "Migration 231 -> 232")

                    db.execSQL("ALTER TABLE fitan ADD COLUMN qr_codes TEXT")
                    db.execSQL("ALTER TABLE control_act ADD COLUMN qr_codes TEXT")
                }
            }


        /**
         * Rebuilds agroper_suboperations with many columns now NOT NULL; stored suboperations are
         * lost.
         */
        val MIGRATION_232_233 : Migration =
            object : Migration(232,233) {
                override fun migrate(db: SupportSQLiteDatabase) {

                    Log.i(AppDb::class.simpleName, "Migration 232 -> 233")
                    DbHelper.needResync = true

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

                    db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_agroper_id` ON `agroper_suboperations` (`agroper_id`)");

                    val AUDIT_QUERY =
                        SQLG.delete(T.modified_info, F.modified_info_object)
                    db.execSQL(AUDIT_QUERY, U.arrStr("agroper"))

                }
            }

        /**
         * Rebuilds stock while keeping its rows, links suboperation resources to stocks, and adds
         * the fullness, remaining and suboperation_seed tables.
         */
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
                        // Named columns map old to new: code1C becomes externalId, overdraft
                        // starts at 0, and the three dimension columns and stock_layers start
                        // empty.
                        db.execSQL("INSERT INTO stock_tmp(stock_id,stock_client_id,stock_name,stock_group,stock_type,stock_affiliation,stock_crops_amount,stock_receiving_power," +
                                "stock_total_storage_capacity,sync_status,sync_error,externalId,square,latitude,longitude,sorting,frp_id,is_deleted,overdraft," +
                                "stock_length,stock_width,stock_height,stock_layers) " +
                                "SELECT stock_id,stock_client_id,stock_name,stock_group,stock_type,stock_affiliation,stock_crops_amount,stock_receiving_power," +
                                "stock_total_storage_capacity,sync_status,sync_error,code1C AS externalId,square,latitude,longitude," +
                                "sorting,frp_id,is_deleted,0 AS overdraft,'' AS stock_length,'' AS stock_width,'' AS stock_height,'' AS stock_layers FROM stock")
                        // The old table goes only after the copy; the temp table then takes the
                        // name stock.
                        db.execSQL("DROP TABLE `stock`")
                        db.execSQL("ALTER TABLE `stock_tmp` RENAME TO `stock`")

                        //suboperation
                        db.execSQL("ALTER TABLE suboperation_soil_protection ADD COLUMN `stock_id` TEXT")
                        // Nullable stock links for fertilizer rows and for a suboperation's seeds.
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

                        // Indexes on both foreign-key columns of suboperation_seed.
                        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_seed_suboperation_id` ON `suboperation_seed` (`suboperation_id`)");
                        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_suboperation_seed_dir_id` ON `suboperation_seed` (`dir_id`)");
                    }
                }


        /**
         * Recreates the quality view with operation id, status and dates.
         */
        val MIGRATION_234_235 : Migration =
                object : Migration(234,235) {
                    override fun migrate(db: SupportSQLiteDatabase) {
                        Log.i(AppDb::class.simpleName, "Migration 234 -> 235")

                        db.execSQL("DROP VIEW IF EXISTS `view_qualityEvaluationVisualData`");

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

        /**
         * Adds is_deleted to techmap and clears its marker.
         */
        val MIGRATION_235_236 : Migration =
            object : Migration(235,236) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(AppDb::class.simpleName, "Migration 235 -> 236")

                    DbHelper.needResync = true

                    db.execSQL("ALTER TABLE techmap ADD COLUMN is_deleted INTEGER NOT NULL DEFAULT 0")

                    val AUDIT_QUERY =
                        SQLG.delete(T.modified_info, F.modified_info_object)
                    db.execSQL(AUDIT_QUERY, U.arrStr("techmap"))
                }
            }

        /**
         * Adds nullable personnel_number to all_users.
         */
        val MIGRATION_236_237 : Migration =
            object : Migration(236,237) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    Log.i(AppDb::class.simpleName, "Migration 236 -> 237")

                    DbHelper.needResync = true

                    db.execSQL("ALTER TABLE all_users ADD COLUMN personnel_number TEXT")
                }
            }


        /**
         * Migration from version 237 to version 238
         */
        private val MIGRATION_237_238: Migration = object : Migration(237, 238) {
            // Recreates the quality view with the same columns; no resync flag.
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 237 -> 238")
                db.execSQL("DROP VIEW IF EXISTS `view_qualityEvaluationVisualData`")
                db.execSQL("CREATE VIEW `view_qualityEvaluationVisualData` AS select q.id, q.client_id, c.cropfield_id, c.cropfield_layer_id as layer_id, q.date, c.cropfield_name, d.dir_name as agroper_name, a.agroper_id, a.agroper_status_id, a.agroper_date_start, a.agroper_date_end, u.user_fio as user_name, q.evaluation_result, q.sync_status from quality_evaluation q left join agroper a on a.agroper_id = q.agroper_id left join cropfield c on c.cropfield_id = a.cropfield_id left join directory d on d.dir_id = a.agroper_subtype_id left join all_users u on u.user_id = q.user_id")
            }
        }

        /**
         * Migration from version 238 to version 239
         */
        private val MIGRATION_238_239: Migration = object : Migration(238, 239) {
            // Adds is_deleted to the three reference tables and clears their markers.
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 238 -> 239")

                DbHelper.needResync = true

                db.execSQL("ALTER TABLE disease_full ADD COLUMN is_deleted INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE vermin_full ADD COLUMN is_deleted INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE weed_full ADD COLUMN is_deleted INTEGER NOT NULL DEFAULT 0")

                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, U.arrStr("disease_full"))
                db.execSQL(sql, U.arrStr("vermin_full"))
                db.execSQL(sql, U.arrStr("weed_full"))
            }
        }

        /**
         * Migration from version 239 to version 240
         */
        private val MIGRATION_239_240: Migration = object : Migration(239, 240) {
            // Adds a style id to seed and a seed view with that style's colours.
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 239 -> 240")

                DbHelper.needResync = true

                db.execSQL("ALTER TABLE seed ADD COLUMN id_style TEXT NOT NULL DEFAULT '00000000-0000-0000-0000-000000000000'")
                db.execSQL("DROP VIEW IF EXISTS `view_SeedFullNameWithColor`")
                // The left join on culture_style keeps seeds whose style id matches no style.
                db.execSQL("CREATE VIEW `view_SeedFullNameWithColor` AS select s.seed_id, s.seed_client_id, c.culture_id, s.id_style, s.seed_reproduction, v.variety_name, c.culture_name, s.is_deleted, v.is_deleted as v_is_deleted, c.is_deleted as c_is_deleted,\n            b.culture_style_area_color, b.culture_style_line_color, b.culture_style_line_width, b.culture_style_line_style, \n            b.culture_style_area_style, b.culture_style_area_transparent \n            from seed s \n            left join culture_style b on b.culture_style_id = s.id_style \n            left join variety v on s.variety_id = v.variety_id \n            left join culture c on v.culture_id = c.culture_id \n            order by c.culture_name, v.variety_name, s.seed_reproduction")
            }
        }

        /**
         * Migration from version 240 to version 241
         */
        val MIGRATION_240_241: Migration = object : Migration(240, 241) {
            // Only clears seed's marker.
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 240 -> 241")

                DbHelper.needResync = true

                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, U.arrStr("seed"))
            }
        }

        /**
         * Migration from version 241 to version 242
         */
        val MIGRATION_241_242: Migration = object : Migration(241, 242) {
            // A template version on templates, and the version used on fitans and control acts.
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 241 -> 242")

                DbHelper.needResync = true

                db.execSQL("ALTER TABLE fitan_template ADD COLUMN version TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE fitan ADD COLUMN template_version TEXT")
                db.execSQL("ALTER TABLE control_act ADD COLUMN template_version TEXT")

                val sql = SQLG.delete(T.modified_info, F.modified_info_object)
                db.execSQL(sql, U.arrStr("fitan_template"))
            }
        }


        /**
         * Migration from version 242 to version 243
         */
        val MIGRATION_242_243: Migration = object : Migration(242, 243) {
            // Recreates the consignment and write-off views with year columns; no resync flag.
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Migration 242 -> 243")

                db.execSQL("DROP VIEW IF EXISTS `view_writeoffVisualData`")
                db.execSQL("DROP VIEW IF EXISTS `view_consignmentVisualData`")

                db.execSQL("CREATE VIEW `view_consignmentVisualData` AS select c.cons_id, c.cons_client_id, c.cons_year, c.cons_layer, c.cons_creator, c.cons_date, c.cons_number, c.sync_status, u.user_full_name as cons_creator_full_name, s1.stock_name as cons_stock_name_from, s2.stock_name as cons_stock_name_to, c.cons_from_qr from consignment c left join all_users u on u.user_id = c.cons_creator left join stock s1 on s1.stock_id = c.cons_stock_from left join stock s2 on s2.stock_id = c.cons_stock_to")

                db.execSQL("CREATE VIEW `view_writeoffVisualData` AS select w.id, w.client_id, w.year, w.layer, w.feature_id, w.creator, w.date as date_old, w.date_str as date, w.number, w.type, w.sync_status, u.user_full_name as creator_full_name, c.cropfield_name, c.culture_name, t.name as operation_type_name, e.user_full_name as executor_full_name, m.machine_manufacturer, m.machine_model, m.machine_nomer, f.user_full_name as frp_full_name, w.note, w.is_approved, w.square, w.square_percent, u.is_deleted as creator_deleted, e.is_deleted as executor_deleted, f.is_deleted as frp_deleted, m.is_deleted as machine_deleted from writeoff w left join all_users u on u.user_id = w.creator left join all_users e on e.user_id = w.executor_id left join all_users f on f.user_id = w.frp_id left join view_cropfieldWithStyleSimple c on c.feature_id = w.feature_id and c.is_deleted = 0 and c.current = 1 left join agroper_type t on t.id = w.operation_type and t.client_id = w.client_id left join machine m on m.machine_id = w.machine_id")
            }
        }

        /**
         * Closes the open database and clears INSTANCE, so the next getInstance builds and opens
         * it again; does nothing when nothing is open.
         */
        @JvmStatic
        fun closeInstance() {
            if (INSTANCE != null) {
                INSTANCE?.close()
                INSTANCE = null
            }
        }

        /**
         * Builds CREATE TABLE IF NOT EXISTS from a table's definition in T, then an index for
         * every foreign-key column and the named indexes the columns declare. An existing table is
         * left unchanged, and tables built here must still match what Room expects for their
         * entity, or Room's check after the migrations fails the open.
         */
        private fun createTable(db: SupportSQLiteDatabase, table: ITable) {
            val sql = StringBuilder()
            val pkColumns = StringBuilder()
            val fkClauses = StringBuilder()
            sql.append("create table if not exists ")
            sql.append(table.toString())
            sql.append(" (")
            var first = true

            // Columns are emitted in definition order, separated by commas.
            for (c in table.tableDef.getColumns()) {
                if (first) first = false
                else sql.append(", ")
                sql.append(c.name)
                sql.append(" ")

                // The Kotlin type picks the SQL type: Int or Long give integer, Double or Float
                // give real, ByteArray gives blob, anything else gives text. Example: a Boolean
                // field becomes text.
                val t = c.field.dataType
                val sqlType =
                    if (t == Int::class.javaObjectType || t == Long::class.javaObjectType)
                        "integer"
                    else if (t == Double::class.javaObjectType || t == Float::class.javaObjectType)
                        "real"
                    else if (t == ByteArray::class.java)
                        "blob"
                    else "text"
                sql.append(sqlType)

                // Primary-key columns are always NOT NULL.
                if (c.type == FType.PrimaryKey || c.type == FType.NotNull)
                    sql.append(" not null")

                // Defaults are written only when non-empty and never for blobs; text defaults are
                // quoted. Example: a text default 0 gives default '0', an integer default 0 gives
                // default 0.
                if (c.defaultVal != null && c.defaultVal!!.length > 0 && sqlType != "blob") {
                    val defVal =
                        if (sqlType == "text")
                            "'" + c.defaultVal + "'"
                        else c.defaultVal

                    sql.append(" default ")
                    sql.append(defVal)
                }

                // Key columns are gathered so a composite key becomes one constraint.
                if (c.type == FType.PrimaryKey) {
                    if (pkColumns.length > 0) pkColumns.append(", ")
                    pkColumns.append(c.name)
                }

                // Each referencing column adds a foreign key clause with the delete action FKType
                // gives for its fkType.
                if (c.fkTable != null) {
                    if (fkClauses.length > 0) fkClauses.append(", ")
                    val onDel = FKType.toString(c.fkType)
                    fkClauses.append("foreign key (\"" + c.name + "\") references \"" + c.fkTable + "\"(\"" + c.fkField + "\") on delete " + onDel)
                }
            }

            // The constraint is named <table>_pk. Example: table fitan with key columns a and b
            // gives constraint fitan_pk primary key (a, b).
            if (pkColumns.isNotEmpty()) {
                sql.append(", constraint ")
                sql.append(table.toString())
                sql.append("_pk primary key (")
                sql.append(pkColumns)
                sql.append(")")
            }

            if (fkClauses.isNotEmpty()) {
                sql.append(", ")
                sql.append(fkClauses)
            }

            sql.append(")")

            Log.i(AppDb::class.simpleName, "createTable: $sql")
            db.execSQL(sql.toString())

            // Every foreign-key column gets an index named idx_<table>_<column>.
            for (c in table.tableDef.getColumns())
                if (c.fkTable != null)
                    db.execSQL("create index if not exists idx_" + table + "_" + c.name + " on " + table + "(" + c.name + ")")

            // создание индексов
            val idx = HashMap<String, ArrayList<String>>()
            val idxTypes = HashMap<String, IdxType>()
            // Columns sharing an idxName form one index in column order; its type is the one set
            // by the last such column.
            for (c in table.tableDef.getColumns()) {
                if (c.idxType != null) {
                    if (!idx.containsKey(c.idxName))
                        idx[c.idxName] = ArrayList()
                    val arIdx = idx[c.idxName]
                    arIdx?.add(c.name)
                    idxTypes[c.idxName] = c.idxType
                }
            }

            for ((key, value) in idx) {
                val idxType = IdxType.toString(idxTypes[key])
                val idxCols = value.joinToString()
                // HashMap order decides which index is created first. Example: columns a and b in
                // idx_x give create <type> index if not exists idx_x on t(a, b).
                db.execSQL("create " + idxType + " index if not exists " + key + " on " + table + "(" + idxCols + ")")
            }
        }

        /**
         * IF EXISTS makes dropping a missing table a no-op.
         */
        private fun dropTable(db: SupportSQLiteDatabase, tableName: String) {
            db.execSQL("drop table if exists $tableName")
        }

        /**
         * The T-typed overload; it uses the table's text name.
         */
        private fun dropTable(db: SupportSQLiteDatabase, table: ITable) {
            dropTable(db, table.toString())
        }

        /**
         * Drops, recreates from T and deletes the table's marker: rows are lost and the table
         * comes out in today's layout.
         */
        private fun fullyUpdateTable(db: SupportSQLiteDatabase, table: ITable) {
            dropTable(db, table)
            createTable(db, table)
            val sql = SQLG.delete(T.modified_info, F.modified_info_object)
            db.execSQL(
                sql,
                arrStr(table.toString())
            )
        }

        /**
         * The T and F overload of the check below.
         */
        private fun columnExists(
            db: SupportSQLiteDatabase,
            table: ITable,
            column: IField
        ): Boolean =
            columnExists(db, table.toString(), column.toString())

        /**
         * Reads one row's worth of columns and looks the name up; a missing table makes the query
         * throw, which reads as false. Example: columnExists(db, "fitan", "task_id") is true once
         * task_id has been added.
         */
        private fun columnExists(
            db: SupportSQLiteDatabase,
            table: String,
            column: String
        ): Boolean {
            val query = "select * from $table limit 1"
            return try {
                db.query(query).use { c ->
                    c.getColumnIndex(column) != -1
                }
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Comma-joined column names in definition order. Example: columns a, b, c give "a, b, c";
         * a table with no columns gives an empty string.
         */
        private fun columnsNames(table: ITable): String {
            var columns = ""
            for (c in table.tableDef.getColumns())
                columns += if (columns.length > 0) ", ${c.name}" else c.name
            return columns
        }
    }

    /** Methods to access Daos */

    abstract fun DAO(): DAO
}

// Row readers of the 200 -> 201 step, for the fitan and the write-off files.
private fun Cursor.fileRowsFrom(): FileInfo? = FitanFileInfoCursorReader(this)()
/**
 * Each call makes a fresh reader over the same cursor and runs it once; generateSequence keeps
 * calling until it returns null.
 */
private fun Cursor.writeoffRowsFrom(): FileInfo? = WriteoffFileInfoCursorReader(this)()

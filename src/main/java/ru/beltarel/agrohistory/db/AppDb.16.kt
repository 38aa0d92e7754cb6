package ru.beltarel.agrohistory.db

import android.util.Log
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.util.U.arrStr

abstract class AppDb : RoomDatabase() {

    companion object {
        private var instance: AppDb? = null

        /**
         * newClientId is not used here. Closing and clearing the instance makes the next
         * getInstance() build the file name from whatever client id the current user has then, so
         * the current user must be switched first.
         */
        fun switchDb(newClientId: String) {
            if (instance != null) {
                instance!!.close()
                instance = null
            }
        }

        @JvmStatic
        fun getInstance(): AppDb {
            if (instance == null) {
                // Opening without a current user would give no client id for the file name, so
                // this fails fast instead.
                if (!AgrohistoryApp.currentUserIsSet())
                    throw Exception("Current user is not set. You must set CurrentUser before opening the database")

                var dbName = "AgroHistory-" + AgrohistoryApp.getCurrentUser().getClientId()

                // Legacy single-user database file is moved to the per-client name
                val srcDb = AgrohistoryApp.getContext().getDatabasePath("AgroHistory")
                if (srcDb.exists()) {
                    // If the rename fails, the database is opened under the old shared name, so
                    // existing data stays reachable rather than an empty per-client file being
                    // created.
                    var res = srcDb.renameTo(AgrohistoryApp.getContext().getDatabasePath(dbName))
                    if (res) {
                        // The -shm and -wal companions are moved only after the main file was
                        // renamed, so they stay paired with their database file under the same
                        // base name.
                        val srcShmDb =
                            AgrohistoryApp.getContext().getDatabasePath("AgroHistory-shm")
                        if (srcShmDb.exists()) srcShmDb.renameTo(
                            AgrohistoryApp.getContext().getDatabasePath(dbName + "-shm")
                        )

                        val srcWalDb =
                            AgrohistoryApp.getContext().getDatabasePath("AgroHistory-wal")
                        if (srcWalDb.exists()) srcWalDb.renameTo(
                            AgrohistoryApp.getContext().getDatabasePath(dbName + "-wal")
                        )
                    } else {
                        dbName = "AgroHistory"
                    }
                }

                // The file name is "AgroHistory-" plus the client id, e.g. "AgroHistory-42". Each
                // client gets a separate database, and every migration must appear in this list.
                instance = Room.databaseBuilder(
                    AgrohistoryApp.getContext(),
                    AppDb::class.java,
                    dbName
                )
                    .enableMultiInstanceInvalidation()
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
            return instance as AppDb
        }

        /**
         * This does nothing, but it keeps the version chain unbroken so Room can step from 147 to
         * 148 without a schema change.
         */
        private val MIGRATION_147_148: Migration = object : Migration(147, 148) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Empty migration 147 -> 148");
            }
        }

        private val MIGRATION_153_154: Migration = object : Migration(153, 154) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i(AppDb::class.simpleName, "Empty migration 153 -> 154");
            }
        }

        @JvmStatic
        fun closeInstance() {
            // Calling this again, or before any open, does nothing.
            if (instance != null) {
                instance?.close()
                instance = null
            }
        }

        private fun createTable(db: SupportSQLiteDatabase, table: ITable) {
            val sql = StringBuilder()
            val pkColumns = StringBuilder()
            val fkClauses = StringBuilder()
            sql.append("create table if not exists ")
            sql.append(table.toString())
            sql.append(" (")
            var first = true

            for (c in table.tableDef.getColumns()) {
                if (first) first = false
                else sql.append(", ")
                sql.append(c.name)
                sql.append(" ")

                val t = c.field.dataType
                // Only boxed Int/Long/Double/Float classes and ByteArray are matched. Every other
                // data type, String included, becomes text.
                val sqlType =
                    if (t == Int::class.javaObjectType || t == Long::class.javaObjectType)
                        "integer"
                    else if (t == Double::class.javaObjectType || t == Float::class.javaObjectType)
                        "real"
                    else if (t == ByteArray::class.java)
                        "blob"
                    else "text"
                sql.append(sqlType)

                // Primary-key columns are forced to not null along with explicit NotNull columns.
                if (c.type == FType.PrimaryKey || c.type == FType.NotNull)
                    sql.append(" not null")

                // An empty default counts as no default. Blob columns never get one, and text
                // defaults are wrapped in single quotes, e.g. default 'abc'.
                if (c.defaultVal != null && c.defaultVal!!.length > 0 && sqlType != "blob") {
                    val defVal =
                        if (sqlType == "text")
                            "'" + c.defaultVal + "'"
                        else c.defaultVal

                    sql.append(" default ")
                    sql.append(defVal)
                }

                if (c.type == FType.PrimaryKey) {
                    if (pkColumns.length > 0) pkColumns.append(", ")
                    pkColumns.append(c.name)
                }

                if (c.fkTable != null) {
                    if (fkClauses.length > 0) fkClauses.append(", ")
                    val onDel = FKType.toString(c.fkType)
                    fkClauses.append("foreign key (\"" + c.name + "\") references \"" + c.fkTable + "\"(\"" + c.fkField + "\") on delete " + onDel)
                }
            }

            // All primary-key columns go into one constraint named "<table>_pk", giving a
            // composite key when more than one column is marked.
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

            // Each foreign-key column gets its own index named idx_<table>_<column>. This runs
            // after the table exists, and "if not exists" makes repeat calls harmless.
            for (c in table.tableDef.getColumns())
                if (c.fkTable != null)
                    db.execSQL("create index if not exists idx_" + table + "_" + c.name + " on " + table + "(" + c.name + ")")

            // создание индексов
            val idx = HashMap<String, ArrayList<String>>()
            val idxTypes = HashMap<String, IdxType>()
            // Columns sharing an idxName form one multi-column index in column order. The idxType
            // of the last such column wins for the whole index.
            for (c in table.tableDef.getColumns()) {
                if (c.idxType != null) {
                    if (!idx.containsKey(c.idxName))
                        idx[c.idxName] = ArrayList()
                    val arIdx = idx[c.idxName]
                    arIdx?.add(c.name)
                    idxTypes[c.idxName] = c.idxType
                }
            }

            // HashMap order is unspecified, so the indexes are created in no fixed order. Each
            // statement stands alone.
            for ((key, value) in idx) {
                val idxType = IdxType.toString(idxTypes[key])
                val idxCols = value.joinToString()
                db.execSQL("create " + idxType + " index if not exists " + key + " on " + table + "(" + idxCols + ")")
            }
        }

        private fun dropTable(db: SupportSQLiteDatabase, tableName: String) {
            db.execSQL("drop table if exists $tableName")
        }

        private fun dropTable(db: SupportSQLiteDatabase, table: ITable) {
            dropTable(db, table.toString())
        }

        /**
         * Drop and recreate loses all rows of the table. Afterwards, SQLG.delete on modified_info
         * is run with the table name as its bound argument.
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

        private fun columnExists(
            db: SupportSQLiteDatabase,
            table: ITable,
            column: IField
        ): Boolean =
            columnExists(db, table.toString(), column.toString())

        private fun columnExists(
            db: SupportSQLiteDatabase,
            table: String,
            column: String
        ): Boolean {
            // The column set comes from the statement, not from the rows, so an empty table still
            // reports its columns.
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
         * Builds a comma-separated list in definition order, e.g. columns a, b, c give "a, b, c".
         * A table with no columns gives "".
         */
        private fun columnsNames(table: ITable): String {
            var columns = ""
            for (c in table.tableDef.getColumns())
                columns += if (columns.length > 0) ", ${c.name}" else c.name
            return columns
        }
    }
}

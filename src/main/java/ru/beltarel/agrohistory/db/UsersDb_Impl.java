/*
 * Opens, builds and checks the SQLite store behind UsersDb, which holds three tables: app_user,
 * setting and user_rights. createOpenHelper wraps a RoomOpenHelper delegate in the open helper
 * made by the configured factory. The delegate creates the tables on a fresh file and drops them
 * for a destructive migration. On each open it records the database, starts the invalidation
 * tracker and calls any registered callbacks. onValidateSchema compares each table in the file
 * with the layout written here, so the CREATE statements and the expected column lists must change
 * together; clearAllTables empties all three tables, and DAO() hands out one shared UsersDAO_Impl.
 */
package ru.beltarel.agrohistory.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UsersDb_Impl extends UsersDb {

  // Written only inside DAO()'s synchronized block but read outside it; volatile makes a DAO set
  // by one thread fully visible to another thread that skips the lock.
  private volatile UsersDAO _usersDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 3 is the schema version; RoomOpenHelper compares it with the version stored in the file
    // to choose between creating, migrating and validating, so it must rise whenever the table
    // layout below changes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The key is the pair (user_id, user_client_id), so one user id may have a row for each
        // client id; the two columns with DEFAULT '' get an empty string when an insert leaves
        // them out.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_user` (`user_id` TEXT NOT NULL, `user_login` TEXT NOT NULL, `user_password` TEXT, `user_name` TEXT, `user_surname` TEXT, `user_middlename` TEXT, `user_full_name` TEXT, `check_gps` INTEGER NOT NULL, `user_client_id` TEXT NOT NULL, `user_layer_id` TEXT, `user_layer_name` TEXT, `disable_photo_from_gallery` INTEGER NOT NULL, `writeoff_media_required` INTEGER NOT NULL, `features` TEXT NOT NULL, `deny_task_completion_without_fitan` INTEGER NOT NULL, `client_type` INTEGER NOT NULL, `server_addr` TEXT NOT NULL, `allowed_template_types` TEXT NOT NULL DEFAULT '', `setup_layers_list` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`user_id`, `user_client_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `setting` (`user_id` TEXT NOT NULL, `setting_key` TEXT NOT NULL, `setting_value` TEXT, PRIMARY KEY(`user_id`, `setting_key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_rights` (`user_id` TEXT NOT NULL, `user_rights_key` TEXT NOT NULL, `user_rights_value` INTEGER NOT NULL, PRIMARY KEY(`user_id`, `user_rights_key`))");
        // room_master_table keeps the schema identity string in one row, which INSERT OR REPLACE
        // overwrites rather than duplicates; on later opens it is checked against the first of the
        // two strings at the end of this constructor call, and the second is also accepted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '60cc0731eac7cecdfdb30b8cc355ae3a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `app_user`");
        _db.execSQL("DROP TABLE IF EXISTS `setting`");
        _db.execSQL("DROP TABLE IF EXISTS `user_rights`");
        // Listeners learn of a destructive migration only after all three tables are gone; a null
        // list means none were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before user callbacks run, so
        // a callback that queries through this database finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives name, type, not-null flag, position in the primary key (0 for none, 1
        // for user_id, 2 for user_client_id) and default, and it must mirror the CREATE statement
        // exactly; for example, dropping NOT NULL from check_gps in createAllTables without
        // changing true here makes the equality check below fail.
        final HashMap<String, TableInfo.Column> _columnsAppUser = new HashMap<String, TableInfo.Column>(19);
        _columnsAppUser.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("user_login", new TableInfo.Column("user_login", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("user_password", new TableInfo.Column("user_password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("user_surname", new TableInfo.Column("user_surname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("user_middlename", new TableInfo.Column("user_middlename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("user_full_name", new TableInfo.Column("user_full_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("check_gps", new TableInfo.Column("check_gps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("user_client_id", new TableInfo.Column("user_client_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("user_layer_id", new TableInfo.Column("user_layer_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("user_layer_name", new TableInfo.Column("user_layer_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("disable_photo_from_gallery", new TableInfo.Column("disable_photo_from_gallery", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("writeoff_media_required", new TableInfo.Column("writeoff_media_required", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("features", new TableInfo.Column("features", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("deny_task_completion_without_fitan", new TableInfo.Column("deny_task_completion_without_fitan", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("client_type", new TableInfo.Column("client_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("server_addr", new TableInfo.Column("server_addr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("allowed_template_types", new TableInfo.Column("allowed_template_types", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsAppUser.put("setup_layers_list", new TableInfo.Column("setup_layers_list", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppUser = new TableInfo("app_user", _columnsAppUser, _foreignKeysAppUser, _indicesAppUser);
        // TableInfo.read describes the table as it exists in the file, and equals then compares
        // that description with the expected one.
        final TableInfo _existingAppUser = TableInfo.read(_db, "app_user");
        if (!_infoAppUser.equals(_existingAppUser)) {
          // The first table that differs ends validation with a message naming the table, its
          // entity class and both layouts; the tables after it are not checked.
          return new RoomOpenHelper.ValidationResult(false, "app_user(ru.beltarel.agrohistory.commons.CurrentUser).\n"
                  + " Expected:\n" + _infoAppUser + "\n"
                  + " Found:\n" + _existingAppUser);
        }
        final HashMap<String, TableInfo.Column> _columnsSetting = new HashMap<String, TableInfo.Column>(3);
        _columnsSetting.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("setting_key", new TableInfo.Column("setting_key", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("setting_value", new TableInfo.Column("setting_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSetting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSetting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSetting = new TableInfo("setting", _columnsSetting, _foreignKeysSetting, _indicesSetting);
        final TableInfo _existingSetting = TableInfo.read(_db, "setting");
        if (!_infoSetting.equals(_existingSetting)) {
          return new RoomOpenHelper.ValidationResult(false, "setting(ru.beltarel.agrohistory.obj.Setting).\n"
                  + " Expected:\n" + _infoSetting + "\n"
                  + " Found:\n" + _existingSetting);
        }
        final HashMap<String, TableInfo.Column> _columnsUserRights = new HashMap<String, TableInfo.Column>(3);
        _columnsUserRights.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRights.put("user_rights_key", new TableInfo.Column("user_rights_key", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRights.put("user_rights_value", new TableInfo.Column("user_rights_value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserRights = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserRights = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserRights = new TableInfo("user_rights", _columnsUserRights, _foreignKeysUserRights, _indicesUserRights);
        final TableInfo _existingUserRights = TableInfo.read(_db, "user_rights");
        if (!_infoUserRights.equals(_existingUserRights)) {
          return new RoomOpenHelper.ValidationResult(false, "user_rights(ru.beltarel.agrohistory.obj.UserRight).\n"
                  + " Expected:\n" + _infoUserRights + "\n"
                  + " Found:\n" + _existingUserRights);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "60cc0731eac7cecdfdb30b8cc355ae3a", "027a2544b700553c18638c014d97974b");
    // Only the name and callback are set; the factory from the Room configuration decides which
    // SQLite implementation opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so change notifications are keyed by the three table
    // names alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_user","setting","user_rights");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries,
    // because the deletes and VACUUM below can be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together; if one throws, setTransactionSuccessful is skipped and
      // endTransaction in the finally block rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `app_user`");
      _db.execSQL("DELETE FROM `setting`");
      _db.execSQL("DELETE FROM `user_rights`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint then copies committed pages into the main file; the cursor is closed
      // at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller still holds an
      // outer one; otherwise it shrinks the file after the deletes.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Only UsersDAO needs converters, and the list of them comes from its implementation.
    _typeConvertersMap.put(UsersDAO.class, UsersDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto migrations exist, so both this set and the list below are
    // empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<>();
  }

  @Override
  public UsersDAO DAO() {
    // Double-checked locking: the unlocked read serves the common case, and the second null check
    // under the lock stops two racing threads from each creating a UsersDAO_Impl, so at most one
    // exists per database instance.
    if (_usersDAO != null) {
      return _usersDAO;
    } else {
      synchronized(this) {
        if(_usersDAO == null) {
          _usersDAO = new UsersDAO_Impl(this);
        }
        return _usersDAO;
      }
    }
  }
}

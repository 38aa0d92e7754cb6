/*
 * Opens the app's SQLite database through a lazily created singleton, naming the file after the
 * current user's client id so each client id gets its own database. Schema changes are applied in
 * onUpgrade. Versions below 121 drop every table in T and rerun onCreate, while newer ones run a
 * chain of per-version steps held in a SparseArray. Any upgrade sets the static needResync flag
 * for other code to read. bindParams maps Java values to typed SQLiteStatement binds.
 */
package ru.beltarel.agrohistory.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.SparseArray;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.util.U;

public class DbHelper extends SQLiteOpenHelper {
  private static final String TAG = "DbHelper";
  private static DbHelper mInstance;
  /**
   * Set to true at the end of every onUpgrade run; nothing in this class resets it.
   */
  public static boolean needResync = false;
  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade on the next open; a step keyed N in
   * onUpgrade runs when moving from N to N+1.
   */
  public static final int DB_VERSION = 243;
  private static final String DB_NAME_PREFIX = "AgroHistory";

  /**
   * synchronized so concurrent first calls build only one helper; later calls reuse it until
   * closeInstance clears it.
   */
  public static synchronized DbHelper getInstance() {
    if (mInstance == null) {
      mInstance = new DbHelper(AgrohistoryApp.getContext());
    }
    return mInstance;
  }

  /**
   * After this, the next getInstance builds a new helper, which reads the current user's client id
   * again and so may open a different file.
   */
  public static void closeInstance() {
    if (mInstance != null) {
      mInstance.close();
      mInstance = null;
    }
  }

  private DbHelper(Context context) {
    // The file name becomes e.g. AgroHistory-abc for client id abc.
    super(context, DB_NAME_PREFIX + "-" + AgrohistoryApp.getCurrentUser().getClientId(), null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.i(TAG, "onCreate");
    for (T ah : T.values()) {
      createTable(db, ah);
    }
  }

  @Override
  @SuppressWarnings("all")
  public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
    // Keys are the version being upgraded from; each Runnable moves the schema one version forward
    // using the db passed to onUpgrade.
    final SparseArray<Runnable> upgrades = new SparseArray<>();
    upgrades.append(121, new Runnable() {
        @Override
        public void run() {
          Log.i(TAG, "Upgrading from v121 to v122");
          // Rebuilds cropfield, then runs the SQLG-built delete on modified_info with cropfield's
          // name bound to modified_info_object.
          dropTable(db, T.cropfield);
          createTable(db, T.cropfield);
          String s = SQLG.delete(T.modified_info, F.modified_info_object);
          db.execSQL(s, U.arrStr(T.cropfield.toString()));
        }
      });
    upgrades.append(122, new Runnable() {
        @Override
        public void run() {
          Log.i(TAG, "Upgrading from v122 to v123");
          dropTable(db, T.modified_info);
          createTable(db, T.modified_info);
        }
      });
    upgrades.append(123, new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Upgrading from v123 to v124");
        // Adds a column without touching existing rows; DEFAULT 0 gives those rows a value.
        String s = "ALTER TABLE app_user ADD COLUMN check_gps INTEGER DEFAULT 0";
        db.execSQL(s);
      }
    });
    upgrades.append(124, new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Upgrading from v124 to v125");
        dropTable(db, T.agroper);
        dropTable(db, T.agroper_suboperations);
        createTable(db, T.agroper);
        createTable(db, T.agroper_suboperations);
        String s = SQLG.delete(T.modified_info, F.modified_info_object);
        db.execSQL(s, U.arrStr(T.agroper.toString()));
      }
    });
    upgrades.append(125, new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Upgrading from v125 to v126");
        String s = "ALTER TABLE image ADD COLUMN image_description TEXT";
        db.execSQL(s);
      }
    });
    upgrades.append(126, new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Upgrading from v126 to v127");
        String s = "ALTER TABLE cropfield ADD COLUMN cropfield_boundaries TEXT";
        db.execSQL(s);
        s = "ALTER TABLE apiimage ADD COLUMN apiimage_size INTEGER DEFAULT 0";
        db.execSQL(s);
        // SQLite refuses to add a NOT NULL column whose default is NULL, hence DEFAULT ''.
        s = "ALTER TABLE apiimage ADD COLUMN user_layer_id TEXT NOT NULL DEFAULT ''";
        db.execSQL(s);
      }
    });
    upgrades.append(127, new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Upgrading from v127 to v128");
        dropTable(db, T.cropfield);
        createTable(db, T.cropfield);
        String s = SQLG.delete(T.modified_info, F.modified_info_object);
        db.execSQL(s, U.arrStr(T.cropfield.toString()));
      }
    });
    upgrades.append(128, new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Upgrading from v128 to v129");
        String s = "ALTER TABLE app_user ADD COLUMN user_client_id TEXT";
        db.execSQL(s);
      }
    });
    upgrades.append(129, new Runnable() {
      @Override
      public void run() {
        // Step 129 only logs, so moving past v129 changes no schema.
        Log.i(TAG, "Upgrading from v129 to v130");
      }
    });
    upgrades.append(130, new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Upgrading from v130 to v131");
        createTable(db, T.cropfield_fast);
      }
    });
    upgrades.append(131, new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Upgrading from v131 to v132");
        dropTable(db, T.agroper);
        createTable(db, T.agroper);
        String s = SQLG.delete(T.modified_info, F.modified_info_object);
        db.execSQL(s, U.arrStr(T.agroper.toString()));
      }
    });
    upgrades.append(132, new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Upgrading from v132 to v133");
        dropTable(db, T.all_users);
        createTable(db, T.all_users);
      }
    });
    upgrades.append(133, new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Upgrading from v133 to v134");
        dropTable(db, T.cropfield_fast);
        createTable(db, T.cropfield_fast);
      }
    });
    upgrades.append(134, new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Upgrading from v134 to v135");
        createTable(db, T.surroundings_cache);
        createTable(db, T.tiles_cache);
      }
    });
    upgrades.append(135, new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Upgrading from v135 to v136");
        String s = "ALTER TABLE agroper_suboperations ADD COLUMN suboperation_comment TEXT";
        db.execSQL(s);
      }
    });
    upgrades.append(136, new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Upgrading from v136 to v137");
        String s = "ALTER TABLE croprotation ADD COLUMN user_client_id TEXT";
        db.execSQL(s);
        s = SQLG.delete(T.modified_info, F.modified_info_object);
        db.execSQL(s, U.arrStr(T.croprotation.toString()));
      }
    });
    Log.i(TAG, "onUpgrade");
    // Anything older than v121 has no step chain, so the whole schema is dropped and rebuilt.
    if (oldVersion < 121) {
      dropDB(db);
      onCreate(db);
    } else {
      // Runs steps oldVersion through newVersion-1 in order and skips versions with no entry. E.g.
      // moving from 125 to 243 runs steps 125 to 136 and nothing after.
      for (int i = oldVersion; i < newVersion; ++i) {
        Runnable proc = upgrades.get(i);
        if (proc != null) {
          proc.run();
        }
      }
    }
    needResync = true;
  }

  @Override
  public void onDowngrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * Drops every table listed in T; used before onCreate for databases older than v121.
   */
  private void dropDB(SQLiteDatabase db) {
    Log.i(TAG, "dropDB");
    for (T ah : T.values()) {
      dropTable(db, ah);
    }
  }

  private void dropTable(SQLiteDatabase db, ITable name) {
    // "if exists" keeps this from failing when a table was never created.
    db.execSQL("drop table if exists " + name.toString());
  }

  /**
   * Deletes all rows but keeps the table, through the writable database of this helper.
   */
  public void emptyTable(ITable table) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.delete(table.toString(), null, null);
  }

  private void createTable(SQLiteDatabase db, ITable name) {
  }

  /**
   * Binds params in order to the 1-based slots of st. Only Double, Long and byte[] get typed
   * binds; any other value, including Integer, Float, Boolean and Timestamp, is bound as
   * String.valueOf(p). E.g. (5L, null, 1.5f) binds long 5, NULL and the text 1.5.
   */
  public static void bindParams(SQLiteStatement st, Object... params) {
    int i = 0;
    for (Object p : params) {
      ++i;
      if (p == null) {
        st.bindNull(i);
      } else if (p instanceof Double) {
        st.bindDouble(i, (Double) p);
      } else if (p instanceof Long) {
        st.bindLong(i, (Long) p);
      } else if (p instanceof byte[]) {
        st.bindBlob(i, (byte[]) p);
      } else {
        st.bindString(i, String.valueOf(p));
      }
    }
  }
}

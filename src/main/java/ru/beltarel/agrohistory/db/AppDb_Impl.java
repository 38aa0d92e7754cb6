/*
 * Wires the AppDb database into Room: it tells the invalidation tracker which tables exist and
 * which tables each view reads, empties the whole database on request, reports the converters and
 * auto-migrations Room must set up, and hands out one shared DAO_Impl. A write to a table reaches
 * observers of that table and of every view whose table set includes it. clearAllTables and DAO()
 * both work on this same database instance, and DAO_Impl is constructed with it.
 */
package ru.beltarel.agrohistory.db;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generated database implementation: invalidation tracker setup with its view-to-table
 * mappings, clearing all tables, the type converter and auto-migration hooks, and the
 * lazily created DAO accessor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDb_Impl extends AppDb {
  // Cached DAO, created on the first call to DAO(). It is volatile so that a thread reading it
  // without the lock sees a fully constructed object, not a half-initialised one.
  private volatile DAO _dAO;

  // Room calls this while setting up the database, and the tracker is built once from a fixed
  // description of the schema. Through the view map, a change in any underlying table becomes a
  // change notification for the views built on it.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables are mapped, so each name in the table list is tracked as itself.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    // Keys are view names and values are the tables each view reads. The initial capacity of 13
    // matches the number of views put below, and each set's capacity likewise matches its entry
    // count.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(13);
    // Each view gets a fresh set filled with its source tables, and the temporary and final
    // variables refer to the same set. Example: a write to variety marks view_seedfullname,
    // view_seedfullnamewithcolor, view_cropfieldwithstylesimple and view_writeoffvisualdata as
    // changed, because all four sets contain it.
    HashSet<String> _tmpTables_viewculturewithcolor = new HashSet<String>(2);
    _tmpTables_viewculturewithcolor.add("culture");
    _tmpTables_viewculturewithcolor.add("culture_style");
    final Set<String> _usedTables_viewculturewithcolor = _tmpTables_viewculturewithcolor;
    _viewTables.put("view_culturewithcolor", _usedTables_viewculturewithcolor);
    HashSet<String> _tmpTables_viewfertilizerfull = new HashSet<String>(3);
    _tmpTables_viewfertilizerfull.add("suboperation_fertilizer");
    _tmpTables_viewfertilizerfull.add("directory");
    _tmpTables_viewfertilizerfull.add("agroper_suboperations");
    final Set<String> _usedTables_viewfertilizerfull = _tmpTables_viewfertilizerfull;
    _viewTables.put("view_fertilizerfull", _usedTables_viewfertilizerfull);
    HashSet<String> _tmpTables_viewsoilprotectionfull = new HashSet<String>(3);
    _tmpTables_viewsoilprotectionfull.add("suboperation_soil_protection");
    _tmpTables_viewsoilprotectionfull.add("directory");
    _tmpTables_viewsoilprotectionfull.add("agroper_suboperations");
    final Set<String> _usedTables_viewsoilprotectionfull = _tmpTables_viewsoilprotectionfull;
    _viewTables.put("view_soilprotectionfull", _usedTables_viewsoilprotectionfull);
    HashSet<String> _tmpTables_viewconsignmentvisualdata = new HashSet<String>(3);
    _tmpTables_viewconsignmentvisualdata.add("consignment");
    _tmpTables_viewconsignmentvisualdata.add("all_users");
    _tmpTables_viewconsignmentvisualdata.add("stock");
    final Set<String> _usedTables_viewconsignmentvisualdata = _tmpTables_viewconsignmentvisualdata;
    _viewTables.put("view_consignmentvisualdata", _usedTables_viewconsignmentvisualdata);
    HashSet<String> _tmpTables_viewseedfullname = new HashSet<String>(3);
    _tmpTables_viewseedfullname.add("seed");
    _tmpTables_viewseedfullname.add("variety");
    _tmpTables_viewseedfullname.add("culture");
    final Set<String> _usedTables_viewseedfullname = _tmpTables_viewseedfullname;
    _viewTables.put("view_seedfullname", _usedTables_viewseedfullname);
    HashSet<String> _tmpTables_viewqualityevaluationvisualdata = new HashSet<String>(5);
    _tmpTables_viewqualityevaluationvisualdata.add("quality_evaluation");
    _tmpTables_viewqualityevaluationvisualdata.add("agroper");
    _tmpTables_viewqualityevaluationvisualdata.add("cropfield");
    _tmpTables_viewqualityevaluationvisualdata.add("directory");
    _tmpTables_viewqualityevaluationvisualdata.add("all_users");
    final Set<String> _usedTables_viewqualityevaluationvisualdata = _tmpTables_viewqualityevaluationvisualdata;
    _viewTables.put("view_qualityevaluationvisualdata", _usedTables_viewqualityevaluationvisualdata);
    HashSet<String> _tmpTables_viewgardeningvarietywithcolor = new HashSet<String>(2);
    _tmpTables_viewgardeningvarietywithcolor.add("gardening_variety");
    _tmpTables_viewgardeningvarietywithcolor.add("culture_style");
    final Set<String> _usedTables_viewgardeningvarietywithcolor = _tmpTables_viewgardeningvarietywithcolor;
    _viewTables.put("view_gardeningvarietywithcolor", _usedTables_viewgardeningvarietywithcolor);
    // Single-table views: observers of view_fitanlite and view_controlactlite are notified only by
    // changes to fitan and control_act respectively.
    HashSet<String> _tmpTables_viewfitanlite = new HashSet<String>(1);
    _tmpTables_viewfitanlite.add("fitan");
    final Set<String> _usedTables_viewfitanlite = _tmpTables_viewfitanlite;
    _viewTables.put("view_fitanlite", _usedTables_viewfitanlite);
    HashSet<String> _tmpTables_viewcontrolactlite = new HashSet<String>(1);
    _tmpTables_viewcontrolactlite.add("control_act");
    final Set<String> _usedTables_viewcontrolactlite = _tmpTables_viewcontrolactlite;
    _viewTables.put("view_controlactlite", _usedTables_viewcontrolactlite);
    HashSet<String> _tmpTables_viewseedfullnamewithcolor = new HashSet<String>(4);
    _tmpTables_viewseedfullnamewithcolor.add("seed");
    _tmpTables_viewseedfullnamewithcolor.add("culture_style");
    _tmpTables_viewseedfullnamewithcolor.add("variety");
    _tmpTables_viewseedfullnamewithcolor.add("culture");
    final Set<String> _usedTables_viewseedfullnamewithcolor = _tmpTables_viewseedfullnamewithcolor;
    _viewTables.put("view_seedfullnamewithcolor", _usedTables_viewseedfullnamewithcolor);
    HashSet<String> _tmpTables_viewcropfieldwithstylesimple = new HashSet<String>(8);
    _tmpTables_viewcropfieldwithstylesimple.add("cropfield");
    _tmpTables_viewcropfieldwithstylesimple.add("binding_layers");
    _tmpTables_viewcropfieldwithstylesimple.add("variety");
    _tmpTables_viewcropfieldwithstylesimple.add("seed");
    _tmpTables_viewcropfieldwithstylesimple.add("cluster");
    _tmpTables_viewcropfieldwithstylesimple.add("region");
    _tmpTables_viewcropfieldwithstylesimple.add("culture");
    _tmpTables_viewcropfieldwithstylesimple.add("culture_style");
    final Set<String> _usedTables_viewcropfieldwithstylesimple = _tmpTables_viewcropfieldwithstylesimple;
    _viewTables.put("view_cropfieldwithstylesimple", _usedTables_viewcropfieldwithstylesimple);
    HashSet<String> _tmpTables_viewcroprotationwithstyle = new HashSet<String>(3);
    _tmpTables_viewcroprotationwithstyle.add("croprotation");
    _tmpTables_viewcroprotationwithstyle.add("culture");
    _tmpTables_viewcroprotationwithstyle.add("culture_style");
    final Set<String> _usedTables_viewcroprotationwithstyle = _tmpTables_viewcroprotationwithstyle;
    _viewTables.put("view_croprotationwithstyle", _usedTables_viewcroprotationwithstyle);
    // This is the widest dependency set. A change to any of these twelve tables, including shared
    // tables such as culture_style or region, invalidates view_writeoffvisualdata. Leaving a table
    // out here would let the view's observers miss that table's updates.
    HashSet<String> _tmpTables_viewwriteoffvisualdata = new HashSet<String>(12);
    _tmpTables_viewwriteoffvisualdata.add("writeoff");
    _tmpTables_viewwriteoffvisualdata.add("all_users");
    _tmpTables_viewwriteoffvisualdata.add("agroper_type");
    _tmpTables_viewwriteoffvisualdata.add("machine");
    _tmpTables_viewwriteoffvisualdata.add("cropfield");
    _tmpTables_viewwriteoffvisualdata.add("binding_layers");
    _tmpTables_viewwriteoffvisualdata.add("variety");
    _tmpTables_viewwriteoffvisualdata.add("seed");
    _tmpTables_viewwriteoffvisualdata.add("cluster");
    _tmpTables_viewwriteoffvisualdata.add("region");
    _tmpTables_viewwriteoffvisualdata.add("culture");
    _tmpTables_viewwriteoffvisualdata.add("culture_style");
    final Set<String> _usedTables_viewwriteoffvisualdata = _tmpTables_viewwriteoffvisualdata;
    _viewTables.put("view_writeoffvisualdata", _usedTables_viewwriteoffvisualdata);
    // The trailing names are the tables the tracker watches. A table left out of this list is not
    // watched, so writes to it would notify no observer.
    return new InvalidationTracker(this, shadowTablesMap, _viewTables, "culture","culture_style","culture_stage","cropfield","cropfield_fast","variety","binding_layers","modified_info","croprotation","machine","geotiff","agroper_suboperations","tool","suboperation_fertilizer","suboperation_soil_protection","directory","fitan","fitan_result","seed","fertilizer","soil_protection","fitan_task","cadaster","custom_map_layer","file","machine_position","stock","consignment","consignment_item","all_users","writeoff","writeoff_combination","writeoff_combination_resource","writeoff_consumption","agroper_type","writeoff_consignment_cross_ref","ndvi","meteo_history","areas_cache","surroundings_cache","machine_type","quality_evaluation","quality_criteria","agroper","sample_points","cluster","region","agroper_subtype","geotiff_subtype","qe_type_relation","meteo","gardening_crop","gardening_variety","gardening_row","gardening_tree","gardening_section","gardening_field","gardening_season","gardening_fitan","gardening_disease","fitan_template","comment","inventory_request","inventory_request_item","fitan_param","fitan_param_option","fitan_param_value","control_act","recommendation","recommendation_inventory_item","fitan_param_dependency","measurement_unit","agroper_group","crop_pile","fitan_template_type","disease_full","vermin_full","weed_full","disease_full_instruction","techmap","techmap_operation","techmap_unit","techmap_operation_seed","techmap_operation_fertilizer","techmap_operation_soil_protection","fullness","remaining","suboperation_seed");
  }

  // Deletes every row from every listed table in one transaction, then checkpoints and compacts
  // the file. Rows are removed, but tables and views stay in place.
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless the database allows main-thread queries, because
    // the deletes and VACUUM block.
    super.assertNotMainThread();
    // The writable database is opened before the try. If opening fails, the finally block's
    // checkpoint and VACUUM never run.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes commit or roll back together. If any statement throws,
      // setTransactionSuccessful is skipped and endTransaction in finally rolls every delete back.
      super.beginTransaction();
      // Foreign key checks are postponed until commit, so a parent table can be emptied before its
      // children. No dangling reference is left at commit, because every table is cleared.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Each table is emptied with a plain DELETE; a table left out of this list would keep its
      // rows after a clear.
      _db.execSQL("DELETE FROM `culture`");
      _db.execSQL("DELETE FROM `culture_style`");
      _db.execSQL("DELETE FROM `culture_stage`");
      _db.execSQL("DELETE FROM `cropfield`");
      _db.execSQL("DELETE FROM `cropfield_fast`");
      _db.execSQL("DELETE FROM `variety`");
      _db.execSQL("DELETE FROM `binding_layers`");
      _db.execSQL("DELETE FROM `modified_info`");
      _db.execSQL("DELETE FROM `croprotation`");
      _db.execSQL("DELETE FROM `machine`");
      _db.execSQL("DELETE FROM `geotiff`");
      _db.execSQL("DELETE FROM `agroper_suboperations`");
      _db.execSQL("DELETE FROM `tool`");
      _db.execSQL("DELETE FROM `suboperation_fertilizer`");
      _db.execSQL("DELETE FROM `suboperation_soil_protection`");
      _db.execSQL("DELETE FROM `directory`");
      _db.execSQL("DELETE FROM `fitan`");
      _db.execSQL("DELETE FROM `fitan_result`");
      _db.execSQL("DELETE FROM `seed`");
      _db.execSQL("DELETE FROM `fertilizer`");
      _db.execSQL("DELETE FROM `soil_protection`");
      _db.execSQL("DELETE FROM `fitan_task`");
      _db.execSQL("DELETE FROM `cadaster`");
      _db.execSQL("DELETE FROM `custom_map_layer`");
      _db.execSQL("DELETE FROM `file`");
      _db.execSQL("DELETE FROM `machine_position`");
      _db.execSQL("DELETE FROM `stock`");
      _db.execSQL("DELETE FROM `consignment`");
      _db.execSQL("DELETE FROM `consignment_item`");
      _db.execSQL("DELETE FROM `writeoff`");
      _db.execSQL("DELETE FROM `writeoff_combination`");
      _db.execSQL("DELETE FROM `writeoff_combination_resource`");
      _db.execSQL("DELETE FROM `writeoff_consumption`");
      _db.execSQL("DELETE FROM `all_users`");
      _db.execSQL("DELETE FROM `agroper_type`");
      _db.execSQL("DELETE FROM `writeoff_consignment_cross_ref`");
      _db.execSQL("DELETE FROM `ndvi`");
      _db.execSQL("DELETE FROM `meteo_history`");
      _db.execSQL("DELETE FROM `areas_cache`");
      _db.execSQL("DELETE FROM `surroundings_cache`");
      _db.execSQL("DELETE FROM `machine_type`");
      _db.execSQL("DELETE FROM `quality_evaluation`");
      _db.execSQL("DELETE FROM `quality_criteria`");
      _db.execSQL("DELETE FROM `agroper`");
      _db.execSQL("DELETE FROM `sample_points`");
      _db.execSQL("DELETE FROM `cluster`");
      _db.execSQL("DELETE FROM `region`");
      _db.execSQL("DELETE FROM `agroper_subtype`");
      _db.execSQL("DELETE FROM `geotiff_subtype`");
      _db.execSQL("DELETE FROM `qe_type_relation`");
      _db.execSQL("DELETE FROM `meteo`");
      _db.execSQL("DELETE FROM `gardening_crop`");
      _db.execSQL("DELETE FROM `gardening_variety`");
      _db.execSQL("DELETE FROM `gardening_row`");
      _db.execSQL("DELETE FROM `gardening_tree`");
      _db.execSQL("DELETE FROM `gardening_section`");
      _db.execSQL("DELETE FROM `gardening_field`");
      _db.execSQL("DELETE FROM `gardening_season`");
      _db.execSQL("DELETE FROM `gardening_fitan`");
      _db.execSQL("DELETE FROM `gardening_disease`");
      _db.execSQL("DELETE FROM `fitan_template`");
      _db.execSQL("DELETE FROM `comment`");
      _db.execSQL("DELETE FROM `inventory_request`");
      _db.execSQL("DELETE FROM `inventory_request_item`");
      _db.execSQL("DELETE FROM `fitan_param`");
      _db.execSQL("DELETE FROM `fitan_param_option`");
      _db.execSQL("DELETE FROM `fitan_param_value`");
      _db.execSQL("DELETE FROM `control_act`");
      _db.execSQL("DELETE FROM `recommendation`");
      _db.execSQL("DELETE FROM `recommendation_inventory_item`");
      _db.execSQL("DELETE FROM `fitan_param_dependency`");
      _db.execSQL("DELETE FROM `measurement_unit`");
      _db.execSQL("DELETE FROM `agroper_group`");
      _db.execSQL("DELETE FROM `crop_pile`");
      _db.execSQL("DELETE FROM `fitan_template_type`");
      _db.execSQL("DELETE FROM `disease_full`");
      _db.execSQL("DELETE FROM `vermin_full`");
      _db.execSQL("DELETE FROM `weed_full`");
      _db.execSQL("DELETE FROM `disease_full_instruction`");
      _db.execSQL("DELETE FROM `techmap`");
      _db.execSQL("DELETE FROM `techmap_operation`");
      _db.execSQL("DELETE FROM `techmap_unit`");
      _db.execSQL("DELETE FROM `techmap_operation_seed`");
      _db.execSQL("DELETE FROM `techmap_operation_fertilizer`");
      _db.execSQL("DELETE FROM `techmap_operation_soil_protection`");
      _db.execSQL("DELETE FROM `fullness`");
      _db.execSQL("DELETE FROM `remaining`");
      _db.execSQL("DELETE FROM `suboperation_seed`");
      // Success is marked only after the last delete, so reaching this line means every table was
      // emptied.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction begun above, committing if it was marked successful and rolling back
      // otherwise, whether or not a delete threw.
      super.endTransaction();
      // A full checkpoint copies write-ahead log pages back into the main file. The cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when a caller's outer transaction
      // is still open after endTransaction. Otherwise it rebuilds the file and frees the space the
      // deleted rows occupied.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Tells Room which type converter classes each DAO needs, using the list DAO_Impl reports, so
  // Room can resolve those converters for it.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DAO.class, DAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns a new empty set on each call, so no auto-migration spec classes are required.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns a new empty list on each call and ignores the given specs, so this method supplies no
  // auto-migration for any schema change.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Returns one DAO instance per database object, creating it lazily on first use with
  // double-checked locking.
  @Override
  public DAO DAO() {
    // Fast path with no lock once the DAO exists. The volatile read guarantees the object seen
    // here is fully built.
    if (_dAO != null) {
      return _dAO;
    } else {
      // Locking on this database instance serialises creation. The second null check stops two
      // threads that both passed the first check from building two DAO_Impl objects.
      synchronized(this) {
        if(_dAO == null) {
          // DAO_Impl is constructed with this database instance, so every DAO() caller receives an
          // object tied to it.
          _dAO = new DAO_Impl(this);
        }
        return _dAO;
      }
    }
  }
}

/*
 * Declares the Room data access object of the app database; Room generates the implementation from
 * the SQL in each annotation, so parameter names must match their :placeholders. Many reads come
 * in up to three shapes over the same SQL, a blocking call, a LiveData that Room re-runs when a
 * read table changes, and a PagingSource or DataSource.Factory for lists, so a filter change has
 * to be made in each twin. Rows carry sync_status bits: sync readers select rows with bit 1, 2 or
 * 4 set, many lists drop rows with bit 4, and the set*SyncStatus updates write status and error
 * back. The companion holds SQL fragments concatenated into several queries, and RemainingItem is
 * the projection the getRemaining* queries fill.
 */
package ru.beltarel.agrohistory.db

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.PagingSource
import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.MapInfo
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import androidx.room.Upsert
import ru.beltarel.agrohistory.obj.*

/**
 * The single DAO of AppDb. Layer filters take CurrentUser.currentLayerAsSqlLike (a LIKE pattern),
 * feature filters the allowedFeatures string ('' turns the filter off), the same way as
 * db/sql/CropfieldSQL. List filters come with a flag that switches them on.
 */
@Dao
abstract class DAO {

    // ---- modified_info: the sync cursors of CurrentUser ----

    @Query("""SELECT modified_id FROM modified_info WHERE server_addr = :serverAddr AND user_id = :userId AND year = :year
        AND modified_info_object = :name AND user_layer_id = :layerId AND additional_info = :additionalInfo""")
    // Reads the sync cursor for one object under all six keys; Room returns null when no row
    // matches, e.g. before the first sync of that object for a given year and layer.
    abstract fun loadModifiedId(serverAddr: String, userId: String, year: Int, name: String, layerId: String, additionalInfo: String): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertModifiedInfo(modifiedInfo: ModifiedInfo)

    // Year, layer and additional_info are left out of the WHERE, so this removes the cursors of
    // that object name for every year and layer of the user on that server, and loadModifiedId
    // then returns null for each of them.
    @Query("DELETE FROM modified_info WHERE server_addr = :serverAddr AND user_id = :userId AND modified_info_object = :name")
    abstract fun deleteModifiedInfo(serverAddr: String, userId: String, name: String)

    // ---- cropfield, cropfield_fast, croprotation, meteo, ndvi ----

    @Query("SELECT * FROM cropfield WHERE cropfield_id = :cropfieldId")
    abstract fun loadCropfield(cropfieldId: String): Cropfield?

    @Query("SELECT * FROM cropfield WHERE feature_id = :featureId ORDER BY year DESC LIMIT 1")
    abstract fun loadCropfieldByFeatureId(featureId: String): Cropfield?

    @Query("SELECT * FROM cropfield WHERE client_id = :clientId AND (sync_status & 3) != 0")
    abstract fun loadCropfieldsForSync(clientId: String): List<Cropfield>

    // @Upsert updates the row with the same primary key and inserts otherwise, keeping the
    // existing row instead of deleting and re-inserting it as REPLACE does.
    @Upsert
    abstract fun upsertCropfield(vararg cropfield: Cropfield)

    // Writes status and error exactly as passed, with no bit arithmetic; a null syncError stores
    // NULL.
    @Query("UPDATE cropfield SET sync_status = :syncStatus, sync_error = :syncError WHERE cropfield_id = :cropfieldId")
    abstract fun setCropfieldSyncStatus(cropfieldId: String, syncStatus: Int, syncError: String?)

    // Saves an edit and marks the row for sync without dropping bit 1: if bit 1 is set the status
    // is kept, otherwise bit 2 is ORed in. Worked: 0 becomes 2, 1 stays 1, 3 stays 3, 4 becomes 6.
    // Columns not listed, such as the fact square, are untouched.
    @Query("""UPDATE cropfield SET cropfield_name = :name, cropfield_layer_id = :layerId, culture_id = :cultureId,
        variety_id = :varietyId, seed_id = :seedsId, fact_productivity_from_weighing = :prodFromWeighting,
        cropfield_square = :cropSquare, cropfield_date_sowing = :sowingStart, cropfield_date_sowing_end = :sowingEnd,
        cropfield_date_harvesting_start = :harvestingStart, cropfield_date_harvesting = :harvestingEnd,
        sync_status = CASE WHEN sync_status & 1 != 0 THEN sync_status ELSE sync_status | 2 END
        WHERE cropfield_id = :id""")
    // name is required; a null for any other argument writes NULL into its column rather than
    // keeping the old value.
    abstract fun editCropfield(id: String, name: String, layerId: String?, cultureId: String?, varietyId: String?,
                               seedsId: String?, prodFromWeighting: Double?, cropSquare: Double?, sowingStart: String?,
                               sowingEnd: String?, harvestingStart: String?, harvestingEnd: String?)

    // Room posts null on this LiveData while no row has that cropfield_id, so observers need a
    // null check.
    @Query("SELECT * FROM view_cropfieldwithstylesimple WHERE cropfield_id = :cropfieldId")
    abstract fun loadCropfieldWithStyleSimpleAsync(cropfieldId: String): LiveData<CropfieldWithStyleSimple>

    // When several rows share the feature_id, ORDER BY year DESC LIMIT 1 returns the one with the
    // latest year.
    @Query("SELECT * FROM view_cropfieldwithstylesimple WHERE feature_id = :featureId ORDER BY year DESC LIMIT 1")
    abstract fun loadCropfieldWithStyleSimpleByFeatureIdAsync(featureId: String): LiveData<CropfieldWithStyleSimple>

    // Blocking twin of the query above; null when the feature has no row.
    @Query("SELECT * FROM view_cropfieldwithstylesimple WHERE feature_id = :featureId ORDER BY year DESC LIMIT 1")
    abstract fun loadCropfieldWithStyleSimpleByFeatureId(featureId: String): CropfieldWithStyleSimple?

    @Query("""SELECT * FROM view_cropfieldwithstylesimple WHERE client_id = :clientId AND year = :year
        AND cropfield_layer_id LIKE :currentLayer AND (:allowedFeatures = '' OR ',' || :allowedFeatures || ',' LIKE '%,' || feature_id || ',%')
        AND cropfield_name LIKE :nameFilter
        AND (:getDeleted OR (NOT is_deleted AND NOT is_not_active AND current))
        AND (cropfield_layer_id IN (SELECT user_layer_id FROM binding_layers WHERE user_id = :userId)
            OR NOT EXISTS (SELECT 1 FROM binding_layers WHERE user_id = :userId))
        ORDER BY cropfield_name""")
    // The binding_layers clause keeps fields in one of the user's bound layers, or all fields when
    // the user has no binding_layers row; currentLayer narrows further by LIKE. getDeleted true
    // skips the is_deleted, is_not_active and current tests. nameFilter is a LIKE pattern, so a
    // substring search needs % around it.
    abstract fun loadCropfieldsWithStyleSimple(clientId: String, year: Int, userId: String, currentLayer: String,
                                               allowedFeatures: String, nameFilter: String, getDeleted: Boolean): Array<CropfieldWithStyleSimple>

    @Query("""SELECT * FROM view_cropfieldwithstylesimple WHERE client_id = :clientId AND year = :year
        AND cropfield_layer_id LIKE :currentLayer AND (:allowedFeatures = '' OR ',' || :allowedFeatures || ',' LIKE '%,' || feature_id || ',%')
        AND (:culturesFilter = '' OR :culturesFilter LIKE '%' || culture_id || '%')
        AND (cropfield_name LIKE :nameFilter OR culture_name LIKE :nameFilter)
        AND NOT is_deleted AND NOT is_not_active AND current
        AND (cropfield_layer_id IN (SELECT user_layer_id FROM binding_layers WHERE user_id = :userId)
            OR NOT EXISTS (SELECT 1 FROM binding_layers WHERE user_id = :userId))
        ORDER BY cropfield_name""")
    // Differs from the blocking overload: culture_id has to occur somewhere inside the
    // culturesFilter text, nameFilter may also match culture_name, and deleted, inactive or
    // non-current rows are not returned. The factory builds a fresh paged source each time Room
    // invalidates the tables.
    abstract fun loadCropfieldsWithStyleSimple(clientId: String, year: Int, userId: String, currentLayer: String,
                                               allowedFeatures: String, culturesFilter: String, nameFilter: String): DataSource.Factory<Int, CropfieldWithStyleSimple>

    @Query("""SELECT * FROM view_cropfieldwithstylesimple WHERE client_id = :clientId AND year = :year
        AND cropfield_layer_id LIKE :currentLayer AND (:allowedFeatures = '' OR ',' || :allowedFeatures || ',' LIKE '%,' || feature_id || ',%')
        AND cropfield_name LIKE :nameFilter
        AND (:getDeleted OR (NOT is_deleted AND NOT is_not_active AND current))
        AND (cropfield_layer_id IN (SELECT user_layer_id FROM binding_layers WHERE user_id = :userId)
            OR NOT EXISTS (SELECT 1 FROM binding_layers WHERE user_id = :userId))
        ORDER BY cropfield_name""")
    // Same SQL as the first overload; the Kotlin default keeps deleted rows out unless getDeleted
    // is passed as true.
    abstract fun loadCropfieldsWithStyleSimpleAsync(clientId: String, year: Int, userId: String, currentLayer: String,
                                                    allowedFeatures: String, nameFilter: String, getDeleted: Boolean = false): LiveData<Array<CropfieldWithStyleSimple>>

    // REPLACE deletes any row with a conflicting key before inserting the new one.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCropfieldFast(vararg cropfieldFast: CropfieldFast)

    // Removes the fast row of one cropfield for one year only.
    @Query("DELETE FROM cropfield_fast WHERE cropfield_id = :cropfieldId AND year = :year")
    abstract fun deleteCropfieldFast(cropfieldId: String, year: Int)

    // Room runs each call in one transaction, so the whole chunk is stored or none of it.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveCropfieldsFastChunk(fastCropfields: List<CropfieldFast>)

    // Same REPLACE insert as saveCropfieldsFastChunk; the two differ only in name.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveCropfieldsFastRest(fastCropfields: List<CropfieldFast>)

    // Rotation rows replace earlier ones with the same key.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCropRotation(vararg cropRotation: CropRotationItem)

    // LIMIT 1 returns at most one row for the fixed id and year; null when there is none.
    @Query("SELECT * FROM view_croprotationwithstyle WHERE fixed_id = :fixedId AND year = :year LIMIT 1")
    abstract fun loadCropRotation(fixedId: String, year: Int): CropRotationWithStyle?

    @Query("SELECT * FROM view_croprotationwithstyle WHERE fixed_id = :fixedId ORDER BY year DESC")
    abstract fun loadCropRotationsAsync(fixedId: String): LiveData<List<CropRotationWithStyle>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMeteo(meteo: Meteo)

    // Nullable element: the LiveData carries null while the feature has no meteo row.
    @Query("SELECT * FROM meteo WHERE feature_id = :featureId")
    abstract fun loadMeteoAsync(featureId: String): LiveData<Meteo?>

    // The featureId argument is matched against cropfield_id. BETWEEN includes both ends and
    // compares text, so both bounds must use the stored ndvi_date format.
    @Query("SELECT * FROM ndvi WHERE cropfield_id = :featureId AND ndvi_date BETWEEN :startDate AND :endDate ORDER BY ndvi_date")
    abstract fun loadNdviData(featureId: String, startDate: String, endDate: String): LiveData<Array<NdviData.NdviDbItem>>

    // The newest value inside the range (ORDER BY ndvi_date DESC LIMIT 1); null when no row falls
    // inside it or the stored value is NULL.
    @Query("SELECT ndvi_value FROM ndvi WHERE cropfield_id = :featureId AND ndvi_date BETWEEN :startDate AND :endDate ORDER BY ndvi_date DESC LIMIT 1")
    abstract fun loadLastNdvi(featureId: String, startDate: String, endDate: String): Double?

    @Query("SELECT * FROM meteo_history WHERE cropfield_id = :featureId AND meteo_history_date BETWEEN :startDate AND :endDate ORDER BY meteo_history_date")
    abstract fun loadMeteoHistoryData(featureId: String, startDate: String, endDate: String): LiveData<Array<MeteoHistoryData.MeteoHistoryDbItem>>

    // rows of SyncNdvi and SyncMeteoHistory
    @Query("INSERT OR REPLACE INTO ndvi (cropfield_id, ndvi_date, ndvi_value) VALUES (:cropfieldId, :date, :value)")
    abstract fun insertNdvi(cropfieldId: String, date: String, value: Double?)

    // Issues one INSERT OR REPLACE per item in array order, so when two items conflict on a key
    // the later one stays.
    open fun insertNdviData(vararg items: NdviData.NdviDbItem) {
        for (i in items) insertNdvi(i.cropfieldId, i.date, i.value)
    }

    @Query("""INSERT OR REPLACE INTO meteo_history (cropfield_id, meteo_history_date, meteo_history_prcp, meteo_history_tmax, meteo_history_tmin, meteo_history_tavg)
        VALUES (:cropfieldId, :date, :prcp, :tmax, :tmin, :tavg)""")
    abstract fun insertMeteoHistory(cropfieldId: String, date: String, prcp: Double?, tmax: Double?, tmin: Double?, tavg: Double?)

    // Same per-item loop as insertNdviData, for meteo history rows.
    open fun insertMeteoHistoryData(vararg items: MeteoHistoryData.MeteoHistoryDbItem) {
        for (i in items) insertMeteoHistory(i.cropfieldId, i.date, i.prcp, i.tmax, i.tmin, i.tavg)
    }

    // ---- culture, culture_stage, culture_style, variety, seed, fertilizer, soil_protection, directory ----

    @Upsert
    abstract fun upsertCultureItems(vararg items: CultureItem)

    // Style items use REPLACE, while culture and stage items use @Upsert.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCultureStyleItems(vararg items: CultureStyleItem)

    @Upsert
    abstract fun upsertCultureStageItems(vararg items: CultureStageItem)

    // null when no stage has the id.
    @Query("SELECT * FROM culture_stage WHERE culture_stage_id = :cultureStageId")
    abstract fun loadCultureStage(cultureStageId: String): CultureStageItem?

    @Query("SELECT * FROM culture_stage WHERE culture_id = :cultureId AND (:getDeleted OR NOT is_deleted) ORDER BY culture_stage_sort_order")
    abstract fun loadCultureStages(cultureId: String, getDeleted: Boolean): Array<CultureStageItem>

    // LiveData twin of loadCultureStages; getDeleted true includes deleted stages, and both lists
    // follow culture_stage_sort_order.
    @Query("SELECT * FROM culture_stage WHERE culture_id = :cultureId AND (:getDeleted OR NOT is_deleted) ORDER BY culture_stage_sort_order")
    abstract fun loadCultureStagesAsync(cultureId: String, getDeleted: Boolean): LiveData<Array<CultureStageItem>>

    // @MapInfo keys the returned map by the view's culture_id column, each value being the whole
    // row.
    @MapInfo(keyColumn = "culture_id")
    @Query("SELECT * FROM view_culturewithcolor WHERE culture_client = :clientId ORDER BY culture_name")
    abstract fun loadCulturesWithColors(clientId: String): MutableMap<String, CultureWithColor?>

    // Same rows as a list on a LiveData, in culture_name order.
    @Query("SELECT * FROM view_culturewithcolor WHERE culture_client = :clientId ORDER BY culture_name")
    abstract fun loadCulturesWithColorsAsync(clientId: String): LiveData<List<CultureWithColor>>

    // Keyed by the id column; the key type is nullable, so a row whose id is NULL maps under null.
    @MapInfo(keyColumn = "id")
    @Query("SELECT * FROM view_gardeningvarietywithcolor WHERE client_id = :clientId ORDER BY name")
    abstract fun loadGardeningVarietiesWithColors(clientId: String): MutableMap<String?, GardeningVarietyWithColor?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertVariety(vararg variety: Variety)

    @Query("SELECT * FROM variety WHERE variety_id = :varietyId")
    abstract fun loadVariety(varietyId: String): Variety?

    @Query("SELECT * FROM variety WHERE culture_id = :cultureId ORDER BY variety_name")
    abstract fun loadVarieties(cultureId: String): List<Variety>

    // null when no seed has the id.
    @Query("SELECT * FROM seed WHERE seed_id = :seedId")
    abstract fun loadSeed(seedId: String): Seed?

    @Query("SELECT * FROM seed WHERE code1C = :code1C LIMIT 1")
    abstract fun loadSeedByCode1C(code1C: String): Seed?

    @Query("SELECT * FROM seed WHERE seed_client_id = :clientId ORDER BY seed_reproduction")
    abstract fun loadSeeds(clientId: String): MutableList<Seed?>

    // Overload of loadSeeds narrowed to one variety; Kotlin picks it by the extra argument.
    @Query("SELECT * FROM seed WHERE seed_client_id = :clientId AND variety_id = :varietyId ORDER BY seed_reproduction")
    abstract fun loadSeeds(clientId: String, varietyId: String): List<Seed>

    // Sync candidates are rows with any of bits 1, 2 or 4 set, so status 4 qualifies as well as 1
    // or 2; the same test appears in the other *ForSync queries.
    @Query("SELECT * FROM seed WHERE seed_client_id = :clientId AND (sync_status & 7) != 0")
    abstract fun loadSeedsForSync(clientId: String): List<Seed>

    @Upsert
    abstract fun upsertSeed(vararg seed: Seed)

    // @Delete removes the row whose primary key equals the passed seed's; other fields are not
    // compared.
    @Delete
    abstract fun deleteSeed(seed: Seed)

    @Query("UPDATE seed SET sync_status = :syncStatus, sync_error = :syncError WHERE seed_id = :id")
    abstract fun setSeedSyncStatus(id: String, syncStatus: Int, syncError: String?)

    // null when the view has no row for the seed.
    @Query("SELECT * FROM view_seedfullname WHERE seed_id = :seedId")
    abstract fun loadSeedFullName(seedId: String): SeedFullName?

    @MapInfo(keyColumn = "seed_id")
    @Query("SELECT * FROM view_seedfullname WHERE seed_client_id = :clientId")
    abstract fun loadSeedsFullNamesMap(clientId: String): MutableMap<String, SeedFullName?>

    // Map keyed by seed_id, read from the view that carries colors.
    @MapInfo(keyColumn = "seed_id")
    @Query("SELECT * FROM view_seedfullnamewithcolor WHERE seed_client_id = :clientId")
    abstract fun loadSeedFullNameWithColors(clientId: String): MutableMap<String, SeedFullNameWithColor?>

    @Query("SELECT * FROM fertilizer WHERE dir_id = :id")
    abstract fun loadFertilizer(id: String): Fertilizer?

    @Query("SELECT * FROM fertilizer WHERE code1C = :code1C LIMIT 1")
    abstract fun loadFertilizerByCode1C(code1C: String): Fertilizer?

    @Query("SELECT * FROM fertilizer WHERE fertilizer_client_id = :clientId ORDER BY fertilizer_name")
    abstract fun loadFertilizers(clientId: String): List<Fertilizer>

    @Query("SELECT * FROM fertilizer WHERE fertilizer_client_id = :clientId AND (sync_status & 7) != 0")
    abstract fun loadFertilizersForSync(clientId: String): List<Fertilizer>

    // DISTINCT gives each type of the non-deleted fertilizers once, sorted by type.
    @Query("SELECT DISTINCT fertilizer_type FROM fertilizer WHERE fertilizer_client_id = :clientId AND NOT is_deleted ORDER BY fertilizer_type")
    abstract fun loadFertilizersTypes(clientId: String): Array<String>

    // Unlike loadFertilizersTypes, deleted fertilizers are not filtered out.
    @Query("SELECT dir_id FROM fertilizer WHERE fertilizer_client_id = :clientId AND fertilizer_type = :type")
    abstract fun loadFertilizersIdsByType(clientId: String, type: String): List<String>

    @Upsert
    abstract fun upsertFertilizer(vararg fertilizer: Fertilizer)

    @Delete
    abstract fun deleteFertilizer(fertilizer: Fertilizer)

    @Query("UPDATE fertilizer SET sync_status = :syncStatus, sync_error = :syncError WHERE dir_id = :id")
    abstract fun setFertilizerSyncStatus(id: String, syncStatus: Int, syncError: String?)

    @Query("SELECT * FROM soil_protection WHERE dir_id = :id")
    abstract fun loadSoilProtection(id: String): SoilProtection?

    @Query("SELECT * FROM soil_protection WHERE code1C = :code1C LIMIT 1")
    abstract fun loadSoilProtectionByCode1C(code1C: String): SoilProtection?

    @Query("SELECT * FROM soil_protection WHERE soil_protection_client_id = :clientId ORDER BY soil_protection_name")
    abstract fun loadSoilProtections(clientId: String): List<SoilProtection>

    @Query("SELECT * FROM soil_protection WHERE soil_protection_client_id = :clientId AND (sync_status & 7) != 0")
    abstract fun loadSoilProtectionsForSync(clientId: String): List<SoilProtection>

    // Mirrors loadFertilizersTypes for soil protection: distinct, non-deleted, sorted.
    @Query("SELECT DISTINCT soil_protection_type FROM soil_protection WHERE soil_protection_client_id = :clientId AND NOT is_deleted ORDER BY soil_protection_type")
    abstract fun loadSoilProtectionsTypes(clientId: String): Array<String>

    // Like loadFertilizersIdsByType, deleted rows are included.
    @Query("SELECT dir_id FROM soil_protection WHERE soil_protection_client_id = :clientId AND soil_protection_type = :type")
    abstract fun loadSoilProtectionsIdsByType(clientId: String, type: String): List<String>

    @Upsert
    abstract fun upsertSoilProtection(vararg soilProtection: SoilProtection)

    @Delete
    abstract fun deleteSoilProtection(soilProtection: SoilProtection)

    @Query("UPDATE soil_protection SET sync_status = :syncStatus, sync_error = :syncError WHERE dir_id = :id")
    abstract fun setSoilProtectionSyncStatus(id: String, syncStatus: Int, syncError: String?)

    // Re-points consignment items from one resource id to another. A null oldId updates nothing,
    // because = NULL is never true in SQL.
    @Query("UPDATE consignment_item SET cons_item_resource_id = :newId WHERE cons_item_resource_id = :oldId")
    abstract fun replaceConsignmentsItemResourceId(oldId: String?, newId: String?)

    // Same re-pointing for writeoff combination resources; a null newId writes NULL into every
    // matching row.
    @Query("UPDATE writeoff_combination_resource SET resource_id = :newId WHERE resource_id = :oldId")
    abstract fun replaceCombinationResourceId(oldId: String?, newId: String?)

    @Upsert
    abstract fun upsertDirectoryItem(vararg item: DirectoryItem)

    @Query("SELECT * FROM directory WHERE dir_id = :dirId")
    abstract fun loadDirectoryItem(dirId: String): DirectoryItem?

    @MapInfo(keyColumn = "dir_type")
    @Query("SELECT * FROM directory WHERE dir_client_id = :clientId OR dir_client_id = '00000000-0000-0000-0000-000000000000' ORDER BY dir_name")
    abstract fun loadDirectoriesMap(clientId: String): MutableMap<String, MutableList<DirectoryItem>>

    // ---- map caches, custom layers, geotiff, files ----

    @Query("SELECT * FROM areas_cache WHERE user_id = :userId AND year = :year AND user_layer_id = :layerId")
    abstract fun loadAreas(userId: String, year: Int, layerId: String): List<MapArea>

    // Map area cache rows; REPLACE overwrites rows with the same key.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAreas(vararg areas: MapArea)

    // Returns the number of rows deleted, across all years and layers of the user.
    @Query("DELETE FROM areas_cache WHERE user_id = :userId")
    abstract fun deleteAreas(userId: String): Int

    // Year-scoped variant; also returns the deleted row count.
    @Query("DELETE FROM areas_cache WHERE user_id = :userId AND year = :year")
    abstract fun deleteAreas(userId: String, year: Int): Int

    // The surroundings cache is keyed like the areas cache: user, year and layer.
    @Query("SELECT * FROM surroundings_cache WHERE user_id = :userId AND year = :year AND user_layer_id = :layerId")
    abstract fun loadSurroundings(userId: String, year: Int, layerId: String): List<Surrounding>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSurroundings(vararg surroundings: Surrounding)

    // Clears a user's surroundings for one year across all layers.
    @Query("DELETE FROM surroundings_cache WHERE user_id = :userId AND year = :year")
    abstract fun deleteSurroundings(userId: String, year: Int): Int

    @Query("SELECT * FROM custom_map_layer WHERE user_id = :userId")
    abstract fun loadCustomMapLayers(userId: String): List<CustomMapLayer>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCustomMapLayer(layer: CustomMapLayer)

    @Delete
    abstract fun deleteCustomMapLayer(layer: CustomMapLayer)

    // GROUP BY type gives one row per type; SQLite fills the other columns from one row of each
    // group, so only type can be relied on.
    @Query("SELECT * FROM geotiff_subtype WHERE client_id = :clientId GROUP BY type ORDER BY type")
    abstract fun loadGeotiffTypes(clientId: String): List<GeotiffSubtype>

    @Query("SELECT * FROM geotiff_subtype WHERE client_id = :clientId")
    abstract fun loadGeotiffSubtypes(clientId: String): List<GeotiffSubtype>

    // Subtypes of one type, ordered by subtype.
    @Query("SELECT * FROM geotiff_subtype WHERE client_id = :clientId AND type = :type ORDER BY subtype")
    abstract fun loadGeotiffSubtypesForType(clientId: String, type: Int): List<GeotiffSubtype>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertGeotiffSubtype(vararg geotiffSubtype: GeotiffSubtype)

    @Delete
    abstract fun deleteGeotiffSubtype(geotiffSubtype: GeotiffSubtype)

    // Distinct image types stored for one field, ascending.
    @Query("SELECT DISTINCT type FROM geotiff WHERE feature_id = :featureId ORDER BY type")
    abstract fun loadGeotiffTypesForField(featureId: String): List<Int>

    // Matches the full stored date, unlike the per-day queries below that compare only its first
    // ten characters.
    @Query("SELECT * FROM geotiff WHERE feature_id = :featureId AND type = :type AND date = :date LIMIT 1")
    abstract fun loadSingleGeotiffByDate(featureId: String, type: String, date: String): Geotiff?

    @Query("SELECT DISTINCT substr(date, 1, 10) FROM geotiff WHERE type = :type AND feature_id = :featureId ORDER BY 1")
    abstract fun loadGeotiffTypeExistingDates(type: Int, featureId: String): List<String>

    // substr(date, 1, 10) keeps the first ten characters, so two images of one day at different
    // times give one entry; the list is sorted by that text. currentLayer is a LIKE pattern over
    // user_layer_id.
    @Query("SELECT DISTINCT substr(date, 1, 10) FROM geotiff WHERE user_client_id = :clientId AND type = :type AND user_layer_id LIKE :currentLayer ORDER BY 1")
    abstract fun loadGeotiffTypeExistingDates(clientId: String, type: Int, currentLayer: String): List<String>

    // Per-field variant limited to one subtype.
    @Query("SELECT DISTINCT substr(date, 1, 10) FROM geotiff WHERE type = :type AND subtype = :subtype AND feature_id = :featureId ORDER BY 1")
    abstract fun loadGeotiffSubtypeExistingDates(type: Int, subtype: Int, featureId: String): List<String>

    // Client-wide variant limited to one subtype.
    @Query("SELECT DISTINCT substr(date, 1, 10) FROM geotiff WHERE user_client_id = :clientId AND type = :type AND subtype = :subtype AND user_layer_id LIKE :currentLayer ORDER BY 1")
    abstract fun loadGeotiffSubtypeExistingDates(clientId: String, type: Int, subtype: Int, currentLayer: String): List<String>

    // date is compared with the first ten characters of the stored date, so it must be passed in
    // that short form.
    @Query("SELECT * FROM geotiff WHERE substr(date, 1, 10) = :date AND type = :type AND user_client_id = :clientId AND user_layer_id LIKE :currentLayer")
    abstract fun loadGeotiffsForDate(date: String, type: Int, clientId: String, currentLayer: String): List<Geotiff>

    // SyncGeotiff: a stored image of a field, and new images
    @Query("SELECT * FROM geotiff WHERE feature_id = :featureId AND geotiff_id = :geotiffId LIMIT 1")
    abstract fun loadGeotiff(featureId: String, geotiffId: String): Geotiff?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertGeotiff(vararg geotiff: Geotiff)

    // Same as the other loadGeotiffsForDate with a subtype test added.
    @Query("SELECT * FROM geotiff WHERE substr(date, 1, 10) = :date AND type = :type AND subtype = :subtype AND user_client_id = :clientId AND user_layer_id LIKE :currentLayer")
    abstract fun loadGeotiffsForDate(date: String, type: Int, subtype: Int, clientId: String, currentLayer: String): List<Geotiff>

    // Half-open range: startDate included, endDate excluded. A null featureId or type turns its
    // test off, e.g. type null returns images of every type in the range, in date order.
    @Query("""SELECT * FROM geotiff WHERE date >= :startDate AND date < :endDate AND user_client_id = :clientId
        AND (:featureId IS NULL OR feature_id = :featureId) AND (:type IS NULL OR type = :type)
        AND user_layer_id LIKE :currentLayer ORDER BY date""")
    abstract fun loadGeotiffsForDateRange(startDate: String, endDate: String, clientId: String, featureId: String?,
                                          type: Int?, currentLayer: String): List<Geotiff>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertFileInfo(vararg fileInfo: FileInfo)

    // LIMIT 1 by id; null when absent.
    @Query("SELECT * FROM file WHERE file_id = :id LIMIT 1")
    abstract fun loadFileInfo(id: String): FileInfo?

    @Query("SELECT * FROM file WHERE file_id = :id LIMIT 1")
    abstract fun loadFileInfoLive(id: String): LiveData<FileInfo>

    // All file records attached to one owner.
    @Query("SELECT * FROM file WHERE file_owner = :ownerId")
    abstract fun loadFileInfoList(ownerId: String): Array<FileInfo>

    // Returns every record whose local path equals path.
    @Query("SELECT * FROM file WHERE file_local_path = :path")
    abstract fun loadFileInfosForPath(path: String): List<FileInfo>

    // Changes only file_status.
    @Query("UPDATE file SET file_status = :status WHERE file_id = :id")
    abstract fun setFileInfoStatus(id: String, status: Int)

    @Query("DELETE FROM file WHERE file_id = :id")
    abstract fun deleteFileInfo(id: String)

    @Query("DELETE FROM file WHERE file_owner = :ownerId")
    abstract fun deleteFileInfoByOwner(ownerId: Int)

    // ---- users, layers, cadasters, clusters, regions, machines, tools ----

    @Query("SELECT * FROM all_users WHERE user_id = :userId")
    abstract fun loadUser(userId: String): User?

    @Query("SELECT * FROM all_users WHERE user_client_id = :clientId ORDER BY user_fio")
    abstract fun loadUsers(clientId: String): List<User>

    // @Upsert updates an existing user's row in place and inserts new ones.
    @Upsert
    abstract fun upsertUser(vararg user: User)

    // Each passed user is deleted by primary key.
    @Delete
    abstract fun deleteUser(vararg user: User)

    // Looks the layer up by id alone, whatever user it is bound to; LIMIT 1 returns the first
    // match.
    @Query("SELECT * FROM binding_layers WHERE user_layer_id = :layerId LIMIT 1")
    abstract fun loadBindingLayer(layerId: String): Layer?

    @Query("SELECT * FROM binding_layers WHERE user_id = :userId AND (sync_status & 7) != 0")
    abstract fun loadLayersForSync(userId: String): List<Layer>

    // Bound layers of one user, leaving out rows with sync bit 4, sorted by name.
    @Query("SELECT * FROM binding_layers WHERE user_id = :userId AND (sync_status & 4) = 0 ORDER BY user_layer_name")
    abstract fun loadLayers(userId: String): List<Layer>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertLayer(layer: Layer)

    @Delete
    abstract fun deleteLayer(layer: Layer)

    @Query("UPDATE binding_layers SET sync_status = :syncStatus, sync_error = :syncError WHERE user_layer_id = :layerId")
    abstract fun setLayerSyncStatus(layerId: String, syncStatus: Int, syncError: String?)

    // layersCount 0 turns the layer test off and counts all non-deleted cadasters of the user;
    // otherwise cadaster_layers must match the currentLayer LIKE pattern.
    @Query("""SELECT COUNT(*) FROM cadaster WHERE cadaster_user_id = :userId AND NOT is_deleted
        AND (:layersCount = 0 OR cadaster_layers LIKE :currentLayer)""")
    abstract fun countCadasters(userId: String, currentLayer: String, layersCount: Int): Int

    @Query("""SELECT * FROM cadaster WHERE cadaster_user_id = :userId AND NOT is_deleted
        AND (:layersCount = 0 OR cadaster_layers LIKE :currentLayer)""")
    // Same filter as countCadasters, returning the rows.
    abstract fun loadCadasters(userId: String, currentLayer: String, layersCount: Int): List<Cadaster>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCadaster(vararg cadaster: Cadaster)

    @Query("SELECT * FROM cluster WHERE id = :clusterId")
    abstract fun loadCluster(clusterId: String): Cluster?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCluster(vararg cluster: Cluster)

    // No WHERE: clears the whole cluster table.
    @Query("DELETE FROM cluster")
    abstract fun deleteClusters()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertRegion(vararg region: Region)

    // Removes all regions of one client.
    @Query("DELETE FROM region WHERE client_id = :clientId")
    abstract fun deleteRegions(clientId: String)

    @Query("SELECT * FROM machine WHERE machine_id = :machineId")
    abstract fun loadSingleMachine(machineId: String): Machine?

    @Query("SELECT * FROM machine WHERE machine_id_client = :clientId AND (:layerId = '00000000-0000-0000-0000-000000000000' OR machine_relation_layers LIKE '%' || :layerId || '%') ORDER BY machine_type, machine_model")
    abstract fun loadMachinesAsync(clientId: String, layerId: String): LiveData<Array<Machine?>?>

    // @Transaction makes Room read the machines and any relation fields of MachineWithPosition in
    // one transaction, so both come from the same database state. layerId is matched as a
    // substring of machine_relation_layers.
    @Transaction
    @Query("SELECT * FROM machine WHERE machine_id_client = :clientId AND (:layerId = '00000000-0000-0000-0000-000000000000' OR machine_relation_layers LIKE '%' || :layerId || '%') ORDER BY machine_type, machine_model")
    abstract fun loadMachinesWithPositionsAsync(clientId: String, layerId: String): LiveData<Array<MachineWithPosition>>

    @Upsert
    abstract fun upsertMachine(vararg machine: Machine)

    // Positions use REPLACE, machines @Upsert.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMachinePosition(vararg position: MachinePosition)

    // Machine types are looked up by client and numeric id together.
    @Query("SELECT * FROM machine_type WHERE client_id = :clientId AND id = :id")
    abstract fun loadMachineType(clientId: String, id: Int): MachineType?

    @Query("SELECT * FROM machine_type WHERE client_id = :clientId")
    abstract fun loadMachineTypes(clientId: String): List<MachineType>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMachineType(vararg machineType: MachineType)

    // Clears every machine type of one client.
    @Query("DELETE FROM machine_type WHERE client_id = :clientId")
    abstract fun deleteMachineTypes(clientId: String)

    @Query("SELECT * FROM tool WHERE tool_id = :toolId")
    abstract fun loadTool(toolId: String): Tool?

    @Query("SELECT * FROM tool WHERE tool_relation_layers LIKE :currentLayer AND tool_id_client = :clientId AND NOT is_deleted ORDER BY tool_type, tool_model")
    abstract fun loadTools(currentLayer: String, clientId: String): Array<Tool>

    @Upsert
    abstract fun upsertTool(vararg tool: Tool)

    // ---- agroper, suboperations, resources, types, sample points ----

    @Query("SELECT * FROM agroper WHERE agroper_id = :agroperId")
    abstract fun loadAgroper(agroperId: String): Agroper?

    @Query("SELECT * FROM agroper ORDER BY agroper_date_start DESC")
    abstract fun loadAgropersAsync(): LiveData<List<Agroper>>

    // Not limited to a client: every agroper with bit 1, 2 or 4 set.
    @Query("SELECT * FROM agroper WHERE (sync_status & 7) != 0")
    abstract fun loadAgroperForSync(): Array<Agroper>

    // The three per-cropfield queries share one SQL and differ only in shape: list, LiveData and
    // PagingSource.
    @Query("SELECT * FROM agroper WHERE cropfield_id = :cropfieldId ORDER BY agroper_date_start DESC")
    abstract fun loadAgropersForCropfield(cropfieldId: String): List<Agroper>

    @Query("SELECT * FROM agroper WHERE cropfield_id = :cropfieldId ORDER BY agroper_date_start DESC")
    abstract fun loadAgropersForCropfieldAsync(cropfieldId: String): LiveData<List<Agroper>>

    // Room invalidates this paging source whenever the agroper table changes, and the pager then
    // loads a new one.
    @Query("SELECT * FROM agroper WHERE cropfield_id = :cropfieldId ORDER BY agroper_date_start DESC")
    abstract fun loadAgropersForCropfieldAsyncPaged(cropfieldId: String): PagingSource<Int, Agroper>

    // Paged list limited to one agroper_status_id.
    @Query("SELECT * FROM agroper WHERE cropfield_id = :cropfieldId AND agroper_status_id = :status ORDER BY agroper_date_start DESC")
    abstract fun loadAgropersForCropfieldByStatusAsyncPaged(cropfieldId: String, status: Int): PagingSource<Int, Agroper>

    // Counts the field's operations except those with sync bit 4.
    @Query("SELECT COUNT(*) FROM agroper WHERE cropfield_id = :cropfieldId AND (sync_status & 4) = 0")
    abstract fun countAgropersForCropfield(cropfieldId: String): Int

    @Query("SELECT COUNT(*) FROM agroper WHERE cropfield_id = :cropfieldId AND (sync_status & 4) = 0")
    abstract fun countAgropersForCropfieldAsync(cropfieldId: String): LiveData<Int>

    // Operations whose recommendation_id equals the argument, newest start first; the next two are
    // its LiveData and paged twins.
    @Query("SELECT * FROM agroper WHERE recommendation_id = :recommendationId ORDER BY agroper_date_start DESC")
    abstract fun loadRecommendationAgropers(recommendationId: String): List<Agroper>

    @Query("SELECT * FROM agroper WHERE recommendation_id = :recommendationId ORDER BY agroper_date_start DESC")
    abstract fun loadRecommendationAgropersAsync(recommendationId: String): LiveData<List<Agroper>>

    @Query("SELECT * FROM agroper WHERE recommendation_id = :recommendationId ORDER BY agroper_date_start DESC")
    abstract fun loadRecommendationAgropersAsyncPaged(recommendationId: String): PagingSource<Int, Agroper>

    // Overlap test on the first ten characters of the dates: an operation counts when it starts on
    // or before endDate and ends on or after startDate, so one spanning the whole range is
    // included. Unlike AGROPERS_FOR_DATES it keeps rows with sync bit 4, has no allowedFeatures or
    // cropfield test, and sorts oldest first.
    @Query("SELECT a.* FROM agroper a JOIN cropfield c ON c.cropfield_id = a.cropfield_id WHERE c.year = :year" + LAYER_FILTER +
        " AND c.cropfield_layer_id LIKE :layerId AND substr(a.agroper_date_start, 1, 10) <= :endDate AND substr(a.agroper_date_end, 1, 10) >= :startDate ORDER BY a.agroper_date_start")
    // layerId is a LIKE pattern over cropfield_layer_id; userId feeds the LAYER_FILTER clause.
    abstract fun loadAgropersForDates(userId: String, year: Int, layerId: String, startDate: String, endDate: String): List<Agroper>

    // Room expands cropfieldsFilter into IN (?, ?, …); with filterByCropfields false the result
    // does not depend on the list.
    @Query(AGROPERS_FOR_DATES)
    abstract fun loadAgropersForDatesAsync(userId: String, year: Int, currentLayer: String, startDate: String, endDate: String,
                                           allowedFeatures: String, cropfieldsFilter: List<String>, filterByCropfields: Boolean): LiveData<List<Agroper>>

    // PagingSource twin over the same SQL.
    @Query(AGROPERS_FOR_DATES)
    abstract fun loadAgropersForDatesAsyncPaged(userId: String, year: Int, currentLayer: String, startDate: String, endDate: String,
                                                allowedFeatures: String, cropfieldsFilter: List<String>, filterByCropfields: Boolean): PagingSource<Int, Agroper>

    // Returns each cropfield, once and in name order, that has at least one operation overlapping
    // the range under the same layer and feature limits; the IN subquery keeps a field with
    // several operations from repeating.
    @Query("SELECT * FROM view_cropfieldwithstylesimple WHERE cropfield_id IN (SELECT a.cropfield_id FROM agroper a JOIN cropfield c ON c.cropfield_id = a.cropfield_id WHERE c.year = :year" + LAYER_FILTER +
        " AND c.cropfield_layer_id LIKE :currentLayer AND (:allowedFeatures = '' OR ',' || :allowedFeatures || ',' LIKE '%,' || c.feature_id || ',%')" +
        " AND substr(a.agroper_date_start, 1, 10) <= :endDate AND substr(a.agroper_date_end, 1, 10) >= :startDate) ORDER BY cropfield_name")
    abstract fun loadActualAgroperFiltersForDates(userId: String, year: Int, startDate: String, endDate: String,
                                                  currentLayer: String, allowedFeatures: String): LiveData<List<CropfieldWithStyleSimple>>

    @Upsert
    abstract fun upsertAgroper(agroper: Agroper)

    @Delete
    abstract fun deleteAgroper(vararg agroper: Agroper)

    // Sets agroper_status_id and sync_status together; sync_status is written as passed, not ORed.
    @Query("UPDATE agroper SET agroper_status_id = :status, sync_status = :syncStatus WHERE agroper_id = :agroperId")
    abstract fun setAgroperStatus(agroperId: String, status: Int, syncStatus: Int)

    @Query("UPDATE agroper SET sync_status = :syncStatus, sync_error = :syncError WHERE agroper_id = :agroperId")
    abstract fun setAgroperSyncStatus(agroperId: String, syncStatus: Int, syncError: String?)

    @Query("SELECT * FROM agroper_suboperations WHERE suboperation_id = :suboperationId")
    abstract fun loadSuboperation(suboperationId: String): SubOperation?

    @Query("SELECT * FROM agroper_suboperations WHERE suboperation_id = :suboperationId")
    abstract fun loadSuboperationAsync(suboperationId: String): LiveData<SubOperation>

    // Sub-operations of one agroper by start date.
    @Query("SELECT * FROM agroper_suboperations WHERE agroper_id = :agroperId ORDER BY suboperation_date_start")
    abstract fun loadSuboperations(agroperId: String): Array<SubOperation>

    // Like loadAgroperForSync, not limited to a client.
    @Query("SELECT * FROM agroper_suboperations WHERE (sync_status & 7) != 0")
    abstract fun loadSuboperationsForSync(): Array<SubOperation>

    // Sub-operations of the user in the year and layer whose dates overlap the range; here the
    // full date strings are compared, not their first ten characters, and rows with bit 4 are left
    // out.
    @Query("""SELECT s.* FROM agroper_suboperations s JOIN agroper a ON a.agroper_id = s.agroper_id JOIN cropfield c ON c.cropfield_id = a.cropfield_id
        WHERE s.user_id = :userId AND c.year = :year AND c.cropfield_layer_id LIKE :currentLayer
        AND s.suboperation_date_start <= :endDate AND s.suboperation_date_end >= :startDate AND (s.sync_status & 4) = 0 ORDER BY s.suboperation_date_start DESC""")
    abstract fun loadSuboperationsByPerformer(userId: String, year: Int, currentLayer: String, startDate: String, endDate: String): LiveData<List<SubOperation>>

    @Upsert
    abstract fun upsertSuboperation(suboperation: SubOperation)

    @Delete
    abstract fun deleteSuboperation(suboperation: SubOperation)

    // Removes all sub-operations of one agroper in one statement.
    @Query("DELETE FROM agroper_suboperations WHERE agroper_id = :agroperId")
    abstract fun deleteAgroperSuboperations(agroperId: String)

    @Query("UPDATE agroper_suboperations SET sync_status = :syncStatus, sync_error = :syncError WHERE suboperation_id = :suboperationId")
    abstract fun setSuboperationSyncStatus(suboperationId: String, syncStatus: Int, syncError: String?)

    // Raw link rows; the *Full variants read joined views instead.
    @Query("SELECT * FROM suboperation_fertilizer WHERE suboperation_id = :suboperationId")
    abstract fun loadSuboperationFertilizers(suboperationId: String): List<SuboperationFertilizer>

    @Query("SELECT * FROM suboperation_soil_protection WHERE suboperation_id = :suboperationId")
    abstract fun loadSuboperationSoilProtections(suboperationId: String): List<SuboperationSoilProtection>

    @Query("SELECT * FROM view_fertilizerfull WHERE suboperation_id = :suboperationId")
    abstract fun loadSuboperationFertilizersFull(suboperationId: String): Array<FertilizerFull>

    @Query("SELECT * FROM view_soilprotectionfull WHERE suboperation_id = :suboperationId")
    abstract fun loadSuboperationSoilProtectionsFull(suboperationId: String): Array<SoilProtectionFull>

    @Query("SELECT * FROM suboperation_seed WHERE suboperation_id = :suboperationId")
    abstract fun loadSuboperationSeedFull(suboperationId: String): Array<SuboperationSeed>

    // All three link inserts use REPLACE.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertFertilizer(vararg fertilizer: SuboperationFertilizer)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSoilProtection(vararg soilProtection: SuboperationSoilProtection)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSuboperationSeed(vararg seed: SuboperationSeed)

    // Removes every fertilizer link of one sub-operation; the next two do the same for soil
    // protections and seeds.
    @Query("DELETE FROM suboperation_fertilizer WHERE suboperation_id = :suboperationId")
    abstract fun deleteSuboperationFertilizers(suboperationId: String)

    @Query("DELETE FROM suboperation_soil_protection WHERE suboperation_id = :suboperationId")
    abstract fun deleteSuboperationSoilProtections(suboperationId: String)

    @Query("DELETE FROM suboperation_seed WHERE suboperation_id = :suboperationId")
    abstract fun deleteSuboperationSeed(suboperationId: String)

    // Operation types looked up by client and numeric id together.
    @Query("SELECT * FROM agroper_type WHERE client_id = :clientId AND id = :id")
    abstract fun loadAgroperType(clientId: String, id: Int): AgroperType?

    @Query("SELECT * FROM agroper_type WHERE client_id = :clientId ORDER BY name")
    abstract fun loadAgroperTypes(clientId: String): Array<AgroperType>

    @Upsert
    abstract fun upsertAgroperType(vararg agroperType: AgroperType)

    @Query("SELECT * FROM agroper_subtype WHERE id = :id")
    abstract fun loadAgroperSubtype(id: String): AgroperSubtype?

    @Query("SELECT * FROM agroper_subtype WHERE client_id = :clientId ORDER BY name_ru")
    abstract fun loadAgroperSubtypesAll(clientId: String): List<AgroperSubtype>

    @Upsert
    abstract fun upsertAgroperSubtype(vararg agroperSubtype: AgroperSubtype)

    @Query("SELECT * FROM agroper_group WHERE id = :id")
    abstract fun loadAgroperGroup(id: String): AgroperGroup?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAgroperGroup(vararg agroperGroup: AgroperGroup)

    // At most one sample-points row is read per agroper; null when none.
    @Query("SELECT * FROM sample_points WHERE agroper_id = :agroperId")
    abstract fun loadSamplePoints(agroperId: String): SamplePointsDb?

    @Query("SELECT * FROM sample_points WHERE (sync_status & 7) != 0")
    abstract fun loadSamplePointsForSync(): Array<SamplePointsDb>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSamplePoints(samplePoints: SamplePointsDb)

    @Delete
    abstract fun deleteSamplePoints(samplePoints: SamplePointsDb)

    // Keyed by agroper_id, like loadSamplePoints.
    @Query("UPDATE sample_points SET sync_status = :syncStatus, sync_error = :syncError WHERE agroper_id = :agroperId")
    abstract fun setSamplePointsSyncStatus(agroperId: String, syncStatus: Int, syncError: String?)

    // ---- quality evaluation ----

    @Query("SELECT * FROM quality_evaluation WHERE id = :id")
    abstract fun loadQualityEvaluation(id: String): QualityEvaluation?

    @Query("SELECT * FROM quality_evaluation WHERE agroper_id = :agroperId ORDER BY date DESC")
    abstract fun loadQualityEvaluationForAgroper(agroperId: String): List<QualityEvaluation>

    @Query("SELECT * FROM quality_evaluation WHERE client_id = :clientId AND (sync_status & 7) != 0")
    abstract fun loadQualityEvaluationForSync(clientId: String): List<QualityEvaluation>

    // Counts a field's evaluations by joining through agroper, leaving out evaluations with bit 4.
    @Query("SELECT COUNT(*) FROM quality_evaluation q JOIN agroper a ON a.agroper_id = q.agroper_id WHERE a.cropfield_id = :cropfieldId AND (q.sync_status & 4) = 0")
    abstract fun countQualityEvaluationForCropfield(cropfieldId: String): Int

    // upsertQualityEvaluation and saveQualityEvaluation both upsert; one takes many rows, the
    // other one.
    @Upsert
    abstract fun upsertQualityEvaluation(vararg qualityEvaluation: QualityEvaluation)

    @Upsert
    abstract fun saveQualityEvaluation(qualityEvaluation: QualityEvaluation)

    @Delete
    abstract fun deleteQualityEvaluation(vararg qualityEvaluation: QualityEvaluation)

    @Query("UPDATE quality_evaluation SET sync_status = :syncStatus, sync_error = :syncError WHERE id = :id")
    abstract fun setQualityEvaluationSyncStatus(id: String, syncStatus: Int, syncError: String?)

    // Both date bounds are inclusive here, unlike the half-open ranges of the control act and
    // geotiff range queries. The binding_layers clause keeps layers bound to the user, or all
    // layers when the user has none.
    @Query("""SELECT * FROM view_qualityevaluationvisualdata WHERE client_id = :clientId
        AND (layer_id IN (SELECT user_layer_id FROM binding_layers WHERE user_id = :userId) OR NOT EXISTS (SELECT 1 FROM binding_layers WHERE user_id = :userId))
        AND layer_id LIKE :currentLayer AND date >= :startDate AND date <= :endDate ORDER BY date DESC""")
    abstract fun loadQualityEvaluationVisualData(clientId: String, userId: String, currentLayer: String, startDate: String, endDate: String): PagingSource<Int, QualityEvaluationVisualData>

    // Per-field variant with no layer or user limits.
    @Query("SELECT * FROM view_qualityevaluationvisualdata WHERE cropfield_id = :cropfieldId AND date >= :startDate AND date <= :endDate ORDER BY date DESC")
    abstract fun loadQualityEvaluationVisualDataForCropfield(cropfieldId: String, startDate: String, endDate: String): PagingSource<Int, QualityEvaluationVisualData>

    // Two overloads: by client id (String) or by set id (Int); Kotlin picks by argument type.
    @Query("SELECT * FROM quality_criteria WHERE client_id = :clientId")
    abstract fun loadQualityCriteria(clientId: String): List<QualityCriterion>

    @Query("SELECT * FROM quality_criteria WHERE set_id = :setId")
    abstract fun loadQualityCriteria(setId: Int): List<QualityCriterion>

    // Looked up by id and set together.
    @Query("SELECT * FROM quality_criteria WHERE id = :id AND set_id = :setId")
    abstract fun loadQualityCriterion(id: String, setId: Int): QualityCriterion?

    @Upsert
    abstract fun upsertQualityCriterion(vararg qualityCriterion: QualityCriterion)

    @Delete
    abstract fun deleteQualityCriterion(qualityCriterion: QualityCriterion)

    @Query("SELECT * FROM qe_type_relation WHERE client_id = :clientId")
    abstract fun loadQeTypeRelation(clientId: String): List<QualityEvaluationTypeRelation>

    // A null cultureId matches only rows whose culture_id is NULL; the explicit IS NULL branch is
    // needed because culture_id = NULL is never true.
    @Query("SELECT * FROM qe_type_relation WHERE client_id = :clientId AND agroper_subtype_id = :subtypeId AND ((:cultureId IS NULL AND culture_id IS NULL) OR culture_id = :cultureId)")
    abstract fun loadQeTypeRelation(clientId: String, subtypeId: String, cultureId: String?): List<QualityEvaluationTypeRelation>

    @Upsert
    abstract fun upsertQeTypeRelation(vararg relation: QualityEvaluationTypeRelation)

    @Delete
    abstract fun deleteQeTypeRelation(relation: QualityEvaluationTypeRelation)

    // ---- techmaps ----

    @Query("SELECT * FROM techmap WHERE id = :id")
    abstract fun loadTechmap(id: String): Techmap?

    @Query("SELECT * FROM techmap_operation WHERE parent_techmap_id = :techmapId ORDER BY date_from")
    abstract fun loadTechmapOperations(techmapId: String): List<TechmapOperation>

    // The techmap tree is read level by level: operations by parent techmap, units by parent
    // operation, then seeds, fertilizers and soil protections by parent unit.
    @Query("SELECT * FROM techmap_unit WHERE parent_operation_id = :operationId ORDER BY date_from")
    abstract fun loadTechmapOperationUnits(operationId: String): List<TechmapUnit>

    @Query("SELECT * FROM techmap_operation_seed WHERE parent_unit_id = :unitId")
    abstract fun loadTechmapOperationSeeds(unitId: String): List<TechmapOperationSeed>

    @Query("SELECT * FROM techmap_operation_fertilizer WHERE parent_unit_id = :unitId")
    abstract fun loadTechmapOperationFertilizers(unitId: String): List<TechmapOperationFertilizer>

    @Query("SELECT * FROM techmap_operation_soil_protection WHERE parent_unit_id = :unitId")
    abstract fun loadTechmapOperationSoilProtections(unitId: String): List<TechmapOperationSoilProtection>

    // Every techmap level is written with REPLACE.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTechmap(vararg techmap: Techmap)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTechmapOperation(vararg operation: TechmapOperation)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTechmapOperationUnit(vararg unit: TechmapUnit)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTechmapOperationSeed(vararg seed: TechmapOperationSeed)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTechmapOperationFertilizer(vararg fertilizer: TechmapOperationFertilizer)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTechmapOperationSoilProtection(vararg soilProtection: TechmapOperationSoilProtection)

    // ---- fitoanalyzes (fitan), results, params ----

    @Query("SELECT * FROM fitan WHERE fitan_id = :fitanId")
    abstract fun loadFitan(fitanId: String): Fitoanalyze?

    @Query("SELECT * FROM fitan WHERE fitan_id = :fitanId")
    abstract fun loadFitanAsync(fitanId: String): LiveData<Fitoanalyze?>

    @Query("SELECT * FROM view_fitanlite WHERE fitan_id = :fitanId")
    abstract fun loadFitanLite(fitanId: String): FitanLite?

    @Query("SELECT * FROM fitan WHERE client_id = :clientId AND (sync_status & 7) != 0")
    abstract fun loadFitansForSync(clientId: String): List<Fitoanalyze>

    // null when no fitan has the id.
    @Query("SELECT sync_status FROM fitan WHERE fitan_id = :fitanId")
    abstract fun getFitanSyncStatus(fitanId: String): Int?

    @Query("UPDATE fitan SET sync_status = :syncStatus WHERE fitan_id = :fitanId")
    abstract fun setFitanSyncStatus(fitanId: String, syncStatus: Int)

    // Overload that also writes sync_error; the two-argument one leaves the error column as it
    // was.
    @Query("UPDATE fitan SET sync_status = :syncStatus, sync_error = :syncError WHERE fitan_id = :fitanId")
    abstract fun setFitanSyncStatus(fitanId: String, syncStatus: Int, syncError: String?)

    @Upsert
    abstract fun upsertFitan(fitan: Fitoanalyze)

    @Delete
    abstract fun deleteFitan(fitan: Fitoanalyze)

    // A null userId turns off the author test and counts every user's fitans.
    @Query("""SELECT COUNT(*) FROM fitan WHERE feature_id = :featureId AND NOT is_deleted AND (sync_status & 4) = 0
        AND (:userId IS NULL OR fitan_user = :userId)""")
    abstract fun countFitansForFeature(featureId: String, userId: String?): Int

    @Query("""SELECT COUNT(*) FROM fitan WHERE feature_id = :featureId AND NOT is_deleted AND (sync_status & 4) = 0
        AND (:userId IS NULL OR fitan_user = :userId)""")
    abstract fun countFitansForFeatureAsync(featureId: String, userId: String?): LiveData<Int>

    // Tests only is_deleted, so rows with sync bit 4 are included.
    @Query("SELECT * FROM fitan WHERE task_id = :taskId AND NOT is_deleted ORDER BY fitan_dt DESC")
    abstract fun loadFitanTaskFitans(taskId: String): LiveData<List<Fitoanalyze>>

    // Room expands users into IN (?, …); with filterByUsers false every author passes. Rows with
    // bit 4 are dropped.
    @Query("""SELECT * FROM fitan WHERE crop_pile_id = :cropPileId AND NOT is_deleted AND (sync_status & 4) = 0
        AND (NOT :filterByUsers OR fitan_user IN (:users)) ORDER BY fitan_dt DESC""")
    abstract fun loadFitansForCropPileAsync(cropPileId: String, users: List<String>, filterByUsers: Boolean): LiveData<List<Fitoanalyze>>

    // Unlike loadFitansForCropPileAsync, rows with sync bit 4 stay in the paged list.
    @Query("""SELECT * FROM fitan WHERE crop_pile_id = :cropPileId AND NOT is_deleted
        AND (NOT :filterByUsers OR fitan_user IN (:users)) ORDER BY fitan_dt DESC""")
    abstract fun loadFitansForCropPilePaged(cropPileId: String, users: List<String>, filterByUsers: Boolean): PagingSource<Int, Fitoanalyze>

    // Per-feature paged list; like the crop pile one, it keeps rows with bit 4.
    @Query("""SELECT * FROM fitan WHERE feature_id = :featureId AND NOT is_deleted
        AND (NOT :filterByUsers OR fitan_user IN (:users)) ORDER BY fitan_dt DESC""")
    abstract fun loadFitansForFeaturePaged(featureId: String, users: List<String>, filterByUsers: Boolean): PagingSource<Int, Fitoanalyze>

    // Built on FITANS_FOR_DATES_WITH_MARKED, so this paged list keeps rows with bit 4.
    @Query("SELECT * FROM fitan f" + FITANS_FOR_DATES_WITH_MARKED + " ORDER BY f.fitan_dt DESC")
    abstract fun loadFitansForDatesPaged(userId: String, year: Int, startDate: String, endDate: String, currentLayer: String,
                                         allowedFeatures: String, cropfields: List<String>, filterByCropfields: Boolean,
                                         users: List<String>, filterByUsers: Boolean, cultures: List<String>,
                                         filterByCultures: Boolean): PagingSource<Int, Fitoanalyze>

    // Built on FITANS_FOR_DATES, which adds the bit-4 exclusion; the six selected columns are what
    // FitanLite receives.
    @Query("SELECT f.fitan_id, f.feature_id, f.fitan_user, f.fitan_dt, f.creation_date, f.fitan_coordinates FROM fitan f" + FITANS_FOR_DATES + " ORDER BY f.fitan_dt DESC")
    abstract fun loadFitansLiteForDatesAsync(userId: String, year: Int, startDate: String, endDate: String, currentLayer: String,
                                             allowedFeatures: String, cropfields: List<String>, filterByCropfields: Boolean,
                                             users: List<String>, filterByUsers: Boolean, cultures: List<String>,
                                             filterByCultures: Boolean): LiveData<List<FitanLite>>

    // Lite twin of loadFitansForCropPileAsync with the same filters.
    @Query("""SELECT f.fitan_id, f.feature_id, f.fitan_user, f.fitan_dt, f.creation_date, f.fitan_coordinates FROM fitan f
        WHERE f.crop_pile_id = :cropPileId AND NOT f.is_deleted AND (f.sync_status & 4) = 0
        AND (NOT :filterByUsers OR f.fitan_user IN (:users)) ORDER BY f.fitan_dt DESC""")
    abstract fun loadFitansLiteForCropPileAsync(cropPileId: String, users: List<String>, filterByUsers: Boolean): LiveData<List<FitanLite>>

    // Per-feature lite list, leaving out rows with bit 4.
    @Query("""SELECT f.fitan_id, f.feature_id, f.fitan_user, f.fitan_dt, f.creation_date, f.fitan_coordinates FROM fitan f
        WHERE f.feature_id = :featureId AND NOT f.is_deleted AND (f.sync_status & 4) = 0
        AND (NOT :filterByUsers OR f.fitan_user IN (:users)) ORDER BY f.fitan_dt DESC""")
    abstract fun loadFitansLiteForFeatureAsync(featureId: String, users: List<String>, filterByUsers: Boolean): LiveData<List<FitanLite>>

    // onlyMine false returns every author's fitans; the feature must belong to a cropfield of that
    // year and layer and pass the allowedFeatures test.
    @Query("""SELECT f.fitan_id, f.feature_id, f.fitan_user, f.fitan_dt, f.creation_date, f.fitan_coordinates FROM fitan f
        WHERE NOT f.is_deleted AND (f.sync_status & 4) = 0 AND (NOT :onlyMine OR f.fitan_user = :userId)
        AND f.feature_id IN (SELECT c.feature_id FROM cropfield c WHERE c.year = :year AND c.cropfield_layer_id LIKE :currentLayer
            AND (:allowedFeatures = '' OR ',' || :allowedFeatures || ',' LIKE '%,' || c.feature_id || ',%'))
        ORDER BY f.fitan_dt DESC""")
    abstract fun loadFitansForRecommendationAsync(userId: String, onlyMine: Boolean, year: Int, currentLayer: String,
                                                  allowedFeatures: String): LiveData<List<FitanLite>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertFitanResult(vararg result: FitoanalyzeResultDbItem)

    @Delete
    abstract fun deleteFitanResultItem(vararg result: FitoanalyzeResultDbItem)

    // Clears all results of one fitan.
    @Query("DELETE FROM fitan_result WHERE fitan_id = :fitanId")
    abstract fun deleteFitanResults(fitanId: String)

    @Query("SELECT * FROM fitan_result WHERE fitan_id = :fitanId")
    abstract fun loadFitanResultsAsync(fitanId: String): LiveData<Array<FitoanalyzeResultDbItem>>

    // This and the next three queries split one fitan's results by dir_type.
    @Query("SELECT * FROM fitan_result WHERE fitan_id = :fitanId AND dir_type = 'DiseasesController'")
    abstract fun loadFitanDiseases(fitanId: String): List<FitoanalyzeResultDbItem>

    @Query("SELECT * FROM fitan_result WHERE fitan_id = :fitanId AND dir_type = 'VerminController'")
    abstract fun loadFitanVermin(fitanId: String): List<FitoanalyzeResultDbItem>

    @Query("SELECT * FROM fitan_result WHERE fitan_id = :fitanId AND dir_type = 'WeedsController'")
    abstract fun loadFitanWeeds(fitanId: String): List<FitoanalyzeResultDbItem>

    @Query("SELECT * FROM fitan_result WHERE fitan_id = :fitanId AND dir_type = '_damages'")
    abstract fun loadFitanDamages(fitanId: String): List<FitoanalyzeResultDbItem>

    @Query("SELECT * FROM fitan_param WHERE client_id = :clientId")
    abstract fun loadFitanParams(clientId: String): List<FitanParam>

    // Room expands ids into IN (?, …).
    @Query("SELECT * FROM fitan_param WHERE client_id = :clientId AND id IN (:ids)")
    abstract fun loadFitanParamsByIds(clientId: String, ids: List<String>): List<FitanParam>

    // LEFT JOIN keeps every parameter of the client; value is NULL where the owner has none, and
    // owner_id is filled from the argument on every row. Worked: three parameters and one stored
    // value give three rows, two of them with a NULL value.
    @Query("""SELECT p.*, v.value AS value, :ownerId AS owner_id FROM fitan_param p LEFT JOIN fitan_param_value v ON v.param_id = p.id AND v.owner_id = :ownerId
        WHERE p.client_id = :clientId""")
    abstract fun loadFitanParamsWithValues(clientId: String, ownerId: String): List<FitanParamWithValue>

    @Upsert
    abstract fun upsertFitanParam(vararg param: FitanParam)

    // Options of one parameter in sort_order.
    @Query("SELECT * FROM fitan_param_option WHERE param_id = :paramId ORDER BY sort_order")
    abstract fun loadFitanParamOptions(paramId: String): List<FitanParamOption>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertFitanParamOption(vararg option: FitanParamOption)

    // Clears a parameter's options.
    @Query("DELETE FROM fitan_param_option WHERE param_id = :paramId")
    abstract fun deleteFitanParamOptions(paramId: String)

    @Query("SELECT * FROM fitan_param_value WHERE owner_id = :ownerId")
    abstract fun loadFitanParamValues(ownerId: String): List<FitanParamValue>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertFitanParamValue(vararg value: FitanParamValue)

    // Clears all parameter values of one owner.
    @Query("DELETE FROM fitan_param_value WHERE owner_id = :ownerId")
    abstract fun deleteFitanParamValues(ownerId: String)

    @Query("SELECT * FROM fitan_param_dependency WHERE template_id = :templateId")
    abstract fun loadFitanTemplateParamDependencies(templateId: String): List<FitanParamDependency>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertFitanParamDependency(vararg dependency: FitanParamDependency)

    @Query("SELECT * FROM measurement_unit WHERE id = :id")
    abstract fun loadMeasurementUnit(id: String): MeasurementUnit?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMeasurementUnit(vararg unit: MeasurementUnit)

    // ---- templates and tasks ----

    @Query("SELECT * FROM fitan_template WHERE id = :id")
    abstract fun loadFitanTemplate(id: String): FitanTemplate?

    @Query("SELECT * FROM fitan_template WHERE NOT is_deleted AND (:types = '' OR :types LIKE '%' || type_id || '%') ORDER BY name")
    abstract fun loadFitanTemplates(types: String): List<FitanTemplate>

    // Same filter as loadFitanTemplates: type_id has to occur somewhere in the types text.
    @Query("SELECT COUNT(*) FROM fitan_template WHERE NOT is_deleted AND (:types = '' OR :types LIKE '%' || type_id || '%')")
    abstract fun countFitanTemplates(types: String): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertFitanTemplate(vararg template: FitanTemplate)

    @Delete
    abstract fun deleteFitanTemplate(template: FitanTemplate)

    @Query("UPDATE fitan_template SET sync_status = :syncStatus, sync_error = :syncError WHERE id = :id")
    abstract fun setFitanTemplateSyncStatus(id: String, syncStatus: Int, syncError: String?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertFitanTemplateType(vararg type: FitanTemplateType)

    @Query("SELECT * FROM fitan_task WHERE task_id = :id")
    abstract fun loadFitanTask(id: String): FitanTask?

    @Query("SELECT * FROM fitan_task WHERE task_id = :id")
    abstract fun loadFitanTaskAsync(id: String): LiveData<FitanTask?>

    // Tasks the user performs or authored, not deleted and without bit 4, whose feature is a
    // cropfield of the client, year and layer; earliest deadline first.
    @Query("""SELECT t.* FROM fitan_task t WHERE t.task_client_id = :clientId AND NOT t.is_deleted AND (t.sync_status & 4) = 0
        AND (t.task_performer = :userId OR t.task_author = :userId)
        AND t.feature_id IN (SELECT c.feature_id FROM cropfield c WHERE c.client_id = :clientId AND c.year = :year AND c.cropfield_layer_id LIKE :currentLayer
            AND (:allowedFeatures = '' OR ',' || :allowedFeatures || ',' LIKE '%,' || c.feature_id || ',%'))
        ORDER BY t.task_deadline""")
    abstract fun loadFitanTasksAsync(clientId: String, userId: String, year: Int, currentLayer: String, allowedFeatures: String): LiveData<Array<FitanTask?>?>

    @Query("SELECT * FROM fitan_task WHERE task_client_id = :clientId AND (sync_status & 7) != 0")
    abstract fun loadFitanTasksForSync(clientId: String): Array<FitanTask>

    // MAX over the text column; null when the performer has no non-deleted task.
    @Query("SELECT MAX(task_deadline) FROM fitan_task WHERE task_performer = :userId AND NOT is_deleted")
    abstract fun loadFitanTasksLastDate(userId: String): String?

    @Upsert
    abstract fun upsertFitanTask(vararg task: FitanTask)

    @Delete
    abstract fun deleteFitanTask(task: FitanTask)

    @Query("UPDATE fitan_task SET sync_status = :syncStatus, sync_error = :syncError WHERE task_id = :id")
    abstract fun setFitanTaskSyncStatus(id: String, syncStatus: Int, syncError: String?)

    // ---- control acts ----

    @Query("SELECT * FROM control_act WHERE id = :id")
    abstract fun loadControlAct(id: String): ControlAct?

    @Query("SELECT * FROM control_act WHERE id = :id")
    abstract fun loadControlActAsync(id: String): LiveData<ControlAct?>

    // Sync candidates across all clients.
    @Query("SELECT * FROM control_act WHERE (sync_status & 7) != 0")
    abstract fun loadControlActsForSync(): List<ControlAct>

    // null when no act has the id.
    @Query("SELECT sync_status FROM control_act WHERE id = :id")
    abstract fun getControlActSyncStatus(id: String): Int?

    @Query("UPDATE control_act SET sync_status = :syncStatus WHERE id = :id")
    abstract fun setControlActSyncStatus(id: String, syncStatus: Int)

    // Three-argument overload that also writes sync_error.
    @Query("UPDATE control_act SET sync_status = :syncStatus, sync_error = :syncError WHERE id = :id")
    abstract fun setControlActSyncStatus(id: String, syncStatus: Int, syncError: String?)

    @Upsert
    abstract fun upsertControlAct(controlAct: ControlAct)

    @Delete
    abstract fun deleteControlAct(controlAct: ControlAct)

    // IFNULL lets a NULL layer reach LIKE as text, and the binding clause passes acts with no
    // layer outright. Dates are half-open. Room expands users and layers into IN lists, and each
    // flag false switches its list off.
    @Query("""SELECT * FROM control_act WHERE client_id = :clientId AND IFNULL(layer_id, '') LIKE :currentLayer
        AND (layer_id IS NULL OR layer_id IN (SELECT user_layer_id FROM binding_layers WHERE user_id = :userId) OR NOT EXISTS (SELECT 1 FROM binding_layers WHERE user_id = :userId))
        AND date_time >= :startDate AND date_time < :endDate
        AND (NOT :filterByUsers OR user_id IN (:users)) AND (NOT :filterByLayers OR layer_id IN (:layers))
        ORDER BY date_time DESC""")
    abstract fun loadControlActsForDatesPaged(clientId: String, userId: String, currentLayer: String, startDate: String, endDate: String,
                                              users: List<String>, filterByUsers: Boolean, layers: List<String>,
                                              filterByLayers: Boolean): PagingSource<Int, ControlAct>

    // Lite variant: leaves out rows with sync bit 4 and has no client test; the four selected
    // columns fill ControlActLite.
    @Query("""SELECT id, layer_id, user_id, date_time FROM control_act WHERE (sync_status & 4) = 0 AND IFNULL(layer_id, '') LIKE :currentLayer
        AND (layer_id IS NULL OR layer_id IN (SELECT user_layer_id FROM binding_layers WHERE user_id = :userId) OR NOT EXISTS (SELECT 1 FROM binding_layers WHERE user_id = :userId))
        AND date_time >= :startDate AND date_time < :endDate
        AND (NOT :filterByUsers OR user_id IN (:users)) AND (NOT :filterByLayers OR layer_id IN (:layers))
        ORDER BY date_time DESC""")
    abstract fun loadControlActsForDatesAsync(userId: String, currentLayer: String, startDate: String, endDate: String,
                                              users: List<String>, filterByUsers: Boolean, layers: List<String>,
                                              filterByLayers: Boolean): LiveData<List<ControlActLite>>

    // ---- gardening fitans ----

    @Query("SELECT * FROM gardening_fitan WHERE id = :fitanId")
    abstract fun loadGardeningFitan(fitanId: String): GardeningFitan?

    @Query("SELECT * FROM gardening_fitan WHERE id = :fitanId")
    abstract fun loadGardeningFitanAsync(fitanId: String): LiveData<GardeningFitan?>

    @Query("SELECT * FROM gardening_fitan WHERE client_id = :clientId AND (sync_status & 7) != 0")
    abstract fun loadGardeningFitanForSync(clientId: String): List<GardeningFitan>

    // Written with REPLACE rather than @Upsert.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertGardeningFitan(fitan: GardeningFitan)

    @Delete
    abstract fun deleteGardeningFitan(vararg fitan: GardeningFitan)

    // Counts a section's fitans except those with bit 4.
    @Query("SELECT COUNT(*) FROM gardening_fitan WHERE section_id = :sectionId AND (sync_status & 4) = 0")
    abstract fun countGardeningFitansForSection(sectionId: String): Int

    // The paged and LiveData twins share GARDENING_FITANS_FOR_DATES.
    @Query(GARDENING_FITANS_FOR_DATES)
    abstract fun loadGardeningFitansForDatesPaged(clientId: String, userId: String, currentLayer: String, startDate: String,
                                                  endDate: String): PagingSource<Int, GardeningFitan>

    @Query(GARDENING_FITANS_FOR_DATES)
    abstract fun loadGardeningFitansForDatesAsync(clientId: String, userId: String, currentLayer: String, startDate: String,
                                                  endDate: String): LiveData<List<GardeningFitan>>

    // Per-section list, newest first, without bit-4 rows; the next query is its LiveData twin.
    @Query("SELECT * FROM gardening_fitan WHERE section_id = :sectionId AND (sync_status & 4) = 0 ORDER BY date DESC")
    abstract fun loadGardeningFitansForSectionPaged(sectionId: String): PagingSource<Int, GardeningFitan>

    @Query("SELECT * FROM gardening_fitan WHERE section_id = :sectionId AND (sync_status & 4) = 0 ORDER BY date DESC")
    abstract fun loadGardeningFitansForSectionAsync(sectionId: String): LiveData<List<GardeningFitan>>

    // ---- comments and field notes ----

    @Query("SELECT * FROM comment WHERE id = :id")
    abstract fun loadComment(id: String): Comment?

    @Query("SELECT * FROM comment WHERE owner_id = :ownerId ORDER BY date_time")
    abstract fun loadComments(ownerId: String): LiveData<List<Comment>>

    // Newest comment of an owner, or null.
    @Query("SELECT * FROM comment WHERE owner_id = :ownerId ORDER BY date_time DESC LIMIT 1")
    abstract fun loadLastComment(ownerId: String): Comment?

    @Query("SELECT * FROM comment WHERE entity_type = 0 AND (sync_status & 7) != 0")
    abstract fun loadCommentsForSync(): Array<Comment>

    // entity_type 1 rows with bit 1, 2 or 4 set; loadCommentsForSync takes the type 0 rows.
    @Query("SELECT * FROM comment WHERE entity_type = 1 AND (sync_status & 7) != 0")
    abstract fun loadFieldNotesForSync(): List<Comment>

    // Counts type 1 comments of one owner without bit 4.
    @Query("SELECT COUNT(*) FROM comment WHERE entity_type = 1 AND owner_id = :cropfieldId AND (sync_status & 4) = 0")
    abstract fun countNotesForCropfield(cropfieldId: String): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertComment(vararg comment: Comment)

    @Delete
    abstract fun deleteComment(vararg comment: Comment)

    @Query("UPDATE comment SET sync_status = :syncStatus, sync_error = :syncError WHERE id = :id")
    abstract fun setCommentSyncStatus(id: String, syncStatus: Int, syncError: String?)

    // ---- recommendations and inventory requests ----

    @Query("SELECT * FROM recommendation WHERE id = :id")
    abstract fun loadRecommendationAsync(id: String): LiveData<Recommendation>

    @Query("SELECT * FROM recommendation WHERE (sync_status & 7) != 0")
    abstract fun loadRecommendationsForSync(): Array<Recommendation>

    // Half-open date range; deleted rows and rows with bit 4 are left out.
    @Query("""SELECT * FROM recommendation WHERE client_id = :clientId AND year = :year AND NOT is_deleted AND (sync_status & 4) = 0
        AND date >= :startDate AND date < :endDate ORDER BY date DESC""")
    abstract fun loadRecommendationsForDatesPaged(clientId: String, year: Int, startDate: String, endDate: String): PagingSource<Int, Recommendation>

    @Upsert
    abstract fun upsertRecommendation(vararg recommendation: Recommendation)

    @Query("UPDATE recommendation SET sync_status = :syncStatus, sync_error = :syncError WHERE id = :id")
    abstract fun setRecommendationSyncStatus(id: String, syncStatus: Int, syncError: String?)

    @Query("SELECT * FROM recommendation_inventory_item WHERE recommendation_id = :recommendationId")
    abstract fun loadRecommendationInventories(recommendationId: String): List<RecommendationInventoryItem>

    @Query("SELECT * FROM recommendation_inventory_item WHERE recommendation_id = :recommendationId")
    abstract fun loadRecommendationInventoriesAsync(recommendationId: String): LiveData<List<RecommendationInventoryItem>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertRecommendationInventory(vararg item: RecommendationInventoryItem)

    // Clears all inventory items of one recommendation.
    @Query("DELETE FROM recommendation_inventory_item WHERE recommendation_id = :recommendationId")
    abstract fun deleteRecommendationInventories(recommendationId: String)

    // Looks the request up by inspection_id with the fitan id; LIMIT 1.
    @Query("SELECT * FROM inventory_request WHERE inspection_id = :fitanId LIMIT 1")
    abstract fun loadInventoryRequestForFitan(fitanId: String): InventoryRequest?

    @Query("SELECT * FROM inventory_request WHERE (sync_status & 7) != 0")
    abstract fun loadInventoryRequestsForSync(): Array<InventoryRequest>

    @Query("SELECT * FROM inventory_request_item WHERE parent_request_id = :requestId")
    abstract fun loadInventoryRequestItems(requestId: String): List<InventoryRequestItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertInventoryRequest(request: InventoryRequest)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertInventoryRequestItem(vararg item: InventoryRequestItem)

    @Delete
    abstract fun deleteInventoryRequest(request: InventoryRequest)

    // Changes status and approver only; sync_status is left as it was.
    @Query("UPDATE inventory_request SET status = :status, approver_id = :approverId WHERE id = :id")
    abstract fun setInventoryRequestStatus(id: String, status: Int, approverId: String?)

    @Query("UPDATE inventory_request SET sync_status = :syncStatus, sync_error = :syncError WHERE id = :id")
    abstract fun setInventoryRequestSyncStatus(id: String, syncStatus: Int, syncError: String?)

    // ---- crop piles ----

    @Query("SELECT * FROM crop_pile WHERE id = :id")
    abstract fun loadCropPile(id: String): CropPile?

    @Query("SELECT * FROM crop_pile WHERE id = :id")
    abstract fun loadCropPileAsync(id: String): LiveData<CropPile>

    @Query("SELECT * FROM crop_pile WHERE (sync_status & 7) != 0")
    abstract fun loadCropPilesForSync(): Array<CropPile>

    // Counts a field's piles that are not deleted and lack bit 4.
    @Query("SELECT COUNT(*) FROM crop_pile WHERE crop_field_id = :cropfieldId AND NOT is_deleted AND (sync_status & 4) = 0")
    abstract fun countCropPilesForCropfield(cropfieldId: String): Int

    @Query("SELECT * FROM crop_pile WHERE crop_field_id = :cropfieldId AND NOT is_deleted AND (sync_status & 4) = 0 ORDER BY created_at DESC")
    abstract fun loadCropPilesForCropfieldPaged(cropfieldId: String): PagingSource<Int, CropPile>

    @Query("SELECT * FROM crop_pile WHERE crop_field_id = :cropfieldId AND NOT is_deleted AND (sync_status & 4) = 0 ORDER BY created_at DESC")
    abstract fun loadCropPilesForCropfieldAsync(cropfieldId: String): LiveData<List<CropPile>>

    // The paged and LiveData twins share CROP_PILES_FOR_DATES.
    @Query("SELECT p.* FROM crop_pile p" + CROP_PILES_FOR_DATES + " ORDER BY p.created_at DESC")
    abstract fun loadCropPilesForDatesPaged(userId: String, year: Int, currentLayer: String, startDate: String, endDate: String,
                                            allowedFeatures: String, cropfields: List<String>, filterByCropfields: Boolean,
                                            users: List<String>, filterByUsers: Boolean, statuses: List<Int>,
                                            filterByStatuses: Boolean): PagingSource<Int, CropPile>

    @Query("SELECT p.* FROM crop_pile p" + CROP_PILES_FOR_DATES + " ORDER BY p.created_at DESC")
    abstract fun loadCropPilesForDatesAsync(userId: String, year: Int, currentLayer: String, startDate: String, endDate: String,
                                            allowedFeatures: String, cropfields: List<String>, filterByCropfields: Boolean,
                                            users: List<String>, filterByUsers: Boolean, statuses: List<Int>,
                                            filterByStatuses: Boolean): LiveData<List<CropPile>>

    // LAYER_FILTER is appended after the closing triple quote and binds :userId. Returns piles in
    // no set order, with the same year, layer, feature and date limits as CROP_PILES_FOR_DATES but
    // without its cropfield, user and status lists.
    @Query("""SELECT p.* FROM crop_pile p JOIN cropfield c ON c.cropfield_id = p.crop_field_id
        WHERE p.year = :year AND NOT p.is_deleted AND (p.sync_status & 4) = 0 AND c.cropfield_layer_id LIKE :currentLayer
        AND (:allowedFeatures = '' OR ',' || :allowedFeatures || ',' LIKE '%,' || c.feature_id || ',%')
        AND p.created_at >= :startDate AND p.created_at < :endDate""" + LAYER_FILTER)
    abstract fun loadActualCropPileFiltersForDates(userId: String, year: Int, startDate: String, endDate: String,
                                                   currentLayer: String, allowedFeatures: String): LiveData<List<CropPile>>

    @Upsert
    abstract fun upsertCropPile(vararg cropPile: CropPile)

    @Query("UPDATE crop_pile SET sync_status = :syncStatus, sync_error = :syncError WHERE id = :id")
    abstract fun setCropPileSyncStatus(id: String, syncStatus: Int, syncError: String?)

    // ---- gardening ----

    @Query("SELECT * FROM gardening_crop WHERE id = :id")
    abstract fun loadGardeningCrop(id: String): GardeningCrop?

    @Upsert
    abstract fun upsertGardeningCrop(vararg crop: GardeningCrop)

    @Upsert
    abstract fun upsertGardeningVariety(vararg variety: GardeningVariety)

    @Upsert
    abstract fun upsertGardeningField(vararg field: GardeningField)

    // Returns a raw Cursor: Room does not map the rows, and the caller owns the cursor and must
    // close it.
    @Query("""SELECT * FROM gardening_field WHERE client_id = :clientId AND NOT is_deleted AND layer_id LIKE :currentLayer
        AND (layer_id IN (SELECT user_layer_id FROM binding_layers WHERE user_id = :userId) OR NOT EXISTS (SELECT 1 FROM binding_layers WHERE user_id = :userId))""")
    abstract fun loadGardeningFields(clientId: String, userId: String, currentLayer: String): Cursor

    // Sections under the same layer rules, also as a raw Cursor.
    @Query("""SELECT * FROM gardening_section WHERE client_id = :clientId AND NOT is_deleted AND layer_id LIKE :currentLayer
        AND (layer_id IN (SELECT user_layer_id FROM binding_layers WHERE user_id = :userId) OR NOT EXISTS (SELECT 1 FROM binding_layers WHERE user_id = :userId))""")
    abstract fun loadGardeningSections(clientId: String, userId: String, currentLayer: String): Cursor

    // prevalent_variety has to occur somewhere in culturesFilter. The ORDER BY comes from
    // GardeningSection.orderBySql, which must be a compile-time constant to be concatenated into
    // the annotation.
    @Query("""SELECT * FROM gardening_section WHERE client_id = :clientId AND NOT is_deleted AND layer_id LIKE :currentLayer
        AND (layer_id IN (SELECT user_layer_id FROM binding_layers WHERE user_id = :userId) OR NOT EXISTS (SELECT 1 FROM binding_layers WHERE user_id = :userId))
        AND (:culturesFilter = '' OR :culturesFilter LIKE '%' || prevalent_variety || '%')
        AND number LIKE :nameFilter ORDER BY """ + GardeningSection.orderBySql)
    abstract fun loadGardeningSectionsPaged(clientId: String, userId: String, currentLayer: String, culturesFilter: String,
                                            nameFilter: String): PagingSource<Int, GardeningSection>

    // Room posts null on the LiveData while no section has the id.
    @Query("SELECT * FROM gardening_section WHERE id = :id")
    abstract fun loadGardeningSectionAsync(id: String): LiveData<GardeningSection>

    @Upsert
    abstract fun upsertGardeningSection(vararg section: GardeningSection)

    // Rows as a raw Cursor under the same layer rules.
    @Query("""SELECT * FROM gardening_row WHERE client_id = :clientId AND NOT is_deleted AND layer_id LIKE :currentLayer
        AND (layer_id IN (SELECT user_layer_id FROM binding_layers WHERE user_id = :userId) OR NOT EXISTS (SELECT 1 FROM binding_layers WHERE user_id = :userId))""")
    abstract fun loadGardeningRows(clientId: String, userId: String, currentLayer: String): Cursor

    // Non-deleted rows of one section in GardeningRow.orderBySql order.
    @Query("SELECT * FROM gardening_row WHERE section_id = :sectionId AND NOT is_deleted ORDER BY " + GardeningRow.orderBySql)
    abstract fun loadGardeningRowsPaged(sectionId: String): PagingSource<Int, GardeningRow>

    @Upsert
    abstract fun upsertGardeningRow(vararg row: GardeningRow)

    // Trees standing at seasonEnd: planted on or before it and either not uprooted or uprooted
    // after it. A tree uprooted exactly on seasonEnd is left out, one planted that day is kept.
    // Only row_id and variety_id are selected.
    @Query("""SELECT row_id, variety_id FROM gardening_tree WHERE client_id = :clientId AND layer_id LIKE :currentLayer
        AND (layer_id IN (SELECT user_layer_id FROM binding_layers WHERE user_id = :userId) OR NOT EXISTS (SELECT 1 FROM binding_layers WHERE user_id = :userId))
        AND planting_date <= :seasonEnd AND (uprooting_date IS NULL OR uprooting_date > :seasonEnd)""")
    abstract fun loadActualGardeningTrees(clientId: String, userId: String, currentLayer: String, seasonEnd: String): Cursor

    @Upsert
    abstract fun upsertGardeningTree(vararg tree: GardeningTree)

    @Delete
    abstract fun deleteGardeningTree(vararg tree: GardeningTree)

    // Seasons of a client by start_date.
    @Query("SELECT * FROM gardening_season WHERE client_id = :clientId ORDER BY start_date")
    abstract fun loadGardeningSeasons(clientId: String): List<GardeningSeason>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertGardeningSeason(vararg season: GardeningSeason)

    @Delete
    abstract fun deleteGardeningSeason(season: GardeningSeason)

    @Query("SELECT * FROM gardening_disease WHERE id = :id")
    abstract fun loadGardeningDisease(id: String): GardeningDisease?

    @Query("SELECT * FROM gardening_disease WHERE client_id = :clientId AND type = :type AND NOT is_deleted ORDER BY name")
    abstract fun loadGardeningDiseases(clientId: String, type: String): List<GardeningDisease>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertGardeningDisease(vararg disease: GardeningDisease)

    // ---- disease / vermin / weed directories ----

    @Query("SELECT COUNT(*) FROM disease_full WHERE NOT is_deleted")
    abstract fun countDiseaseFull(): LiveData<Int>

    // Each count is a LiveData that Room recounts when its table changes.
    @Query("SELECT COUNT(*) FROM vermin_full WHERE NOT is_deleted")
    abstract fun countVerminFull(): LiveData<Int>

    @Query("SELECT COUNT(*) FROM weed_full WHERE NOT is_deleted")
    abstract fun countWeedFull(): LiveData<Int>

    // filter is a LIKE pattern tried against both name and latin_name; the next two queries work
    // the same way.
    @Query("SELECT * FROM disease_full WHERE NOT is_deleted AND (name LIKE :filter OR latin_name LIKE :filter) ORDER BY name")
    abstract fun loadDiseaseFull(filter: String): PagingSource<Int, DiseaseFull>

    @Query("SELECT * FROM vermin_full WHERE NOT is_deleted AND (name LIKE :filter OR latin_name LIKE :filter) ORDER BY name")
    abstract fun loadVerminFull(filter: String): PagingSource<Int, VerminFull>

    @Query("SELECT * FROM weed_full WHERE NOT is_deleted AND (name LIKE :filter OR latin_name LIKE :filter) ORDER BY name")
    abstract fun loadWeedFull(filter: String): PagingSource<Int, WeedFull>

    @Query("SELECT * FROM disease_full WHERE id = :id")
    abstract fun loadSingleDiseaseFullAsync(id: String): LiveData<DiseaseFull>

    @Query("SELECT * FROM vermin_full WHERE id = :id")
    abstract fun loadSingleVerminFullAsync(id: String): LiveData<VerminFull>

    @Query("SELECT * FROM weed_full WHERE id = :id")
    abstract fun loadSingleWeedFullAsync(id: String): LiveData<WeedFull>

    // A null id makes id = NULL, which matches nothing, so the result is null.
    @Query("SELECT * FROM weed_full WHERE id = :id")
    abstract fun loadSingleWeedFull(id: String?): WeedFull?

    @Query("SELECT * FROM vermin_full WHERE name = :name LIMIT 1")
    abstract fun loadVerminFullObj(name: String): VerminFull?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertDiseaseFull(vararg disease: DiseaseFull)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertVerminFull(vararg vermin: VerminFull)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertWeedFull(vararg weed: WeedFull)

    // Instructions of one disease.
    @Query("SELECT * FROM disease_full_instruction WHERE parent_disease_id = :diseaseId")
    abstract fun loadDiseaseFullInstructions(diseaseId: String): List<DiseaseFullInstruction>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertDiseaseFullInstruction(vararg instruction: DiseaseFullInstruction)

    // Clears all instructions of one disease.
    @Query("DELETE FROM disease_full_instruction WHERE parent_disease_id = :diseaseId")
    abstract fun deleteDiseaseFullInstructions(diseaseId: String)

    // ---- stocks, remainings, fullness ----

    @Query("SELECT * FROM stock WHERE stock_id = :id")
    abstract fun loadSingleStock(id: String): Stock?

    @Query("SELECT stock_id FROM stock WHERE externalId = :externalId AND NOT is_deleted LIMIT 1")
    abstract fun loadSingleStockByExternalId(externalId: String): String?

    @Query("SELECT stock_id FROM stock WHERE stock_name = :name AND NOT is_deleted LIMIT 1")
    abstract fun loadSingleStockByName(name: String): String?

    @Query("SELECT * FROM stock WHERE stock_id = :id")
    abstract fun loadSingleStockFullAsync(id: String): LiveData<Stock>

    // STOCK_LAYERS_FILTER limits stocks to the user's bound layers; deleted rows and rows with bit
    // 4 are left out; sorted by sorting, then name.
    @Query("SELECT s.* FROM stock s WHERE NOT s.is_deleted AND (s.sync_status & 4) = 0" + STOCK_LAYERS_FILTER + " ORDER BY s.sorting, s.stock_name")
    abstract fun loadStocks(userId: String): Array<Stock>

    // LiveData twin of loadStocks.
    @Query("SELECT s.* FROM stock s WHERE NOT s.is_deleted AND (s.sync_status & 4) = 0" + STOCK_LAYERS_FILTER + " ORDER BY s.sorting, s.stock_name")
    abstract fun loadStocksAsync(userId: String): LiveData<List<Stock>>

    @Query("SELECT s.* FROM stock s WHERE NOT s.is_deleted AND (s.sync_status & 4) = 0" + STOCK_LAYERS_FILTER + " ORDER BY s.sorting, s.stock_name")
    abstract fun countStockFull(userId: String): LiveData<List<Stock>>

    // Paged list with a LIKE name filter under the same rules.
    @Query("SELECT s.* FROM stock s WHERE NOT s.is_deleted AND (s.sync_status & 4) = 0 AND s.stock_name LIKE :filter" + STOCK_LAYERS_FILTER + " ORDER BY s.sorting, s.stock_name")
    abstract fun loadStockFull(filter: String, userId: String): PagingSource<Int, Stock>

    @Query("SELECT * FROM stock WHERE (sync_status & 7) != 0")
    abstract fun loadStocksForSync(): Array<Stock>

    @Upsert
    abstract fun upsertStock(vararg stock: Stock)

    @Delete
    abstract fun deleteStock(stock: Stock)

    // Deletes by id without needing the entity.
    @Query("DELETE FROM stock WHERE stock_id = :id")
    abstract fun deleteStockById(id: String)

    @Query("UPDATE stock SET sync_status = :syncStatus, sync_error = :syncError WHERE stock_id = :id")
    abstract fun setStockSyncStatus(id: String, syncStatus: Int, syncError: String?)

    // Re-points consignments whose source stock is oldId.
    @Query("UPDATE consignment SET cons_stock_from = :newId WHERE cons_stock_from = :oldId")
    abstract fun replaceConsignmentsStockFrom(oldId: String, newId: String)

    // Same for the destination stock.
    @Query("UPDATE consignment SET cons_stock_to = :newId WHERE cons_stock_to = :oldId")
    abstract fun replaceConsignmentsStockTo(oldId: String, newId: String)

    // A blocking read of the whole table, returning a List.
    @Query("SELECT * FROM fullness")
    abstract fun loadFullnessAsync(): List<Fullness>

    @Query("SELECT * FROM fullness WHERE id = :id")
    abstract fun loadSingleFullness(id: String): Fullness?

    @Upsert
    abstract fun upsertFullness(vararg fullness: Fullness)

    // Blocking read of all remainings of one stock.
    @Query("SELECT * FROM remaining WHERE stock_id = :stockId")
    abstract fun loadRemainingByStockIdAsync(stockId: String): List<Remaining>

    @Query("SELECT * FROM remaining WHERE stock_id = :stockId AND (sync_status & 7) != 0")
    abstract fun loadRemainingForSync(stockId: String): List<Remaining>

    // One remaining per stock and item; LIMIT 1, null when absent.
    @Query("SELECT * FROM remaining WHERE stock_id = :stockId AND stock_item_id = :stockItemId LIMIT 1")
    abstract fun loadSingleRemaining(stockId: String, stockItemId: String): Remaining?

    @Upsert
    abstract fun upsertRemaining(vararg remaining: Remaining)

    @Delete
    abstract fun deleteRemaining(vararg remaining: Remaining)

    @Query("DELETE FROM remaining WHERE id = :id")
    abstract fun deleteRemainingById(id: String)

    @Query("UPDATE remaining SET sync_status = :syncStatus, sync_error = :syncError WHERE id = :id")
    abstract fun setRemainingSyncStatus(id: String, syncStatus: Int, syncError: String?)

    // The aliases must match RemainingItem's columns: name, variety_name, culture_name,
    // is_deleted, unit_type. A fertilizer has no variety or culture, so those come back NULL.
    @Query("SELECT fertilizer_name AS name, NULL AS variety_name, NULL AS culture_name, is_deleted, resource_unit_type AS unit_type FROM fertilizer WHERE dir_id = :id")
    abstract fun getRemainingFertilizer(id: String?): RemainingItem

    @Query("SELECT soil_protection_name AS name, NULL AS variety_name, NULL AS culture_name, is_deleted, resource_unit_type AS unit_type FROM soil_protection WHERE dir_id = :id")
    abstract fun getRemainingSoilProtection(id: String?): RemainingItem

    // LEFT JOINs keep the seed when its variety or culture row is absent; those names are then
    // NULL.
    @Query("""SELECT s.seed_reproduction AS name, v.variety_name AS variety_name, c.culture_name AS culture_name, s.is_deleted AS is_deleted,
        s.resource_unit_type AS unit_type FROM seed s LEFT JOIN variety v ON v.variety_id = s.variety_id
        LEFT JOIN culture c ON c.culture_id = v.culture_id WHERE s.seed_id = :id""")
    abstract fun getRemainingSeed(id: String?): RemainingItem

    // A culture fills both name and culture_name with its own name; unit_type is NULL.
    @Query("SELECT culture_name AS name, NULL AS variety_name, culture_name, is_deleted, NULL AS unit_type FROM culture WHERE culture_id = :id")
    abstract fun getRemainingCulture(id: String?): RemainingItem

    // For a variety, name and variety_name both hold the variety name.
    @Query("""SELECT v.variety_name AS name, v.variety_name AS variety_name, c.culture_name AS culture_name, v.is_deleted AS is_deleted,
        NULL AS unit_type FROM variety v LEFT JOIN culture c ON c.culture_id = v.culture_id WHERE v.variety_id = :id""")
    abstract fun getRemainingVariety(id: String?): RemainingItem

    // ---- consignments ----

    @Query("SELECT * FROM consignment WHERE cons_id = :id")
    abstract fun loadSingleConsignment(id: String): Consignment?

    @Query("SELECT * FROM consignment WHERE cons_number_qr = :qrNumber LIMIT 1")
    abstract fun loadConsignmentByQr(qrNumber: String): Consignment?

    @Query("SELECT * FROM consignment WHERE cons_client_id = :clientId AND cons_year = :year AND (sync_status & 4) = 0 ORDER BY cons_date DESC")
    abstract fun loadConsignments(clientId: String, year: Int): LiveData<Array<Consignment>?>

    @Query("SELECT * FROM consignment WHERE cons_client_id = :clientId AND (sync_status & 7) != 0")
    abstract fun loadConsignmentsForSync(clientId: String): Array<Consignment>

    // Consignments from QR whose number is still negative and whose bit 1 is clear.
    @Query("SELECT * FROM consignment WHERE cons_client_id = :clientId AND cons_from_qr AND cons_number < 0 AND (sync_status & 1) = 0")
    abstract fun loadSyncedConsignmentsWithoutNumber(clientId: String): List<Consignment>

    // MAX over negative numbers gives the one nearest zero, e.g. -3 among -3 and -7; null when
    // none is negative.
    @Query("SELECT MAX(cons_number) FROM consignment WHERE cons_number < 0")
    abstract fun getConsignmentMaxInternalNumber(): Int?

    @Upsert
    abstract fun upsertConsignment(consignment: Consignment)

    @Delete
    abstract fun deleteConsignment(vararg consignment: Consignment)

    @Query("UPDATE consignment SET sync_status = :syncStatus, sync_error = :syncError WHERE cons_id = :id")
    abstract fun setConsignmentSyncStatus(id: String, syncStatus: Int, syncError: String?)

    // Items of one consignment by cons_item_number.
    @Query("SELECT * FROM consignment_item WHERE cons_item_parent_id = :consignmentId ORDER BY cons_item_number")
    abstract fun loadConsignmentItems(consignmentId: String): Array<ConsignmentItem>

    @Query("SELECT * FROM consignment_item WHERE cons_item_parent_id = :consignmentId ORDER BY cons_item_number")
    abstract fun loadConsignmentItemsAsync(consignmentId: String): LiveData<List<ConsignmentItem>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertConsignmentItem(vararg item: ConsignmentItem)

    // Clears all items of one consignment.
    @Query("DELETE FROM consignment_item WHERE cons_item_parent_id = :consignmentId")
    abstract fun deleteAllConsignmentItems(consignmentId: String)

    // @Transaction reads the consignment and the relation fields of ConsignmentWithWriteoffs in
    // one transaction.
    @Transaction
    @Query("SELECT * FROM consignment WHERE cons_id = :consignmentId")
    abstract fun loadConsignmentWithWriteoffs(consignmentId: String): ConsignmentWithWriteoffs?

    @Transaction
    @Query("SELECT * FROM consignment WHERE cons_id = :consignmentId")
    abstract fun loadConsignmentWithWriteoffsAsync(consignmentId: String): LiveData<ConsignmentWithWriteoffs?>

    @Query("SELECT * FROM view_consignmentvisualdata WHERE cons_id = :consignmentId")
    abstract fun loadSingleConsignmentVisualData(consignmentId: String): LiveData<ConsignmentVisualData>

    // startDate and endDate are Long here and both inclusive; cons_creator has to occur somewhere
    // in users.
    @Query("""SELECT * FROM view_consignmentvisualdata WHERE cons_client_id = :clientId AND cons_year = :year AND (sync_status & 4) = 0
        AND cons_date >= :startDate AND cons_date <= :endDate AND (:users = '' OR :users LIKE '%' || cons_creator || '%')
        ORDER BY cons_date DESC""")
    abstract fun loadConsignmentsVisualData(clientId: String, year: Int, startDate: Long, endDate: Long, users: String): PagingSource<Int, ConsignmentVisualData>

    // Consignments linked through writeoff_consignment_cross_ref to any writeoff of the feature,
    // leaving out consignments with bit 4.
    @Query("""SELECT v.* FROM view_consignmentvisualdata v WHERE (v.sync_status & 4) = 0
        AND v.cons_id IN (SELECT r.consignment_id FROM writeoff_consignment_cross_ref r JOIN writeoff w ON w.id = r.writeoff_id WHERE w.feature_id = :featureId)
        AND (:users = '' OR :users LIKE '%' || v.cons_creator || '%') ORDER BY v.cons_date DESC""")
    abstract fun loadConsignmentsVisualDataByFeature(featureId: String, users: String): PagingSource<Int, ConsignmentVisualData>

    // Users who created a consignment of the client in the inclusive range; through IN each user
    // appears once however many consignments they made.
    @Query("""SELECT * FROM all_users WHERE user_id IN (SELECT cons_creator FROM consignment WHERE cons_client_id = :clientId
        AND cons_date >= :startDate AND cons_date <= :endDate)""")
    abstract fun loadConsignmentsCreators(clientId: String, startDate: Long, endDate: Long): List<User>

    // ---- writeoffs, combinations, consumptions ----

    @Query("SELECT * FROM writeoff WHERE id = :id")
    abstract fun loadSingleWriteoff(id: String): Writeoff?

    @Query("SELECT * FROM writeoff WHERE client_id = :clientId AND (sync_status & 7) != 0")
    abstract fun loadWriteoffsForSync(clientId: String): List<Writeoff>

    // A property whose getter runs the query on each read; MAX over negative numbers gives the one
    // nearest zero, or null.
    @get:Query("SELECT MAX(number) FROM writeoff WHERE number < 0")
    abstract val writeoffMaxInternalNumber: Int?

    @Query("SELECT COUNT(*) FROM writeoff WHERE year = :year AND feature_id = :featureId AND (sync_status & 4) = 0")
    abstract fun countWriteoffForFeature(year: Int, featureId: String): Int

    @Query("SELECT COUNT(*) FROM writeoff WHERE year = :year AND feature_id = :featureId AND (sync_status & 4) = 0")
    abstract fun countWriteoffForFeatureAsync(year: Int, featureId: String): LiveData<Int>

    @Upsert
    abstract fun upsertWriteoff(writeoff: Writeoff)

    @Delete
    abstract fun deleteWriteoff(vararg writeoff: Writeoff)

    @Query("UPDATE writeoff SET sync_status = :syncStatus, sync_error = :syncError WHERE id = :id")
    abstract fun setWriteoffSyncStatus(id: String, syncStatus: Int, syncError: String?)

    @Query("SELECT * FROM view_writeoffvisualdata WHERE id = :writeoffId")
    abstract fun loadSingleWriteoffVisualData(writeoffId: String): LiveData<WriteoffVisualData?>

    // Inclusive string dates over the view's date column.
    @Query("""SELECT * FROM view_writeoffvisualdata WHERE client_id = :clientId AND year = :year AND (sync_status & 4) = 0
        AND date >= :startDate AND date <= :endDate AND (:users = '' OR :users LIKE '%' || creator || '%')
        ORDER BY date DESC""")
    abstract fun loadWriteoffVisualData(clientId: String, year: Int, startDate: String, endDate: String, users: String): PagingSource<Int, WriteoffVisualData>

    // Per-feature writeoffs with no date limit.
    @Query("""SELECT * FROM view_writeoffvisualdata WHERE feature_id = :featureId AND (sync_status & 4) = 0
        AND (:users = '' OR :users LIKE '%' || creator || '%') ORDER BY date DESC""")
    abstract fun loadWriteoffVisualDataByFeature(featureId: String, users: String): PagingSource<Int, WriteoffVisualData>

    // Compares date_str, while loadWriteoffVisualData uses the view's date column.
    @Query("SELECT * FROM all_users WHERE user_id IN (SELECT creator FROM writeoff WHERE client_id = :clientId AND date_str >= :startDate AND date_str <= :endDate)")
    abstract fun loadWriteoffsCreators(clientId: String, startDate: String, endDate: String): List<User>

    // @Transaction covers the relation load, as for consignments.
    @Transaction
    @Query("SELECT * FROM writeoff WHERE id = :writeoffId")
    abstract fun loadWriteoffWithConsignmentsAsync(writeoffId: String): LiveData<WriteoffWithConsignments?>

    @Query("SELECT consignment_id FROM writeoff_consignment_cross_ref WHERE writeoff_id = :writeoffId")
    abstract fun loadWriteoffConsignmentsIds(writeoffId: String): Array<String>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertWriteoffConsignment(vararg link: WriteoffConsignment)

    // Removes all consignment links of one writeoff.
    @Query("DELETE FROM writeoff_consignment_cross_ref WHERE writeoff_id = :writeoffId")
    abstract fun deleteWriteoffConsignmentsIds(writeoffId: String)

    @Query("SELECT * FROM writeoff_combination WHERE id = :id")
    abstract fun loadSingleCombination(id: String): Combination?

    @Query("SELECT * FROM writeoff_combination WHERE writeoff_id = :writeoffId")
    abstract fun loadWriteoffCombinations(writeoffId: String): Array<Combination>

    @Query("SELECT * FROM writeoff_combination WHERE writeoff_id = :writeoffId")
    abstract fun loadWriteoffCombinationsAsync(writeoffId: String): LiveData<Array<Combination>?>

    @Upsert
    abstract fun upsertCombination(vararg combination: Combination)

    @Delete
    abstract fun deleteCombination(vararg combination: Combination)

    // Clears all combinations of one writeoff.
    @Query("DELETE FROM writeoff_combination WHERE writeoff_id = :writeoffId")
    abstract fun deleteAllWriteoffCombinations(writeoffId: String)

    @Query("SELECT * FROM writeoff_combination_resource WHERE combination_id = :combinationId")
    abstract fun loadCombinationResources(combinationId: String): Array<CombinationResource>

    // Resources that other writeoffs draw from the consignment: w.id != writeoffId leaves out the
    // writeoff being edited, and writeoffs with bit 4 are skipped.
    @Query("""SELECT r.* FROM writeoff_combination_resource r JOIN writeoff_combination c ON c.id = r.combination_id
        JOIN writeoff w ON w.id = c.writeoff_id WHERE r.consignment_id = :consignmentId AND w.id != :writeoffId AND (w.sync_status & 4) = 0""")
    abstract fun loadCombinationResourcesForConsignment(consignmentId: String, writeoffId: String): List<CombinationResource>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCombinationResource(vararg resource: CombinationResource)

    @Delete
    abstract fun deleteCombinationResource(resource: CombinationResource)

    // Consumptions of a writeoff, reached through its combinations.
    @Query("SELECT * FROM writeoff_consumption WHERE id IN (SELECT c.id FROM writeoff_consumption c JOIN writeoff_combination w ON w.id = c.combination_id WHERE w.writeoff_id = :writeoffId)")
    abstract fun loadWriteoffConsumptions(writeoffId: String): Array<Consumption>

    @Query("SELECT * FROM writeoff_consumption WHERE id IN (SELECT c.id FROM writeoff_consumption c JOIN writeoff_combination w ON w.id = c.combination_id WHERE w.writeoff_id = :writeoffId)")
    abstract fun loadWriteoffConsumptionsAsync(writeoffId: String): LiveData<Array<Consumption>?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertConsumption(vararg consumption: Consumption)

    @Delete
    abstract fun deleteConsumption(consumption: Consumption)

    // const val is required: annotation arguments must be compile-time constants, so only then can
    // these fragments be concatenated into @Query strings.
    companion object {
        /** Cropfield alias c in the user's bound layers (all fields when the user has none); binds :userId. */
        const val LAYER_FILTER = " AND (c.cropfield_layer_id IN (SELECT user_layer_id FROM binding_layers WHERE user_id = :userId)" +
            " OR NOT EXISTS (SELECT 1 FROM binding_layers WHERE user_id = :userId))"

        /** Stock alias s shared with one of the user's bound layers; binds :userId. */
        const val STOCK_LAYERS_FILTER = " AND (EXISTS (SELECT 1 FROM binding_layers b WHERE b.user_id = :userId AND s.stock_layers LIKE '%' || b.user_layer_id || '%')" +
            " OR NOT EXISTS (SELECT 1 FROM binding_layers WHERE user_id = :userId))"

        // A complete query including ORDER BY; its callers use it as the whole @Query.
        const val AGROPERS_FOR_DATES = "SELECT a.* FROM agroper a JOIN cropfield c ON c.cropfield_id = a.cropfield_id WHERE c.year = :year" + LAYER_FILTER +
            " AND c.cropfield_layer_id LIKE :currentLayer AND (:allowedFeatures = '' OR ',' || :allowedFeatures || ',' LIKE '%,' || c.feature_id || ',%')" +
            " AND substr(a.agroper_date_start, 1, 10) <= :endDate AND substr(a.agroper_date_end, 1, 10) >= :startDate" +
            " AND (NOT :filterByCropfields OR a.cropfield_id IN (:cropfieldsFilter)) AND (a.sync_status & 4) = 0" +
            " ORDER BY a.agroper_date_start DESC"

        /** The paged lists also show the rows marked deleted (sync bit 4, not yet sent): FitanPagingAdapter offers restore on them. */
        const val FITANS_FOR_DATES_WITH_MARKED = " JOIN cropfield c ON c.feature_id = f.feature_id AND c.year = :year" +
            " WHERE NOT f.is_deleted AND f.fitan_dt >= :startDate AND f.fitan_dt < :endDate" + LAYER_FILTER +
            " AND c.cropfield_layer_id LIKE :currentLayer AND (:allowedFeatures = '' OR ',' || :allowedFeatures || ',' LIKE '%,' || c.feature_id || ',%')" +
            " AND (NOT :filterByCropfields OR c.cropfield_id IN (:cropfields)) AND (NOT :filterByUsers OR f.fitan_user IN (:users))" +
            " AND (NOT :filterByCultures OR c.culture_id IN (:cultures))"
        // Adds the bit-4 exclusion to the marked variant.
        const val FITANS_FOR_DATES = FITANS_FOR_DATES_WITH_MARKED + " AND (f.sync_status & 4) = 0"

        // Half-open dates; the layer binding test is written against the table's own layer_id.
        const val GARDENING_FITANS_FOR_DATES = "SELECT * FROM gardening_fitan WHERE client_id = :clientId AND (sync_status & 4) = 0" +
            " AND layer_id LIKE :currentLayer AND date >= :startDate AND date < :endDate" +
            " AND (layer_id IN (SELECT user_layer_id FROM binding_layers WHERE user_id = :userId) OR NOT EXISTS (SELECT 1 FROM binding_layers WHERE user_id = :userId))" +
            " ORDER BY date DESC"

        // Starts with JOIN, so the caller puts the SELECT … FROM crop_pile p before it and any
        // ORDER BY after.
        const val CROP_PILES_FOR_DATES = " JOIN cropfield c ON c.cropfield_id = p.crop_field_id" +
            " WHERE p.year = :year AND NOT p.is_deleted AND (p.sync_status & 4) = 0 AND p.created_at >= :startDate AND p.created_at < :endDate" + LAYER_FILTER +
            " AND c.cropfield_layer_id LIKE :currentLayer AND (:allowedFeatures = '' OR ',' || :allowedFeatures || ',' LIKE '%,' || c.feature_id || ',%')" +
            " AND (NOT :filterByCropfields OR p.crop_field_id IN (:cropfields)) AND (NOT :filterByUsers OR p.user_id IN (:users))" +
            " AND (NOT :filterByStatuses OR p.status IN (:statuses))"
    }
}

/**
 * The stocked item behind a remaining (fertilizer, plant protection, seed, culture or variety):
 * its names, deletion flag and unit, as the getRemaining* queries return them.
 */
class RemainingItem {
    @JvmField var name: String? = null
    @JvmField @ColumnInfo(name = "variety_name") var varietyName: String? = null
    @JvmField @ColumnInfo(name = "culture_name") var cultureName: String? = null
    /**
     * The is_deleted column maps onto a Boolean.
     */
    @JvmField @ColumnInfo(name = "is_deleted") var deleted: Boolean = false
    @JvmField @ColumnInfo(name = "unit_type") var unitType: Int? = null

    fun getName() = name
    fun getVarietyName() = varietyName
    fun getCultureName() = cultureName
    fun isDeleted() = deleted
    fun getUnitType() = unitType
}

package ru.beltarel.agrohistory.net

import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.load.model.LazyHeaders
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json
import retrofit2.Retrofit
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.util.U

/**
 * The constructor is private, so instances are built only by code inside this class. The parts
 * list is kept by reference, not copied. When it is empty, the default parts are added into the
 * caller's own list.
 */
class ServerSync private constructor(
    callback: SyncCallback, sps: ArrayList<SyncPart>
) {
    /**
     * Progress callback for a sync run. It inherits the download progress of U.OnDownloadProgress,
     * and syncStageChanged reports the index of the stage that begins.
     */
    interface SyncCallback: U.OnDownloadProgress {
        fun syncStageChanged(stageIndex: Int)
    }

    interface SyncPart {
        /**
         * Each part receives the running ServerSync, so it can reach this instance's callback and
         * the shared companion state. It reports its outcome as a RunStatus.
         */
        suspend fun run(ss: ServerSync): RunStatus
    }

    companion object {
        const val TAG = "ServerSync"
        private const val BACKGROUND_SYNC_WORK_NAME = "background_sync"
        private const val PERIODIC_SYNC_RUNNER_NAME = "periodic_sync_runner"

        // Прогресс синхронизации: обработанный и общий объём данных, текущая часть
        var currentDataSize: Long = 0
        /**
         * These counters live in the companion, so every ServerSync instance in the process shares
         * them. Nothing in construction resets them.
         */
        var totalDataSize: Long = 0
        var currentSyncPart = 0

        // HTTP-клиенты сервера и заголовки для загрузок Glide
        private var webApi: WebApi? = null
        private var retrofit: Retrofit? = null
        private var glideHeaders: LazyHeaders.Builder? = null

        // Текущий экземпляр синхронизации
        var ssCurrent: ServerSync? = null

        // Колбэк завершения фоновой синхронизации: признак успеха и текст
        var onBackgroundSyncFinished: ((success: Boolean, text: String) -> Unit)? = null

        /**
         * A single jar held by the companion, so every sync run and instance uses the same cookie
         * store.
         */
        private var cookieJar: SessionCookieJar = SessionCookieJar()

        // Время последней удачной синхронизации, хранится в настройках
        val lastSyncTimeLiveData: MutableLiveData<Long> = MutableLiveData(AgrohistoryApp.prefs.getLong("last_successful_sync_time", -1))

        /**
         * With ignoreUnknownKeys, response fields that a serializable class does not declare are
         * skipped. Without it kotlinx.serialization throws on the first unknown key, and any extra
         * server field would break decoding.
         */
        val json = Json { ignoreUnknownKeys = true }

        // Общий мьютекс для повторных попыток входа
        val loginRetryMutex = Mutex()

        // Части синхронизации по идентификатору сущности
        private val entitiesMap: Map<EntityId, SyncPart> = mapOf<EntityId, SyncPart>(
            Pair(EntityId.ENTITY_APP_SETTINGS, SyncAppSettings()),
            Pair(EntityId.ENTITY_LAYERS, SyncLayers()),
            Pair(EntityId.ENTITY_USERS, SyncUsers()),
            Pair(EntityId.ENTITY_SYSTEM_USERS, SyncSystemUsers()),
            Pair(EntityId.ENTITY_CLUSTERS_AND_REGIONS, SyncClustersAndRegions()),
            Pair(EntityId.ENTITY_STYLES, SyncStyles()),
            Pair(EntityId.ENTITY_CULTURES, SyncCultures()),
            Pair(EntityId.ENTITY_SEEDS, SyncSeeds()),
            Pair(EntityId.ENTITY_FERTILIZERS, SyncFertilizers()),
            Pair(EntityId.ENTITY_SOIL_PROTECTIONS, SyncSoilProtections()),
            Pair(EntityId.ENTITY_AGROPER_TYPES, SyncAgroperTypes()),
            Pair(EntityId.ENTITY_GEOTIFF_SUBTYPES, SyncGeotiffSubtypes()),
            Pair(EntityId.ENTITY_DIRECTORIES, SyncDirectories()),
            Pair(EntityId.ENTITY_CROPFIELDS, SyncCropfields()),
            Pair(EntityId.ENTITY_CADASTERS, SyncCadasters()),
            Pair(EntityId.ENTITY_MACHINE_TYPES, SyncMachineTypes()),
            Pair(EntityId.ENTITY_MACHINES, SyncMachines()),
            Pair(EntityId.ENTITY_TOOLS, SyncAgroInstr()),
            Pair(EntityId.ENTITY_FITAN_PARAMS, SyncFitanParams()),
            Pair(EntityId.ENTITY_SAMPLINGS, SyncSampling()),
            Pair(EntityId.ENTITY_AGROPERS, SyncAgroperations()),
            Pair(EntityId.ENTITY_QE, SyncQualityEvaluations()),
            Pair(EntityId.ENTITY_FITAN_TEMPLATES, SyncFitanTemplates()),
            Pair(EntityId.ENTITY_FITAN_TASKS, SyncFitanTasks()),
            Pair(EntityId.ENTITY_FITANS, SyncFitoanalizes()),
            Pair(EntityId.ENTITY_COMMENTS, SyncComments()),
            Pair(EntityId.ENTITY_CONTROL_ACTS, SyncControlActs()),
            Pair(EntityId.ENTITY_RECOMMENDATIONS, SyncRecommendations()),
            Pair(EntityId.ENTITY_STOCKS, SyncStocks()),
            Pair(EntityId.ENTITY_CONSIGNMENTS, SyncConsignments()),
            Pair(EntityId.ENTITY_WRITEOFFS, SyncWriteoffs()),
            Pair(EntityId.ENTITY_CROP_ROTATION, SyncCropRotation()),
            Pair(EntityId.ENTITY_NDVI, SyncNdvi()),
            Pair(EntityId.ENTITY_METEO_HISTORY, SyncMeteoHistory()),
            Pair(EntityId.ENTITY_GARDENING_SEASONS, SyncGardeningSeasons()),
            Pair(EntityId.ENTITY_GARDENING_CROPS, SyncGardeningCrops()),
            Pair(EntityId.ENTITY_GARDENING_VARIETIES, SyncGardeningVarieties()),
            Pair(EntityId.ENTITY_GARDENING_DISEASES, SyncGardeningDiseases()),
            Pair(EntityId.ENTITY_GARDENING_FIELDS, SyncGardeningFields()),
            Pair(EntityId.ENTITY_GARDENING_SECTIONS, SyncGardeningSections()),
            Pair(EntityId.ENTITY_GARDENING_ROWS, SyncGardeningRows()),
            Pair(EntityId.ENTITY_GARDENING_TREES, SyncGardeningTrees()),
            Pair(EntityId.ENTITY_GARDENING_FITANS, SyncGardeningFitans()),
            Pair(EntityId.ENTITY_CROP_PILES, SyncCropPiles()),
            Pair(EntityId.ENTITY_FIELD_NOTES, SyncFieldNotes()),
            Pair(EntityId.ENTITY_DISEASE_FULL, SyncDiseaseFull()),
            Pair(EntityId.ENTITY_VERMIN_FULL, SyncVerminFull()),
            Pair(EntityId.ENTITY_WEED_FULL, SyncWeedFull()),
            Pair(EntityId.ENTITY_TECHMAP, SyncTechmap()),
        )
    }

    // Сущности и сущности, от которых они зависят
    private val entitiesTree: MutableList<Pair<EntityId, List<EntityId>>> = ArrayList<Pair<EntityId, List<EntityId>>>()
    /**
     * This is the list passed to the constructor itself, so changes made here are visible to the
     * caller.
     */
    private var partsToSync: ArrayList<SyncPart> = sps
    private val syncCallback: SyncCallback

    /**
     * Order in init: store the callback, build the dependency tree for the current mode, then fill
     * in default parts only if the caller gave none. AgrohistoryApp.isGardening is read only here,
     * so a mode change affects only instances created afterwards.
     */
    init {
        syncCallback = callback
        // Entries common to both modes. Each pair is an entity and the entities it depends on, and
        // an empty list means no dependencies. Of these, only ENTITY_MACHINES has one, on
        // ENTITY_MACHINE_TYPES.
        entitiesTree.addAll(
            mutableListOf<Pair<EntityId, List<EntityId>>>(
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_APP_SETTINGS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_LAYERS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_USERS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_SYSTEM_USERS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_CLUSTERS_AND_REGIONS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_STYLES, ArrayList<EntityId>()),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_MACHINE_TYPES, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_MACHINES, mutableListOf<EntityId>(
                        EntityId.ENTITY_MACHINE_TYPES
                    )
                ),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_TOOLS, ArrayList<EntityId>()),
            )
        )
        // The field-crop and gardening sets exclude each other, so ids of the other mode never
        // appear in the tree. ENTITY_DIRECTORIES is in both with different dependencies:
        // ENTITY_SEEDS here, none in gardening mode. Position in the list is not dependency order.
        // For example, ENTITY_AGROPERS names ENTITY_RECOMMENDATIONS, which comes later and itself
        // needs ENTITY_FITANS. The dependencies as written contain no cycle. Gardening varieties
        // depend on ENTITY_STYLES from the common block.
        if (!AgrohistoryApp.isGardening) entitiesTree.addAll(
            mutableListOf<Pair<EntityId, List<EntityId>>>(
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_CULTURES, mutableListOf<EntityId>(
                        EntityId.ENTITY_STYLES
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_SEEDS, mutableListOf<EntityId>(
                        EntityId.ENTITY_CULTURES
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_FERTILIZERS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_SOIL_PROTECTIONS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_DIRECTORIES, mutableListOf<EntityId>(
                        EntityId.ENTITY_SEEDS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_AGROPER_TYPES, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_GEOTIFF_SUBTYPES, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_CROPFIELDS, mutableListOf<EntityId>(
                        EntityId.ENTITY_SEEDS
                    )
                ),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_CADASTERS, ArrayList<EntityId>()),
                // FitAN
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_FITAN_PARAMS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_SAMPLINGS, ArrayList<EntityId>()),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_DISEASE_FULL, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_VERMIN_FULL, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_WEED_FULL, ArrayList<EntityId>()),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_AGROPERS, mutableListOf<EntityId>(
                        EntityId.ENTITY_AGROPER_TYPES,
                        EntityId.ENTITY_SAMPLINGS,
                        EntityId.ENTITY_USERS,
                        EntityId.ENTITY_SYSTEM_USERS,
                        EntityId.ENTITY_CROPFIELDS,
                        EntityId.ENTITY_RECOMMENDATIONS,
                        EntityId.ENTITY_MACHINES,
                        EntityId.ENTITY_TOOLS,
                        EntityId.ENTITY_SEEDS,
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_QE, mutableListOf<EntityId>(
                        EntityId.ENTITY_USERS, EntityId.ENTITY_SYSTEM_USERS, EntityId.ENTITY_AGROPERS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_FITAN_TEMPLATES, mutableListOf<EntityId>(
                        EntityId.ENTITY_FITAN_PARAMS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_FITAN_TASKS, mutableListOf<EntityId>(
                        EntityId.ENTITY_USERS,
                        EntityId.ENTITY_SYSTEM_USERS,
                        EntityId.ENTITY_CROPFIELDS,
                        EntityId.ENTITY_FITAN_TEMPLATES
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_FITANS, mutableListOf<EntityId>(
                        EntityId.ENTITY_USERS,
                        EntityId.ENTITY_SYSTEM_USERS,
                        EntityId.ENTITY_CROPFIELDS,
                        EntityId.ENTITY_FITAN_TASKS,
                        EntityId.ENTITY_FITAN_TEMPLATES
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_COMMENTS, mutableListOf<EntityId>(
                        EntityId.ENTITY_USERS, EntityId.ENTITY_SYSTEM_USERS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_CONTROL_ACTS, mutableListOf<EntityId>(
                        EntityId.ENTITY_USERS, EntityId.ENTITY_SYSTEM_USERS, EntityId.ENTITY_FITAN_TEMPLATES
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_RECOMMENDATIONS, mutableListOf(
                        EntityId.ENTITY_USERS, EntityId.ENTITY_SYSTEM_USERS, EntityId.ENTITY_CROPFIELDS, EntityId.ENTITY_AGROPER_TYPES, EntityId.ENTITY_FITANS
                    )
                ),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_STOCKS, ArrayList<EntityId>()),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_CONSIGNMENTS, mutableListOf<EntityId>(
                        EntityId.ENTITY_USERS, EntityId.ENTITY_SYSTEM_USERS, EntityId.ENTITY_STOCKS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_WRITEOFFS, mutableListOf<EntityId>(
                        EntityId.ENTITY_USERS,
                        EntityId.ENTITY_SYSTEM_USERS,
                        EntityId.ENTITY_CROPFIELDS,
                        EntityId.ENTITY_SEEDS,
                        EntityId.ENTITY_FERTILIZERS,
                        EntityId.ENTITY_SOIL_PROTECTIONS,
                        EntityId.ENTITY_AGROPER_TYPES,
                        EntityId.ENTITY_CONSIGNMENTS,
                        EntityId.ENTITY_MACHINES
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_CROP_ROTATION, mutableListOf<EntityId>(
                        EntityId.ENTITY_CULTURES, EntityId.ENTITY_CROPFIELDS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_NDVI, mutableListOf<EntityId>(
                        EntityId.ENTITY_CROPFIELDS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_METEO_HISTORY, mutableListOf<EntityId>(
                        EntityId.ENTITY_CROPFIELDS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_CROP_PILES, mutableListOf<EntityId>(
                        EntityId.ENTITY_CROPFIELDS, EntityId.ENTITY_DIRECTORIES
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_FIELD_NOTES, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_TECHMAP, mutableListOf<EntityId>(
                        EntityId.ENTITY_CROPFIELDS
                    )
                ),
            )
        ) else entitiesTree.addAll(
            mutableListOf<Pair<EntityId, List<EntityId>>>(
                // садоводство
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_DIRECTORIES, mutableListOf()),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_GARDENING_SEASONS, mutableListOf()),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_GARDENING_CROPS, mutableListOf()),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_GARDENING_VARIETIES, mutableListOf(
                        EntityId.ENTITY_STYLES,
                        EntityId.ENTITY_GARDENING_CROPS,
                    )
                ),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_GARDENING_DISEASES, mutableListOf()),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_GARDENING_FIELDS, mutableListOf()),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_GARDENING_SECTIONS, mutableListOf(
                        EntityId.ENTITY_GARDENING_FIELDS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_GARDENING_ROWS, mutableListOf(
                        EntityId.ENTITY_GARDENING_SECTIONS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_GARDENING_TREES, mutableListOf(
                        EntityId.ENTITY_GARDENING_ROWS,
                        EntityId.ENTITY_GARDENING_CROPS,
                        EntityId.ENTITY_GARDENING_VARIETIES,
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_GARDENING_FITANS, mutableListOf(
                        EntityId.ENTITY_GARDENING_FIELDS,
                        EntityId.ENTITY_GARDENING_SECTIONS,
                        EntityId.ENTITY_GARDENING_ROWS,
                        EntityId.ENTITY_GARDENING_CROPS,
                        EntityId.ENTITY_GARDENING_VARIETIES,
                    )
                )
            )
        )
        // По умолчанию синхронизируются все части
        if (partsToSync.isEmpty()) {
            // Default parts are new instances, separate from those held in entitiesMap. The parts
            // shared by both modes come first.
            partsToSync.addAll(
                listOf(
                    SyncAppSettings(),
                    SyncLayers(),
                    SyncUsers(),
                    SyncSystemUsers(),
                    SyncClustersAndRegions() // кластеры и районы с сервера
                )
            )
            // Field-crop reference data, skipped in gardening mode.
            if (!AgrohistoryApp.isGardening) {
                partsToSync.addAll(
                    listOf(
                        SyncSeeds(),
                        SyncFertilizers(),
                        SyncSoilProtections(),
                        SyncDiseaseFull(),
                        SyncVerminFull(),
                        SyncWeedFull(),
                        SyncAgroperTypes(),
                        SyncGeotiffSubtypes()
                    )
                )
            }
            // Added in both modes.
            partsToSync.addAll(
                listOf(
                    SyncDirectories(),
                    SyncStyles()
                )
            )
            // Gardening mode adds its nine parts in place of cultures, cropfields and cadasters.
            if (AgrohistoryApp.isGardening) {
                partsToSync.addAll(
                    listOf(
                        SyncGardeningSeasons(),
                        SyncGardeningCrops(),
                        SyncGardeningVarieties(),
                        SyncGardeningDiseases(),
                        SyncGardeningFields(),
                        SyncGardeningSections(),
                        SyncGardeningRows(),
                        SyncGardeningTrees(),
                        SyncGardeningFitans(),
                    )
                )
            } else {
                partsToSync.addAll(
                    listOf(
                        SyncCultures(),
                        SyncCropfields(),
                        SyncCadasters()
                    )
                )
            }
            // Added in both modes, SyncFitanParams included.
            partsToSync.addAll(
                listOf(
                    SyncMachineTypes(),
                    SyncMachines(),
                    SyncAgroInstr(),
                    SyncFitanParams()
                )
            )
            // Field-crop documents and derived data, added only outside gardening mode. Counting
            // all blocks, the default list has 5 + 8 + 2 + 3 + 4 + 18 = 40 parts for field crops
            // and 5 + 2 + 9 + 4 = 20 for gardening.
            if (!AgrohistoryApp.isGardening) {
                partsToSync.addAll(
                    listOf(
                        SyncSampling(),
                        SyncAgroperations(),
                        SyncCropPiles(),
                        SyncQualityEvaluations(),
                        SyncFitanTemplates(),
                        SyncFitanTasks(),
                        SyncFitoanalizes(),
                        SyncComments(),
                        SyncFieldNotes(),
                        SyncControlActs(),
                        SyncRecommendations(),
                        SyncStocks(),
                        SyncConsignments(),
                        SyncWriteoffs(),
                        SyncCropRotation(),
                        SyncTechmap(),
                        SyncNdvi(),
                        SyncMeteoHistory()
                    )
                )
            }
        }
    }
}

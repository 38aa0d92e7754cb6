/*
 * Loads the tech maps of one crop field from the database and splits their nested operations,
 * units and resources into the lists a tech map screen reads. loadData rebuilds every list and the
 * map on each call, so it must run before they are read. Resources are grouped into
 * operationsByResource before deduplication, so the map keeps every using operation while the
 * lists keep one entry per tech map and resource id.
 */
package ru.beltarel.agrohistory.frg.cropfield

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.Techmap
import ru.beltarel.agrohistory.obj.TechmapOperation
import ru.beltarel.agrohistory.obj.TechmapOperationFertilizer
import ru.beltarel.agrohistory.obj.TechmapOperationSeed
import ru.beltarel.agrohistory.obj.TechmapOperationSoilProtection

class TechmapListViewModel(private val state: SavedStateHandle): ViewModel() {
    companion object {
        const val ARG_FIELD_ID = "arg_field_id"
    }

    /**
     * Falls back to a fixed id when the argument is absent, so the lookup below runs with that id.
     */
    val cropFieldId = state.get<String>(ARG_FIELD_ID) ?: "00000000-0000-0000-0000-000000000000"
    /**
     * Resolved once on first access and reused by every loadData call.
     */
    val cropfield: Cropfield? by lazy {
        AgrohistoryApp.objectsCache.getCropfield(cropFieldId)
    }

    var techmaps = listOf<Techmap>()
    var seeds = listOf<TechmapOperationSeed>()
    var fertilizers = listOf<TechmapOperationFertilizer>()
    var soilProtections = listOf<TechmapOperationSoilProtection>()
    var operationsWithoutResources = listOf<TechmapOperation>()
    val operationsByResource = mutableMapOf<String, MutableList<TechmapOperation>>()

    fun loadData() {
        // Ids the DAO cannot load are dropped and deleted tech maps are excluded; a missing crop
        // field or id list gives an empty list.
        techmaps = cropfield?.techmapIds?.let { techmapIds ->
            techmapIds.mapNotNull {
                AppDb.getInstance().DAO().loadTechmap(it)
            }
                .filter { !it.isDeleted }
        } ?: emptyList()
        // A null operation list, unit list or seed list at any level counts as empty.
        seeds = techmaps
            .flatMap {
                it.operations?.flatMap {
                    it.units?.flatMap {
                        it.seeds ?: emptyList()
                    } ?: emptyList()
                } ?: emptyList()
            }
        fertilizers = techmaps.flatMap {
            it.operations?.flatMap {
                it.units?.flatMap {
                    it.fertilizers ?: emptyList()
                } ?: emptyList()
            } ?: emptyList()
        }
        soilProtections = techmaps.flatMap {
            it.operations?.flatMap {
                it.units?.flatMap {
                    it.soilProtections ?: emptyList()
                } ?: emptyList()
            } ?: emptyList()
        }
        // Group parent operations by resource id
        operationsByResource.clear()
        (seeds + fertilizers + soilProtections).forEach { resource ->
            val unit = resource.parentUnit.get()
            // If the unit or operation reference returns null, the resource is left out of the
            // map.
            val operation = unit?.parentOperation?.get()
            operation?.let {
                // An operation is added once per matching resource, so it can appear several times
                // under one id.
                if (operationsByResource.containsKey(resource.resourceId)) {
                    operationsByResource[resource.resourceId]?.add(operation)
                } else {
                    operationsByResource[resource.resourceId] = mutableListOf(operation)
                }
            }

        }
        // Keep one resource entry per techmap and resource id
        seeds = mutableSetOf<String>().run {
            // Set.add returns false for a repeated key, so only the first entry per key passes;
            // two seeds with resource A in tech map T1 both give key T1A and the second is
            // dropped.
            seeds.filter {
                add(it.parentUnit.get()?.parentOperation?.get()?.parentTechmapId + it.resourceId)
            }
        }
        fertilizers = mutableSetOf<String>().run {
            fertilizers.filter {
                add(it.parentUnit.get()?.parentOperation?.get()?.parentTechmapId + it.resourceId)
            }
        }
        soilProtections = mutableSetOf<String>().run {
            soilProtections.filter {
                add(it.parentUnit.get()?.parentOperation?.get()?.parentTechmapId + it.resourceId)
            }
        }
        // Keeps operations whose units hold no seeds, fertilizers or soil protections; null units
        // count as holding none.
        operationsWithoutResources = techmaps
            .flatMap { it.operations ?: emptyList() }
            .filter {
                (it.units?.flatMap { it.seeds ?: emptyList() } ?: emptyList()).isEmpty() &&
                        (it.units?.flatMap { it.fertilizers ?: emptyList() } ?: emptyList()).isEmpty() &&
                        (it.units?.flatMap { it.soilProtections ?: emptyList() } ?: emptyList()).isEmpty()
            }
    }

}

/*
 * Holds a paged cropfield list for one screen, together with its filters and a few fields for a
 * new cropfield, and keeps each of these values in the SavedStateHandle. getCropfieldsList reuses
 * one LiveData until the name or cultures filter changes. On a change it detaches the owner's
 * observers and queries AppDb again with the current user's settings. resetCropfieldsList makes
 * the next call query again, and Factory supplies the SavedStateHandle from CreationExtras.
 */
package ru.beltarel.agrohistory.commons

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.PagedList
import androidx.paging.toLiveData

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple

class CropfieldListViewModel(private val state: SavedStateHandle) : ViewModel() {
    private var cropfieldsList: LiveData<PagedList<CropfieldWithStyleSimple>>? = null
    /**
     * Each property here starts from its own SavedStateHandle key and writes every change back, so
     * it survives recreation. nameFilter and culturesFilter hold the filters the current
     * cropfieldsList was built with.
     */
    private var nameFilter: String = state["nameFilter"] ?: ""
        get() = field
        set(value) {
            field = value
            state.set("nameFilter", value)
        }
    private var culturesFilter: String = state["culturesFilter"] ?: ""
        get() = field
        set(value) {
            field = value
            state.set("culturesFilter", value)
        }
    var awaitingSelectArea: Boolean = state["awaitingSelectArea"] ?: false
        get() = field
        set(value) {
            field = value
            state.set("awaitingSelectArea", value)
        }
    var newCropfieldName: String = state["newCropfieldName"] ?: ""
        get() = field
        set(value) {
            field = value
            state.set("newCropfieldName", value)
        }
    var newCropfieldLayer: String = state["newCropfieldLayer"] ?: "00000000-0000-0000-0000-000000000000"
        get() = field
        set(value) {
            field = value
            state.set("newCropfieldLayer", value)
        }

    val filter: String
        get() = nameFilter

    fun getCropfieldsList(owner: LifecycleOwner, culturesFilter: List<String>, nameFilter: String): LiveData<PagedList<CropfieldWithStyleSimple>> {
        // The cultures are joined with the default ", " separator, so ["wheat", "barley"] gives
        // "wheat, barley" and compares as one string in which order matters.
        val cf = culturesFilter.joinToString()
        // The first call always builds the list, because cropfieldsList starts null even when the
        // filters were restored. Changes in currentUser are not compared here, so
        // resetCropfieldsList is what forces a rebuild for them.
        if (cropfieldsList == null || nameFilter != this.nameFilter || cf != this.culturesFilter) {
            val layerId = AgrohistoryApp.currentUser.currentLayerId.let { if(it == "00000000-0000-0000-0000-000000000000") "%" else it}
            // A blank name gives "%", and "north" gives "%north%".
            val fulltextFilter = nameFilter.let { if(it.isBlank()) "%" else "%$it%" }
            this.nameFilter = nameFilter
            this.culturesFilter = cf

            // Removes this owner's observers from the old list before it is replaced.
            cropfieldsList?.removeObservers(owner)
            cropfieldsList = AppDb.instance.DAO().loadCropfieldsWithStyleSimple(
                AgrohistoryApp.currentUser.clientId, AgrohistoryApp.currentUser.currentYear, AgrohistoryApp.currentUser.userId, layerId, AgrohistoryApp.currentUser.allowedFeatures, cf, fulltextFilter)
                .toLiveData(50)
        }

        return cropfieldsList!!
    }

    fun resetCropfieldsList() {
        cropfieldsList = null
    }

    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras) =
            CropfieldListViewModel(extras.createSavedStateHandle()) as T
    }
}

/*
 * Holds the state of one stock's detail screen. The stock id is read once from the
 * SavedStateHandle, and the !! throws at construction if it is missing. mode is written back to
 * the handle on every change. The full stock is exposed as database LiveData. remaining stays
 * empty until getRemainings is called; that call loads rows on the IO dispatcher and posts them.
 */
package ru.beltarel.agrohistory.frg.directory.stocks

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.RemainingForView
import ru.beltarel.agrohistory.obj.Stock

class StocksDetailsViewModel(private val state: SavedStateHandle): ViewModel() {

	/**
	 * Falls back to 0 when no mode was saved.
	 */
	var mode: Int = state.get<Int>(ARG_MODE) ?: 0
		set(value) {
			field = value
			state.set(ARG_MODE, value)
		}
	val itemId: String = state[ITEM_ID]!!
	/**
	 * Created once per ViewModel, so the same LiveData is shared by all observers.
	 */
	val itemLiveData: LiveData<Stock> = AppDb.getInstance().DAO().loadSingleStockFullAsync(itemId)
	private val _remainings = MutableLiveData<List<RemainingForView>>()
	val remaining: LiveData<List<RemainingForView>> = _remainings

	fun getRemainings() {
		viewModelScope.launch(Dispatchers.IO) {
			// Each remaining row is joined with a per-type lookup; for example, itemType 2 calls
			// getRemainingSeed(stockItemId). Names, the deleted flag and the unit come from that
			// lookup, and quantity and prices come from the row. An unknown type throws inside the
			// coroutine, so nothing is posted.
			_remainings.postValue(AppDb.getInstance().DAO().loadRemainingByStockIdAsync(itemId).map { remain ->
				// 0 - fertilizer, 1 - plant protection, 2 - seed, 3 - culture, 4 - variety
				val remaining = when(remain.itemType) {
					0 -> AppDb.getInstance().DAO().getRemainingFertilizer(remain.stockItemId)
					1 -> AppDb.getInstance().DAO().getRemainingSoilProtection(remain.stockItemId)
					2 -> AppDb.getInstance().DAO().getRemainingSeed(remain.stockItemId)
					3 -> AppDb.getInstance().DAO().getRemainingCulture(remain.stockItemId)
					4 -> AppDb.getInstance().DAO().getRemainingVariety(remain.stockItemId)
					else -> throw IllegalArgumentException("Unknown remaining type: ${remain.itemType}")
				}
				RemainingForView(
					stockItemId = remain.stockItemId,
					name = remaining.getName(),
					varietyName = remaining.getVarietyName(),
					cultureName = remaining.getCultureName(),
					isDeleted = remaining.isDeleted(),
					unitType = remaining.getUnitType(),
					itemType = remain.itemType,
					quantity = remain.quantity,
					averagePrice = remain.averagePrice,
					totalCost = remain.totalCost
				)
			})
		}
	}

	companion object {
		/**
		 * Public, so callers can put the stock id under this key in the screen's arguments.
		 */
		const val ITEM_ID = "item_id"
		private const val ARG_MODE = "mode"
	}
}

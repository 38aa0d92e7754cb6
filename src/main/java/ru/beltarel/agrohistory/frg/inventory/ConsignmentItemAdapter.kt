/*
 * Drives an editable list of consignment line items, where each row picks a resource type from a
 * popup, picks a material from a searchable spinner filled for that type, takes an amount and can
 * delete itself. Rows write changes straight into the ConsignmentItem objects held in the
 * adapter's list. Set, add and delete report that same list, not a copy, through onDataChanged.
 * Overdraft checks read the stock named by stockId from the local database, so stockId should be
 * set before rows bind or canSave runs. If no stock matches, no warning is shown and saving is
 * allowed.
 */
package ru.beltarel.agrohistory.frg.inventory

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.adapters.ResourceSpinnerAdapter
import ru.beltarel.agrohistory.databinding.ConsignmentItemBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ConsignmentItem

class ConsignmentItemAdapter(
    private var data: MutableList<ConsignmentItem>,
    private val isEditing: Boolean,
    private val onDataChanged: ((newData: List<ConsignmentItem>) -> Unit)?
) : RecyclerView.Adapter<ConsignmentItemAdapter.ConsignmentItemViewHolder>() {

    /**
     * Id of the stock whose remainings limit the amounts. Null is looked up as an empty string,
     * and when no stock is found every overdraft check passes.
     */
    var stockId: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConsignmentItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ConsignmentItemBinding.inflate(inflater, parent, false)
        // Each new row gets the adapter-wide editing flag, and bind reads it back from the binding
        // to choose the material hint.
        binding.isEditing = isEditing

        binding.spnConsignmentItemMaterial.setDialogMode(true)
        binding.spnConsignmentItemMaterial.setEmptyView(View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_items_not_found, null))

        return ConsignmentItemViewHolder(binding, this)
    }

    override fun onBindViewHolder(holder: ConsignmentItemViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun getData(): MutableList<ConsignmentItem> {
        return data
    }

    fun setData(data: MutableList<ConsignmentItem>) {
        // Every old row is reported removed before the swap and every new row inserted after it,
        // so the view treats this as a full replacement. For example, 3 old and 5 new items give
        // remove(0, 3) and then insert(0, 5).
        this.notifyItemRangeRemoved(0, this.data.size)
        this.data = data
        this.notifyItemRangeInserted(0, data.size)
        onDataChanged?.invoke(data)
    }

    fun addItem(item: ConsignmentItem) {
        data.add(item)
        // Items are appended, so the inserted index is always the last one.
        this.notifyItemInserted(this.data.size - 1)
        onDataChanged?.invoke(data)
    }

    fun deleteItem(consignmentItem: ConsignmentItem, position: Int) {
        // The first item equal to consignmentItem is removed, then numbers are rewritten to run
        // from 1 with no gap. Deleting the second of four items leaves numbers 1, 2, 3.
        data.remove(consignmentItem)
        data.forEachIndexed { index, item ->
            item.number = index + 1
        }
        this.notifyItemRemoved(position)
        // The rows from position to the end are rebound so that their shifted numbers are redrawn.
        // position is used only for these notifications and should match the removed item's index.
        this.notifyItemRangeChanged(position, data.size - position)
        onDataChanged?.invoke(data)
    }

    fun canSave(): Boolean {
        // Stops at the first item that fails the check. An empty list returns true. Each item
        // repeats the stock and remaining queries.
        for (index in 0..data.lastIndex) {
            if (!checkOverDraftForSave(data[index])) {
                return false
            }
        }
        return true
    }

    /**
     * Applies the same rules as ViewHolder.checkOverDraft but returns a result instead of changing
     * views. It passes when there is no stock, when the amount is not positive (including the -1.0
     * stored for unparsable text), or when the stock's isNotOverDraft is false. Otherwise it needs
     * a remaining record for the resource with quantity at least the amount: amount 5 with
     * remaining 4 fails, and no record fails.
     */
    private fun checkOverDraftForSave(consignmentItem: ConsignmentItem): Boolean {
        val stock = AppDb.getInstance().DAO().loadSingleStock(stockId ?: "") ?: return true
        if (!(consignmentItem.getAmount() > 0) || !stock.isNotOverDraft) {
            return true
        }
        val remainings = AppDb.getInstance().DAO().loadSingleRemaining(stock.id, consignmentItem.resourceId)
        return remainings != null && consignmentItem.getAmount() <= remainings.quantity
    }

    /**
     * Inner, so rows read the adapter's stockId directly.
     */
    inner class ConsignmentItemViewHolder(val binding: ConsignmentItemBinding, val parentAdapter: ConsignmentItemAdapter) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(consignmentItem: ConsignmentItem) {
            binding.item = consignmentItem
            // Removes watchers added by earlier bind calls, so a recycled row cannot write typed
            // amounts into the item it showed before.
            binding.etvConsignmentItemAmount.clearTextChangedListeners()

            // Pushes the item's values into the views now, before the amount text is read for the
            // hint below.
            binding.executePendingBindings()

            binding.ivConsignmentItemType.setOnClickListener {
                AgrohistoryApp.mainActivity?.hideSoftKeyboard()
                val menu = PopupMenu(binding.root.context, binding.ivConsignmentItemType)
                val menuItem = menu.menuInflater
                menuItem.inflate(R.menu.suboperation_add_fertilizer, menu.menu)
                menu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.add_fertilizer -> {
                            consignmentItem.type = 0
                        }
                        R.id.add_seeds -> {
                            consignmentItem.type = 2
                        }
                        R.id.add_soil_protection -> {
                            consignmentItem.type = 1
                        }
                    }
                    // The chosen material belongs to the old type's list, so it is cleared, and
                    // the rebind reloads the spinner for the new type.
                    consignmentItem.resourceId = ""
                    parentAdapter.notifyItemChanged(adapterPosition)
                    return@setOnMenuItemClickListener true
                }
                menu.show()
            }

            binding.tvConsignmentItemMaterial.setOnClickListener {
                binding.spnConsignmentItemMaterial.requestFocus()
                binding.spnConsignmentItemMaterial.revealEdit()
            }

            if (binding.isEditing == true) {
                // Type -1 means no type has been chosen yet, so the hint asks for the type first.
                binding.tvConsignmentItemMaterial.setHint(if (consignmentItem.type == -1) R.string.choose_material_type else R.string.choose_material)
            } else {
                binding.tvConsignmentItemMaterial.setHint("")
            }

            // Fertilizers and soil protections are queried for the current user's clientId during
            // bind. Seeds come from the cache's non-null full names. Any other type, such as -1,
            // gives an empty spinner.
            val list = when (consignmentItem.type) {
                0 -> AppDb.getInstance().DAO().loadFertilizers(AgrohistoryApp.currentUser.clientId)
                1 -> AppDb.getInstance().DAO().loadSoilProtections(AgrohistoryApp.currentUser.clientId)
                2 -> AgrohistoryApp.objectsCache.seedsFullNames.values.filterNotNull()
                else -> mutableListOf()
            }
            val spinnerAdapter = ResourceSpinnerAdapter.createInstance(list)

            with(binding) {
                // The listener is detached while the adapter and selection are reset, and
                // reattached after, so these setup calls cannot reach onItemSelected.
                spnConsignmentItemMaterial.setOnItemSelectedListener(null)
                spnConsignmentItemMaterial.adapter = spinnerAdapter
                spnConsignmentItemMaterial.setSelectedItem(-1)
                spnConsignmentItemMaterial.setOnItemSelectedListener(object : OnItemSelectedListener {
                    override fun onItemSelected(view: View?, position: Int, id: Long) {
                        val item = binding.spnConsignmentItemMaterial.adapter.getItem(position) as ResourceSpinnerAdapter.ResourceSpinnerItem
                        // A material without a resourceId is stored as an empty string. The row is
                        // then rebound, and the keyboard is hidden after a 100 ms delay on the
                        // main looper.
                        consignmentItem.resourceId = item.data.resourceId ?: ""
                        parentAdapter.notifyItemChanged(adapterPosition)
                        Handler(Looper.getMainLooper()).postDelayed({
                            AgrohistoryApp.mainActivity?.hideSoftKeyboard()
                        }, 100)
                    }

                    override fun onNothingSelected() {
                    }
                })

                if (!etvConsignmentItemAmount.text.isNullOrEmpty()) {
                    etvConsignmentItemAmount.setHint("")
                } else {
                    etvConsignmentItemAmount.setHint(R.string.quantity)
                }

                // Shows the warning for the amount already stored, before the watcher starts
                // reacting to typing.
                checkOverDraft(consignmentItem)

                etvConsignmentItemAmount.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(text: CharSequence?, startIndex: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(text: CharSequence?, startIndex: Int, before: Int, count: Int) {
                        // A comma is accepted as the decimal separator, so "2,5" stores 2.5. Empty
                        // or unparsable text stores -1.0, which the overdraft checks treat as not
                        // positive.
                        consignmentItem.setAmount(text.toString().replace(',', '.').toDoubleOrNull() ?: -1.0)
                        checkOverDraft(consignmentItem)
                        if (!text.isNullOrEmpty()) {
                            etvConsignmentItemAmount.setHint("")
                        } else {
                            etvConsignmentItemAmount.setHint(R.string.quantity)
                        }
                    }

                    override fun afterTextChanged(str: Editable?) {
                    }
                })

                imgConsignmentItemMenu.setOnClickListener {
                    AgrohistoryApp.mainActivity?.hideSoftKeyboard()
                    val menu = PopupMenu(binding.root.context, binding.imgConsignmentItemMenu)
                    val menuItem = menu.menuInflater
                    menuItem.inflate(R.menu.consignment_item_actions, menu.menu)
                    menu.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.consignmentItemActionDelete -> {
                                // Passes the row's position at click time, so the removal
                                // notifications target this row.
                                parentAdapter.deleteItem(consignmentItem, adapterPosition)
                            }
                        }
                        return@setOnMenuItemClickListener true
                    }
                    menu.show()
                }

            }
        }

        /**
         * Hides both warning views when there is no stock, the amount is not positive, or the
         * stock's isNotOverDraft is false. Otherwise it shows them only when the amount exceeds
         * the remaining quantity: amount 10 with remaining 7.5 shows "7.5", while amount 7.5 hides
         * them. A missing remaining record counts as 0 and always shows the warning.
         */
        fun checkOverDraft(consignmentItem: ConsignmentItem) {
            val stock = AppDb.getInstance().DAO().loadSingleStock(stockId ?: "")
            if (stock == null) {
                with(binding) {
                    stockOverdraft.visibility = View.GONE
                    stockOverdraftValue.visibility = View.GONE
                }
                return
            }
            if (!(consignmentItem.getAmount() > 0) || !stock.isNotOverDraft) {
                with(binding) {
                    stockOverdraft.visibility = View.GONE
                    stockOverdraftValue.visibility = View.GONE
                }
                return
            }
            val remainings = AppDb.getInstance().DAO().loadSingleRemaining(stock.id, consignmentItem.resourceId)
            if (remainings != null) {
                with(binding) {
                    stockOverdraft.visibility = if (consignmentItem.getAmount() > remainings.quantity) View.VISIBLE else View.GONE
                    stockOverdraftValue.visibility = if (consignmentItem.getAmount() > remainings.quantity) View.VISIBLE else View.GONE
                    // The remaining text is set even when the views stay hidden.
                    stockOverdraftValue.text = AgrohistoryApp.getStringRes(R.string.remaining_on_stock_value, remainings.quantity)
                }
            } else {
                with(binding) {
                    stockOverdraft.visibility = View.VISIBLE
                    stockOverdraftValue.visibility = View.VISIBLE
                    stockOverdraftValue.text = AgrohistoryApp.getStringRes(R.string.remaining_on_stock_value, 0)
                }
            }
        }
    }
}

/*
 * Keeps an operation's fertilizer, pesticide and seed resource items in three lists, one entry per
 * dirId. The area set on the object is pushed onto every item already held and onto each item
 * later passed to addResourceItem. Items are added either by replacing the entry with the same
 * dirId or by merging into it. Merging sums the areas and turns the amounts into an area-weighted
 * average. The Agroper constructor builds the combined resources of all suboperations by merging
 * their lists in turn.
 */
package ru.beltarel.agrohistory.obj

class OperationResources {
    var square = 0.0
        set(value) {
            field = value
            for (it in seedsList)
                it.square = value
            for (it in fertilizersList)
                it.square = value
            for (it in soilProtectionsList)
                it.square = value
        }

    /**
     * Состав удобрения
     */
    @JvmField
    val fertilizersList: ArrayList<OperationResourceItem>

    /**
     * Состав пестицидов
     */
    @JvmField
    val soilProtectionsList: ArrayList<OperationResourceItem>

    /**
     * Состав семян
     */
    @JvmField
    val seedsList: ArrayList<OperationResourceItem>

    private val multiSeedsEnabled: Boolean

    constructor() {
        fertilizersList = ArrayList()
        soilProtectionsList = ArrayList()
        seedsList = ArrayList()
        multiSeedsEnabled = false
    }

    constructor(
        fertilizers: ArrayList<OperationResourceItem>,
        soilProtections: ArrayList<OperationResourceItem>,
        seeds: ArrayList<OperationResourceItem>
    ) {
        // The caller's lists are kept as they are, so later changes show up on both sides.
        fertilizersList = fertilizers
        soilProtectionsList = soilProtections
        seedsList = seeds
        multiSeedsEnabled = false
    }

    constructor(agroper: Agroper) {
        fertilizersList = ArrayList()
        soilProtectionsList = ArrayList()
        seedsList = ArrayList()
        multiSeedsEnabled = true
        // Starting from empty lists, appendToList merges items that share a dirId, so each list
        // ends with one item per dirId.
        for (subOp in agroper.suboperations) {
            for (fert in subOp.resources.fertilizersList)
                appendToList(fertilizersList, fert)
            for (ppp in subOp.resources.soilProtectionsList)
                appendToList(soilProtectionsList, ppp)
            for (seed in subOp.resources.seedsList)
                appendToList(seedsList, seed)
        }
    }

    fun clear() {
        seedsList.clear()
        fertilizersList.clear()
        soilProtectionsList.clear()
    }

    fun addResourceItem(dirType: String, item: OperationResourceItem, replaceExisting: Boolean) {
        // The area is written onto the caller's item even when dirType matches none of the three
        // keys and nothing is stored.
        item.square = square
        when (dirType) {
            "_seedsFull" -> {
                if (replaceExisting)
                    addOrReplace(seedsList, item)
                else
                    appendToList(seedsList, item)
            }
            "_fertilizersFull" -> {
                if (replaceExisting)
                    addOrReplace(fertilizersList, item)
                else
                    appendToList(fertilizersList, item)
            }
            "_pppFull" -> {
                if (replaceExisting)
                    addOrReplace(soilProtectionsList, item)
                else
                    appendToList(soilProtectionsList, item)
            }
        }
    }

    private fun appendToList(list: ArrayList<OperationResourceItem>, item: OperationResourceItem) {
        // Only the first item with the same dirId takes the merge; if none matches, a clone is
        // appended.
        for (p in list) {
            if (p.dirId == item.dirId) {
                joinItems(p, item)
                return
            }
        }
        list.add(item.clone())
    }

    private fun joinItems(first: OperationResourceItem, second: OperationResourceItem) {
        // Example: total amounts 100 and 300 over normalized areas 10 and 30 give 400 / 40 = 10,
        // and with zero total area the two amounts are simply averaged.
        val sqr = first.normalizedSquare + second.normalizedSquare
        val avgAmount = if (sqr == 0.0)
            (first.amount + second.amount) / 2.0
        else
            (first.totalAmount + second.totalAmount) / sqr
        first.square += second.square
        first.amount = avgAmount
    }

    private fun addOrReplace(seedsList: ArrayList<OperationResourceItem>, item: OperationResourceItem) {
        for (i in 0 until seedsList.size) {
            if (seedsList[i].dirId == item.dirId) {
                // The clone takes the old item's place, so the list order is kept.
                seedsList[i] = item.clone()
                return
            }
        }
        seedsList.add(item.clone())
    }
}

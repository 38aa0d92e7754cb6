package ru.beltarel.agrohistory.obj

data class ConsignmentWithWriteoffs(
        val consignment: Consignment,
        private val writeoffs: List<WriteoffVisualData>
    ){
    /**
     * Builds a new list in the original order. For example, statuses 1, 5, 3 keep 1 and 3.
     */
    val actualWriteoffs: List<WriteoffVisualData> get() {
        val result = mutableListOf<WriteoffVisualData>()
        for (wo in writeoffs) {
            // skip writeoffs whose sync status has bit 4 set
            if ((wo.syncStatus and 4) == 0)
                result.add(wo)
        }
        return result
    }
}

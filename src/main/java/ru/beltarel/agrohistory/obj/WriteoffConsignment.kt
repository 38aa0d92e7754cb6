package ru.beltarel.agrohistory.obj

/**
 * Pairs one writeoff with one consignment; data class equality compares both ids.
 */
data class WriteoffConsignment(
    @JvmField val writeoffId: String,
    @JvmField val consignmentId: String,
)

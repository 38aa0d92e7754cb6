/*
 * Pairs a machine with the position row sharing its machine_id, leaving position null when there
 * is none.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Embedded
import androidx.room.Relation

data class MachineWithPosition(
    @Embedded val machine: Machine,
    @Relation(parentColumn = "machine_id", entityColumn = "machine_id")
    val position: MachinePosition?
)

package ru.beltarel.agrohistory.obj

/**
 * position is nullable, so a machine may come without any position.
 */
data class MachineWithPosition(
    val machine: Machine,
    val position: MachinePosition?
)

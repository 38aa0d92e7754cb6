/*
 * A no-argument callback that calls animateToMyLocation on the manager only if it was built with
 * enabled set to true.
 */
package ru.beltarel.agrohistory.frg.map.engine

internal class MapManagerMyLocationAction(
    private val enabled: Boolean,
    private val manager: MapManager
) : () -> Unit {
    override fun invoke() {
        if (enabled) {
            manager.animateToMyLocation()
        }
    }
}

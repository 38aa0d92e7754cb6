/*
 * Adapts a MapManager to a no-argument callback that forwards each call to onCameraIdle.
 */
package ru.beltarel.agrohistory.frg.map.engine

internal class MapManagerCameraIdleAction(private val manager: MapManager) : () -> Unit {
    override fun invoke() {
        manager.onCameraIdle()
    }
}

// Stand-in for com.mapbox.maps.extension.observable (Mapbox Maps SDK v10, not served by the registry): camera
// change subscriptions; MapboxMap.setCamera notifies them.
package com.mapbox.maps.extension.observable

import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Observer

fun MapboxMap.subscribeCameraChange(observer: Observer) = subscribeCameraChangeInternal(observer)

fun MapboxMap.unsubscribeCameraChange(observer: Observer) = unsubscribeCameraChangeInternal(observer)

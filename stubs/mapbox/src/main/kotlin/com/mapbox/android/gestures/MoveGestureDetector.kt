// Stand-in for com.mapbox.android.gestures (Mapbox gestures library, not served by the registry).
package com.mapbox.android.gestures

import android.view.MotionEvent

class MoveGestureDetector(val currentEvent: MotionEvent)

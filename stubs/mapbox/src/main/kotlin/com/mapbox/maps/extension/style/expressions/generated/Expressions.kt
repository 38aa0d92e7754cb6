// Stand-in for com.mapbox.maps.extension.style.expressions (Mapbox Maps SDK v10, not served by the registry):
// literal expressions only.
package com.mapbox.maps.extension.style.expressions.generated

class Expression(val value: Any?)

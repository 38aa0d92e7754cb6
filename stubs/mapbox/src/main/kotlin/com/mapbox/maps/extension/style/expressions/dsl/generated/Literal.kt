// Stand-in for com.mapbox.maps.extension.style.expressions.dsl.generated (Mapbox Maps SDK v10, not served by the
// registry): literal().
package com.mapbox.maps.extension.style.expressions.dsl.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression

fun literal(value: Double): Expression = Expression(value)

// Stand-in for com.mapbox.maps.plugin.annotation (Mapbox Maps SDK v10, not served by the registry): the
// annotation plugin keeps the managers and their annotations; nothing is drawn. Only the members the app calls.
package com.mapbox.maps.plugin.annotation

import com.mapbox.geojson.Geometry
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.style.expressions.generated.Expression

abstract class Annotation<T : Geometry>(val id: Long) {
    abstract val geometry: T
    val featureIdentifier: String get() = id.toString()
    var isDraggable: Boolean = false
}

class ClusterOptions(
    val circleRadiusExpression: Expression? = null,
    val textColor: Int? = null,
    val textSize: Double? = null,
    val colorLevels: List<Pair<Int, Int>> = emptyList()
)

class AnnotationSourceOptions(val clusterOptions: ClusterOptions? = null)

class AnnotationConfig(
    val belowLayerId: String? = null,
    val layerId: String? = null,
    val sourceId: String? = null,
    val annotationSourceOptions: AnnotationSourceOptions? = null
)

/** Base of the annotation managers: keeps the annotations and the click listeners. */
abstract class AnnotationManager<G : Geometry, A : Annotation<G>, CL>(val config: AnnotationConfig?) {
    private val list = ArrayList<A>()
    internal val clickListeners = ArrayList<CL>()

    val annotations: List<A> get() = list.toList()

    protected fun added(annotation: A): A = annotation.also { list.add(it) }

    fun update(annotation: A) {}

    fun delete(annotation: A) {
        list.remove(annotation)
    }

    fun deleteAll() {
        list.clear()
    }

    fun addClickListener(listener: CL) {
        clickListeners.add(listener)
    }

    fun removeClickListener(listener: CL) {
        clickListeners.remove(listener)
    }
}

class AnnotationPlugin internal constructor() {
    internal var lastId = 0L
    private val managers = ArrayList<AnnotationManager<*, *, *>>()

    val annotationManagers: List<AnnotationManager<*, *, *>> get() = managers.toList()

    internal fun <M : AnnotationManager<*, *, *>> register(manager: M): M = manager.also { managers.add(it) }

    fun removeAnnotationManager(manager: AnnotationManager<*, *, *>) {
        managers.remove(manager)
    }
}

val MapView.annotations: AnnotationPlugin get() = annotationPlugin

/*
 * Holds serializable groups of Geotiff images with a feature id and layer id, and turns the first
 * group into a flat list whose images carry those ids and that group's layer type.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class GeotiffsGroup {

    @Serializable
    class ImageGroup {
        @SerialName("Images")
        var images = ArrayList<Geotiff>()
        @SerialName("LayerType")
        var imageType = 0
    }

    @SerialName("ImageGroups")
    var imageGroups = ArrayList<ImageGroup>()
    @SerialName("IdField")
    var featureId = "00000000-0000-0000-0000-000000000000"
    @SerialName("IdLayer")
    var layerId = "00000000-0000-0000-0000-000000000000"

    fun flatterGeotiffs(): List<Geotiff> {
        val result = arrayListOf<Geotiff>()
        // Only the first group is read, so an empty list comes back when there are no groups. The
        // same Geotiff objects are changed in place and added, not copied.
        imageGroups.getOrNull(0)?.images?.forEach {
            it.featureId = featureId
            it.layerId = layerId
            it.type = imageGroups[0].imageType
            result.add(it)
        }
        return result
    }

}

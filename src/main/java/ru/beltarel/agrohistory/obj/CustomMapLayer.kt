package ru.beltarel.agrohistory.obj

data class CustomMapLayer(
    val path: String,
    val userId: String,
    val name: String,
    val timestamp: Int,
    val type: Int
) {
    companion object {
        /**
         * type holds one of these, naming the file format found at path.
         */
        const val TYPE_KML = 0
        const val TYPE_GEOJSON = 1
    }
}

package ru.beltarel.agrohistory.obj

import kotlinx.serialization.Serializable

/**
 * Request body for a batch of thumbnails: the entity ids and the side in pixels. requestString is
 * the endpoint the request is posted to.
 */
@Serializable
sealed class ThumbnailRequest {
    abstract val entityIds: List<Any>
    abstract val sideWidth: Int
    abstract val requestString: String
}

// Quality evaluation ids are plain id strings
typealias QualityEvaluationID = String

package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ADFS (domain login) settings of the server, from GET ApiDetails. An empty adfsDomain means
 * password login.
 */
@Serializable
data class AdfsDetails(
    @SerialName("AdfsDomain") val adfsDomain: String? = null,
    @SerialName("ApiEndpoint") val apiEndpoint: String? = null,
    @SerialName("AdfsPath") val adfsPath: String? = null,
    @SerialName("Scope") val scope: String? = null
) {
    companion object {
        // Redirect URI of a native ADFS client
        const val redirectUri = "urn:ietf:wg:oauth:2.0:oob"
    }
}

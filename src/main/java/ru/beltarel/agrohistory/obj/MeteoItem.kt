/*
 * Describes one weather entry that kotlinx.serialization decodes from JSON with capitalized keys
 * such as "Temperature". @JvmField turns each property into a plain public field for Java callers.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The Temperature array must be present, while the low and high arrays may be null.
 */
@Serializable
data class MeteoItem(
    @SerialName("Icon") @JvmField var iconUrl: String,
    @SerialName("Precipitation") @JvmField var precipitation: Double,
    @SerialName("Temperature") @JvmField var temperature: DoubleArray,
    @SerialName("TemperatureLow") @JvmField var temperatureLow: DoubleArray?,
    @SerialName("TemperatureHigh") @JvmField var temperatureHigh: DoubleArray?,
    @SerialName("Time") @JvmField var time: String,
    @SerialName("WindSpeed") @JvmField var wind_speed: Double,
    @SerialName("Weather") @JvmField var weather: String,
                     ) {
}

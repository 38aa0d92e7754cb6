package ru.beltarel.agrohistory.obj

/**
 * Id and name of a gardening directory entry (disease, vermin, weed or damage), as the gardening
 * directory spinner lists them.
 */
interface GardeningDiseaseBase {
    val id: String
    val name: String
}

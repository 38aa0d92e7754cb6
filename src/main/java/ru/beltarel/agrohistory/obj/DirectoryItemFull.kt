package ru.beltarel.agrohistory.obj

import ru.beltarel.agrohistory.util.ImageInfo

/**
 * Обобщение для заболеваний, вредителей и сорняков
 * с полноценной информацией
 */
interface DirectoryItemFull {

    /**
     * полнотекстовое описание элемента
     */
    val itemName: String

    /**
     * идентификатор элемента
     */
    val itemId: String

    /**
     * реальные инструкции НРС для элемента
     */
    val itemInstructions: List<DiseaseFullInstruction>?

    /**
     * описание этого элемента
     */
    val params: List<Pair<Int, Any?>>

    /**
     * изображения, относящиеся к элементу
     */
    val itemPhotos: List<ImageInfo>

    /**
     * инструкции для НРС для данного элемента
     */
    fun getSpecificInstruction(cultureName: String, stageName: String, soilProtectionName: String) =
        itemInstructions?.find {
            // All three names must match exactly and case-sensitively, and the first match in list
            // order wins. Returns null when there are no instructions or no match. An instruction
            // with a null name can never match. Any triple picked from getInstructionsCultures,
            // getInstructionStages and getInstructionSoilProtections matches, because those lists
            // drop nulls.
            it.cropName == cultureName &&
                    it.vegetationPhaseName == stageName &&
                    it.soilProtectionName == soilProtectionName
        }

    /**
     * получим все варианты культур
     */
    fun getInstructionsCultures(): List<String>? =
        itemInstructions
            ?.mapNotNull { it.cropName }
            ?.distinct()
            ?.sorted()

    /**
     * получим все варианты стадий для культуры
     */
    fun getInstructionStages(cultureName: String): List<String>? =
        itemInstructions
            ?.filter { it.cropName == cultureName }
            ?.mapNotNull { it.vegetationPhaseName }
            ?.distinct()
            ?.sorted()

    /**
     * получим все варианты СР для культуры и стадии
     */
    fun getInstructionSoilProtections(cultureName: String, stageName: String): List<String>? =
        itemInstructions
            ?.filter { it.cropName == cultureName && it.vegetationPhaseName == stageName }
            ?.mapNotNull { it.soilProtectionName }
            ?.distinct()
            ?.sorted()

}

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
    fun getItemName(): String

    /**
     * идентификатор элемента
     */
    fun getItemId(): String

    /**
     * реальные инструкции НРС для элемента
     */
    fun getItemInstructions(): MutableList<DiseaseFullInstruction>?

    /**
     * описание этого элемента
     */
    fun getParams(): List<Pair<Int,Any>>

    /**
     * изображения, относящиеся к элементу
     */
    fun getItemPhotos(): MutableList<ImageInfo>

    /**
     * инструкции для НРС для данного элемента
     */
    fun getSpecificInstruction(cultureName: String, stageName: String, soilProtectionName: String) =
        getItemInstructions()?.find {
            // All three names must match exactly and case-sensitively, and the first match in list
            // order wins. Returns null when there are no instructions or no match. An instruction
            // with a null name can never match. Any triple picked from getInstructionsCultures,
            // getInstructionStages and getInstructionSoilProtections matches, because those lists
            // drop nulls.
            it.getCropName() == cultureName &&
                    it.getVegetationPhaseName() == stageName &&
                    it.getSoilProtectionName() == soilProtectionName
        }

    /**
     * получим все варианты культур
     */
    fun getInstructionsCultures(): List<String>? =
        getItemInstructions()
            ?.mapNotNull { it.getCropName() }
            ?.distinct()
            ?.sorted()

    /**
     * получим все варианты стадий для культуры
     */
    fun getInstructionStages(cultureName: String): List<String>? =
        getItemInstructions()
            ?.filter { it.getCropName() == cultureName }
            ?.mapNotNull { it.getVegetationPhaseName() }
            ?.distinct()
            ?.sorted()

    /**
     * получим все варианты СР для культуры и стадии
     */
    fun getInstructionSoilProtections(cultureName: String, stageName: String): List<String>? =
        getItemInstructions()
            ?.filter { it.getCropName() == cultureName && it.getVegetationPhaseName() == stageName }
            ?.mapNotNull { it.getSoilProtectionName() }
            ?.distinct()
            ?.sorted()

}

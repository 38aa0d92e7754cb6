package ru.beltarel.agrohistory.obj

import android.util.Log
import ru.beltarel.agrohistory.db.AppDb

abstract class ResourceItem: Any() {

    abstract val resourceId: String
    abstract val resourceName: CharSequence?
    abstract val resourceCode1C: String?

    // Function forms that callers use beside the properties
    @JvmName("resourceIdFun") fun getResourceId(): String = resourceId
    @JvmName("resourceNameFun") fun getResourceName(): CharSequence? = resourceName
    @JvmName("resourceCode1CFun") fun getResourceCode1C(): String? = resourceCode1C

    companion object {
        /** При получении и сохранении всех типов TMC проверяется есть ли среди новых объектов TMC такой
         *  же TMC который ранее был сохранен локально (т.е. на гаджете). Если совпадение по `Code1C` найдено,
         *  то ранее сохраненый TMC удаляется и его Id в записях Комбинации Хронологии так же заменяется
         *  на новый Id. */
        fun replaceResourcesWithTheSameCode1C(
            locallySavedResources: List<ResourceItem>,
            newlyArrivedResources: List<ResourceItem>
        ) {
            locallySavedResources.forEach { local ->
                val existingResource = newlyArrivedResources.find {
                    val code1C = local.getResourceCode1C()
                    // A null or empty Code1C never matches, so uncoded resources are never
                    // replaced. Equal ids mean the same record, not a duplicate.
                    !code1C.isNullOrEmpty() && code1C == it.getResourceCode1C()
                            && local.getResourceId() != it.getResourceId()
                }
                existingResource?.let {
                    // References are repointed to the new id before the local row is deleted, so
                    // consignment items and combinations keep a resource.
                    AppDb.getInstance().DAO().replaceConsignmentsItemResourceId(
                        local.getResourceId(),
                        existingResource.getResourceId()
                    )
                    AppDb.getInstance().DAO().replaceCombinationResourceId(
                        local.getResourceId(),
                        existingResource.getResourceId()
                    )
                    // Subclasses other than these three are relinked but not deleted, since this
                    // when has no else branch.
                    when (local) {
                        is Seed         -> AppDb.getInstance().DAO().deleteSeed(local)
                        is Fertilizer   -> AppDb.getInstance().DAO().deleteFertilizer(local)
                        is SoilProtection -> AppDb.getInstance().DAO().deleteSoilProtection(local)
                    }
                    Log.w("ResourceItem",
                        "Existing resource ${local.getResourceName()} has been replaced due to the same Code1C")
                }
            }
        }
    }
}

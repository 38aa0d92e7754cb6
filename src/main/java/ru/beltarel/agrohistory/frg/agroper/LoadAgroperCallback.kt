/*
 * Handles the result of loading an agroper. A loaded agroper is stored in the view model, and its
 * fields are copied into the editable state. The callback it wraps always receives the result
 * afterwards, even when the result is null.
 */
package ru.beltarel.agrohistory.frg.agroper

import ru.beltarel.agrohistory.obj.Agroper

internal class LoadAgroperCallback(
  private val onLoaded: (Agroper?) -> Unit,
  private val model: AgroperCardFragment.AgroperCardFragmentViewModel
) : (Agroper?) -> Unit {
  override fun invoke(agroper: Agroper?) {
    if (agroper != null) {
      model.agroper = agroper
      // The agroper's values are copied into the editable state only once, except in mode 1
      if (!model.paramsCopiedFromAgroper || model.mode == 1) {
        model.dateStart = agroper.dateStart
        model.dateEnd = agroper.dateEnd
        model.selectedSubtypeId = agroper.subtypeId
        model.selectedGroupId = agroper.groupId
        val comment = agroper.comment
        // A missing comment is stored as an empty string, so the comment value in the model is
        // never null.
        model.comment = comment ?: ""
        model.status = agroper.statusId
        model.approvalStatus = agroper.approvalStatus
        model.paramsCopiedFromAgroper = true
        model.unscheduled = agroper.unscheduled
      }
    }
    this.onLoaded.invoke(agroper)
  }
}

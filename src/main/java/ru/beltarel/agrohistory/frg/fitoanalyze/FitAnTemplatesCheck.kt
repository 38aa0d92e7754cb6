/*
 * True when the count query finds any template for the current user's allowed template types,
 * which are passed as one string joined with ", ".
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb

internal object FitAnTemplatesCheck : () -> Boolean {
    override fun invoke() =
        AppDb.getInstance().DAO().countFitanTemplates(
            AgrohistoryApp.currentUser.allowedTemplateTypes.joinToString()
        ) > 0
}

/*
 * Forwards load progress to MapProgress on the main thread, skipping updates smaller than about
 * one hundredth of the total.
 */
package ru.beltarel.agrohistory.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import ru.beltarel.agrohistory.obj.MapProgress

//класс для события прогресс заполнения
internal class loadCallback : U.OnProgressCallback {
    var max = 0
    var previousValue = 0
    override fun total(total: Int) {
        max = total
        MapProgress.setMax(total)
    }

    override fun progress(percents: Int): Boolean {
             // With max 500, only jumps of more than 5 past the last posted value are sent.
             if (percents - previousValue > max/100) {
            MainScope().launch(Dispatchers.Main) {
                MapProgress.progress(percents)
            }
            previousValue = percents
        }

        return false
    }

}

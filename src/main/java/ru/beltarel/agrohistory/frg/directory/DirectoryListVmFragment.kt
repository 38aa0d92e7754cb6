package ru.beltarel.agrohistory.frg.directory

import androidx.fragment.app.Fragment

/**
 * Провайдер [DirectoryListFragment], используемый для inline viewModels во фрагменте.
 */
internal class DirectoryListVmFragment(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        // Always hands back the same fragment given at construction.
        return fragment
    }

}

/*
 * Keeps two composable icon lambdas as fields of one object, so every access returns the same
 * lambda instance instead of creating a new one.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import ru.beltarel.agrohistory.R

/**
 * Both lambdas call painterResource, so they can only run inside a composition.
 */
object `ComposableSingletons$DirectoryListFragmentKt` {

    // White map icon
    internal val lambda_1: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.ic_baseline_map_24px), contentDescription = "", tint = Color.White)
    }

    // White "add" icon
    internal val lambda_2: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.ic_add_white_24px), contentDescription = "", tint = Color.White)
    }
}

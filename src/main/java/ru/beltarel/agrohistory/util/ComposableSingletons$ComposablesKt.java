/*
 * Supplies the two shared content lambdas for dropdown menu items: one shows the edit label and
 * one the delete label, each as dark-coloured text from string resources. Each static field wraps
 * its body method in a composable lambda with a fixed integer key. Its invoke casts the arguments
 * and unboxes the change flags before delegating to the body. The body checks the receiver, skips
 * when the composer permits, and otherwise emits the Text, adding trace events only while tracing
 * is on.
 */
package ru.beltarel.agrohistory.util;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.res.ColorResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import ru.beltarel.agrohistory.R;

public final class ComposableSingletons$ComposablesKt {
    /**
     * This is the sole instance, because the constructor below is private. The getters are
     * instance methods and are reached through it.
     */
    public static final ComposableSingletons$ComposablesKt INSTANCE = new ComposableSingletons$ComposablesKt();

    /**
     * The same integer key is passed to traceEventStart in the body method.
     */
    public static Function3<RowScope, Composer, Integer, Unit> lambda_1 = (Function3) ComposableLambdaKt.composableLambdaInstance(-911290094, false, new Function3() {
        @Override
        public Object invoke(Object obj, Object obj2, Object obj3) {
            // The third argument arrives boxed as a Number and is unboxed to the int change flags.
            return ComposableSingletons$ComposablesKt.lambda_1$lambda$1((RowScope) obj, (Composer) obj2, ((Number) obj3).intValue());
        }
    });

    public static Function3<RowScope, Composer, Integer, Unit> lambda_2 = (Function3) ComposableLambdaKt.composableLambdaInstance(1761694857, false, new Function3() {
        @Override
        public Object invoke(Object obj, Object obj2, Object obj3) {
            return ComposableSingletons$ComposablesKt.lambda_2$lambda$3((RowScope) obj, (Composer) obj2, ((Number) obj3).intValue());
        }
    });

    private ComposableSingletons$ComposablesKt() {
    }

    /**
     * Returns the current value of the public static field, which is assigned once when the class
     * initialises.
     */
    public final Function3<RowScope, Composer, Integer, Unit> getLambda_1$app_1_5_4_126_apkRelease() {
        return lambda_1;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_2$app_1_5_4_126_apkRelease() {
        return lambda_2;
    }

    // Text of the "edit" dropdown menu item
    public static final Unit lambda_1$lambda$1(RowScope $this$DropdownMenuItem, Composer $composer, int $changed) {
        // Throws, naming the parameter, if the row scope is null.
        Intrinsics.checkNotNullParameter($this$DropdownMenuItem, "$this$DropdownMenuItem");
        // Skip when the inputs are unchanged and the composer allows skipping
        if (($changed & 0x51) == 16 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-911290094, $changed, -1, "ru.beltarel.agrohistory.util.ComposableSingletons$ComposablesKt.lambda-1.<anonymous> (Composables.kt:504)");
            }
            // Both the label string and the textColorDark colour are resolved through the composer
            // at composition time.
            TextKt.Text__4IGK_g(StringResources_androidKt.stringResource(R.string.action_edit, $composer, 0), null,
                    ColorResources_androidKt.colorResource(R.color.textColorDark, $composer, 0),
                    0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131066);
            // Tracing is checked again rather than remembered, so the end event is emitted only if
            // tracing is on at this point.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    // Text of the "delete" dropdown menu item
    public static final Unit lambda_2$lambda$3(RowScope $this$DropdownMenuItem, Composer $composer, int $changed) {
        Intrinsics.checkNotNullParameter($this$DropdownMenuItem, "$this$DropdownMenuItem");
        // Skip when the inputs are unchanged and the composer allows skipping
        if (($changed & 0x51) == 16 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1761694857, $changed, -1, "ru.beltarel.agrohistory.util.ComposableSingletons$ComposablesKt.lambda-2.<anonymous> (Composables.kt:509)");
            }
            // This is the same as the edit item except that it uses the delete string resource.
            TextKt.Text__4IGK_g(StringResources_androidKt.stringResource(R.string.action_delete, $composer, 0), null,
                    ColorResources_androidKt.colorResource(R.color.textColorDark, $composer, 0),
                    0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131066);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}

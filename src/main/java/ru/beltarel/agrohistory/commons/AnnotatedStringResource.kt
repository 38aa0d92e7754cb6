/*
 * Converts HTML held in string resources into styled text for Views and for Compose. Format
 * arguments go into the raw string first, then HtmlCompat parses the result into spans.
 * spannableStringToAnnotatedString maps the colour, bold, italic and underline spans onto a
 * Compose AnnotatedString, and every Compose entry point goes through that mapping.
 */
package ru.beltarel.agrohistory.commons

import android.content.res.Resources
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import androidx.annotation.StringRes
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.core.text.HtmlCompat

/**
 * The string resource holds HTML as text (e.g. &lt;font color="#%3$s"&gt;): the arguments are formatted into it,
 * then the HTML becomes spans.
 */
fun Resources.getText(@StringRes id: Int, vararg formatArgs: Any?): CharSequence =
    HtmlCompat.fromHtml(getString(id, *formatArgs), HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * [compact] separates block-level elements by one line break instead of two.
 */
@Composable
fun annotatedStringResource(@StringRes id: Int, compact: Boolean, vararg formatArgs: Any?): AnnotatedString =
    HtmlCompat.fromHtml(
        LocalContext.current.resources.getString(id, *formatArgs),
        if (compact) HtmlCompat.FROM_HTML_MODE_COMPACT else HtmlCompat.FROM_HTML_MODE_LEGACY
    ).spannableStringToAnnotatedString()

/**
 * Without its own JVM name, this function and the extension below would both compile to
 * spannableStringToAnnotatedString(CharSequence) and clash.
 */
@JvmName("spannableTextToAnnotatedString")
fun spannableStringToAnnotatedString(text: CharSequence): AnnotatedString = text.spannableStringToAnnotatedString()

/** Colour, bold, italic and underline spans become span styles; other spans are dropped. */
fun CharSequence.spannableStringToAnnotatedString(): AnnotatedString = buildAnnotatedString {
    // Inside buildAnnotatedString, this is the builder, so the receiver text needs the label.
    val text = this@spannableStringToAnnotatedString
    // The builder starts empty, so the span offsets of the source text apply to it unchanged.
    append(text.toString())
    if (text !is Spanned) return@buildAnnotatedString
    // Asking for Any returns every span; kinds not matched below yield null and are skipped.
    text.getSpans(0, text.length, Any::class.java).forEach { span ->
        val style = when (span) {
            is ForegroundColorSpan -> SpanStyle(color = Color(span.foregroundColor))
            is UnderlineSpan -> SpanStyle(textDecoration = TextDecoration.Underline)
            is StyleSpan -> when (span.style) {
                Typeface.BOLD -> SpanStyle(fontWeight = FontWeight.Bold)
                Typeface.ITALIC -> SpanStyle(fontStyle = FontStyle.Italic)
                // Nested <b><i>x</i></b> gives two spans, BOLD and ITALIC, which are added
                // separately; BOLD_ITALIC covers a single span that carries both.
                Typeface.BOLD_ITALIC -> SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic)
                else -> null
            }
            else -> null
        }
        if (style != null) addStyle(style, text.getSpanStart(span), text.getSpanEnd(span))
    }
}

@Composable
fun HtmlText(text: String, fontSize: TextUnit, modifier: Modifier = Modifier) {
    // Even plain text is parsed as HTML, so "a &amp; b" shows as "a & b".
    Text(
        text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).spannableStringToAnnotatedString(),
        fontSize = fontSize,
        modifier = modifier
    )
}

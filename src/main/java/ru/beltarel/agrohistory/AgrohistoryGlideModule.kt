package ru.beltarel.agrohistory

import android.content.Context
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import com.caverock.androidsvg.SVG
import ru.beltarel.agrohistory.util.SvgDecoder
import ru.beltarel.agrohistory.util.SvgDrawableTranscoder
import java.io.InputStream

/**
 * The app's Glide module: Glide's annotation processor generates GlideApp from it. It registers
 * the SVG loading that the forecast icons use (GlideApp.with(..).`as`(PictureDrawable::class.java)).
 */
@GlideModule
class AgrohistoryGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgDecoder())
    }
}

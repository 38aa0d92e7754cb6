/*
 * Decodes SVG streams for Glide with AndroidSVG and turns parse errors into IOException, the
 * failure a ResourceDecoder declares.
 */
package ru.beltarel.agrohistory.util

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

/** Reads an SVG from a stream, for SvgDrawableTranscoder (registered in AgrohistoryGlideModule). */
class SvgDecoder : ResourceDecoder<InputStream, SVG> {
    /**
     * Accepts every stream, so only the registration decides which sources reach this decoder.
     */
    override fun handles(source: InputStream, options: Options): Boolean = true

    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<SVG> {
        try {
            // width and height are ignored, and the SVG keeps its own size.
            return SimpleResource(SVG.getFromInputStream(source))
        } catch (e: SVGParseException) {
            throw IOException("Cannot load SVG from stream", e)
        }
    }
}

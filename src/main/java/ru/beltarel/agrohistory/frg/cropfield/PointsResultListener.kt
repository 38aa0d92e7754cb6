/*
 * Handles a fragment result carrying drawn outline points and a comment: with at least three
 * points and a Cropfield loaded, it replaces the field's shape, saves it through the DAO, notifies
 * the user, and refreshes the cached field and the map layer.
 */
package ru.beltarel.agrohistory.frg.cropfield

import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import com.google.android.gms.maps.model.LatLng
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GeoCoord

internal class PointsResultListener(private val fragment: CropfieldCardFragment) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, bundle: Bundle) {
        val points = bundle.getParcelableArrayList<Parcelable>("points")
        val comment = bundle.getString("comment")
        // A missing points list makes the whole handler do nothing, and the comment is then
        // ignored too.
        points?.apply {
            // Fewer than three points cannot form a polygon
            if (this.size < 3) {
                Toast.makeText(fragment.context, R.string.area_not_polygon, Toast.LENGTH_LONG).show()
            } else {
                if (fragment.fieldObj is Cropfield) {
                    val cropfield = fragment.fieldObj as Cropfield
                    @Suppress("UNCHECKED_CAST")
                    cropfield.setShape(arrayListOf(this as ArrayList<GeoCoord>))
                    cropfield.syncStatus = 2
                    cropfield.comment = comment
                    val dao = AppDb.getInstance().DAO()
                    dao.upsertCropfield(cropfield)
                    Toast.makeText(fragment.ma ?: fragment.activity, AgrohistoryApp.getStringRes(R.string.cropfield_changed), Toast.LENGTH_LONG).show()
                    // Cache and map are refreshed only after the upsert, so they pick up the saved
                    // shape.
                    AgrohistoryApp.objectsCache.reloadSingleCropfield(cropfield)
                    AgrohistoryApp.mapManager.invalidateCropfields()
                }
            }
        }
    }
}

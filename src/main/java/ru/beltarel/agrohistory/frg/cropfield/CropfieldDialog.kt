/*
 * Shows a short summary dialog for one field, whose id comes from fieldId and is kept across
 * recreation in the saved state. In gardening mode it binds a section loaded by that id. Otherwise
 * it binds the cropfield, and each time the cropfield loads it starts three count queries (fitans,
 * agropers and write-offs for the current year) and writes the first result of each into its text
 * view. The open-card button closes the dialog and passes the same id to CropfieldCardFragment. In
 * landscape, a layout listener that runs once raises the root's minimum height so the scroll
 * content fits inside the visible window.
 */
package ru.beltarel.agrohistory.frg.cropfield

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.CropfieldDialogBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.util.toMutableLiveData
import java.util.UUID
import kotlin.math.min

class CropfieldDialog : DialogFragment() {
    private var _binding: CropfieldDialogBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any use outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Every load in onCreateView uses this id, so it must be assigned before the view is created;
     * the all-zero UUID string is only the unassigned default.
     */
    var fieldId = UUID(0,0).toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AlertDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // After recreation the saved id replaces whatever the new instance holds; if the key is
        // missing, the id falls back to the all-zero UUID string.
        if (savedInstanceState!=null)
            fieldId = savedInstanceState.getString("fieldId") ?: UUID(0,0).toString()

        _binding = CropfieldDialogBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this

        binding.mode = if (AgrohistoryApp.isGardening()) 1 else 0

        if (AgrohistoryApp.isGardening()) {
            val section = AppDb.getInstance().DAO().loadGardeningSectionAsync(fieldId)
            binding.section = section.toMutableLiveData()
        } else {
            val cropfield =
                AppDb.getInstance().DAO().loadCropfieldWithStyleSimpleAsync(fieldId)
            binding.cropfield = cropfield.toMutableLiveData()
            // In cropfield mode the crop-name row is taken out of the info grid.
            binding.cropfieldInfo.gridCrop.removeView(binding.cropfieldInfo.layoutCropName.root)

            //Обработчик на перезапуск LiveData по cropfieldId
            cropfield.observe(this) {
                if (it==null) return@observe
                val fitansCountLive = AppDb.getInstance().DAO()
                    .countFitansForFeatureAsync(it.featureId,
                        if (Fitoanalyze.accessOnlyMine()) AgrohistoryApp.currentUser.userId else null)
                fitansCountLive.observe(this@CropfieldDialog, object : Observer<Int> {
                    override fun onChanged(value: Int) {
                        binding.txtCropfieldFitanCount.text = AgrohistoryApp.getStringRes(
                            R.string.cropfield_fitan_count,value
                        )
                        // The observer removes itself after the first value, so the text shows a
                        // one-time count and later database changes do not update it.
                        fitansCountLive.removeObserver(this)
                    }
                })
                val agroperCountLive = AppDb.getInstance().DAO()
                    .countAgropersForCropfieldAsync(it.cropfieldId)
                agroperCountLive.observe(this@CropfieldDialog, object : Observer<Int> {
                    override fun onChanged(value: Int) {
                        binding.txtCropfieldAgroperCount.text = AgrohistoryApp.getStringRes(
                            R.string.cropfield_agroper_count,value)
                        agroperCountLive.removeObserver(this)
                    }
                })
                val writeoffCountLive = AppDb.getInstance().DAO()
                    .countWriteoffForFeatureAsync(AgrohistoryApp.currentUser.currentYear,it.featureId)
                writeoffCountLive.observe(this@CropfieldDialog, object : Observer<Int> {
                    override fun onChanged(value: Int) {
                        binding.txtCropfieldWriteoffCount.text = AgrohistoryApp.getStringRes(
                            R.string.cropfield_writeoff_count,value)
                        writeoffCountLive.removeObserver(this)
                    }
                })
            }
        }

        // The dialog is dismissed before the card fragment is shown, and the map manager's current
        // state is passed along.
        binding.butOpenCard.setOnClickListener {
            dismiss()
            val fragment = CropfieldCardFragment.newInstance(fieldId)
            AgrohistoryApp.mainActivity?.setCurrentFragment(
                fragment, true, AgrohistoryApp.mapManager.getState()
            )
        }

        // In landscape, stretch the dialog so the scroll content fits, limited by the visible window height
        if (AgrohistoryApp.isLandscape())
        // The listener removes itself on the first global layout, so the sizing runs once.
        // Example: scroll view 500 px with 20 px padding leaves 480; content 700 gives delta 220;
        // root 600 asks for 820; visible frame 900 minus decor padding 40 and scroll padding 20
        // caps it at 840; minHeight becomes 820.
        dialog?.window?.decorView?.apply {
            val view = this
            view.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    val scrollView = view.findViewById<FrameLayout>(R.id.scrollView2)
                    val padding = scrollView.paddingBottom + scrollView.paddingTop
                    val scrollViewHeight = scrollView.height - padding
                    val content = scrollView.getChildAt(0)
                    if (content.height>scrollViewHeight) {
                        val rect = Rect()
                        view.getWindowVisibleDisplayFrame(rect)
                        val paddingWin = view.paddingBottom + view.paddingTop
                        val maxDialogHeight = (rect.height()- paddingWin
                                - padding)
                        val delta = content.height - scrollViewHeight
                        val newDialogHeight = binding.root.height + delta
                        (getView() as? ConstraintLayout)?.minHeight = min(maxDialogHeight,newDialogHeight)
                    }
                }
            })
        }

        return binding.root
    }

    /**
     * The id is saved here so that onCreateView can restore it after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("fieldId",fieldId)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Tapping outside the dialog or pressing back dismisses it.
        dialog.setCanceledOnTouchOutside(true)
        isCancelable = true
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so that the destroyed view hierarchy is not kept alive.
        _binding = null
    }
}

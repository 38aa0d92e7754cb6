/*
 * Runs a one-shot QR scan on the back camera and passes the text on. The camera provider is
 * fetched asynchronously; once ready it binds a preview to the layout and an analyzer to the
 * view's lifecycle. The analyzer reports each read through scanningResultListener, where the
 * resultSent flag lets only the first read through to the activity-scoped view model's listener.
 * The view binding and the camera handle live only from onCreateView to onDestroyView. The
 * provider callback checks the binding first, because it can arrive after the view is gone.
 */
package ru.beltarel.agrohistory.frg.inventory

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.databinding.FragmentQrScannerBinding
import ru.beltarel.agrohistory.frg.inventory.qrscanner.MLKitBarcodeAnalyzer

/**
 * Camera screen that reads one QR code: CameraX shows the preview and hands the frames to
 * MLKitBarcodeAnalyzer. The first code read goes to the listener set on the activity-scoped
 * QrScannerViewModel, then the screen closes. The callers check the camera permission.
 */
class QrScannerFragment : Fragment() {

    /**
     * Implemented by the screen that opens the scanner; it is called at most once per scanner
     * instance.
     */
    interface QrResultListener {
        fun onQrScanned(qrContent: String)
    }

    /**
     * The analyzer reports here, possibly once per analysed frame for the same code.
     */
    interface ScanningResultListener {
        fun onScanned(result: String)
    }

    /**
     * Activity-scoped, so the listener set by the screen that opened the scanner outlives that
     * screen's view.
     */
    class QrScannerViewModel : ViewModel() {
        /**
         * The setter gets another JVM name because the generated setQrResultListener would clash
         * with the explicit method below, which has the same JVM signature.
         */
        var qrResultListener: QrResultListener? = null
            @JvmName("putQrResultListener") set

        fun setQrResultListener(listener: QrResultListener) {
            qrResultListener = listener
        }
    }

    /**
     * Set only between onCreateView and onDestroyView; binding throws a NullPointerException
     * outside that span.
     */
    private var _binding: FragmentQrScannerBinding? = null
    private val binding get() = _binding!!
    private val qrScannerViewModel: QrScannerViewModel by activityViewModels()
    /**
     * Stays null until the camera is bound, or if binding fails, so the torch button then does
     * nothing.
     */
    private var camera: Camera? = null
    private var resultSent = false

    // Frames analysed before the screen has closed may read the code again; only the first counts.
    val scanningResultListener = object : ScanningResultListener {
        override fun onScanned(result: String) {
            if (resultSent) return
            resultSent = true
            qrScannerViewModel.qrResultListener?.onQrScanned(result)
            AgrohistoryApp.getMainActivity()?.onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentQrScannerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ivFlashControl.setOnClickListener {
            // If torchState has no value yet, it is not ON, so a tap turns the torch on.
            camera?.let { it.cameraControl.enableTorch(it.cameraInfo.torchState.value != TorchState.ON) }
        }
        // The same main-thread executor runs the provider callback and the analyzer, so frames are
        // analysed on the UI thread.
        val mainExecutor = ContextCompat.getMainExecutor(requireContext())
        val providerFuture = ProcessCameraProvider.getInstance(requireContext())
        providerFuture.addListener({
            // The future can complete after the view was destroyed; reading binding then would
            // throw.
            if (_binding == null) return@addListener
            try {
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(binding.cameraPreview.surfaceProvider)
                val analysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
                analysis.setAnalyzer(mainExecutor, MLKitBarcodeAnalyzer(scanningResultListener))
                // The listener runs only after the future completes, so get() returns at once or
                // throws into the catch below.
                val provider = providerFuture.get()
                // The provider is process-wide; any use cases still bound, for example from an
                // earlier scanner view, are dropped before binding.
                provider.unbindAll()
                // Tied to the view's lifecycle, so the camera stops when the view is destroyed.
                camera = provider.bindToLifecycle(viewLifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
            } catch (e: Exception) {
                Log.e("qrscanner", "Camera not started", e)
            }
        }, mainExecutor)
    }

    override fun onDestroyView() {
        camera = null
        _binding = null
        super.onDestroyView()
    }
}

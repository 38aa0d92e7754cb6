/*
 * Passes CameraX frames to ML Kit barcode scanning and reports the raw value of the first detected
 * barcode to the listener. Only one frame is scanned at a time. isScanning is set before the
 * asynchronous process call and cleared in both the success and failure callbacks. Frames that
 * arrive meanwhile, or that carry no image, are closed immediately.
 */
package ru.beltarel.agrohistory.frg.inventory.qrscanner

import android.annotation.SuppressLint
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import ru.beltarel.agrohistory.frg.inventory.QrScannerFragment

class MLKitBarcodeAnalyzer(
    private val listener: QrScannerFragment.ScanningResultListener
) : ImageAnalysis.Analyzer {

    /**
     * Guards against overlapping scans; frames received while true are dropped.
     */
    private var isScanning = false

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image

        if (mediaImage != null && !isScanning) {
            val image =
                InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            val scanner = BarcodeScanning.getClient()

            isScanning = true

            scanner.process(image)
                .addOnSuccessListener { barcodeList ->
                    (barcodeList.firstOrNull()?.rawValue)?.let {
                        Log.i("qrscanner", "$it scanned")
                        listener.onScanned(it)
                    }
                    isScanning = false
                    // Closed only after processing ends, because the InputImage wraps this frame's
                    // image.
                    imageProxy.close()
                }
                .addOnFailureListener {
                    isScanning = false
                    imageProxy.close()
                }
        } else {
            imageProxy.close()
        }
    }
}

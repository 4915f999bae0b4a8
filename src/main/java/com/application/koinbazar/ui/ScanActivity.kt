/*
 * Scans a DATA_MATRIX or QR code from the camera preview and returns the first decoded value to
 * the caller as the "barcode" extra with RESULT_OK. onCreate asks for the camera permission when
 * needed, builds one BarcodeDetector and a CameraSource feeding it, and starts the source only
 * once the preview surface exists and the permission is held. The cameraSource field is shared by
 * the surface callback, the permission result and the lens switch button. Each of these releases
 * it and sets it to null before replacing it, and surfaceCreated rebuilds it if it is null.
 */
package com.application.koinbazar.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.application.koinbazar.R
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import java.io.IOException

/* ScanActivity Class */

class ScanActivity : AppCompatActivity() {
    private val TAG = "ScanActivity"
    var barcodeDetector: BarcodeDetector? = null
    var cameraSource: CameraSource? = null
    /**
     * Request code passed to askForPermission and matched again in onRequestPermissionsResult.
     */
    private val CAMERA: Int = 5
    /**
     * Passed to setFacing; the switch button flips it between 0 and 1 and rebuilds the source.
     */
    var cameraid = 0

    /* onCreate Function */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_scan)

        // Check SDK Version
        if (Build.VERSION.SDK_INT >= 23) {
            // CHECK Camera PERMISSION
            if (ContextCompat.checkSelfPermission(this@ScanActivity, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous. If surfaceCreated runs before the user answers, it
                // returns early, and onRequestPermissionsResult starts the camera instead.
                askForPermission(Manifest.permission.CAMERA, CAMERA)
            }
        }
        findViewById<SurfaceView>(R.id.cameraView).setZOrderMediaOverlay(true)
        barcodeDetector = BarcodeDetector.Builder(this@ScanActivity)
                .setBarcodeFormats(Barcode.DATA_MATRIX or
                        Barcode.QR_CODE)
                .build()
        barcodeDetector!!.isOperational
        // On a fresh activity cameraSource is still null, so the else branch builds the first
        // source.
        if (cameraSource != null) {
            cameraSource!!.release()
            cameraSource = null
        } else {
            // cameraid starts at 0, the back camera.
            cameraSource = newCameraSource()
        }
        findViewById<SurfaceView>(R.id.cameraView).getHolder().addCallback(object : SurfaceHolder.Callback {
            // Starting needs a ready surface, so the camera starts here rather than in onCreate; a
            // source released by surfaceDestroyed is rebuilt for the current cameraid.
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                if (ActivityCompat.checkSelfPermission(this@ScanActivity,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
                if (cameraSource == null) {
                    cameraSource = newCameraSource()
                }
                try {
                    cameraSource!!.start(findViewById<SurfaceView>(R.id.cameraView).getHolder())
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, i1: Int, i2: Int) {}

            // Releasing and nulling the source here lets the next surfaceCreated build a fresh
            // one.
            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                if (cameraSource != null) {
                    cameraSource!!.release()
                    cameraSource = null
                }
            }
        })
        barcodeDetector!!.setProcessor(object : Detector.Processor<Barcode?> {
            override fun release() {}
            // When at least one code is detected, the first entry's displayValue is returned and
            // the activity finishes; frames with no codes are ignored.
            override fun receiveDetections(detections: Detector.Detections<Barcode?>) {
                val barcodes: SparseArray<Barcode?> = detections.getDetectedItems()
                if (barcodes.size() != 0) {
                    val intent: Intent = Intent()
                    intent.putExtra("barcode", barcodes.valueAt(0)?.displayValue)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
        // Lens switch: releases the running source, flips cameraid (0 to 1, or 1 to 0), builds a
        // source for the new lens and starts it on the existing surface. Without the permission it
        // stops after rebuilding.
        findViewById<ImageView>(R.id.frontback_camera).setOnClickListener {
            if (cameraSource != null) {
                cameraSource!!.release()
                cameraSource = null
            }
            if (cameraid == 0) {
                cameraid = 1
                cameraSource = newCameraSource()
            } else if (cameraid == 1) {
                cameraid = 0
                cameraSource = newCameraSource()
            }
            try {
                if (ActivityCompat.checkSelfPermission(this@ScanActivity,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    return@setOnClickListener
                }
                cameraSource!!.start(findViewById<SurfaceView>(R.id.cameraView).getHolder())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /** A camera source on the lens cameraid names, as every start and switch builds it. */
    private fun newCameraSource(): CameraSource = CameraSource.Builder(this@ScanActivity, barcodeDetector)
            .setFacing(cameraid)
            .setRequestedFps(24.0f)
            .setAutoFocusEnabled(true)
            .setRequestedPreviewSize(1920, 1024)
            .build()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Starts the camera only when the CAMERA request was granted and the preview surface is
        // already valid. If the surface is not ready yet, surfaceCreated starts it later, and the
        // safe call skips the start when the source has been released.
        if (requestCode == CAMERA && grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val holder = findViewById<SurfaceView>(R.id.cameraView).getHolder()
            if (holder.surface != null && holder.surface.isValid) {
                try {
                    cameraSource?.start(holder)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /* Request a runtime permission if it is not granted yet */
    private fun askForPermission(permission: String, requestCode: Int?) {
        // Does nothing when the permission is already granted; otherwise it requests it under the
        // given code, which must be non-null.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode!!)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode!!)
            }
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            // The toolbar home button closes the screen, and super still receives the item
            // afterwards.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}

package com.quaranix.giggling.page.my

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.widget.TextView

import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click

import kotlinx.android.synthetic.main.activity_capture.*

/**
 * Scans a QR code and hands its text back as extra "qr_scan_result" with RESULT_OK (MyFragment
 * asks with request 11002 and reads a user id out of ErWeiMaActivity's payload itself).
 *
 * The pictures come from a FrameSource: the camera preview where there is a camera and the CAMERA
 * permission, looked at a few times a second; otherwise, or after "相册", one picture from the
 * gallery. An "image_path" extra names a picture file to scan at once (the stand-in for the camera
 * where there is none).
 */
class CaptureActivity : BaseActivity(), SurfaceHolder.Callback {

    private var source: FrameSource? = null
    private var surfaceReady = false
    private var done = false

    private val scanHandler = Handler(Looper.getMainLooper())
    private val scanTask = object : Runnable {
        override fun run() {
            if (!scanOnce()) scanHandler.postDelayed(this, SCAN_MILLIS)
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_capture
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.capture_title)
        val album = findViewById<TextView>(R.id.rightTitle)
        album.text = getString(R.string.capture_album)
        album.click { pickImage() }
        capture_preview.holder.addCallback(this)

        val path = intent.getStringExtra(EXTRA_IMAGE_PATH)
        if (!path.isNullOrEmpty()) {
            scanStill(BitmapFrameSource.fromFile(path))
        }
    }

    override fun onResume() {
        super.onResume()
        if (done || source != null) return
        val camera = CameraFrameSource.open(this)
        if (camera == null) {
            capture_hint.text = getString(R.string.capture_no_camera)
            return
        }
        source = camera
        if (surfaceReady) camera.attach(capture_preview.holder)
        scanHandler.postDelayed(scanTask, SCAN_MILLIS)
    }

    override fun onPause() {
        super.onPause()
        stopSource()
    }

    override fun onDestroy() {
        stopSource()
        super.onDestroy()
    }

    private fun stopSource() {
        scanHandler.removeCallbacks(scanTask)
        source?.release()
        source = null
    }

    /** Looks at the source's newest frame; true once a code was found (and returned). */
    private fun scanOnce(): Boolean {
        val frame = source?.nextFrame() ?: return false
        val text = QrDecoder.decode(frame) ?: return false
        deliver(text)
        return true
    }

    /** A still picture is looked at once, in place of the camera. */
    private fun scanStill(still: FrameSource) {
        stopSource()
        val frame = still.nextFrame()
        val text = frame?.let { QrDecoder.decode(it) }
        if (text != null) {
            deliver(text)
        } else {
            ToastUtil.showToast(this, getString(R.string.capture_not_found))
        }
    }

    private fun deliver(text: String) {
        done = true
        stopSource()
        setResult(Activity.RESULT_OK, Intent().putExtra("qr_scan_result", text))
        finish()
    }

    private fun pickImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        startActivityForResult(intent, PICK_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            val uri = data?.data ?: return
            scanStill(BitmapFrameSource.fromUri(this, uri))
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        (source as? CameraFrameSource)?.attach(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
    }

    companion object {
        /** A picture file to scan instead of the camera. */
        const val EXTRA_IMAGE_PATH = "image_path"
        const val PICK_IMAGE = 11003
        const val SCAN_MILLIS = 300L
    }
}

/*
 * Robolectric tests for what QRScannerActivity does with a read code. A known username must finish
 * the scanner with a toast naming the verified user, and any other text must be refused. A code
 * read after the session has ended must raise a warning, then open LoginActivity and clear the
 * stored user. The helpers give the QR view the camera it needs, feed text to onQRCodeRead as the
 * library would, and read the custom toast's texts.
 */
package com.galrelix.bigo.qr

import android.hardware.Camera
import backend.Backend
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import testsupport.AppDriver

@RunWith(RobolectricTestRunner::class)
class QRScannerActivityTest {

    private fun scanner(): QRScannerActivity {
        // the device has a back camera, which the QR view asks for before it builds
        shadowOf(AppDriver.context.packageManager).setSystemFeature("android.hardware.camera", true)
        // Registers camera 0 as back-facing, so the back camera the QR view asks for exists.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        return Robolectric.buildActivity(QRScannerActivity::class.java).setup().get()
    }

    /** Hands [text] to the scanner's read callback, as the QR library does, and returns the toast's text. */
    private fun scan(text: String): List<String> {
        val qr = scanner()
        qr.onQRCodeRead(text, null)
        // The scanner finishes only after the reply is handled, so the toast exists once this wait
        // ends.
        AppDriver.waitUntil { qr.isFinishing }
        // The toast has a custom view, so its TextView texts are collected rather than a plain
        // message.
        return AppDriver.texts(ShadowToast.getLatestToast().view!!)
    }

    @Test
    fun scannedUserIsVerifiedAndUnknownTextRefused() {
        AppDriver.login()
        // A known username comes back as the user's name followed by the username in brackets.
        assertEquals(listOf("Verified: Admin (admin)"), scan(Backend.ADMIN_USERNAME))
        assertEquals(listOf("Unknown QR code"), scan("somebody-else"))
    }

    @Test
    fun anEndedSessionIsWarnedAndLedToLogin() {
        AppDriver.login()
        val qr = scanner()
        // Resetting the backend after login drops what login set up, so the session the app still
        // holds is no longer valid.
        Backend.reset()
        qr.onQRCodeRead(Backend.ADMIN_USERNAME, null)
        AppDriver.waitUntil { "Warning...!" in AppDriver.dialogTexts() }
        AppDriver.click(AppDriver.latestDialog(), "Ok")
        // Pressing Ok on the warning must start LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(qr).nextStartedActivity.component?.className)
        assertEquals(null, Auth.getUser())
    }
}

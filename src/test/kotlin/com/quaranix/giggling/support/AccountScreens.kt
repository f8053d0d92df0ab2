package com.quaranix.giggling.support

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.quaranix.giggling.R
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** What the account screens' tests do on a screen: type, tap, wait for the image code, read the toast. */
object AccountScreens {
    /** A phone number no user of the stand-in has yet. */
    fun newPhone(): String = "135%08d".format(System.nanoTime() / 1000 % 100_000_000)

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps [id] once the screens' 500 ms click throttle (utils.ext.click) lets it through. */
    fun Activity.tap(id: Int) {
        Thread.sleep(510)
        findViewById<View>(id).performClick()
        Host.idle(java.time.Duration.ofMillis(10))
    }

    /** Waits until the screen shows the image code the stand-in drew for [phone] in [image], and gives that code. */
    fun Activity.shownImageCode(image: Int, phone: String): String {
        val store = TestServer.server.store
        assertTrue(Host.idleUntil { findViewById<ImageView>(image).drawable != null && synchronized(store) { phone in store.imageCodes } })
        return synchronized(store) { store.imageCodes.getValue(phone).code }
    }

    /** Taps the send-code button [id], waits for its countdown to start, and gives the SMS code the stand-in issued to [phone]. */
    fun Activity.sentSmsCode(id: Int, phone: String): String {
        val store = TestServer.server.store
        tap(id)
        assertTrue(Host.idleUntil { !findViewById<View>(id).isEnabled && synchronized(store) { phone in store.smsCodes } })
        return synchronized(store) { store.smsCodes.getValue(phone).code }
    }

    /** The text of the latest toast (ToastUtil shows it in its own view). */
    fun toast(): String = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text_show)?.text?.toString().orEmpty()

    /** Whether any toast of this test showed [text]. */
    fun toasted(text: String): Boolean = ShadowToast.showedCustomToast(text, R.id.text_show)

    /** The class name of the activity the app started last, or null; takes it off the list. */
    fun startedNext(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className
}

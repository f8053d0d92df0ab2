/*
 * Walks the app's start under Robolectric with native graphics at a fixed phone size. It goes
 * through the agreement screen, the splash that agreeing opens, and the screen the splash opens
 * after its delay. At each step it waits on the main looper until a button or image is present,
 * then draws the whole window into a PNG.
 */
package com.quaranix.giggling.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import com.quaranix.giggling.R
import com.quaranix.giggling.page.WellComeOneActivity
import com.quaranix.giggling.support.Host.idle
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.Host.next
import com.quaranix.giggling.support.TestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start under Robolectric, its host here: the server stand-in, then the launcher, the agreement,
 * the splash and the main screen, as a user meets them. Each screen reached is saved as a PNG under target/.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @Test
    fun start() {
        println("server stand-in: " + TestServer.start().baseUrl)
        var activity: Activity = Robolectric.buildActivity(WellComeOneActivity::class.java).setup().get()
        // The agreement button may appear only after start-up, hence the wait.
        idleUntil { activity.findViewById<View>(R.id.yes) != null }
        shot(activity, "1-agreement")
        activity.findViewById<View>(R.id.yes).performClick()
        activity = next(activity)
        val splash = activity
        // The splash counts as shown once its image has a drawable, so the shot is not blank.
        idleUntil { splash.findViewById<ImageView>(R.id.images).drawable != null }
        shot(activity, "2-splash")
        // Six seconds of looper time let the splash start the next screen; next fails if nothing
        // was started by then.
        idle(Duration.ofSeconds(6))
        activity = next(activity)
        idle(Duration.ofSeconds(2))
        val main = activity
        // Uses ?. because the view may not exist yet while the wait polls.
        idleUntil { main.findViewById<ImageView>(R.id.fenmian)?.drawable != null }
        shot(activity, "3-main")
    }

    private fun shot(activity: Activity, name: String) {
        val root = activity.window.decorView
        // Uses the decor view's laid-out size, fixed by the Config qualifiers; createBitmap
        // rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").absoluteFile
        file.parentFile.mkdirs()
        // PNG ignores the quality of 100; use closes the stream even if compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }
}

/*
 * Walks the first launch and the main screen against TestServer, whose store holds the advertised
 * versions. The agreement screen either starts the splash or closes, and the splash leads to the
 * home tab. A logged-out tap on another tab opens login. The version fields decide between no
 * dialog, an optional or a forced update dialog, and the APK download. Before each test the
 * agreement flag is cleared, location permissions are granted, and the server offers 2.00 with a
 * minimum of 1.00.
 */
package com.quaranix.giggling.page

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.luck.picture.lib.tools.SPUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.dialog.UpdatePopup
import com.quaranix.giggling.page.home.HomeFragment
import com.quaranix.giggling.page.login.LoginActivity
import com.quaranix.giggling.support.Host.idle
import com.quaranix.giggling.support.Host.idleUntil
import com.quaranix.giggling.support.Host.next
import com.quaranix.giggling.support.TestServer
import com.quaranix.giggling.utils.InstallUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val server = TestServer.start()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun firstLaunchAndUpToDate() {
        SPUtils.getInstance().put("isYueDu", false)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Store fields are changed while holding its monitor, as every write in these tests does.
        synchronized(server.store) { server.store.appUpdate.versionName = "2.00" }
        synchronized(server.store) { server.store.appUpdate.minVersionName = "1.00" }
    }

    /**
     * Waits until the agreement layout with its yes button has been created.
     */
    private fun agreement() = Robolectric.buildActivity(WellComeOneActivity::class.java).setup().get().also { a ->
        assertTrue(idleUntil { a.findViewById<View>(R.id.yes) != null })
    }

    /**
     * Each call opens a fresh MainActivity and idles one second of simulated time.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(Duration.ofSeconds(1)) }

    @Test
    fun agreeingRunsTheSplashIntoTheHomeTab() {
        val welcome = agreement()
        welcome.findViewById<View>(R.id.yes).performClick()
        // Agreeing stores the flag and starts StartActivity, which next takes from the shadow
        // application.
        assertTrue(SPUtils.getInstance().getBoolean("isYueDu"))
        val splash = next(welcome)
        assertTrue(splash is StartActivity)
        // Six seconds of simulated clock let the splash finish and start MainActivity.
        idle(Duration.ofSeconds(6))
        val main = next(splash) as MainActivity
        idle(Duration.ofSeconds(1))
        assertTrue(main.findViewById<View>(R.id.home).isSelected)
        // Exactly one fragment is visible, and it is the home one.
        assertTrue(main.supportFragmentManager.fragments.single { it.isVisible } is HomeFragment)
    }

    @Test
    fun decliningAsksAndThenCloses() {
        val welcome = agreement()
        welcome.findViewById<View>(R.id.cancel).performClick()
        idle(Duration.ofMillis(100))
        // Cancel shows a HintDialog as the only fragment. Its ok button closes the screen without
        // saving the flag or starting anything.
        val hint = welcome.supportFragmentManager.fragments.single() as HintDialog
        hint.requireView().findViewById<View>(R.id.ok_btn).performClick()
        assertTrue(welcome.isFinishing)
        assertFalse(SPUtils.getInstance().getBoolean("isYueDu"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun loggedOutTapOnAnotherTabOpensLogin() {
        val main = main()
        // Without a login, the attention tab opens LoginActivity.
        main.findViewById<View>(R.id.attention).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun updateDialogOffersNoneOptionalOrForcedUpdate() {
        main()
        // At 2.00 there is no dialog. At 2.10 one appears whose negative button is visible, so it
        // can be skipped. A minimum of 2.05 brings a new dialog with that button hidden.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        synchronized(server.store) { server.store.appUpdate.versionName = "2.10" }
        main()
        val optional = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(optional.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
        synchronized(server.store) { server.store.appUpdate.minVersionName = "2.05" }
        main()
        val forced = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(forced !== optional)
        assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
    }

    @Test
    fun updateDownloadsTheApkWithProgressAndHandsItToTheInstaller() {
        synchronized(server.store) { server.store.appUpdate.versionName = "2.10" }
        // Allowing install requests lets the flow reach the installer intent.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val main = main()
        var popup: UpdatePopup? = null
        // Catches the UpdatePopup when it is added to the content view, so its progress bar can
        // still be read after it hides.
        main.findViewById<ViewGroup>(android.R.id.content).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) { if (child is UpdatePopup) popup = child }
            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var install: Intent? = null
        // The positive button starts the download, and the first activity started afterwards is
        // the install intent.
        assertTrue(idleUntil { install = shadowOf(app).nextStartedActivity; install != null })
        val progress = popup!!.findViewById<ProgressBar>(R.id.progress_bar)
        // The progress ended at its maximum, and the popup is no longer shown.
        assertTrue(progress.max > 0)
        assertEquals(progress.max, progress.progress)
        assertFalse(popup!!.isShown)
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals(InstallUtils.APK_MIME_TYPE, install!!.type)
    }
}

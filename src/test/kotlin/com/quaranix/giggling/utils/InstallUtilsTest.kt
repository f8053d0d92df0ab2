/*
 * Checks how InstallUtils reports failures. A local HTTP server on a free loopback port answers
 * only /missing.apk, with a 404. download() starts a download through InstallUtils and pumps the
 * main looper until two callback events have arrived. The test then also installs from a path that
 * does not exist.
 */
package com.quaranix.giggling.utils

import android.app.Activity
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InstallUtilsTest {
    private lateinit var server: HttpServer
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun start() {
        // Port 0 lets the system pick a free port, and download() reads it back from
        // server.address.port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/missing.apk") { ex ->
            ex.sendResponseHeaders(404, -1)
            ex.close()
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Keeps the names of the callbacks in the order they came. onLoading fails the test if current
     * ever exceeds total.
     */
    private class Events : InstallUtils.DownloadCallBack {
        val log = ArrayList<String>()
        var path: String? = null
        var error: Exception? = null
        var loaded = 0L
        override fun onStart() {
            log.add("start")
        }

        override fun onLoading(total: Long, current: Long) {
            loaded = current
            assertTrue(current <= total)
        }

        override fun onComplete(path: String?) {
            this.path = path
            log.add("complete")
        }

        override fun onFail(e: Exception?) {
            error = e
            log.add("fail")
        }
    }

    private fun download(path: String): Events {
        val events = Events()
        InstallUtils(activity, "http://127.0.0.1:${server.address.port}$path", "gege", events).downloadAPK()
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        // Two entries means start and then complete or fail. The main looper is idled on each pass
        // so that anything posted to the main thread runs. After 10 seconds the events are
        // returned as they stand, and the asserts fail.
        while (events.log.size < 2 && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return events
    }

    @Test
    fun failuresAreReported() {
        val events = download("/missing.apk")
        assertEquals(listOf("start", "fail"), events.log)
        assertNotNull(events.error)

        var failed: Exception? = null
        // onSuccess throws, so a reported success fails the test. failed is checked as soon as
        // installAPK returns, so onFail must be called before the call ends.
        InstallUtils.installAPK(activity, "/nowhere/gege.apk", object : InstallUtils.InstallCallBack {
            override fun onSuccess() = throw AssertionError()
            override fun onFail(e: Exception?) {
                failed = e
            }
        })
        assertNotNull(failed)
    }
}

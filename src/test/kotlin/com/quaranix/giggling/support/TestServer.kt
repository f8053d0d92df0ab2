package com.quaranix.giggling.support

import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.net.RetrofitClient
import stubserver.StubServer
import java.net.URL

/** One server stand-in per test JVM (and class loader), on a free loopback port; the app is pointed at it. */
object TestServer {
    val server: StubServer by lazy { StubServer.start(0) }

    /** Sets the app's settings again (a test may have changed them) and gives the server. */
    fun start(): StubServer = server.also {
        System.setProperty(RetrofitClient.URL_SETTING, it.baseUrl)
        System.setProperty(BaseActivity.UPLOAD_URL_PROPERTY, it.uploadUrl)
    }

    /** Fetches the image code picture for [phone] as the app's screens do, and reads the code the server issued. */
    fun imageCode(phone: String): String {
        URL("${start().baseUrl}user/get_vscode?app-key=YOUR_APP_KEY&phone=$phone").readBytes()
        return synchronized(server.store) { server.store.imageCodes.getValue(phone).code }
    }

    fun smsCode(phone: String): String = synchronized(server.store) { server.store.smsCodes.getValue(phone).code }
}

package com.quaranix.giggling.support

import com.quaranix.giggling.base.App
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method

/**
 * The app under test (robolectric.properties names it): the app itself, and after each test the screens it
 * left open are destroyed, as leaving the app would, so that their timers and subscriptions (MainActivity's
 * message poll) don't reach into the next test.
 */
class TestApp : App(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {}
    override fun prepareTest(test: Any) {}
    override fun afterTest(method: Method) = Host.closeAll()
}

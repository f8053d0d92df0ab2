package com.quaranix.giggling.support

import com.quaranix.giggling.store.PreferenceUtil
import stubserver.User

/** Users of the server stand-in for tests that start behind the login: made in its store, logged in as the app stores it. */
object Accounts {
    private var next = System.nanoTime() / 1000 % 10_000_000

    /** A new registered user with a unique phone (password "secret1"). */
    fun user(name: String = "tester"): User = TestServer.start().store.let { store ->
        synchronized(store) { store.addUser("188%08d".format(next++ % 100_000_000), name, "secret1", null) }
    }

    /** Logs [user] in on the stand-in and stores the token and sign as the login screens do; gives the token. */
    fun logIn(user: User = user()): String {
        val store = TestServer.start().store
        val token = synchronized(store) { store.openSession(user) }
        PreferenceUtil.saveToken(token)
        PreferenceUtil.saveSign(synchronized(store) { store.sessions.getValue(token).sign })
        return token
    }
}

/*
 * Walks the settings and about screens and checks that each shows the saved version and that every
 * info row opens a detail screen whose toolbar title and loaded web address match. The helper
 * `open` taps a row, takes the next started screen as the detail page, and reads its title and the
 * last address its web view loaded. The manuals screen has no ids on its entries, so the test
 * finds them by walking the view tree level by level. The version must be stored in preferences
 * before the user logs in and the screens are opened.
 */
package com.quaranix.giggling.page.my

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.luck.picture.lib.tools.SPUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host
import com.quaranix.giggling.support.WalletScreens.mine
import com.quaranix.giggling.support.WalletScreens.mineView
import com.quaranix.giggling.support.WalletScreens.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 65: the version, the platform's rules and the manuals, each page in the in-app browser. */
@RunWith(RobolectricTestRunner::class)
class PlatformInfoTest {
    /**
     * Depth-first search of the view tree. It gives the first WebView found, or null if the
     * subtree holds none.
     */
    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    /** Taps [row] of [screen] and gives the title and the address the detail page loaded. */
    private fun open(screen: Activity, row: View): Pair<String, String?> {
        // The tap must come before `Host.next`, which reads the screen the tap started.
        tap(row)
        val detail = Host.next(screen) as AboutDetailActivity
        val title = detail.findViewById<TextView>(R.id.toolbarTitle).text.toString()
        // The address is null if the layout holds no WebView. That lets the distinct-address count
        // below drop such rows instead of failing here.
        return title to webView(detail.findViewById(R.id.linearLayout))?.let { shadowOf(it).lastLoadedUrl }
    }

    @Test
    fun settingsShowTheVersionAndOpenTheRulesAndManuals() {
        SPUtils.getInstance().put("vername", "2.00") // as the splash saves it
        Accounts.logIn()
        val main = mine()
        tap(main.mineView(R.id.setting))
        val settings = Host.next(main) as SettingActivity
        assertEquals("2.00", settings.findViewById<TextView>(R.id.build_number).text.toString())
        // The child-protection row sits on the settings screen itself, not on the about screen.
        assertEquals("未成年人保护" to "https://api.demo-app.example/mt/xieyi/id10", open(settings, settings.findViewById(R.id.setting_child)))

        tap(settings.findViewById(R.id.setting_about))
        val about = Host.next(settings) as AboutPlatformActivity
        assertEquals("2.00", about.findViewById<TextView>(R.id.build_number).text.toString())
        val rows = listOf(R.id.user_protocol, R.id.user_rule, R.id.user_introduce, R.id.user_to_examine,
            R.id.user_to_spshangchuan, R.id.user_privacy, R.id.user_strategy, R.id.user_complaint)
        val pages = rows.map { open(about, about.findViewById(it)) }
        assertEquals(listOf("用户协议", "平台规则", "平台介绍", "认证审核标准", "视频上传标准", "隐私协议", "城市代理", "联系/投诉"), pages.map { it.first })
        // Eight rows and eight distinct non-null addresses: no two rows share a page, and none
        // opened without a web view.
        assertEquals(8, pages.mapNotNull { it.second }.toSet().size)

        tap(settings.findViewById(R.id.caoz_layout))
        val manuals = Host.next(settings) as CaoZuoShouCeActivity
        // Breadth-first walk: each step turns one level of views into all children of its
        // ViewGroups, and `ifEmpty { null }` ends the sequence after the last level. It keeps
        // clickable TextViews without an id, so layout order sets the order of the entries.
        val entries = (manuals.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).let { root ->
            generateSequence(listOf<View>(root)) { level -> level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.ifEmpty { null } }
                .flatten().filter { it.hasOnClickListeners() && it is TextView && it.id == View.NO_ID }.toList()
        }
        // The three entries map, in layout order, to documents id8, id7 and id9, not to ascending
        // ids.
        assertEquals(
            listOf("https://api.demo-app.example/mt/xieyi/id8", "https://api.demo-app.example/mt/xieyi/id7", "https://api.demo-app.example/mt/xieyi/id9"),
            entries.map { open(manuals, it).second }
        )
    }
}

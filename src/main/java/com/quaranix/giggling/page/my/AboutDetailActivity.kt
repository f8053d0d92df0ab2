/*
 * Shows a titled web page picked by the "name" string extra. initView puts that string in the
 * toolbar and, when it equals one of the fixed titles in the when block, hands the matching
 * address constant to LoadUrl. LoadUrl builds an AgentWeb inside linearLayout and opens the page.
 * The result is kept in agentWeb so the pause, resume and destroy callbacks can forward to its web
 * lifecycle. If no title matches, nothing is loaded and those callbacks do nothing.
 */
package com.quaranix.giggling.page.my

import android.widget.LinearLayout

import com.just.agentweb.AgentWeb
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about_detail.*

class AboutDetailActivity : BaseActivity() {
    // Stays null until LoadUrl runs, and stays null for an unmatched title, so every use below
    // goes through a safe call.
    private var agentWeb: AgentWeb? = null
    private val URL_User_Protocol: String = "https://api.demo-app.example/mt/xieyi"
    private val URL_User_Rule: String = "http://www.demo-site.example/about.aspx?mid=128"
    private val URL_Pay_Rule: String = "https://api.demo-app.example/mt/xieyi/id4"
    private val URL_Protocol_Rule: String = "https://api.demo-app.example/mt/xieyi/h_t"
    private val URL_Pay_Adv: String = ""
    private val URL_User_Regester: String = "https://api.demo-app.example/mt/xieyi/index"
    private val URL_Protocol_Rule_Xx: String = "http://www.demo-site.example/about.aspx?mid=139&sid="
    private val URL_User_Privacy: String = "http://www.demo-site.example/about.aspx?mid=116"
    private val URL_Platform_Introduction: String = "http://www.demo-site.example/about.aspx?mid=122"
    private val URL_Strategic_Cooperation: String = "http://www.demo-site.example/about.aspx?mid=23"
    private val URL_Contact_Complaints: String = "http://www.demo-site.example/guestbook.aspx?mid=106"
    private val URL_Under_Age: String = "https://api.demo-app.example/mt/xieyi/id10"
    private val URL_Under_Shiping: String = "https://api.demo-app.example/mt/xieyi/id12"
    private val URL_Under_SHANGJI: String = "https://api.demo-app.example/mt/xieyi/id7"
    private val URL_Under_DAILI: String = "https://api.demo-app.example/mt/xieyi/id9"
    private val URL_Under_MAIJIA: String = "https://api.demo-app.example/mt/xieyi/id8"
    override fun getContentView(): Int {
        return R.layout.activity_about_detail
    }

    override fun initView() {
        // A missing extra gives null, which matches no label and falls through to the else branch,
        // so no page is loaded.
        var name = intent.getStringExtra("name")
        toolbarTitle.text = name
        // Each label must equal the caller's title character for character. AboutPlatformActivity
        // sends a row's displayed text, so renaming a row in its layout without renaming the label
        // here leaves the page blank.
        when (name) {
            "用户协议" -> LoadUrl(URL_User_Protocol)
            "用户注册协议" -> LoadUrl(URL_User_Regester)
            "认证审核标准" -> LoadUrl(URL_Protocol_Rule_Xx)
            "隐私协议" -> LoadUrl(URL_User_Privacy)
            "平台介绍" -> LoadUrl(URL_Platform_Introduction)
            "城市代理" -> LoadUrl(URL_Strategic_Cooperation)
            "联系/投诉" -> LoadUrl(URL_Contact_Complaints)
            "平台规则" -> LoadUrl(URL_User_Rule)
            "支付规则" -> LoadUrl(URL_Pay_Rule)
            "商家入驻手册" -> LoadUrl(URL_Under_SHANGJI)
            "商家入驻合同书" -> LoadUrl(URL_Protocol_Rule)
            "视频上传标准" -> LoadUrl(URL_Under_Shiping)
            "买家操作手册" -> LoadUrl(URL_Under_MAIJIA)
            "代理入驻手册" ->LoadUrl(URL_Under_DAILI)
            "未成年人保护" ->LoadUrl(URL_Under_Age)
            else ->{}
        }
    }

    // Builds a fresh AgentWeb on each call and attaches it to linearLayout with -1 (MATCH_PARENT)
    // for both width and height; initView calls it at most once per run.
    private fun LoadUrl(url : String){
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(linearLayout, LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator()// 进度条
            .createAgentWeb()
            .ready()
            .go(url)
    }
    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause() // 跟随页面生命周期暂停 WebView
        super.onPause()
    }

    override fun onResume() {
        // Resumes the web view together with the activity, matching the pause forwarded in
        // onPause.
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        // Releases the web view when the activity is destroyed; if no page was ever loaded, the
        // safe call skips this.
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }
}

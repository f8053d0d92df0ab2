/*
 * Drives merchant certification through the Me tab of a logged-in account and checks both the
 * screens and the store behind them. The helpers open the application form by clicking the status
 * label and answering the prompt. They then fill every field, including an industry handed back as
 * a picker result and three photo uploads. The tests submit, read the toast, and compare the
 * user's isauthentication and the merchant records in the store. All store access is wrapped in
 * synchronized(store), so a value is never read while another holder of that lock changes it.
 */
package com.quaranix.giggling.page.authentication

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonElement
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.entity.HangYeEntity
import com.quaranix.giggling.page.my.MyFragment
import com.quaranix.giggling.support.Accounts
import com.quaranix.giggling.support.Host.next
import com.quaranix.giggling.support.Merchants.answer
import com.quaranix.giggling.support.Merchants.meTab
import com.quaranix.giggling.support.Merchants.pickPhoto
import com.quaranix.giggling.support.Merchants.store
import com.quaranix.giggling.support.Merchants.lastToast
import com.quaranix.giggling.support.Merchants.toast
import com.quaranix.giggling.support.Host.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Merchant certification from the Me tab: the application form, then the fee through Alipay. */
@RunWith(RobolectricTestRunner::class)
class CertificationTest {

    /**
     * This label both starts certification when clicked and shows its state as text, for example
     * "重新认证", "审核中" or "待支付".
     */
    private fun label(me: MyFragment) = me.requireView().findViewById<TextView>(R.id.isauthentication)

    /** An industry the stand-in knows (data.json "industries" once served), else any id. */
    private fun industry(): HangYeEntity.HangYe {
        // Depth-first search for the first "id". An array gives its first element that yields one;
        // an object gives its own "id", else its first member that yields one; null and primitives
        // give null. For example, [{"list":[{"id":"7"}]}] goes from the array to an object with no
        // id, then into "list", and yields "7".
        fun first(e: JsonElement?): String? = when {
            e == null -> null
            e.isJsonArray -> e.asJsonArray.firstNotNullOfOrNull { first(it) }
            e.isJsonObject -> e.asJsonObject["id"]?.asString ?: e.asJsonObject.entrySet().firstNotNullOfOrNull { first(it.value) }
            else -> null
        }
        // When store.data has no "industries" entry, or no id is found inside it, the id is "1".
        // The other two fields are always the same.
        return HangYeEntity.HangYe(first(store.data["industries"]) ?: "1", "茶叶", "1")
    }

    /**
     * Clicks the label and answers the prompt on the hosting activity. The cast fails the test if
     * the next started activity is not the form.
     */
    private fun form(me: MyFragment): Certification01Activityctivity {
        label(me).performClick()
        answer(me.requireActivity())
        return next(me.requireActivity()) as Certification01Activityctivity
    }

    private fun chooseIndustry(form: Activity) {
        form.findViewById<View>(R.id.Certification_CompanyIndustry).performClick()
        // The click starts the industry picker for a result. The test takes that intent and
        // replies with RESULT_OK and the industry under "data", so the form's result handling runs
        // without the picker screen.
        val picker = shadowOf(form).nextStartedActivityForResult
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("data", industry()))
    }

    /**
     * These two helpers keep the steps short: one sets an EditText by id, the other presses the
     * form's next button.
     */
    private fun Activity.text(id: Int, value: String) = findViewById<EditText>(id).setText(value)
    private fun Activity.next() = findViewById<View>(R.id.Certification_Next).performClick()

    /** Fills in the whole form, the legal person's phone as [phone]. */
    private fun fill(form: Certification01Activityctivity, phone: String) {
        form.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        form.text(R.id.Certification_CompanyName, "星光商贸")
        chooseIndustry(form)
        // The three uploads run one at a time. Each waits for its TextView to read "已上传", and the
        // test fails if that text does not appear within idleUntil's limit.
        for (id in listOf(R.id.Certification_BusinessLicenseTv, R.id.Certification_FaRenIdCard01Tv, R.id.Certification_FaRenIdCard02Tv)) {
            val tv = form.findViewById<TextView>(id)
            pickPhoto(form, tv)
            assertTrue(idleUntil { tv.text == "已上传" })
        }
        // The phone is set last, so a caller can pass an invalid number and know that every
        // earlier field is already valid.
        form.text(R.id.Certification_FaRenPhoneNumber, phone)
    }

    @Test
    fun anApplicationWithItsPhotosGoesToReviewAndARefusedOneIsSentAgain() {
        val user = Accounts.user()
        val me = meTab(user)
        // This is a var because the form is opened a second time after the refusal.
        var form = form(me)
        fill(form, "12345")
        form.next()
        toast("手机号格式不正确")
        // The rejected submission leaves isauthentication at "1".
        assertEquals("1", synchronized(store) { user.isauthentication })

        form.text(R.id.Certification_FaRenPhoneNumber, "13912345678")
        // Waits 510 ms of real time before tapping next again. The same pause comes before
        // repeated taps throughout this class.
        Thread.sleep(510)
        form.next()
        toast("提交成功，请等待审核")
        assertTrue(form.isFinishing)
        assertEquals("3", synchronized(store) { user.isauthentication })
        // getValue throws if the user has no certification stored, so this line also asserts that
        // the submission reached the store.
        val sent = synchronized(store) { store.merchants.certifications.getValue(user.id) }
        assertEquals("星光商贸", sent.companyName)
        assertEquals(industry().id, sent.industryId)
        assertTrue(listOf(sent.business, sent.cardFront, sent.cardBack).all { it.startsWith("other/") })

        // Refused by the platform: 重新认证 opens the form again, without a company id, and the new application is in review.
        synchronized(store) { store.merchants.review(user, false) }
        // Reloads the user so the fragment picks up the refusal. The label is then polled, not
        // read once.
        me.getUserInfo()
        assertTrue(idleUntil { label(me).text == "重新认证" })
        Thread.sleep(510)
        form = form(me)
        fill(form, "13912345678")
        form.next()
        assertTrue(idleUntil { label(me).text == "审核中" })
    }

    @Test
    fun theFormChecksItsFieldsInOrder() {
        val user = Accounts.user()
        val form = form(meTab(user))
        // Each pair holds the toast expected with the form as it stands, and the action that fills
        // only that field. The loop therefore shows that each check fires only after all earlier
        // ones pass. On the first pass nothing is filled, so the toast is "请阅读并同意商家入驻合同" and the
        // box gets ticked; on the second pass the toast is "请填写企业名称". The last action is empty
        // because the loop ends there.
        val steps = listOf<Pair<String, () -> Unit>>(
            "请阅读并同意商家入驻合同" to { form.findViewById<CheckBox>(R.id.checkbox).isChecked = true },
            "请填写企业名称" to { form.text(R.id.Certification_CompanyName, "星光商贸") },
            "请选择所属行业" to { chooseIndustry(form) },
            "请上传营业执照" to { }
        )
        for ((message, fix) in steps) {
            Thread.sleep(510)
            form.next()
            assertEquals(message, lastToast())
            fix()
        }
        // No refused submission created a certification for the user.
        assertTrue(synchronized(store) { user.id !in store.merchants.certifications })
    }

    @Test
    fun theFeeIsOrderedFromAlipayWhichAnswersNotPaid() {
        val user = Accounts.user()
        // The state and the Alipay user id are set before the tab opens, so its first load shows
        // "待支付".
        synchronized(store) {
            user.isauthentication = "5"
            user.aliUserId = "2088000000000001"
        }
        val me = meTab(user)
        val activity = me.requireActivity()
        assertEquals("待支付", label(me).text)
        // The loop runs two rounds. Answering the prompt with ok = true should order a "company"
        // fee, and false a "personal" one. ShadowToast.reset clears the previous round's toast, so
        // toast() checks this round only.
        for ((company, kind) in listOf(true to "company", false to "personal")) {
            Thread.sleep(510)
            ShadowToast.reset()
            label(me).performClick()
            answer(activity, ok = company)
            activity.findViewById<View>(R.id.dialog_btnPay).performClick()
            toast("支付失败")
            // Takes the last fee order in the map's values and checks its amount against feeCents
            // for the same kind.
            val fee = synchronized(store) { store.merchants.feeOrders.values.last() }
            assertEquals(kind, fee.kind)
            assertEquals(store.merchants.feeCents(kind), fee.cents)
        }
        // Neither failed payment changed the state.
        assertEquals("5", synchronized(store) { user.isauthentication })
    }

    @Test
    fun theFeeNeedsABoundAlipayAccountAndAnApprovedApplication() {
        val user = Accounts.user()
        synchronized(store) { user.isauthentication = "5" }
        val me = meTab(user)
        val activity = me.requireActivity()
        // With no Alipay account bound, clicking the label opens no HintDialog at all.
        label(me).performClick()
        assertTrue(activity.supportFragmentManager.fragments.none { it is HintDialog })

        synchronized(store) { user.aliUserId = "2088000000000002" }
        me.getUserInfo()
        // Waits until the reloaded user data has reached the fragment.
        assertTrue(idleUntil { me.ali_user_id.isNotEmpty() })
        // The state changes in the store only after the reload, so the fragment still offers the
        // fee. The server then refuses with "当前没有待支付的认证费用", and no fee order exists for the user.
        synchronized(store) { user.isauthentication = "2" }
        Thread.sleep(510)
        label(me).performClick()
        answer(activity)
        activity.findViewById<View>(R.id.dialog_btnPay).performClick()
        toast("当前没有待支付的认证费用")
        assertTrue(synchronized(store) { store.merchants.feeOrders.values.none { it.userId == user.id } })
    }
}

/*
 * Centered popup with two text fields; on confirm it hands their trimmed contents to deliverResult
 * and closes, while cancel closes without calling it. A field that is empty after trimming shows a
 * toast and leaves the popup open. dleliver_gs is checked before dleliver_dh.
 */
package com.quaranix.giggling.dialog

import android.content.Context
import android.widget.Button
import android.widget.EditText
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click

class DeliverGoodsPopup(context: Context, val deliverResult: (String, String) -> Unit) :
    CenterPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        click(findViewById<Button>(R.id.dialog_btn_cancel)) {
            dismiss()
        }
        click(findViewById<Button>(R.id.dialog_btn_yes)) {
            if (findViewById<EditText>(R.id.dleliver_gs).text.trim().toString() == "") {
                ToastUtil.showToast(context, "快递公司不能为空")
                return@click
            }
            if (findViewById<EditText>(R.id.dleliver_dh).text.trim().toString() == "") {
                ToastUtil.showToast(context, "快递单号不能为空")
                return@click
            }
            // Passes the dleliver_gs text first and the dleliver_dh text second, matching the
            // (String, String) order of deliverResult.
            deliverResult(
                findViewById<EditText>(R.id.dleliver_gs).text.trim().toString(),
                findViewById<EditText>(R.id.dleliver_dh).text.trim().toString()
            )
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_deliver
    }

    /**
     * Width is 90% of the screen, e.g. 972 px on a 1080 px screen.
     */
    override fun getMaxWidth(): Int {
        return (XPopupUtils.getScreenWidth(context) * .9f).toInt()
    }
}

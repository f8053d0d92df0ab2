/*
 * Collects three identity photos (card front, card back, hand-held card), uploads them one after
 * another and then files a real-name request with the three keys the uploads return. Each card
 * view opens a single-pick photo dialog under its own request code, and onActivityResult puts the
 * result into the matching list and shows it. Submit starts submitTmgs only when all three lists
 * hold a picture, and the chain ends in real_name, which posts a refresh event and closes the
 * page. Storage permission is requested on start.
 */
package com.quaranix.giggling.page.my

import android.content.Intent
import com.blankj.rxbus.RxBus
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.TakePhotoUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import kotlinx.android.synthetic.main.activity_authentication.*

class AuthenticationActivity : BaseActivity() {

    // Each list is refilled from the picker result, and only element 0 is shown and uploaded.
    private val zhenimgs = arrayListOf<LocalMedia>()
    private val fanimgs = arrayListOf<LocalMedia>()
    private val shouimgs = arrayListOf<LocalMedia>()
    // Keys stored by submitImgs at positions 0, 1 and 2, then sent by real_name.
    private var id_card = ""
    private var id_card_back = ""
    private var hand_id_card = ""

    override fun getContentView(): Int {
        return R.layout.activity_authentication
    }

    override fun initView() {
        initPrimission(Permission.Group.STORAGE)
        card_zheng.click {
            TakePhotoUtils.takePhotoDialog(this, zhenimgs, 1, PictureConfig.SINGLE, 111)
        }

        card_fan.click {
            TakePhotoUtils.takePhotoDialog(this, fanimgs, 1, PictureConfig.SINGLE, 222)
        }

        card_shou.click {
            TakePhotoUtils.takePhotoDialog(this, shouimgs, 1, PictureConfig.SINGLE, 333)
        }

        sub_btn.click {
            // Every list must be filled, so the index 0 reads in submitImgs and the callback below
            // find an element.
            if (zhenimgs.isNotEmpty() && fanimgs.isNotEmpty() && shouimgs.isNotEmpty()) {
                submitImgs(zhenimgs[0].compressPath, 0)
            } else {
                ToastUtil.showToast(this, "请上传照片")
            }
        }
    }

    // Uploads one photo, then calls itself for the next position, fetching a fresh token each
    // time. A "200" reply at position 0 stores the key in id_card and uploads the back photo,
    // position 1 stores id_card_back and uploads the hand-held photo, and position 2 stores
    // hand_id_card and calls real_name. A failure at any step stops the chain; keys already stored
    // stay set, and the next submit starts again at position 0.
    private fun submitImgs(compressPath: String, postion: Int) {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.getOtherToken("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    upDateManager.put(compressPath, it.data.filename, it.data.token, { key, _, json ->
                        if (json?.optString("code") == "200") {
                            when (postion) {
                                0 -> {
                                    id_card = key
                                    submitImgs(fanimgs[0].compressPath, postion + 1)
                                }
                                1 -> {
                                    id_card_back = key
                                    submitImgs(shouimgs[0].compressPath, postion + 1)
                                }
                                2 -> {
                                    hand_id_card = key
                                    real_name()
                                }
                            }
                        } else {
                            // A failed upload (no reply on a network error) ends the chain.
                            hideLoading()
                            ToastUtil.showToast(this, "上传失败，请重试")
                        }
                    }, null)
                }, {
                    // A failed token request goes to the shared error handler and ends the chain,
                    // so no real-name request is filed.
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                })
        )
    }

    // On success it shows the server message, posts an empty event tagged Global.REFRESH_MY over
    // RxBus and closes the page; the loader is hidden on error or completion.
    private fun real_name() {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.real_name(
                "asdaklsdfd",
                id_card,
                id_card_back,
                hand_id_card
            ).compose(
                RxScheduler.Obs_io_main()
            ).subscribe({
                ToastUtil.showToast(this, it.msg)
                RxBus.getDefault().post("", Global.REFRESH_MY)
                finish()
            }, {
                ErrorUtils.chuliError(it, this)
                hideLoading()
            }, {
                hideLoading()
            })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker keeps the earlier picture; only the settings page (1025) is read
        // whatever its result.
        if (resultCode != RESULT_OK && requestCode != 1025) return
        // Codes 111, 222 and 333 match the dialogs opened in initView for front, back and
        // hand-held photo. Each branch replaces that list with the picker result and loads the
        // first picture's compressed path into its card view.
        when (requestCode) {
            111 -> {
                val listMedias = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                zhenimgs.clear()
                for (localMedia in listMedias) {
                    zhenimgs.add(localMedia)
                }
                ImageUtils.loadImage(this, zhenimgs[0].compressPath, card_zheng)
            }
            222 -> {  //身份证反面
                val listMedias = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                fanimgs.clear()
                for (localMedia in listMedias) {
                    fanimgs.add(localMedia)
                }
                ImageUtils.loadImage(this, fanimgs[0].compressPath, card_fan)
            }
            333 -> {  //手持照片
                val listMedias = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                shouimgs.clear()
                for (localMedia in listMedias) {
                    shouimgs.add(localMedia)
                }
                ImageUtils.loadImage(this, shouimgs[0].compressPath, card_shou)
            }
            1025 -> {
                // The page closes with a notice if the storage group is still not granted.
                if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
                    ToastUtil.showToast(this, "拒绝权限将不能上传照片")
                    finish()
                }
            }
            else -> {
            }
        }
    }
}

/*
 * Handles a click on a video row's author avatar by starting OtherMyActivity with the item's
 * member_userid under the member_user_id extra. requireContext throws if the fragment is no longer
 * attached.
 */
package com.quaranix.giggling.page.home

import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.page.my.OtherMyActivity
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.startActivity

/**
 * 头像点击跳转他人主页
 */
class HomeVideoAvatarClick(
    private val fragment: HomeVideoFragment,
    private val item: HomeVideoListEntity.Data
) : (CircleImageView) -> Unit {
    override fun invoke(view: CircleImageView) {
        fragment.requireContext().startActivity<OtherMyActivity>("member_user_id" to item.member_userid)
    }
}

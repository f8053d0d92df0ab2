/*
 * Binds each full-screen row of the video list: bindFeedItem fills the shared parts, and the row's
 * buttons hand their work to VideoListActivity or open another screen or the add-to-cart popup.
 * While activity.isOnce holds, the row at activity.postion starts playing by itself and becomes
 * activity.oldPos; later rows start through VideoListScrollListener, which compares against that
 * same oldPos.
 */
package com.quaranix.giggling.page.home

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.AddGoodsCarDialog
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.listener.GoodsListener
import com.quaranix.giggling.page.my.OtherMyActivity
import com.quaranix.giggling.utils.ext.click
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.startActivity

/**
 * 视频列表（全屏一行一个视频），item_video_list
 */
class VideoListAdapter(private val activity: VideoListActivity) :
    BaseQuickAdapter<HomeVideoListEntity.Data, BaseViewHolder>(R.layout.item_video_list) {

    override fun convert(holder: BaseViewHolder, item: HomeVideoListEntity.Data) {
        // Uses img_attention as the follow icon of this layout; the player it returns is the one
        // started below.
        val player = bindFeedItem(holder, item, R.id.img_attention)

        //播放暂停
        holder.getView<RelativeLayout>(R.id.item_play_layout).click(block = ToggleVideoPlayback(holder))
        //评论
        holder.getView<TextView>(R.id.item_comment).click(block = CommentPopupClick(this, item, activity, holder))
        //点赞
        holder.getView<TextView>(R.id.item_like).click {
            // layoutPosition is read when the click happens, so it stays right after rows above
            // were added or removed.
            activity.fabulou(item.id, holder.layoutPosition, it, item.fabulous_count)
        }
        //收藏
        holder.getView<TextView>(R.id.item_collection).click {
            activity.user_collec(item.id, holder.layoutPosition, it)
        }
        //关注
        holder.getView<ImageView>(R.id.img_attention).click {
            activity.follow(item.member_userId, holder.layoutPosition, it)
        }
        //头像
        holder.getView<CircleImageView>(R.id.item_head).click {
            activity.startActivity<OtherMyActivity>("member_user_id" to item.member_userid)
        }
        //分享
        holder.getView<TextView>(R.id.item_share).click {
            // A video_type that is not a number is treated as 1; "2" passes 2.
            activity.shareModel.showShareDialog(item.video_type.toIntOrNull() ?: 1, holder.layoutPosition, activity.adapter)
        }
        //商品详情
        holder.getView<TextView>(R.id.item_goods).click {
            activity.startActivity<ProductDetailsActivity>("id" to item.id)
        }
        //加购物车
        holder.getView<TextView>(R.id.item_add_car).click { showAddCart(item) }

        // The row the list was opened at plays by itself, once.
        if (activity.isOnce && holder.layoutPosition == activity.postion) {
            // Cleared before starting so rebinding the row does not start it again; oldPos is set
            // so the scroll listener ignores settling on this row.
            activity.isOnce = false
            activity.oldPos = activity.postion
            // startFeedPlayer releases every other video and hides the start icon before playing.
            startFeedPlayer(holder.itemView)
            // Same callback the scroll listener sets, so the opening row behaves like rows reached
            // by scrolling.
            player.setPlayerOk(LoadTokenAction(activity))
            activity.isplay(player, holder.layoutPosition)
        }
    }

    /**
     * Opens a bottom popup with the item's title, cover and the good's prices and specs; adding
     * passes the chosen spec and quantity to activity.cart_add, buying goes straight to
     * ConfirmOrderActivity.openLiJi.
     */
    private fun showAddCart(item: HomeVideoListEntity.Data) {
        val good = item.good
        val dialog = AddGoodsCarDialog(
            context,
            item.title,
            good.old_price,
            good.now_price,
            item.cover_img,
            good.good_info,
            object : GoodsListener {
                override fun onAddGoodsCarClick(goods_space_id: String, num: Int, dialog: BottomPopupView) {
                    // The quantity goes on as a string, with the popup itself passed to cart_add.
                    activity.cart_add(num.toString(), item.id, goods_space_id, good.id, dialog, good.good_info)
                }

                override fun onBuyClick(goods_space_id: String, num: Int, dialog: BottomPopupView) {
                    ConfirmOrderActivity.openLiJi("1", good.id, num.toString(), goods_space_id, item.id, activity)
                }
            }
        )
        // Each tap builds a new popup; isDestroyOnDismiss frees it when it closes.
        XPopup.Builder(activity)
            .moveUpToKeyboard(false)
            .enableDrag(true)
            .isViewMode(true)
            .isDestroyOnDismiss(true)
            .asCustom(dialog)
            .show()
    }
}

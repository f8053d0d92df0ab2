package com.quaranix.giggling.page.home

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.citypicker.adapter.OnPickListener
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.EmptyControlVideo
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer.CURRENT_STATE_ERROR
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The home feed: one full-screen video per row (item_home_video), paged by a PagerSnapHelper.
 * The row that is snapped when scrolling stops plays; every other row only shows its cover.
 */

/** How long playerCheck waits for a freshly started row before judging its state. */
private const val PLAYER_CHECK_DELAY = 1000L

/** The feed adapter. It keeps its fragment so playerCheck can tell which row is current. */
private class HomeVideoAdapter(val fragment: HomeVideoFragment) :
    BaseQuickAdapter<HomeVideoListEntity.Data, BaseViewHolder>(R.layout.item_home_video) {

    override fun convert(holder: BaseViewHolder, item: HomeVideoListEntity.Data) {
        val player = bindFeedItem(holder, item, R.id.item_attention)

        holder.getView<RelativeLayout>(R.id.item_play_layout).click(block = HomeVideoPlayToggle(holder, fragment))
        holder.getView<CircleImageView>(R.id.item_head).click(block = HomeVideoAvatarClick(fragment, item))
        holder.getView<ImageView>(R.id.item_attention).click(block = HomeVideoFollowClick(fragment, item, holder))
        holder.getView<TextView>(R.id.item_like).click(block = HomeVideoLikeClick(fragment, item, holder))
        holder.getView<TextView>(R.id.item_comment).click(block = HomeVideoCommentClick(this, item, fragment, holder))
        holder.getView<TextView>(R.id.item_collection).click(block = HomeVideoCollectClick(fragment, item, holder))
        holder.getView<TextView>(R.id.item_share).click(block = HomeVideoShareClick(fragment, item, holder))
        holder.getView<TextView>(R.id.item_goods).click(block = HomeVideoProductClick(this, item, fragment))
        holder.getView<TextView>(R.id.item_add_car).click(block = HomeVideoAddCartClick(this, item, fragment))

        // The first row plays by itself once after each (re)load: isOnce is set again by a refresh.
        if (fragment.isOnce && holder.layoutPosition == 0) {
            fragment.isOnce = false
            fragment.oldPos = 0
            playFeedRow(fragment, holder.itemView, item, 0)
        }
    }
}

/** Home feed adapter (fragment_home_video's recommeend_rv). */
fun homeVideoAdapter(fragment: HomeVideoFragment): BaseQuickAdapter<HomeVideoListEntity.Data, BaseViewHolder> =
    HomeVideoAdapter(fragment)

/** One video per screen: a fling stops on exactly one row. */
fun initViewHelper(): SnapHelper = PagerSnapHelper()

/** When scrolling stops on another row than the playing one, that row starts playing. */
fun scrollListener(snapHelper: SnapHelper, fragment: HomeVideoFragment): RecyclerView.OnScrollListener =
    object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState != RecyclerView.SCROLL_STATE_IDLE) return
            val lm = recyclerView.layoutManager ?: return
            val row = snapHelper.findSnapView(lm) ?: return
            val position = lm.getPosition(row)
            if (position == RecyclerView.NO_POSITION || position == fragment.oldPos) return
            val item = fragment.adapter.getItemOrNull(position) ?: return
            fragment.oldPos = position
            playFeedRow(fragment, row, item, position)
        }
    }

/**
 * Runs off the main thread (HomeVideoFragment.isplay starts it in a thread). type is the player
 * state the row reported when the check started; after a second the row's own state is read too.
 * A row that is still current and in the error state (its video could not be loaded) is skipped:
 * the list moves on to the next row, if there is one.
 */
fun playerCheck(type: Int, player: EmptyControlVideo, position: Int) {
    try {
        Thread.sleep(PLAYER_CHECK_DELAY)
    } catch (e: InterruptedException) {
        return
    }
    player.post {
        if (type != CURRENT_STATE_ERROR && player.currentState != CURRENT_STATE_ERROR) return@post
        val rv = parentRecyclerView(player) ?: return@post
        val row = rv.findContainingItemView(player) ?: return@post
        // The row may have been recycled for another item, or the user may have moved on meanwhile.
        if (rv.getChildAdapterPosition(row) != position) return@post
        val fragment = (rv.adapter as? HomeVideoAdapter)?.fragment
        if (fragment != null && fragment.oldPos != position) return@post
        if (rv.scrollState != RecyclerView.SCROLL_STATE_IDLE) return@post
        val count = rv.adapter?.itemCount ?: 0
        if (position + 1 < count) rv.smoothScrollToPosition(position + 1)
    }
}

/** The feed's city label opens the city picker with this listener. */
fun pickListener(fragment: HomeVideoFragment): OnPickListener = HomeVideoCityPickListener(fragment)

/** Starts a home feed row and makes it the fragment's current one. */
private fun playFeedRow(fragment: HomeVideoFragment, row: View, item: HomeVideoListEntity.Data, position: Int) {
    val player = startFeedPlayer(row)
    fragment.nowPlayer = player
    fragment.url = text(item.url)
    // Points for watching: when at most 3 s are left, a logged-in user's view is reported.
    player.setPlayerOk(HomeVideoLoginRefresh(fragment))
    fragment.isplay(player, position)
}

private fun parentRecyclerView(view: View): RecyclerView? {
    var p = view.parent
    while (p != null) {
        if (p is RecyclerView) return p
        p = p.parent
    }
    return null
}

/**
 * Binds what the home feed and the video list rows share: the player (url, cover), the side
 * buttons' states and counts, the author and title, and the goods line of a product video.
 * attentionId is the follow icon's id (item_attention on the feed, img_attention in the list).
 * Returns the row's player.
 */
internal fun bindFeedItem(holder: BaseViewHolder, item: HomeVideoListEntity.Data, attentionId: Int): EmptyControlVideo {
    val context = holder.itemView.context
    val player = holder.getView<EmptyControlVideo>(R.id.player)
    // Setting the same url up again would stop a row that is playing (a rebind after a follow).
    val url = text(item.url)
    if (player.getTag(R.id.player) != url) {
        player.setUp(url, true, "")
        player.setTag(R.id.player, url)
        player.isLooping = true
        holder.getView<ImageView>(R.id.item_img_start).visibility = View.GONE
    }
    player.setFengMian(text(item.cover_img))

    ImageUtils.loadClircleImage(context, item.user_headerimg, holder.getView(R.id.item_head))
    holder.getView<ImageView>(attentionId).isSelected = item.is_follow() == "1"

    val like = holder.getView<TextView>(R.id.item_like)
    like.isSelected = item.is_fabulous() == "1"
    like.text = item.fabulous_count
    holder.setText(R.id.item_comment, item.comment_count)
    val collection = holder.getView<TextView>(R.id.item_collection)
    collection.isSelected = item.is_collection() == "1"
    collection.setText(if (item.is_collection() == "1") R.string.feed_uncollect else R.string.feed_collect)

    holder.setText(R.id.item_name, context.getString(R.string.feed_name, text(item.user_name)))
    holder.setText(R.id.item_title, item.title)

    // Only a product video (video_type "2") comes with goods; a life video has none.
    val good: HomeVideoListEntity.Good? = item.good
    val isProduct = item.video_type == "2" && good != null
    holder.setGone(R.id.item_goods_layout, !isProduct)
    if (isProduct && good != null) {
        holder.setText(R.id.item_goods, context.getString(R.string.feed_goods, text(good.title), text(good.now_price)))
    }
    return player
}

/** A field the server left out arrives as null despite its type; it is shown as empty text. */
private fun text(value: String?): String = value ?: ""

/**
 * Starts the player of a row, stopping whatever played before (one video at a time), and hides
 * the row's start icon (GONE means playing, for the play/pause toggles).
 */
internal fun startFeedPlayer(row: View): EmptyControlVideo {
    val player = row.findViewById<EmptyControlVideo>(R.id.player)
    GSYVideoManager.releaseAllVideos()
    row.findViewById<ImageView>(R.id.item_img_start).visibility = View.GONE
    player.startPlayLogic()
    return player
}

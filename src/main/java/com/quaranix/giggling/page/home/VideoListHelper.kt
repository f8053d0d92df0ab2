package com.quaranix.giggling.page.home

import androidx.recyclerview.widget.PagerSnapHelper

/**
 * 视频列表分页：一屏一个视频，滑动停在一行上
 */
class VideoListHelper : PagerSnapHelper()

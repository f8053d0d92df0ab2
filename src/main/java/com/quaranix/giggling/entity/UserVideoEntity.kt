/*
 * Wraps a list of video entries and a count string in a Serializable response.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.io.Serializable
import java.util.ArrayList

/**
 * 用户视频列表
 *
 */
data class UserVideoEntity(val data: Data) : BaseResponse(), Serializable {

    /**
     * Serializing succeeds only if HomeVideoListEntity.Data is also Serializable.
     */
    data class Data(val video_info: ArrayList<HomeVideoListEntity.Data>, val count: String) : Serializable

}

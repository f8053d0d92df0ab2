/*
 * Models a response that carries a list of invoice records, each with company, bank and tax
 * details, on top of BaseResponse.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.io.Serializable
import java.util.ArrayList

data class InvoiceEntity(
    val data: ArrayList<Data>
) : BaseResponse(), Serializable {
    /**
     * Each record is Serializable on its own, so a single entry can be serialized apart from the
     * outer list.
     */
    data class Data(
        val bank: String,              //开户行
        val bank_num: String,          //开户账号
        val company_addr: String,      //公司地址
        val companyname: String,       //单位名称
        val create_time: String,
        val id: String,
        val member_user_id: String,
        val phone: String,             //电话
        val status: String,
        val tax_num: String,           //纳税人识别号
        val type: String
    ) : Serializable
}

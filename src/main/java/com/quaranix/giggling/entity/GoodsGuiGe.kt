/*
 * Holds one mutable entry of description, price and stock, all kept as String.
 */
package com.quaranix.giggling.entity

data class GoodsGuiGe(
    var descript: String,
    var price: String,
    var stock: String
)

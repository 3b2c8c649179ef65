/*
 * Receipt line that Gson decodes from page JSON for printing.
 */
package com.fenletor.gopickup

class ReceiptRow (
        val str : Array<String>,
        val col : IntArray,
        val align : IntArray,
        val fontSize : Int,
        val image : String?
)

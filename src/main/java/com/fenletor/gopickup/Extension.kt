/*
 * Both helpers return the receiver, or block's result when it is null.
 */
package com.fenletor.gopickup

infix fun <T> T.guard(block: (T) -> T): T = this ?: block(this)
infix fun <T> T.ifNull(block: (T) -> T): T = this ?: block(this)

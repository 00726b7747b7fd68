// Stand-in for Fetch2 (com.tonyodev.fetch2, not served): a callback with one result.
package com.tonyodev.fetch2.core

fun interface Func<R> {
    fun call(result: R)
}

// Stand-in for Fetch2 (com.tonyodev.fetch2, not served): a file to download from url to file.
package com.tonyodev.fetch2

class Request(val url: String, val file: String) {
    /** The same url and file give the same id. */
    val id: Int = (url + file).hashCode()

    override fun toString(): String = "Request(id=$id, url=$url, file=$file)"
}

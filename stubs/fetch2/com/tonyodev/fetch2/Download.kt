// Stand-in for Fetch2 (com.tonyodev.fetch2, not served): the state of one download.
package com.tonyodev.fetch2

class Download internal constructor(val request: Request) {
    val id: Int get() = request.id
    val url: String get() = request.url
    val file: String get() = request.file

    @Volatile
    var downloaded: Long = 0L
        internal set

    /** -1 while the size is not known. */
    @Volatile
    var total: Long = -1L
        internal set

    override fun toString(): String = "Download(id=$id, url=$url, file=$file, downloaded=$downloaded, total=$total)"
}

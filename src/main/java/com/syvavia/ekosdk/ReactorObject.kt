package com.syvavia.ekosdk

import org.joda.time.DateTime

/**
 * A public model that paging reactors can tell apart by id and order by change time.
 */
interface ReactorObject {

    fun uniqueId(): String

    fun updatedAt(): DateTime
}

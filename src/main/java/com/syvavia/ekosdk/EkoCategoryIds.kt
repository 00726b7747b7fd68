package com.syvavia.ekosdk

/**
 * The ids of the categories a community is in, stored as one JSON array column.
 */
class EkoCategoryIds : ArrayList<String> {

    constructor() : super()

    constructor(categoryIds: Collection<String>) : super(categoryIds)
}

package com.syvavia.ekosdk

/**
 * An entity that belongs to community categories.
 */
interface CategoryEkoObject {

    var categoryIds: EkoCategoryIds
}

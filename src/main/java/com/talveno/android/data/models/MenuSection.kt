/*
 * Groups menu entries into one section, kept in list order.
 */
package com.talveno.android.data.models

data class MenuSection(val items: List<MenuModel>)

/*
 * Gson type token for ArrayList<String>, for deserializing generic string lists.
 */
package com.talveno.android.data.repositories

import com.google.gson.reflect.TypeToken
import java.util.ArrayList

internal class StringListType : TypeToken<ArrayList<String>>()

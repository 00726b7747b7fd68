/*
 * Holds the wheel game's prize index, which stays -1 until other code sets it.
 */
package com.talveno.android.feature.game.wheel

import androidx.lifecycle.ViewModel

import javax.inject.Inject

class WheelGameViewModel @Inject constructor() : ViewModel() {

    var prizeIndex = -1

}

package com.talveno.android.feature.customviews

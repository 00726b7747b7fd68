package com.talveno.android.data.models

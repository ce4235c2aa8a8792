package com.garnetor.bodysensingskippingrope.module.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * Subclasses reach the Application through AndroidViewModel, so they have a Context without
 * holding an Activity.
 */
open class MYBaseViewModel(app: Application) : AndroidViewModel(app)

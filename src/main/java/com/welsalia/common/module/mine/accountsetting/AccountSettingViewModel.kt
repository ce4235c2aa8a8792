package com.welsalia.common.module.mine.accountsetting

import android.app.Application
import com.welsalia.common.module.base.AhzyViewModel

/** The view model of the account setting page, which this version does not have. */
class AccountSettingViewModel(app: Application) : AhzyViewModel(app)

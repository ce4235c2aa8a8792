package com.garnetor.bodysensingskippingrope

import android.os.Bundle
import app.di.AppModules
import com.garnetor.bodysensingskippingrope.module.three_page.HealthCenterViewModel
import com.welsalia.common.AhzyApplication
import com.welsalia.common.AhzyConfig
import com.welsalia.common.AhzyLib
import com.welsalia.common.util.AdConfigHelper
import com.welsalia.huifualipay.HuifuAliPayPlugin
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import timber.log.Timber

class App : AhzyApplication() {
    override fun onCreate() {
        super.onCreate()
        // Koin resolves only the modules passed here. HealthCenterViewModel takes its Bundle
        // through getOrNull, so it can be requested with or without parameters.
        AhzyLib.init(AhzyConfig().apply { application = this@App }, module {
            includes(AppModules.viewModelModule, AppModules.netModule)
            viewModel { params -> HealthCenterViewModel(get(), params.getOrNull<Bundle>()) }
        })
        AhzyLib.registerHuifuAliPayPlugin(HuifuAliPayPlugin)
        // Each step is wrapped on its own, so a failed auto login still lets the ad config
        // refresh; failures are only logged.
        MainScope().launch {
            runCatching { AhzyLib.autoLogin() }.onFailure { Timber.w(it, "autoLogin") }
            runCatching { AdConfigHelper.refresh() }.onFailure { Timber.w(it, "ad config") }
        }
    }
}

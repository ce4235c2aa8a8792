/*
 * Declares two Koin modules: one registers view model factories whose constructor arguments come
 * from the container via get(), and the other registers shared singletons for the API services and
 * Moshi. Each get() type must be registered in some loaded module when a view model is created.
 */
package app.di

import android.os.Bundle
import com.welsalia.common.module.base.AhzyViewModel
import com.welsalia.common.module.mine.AhzyMineViewModel
import com.welsalia.common.module.mine.accountsetting.AccountSettingViewModel
import com.welsalia.common.module.mine.feedback.FeedbackViewModel
import com.welsalia.common.module.mine.vip.service.complaint.AhzyVipServiceComplaintViewModel
import com.welsalia.common.module.web.WebPageViewModel
import com.welsalia.common.module.wechatlogin.WeChatLoginViewModel
import json.MoshiHolder
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import app.net.AhzyApiConfig
import app.net.SimpleApiConfig

/**
 * koin依赖注入
 */
object AppModules {
    /**
     * 通用模块
     */
    val viewModelModule = module {
        viewModel {
            AhzyViewModel(get())
        }

        viewModel {
            FeedbackViewModel(get(), get())
        }

        viewModel {
            AhzyVipServiceComplaintViewModel(get(), get())
        }

        viewModel {
            WebPageViewModel(get(),get())
        }

        // The Bundle is not in the container; callers must pass it as an injection parameter, or
        // creation fails.
        viewModel { (bundle: Bundle) ->
            WeChatLoginViewModel(get(), bundle)
        }

        viewModel {
            AccountSettingViewModel(get())
        }
        viewModel {
            AhzyMineViewModel(get())
        }
    }

    /**
     * 网络模块
     */
    val netModule = module {
        // The config object is built only on first request, and only its mainApi is kept as the
        // singleton.
        single { AhzyApiConfig().mainApi }
        single { SimpleApiConfig().simpleRequestApi }
        single {
            // Exposes the holder's existing Moshi instance rather than building a new one.
            MoshiHolder.moshi
        }
    }
}

package com.welsalia.base.net.exception

import com.welsalia.common.net.AhzyCommonResponse

/**
 * A backend reply that broke a rule; [commonResponse] holds the backend's code and message.
 */
class RetrofitException(val commonResponse: AhzyCommonResponse?) :
    RuntimeException(commonResponse?.msg)

/*
 * Holds the web page's argument Bundle, which Koin passes in as a parameter.
 */
package com.welsalia.common.module.web

import android.app.Application
import android.os.Bundle
import com.welsalia.common.module.base.AhzyViewModel

class WebPageViewModel(app: Application, val bundle: Bundle) : AhzyViewModel(app)

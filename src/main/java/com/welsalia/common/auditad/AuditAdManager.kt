/*
 * Caches the audit ad response fetched through the Koin-provided AhzyApi and sends a material to
 * its target. getAuditAdMaterialResp returns null until requestAuditAd completes in a coroutine,
 * and each request overwrites the earlier result.
 */
package com.welsalia.common.auditad

import android.content.Context
import com.welsalia.common.data.bean.AuditAdMaterial
import com.welsalia.common.data.bean.AuditAdMaterialResp
import com.welsalia.common.module.web.WebPageFragment
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.util.AppStoreUtil
import org.koin.java.KoinJavaComponent

class AuditAdManager : AuditAdHandler {

    private var mAuditAdMaterial: AuditAdMaterialResp? = null

    override fun getAuditAdMaterialResp(): AuditAdMaterialResp? {
        return mAuditAdMaterial
    }

    override suspend fun requestAuditAd() {
        mAuditAdMaterial = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).getAuditAdMaterial()
    }

    override fun auditAdMaterialJump(context: Context, auditAdMaterial: AuditAdMaterial) {

        if (auditAdMaterial.materialConf.isNullOrEmpty()) {
            return
        }

        // Type "0" opens materialConf as a web page and "1" passes it to the store as an app
        // package name; any other type does nothing.
        if (auditAdMaterial.materialConfType == "0") {
            WebPageFragment.start(context, auditAdMaterial.materialConf)
        } else if (auditAdMaterial.materialConfType == "1") {
            AppStoreUtil.gotoAppStore(context, true, appPackageName = auditAdMaterial.materialConf)
        }
    }
}

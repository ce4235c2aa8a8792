package com.welsalia.common.module.mine.feedback

import android.view.View
import com.garnetor.bodysensingskippingrope.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class FeedbackViewModelTest : AppTest() {
    private var told = false

    private fun submit(content: String, contact: String = "") {
        val viewModel = GlobalContext.get().get<FeedbackViewModel>()
        viewModel.oContent.value = content
        viewModel.oPhone.value = contact
        viewModel.setViewModelAction(object : FeedbackViewModel.SubmitListener {
            override fun onSubmitSuccess() {
                told = true
            }
        })
        viewModel.onClickSubmit(View(RuntimeEnvironment.getApplication()))
    }

    private fun toast() = waitFor { ShadowToast.getTextOfLatestToast() }

    @Test
    fun emptyContentAndLongContactAreRefused() {
        submit("")
        assertEquals("您的心思我猜不到哦，请直接吩咐吧~", toast())
        // A contact of 31 characters is refused with its own message before anything is sent.
        submit("跳绳计数不准", "1".repeat(31))
        assertEquals("请填写正确的联系方式~", toast())
        assertFalse(told)
    }

    @Test
    fun feedbackIsStoredAndStatisticsUploaded() {
        // Entries already stored are counted first, so the index picks the entry this submit adds.
        val feedbacks = backend.received["feedback"].orEmpty().size
        submit("跳绳计数不准", "13800000000")
        assertEquals("提交成功，感谢您的反馈", toast())
        assertTrue(told)
        val stored = backend.received["feedback"]!![feedbacks] as Map<*, *>
        assertEquals("跳绳计数不准", stored["content"])
        // The statistics upload can arrive after the toast, so the test waits for a "feedback"
        // action among the uploaded batches.
        waitFor {
            backend.received["statistics"]?.toList()?.flatMap { it as List<*> }
                ?.lastOrNull { (it as Map<*, *>)["action"] == "feedback" }
        }
    }

    @Test
    fun backendFailureGivesTheFailureToast() {
        // The failing route is removed in finally, so later tests reach the backend again.
        backend.failing += "app/feedback"
        try {
            submit("跳绳计数不准")
            assertEquals("提交失败，请稍后再试", toast())
        } finally {
            backend.failing -= "app/feedback"
        }
        assertFalse(told)
    }
}

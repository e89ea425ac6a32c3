/*
 * Asks the app's DLNA player for the current playback position and writes it to the debug log once
 * the answer arrives. Failure and success notifications are ignored, so a failed query leaves no
 * trace. As a Runnable singleton it can be posted repeatedly, for example to a handler.
 */
package com.elnodor.one.screen.activity

import com.blankj.utilcode.util.LogUtils
import com.elnodor.one.screen.App
import com.toupin.lib.screening.listener.DLNAControlCallback
import org.fourthline.cling.model.action.ActionInvocation
import org.fourthline.cling.model.meta.Service
import org.fourthline.cling.support.model.PositionInfo

internal object VideoPositionLogger : Runnable {
    override fun run() {
        val dlnaPlayer = App.getContext().dLNAPlayer
        dlnaPlayer.getPositionInfo(object : DLNAControlCallback {
            override fun onFailure(
                invocation: ActionInvocation<out Service<*, *>>?,
                errorCode: Int,
                errorMsg: String?
            ) {
            }

            override fun onSuccess(invocation: ActionInvocation<out Service<*, *>>?) {}
            override fun onReceived(
                invocation: ActionInvocation<out Service<*, *>>?,
                vararg extra: Any?
            ) {
                // The position comes through onReceived's varargs. It is logged only if the first
                // element exists and is a PositionInfo, so empty or other results are skipped.
                if (extra.isNotEmpty() && extra[0] is PositionInfo) {
                    LogUtils.d(extra[0] as PositionInfo)
                }
            }
        })
    }
}

/*
 * Implements the DLNA control callback with three empty handlers, so a caller can start a control
 * action that needs no reaction to failure, received data or success.
 */
package com.elnodor.one.screen.activity

import com.toupin.lib.screening.listener.DLNAControlCallback
import org.fourthline.cling.model.action.ActionInvocation
import org.fourthline.cling.model.meta.Service

class EmptyControlCallback internal constructor() : DLNAControlCallback {
    override fun onFailure(
        invocation: ActionInvocation<out Service<*, *>>?,
        errorCode: Int,
        errorMsg: String?
    ) {
    }

    override fun onReceived(
        invocation: ActionInvocation<out Service<*, *>>?,
        vararg extra: Any?
    ) {
    }

    override fun onSuccess(invocation: ActionInvocation<out Service<*, *>>?) {
    }
}

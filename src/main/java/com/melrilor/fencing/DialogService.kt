/*
 * Shows alert dialogs built on the given Context. One is a confirmation whose button callbacks
 * come from the caller. The other is a dismissible first-run message rendered from an HTML string
 * resource. Both are shown immediately.
 */
package com.melrilor.fencing

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Html

class DialogService (private val context: Context) {

    fun confirm(question: String?, positive: String?, negative: String?,
                plistener: DialogInterface.OnClickListener?,
                nlistener: DialogInterface.OnClickListener?) {
        var builder = AlertDialog.Builder(context)
        // Not cancelable, so back presses and outside taps do nothing; the dialog closes only
        // through a button, and a null listener simply dismisses it.
        builder.setMessage(question)
                .setCancelable(false)
                .setNegativeButton(negative, nlistener)
                .setPositiveButton(positive, plistener)
        var alert = builder.create()
        alert.show()
    }

    fun splash() {
        var builder = AlertDialog.Builder(context)
        // Html.fromHtml turns the resource's markup into styled text for the message.
        builder.setMessage(Html.fromHtml(context.getString(R.string.first_run_dialog)))
                .setCancelable(true)
                .setPositiveButton("Ok", { dialog, id ->
                    dialog.cancel()
                })
        var alert = builder.create()
        alert.show()
    }
}

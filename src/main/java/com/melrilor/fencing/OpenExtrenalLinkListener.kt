/*
 * Click listener that asks for confirmation before opening a link. Yes wraps the link in an
 * ACTION_VIEW intent and starts it from the stored context, and No cancels the dialog.
 */
package com.melrilor.fencing

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

class OpenExtrenalLinkListener(private val context: Context, private val message: Int, private val link: String) : View.OnClickListener {

    /**
     * Resolves a string resource id to the link text when the listener is created.
     */
    constructor(context: Context, message: Int, link: Int) : this(context, message, context.getString(link))

    override fun onClick(v: View) {
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setMessage(message)
        dialogBuilder.setNegativeButton(R.string.no) { di, i -> di.cancel() }
        dialogBuilder.setPositiveButton(R.string.yes) { di, i ->
            val uri = Uri.parse(link)
            val appIntent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(appIntent)
        }
        dialogBuilder.create().show()
    }
}

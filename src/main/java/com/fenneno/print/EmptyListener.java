/*
 * A dialog button listener with an empty body, so a tap only closes the dialog.
 */
package com.fenneno.print;

import android.content.DialogInterface;

class EmptyListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
	}
}

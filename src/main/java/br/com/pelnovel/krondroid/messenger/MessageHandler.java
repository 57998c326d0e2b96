/*
 * Shows status messages one at a time through a single static progress dialog backed by a static
 * queue, shared by every caller. Normal adds go to the tail and priority adds to the head. Each
 * add first builds the queue and dialog on demand, then shows the head message. Polling drops the
 * head and either shows the next message or dismisses the dialog and forgets it.
 */
package br.com.pelnovel.krondroid.messenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.util.Globais;

import java.util.ArrayList;

public class MessageHandler {
	private static ProgressDialog dialog = null;
	private static ArrayList<String> queue = null;

	public static void addMessage(Context context, int message) {
		addMessage(context, context.getString(message), false);
	}

	public static void addMessage(Context context, int message, boolean cancel) {
		addMessage(context, context.getString(message), cancel);
	}

	public static void addMessage(Context context, String message, boolean cancel) {
		validateHandler(context, cancel);

		queue.add(message);
		// While an earlier message is still at the head, a tail add leaves the visible text
		// unchanged.
		dialog.setMessage(queue.get(0));

		dialogShow();
	}

	public static void addPriorityMessage(Context context, int message) {
		addPriorityMessage(context, context.getString(message), false);
	}
	
	public static void addPriorityMessage(Context context, int message, boolean cancel) {
		addPriorityMessage(context, context.getString(message), cancel);
	}

	public static void addPriorityMessage(Context context, String message, boolean cancel) {
		validateHandler(context, cancel);
		
		queue.add(0, message);
		dialog.setMessage(queue.get(0));
		
		dialogShow();
	}

	public static void pollMessage() {
		if (queue != null && dialog != null) {

			if (!queue.isEmpty())
				queue.remove(0);

			// Clearing the reference makes the next add build a new dialog from its own context
			// and apply its cancel choice.
			if (queue.isEmpty()) {
				dialogDismiss();
				dialog = null;
			} else {
				dialog.setMessage(queue.get(0));
				dialogShow();
			}
		}
	}
	
	/**
	 * Each pollMessage call drops one message; the call that empties the queue also dismisses the
	 * dialog.
	 */
	public static void removeAllMessages() {
		if (queue != null) {
			do {
				pollMessage();
			} while (!queue.isEmpty());
		}
	}

	private static void validateHandler(Context context, boolean cancel) {
		if (queue == null)
			queue = new ArrayList<String>(23);

		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);

			// The cancel argument matters only when the dialog is built, and is ignored while one
			// exists. The button sets Globais.CANCELAR, which is reset to false here first, and
			// pops the current message.
			if (cancel){
				Globais.CANCELAR = false;
				
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Globais.CANCELAR = true;
						pollMessage();
					}
				});
			}
		}
	}

	private static void dialogShow() {
		if (dialog != null && !dialog.isShowing())
			dialog.show();
	}

	private static void dialogDismiss() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

}

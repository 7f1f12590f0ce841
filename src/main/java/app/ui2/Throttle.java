/*
 * Multi-tap input: repeated presses of one key before the timer fires step through the entries of
 * that key's page in a loaded layout document. The entries are previewed in a text field with the
 * caret on the current one. select returns 0 for an unknown key, 1 for a new or single-entry key
 * and 2 for a repeat. Each multi-entry press restarts the timer, and when it fires the preview
 * hides and the callback gets event 1.
 */
package app.ui2;

import app.store.ScheduledAlarm;
import document.Document;
import app.event.AnimationListener;
import app.callback.TimeoutListener;

public final class Throttle implements TimeoutListener {

	int lastKey = -1;
	int repeatCount = 0;
	private int delay = 1000;
	private ScheduledAlarm timer;
	Document keyLayout;
	private TextField preview;
	private AnimationListener callback;

	public final int select(int key, TextField editor, AnimationListener timeoutCallback) {
		this.preview = editor;
		this.callback = timeoutCallback;
		int result = 0;
		int pageLength;
		// Without a loaded document, or for a key with no entries, the result stays 0.
		if (this.keyLayout != null && (pageLength = this.keyLayout.getPageLength(key)) > 0) {
			if (pageLength == 1) {
				result = 1;
				// A single-entry key commits at once: the timer stops, the preview hides and the
				// callback is told.
				this.setActive(false);
			} else {
				// Pressing the same key again before the timer runs out cycles through its entries
				if (key == this.lastKey && this.timer.isActive()) {
					if (pageLength != 1) {
						// Wraps around: with 3 entries the count goes 0, 1, 2 and then back to 0.
						this.repeatCount = this.repeatCount == pageLength - 1 ? 0 : this.repeatCount + 1;
					}
					result = 2;
				} else {
					this.repeatCount = 0;
					result = 1;
				}
				this.setActive(true);
			}
		}
		// A key that does not cycle starts again at its first entry.
		if (result != 2) {
			this.repeatCount = 0;
		}
		this.lastKey = key;
		if (editor != null && this.keyLayout != null) {
			editor.setText(this.keyLayout.getPage(this.lastKey));
			editor.setCaretPosition(this.repeatCount);
		}
		return result;
	}

	public final void onTimeout(int timerId) {
		this.setActive(false);
	}

	private void setActive(boolean activate) {
		if (activate) {
			this.timer.cancel();
			if (this.preview != null) {
				this.preview.setVisible(true);
			}
			this.timer.scheduleRepeating(this.delay);
		} else {
			this.timer.cancel();
			if (this.preview != null) {
				this.preview.setVisible(false);
			}
			if (this.callback != null) {
				this.callback.onAnimationEvent(this, 1);
			}
		}
	}

	public Throttle(String documentPath) {
		Document loadedDocument;
		// When the lookup finds nothing, keyLayout stays null and every select returns 0.
		if ((loadedDocument = Document.lookup(documentPath)) != null) {
			this.keyLayout = loadedDocument;
		}
		this.lastKey = -1;
		this.repeatCount = 0;
		this.delay = 1000;
		this.timer = new ScheduledAlarm(32, this);
	}
}

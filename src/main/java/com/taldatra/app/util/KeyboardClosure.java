package com.taldatra.app.util;

public final class KeyboardClosure implements Runnable {

	final Keyboard.OnKeyboardClosed callback;
	
	public KeyboardClosure(Keyboard.OnKeyboardClosed cb) {
		callback = cb;
	}
	
	@Override
	public void run() {
		callback.onKeyboardClosed();
	}
}

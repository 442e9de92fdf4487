/*
 * Base activity that, once onCreate has run, exposes itself as context and a handler bound to the
 * creating thread's looper, which passes every message to onMessage.
 */
package com.torrorex.filter.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

	protected Context context;
	protected Handler handler;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				onMessage(msg);
			}
		};
	}

	/**
	 * Hook for subclasses; it does nothing here, so messages posted to handler are dropped unless
	 * a subclass overrides it.
	 */
	protected void onMessage(Message msg) {
	}
}

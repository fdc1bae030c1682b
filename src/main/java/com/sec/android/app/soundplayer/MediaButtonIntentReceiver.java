package com.sec.android.app.soundplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Hands each media button key event on to SoundPlayer under this package's MediaKey action.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			Intent keyIntent = new Intent("com.sec.android.app.soundplayer.MediaKey");
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			keyIntent.putExtra(Intent.EXTRA_KEY_EVENT, event);
			context.sendBroadcast(keyIntent);
		}
	}
}

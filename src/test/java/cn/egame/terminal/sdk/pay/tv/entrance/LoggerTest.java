/*
 * Checks that Logger forwards each line to a registered handler as a message. Its what is the
 * registered number, and its text is the level letter, tag, arrow and message with a newline. Lazy
 * lines use the LAZY tag at info level, and nothing reaches the handler after unregistering.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.egame.terminal.sdk.pay.tv.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	@Test
	public void linesReachTheRegisteredHandler() {
		final List<String> screen = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				screen.add(msg.what + " " + msg.obj);
			}
		};
		// Debug mode is switched off before registering and restored at the end, since the flag is
		// static and shared with other tests.
		Logger.IS_DEBUG_MODE = false;
		Logger.register(handler, 7);
		Logger.d("Pay", "d");
		Logger.i("Pay", "i");
		Logger.w("Pay", "w");
		Logger.e("Pay", "e");
		Logger.v("Pay", "v");
		Logger.lazy("lazy");
		Logger.unRegister(handler);
		Logger.e("Pay", "after");
		// Handler messages are delivered only when the paused main looper runs.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("7 D:Pay->d\n", "7 I:Pay->i\n", "7 W:Pay->w\n", "7 E:Pay->e\n",
				"7 V:Pay->v\n", "7 I:LAZY->lazy\n"), screen);
		// 关闭调试时系统日志只有 e
		assertEquals(2, ShadowLog.getLogsForTag("Pay").size());
		Logger.IS_DEBUG_MODE = true;
	}
}

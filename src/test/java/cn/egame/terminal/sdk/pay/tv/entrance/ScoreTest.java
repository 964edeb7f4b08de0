/*
 * Tests EgameTvPay.submitScore with score 99. Each test writes a channel properties file to
 * Robolectric's external storage and waits for the Recorder's text. It checks which scores the
 * local server accepted and which error codes come back.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class ScoreTest extends PayTestBase {

	/** The channel file that the TV client leaves on external storage. */
	private void writeChannelFile(String clientInfo) throws Exception {
		// Storage is marked mounted before the file is written under the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "egame/.egame_tv_channel");
		folder.mkdirs();
		FileWriter out = new FileWriter(new File(folder, "client_channel.properties"));
		out.write("client_info=" + clientInfo + "\n");
		out.close();
	}

	/**
	 * Clearing last first means waitFor sees this call's answer, not an earlier one.
	 */
	private String submit(String gameId) throws Exception {
		result.last = null;
		EgameTvPay.submitScore(game, gameId, 99, result);
		waitFor(() -> result.last != null);
		return result.last;
	}

	@Test
	public void scoreReachesTheScoreServer() throws Exception {
		writeChannelFile("{\"uid\":\"u1\",\"channel_id\":\"c1\",\"post_score_url\":\"" + server.url() + "/score\"}");
		assertEquals("score ok", submit("g1"));
		// The server records "g1 u1 99" only when the request's sign matches its salt.
		assertEquals(Arrays.asList("g1 u1 99"), server.scores);

		// With a different salt the server answers code -2, which comes back through onFailed as
		// "score -2".
		server.signSalt = "another salt";
		assertEquals("score -2", submit("g1"));
	}

	@Test
	public void scoreErrors() throws Exception {
		// No wait is needed here, because a null context is answered with -107 during the call
		// itself.
		EgameTvPay.submitScore(null, "g1", 99, result);
		assertEquals("score -107", result.last);
		assertEquals("score -107", submit(""));
		// There is no channel file yet, and the next case has a uid but no post_score_url; both
		// give -108.
		assertEquals("score -108", submit("g1"));
		writeChannelFile("{\"uid\":\"u1\"}");
		assertEquals("score -108", submit("g1"));
		// An unknown path gets a 404 and a body that is not JSON gets a 200, yet both end as -1.
		writeChannelFile("{\"uid\":\"u1\",\"post_score_url\":\"" + server.url() + "/none\"}");
		assertEquals("score -1", submit("g1"));
		server.clientApk = "not json".getBytes();
		writeChannelFile("{\"uid\":\"u1\",\"post_score_url\":\"" + server.url() + "/client.apk\"}");
		assertEquals("score -1", submit("g1"));
	}
}

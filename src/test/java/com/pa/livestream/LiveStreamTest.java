/*
 * Checks under Robolectric that a LiveStream pushes encoded video to IngestServer and stops
 * cleanly. setUp starts LiveApiServer, builds IngestServer on it, points libBelmerex at the API
 * server, and registers a video/avc encoder that copies input bytes into a 4096-byte output. The
 * test aims the stream at the ingest port with program[1] as connection id and feeds preview
 * frames. It expects GetLiveProgramURL(program[0], ...) to show Stream_status 2 while pushing and
 * 0 after stop. tearDown clears the codecs, then stops the servers in reverse order of creation.
 */
package com.pa.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lantaria.belmerex.module.libBelmerex;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import standin.IngestServer;
import standin.LiveApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveStreamTest {
	private LiveApiServer api;
	private IngestServer ingest;

	@Before
	public void setUp() throws Exception {
		api = new LiveApiServer();
		ingest = new IngestServer(api);
		libBelmerex.Init(api.host(), String.valueOf(api.port()), RuntimeEnvironment.getApplication(), "LiveStreamTest");
		// the device's H.264 encoder: hands each frame's first bytes on as its output
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 4096,
				(ByteBuffer in, ByteBuffer out) -> {
					while (in.hasRemaining() && out.hasRemaining()) {
						out.put(in.get());
					}
				}));
	}

	@After
	public void tearDown() throws Exception {
		ShadowMediaCodec.clearCodecs();
		ingest.stop();
		api.stop();
	}

	@Test
	public void startPushesEncodedFramesToTheServerAndStopEndsThePush() throws Exception {
		String[] program = api.createProgram("access1", "hw live");
		LiveStream stream = new LiveStream();
		stream.setServerIp("127.0.0.1");
		stream.setServerPort(ingest.port());
		stream.setConnectionId(program[1]);
		assertEquals(0, stream.start());

		// 640 * 480 * 3 / 2 = 460800 bytes: one 640x480 YUV 4:2:0 frame, and the encoder's input
		// buffer size from setUp.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		long deadline = System.currentTimeMillis() + 10000;
		// One frame every 50 ms until counts(program[1])[0] reaches 3 or 10 s pass, so at most
		// about 200 frames; the assertion below turns a timeout into a failure.
		while (ingest.counts(program[1])[0] < 3 && System.currentTimeMillis() < deadline) {
			stream.getCameraCallback().onPreviewFrame(frame, null);
			Thread.sleep(50);
		}
		assertTrue(ingest.counts(program[1])[0] >= 3);
		assertEquals(2, libBelmerex.GetLiveProgramURL(program[0], "access1").Stream_status);

		assertEquals(0, stream.stop());
		deadline = System.currentTimeMillis() + 5000;
		// Stream_status reaches 0 some time after stop returns, so it is polled every 20 ms for up
		// to 5 s.
		while (libBelmerex.GetLiveProgramURL(program[0], "access1").Stream_status != 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertEquals(0, libBelmerex.GetLiveProgramURL(program[0], "access1").Stream_status);
	}
}

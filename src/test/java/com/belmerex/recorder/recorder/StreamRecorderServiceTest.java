/*
 * Drives StreamRecorderService end to end under Robolectric, with a LiveApiServer and an
 * IngestServer running locally, libBelmerex pointed at the API server, and ShadowAudioRecord fed a
 * synthetic tone. The first test pushes blank preview frames until the ingest has counted enough,
 * checks the stream status reported by libBelmerex, and fetches the stream as FLV to read the
 * codec ids in its tags. It then stops the service and waits for the status to return to 0. The
 * second test checks that repeated start and stop calls each lead to only one callback.
 */
package com.belmerex.recorder.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belmerex.recorder.callback.OnServiceStatusCallback;
import com.lantaria.belmerex.module.libBelmerex;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import standin.IngestServer;
import standin.LiveApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamRecorderServiceTest {
	private LiveApiServer api;
	private IngestServer ingest;

	@Before
	public void setUp() throws Exception {
		api = new LiveApiServer();
		ingest = new IngestServer(api);
		libBelmerex.Init(api.host(), String.valueOf(api.port()), RuntimeEnvironment.getApplication(), "StreamRecorderServiceTest");
		ShadowAudioRecord.setSource(microphone());
	}

	/** The microphone: a 440 Hz tone at the pace it is recorded. */
	public static ShadowAudioRecord.AudioRecordSource microphone() {
		return new ShadowAudioRecord.AudioRecordSource() {
			// Counts samples across reads so the sine keeps its phase from one buffer to the next.
			private long sample;

			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				try {
					// Sleeps as long as the samples would take at 16000 per second, e.g. 1600
					// shorts take 100 ms, so recording runs in real time.
					Thread.sleep(sizeInShorts * 1000L / 16000);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < sizeInShorts; i++) {
					// Amplitude 8000 keeps the tone well inside the 16-bit range of a short.
					audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / 16000));
				}
				return sizeInShorts;
			}
		};
	}

	@After
	public void tearDown() throws Exception {
		ingest.stop();
		api.stop();
	}

	@Test
	public void aRecordingPushedToTheIngestTurnsTheStreamConnected() throws Exception {
		String[] program = api.createProgram("access1", "evening live");
		StreamRecorderService service = new StreamRecorderService(ingest.pushUrl(program[1]), 320, 240, 15, 300000);
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch stopped = new CountDownLatch(1);
		service.setOnServiceCallback(new OnServiceStatusCallback() {
			public void onStart(boolean success, String error) {
				if (success) {
					started.countDown();
				}
			}

			public void onStop(boolean success, String error) {
				stopped.countDown();
			}

			public void onRecordError(String error) {
			}
		});
		service.start();
		assertTrue(started.await(10, TimeUnit.SECONDS));

		// An all-zero frame of 320 * 240 * 3 / 2 = 115200 bytes, the size of one 320x240 YUV 4:2:0
		// picture.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		long deadline = System.currentTimeMillis() + 10000;
		// Frames go in about every 70 ms, near 15 per second, until the ingest's first count
		// reaches 3 or 10 s pass.
		while (ingest.counts(program[1])[0] < 3 && System.currentTimeMillis() < deadline) {
			service.getCameraCallback().onPreviewFrame(frame, null);
			Thread.sleep(70);
		}
		assertTrue(ingest.counts(program[1])[0] >= 3);
		assertTrue(ingest.counts(program[1])[1] >= 1);
		// program[0] is the id GetLiveProgramURL takes, and program[1] the one used for pushing
		// and for GetLiveStreamURL; status 2 is expected while pushing and 0 after stop.
		assertEquals(2, libBelmerex.GetLiveProgramURL(program[0], "access1").Stream_status);
		String url = libBelmerex.GetLiveStreamURL(program[1], "access1", "http").stream_url;
		InputStream in = new URL(url).openStream();
		byte[] flv = in.readAllBytes();
		in.close();
		assertEquals("FLV", new String(flv, 0, 3, "US-ASCII"));
		// the tags hold what the engine encoded: H.264 (codec 7) video, AAC (format 10) audio
		int video = -1;
		int audio = -1;
		// Tags start at 13, after the 9-byte FLV header and the 4-byte first previous-tag size;
		// each tag is an 11-byte header, size bytes of data and a 4-byte trailing size, hence the
		// step of 15 + size.
		for (int i = 13, size; i + 11 < flv.length; i += 15 + size) {
			// The data size is the 24-bit big-endian number in bytes 1 to 3 of the tag header.
			size = ((flv[i + 1] & 0xff) << 16) | ((flv[i + 2] & 0xff) << 8) | (flv[i + 3] & 0xff);
			// Type 9 is video and 8 is audio, and only the first tag of each is read: video's
			// codec id sits in the low nibble of its first data byte, audio's sound format in the
			// high nibble.
			if (flv[i] == 9 && video < 0) {
				video = flv[i + 11] & 0x0f;
			} else if (flv[i] == 8 && audio < 0) {
				audio = (flv[i + 11] & 0xff) >> 4;
			}
		}
		assertEquals(7, video);
		assertEquals(10, audio);

		service.stop();
		assertTrue(stopped.await(15, TimeUnit.SECONDS));
		deadline = System.currentTimeMillis() + 5000;
		// The status is polled for up to 5 s, since it may drop to 0 some time after onStop.
		while (libBelmerex.GetLiveProgramURL(program[0], "access1").Stream_status != 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertEquals(0, libBelmerex.GetLiveProgramURL(program[0], "access1").Stream_status);
	}

	@Test
	public void aSecondStartOrStopWhileTheFirstRunsIsIgnored() throws Exception {
		String[] program = api.createProgram("access1", "evening live");
		StreamRecorderService service = new StreamRecorderService(ingest.pushUrl(program[1]), 320, 240, 15, 300000);
		final AtomicInteger starts = new AtomicInteger();
		final AtomicInteger stops = new AtomicInteger();
		service.setOnServiceCallback(new OnServiceStatusCallback() {
			public void onStart(boolean success, String error) {
				starts.incrementAndGet();
			}

			public void onStop(boolean success, String error) {
				stops.incrementAndGet();
			}

			public void onRecordError(String error) {
			}
		});
		service.start();
		// The second start and the second stop come right after the first, while it is still in
		// progress.
		service.start();
		long deadline = System.currentTimeMillis() + 10000;
		while (!service.isRecording() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		// The extra second gives a late duplicate callback time to arrive before the count is
		// checked.
		Thread.sleep(1000);
		assertEquals(1, starts.get());

		service.stop();
		service.stop();
		deadline = System.currentTimeMillis() + 15000;
		while (service.isRecording() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		Thread.sleep(1000);
		assertEquals(1, stops.get());
	}
}

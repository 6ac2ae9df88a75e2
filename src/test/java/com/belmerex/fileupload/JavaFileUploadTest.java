/*
 * Runs JavaFileUpload under Robolectric against a LiveApiServer on a local port that knows one
 * access id, and checks both outcomes reported to the IStatusCallback. The upload helper gathers
 * complete's success flag and its source id or error text into a list. The test uploads one
 * temporary file twice, once with the known id and once with an unknown one.
 */
package com.belmerex.fileupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.LiveApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JavaFileUploadTest {
	private LiveApiServer api;

	@Before
	public void setUp() throws Exception {
		api = new LiveApiServer();
		api.addAccessId("access1");
	}

	@After
	public void tearDown() {
		api.stop();
	}

	private List<Object> upload(File file, String accessid) {
		// The list is read as soon as upload() returns, so the test relies on complete having been
		// called by then.
		final List<Object> result = new ArrayList<Object>();
		JavaFileUpload upload = new JavaFileUpload();
		upload.setAccessid(accessid);
		upload.setFilePath(file.getPath());
		upload.setHost(api.host());
		upload.setPort(String.valueOf(api.port()));
		upload.setIStatusCallback(new IStatusCallback() {
			public void start(boolean success, String error) {
			}

			public void complete(boolean success, String errors, String sourceid, String url) {
				result.add(success);
				result.add(success ? sourceid : errors);
			}
		});
		upload.upload();
		return result;
	}

	@Test
	public void uploadStoresTheFileUnderItsSourceIdAndRefusesAnUnknownAccessId() throws Exception {
		File file = File.createTempFile("clip", ".flv");
		byte[] content = new byte[5000];
		for (int i = 0; i < content.length; i++) {
			// i * 7 cast to byte gives a varying, repeating pattern, so a shifted or cut upload
			// would not match.
			content[i] = (byte) (i * 7);
		}
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();

		List<Object> result = upload(file, "access1");
		assertEquals(true, result.get(0));
		assertArrayEquals(content, api.video((String) result.get(1)));

		result = upload(file, "access2");
		assertEquals(false, result.get(0));
		// An unknown access id ends with success false and an error text that mentions a code.
		assertTrue(((String) result.get(1)).contains("code"));
	}
}

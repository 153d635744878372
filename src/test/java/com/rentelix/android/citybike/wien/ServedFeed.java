package com.rentelix.android.citybike.wien;

import com.sun.net.httpserver.HttpServer;

import feed.FeedServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;

/** Serves a copy of the sample feed to each test. */
public abstract class ServedFeed {
	/** The feed's file, a copy of the sample that a test may change. */
	File served;
	HttpServer feed;

	@Before
	public void serve() throws Exception {
		served = File.createTempFile("stations", ".xml");
		Files.copy(FeedServer.SAMPLE.toPath(), served.toPath(), StandardCopyOption.REPLACE_EXISTING);
		feed = FeedServer.start(served);
	}

	@After
	public void stop() {
		feed.stop(0);
		served.delete();
	}

	/** Serves the sample with only its first station left, Karlsplatz. */
	void serveFirstStationOnly() throws Exception {
		String xml = new String(Files.readAllBytes(FeedServer.SAMPLE.toPath()), "UTF-8");
		xml = xml.substring(0, xml.indexOf("<station>", xml.indexOf("</station>"))) + "</stations>\n";
		Files.write(served.toPath(), xml.getBytes("UTF-8"));
	}

}

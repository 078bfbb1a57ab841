/*
 * Serves the compiled web build from war/ over a loopback HTTP server, loads index.html in
 * headless Chromium and checks the screenshot's pixels. The server runs only while Chromium does.
 * After that, the test samples the saved PNG for the background and Reset button colours and
 * counts label and body pixels.
 */
package com.evrivo.box2dforflashgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Serves the compiled web game from war/ on this machine and takes a screenshot of it in headless Chromium. */
public class WebGameTest {
	@Test
	public void theBrowserRunsTheGameInItsCanvas() throws Exception {
		// Port 0 lets the system pick a free port, which the Chromium URL reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Path file = Paths.get("war", exchange.getRequestURI().getPath());
			byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
			// Missing and empty files both get a 404 with length -1, meaning no body.
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		File shot = new File("target/web-game.png");
		// An old screenshot is removed, so a run where Chromium writes nothing can't pass on a
		// stale image.
		shot.delete();
		try {
			// SwiftShader provides software WebGL, and the virtual time budget lets the page run
			// for 10 seconds of page time before the screenshot is taken.
			Process chromium = new ProcessBuilder("chromium", "--headless", "--no-sandbox", "--use-angle=swiftshader",
					"--enable-unsafe-swiftshader", "--disable-background-networking", "--disable-component-update",
					"--disable-sync", "--no-first-run", "--user-data-dir=target/chromium", "--window-size=700,520",
					"--virtual-time-budget=10000", "--screenshot=" + shot.getAbsolutePath(),
					"http://127.0.0.1:" + server.getAddress().getPort() + "/index.html")
					.redirectErrorStream(true).redirectOutput(new File("target/chromium.log")).start();
			assertTrue("chromium did not finish", chromium.waitFor(120, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
		// The canvas starts at the page's 8-pixel margin.
		BufferedImage image = ImageIO.read(shot);
		assertColor("dark grey background", 0x333333, image.getRGB(8 + 320, 8 + 100));
		assertColor("dark blue Reset button", 0x0d334f, image.getRGB(8 + 5, 8 + 5));
		int label = 0, outlines = 0;
		for (int x = 8; x < 8 + 640; x++) {
			// Rows stop 440 pixels down, so the bottom 40 rows, where the floor sits, are left out
			// of the outline count.
			for (int y = 8; y < 8 + 440; y++) {
				int rgb = image.getRGB(x, y) & 0xffffff;
				// Inside the 100×30 button area, a blue channel above 200 counts as white label
				// text; anywhere else, any pixel that isn't the background counts as a drawn
				// outline.
				if (x < 8 + 100 && y < 8 + 30) label += (rgb & 0xff) > 200 ? 1 : 0;
				else outlines += rgb != 0x333333 ? 1 : 0;
			}
		}
		assertTrue("no white label on the button", label > 0);
		assertTrue("no bodies drawn above the floor", outlines > 0);
	}

	private static void assertColor(String what, int expected, int rgb) {
		// Each of the three 8-bit channels must match within 1, to allow for small colour
		// differences in software rendering.
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals(what, expected >> shift & 0xff, rgb >> shift & 0xff, 1);
		}
	}
}

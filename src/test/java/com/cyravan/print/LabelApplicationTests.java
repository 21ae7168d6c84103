/*
 * Spring Boot integration tests that drive the application through MockMvc against an in-memory H2
 * database. A local HttpServer is registered as labelary.url, and device files in a temporary
 * folder serve as printers. The Spring context, the database and the static folder are shared by
 * every test, so files and rows outlive the test that made them. Each test therefore uses its own
 * device names, and clears the tables where it counts rows or stored config.
 */
package com.cyravan.print;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.cyravan.print.entities.Config;
import com.cyravan.print.entities.So;
import com.sun.net.httpserver.HttpServer;
import com.cyravan.print.repositories.ConfigRepository;
import com.cyravan.print.repositories.SoRepository;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Points the datasource at an in-memory H2 database named test, so the tests need no external
 * database.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:test")
@AutoConfigureMockMvc
class LabelApplicationTests {

	@TempDir
	static Path dir;

	@Autowired
	MockMvc mvc;

	@Autowired
	SoRepository soRepository;

	@Autowired
	ConfigRepository configRepository;

	@Autowired
	JdbcTemplate jdbc;

	@Autowired
	LabelApplication application;

	static HttpServer server;

	// The renderer answers with the Accept type it was asked for; the label files are served beside it.
	@DynamicPropertySource
	static void renderer(DynamicPropertyRegistry registry) throws Exception {
		// Port 0 lets the system choose a free port; url() reads the real one back from
		// getAddress().
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// /render echoes the Accept header as its body, so a stored image equals the Base64 of
			// the media type asked for, e.g. base64("image/png"); /label.zpl returns fixed ZPL,
			// and every other path returns "IMG".
			byte[] body = (path.equals("/render") ? exchange.getRequestHeaders().getFirst("Accept")
					: path.equals("/label.zpl") ? "^XA^FDfile^FS^XZ" : "IMG").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The supplier runs only when Spring reads the property, after server.start() has bound
		// the port.
		registry.add("labelary.url", () -> url("/render"));
	}

	static String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	@BeforeAll
	static void printers() {
		// Discovery reads zebra.usb.dir, so every device file the tests create in dir is listed as
		// a discovered printer.
		System.setProperty("zebra.usb.dir", dir.toString());
	}

	String device(String name) throws Exception {
		// Files.createFile fails if the name already exists, and dir is shared, so each device
		// name may be used only once in the class.
		return Files.createFile(dir.resolve(name)).toString();
	}

	ResultActions print(String so, String carrier, boolean labelary, String zpl, String png) throws Exception {
		// The JSON is built by concatenation, so values must not contain quotes or backslashes.
		return mvc.perform(post("/print").contentType(MediaType.APPLICATION_JSON)
				.content("{\"so\":\"" + so + "\",\"carrier\":\"" + carrier + "\",\"labelary\":" + labelary
						+ ",\"zpl\":\"" + zpl + "\",\"png\":\"" + png + "\"}"));
	}

	So stored(String so) {
		// Scans all rows and takes the first with that SO; it throws NoSuchElementException when
		// none was saved.
		return soRepository.findAll().stream().filter(label -> so.equals(label.getSo())).findFirst().orElseThrow();
	}

	String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes());
	}

	@Test
	void ping() throws Exception {
		mvc.perform(get("/ping")).andExpect(jsonPath("$.Available", is("OK")));
	}

	@Test
	void calibrateWritesToTheDeviceOrSaysItCannotConnect() throws Exception {
		String device = device("lp0");
		mvc.perform(post("/calibrate").contentType(MediaType.APPLICATION_JSON).content("{\"printer\":\"" + device + "\"}"));
		// The device file starts empty, so it now holds exactly what calibrate wrote.
		assertEquals("~JC", Files.readString(Path.of(device)));
		// The folder "no" does not exist, so opening the device fails and the connection error
		// message is expected.
		mvc.perform(post("/calibrate").contentType(MediaType.APPLICATION_JSON).content("{\"printer\":\"" + dir + "/no/lp9\"}"))
				.andExpect(jsonPath("$.message", is("It was not possible to establish a connection with the printer.")));
	}

	@Test
	void cleanUpRemovesLabelsOlderThanAWeek() {
		soRepository.deleteAll();
		// Raw SQL bypasses the repository so created_at can be set eight days back, past the
		// one-week limit; "NEW" is saved without a date and must survive.
		jdbc.update("INSERT INTO so (id, so, created_at) VALUES (?, ?, ?)", "old", "OLD",
				Timestamp.from(Instant.now().minus(Duration.ofDays(8))));
		So recent = new So();
		recent.setSo("NEW");
		soRepository.save(recent);

		application.removeOldLabels();
		assertEquals(List.of("NEW"), soRepository.findAll().stream().map(So::getSo).toList());
	}

	@Test
	void homeShowsStoredLabels() throws Exception {
		So label = new So();
		label.setSo("SO-HOME-1");
		soRepository.save(label);
		mvc.perform(get("/")).andExpect(content().string(containsString("SO-HOME-1")));
	}

	@Test
	void configIsSavedOnceAndShownWithTheDiscoveredPrinters() throws Exception {
		String device = device("zd420");
		// Posting twice with different values, then counting rows, checks that a second save
		// replaces the config instead of adding one.
		mvc.perform(post("/config").param("defaultPrint", "/dev/usb/first").param("ups", "/dev/usb/ups1"));
		// The page must show both the saved default and the device created above, which comes from
		// discovery of dir.
		mvc.perform(get("/config")).andExpect(content().string(containsString("/dev/usb/first")))
				.andExpect(content().string(containsString(device)));
		mvc.perform(post("/config").param("defaultPrint", "/dev/usb/second").param("ups", "/dev/usb/ups2"));
		assertEquals(1, configRepository.count());
		assertEquals("/dev/usb/second", configRepository.findTopByOrderByCreatedAtDesc().getDefaultPrint());
	}

	@Test
	void printRendersTheZplAndSendsItToTheDefaultPrinter() throws Exception {
		String printer = device("default1");
		configRepository.deleteAll();
		// The carrier printer paths are blank, so these FEDEX labels go to the default printer.
		configRepository.save(new Config(null, printer, "", "", 55, null, null));

		// With labelary true the ZPL is sent inline and rendered; the stored png and pdf equal the
		// encoded Accept types, so the app asks for both image/png and application/pdf.
		print("SO-R", "FEDEX", true, "^XA^FDhi^FS^XZ", "").andExpect(jsonPath("$.success", is("true")));
		assertEquals("^XA^FDhi^FS^XZ", Files.readString(Path.of(printer)));
		assertEquals(base64("image/png"), stored("SO-R").getPng());
		assertEquals(base64("application/pdf"), stored("SO-R").getPdf());

		// With labelary false, zpl and png are URLs fetched from the local server.
		print("SO-F", "FEDEX", false, url("/label.zpl"), url("/label.png")).andExpect(jsonPath("$.success", is("true")));
		// Device files are opened for appending, so the second label follows the first in the same
		// file.
		assertEquals("^XA^FDhi^FS^XZ^XA^FDfile^FS^XZ", Files.readString(Path.of(printer)));
		assertEquals(base64("IMG"), stored("SO-F").getPng());
	}

	@Test
	void printSendsEachCarrierToItsPrinter() throws Exception {
		String printer = device("default2"), ups = device("ups"), usps = device("usps");
		configRepository.deleteAll();
		configRepository.save(new Config(null, printer, ups, usps, 55, null, null));

		print("SO-U", "UPS", true, "^XA^FDups^FS^XZ", "");
		print("SO-P", "USPS", true, "^XA^FDusps^FS^XZ", "");
		assertEquals("^XA^FDups^FS^XZ", Files.readString(Path.of(ups)));
		assertEquals("^XA^FDusps^FS^XZ", Files.readString(Path.of(usps)));
		// The default printer's file stays empty because UPS and USPS labels go to their own
		// printers.
		assertEquals("", Files.readString(Path.of(printer)));
	}

	@Test
	void printReportsBadLabelFilesAndPausedPrinters() throws Exception {
		String printer = device("paused");
		// The properties file beside the device reports STATUS=paused, which the status check
		// reads.
		Files.writeString(dir.resolve("paused.properties"), "STATUS=paused");
		configRepository.deleteAll();
		configRepository.save(new Config(null, printer, "", "", 55, null, null));

		// The expected message includes its trailing space.
		print("SO-X", "FEDEX", false, url("/label.zpl"), "file:/etc/hostname").andExpect(jsonPath("$.success", is("false")))
				.andExpect(jsonPath("$.message", is("Error with label file, please check if it is available. ")));
		print("SO-Z", "FEDEX", true, "^XA^FDz^FS^XZ", "").andExpect(jsonPath("$.success", is("false")))
				.andExpect(jsonPath("$.message", is("Cannot Print because the printer is paused.\nPlease check it physically.")));
		assertEquals("", Files.readString(Path.of(printer)));
		// Nothing reached the paused printer, and the label row is still stored, with status
		// Error.
		assertEquals("Error", stored("SO-Z").getStatus());
	}
}

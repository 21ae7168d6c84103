package com.cyravan.print;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.cyravan.print.entities.So;
import com.cyravan.print.repositories.ConfigRepository;
import com.cyravan.print.repositories.SoRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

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

	@BeforeAll
	static void printers() {
		System.setProperty("zebra.usb.dir", dir.toString());
	}

	@Test
	void ping() throws Exception {
		mvc.perform(get("/ping")).andExpect(jsonPath("$.Available", is("OK")));
	}

	@Test
	void calibrateWritesToTheDeviceOrSaysItCannotConnect() throws Exception {
		Path device = Files.createFile(dir.resolve("lp0"));
		mvc.perform(post("/calibrate").contentType(MediaType.APPLICATION_JSON).content("{\"printer\":\"" + device + "\"}"));
		assertEquals("~JC", Files.readString(device));
		mvc.perform(post("/calibrate").contentType(MediaType.APPLICATION_JSON).content("{\"printer\":\"" + dir + "/no/lp9\"}"))
				.andExpect(jsonPath("$.message", is("It was not possible to establish a connection with the printer.")));
	}

	@Test
	void cleanUpRemovesLabelsOlderThanAWeek() {
		soRepository.deleteAll();
		jdbc.update("INSERT INTO so (id, so, created_at) VALUES (?, ?, ?)", "old", "OLD",
				Timestamp.from(Instant.now().minus(Duration.ofDays(8))));
		So recent = new So();
		recent.setSo("NEW");
		soRepository.save(recent);

		application.scheduleFixedDelayTask();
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
		Path device = Files.createFile(dir.resolve("zd420"));
		mvc.perform(post("/config").param("defaultPrint", "/dev/usb/first").param("ups", "/dev/usb/ups1"));
		mvc.perform(get("/config")).andExpect(content().string(containsString("/dev/usb/first")))
				.andExpect(content().string(containsString(device.toString())));
		mvc.perform(post("/config").param("defaultPrint", "/dev/usb/second").param("ups", "/dev/usb/ups2"));
		assertEquals(1, configRepository.count());
		assertEquals("/dev/usb/second", configRepository.findTopByOrderByCreatedAtDesc().getDefaultPrint());
	}
}

package com.cyravan.print;

import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:test")
@AutoConfigureMockMvc
class LabelApplicationTests {

	@TempDir
	static Path dir;

	@Autowired
	MockMvc mvc;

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
}

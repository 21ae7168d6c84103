/*
 * REST endpoints that print shipping labels on USB-connected Zebra printers. /print fills in the
 * label record's images, sends its ZPL to a printer picked by carrier from the newest Config, and
 * then saves the record. Image source depends on the labelary flag. When false, png and zpl hold
 * http(s) URLs whose contents are downloaded. When true, zpl holds ZPL text, which the configured
 * Labelary service renders to PDF and PNG. The result is reported in a map keyed "success" and
 * "message". /calibrate sends one command over USB, and /ping is a liveness check.
 */
package com.cyravan.print.controllers;

import com.cyravan.print.entities.Config;
import com.cyravan.print.entities.Printer;
import com.cyravan.print.entities.So;
import com.cyravan.print.repositories.ConfigRepository;
import com.cyravan.print.repositories.SoRepository;
import com.cyravan.print.request.PrinterRequest;
import com.cyravan.print.utils.PrinterUtils;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.UsbConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PrintController {

	/**
	 * MESSAGE and SUCCESS are response-map keys. ERROR is the status stored on a failed label.
	 */
	private final String MESSAGE = "message", ERROR = "Error", SUCCESS = "success";
	@Autowired
	SoRepository soRepository;

	@Autowired
	ConfigRepository configRepository;

	@Value("${labelary.url}")
	String labelaryUrl;

	@GetMapping("/ping")
	public Map<String, String> check() {
		Map<String, String> response = new HashMap<>();
		response.put("Available", "OK");
		return response;
	}

	@PostMapping("/calibrate")
	public Map<String, String> calibratePrinter(@RequestBody PrinterRequest printer) {
		Map<String, String> response = new HashMap<>();
		try {
			// The request's printer string is used directly as the USB connection address.
			Connection con = new UsbConnection(printer.getPrinter());
			con.open();
			try {
				// Sends the ZPL ~JC command. The finally block closes the connection even if the
				// write fails.
				con.write("~JC".getBytes());
			} finally {
				con.close();
			}
		} catch (Exception e) {
			// Only failures set a key, so a successful calibration returns an empty map.
			response.put(MESSAGE, "It was not possible to establish a connection with the printer.");
		}

		return response;
	}

	@PostMapping("/print")
	public Map<String, String> print(@RequestBody So so) {

		Map<String, String> response = new HashMap<>();

		try {
			Config config = configRepository.findTopByOrderByCreatedAtDesc();
			byte source[] = null;
			// A null labelary value throws while unboxing. That lands in the outer catch, and the
			// record is not saved.
			if (!so.getLabelary()) {
				// The downloaded image bytes replace the URL in png with their base64 text.
				try (InputStream inputStream = labelUrl(so.getPng()).openStream()) {
					source = IOUtils.toByteArray(inputStream);
				}
				so.setPng(Base64.getEncoder().encodeToString(source));
			} else {
				// ZPL is rendered twice, once per content type. A failed render leaves null and
				// printing still goes ahead.
				so.setPdf(getFromLabelary(so.getZpl(), "application/pdf"));
				so.setPng(getFromLabelary(so.getZpl(), "image/png"));
			}
			// This overload catches its own printer failures, so the record is still saved, with
			// status Error.
			print(config, so, response);
			soRepository.save(so);

		} catch (Exception e) {
			e.printStackTrace();
			response.put(MESSAGE, "Error with label file, please check if it is available. ");
			response.put(SUCCESS, "false");
		}

		return response;
	}

	/**
	 * Gives its result only through the response map and the label's status. Printer readiness
	 * maps to success true, or to false plus the printer's message.
	 */
	void print(Config config, So so, Map<String, String> response) {

		String address = "";
		Printer printer = null;

		try {
			byte source[] = IOUtils.EMPTY_BYTE_ARRAY;
			if (!so.getLabelary()) {
				source = IOUtils.toByteArray(labelUrl(so.getZpl()));
			} else {
				source = so.getZpl().getBytes();
			}

			switch (so.getCarrier()) {
				case "USPS":
					// An address counts only if longer than five characters. A shorter or empty
					// one leaves address as the empty string.
					if (config.getUsps().length() > 5) {
						address = config.getUsps();
					}
					break;
				case "UPS":
					if (config.getUps().length() > 5) {
						address = config.getUps();
					}
					break;
				default:
					if (config.getDefaultPrint().length() > 5) {
						address = config.getDefaultPrint();
					}
			}
			// Falls back to the default printer when a carrier address was too short. For example,
			// carrier "UPS" with ups "" and a long defaultPrint prints on the default printer.
			if (address != null && address.length() > 5) {
				printer = PrinterUtils.getStatusPrinter(new UsbConnection(address),
						source);
			} else if (config.getDefaultPrint().length() > 5) {
				printer = PrinterUtils.getStatusPrinter(new UsbConnection(config.getDefaultPrint()),
						source);
			}
			// A null printer means no address passed the length check.
			if (printer != null) {
				if (printer.getIsReady()) {
					response.put(SUCCESS, "true");
				} else {
					response.put(SUCCESS, "false");
					response.put(MESSAGE, printer.getMessage());
					so.setStatus(ERROR);
				}
			} else {
				response.put(SUCCESS, "false");
				response.put(MESSAGE, "It was not possible to establish a connection with the printer.");
				so.setStatus(ERROR);
			}

		} catch (ConnectionException | IOException | NullPointerException e) {
			response.put(MESSAGE, e.getMessage());
			response.put(SUCCESS, "false");
			so.setStatus(ERROR);
		}

	}

	/**
	 * Accepts only http and https. A URL with any other protocol, such as file:, fails as
	 * MalformedURLException.
	 */
	private static URL labelUrl(String location) throws MalformedURLException {
		URL url = new URL(location);
		String protocol = url.getProtocol();
		if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
			throw new MalformedURLException("Unsupported label URL protocol: " + protocol);
		}
		return url;
	}

	/**
	 * POSTs the raw ZPL to labelaryUrl with the requested type in Accept, and returns the response
	 * body as base64. Any exception returns null.
	 */
	String getFromLabelary(String zpl, String type) {

		try {
			HttpClient httpClient = HttpClient.newHttpClient();

			HttpRequest request = HttpRequest.newBuilder()
					.uri(URI.create(labelaryUrl))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.header("Accept", type)
					.POST(HttpRequest.BodyPublishers.ofString(zpl))
					.build();
			HttpResponse<byte[]> result = httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray());

			return Base64.getEncoder().encodeToString(result.body());
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

}

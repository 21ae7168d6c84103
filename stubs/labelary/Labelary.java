// Stand-in for the public ZPL label renderer, which this machine can't reach: java stubs/labelary/Labelary.java <port>
// It answers a POST of ZPL with the text of each ^FD field, top to bottom, in the type the Accept header asks for:
// application/pdf, a one-page 4x2 inch PDF; otherwise image/png, a 4x2 inch label at 8 dpmm (812x406).
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Labelary {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		// Any path and method gets an answer here; the public renderer reads print density, label
		// size and label index from the URL path, which this stub ignores, always giving 4x2
		// inches at 8 dpmm.
		server.createContext("/", exchange -> {
			List<String> texts = new ArrayList<>();
			Matcher field = Pattern.compile("\\^FD(.*?)\\^FS", Pattern.DOTALL)
					.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			while (field.find()) {
				texts.add(field.group(1));
			}
			boolean pdf = String.valueOf(exchange.getRequestHeaders().getFirst("Accept")).contains("application/pdf");
			byte[] body = pdf ? pdf(texts) : png(texts);
			exchange.getResponseHeaders().set("Content-Type", pdf ? "application/pdf" : "image/png");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("Label renderer stand-in on port " + args[0]);
	}

	static byte[] png(List<String> texts) throws IOException {
		BufferedImage image = new BufferedImage(812, 406, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, 812, 406);
		graphics.setColor(Color.BLACK);
		graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 28));
		for (int i = 0; i < texts.size(); i++) {
			graphics.drawString(texts.get(i), 20, 40 + 36 * i);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static byte[] pdf(List<String> texts) {
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < texts.size(); i++) {
			content.append("BT /F1 12 Tf 10 ").append(124 - 16 * i).append(" Td (")
					.append(texts.get(i).replaceAll("[()\\\\]", "\\\\$0")).append(") Tj ET\n");
		}
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 288 144] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}

/*
 * Stand-in for the vendor's API server (outside the app, not to be had here).
 * Run: java stubs/ApiServer.java APK_FOLDER [PORT]   (PORT defaults to 8089, as API_APK_VERSION says)
 * version.php answers the app's POST with a JSON array of APK records, newest first, computed
 * from the .apk files in APK_FOLDER (apk_version read with `aapt dump badging`);
 * status.php prints each install report it gets.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Scanner;

public class ApiServer {

	public static void main(String[] args) throws IOException {
		final File folder = new File(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/apk/version.php", exchange -> answer(exchange, versions(folder)));
		server.createContext("/apk/status.php", exchange -> {
			System.out.println("status report: " + exchange.getRequestURI().getRawQuery());
			answer(exchange, "1");
		});
		server.start();
		System.out.println("API stand-in on http://127.0.0.1:" + port + "/apk/ serving " + folder.getAbsolutePath());
	}

	static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String versions(File folder) throws IOException {
		File[] apks = folder.listFiles((dir, name) -> name.endsWith(".apk"));
		if (apks == null) {
			apks = new File[0];
		}
		Arrays.sort(apks, Comparator.comparingLong(File::lastModified).reversed());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < apks.length; i++) {
			File apk = apks[i];
			String name = apk.getName();
			json.append(i == 0 ? "" : ",").append('{')
				.append(field("id", String.valueOf(apks.length - i))).append(',')
				.append(field("apk_name", name.substring(0, name.length() - 4))).append(',')
				.append(field("apk_version", versionName(apk))).append(',')
				.append(field("apk_size", String.valueOf(apk.length()))).append(',')
				.append(field("apk_filename", name)).append(',')
				.append(field("apk_file_path", apk.getAbsolutePath())).append(',')
				.append(field("status", "1")).append(',')
				.append(field("remark", "")).append(',')
				.append(field("date_create", format.format(new Date(apk.lastModified())))).append('}');
		}
		return json.append(']').toString();
	}

	static String field(String name, String value) {
		return '"' + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	static String versionName(File apk) throws IOException {
		Process aapt = new ProcessBuilder("aapt", "dump", "badging", apk.getAbsolutePath()).start();
		try (Scanner out = new Scanner(aapt.getInputStream(), "UTF-8")) {
			String found = out.findWithinHorizon("versionName='([^']*)'", 0);
			return found == null ? "" : out.match().group(1);
		}
	}
}

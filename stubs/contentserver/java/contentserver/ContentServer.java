package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the app's content server (packets.example, homescreen.example, privacy.example),
 * which can't be had here. It is not the real server: every answer is computed from the files of a
 * content folder. GET and POST are answered alike (the app sends most of its GETs as POST), on any
 * host name, and every answer carries a Content-Length. URL rules (paths are case-insensitive for
 * the .ashx names):
 * <ul>
 * <li>{@code /packethandler.ashx?a=PT|EN|ES}: {@code <Packets>} list, one {@code <Packet>} for every
 * {@code packets/<id>/Packet.xml} whose Language is {@code a}, with its list fields copied;
 * {@code Img} becomes {@code http://<Host>/packets/<id>/media/images/<Img>}.</li>
 * <li>{@code /Download.ashx?pid=<id>}: zip of {@code packets/<id>} as installed: Packet.xml first,
 * then {@code data/*}, then {@code media/{images,audio,video,maps}/*}. No folder entries.</li>
 * <li>{@code /Download.ashx?pid=<id>&aditive=signlanguage|creativedescription|signlanguagecreative}:
 * zip of Packet.xml and {@code data/*}, then the media of the additive folders
 * {@code packets/<id>/signlanguage/media/...} and/or {@code packets/<id>/creativedescription/media/...}
 * (both for signlanguagecreative). The media of those folders are what the base zip leaves out.</li>
 * <li>{@code /gethomescreen.ashx}: {@code {"HomeScreens":[...]}} with one entry per file of
 * {@code covers/}, Image {@code http://<Host>/covers/<file>}.</li>
 * <li>{@code /<folder>.zip} when {@code <folder>} is a folder: its files zipped
 * ({@code vocalization/newtts.zip}).</li>
 * <li>{@code /<name>.<ext>?lang=xx}: the file {@code <name>_xx.<ext>} when it exists, otherwise
 * {@code <name>.<ext>} (politica-privacidade.html).</li>
 * <li>any other path: that file of the content folder, else 404.</li>
 * </ul>
 * HTTPS uses {@code keystore.p12} from the folder holding the content folder (password changeit,
 * certificate for packets.example).
 */
public class ContentServer implements HttpHandler {

	private static final String[] MEDIA = {"images", "audio", "video", "maps"};
	private static final String[] LIST_FIELDS = {"Id", "Name", "Title", "Description", "Img", "Language", "Profile",
			"PublishDate", "HasVocalizations", "HasSignLanguageVideos", "HasCreativeDescription", "Featured"};
	private static final char[] PASSWORD = "changeit".toCharArray();

	private final File root;
	private HttpServer http;
	private HttpsServer https;

	private ContentServer(File root) {
		this.root = root;
	}

	/**
	 * @param args content folder (default stubs/contentserver/content), http port (80), https port (443)
	 */
	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "stubs/contentserver/content"),
				args.length > 1 ? Integer.parseInt(args[1]) : 80, args.length > 2 ? Integer.parseInt(args[2]) : 443);
	}

	/**
	 * Starts serving contentDir over http and https.
	 */
	public static ContentServer start(File contentDir, int httpPort, int httpsPort) throws Exception {
		File root = contentDir.getAbsoluteFile();
		ContentServer server = new ContentServer(root);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(root.getParentFile(), "keystore.p12"))) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		server.http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		server.https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
		server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.http.createContext("/", server);
		server.https.createContext("/", server);
		server.http.start();
		server.https.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		int status = 200;
		byte[] body;
		String type = URLConnection.guessContentTypeFromName(path);
		try {
			if (path.equalsIgnoreCase("packethandler.ashx")) {
				body = packetList(query.get("a"), host);
				type = "text/xml; charset=utf-8";
			} else if (path.equalsIgnoreCase("Download.ashx")) {
				body = packetZip(new File(root, "packets/" + query.get("pid")), query.get("aditive"));
				type = "application/zip";
			} else if (path.equalsIgnoreCase("gethomescreen.ashx")) {
				body = covers(host);
				type = "application/json";
			} else {
				body = file(path, query.get("lang"));
			}
			if (body == null) {
				status = 404;
				body = "Not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			}
		} catch (Exception e) {
			status = 500;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		if (type != null)
			exchange.getResponseHeaders().set("Content-Type", type.startsWith("text/html") ? type + "; charset=utf-8" : type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private byte[] packetList(String lang, String host) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Packets>\n");
		for (File dir : list(new File(root, "packets"))) {
			Element packet = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(dir, "Packet.xml")).getDocumentElement();
			if (lang != null && !lang.equalsIgnoreCase(text(packet, "Language")))
				continue;
			xml.append("  <Packet>\n");
			for (String field : LIST_FIELDS) {
				String value = text(packet, field);
				if (value == null)
					continue;
				if (field.equals("Img"))
					value = host + "packets/" + dir.getName() + "/media/images/" + value;
				if (value.contains("<") || value.contains("&"))
					value = "<![CDATA[" + value + "]]>";
				xml.append("    <").append(field).append('>').append(value).append("</").append(field).append(">\n");
			}
			xml.append("  </Packet>\n");
		}
		return xml.append("</Packets>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String text(Element element, String name) {
		Node node = element.getElementsByTagName(name).item(0);
		return node == null ? null : node.getTextContent();
	}

	private byte[] packetZip(File dir, String aditive) throws IOException {
		if (!new File(dir, "Packet.xml").isFile())
			return null;
		List<File> mediaRoots = new ArrayList<File>();
		if (aditive == null)
			mediaRoots.add(dir);
		else {
			if (aditive.startsWith("signlanguage"))
				mediaRoots.add(new File(dir, "signlanguage"));
			if (aditive.equals("creativedescription") || aditive.equals("signlanguagecreative"))
				mediaRoots.add(new File(dir, "creativedescription"));
			if (mediaRoots.isEmpty())
				return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			put(zip, new File(dir, "Packet.xml"), "Packet.xml");
			for (File file : list(new File(dir, "data")))
				put(zip, file, "data/" + file.getName());
			for (File mediaRoot : mediaRoots)
				for (String kind : MEDIA)
					for (File file : list(new File(mediaRoot, "media/" + kind)))
						put(zip, file, "media/" + kind + "/" + file.getName());
		}
		return bytes.toByteArray();
	}

	private byte[] covers(String host) {
		List<String> entries = new ArrayList<String>();
		for (File file : list(new File(root, "covers")))
			entries.add("{\"Image\":\"" + host + "covers/" + file.getName() + "\",\"HasCopyrights\":\"0\",\"ModifiedDate\":\""
					+ new SimpleDateFormat("yyyy-MM-dd").format(file.lastModified()) + "\"}");
		return ("{\"HomeScreens\":[" + String.join(",", entries) + "]}").getBytes(StandardCharsets.UTF_8);
	}

	private byte[] file(String path, String lang) throws IOException {
		int dot = path.lastIndexOf('.');
		File file = new File(root, path);
		if (lang != null && dot > 0 && new File(root, path.substring(0, dot) + "_" + lang + path.substring(dot)).isFile())
			file = new File(root, path.substring(0, dot) + "_" + lang + path.substring(dot));
		if (file.isFile())
			return Files.readAllBytes(file.toPath());
		File dir = new File(root, dot > 0 ? path.substring(0, dot) : path);
		if (!path.endsWith(".zip") || !dir.isDirectory())
			return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File entry : list(dir))
				put(zip, entry, entry.getName());
		}
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream zip, File file, String name) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(Files.readAllBytes(file.toPath()));
		zip.closeEntry();
	}

	/** The entries of dir sorted by name; none when it is missing. */
	private static File[] list(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return query;
	}
}

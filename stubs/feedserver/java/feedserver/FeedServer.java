/*
 * Stands in for the publisher's server, which can't be had here. It listens on a loopback port and
 * is reached through the JVM's proxy settings (see useAsProxy), so the app's fixed addresses stay
 * as they are: plain requests arrive with the whole URL, https ones as CONNECT, after which it
 * speaks TLS with a certificate made by keytool at start for the code's https hosts.
 *
 * It answers
 *  - feeds:   /apps/<version>/xml/<name>  -> the file <name> of the feeds folder (text/xml), else 404;
 *  - scripts: /apps/<version>/<script>.php -> the work on its own in-memory state (accounts,
 *             giveaway entries, uploaded photos, comments, form answers), answered as the app's callers parse it:
 *             register, login, recover_password (prints the mailed passcode), change_password,
 *             adduserprofile, adduserprofileimage, mygiveaways, addgiveawayentry, myphotos,
 *             youshoot_create, youshoot_update, addcomment, addformresponse, morestories, images_storyphotoxml,
 *             android_mobile_ad and mobile_ad;
 *  - images:  /display/viewimage_<kind>.php and /apps/<version>/images_<kind>.php -> an uploaded
 *             photo, or feeds/images/<kind>_<ids>.(png|jpg|gif), or feeds/images/<kind>.(png|jpg|gif),
 *             where <ids> are the values of id, businessID, movieID, storyID, catID, photoNUM
 *             in the order the URL gives them, joined by "_"; a tab bar icon .../tabbar/<name>
 *             -> feeds/images/tabbar/<name>; any other file name -> feeds/images/<name>; else 404.
 * The feeds folder is the argument of start, or the system property feeds.dir, or stubs/feedserver/feeds.
 */
package feedserver;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class FeedServer {

	/** The hosts the code calls by https; the certificate names them all. */
	static final String[] HTTPS_HOSTS = { "www.lorsalix.com", "www.app-host.example", "www.apphost.example",
			"www.studio-portal.example" };
	/** Stories per page of the headlines feed and of morestories.php. */
	static final int PAGE = 10;
	static final String[] IMAGE_KEYS = { "id", "businessID", "movieID", "storyID", "catID", "photoNUM" };
	static final String[] IMAGE_TYPES = { "png", "jpg", "gif" };

	private final Path mFeeds;
	private final ServerSocket mListener;
	private final KeyManager[] mKeyManagers;
	private final KeyStore mTrust;
	private final Set<Socket> mOpen = ConcurrentHashMap.newKeySet();
	private final ExecutorService mPool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "FeedServer");
		t.setDaemon(true);
		return t;
	});

	// The server's state, kept while it runs
	private long mNextId = 1;
	private final Map<String, Account> mAccounts = new HashMap<>(); // by lower-case e-mail
	private final Map<Long, Photo> mPhotos = new LinkedHashMap<>();
	private final Map<String, byte[]> mProfilePhotos = new HashMap<>(); // by user id
	private final Map<String, Set<String>> mEntries = new HashMap<>(); // user id -> giveaway ids
	private final Map<String, List<String[]>> mComments = new HashMap<>(); // story id -> {date, author, userid, body}
	private final Map<String, List<Map<String, String>>> mForms = new HashMap<>(); // form id -> answers by element_<id>

	static class Account {
		long id;
		String email, password, passcode;
		final Map<String, String> profile = new LinkedHashMap<>();
	}

	static class Photo {
		long id, userId;
		String caption, categoryId, status = "Pending";
		byte[] data;
	}

	static class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	public static FeedServer start() throws IOException {
		return start(Paths.get(System.getProperty("feeds.dir", "stubs/feedserver/feeds")));
	}

	public static FeedServer start(Path feedsDir) throws IOException {
		return new FeedServer(feedsDir);
	}

	/**
	 * Points this JVM at the server: the proxy settings for http and https, and a default SSL
	 * context (also HttpsURLConnection's default socket factory) that trusts its certificate.
	 * Call it where the requests are made (inside Robolectric, after it has put Conscrypt first
	 * among the security providers): a context made before that fails beside Conscrypt.
	 */
	public static void useAsProxy(FeedServer server) throws Exception {
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(server.mTrust);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(client);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
	}

	private FeedServer(Path feedsDir) throws IOException {
		mFeeds = feedsDir.toAbsolutePath().normalize();
		KeyStore keys = keys();
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, sPass);
			mKeyManagers = kmf.getKeyManagers();
			mTrust = KeyStore.getInstance(KeyStore.getDefaultType());
			mTrust.load(null, null);
			mTrust.setCertificateEntry("feedserver", keys.getCertificate("feedserver"));
		} catch (Exception e) {
			throw new IOException(e);
		}
		mListener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		mPool.execute(() -> {
			while (!mListener.isClosed()) {
				try {
					Socket s = mListener.accept();
					mOpen.add(s);
					mPool.execute(() -> serve(s));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	private static KeyStore sKeys;
	private static char[] sPass;

	/** A key and certificate for the https hosts, made by keytool once a JVM and never kept on disk. */
	private static synchronized KeyStore keys() throws IOException {
		if (sKeys != null)
			return sKeys;
		Path dir = Files.createTempDirectory("feedserver");
		Path store = dir.resolve("key.p12");
		String pass = UUID.randomUUID().toString();
		StringBuilder san = new StringBuilder("SAN=");
		for (String host : HTTPS_HOSTS)
			san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
		try {
			Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-J-XX:TieredStopAtLevel=1", "-genkeypair", "-alias", "feedserver", "-keyalg", "EC", "-groupname",
					"secp256r1", "-validity", "30", "-dname", "CN=" + HTTPS_HOSTS[0], "-ext", san.toString(),
					"-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", pass, "-keypass", pass)
					.redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0)
				throw new IOException("keytool failed: " + out);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(store)) {
				keys.load(in, pass.toCharArray());
			}
			sPass = pass.toCharArray();
			return sKeys = keys;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			Files.deleteIfExists(store);
			Files.delete(dir);
		}
	}

	public int port() {
		return mListener.getLocalPort();
	}

	public void stop() {
		try {
			mListener.close();
		} catch (IOException e) {
		}
		for (Socket s : mOpen) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		mPool.shutdownNow();
	}

	/** The passcode recover_password.php mailed to this address, if any (the mail itself goes to stdout). */
	public synchronized String passcode(String email) {
		Account a = mAccounts.get(email.toLowerCase());
		return a == null ? null : a.passcode;
	}

	/** The answers sent to that form so far, each by its field names element_<id>. */
	public synchronized List<Map<String, String>> formResponses(String formID) {
		return new ArrayList<>(mForms.getOrDefault(formID, List.of()));
	}

	// ---------------------------------------------------------------------------- HTTP

	private void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String tunnelHost = null;
			String line;
			while ((line = readLine(in)) != null) {
				if (line.isEmpty())
					continue;
				String[] request = line.split(" ");
				Map<String, String> headers = new HashMap<>();
				for (String h; !(h = readLine(in)).isEmpty();) {
					int colon = h.indexOf(':');
					headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
				}
				if (request[0].equals("CONNECT")) {
					tunnelHost = request[1].substring(0, request[1].lastIndexOf(':'));
					out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					out.flush();
					// made for each tunnel from the providers of the moment: Robolectric puts Conscrypt
					// first, and the JDK's TLS no longer works beside it
					SSLContext ssl = SSLContext.getInstance("TLS");
					ssl.init(mKeyManagers, null, null);
					SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(socket, tunnelHost, socket.getPort(), true);
					tls.setUseClientMode(false);
					in = new BufferedInputStream(tls.getInputStream());
					out = tls.getOutputStream();
					continue;
				}
				if ("100-continue".equalsIgnoreCase(headers.get("expect")))
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				byte[] body = readBody(in, headers);
				URI uri = URI.create(request[1]);
				if (!uri.isAbsolute())
					uri = URI.create("https://" + (tunnelHost != null ? tunnelHost : headers.get("host")) + request[1]);
				Reply reply;
				try {
					reply = handle(uri, headers.getOrDefault("content-type", ""), body);
				} catch (Exception e) {
					e.printStackTrace();
					reply = text(500, "text/plain", e.toString());
				}
				out.write(("HTTP/1.1 " + reply.code + (reply.code == 200 ? " OK" : " Error") + "\r\nContent-Type: "
						+ reply.type + "\r\nContent-Length: " + reply.body.length + "\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII));
				if (!request[0].equals("HEAD"))
					out.write(reply.body);
				out.flush();
			}
		} catch (Exception e) {
			// the client went away, or stop()
		} finally {
			mOpen.remove(socket);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c == -1)
				return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
			if (c != '\r')
				line.write(c);
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in))
				body.write(in.readNBytes(size));
			while (!readLine(in).isEmpty())
				;
			return body.toByteArray();
		}
		return in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new LinkedHashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				// a repeated name (the ticked boxes of a form) keeps its values joined by ","
				params.merge(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8), (a, b) -> a + "," + b);
			}
		return params;
	}

	/** Reads a multipart/form-data body: text fields into params, file parts into files. */
	private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, mark, 0);
		while (at >= 0) {
			int start = at + mark.length + 2; // past the boundary and its CRLF
			int next = indexOf(body, mark, start);
			if (next < 0)
				break;
			int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, split - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, split + 4, next - 2); // less the CRLF before the boundary
			String name = attribute(head, "name");
			if (head.contains("filename="))
				files.put(name, content);
			else
				params.put(name, new String(content, StandardCharsets.UTF_8));
			at = next;
		}
	}

	private static String attribute(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0)
			i = head.indexOf(";" + name + "=\"");
		if (i < 0)
			return "";
		int start = i + name.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static Reply text(int code, String type, String body) {
		return new Reply(code, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply xml(String body) {
		return text(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
	}

	private static Reply notFound() {
		return text(404, "text/plain", "Not found");
	}

	// ---------------------------------------------------------------------------- routing

	private Reply handle(URI uri, String contentType, byte[] body) throws Exception {
		String path = uri.getRawPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> params = query(uri.getRawQuery());
		Map<String, byte[]> files = new HashMap<>();
		if (contentType.startsWith("multipart/form-data"))
			multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), params, files);
		else if (body.length > 0)
			params.putAll(query(new String(body, StandardCharsets.UTF_8)));

		if (path.matches("/apps/[^/]+/xml/[^/]+"))
			return feed(name);
		if (name.startsWith("viewimage_") && name.endsWith(".php"))
			return image(name.substring(10, name.length() - 4), params);
		if (name.startsWith("images_") && name.endsWith(".php") && !name.equals("images_storyphotoxml.php"))
			return image(name.substring(7, name.length() - 4), params);
		if (name.endsWith(".php"))
			return script(name, params, files);
		return file(mFeeds.resolve("images").resolve(path.contains("/tabbar/") ? "tabbar/" + name : name));
	}

	private Reply feed(String name) throws Exception {
		Path file = mFeeds.resolve(name).normalize();
		if (!file.startsWith(mFeeds) || !Files.isRegularFile(file))
			return notFound();
		if (name.contains("_headlines_"))
			return stories(file, 0);
		return new Reply(200, "text/xml", Files.readAllBytes(file));
	}

	/** A page of the headlines feed from start, with the comments added to its stories. */
	private synchronized Reply stories(Path file, int start) throws Exception {
		if (!Files.isRegularFile(file))
			return xml("<rss><total>0</total><channel></channel></rss>");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
		Element[] items = elements(doc, "item");
		int kept = 0;
		for (int i = 0; i < items.length; i++) {
			if (i < start || i >= start + PAGE) {
				items[i].getParentNode().removeChild(items[i]);
				continue;
			}
			kept++;
			for (String[] c : mComments.getOrDefault(child(items[i], "story_id"), List.of())) {
				Element comment = doc.createElement("comment");
				String[] names = { "comment_date", "comment_author", "comment_userid", "comment_body" };
				for (int n = 0; n < names.length; n++)
					comment.appendChild(doc.createElement(names[n])).setTextContent(c[n]);
				items[i].appendChild(comment);
			}
		}
		Element[] total = elements(doc, "total");
		Element t = total.length > 0 ? total[0] : (Element) doc.getDocumentElement().appendChild(doc.createElement("total"));
		t.setTextContent(String.valueOf(kept));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return new Reply(200, "text/xml", out.toByteArray());
	}

	private static Element[] elements(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		Element[] result = new Element[list.getLength()];
		for (int i = 0; i < result.length; i++)
			result[i] = (Element) list.item(i);
		return result;
	}

	private static String child(Element parent, String tag) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeName().equals(tag))
				return n.getTextContent().trim();
		return "";
	}

	private synchronized Reply image(String kind, Map<String, String> params) throws IOException {
		byte[] upload = null;
		if (kind.equals("user_photo"))
			upload = mProfilePhotos.get(params.get("id"));
		else if (kind.equals("myphotofull")) {
			Photo p = mPhotos.get(Long.valueOf(params.getOrDefault("id", "0")));
			upload = p == null ? null : p.data;
		} else if (kind.equals("youshoot_photo")) {
			List<Photo> album = new ArrayList<>();
			for (Photo p : mPhotos.values())
				if (p.status.equals("Active") && p.categoryId.equals(params.get("catID")))
					album.add(p);
			int n = Integer.parseInt(params.getOrDefault("photoNUM", "0"));
			upload = n < album.size() ? album.get(n).data : null;
		}
		if (upload != null)
			return new Reply(200, imageType(upload), upload);
		StringBuilder ids = new StringBuilder(kind);
		for (Map.Entry<String, String> e : params.entrySet())
			if (Arrays.asList(IMAGE_KEYS).contains(e.getKey()))
				ids.append('_').append(e.getValue());
		for (String base : new String[] { ids.toString(), kind })
			for (String ext : IMAGE_TYPES) {
				Path f = mFeeds.resolve("images").resolve(base + "." + ext);
				if (Files.isRegularFile(f))
					return file(f);
			}
		return notFound();
	}

	private Reply file(Path f) throws IOException {
		f = f.normalize();
		if (!f.startsWith(mFeeds) || !Files.isRegularFile(f))
			return notFound();
		byte[] data = Files.readAllBytes(f);
		return new Reply(200, imageType(data), data);
	}

	private static String imageType(byte[] data) {
		if (data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P')
			return "image/png";
		if (data.length > 3 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8)
			return "image/jpeg";
		if (data.length > 3 && data[0] == 'G' && data[1] == 'I')
			return "image/gif";
		return "application/octet-stream";
	}

	// ---------------------------------------------------------------------------- scripts

	private synchronized Reply script(String name, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		String email = p.getOrDefault("email", p.getOrDefault("username", ""));
		Account account = mAccounts.get(email.toLowerCase());
		switch (name) {
		case "register.php": {
			if (account != null)
				return xml("<registration><registration_result>exists</registration_result></registration>");
			account = register(email, p.get("password"));
			return xml("<registration><registration_result>added</registration_result><user_id>" + account.id
					+ "</user_id></registration>");
		}
		case "login.php": {
			boolean social = !p.getOrDefault("fbID", "").isEmpty() || !p.getOrDefault("googleID", "").isEmpty();
			if (social && account == null && !email.isEmpty())
				account = register(email, "");
			if (account == null || !(social || !account.password.isEmpty() && account.password.equals(p.get("password"))))
				return xml("<login><login_result>failed</login_result></login>");
			StringBuilder answer = new StringBuilder("<login><login_result>success</login_result><user_id>")
					.append(account.id).append("</user_id>");
			for (Map.Entry<String, String> e : account.profile.entrySet())
				answer.append("<user_").append(e.getKey()).append('>').append(escape(e.getValue())).append("</user_")
						.append(e.getKey()).append('>');
			return xml(answer + "</login>");
		}
		case "recover_password.php": {
			if (account == null)
				return json("{\"error\":\"No account was found for that email address.\"}");
			account.passcode = String.valueOf(100000 + new Random().nextInt(900000));
			System.out.println("FeedServer: mail to " + email + ": your passcode is " + account.passcode);
			return json("{\"result\":\"success\"}");
		}
		case "change_password.php": {
			String old = p.getOrDefault("old_password", "");
			if (account == null)
				return json("{\"error\":\"No account was found for that email address.\"}");
			if (!old.equals(account.password) && !old.equals(account.passcode))
				return json("{\"error\":\"The password or passcode is incorrect.\"}");
			account.password = p.getOrDefault("new_password", "");
			account.passcode = null;
			return json("{\"result\":\"success\",\"msg\":\"Your password has been changed.\"}");
		}
		case "adduserprofile.php": {
			Account user = byId(p.get("userID"));
			if (user == null)
				return xml("<profile_result>failed</profile_result>");
			for (String key : new String[] { "firstname", "lastname", "handle", "sex", "age", "sexuality", "income",
					"ethnicity", "education", "marriage_status", "phone", "address1", "address2", "city", "region",
					"postalcode" })
				if (p.containsKey(key))
					user.profile.put(key, p.get(key));
			return xml("<profile_result>success</profile_result>");
		}
		case "adduserprofileimage.php": {
			byte[] image = upload(p, files);
			if (byId(p.get("userID")) == null || image == null)
				return xml("<profile_result>failed</profile_result>");
			mProfilePhotos.put(p.get("userID"), image);
			return xml("<profile_result>success</profile_result>");
		}
		case "mygiveaways.php": {
			StringBuilder answer = new StringBuilder("<rss><my_giveaways>");
			for (String id : mEntries.getOrDefault(p.get("userID"), Set.of()))
				answer.append("<giveaway><giveaway_id>").append(escape(id)).append("</giveaway_id><winner>0</winner></giveaway>");
			return xml(answer + "</my_giveaways></rss>");
		}
		case "myphotos.php": {
			StringBuilder answer = new StringBuilder("<rss><my_photos>");
			for (Photo ph : mPhotos.values())
				if (String.valueOf(ph.userId).equals(p.get("userid")))
					answer.append("<photo><photo_id>").append(ph.id).append("</photo_id><caption>").append(escape(ph.caption))
							.append("</caption><status>").append(ph.status).append("</status><type>image</type><category_id>")
							.append(escape(ph.categoryId)).append("</category_id></photo>");
			return xml(answer + "</my_photos></rss>");
		}
		case "addcomment.php": {
			Account user = byId(p.get("userID"));
			if (user == null || p.getOrDefault("comment", "").isBlank())
				return xml("<comment><comment_result>failed</comment_result></comment>");
			String author = user.profile.getOrDefault("handle", "");
			if (author.isEmpty())
				author = user.email.replaceAll("@.*", "");
			mComments.computeIfAbsent(p.get("storyID"), k -> new ArrayList<>()).add(new String[] {
					new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US).format(new Date()), author,
					String.valueOf(user.id), p.get("comment") });
			return xml("<comment><comment_result>success</comment_result></comment>");
		}
		case "addgiveawayentry.php": {
			if (byId(p.get("userID")) == null || p.getOrDefault("giveawayID", "").isEmpty())
				return xml("<entry><entry_result>failed</entry_result></entry>");
			mEntries.computeIfAbsent(p.get("userID"), k -> new LinkedHashSet<>()).add(p.get("giveawayID"));
			return xml("<entry><entry_result>success</entry_result></entry>");
		}
		case "addformresponse.php": {
			Map<String, String> response = new LinkedHashMap<>(p);
			response.keySet().removeIf(k -> !k.startsWith("element_"));
			if (p.getOrDefault("formID", "").isEmpty() || response.isEmpty())
				return xml("<form><form_result>failed</form_result></form>");
			mForms.computeIfAbsent(p.get("formID"), k -> new ArrayList<>()).add(response);
			return xml("<form><form_result>success</form_result></form>");
		}
		case "youshoot_create.php": {
			Account user = byId(p.get("userID"));
			byte[] image = upload(p, files);
			if (user == null || image == null)
				return xml("<upload><upload_result>failed</upload_result></upload>");
			Photo photo = new Photo();
			photo.id = mNextId++;
			photo.userId = user.id;
			photo.caption = p.getOrDefault("caption", "");
			photo.categoryId = category(p.get("appID"), p.getOrDefault("album", ""));
			photo.data = image;
			mPhotos.put(photo.id, photo);
			return xml("<upload><upload_result>success</upload_result><photo_id>" + photo.id + "</photo_id></upload>");
		}
		case "youshoot_update.php": {
			Photo photo = mPhotos.get(Long.valueOf(p.getOrDefault("photoID", "0")));
			if (photo == null || !String.valueOf(photo.userId).equals(p.get("userID")))
				return xml("<update><update_result>failed</update_result></update>");
			photo.caption = p.getOrDefault("caption", photo.caption);
			photo.status = p.getOrDefault("status", photo.status);
			return xml("<update><update_result>success</update_result></update>");
		}
		case "morestories.php":
			return stories(mFeeds.resolve(p.get("appID") + "_headlines_" + p.get("cityID") + "_" + p.get("channelID") + ".xml"),
					Integer.parseInt(p.getOrDefault("start", "0")));
		case "images_storyphotoxml.php":
			return storyPhoto(p.get("appID"), p.getOrDefault("id", ""));
		case "android_mobile_ad.php":
		case "mobile_ad.php":
			return text(200, "text/html", "<html><body style='margin:0'><div style='width:300px;height:250px;"
					+ "background:#eee;font:16px sans-serif;text-align:center;line-height:250px'>"
					+ "Advertise here</div></body></html>");
		}
		return notFound();
	}

	/** An uploaded image: a file part, or Base64 in the form value "image". */
	private static byte[] upload(Map<String, String> p, Map<String, byte[]> files) {
		if (!files.isEmpty())
			return files.values().iterator().next();
		try {
			byte[] data = Base64.getMimeDecoder().decode(p.getOrDefault("image", ""));
			return data.length > 0 ? data : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The id of the YouShoot album of that name in the photo categories feed (the name itself if none). */
	private String category(String appID, String album) throws Exception {
		Path f = mFeeds.resolve(appID + "_photo_categories.xml");
		if (Files.isRegularFile(f))
			for (Element e : elements(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile()), "category"))
				if (album.equals(child(e, "category_name")))
					return child(e, "category_id");
		return album;
	}

	private Account register(String email, String password) {
		Account a = new Account();
		a.id = mNextId++;
		a.email = email;
		a.password = password == null ? "" : password;
		mAccounts.put(email.toLowerCase(), a);
		return a;
	}

	private Account byId(String id) {
		for (Account a : mAccounts.values())
			if (String.valueOf(a.id).equals(id))
				return a;
		return null;
	}

	private static Reply json(String body) {
		return text(200, "application/json", body);
	}

	/** The image of a story or blog entry: the address, caption and source its feed gives. */
	private Reply storyPhoto(String appID, String id) throws Exception {
		String image = "http://images.example/display/viewimage_story.php?appID=" + appID + "&id=" + id;
		String caption = "", source = "";
		try (Stream<Path> list = Files.list(mFeeds)) {
			for (Path f : (Iterable<Path>) list.filter(f -> f.toString().endsWith(".xml"))::iterator) {
				String text = Files.readString(f);
				if (!text.contains("<story_id>" + id + "<") && !text.contains("<blog_id>" + id + "<"))
					continue;
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile());
				for (String tag : new String[] { "item", "blog" })
					for (Element e : elements(doc, tag))
						if (id.equals(child(e, "story_id")) || id.equals(child(e, "blog_id"))) {
							image = child(e, "image").isEmpty() ? image : child(e, "image");
							caption = child(e, "image_caption");
							source = child(e, "image_source");
						}
			}
		}
		return xml("<rss><image><imageURL>" + escape(image) + "</imageURL><imageSource>" + escape(source) + "</imageSource><imageCaption>" + escape(caption)
				+ "</imageCaption></image></rss>");
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

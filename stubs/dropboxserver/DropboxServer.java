// Stands in for Dropbox's servers: a small v1 API server on 127.0.0.1 serving one folder (root)
// for the calls the app makes: metadata, fileops (create_folder, delete, copy, move), files_put,
// files and account/info. Tokens are not checked.
package dropboxserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class DropboxServer {
	private final File root;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/** A failed call: the HTTP status and the message sent as {"error": ...}. */
	private static class Fail extends Exception {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** port 0 takes any free port. */
	public DropboxServer(File root, int port) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(executor);
		server.createContext("/1/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				try {
					serve(x);
				} catch (Fail e) {
					send(x, e.code, error(e.getMessage()));
				} catch (Exception e) {
					send(x, 500, error(e.toString()));
				}
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void serve(HttpExchange x) throws Exception {
		Map<String, String> p = params(x.getRequestURI().getRawQuery());
		if (x.getRequestMethod().equals("POST"))
			p.putAll(params(new String(x.getRequestBody().readAllBytes(), "UTF-8")));
		// /1/<call>/<root>/<path>, or /1/fileops/<op> and /1/account/info
		String[] s = x.getRequestURI().getPath().split("/", 5);
		String call = s[2], rootName = s.length > 3 ? s[3] : "", path = s.length > 4 ? "/" + s[4] : "/";
		if (call.equals("fileops") || call.equals("account")) {
			call += "/" + rootName;
			rootName = p.get("root");
			path = p.get("path");
		}
		// Any root other than sandbox is reported as dropbox, and both map onto the same folder,
		// where the Dropbox API kept the app folder apart from the whole Dropbox.
		rootName = "sandbox".equals(rootName) ? "app_folder" : "dropbox";
		File f = file(path);
		if (call.equals("metadata")) {
			// The hash and file_limit parameters are ignored, so a listing is always sent in full.
			// The Dropbox API instead answered 304 for an unchanged hash and 406 for a folder over
			// file_limit.
			send(x, 200, entry(existing(f, path), rootName, !"false".equals(p.get("list"))));
		} else if (call.equals("files")) {
			if (existing(f, path).isDirectory())
				throw new Fail(404, "Path '" + path + "' is a folder");
			x.getResponseHeaders().set("x-dropbox-metadata", ascii(entry(f, rootName, false).toJSONString()));
			x.getResponseHeaders().set("Content-Type", mime(f));
			x.sendResponseHeaders(200, f.length());
			OutputStream out = x.getResponseBody();
			Files.copy(f.toPath(), out);
			out.close();
		} else if (call.equals("files_put")) {
			// The app uploads with putFileOverwrite only: an existing file is replaced.
			f.getParentFile().mkdirs();
			Files.copy(x.getRequestBody(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			send(x, 200, entry(f, rootName, false));
		} else if (call.equals("fileops/create_folder")) {
			if (f.exists())
				throw new Fail(403, "There is already a file or folder at '" + path + "'");
			f.mkdirs();
			send(x, 200, entry(f, rootName, false));
		} else if (call.equals("fileops/delete")) {
			JSONObject e = entry(existing(f, path), rootName, false);
			delete(f);
			e.put("is_deleted", true);
			send(x, 200, e);
		} else if (call.equals("fileops/copy") || call.equals("fileops/move")) {
			File from = existing(file(p.get("from_path")), p.get("from_path")), to = file(p.get("to_path"));
			if (to.exists())
				throw new Fail(403, "There is already a file or folder at '" + p.get("to_path") + "'");
			if (to.toPath().startsWith(from.toPath()))
				throw new Fail(403, "A folder can't be copied or moved into itself");
			to.getParentFile().mkdirs();
			if (call.equals("fileops/copy"))
				copy(from, to);
			else
				Files.move(from.toPath(), to.toPath());
			send(x, 200, entry(to, rootName, false));
		} else if (call.equals("account/info")) {
			JSONObject quota = new JSONObject();
			quota.put("quota", root.getTotalSpace());
			quota.put("normal", used(root));
			quota.put("shared", 0);
			JSONObject a = new JSONObject();
			// These are fixed account values, where the Dropbox API returned the signed-in user's
			// own. Quota is the size of the volume holding root, and normal is the bytes under
			// root.
			a.put("uid", 1);
			a.put("display_name", "Local User");
			a.put("country", "TW");
			a.put("referral_link", "http://127.0.0.1/referrals");
			a.put("quota_info", quota);
			send(x, 200, a);
		} else {
			throw new Fail(404, "Unknown call " + x.getRequestURI().getPath());
		}
	}

	/** The file of a path under root; double slashes and dots are resolved, nothing outside root. */
	private File file(String path) throws IOException, Fail {
		File f = new File(root, path == null ? "" : path).getCanonicalFile();
		if (!f.toPath().startsWith(root.toPath()))
			throw new Fail(403, "Path '" + path + "' is outside the folder");
		return f;
	}

	private static File existing(File f, String path) throws Fail {
		if (!f.exists())
			throw new Fail(404, "Path '" + path + "' not found");
		return f;
	}

	/** A folder to go into: links are not followed. */
	private static boolean folder(File f) {
		return f.isDirectory() && !Files.isSymbolicLink(f.toPath());
	}

	private static void delete(File f) {
		if (folder(f))
			for (File c : f.listFiles())
				delete(c);
		f.delete();
	}

	private static void copy(File from, File to) throws IOException {
		if (folder(from)) {
			to.mkdir();
			for (File c : from.listFiles())
				copy(c, new File(to, c.getName()));
		} else {
			Files.copy(from.toPath(), to.toPath(), LinkOption.NOFOLLOW_LINKS);
		}
	}

	private static long used(File f) {
		if (!folder(f))
			return f.length();
		long n = 0;
		for (File c : f.listFiles())
			n += used(c);
		return n;
	}

	private JSONObject entry(File f, String rootName, boolean list) {
		JSONObject e = new JSONObject();
		boolean dir = f.isDirectory();
		long bytes = dir ? 0 : f.length();
		SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		date.setTimeZone(TimeZone.getTimeZone("UTC"));
		e.put("path", "/" + root.toPath().relativize(f.toPath()));
		e.put("is_dir", dir);
		e.put("bytes", bytes);
		e.put("size", size(bytes));
		e.put("modified", date.format(new Date(f.lastModified())));
		// The rev is the modification time in hex, so it changes only when that time does, where
		// Dropbox gave each stored version its own rev.
		e.put("rev", Long.toHexString(f.lastModified()));
		e.put("root", rootName);
		e.put("icon", dir ? "folder" : "page_white");
		// This is always false, where Dropbox set it true for files it could make thumbnails of.
		e.put("thumb_exists", false);
		if (!dir) {
			e.put("mime_type", mime(f));
			e.put("client_mtime", e.get("modified"));
		} else if (list) {
			File[] files = f.listFiles();
			Arrays.sort(files);
			JSONArray contents = new JSONArray();
			for (File c : files)
				contents.add(entry(c, rootName, false));
			e.put("contents", contents);
			e.put("hash", Integer.toHexString(contents.toJSONString().hashCode()));
		}
		return e;
	}

	private static String size(long n) {
		String[] units = { "bytes", "KB", "MB", "GB", "TB" };
		double d = n;
		int u = 0;
		while (d >= 1024 && u < units.length - 1) {
			d /= 1024;
			u++;
		}
		return u == 0 ? n + " bytes" : String.format(Locale.US, "%.1f %s", d, units[u]);
	}

	private static String mime(File f) {
		String type = URLConnection.getFileNameMap().getContentTypeFor(f.getName());
		return type == null ? "application/octet-stream" : type;
	}

	/** Header values stay ASCII: other characters are written as JSON escapes. */
	private static String ascii(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
			b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return b.toString();
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.contains("="))
					p.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		return p;
	}

	private static JSONObject error(String message) {
		JSONObject e = new JSONObject();
		e.put("error", message);
		return e;
	}

	private static void send(HttpExchange x, int code, JSONObject json) throws IOException {
		byte[] body = json.toJSONString().getBytes("UTF-8");
		x.getResponseHeaders().set("Content-Type", "text/javascript");
		x.sendResponseHeaders(code, body.length);
		OutputStream out = x.getResponseBody();
		out.write(body);
		out.close();
	}
}

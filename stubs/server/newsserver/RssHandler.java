/*
 * Stand-in for the news portal's RSS feeds and /services/* server (JMMSyncService), which is not
 * available here: part of the local NewsServer, its answers computed from the data set in stubs/server/data.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The RSS feeds and the /services/* XML answers of the older screens (JMMSyncService), computed from
 * data/articles.xml, users.xml and comments.xml:
 * <ul>
 * <li>/services/articles/{begin}/{nb}, /services/breakingNews/{begin}/{nb}: RSS of feed 0 / feed 2, items
 * begin..begin+nb-1; /services/articlesCarousel/...: the whole carousel (feed 1; the app always asks 1/1);</li>
 * <li>/services/article/{id}: RSS holding that article (404 if unknown);</li>
 * <li>/services/comments/{id}/{begin}/{nb}: the article's comments, newest first;</li>
 * <li>/services/infoArticle/{id}: number of comments and note (mean of the rates sent, else the feed's note);</li>
 * <li>POST /services/login/ (login, password = MD5 hex) status 1 + token, 2 unknown login, 3 wrong password;</li>
 * <li>POST /services/note/ (id, token, note 1..100, as the app sends it), /services/addcomment/ (id, token, description[, idComment]),
 * /services/alertmoderator/ (token, id): status 1 ok, 2 unknown token, 3 unknown article or comment (empty
 * description for addcomment), 4 invalid rate / description over 500 characters / comment already reported.</li>
 * </ul>
 * Posted comments, rates and reports are kept by this instance.
 */
class RssHandler implements HttpHandler {

	private static final String DATE_RSS = "EEE, dd MMM yyyy HH:mm:ss zzz";
	private static final String DATE_COMMENT = "EEE, dd MMM yyyy HH:mm:ss";
	private static final int MAX_COMMENT_LENGTH = 500;

	private final List<Element> articles = new ArrayList<>();
	private final List<Map<String, String>> comments = new ArrayList<>();
	private final Map<String, Map<String, String>> usersByLogin = new HashMap<>();
	private final Map<String, List<Integer>> rates = new HashMap<>();
	private final Set<String> reported = new HashSet<>();
	private int nextCommentId = 1;

	RssHandler() {
		try {
			NodeList items = parse("articles.xml").getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				articles.add((Element) items.item(i));
			}
			for (Element user : elements(parse("users.xml"), "user")) {
				usersByLogin.put(user.getAttribute("login"), attributes(user));
			}
			for (Element comment : elements(parse("comments.xml"), "comment")) {
				Map<String, String> c = attributes(comment);
				c.put("description", comment.getTextContent());
				comments.add(c);
				nextCommentId = Math.max(nextCommentId, Integer.parseInt(c.get("id")) + 1);
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server data not readable", e);
		}
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
		Map<String, String> form = form(exchange);
		String service = path.length >= 2 && path[0].equals("services") ? path[1] : "";
		try {
			switch (service) {
				case "articles":
					sendRss(exchange, page(feed("0"), path, 2));
					return;
				case "breakingNews":
					sendRss(exchange, page(feed("2"), path, 2));
					return;
				case "articlesCarousel":
					sendRss(exchange, feed("1"));
					return;
				case "article": {
					Element article = article(arg(path, 2));
					if (article == null) {
						NewsServer.send(exchange, 404, "text/plain", "unknown article");
					} else {
						sendRss(exchange, List.of(article));
					}
					return;
				}
				case "comments":
					sendComments(exchange, path);
					return;
				case "infoArticle": {
					String id = arg(path, 2);
					Element article = article(id);
					if (article == null) {
						NewsServer.send(exchange, 404, "text/plain", "unknown article");
						return;
					}
					sendXml(exchange, "<article><id>" + id + "</id><comments>" + commentsOf(id).size() + "</comments><note>"
							+ note(id, article) + "</note></article>");
					return;
				}
				case "login":
					login(exchange, form);
					return;
				case "note":
					sendStatus(exchange, rate(form));
					return;
				case "addcomment":
					sendStatus(exchange, addComment(form));
					return;
				case "alertmoderator":
					sendStatus(exchange, alert(form));
					return;
				default:
					NewsServer.send(exchange, 404, "text/plain", "unknown path");
			}
		} catch (NumberFormatException | IndexOutOfBoundsException e) {
			NewsServer.send(exchange, 400, "text/plain", "bad request: " + e.getMessage());
		}
	}

	// --- feeds

	private List<Element> feed(String feed) {
		List<Element> result = new ArrayList<>();
		for (Element article : articles) {
			if (article.getAttribute("feed").equals(feed)) {
				result.add(article);
			}
		}
		return result;
	}

	private static List<Element> page(List<Element> list, String[] path, int at) {
		int begin = Integer.parseInt(arg(path, at));
		int nb = Integer.parseInt(arg(path, at + 1));
		return list.subList(Math.min(begin, list.size()), Math.min(begin + nb, list.size()));
	}

	private Element article(String id) {
		for (Element article : articles) {
			if (text(article, "guid").equals(id)) {
				return article;
			}
		}
		return null;
	}

	private void sendRss(HttpExchange exchange, List<Element> items) throws IOException {
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"")
				.append(" xmlns:jmm=\"http://www.news-portal.example/jmm\">\n<channel>\n")
				.append("<title>News Portal</title>\n<link>http://www.news-portal.example/</link>\n")
				.append("<description>News of the portal</description>\n<language>en</language>\n")
				.append("<lastBuildDate>").append(format(DATE_RSS, new Date())).append("</lastBuildDate>\n")
				.append("<image><url>http://www.news-portal.example/img/logo.png</url><title>News Portal</title>")
				.append("<link>http://www.news-portal.example/</link></image>\n");
		for (Element item : items) {
			Element copy = (Element) item.cloneNode(true);
			copy.removeAttribute("feed");
			rss.append(serialize(copy)).append('\n');
		}
		rss.append("</channel>\n</rss>\n");
		NewsServer.send(exchange, 200, "application/rss+xml", rss.toString());
	}

	// --- comments, info

	private List<Map<String, String>> commentsOf(String itemId) {
		List<Map<String, String>> result = new ArrayList<>();
		for (Map<String, String> c : comments) {
			if (c.get("item").equals(itemId)) {
				result.add(c);
			}
		}
		result.sort((a, b) -> Long.compare(parseCommentDate(b), parseCommentDate(a)));
		return result;
	}

	private void sendComments(HttpExchange exchange, String[] path) throws IOException {
		List<Map<String, String>> list = commentsOf(arg(path, 2));
		int begin = Integer.parseInt(arg(path, 3));
		int nb = Integer.parseInt(arg(path, 4));
		StringBuilder xml = new StringBuilder("<comments>");
		for (Map<String, String> c : list.subList(Math.min(begin, list.size()), Math.min(begin + nb, list.size()))) {
			xml.append("<comment><id>").append(c.get("id")).append("</id><author>").append(escape(c.get("author")))
					.append("</author><date>").append(c.get("date")).append("</date><description>")
					.append(escape(c.get("description"))).append("</description><reaction>")
					.append(c.getOrDefault("reaction", "")).append("</reaction><idPlatform>").append(c.get("idPlatform"))
					.append("</idPlatform></comment>");
		}
		sendXml(exchange, xml.append("</comments>").toString());
	}

	private String note(String id, Element article) {
		List<Integer> given = rates.get(id);
		if (given == null || given.isEmpty()) {
			String note = text(article, "jmm:note");
			return note.isEmpty() ? "0" : note;
		}
		double sum = 0;
		for (int rate : given) {
			sum += rate;
		}
		return String.valueOf((float) (sum / given.size()));
	}

	// --- posts

	private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
		Map<String, String> user = usersByLogin.get(form.getOrDefault("login", ""));
		if (user == null) {
			sendStatus(exchange, 2);
		} else if (!md5(user.get("password")).equals(form.get("password"))) {
			sendStatus(exchange, 3);
		} else {
			sendXml(exchange, "<response><status>1</status><token>" + user.get("token") + "</token></response>");
		}
	}

	private Map<String, String> userOfToken(String token) {
		for (Map<String, String> user : usersByLogin.values()) {
			if (user.get("token").equals(token)) {
				return user;
			}
		}
		return null;
	}

	private int rate(Map<String, String> form) {
		if (userOfToken(form.get("token")) == null) {
			return 2;
		}
		String id = form.getOrDefault("id", "");
		if (article(id) == null) {
			return 3;
		}
		int note = Integer.parseInt(form.getOrDefault("note", "-1"));
		if (note < 1 || note > 100) {
			return 4;
		}
		rates.computeIfAbsent(id, k -> new ArrayList<>()).add(note);
		return 1;
	}

	private int addComment(Map<String, String> form) {
		Map<String, String> user = userOfToken(form.get("token"));
		if (user == null) {
			return 2;
		}
		String description = form.getOrDefault("description", "").trim();
		if (article(form.getOrDefault("id", "")) == null || description.isEmpty()) {
			return 3;
		}
		if (description.length() > MAX_COMMENT_LENGTH) {
			return 4;
		}
		Map<String, String> c = new HashMap<>();
		c.put("id", String.valueOf(nextCommentId++));
		c.put("item", form.get("id"));
		c.put("author", user.get("name"));
		c.put("date", format(DATE_COMMENT, new Date()));
		c.put("description", description);
		c.put("reaction", "");
		for (Map<String, String> replied : comments) {
			if (replied.get("id").equals(form.get("idComment"))) {
				c.put("reaction", replied.get("author"));
			}
		}
		c.put("idPlatform", form.getOrDefault("idPlatform", "1"));
		comments.add(c);
		return 1;
	}

	private int alert(Map<String, String> form) {
		if (userOfToken(form.get("token")) == null) {
			return 2;
		}
		String id = form.getOrDefault("id", "");
		boolean known = false;
		for (Map<String, String> c : comments) {
			known |= c.get("id").equals(id);
		}
		if (!known) {
			return 3;
		}
		return reported.add(id) ? 1 : 4;
	}

	// --- helpers

	private static void sendStatus(HttpExchange exchange, int status) throws IOException {
		sendXml(exchange, "<response><status>" + status + "</status></response>");
	}

	private static void sendXml(HttpExchange exchange, String body) throws IOException {
		NewsServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
	}

	private static String arg(String[] path, int index) {
		return path[index];
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static Document parse(String name) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(NewsServer.read(name).getBytes(StandardCharsets.UTF_8)));
	}

	private static List<Element> elements(Document doc, String tag) {
		List<Element> result = new ArrayList<>();
		NodeList list = doc.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++) {
			result.add((Element) list.item(i));
		}
		return result;
	}

	private static Map<String, String> attributes(Element element) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < element.getAttributes().getLength(); i++) {
			Node a = element.getAttributes().item(i);
			map.put(a.getNodeName(), a.getNodeValue());
		}
		return map;
	}

	private static String text(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	private static String serialize(Element element) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
	}

	private static long parseCommentDate(Map<String, String> c) {
		try {
			return new SimpleDateFormat(DATE_COMMENT, Locale.ENGLISH).parse(c.get("date")).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

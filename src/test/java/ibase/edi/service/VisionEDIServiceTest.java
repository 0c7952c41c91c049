/*
 * Runs the web application from src/main/webapp in an embedded Jetty server and checks the
 * EDIService endpoints over real HTTP. start points the edi.files.dir property at a fresh
 * temporary folder, so written files land there and tests can inspect them directly. Each test
 * sends its requests through call, which fails unless the status is 200, and parses the JSON
 * replies where needed.
 */
package ibase.edi.service;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class VisionEDIServiceTest {

	private static Server server;
	private static String base;
	private static File ediFilesDir;

	@BeforeClass
	public static void start() throws Exception
	{
		ediFilesDir = Files.createTempDirectory("edifiles").toFile();
		// The property has to be in place before any request, since getEDIFilesDir reads it on
		// every call.
		System.setProperty("edi.files.dir", ediFilesDir.getPath());
		// Port 0 asks for any free port, which base later reads back from the first connector.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/EDIService";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	// Sends the request, expects 200 and returns the body
	private static String call(String method, String path, String contentType, String body) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setRequestMethod(method);
		// GET calls pass a null body, so no output stream is opened and no Content-Type is sent.
		if(body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Checking the code first makes a non-200 reply fail the assertion rather than throw from
		// getInputStream.
		assertEquals(200, connection.getResponseCode());
		try(InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String form(String inputData, String tokenId) throws Exception
	{
		// Both fields are URL-encoded so that reserved characters reach the server intact as form
		// values.
		return "INPUT_DATA=" + URLEncoder.encode(inputData, "UTF-8") + "&TOKEN_ID=" + URLEncoder.encode(tokenId, "UTF-8");
	}

	@Test
	public void checkServerAnswersAccept() throws Exception
	{
		assertEquals("Accept", call("GET", "/checkserver", null, null));
	}

	@Test
	public void jsonBodyIsWrittenAndServedBack() throws Exception
	{
		// The non-ASCII character checks that UTF-8 holds on both the write and the read back.
		String body = "{\"order\":\"ISA*00*é~\"}";
		JSONObject result = new JSONObject(call("POST", "/setData/Orders/E1/APP1", "application/json", body));
		assertEquals("Accept", result.getString("Status"));
		// The file is fetched through the server by the FileName in the reply and must equal the
		// posted JSON text.
		assertEquals(body, call("GET", "/edifiles/" + result.getString("FileName"), null, null));
		// Posts with the same names at the same moment each get a file of their own
		ExecutorService pool = Executors.newFixedThreadPool(10);
		List<Future<String>> posts = new ArrayList<>();
		// Forty posts over ten threads make same-millisecond names likely, which drives the
		// createNewFile retry loop.
		for(int i = 0; i < 40; i++) {
			String order = "{\"order\":" + i + "}";
			posts.add(pool.submit(() -> new JSONObject(call("POST", "/setData/Orders/E1/APP1", "application/json", order)).getString("FileName")));
		}
		Set<String> fileNames = new HashSet<>();
		for(Future<String> post : posts) {
			fileNames.add(post.get());
		}
		pool.shutdown();
		// Forty distinct names show that no two posts shared one file, so none overwrote another.
		assertEquals(40, fileNames.size());
	}

	@Test
	public void formFieldsWriteInputDataAndBlankTokenIsRejected() throws Exception
	{
		JSONObject result = new JSONObject(call("POST", "/setData/Invoices/E1/APP1", "application/x-www-form-urlencoded", form("ST*810~", "T1")));
		assertEquals("Accept", result.getString("Status"));
		// Reading the file straight from the temporary folder shows that only the INPUT_DATA value
		// is stored, not the whole form.
		assertEquals("ST*810~", new String(Files.readAllBytes(Paths.get(ediFilesDir.getPath(), result.getString("FileName"))), StandardCharsets.UTF_8));
		// The same payload with an empty TOKEN_ID must be refused with exactly this message.
		result = new JSONObject(call("POST", "/setData/Invoices/E1/APP1", "application/x-www-form-urlencoded", form("ST*810~", "")));
		assertEquals("Reject", result.getString("Status"));
		assertEquals("Blank Token ID Passed.", result.getString("Message"));
	}

	@Test
	public void serviceConfigFromPathWritesOnlyForWriteFile() throws Exception
	{
		assertEquals("Accept", new JSONObject(call("POST", "/setData/Asn/E1/APP1/writeFile", "application/json", "{}")).getString("Status"));
		// Counting files before and after shows that a serviceConfig other than writeFile creates
		// nothing.
		int files = ediFilesDir.list().length;
		assertEquals("Reject", new JSONObject(call("POST", "/setData/Asn/E1/APP1/sendMail", "application/json", "{}")).getString("Status"));
		assertEquals(files, ediFilesDir.list().length);
	}

	@Test
	public void formFieldsWithServiceConfigFromPathAreAccepted() throws Exception
	{
		JSONObject result = new JSONObject(call("POST", "/setData/Asn/E2/APP2/writeFile", "application/x-www-form-urlencoded", form("ST*856~", "T1")));
		assertEquals("Accept", result.getString("Status"));
	}

	@Test
	public void missingFileGivesEmptyBody() throws Exception
	{
		// A missing file still answers 200, with an empty body rather than an error.
		assertEquals("", call("GET", "/edifiles/none.txt", null, null));
	}
}

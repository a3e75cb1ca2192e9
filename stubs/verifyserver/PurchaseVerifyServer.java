/*
 * Stand-in for the purchase verify server, which can't be had here: an HTTP server on this
 * machine that checks the SHA1withRSA signature of the "data" parameter, given in Base64 as
 * "signature", with the public key it was started with, and answers
 * {"result":1,"message":...} when it holds, {"result":0,...} when not.
 */
package verifyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class PurchaseVerifyServer
{
	public static final String PATH = "/iap/verifymarketpurchase.php";

	private final HttpServer mServer;
	private final PublicKey mPublicKey;

	public PurchaseVerifyServer(PublicKey publicKey) throws IOException
	{
		mPublicKey = publicKey;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext(PATH, this::verify);
		mServer.start();
	}

	public String getURL()
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + PATH;
	}

	public void stop()
	{
		mServer.stop(0);
	}

	private void verify(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&"))
		{
			String[] parts = pair.split("=", 2);
			query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}

		boolean verified;
		try
		{
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(mPublicKey);
			signature.update(query.get("data").getBytes(StandardCharsets.UTF_8));
			verified = signature.verify(Base64.getDecoder().decode(query.get("signature")));
		}
		catch (Exception e)
		{
			verified = false;
		}

		byte[] body = (verified ? "{\"result\":1,\"message\":\"purchase verified\"}"
			: "{\"result\":0,\"message\":\"signature does not match\"}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}

/*
 * start() runs once per class. It first starts the VoipServer whose passwords handle() checks,
 * then binds HTTP on loopback, and a bind failure counts as already serving.
 */
package standin;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the operator's file server, where profile pictures and the files of messages go:
 * HTTP on loopback at the port of settings.xml's profile_picture_base_url. Each request carries the
 * Basic credentials of an account of the VoipServer (401 otherwise). PUT /NUMBER/NAME stores the
 * body, under the caller's own number only (403 otherwise), and answers 201; GET gives a stored file
 * to any account, 404 when there is none.
 */
public final class FileServer implements HttpHandler, Runnable
{
	private static boolean started;

	private final HttpServer server;
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	private FileServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public static synchronized void start() throws Exception
	{
		if (started)
			return;
		VoipServer.start();
		try
		{
			// the server's threads are daemons as the thread that starts it is
			Thread t = new Thread(new FileServer(URI.create(RuntimeEnvironment.getApplication().getString(R.string.profile_picture_base_url)).getPort()), "file-server");
			t.setDaemon(true);
			t.start();
			t.join();
		}
		catch (BindException e)
		{
			// already serving in this JVM, started from another Robolectric sandbox
		}
		started = true;
	}

	@Override
	public void run()
	{
		server.start();
	}

	@Override
	public void handle(HttpExchange x) throws IOException
	{
		String auth = x.getRequestHeaders().getFirst("Authorization"), path = x.getRequestURI().getPath();
		String[] user = auth == null || !auth.startsWith("Basic ") ? new String[0] : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		byte[] body = x.getRequestBody().readAllBytes();
		int code;
		if (user.length < 2 || !user[1].equals(VoipServer.password(user[0])))
			code = 401;
		else if (x.getRequestMethod().equals("PUT"))
		{
			code = path.startsWith("/" + user[0] + "/") ? 201 : 403;
			if (code == 201)
				files.put(path, body);
		}
		else
			code = (body = files.get(path)) == null ? 404 : 200;
		x.sendResponseHeaders(code, code == 200 ? body.length : -1);
		if (code == 200)
			x.getResponseBody().write(body);
		x.close();
	}
}

/*
 * Stand-in for the ad service behind Main's URL_SERVICE_ADV, which is outside code and is not
 * rebuilt: a small HTTP server on this machine. Main's request reaches it through the JVM's proxy
 * settings (http.proxyHost=127.0.0.1, http.proxyPort=its port), so Main keeps its URL.
 * GetADV.asp?id=ID answers a short ad page that names ID, or an empty page when the ad text is empty.
 * Start: java stubs/adv/ServizioAdv.java [port, 8089] [ad text]
 */
package adv;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

public class ServizioAdv
{
	public static HttpServer avvia(int porta, final String annuncio) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		server.createContext("/GetADV.asp", scambio ->
		{
			String query = scambio.getRequestURI().getQuery();
			String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
			String pagina = annuncio.isEmpty() ? "" : "<p><b>" + annuncio + "</b></p><p>For player " + id + "</p>";
			byte[] corpo = pagina.getBytes("UTF-8");
			scambio.sendResponseHeaders(200, corpo.length > 0 ? corpo.length : -1);
			OutputStream out = scambio.getResponseBody();
			out.write(corpo);
			out.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		avvia(porta, args.length > 1 ? args[1] : "Play a hand of poker today!");
		System.out.println("Ad service stand-in on 127.0.0.1:" + porta);
	}
}

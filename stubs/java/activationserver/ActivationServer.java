/*
 * A stand-in for the activation web service, which cannot be had here. A small SOAP 1.1 RPC server
 * on this machine (http://localhost:<port>/activation, port 8088 unless given as the first argument
 * or the system property activation.port). It reads each request, logs what it was sent, answers
 * "ping", and, being a licence server, always refuses "activateSingle".
 */
package activationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ActivationServer
{
	private static final Logger LOG = Logger.getLogger(ActivationServer.class.getName());

	public static final String PATH = "/activation";
	public static final int DEFAULT_PORT = 8088;

	/**
	 * The refusal: the licence number is not one this server can activate. Not P10 or P11
	 * (success) nor P34 (handheld already activated).
	 */
	public static final String REFUSAL_CODE = "P20";

	/** Parameters the client's getParameters sends with every activateSingle. */
	private static final String[] ALWAYS_SENT = { "lockingCode", "authorizationCode", "hostName", "clientOS",
			"source", "productId", "version", "userId" };

	private static final String NS_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String NS_ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	private static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance";

	private final HttpServer server;

	public ActivationServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public String getURL()
	{
		return "http://localhost:" + server.getAddress().getPort() + PATH;
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0])
				: Integer.getInteger("activation.port", DEFAULT_PORT).intValue();
		ActivationServer activationServer = new ActivationServer(port);
		activationServer.start();
		System.out.println("Activation service stand-in listening on " + activationServer.getURL());
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			if (!"POST".equals(exchange.getRequestMethod()))
			{
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
				return;
			}
			Document request;
			try (InputStream in = exchange.getRequestBody())
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.setExpandEntityReferences(false);
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder builder = factory.newDocumentBuilder();
				request = builder.parse(in);
			}
			catch (Exception e)
			{
				LOG.warning("Unreadable request: " + e);
				sendFault(exchange, "Client", "The request is not a SOAP envelope: " + e.getMessage());
				return;
			}

			Element call = firstChildElement(firstChildElement(request.getDocumentElement(), NS_ENV, "Body"), null, null);
			if (call == null)
			{
				sendFault(exchange, "Client", "The request has no SOAP body call");
				return;
			}
			String method = call.getLocalName();
			String target = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n instanceof Element)
				{
					Element p = (Element)n;
					boolean isNull = "true".equals(p.getAttributeNS(NS_XSI, "null"))
							|| "true".equals(p.getAttributeNS(NS_XSI, "nil"));
					params.put(p.getLocalName(), isNull ? null : p.getTextContent());
				}
			}
			LOG.info("Request: method=" + method + ", target=" + target + ", parameters=" + params.keySet());

			if ("ping".equals(method))
			{
				LOG.info("ping: checkProxyOnly=" + params.get("checkProxyOnly"));
				sendReturn(exchange, method, target, "OK");
			}
			else if ("activateSingle".equals(method))
			{
				LOG.info("activateSingle: authorizationCode=" + params.get("authorizationCode")
						+ ", lockingCode=" + params.get("lockingCode")
						+ (params.containsKey("handheldId")
								? ", handheldId=" + params.get("handheldId") + ", handheldOS=" + params.get("handheldOS")
								: ""));
				for (String name : ALWAYS_SENT)
				{
					if (!params.containsKey(name))
					{
						LOG.info("activateSingle: parameter " + name + " missing, answering a fault");
						sendFault(exchange, "Client", "Missing parameter: " + name);
						return;
					}
				}
				LOG.info("activateSingle: refused with " + REFUSAL_CODE);
				sendReturn(exchange, method, target, REFUSAL_CODE);
			}
			else
			{
				sendFault(exchange, "Client", "No such method: " + method);
			}
		}
		finally
		{
			exchange.close();
		}
	}

	/**
	 * The first element child of parent, optionally with the given namespace and local name; null
	 * when parent is null or has none.
	 */
	private static Element firstChildElement(Element parent, String ns, String localName)
	{
		if (parent == null)
		{
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && (localName == null
					|| (localName.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI()))))
			{
				return (Element)n;
			}
		}
		return null;
	}

	private static void sendReturn(HttpExchange exchange, String method, String target, String value) throws IOException
	{
		send(exchange, HttpURLConnection.HTTP_OK, "<ns1:" + method + "Response xmlns:ns1=\"" + escape(target) + "\" SOAP-ENV:encodingStyle=\""
				+ NS_ENC + "\">\n<return xsi:type=\"xsd:string\">" + escape(value) + "</return>\n</ns1:" + method
				+ "Response>");
	}

	private static void sendFault(HttpExchange exchange, String code, String message) throws IOException
	{
		send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "<SOAP-ENV:Fault>\n<faultcode>SOAP-ENV:" + code + "</faultcode>\n<faultstring>"
				+ escape(message) + "</faultstring>\n</SOAP-ENV:Fault>");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException
	{
		String envelope = "<?xml version='1.0' encoding='UTF-8'?>\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + NS_ENV
				+ "\" xmlns:xsi=\"" + NS_XSI + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n<SOAP-ENV:Body>\n"
				+ body + "\n</SOAP-ENV:Body>\n</SOAP-ENV:Envelope>\n";
		byte[] bytes = envelope.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

/*
 * MinIO stand-in: s3proxy (org.gaul, test scope) over jclouds' in-memory "transient" store,
 * listening on 127.0.0.1:9000 and checking V2/V4 signatures with the test key and secret. It
 * holds the buckets zuv-default and zuv-images. s3proxy answers XML as "application/xml;
 * charset=utf-8", which the MinIO SDK 6.0 refuses as non-XML, so its Jetty handler is wrapped to
 * drop the charset. Tests call start() once per JVM; a server already
 * listening on the port is reused. By hand: see the README.
 */
package standin;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.gaul.shaded.org.eclipse.jetty.server.Request;
import org.gaul.shaded.org.eclipse.jetty.server.Server;
import org.gaul.shaded.org.eclipse.jetty.server.handler.HandlerWrapper;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;

public class S3Server {

	public static final int PORT = 9000;
	public static final String ACCESS_KEY = "minio-test-key";
	public static final String SECRET_KEY = "minio-test-secret";

	private static BlobStore running;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("s3proxy listening on 127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}

	/** Starts the server unless it listens already; returns this JVM's store, or null. */
	public static synchronized BlobStore start() throws Exception {
		if (running != null) {
			return running;
		}
		if (StandIns.listening(PORT)) {
			return null;
		}
		BlobStore store = ContextBuilder.newBuilder("transient").credentials("identity", "credential")
				.build(BlobStoreContext.class).getBlobStore();
		store.createContainerInLocation(null, "zuv-default");
		store.createContainerInLocation(null, "zuv-images");
		S3Proxy proxy = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:" + PORT))
				.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY).build();
		Field field = S3Proxy.class.getDeclaredField("server");
		field.setAccessible(true);
		Server server = (Server) field.get(proxy);
		HandlerWrapper plainXml = new HandlerWrapper() {
			@Override
			public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response)
					throws IOException, javax.servlet.ServletException {
				PrintWriter[] writer = new PrintWriter[1];
				super.handle(target, base, request, new HttpServletResponseWrapper(response) {
					@Override
					public void setCharacterEncoding(String charset) {
						// MinIO's SDK reads only a bare "application/xml"
					}

					@Override
					public PrintWriter getWriter() throws IOException {
						if (writer[0] == null) {
							writer[0] = new PrintWriter(new OutputStreamWriter(getOutputStream(), StandardCharsets.UTF_8));
						}
						return writer[0];
					}
				});
				if (writer[0] != null) {
					writer[0].flush();
				}
			}
		};
		plainXml.setHandler(server.getHandler());
		server.setHandler(plainXml);
		proxy.start();
		while (!"STARTED".equals(proxy.getState())) {
			Thread.sleep(10);
		}
		running = store;
		return running;
	}

}

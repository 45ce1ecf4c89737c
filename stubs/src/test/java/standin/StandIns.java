/*
 * Stand-in harness: one process listening on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (TLS) that
 * routes each request by its Host header to the stand-in for that provider. The JVMs that call it
 * are started with -Djdk.net.hosts.file=stubs/hosts and -Djavax.net.ssl.trustStore=stubs/standin.p12;
 * that key store is made here with keytool, for every name in stubs/hosts, when it is missing or
 * older than the hosts file. Tests call start() once per JVM; a harness already listening is
 * reused. By hand: see the README.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StandIns extends Dispatcher {

	public static final File HOSTS = new File("stubs/hosts");
	public static final File KEYSTORE = new File("stubs/standin.p12");
	public static final String PASSWORD = "changeit";

	public static final String OSS_KEY = "oss-test-key";
	public static final String OSS_SECRET = "oss-test-secret";
	public static final String QINIU_KEY = "qiniu-test-key";
	public static final String QINIU_SECRET = "qiniu-test-secret";
	public static final String JPUSH_KEY = "jpushtestkey000000000001";
	public static final String JPUSH_SECRET = "jpushtestsecret000000001";
	public static final String SMS_KEY = "sms-test-key";
	public static final String SMS_SECRET = "sms-test-secret";

	private static StandIns running;

	private final OssStandIn oss = new OssStandIn(OSS_KEY, OSS_SECRET, "zuv-default", "zuv-images");

	private final QiniuStandIn qiniu = new QiniuStandIn(QINIU_KEY, QINIU_SECRET, "zuv-qiniu");

	private final AliSmsStandIn sms = new AliSmsStandIn(SMS_KEY, SMS_SECRET).template("SMS_0001", "Your code is ${code}");

	private final MtsStandIn mts = new MtsStandIn(OSS_KEY, OSS_SECRET, oss);

	private final JPushStandIn jpush = new JPushStandIn(JPUSH_KEY, JPUSH_SECRET);

	/** The push apps of pusher-test.properties. */
	private final MeizuStandIn meizu = new MeizuStandIn().app("100001", "meizu-secret-1").app("100002", "meizu-secret-2");
	private final OppoStandIn oppo = new OppoStandIn().app("oppo-key-1", "oppo-master-1").app("oppo-key-2", "oppo-master-2");
	private final VivoStandIn vivo = new VivoStandIn().app("2001", "vivo-key-1", "vivo-secret-1").app("2002", "vivo-key-2", "vivo-secret-2");
	private final XiaomiStandIn xiaomi = new XiaomiStandIn().app("xiaomi-secret-1").app("xiaomi-secret-2");

	private final TcimStandIn tcim = new TcimStandIn(1400000001L, "tcim-test-secret");
	/** Baidu's app id and secret are the ones BaiduTranslate holds. */
	private final TranslateStandIn translate = new TranslateStandIn("YOUR_APP_ID", "YOUR_APP_SECRET");

	private final WeixinStandIn weixin = new WeixinStandIn().app("wx-test-app", "wx-test-secret");
	private final WxPayStandIn wxpay = new WxPayStandIn().merchant("1900000001", "wxpay-test-key-0000000000000001");

	private final List<HostService> services = new ArrayList<>(Arrays.asList(oss, qiniu, sms, mts, jpush, meizu, oppo, vivo, xiaomi, tcim,
			translate, weixin, wxpay));

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-ins listening on 127.0.0.1:80 and 127.0.0.1:443");
		Thread.currentThread().join();
	}

	/**
	 * Starts the harness unless this JVM or another process already runs it; returns this JVM's
	 * harness, or null when another process serves.
	 */
	public static synchronized StandIns start() throws Exception {
		if (running != null) {
			return running;
		}
		keystore();
		if (listening(80)) {
			return null;
		}
		StandIns standins = new StandIns();
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		MockWebServer http = new MockWebServer();
		http.setDispatcher(standins);
		http.start(loopback, 80);
		MockWebServer https = new MockWebServer();
		https.useHttps(sslContext().getSocketFactory(), false);
		// HTTP/1.1 only, so every request carries its Host header
		https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
		https.setDispatcher(standins);
		https.start(loopback, 443);
		running = standins;
		return running;
	}

	public OssStandIn oss() {
		return oss;
	}

	public QiniuStandIn qiniu() {
		return qiniu;
	}

	public AliSmsStandIn sms() {
		return sms;
	}

	public MtsStandIn mts() {
		return mts;
	}

	public JPushStandIn jpush() {
		return jpush;
	}

	public MeizuStandIn meizu() {
		return meizu;
	}

	public OppoStandIn oppo() {
		return oppo;
	}

	public VivoStandIn vivo() {
		return vivo;
	}

	public XiaomiStandIn xiaomi() {
		return xiaomi;
	}

	public TcimStandIn tcim() {
		return tcim;
	}

	public TranslateStandIn translate() {
		return translate;
	}

	public WeixinStandIn weixin() {
		return weixin;
	}

	public WxPayStandIn wxpay() {
		return wxpay;
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) {
		String host = request.getHeader("Host");
		host = host == null ? "" : host.toLowerCase().replaceFirst(":\\d+$", "");
		try {
			for (HostService service : services) {
				if (service.serves(host)) {
					return service.handle(request, host);
				}
			}
			return new MockResponse().setResponseCode(404).setBody("no stand-in serves " + host);
		} catch (Exception e) {
			e.printStackTrace();
			return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
		}
	}

	/** Whether something listens on 127.0.0.1:port (a stand-in started by another process). */
	static boolean listening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** A MockWebServer on 127.0.0.1:port answering through the dispatcher. */
	static void serve(Dispatcher dispatcher, int port) throws IOException {
		MockWebServer server = new MockWebServer();
		server.setDispatcher(dispatcher);
		server.start(InetAddress.getByName("127.0.0.1"), port);
	}

	/** Lower-case hex of the UTF-8 text's digest (MD5, SHA-256), as providers sign requests. */
	static String hex(String algorithm, String text) throws NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** Makes the key store for every name in the hosts file when it is missing or older. */
	private static void keystore() throws IOException, InterruptedException {
		if (KEYSTORE.exists() && KEYSTORE.lastModified() >= HOSTS.lastModified()) {
			return;
		}
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
		for (String line : Files.readAllLines(HOSTS.toPath(), StandardCharsets.UTF_8)) {
			String[] parts = line.replaceFirst("#.*", "").trim().split("\\s+");
			for (int i = 1; i < parts.length; i++) {
				san.append(",dns:").append(parts[i]);
			}
		}
		Files.deleteIfExists(KEYSTORE.toPath());
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=standin", "-ext", san.toString(), "-storetype", "PKCS12",
				"-keystore", KEYSTORE.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream is = new FileInputStream(KEYSTORE)) {
			ks.load(is, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

}

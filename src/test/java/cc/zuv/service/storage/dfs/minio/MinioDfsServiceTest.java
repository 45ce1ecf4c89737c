/*
 * Exercises the MinIO-backed IDfsService that Spring builds from minio-test.properties against a
 * local S3 server started once for the class. The jclouds BlobStore for that server lets the tests
 * read the bucket directly, so each result the service reports is checked against what was really
 * stored. The service bean is shared by every test in the cached Spring context, so the bucket it
 * has selected carries over from one test to the next unless it is reset.
 */
package cc.zuv.service.storage.dfs.minio;

import static cc.zuv.service.support.Failures.failure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.zuv.ZuvException;
import cc.zuv.service.storage.dfs.DfsChecks;
import cc.zuv.service.storage.dfs.DfsServiceStartupApplication;
import cc.zuv.service.storage.dfs.DfsType;
import cc.zuv.service.storage.dfs.IDfsService;

import io.minio.errors.ErrorResponseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.domain.Blob;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.DigestUtils;

import standin.S3Server;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = DfsServiceStartupApplication.class)
@TestPropertySource(locations = "classpath:minio-test.properties")
public class MinioDfsServiceTest {

	private static BlobStore store;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Autowired
	private IDfsService dfsService;

	@BeforeClass
	public static void standins() throws Exception {
		store = S3Server.start();
	}

	@Before
	public void clean() {
		// Empties zuv-default, the bucket that the key "default" maps to, so keys left by an
		// earlier test cannot make exist or stored succeed.
		store.clearContainer("zuv-default");
		// buildsObjectUrls switches the shared service to "images"; without this reset a later
		// test would read and write the wrong bucket.
		dfsService.setBucketKey("default");
	}

	private File source(String name, String text) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Returns the blob decoded as UTF-8, or null when the key is absent, which the credential test
	 * uses to show nothing was written.
	 */
	private String stored(String key) throws Exception {
		Blob blob = store.getBlob("zuv-default", key);
		return blob == null ? null : new String(org.apache.commons.io.IOUtils.toByteArray(blob.getPayload().openStream()), StandardCharsets.UTF_8);
	}

	@Test
	public void uploadsDownloadsAndDescribesObjects() throws Exception {
		assertEquals(DfsType.MINIO, dfsService.getType());
		File file = source("a b.txt", "hello minio");
		assertTrue(dfsService.upload("docs/a b.txt", file, Collections.singletonMap("OrigName", "orig.txt")));
		assertEquals(0, DfsChecks.opened(file));
		assertTrue(dfsService.upload("docs/s.bin", new ByteArrayInputStream("stream".getBytes()), null));
		assertEquals("hello minio", stored("docs/a b.txt"));

		assertTrue(dfsService.exist("docs/a b.txt"));
		assertFalse(dfsService.exist("docs/none.txt"));
		File back = new File(tmp.getRoot(), "back.txt");
		assertTrue(dfsService.download("docs/a b.txt", back));
		assertEquals("hello minio", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// For this 6-byte object, the call with 10, 10 and true still writes the whole content.
		assertTrue(dfsService.download("docs/s.bin", os, 10, 10, true));
		assertEquals("stream", os.toString());

		Map<String, Object> meta = dfsService.filemeta("docs/a b.txt");
		// FileHash must equal the hex MD5 of the uploaded bytes.
		assertEquals(DigestUtils.md5DigestAsHex("hello minio".getBytes()), meta.get("FileHash"));
		assertEquals("text/plain", meta.get("FileMime"));
		// S3 keeps user meta names in lower case; these come back under the names written
		assertEquals("orig.txt", meta.get(IDfsService.FILE_META_ORIGNAME));
		assertEquals("a b.txt", meta.get(IDfsService.FILE_META_FILENAME));
		assertEquals(DigestUtils.md5DigestAsHex("stream".getBytes()), dfsService.filehash("docs/s.bin"));
		assertEquals(6L, dfsService.filesize("docs/s.bin"));
		// Both times are cut to whole seconds by integer division, e.g. 1700000000999 and
		// 1700000000000 both give 1700000000, so a sub-second difference does not fail the check.
		long modified = store.blobMetadata("zuv-default", "docs/s.bin").getLastModified().getTime();
		assertEquals(modified / 1000, dfsService.filedate("docs/s.bin") / 1000);

		// set_meta adds Owner and the download name without dropping the OrigName set at upload or
		// changing the content; the raw blob checks below read user meta under lower-case names.
		assertTrue(dfsService.set_meta("docs/a b.txt", Collections.singletonMap("Owner", "me"), "down.txt"));
		Blob blob = store.getBlob("zuv-default", "docs/a b.txt");
		assertEquals("attachment; filename=down.txt", blob.getMetadata().getContentMetadata().getContentDisposition());
		assertEquals("me", blob.getMetadata().getUserMetadata().get("owner"));
		assertEquals("orig.txt", blob.getMetadata().getUserMetadata().get("origname"));
		assertEquals("hello minio", stored("docs/a b.txt"));

		// non-ASCII names and meta; with no download name given, OrigName is the one
		assertTrue(dfsService.upload("b/笔记.txt", source("笔记.txt", "notes"), Collections.singletonMap("OrigName", "原始笔记.txt")));
		assertEquals("原始笔记.txt", dfsService.filemeta("b/笔记.txt").get(IDfsService.FILE_META_ORIGNAME));
		assertTrue(dfsService.set_meta("b/笔记.txt", Collections.singletonMap("Owner", "我"), null));
		// Meta names other than the known constants come back from filemeta in the lower case that
		// S3 keeps.
		assertEquals("我", dfsService.filemeta("b/笔记.txt").get("owner"));
		blob = store.getBlob("zuv-default", "b/笔记.txt");
		assertEquals("attachment; filename=%E5%8E%9F%E5%A7%8B%E7%AC%94%E8%AE%B0.txt", blob.getMetadata().getContentMetadata().getContentDisposition());
	}

	@Test
	public void copiesMovesListsAndRemovesKeys() throws Exception {
		DfsChecks.copiesMovesListsAndRemovesKeys(dfsService, source("a.txt", "a"), this::stored);
	}

	@Test
	public void buildsObjectUrls() throws Exception {
		// Unlike the signed bucket below, the default bucket gives plain endpoint/bucket/key URLs;
		// the sized variant returns a different host with 200 and 100 placed in the path as
		// 200x100.
		assertEquals("http://127.0.0.1:9000/zuv-default", dfsService.baseuri());
		assertEquals("http://127.0.0.1:9000/zuv-default/docs/a.jpg", dfsService.fileuri("docs/a.jpg"));
		assertEquals("http://img.proxy.example/200x100/zuv-default/a.jpg", dfsService.fileuri("a.jpg", 200, 100, null));
		assertEquals("/zuv-default/a.jpg", dfsService.phypath("a.jpg"));
		assertEquals("127.0.0.1:9000", dfsService.getBuckets().get("default").getObj2());

		// a signed bucket gives a presigned address that the server honours
		dfsService.setBucketKey("images");
		// Uploading first lets the fetch below prove that the signature is accepted, not just well
		// formed.
		dfsService.upload("p.txt", new ByteArrayInputStream("signed".getBytes()), null);
		String url = dfsService.fileuri("p.txt");
		assertTrue(url, url.startsWith("http://127.0.0.1:9000/zuv-images/p.txt?") && url.contains("X-Amz-Signature="));
		assertEquals("signed", org.apache.commons.io.IOUtils.toString(new java.net.URL(url), StandardCharsets.UTF_8));
	}

	@Test
	public void rejectsBadBucketsKeysAndCredentials() throws Exception {
		// Each bad input surfaces as a ZuvException: an unknown bucket key, a key starting with
		// '/', and a folder listing on a key without a trailing '/'.
		assertEquals("找不到对应的bucket:nope", failure(() -> dfsService.setBucketKey("nope")).getMessage());
		assertTrue(failure(() -> dfsService.exist("/a.txt")).getMessage().startsWith("FileKey不能为空或以'/'开头"));
		assertTrue(failure(() -> dfsService.lsfold("docs")).getMessage().startsWith("目录的FileKey必须以'/'结尾"));
		// A missing key keeps the client's ErrorResponseException as the cause, so its code still
		// tells NoSuchKey apart from other errors.
		ZuvException e = failure(() -> dfsService.download("none.txt", new ByteArrayOutputStream()));
		assertEquals("下载失败", e.getMessage());
		assertEquals("NoSuchKey", ((ErrorResponseException) e.getCause()).errorResponse().code());
		assertEquals("查询文件信息失败", failure(() -> dfsService.filesize("none.txt")).getMessage());

		// Built by hand rather than through Spring, so only this instance has the wrong secret and
		// the shared bean keeps its credentials.
		MinioDfsProperties wrong = new MinioDfsProperties();
		wrong.setAccessKey(S3Server.ACCESS_KEY);
		wrong.setSecretKey("not-the-secret");
		MinioDfsProperties.Bucket bucket = new MinioDfsProperties.Bucket();
		bucket.setName("zuv-default");
		bucket.setEndpnt("127.0.0.1:9000");
		wrong.setBuckets(Collections.singletonMap("default", bucket));
		// The server rejects the request signature, the cause carries SignatureDoesNotMatch, and
		// stored() then shows that no a.txt was created.
		e = failure(() -> new MinioDfsService(wrong).upload("a.txt", new ByteArrayInputStream(new byte[] { 1 }), null));
		assertEquals("SignatureDoesNotMatch", ((ErrorResponseException) e.getCause()).errorResponse().code());
		assertEquals(null, stored("a.txt"));
	}

}

/*
 * Exercises the Qiniu-backed IDfsService built from qiniu-test.properties against a local
 * Qiniu-compatible server started once per class. Results are checked both through the service and
 * through that server's own view of bucket zuv-qiniu. All tests share the service bean from the
 * cached Spring context. Each test therefore clears the server's objects and selects the "default"
 * bucket again, because buildsObjectUrls switches to "cdn". Failure cases unwrap the
 * QiniuException cause to check Qiniu's numeric error codes.
 */
package cc.zuv.service.storage.dfs.qiniu;

import static cc.zuv.service.support.Failures.failure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.zuv.service.storage.dfs.DfsChecks;
import cc.zuv.service.storage.dfs.DfsServiceStartupApplication;
import cc.zuv.service.storage.dfs.DfsType;
import cc.zuv.service.storage.dfs.IDfsService;

import com.qiniu.common.QiniuException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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

import standin.QiniuStandIn;
import standin.StandIns;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = DfsServiceStartupApplication.class)
@TestPropertySource(locations = "classpath:qiniu-test.properties")
public class QiniuDfsServiceTest {

	private static QiniuStandIn qiniu;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Autowired
	private IDfsService dfsService;

	@BeforeClass
	public static void standins() throws Exception {
		qiniu = StandIns.start().qiniu();
	}

	@Before
	public void clean() {
		// Resets both the server's contents and the shared bean's bucket, which buildsObjectUrls
		// leaves on "cdn".
		qiniu.clear();
		dfsService.setBucketKey("default");
	}

	private File source(String name, String text) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Null when the key is missing, which the credential test relies on; otherwise the stored
	 * bytes decoded as UTF-8.
	 */
	private String stored(String key) {
		QiniuStandIn.QiniuObject object = qiniu.bucket("zuv-qiniu").get(key);
		return object == null ? null : new String(object.data, StandardCharsets.UTF_8);
	}

	@Test
	public void uploadsDownloadsAndDescribesObjects() throws Exception {
		assertEquals(DfsType.QINIU, dfsService.getType());
		assertTrue(dfsService.upload("docs/a b.txt", source("a b.txt", "hello qiniu"), null));
		// A FileMime entry in the meta map becomes the object's MIME type on the server, as the
		// next lines check.
		assertTrue(dfsService.upload("docs/s.bin", new ByteArrayInputStream("stream".getBytes()), Collections.singletonMap("FileMime", "text/csv")));
		assertEquals("hello qiniu", stored("docs/a b.txt"));
		assertEquals("text/csv", qiniu.bucket("zuv-qiniu").get("docs/s.bin").mime);

		assertTrue(dfsService.exist("docs/a b.txt"));
		assertFalse(dfsService.exist("docs/none.txt"));
		File back = new File(tmp.getRoot(), "back.txt");
		assertTrue(dfsService.download("docs/a b.txt", back));
		assertEquals("hello qiniu", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// For this 6-byte object, the call with 10, 10 and true still writes the whole content.
		assertTrue(dfsService.download("docs/s.bin", os, 10, 10, true));
		assertEquals("stream", os.toString());

		Map<String, Object> meta = dfsService.filemeta("docs/a b.txt");
		// FileHash is the etag that QiniuStandIn.etag computes, not an MD5, and FileSize is a
		// Long: 11 for the 11 bytes of "hello qiniu".
		assertEquals(QiniuStandIn.etag("hello qiniu".getBytes()), meta.get("FileHash"));
		assertEquals(11L, meta.get("FileSize"));
		assertEquals(QiniuStandIn.etag("stream".getBytes()), dfsService.filehash("docs/s.bin"));
		assertEquals(6L, dfsService.filesize("docs/s.bin"));
		// filedate is the stored putTime divided by 10000 with integer division, e.g. a putTime of
		// 17000000001234 gives 1700000000.
		assertEquals(qiniu.bucket("zuv-qiniu").get("docs/s.bin").putTime / 10000, dfsService.filedate("docs/s.bin"));

		Map<String, String> meta2 = new HashMap<>();
		meta2.put("FileMime", "text/markdown");
		meta2.put("Owner", "me");
		// Here FileMime changes the object's MIME type instead of becoming meta, while Owner and
		// the download name, as Content-Disposition, go into the meta map under the names written.
		assertTrue(dfsService.set_meta("docs/a b.txt", meta2, "down.txt"));
		QiniuStandIn.QiniuObject object = qiniu.bucket("zuv-qiniu").get("docs/a b.txt");
		assertEquals("text/markdown", object.mime);
		assertEquals("me", object.meta.get("Owner"));
		assertEquals("attachment; filename=down.txt", object.meta.get("Content-Disposition"));
		// bld_meta reports FileSize as a String, "9" for nine bytes, unlike the Long that filemeta
		// returns.
		assertEquals("9", dfsService.bld_meta(source("n.txt", "123456789")).get("FileSize"));
	}

	@Test
	public void copiesMovesListsAndRemovesKeys() throws Exception {
		DfsChecks.copiesMovesListsAndRemovesKeys(dfsService, source("a.txt", "a"), this::stored);
	}

	@Test
	public void buildsObjectUrls() {
		assertEquals("http://127.0.0.1/zuv-qiniu", dfsService.baseuri());
		// Size arguments and the flag still give the plain URL here, with the space in the key
		// percent-encoded as %20.
		assertEquals("http://127.0.0.1/zuv-qiniu/docs/a%20b.jpg", dfsService.fileuri("docs/a b.jpg", 100, 100, true));
		assertEquals("/zuv-qiniu/a.jpg", dfsService.phypath("a.jpg"));
		dfsService.setBucketKey("cdn");
		// The cdn bucket's URLs drop the bucket path and use that bucket's own host.
		assertEquals("http://cdn.example/a.jpg", dfsService.fileuri("a.jpg"));
	}

	@Test
	public void rejectsBadBucketsKeysAndCredentials() throws Exception {
		assertEquals("找不到对应的bucket:nope", failure(() -> dfsService.setBucketKey("nope")).getMessage());
		assertTrue(failure(() -> dfsService.exist("/a.txt")).getMessage().startsWith("FileKey不能为空或以'/'开头"));
		assertTrue(failure(() -> dfsService.rmfold("docs")).getMessage().startsWith("目录的FileKey必须以'/'结尾"));
		assertEquals("下载失败", failure(() -> dfsService.download("none.txt", new ByteArrayOutputStream())).getMessage());
		// Code 612 comes back for operations on a key that does not exist, here a size query and a
		// move from it.
		assertEquals(612, ((QiniuException) failure(() -> dfsService.filesize("none.txt")).getCause()).code());
		assertEquals(612, ((QiniuException) failure(() -> dfsService.movefile("none.txt", "b.txt")).getCause()).code());

		// Both keys now exist, so copying onto b.txt and uploading a different file to a.txt each
		// fail with 614 instead of overwriting the target.
		dfsService.upload("a.txt", source("a.txt", "a"), null);
		dfsService.upload("b.txt", source("b.txt", "b"), null);
		assertEquals(614, ((QiniuException) failure(() -> dfsService.copyfile("a.txt", "b.txt")).getCause()).code());
		File other = source("c.txt", "c");
		assertEquals(614, ((QiniuException) failure(() -> dfsService.upload("a.txt", other, null)).getCause()).code());

		// Right access key but wrong secret, built outside Spring so the shared bean keeps the
		// right credentials.
		QiniuDfsProperties wrong = new QiniuDfsProperties();
		wrong.setAccessKey(StandIns.QINIU_KEY);
		wrong.setSecretKey("not-the-secret");
		wrong.setRegion(QiniuDfsProperties.QiniuRegion.HUADONG);
		QiniuDfsProperties.Bucket bucket = new QiniuDfsProperties.Bucket();
		bucket.setName("zuv-qiniu");
		wrong.setBuckets(Collections.singletonMap("default", bucket));
		QiniuDfsService service = new QiniuDfsService(wrong);
		// Both an upload and an existence check are refused with 401, and no x.txt is stored.
		assertEquals(401, ((QiniuException) failure(() -> service.upload("x.txt", new ByteArrayInputStream(new byte[] { 1 }), null)).getCause()).code());
		assertEquals(401, ((QiniuException) failure(() -> service.exist("a.txt")).getCause()).code());
		assertNull(stored("x.txt"));
	}

}

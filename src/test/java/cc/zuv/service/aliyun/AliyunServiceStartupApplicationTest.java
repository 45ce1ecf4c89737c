package cc.zuv.service.aliyun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.zuv.service.storage.dfs.IDfsService;
import cc.zuv.service.storage.dfs.aliyun.AliOssDfsService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;

import standin.StandIns;

/**
 * The Aliyun program joins the same storage service for its MTS work; here over HTTPS.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = AliyunServiceStartupApplication.class, properties = "zuvboot.dfsloader.alioss.usehttps=true")
@TestPropertySource(locations = "classpath:alioss-test.properties")
public class AliyunServiceStartupApplicationTest {

	@Autowired
	private IDfsService dfsService;

	@BeforeClass
	public static void standins() throws Exception {
		StandIns.start();
	}

	@Test
	public void storesObjectsOverHttps() {
		AliOssDfsService oss = (AliOssDfsService) dfsService;
		assertEquals("https://oss-cn-hangzhou.aliyuncs.com", oss.getOssEndpoint("images"));
		dfsService.setBucketKey("images");
		assertTrue(dfsService.upload("mts/in.bin", new ByteArrayInputStream(new byte[] { 1, 2, 3 }), null));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		assertTrue(dfsService.download("mts/in.bin", os));
		assertArrayEquals(new byte[] { 1, 2, 3 }, os.toByteArray());
	}

}

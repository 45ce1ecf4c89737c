/*
 * Checks SMBConnector listing with and without a name filter, saving a remote file locally, and
 * refusal of a wrong password, against a local samba share whose backing folder the test writes to
 * directly.
 */
package cc.zuv.service.storage.smb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.zuv.ZuvException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jcifs.smb.SmbFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SMBConnector against the samba server that stubs/samba.sh starts on 127.0.0.1:445 (.ci/run runs
 * it), sharing target/samba/share as "share".
 */
public class SMBConnectorTest {

	/**
	 * The folder behind the share; files written here are what the SMB listing returns.
	 */
	private static final File SHARE = new File("target/samba/share");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsAndSavesSharedFiles() throws Exception {
		Files.write(new File(SHARE, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(SHARE, "b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(SHARE, "c.csv").toPath(), "x,y".getBytes(StandardCharsets.UTF_8));

		SMBConnector smb = new SMBConnector().connect("ZUV", "zuvsmb", "zuvsmb-pass");
		SmbFile[] texts = smb.list("smb://127.0.0.1/share/", f -> f.getName().endsWith(".txt"));
		String[] names = Arrays.stream(texts).map(SmbFile::getName).sorted().toArray(String[]::new);
		assertArrayEquals(new String[] { "a.txt", "b.txt" }, names);
		// At least three rather than exactly three, since files left in the share from earlier
		// runs also appear.
		assertTrue(smb.list("smb://127.0.0.1/share/", null).length >= 3);

		File saved = new File(tmp.getRoot(), "b.txt");
		// save returns the number of bytes written, 4 for "beta"; listing the file's own URL
		// yields the one SmbFile to save.
		assertEquals(4, smb.save(smb.list("smb://127.0.0.1/share/b.txt", null)[0], saved));
		assertEquals("beta", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		try {
			new SMBConnector().connect("ZUV", "zuvsmb", "wrong").list("smb://127.0.0.1/share/", null);
			// Reached only if listing succeeds; the catch below does not stop it because it takes
			// only ZuvException.
			throw new AssertionError("listed with a wrong password");
		} catch (ZuvException e) {
			assertEquals("读取错误", e.getMessage());
		}
	}

}

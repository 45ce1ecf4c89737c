package cc.zuv.service.storage.dfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/** Checks that the storage tests share, each run through the backend's own IDfsService. */
public final class DfsChecks {

	/** The text a backend's store holds under a key, null when none. */
	public interface Stored {
		String text(String key) throws Exception;
	}

	private DfsChecks() {
	}

	/** How many handles this process holds open on the file (Linux's /proc/self/fd). */
	public static long opened(File file) throws IOException {
		Path real = file.toPath().toRealPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(real);
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}

	/** lsfold as "FileKey:FileKind" entries. */
	public static Set<String> listed(IDfsService dfsService, String fold) {
		Set<String> listed = new HashSet<>();
		for (Map<String, Object> item : dfsService.lsfold(fold)) {
			listed.add(item.get("FileKey") + ":" + item.get("FileKind"));
		}
		return listed;
	}

	/** mkfold, copyfile, movefile, lsfold, copyfold, rmfile and rmfold of an object store, with a file holding "a". */
	public static void copiesMovesListsAndRemovesKeys(IDfsService dfsService, File a, Stored stored) throws Exception {
		assertTrue(dfsService.mkfold("docs/"));
		dfsService.upload("docs/a.txt", a, null);
		assertTrue(dfsService.copyfile("docs/a.txt", "docs/b.txt"));
		assertTrue(dfsService.movefile("docs/a.txt", "docs/sub/c.txt"));
		assertFalse(dfsService.exist("docs/a.txt"));
		assertEquals("a", stored.text("docs/sub/c.txt"));
		assertEquals(new HashSet<>(Arrays.asList("docs/b.txt:1", "docs/sub/:2")), listed(dfsService, "docs/"));

		assertTrue(dfsService.copyfold("docs/", "copy/"));
		assertEquals("a", stored.text("copy/sub/c.txt"));
		assertEquals("a", stored.text("copy/b.txt"));
		assertTrue(dfsService.exist("copy/"));

		assertTrue(dfsService.rmfile("docs/b.txt"));
		assertFalse(dfsService.exist("docs/b.txt"));
		assertTrue(dfsService.rmfold("docs/"));
		assertFalse(dfsService.exist("docs/sub/c.txt"));
		assertFalse(dfsService.exist("docs/"));
		assertTrue(dfsService.exist("copy/b.txt"));
	}

}

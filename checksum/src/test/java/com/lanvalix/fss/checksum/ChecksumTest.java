/*
 * Tests the checksum tool at two levels: Main.main over a temporary tree with a compare file and
 * an exclude file, and the parts it uses, Hash, ExclusionFilter and Scanner, directly. The compare
 * file holds path=hex lines, and a file is reported only when its path is missing there or its
 * hash differs. The exclude file holds either a path, which drops that whole subtree, or
 * path=regex, which drops matching names below that path. Main writes its report into a reports
 * folder in the working directory, which the first test finds by name prefix and modification time
 * and deletes afterwards.
 */
package com.lanvalix.fss.checksum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChecksumTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates parent folders first so nested paths such as new/added.txt can be written in one
	 * call.
	 */
	private File write(File root, String path, String contents) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), contents.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Formats through Hash.toString so the expected value has the same hex case as the report.
	 */
	private static String sha256(String contents) throws Exception {
		return new Hash(MessageDigest.getInstance("SHA-256").digest(contents.getBytes(StandardCharsets.UTF_8))).toString();
	}

	@Test
	public void mainReportsOnlyNewChangedAndNotExcludedFiles() throws Exception {
		File root = tmp.newFolder("scan");
		write(root, "same.txt", "same");
		write(root, "changed.txt", "changed now");
		write(root, "new/added.txt", "added");
		write(root, "skipped/all.txt", "excluded by path");
		write(root, "logs/app.log", "excluded by name");
		write(root, "logs/keep.txt", "kept");
		File compare = write(tmp.getRoot(), "compare.txt",
				"/same.txt=" + sha256("same") + "\n/changed.txt=" + sha256("changed before") + "\n");
		// Two exclusion forms: /skipped drops the whole folder, while /logs=.*\.log drops only
		// .log names under logs, so logs/keep.txt is still reported.
		File exclude = write(tmp.getRoot(), "exclude.txt", "/skipped\n/logs=.*\\.log\n");

		File reports = new File("reports");
		// One second of slack so a report whose stored modification time is coarser than the clock
		// still counts as new.
		long before = System.currentTimeMillis() - 1000;
		Main.main(root.getPath(), compare.getPath(), exclude.getPath());

		File report = null;
		for (File f : reports.listFiles()) {
			// If several reports are new enough, the last one in listing order wins.
			if (f.getName().startsWith("hashes_") && f.lastModified() >= before) {
				report = f;
			}
		}
		try {
			Map<String, String> lines = new HashMap<String, String>();
			for (String line : Files.readAllLines(report.toPath())) {
				// Report lines use the same path=hash form as the compare file; same.txt is absent
				// because its hash matches.
				String[] parts = line.split("=");
				lines.put(parts[0], parts[1]);
			}
			Map<String, String> expected = new HashMap<String, String>();
			expected.put("/changed.txt", sha256("changed now"));
			expected.put("/new/added.txt", sha256("added"));
			expected.put("/logs/keep.txt", sha256("kept"));
			assertEquals(expected, lines);
		}
		finally {
			report.delete();
			reports.delete();
		}
	}

	@Test
	public void hashParsesFormatsAndOrders() {
		String hex = "00A1FF7E";
		assertEquals(hex, new Hash(hex).toString());
		// Text and byte forms must be equal: each byte gives two uppercase hex digits, with 0x00
		// written as 00.
		assertEquals(new Hash(hex), new Hash(new byte[] { 0, (byte) 0xa1, (byte) 0xff, 0x7e }));
		assertTrue(new Hash("01").compareTo(new Hash("02")) < 0);
		// 0102 sorts after 02 although its first byte is smaller, as if length is compared before
		// bytes; the next line shows hex case is ignored.
		assertTrue(new Hash("0102").compareTo(new Hash("02")) > 0);
		assertEquals(0, new Hash(hex).compareTo(new Hash(hex.toLowerCase())));
	}

	@Test
	public void exclusionByPathAndByAncestorNameFilters() throws Exception {
		File root = tmp.newFolder("root");
		File logs = new File(root, "logs");
		File deep = new File(logs, "deep");
		deep.mkdirs();
		Map<String, String[]> exclusions = new HashMap<String, String[]>();
		exclusions.put("/logs", new String[] { ".*\\.log" });
		File canonical = root.getCanonicalFile();
		// The prefix length strips the canonical root from absolute paths so keys such as /logs
		// compare with root-relative paths.
		ExclusionFilter filter = new ExclusionFilter(new Scanner(root), exclusions, canonical.getAbsolutePath().length());

		// The logs folder itself is kept because its rule filters only names below it; b.log
		// inside logs/deep is dropped, so the rule reaches descendants; c.log at the root is kept.
		assertTrue(filter.accept(canonical, "logs"));
		assertFalse(filter.accept(deep, "b.log"));
		assertTrue(filter.accept(canonical, "c.log"));
	}

	@Test
	public void corruptLinesAreSkipped() throws Exception {
		File root = tmp.newFolder("corrupt");
		write(root, "a.txt", "a");
		write(root, "b.txt", "b");
		// garbage and x=y=z are malformed in both files and are skipped without counting as
		// errors, while the valid a.txt entry still suppresses a.txt.
		File compare = write(tmp.getRoot(), "hashes.txt", "garbage\n/a.txt=" + sha256("a") + "\nx=y=z\n");
		File exclude = write(tmp.getRoot(), "excl.txt", "x=y=z\n");
		Scanner scanner = new Scanner(root);
		scanner.loadExclusions(exclude.toURI().toURL());
		scanner.loadCompareHashes(compare.toURI().toURL());
		scanner.scan();

		// Both files are processed, but only b.txt, which has no compare hash, ends up in the
		// result.
		assertEquals(0, scanner.getErrors());
		assertEquals(2, scanner.getProcessed());
		assertEquals(List.of("/b.txt"), List.copyOf(scanner.getHashes().keySet()));
	}
}

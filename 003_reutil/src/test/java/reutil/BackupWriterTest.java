/*
 * Checks that BackupWriter appends each written chunk to its file in order and counts the bytes,
 * and that discard leaves no file behind.
 */
package reutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackupWriterTest {
	@Test
	void partsAreWrittenInOrderAndADiscardedBackupLeavesNoFile(@TempDir Path dir) throws Exception {
		File f = dir.resolve("respaldo.zip").toFile();
		BackupWriter w = new BackupWriter(f);
		w.write(new byte[] { 1, 2, 3 });
		w.write(new byte[] { 4, 5 });
		// The size is the total of both writes: 3 + 2 = 5 bytes.
		assertEquals(5, w.size());
		w.flush();
		w.close();
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, Files.readAllBytes(f.toPath()));

		File g = dir.resolve("cancelado.zip").toFile();
		BackupWriter c = new BackupWriter(g);
		c.write(new byte[] { 9 });
		// Unlike close, discard after a write must leave no file at g.
		c.discard();
		assertFalse(g.exists());
	}
}

/*
 * Runs a program in a fresh JVM whose working directory is a temporary folder, then looks for
 * journal-*.xml files left there after exit. Running JournalExample, which journals a caught
 * NumberFormatException, must leave exactly one file. This class's own main, which journals no
 * exception, must leave none.
 */
package cz.brasalio.pj.journal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JournalAtExitTest {

	/** Program bez vyjimky pro druhy test */
	public static void main(String[] args) {
		Journal.getInstance().addEntry("Quiet", "no exception");
	}

	/**
	 * Starts the current Java runtime with the same classpath and opens java.lang and java.util to
	 * unnamed modules. The child must finish within 60 seconds with status 0.
	 */
	private static File[] run(Class<?> program, Path dir) throws Exception {
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.util=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), program.getName())
				.directory(dir.toFile()).inheritIO().start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		return dir.toFile().listFiles((d, name) -> name.matches("journal-.*\\.xml"));
	}

	@Test
	public void savesJournalWhenExceptionWasJournaled(@TempDir Path dir) throws Exception {
		File[] files = run(JournalExample.class, dir);

		assertEquals(1, files.length);
		JournalEntry root = (JournalEntry) XMLMapper.getInstance().fromXML(files[0]);
		// Index 1 is "Orders", because "Start" is index 0; its third child is the failed "twelve"
		// order.
		JournalEntry orders = root.getChildren().get(1);
		JournalEntry bad = orders.getChildren().get(2);
		assertEquals("Bad order", bad.getTitle());
		assertEquals("Quantity twelve is not a number", bad.getMessage());
		assertTrue(bad.getData().startsWith("<NumberFormatException>"), bad.getData());
	}

	@Test
	public void savesNothingWithoutException(@TempDir Path dir) throws Exception {
		assertEquals(0, run(JournalAtExitTest.class, dir).length);
	}
}

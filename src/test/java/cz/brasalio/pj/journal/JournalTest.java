/*
 * Checks how the shared Journal records entries: at the current level, nested by createSubEntry
 * and closeSubEntry, and saved to XML and read back through XMLMapper. The instance keeps entries
 * from every test, so assertions compare entries with each other rather than with absolute
 * positions in the tree.
 */
package cz.brasalio.pj.journal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JournalTest {

	private final Journal journal = Journal.getInstance();

	@Test
	public void recordsEntriesAtCurrentLevel() {
		JournalEntry plain = journal.addEntry("plain");
		// The pattern is formatted with its arguments: "{0} of {1}" with 3 and "five" gives "3 of
		// five".
		JournalEntry formatted = journal.addEntry("formatted", "{0} of {1}", 3, "five");
		JournalEntry data = journal.addDataEntry(new Sample(), "data");

		assertEquals("plain", plain.getTitle());
		assertNull(plain.getMessage());
		assertNull(plain.getData());
		assertEquals("3 of five", formatted.getMessage());
		assertNull(data.getMessage());
		assertEquals(Sample.XML, data.getData());
		assertSame(plain.getOwner(), formatted.getOwner());
		assertSame(plain.getOwner(), data.getOwner());
		// The data entry was added last, so it is the final child of the common owner.
		assertSame(data, plain.getOwner().getChildren().get(plain.getOwner().getChildren().size() - 1));
		// Arrays are serialized too; the single element 7 appears as an int element.
		assertTrue(journal.addDataEntry(new int[]{7}, "array").getData().contains("<int>7</int>"));
	}

	@Test
	public void nestsUnderLastEntryOrUntitledOne() {
		JournalEntry level = journal.addEntry("level");
		journal.createSubEntry();
		JournalEntry child = journal.addEntry("child");
		// Trace: "child" nests under "level". A second createSubEntry with no entry added at the
		// new level inserts an untitled entry under "child", and "deep" goes under it. Two closes
		// return to level's children, where "sibling" lands, and the third close returns to
		// level's own level for "after".
		journal.createSubEntry();
		journal.createSubEntry();
		JournalEntry deep = journal.addEntry("deep");
		journal.closeSubEntry();
		journal.closeSubEntry();
		JournalEntry sibling = journal.addEntry("sibling");
		journal.closeSubEntry();
		JournalEntry after = journal.addEntry("after");

		assertSame(level, child.getOwner());
		JournalEntry untitled = deep.getOwner();
		assertNull(untitled.getTitle());
		assertSame(child, untitled.getOwner());
		assertEquals(List.of(untitled), child.getChildren());
		assertEquals(List.of(child, sibling), level.getChildren());
		assertSame(level.getOwner(), after.getOwner());
	}

	@Test
	public void savesTreeAndReadsItBack(@TempDir Path dir) throws Exception {
		JournalEntry saved = journal.addEntry("saved", "root {0}", 1);
		journal.createSubEntry();
		// The title and message carry XML special characters to check escaping; "{0} < 2 & more"
		// with 1 gives "1 < 2 & more".
		JournalEntry first = journal.addDataEntry(new Sample(), "first <&>", "{0} < 2 & more", 1);
		journal.createSubEntry();
		journal.addEntry("nested");
		journal.closeSubEntry();
		journal.addEntry("second");
		journal.closeSubEntry();
		File file = dir.resolve("journal.xml").toFile();

		Journal.saveJournalToFile(file, saved);

		String xml = Files.readString(file.toPath());
		// The regex checks the nesting: the root holds the first child, which itself holds
		// "nested", followed by the second child.
		assertTrue(xml.matches("(?s)<JournalEntry>.*<JournalEntry>.*<JournalEntry>.*</JournalEntry>.*</JournalEntry>.*<JournalEntry>.*</JournalEntry>\\s*</JournalEntry>\\s*"), xml);
		JournalEntry read = (JournalEntry) XMLMapper.getInstance().fromXML(file);
		assertEquals("saved", read.getTitle());
		assertEquals("root 1", read.getMessage());
		// The time stamp must survive the round trip exactly, not be reset on load.
		assertEquals(saved.getTime(), read.getTime());
		List<JournalEntry> children = read.getChildren();
		assertEquals(2, children.size());
		assertEquals("first <&>", children.get(0).getTitle());
		assertEquals("1 < 2 & more", children.get(0).getMessage());
		assertEquals(first.getData(), children.get(0).getData());
		assertNull(children.get(1).getData());
		assertEquals("nested", children.get(0).getChildren().get(0).getTitle());
		assertEquals("second", children.get(1).getTitle());
		assertNull(children.get(1).getMessage());
	}
}

/**
 * Fixed fields give a predictable serialized form. XML is the expected data string, with the
 * ampersand escaped and two-space indentation.
 */
class Sample {

	static final String XML = "<Sample>\n  <count>3</count>\n  <name>a &amp; b</name>\n</Sample>";

	int count = 3;
	String name = "a & b";
}

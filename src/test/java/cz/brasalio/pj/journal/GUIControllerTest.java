/*
 * Builds a small journal tree, saves it to an XML file in a temporary directory, then loads the
 * FXML view and checks what the viewer shows for that file. The private loadJournalTree is invoked
 * by reflection, and the node labels, expansion state and detail fields are checked as the tree
 * selection changes. Everything touching JavaFX runs inside a FutureTask posted to the application
 * thread. The test thread waits for it and rethrows its failure so JUnit reports it.
 */
package cz.brasalio.pj.journal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GUIControllerTest {

	@Test
	@SuppressWarnings("unchecked")
	public void showsOpenedJournal(@TempDir Path dir) throws Throwable {
		// The journal is the shared instance, so earlier tests may already hold entries; saving
		// from `saved` keeps the file to this subtree alone.
		Journal journal = Journal.getInstance();
		JournalEntry saved = journal.addEntry("viewer", "root {0}", "message");
		journal.createSubEntry();
		JournalEntry withData = journal.addDataEntry(new Sample(), "with data", "has data");
		JournalEntry noMessage = journal.addEntry("no message");
		// Opens a level under "no message", so "inner" becomes its only child.
		journal.createSubEntry();
		journal.addEntry("inner");
		journal.closeSubEntry();
		journal.closeSubEntry();
		File file = dir.resolve("viewer.xml").toFile();
		Journal.saveJournalToFile(file, saved);

		// JavaFX allows only one startup per JVM; a second call throws IllegalStateException.
		Platform.startup(() -> {});
		FutureTask<Void> task = new FutureTask<>(() -> {
			FXMLLoader loader = new FXMLLoader(Main.class.getResource("/cz/brasalio/pj/journal/GUI.fxml"));
			loader.load();
			Method load = GUIController.class.getDeclaredMethod("loadJournalTree", File.class);
			load.setAccessible(true);
			load.invoke(loader.getController(), file);
			// The loader's namespace maps each fx:id in the FXML to its node.
			TreeView<String> tree = (TreeView<String>) loader.getNamespace().get("treeJournal");
			Label time = (Label) loader.getNamespace().get("labelTime");
			Label message = (Label) loader.getNamespace().get("labelMessage");
			TextArea data = (TextArea) loader.getNamespace().get("textData");

			TreeItem<String> rootItem = tree.getRoot();
			assertEquals("viewer", rootItem.getValue());
			assertTrue(rootItem.isExpanded());
			// The root is shown selected: "root {0}" formatted with "message" gives "root
			// message".
			assertEquals("root message", message.getText());
			assertEquals("with data", rootItem.getChildren().get(0).getValue());
			TreeItem<String> noMessageItem = rootItem.getChildren().get(1);
			assertEquals("inner", noMessageItem.getChildren().get(0).getValue());

			tree.getSelectionModel().select(rootItem.getChildren().get(0));
			assertEquals(new Date(withData.getTime()).toString(), time.getText());
			assertEquals("has data", message.getText());
			assertEquals(withData.getData(), data.getText());

			tree.getSelectionModel().select(noMessageItem);
			assertEquals(new Date(noMessage.getTime()).toString(), time.getText());
			// An entry without a message or data leaves both fields null rather than empty.
			assertNull(message.getText());
			assertNull(data.getText());
			assertTrue(noMessageItem.isExpanded());
			return null;
		});
		// Nodes must be created and read on the JavaFX application thread, not the JUnit thread.
		Platform.runLater(task);
		try {
			task.get(30, TimeUnit.SECONDS);
		} catch (ExecutionException ex) {
			// Unwraps the assertion error thrown inside the task so it reaches JUnit as the test's
			// failure.
			throw ex.getCause();
		}
	}
}

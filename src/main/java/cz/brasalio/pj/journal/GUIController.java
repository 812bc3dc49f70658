/*
 * Loads a journal XML file picked by the user into a tree view and shows the selected entry's
 * time, message and data. handleMenuOpen picks the file and remembers its path in user
 * preferences. loadJournalTree reads it with the shared XStream mapper, builds matching
 * JournalTreeItem nodes recursively through populate, and then shows the root entry. initialize
 * registers the controller as the selection listener, so each newly selected node reaches changed,
 * which shows that node's entry and expands it.
 */
package cz.brasalio.pj.journal;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;

public class GUIController implements
		Initializable,
		ChangeListener<TreeItem<String>> {

	/**
	 * Same XStream instance that XMLMapper configures and Journal uses for writing, so files
	 * written by Journal read back with the same aliases and converters.
	 */
	private static final XStream XML_MAPPER = XMLMapper.getInstance();
	private static final String LAST_DIR = "lastDir";

	@FXML
	private Label labelTime;
	@FXML
	private Label labelMessage;
	@FXML
	private TextArea textData;
	@FXML
	private TreeView<String> treeJournal;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// Single selection means changed always receives at most one item.
		treeJournal.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		treeJournal.getSelectionModel().selectedItemProperty().addListener(this);
	}

	@FXML
	private void handleMenuOpen(ActionEvent event) {
		FileChooser fc = new FileChooser();
		//nastaveni pocatecniho adresare open dialogu - posledni soubor
		String lastDir = Preferences.userNodeForPackage(this.getClass()).get(LAST_DIR, null);
		if (lastDir != null) {								//je nastaven
			File last = new File(lastDir);
			// The preference holds the path of the last opened file, not a folder, so its parent
			// folder is used instead.
			if (!last.isDirectory()) {		//neni adresar - vezmi alespon rodicovsky adresar
				last = last.getParentFile();
			}
			// The remembered folder may have been deleted since it was saved; the chooser then
			// opens at its default location.
			if (last.exists()) {			//adresar existuje, nastav
				fc.setInitialDirectory(last);
			}
		}


		fc.getExtensionFilters().clear();
		fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("Journal files", "*.xml"));
		File in = fc.showOpenDialog(labelMessage.getScene().getWindow());
		if (in != null) {
			loadJournalTree(in);
			// Stored only after loading succeeds; if fromXML throws, the old path is kept.
			Preferences.userNodeForPackage(this.getClass()).put(LAST_DIR, in.getAbsolutePath());
		}
	}

	private void loadJournalTree(File in) {
		// The root element must map to JournalEntry, because XMLMapper allows only JournalEntry,
		// LinkedList and String types.
		JournalEntry rootEntry = (JournalEntry) XML_MAPPER.fromXML(in);	//nacteni XML souboru do objektu
		JournalTreeItem rootItem = new JournalTreeItem(rootEntry);	//rootEntry budu mit ulozeno i v kolekci jednotlivych entries
		populate(rootItem, rootEntry);	//rekurzivni naplneni
		rootItem.setExpanded(true);
		// Replacing the root clears the current selection, so the listener gets null and shows
		// nothing itself.
		treeJournal.setRoot(rootItem);
		// Nothing is selected after a load, so the root entry is shown directly.
		loadJournalEntry(rootEntry);
	}

	private void populate(JournalTreeItem item, JournalEntry entry) {
		if (entry != null && entry.getChildren() != null) {
			for (JournalEntry je : entry.getChildren()) {
				JournalTreeItem subitem = new JournalTreeItem(je);
				item.getChildren().add(subitem);
				populate(subitem, je);
			}
		}
	}

	private void loadJournalEntry(JournalEntry entry) {
		labelTime.setText(new Date(entry.getTime()).toString());
		String msg = entry.getMessage();
		if (msg == null) {		//null nastavuje pro entry, ktere je jen "uzel" slouzici pro strukturovani v podstrome
			labelMessage.setFont(new Font(1));	//aby se vubec nevykresloval, velikost nemuze byt 0
		} else {
			labelMessage.setFont(new Font(12));
		}
		labelMessage.setText(msg);
		textData.setText(entry.getData());
	}

	@FXML
	private void handleMenuClose(ActionEvent event) {
		Platform.exit();
	}

	@Override
	public void changed(ObservableValue<? extends TreeItem<String>> ov, TreeItem<String> oldValue, TreeItem<String> newValue) {
		if (newValue == null) {		//vyber byl zrusen (napr. po nacteni noveho souboru)
			return;
		}
		// The cast holds because every node in the tree is created as a JournalTreeItem by
		// loadJournalTree or populate.
		JournalTreeItem val = (JournalTreeItem) newValue;	//novy vybrany item
		loadJournalEntry(val.getEntry());
		newValue.expandedProperty().set(true);
	}

	/**
	 * Tree node whose displayed value is the entry title and which keeps the entry itself for
	 * changed to show.
	 */
	private static class JournalTreeItem extends TreeItem<String> {

		private final JournalEntry entry;

		public JournalTreeItem(JournalEntry entry) {
			super(entry.getTitle());
			this.entry = entry;
		}

		public JournalEntry getEntry() {
			return entry;
		}
	}
}

package cz.brasalio.pj.journal;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.core.util.QuickWriter;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Journal {

	private static final XStream XSTREAM = XMLMapper.getInstance();
	private static final Journal INSTANCE;

	static {
		// This changes the shared mapper from XMLMapper, replacing its NO_REFERENCES mode once
		// Journal is loaded.
		XSTREAM.setMode(XStream.XPATH_RELATIVE_REFERENCES);
		// The observer list of data objects extending Observable is left out of their XML.
		XSTREAM.omitField(Observable.class, "obs");
		XSTREAM.autodetectAnnotations(true);
		// Created after configuration, so the shutdown hook and all entries use the configured
		// mapper.
		INSTANCE = new Journal();
	}

	private final JournalEntry root = new JournalEntry("JournalRoot", null, null);
	private JournalEntry current = root;
	private boolean exceptionHappened = false;
	private boolean storeOnlyOnException = true;

	private Journal() {
		// The file is written only when storeOnlyOnException is turned off or a Throwable was
		// logged. It is a relative name, so it lands in the working directory. The time is written
		// with hyphens.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {

			if (!storeOnlyOnException
					|| exceptionHappened) {
				try {
					Format formatter = new SimpleDateFormat("yyyy.MM.dd HH-mm-ss");
					String fileName = "journal-" + formatter.format(new Date()) + ".xml";
					saveJournalToFile(new File(fileName), root);
				} catch (IOException ex) {
					Logger.getLogger(Journal.class.getName()).log(Level.WARNING, "Error storing journal to file at app shutdown.", ex);
				}
			}
		}));
	}

	public void addAlias(String name, Class type) {
		XSTREAM.alias(name, type);
	}

	/**
	 * Vytvori zaznam v denniku na aktualni urovni
	 *
	 * @param data Data, ktera se uloží (serializuji se pomoci XStream).
	 * @param title Hlavni zobrazovany text
	 * @param message Popis udalosti - prikaz, vyjimka, apod.
	 * @param arguments Parametry popisu udalosti, nejake formatovani se
	 * provadi. Pokud je message == null, tak se ignoruje (uklada se jen null)
	 * @return Vytvoreny objekt
	 */
	public synchronized JournalEntry addDataEntry(Object data, String title, String message, Object... arguments) {
		String dataS;
		if (data == null) {
			dataS = null;
		} else {
			// Only data that is itself a Throwable sets the flag, and it is never cleared.
			exceptionHappened |= data instanceof Throwable;	//vyjimka v datech - dennik se pri ukonceni ulozi
			dataS = XSTREAM.toXML(data);
			//nahrazeni cele cesty tridy adresarema ve strukture package pouze na class, vnitrni tridy ziskaji tecku na konci...
			dataS = dataS.replace(data.getClass().getName(), data.getClass().getSimpleName());
		}

		String messageFinal;
		if (message == null) {
			messageFinal = null;
		} else {
			// MessageFormat rules apply: "Cmd {0}" with "ls" gives "Cmd ls", and a single quote in
			// the message must be doubled.
			messageFinal = MessageFormat.format(message, arguments);
		}

		JournalEntry entry = new JournalEntry(title, messageFinal, dataS);
		current.addChild(entry);
		return entry;
	}

	/**
	 * Pridani zaznamu s daty bez textove zpravy
	 *
	 * @param data Data, ktera se uloží (serializuji se pomoci XStream).
	 * @param title Hlavni zobrazovany text
	 * @return Pridany zaznam
	 */
	public synchronized JournalEntry addDataEntry(Object data, String title) {
		return addDataEntry(data, title, null);
	}

	/**
	 * Pridani proste textove zpravy bez dat
	 *
	 * @param title Hlavni zobrazovany text
	 * @return Pridany objekt
	 */
	public synchronized JournalEntry addEntry(String title) {
		return addDataEntry(null, title, null);
	}

	/**
	 * Pridani jen zpravy bez dat
	 *
	 * @param title Hlavni zobrazovany text
	 * @param message Popis udalosti - prikaz, vyjimka, apod.
	 * @param arguments Parametry popisu udalosti, nejake formatovani se
	 * provadi. Pokud je message == null, tak se ignoruje (uklada se jen null)
	 * @return Vytvoreny objekt
	 */
	public synchronized JournalEntry addEntry(String title, String message, Object... arguments) {
		return addDataEntry(null, title, message, arguments);
	}

	/**
	 * Vnoreni - vytvori podstrom, dalsi zaznamy se prida na tuto uroven. Pokud
	 * zadna uroven neexistuje, vytvori se zaznam, aby existovala alespon jedna
	 * uroven.
	 */
	public synchronized void createSubEntry() {
		List<JournalEntry> l = current.getChildren();
		if (!l.isEmpty()) {
			// The new level hangs under the most recently added entry. With no entries at this
			// level, an untitled entry is created to hold it.
			current = l.get(l.size() - 1);	//prida se na posledni zaznam
		} else {		//pridani na aktualni uroven
			current = addEntry(null);
		}
	}

	/**
	 * Nastavi, zda se ukladaji zaznamy jen pri vyjimce.
	 */
	public void setStoreOnlyOnException(boolean storeOnlyOnException) {
		this.storeOnlyOnException = storeOnlyOnException;
	}

	/**
	 * Uzavreni podstromu - zaznamy se pridavaji na vyssi uroven. Provadi se na
	 * tom samem urovni stejne jako createSubEntry().
	 */
	public void closeSubEntry() {
		// Must be paired with createSubEntry; the root has no owner.
		current = current.getOwner();
	}

	public static void registerConverter(Converter converter) {
		XSTREAM.registerConverter(converter);
	}

	/**
	 * The writer is closed even if marshalling fails.
	 */
	public static void saveJournalToFile(File out, JournalEntry rootEntry) throws IOException {
		CustomWriter writer = new CustomWriter(new FileWriter(out));
		try {
			XSTREAM.marshal(rootEntry, writer);
		} finally {
			writer.close();
		}
	}

	public static Journal getInstance() {
		return INSTANCE;
	}

	/**
	 * Writes the text of data elements unescaped, so the stored XStream XML appears as nested
	 * elements; XMLMapper.DataConverter reads it back as text.
	 */
	private static class CustomWriter extends PrettyPrintWriter {

		private boolean data;

		public CustomWriter(Writer writer) {
			super(writer);
		}

		@Override
		public void startNode(String name) {
			// Reset on every new element, so only the text directly inside data is written raw.
			data = name.equals("data");
			super.startNode(name);
		}

		@Override
		protected void writeText(QuickWriter writer, String text) {
			if (data) {
				writer.write(text);		//data (XML z XStream) se zapisuji bez escapovani
			} else {
				super.writeText(writer, text);
			}
		}
	}
}

/*
 * Builds the single XStream instance shared by the viewer and Journal, set up to read and write
 * trees of JournalEntry.
 */
package cz.brasalio.pj.journal;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.copy.HierarchicalStreamCopier;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.StringWriter;
import java.util.LinkedList;

public class XMLMapper {

	private static final XStream XSTREAM = new XStream();

	static {
		configureXStream(XSTREAM);
	}

	private static void configureXStream(XStream xstream) {
		// Every type is denied first, then only nulls, primitives and the listed classes are
		// allowed.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[]{JournalEntry.class, LinkedList.class, String.class});
		xstream.autodetectAnnotations(true);
		// Journal's static block later switches this same shared instance to relative XPath
		// references.
		xstream.setMode(XStream.NO_REFERENCES);
		xstream.alias("JournalEntry", JournalEntry.class);
		// Children are written as repeated JournalEntry elements directly inside their parent,
		// with no wrapping list element.
		xstream.addImplicitArray(JournalEntry.class, "children");
		xstream.registerLocalConverter(JournalEntry.class, "data", new DataConverter());
	}

	/**
	 * Data se zapisuji jako neescapovane XML - pri cteni se vnoreny element
	 * zkopiruje zpet do textu.
	 */
	private static class DataConverter implements Converter {

		@Override
		public boolean canConvert(Class type) {
			return type == String.class;
		}

		@Override
		public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
			writer.setValue((String) source);
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
			// Data stored as plain text comes back unchanged; when it holds a nested element, that
			// element is copied back into an XML string.
			if (!reader.hasMoreChildren()) {
				return reader.getValue();
			}
			StringWriter out = new StringWriter();
			PrettyPrintWriter writer = new PrettyPrintWriter(out);
			// Only the first child element is copied; any further siblings are not read.
			reader.moveDown();
			new HierarchicalStreamCopier().copy(reader, writer);
			reader.moveUp();
			// Flushing makes sure all copied XML is in the StringWriter before it is returned.
			writer.flush();
			return out.toString();
		}
	}

	public static XStream getInstance() {
		return XSTREAM;
	}

}

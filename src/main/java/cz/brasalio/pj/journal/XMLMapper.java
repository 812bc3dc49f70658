package cz.brasalio.pj.journal;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.LinkedList;

public class XMLMapper {

	private static final XStream XSTREAM = new XStream();

	static {
		configureXStream(XSTREAM);
	}

	private static void configureXStream(XStream xstream) {
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[]{JournalEntry.class, LinkedList.class, String.class});
		xstream.autodetectAnnotations(true);
		xstream.setMode(XStream.NO_REFERENCES);
		xstream.alias("JournalEntry", JournalEntry.class);
		xstream.addImplicitArray(JournalEntry.class, "children");
	}

	public static XStream getInstance() {
		return XSTREAM;
	}

}

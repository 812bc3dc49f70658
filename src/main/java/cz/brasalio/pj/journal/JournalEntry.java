/*
 * Node of the journal tree, holding a title, a message, serialized data and a creation time, plus
 * an ordered list of children. addChild links each child back to its parent through owner, which
 * Journal.closeSubEntry follows to move up one level. owner is transient, so XStream skips it and
 * entries read back from a file have a null owner.
 */
package cz.brasalio.pj.journal;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Zaznam v denniku - fakticky zaznam i pod-denniky
 */
public class JournalEntry implements Serializable {

	private final long time;
	private final String title;
	private final String message;
	private final String data;
	private final List<JournalEntry> children;
	private transient JournalEntry owner;

	public JournalEntry(String title, String message, String data) {
		this.title = title;
		this.message = message;
		this.data = data;
		// Time is taken when the entry is created, not when it is saved.
		time = System.currentTimeMillis();
		children = new LinkedList<>();
	}

	public void addChild(JournalEntry child) {
		children.add(child);
		child.owner = this;
	}
	
	public long getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}

	public List<JournalEntry> getChildren() {
		return children;
	}

	public JournalEntry getOwner() {
		return owner;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(new Date(time).toString());
		sb.append(": ");
		sb.append(message);
		if (data != null) {
			sb.append("\n");
			sb.append(data);
		}
		return sb.toString();
	}

	
}

package cz.brasalio.pj.journal;

/**
 * Priklad pouziti knihovny (neni to test): zapise par zaznamu, podstrom s daty
 * a zachycenou vyjimku. Pri ukonceni se dennik ulozi do journal-*.xml v
 * pracovnim adresari.
 */
public class JournalExample {

	public static void main(String[] args) {
		Journal journal = Journal.getInstance();
		journal.addEntry("Start", "Example started with {0} arguments", args.length);
		journal.addEntry("Orders");
		journal.createSubEntry();
		for (String quantity : new String[]{"10", "25", "twelve"}) {
			try {
				// parseInt fails for "twelve" before an Order exists, so that quantity goes to the
				// catch branch.
				Order order = new Order(quantity, Integer.parseInt(quantity));
				journal.addDataEntry(order, "Order " + quantity, "Order for {0} pieces", order.pieces);
			} catch (NumberFormatException ex) {
				// Journaling the exception as data is what makes the journal get saved at exit.
				journal.addDataEntry(ex, "Bad order", "Quantity {0} is not a number", quantity);
			}
		}
		journal.closeSubEntry();
		journal.addEntry("End");
	}
}

class Order {

	final String name;
	final int pieces;

	Order(String name, int pieces) {
		this.name = name;
		this.pieces = pieces;
	}
}

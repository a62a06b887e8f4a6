/*
 * Serializable print profile for a branch: sixteen numbered printer ids paired with sixteen
 * show-dialog flags, a default flag and a state. hasMissingPrinter looks only at the printer ids.
 * It returns true at the first one that is zero, so a profile passes only when all sixteen are
 * set.
 */
package facturacion.ent;

import java.io.Serializable;

public class PrintProfile implements Serializable {
	public int branchId;
	public int byDefault;
	public int id;
	public String name = "";
	public int printerId01;
	public int printerId02;
	public int printerId03;
	public int printerId04;
	public int printerId05;
	public int printerId06;
	public int printerId07;
	public int printerId08;
	public int printerId09;
	public int printerId10;
	public int printerId11;
	public int printerId12;
	public int printerId13;
	public int printerId14;
	public int printerId15;
	public int printerId16;
	public int showDialog01;
	public int showDialog02;
	public int showDialog03;
	public int showDialog04;
	public int showDialog05;
	public int showDialog06;
	public int showDialog07;
	public int showDialog08;
	public int showDialog09;
	public int showDialog10;
	public int showDialog11;
	public int showDialog12;
	public int showDialog13;
	public int showDialog14;
	public int showDialog15;
	public int showDialog16;
	public int state;

	/** Some document type has no printer. */
	public boolean hasMissingPrinter() {
		// The ids are gathered into a new array for the loop, so a new printer field is checked
		// only if it is added here; for example, printerId09 alone at 0 gives true.
		for (int p : new int[] {printerId01, printerId02, printerId03, printerId04, printerId05, printerId06, printerId07, printerId08,
				printerId09, printerId10, printerId11, printerId12, printerId13, printerId14, printerId15, printerId16})
			if (p == 0) return true;
		return false;
	}
}

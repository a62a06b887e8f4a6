/*
 * Work order with printing data. calculate derives repeatLength from the cylinder's tooth count
 * zCylinders and the repetitions value, through getDevelopment. developmentLength gives the same
 * development figure as getDevelopment.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class WorkOrder3 implements Serializable {
	public BigDecimal advance = BigDecimal.ZERO;
	public int annulled;
	public int bands;
	public int checkedLabels;
	public int clientId;
	public int colorCount;
	public int colors;
	public int customerId;
	public int dieId;
	public int dieStrikes;
	public int dieTypeId;
	public int documentType;
	public reutil.Fecha entryDate;
	public Vector inspectionEntries = new Vector();
	public Vector inspections = new Vector();
	public int labelShape;
	public String labelText = "";
	public int labelsPerRoll;
	public int labelsRequested;
	public int labelsReviewed;
	public BigDecimal materialMeters = BigDecimal.ZERO;
	public BigDecimal metersToPrint = BigDecimal.ZERO;
	public String notes = "";
	public int number;
	public String observations = "";
	public int orderNumber;
	public Vector pantoneColors = new Vector();
	public Vector pantones = new Vector();
	public Vector pressEntries = new Vector();
	public int pressId;
	public String purchaseOrder = "";
	public int quoteDocNumber;
	public int quoteDocType;
	public int quoteLineNumber;
	public int quoteNumber;
	public BigDecimal repeat = BigDecimal.ZERO;
	public BigDecimal repeatLength = BigDecimal.ZERO;
	public int repeats;
	public int repetitions;
	public int requestedLabels;
	public int shape;
	public int strokes;
	public int substrateId;
	public int substrateWidth;
	public String text = "";
	public int type;
	public int varnish;
	public int varnishFlag;
	public BigDecimal width = BigDecimal.ZERO;
	public int workMinutes;
	public int zCylinders;

	/** The repetition: the cylinder's development shared among the repetitions around it. */
	public void calculate() {
		// Example: 96 teeth × 3.175 = 304.800 mm, shared by 4 repetitions gives 76.200 at scale 3;
		// with repetitions at 0 or less, repeatLength keeps its old value and no division by zero
		// happens.
		if (repetitions > 0) repeatLength = getDevelopment().divide(new BigDecimal(repetitions), 3, java.math.RoundingMode.HALF_UP);
	}

	/** Development (mm) of the print cylinder: its Z teeth times the 1/8" gear pitch. */
	public BigDecimal developmentLength() {
		// Gives the same product as getDevelopment, with the factors in the other order.
		return new BigDecimal(zCylinders).multiply(new BigDecimal("3.175"));
	}

	/** The cylinder's development in mm: Z teeth of 1/8" (3.175 mm) pitch. */
	public BigDecimal getDevelopment() {
		return new BigDecimal("3.175").multiply(new BigDecimal(zCylinders));
	}
}

/*
 * Shared int constants for status filters and limits, and one mutable static report, officeData.
 */
package facturacion.ent;

import java.io.Serializable;

public class Constants implements Serializable {
	public static final int MAX_DECIMALS = 1;
	public static final int SEARCH_ROW_LIMIT = 2;
	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_ALL = 2;
	public static final int STATUS_INACTIVE = 0;
	/**
	 * Static and not final, so it is never serialized with instances and stays null until
	 * assigned.
	 */
	public static reutil.Informe officeData;
}

/*
 * Serializable expense category with a name, an observation and a status code.
 */
package facturacion.ent;

import java.io.Serializable;

public class ExpenseType implements Serializable {
	public int id;
	public String name = "";
	public String observation = "";
	public int status;
}

package facturacion.ent;

import java.io.Serializable;

public class Vehicle2 implements Serializable {
	public String description = "";
	public int id;
	public String plate = "";

	/** A dispatch vehicle as its pickers show it: plate and model. */
	public String toString() {
		return plate + " " + description;
	}
}

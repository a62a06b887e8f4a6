/*
 * Serializable vehicle record tied to a client, a location and a model. Several values appear both
 * as text and under a second name, such as kilometraje and mileage; nothing here keeps those pairs
 * in step.
 */
package facturacion.ent;

import java.io.Serializable;

public class Vehicle implements Serializable {
	public int brandId;
	public String chasis = "";
	public String chassis = "";
	public int cityId;
	public int clientId;
	public int communeId;
	public String description = "";
	public String engine = "";
	public int id;
	public String idMarca = "";
	public int idModelo;
	public String kilometraje = "";
	public int mileage;
	public Model model;
	public int modelId;
	public String motor = "";
	public String plate = "";
	public int year;
}

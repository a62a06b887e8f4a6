/*
 * Serializable record of a document's dispatch data: origin, destination, carrier, driver, vehicle
 * and packages. Several facts are held under more than one field, such as driverId and choferId,
 * driver and driverName, and the dest* and destination* groups, and the methods set or clear those
 * fields as groups. setDriver fills every driver field at once and limpiarChofer empties the same
 * ones, while clearDriver empties only driver.
 */
package facturacion.ent;

import java.io.Serializable;

public class ShippingInfo implements Serializable {
	public int activa;
	public String carrierRut = "";
	public int choferId;
	public String ciudad = "";
	public String comuna = "";
	public int comunaId;
	public String contacto = "";
	public int despachamos;
	public String destAddress = "";
	public String destCommune = "";
	public int destComunaId;
	public String destComunaName = "";
	public String destName = "";
	public String destRegionName = "";
	public String destinationAddress = "";
	public String destinationComuna = "";
	public int destinationComunaId;
	public String destinationRegion = "";
	public String direccion = "";
	public long dispatchCost;
	public String driver = "";
	public int driverId;
	public String driverName = "";
	public String driverRut = "";
	public String driverText = "";
	public String giro = "";
	public String info = "";
	public String medium = "";
	public String originAddress = "";
	public String originComuna = "";
	public int originComunaId;
	public String originComunaName = "";
	public int originContact;
	public String originName = "";
	public String originRegion = "";
	public String originRegionName = "";
	public int packages;
	public String packagesObs = "";
	public String packagesText = "";
	public String patente = "";
	public int permanente;
	public int placeKind;
	public int printed;
	public String shipAddress = "";
	public String shipCity = "";
	public String shipCommune = "";
	public String shipCommuneCode = "";
	public int shipToOther;
	public int ticketNumber;
	public int tipoDireccion;
	public String transportCode = "";
	public int transportId;
	public String transportName = "";
	public String vehicle = "";
	public String vehicleText = "";

	public void clearDriver() {
		driver = "";
	}

	/**
	 * Empties both destination groups, dest* and destination*, and sets their commune ids to zero;
	 * the origin and ship* fields keep their values.
	 */
	public void clearShipTo() {
		destAddress = "";
		destCommune = "";
		destComunaId = 0;
		destComunaName = "";
		destName = "";
		destRegionName = "";
		destinationAddress = "";
		destinationComuna = "";
		destinationComunaId = 0;
		destinationRegion = "";
	}

	public void limpiarChofer() {
		driverId = choferId = 0;
		driver = driverName = driverRut = "";
	}

	/**
	 * Clears only direccion; the dest*, destination* and ship* addresses stay as they are.
	 */
	public void limpiarDireccion() {
		direccion = "";
	}

	/** The employee who drives: his id, name and RUT as each window reads them. */
	public void setDriver(Employee value) {
		// A null value throws NullPointerException here, before any field changes.
		driverId = choferId = value.id;
		driver = driverName = value.name;
		driverRut = value.rut;
	}
}

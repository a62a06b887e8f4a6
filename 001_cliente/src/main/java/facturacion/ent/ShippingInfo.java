package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class ShippingInfo implements Serializable {
	public String destinationAddress = "";
	public String destinationComuna = "";
	public int destinationComunaId;
	public String destinationRegion = "";
	public int dispatchCost;
	public int driverId;
	public String driverText = "";
	public String originAddress = "";
	public String originComuna = "";
	public int originComunaId;
	public String originContact = "";
	public String originRegion = "";
	public int packages;
	public String packagesObs = "";
	public int placeKind;
	public BigDecimal shipAddress = BigDecimal.ZERO;
	public String shipCity = "";
	public String shipCommune = "";
	public String shipCommuneCode = "";
	public int shipToOther;
	public int ticketNumber;
	public int transportId;
	public String transportName = "";
	public String vehicleText = "";

	public void clearShipTo() {
	}
}

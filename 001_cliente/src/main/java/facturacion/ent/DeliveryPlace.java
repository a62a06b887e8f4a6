/*
 * Serializable client delivery place: ids for client, branch, city, region, commune and location,
 * address and commune texts, a name and comment, and int flags such as default billing and default
 * dispatch.
 */
package facturacion.ent;

import java.io.Serializable;

public class DeliveryPlace implements Serializable {
	public String address = "";
	public int branchId;
	public int cityId;
	public int clientId;
	public String comment = "";
	public String commune = "";
	public String communeCode = "";
	public int comunaId;
	public int defaultBilling;
	public int defaultDispatch;
	public int id;
	public String idComuna = "";
	public int installation;
	public int isNew;
	public int kind;
	public int locationId;
	public String name = "";
	public int permanente;
	public int regionId;
	public int type;
	public int typeId;
}

package facturacion.ent;

import java.io.Serializable;

// A delivery place type (TipoLugarEntregaCliente) is the DeliveryPlace2 that DeliveryPlaceDialog reads from its list (its id) and the
// PlaceType that ClientPlaceDialog takes from it (its id and name).
public class DeliveryPlaceType extends PlaceType implements Serializable {
	public int status;
}

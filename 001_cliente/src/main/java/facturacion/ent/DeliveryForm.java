package facturacion.ent;

// A funds delivery form: the catalog record (CentroCosto's fields) that FundsDeliveryMethodDialog edits and DeliveryFormDialog lists,
// with the name FundRequestDialog shows.
public class DeliveryForm extends CentroCosto {
	public String name = "";

	@Override
	public String toString() {
		return name;
	}
}

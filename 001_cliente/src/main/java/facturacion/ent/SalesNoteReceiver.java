package facturacion.ent;

import java.io.Serializable;

/** What invoicing a dispatched sales note reads of it (NotaVenta.receiverData): its address (name), its commune id (address) and its contact (taxId).
 *  Not ReceiverInfo, whose address is the text of a guide receiver's street. */
public class SalesNoteReceiver implements Serializable {
	public int address;
	public String name = "";
	public int taxId;
}

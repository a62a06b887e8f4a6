package facturacion.ent;

import java.io.Serializable;

public class CompanySettings implements Serializable {
	public String companyCode = "";
	public PaymentCondition condicionPago;
	public int confirmarMoneda;
	public int creditNoteType;
	public OrderPrintConfig formatoOrdenCompra;
	public int kind;
	public String listaPrecios = "";
	public String previewFormat = "";
	public int showItemCode;
	public int usaMonedas;
}

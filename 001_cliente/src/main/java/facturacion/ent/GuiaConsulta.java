package facturacion.ent;

import java.io.Serializable;

public class GuiaConsulta implements Serializable {
	public DispatchGuide guiaDespacho;
	public String relacionadas = "";
	public int tipoDetalle;
}

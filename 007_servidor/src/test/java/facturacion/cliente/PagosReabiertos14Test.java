package facturacion.cliente;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;

// Pagos de clientes y a proveedores, depósitos en efectivo y cargos en cuenta, reabiertos y modificados (issues 109, 110 y 111), contra el
// servidor prendido aquí en puertos libres, con AppContext conectado como lo conecta Programa.connect.
class PagosReabiertos14Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Banco(Id, Codigo, Nombre) VALUES(71, '001', 'Banco de Chile'), (72, '012', 'Banco Estado')",
				"INSERT INTO CuentaBancaria(Id, IdBanco, Numero, Nombre, Tipo) VALUES(71, 71, '00123456789', 'Cte. Chile', 3), (72, 72, '2345678901', 'Cte. Estado', 3), "
				+ "(73, 0, '1', 'CAJA', 1)",
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(71, 'Constructora Rio Claro SpA', '77.981.340-1')",
				"INSERT INTO Proveedor(Id, Nombre) VALUES(71, 'Aceros del Cachapoal Ltda')");
	}

	// Escribe ese texto en ese campo de la ventana.
	static void escribir(Window w, String campo, String texto) throws Exception {
		ProgramaTest.enEDT(() -> { ((JTextField) VentasVentanasTest.campo(w, campo)).setText(texto); return null; });
	}

	// La ventana reabierta muestra ese Monto; Modificar, ese campo con ese texto, Guardar.
	static void modificar(Window w, String monto, String campo, String texto) throws Exception {
		assertEquals(monto, VentasVentanasTest.textos(w, "amountField"));
		VentasVentanasTest.paso(w, "Modificar");
		escribir(w, campo, texto);
		VentasVentanasTest.paso(w, "Guardar");
	}

	// Depósito en Efectivo de 120.000 y Cargo en Cuenta Bancaria de 4.500, reabiertos: su Monto se lee "120000" y "4500", y Modificar, otra
	// observación o descripción, Guardar, los guarda con su monto. Se leía "120000.00" / "4500.00", y Guardar decía "Ingrese un correcto MONTO" /
	// "Debe indicar un monto".
	@Test
	void depositoYCargoSeModificanConSuMonto() throws Exception {
		facturacion.ent.Deposit d = new facturacion.ent.Deposit();
		d.date = new reutil.Fecha(20261210);
		d.destinationId = 72;
		d.amount = new BigDecimal(120000);
		d.kind = 1;
		facturacion.ent.DepositItem caja = new facturacion.ent.DepositItem();
		caja.accountId = 73;
		caja.amount = new BigDecimal(120000);
		d.items.add(caja);
		int id = AppContext.DataAccess.insertDeposit(AppContext.Session, d);
		EventQueue.invokeLater(() -> new DepositDialog2((JDialog) null, false, id));
		Window w = VentasVentanasTest.dialogo("Depósito en Efectivo");
		modificar(w, "120000", "observationField", "Deposito MOD");
		assertNotNull(ProgramaTest.esperar(() -> "Deposito MOD".equals(AppContext.DataAccess.findDeposit(AppContext.Session, id).observation)));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });

		facturacion.ent.Charge c = new facturacion.ent.Charge();
		c.date = new reutil.Fecha(20261210);
		c.account = 72;
		c.amount = new BigDecimal(4500);
		c.type = 1;
		c.description = "Comision mensual";
		int idCargo = AppContext.DataAccess.insertCharge(AppContext.Session, c);
		EventQueue.invokeLater(() -> new BankChargeDialog((JDialog) null, false, idCargo, false));
		Window w2 = VentasVentanasTest.dialogo("Cargo en Cuenta Bancaria");
		modificar(w2, "4500", "descriptionField", "Comision MOD");
		assertNotNull(ProgramaTest.esperar(() -> "Comision MOD".equals(AppContext.DataAccess.getCharge(AppContext.Session, idCargo).description)));
		assertEquals("120000 4500", AppContext.DataAccess.findDeposit(AppContext.Session, id).amount + " "
				+ AppContext.DataAccess.getCharge(AppContext.Session, idCargo).amount);
		ProgramaTest.enEDT(() -> { w2.dispose(); return null; });
	}
}

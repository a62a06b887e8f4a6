/*
 * Records credit-note requests as null, either by annulling one already stored or by registering a
 * new null one under a chosen date and branch. The constructor builds the widgets and seeds the
 * date with a new Fecha and the branch with DocumentTypes.defaultBranch. It then lays out the
 * dialog for the Registrada option selected in initComponents. The dialog is its own action and
 * item listener and routes events by source to private handlers. Every save path ends in
 * registrar, which checks the request number and then calls AppContext services. The numeracion
 * and sucursal fields hold the current choices and are passed on only in the new-request branch.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Sucursal;
import reutil.Permiso;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class CreditNoteNullDialog extends JDialog
		implements ActionListener, ItemListener {

	/**
	 * Date for a new null request. It changes only when the picker returns a non-null value, so a
	 * cancelled picker keeps the previous choice.
	 */
	private Fecha numeracion;
	/**
	 * Branch for a new null request. It starts as the default branch and changes only through the
	 * branch selector.
	 */
	private Sucursal sucursal;

	/**
	 * Order matters: the widgets must exist before the fields are shown in them, and updateLayout
	 * must run after initComponents so that the button position and dialog height match the
	 * Registrada option.
	 */
	public CreditNoteNullDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		this.numeracion = new Fecha();
		this.txtNumeracion.setText("" + this.numeracion);
		this.sucursal = DocumentTypes.defaultBranch;
		this.txtSucursal.setText(this.sucursal.nombre);
		updateLayout();
		this.txtNumeroSolicitud.requestFocus();
		UtilI.showWindow(CreditNoteNullDialog.this);
	}

	// The extra data panel is only shown for new requests; the button and dialog height follow it
	private void updateLayout() {
		this.pnlDatosAdicionales.setVisible(this.rbNueva.isSelected());
		// Removing and re-adding the button is how it gets new AbsoluteConstraints. In Nueva mode
		// it sits at y 260, just below the extra panel (y 162, height 99), and the dialog grows to
		// 332. In Registrada mode it moves up 95 px to y 165 and the height drops to 237.
		if (this.rbNueva.isSelected()) {
			this.pnlPrincipal.remove(this.btnRegistrar);
			this.pnlPrincipal.add(this.btnRegistrar,
					new AbsoluteConstraints(153, 260, -1, -1));
			setSize(getWidth(), 332);
		} else {
			this.pnlPrincipal.remove(this.btnRegistrar);
			this.pnlPrincipal.add(this.btnRegistrar,
					new AbsoluteConstraints(153, 165, -1, -1));
			setSize(getWidth(), 237);
		}
	}

	private void initComponents() {
		this.grupoAuxiliar = new ButtonGroup();
		this.grupoTipo = new ButtonGroup();
		this.pnlPrincipal = new JPanel();
		this.lblNumeroSolicitud = new JLabel();
		this.txtNumeroSolicitud = new JTextField();
		this.btnRegistrar = new JButton();
		this.pnlDatosAdicionales = new JPanel();
		this.lblSucursal = new JLabel();
		this.txtSucursal = new JTextField();
		this.btnBuscarSucursal = new JButton();
		this.btnBuscarNumeracion = new JButton();
		this.txtNumeracion = new JTextField();
		this.lblFechaEmision = new JLabel();
		this.lblDatosAdicionales = new JLabel();
		this.lblTipo = new JLabel();
		this.rbNueva = new JRadioButton();
		this.rbRegistrada = new JRadioButton();
		this.lblIdentificar = new JLabel();

		// 2 is DISPOSE_ON_CLOSE, so closing the window disposes the dialog.
		setDefaultCloseOperation(2);
		setTitle("Registro de Solicitud de N.C. Nula");
		getContentPane().setLayout(new AbsoluteLayout());

		this.pnlPrincipal.setLayout(new AbsoluteLayout());

		this.lblNumeroSolicitud.setText("N°Solicitud");
		this.pnlPrincipal.add(this.lblNumeroSolicitud, new AbsoluteConstraints(45, 117, -1, -1));

		// 4 right-aligns the typed number.
		this.txtNumeroSolicitud.setHorizontalAlignment(4);
		this.txtNumeroSolicitud.addActionListener(this);
		this.pnlPrincipal.add(this.txtNumeroSolicitud, new AbsoluteConstraints(144, 117, 90, -1));

		this.btnRegistrar.setText("Registrar");
		this.btnRegistrar.addActionListener(this);
		// This position is overridden by updateLayout, which the constructor calls right after
		// initComponents.
		this.pnlPrincipal.add(this.btnRegistrar, new AbsoluteConstraints(153, 288, -1, -1));

		this.pnlDatosAdicionales.setLayout(new AbsoluteLayout());

		this.lblSucursal.setText("Sucursal");
		this.pnlDatosAdicionales.add(this.lblSucursal, new AbsoluteConstraints(36, 63, -1, -1));

		this.txtSucursal.setEditable(false);
		this.pnlDatosAdicionales.add(this.txtSucursal, new AbsoluteConstraints(135, 63, 162, -1));

		this.btnBuscarSucursal.setText("...");
		this.btnBuscarSucursal.addActionListener(this);
		this.pnlDatosAdicionales.add(this.btnBuscarSucursal, new AbsoluteConstraints(297, 63, -1, -1));

		this.btnBuscarNumeracion.setText("...");
		this.btnBuscarNumeracion.addActionListener(this);
		this.pnlDatosAdicionales.add(this.btnBuscarNumeracion, new AbsoluteConstraints(225, 36, -1, -1));

		this.txtNumeracion.setEditable(false);
		this.txtNumeracion.setHorizontalAlignment(4);
		this.pnlDatosAdicionales.add(this.txtNumeracion, new AbsoluteConstraints(135, 36, 90, -1));

		this.lblFechaEmision.setText("Fecha Emisión");
		this.pnlDatosAdicionales.add(this.lblFechaEmision, new AbsoluteConstraints(36, 36, -1, -1));

		this.lblDatosAdicionales.setForeground(new Color(0, 0, 255));
		this.lblDatosAdicionales.setText("3.- INDIQUE MÁS DATOS");
		this.pnlDatosAdicionales.add(this.lblDatosAdicionales, new AbsoluteConstraints(9, 0, -1, -1));

		this.pnlPrincipal.add(this.pnlDatosAdicionales, new AbsoluteConstraints(9, 162, 351, 99));

		this.lblTipo.setForeground(new Color(0, 0, 255));
		this.lblTipo.setText("1.- Es NUEVA o YA REGISTRADA?");
		this.pnlPrincipal.add(this.lblTipo, new AbsoluteConstraints(18, 18, -1, -1));

		this.grupoTipo.add(this.rbNueva);
		this.rbNueva.setText("Nueva");
		this.rbNueva.addItemListener(this);
		this.pnlPrincipal.add(this.rbNueva, new AbsoluteConstraints(108, 45, -1, -1));

		this.grupoTipo.add(this.rbRegistrada);
		// Selected before the item listener is added, so no event fires here; the constructor
		// calls updateLayout itself.
		this.rbRegistrada.setSelected(true);
		this.rbRegistrada.setText("Registrada");
		this.rbRegistrada.addItemListener(this);
		this.pnlPrincipal.add(this.rbRegistrada, new AbsoluteConstraints(180, 45, -1, -1));

		this.lblIdentificar.setForeground(new Color(0, 0, 255));
		this.lblIdentificar.setText("2.- IDENTIFÍQUELA:");
		this.pnlPrincipal.add(this.lblIdentificar, new AbsoluteConstraints(18, 81, -1, -1));

		getContentPane().add(this.pnlPrincipal, new AbsoluteConstraints(0, 0, 369, 333));

		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Enter in the request-number field and clicks on the three buttons all arrive here and
		// are told apart by event source.
		if (e.getSource() == this.txtNumeroSolicitud) {
			onNumeroSolicitudAction(e);
		} else if (e.getSource() == this.btnRegistrar) {
			onRegistrarAction(e);
		} else if (e.getSource() == this.btnBuscarSucursal) {
			buscarSucursal(e);
		} else if (e.getSource() == this.btnBuscarNumeracion) {
			buscarNumeracion(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Switching radio buttons fires a deselect on one and a select on the other. The handlers
		// act only on the selected one, so the layout is updated once per switch.
		if (e.getSource() == this.rbNueva) {
			onNuevaChanged(e);
		} else if (e.getSource() == this.rbRegistrada) {
			onRegistradaChanged(e);
		}
	}

	private ButtonGroup grupoAuxiliar;
	private ButtonGroup grupoTipo;
	private javax.swing.JButton btnBuscarNumeracion;
	private javax.swing.JButton btnBuscarSucursal;
	private javax.swing.JButton btnRegistrar;
	private javax.swing.JLabel lblDatosAdicionales;
	private javax.swing.JLabel lblFechaEmision;
	private javax.swing.JLabel lblIdentificar;
	private javax.swing.JLabel lblNumeroSolicitud;
	private javax.swing.JLabel lblSucursal;
	private javax.swing.JLabel lblTipo;
	private javax.swing.JPanel pnlDatosAdicionales;
	private javax.swing.JPanel pnlPrincipal;
	private javax.swing.JRadioButton rbNueva;
	private javax.swing.JRadioButton rbRegistrada;
	private javax.swing.JTextField txtNumeracion;
	private javax.swing.JTextField txtNumeroSolicitud;
	private javax.swing.JTextField txtSucursal;

	/**
	 * Enter does not save a new request directly: it first opens the date picker, which then moves
	 * focus to Registrar. For a registered request, Enter saves at once.
	 */
	private void onNumeroSolicitudAction(ActionEvent e) {
		if (this.rbNueva.isSelected()) {
			buscarNumeracion(null);
		} else {
			registrar();
		}
	}

	private void buscarNumeracion(ActionEvent e) {
		VObtFecha d = new VObtFecha(CreditNoteNullDialog.this, true, numeracion);
		// A null result leaves both the stored date and its text unchanged.
		if (d.get() == null) {
			return;
		}
		this.numeracion = d.get();
		this.txtNumeracion.setText("" + this.numeracion);
		this.btnRegistrar.requestFocus();
	}

	private void onRegistrarAction(ActionEvent e) {
		registrar();
	}

	private void registrar() {
		// An empty field gets its own warning before the format check. Both checks return focus to
		// the field without saving.
		if (this.txtNumeroSolicitud.getText().length() == 0) {
			UtilI.showWarning(CreditNoteNullDialog.this, "Ingrese el NÚMERO de la solicitud.");
			this.txtNumeroSolicitud.requestFocus();
			return;
		}
		if (!Validador.esInt(this.txtNumeroSolicitud.getText(), 1)) {
			UtilI.showWarning(CreditNoteNullDialog.this, "Ingrese el NÚMERO correcto de la solicitud.");
			this.txtNumeroSolicitud.requestFocus();
			return;
		}
		// Parsing happens only after Validador.esInt accepts the text.
		final int numero = Integer.parseInt(this.txtNumeroSolicitud.getText());
		final int tipo = DocumentTypes.creditNoteRequestType;
		// In the registered branch the stored request must exist, must not be annulled and must be
		// within the user's permissions. The user must also confirm a summary before annulRequest
		// runs. Any refusal returns without the success message.
		if (!this.rbNueva.isSelected()) {
			try {
				Invoice solicitud = AppContext.DataAccess.getInvoice(AppContext.Session, numero, tipo);
				if (solicitud == null) {
					UtilI.showWarning(CreditNoteNullDialog.this,
							"NO EXISTE " + DocumentTypes.typeName(tipo) + " N°" + numero + " registrada.");
					return;
				} else if (solicitud.anulada == 1) {
					UtilI.showWarning(CreditNoteNullDialog.this,
							"La " + DocumentTypes.typeName(tipo) + " N° " + numero + " YA está ANULADA.");
					return;
				// 907 allows annulling any request, 906 only the ones created by the current user
				} else if (!Permiso.ok(907)
						&& (!Permiso.ok(906)
								|| !solicitud.createdBy.equalsIgnoreCase(AppContext.Session.nick))) {
					UtilI.showWarning(CreditNoteNullDialog.this,
							"No tiene permiso para anular la " + DocumentTypes.typeName(tipo) + " N° " + numero);
					return;
				}
				// The client name is fetched only for the confirmation text; an exception here or
				// in the lookups above ends in the catch below.
				String cliente = AppContext.DataAccess.getClientName(AppContext.Session, solicitud.clientId);
				if (UtilI.confirm(CreditNoteNullDialog.this,
						"Está seguro de ANULAR esta Solicitud?\n\nConfirme también que haya seleccionado la solicitud correcta:\n\n"
								+ DocumentTypes.typeName(tipo) + " N° " + Util.getCifraConPuntos((long) numero) + "\n" + "Fecha  : "
								+ solicitud.date + "\n" + "Monto  : $ " + Util.getCifraConPuntos(solicitud.totals.total)
								+ "\n" + "Cliente : " + cliente) == false) {
					return;
				}
				AppContext.CatalogService.annulRequest(AppContext.Session, numero, tipo);
			} catch (Exception ex) {
				UtilI.showError(CreditNoteNullDialog.this, ex);
				return;
			}
		} else {
			try {
				// The new branch has no lookup or confirmation; the number is registered directly
				// with the chosen date and branch id.
				AppContext.DataAccess.registerNullInvoice(AppContext.Session, numero, tipo, this.numeracion, this.sucursal.id, 0);
			} catch (Exception ex) {
				UtilI.showError(CreditNoteNullDialog.this, ex);
				return;
			}
		}
		// Reached only after either branch succeeds. Clearing the field readies the dialog for the
		// next request without closing it.
		UtilI.showMessage(CreditNoteNullDialog.this, "Se ha registrado la " + DocumentTypes.typeName(tipo) + " N°" + numero + " como NULA.");
		this.txtNumeroSolicitud.setText("");
		this.txtNumeroSolicitud.requestFocus();
	}

	private void buscarSucursal(ActionEvent e) {
		SeleccionSucursalDialog d = new SeleccionSucursalDialog(CreditNoteNullDialog.this, true);
		// A null result means no branch was chosen, so the previous branch stays in place.
		if (d.obtenerSucursal() == null) {
			return;
		}
		this.sucursal = (Sucursal) d.obtenerSucursal();
		this.txtSucursal.setText(this.sucursal.nombre);
	}

	/**
	 * Both mode handlers do the same work: they redo the layout and return focus to the number
	 * field.
	 */
	private void onNuevaChanged(ItemEvent e) {
		if (this.rbNueva.isSelected()) {
			updateLayout();
			this.txtNumeroSolicitud.requestFocus();
		}
	}

	private void onRegistradaChanged(ItemEvent e) {
		if (this.rbRegistrada.isSelected()) {
			updateLayout();
			this.txtNumeroSolicitud.requestFocus();
		}
	}

}

package facturacion.cliente;

import facturacion.app.AppContext;
import facturacion.ent.Balance;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.Delivery;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.NotaVenta;
import facturacion.ent.Order;
import facturacion.ent.PriceList;
import facturacion.ent.Quote;
import facturacion.ent.Settings2;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import reutil.Sucursal;
import reutil.Fecha;
import reutil.PanelLogo;
import reutil.Permiso;
import reutil.UtilI;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import facturacion.ent.BranchDocument;
import facturacion.ent.ContactInfo;
import facturacion.ent.DeliveryPlace;
import facturacion.ent.PaymentCondition;
import facturacion.ent.Seller;
import reutil.Util;
import java.awt.Color;
import java.io.File;
import facturacion.ent.Anulacion;
import facturacion.ent.Contact;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.Detalle;
import facturacion.ent.Employee;
import facturacion.ent.GuideLine;
import facturacion.ent.Impuesto;
import facturacion.ent.Price;
import facturacion.ent.Product2;
import facturacion.ent.ReceptionGuide;
import facturacion.ent.SendStatus;
import facturacion.ent.Vehicle2;
import reutil.Comuna;
import reutil.VObtFecha;
import reutil.Archivo;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.ReportData;

/**
 * Clase que maneja la facturación
 *
 * Multi-step dialog for building a dispatch guide. avanzarPaso validates the current step and
 * advances only when every check passes; any early return leaves the dialog on the same step.
 *
 * Edits a single document held in targetInvoice. Handlers change that document and then call
 * refreshControls so the buttons match its state.
 */
public class DocumentDialog extends JDialog implements ActionListener, ComponentListener, ItemListener, KeyListener,
		MouseListener, MouseMotionListener, WindowListener {
	/**
	 * Index of the current tab, 0 to 4; refreshControls enables only that tab.
	 */
	private int currentStep = 0;

	private int editMode;

	private boolean modified = false;

	/**
	 * Indica que el formulario no se puede modificar
	 */
	private boolean locked = false;

	/**
	 * If initialize fails, the dialog is disposed and returned without window configuration, so
	 * callers get a disposed dialog.
	 */
	public DocumentDialog(javax.swing.JFrame parent, boolean modal) {
		super(parent, modal);
		if (!initialize()) {
			dispose();
			return;
		}
		UtilI.showWindow((Window) this);
	}

	public DocumentDialog(javax.swing.JDialog parent, boolean modal, Vector filas) {
		super(parent, modal);
		if (!initialize()) {
			dispose();
			return;
		}
		// Assigned only after initialize, whose resetInvoice still sees the empty default list.
		// The first id is therefore loaded on the next resetInvoice call, which moves
		// filaSeleccionada from -1 to 0. Elements must be Integer ids, because resetInvoice casts
		// them.
		additionalItems = filas;
		UtilI.showWindow((Window) this);
	}

	/**
	 * Formulario de la factura
	 */
	DispatchGuide document;

	/**
	 * Cliente cargado
	 */
	private Client client = new Client();

	/**
	 * Sucursal elegida
	 */
	private Sucursal clientData = new Sucursal();

	private Sucursal clienteOriginal = null;

	private PriceList notaOrigen = null;
	private PriceList notaDestino = null;

	private StockAllocator actualizadorStock = null;

    /**
     * Set in step 0 to either cantidadItems or 0 from the stock-decision dialog. Later steps run
     * stock regeneration and checks only while it equals 1.
     */
	private int contadorNotas = 0;

	private int cantidadItems = 0;

	private DispatchSheet detailsPanel;

	private PrintPreview2 documentChecker;

	/**
	 * Indicador de la impresión
	 */
	private boolean printed = false;

	/**
	 * Indica que se ha confirmado la factura
	 */
	private boolean confirmed = false;

	/**
	 * Detalle elegido
	 */
	private Quote currentDetail = null;

	private Vector selectedItems = new Vector<>();

	private CreditNote currentPayment = null;

	/**
	 * Si la factura es en formato ticket
	 */
	private int documentKind = 0;

	/**
	 * Configuración del vendedor
	 */
	private Settings2 config;

	private boolean busy = false;

	private Order currentItem = null;

	private Balance totals = new Balance();

	private CreditSituationDialog detailDialog = null;

    /**
     * Second credit threshold: the credit hand-off in step 1 happens only when the total exceeds
     * both this and the client's credit balance.
     */
	long idUltimo = 0;

	private boolean closing = false;

	private PanelLogo contextoUsuario = null;

	public PriceAuthDialog priceAuthDialog = null;

	public CreditShortageDialog creditShortageDialog = null;

	private SiiSendMonitor sendMonitor = null;

	/**
	 * Ids de los documentos que se cargan uno a uno en el formulario
	 */
	private Vector additionalItems = new Vector<>();

	/**
	 * N° de la fila que está vigente de additionalItems
	 */
	private int filaSeleccionada = -1;

	private PdfDocumentTask refreshHelper = null;

	private boolean bloqueado = false;

	/**
	 * Inicializa el formulario
	 */
	private boolean initialize() {

		initComponents();

		panelMasDatos.remove(filaEmail);

		infoLabel60.setVisible(false);
		campoGiro.setVisible(false);
		panel28.setVisible(AppContext.electronicInvoicing);
		UtilI.showCard(panel28, "feReal");
		botonVistaPrevia.setVisible(false);
		panel18.setVisible(false);

		pestanias.remove(panel16);

		// Inhabilita servicios electrónicos si no corresponde
		if (!AppContext.electronicInvoicing) {
			botonConsultar.setVisible(false);
			botonVistaPrevia.setVisible(false);
			botonValidar.setVisible(false);
		}

		clientField.setEditable(false);
		campoRazon.setEditable(false);

		botonTipoCambio.setVisible(false);
		botonBajar.setVisible(false);

		botonCopiar.setVisible(false);
		actionButton38.setVisible(false);

		actionButton68.setVisible(false);

		// Carga la configuración del vendedor o usuario

		try {
			// If loading fails the dialog cannot work, so it is disposed and the constructor stops
			// before configureWindow.
			config = AppContext.DataAccess.loadConfig(AppContext.Session, DocumentTypes.Defaults.id);
			// These write static fields of DocumentTypes, so the loaded config also reaches code
			// that reads them outside this dialog.
			DocumentTypes.defaultType = config.defaultDocType;
			DocumentTypes.Defaults.taxMode = config.taxMode;
			documentKind = config.defaultKind;
			batchCheck.setSelected(config.checkboxDefault == 1);
			// Both counters start at startStep, and resetInvoice restores contadorNotas from
			// cantidadItems for each new document.
			contadorNotas = cantidadItems = config.startStep;
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			dispose();
			return false;
		}

		// Shown only with permission 713 and a dispatchFlag of 1 in the loaded config.
		panel22.setVisible(Permiso.ok(713) && config.dispatchFlag == 1);

		detailPanel.setVisible(config.guidesFlag == 1);

		table3.getSelectionModel().addListSelectionListener(new AccountSelectionListener2(this));

		itemTable.getSelectionModel().addListSelectionListener(new SelectionUpdateListener2(this));

		detailsPanel = new DispatchSheet(this, panel45, config);

		documentChecker = new PrintPreview2(this, panel44, config.defaultChannel);

		panel30.setVisible(false);
		panelMasDatos.remove(filaFechaRecepcion);
		panelMasDatos.remove(filaRecibidor);
		panelMasDatos.remove(panel46);

		if (AppContext.dispatchEnabled) {
			panelMasDatos.remove(filaChofer);
			panelMasDatos.remove(panel48);
		}

		if (!AppContext.guidesEnabled)
			panelMasDatos.remove(filaSiniestro);

		if (!AppContext.ticketsEnabled)
			addRemainderButton.setVisible(false);

		// Runs after all optional rows are removed, so the layout covers only the rows that
		// remain.
		UtilI.centerPanel(panelMasDatos, panel42);

		// Must run after config, detailsPanel and documentChecker are set up, since it reads
		// config and calls refreshControls on these components.
		resetInvoice();

		// Preselects radioButton2 when the configured credit document type is the credit note
		// type, and radioButton3 otherwise.
		if (config.creditDocType == DocumentTypes.creditNoteType)
			radioButton2.setSelected(true);
		else
			radioButton3.setSelected(true);

		return true;
	}

	/**
	 * Establece que controles están visibles o activos
	 */
	final void refreshControls() {
		checkBox5.setEnabled(notaDestino != null && notaDestino.active == 1 && (notaOrigen == null || notaOrigen.active == 1));
		botonConsultar.setVisible(AppContext.electronicInvoicing && DocumentTypes.isElectronic(document.docType));

		botonConsultar.setEnabled(confirmed && !progressBar2.isVisible());
		botonCancelar.setEnabled(currentStep >= 1 && !confirmed);
		botonAgregar.setEnabled(campoMonto.getText().length() != 0);
		addProductButton.setEnabled(campoMonto.getText().length() != 0);
		actionButton71.setEnabled(campoMonto.getText().length() != 0);
		botonVerificar.setEnabled(currentStep > 1 || campoMonto.getText().length() != 0);
		botonEliminar.setEnabled(!confirmed && communeField.getText().length() != 0);
		botonRefrescar.setEnabled(currentStep >= 1 && !confirmed);
		// Only the tab of currentStep is enabled and selected, so currentStep must stay within
		// 0..4, the tab indices touched here.
		for (int i = 0; i <= 4; i++)
			tabbedPane.setEnabledAt(i, false);

		tabbedPane.setEnabledAt(currentStep, true);
		tabbedPane.setSelectedIndex(currentStep);

		addRemainderButton.setVisible(AppContext.ticketsEnabled && (currentStep == 2 || currentStep == 3));
		actionButton55.setVisible(Permiso.ok(1361));

		int selectedRow = itemTable.getSelectedRow();
		// Enabled only when a row other than the first is selected; menuItem8 below is enabled
		// only when a row other than the last is selected.
		menuAyuda.setEnabled(selectedRow > 0);
		menuItem8.setEnabled(selectedRow != -1 && selectedRow < document.lines.size() - 1);
		menuItem3.setEnabled(document.lines.size() > 0);
		actionButton57.setEnabled(campoNumero.getText().length() != 0);
		actionButton61.setEnabled(dispatchField.getText().length() != 0);
		actionButton73.setEnabled(creditRadio.isSelected());
		botonDescuento.setEnabled(checkBox2.isSelected());
		actionButton58.setEnabled(campoDireccion.getText().length() > 0);
		actionButton56.setEnabled(document.quantities.itemCount > 1);
		actionButton66.setEnabled(document.extraCharge > 0);
		actionButton62.setEnabled(table3.getSelectedRow() != -1);
		actionButton51.setEnabled(table3.getSelectedRow() != -1);
		actionButton65.setEnabled(table3.getRowCount() != 0);
		actionButton59.setEnabled(document.quantities.pendingCount != 0);
		// Editable when there is no detail and no selection, when the chosen detail has an empty
		// code, or when the first selected item has an empty code. selectedItems must hold
		// NotaVenta objects or the cast fails.
		campoLugarDespacho.setEditable(
				currentDetail == null && selectedItems.size() == 0 || currentDetail != null && currentDetail.code.length() == 0
						|| selectedItems.size() > 0 && ((NotaVenta) selectedItems.get(0)).code.length() == 0);
		actionButton60.setEnabled(document.reference != null);
		botonBuscarCliente.setEnabled(currentDetail == null && selectedItems.size() == 0);
		actionButton52.setEnabled(currentDetail == null && selectedItems.size() == 0);

		// On the last step the button finishes instead. It reads "OK" when additionalItems is not
		// empty and "TERMINAR" otherwise, and it stays disabled until confirmed.
		if (currentStep < 4)
			botonVerificar.setText("Siguiente >");
		else {
			if (additionalItems.size() != 0)
				botonVerificar.setText("OK");
			else
				botonVerificar.setText("TERMINAR");

			botonVerificar.setEnabled(confirmed);
		}

		campoFolioGuia.setEditable(!confirmed && (!AppContext.isSiiOnline || !DocumentTypes.isDocumentTypeLocked(AppContext.Session, document.docType)));
		botonSubir.setVisible(confirmed && (!AppContext.isSiiOnline || !DocumentTypes.isDocumentTypeLocked(AppContext.Session, document.docType)));
		botonImportar.setEnabled(!confirmed);
		botonRevertir.setEnabled(confirmed);
		botonVistaPrevia.setEnabled(confirmed && DocumentTypes.isElectronic(document.docType) && AppContext.electronicInvoicing && !cashRadio.isSelected());
		botonValidar.setEnabled(confirmed && DocumentTypes.isElectronic(document.docType) && AppContext.electronicInvoicing);
		infoLabel.setVisible(confirmed && DocumentTypes.isElectronic(document.docType) && AppContext.electronicInvoicing);
		botonCopiar.setEnabled(confirmed);
		actionButton63.setEnabled(notaOrigen != null);
		actionButton64.setEnabled(guidesField.getText().length() > 0);

		botonCerrar.setEnabled(Permiso.ok(530) || Permiso.ok(532));

		etiquetaTotal.setVisible(locked);

		// These overrides run after the general rules so that a locked form ends with these
		// controls off whatever its other state. The permission checks below run last for the same
		// reason, so their order matters.
		if (locked) {
			botonCancelar.setEnabled(false);
			botonVerificar.setEnabled(false);
			botonEliminar.setEnabled(false);
			botonRefrescar.setEnabled(false);
			campoFolioGuia.setEditable(false);
		}

		// Here and below, some codes disable a control when granted, not when missing.
		if (Permiso.ok(7005))
			menuGuiaRehacer.setEnabled(false);

		if (!Permiso.ok(792)) {
			actionButton44.setEnabled(false);
			actionButton45.setEnabled(false);
			actionButton63.setEnabled(false);
			checkBox5.setEnabled(false);
		}

		if (!Permiso.ok(2205))
			actionButton43.setEnabled(false);

		if (!Permiso.ok(530)) {
			botonAceptar.setEnabled(false);
			actionButton62.setEnabled(false);
			actionButton51.setEnabled(false);
			actionButton65.setEnabled(false);
		}

		if (!Permiso.ok(1363))
			actionButton73.setEnabled(false);

		if (Permiso.ok(7001))
			botonRevertir.setEnabled(false);

		if (Permiso.ok(7007))
			botonLimpiar.setEnabled(false);

		if (Permiso.ok(7010) && radioButton6.isSelected()) {
			acceptButton.setEnabled(false);
			actionButton43.setEnabled(false);
		}

		if (Permiso.ok(7011)) {
			creditRadio.setEnabled(false);
			cashRadio.setEnabled(false);
			menuCliente.setEnabled(false);
			menuItem7.setEnabled(false);
			menuFecha.setEnabled(false);
			menuGuiaRehacer.setEnabled(false);
		}

		if (Permiso.ok(7014))
			if (panel23.isVisible())
				panel23.setVisible(false);

	}

	/**
	 * Reinicializa el formulario para hacer un nuevo documento
	 */
	private void resetInvoice() {

		currentStep = 0;
		locked = false;
		currentDetail = null;
		selectedItems.clear();
		// Background work started for the previous document is stopped before its state is
		// replaced.
		if (refreshHelper != null)
			refreshHelper.requestStop();

		progressBar2.setVisible(false);
		if (sendMonitor != null)
			sendMonitor.cancel();

		progressBar.setVisible(false);
		currentPayment = null;
		actualizadorStock = null;
		closing = false;
		detailField.setText("");
		textField24.setText("");
		busy = false;
		contadorNotas = cantidadItems;

		Fecha date;
		BigDecimal decimal;
		// Reuses the previous document's date and rate, so consecutive documents share them. They
		// are computed again only on the first reset or after a document with no date.
		if (document != null && document.date != null) {
			date = document.date;
			decimal = document.pricing.rate;
		} else {
			date = new Fecha();
			if (date.isValid(config.defaultClientId))
				decimal = config.defaultPrice;
			else {
				// If the rate lookup fails, the method returns before a new DispatchGuide is
				// built, so the previous document object stays in place.
				try {
					decimal = AppContext.CatalogService.priceOf(AppContext.Session, date);
				} catch (Exception ex) {
					UtilI.showError(this, ex);
					return;
				}
			}
		}

		document = new DispatchGuide();
		document.docType = DocumentTypes.creditNoteType;
		document.date = date;
		document.pricing.rate = decimal;
		document.quantities.status = 1;
		// Ticket kind documents get a single copy.
		if (documentKind == DocumentTypes.ticketType)
			document.copies = 1;

		fillHeaderFields();
		document.sellerCode = DocumentTypes.Defaults.id;
		customerNameField.setText(DocumentTypes.Defaults.label);
		clienteOriginal = DocumentTypes.Defaults;

		actionButton70.setEnabled(Permiso.ok(3));

		// A new document starts with itemCount 1, which keeps actionButton56, needing more than 1,
		// disabled.
		document.quantities.itemCount = 1;
		confirmed = false;
		printed = false;
		editMode = 3;
		creditRadio.setEnabled(true);
		radioButton6.setEnabled(true);
		cashRadio.setEnabled(true);
		radioButton1.setEnabled(true);
		botonImprimir.setEnabled(true);
		botonCancelar2.setEnabled(true);
		// clearInputFields calls refreshControls again after emptying the fields, so the final
		// enabled state follows the cleared inputs.
		refreshControls();
		clearInputFields();
		checkBox1.setSelected(false);

		// In batch mode each reset moves to the next id in additionalItems. With three ids the
		// calls use rows 0, 1 and 2; the fourth call gets 3 > 2 and closes the dialog instead of
		// building a document.
		if (additionalItems.size() > 0) {
			filaSeleccionada++;
			if (filaSeleccionada > additionalItems.size() - 1) {
				setVisible(false);
				dispose();
				return;
			}

			applyTaxCheck.setSelected(true);
			checkBox4.setVisible(true);
			// checkBox4 is preselected only for the first id of the batch.
			if (filaSeleccionada == 0)
				checkBox4.setSelected(true);

			botonImportar.setText("Guardar e Imprimir");
			Delivery delivery;
			try {
				// The Integer id is widened to long for the lookup; a non-Integer element throws
				// ClassCastException.
				delivery = AppContext.DataAccess.loadDelivery(AppContext.Session, (long) ((Integer) additionalItems.get(filaSeleccionada)).intValue());
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}

			armarObservaciones(delivery.notes);
			clientData = null;

			// A branchId of 0 leaves clientData null, and so does an id not found among the
			// client's branches.
			if (delivery.branchId != 0)
				for (int i = 0; i < client.branches.size(); i++) {
					Sucursal branch = (Sucursal) client.branches.get(i);
					if (delivery.branchId == branch.id) {
						clientData = branch;
						break;
					}
				}

			showSelectedDetail();
			refresh();

			for (int i = 0; i < delivery.lines.size(); i++) {
				DocumentLine line = (DocumentLine) delivery.lines.get(i);

				// Tax and lot data are fetched for each line before it is added. Any failure
				// closes the whole dialog rather than keeping a partly loaded document.
				try {
					line.tax = AppContext.CatalogService.loadTaxInfo(AppContext.Session, line.productId);
					line.lot = AppContext.CatalogService.loadLotInfo(AppContext.Session, line.productId);
				} catch (Exception ex) {
					UtilI.showError(this, ex);
					setVisible(false);
					dispose();
					return;
				}

				document.addLine(line);
			}

			refreshSummary();
			refresh();
			refresh();
			// Skipped once currentStep has reached 4, the last tab.
			if (currentStep != 4)
				refresh();

		} else
			checkBox4.setVisible(false);

		currentItem = null;
		// A detail dialog left open from the previous document is closed with the reset.
		if (detailDialog != null && detailDialog.isVisible()) {
			detailDialog.setVisible(false);
			detailDialog.dispose();
		}

		// Matches refreshControls, which disables creditRadio and cashRadio under the same code.
		if (Permiso.ok(7011))
			radioButton6.setSelected(true);

	}

	/**
	 * Borra los datos para ingresar o cargar una línea detalle
	 */
	private void clearInputFields() {
		// Each clear starts from a new Client, so nothing from the previous client carries over.
		client = new Client();

		campoMonto.setText("");
		communeField.setText("");
		cityField.setText("");
		addressArea.setText("");

		clientData = null;
		campoCalle.setText("");
		campoCiudad.setText("");
		textField27.setText("");
		textField28.setText("");

		infoLabel42.setVisible(false);
		infoLabel69.setVisible(false);
		checkBox3.setSelected(false);
		referenceField.setText("");
		// With campoMonto now empty, this disables the buttons that require text in it.
		refreshControls();
	}

	private JProgressBar progressBar;
	private JProgressBar progressBar2;
	private JButton botonAceptar;
	private JButton botonCancelar;
	private JButton botonImprimir;
	private JMenuItem menuBorrarPrecios;
	private JButton botonBuscarCliente;
	private JButton botonCerrar;
	private JButton botonEliminar;
	private JButton addProductButton;
	private JButton botonEditar;
	private JButton botonLimpiar;
	private JButton botonAgregar;
	private JButton actionButton24;
	private JButton botonSubir;
	private JButton botonBajar;
	private JButton botonTipoCambio;
	private JButton botonDescuento;
	private JButton addRemainderButton;
	private JButton actionButton29;
	private JButton botonValidar;
	private JButton botonCancelar2;
	private JButton actionButton32;
	private JButton actionButton33;
	private JButton actionButton34;
	private ButtonGroup clearReceiverButton;
	private ButtonGroup clearVendorButton;
	private ButtonGroup grupoEntrega;
	private JButton botonImportar;
	private JButton actionButton38;
	private JButton botonVistaPrevia;
	private JButton botonRevertir;
	private JButton botonCopiar;
	private JButton actionButton43;
	private JButton actionButton44;
	private JButton actionButton45;
	private JButton botonRefrescar;
	private JButton botonConsultar;
	private JButton actionButton48;
	private JButton actionButton49;
	private JButton actionButton50;
	private JButton actionButton51;
	private JButton actionButton52;
	private JButton actionButton53;
	private JButton acceptButton;
	private JButton actionButton55;
	private JButton actionButton56;
	private JButton actionButton57;
	private JButton actionButton58;
	private JButton actionButton59;
	private JButton actionButton60;
	private JButton actionButton61;
	private JButton actionButton62;
	private JButton actionButton63;
	private JButton actionButton64;
	private JButton actionButton65;
	private JButton actionButton66;
	private JButton actionButton67;
	private JButton actionButton68;
	private JButton botonVerificar;
	private JButton actionButton70;
	private JButton actionButton71;
	private JButton actionButton72;
	private JButton actionButton73;
	private JCheckBox checkBox1;
	private JCheckBox checkBox2;
	private JCheckBox checkBox3;
	private JCheckBox checkBox4;
	private JCheckBox checkBox5;
	private JCheckBox applyTaxCheck;
	private JCheckBox batchCheck;
	private JLabel infoLabel1;
	private JLabel infoLabel2;
	private JLabel infoLabel3;
	private JLabel infoLabel4;
	private JLabel infoLabel5;
	private JLabel infoLabel6;
	private JLabel infoLabel7;
	private JLabel infoLabel8;
	private JLabel infoLabel9;
	private JLabel infoLabel10;
	private JLabel infoLabel11;
	private JLabel infoLabel12;
	private JLabel infoLabel13;
	private JLabel infoLabel14;
	private JLabel infoLabel15;
	private JLabel infoLabel16;
	private JLabel infoLabel17;
	private JLabel infoLabel18;
	private JLabel infoLabel19;
	private JLabel infoLabel20;
	private JLabel infoLabel21;
	private JLabel infoLabel22;
	private JLabel infoLabel23;
	private JLabel infoLabel24;
	private JLabel infoLabel25;
	private JLabel infoLabel26;
	private JLabel infoLabel27;
	private JLabel infoLabel28;
	private JLabel infoLabel29;
	private JLabel infoLabel30;
	private JLabel infoLabel31;
	private JLabel infoLabel32;
	private JLabel infoLabel33;
	private JLabel infoLabel34;
	private JLabel infoLabel35;
	private JLabel infoLabel36;
	private JLabel infoLabel37;
	private JLabel infoLabel38;
	private JPanel panel1;
	private JPanel panel2;
	private JPanel panel3;
	private JPanel panel4;
	private JPanel panel5;
	private JPanel panel6;
	private JPanel panel7;
	private JPanel panel8;
	private JPanel panel9;
	private JPanel panel10;
	private JPanel panel11;
	private JPanel panel12;
	private JScrollPane scrollPane1;
	private JScrollPane scrollObservaciones;
	private JScrollPane scrollPane3;
	private JPopupMenu.Separator separadorMenuTexto;
	private JPopupMenu.Separator separadorMenuDetalle;
	private JLabel etiquetaEstado;
	private JLabel infoLabel40;
	private JLabel infoLabel41;
	private JLabel infoLabel42;
	private JLabel infoLabel43;
	private JLabel infoLabel44;
	private JLabel infoLabel45;
	private JLabel infoLabel46;
	private JLabel infoLabel47;
	private JLabel infoLabel48;
	private JLabel infoLabel49;
	private JLabel infoLabel50;
	private JLabel infoLabel51;
	private JLabel infoLabel52;
	private JLabel infoLabel53;
	private JLabel infoLabel54;
	private JLabel infoLabel55;
	private JLabel infoLabel56;
	private JLabel infoLabel57;
	private JLabel infoLabel58;
	private JLabel infoLabel59;
	private JLabel infoLabel60;
	private JLabel infoLabel;
	private JLabel etiquetaTotal;
	private JLabel infoLabel63;
	private JLabel infoLabel64;
	private JLabel etiquetaPaso1;
	private JLabel etiquetaPaso2;
	private JLabel etiquetaPaso3;
	private JLabel infoLabel68;
	private JLabel infoLabel69;
	private JLabel infoLabel70;
	private JLabel infoLabel71;
	private JMenuItem menuAgregarFacturaCompra;
	private JMenuItem menuAgregarValeEntrada;
	private JMenuItem menuItem3;
	private JMenuItem menuCliente;
	private JMenuItem menuFecha;
	private JMenuItem menuGuiaRehacer;
	private JMenuItem menuItem7;
	private JMenuItem menuItem8;
	private JMenuItem menuAyuda;
	private JMenuItem menuExportar;
	private JMenuItem menuImprimir;
	private JMenuItem menuBuscarDetalle;
	private JPanel panel13;
	private JPanel panel40;
	private JPanel contentPanel;
	private JPanel panel42;
	private JPanel panel43;
	private JPanel panel44;
	private JPanel panel45;
	private JPanel panel46;
	private JPanel panel47;
	private JTabbedPane tabbedPane;
	private JPanel panel48;
	private JPanel panel49;
	private JPopupMenu popupMenu;
	private JPopupMenu popupMenu2;
	private JRadioButton radioButton1;
	private JRadioButton radioButton2;
	private JRadioButton radioButton3;
	private JRadioButton cashRadio;
	private JRadioButton creditRadio;
	private JRadioButton radioButton6;
	private JScrollPane itemScroll;
	private JTabbedPane pestanias;
	private JTable itemTable;
	private JTable table2;
	private JTable table3;
	private JTextField referenceField;
	private JTextField textField24;
	private JPanel panel14;
	private JPanel filaAtencion;
	private JPanel panel16;
	private JPanel mainPanel;
	private JPanel panel18;
	private JPanel filaChofer;
	private JPanel detailPanel;
	private JPanel panel21;
	private JPanel panel22;
	private JPanel panel23;
	private JPanel contentPanel2;
	private JPanel filaDespachamosA;
	private JPanel panel26;
	private JPanel filaEmail;
	private JPanel panel28;
	private JPanel panel29;
	private JPanel panel30;
	private JPanel filaFechaRecepcion;
	private JPanel panel32;
	private JPanel panel33;
	private JPanel panelMasDatos;
	private JPanel filaTransporte;
	private JPanel filaBultos;
	private JPanel filaSiniestro;
	private JPanel filaRecibidor;
	private JPanel filaOrdenCompra;
	private JTextField textField28;
	private JTextField textField29;
	private JTextField textField30;
	private JTextField primaryDocField;
	private JTextField secondaryDocField;
	private JTextField campoPatente;
	private JTextField amountField;
	private JTextField campoLugarDespacho;
	private JTextField quantityField;
	private JTextField communeField;
	private JTextField cityField;
	private JTextField campoChofer;
	private JTextField campoFolioGuia;
	private JTextField campoGiro;
	private JTextField campoOrdenCompra;
	private JTextField guidesField;
	private JTextField campoMonto;
	private JTextField campoRut;
	private JTextField textField46;
	private JTextField customerNameField;
	private JTextField packagesField;
	private JTextField campoRazon;
	private JTextField officeField;
	private JTextField bottlesSentField;
	private JTextField bottlesReturnedGoodField;
	private JTextField bottlesReturnedBadField;
	private JTextField dispensersRentedFixedField;
	private JTextField dispensersRentedVariableField;
	private JTextField dispensersLoanField;
	private JTextField dispensersReturnedFixedField;
	private JTextField dispensersReturnedVariableField;
	private JTextField dispensersReturnedLoanField;
	private JTextField textField12;
	private JTextField clientField;
	private JTextField campoCliente;
	private JTextField campoBusqueda;
	private JTextField campoCiudad;
	private JTextField campoNumero;
	private JTextField taxAmountField;
	private JTextField campoDireccion;
	private JTextArea addressArea;
	private JTextField campoCalle;
	private JTextField addressField;
	private JTextField carrierField;
	private JTextField detailField;
	private JTextField guideNumberField;
	private JTextField campoCuotas;
	private JTextField dispatchField;
	private JTextField textField27;


    private boolean loaded = false;

    private Sucursal savedBranch = null;

    public PriceAuthDialog printService = null;

    public CreditShortageDialog contenedor = null;

    private SiiSendMonitor editorMonto = null;

    private JButton botonResetStock;

    private JMenuItem menuAgregarNotas;

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Sources are matched by identity against the dialog's own fields. An event from any other
        // component falls through every branch and is ignored.
        if (evt.getSource() == botonAgregar) {
            botonAgregarActionPerformed(evt);
        } else if (evt.getSource() == actionButton52) {
            actionButton52ActionPerformed(evt);
        } else if (evt.getSource() == botonBuscarCliente) {
            botonBuscarClienteActionPerformed(evt);
        } else if (evt.getSource() == actionButton71) {
            actionButton71ActionPerformed(evt);
        } else if (evt.getSource() == addProductButton) {
            addProductButtonActionPerformed(evt);
        } else if (evt.getSource() == botonCancelar2) {
            botonCancelar2ActionPerformed(evt);
        } else if (evt.getSource() == botonImprimir) {
            botonImprimirActionPerformed(evt);
        } else if (evt.getSource() == actionButton32) {
            actionButton32ActionPerformed(evt);
        } else if (evt.getSource() == botonLimpiar) {
            botonLimpiarActionPerformed(evt);
        } else if (evt.getSource() == actionButton57) {
            actionButton57ActionPerformed(evt);
        } else if (evt.getSource() == actionButton38) {
            actionButton38ActionPerformed(evt);
        } else if (evt.getSource() == actionButton68) {
            actionButton68ActionPerformed(evt);
        } else if (evt.getSource() == acceptButton) {
            acceptButtonActionPerformed(evt);
        } else if (evt.getSource() == actionButton43) {
            actionButton43ActionPerformed(evt);
        } else if (evt.getSource() == actionButton55) {
            actionButton55ActionPerformed(evt);
        } else if (evt.getSource() == actionButton44) {
            actionButton44ActionPerformed(evt);
        } else if (evt.getSource() == actionButton45) {
            actionButton45ActionPerformed(evt);
        } else if (evt.getSource() == actionButton63) {
            actionButton63ActionPerformed(evt);
        } else if (evt.getSource() == checkBox5) {
            checkBox5ActionPerformed(evt);
        } else if (evt.getSource() == campoCliente) {
            campoClienteActionPerformed(evt);
        } else if (evt.getSource() == actionButton24) {
            actionButton24ActionPerformed(evt);
        } else if (evt.getSource() == botonDescuento) {
            botonDescuentoActionPerformed(evt);
        } else if (evt.getSource() == actionButton58) {
            actionButton58ActionPerformed(evt);
        } else if (evt.getSource() == botonEditar) {
            botonEditarActionPerformed(evt);
        } else if (evt.getSource() == actionButton56) {
            actionButton56ActionPerformed(evt);
        } else if (evt.getSource() == actionButton72) {
            actionButton72ActionPerformed(evt);
        } else if (evt.getSource() == actionButton66) {
            actionButton66ActionPerformed(evt);
        } else if (evt.getSource() == actionButton29) {
            actionButton29ActionPerformed(evt);
        } else if (evt.getSource() == actionButton59) {
            actionButton59ActionPerformed(evt);
        } else if (evt.getSource() == botonTipoCambio) {
            botonTipoCambioActionPerformed(evt);
        } else if (evt.getSource() == botonBajar) {
            botonBajarActionPerformed(evt);
        } else if (evt.getSource() == actionButton34) {
            actionButton34ActionPerformed(evt);
        } else if (evt.getSource() == actionButton61) {
            actionButton61ActionPerformed(evt);
        } else if (evt.getSource() == actionButton67) {
            actionButton67ActionPerformed(evt);
        } else if (evt.getSource() == campoOrdenCompra) {
            campoOrdenCompraActionPerformed(evt);
        } else if (evt.getSource() == actionButton33) {
            actionButton33ActionPerformed(evt);
        } else if (evt.getSource() == actionButton60) {
            actionButton60ActionPerformed(evt);
        } else if (evt.getSource() == actionButton53) {
            actionButton53ActionPerformed(evt);
        } else if (evt.getSource() == actionButton64) {
            actionButton64ActionPerformed(evt);
        } else if (evt.getSource() == actionButton70) {
            actionButton70ActionPerformed(evt);
        } else if (evt.getSource() == actionButton73) {
            actionButton73ActionPerformed(evt);
        } else if (evt.getSource() == botonAceptar) {
            botonAceptarActionPerformed(evt);
        } else if (evt.getSource() == actionButton62) {
            actionButton62ActionPerformed(evt);
        } else if (evt.getSource() == actionButton65) {
            actionButton65ActionPerformed(evt);
        } else if (evt.getSource() == actionButton51) {
            actionButton51ActionPerformed(evt);
        } else if (evt.getSource() == botonResetStock) {
            botonResetStockActionPerformed(evt);
        } else if (evt.getSource() == actionButton50) {
            actionButton50ActionPerformed(evt);
        } else if (evt.getSource() == campoFolioGuia) {
            campoFolioGuiaActionPerformed(evt);
        } else if (evt.getSource() == botonSubir) {
            botonSubirActionPerformed(evt);
        } else if (evt.getSource() == botonImportar) {
            botonImportarActionPerformed(evt);
        } else if (evt.getSource() == botonRevertir) {
            botonRevertirActionPerformed(evt);
        } else if (evt.getSource() == botonCopiar) {
            botonCopiarActionPerformed(evt);
        } else if (evt.getSource() == botonVistaPrevia) {
            botonVistaPreviaActionPerformed(evt);
        } else if (evt.getSource() == botonValidar) {
            botonValidarActionPerformed(evt);
        } else if (evt.getSource() == botonConsultar) {
            botonConsultarActionPerformed(evt);
        } else if (evt.getSource() == addRemainderButton) {
            addRemainderButtonActionPerformed(evt);
        } else if (evt.getSource() == botonRefrescar) {
            botonRefrescarActionPerformed(evt);
        } else if (evt.getSource() == botonCancelar) {
            botonCancelarActionPerformed(evt);
        } else if (evt.getSource() == botonVerificar) {
            botonVerificarActionPerformed(evt);
        } else if (evt.getSource() == botonEliminar) {
            botonEliminarActionPerformed(evt);
        } else if (evt.getSource() == menuCliente) {
            menuClienteActionPerformed(evt);
        } else if (evt.getSource() == menuAgregarNotas) {
            menuAgregarNotasActionPerformed(evt);
        } else if (evt.getSource() == menuFecha) {
            menuFechaActionPerformed(evt);
        } else if (evt.getSource() == menuGuiaRehacer) {
            menuGuiaRehacerActionPerformed(evt);
        } else if (evt.getSource() == menuImprimir) {
            menuImprimirActionPerformed(evt);
        } else if (evt.getSource() == menuExportar) {
            menuExportarActionPerformed(evt);
        } else if (evt.getSource() == menuBorrarPrecios) {
            menuBorrarPreciosActionPerformed(evt);
        } else if (evt.getSource() == menuBuscarDetalle) {
            menuBuscarDetalleActionPerformed(evt);
        } else if (evt.getSource() == menuItem3) {
            menuItem3ActionPerformed(evt);
        } else if (evt.getSource() == menuAgregarValeEntrada) {
            menuAgregarValeEntradaActionPerformed(evt);
        } else if (evt.getSource() == menuAgregarFacturaCompra) {
            menuAgregarFacturaCompraActionPerformed(evt);
        } else if (evt.getSource() == menuItem8) {
            menuItem8ActionPerformed(evt);
        } else if (evt.getSource() == menuAyuda) {
            menuAyudaActionPerformed(evt);
        }
    }

    @Override
    public void componentHidden(ComponentEvent evt) {}

    @Override
    public void componentMoved(ComponentEvent evt) {
        // Only moves of the dialog itself are handled; this listener ignores moves reported by
        // other components.
        if (evt.getSource() == this) {
            formComponentMoved(evt);
        }
    }

    @Override
    public void componentResized(ComponentEvent evt) {}

    @Override
    public void componentShown(ComponentEvent evt) {}

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == radioButton6) {
            radioButton6ItemStateChanged(evt);
        } else if (evt.getSource() == applyTaxCheck) {
            applyTaxCheckItemStateChanged(evt);
        } else if (evt.getSource() == checkBox2) {
            checkBox2ItemStateChanged(evt);
        }
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == campoBusqueda) {
            campoBusquedaKeyPressed(evt);
        } else if (evt.getSource() == itemTable) {
            itemTableKeyPressed(evt);
        }
    }

    @Override
    public void keyReleased(KeyEvent evt) {}

    @Override
    public void keyTyped(KeyEvent evt) {}

    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == panel5) {
            panel5MouseClicked(evt);
        } else if (evt.getSource() == etiquetaEstado) {
            etiquetaEstadoMouseClicked(evt);
        } else if (evt.getSource() == pestanias) {
            pestaniasMouseClicked(evt);
        } else if (evt.getSource() == itemTable) {
            itemTableMouseClicked(evt);
        } else if (evt.getSource() == etiquetaTotal) {
            etiquetaTotalMouseClicked(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {}

    @Override
    public void mouseExited(MouseEvent evt) {}

    @Override
    public void mousePressed(MouseEvent evt) {
        if (evt.getSource() == actionButton48) {
            actionButton48MousePressed(evt);
        } else if (evt.getSource() == actionButton49) {
            actionButton49MousePressed(evt);
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {}

    @Override
    public void mouseDragged(MouseEvent evt) {}

    @Override
    public void mouseMoved(MouseEvent evt) {
        if (evt.getSource() == itemTable) {
            itemTableMouseMoved(evt);
        }
    }

    @Override
    public void windowActivated(WindowEvent evt) {}

    @Override
    public void windowClosed(WindowEvent evt) {}

    @Override
    public void windowClosing(WindowEvent evt) {
        // Closing is handled only for this dialog's own window events.
        if (evt.getSource() == this) {
            formWindowClosing(evt);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent evt) {}

    @Override
    public void windowDeiconified(WindowEvent evt) {}

    @Override
    public void windowIconified(WindowEvent evt) {}

    @Override
    public void windowOpened(WindowEvent evt) {}

    private void menuAgregarNotasActionPerformed(ActionEvent evt) {
        cargarSeleccion();
    }

    /**
     * Lets the user pick sales notes and loads each one into the document.
     * On the first note that cannot be loaded the document is reset and false is returned.
     */
    private boolean cargarSeleccion() {
        Vector notas = new SalesNoteSelectDialog(this, true, true).getSelectedNotas();
        if (notas.size() == 0) {
            return false;
        }

        // The reset happens only after a non-empty pick, so cancelling the note selection keeps
        // whatever the document already held.
        resetInvoice();
        for (int i = 0; i < notas.size(); i++) {
            CreditNote nota = (CreditNote) notas.get(i);
            // While selectedItems is empty, clienteId stays -1, which skips the client and
            // tax-mode checks for that note. Once cargarNotaVenta has appended a note, every later
            // note is checked against the client and tax mode of selectedItems element 0.
            int clienteId = -1;
            if (selectedItems.size() > 0) {
                clienteId = ((NotaVenta) selectedItems.get(0)).clientId;
            }
            // A single false return ends the whole batch. Notes before it were already added to
            // the document, so the reset below discards them too.
            if (!agregarNotaPorNumero(nota.number, nota.type, true, clienteId)) {
                resetInvoice();
                refreshControls();
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up one sales note and loads it. A clienteId of -1 means no earlier note to match; any
     * other value is the client every note in the batch must share.
     */
    private boolean agregarNotaPorNumero(long id, int tipo, boolean confirmar, int clienteId) {
        BranchDocument branch;
        try {
            branch = AppContext.DataAccess.findSalesNote(AppContext.Session, id, tipo, clienteId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // A missing branch and a branch without a note are both reported as a nonexistent note.
        if ((branch == null) || (branch.note == null)) {
            UtilI.showMessage(this, "NO EXISTE Nota de Venta N°" + id);
            return false;
        } else if (branch.note.status == 1) {
            UtilI.showMessage(this, "La nota de venta "
                    + id + " está ANULADA");
            return false;
        }
        if (clienteId != -1) {
            // The tax mode of a later note is forced to match the first loaded note before the
            // client check. Only the 0/1 combinations are converted; any other value is left as it
            // is.
            if ((((NotaVenta) selectedItems.get(0)).taxMode == 0) && (branch.note.taxMode == 1)) {
                branch.note.clearTaxMode();
            } else if ((((NotaVenta) selectedItems.get(0)).taxMode == 1) && (branch.note.taxMode == 0)) {
                branch.note.setTaxMode();
            }
            // A client mismatch rejects the note after its tax mode may already have been changed
            // above. That changed note is not loaded.
            if (clienteId != branch.note.clientId) {
                UtilI.showMessage(this, "El Cliente NO ES EL MISMO en todas las indicadas.");
                return false;
            }
        }
        return cargarNotaVenta(branch.note, branch.lines, confirmar);
    }

    /**
     * Copies one sales note into the document: client, branch, conditions, purchase order, lines,
     * receiver or observations, totals and office. Returns false if the user cancels or a lookup
     * fails at any step.
     */
    private boolean cargarNotaVenta(NotaVenta creditNote, Vector lineas, boolean confirmar) {
        Fecha today;
        try {
            today = AppContext.DataAccess.getCurrentDate(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        // The note's date is compared with the date from DataAccess, not the local clock. The
        // permission check only applies when the dates differ.
        if (creditNote.date.compareTo(today) != 0) // no es de hoy
        {
            if (Permiso.isDenied(7004)) {
                UtilI.showMessage(this,
                        "La Nota de Venta tiene fecha " + creditNote.date + " (no es de hoy)\n\n"
                        + "No tiene permiso para facturar Nota de Venta que no sea de hoy.");
                return false;
            }
        }

        // The user may narrow the lines here. A null result means the dialog was cancelled, and
        // nothing has been written to the document yet.
        if (confirmar) {
            IncludeDetailsDialog dialogo = new IncludeDetailsDialog(this, true, creditNote, lineas);
            if (dialogo.getResult() == null) {
                return false;
            }
            lineas = dialogo.getResult();
        }

        // Ver si el documento está en otra moneda
        if (creditNote.currency != Util.MONEDA_PESOS) {
            // Ingresar el "Tipo de Cambio" en el momento
            try {
                BigDecimal tipoCambioAct = AppContext.CatalogService.exchangeRate(AppContext.Session, new Fecha(), creditNote.currency);
                BigDecimal tipoCambioIng = UtilI.askDecimal(this, "Tipo de Cambio para N.V. N°"
                        + creditNote.number + "? (doc. está en " + Util.currencyName(creditNote.currency) + ")",
                        tipoCambioAct, 0, false, 2);
                if (tipoCambioIng == null) {
                    return false;
                }
                // The same rate goes to the note header and to its lines, so header amounts and
                // line amounts stay in the same currency.
                creditNote.applyExchangeRate(tipoCambioIng);
                DocumentLine.applyExchangeRate(lineas, tipoCambioIng);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
        }

        // Client and branch data are loaded only for client ids above 1; for other ids the
        // document keeps its current client fields.
        if (creditNote.clientId > 1) {
            loadClient(creditNote.clientId);
            // An empty campoMonto after loadClient is taken to mean the client did not load.
            if (campoMonto.getText().length() == 0) {
                return false;
            }
            try {
                client.branches = AppContext.DataAccess.getClientBranches(AppContext.Session, creditNote.clientId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
            boolean found = false;
            for (int i = 0; i < client.branches.size(); i++) {
                Sucursal sucursal = (Sucursal) client.branches.get(i);
                // The note's branch is matched by id among the client's freshly loaded branches.
                // With no match, clientData becomes null rather than keeping the previous branch.
                if (sucursal.id == creditNote.branch.id) {
                    found = true;
                    clientData = sucursal;
                    break;
                }
            }
            if (!found) {
                clientData = null;
            }
            showSelectedDetail();
        }

        // Agregar los PARAMETROS
        NotaVenta nv = creditNote;
        // Header fields are overwritten by every note loaded, so with several notes the last one's
        // tax mode, conditions and contact remain.
        document.taxMode = nv.taxMode;
        applyTaxCheck.setSelected((document.taxMode == 1));
        PaymentCondition condicionDeVenta = new PaymentCondition();
        condicionDeVenta.name = nv.paymentConditionName;
        condicionDeVenta.term = nv.paymentTerm;
        condicionDeVenta.installments = nv.paymentInstallments;
        condicionDeVenta.interval = nv.paymentInterval;

        ContactInfo contacto = new ContactInfo();
        contacto.name = nv.contactName;
        contacto.phone = nv.contactPhone;

        document.setConditions(condicionDeVenta, contacto);
        campoNumero.setText(condicionDeVenta.name);
        // The purchase order is copied only when this note has one. A blank order on a later note
        // leaves an earlier note's order in place.
        if (nv.purchaseOrder.length() > 0) {
            document.purchaseOrder = (nv.purchaseOrder);
            document.purchaseOrderRef = (nv.purchaseOrderRef);
            campoOrdenCompra.setText(document.purchaseOrder);
            campoCuotas.setText("" + (document.purchaseOrderRef));
        }
        campoLugarDespacho.setText(nv.claimNumber);

        // si NO tiene bloqueo, agregar los detalles
        for (Iterator it = lineas.iterator(); it.hasNext();) {
            DocumentLine linea = (DocumentLine) it.next();
            // Lines with a nonzero blocked flag never reach the document.
            if (linea.blocked != 0) {
                continue;
            }
            document.addLine(linea);
        }
        // The note's adjustment is applied after its lines are added, so it covers the full line
        // list, including lines from earlier notes.
        DocumentLine.adjust(document, document.lines, nv.adjustment());
        // datos adicionales para CLIENTE y CONTACTOS

        if (AppContext.observationsEnabled && nv.needsObservations()) {
            armarObservaciones(nv);
        } else if (nv.receiver.length() != 0) {
            checkBox2.setSelected(true);
            try {
                // A failure here returns false with the lines already added. The batch caller
                // resets the document on any false result.
                InvoiceHelper.fillPartyFromValues(document.party, nv.receiverData.name, nv.receiverData.address, nv.receiverData.taxId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return (false);
            }
            campoDireccion.setText(nv.receiver);
        } else if (nv.receiverDetail.length() != 0) {
            checkBox2.setSelected(true);
            campoDireccion.setText(nv.receiverDetail);
        }

        // Totals are recalculated before the note is recorded in selectedItems and the references,
        // so every added note contributes both its lines and one reference.
        recalculateTotals();
        refreshSummary();
        selectedItems.add(nv);
        document.references.add(nv.toReference());

        // oficina (si es distinta hay que aplicarla)
        if (document.officeId != nv.officeId) {
            Seller off;
            try {
                off = AppContext.CatalogService.findSeller(AppContext.Session, nv.officeId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
            applyOffice(off);
        }

        refreshControls();
        return true;
    }

    /**
     * Builds the document observations from the sales note, as "//"-separated entries.
     */
    private void armarObservaciones(NotaVenta nv) {
        // With no entries at all, "//" is trimmed to an empty string.
        document.observations = "//";
        try {
            // A liquidation id of 0 means none, and its name is looked up only for nonzero ids.
            // The delivery place below follows the same rule.
            if (nv.liquidationId != 0) {
                document.observations += "LIQ: " + AppContext.DataAccess.liquidationName(AppContext.Session, nv.liquidationId) + "//";
            }
            if (nv.claimNumber.length() != 0) {
                document.observations += "SIN: " + nv.claimNumber + "//";
            }
            if (nv.plate.length() != 0) {
                document.observations += "PAT: " + nv.plate + "//";
            }
            if (nv.deliveryPlaceId != 0) {
                DeliveryPlace despl = AppContext.DataAccess.findDeliveryPlace(AppContext.Session, nv.deliveryPlaceId);
                document.observations += "DES: " + despl.name + "//";
                // The delivery place contributes two entries: its name, then its address followed
                // by the location name.
                document.observations += "DIR: " + despl.address + ", " + AppContext.DataAccess.locationName(AppContext.Session, despl.locationId) + "//";
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Removing the last two characters relies on every path that reaches this line ending in
        // the two-character "//" separator.
        document.observations =
        document.observations.substring(0, document.observations.length() - 2);
    }

    public PriceAuthDialog impresora = null;

    private JLabel lDocumentDispatchGuide1;

    private JLabel lDocumentDispatchGuide2;

    private JLabel lDocumentDispatchGuide3;

    private JTextField campoDireccionDespacho;

    /**
     * Returns without advancing on any failed validation, cancelled confirmation or data-access
     * error. Only the end of the method increments currentStep.
     */
    public void avanzarPaso(boolean reload, boolean forceSave)
    {
        UtilI.commitEdits(this);
        if (currentStep == 0)
        {
            if (radioButton2.isSelected()) document.tipo = facturacion.ent.DocumentTypes.GUIA_ELECTRONICA;
            else document.tipo = facturacion.ent.DocumentTypes.GUIA_MANUAL;

            // The radio buttons are disabled once step 0 succeeds, so this block rebuilds motive
            // and references only while they are still editable.
            if (creditRadio.isEnabled())
            {
                // References are cleared first so that passing through step 0 again after an early
                // return does not leave duplicate references.
                document.referencias.clear();
                document.cantidadReferencias = 0;

                if (!creditRadio.isSelected() && !radioButton1.isSelected())
                {
                    if (radioButton6.isSelected())
                    {
                        document.motivo = facturacion.ent.DispatchGuide.MOTIVO_VENTA;
                        campoBusqueda.setText("");

                        if (currentPayment == null)
                        {
                            UtilI.showWarning((Window) this, "Indique la factura o boleta relacionada");
                            return;
                        }
                        facturacion.ent.Invoice invoice;
                        try
                        {
                            if (facturacion.ent.DocumentTypes.esBoleta(currentPayment.type) == true)
                                invoice = facturacion.app.AppContext.DataAccess.buscarBoleta(facturacion.app.AppContext.Session, currentPayment.numero, currentPayment.type);
                            else
                                invoice = facturacion.app.AppContext.DataAccess.buscarFactura(facturacion.app.AppContext.Session,
                                        currentPayment.numero, currentPayment.type);
                        }
                        catch (Exception e)
                        {
                            UtilI.showError(this, e);
                            return;
                        }
                        if (invoice == null)
                        {
                            UtilI.showMessage((Window) this, "NO EXISTE " + facturacion.ent.DocumentTypes.nombre(currentPayment.type) + " indicada");
                            return;
                        }

                        // A client id of 0 or 1 on the related document skips the client match.
                        // Only documents with a higher id must belong to this guide's client.
                        if (invoice.clientId > 1 && invoice.clientId != document.idCliente)
                        {
                            UtilI.showMessage((Window) this, "La " + facturacion.ent.DocumentTypes.nombre(currentPayment.type)
                                    + " indicada no corresponde al cliente indicado.");
                            return;
                        }

                        // The stock decision is offered only when cantidadItems is 1, and the
                        // dialog opens only if the document has a stock movement with rows and its
                        // movement list loaded.
                        if (cantidadItems == 1)
                        {
                            reutil.Informe datosStock = null;
                            reutil.Informe datosNota;
                            try
                            {
                                datosNota = facturacion.app.AppContext.CatalogService.movimientoStock(
                                        facturacion.app.AppContext.Session, invoice.idMovimientoStock);
                                if (datosNota != null && datosNota.size() > 0)
                                {
                                    if (facturacion.ent.DocumentTypes.esBoleta(invoice.type) == true)
                                        datosStock = facturacion.app.AppContext.DataAccess.movimientosBoleta(facturacion.app.AppContext.Session, invoice.number, invoice.type);
                                    else
                                        datosStock = facturacion.app.AppContext.DataAccess.movimientosFactura(facturacion.app.AppContext.Session, invoice.number, invoice.type);
                                }
                            }
                            catch (Exception e)
                            {
                                UtilI.showError(this, e);
                                return;
                            }
                            if (datosNota != null && datosNota.size() > 0)
                            if (datosStock != null)
                            {
                                int[] tam = {4, 10, 12, 44, 11, 8, 11};
                                int[] tam2 = {14, 10, 13, 22, 10, 10, 10, 10};
                                String tipoFactura = facturacion.ent.DocumentTypes.nombreCorto(invoice.type);
                                reutil.StockDecisionDialog dialog =
                                        new reutil.StockDecisionDialog(this, true, "La " + tipoFactura + " YA MOVI\u00d3 STOCK. Qu\u00e9 hacer?",
                                                "Detalles de la " + tipoFactura,
                                                "Movimiento de Stock relacionado a la " + tipoFactura,
                                                "Desea MOVER STOCK CON LA GU\u00cdA?", datosStock, datosNota,
                                                tam, tam2);
                                // MOVER copies cantidadItems (1 here) into contadorNotas so later
                                // steps move stock. NO_MOVER sets 0. Any other choice cancels the
                                // step.
                                if (dialog.getOpcion() == reutil.StockDecisionDialog.MOVER)
                                    contadorNotas = cantidadItems;
                                else if (dialog.getOpcion() == reutil.StockDecisionDialog.NO_MOVER)
                                    contadorNotas = 0;
                                else
                                    return;
                            }
                        }
                        // There is exactly one reference, to the related invoice or boleta,
                        // because the list was cleared above.
                        facturacion.ent.DispatchGuideLine line = new facturacion.ent.DispatchGuideLine(invoice, document.getNumero(), 0);
                        document.referencias.add(line);
                        document.cantidadReferencias = 1;

                        Vector v;
                        try { v = facturacion.app.AppContext.DataAccess.detallesSinGuia(facturacion.app.AppContext.Session, invoice.getClave(), false); }
                        catch (Exception e) { UtilI.showError(this, e); return; }
                        // An empty list means every line of the related document is already on
                        // some guide. With permission 7010 this blocks; without it the user may
                        // still continue.
                        if (v.size() == 0)
                        {
                            if (reutil.Permiso.ok(7010))
                            {
                                UtilI.showMessage((Window) this, "TODO el contenido de la " + facturacion.ent.DocumentTypes.nombre(invoice.type)
                                        + " ha sido despachado ya con gu\u00edas.\n"
                                        + "No podr\u00e1 continuar.");
                                return;
                            } else
                            if (!UtilI.confirm(this, "Al parecer TODO el contenido de la " + facturacion.ent.DocumentTypes.nombre(invoice.type)
                                    + " ha sido despachado ya con gu\u00edas.\n"
                                    + "Desea a\u00fan as\u00ed continuar?"))
                                return;
                        } else
                        if (reutil.Permiso.ok(7010)
                                || UtilI.confirm(this, "Desea cargar a la gu\u00eda los detalles de la " + facturacion.ent.DocumentTypes.nombre(invoice.type) + "?\n"
                                + "(que no parezcan estar presentes en ninguna otra gu\u00eda)"))
                        {
                            for (int i = 0; i < v.size(); i++)
                            {
                                facturacion.ent.DocumentLine docLine = (facturacion.ent.DocumentLine) v.get(i);
                                if (docLine.idGuia == 0)
                                    document.agregarDetalle(docLine);
                            }
                            facturacion.ent.DocumentLine.ajustarCantidades(document, document.lines, invoice.getDetalles());
                        }
                        // Called whether or not lines were loaded, so the summary reflects the
                        // reference just added.
                        refreshSummary();

                        // The purchase order and its date are inherited from the related document
                        // and can still be edited in step 2.
                        campoOrdenCompra.setText(invoice.purchaseOrder);
                        document.fechaOrdenCompra = invoice.fechaOrdenCompra;
                        if (document.fechaOrdenCompra != null)
                            campoCuotas.setText("" + document.fechaOrdenCompra);
                    } else
                    if (cashRadio.isSelected())
                    {
                        document.motivo = facturacion.ent.DispatchGuide.MOTIVO_TRASLADO;
                        // A transfer defaults the destination to the configured transfer address.
                        // The sale branches clear it.
                        campoBusqueda.setText(config.direccionTraslado);
                    }
                }
                else
                {
                    // Blocked clients cannot be chosen for sale motives.
                    if (totals.ficha.bloqueado == 1)
                    {
                        UtilI.showMessage((Window) this, "El Cliente se encuentra BLOQUEADO.");
                        return;
                    }
                    campoBusqueda.setText("");
                    if (creditRadio.isSelected()) document.motivo = facturacion.ent.DispatchGuide.MOTIVO_VENTA;
                    else document.motivo = facturacion.ent.DispatchGuide.MOTIVO_VENTA_DIRECTA;
                }
                if (clientData == null) {}
            }

            // The seller comes from the related invoice or boleta and determines the office
            // applied to the guide.
            if (radioButton6.isSelected())
            {
                facturacion.ent.Seller vendedor;
                try
                {
                    if (facturacion.ent.DocumentTypes.esBoletaDeVenta(currentPayment.type) == true)
                        vendedor = facturacion.app.AppContext.CatalogService.vendedorBoleta(
                                facturacion.app.AppContext.Session, currentPayment.numero, currentPayment.type);
                    else
                        vendedor = facturacion.app.AppContext.CatalogService.vendedorFactura(
                                facturacion.app.AppContext.Session, currentPayment.numero, currentPayment.type);
                }
                catch (Exception e) { UtilI.showError(this, e); return; }
                applyOffice(vendedor);
            }

            // The issuing company's own RUT cannot be the client of a new guide. Loaded documents
            // skip this check.
            if (!loaded && client.rut.equals(facturacion.app.AppContext.Company.rut))
            {
                UtilI.showMessage((Window) this, "No puede marcarse como Cliente. Favor use opci\u00f3n del men\u00fa: Gu\u00edas->Despachar por otros traslados.");
                return;
            }

            try { InvoiceHelper.cargarCliente(document.datosCliente, client, clientData); }
            catch (Exception e) { UtilI.showError(this, e); return; }

            // Disabling these locks the motive for the rest of the wizard and makes later passes
            // skip the reference block above.
            creditRadio.setEnabled(false);
            radioButton6.setEnabled(false);
            cashRadio.setEnabled(false);
            radioButton1.setEnabled(false);
            botonCancelar2.setEnabled(false);
            botonImprimir.setEnabled(false);

            if (facturacion.ent.DocumentTypes.esElectronico(document.tipo) == true)
                UtilI.showCard(panel43, "elec");
            else
                UtilI.showCard(panel43, "normal");

            // The issue-date confirmation box is shown once the configured limit date has been
            // reached (comparar >= 0). Step 1 recomputes it because its check depends on
            // visibility.
            if (facturacion.ent.DocumentTypes.parametros.fechaLimite != null && new reutil.Fecha().comparar(facturacion.ent.DocumentTypes.parametros.fechaLimite) >= 0)
                checkBox1.setVisible(true);
            else
                checkBox1.setVisible(false);
        }
        else if (currentStep == 1)
        {
            if (facturacion.ent.DocumentTypes.parametros.fechaLimite != null && new reutil.Fecha().comparar(facturacion.ent.DocumentTypes.parametros.fechaLimite) >= 0)
                checkBox1.setVisible(true);
            else
                checkBox1.setVisible(false);

            if (document.getLines().size() == 0)
            {
                UtilI.showMessage((Window) this, "Debe agregar alg\u00fan Detalle.");
                return;
            }
            // When the box is visible, it must be ticked before continuing.
            if (checkBox1.isVisible() && !checkBox1.isSelected())
            {
                UtilI.showWarning((Window) this, "Confirme la FECHA de EMISI\u00d3N");
                return;
            }

            // Electronic documents cannot combine gross amounts with additional or specific taxes.
            if (document.montosBrutos == 1 && facturacion.ent.DocumentTypes.esElectronico(document.tipo)
                    && document.totals.impuestosAdicionales.compareTo(BigDecimal.ZERO) > 0)
            {
                UtilI.showMessage((Window) this, facturacion.ent.DocumentTypes.nombre(document.tipo) + " no puede llevar montos brutos y a la vez tener impuestos adicionales o espec\u00edficos");
                return;
            }

            if (radioButton6.isSelected())
            {
                try
                {
                    // Checks that the guide stays within the part of the related document not yet
                    // covered by guides. Permission 7010 turns the warning into a hard stop.
                    if (!facturacion.app.AppContext.DataAccess.dentroDeSaldo(facturacion.app.AppContext.Session,
                            document, currentPayment.numero, currentPayment.type))
                    if (reutil.Permiso.ok(7010))
                    {
                        UtilI.showMessage((Window) this, "La presente gu\u00eda sobrepasa el saldo de la\n"
                                + facturacion.ent.DocumentTypes.nombre(currentPayment.type) + " N\u00b0" + currentPayment.numero + " que no ha sido registrado en gu\u00edas de despacho.\n\n"
                                + "No podr\u00e1 continuar.");
                        return;
                    }
                    else
                    if (!UtilI.confirm(this, "La presente gu\u00eda sobrepasa el saldo de la\n"
                            + facturacion.ent.DocumentTypes.nombre(currentPayment.type) + " N\u00b0" + currentPayment.numero + " que no ha sido registrado en gu\u00edas de despacho.\n\n"
                            + "Desea a\u00fan asi continuar?"))
                        return;
                }
                catch (Exception e) { UtilI.showError(this, e); return; }
            }
            else if ((document.mueveStock() || document.motivo == facturacion.ent.DispatchGuide.MOTIVO_VENTA_DIRECTA)
                    && !radioButton6.isSelected() && !reload)
            {
                Vector detalles = new Vector();
                for (int i = 0; i < document.getLines().size(); i++)
                    detalles.add(new facturacion.ent.DetalleSolicitud((facturacion.ent.DocumentLine) document.getLines().get(i)));
                facturacion.ent.Cobranza verificacionStock;
                try
                {
                    verificacionStock = facturacion.app.AppContext.DataAccess.verificarStock(facturacion.app.AppContext.Session,
                            document.tipo, document.local, detalles, document.idCliente, document.montosBrutos, document.totals.totalNeto);
                }
                catch (Exception e) { UtilI.showError(this, e); return; }
                // On shortages the step does not advance here. Control passes to ProcessWaitWorker
                // with the current forceSave flag.
                if (verificacionStock.hayFaltantes())
                {
                    showPreview();
                    new ProcessWaitWorker(this, this, verificacionStock, forceSave).execute();
                    return;
                }
            }

            if (contadorNotas == 1 && !forceSave)
            {
                // The allocator is rebuilt silently when none exists or the user lacks permission
                // 530. Only holders of 530 with an existing allocator are asked.
                if (actualizadorStock == null || !reutil.Permiso.ok(530)
                        || UtilI.confirm(this, "Desea regenerar autom\u00e1ticamente la actualizaci\u00f3n de stock?"))
                {
                    try
                    {
                        actualizadorStock = new StockAllocator(document.tipo, currentPayment,
                                document.lines, new Vector(), false, config.idBodega);
                        actualizadorStock.useWarehouse(facturacion.ent.DocumentTypes.bodega);
                        // The guide's warehouse follows the warehouse assigned to the allocator.
                        document.idBodega = facturacion.ent.DocumentTypes.bodega.id;
                    } catch (Exception e) { UtilI.showError(this, e); return; }
                    refreshItems();
                }
            }

            if (contadorNotas == 1 && config.controlStock == 1 && !forceSave)
            {
                reutil.Informe d;
                try
                {
                    d = facturacion.app.AppContext.DataAccess.stockFaltante(facturacion.app.AppContext.Session,
                            document.getStockRequerido(), false);
                }
                catch (Exception e) { UtilI.showError(this, e); return; }
                // Shortages can be overridden only with permission 530 or 532. Otherwise the table
                // is shown and the step stops.
                if (d.size() > 0)
                {
                    if (reutil.Permiso.ok(530) || reutil.Permiso.ok(532))
                    {
                        StockWarningDialog dialog =
                                new StockWarningDialog(this, true, document.tipo, d, new int[]{12, 49, 13, 13, 13});
                        if (dialog.getRespuesta() == 1)
                            locked = true;
                        else
                            return;
                    } else
                    {
                        reutil.VInfoTabla dialog = new reutil.VInfoTabla(this, true, "Falta Stock",
                                "NO HAY STOCK suficiente registrado en el programa. El detalle de stock faltante es:",
                                "No podr\u00e1 proseguir con este despacho", d, new int[]{12, 49, 13, 13, 13});
                        return;
                    }
                }
            }

            // The destination is copied before the credit check so the worker sees the current
            // text.
            document.destino = campoBusqueda.getText();
            // Only when not forced: a credit sale whose total exceeds both the credit balance and
            // idUltimo is handed to LoadWaitWorker, and the step does not advance.
            if (!forceSave && (creditRadio.isSelected()) &&
                    ((document.totals.total.longValue() > totals.saldoCredito && document.totals.total.longValue() > idUltimo)
                    || 0 != 0))
            {
                showPreview();
                new LoadWaitWorker(this, this, document, reload).execute();
                return;
            }
            else if (creditRadio.isSelected() && document.totals.total.longValue() > totals.saldoCredito)
            {
                // A special-credit client gets the credit situation dialog, and a new one is not
                // opened while one is still visible.
                if (totals.tipoCredito == facturacion.ent.DocumentTypes.CREDITO_ESPECIAL
                        && (detailDialog == null || !detailDialog.isVisible()))
                    detailDialog = new CreditSituationDialog(this, false, document.tipo,
                            client.id);
                else
                if (totals.saldoCredito > 0)
                    UtilI.showTextDialog(this, false, "Cr\u00e9dito sobrepasado",
                            "El cliente " + client.name + "\n"
                            + "no tiene suficiente saldo de cr\u00e9dito.\n\n"
                            + "El monto de la factura es $ " + Util.getCifraConPuntos(document.totals.total) + "\n\n"
                            + "Debiera abonar al menos   $ " + Util.getCifraConPuntos(document.totals.total.longValue() - totals.saldoCredito), 400, 190);
                else
                    UtilI.showTextDialog(this, false, "Cr\u00e9dito sobrepasado",
                            "El cliente " + client.name + "\n"
                            + "no tiene saldo de cr\u00e9dito.\n\n"
                            + "Debe cancelar la factura en su totalidad", 400, 190);
            }

            readBottleQuantities();
        }
        else if (currentStep == 2)
        {
            // The receiver RUT is normalised before it is read below.
            campoRut.setText(Util.formatRut(campoRut.getText()));

            document.datosCliente.direccion = campoDireccion.getText();
            document.deliveryAddress = campoDireccionDespacho.getText();
            document.transporte.giro = campoGiro.getText();

            // With a selected dispatch address, the free text must equal "calle, ciudad"
            // (case-insensitive) from either the selection fields or the stored transport data.
            // Otherwise the user must select it again.
            if (checkBox2.isSelected())
            {
                if ((campoCalle.getText() + ", " + campoCiudad.getText()).equalsIgnoreCase(document.deliveryAddress))
                    document.transporte.usarDireccionSeleccionada();
                else
                if (!(document.transporte.calle + ", " + document.transporte.ciudad).equalsIgnoreCase(document.deliveryAddress))
                {
                    UtilI.showTextDialog(this, true,
                            "Por favor, vuelva a seleccionar la direcci\u00f3n de despacho,\n"
                            + "pues el documento original s\u00f3lo la ten\u00eda escrita como texto libre.");
                    return;
                }
            }

            document.referencia = referenceField.getText();
            document.numeroInterno = campoNumero.getText();
            document.purchaseOrder = campoOrdenCompra.getText();
            // Validation order: a purchase order that filters down to nothing is invalid. Some
            // orders require a date, a date requires an order, and credit sales depend on the
            // client's rule: 1 is mandatory, 2 asks for confirmation.
            if (document.purchaseOrder.length() > 0 && Util.formatear(document.purchaseOrder).length() == 0)
            {
                UtilI.showMessage((Window) this, "Indique una Orden de Compra v\u00e1lida");
                campoOrdenCompra.requestFocus();
                return;
            } else
            if (InvoiceHelper.requiereFechaOrden(document.purchaseOrder) && document.fechaOrdenCompra == null)
            {
                UtilI.showMessage((Window) this, "Indique Fecha de la Orden de Compra");
                return;
            } else
            if (document.fechaOrdenCompra != null && document.purchaseOrder.length() == 0)
            {
                UtilI.showMessage((Window) this, "Si indica fecha de la Orden de Compra, favor indique la Orden de Compra");
                campoOrdenCompra.requestFocus();
                return;
            }
            else
            if (document.purchaseOrder.length() == 0
                    && creditRadio.isSelected())
            {
                if (client.exigeOrdenCompra == 1)
                {
                    UtilI.showMessage((Window) this, "Indique ORDEN de COMPRA (para este cliente es obligatorio)");
                    campoOrdenCompra.requestFocus();
                    return;
                }
                else
                if (client.exigeOrdenCompra == 2
                        && !UtilI.confirm(this, "No ha indicado ORDEN de COMPRA. Est\u00e1 seguro de no indicarla?"))
                {
                    campoOrdenCompra.requestFocus();
                    return;
                }
            }
            // Snapshots are taken only after the purchase order has passed validation.
            document.ordenCompraOriginal = document.purchaseOrder;
            document.fechaOrdenCompraOriginal = document.fechaOrdenCompra;

            document.transporte.razonSocial = campoRazon.getText();
            document.transporte.contacto = clientField.getText();
            document.transporte.patente = campoPatente.getText();
            // Reset first so that a blank field clears any previous package count.
            document.transporte.bultos = 0;
            if (amountField.getText().length() != 0)
            {
                if (!reutil.Validador.esInt(amountField.getText(), 1))
                {
                    UtilI.showMessage((Window) this, "Indique un correcto N\u00b0 de BULTOS");
                    return;
                }
                document.transporte.bultos = UtilI.getInt(amountField);
            }
            document.lugarDespacho = campoLugarDespacho.getText();
            document.chofer = campoChofer.getText();
            // Stored before validation. An empty receiver RUT is allowed.
            document.rutRecibidor = campoRut.getText();
            if (campoRut.getText().length() != 0 && !reutil.Validador.esRut(campoRut.getText()))
            {
                UtilI.showWarning((Window) this, "El RUT indicado del recibidor es incorrecto. Rev\u00edselo por favor.");
                campoRut.requestFocus();
                return;
            }

            // Applies the shortage override accepted in step 1.
            if (contadorNotas == 1 && locked)
            {
                try
                {
                    actualizadorStock.setAutoAllocate(true);
                } catch (Exception e) { UtilI.showError(this, e); return; }
                refreshItems();
            }

            for (int i = 0; i < document.lines.size(); i++)
            {
                facturacion.ent.DocumentLine dl = (facturacion.ent.DocumentLine) document.lines.get(i);
                // Only the first component decides whether a line is staff clothing. Its
                // description falls back to the fixed text when no staff id is found.
                if (dl.componentes.size() > 0 && ((facturacion.ent.Detalle) dl.componentes.get(0)).tipo
                        == facturacion.ent.DocumentTypes.ROPA_PERSONAL)
                {
                    facturacion.ent.Detalle detalle = (facturacion.ent.Detalle) dl.componentes.get(0);
                    try
                    {
                        detalle.idPersonal = facturacion.app.AppContext.DataAccess.idPersonal(facturacion.app.AppContext.Session,
                                detalle.codigo, detalle.tipo);
                        detalle.descripcion = "Ropa de Personal";
                        if (detalle.idPersonal > 0) detalle.descripcion = facturacion.app.AppContext.DataAccess.nombrePersonal(facturacion.app.AppContext.Session, detalle.idPersonal);
                    }
                    catch (Exception e) { UtilI.showError(this, e); return; }
                }
            }
            try { InvoiceHelper.cargarClienteOriginal(document.datosClienteOriginal, clienteOriginal); }
            catch (Exception e) { UtilI.showError(this, e); return; }
            // Existing type-801 references are removed first so that repeated passes through this
            // step do not accumulate them.
            facturacion.ent.Anulacion.quitarTipo(document.referenciasDocumento, 801);

            // The purchase-order reference is added only for orders of 1 to 18 characters with a
            // date. It is inserted at index 0 so that it comes first.
            if (document.purchaseOrder.length() > 0 && document.purchaseOrder.length() <= 18 && document.fechaOrdenCompra != null)
            {
                facturacion.ent.Anulacion anulacion = new facturacion.ent.Anulacion();
                anulacion.fecha = document.fechaOrdenCompra;
                anulacion.folio = document.purchaseOrder;
                anulacion.tipoReferencia = "" + facturacion.ent.DocumentTypes.ORDEN_COMPRA;
                anulacion.idDocumento = document.id;
                anulacion.tipoDocumento = document.tipo;
                document.referenciasDocumento.insertElementAt(anulacion, 0);
            }

            detailsPanel.setGuia(document);
            documentChecker.setGuide(document);

            // In an electronic session, an electronic guide must fit on a single printed page.
            if (facturacion.app.AppContext.electronicInvoicing
                    && facturacion.ent.DocumentTypes.esElectronico(document.tipo)
                    && !documentChecker.cabeEnUnaPagina())
            {
                UtilI.showMessage((Window) this, "El documento electr\u00f3nico no puede ocupar m\u00e1s de una p\u00e1gina. Por favor incluya menos detalles.");
                return;
            }

            // The next folio is suggested only when no operation is in progress.
            if (!busy)
            {
                long r;
                try { r = facturacion.app.AppContext.DataAccess.siguienteFolio(facturacion.app.AppContext.Session, document.tipo, document.local); }
                catch (Exception e) { UtilI.showError(this, e); return; }
                campoFolioGuia.setText("" + r);
            }
        }
        else if (currentStep == 3)
        {
            // checkStock returning true keeps the dialog on this step.
            if (contadorNotas == 1 && checkStock()) return;

            // With automatic online folios the number is assigned on save, so the instructions
            // have two steps instead of three.
            if (facturacion.app.AppContext.isSiiOnline && facturacion.ent.DocumentTypes.folioAutomatico(facturacion.app.AppContext.Session, document.tipo))
            {
                lDocumentDispatchGuide1.setText("N\u00daMERO de la Gu\u00eda de Despacho.");
                lDocumentDispatchGuide2.setText("PASO 1: GUARDAR");
                lDocumentDispatchGuide3.setText("PASO 2: IMPRIMIR");
            }
            else
            {
                lDocumentDispatchGuide1.setText("PASO 1: Ingresar el N\u00daMERO de la Gu\u00eda.");
                lDocumentDispatchGuide2.setText("PASO 2: GUARDAR");
                lDocumentDispatchGuide3.setText("PASO 3: IMPRIMIR");
            }
        }
        else
        {
            // Past the last step, the dialog is reset instead of advanced. An unprinted guide
            // needs confirmation first.
            if (!printed && !UtilI.confirm(this, "No ha impreso, desea a\u00fan as\u00ed terminar?"))
                return;
            resetInvoice();
            return;
        }

        currentStep++;
        refreshControls();
        // When entering step 3 without moving stock, a refresh runs right away. When moving stock,
        // it runs only if the user lacks permission 530 and no allocations are pending.
        if (currentStep == 3)
        {
            if (contadorNotas == 0)
                refresh();
            else
            if (!reutil.Permiso.ok(530)
                    && actualizadorStock.getPendientes().size() == 0)
            {
                refresh();
            }
        }

        if (currentStep == 1 && detailPanel.isVisible()) campoCliente.requestFocus();
    }

    private Client clientRef = new Client();

    private Sucursal subjectRegister = new Sucursal();

    /**
     * The document being edited. Every handler reads or writes it directly.
     */
    DispatchGuide targetInvoice;

    private DispatchSheet drawingPanel;

    private Settings2 configSnapshot;

    private Order detailTemp = null;

    private Balance totalsSnap = new Balance();

    public PriceAuthDialog popupRef = null;

    public CreditShortageDialog sharedProgress = null;

    private SiiSendMonitor sendOverlay = null;

    private PdfDocumentTask batchWorker = null;

    private boolean gridLocked = false;

    private JButton receptionGuideButton;

    private JButton branchButton;

    private JButton deliveryPlaceButton;

    private JButton addressButton;

    private JButton clientAddressButton;

    private JButton receiverButton;

    private ButtonGroup optionGroup;

    private ButtonGroup choiceGroup;

    private ButtonGroup modeGroup;

    private JButton saveButton;

    private JButton printCheckButton;

    private JButton printButton;

    private JButton dueDateButton;

    private JButton dueDateAltButton;

    private JButton addReferenceButton;

    private JButton clearReferencesButton;

    private JButton contactButton;

    private JCheckBox dispatchCheck;

    private JTextField productCodeField;


    private void addReceptionGuide(ActionEvent evtActionReportes) {
        ReceptionGuideDialog dialogRecepcion = new ReceptionGuideDialog(this, true);
        // A guide id of -1 from the dialog ends the method without changes.
        if (dialogRecepcion.getGuideId() == -1) {
            return;
        }
        int codigoRecepcion = dialogRecepcion.getGuideType();
        int numeroRecepcion = dialogRecepcion.getGuideNumber();
        ReceptionGuide recepcionCargada = null;
        try {
            recepcionCargada = AppContext.DataAccess.getReceptionGuide(AppContext.Session, numeroRecepcion, codigoRecepcion);
        } catch (Exception excRecepcion) {
            UtilI.showError(this, excRecepcion);
            return;
        }
        // A reception guide of a different client is rejected before any line is built.
        if (recepcionCargada.clientCode != targetInvoice.clientCode) {
            UtilI.showWarning((Window) this, "La guía de recepción indicada (N°" + numeroRecepcion + ") corresponde a OTRO Cliente. No se puede agregar.");
            return;
        }
        // Only guides flagged as worked can be added.
        if (recepcionCargada.worked == 0) {
            UtilI.showWarning((Window) this, "La guía de recepción indicada NO ESTÁ marcada como TRABAJADA.");
            return;
        }
        boolean seAgregaronItems = false;
        // only the quantity still pending on each guide line is added
        for (int s = 0; s < recepcionCargada.lines.size(); s++) {
            GuideLine gdr = (GuideLine) recepcionCargada.lines.get(s);
            DocumentLine overlayHuérfano = new DocumentLine();
            // Pending quantity is the guide quantity minus what was delivered, e.g. 10 - 4 = 6.
            // Lines with zero or negative pending quantity are skipped and do not count as added.
            overlayHuérfano.quantity = gdr.quantity.subtract(gdr.deliveredQuantity);
            if (overlayHuérfano.quantity.compareTo(BigDecimal.ZERO) > 0) {
                seAgregaronItems = true;
                overlayHuérfano.productCode = gdr.productCode;
                Product2 productoOverlay = null;
                try {
                    productoOverlay = AppContext.CatalogService.getProduct(AppContext.Session, overlayHuérfano.productCode);
                } catch (Exception excProductoOverlay) {
                    UtilI.showError(this, excProductoOverlay);
                    // A failed product lookup ends the loop here. Lines added in earlier passes
                    // stay on the document, and the summary and controls are not refreshed.
                    return;
                }
                overlayHuérfano.productName = productoOverlay.name;
                overlayHuérfano.unit = productoOverlay.unit.name;
                overlayHuérfano.description = productoOverlay.description;

                // A price is looked up only for sale guides that are not reprocess returns, and
                // only when the guide is not staff clothing or the client is charged for it. Other
                // lines are added without any price lookup.
                if (targetInvoice.guideKind == DispatchGuide.KIND_SALE && (recepcionCargada.staffClothing == 0 || clientRef.chargesStaffClothing == 1) && recepcionCargada.reprocessReturn == 0) {
                    if (batchCheck.isSelected()) {
                        Informe batchParent = null;
                        try {
                            batchParent = AppContext.DataAccess.findLastPrice(AppContext.Session, clientRef.code, productoOverlay.code, targetInvoice.issueDate);
                        } catch (Exception excBatchLookup) {
                            UtilI.showError(this, excBatchLookup);
                            return;
                        }
                        // The last price comes from the first row: column 0 is the unit price and
                        // column 1 the discount. A String in column 1 leaves the discount
                        // unchanged.
                        if (batchParent.getRowCount() != 0) {
                            overlayHuérfano.unitPrice = (BigDecimal) batchParent.getValueAt(0, 0);
                            if (batchParent.getValueAt(0, 1) instanceof String) {
                            } else {
                                overlayHuérfano.discount = (BigDecimal) batchParent.getValueAt(0, 1);
                            }
                        }
                    }
                    // The price list is consulted only while the unit price is still zero, so a
                    // last price found above takes precedence. With no origin list, -1 is passed
                    // as the zone.
                    if (overlayHuérfano.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
                        int zonaHint = -1;
                        if (notaOrigen != null) {
                            zonaHint = notaOrigen.id;
                        }
                        Price precioOverlay = null;
                        try {
                            precioOverlay = AppContext.DataAccess.findPrice(AppContext.Session, DocumentTypes.Defaults.companyCode, targetInvoice.clientCode, productoOverlay.code, notaDestino.id, zonaHint, targetInvoice.issueDate, overlayHuérfano.quantity, checkBox5.isSelected());
                        } catch (Exception excPrecioOverlay) {
                            UtilI.showError(this, excPrecioOverlay);
                            return;
                        }
                        if (precioOverlay != null) {
                            overlayHuérfano.applyPrice(precioOverlay);
                        }
                    }
                }
                overlayHuérfano.taxes = new Impuesto(productoOverlay.taxes);
                Detalle infDetalle = new Detalle();
                infDetalle.guideNumber = recepcionCargada.number;
                infDetalle.guideType = recepcionCargada.documentType;
                infDetalle.itemNumber = gdr.itemNumber;
                // The reference keeps the full guide quantity, not the pending one. Example: a
                // guide line of 10 with 4 delivered adds a line of 6 that refers to a quantity of
                // 10.
                infDetalle.quantity = gdr.quantity;
                overlayHuérfano.guideReferences.add(infDetalle);
                targetInvoice.addLine(overlayHuérfano);
            }
        }
        // The default note is written only when the document total is still zero and the notes are
        // empty, so priced lines or existing notes keep the field untouched.
        if (targetInvoice.totals.total.compareTo(BigDecimal.ZERO) == 0 && targetInvoice.notes.length() == 0) {
            if (recepcionCargada.reprocessReturn == 1) {
                campoBusqueda.setText("Guía por traslado, no constituye venta. Lavado ropa devuelta a reproceso.");
            } else if (recepcionCargada.staffClothing == 1) {
                campoBusqueda.setText("Guía por traslado, no constituye venta. Lavado ropa de personal.");
            }
        }
        // The summary is refreshed even when nothing was added. The warning below then ends the
        // method before scrolling and the control refresh.
        refreshSummary();
        if (seAgregaronItems == false) {
            UtilI.showWarning((Window) this, "De la " + DocumentTypes.getName(recepcionCargada.documentType) + " N°" + recepcionCargada.number + " no hay nada que agregar.");
            return;
        }
        UtilI.scrollToEnd(itemScroll);
        if (recepcionCargada.hasReprocessQuantity() || recepcionCargada.hasDeliveredQuantity()) {
            UtilI.showMessage((Window) this, "Se ha agregado la guía pero note que había cantidad en reproceso o ya entregada por lo cual no se agregó todo.");
        }
        refreshControls();
    }



    private void selectPerson(ActionEvent evtActionReportes) {
        SeleccionSucursalDialog dialogSucursal = new SeleccionSucursalDialog(this, true, clientRef.code);
        if (dialogSucursal.obtenerSucursal() == null) {
            return;
        }
        Sucursal sucursalSel = dialogSucursal.obtenerSucursal();
        String dscrCiudad = "";
        try {
            dscrCiudad = AppContext.DataAccess.getCommuneName(AppContext.Session, sucursalSel.comunaCode);
        } catch (Exception excCiudad) {
            UtilI.showError(this, excCiudad);
            return;
        }
        campoDireccion.setText(sucursalSel.address + ", " + dscrCiudad);
    }

    private void selectCustomer(ActionEvent evtActionReportes) {
        SelectDeliveryPlaceDialog dialogReferencias = new SelectDeliveryPlaceDialog(this, true, clientRef.code);
        if (dialogReferencias.getResult() == null) {
            return;
        }
        DeliveryPlace lugarEntrega = (DeliveryPlace) dialogReferencias.getResult();

        String nombreComuna = "";
        try {
            nombreComuna = AppContext.DataAccess.getCommuneName(AppContext.Session, lugarEntrega.comunaCode);
        } catch (Exception excComuna) {
            UtilI.showError(this, excComuna);
            return;
        }
        campoDireccion.setText(lugarEntrega.address + ", " + nombreComuna);
    }

    private void selectDispatchGuide(ActionEvent evtActionReportes) {
        AddressSelectDialog dialogDirecciones = new AddressSelectDialog(this, true, clientRef.code);
        DeliveryPlace addrSel = (DeliveryPlace) dialogDirecciones.getSelectedAddress();
        if (addrSel == null) {
            return;
        }
        Comuna datosComuna = null;
        String nombreCiudad = "";
        try {
            datosComuna = AppContext.DataAccess.getComuna(AppContext.Session, addrSel.comunaCode);
            nombreCiudad = AppContext.DataAccess.getCityName(AppContext.Session, datosComuna.cityCode);
        } catch (Exception excConsultaDir) {
            UtilI.showError(this, excConsultaDir);
            return;
        }
        dispatchCheck.setSelected(true);
        campoDireccion.setText(addrSel.address + ", " + datosComuna.name);
        targetInvoice.dispatch.address = addrSel.address;
        targetInvoice.dispatch.comunaCode = addrSel.comunaCode;
        targetInvoice.dispatch.comunaName = datosComuna.name;
        targetInvoice.dispatch.cityName = nombreCiudad;
        // The address is marked to be saved when the dialog reports it as new or it carries the
        // new flag.
        if (dialogDirecciones.isNewAddress() || addrSel.isNew == 1) {
            targetInvoice.dispatch.saveAddress = 1;
        } else {
            targetInvoice.dispatch.saveAddress = 0;
        }
        refreshControls();
    }

    private void confirmReference(ActionEvent evtActionReportes) {
        dispatchCheck.setSelected(true);
        // Confirming a typed address drops any selected dispatch address and shows the street and
        // city fields instead.
        targetInvoice.dispatch.resetAddress();
        campoDireccion.setText(campoCalle.getText() + ", " + campoCiudad.getText());
        refreshControls();
    }

    private void onCheckChanged(ItemEvent evtItemStateChange) {
        updateDispatchFlag();
        refreshControls();
    }

    private void selectReceiver(ActionEvent evtActionReportes) {
        EmployeeSelectDialog dialogRetiro = new EmployeeSelectDialog(this, true);
        if (dialogRetiro.getSelectedEmployee() == null) {
            return;
        }
        Employee quienRetira = dialogRetiro.getSelectedEmployee();
        targetInvoice.dispatch.setReceiver(quienRetira);
        campoCliente.setText(quienRetira.name);
        refreshControls();
    }

    private void clearReceiver(ActionEvent evtActionReportes) {
        targetInvoice.dispatch.clearReceiver();
        campoCliente.setText("");
        refreshControls();
    }

    private void clearVendor(ActionEvent evtActionReportes) {
        // Vehicle id 0 and an empty transport name mark the document as having no vehicle.
        targetInvoice.vehicleId = 0;
        targetInvoice.dispatch.transportName = "";
        campoRazon.setText("");
        refreshControls();
    }

    private void selectVendor(ActionEvent evtActionReportes) {
        VehicleSelectDialogSimple dialogTransporte = new VehicleSelectDialogSimple(this, true);
        if (dialogTransporte.getSelectedVehicle() == null) {
            return;
        }
        Vehicle2 datosTransporte = (Vehicle2) dialogTransporte.getSelectedVehicle();
        targetInvoice.vehicleId = datosTransporte.id;
        targetInvoice.dispatch.transportName = datosTransporte.name;
        campoRazon.setText(datosTransporte + "");
        refreshControls();
    }

    private void saveDocument(ActionEvent evtActionReportes) {
        try {
            AppContext.DataAccess.saveDocument(AppContext.Session, targetInvoice);
        } catch (Exception excSave) {
            UtilI.showError(this, excSave);
            return;
        }
        // The save has already succeeded at this point. The progress bar is shown and controls
        // refreshed before the worker thread starts, so the controls see the new worker.
        progressBar2.setVisible(true);
        progressBar2.setIndeterminate(true);
        batchWorker = new PdfDocumentTask(targetInvoice.getId(), progressBar2);
        refreshControls();
        new Thread(batchWorker).start();
    }

    private void confirmClose(WindowEvent evtWindowClosing) {
        // A confirmed document under electronic invoicing asks before closing unprinted and
        // cancels any pending send. An unconfirmed document asks only when it has lines. Otherwise
        // the dialog closes directly.
        if (confirmed) {
            if (AppContext.electronicInvoicing) {
                if (printed == false) {
                    if (UtilI.confirm(this, "No ha IMPRESO, desea aún así terminar?") == false) {
                        return;
                    }
                }
                if (sendOverlay != null) {
                    sendOverlay.cancel();
                }
            }
        } else if (targetInvoice.lines.size() > 0) {
            if (UtilI.confirm(this, "Está seguro de salir sin guardar?") == false) {
                return;
            }
        }
        setVisible(false);
        dispose();
    }

    private void refreshView(ActionEvent evtActionReportes) {
        checkPrintable();
    }

    private void printDocument(ActionEvent evtActionReportes) {
        // With direct printing, an electronic document is exported to PDF at once. Otherwise
        // electronic invoicing needs a worker whose status is SENT. Non-electronic documents fall
        // through with no action.
        if (AppContext.isDirectPrinting && DocumentTypes.isElectronic(targetInvoice.documentType) == true) {
            try {
                InvoiceHelper.exportDocumentPdf(this, targetInvoice.getId(), true, false);
            } catch (Exception excPrintNormal) {
                UtilI.showError(this, excPrintNormal);
            }
            return;
        } else if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(targetInvoice.documentType) == true) {
            if (batchWorker == null) {
                UtilI.showMessage((Window) this, "Favor mandar documento al SII, use botón de más arriba");
                return;
            }
            if (batchWorker.getStatus() != SendStatus.SENT) {
                UtilI.showWarning((Window) this, "Aún no se ha enviado archivo u ocurrió un error.");
                return;
            }
            Archivo funcSii = null;
            try {
                funcSii = AppContext.DataAccess.loadElectronicDocument(AppContext.Session, targetInvoice.getId());
            } catch (Exception excCargaDte) {
                UtilI.showError(this, excCargaDte);
                return;
            }
            // The temporary PDF is named after the document type and folio, e.g. folio 1234 gives
            // "<type name>_1234.pdf" in the temp directory.
            String archivoTemporal = Util.getTempDir() + File.separator + DocumentTypes.getName(targetInvoice.documentType) + "_" + targetInvoice.folio + ".pdf";
            try {
                funcSii.savePdf(new File(archivoTemporal));
            } catch (Exception excAbrirPdf) {
                UtilI.showError(this, excAbrirPdf);
                return;
            }
            // The path is passed wrapped in double quotes.
            new PdfViewer(this, false, "\"" + archivoTemporal + "\"");
            return;
        }
        return;
    }

    private void repositionWindows(ComponentEvent evtComponentResized) {
        if (popupRef != null) {
            try {
                // Popups follow the dialog at an offset of 8 left and 22 down. Positioning errors
                // are ignored, so resizing never fails because of a popup.
                popupRef.setLocation(this.getX() - 8, this.getY() + 22);
            } catch (Exception excPopupPos) {
            }
        }
        if (sharedProgress != null) {
            try {
                sharedProgress.setLocation(this.getX() - 8, this.getY() + 22);
            } catch (Exception excProgressPos) {
            }
        }
    }

    private void onHelpKey(KeyEvent e) {
        // Only F1 opens the note text chooser.
        if (e.getKeyCode() != KeyEvent.VK_F1) {
            return;
        }
        CommentChooser dialogTexts = new CommentChooser(this, true);
        if (dialogTexts.getSelected() == null) {
            return;
        }
        DescriptionTemplate glosaSeleccionada = (DescriptionTemplate) dialogTexts.getSelected();
        campoBusqueda.setText(glosaSeleccionada.text);
        campoBusqueda.requestFocus();
    }

    private void selectReference(ActionEvent evtActionReportes) {
        VObtFecha dialogCalendario = new VObtFecha(this, true, targetInvoice.dueDate);
        if (dialogCalendario.getSelectedDate() == null) {
            return;
        }
        targetInvoice.dueDate = dialogCalendario.getSelectedDate();
        campoCuotas.setText(targetInvoice.dueDate + "");
        refreshControls();
    }

    /**
     * The alternate button opens the same due date picker.
     */
    private void selectReferenceAlt(ActionEvent evtActionReportes) {
        selectReference(null);
    }

    private void clearReference(ActionEvent evtActionReportes) {
        targetInvoice.dueDate = null;
        campoCuotas.setText("");
        refreshControls();
    }

    private void onTogglePanelClick(MouseEvent evtMouseClicked) {
        if (evtMouseClicked.getClickCount() != 2) {
            return;
        }
        // Toggling the panel needs a double click and permission 713.
        if (Permiso.hasPermission(713) == false) {
            return;
        }
        panel22.setVisible(!panel22.isVisible());
    }

    private void onLayoutDoubleClick(MouseEvent evtMouseClicked) {
        if (evtMouseClicked.getClickCount() != 2) {
            return;
        }
        toggleTableLayout();
    }

    private void addLine(ActionEvent evtActionReportes) {
        ReferenceDocumentDialog dialogReferencia = new ReferenceDocumentDialog(this, true);
        if (dialogReferencia.getSelectedReference() == null) {
            return;
        }
        Anulacion nuevaReferencia = dialogReferencia.getSelectedReference();
        targetInvoice.references.add(nuevaReferencia);
        refreshGuideSummary();
        refreshControls();
    }

    private void removeLines(ActionEvent evtActionReportes) {
        // only numeric reference codes other than 803 are kept
        for (int p = 0; p < targetInvoice.references.size(); p++) {
            Anulacion instReferencia = (Anulacion) targetInvoice.references.get(p);
            if (Validador.isNumeric(instReferencia.code)) {
                if (instReferencia.code.equals("803")) {
                } else {
                    continue;
                }
            }
            // Removing shifts the next reference into index p, so p is stepped back to check that
            // reference too.
            targetInvoice.references.removeElementAt(p);
            p--;
        }
        guidesField.setText("");
        refreshControls();
    }

    private void showConnectionWarning(MouseEvent evtMouseClicked) {
        UtilI.showTextDialog(this, false, "Se interrumpió la conexión al mandar a guardar.\n\nEl documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\nPuede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardará dos veces.");
    }

    private void updateItemTooltip(MouseEvent evtMouseMoved) {
        // The tooltip is shown only over the item and description columns, matched by header name
        // without regard to case.
        int entrada = itemTable.rowAtPoint(evtMouseMoved.getPoint());
        int hayEntrada = itemTable.columnAtPoint(evtMouseMoved.getPoint());
        if (itemTable.getColumnName(hayEntrada).equalsIgnoreCase("ítem") || itemTable.getColumnName(hayEntrada).equalsIgnoreCase("descripción")) {
            DocumentLine venta = (DocumentLine) targetInvoice.getLines().get(entrada);
            String leyenda = Util.wrapText(venta.description, true);
            itemTable.setToolTipText(Util.toDisplayText("<html>" + leyenda + "</html>"));
        } else {
            itemTable.setToolTipText(null);
        }
    }

    private void searchProduct(ActionEvent evtActionReportes) {
        ContactSelectDialog dialogProductos = new ContactSelectDialog(this, true, targetInvoice.clientCode);
        if (dialogProductos.getResult() == null) {
            return;
        }
        Contact datosProducto = (Contact) dialogProductos.getResult();
        referenceField.setText(datosProducto.name);
    }

    private void refreshGuideSummary() {
        String resumenGuias = DocumentTypes.describeReferences(targetInvoice.references);
        guidesField.setText(resumenGuias);
    }

    // grows the tabs over the hidden header panel, or shrinks them back below it
    private void toggleTableLayout() {
        if (gridLocked == false) {
            int posicionX = pestanias.getX();
            int posicionY = pestanias.getY();
            int anchoActual = pestanias.getWidth();
            int alturaActual = pestanias.getHeight();
            int posicionInicial = panel33.getY();
            // gridLocked records which layout is active, so each double click switches to the
            // other one.
            gridLocked = true;
            panel33.setVisible(false);
            contentPanel2.remove(pestanias);
            // The new height adds the gap between the tabs' top and the header's top, so the
            // bottom edge stays put. Example: tabs at y 200 with height 300 and the header at y
            // 120 are placed at y 120 with height 380, and the bottom stays at 500.
            contentPanel2.add(pestanias, new org.netbeans.lib.awtextra.AbsoluteConstraints(posicionX, posicionInicial, anchoActual, alturaActual + (posicionY - posicionInicial)));
        } else {
            int posicionX = pestanias.getX();
            int posicionY = pestanias.getY();
            // This is the reverse of the branch above: the tabs move down by the header height
            // plus 5 and shrink by the same amount. Example: tabs at y 120 with height 380 and a
            // header 75 high are placed at y 200 with height 300, and the bottom stays at 500.
            int posicionInicial = pestanias.getY() + panel33.getHeight() + 5;
            int anchoActual = pestanias.getWidth();
            int alturaActual = pestanias.getHeight();
            gridLocked = false;
            panel33.setVisible(true);
            contentPanel2.remove(pestanias);
            contentPanel2.add(pestanias, new org.netbeans.lib.awtextra.AbsoluteConstraints(posicionX, posicionInicial, anchoActual, alturaActual + (posicionY - posicionInicial)));
        }
    }

    private void updateDispatchFlag() {
        if (dispatchCheck.isSelected()) {
            targetInvoice.dispatch.enabled = 1;
            // Both states reset the dispatch address. Checking shows the typed street and city,
            // and unchecking clears the shown address.
            targetInvoice.dispatch.resetAddress();
            campoDireccion.setText(campoCalle.getText() + ", " + campoCiudad.getText());
        } else {
            targetInvoice.dispatch.enabled = 0;
            targetInvoice.dispatch.resetAddress();
            campoDireccion.setText("");
        }
        refreshControls();
    }

    private void addItemFromProduct(Product2 datosProducto, BigDecimal cantidadEntrada) {
        DocumentLine detalle = new DocumentLine();
        detalle.quantity = cantidadEntrada;
        detalle.productCode = datosProducto.code;
        detalle.alternateCode = datosProducto.alternateCode;
        detalle.productName = datosProducto.name;
        detalle.unit = datosProducto.unit.name;
        detalle.description = datosProducto.description;
        if (batchCheck.isSelected()) {
            Informe infoLote = null;
            try {
                infoLote = AppContext.DataAccess.findLastPrice(AppContext.Session, clientRef.code, datosProducto.code, targetInvoice.issueDate);
            } catch (Exception excLookup) {
                UtilI.showError(this, excLookup);
                return;
            }
            if (infoLote.getRowCount() != 0) {
                detalle.unitPrice = (BigDecimal) infoLote.getValueAt(0, 0);
                if ((infoLote.getValueAt(0, 1) instanceof String)) {
                } else {
                    detalle.discount = (BigDecimal) infoLote.getValueAt(0, 1);
                }
            }
        }
        // The price list is used only when no nonzero last price was found. With no origin list,
        // -1 is passed as the list id.
        if (detalle.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
            int idLista = -1;
            if (notaOrigen != null) {
                idLista = notaOrigen.id;
            }
            Price precioEncontrado = null;
            try {
                precioEncontrado = AppContext.DataAccess.findPrice(AppContext.Session, DocumentTypes.Defaults.companyCode, targetInvoice.clientCode, datosProducto.code, notaDestino.id, idLista, targetInvoice.issueDate, detalle.quantity, checkBox5.isSelected());
            } catch (Exception excPrecio) {
                UtilI.showError(this, excPrecio);
                return;
            }
            detalle.applyPrice(precioEncontrado);
        }
        // Missing taxes are fetched for the issuer and stored back on the product object, so later
        // calls with the same object skip the lookup.
        if (datosProducto.taxes.isEmpty()) {
            try {
                datosProducto.taxes = AppContext.CatalogService.getProductTaxes(AppContext.Session, datosProducto.code, targetInvoice.issuerCode);
            } catch (Exception excTaxCat) {
                UtilI.showError(this, excTaxCat);
                return;
            }
        }
        detalle.taxes = new Impuesto(datosProducto.taxes);
        ProductLineDialog dialogoDetalle = new ProductLineDialog(this, true, detalle, targetInvoice, editMode);
        // A null line means the line dialog was cancelled, and nothing is added.
        if (dialogoDetalle.getLine() == null) {
            return;
        }
        DocumentLine detalleAgregado = (DocumentLine) dialogoDetalle.getLine();
        targetInvoice.addLine(detalleAgregado);
        refreshSummary();
        UtilI.scrollToEnd(itemScroll);
        refreshControls();
        // Focus returns to the product code field when the detail panel is shown, so entry can
        // continue with the next item.
        if (detailPanel.isVisible()) {
            productCodeField.requestFocus();
        } else {
            acceptButton.requestFocus();
        }
    }

    private void addItemFromDescription(String detalleTexto, BigDecimal cantidadEntrada) {
        DocumentLine detalle = new DocumentLine();
        detalle.quantity = cantidadEntrada;
        if (detalleTexto != null) {
            detalle.description = detalleTexto;
        }
        ProductLineDialog dialogoDetalle = new ProductLineDialog(this, true, detalle, targetInvoice, editMode);
        if (dialogoDetalle.getLine() == null) {
            return;
        }
        DocumentLine detalleAgregado = (DocumentLine) dialogoDetalle.getLine();
        targetInvoice.addLine(detalleAgregado);
        refreshSummary();
        UtilI.scrollToEnd(itemScroll);
        refreshControls();
        if (detailPanel.isVisible()) {
            productCodeField.requestFocus();
        } else {
            botonRefrescar.requestFocus();
        }
    }

    // shows the credit limit, in red when the document total exceeds it
    private void refreshTotal() {
        textField46.setText(Util.getCifraConPuntos(totalsSnap.creditLimit));
        // The total is truncated to a whole number before the comparison. Example: with a limit of
        // 1000, a total of 1000.90 compares as 1000 and stays black. Only a total above the limit
        // turns red.
        if (targetInvoice.totals.total.longValue() > totalsSnap.creditLimit) {
            textField46.setForeground(Color.RED);
        } else {
            textField46.setForeground(Color.BLACK);
        }
    }
}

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

/**
 * Clase que maneja la facturación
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
		UtilI.configureWindow((Window) this);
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
		UtilI.configureWindow((Window) this);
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

	private int contadorNotas = 0;

	private int cantidadItems = 0;

	private GuiaPrinter detailsPanel;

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
		UtilI.markComponent(panel28, "feReal");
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
			config = AppContext.DataAccess.loadConfig(AppContext.Session, DocumentTypes.defaults.id);
			// These write static fields of DocumentTypes, so the loaded config also reaches code
			// that reads them outside this dialog.
			DocumentTypes.defaultType = config.defaultDocType;
			DocumentTypes.defaults.taxMode = config.taxMode;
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

		detailsPanel = new GuiaPrinter(this, panel45, config);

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
		UtilI.arrangeRows(panelMasDatos, panel42);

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
		menuItem8.setEnabled(selectedRow != -1 && selectedRow < document.details.size() - 1);
		menuItem3.setEnabled(document.details.size() > 0);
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

		campoFolioGuia.setEditable(!confirmed && (!AppContext.electronicInvoicing || !DocumentTypes.isDocumentTypeLocked(AppContext.Session, document.docType)));
		botonSubir.setVisible(confirmed && (!AppContext.electronicInvoicing || !DocumentTypes.isDocumentTypeLocked(AppContext.Session, document.docType)));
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
		document.sellerCode = DocumentTypes.defaults.id;
		customerNameField.setText(DocumentTypes.defaults.label);
		clienteOriginal = DocumentTypes.defaults;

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

}

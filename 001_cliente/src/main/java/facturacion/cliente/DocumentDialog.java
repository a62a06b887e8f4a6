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
import reutil.Informe;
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
import reutil.Informe;
import java.awt.FlowLayout;
import javax.swing.JOptionPane;
import facturacion.ent.Branch;
import facturacion.ent.Cliente;
import facturacion.ent.GuiaDespacho;
import facturacion.ent.ItemRef;
import reutil.UtilFechas;
import reutil.VObtFecha;
import java.awt.image.BufferedImage;
import java.rmi.RemoteException;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import facturacion.ent.Invoice;
import facturacion.ent.Summary;
import facturacion.ent.ValeEntrada;
import facturacion.ent.VoucherDetail;

/**
 * Clase que maneja la facturación
 *
 * Multi-step dialog for building a dispatch guide. avanzarPaso validates the current step and
 * advances only when every check passes; any early return leaves the dialog on the same step.
 *
 * Edits a single document held in document. Handlers change that document and then call
 * refreshControls so the buttons match its state.
 *
 * Guía de Despacho
 *
 * GuideDialog
 * Diálogo de boletas, facturas, guias de despacho, etc.
 *
 * Dialog for building a dispatch guide in steps: loading the client, its notes and price list,
 * editing lines, and showing totals.
 *
 * Dialog that builds one dispatch guide in the document field and saves it, either as an
 * electronic document with a number assigned on save, or as a manual one carrying the printed
 * number typed by the user. It also records bottle and dispenser movements and can load or reissue
 * an earlier guide.
 *
 * Dialog for editing a dispatch guide: its lines, prices, references, header and footer texts, and
 * the step-by-step save and print.
 */
public class DocumentDialog extends JDialog implements ActionListener, ComponentListener, ItemListener, KeyListener,
		MouseListener, MouseMotionListener, WindowListener {
	/**
	 * Index of the tab the wizard is on, 0 to 4, matching the order of the addTab calls in
	 * initComponents. refreshControls enables and selects only this tab, avanzarPaso increments it
	 * once a step's checks pass, goBack decrements it, and resetInvoice puts it back to 0.
	 */
	private int currentStep = 0;


	private boolean modified = false;

	/**
	 * Indica que el formulario no se puede modificar
	 */
	private boolean locked = false;

	/**
	 * Builds the dialog over a frame. If initialize fails, for example because the seller settings
	 * cannot be loaded, the dialog is disposed and never shown, so the caller gets back a window
	 * that is already disposed.
	 */
	public DocumentDialog(javax.swing.JFrame parent, boolean modal) {
		super(parent, modal);
		// initialize returns false only after it has shown the error; returning here skips
		// showWindow, so the user never sees a half-built form.
		if (!initialize()) {
			dispose();
			return;
		}
		// Shown only once every field, listener and the first blank document exist, because
		// showing calls into the form's state.
		UtilI.showWindow(this);
	}

	/**
	 * Batch form: filas is a Vector of Integer delivery ids, and each is loaded into its own guide
	 * by resetInvoice, which closes the dialog after the last one.
	 */
	public DocumentDialog(javax.swing.JDialog parent, boolean modal, Vector filas) {
		super(parent, modal);
		// Same failure path as the frame constructor: nothing is shown when initialize fails.
		if (!initialize()) {
			dispose();
			return;
		}
		// additionalItems is assigned after initialize, so the resetInvoice run inside initialize
		// still sees the empty default vector and builds a blank guide. The first queued delivery
		// is loaded on the next resetInvoice, which advances filaSeleccionada from -1 to 0.
		additionalItems = filas;
		UtilI.showWindow(this);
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

	/**
	 * Branch chosen as the guide's origin. resetInvoice sets it to DocumentTypes.defaultBranch and
	 * onSelectCustomer to the branch the user picks; step 2 of avanzarPaso copies it into
	 * document.sourceSnapshot.
	 */
	private Sucursal clienteOriginal = null;

	/**
	 * Partial price list, taken from the client balance in loadClient or chosen in selectRefA.
	 * Null means none, and every price lookup then passes -1 as its id.
	 */
	private PriceList notaOrigen = null;
	/**
	 * Global price list, taken from the client balance or chosen in selectRefB. Every price lookup
	 * reads notaDestino.id, so a client must have been loaded (or a list picked) before any line
	 * is priced.
	 */
	private PriceList notaDestino = null;

	/**
	 * Stock allocator for the guide's lines. Step 1 creates it when contadorNotas is 1, the stock
	 * tab edits it, and saveDocument sends copyUpdates() with the guide. resetInvoice puts it back
	 * to null.
	 */
	private StockAllocator actualizadorStock = null;

	/**
	 * 1 when this guide moves stock, 0 when it does not. It starts from cantidadItems and is set
	 * to 0 in step 0 when the user decides that an already invoiced sale should not move stock
	 * again.
	 */
	private int contadorNotas = 0;

	/**
	 * Stock mode configured for the seller (config.startStep). resetInvoice copies it back into
	 * contadorNotas for every new guide.
	 */
	private int cantidadItems = 0;


	/**
	 * Renders the electronic preview into panel43. It tells whether the guide fits on one page,
	 * which both step 2 and the electronic save require.
	 */
	private ElectronicPrinter documentChecker;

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


	/**
	 * Invoice or boleta that the guide refers to in the already invoiced modality.
	 * pickSourceDocument or selectReferenceBoleta set it; step 0 uses its type and number to look
	 * the document up, and step 1 checks the guide against its balance.
	 */
	private CreditNote currentPayment = null;

	/**
	 * Si la factura es en formato ticket
	 */
	private int documentKind = 0;

	/**
	 * Configuración del vendedor
	 */
	private Settings2 config;

	/**
	 * When true, step 2 keeps the number already in campoFolioGuia instead of asking the server
	 * for the next one. onReissueDocument sets it after deleting the old guide so that guide's
	 * number is reused; resetInvoice clears it.
	 */
	private boolean busy = false;

	/**
	 * Dispatch order saved through openParamsDialog. A manual save links it to the new guide's id;
	 * resetInvoice clears it.
	 */
	private Order currentItem = null;

	/**
	 * Client balance loaded by loadClient or loadHeaderInfo. Its creditBalance and creditMode
	 * drive the credit checks in step 1 and the red or black credit figure in refreshTotal.
	 */
	private Balance totals = new Balance();

	/**
	 * Non-modal credit situation window, opened by loadClient in CREDIT_MODE_WINDOW or by step 1
	 * in CREDIT_MODE_ALERT. resetInvoice hides and disposes it.
	 */
	private CreditSituationDialog detailDialog = null;

	/**
	 * Second threshold in the step 1 credit check: the wait worker starts only when the total
	 * exceeds both creditBalance and this value. loadClient resets it to 0.
	 */
	long idUltimo = 0;

	/**
	 * Set when a save fails with a RemoteException, and cleared on a successful save or when the
	 * server answers with a message starting with YA EXISTE.
	 */
	private boolean closing = false;

	/**
	 * Panel that covers contentPanel with a captured image while a background worker runs.
	 * showPreview creates and adds it; hidePreview removes it and sets it back to null.
	 */
	private PanelLogo contextoUsuario = null;

	public PriceAuthDialog priceAuthDialog = null;

	public CreditShortageDialog creditShortageDialog = null;

	/**
	 * Holds the same SiiSendMonitor as editorMonto and sendOverlay once an electronic guide is
	 * saved; resetInvoice cancels it before a new guide starts.
	 */
	private SiiSendMonitor sendMonitor = null;

	/**
	 * Ids de los documentos que se cargan uno a uno en el formulario
	 */
	private Vector additionalItems = new Vector<>();

	/**
	 * N° de la fila que está vigente de additionalItems
	 */
	private int filaSeleccionada = -1;


	private boolean bloqueado = false;

	/**
	 * Inicializa el formulario
	 */
	private boolean initialize() {

		// Every step below touches components, so initComponents must run first.
		initComponents();

		// The e-mail row is removed from the Más Datos box, not just hidden, so the BoxLayout
		// closes the gap it leaves.
		panelMasDatos.remove(filaEmail);

		// The Obs label and its field in the packages row are hidden; onReissueDocument still
		// writes into campoGiro and step 2 still reads it into document.transporte.giro.
		infoLabel60.setVisible(false);
		campoGiro.setVisible(false);
		// The card panel with the send progress is shown only with electronic invoicing, and
		// starts on the feReal card holding progressBar and infoLabel.
		panel28.setVisible(AppContext.electronicInvoicing);
		UtilI.showCard(panel28, "feReal");
		botonVistaPrevia.setVisible(false);
		panel18.setVisible(false);

		// The bottles and dispensers tab is taken out of pestanias. Its fields still exist, so
		// readBottleQuantities reads them and onReissueDocument fills them.
		pestanias.remove(panel16);

		// Inhabilita servicios electrónicos si no corresponde
		if (!AppContext.electronicInvoicing) {
			// Without electronic invoicing the send, cedible and PDF buttons never appear;
			// refreshControls can still make botonConsultar visible only for electronic types.
			botonConsultar.setVisible(false);
			botonVistaPrevia.setVisible(false);
			botonValidar.setVisible(false);
		}

		// Driver and vehicle names are filled only from selection dialogs, never typed.
		clientField.setEditable(false);
		campoRazon.setEditable(false);

		// The branch and delivery place shortcut buttons in the packages row, and the packing list
		// and reception guide buttons, start hidden.
		botonTipoCambio.setVisible(false);
		botonBajar.setVisible(false);

		botonCopiar.setVisible(false);
		actionButton38.setVisible(false);

		actionButton68.setVisible(false);

		// Carga la configuración del vendedor o usuario

		try {
			// Loads the settings of the seller or user for the default branch. Failure here makes
			// the whole dialog unusable, which is why the catch disposes it.
			config = AppContext.DataAccess.loadConfig(AppContext.Session, DocumentTypes.defaultBranch.id);
			// The guide type and tax mode go into static DocumentTypes fields, so the values are
			// shared with any other code reading DocumentTypes, and resetInvoice uses defaultType
			// for every new guide.
			DocumentTypes.defaultType = config.defaultGuideType;
			DocumentTypes.taxMode = config.taxMode;
			documentKind = config.defaultKind;
			// The U.P. check (client's last price first) starts from the configured default.
			batchCheck.setSelected(config.checkboxDefault == 1);
			// Both counters start from the configured stock mode; resetInvoice copies
			// cantidadItems back into contadorNotas for each guide.
			contadorNotas = cantidadItems = config.startStep;
		} catch (Exception ex) {
			// The dialog disposes itself and returns false, and the calling constructor then
			// returns without showing it.
			UtilI.showError(this, ex);
			dispose();
			return false;
		}

		// The net cost panel in the totals box is shown only with permission 713 and
		// config.dispatchFlag 1; onTogglePanelClick can toggle it later under the same permission.
		panel22.setVisible(Permiso.ok(713) && config.dispatchFlag == 1);

		// The product code entry below the lines table follows config.guidesFlag; when shown, many
		// handlers put the focus back into campoCliente.
		detailPanel.setVisible(config.guidesFlag == 1);

		// Selection changes in the stock update table and in the lines table are handled by
		// separate listener classes constructed with this dialog.
		table3.getSelectionModel().addListSelectionListener(new AccountSelectionListener2(this));

		itemTable.getSelectionModel().addListSelectionListener(new SelectionUpdateListener2(this));

		// DispatchSheet draws the paper guide preview in panel44 and prints paper guides; it
		// receives the settings to lay them out.
		detailsPanel = new DispatchSheet(this, panel44, config);

		documentChecker = new ElectronicPrinter(this, panel43, config.electronicConfig);

		// The invoice and boleta picker panel starts hidden; onFreeTextToggled shows it only while
		// the already invoiced modality is selected.
		panel30.setVisible(false);
		panelMasDatos.remove(filaFechaRecepcion);
		panelMasDatos.remove(filaRecibidor);
		panelMasDatos.remove(panel46);

		// With dispatch enabled, the driver and vehicle rows are removed from the Más Datos box.
		if (AppContext.dispatchEnabled) {
			panelMasDatos.remove(filaChofer);
			panelMasDatos.remove(panel48);
		}

		// The claim number row is kept only when guides are enabled.
		if (!AppContext.guidesEnabled)
			panelMasDatos.remove(filaSiniestro);

		if (!AppContext.ticketsEnabled)
			addRemainderButton.setVisible(false);

		// Centers the Más Datos box inside its tab after the removals above changed its contents.
		UtilI.centerPanel(panelMasDatos, panel42);

		// resetInvoice reads config, so it can only run after the settings load above succeeded.
		resetInvoice();

		// The guide type radio starts on electronic when that is the configured default type,
		// otherwise on paper.
		if (config.defaultGuideType == DocumentTypes.GUIA_ELECTRONICA)
			radioButton2.setSelected(true);
		else
			radioButton3.setSelected(true);

		return true;
	}

	/**
	 * Establece que controles están visibles o activos
	 */
	final void refreshControls() {
		// Quantity-based price weighting (checkBox5) can be changed only while the global list is
		// active and the partial list is absent or active; the same rule sets its value in
		// updateRefCheck.
		checkBox5.setEnabled(notaDestino != null && notaDestino.active == 1 && (notaOrigen == null || notaOrigen.active == 1));
		// The send button exists only for electronic types under electronic invoicing.
		botonConsultar.setVisible(AppContext.electronicInvoicing && DocumentTypes.isElectronic(document.documentType));

		// Sending is allowed only after saving and while progressBar2 is hidden, that is, while no
		// PDF task has been started by a previous send.
		botonConsultar.setEnabled(confirmed && !progressBar2.isVisible());
		// Back is allowed from step 1 on until the guide is saved.
		botonCancelar.setEnabled(currentStep >= 1 && !confirmed);
		// campoMonto holds the client's RUT (see loadClient), so these buttons work only once a
		// client is loaded.
		botonAgregar.setEnabled(campoMonto.getText().length() != 0);
		addProductButton.setEnabled(campoMonto.getText().length() != 0);
		actionButton71.setEnabled(campoMonto.getText().length() != 0);
		// Next works past step 1, or earlier once a client is loaded; at step 4 the block further
		// down overrides this.
		botonVerificar.setEnabled(currentStep > 1 || campoMonto.getText().length() != 0);
		// Cancel needs an unsaved guide and a client name in communeField.
		botonEliminar.setEnabled(!confirmed && communeField.getText().length() != 0);
		// The Listo! save button follows the same rule as Back.
		botonRefrescar.setEnabled(currentStep >= 1 && !confirmed);
		// Every tab is disabled, then only the current step's tab is enabled and selected, so the
		// user cannot jump between steps by clicking tabs.
		for (int i = 0; i <= 4; i++)
			tabbedPane.setEnabledAt(i, false);

		tabbedPane.setEnabledAt(currentStep, true);
		tabbedPane.setSelectedIndex(currentStep);

		// The dispatch order button appears only with tickets enabled and on steps 2 and 3.
		addRemainderButton.setVisible(AppContext.ticketsEnabled && (currentStep == 2 || currentStep == 3));
		actionButton55.setVisible(Permiso.ok(1361));

		// The position in lines of the selected row (the start text, when shown, takes the first row).
		int selectedRow = itemTable.getSelectedRow() == -1 ? -1 : document.lineIndexOf(itemTable.getSelectedRow());
		// Enabled only when a line other than the first is selected; menuItem8 below is enabled
		// only when a line other than the last is selected.
		menuAyuda.setEnabled(selectedRow > 0 && selectedRow < document.lines.size());
		menuItem8.setEnabled(selectedRow >= 0 && selectedRow < document.lines.size() - 1);
		// Multiplying prices by a factor needs at least one line.
		menuItem3.setEnabled(document.lines.size() > 0);
		// Each x button is enabled only while its field holds something: payment condition,
		// dispatch date, and further down the order date, references and transport.
		actionButton57.setEnabled(campoNumero.getText().length() != 0);
		actionButton61.setEnabled(dispatchField.getText().length() != 0);
		// The seller picker is enabled only in the sale to invoice modality.
		actionButton73.setEnabled(creditRadio.isSelected());
		// The delivery address picker and the = button work only while Despachamos A is ticked or
		// an address is shown.
		actionButton29.setEnabled(checkBox2.isSelected());
		actionButton58.setEnabled(campoDireccion.getText().length() > 0);
		actionButton56.setEnabled(document.itemCount > 1);
		actionButton66.setEnabled(document.extraCharge > 0);
		actionButton62.setEnabled(table3.getSelectedRow() != -1);
		actionButton51.setEnabled(table3.getSelectedRow() != -1);
		actionButton65.setEnabled(table3.getRowCount() != 0);
		actionButton59.setEnabled(document.pendingCount != 0);
		// The claim number field is editable when nothing was imported, or when the imported quote
		// or the first imported sales note has an empty code.
		campoLugarDespacho.setEditable(
				currentDetail == null && selectedItems.size() == 0 || currentDetail != null && currentDetail.code.length() == 0
						|| selectedItems.size() > 0 && ((NotaVenta) selectedItems.get(0)).code.length() == 0);
		actionButton60.setEnabled(document.purchaseOrderDate != null);
		// Once a quote or a sales note is loaded, the client search and new client buttons are
		// disabled, so the client cannot change under the imported lines.
		botonBuscarCliente.setEnabled(currentDetail == null && selectedItems.size() == 0);
		actionButton52.setEnabled(currentDetail == null && selectedItems.size() == 0);

		// Steps 0 to 3 show Siguiente. Step 4 shows OK while queued deliveries remain and TERMINAR
		// otherwise, and is enabled only after the guide is saved.
		if (currentStep < 4)
			botonVerificar.setText("Siguiente >");
		else {
			if (additionalItems.size() != 0)
				botonVerificar.setText("OK");
			else
				botonVerificar.setText("TERMINAR");

			botonVerificar.setEnabled(confirmed);
		}

		// The guide number is typed by hand only when the guide is not electronic or electronic
		// invoicing is off, and only until saved; electronic numbers come from the server on save.
		campoFolioGuia.setEditable(!confirmed && (!AppContext.electronicInvoicing || !DocumentTypes.isElectronic(document.documentType)));
		// Corregir..., which renumbers a saved manual guide, appears only after saving and only
		// for those guides.
		botonSubir.setVisible(confirmed && (!AppContext.electronicInvoicing || !DocumentTypes.isElectronic(document.documentType)));
		// Guardar works until the guide is saved, Imprimir only afterwards.
		botonImportar.setEnabled(!confirmed);
		botonRevertir.setEnabled(confirmed);
		// The cedible copy needs a saved electronic guide, electronic invoicing, and a modality
		// other than the transfer one.
		botonVistaPrevia.setEnabled(confirmed && DocumentTypes.isElectronic(document.documentType) && AppContext.electronicInvoicing && !cashRadio.isSelected());
		botonValidar.setEnabled(confirmed && DocumentTypes.isElectronic(document.documentType) && AppContext.electronicInvoicing);
		infoLabel.setVisible(confirmed && DocumentTypes.isElectronic(document.documentType) && AppContext.electronicInvoicing);
		botonCopiar.setEnabled(confirmed);
		actionButton63.setEnabled(notaOrigen != null);
		actionButton64.setEnabled(guidesField.getText().length() > 0);

		// Switching the stock allocator between manual and automatic needs permission 530 or 532.
		changeModeButton.setEnabled(Permiso.ok(530) || Permiso.ok(532));

		// The interrupted connection label, which explains how to retry, is shown only while
		// locked is set.
		etiquetaTotal.setVisible(locked);

		// locked overrides the enables above: back, next, cancel, save and the number field are
		// all switched off.
		if (locked) {
			botonCancelar.setEnabled(false);
			botonVerificar.setEnabled(false);
			botonEliminar.setEnabled(false);
			botonRefrescar.setEnabled(false);
			campoFolioGuia.setEditable(false);
		}

		// Permission checks come last so they override every enable set above. Some codes disable
		// a control when granted (7005, 7001, 7007, 7010, 7011, 7014), others when missing (792,
		// 2205, 530, 1363).
		if (Permiso.ok(7005))
			menuGuiaRehacer.setEnabled(false);

		// Without permission 792 both price list pickers, the clear button for the partial list
		// and the weighting check are disabled.
		if (!Permiso.ok(792)) {
			actionButton44.setEnabled(false);
			actionButton45.setEnabled(false);
			actionButton63.setEnabled(false);
			checkBox5.setEnabled(false);
		}

		if (!Permiso.ok(2205))
			actionButton43.setEnabled(false);

		// Without permission 530 the stock table cannot be edited: add, remove, remove all and
		// change quantity are all disabled.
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

		// With permission 7010 and the already invoiced modality, catalog and free lines cannot be
		// added by hand.
		if (Permiso.ok(7010) && radioButton6.isSelected()) {
			acceptButton.setEnabled(false);
			actionButton43.setEnabled(false);
		}

		// With permission 7011 the modality radios and every import option except reissue-free
		// ones are locked; resetInvoice also forces the already invoiced modality in that case.
		if (Permiso.ok(7011)) {
			creditRadio.setEnabled(false);
			cashRadio.setEnabled(false);
			menuCliente.setEnabled(false);
			menuItem7.setEnabled(false);
			menuFecha.setEnabled(false);
			menuGuiaRehacer.setEnabled(false);
		}

		// With permission 7014 the other-warehouse panel on the stock tab is hidden once shown.
		if (Permiso.ok(7014))
			if (panel23.isVisible())
				panel23.setVisible(false);

	}

	/**
	 * Reinicializa el formulario para hacer un nuevo documento
	 */
	private void resetInvoice() {

		// Wizard state is cleared first; the document itself is rebuilt further down.
		currentStep = 0;
		locked = false;
		currentDetail = null;
		selectedItems.clear();
		// A running PDF task is asked to stop and a running SII send monitor is cancelled, so a
		// previous guide's background work stops updating this dialog.
		if (refreshHelper != null)
			refreshHelper.requestStop();

		// Both progress bars are hidden; refreshControls uses progressBar2's visibility to decide
		// whether sending is allowed.
		progressBar2.setVisible(false);
		if (sendMonitor != null)
			sendMonitor.cancel();

		progressBar.setVisible(false);
		currentPayment = null;
		actualizadorStock = null;
		closing = false;
		detailField.setText("");
		extraReferenceField.setText("");
		busy = false;
		// Stock mode is restored from the configured value, undoing a NO_MOVER choice made for the
		// previous guide.
		contadorNotas = cantidadItems;

		Fecha date;
		BigDecimal decimal;
		// Date and exchange rate carry over from the previous document, so consecutive guides keep
		// the date the user picked. On the first call document is null and today is used, with
		// config.rate when config.rateDate is today and the catalog rate otherwise.
		if (document != null && document.date != null) {
			date = document.date;
			decimal = document.totals.rate;
		} else {
			date = new Fecha();
			if (config.rateDate != null && date.compareTo(config.rateDate) == 0)
				decimal = config.rate;
			else {
				try {
					decimal = AppContext.CatalogService.priceOf(AppContext.Session, date);
				} catch (Exception ex) {
					UtilI.showError(this, ex);
					return;
				}
			}
		}

		// A fresh guide with the default type, the carried date and rate, and status 1.
		document = new DispatchGuide();
		document.documentType = DocumentTypes.defaultType;
		document.date = date;
		document.totals.rate = decimal;
		document.status = 1;
		// Ticket mode starts each guide with one copy.
		if (config.ticketMode == 1)
			document.copies = 1;

		// fillHeaderFields reads the new document's number and date, so it must come after the
		// assignment above.
		fillHeaderFields();
		// The origin branch starts as the default branch, shown in the Sucursal field and kept in
		// clienteOriginal for the step 2 snapshot.
		document.branchId = DocumentTypes.defaultBranch.id;
		customerNameField.setText(DocumentTypes.defaultBranch.nombre);
		clienteOriginal = DocumentTypes.defaultBranch;

		// Changing the origin branch needs permission 3.
		actionButton70.setEnabled(Permiso.ok(3));

		document.itemCount = 1;
		confirmed = false;
		printed = false;
		// editMode 3 lets the Delete key remove lines in onDeleteKey, and is handed to the line
		// and text editors.
		editMode = 3;
		// Step 0 disables the modality and source pickers once it passes; they are re-enabled here
		// for the new guide.
		creditRadio.setEnabled(true);
		radioButton6.setEnabled(true);
		cashRadio.setEnabled(true);
		radioButton1.setEnabled(true);
		botonImprimir.setEnabled(true);
		botonCancelar2.setEnabled(true);
		// refreshControls runs before clearInputFields so the buttons already match the new
		// document; clearInputFields refreshes again after emptying the client.
		refreshControls();
		clearInputFields();
		checkBox1.setSelected(false);

		// Batch mode. Each reset moves filaSeleccionada to the next queued delivery id and loads
		// it; past the last one the dialog closes. With three ids, successive resets set the index
		// to 0, 1 and 2, and the fourth reset reaches 3 and closes.
		if (additionalItems.size() > 0) {
			filaSeleccionada++;
			if (filaSeleccionada > additionalItems.size() - 1) {
				setVisible(false);
				dispose();
				return;
			}

			// Queued deliveries use tax-inclusive prices, and the print without confirmation check
			// is shown and ticked only for the first delivery.
			applyTaxCheck.setSelected(true);
			checkBox4.setVisible(true);
			if (filaSeleccionada == 0)
				checkBox4.setSelected(true);

			// In batch mode the save button both saves and prints, through refreshUntilStable.
			botonImportar.setText("Guardar e Imprimir");
			Delivery delivery;
			try {
				// Ids are stored as Integer and widened to long for loadDelivery.
				delivery = AppContext.DataAccess.loadDelivery(AppContext.Session, (long) ((Integer) additionalItems.get(filaSeleccionada)).intValue());
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}

			document.observations = delivery.note;
			// loadClient chooses the branch marked despachoAqui; that choice is then dropped for
			// the delivery's own branch, and stays null (the client's main address) when the
			// delivery has none or its id is not among the client's branches.
			loadClient(delivery.clientId);
			clientData = null;

			if (delivery.branchId != 0)
				for (int i = 0; i < client.branches.size(); i++) {
					Sucursal branch = (Sucursal) client.branches.get(i);
					if (delivery.branchId == branch.id) {
						clientData = branch;
						break;
					}
				}

			// Shows the chosen address before stepping on, since step 0 snapshots the client and
			// branch.
			showSelectedDetail();
			// refresh runs avanzarPaso for step 0, which applies the modality and moves to step 1
			// if its checks pass; the lines are added afterwards.
			refresh();

			for (int i = 0; i < delivery.lines.size(); i++) {
				DocumentLine line = (DocumentLine) delivery.lines.get(i);

				// Each delivery line gets its tax and lot info reloaded from the catalog; if
				// either lookup fails the whole dialog closes rather than leaving a half-loaded
				// guide.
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

			// The three refresh calls that follow try to walk step 1 to 2, 2 to 3 and 3 to 4,
			// ending on the print tab; a failed check keeps the step, and the last call is skipped
			// once step 4 is reached (step 3 may already advance on its own).
			refreshSummary();
			refresh();
			refresh();
			if (currentStep != 4)
				refresh();

		} else
			checkBox4.setVisible(false);

		// A dispatch order from the previous guide is not linked to the new one.
		currentItem = null;
		// An open credit situation window belongs to the previous client, so it is closed.
		if (detailDialog != null && detailDialog.isVisible()) {
			detailDialog.setVisible(false);
			detailDialog.dispose();
		}

		// With permission 7011 the modality is forced to the already invoiced sale (radioButton6).
		if (Permiso.ok(7011))
			radioButton6.setSelected(true);

	}

	/**
	 * Borra los datos para ingresar o cargar una línea detalle
	 */
	private void clearInputFields() {
		// Replaces the loaded client with an empty one; an empty campoMonto and communeField are
		// what other methods test for when no client is loaded.
		client = new Client();

		campoMonto.setText("");
		communeField.setText("");
		cityField.setText("");
		addressArea.setText("");

		// Null means the client's main address is used for delivery.
		clientData = null;
		campoCalle.setText("");
		campoCiudad.setText("");
		textField27.setText("");
		textField28.setText("");

		// Both arrow labels are hidden until showSelectedDetail marks main address or branch.
		cantLabel14.setVisible(false);
		infoLabel69.setVisible(false);
		checkBox3.setSelected(false);
		referenceField.setText("");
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
	/**
	 * Groups the four modality radios: creditRadio, cashRadio, radioButton6 and radioButton1.
	 */
	private ButtonGroup clearReceiverButton;
	private ButtonGroup clearVendorButton;
	/**
	 * Groups radioButton2 and radioButton3, the electronic and paper guide types read in step 0.
	 */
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


    /**
     * Read only in step 0: while false, a client whose RUT equals the company's own is refused.
     */
    private boolean loaded = false;

    private Sucursal savedBranch = null;

    public PriceAuthDialog printService = null;

    public CreditShortageDialog contenedor = null;


    private JButton botonResetStock;

    private JMenuItem menuAgregarNotas;

    /**
     * Matches the source of each control registered with addActionListener(this); a source with no
     * branch here is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == botonAgregar) {
            // botonAgregar (ver datos) opens the client record and reloads the client.
            editNotes(evt);
        } else if (evt.getSource() == actionButton52) {
            // actionButton52 (NUEVO) creates a client; botonBuscarCliente (BUSCAR) searches one.
            selectSeller(evt);
        } else if (evt.getSource() == botonBuscarCliente) {
            selectDespatch(evt);
        } else if (evt.getSource() == actionButton71) {
            // actionButton71 (SUCURSAL) picks a branch, addProductButton (CASA MATRIZ) goes back
            // to the main address.
            changeDetailReference(evt);
        } else if (evt.getSource() == addProductButton) {
            clearDetailReference(evt);
        } else if (evt.getSource() == botonCancelar2) {
            // botonCancelar2 and botonImprimir (both ...) pick the invoice or boleta for the
            // already invoiced modality.
            pickSourceDocument(evt);
        } else if (evt.getSource() == botonImprimir) {
            selectReferenceBoleta(evt);
        } else if (evt.getSource() == actionButton32) {
            // actionButton32 picks the issue date; botonLimpiar and actionButton57 pick and clear
            // the payment condition.
            chooseGuideNumber(evt);
        } else if (evt.getSource() == botonLimpiar) {
            selectClient(evt);
        } else if (evt.getSource() == actionButton57) {
            clearClient(evt);
        } else if (evt.getSource() == actionButton38) {
            addReceptionGuide(evt);
        } else if (evt.getSource() == actionButton68) {
            addRemainderDetail(evt);
        } else if (evt.getSource() == acceptButton) {
            addLineFromCatalog(evt);
        } else if (evt.getSource() == actionButton43) {
            addFreeLine(evt);
        } else if (evt.getSource() == actionButton55) {
            selectDetail(evt);
        } else if (evt.getSource() == actionButton44) {
            selectRefB(evt);
        } else if (evt.getSource() == actionButton45) {
            selectRefA(evt);
        } else if (evt.getSource() == actionButton63) {
            clearRefA(evt);
        } else if (evt.getSource() == checkBox5) {
            // checkBox5 takes effect on the next price lookup, which reads its state, so its own
            // action does nothing.
            doNothing(evt);
        } else if (evt.getSource() == campoCliente) {
            // Enter in campoCliente (the CÓDIGO field) adds a product by code.
            addProductByCode(evt);
        } else if (evt.getSource() == actionButton24) {
            searchProduct(evt);
        } else if (evt.getSource() == botonDescuento) {
            selectReferenceAlt(evt);
        } else if (evt.getSource() == actionButton58) {
            confirmReference(evt);
        } else if (evt.getSource() == botonEditar) {
            selectReceiver(evt);
        } else if (evt.getSource() == actionButton56) {
            clearReceiver(evt);
        } else if (evt.getSource() == actionButton72) {
            selectVendor(evt);
        } else if (evt.getSource() == actionButton66) {
            clearVendor(evt);
        } else if (evt.getSource() == actionButton29) {
            selectDispatchGuide(evt);
        } else if (evt.getSource() == actionButton59) {
            onClearPayment(evt);
        } else if (evt.getSource() == botonTransporte) {
            onSelectPayment(evt);
        } else if (evt.getSource() == botonTipoCambio) {
            selectPerson(evt);
        } else if (evt.getSource() == botonBajar) {
            selectCustomer(evt);
        } else if (evt.getSource() == actionButton34) {
            onSelectDispatch(evt);
        } else if (evt.getSource() == actionButton61) {
            onClearDispatch(evt);
        } else if (evt.getSource() == actionButton67) {
            onSelectTransporter(evt);
        } else if (evt.getSource() == campoOrdenCompra) {
            campoOrdenCompraActionPerformed(evt);
        } else if (evt.getSource() == actionButton33) {
            selectReference(evt);
        } else if (evt.getSource() == actionButton60) {
            clearReference(evt);
        } else if (evt.getSource() == actionButton53) {
            addLine(evt);
        } else if (evt.getSource() == actionButton64) {
            removeLines(evt);
        } else if (evt.getSource() == actionButton70) {
            onSelectCustomer(evt);
        } else if (evt.getSource() == actionButton73) {
            selectTransport(evt);
        } else if (evt.getSource() == botonAceptar) {
            addProduct(evt);
        } else if (evt.getSource() == actionButton62) {
            removeItem(evt);
        } else if (evt.getSource() == actionButton65) {
            clearItems(evt);
        } else if (evt.getSource() == actionButton51) {
            editItemQuantity(evt);
        } else if (evt.getSource() == changeModeButton) {
            onResetStock(evt);
        } else if (evt.getSource() == actionButton50) {
            selectPaymentMethod(evt);
        } else if (evt.getSource() == campoFolioGuia) {
            campoFolioGuiaActionPerformed(evt);
        } else if (evt.getSource() == botonSubir) {
            changeNumber(evt);
        } else if (evt.getSource() == botonImportar) {
            // botonImportar (Guardar) advances through the remaining steps, then saves and prints.
            refreshUntilStable(evt);
        } else if (evt.getSource() == botonRevertir) {
            // botonRevertir (Imprimir) prints; botonCopiar prints the packing list;
            // botonVistaPrevia prints the cedible copy.
            jButton2ActionPerformed(evt);
        } else if (evt.getSource() == botonCopiar) {
            openPrintDialog(evt);
        } else if (evt.getSource() == botonVistaPrevia) {
            refreshView(evt);
        } else if (evt.getSource() == botonValidar) {
            // botonValidar (Enviar PDF x E-mail) exports or shows the PDF; botonConsultar (Mandar
            // al SII) sends the saved guide.
            printDocument(evt);
        } else if (evt.getSource() == botonConsultar) {
            saveDocument(evt);
        } else if (evt.getSource() == addRemainderButton) {
            openParamsDialog(evt);
        } else if (evt.getSource() == botonRefrescar) {
            // botonRefrescar (Listo!) saves; botonCancelar goes back; botonVerificar goes forward;
            // botonEliminar resets the guide.
            onSave(evt);
        } else if (evt.getSource() == botonCancelar) {
            goBack(evt);
        } else if (evt.getSource() == botonVerificar) {
            onRefresh(evt);
        } else if (evt.getSource() == botonEliminar) {
            onClearClient(evt);
        } else if (evt.getSource() == menuCliente) {
            // Popup menu items: import a quote or sales notes, copy an earlier guide, or reissue
            // one.
            importQuote(evt);
        } else if (evt.getSource() == menuItem7) {
            menuAgregarNotasActionPerformed(evt);
        } else if (evt.getSource() == menuFecha) {
            onLoadDocument(evt);
        } else if (evt.getSource() == menuGuiaRehacer) {
            onReissueDocument(evt);
        } else if (evt.getSource() == menuImprimir) {
            // Second popup menu: header and footer texts, price tools, imports, and moving lines
            // up and down.
            editHeaderText(evt);
        } else if (evt.getSource() == menuExportar) {
            editFooterText(evt);
        } else if (evt.getSource() == menuBorrarPrecios) {
            resetQuantities(evt);
        } else if (evt.getSource() == menuBuscarDetalle) {
            recalculateDetails(evt);
        } else if (evt.getSource() == menuItem3) {
            applyFactor(evt);
        } else if (evt.getSource() == menuAgregarValeEntrada) {
            importValeEntrada(evt);
        } else if (evt.getSource() == menuAgregarFacturaCompra) {
            importFromSupplier(evt);
        } else if (evt.getSource() == menuItem8) {
            moveRowDown(evt);
        } else if (evt.getSource() == menuAyuda) {
            moveRowUp(evt);
        }
    }

    @Override
    public void componentHidden(ComponentEvent evt) {}

    @Override
    public void componentMoved(ComponentEvent evt) {
        // Only this dialog's own moves matter; the helper windows follow it.
        if (evt.getSource() == this) {
            repositionWindows(evt);
        }
    }

    @Override
    public void componentResized(ComponentEvent evt) {}

    @Override
    public void componentShown(ComponentEvent evt) {}

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == radioButton6) {
            onFreeTextToggled(evt);
        } else if (evt.getSource() == applyTaxCheck) {
            onTaxedChanged(evt);
        } else if (evt.getSource() == checkBox2) {
            onCheckChanged(evt);
        }
    }

    /**
     * F1 in the comment field opens templates; Delete in the lines table removes a line.
     */
    @Override
    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == campoBusqueda) {
            onHelpKey(evt);
        } else if (evt.getSource() == itemTable) {
            onDeleteKey(evt);
        }
    }

    @Override
    public void keyReleased(KeyEvent evt) {}

    @Override
    public void keyTyped(KeyEvent evt) {}

    /**
     * Clicks on the totals box, the act. label, the lines tab pane, the lines table and the
     * interrupted connection label.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == panel5) {
            onTogglePanelClick(evt);
        } else if (evt.getSource() == etiquetaEstado) {
            loadHeaderInfo(evt);
        } else if (evt.getSource() == pestanias) {
            onLayoutDoubleClick(evt);
        } else if (evt.getSource() == itemTable) {
            onTableDoubleClick(evt);
        } else if (evt.getSource() == etiquetaTotal) {
            showConnectionWarning(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {}

    @Override
    public void mouseExited(MouseEvent evt) {}

    /**
     * The two ... buttons open their popup menus on mouse press, at the press point.
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        if (evt.getSource() == actionButton48) {
            showPopupMenu(evt);
        } else if (evt.getSource() == actionButton49) {
            showPopup2(evt);
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {}

    @Override
    public void mouseDragged(MouseEvent evt) {}

    /**
     * The lines table updates its tooltip as the mouse moves.
     */
    @Override
    public void mouseMoved(MouseEvent evt) {
        if (evt.getSource() == itemTable) {
            updateItemTooltip(evt);
        }
    }

    @Override
    public void windowActivated(WindowEvent evt) {}

    @Override
    public void windowClosed(WindowEvent evt) {}

    /**
     * The dialog uses DO_NOTHING_ON_CLOSE, so the window closes only if confirmClose disposes it.
     */
    @Override
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) {
            confirmClose(evt);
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

    /**
     * menuItem7 (Nota de Venta...) imports sales notes.
     */
    private void menuAgregarNotasActionPerformed(ActionEvent evt) {
        cargarSeleccion();
    }

    /**
     * Lets the user pick sales notes and loads each one into the document.
     * On the first note that cannot be loaded the document is reset and false is returned.
     */
    private boolean cargarSeleccion() {
        // An empty selection means the user cancelled, and the current guide is left untouched.
        Vector notas = new SalesNoteSelectDialog(this, true, true).getSelectedNotas();
        if (notas.size() == 0) {
            return false;
        }

        // The guide is reset only after a selection exists, so every note is loaded into a fresh
        // document.
        resetInvoice();
        for (int i = 0; i < notas.size(); i++) {
            CreditNote nota = (CreditNote) notas.get(i);
            // For the first note selectedItems is empty and -1 turns off the client checks; once a
            // note is loaded, its client id is passed so agregarNotaPorNumero refuses notes of
            // another client.
            int clienteId = -1;
            if (selectedItems.size() > 0) {
                clienteId = ((NotaVenta) selectedItems.get(0)).clientId;
            }
            // Any failure resets again and discards the notes already loaded, so the guide never
            // holds a partial selection.
            if (!agregarNotaPorNumero(nota.number, nota.type, true, clienteId)) {
                resetInvoice();
                refreshControls();
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up one sales note by number and type and loads it. With clienteId -1 the client and
     * tax-mode checks against the first loaded note are skipped.
     */
    private boolean agregarNotaPorNumero(long id, int tipo, boolean confirmar, int clienteId) {
        BranchDocument branch;
        try {
            branch = AppContext.DataAccess.findSalesNote(AppContext.Session, id, tipo, clienteId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // A missing result or a result without its note is reported as not existing.
        if ((branch == null) || (branch.note == null)) {
            UtilI.showMessage(this, "NO EXISTE Nota de Venta N°" + id);
            return false;
        } else if (branch.note.status == 1) {
            // Status 1 is reported as an annulled note and refused.
            UtilI.showMessage(this, "La nota de venta "
                    + id + " está ANULADA");
            return false;
        }
        // When a note is already loaded, this note's tax mode is aligned with the first note's
        // before loading: first 0 and this 1 calls clearTaxMode on it, first 1 and this 0 calls
        // setTaxMode.
        if (clienteId != -1) {
            if ((((NotaVenta) selectedItems.get(0)).taxMode == 0) && (branch.note.taxMode == 1)) {
                branch.note.clearTaxMode();
            } else if ((((NotaVenta) selectedItems.get(0)).taxMode == 1) && (branch.note.taxMode == 0)) {
                branch.note.setTaxMode();
            }
            // The client check comes after the tax alignment; a different client refuses the note.
            if (clienteId != branch.note.clientId) {
                UtilI.showMessage(this, "El Cliente NO ES EL MISMO en todas las indicadas.");
                return false;
            }
        }
        return cargarNotaVenta(branch.note, branch.lines, confirmar);
    }

    /**
     * Copies a sales note into the guide: checks its date, lets the user pick lines, converts
     * foreign currency, loads client and branch, copies payment, purchase order and remarks, adds
     * unblocked lines and records the note. Returns false on any refusal or error, with the guide
     * possibly already partly filled.
     */
    private boolean cargarNotaVenta(NotaVenta creditNote, Vector lineas, boolean confirmar) {
        Fecha today;
        try {
            // Today's date comes from the server, not the local clock.
            today = AppContext.DataAccess.getCurrentDate(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        // A note not dated today passes unless permission 7004 is granted.
        if (creditNote.date.compareTo(today) != 0) // no es de hoy
        {
            if (Permiso.ok(7004)) { // 7004: la restricción de no facturar notas de venta que no sean del día
                UtilI.showMessage(this,
                        "La Nota de Venta tiene fecha " + creditNote.date + " (no es de hoy)\n\n"
                        + "No tiene permiso para facturar Nota de Venta que no sea de hoy.");
                return false;
            }
        }

        // IncludeDetailsDialog returns the lines to include; null means cancelled. cargarSeleccion
        // always asks for confirmation.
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
                // The current rate is only the default offered; the rate the user types is applied
                // to the note and to every line.
                BigDecimal tipoCambioAct = AppContext.CatalogService.getExchangeRate(AppContext.Session, new Fecha(), creditNote.currency);
                BigDecimal tipoCambioIng = UtilI.askDecimal(this, "Tipo de Cambio para N.V. N°"
                        + creditNote.number + "? (doc. está en " + Util.currencyName(creditNote.currency) + ")",
                        tipoCambioAct, 0, false, 2);
                if (tipoCambioIng == null) {
                    return false;
                }
                creditNote.applyExchangeRate(tipoCambioIng);
                DocumentLine.applyExchangeRate(lineas, tipoCambioIng);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
        }

        // Client ids of 1 or less are not loaded, and the client fields stay as they were.
        if (creditNote.clientId > 1) {
            loadClient(creditNote.clientId);
            // After the reset campoMonto is empty, and it stays empty when loadClient fails, so
            // this detects a failed load.
            if (campoMonto.getText().length() == 0) {
                return false;
            }
            try {
                // Branches are reloaded so the note's branch id can be matched.
                client.branches = AppContext.DataAccess.getClientBranches(AppContext.Session, creditNote.clientId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
            boolean found = false;
            for (int i = 0; i < client.branches.size(); i++) {
                Sucursal sucursal = (Sucursal) client.branches.get(i);
                if (sucursal.id == creditNote.branch.id) {
                    found = true;
                    clientData = sucursal;
                    break;
                }
            }
            // A branch not found among the client's falls back to the main address.
            if (!found) {
                clientData = null;
            }
            showSelectedDetail();
        }

        // Agregar los PARAMETROS
        NotaVenta nv = creditNote;
        // The guide takes the note's tax mode and the tax-inclusive check follows; if the check's
        // state changes, onTaxedChanged also sets document.taxed and recalculates.
        document.taxMode = nv.taxMode;
        applyTaxCheck.setSelected((document.taxMode == 1));
        // Payment condition and contact are rebuilt from the note's flat fields and passed to the
        // guide together.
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
        // The purchase order is copied only when the note has one, so an order from an earlier
        // note stays otherwise.
        if (nv.purchaseOrder.length() > 0) {
            document.purchaseOrder = (nv.purchaseOrder);
            document.purchaseOrderRef = (nv.purchaseOrderRef);
            campoOrdenCompra.setText(document.purchaseOrder);
            campoCuotas.setText("" + (document.purchaseOrderRef));
        }
        // The claim field always takes this note's claim number, replacing an earlier note's.
        campoLugarDespacho.setText(nv.claimNumber);

        // si NO tiene bloqueo, agregar los detalles
        for (Iterator it = lineas.iterator(); it.hasNext();) {
            // Lines with a nonzero blocked flag are skipped and never reach the guide.
            DocumentLine linea = (DocumentLine) it.next();
            if (linea.blocked != 0) {
                continue;
            }
            document.addLine(linea);
        }
        // DocumentLine.adjust gets the guide, all its lines so far and this note's extra lines,
        // after this note's lines are in.
        DocumentLine.adjust(document, document.lines, nv.getExtraLines());
        // datos adicionales para CLIENTE y CONTACTOS

        if (AppContext.observationsEnabled && nv.hasRemarks()) {
            // With observations enabled and remarks present, the observation text is rebuilt from
            // the note; the receiver branches below then do not run.
            armarObservaciones(nv);
        } else if (nv.receiver.length() != 0) {
            // Without remarks, a named receiver ticks Despachamos A, fills the party from the
            // receiver's name, address and tax id, and shows the receiver text.
            checkBox2.setSelected(true);
            try {
                InvoiceHelper.fillPartyFromValues(document.party, nv.receiverData.name, nv.receiverData.address, nv.receiverData.taxId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return (false);
            }
            campoDireccion.setText(nv.receiver);
        } else if (nv.receiverDetail.length() != 0) {
            // Only a receiver detail text: Despachamos A is ticked and the text shown, with no
            // party data.
            checkBox2.setSelected(true);
            campoDireccion.setText(nv.receiverDetail);
        }

        // Totals are recalculated and shown before the note is recorded.
        document.recalculate();
        refreshSummary();
        // selectedItems grows with each note; its first entry drives the client and tax checks for
        // later notes and the claim field rule in refreshControls. The note also becomes a
        // reference.
        selectedItems.add(nv);
        document.references.add(nv.toReference());

        // oficina (si es distinta hay que aplicarla)
        if (document.officeId != nv.officeId) {
            Seller off;
            try {
                // A note from another office replaces the guide's office and seller through
                // applyOffice.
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
        // Builds the text as "//" followed by "TAG: value//" for each present field. A claim A1
        // and plate XY give "//SIN: A1//PAT: XY//", and the final trim leaves "//SIN: A1//PAT:
        // XY".
        document.observations = "//";
        try {
            // The liquidator's name is looked up by id; each later field is checked separately.
            if (nv.liquidationId != 0) {
                document.observations += "LIQ: " + AppContext.DataAccess.getLiquidatorName(AppContext.Session, nv.liquidationId) + "//";
            }
            if (nv.claimNumber.length() != 0) {
                document.observations += "SIN: " + nv.claimNumber + "//";
            }
            if (nv.plate.length() != 0) {
                document.observations += "PAT: " + nv.plate + "//";
            }
            if (nv.deliveryPlaceId != 0) {
                // A delivery place adds two entries: its name, and its address with the location
                // name.
                DeliveryPlace despl = AppContext.DataAccess.findDeliveryPlace(AppContext.Session, nv.deliveryPlaceId);
                document.observations += "DES: " + despl.name + "//";
                document.observations += "DIR: " + despl.address + ", " + AppContext.DataAccess.getLocationName(AppContext.Session, despl.locationId) + "//";
            }
        } catch (Exception ex) {
            // On a lookup error the method returns with the partial text, still ending in "//".
            UtilI.showError(this, ex);
            return;
        }
        // Drops the last two characters, the trailing "//"; with no fields present "//" becomes an
        // empty string.
        document.observations =
        document.observations.substring(0, document.observations.length() - 2);
    }

    public PriceAuthDialog impresora = null;





    /**
     * Runs the checks of the current step and, if all pass, moves to the next. reload skips the
     * stock shortage check in step 1 and is passed to LoadWaitWorker; forceSave skips the stock
     * rebuild, the stock control check and the credit wait, and is passed to ProcessWaitWorker.
     */
    public void avanzarPaso(boolean reload, boolean forceSave)
    {
        // Pending text edits are committed first, so every field read below holds what the user
        // typed.
        UtilI.commitEdits(this);
        if (currentStep == 0)
        {
            // Step 0. The guide type comes from the radios: radioButton2 is the electronic guide,
            // anything else the paper guide.
            if (radioButton2.isSelected()) document.documentType = facturacion.ent.DocumentTypes.GUIA_ELECTRONICA;
            else document.documentType = facturacion.ent.DocumentTypes.PAPER_GUIDE;

            // creditRadio is disabled once step 0 passes and re-enabled by resetInvoice, so when
            // the user comes back to step 0 the modality and references are kept as first set.
            if (creditRadio.isEnabled())
            {
                // References are rebuilt from scratch for the chosen modality.
                document.references.clear();
                document.cantidadReferencias = 0;

                // Neither sale to invoice nor consignment: the already invoiced sale
                // (radioButton6) or the internal transfer (cashRadio).
                if (!creditRadio.isSelected() && !radioButton1.isSelected())
                {
                    if (radioButton6.isSelected())
                    {
                        // modalidad and kind are both set to the sale value.
                        document.modalidad = document.kind = facturacion.ent.DispatchGuide.MODALIDAD_VENTA;
                        campoBusqueda.setText("");

                        // The already invoiced modality needs an invoice or boleta picked first.
                        if (currentPayment == null)
                        {
                            UtilI.showWarning(this, "Indique la factura o boleta relacionada");
                            return;
                        }
                        facturacion.ent.Invoice invoice;
                        try
                        {
                            // Boletas and invoices are looked up by different calls; the number is
                            // narrowed to int for both.
                            if (facturacion.ent.DocumentTypes.esBoleta(currentPayment.type) == true)
                                invoice = facturacion.app.AppContext.DataAccess.buscarBoleta(facturacion.app.AppContext.Session, (int) currentPayment.number, currentPayment.type);
                            else
                                invoice = facturacion.app.AppContext.DataAccess.buscarFactura(facturacion.app.AppContext.Session,
                                        (int) currentPayment.number, currentPayment.type);
                        }
                        catch (Exception e)
                        {
                            UtilI.showError(this, e);
                            return;
                        }
                        if (invoice == null)
                        {
                            UtilI.showMessage(this, "NO EXISTE " + facturacion.ent.DocumentTypes.nombre(currentPayment.type) + " indicada");
                            return;
                        }

                        // A document whose clientId is 1 or less is accepted for any client.
                        if (invoice.clientId > 1 && invoice.clientId != document.clientId)
                        {
                            UtilI.showMessage(this, "La " + facturacion.ent.DocumentTypes.nombre(currentPayment.type)
                                    + " indicada no corresponde al cliente indicado.");
                            return;
                        }

                        // In stock mode, if the invoice already moved stock the user decides:
                        // MOVER keeps contadorNotas at cantidadItems (1), NO_MOVER sets it to 0 so
                        // this guide moves nothing, and any other answer stays on step 0.
                        if (cantidadItems == 1)
                        {
                            reutil.Informe datosStock = null;
                            reutil.Informe datosNota;
                            try
                            {
                                // The invoice's stock movement is read first; its own movement
                                // details are fetched only when that report has rows.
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
                                // Column widths for the two tables shown in the decision dialog.
                                int[] tam = {4, 10, 12, 44, 11, 8, 11};
                                int[] tam2 = {14, 10, 13, 22, 10, 10, 10, 10};
                                String tipoFactura = facturacion.ent.DocumentTypes.shortName(invoice.type);
                                reutil.StockDecisionDialog dialog =
                                        new reutil.StockDecisionDialog(this, true, "La " + tipoFactura + " YA MOVI\u00d3 STOCK. Qu\u00e9 hacer?",
                                                "Detalles de la " + tipoFactura,
                                                "Movimiento de Stock relacionado a la " + tipoFactura,
                                                "Desea MOVER STOCK CON LA GU\u00cdA?", datosStock, datosNota,
                                                tam, tam2);
                                if (dialog.getOpcion() == reutil.StockDecisionDialog.MOVER)
                                    contadorNotas = cantidadItems;
                                else if (dialog.getOpcion() == reutil.StockDecisionDialog.NO_MOVER)
                                    contadorNotas = 0;
                                else
                                    return;
                            }
                        }
                        // The invoice becomes the guide's single reference.
                        facturacion.ent.DispatchGuideLine line = new facturacion.ent.DispatchGuideLine(invoice);
                        document.references.add(line);
                        document.cantidadReferencias = 1;

                        Vector v;
                        // Fetches the invoice lines; the messages below treat an empty result as
                        // everything already dispatched on other guides.
                        try { v = facturacion.app.AppContext.DataAccess.detallesSinGuia(facturacion.app.AppContext.Session, invoice.getKey(), false); }
                        catch (Exception e) { UtilI.showError(this, e); return; }
                        if (v.size() == 0)
                        {
                            // With permission 7010 an empty result stops the step, and a non-empty
                            // one loads lines without asking; without it the user is asked in both
                            // cases.
                            if (reutil.Permiso.ok(7010))
                            {
                                UtilI.showMessage(this, "TODO el contenido de la " + facturacion.ent.DocumentTypes.nombre(invoice.type)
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
                            // Only lines whose guideLineId is 0 are added; the adjustment then
                            // uses the invoice's own lines.
                            for (int i = 0; i < v.size(); i++)
                            {
                                facturacion.ent.DocumentLine docLine = (facturacion.ent.DocumentLine) v.get(i);
                                if (docLine.guideLineId == 0)
                                    document.agregarDetalle(docLine);
                            }
                            facturacion.ent.DocumentLine.adjust(document, document.lines, invoice.getDetalles());
                        }
                        refreshSummary();

                        // The invoice's purchase order and its date are carried over.
                        campoOrdenCompra.setText(invoice.purchaseOrder);
                        document.purchaseOrderDate = invoice.purchaseOrderDate;
                        if (document.purchaseOrderDate != null)
                            campoCuotas.setText("" + document.purchaseOrderDate);
                    } else
                    if (cashRadio.isSelected())
                    {
                        // Internal transfer: the comment field is prefilled with
                        // config.direccionTraslado.
                        document.modalidad = document.kind = facturacion.ent.DispatchGuide.MODALIDAD_TRASLADO_INTERNO;
                        campoBusqueda.setText(config.direccionTraslado);
                    }
                }
                else
                {
                    // Sale to invoice or consignment: a locked client is refused.
                    if (client.status == Client.STATUS_LOCKED)
                    {
                        UtilI.showMessage(this, "El Cliente se encuentra BLOQUEADO.");
                        return;
                    }
                    campoBusqueda.setText("");
                    if (creditRadio.isSelected()) document.modalidad = document.kind = facturacion.ent.DispatchGuide.MODALIDAD_VENTA;
                    else document.modalidad = document.kind = facturacion.ent.DispatchGuide.MODALIDAD_CONSIGNACION;
                }
                if (clientData == null) {}
            }

            // For the already invoiced sale the office and seller come from the invoice's or
            // boleta's seller; this also runs when step 0 is passed again.
            if (radioButton6.isSelected())
            {
                facturacion.ent.Seller vendedor;
                try
                {
                    if (facturacion.ent.DocumentTypes.esBoleta(currentPayment.type) == true)
                        vendedor = facturacion.app.AppContext.CatalogService.vendedorBoleta(
                                facturacion.app.AppContext.Session, (int) currentPayment.number, currentPayment.type);
                    else
                        vendedor = facturacion.app.AppContext.CatalogService.vendedorFactura(
                                facturacion.app.AppContext.Session, (int) currentPayment.number, currentPayment.type);
                }
                catch (Exception e) { UtilI.showError(this, e); return; }
                applyOffice(vendedor);
            }

            // Unless loaded is set, the company's own RUT cannot be the client; the message points
            // to another menu option.
            if (!loaded && client.rut.equals(facturacion.app.AppContext.Company.rut))
            {
                UtilI.showMessage(this, "No puede marcarse como Cliente. Favor use opci\u00f3n del men\u00fa: Gu\u00edas->Despachar por otros traslados.");
                return;
            }

            // Snapshots the client and chosen branch into datosCliente; this is what the guide
            // keeps of the client.
            try { InvoiceHelper.fillSnapshotFromEntity(document.datosCliente, client, clientData); }
            catch (Exception e) { UtilI.showError(this, e); return; }

            // Modality and source pickers are frozen once step 0 passes; resetInvoice re-enables
            // them.
            creditRadio.setEnabled(false);
            radioButton6.setEnabled(false);
            cashRadio.setEnabled(false);
            radioButton1.setEnabled(false);
            botonCancelar2.setEnabled(false);
            botonImprimir.setEnabled(false);

            // The preview card matches the guide type.
            if (facturacion.ent.DocumentTypes.esElectronico(document.documentType) == true)
                UtilI.showCard(panel45, "elec");
            else
                UtilI.showCard(panel45, "normal");

            // The date confirmation check appears once today is on or after
            // parametros.fechaLimite; step 1 then requires it ticked, and chooseGuideNumber ticks
            // it.
            if (facturacion.ent.DocumentTypes.parametros.fechaLimite != null && new reutil.Fecha().compareTo(facturacion.ent.DocumentTypes.parametros.fechaLimite) >= 0)
                checkBox1.setVisible(true);
            else
                checkBox1.setVisible(false);
        }
        else if (currentStep == 1)
        {
            // Step 1. The date confirmation rule is applied again in case the date limit is
            // reached.
            if (facturacion.ent.DocumentTypes.parametros.fechaLimite != null && new reutil.Fecha().compareTo(facturacion.ent.DocumentTypes.parametros.fechaLimite) >= 0)
                checkBox1.setVisible(true);
            else
                checkBox1.setVisible(false);

            // A guide needs at least one line.
            if (document.getLines().size() == 0)
            {
                UtilI.showMessage(this, "Debe agregar alg\u00fan Detalle.");
                return;
            }
            if (checkBox1.isVisible() && !checkBox1.isSelected())
            {
                UtilI.showWarning(this, "Confirme la FECHA de EMISI\u00d3N");
                return;
            }

            // An electronic guide with tax-inclusive prices cannot also carry additional taxes.
            if (document.pricesIncludeTax == 1 && facturacion.ent.DocumentTypes.esElectronico(document.documentType)
                    && document.totals.impuestosAdicionales.compareTo(BigDecimal.ZERO) > 0)
            {
                UtilI.showMessage(this, facturacion.ent.DocumentTypes.nombre(document.documentType) + " no puede llevar montos brutos y a la vez tener impuestos adicionales o espec\u00edficos");
                return;
            }

            // Already invoiced: dentroDeSaldo checks the guide against the invoice's balance not
            // yet on guides. With permission 7010 exceeding it stops the step; otherwise the user
            // may continue.
            if (radioButton6.isSelected())
            {
                try
                {
                    if (!facturacion.app.AppContext.DataAccess.dentroDeSaldo(facturacion.app.AppContext.Session,
                            document, (int) currentPayment.number, currentPayment.type))
                    if (reutil.Permiso.ok(7010))
                    {
                        UtilI.showMessage(this, "La presente gu\u00eda sobrepasa el saldo de la\n"
                                + facturacion.ent.DocumentTypes.nombre(currentPayment.type) + " N\u00b0" + currentPayment.number + " que no ha sido registrado en gu\u00edas de despacho.\n\n"
                                + "No podr\u00e1 continuar.");
                        return;
                    }
                    else
                    if (!UtilI.confirm(this, "La presente gu\u00eda sobrepasa el saldo de la\n"
                            + facturacion.ent.DocumentTypes.nombre(currentPayment.type) + " N\u00b0" + currentPayment.number + " que no ha sido registrado en gu\u00edas de despacho.\n\n"
                            + "Desea a\u00fan asi continuar?"))
                        return;
                }
                catch (Exception e) { UtilI.showError(this, e); return; }
            }
            else if ((document.isSale() || document.modalidad == facturacion.ent.DispatchGuide.MODALIDAD_CONSIGNACION)
                    && !radioButton6.isSelected() && !reload)
            {
                // Sale or consignment, when not reloading: verificarStock receives the lines,
                // client, tax basis and net. With shortages the wait overlay is shown and
                // ProcessWaitWorker takes over, so this call ends without advancing.
                Vector detalles = new Vector();
                for (int i = 0; i < document.getLines().size(); i++)
                    detalles.add(new facturacion.ent.DetalleSolicitud((facturacion.ent.DocumentLine) document.getLines().get(i)));
                facturacion.ent.Cobranza verificacionStock;
                try
                {
                    verificacionStock = facturacion.app.AppContext.DataAccess.verificarStock(facturacion.app.AppContext.Session,
                            document.documentType, document.branchId, detalles, document.clientId, document.pricesIncludeTax, document.totals.net);
                }
                catch (Exception e) { UtilI.showError(this, e); return; }
                if (verificacionStock.hayFaltantes())
                {
                    showPreview();
                    new ProcessWaitWorker(this, this, verificacionStock, forceSave).execute();
                    return;
                }
            }

            // In stock mode, not forced, the allocator is rebuilt from the lines and the default
            // warehouse. An existing one is rebuilt without asking, except for users with
            // permission 530, who are asked.
            if (contadorNotas == 1 && !forceSave)
            {
                if (actualizadorStock == null || !reutil.Permiso.ok(530)
                        || UtilI.confirm(this, "Desea regenerar autom\u00e1ticamente la actualizaci\u00f3n de stock?"))
                {
                    try
                    {
                        actualizadorStock = new StockAllocator(document.documentType, currentPayment,
                                document.lines, new Vector(), false, new Vector());
                        actualizadorStock.useWarehouse(facturacion.ent.DocumentTypes.defaultWarehouse);
                        // The guide records the default warehouse id to match the allocator.
                        document.bodegaId = facturacion.ent.DocumentTypes.defaultWarehouse.id;
                    } catch (Exception e) { UtilI.showError(this, e); return; }
                    refreshItems();
                }
            }

            // With stock control on, checkStock lists missing stock. Users with 530 or 532 may
            // accept (option 1), which sets locked; others see the shortage table and stop.
            if (contadorNotas == 1 && config.controlStock == 1 && !forceSave)
            {
                reutil.Informe d;
                try
                {
                    d = facturacion.app.AppContext.DataAccess.checkStock(facturacion.app.AppContext.Session,
                            document.lines);
                }
                catch (Exception e) { UtilI.showError(this, e); return; }
                if (d.size() > 0)
                {
                    if (reutil.Permiso.ok(530) || reutil.Permiso.ok(532))
                    {
                        StockWarningDialog dialog =
                                new StockWarningDialog(this, true, document.documentType, d, new int[]{12, 49, 13, 13, 13});
                        if (dialog.getSelectedOption() == 1)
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

            // The comment field is stored in document.searchText.
            document.searchText = campoBusqueda.getText();
            // A credit sale, not forced, with a total above both creditBalance and idUltimo starts
            // LoadWaitWorker behind the overlay and ends the call. Example: total 120000, balance
            // 100000, idUltimo 0: both comparisons hold.
            if (!forceSave && (creditRadio.isSelected()) &&
                    ((document.totals.total.longValue() > totals.creditBalance && document.totals.total.longValue() > idUltimo)
                    || 0 != 0))
            {
                showPreview();
                new LoadWaitWorker(this, this, document, reload).execute();
                return;
            }
            else if (creditRadio.isSelected() && document.totals.total.longValue() > totals.creditBalance)
            {
                // Forced, or not above idUltimo, and still over credit: the step passes with a
                // warning. CREDIT_MODE_ALERT opens a credit window unless one is showing;
                // otherwise a text dialog states the shortfall, e.g. total 120000 and balance
                // 100000 show 20000 to pay, or full payment when the balance is 0 or less.
                if (totals.creditMode == facturacion.ent.DocumentTypes.CREDIT_MODE_ALERT
                        && (detailDialog == null || !detailDialog.isVisible()))
                    detailDialog = new CreditSituationDialog(this, false, document.documentType,
                            client.id);
                else
                if (totals.creditBalance > 0)
                    UtilI.showTextDialog(this, false, "Cr\u00e9dito sobrepasado",
                            "El cliente " + client.name + "\n"
                            + "no tiene suficiente saldo de cr\u00e9dito.\n\n"
                            + "El monto de la factura es $ " + Util.getCifraConPuntos(document.totals.total) + "\n\n"
                            + "Debiera abonar al menos   $ " + Util.getCifraConPuntos(document.totals.total.longValue() - totals.creditBalance), 400, 190);
                else
                    UtilI.showTextDialog(this, false, "Cr\u00e9dito sobrepasado",
                            "El cliente " + client.name + "\n"
                            + "no tiene saldo de cr\u00e9dito.\n\n"
                            + "Debe cancelar la factura en su totalidad", 400, 190);
            }

            // Bottle and dispenser quantities are copied into the document; reading stops at the
            // first invalid field, after its message.
            readBottleQuantities();
        }
        else if (currentStep == 2)
        {
            // Step 2. The receiver RUT is reformatted before it is checked below.
            campoRut.setText(Util.formatRut(campoRut.getText()));

            // The Despachamos A text becomes both the client snapshot address and the delivery
            // address.
            document.datosCliente.address = campoDireccion.getText();
            document.deliveryAddress = campoDireccion.getText();
            document.transporte.giro = campoGiro.getText();

            // When delivering, the text must equal the shown address (then the structured
            // transport address is cleared) or match the structured address picked in
            // selectDispatchGuide; text coming from a loaded document forces the user to pick
            // again.
            if (checkBox2.isSelected())
            {
                if ((campoCalle.getText() + ", " + campoCiudad.getText()).equalsIgnoreCase(document.deliveryAddress))
                    document.transporte.limpiarDireccion();
                else
                if (!(document.transporte.direccion + ", " + document.transporte.comuna).equalsIgnoreCase(document.deliveryAddress))
                {
                    UtilI.showTextDialog(this, true,
                            "Por favor, vuelva a seleccionar la direcci\u00f3n de despacho,\n"
                            + "pues el documento original s\u00f3lo la ten\u00eda escrita como texto libre.");
                    return;
                }
            }

            // Attention, payment text and purchase order are read from their fields.
            document.referenceText = referenceField.getText();
            document.numeroInterno = campoNumero.getText();
            document.purchaseOrder = campoOrdenCompra.getText();
            // Purchase order checks, in order: text that formats to nothing is invalid; an order
            // that needs a date lacks one; a date without an order; and for credit sales with no
            // order, exigeOrdenCompra 1 refuses and 2 asks.
            if (document.purchaseOrder.length() > 0 && Util.formatear(document.purchaseOrder).length() == 0)
            {
                UtilI.showMessage(this, "Indique una Orden de Compra v\u00e1lida");
                campoOrdenCompra.requestFocus();
                return;
            } else
            if (InvoiceHelper.requiereFechaOrden(document.purchaseOrder) && document.purchaseOrderDate == null)
            {
                UtilI.showMessage(this, "Indique Fecha de la Orden de Compra");
                return;
            } else
            if (document.purchaseOrderDate != null && document.purchaseOrder.length() == 0)
            {
                UtilI.showMessage(this, "Si indica fecha de la Orden de Compra, favor indique la Orden de Compra");
                campoOrdenCompra.requestFocus();
                return;
            }
            else
            if (document.purchaseOrder.length() == 0
                    && creditRadio.isSelected())
            {
                if (client.exigeOrdenCompra == 1)
                {
                    UtilI.showMessage(this, "Indique ORDEN de COMPRA (para este cliente es obligatorio)");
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
            // The order as first saved is kept apart from later edits.
            document.originalPurchaseOrder = document.purchaseOrder;
            document.originalPurchaseOrderDate = document.purchaseOrderDate;

            // Transport data: vehicle name, driver and plate come from their display fields.
            document.transporte.transportName = campoRazon.getText();
            document.transporte.contacto = clientField.getText();
            document.transporte.patente = campoPatente.getText();
            // Packages default to 0 and are set only when amountField passes esInt.
            document.transporte.packages = 0;
            if (amountField.getText().length() != 0)
            {
                if (!reutil.Validador.esInt(amountField.getText(), 1))
                {
                    UtilI.showMessage(this, "Indique un correcto N\u00b0 de BULTOS");
                    return;
                }
                document.transporte.packages = UtilI.getInt(amountField);
            }
            document.dispatchPlace = campoLugarDespacho.getText();
            document.driverName = campoChofer.getText();
            document.driverRut = campoRut.getText();
            // A typed receiver RUT must pass the dotted RUT check.
            if (campoRut.getText().length() != 0 && !reutil.Validador.esRutConPuntos(campoRut.getText()))
            {
                UtilI.showWarning(this, "El RUT indicado del recibidor es incorrecto. Rev\u00edselo por favor.");
                campoRut.requestFocus();
                return;
            }

            // In stock mode with locked set (shortage accepted in step 1) the allocator switches
            // to automatic allocation.
            if (contadorNotas == 1 && locked)
            {
                try
                {
                    actualizadorStock.setAutoAllocate(true);
                } catch (Exception e) { UtilI.showError(this, e); return; }
                refreshItems();
            }

            // Lines whose first source is a STAFF_CLOTHING document get the staff id, and as label
            // the staff name or Ropa de Personal when no staff id is found.
            for (int i = 0; i < document.lines.size(); i++)
            {
                facturacion.ent.DocumentLine dl = (facturacion.ent.DocumentLine) document.lines.get(i);
                if (dl.sources.size() > 0 && ((facturacion.ent.SourceDocument) dl.sources.get(0)).docType
                        == facturacion.ent.DocumentTypes.STAFF_CLOTHING)
                {
                    facturacion.ent.SourceDocument detalle = (facturacion.ent.SourceDocument) dl.sources.get(0);
                    try
                    {
                        detalle.staffId = facturacion.app.AppContext.DataAccess.findStaffId(facturacion.app.AppContext.Session,
                                detalle.number, detalle.docType);
                        detalle.label = "Ropa de Personal";
                        if (detalle.staffId > 0) detalle.label = facturacion.app.AppContext.DataAccess.getStaffName(facturacion.app.AppContext.Session, detalle.staffId);
                    }
                    catch (Exception e) { UtilI.showError(this, e); return; }
                }
            }
            // The origin branch is snapshotted from clienteOriginal.
            try { InvoiceHelper.fillSnapshotFromDocument(document.sourceSnapshot, clienteOriginal); }
            catch (Exception e) { UtilI.showError(this, e); return; }
            // References of type 801 are removed before the purchase order reference is rebuilt.
            facturacion.ent.Anulacion.quitarTipo(document.referenciasDocumento, 801);

            // An order of 1 to 18 characters with a date becomes the first reference, carrying the
            // document's id and type.
            if (document.purchaseOrder.length() > 0 && document.purchaseOrder.length() <= 18 && document.purchaseOrderDate != null)
            {
                facturacion.ent.Anulacion anulacion = new facturacion.ent.Anulacion();
                anulacion.date = document.purchaseOrderDate;
                anulacion.folio = document.purchaseOrder;
                anulacion.type = "" + facturacion.ent.DocumentTypes.ORDEN_COMPRA;
                anulacion.idDocumento = document.id;
                anulacion.tipo = document.documentType;
                document.referenciasDocumento.insertElementAt(anulacion, 0);
            }

            // Both previews are rebuilt from the final data before the one-page check.
            detailsPanel.setGuia(document);
            documentChecker.setGuide(document);

            // An electronic guide that does not fit on one page stops here.
            if (facturacion.app.AppContext.electronicInvoicing
                    && facturacion.ent.DocumentTypes.esElectronico(document.documentType)
                    && !documentChecker.isSinglePage())
            {
                UtilI.showMessage(this, "El documento electr\u00f3nico no puede ocupar m\u00e1s de una p\u00e1gina. Por favor incluya menos detalles.");
                return;
            }

            // Unless busy, the next number from the server is suggested in the number field.
            if (!busy)
            {
                long r;
                try { r = facturacion.app.AppContext.DataAccess.siguienteFolio(facturacion.app.AppContext.Session, document.documentType, document.branchId); }
                catch (Exception e) { UtilI.showError(this, e); return; }
                campoFolioGuia.setText("" + r);
            }
        }
        else if (currentStep == 3)
        {
            // Step 3. In stock mode the step stops while any quantity lacks a warehouse;
            // checkStock lists them.
            if (contadorNotas == 1 && checkStock()) return;

            // Online-supported electronic types get their number from the server, so the labels
            // drop the typing step and renumber to two.
            if (facturacion.app.AppContext.electronicInvoicing && facturacion.ent.DocumentTypes.isSupportedOnline(facturacion.app.AppContext.Session, document.documentType))
            {
                etiquetaPaso1.setText("N\u00daMERO de la Gu\u00eda de Despacho.");
                etiquetaPaso2.setText("PASO 1: GUARDAR");
                etiquetaPaso3.setText("PASO 2: IMPRIMIR");
            }
            else
            {
                etiquetaPaso1.setText("PASO 1: Ingresar el N\u00daMERO de la Gu\u00eda.");
                etiquetaPaso2.setText("PASO 2: GUARDAR");
                etiquetaPaso3.setText("PASO 3: IMPRIMIR");
            }
        }
        else
        {
            // Step 4. Finishing without printing asks first; then the guide resets, or loads the
            // next queued delivery, and returns without the increment below.
            if (!printed && !UtilI.confirm(this, "No ha impreso, desea a\u00fan as\u00ed terminar?"))
                return;
            resetInvoice();
            return;
        }

        // Reached only when the current step's checks all passed.
        currentStep++;
        refreshControls();
        // Arriving at step 3 (stock), it is skipped when stock is off, or when the user lacks
        // permission 530 and nothing is unassigned; the nested refresh runs step 3's checks and
        // moves on to 4.
        if (currentStep == 3)
        {
            if (contadorNotas == 0)
                refresh();
            else
            if (!reutil.Permiso.ok(530)
                    && actualizadorStock.getUnassignedUpdates().size() == 0)
            {
                refresh();
            }
        }

        // On reaching step 1, focus goes to the code entry when it is shown.
        if (currentStep == 1 && detailPanel.isVisible()) campoCliente.requestFocus();
    }

    private Sucursal subjectRegister = new Sucursal();

    private DispatchSheet drawingPanel;

    private Settings2 configSnapshot;

    private Order detailTemp = null;

    public PriceAuthDialog popupRef = null;

    public CreditShortageDialog sharedProgress = null;

    private SiiSendMonitor sendOverlay = null;

    /**
     * PdfDocumentTask started by the send button; it is the same object as refreshHelper, and
     * printDocument(evt) checks its status.
     */
    private PdfDocumentTask batchWorker = null;

    /**
     * True while the lines tabs are enlarged over the price list panel.
     */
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




    /**
     * Adds the quantities still pending on a worked reception guide of the same client, each as a
     * new line referencing its guide line.
     */
    private void addReceptionGuide(ActionEvent evtActionReportes) {
        ReceptionGuideDialog dialogRecepcion = new ReceptionGuideDialog(this, true);
        // -1 means the dialog was cancelled.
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
        // A reception guide of another client is refused, and so is one not marked as worked.
        if (recepcionCargada.clientId != document.clientId) {
            UtilI.showWarning(this, "La guía de recepción indicada (N°" + numeroRecepcion + ") corresponde a OTRO Cliente. No se puede agregar.");
            return;
        }
        if (recepcionCargada.worked == 0) {
            UtilI.showWarning(this, "La guía de recepción indicada NO ESTÁ marcada como TRABAJADA.");
            return;
        }
        boolean seAgregaronItems = false;
        // only the quantity still pending on each guide line is added
        for (int s = 0; s < recepcionCargada.lines.size(); s++) {
            GuideLine gdr = (GuideLine) recepcionCargada.lines.get(s);
            DocumentLine overlayHuérfano = new DocumentLine();
            // Pending is quantity minus delivered: 10 received and 4 delivered adds a line of 6,
            // and a line with nothing pending is skipped.
            overlayHuérfano.quantity = gdr.quantity.subtract(gdr.deliveredQuantity);
            if (overlayHuérfano.quantity.compareTo(BigDecimal.ZERO) > 0) {
                seAgregaronItems = true;
                overlayHuérfano.productId = gdr.productId;
                Product2 productoOverlay = null;
                try {
                    productoOverlay = AppContext.CatalogService.getProduct(AppContext.Session, overlayHuérfano.productId);
                } catch (Exception excProductoOverlay) {
                    UtilI.showError(this, excProductoOverlay);
                    return;
                }
                overlayHuérfano.productName = productoOverlay.name;
                overlayHuérfano.unit = productoOverlay.unit.name;
                overlayHuérfano.description = productoOverlay.description;

                // Prices are set only for sales, when the guide is not staff clothing or the
                // client pays for it, and when it is not reprocess; other lines are not priced
                // here.
                if (document.isSale() && (recepcionCargada.staffClothing == 0 || client.chargesStaffClothing == 1) && recepcionCargada.reprocess == 0) {
                    // With U.P. ticked the client's last price comes first; its second column may
                    // hold a String, and then the discount is left as is.
                    if (batchCheck.isSelected()) {
                        Informe batchParent = null;
                        try {
                            batchParent = AppContext.DataAccess.findLastPrice(AppContext.Session, client.code, productoOverlay.code, document.date);
                        } catch (Exception excBatchLookup) {
                            UtilI.showError(this, excBatchLookup);
                            return;
                        }
                        if (batchParent.size() != 0) {
                            overlayHuérfano.unitPrice = (BigDecimal) batchParent.get(0, 0);
                            if (batchParent.get(0, 1) instanceof String) {
                            } else {
                                overlayHuérfano.discountPercent = (BigDecimal) batchParent.get(0, 1);
                            }
                        }
                    }
                    // Still priced at zero: the price lists are used, with -1 when there is no
                    // partial list.
                    if (overlayHuérfano.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
                        int zonaHint = -1;
                        if (notaOrigen != null) {
                            zonaHint = notaOrigen.id;
                        }
                        Price precioOverlay = null;
                        try {
                            precioOverlay = AppContext.DataAccess.findPrice(AppContext.Session, DocumentTypes.defaultBranch.id, document.clientId, productoOverlay.id, notaDestino.id, zonaHint, document.priceMode, overlayHuérfano.quantity, checkBox5.isSelected());
                        } catch (Exception excPrecioOverlay) {
                            UtilI.showError(this, excPrecioOverlay);
                            return;
                        }
                        if (precioOverlay != null) {
                            overlayHuérfano.applyPrice(precioOverlay);
                        }
                    }
                }
                // Tax from the product's taxes.
                overlayHuérfano.tax = new Impuesto(productoOverlay.taxes);
                // The line references the reception guide's number, type, line and full quantity.
                Detalle infDetalle = new Detalle();
                infDetalle.documentNumber = recepcionCargada.number;
                infDetalle.documentType = recepcionCargada.documentType;
                infDetalle.documentLine = gdr.lineNumber;
                infDetalle.quantity = gdr.quantity;
                overlayHuérfano.references.add(infDetalle);
                document.addLine(overlayHuérfano);
            }
        }
        // With a zero total and no notes, a transfer comment is prefilled for reprocess or staff
        // clothing guides.
        if (document.totals.total.compareTo(BigDecimal.ZERO) == 0 && document.notes.length() == 0) {
            if (recepcionCargada.reprocess == 1) {
                campoBusqueda.setText("Guía por traslado, no constituye venta. Lavado ropa devuelta a reproceso.");
            } else if (recepcionCargada.staffClothing == 1) {
                campoBusqueda.setText("Guía por traslado, no constituye venta. Lavado ropa de personal.");
            }
        }
        refreshSummary();
        // refreshSummary has already run, so the table is current even when the warning says
        // nothing was added.
        if (seAgregaronItems == false) {
            UtilI.showWarning(this, "De la " + DocumentTypes.getName(recepcionCargada.documentType) + " N°" + recepcionCargada.number + " no hay nada que agregar.");
            return;
        }
        UtilI.scrollToEnd(itemScroll);
        // Lines with reprocess or delivered quantity were added only partly, and the user is told.
        if (recepcionCargada.hasReprocessQuantity() || recepcionCargada.hasDeliveredQuantity()) {
            UtilI.showMessage(this, "Se ha agregado la guía pero note que había cantidad en reproceso o ya entregada por lo cual no se agregó todo.");
        }
        refreshControls();
    }



    /**
     * Fills the delivery text with a client branch's address and commune. document.transporte is
     * not changed, so step 2 asks for a new pick unless the text equals the shown address.
     */
    private void selectPerson(ActionEvent evtActionReportes) {
        SeleccionClienteDialog dialogSucursal = new SeleccionClienteDialog(this, true, client.id);
        if (dialogSucursal.obtenerSucursal() == null) {
            return;
        }
        Sucursal sucursalSel = dialogSucursal.obtenerSucursal();
        String dscrCiudad = "";
        try {
            dscrCiudad = AppContext.DataAccess.getCommuneName(AppContext.Session, sucursalSel.idComuna);
        } catch (Exception excCiudad) {
            UtilI.showError(this, excCiudad);
            return;
        }
        campoDireccion.setText(sucursalSel.direccion + ", " + dscrCiudad);
    }

    /**
     * Same as selectPerson but from the client's delivery places.
     */
    private void selectCustomer(ActionEvent evtActionReportes) {
        SelectDeliveryPlaceDialog dialogReferencias = new SelectDeliveryPlaceDialog(this, true, client.code);
        if (dialogReferencias.getResult() == null) {
            return;
        }
        DeliveryPlace lugarEntrega = (DeliveryPlace) dialogReferencias.getResult();

        String nombreComuna = "";
        try {
            nombreComuna = AppContext.DataAccess.getCommuneName(AppContext.Session, lugarEntrega.comunaId);
        } catch (Exception excComuna) {
            UtilI.showError(this, excComuna);
            return;
        }
        campoDireccion.setText(lugarEntrega.address + ", " + nombreComuna);
    }

    /**
     * Picks a delivery address and stores both the text and the structured address in
     * document.transporte; step 2 compares the text with this structured address.
     */
    private void selectDispatchGuide(ActionEvent evtActionReportes) {
        AddressSelectDialog dialogDirecciones = new AddressSelectDialog(this, true, client.code);
        DeliveryPlace addrSel = (DeliveryPlace) dialogDirecciones.getSelectedAddress();
        if (addrSel == null) {
            return;
        }
        Comuna datosComuna = null;
        String nombreCiudad = "";
        try {
            datosComuna = AppContext.DataAccess.getComuna(AppContext.Session, addrSel.comunaId);
            nombreCiudad = AppContext.DataAccess.getCityName(AppContext.Session, datosComuna.idCiudad);
        } catch (Exception excConsultaDir) {
            UtilI.showError(this, excConsultaDir);
            return;
        }
        checkBox2.setSelected(true);
        campoDireccion.setText(addrSel.address + ", " + datosComuna.nombre);
        document.transporte.direccion = addrSel.address;
        document.transporte.comunaId = addrSel.comunaId;
        document.transporte.comuna = datosComuna.nombre;
        document.transporte.ciudad = nombreCiudad;
        // A newly entered address is marked as tipoDireccion 1, a known one as 0.
        if (dialogDirecciones.isNewAddress() || addrSel.isNew == 1) {
            document.transporte.tipoDireccion = 1;
        } else {
            document.transporte.tipoDireccion = 0;
        }
        refreshControls();
    }

    /**
     * The = button: delivers to the shown main or branch address, clearing any structured address.
     */
    private void confirmReference(ActionEvent evtActionReportes) {
        checkBox2.setSelected(true);
        document.transporte.limpiarDireccion();
        campoDireccion.setText(campoCalle.getText() + ", " + campoCiudad.getText());
        refreshControls();
    }

    private void onCheckChanged(ItemEvent evtItemStateChange) {
        updateDispatchFlag();
        refreshControls();
    }

    /**
     * Chosen employee becomes the driver; the name is shown in the driver row.
     */
    private void selectReceiver(ActionEvent evtActionReportes) {
        EmployeeSelectDialog dialogRetiro = new EmployeeSelectDialog(this, true);
        if (dialogRetiro.getSelectedEmployee() == null) {
            return;
        }
        Employee quienRetira = dialogRetiro.getSelectedEmployee();
        document.transporte.setDriver(quienRetira);
        clientField.setText(quienRetira.name);
        refreshControls();
    }

    private void clearReceiver(ActionEvent evtActionReportes) {
        document.transporte.limpiarChofer();
        clientField.setText("");
        refreshControls();
    }

    /**
     * Clears the vehicle id and transport name.
     */
    private void clearVendor(ActionEvent evtActionReportes) {
        document.vehicleId = 0;
        document.transporte.transportName = "";
        campoRazon.setText("");
        refreshControls();
    }

    /**
     * Chosen vehicle's id and description go to the guide; the field shows the vehicle's toString.
     */
    private void selectVendor(ActionEvent evtActionReportes) {
        VehicleSelectDialogSimple dialogTransporte = new VehicleSelectDialogSimple(this, true);
        if (dialogTransporte.getSelectedVehicle() == null) {
            return;
        }
        Vehicle2 datosTransporte = (Vehicle2) dialogTransporte.getSelectedVehicle();
        document.vehicleId = datosTransporte.id;
        document.transporte.transportName = datosTransporte.description;
        campoRazon.setText(datosTransporte + "");
        refreshControls();
    }

    /**
     * Send button handler: saves the guide through saveGuide, then starts a PdfDocumentTask on a
     * new thread with progressBar2 showing, which keeps the send button disabled in
     * refreshControls.
     */
    private void saveDocument(ActionEvent evtActionReportes) {
        try {
            AppContext.DataAccess.saveGuide(AppContext.Session, document);
        } catch (Exception excSave) {
            UtilI.showError(this, excSave);
            return;
        }
        progressBar2.setVisible(true);
        progressBar2.setIndeterminate(true);
        // The task is stored in both batchWorker and refreshHelper; printDocument(evt) reads the
        // first, checkPrintable and printDocument() the second.
        batchWorker = refreshHelper = new PdfDocumentTask(document.getDocumentKey(), progressBar2);
        refreshControls();
        new Thread(batchWorker).start();
    }

    /**
     * Saved with electronic invoicing: asks when unprinted and cancels the send overlay. Unsaved
     * with lines: asks before discarding. A saved paper guide, or an empty one, closes without
     * asking.
     */
    private void confirmClose(WindowEvent evtWindowClosing) {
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
        } else if (document.lines.size() > 0) {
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

    /**
     * Enviar PDF x E-mail handler. Direct printing exports the PDF; otherwise, for electronic
     * invoicing, the stored PDF is written to the temp folder as type name, underscore, folio and
     * .pdf, and opened, but only once batchWorker reports SENT. Paper guides do nothing.
     */
    private void printDocument(ActionEvent evtActionReportes) {
        if (AppContext.isDirectPrinting && DocumentTypes.isElectronic(document.documentType) == true) {
            try {
                InvoiceHelper.exportDocumentPdf(this, document.getDocumentKey(), true, false);
            } catch (Exception excPrintNormal) {
                UtilI.showError(this, excPrintNormal);
            }
            return;
        } else if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(document.documentType) == true) {
            if (batchWorker == null) {
                UtilI.showMessage(this, "Favor mandar documento al SII, use botón de más arriba");
                return;
            }
            if (batchWorker.getStatus() != SendStatus.SENT) {
                UtilI.showWarning(this, "Aún no se ha enviado archivo u ocurrió un error.");
                return;
            }
            Archivo funcSii = null;
            try {
                funcSii = AppContext.DataAccess.getStoredPdf(AppContext.Session, 1, document.getDocumentKey().id);
            } catch (Exception excCargaDte) {
                UtilI.showError(this, excCargaDte);
                return;
            }
            String archivoTemporal = Util.getTempDir() + File.separator + DocumentTypes.getName(document.documentType) + "_" + document.folio + ".pdf";
            try {
                funcSii.guardarComo(new File(archivoTemporal));
            } catch (Exception excAbrirPdf) {
                UtilI.showError(this, excAbrirPdf);
                return;
            }
            // The path is wrapped in quotes before it is handed to PdfViewer.
            new PdfViewer(this, false, "\"" + archivoTemporal + "\"");
            return;
        }
        return;
    }

    /**
     * Keeps the helper windows at an offset of -8 horizontally and +22 vertically from this
     * dialog; positioning errors are ignored.
     */
    private void repositionWindows(ComponentEvent evtComponentResized) {
        if (popupRef != null) {
            try {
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

    /**
     * Only F1 in the comment field opens the comment templates; the chosen text replaces the
     * field.
     */
    private void onHelpKey(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_F1) {
            return;
        }
        CommentChooser dialogTexts = new CommentChooser(this, true);
        if (dialogTexts.getSelection() == null) {
            return;
        }
        DescriptionTemplate glosaSeleccionada = (DescriptionTemplate) dialogTexts.getSelection();
        campoBusqueda.setText(glosaSeleccionada.text);
        campoBusqueda.requestFocus();
    }

    /**
     * Picks the purchase order date, starting from the current one.
     */
    private void selectReference(ActionEvent evtActionReportes) {
        VObtFecha dialogCalendario = new VObtFecha(this, true, document.purchaseOrderDate);
        if (dialogCalendario.get() == null) {
            return;
        }
        document.purchaseOrderDate = dialogCalendario.get();
        campoCuotas.setText(document.purchaseOrderDate + "");
        refreshControls();
    }

    private void selectReferenceAlt(ActionEvent evtActionReportes) {
        selectReference(null);
    }

    /**
     * Clears the purchase order date; step 2 then rejects an order that requires one.
     */
    private void clearReference(ActionEvent evtActionReportes) {
        document.purchaseOrderDate = null;
        campoCuotas.setText("");
        refreshControls();
    }

    /**
     * Double click on the totals box toggles the net cost panel, only with permission 713.
     */
    private void onTogglePanelClick(MouseEvent evtMouseClicked) {
        if (evtMouseClicked.getClickCount() != 2) {
            return;
        }
        if (Permiso.ok(713) == false) {
            return;
        }
        panel22.setVisible(!panel22.isVisible());
    }

    /**
     * Double click on the lines tab pane grows or shrinks it.
     */
    private void onLayoutDoubleClick(MouseEvent evtMouseClicked) {
        if (evtMouseClicked.getClickCount() != 2) {
            return;
        }
        toggleTableLayout();
    }

    /**
     * Adds another referenced document to referenceLines and refreshes the summary text.
     */
    private void addLine(ActionEvent evtActionReportes) {
        ReferenceDocDialog dialogReferencia = new ReferenceDocDialog(this, true);
        if (dialogReferencia.getResult() == null) {
            return;
        }
        Anulacion nuevaReferencia = dialogReferencia.getResult();
        document.referenceLines.add(nuevaReferencia);
        refreshGuideSummary();
        refreshControls();
    }

    /**
     * p-- after a removal keeps the index on the element that moved into place. Codes 803, X and
     * 52 leave only 52.
     */
    private void removeLines(ActionEvent evtActionReportes) {
        // only numeric reference codes other than 803 are kept
        for (int p = 0; p < document.referenceLines.size(); p++) {
            Anulacion instReferencia = (Anulacion) document.referenceLines.get(p);
            if (Validador.esInt(instReferencia.type, 0)) {
                if (instReferencia.type.equals("803")) {
                } else {
                    continue;
                }
            }
            document.referenceLines.removeElementAt(p);
            p--;
        }
        // The summary text is cleared to match.
        guidesField.setText("");
        refreshControls();
    }

    /**
     * Clicking the interrupted connection label explains that pressing save again is safe.
     */
    private void showConnectionWarning(MouseEvent evtMouseClicked) {
        UtilI.showTextDialog(this, false, "Se interrumpió la conexión al mandar a guardar.\n\nEl documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\nPuede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardará dos veces.");
    }

    /**
     * The row under the mouse indexes lineasVisibles, which must match the table rows one to one;
     * only the item and description columns get the wrapped description as tooltip.
     */
    private void updateItemTooltip(MouseEvent evtMouseMoved) {
        int entrada = itemTable.rowAtPoint(evtMouseMoved.getPoint());
        int hayEntrada = itemTable.columnAtPoint(evtMouseMoved.getPoint());
        if (itemTable.getColumnName(hayEntrada).equalsIgnoreCase("ítem") || itemTable.getColumnName(hayEntrada).equalsIgnoreCase("descripción")) {
            DocumentLine venta = (DocumentLine) document.lineasVisibles().get(entrada);
            String leyenda = Util.wrapText(venta.description, true);
            itemTable.setToolTipText(Util.toDisplayText("<html>" + leyenda + "</html>"));
        } else {
            itemTable.setToolTipText(null);
        }
    }

    /**
     * Picks a contact of the client and puts its name in the attention field.
     */
    private void searchProduct(ActionEvent evtActionReportes) {
        ClientContactSelectDialog dialogProductos = new ClientContactSelectDialog(this, true, document.clientId);
        if (dialogProductos.getResult() == null) {
            return;
        }
        facturacion.ent.Contact2 datosProducto = (facturacion.ent.Contact2) dialogProductos.getResult();
        referenceField.setText(datosProducto.name);
    }

    /**
     * Rebuilds the text that summarises the other referenced documents.
     */
    private void refreshGuideSummary() {
        String resumenGuias = DocumentTypes.describeReferences(document.referenceLines);
        guidesField.setText(resumenGuias);
    }

    // grows the tabs over the hidden header panel, or shrinks them back below it
    private void toggleTableLayout() {
        // Growing: the tab pane moves up to panel33's top and keeps its bottom edge. Tabs at y 243
        // with height 144 and panel33 at y 171 become y 171 with height 216.
        if (gridLocked == false) {
            int posicionX = pestanias.getX();
            int posicionY = pestanias.getY();
            int anchoActual = pestanias.getWidth();
            int alturaActual = pestanias.getHeight();
            int posicionInicial = panel33.getY();
            gridLocked = true;
            panel33.setVisible(false);
            contentPanel2.remove(pestanias);
            contentPanel2.add(pestanias, new org.netbeans.lib.awtextra.AbsoluteConstraints(posicionX, posicionInicial, anchoActual, alturaActual + (posicionY - posicionInicial)));
        } else {
            // Shrinking: the tab pane goes below panel33 plus 5 pixels and again keeps its bottom.
            // From y 171, height 216, with panel33 63 high it becomes y 239, height 148.
            int posicionX = pestanias.getX();
            int posicionY = pestanias.getY();
            int posicionInicial = pestanias.getY() + panel33.getHeight() + 5;
            int anchoActual = pestanias.getWidth();
            int alturaActual = pestanias.getHeight();
            gridLocked = false;
            panel33.setVisible(true);
            contentPanel2.remove(pestanias);
            contentPanel2.add(pestanias, new org.netbeans.lib.awtextra.AbsoluteConstraints(posicionX, posicionInicial, anchoActual, alturaActual + (posicionY - posicionInicial)));
        }
    }

    /**
     * Despachamos A ticked fills the delivery text from the shown address; unticked empties it.
     * Both clear the structured transport address.
     */
    private void updateDispatchFlag() {
        if (checkBox2.isSelected()) {
            document.transporte.despachamos = 1;
            document.transporte.limpiarDireccion();
            campoDireccion.setText(campoCalle.getText() + ", " + campoCiudad.getText());
        } else {
            document.transporte.despachamos = 0;
            document.transporte.limpiarDireccion();
            campoDireccion.setText("");
        }
        refreshControls();
    }

    /**
     * Builds a line for a catalog product, priced from the client's last price when U.P. is ticked
     * and otherwise from the price lists, lets the user edit it, and adds it only if confirmed.
     */
    private void addItemFromProduct(Product2 datosProducto, BigDecimal cantidadEntrada) {
        DocumentLine detalle = new DocumentLine();
        detalle.quantity = cantidadEntrada;
        detalle.productCode = datosProducto.code;
        detalle.productId = datosProducto.id;
        detalle.alternateCode = datosProducto.alternateCode;
        detalle.productName = datosProducto.name;
        detalle.unit = datosProducto.unit.name;
        detalle.description = datosProducto.description;
        if (batchCheck.isSelected()) {
            Informe infoLote = null;
            try {
                infoLote = AppContext.DataAccess.findLastPrice(AppContext.Session, client.code, datosProducto.code, document.date);
            } catch (Exception excLookup) {
                UtilI.showError(this, excLookup);
                return;
            }
            // A last price found sets the unit price; its second column holds the discount unless
            // it is a String.
            if (infoLote.size() != 0) {
                detalle.unitPrice = (BigDecimal) infoLote.get(0, 0);
                if ((infoLote.get(0, 1) instanceof String)) {
                } else {
                    detalle.discountPercent = (BigDecimal) infoLote.get(0, 1);
                }
            }
        }
        // Still zero after the last price: the price lists are used.
        if (detalle.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
            int idLista = -1;
            if (notaOrigen != null) {
                idLista = notaOrigen.id;
            }
            Price precioEncontrado = null;
            try {
                precioEncontrado = AppContext.DataAccess.findPrice(AppContext.Session, DocumentTypes.defaultBranch.id, document.clientId, datosProducto.id, notaDestino.id, idLista, document.priceMode, detalle.quantity, checkBox5.isSelected());
            } catch (Exception excPrecio) {
                UtilI.showError(this, excPrecio);
                return;
            }
            detalle.applyPrice(precioEncontrado);
        }
        // Product taxes are loaded lazily, only when missing.
        if (datosProducto.taxes == null) {
            try {
                datosProducto.taxes = AppContext.CatalogService.loadTaxInfo(AppContext.Session, datosProducto.id);
            } catch (Exception excTaxCat) {
                UtilI.showError(this, excTaxCat);
                return;
            }
        }
        // Both tax fields of the line share one Impuesto.
        detalle.tax = detalle.taxes = new Impuesto(datosProducto.taxes);
        // The editor receives the guide and editMode; a null result means cancelled and nothing is
        // added.
        ProductLineDialog dialogoDetalle = new ProductLineDialog(this, true, detalle, document, editMode);
        if (dialogoDetalle.getResult() == null) {
            return;
        }
        DocumentLine detalleAgregado = (DocumentLine) dialogoDetalle.getResult();
        document.addLine(detalleAgregado);
        refreshSummary();
        UtilI.scrollToEnd(itemScroll);
        refreshControls();
        // Focus goes to the code entry if shown, otherwise to the Producto button for the next
        // line.
        if (detailPanel.isVisible()) {
            campoCliente.requestFocus();
        } else {
            acceptButton.requestFocus();
        }
    }

    /**
     * Same flow as addItemFromProduct for a free item with no product; the description is used
     * only when given.
     */
    private void addItemFromDescription(String detalleTexto, BigDecimal cantidadEntrada) {
        DocumentLine detalle = new DocumentLine();
        detalle.quantity = cantidadEntrada;
        if (detalleTexto != null) {
            detalle.description = detalleTexto;
        }
        ProductLineDialog dialogoDetalle = new ProductLineDialog(this, true, detalle, document, editMode);
        if (dialogoDetalle.getResult() == null) {
            return;
        }
        DocumentLine detalleAgregado = (DocumentLine) dialogoDetalle.getResult();
        document.addLine(detalleAgregado);
        refreshSummary();
        UtilI.scrollToEnd(itemScroll);
        refreshControls();
        if (detailPanel.isVisible()) {
            campoCliente.requestFocus();
        } else {
            botonRefrescar.requestFocus();
        }
    }

    // shows the credit limit, in red when the document total exceeds it
    private void refreshTotal() {
        // totals.creditBalance is a long, compared with the total's long value.
        textField46.setText(Util.getCifraConPuntos(totals.creditBalance));
        if (document.totals.total.longValue() > totals.creditBalance) {
            textField46.setForeground(Color.RED);
        } else {
            textField46.setForeground(Color.BLACK);
        }
    }
    private JButton changeModeButton;
    private JButton botonTransporte;
    private JLabel cantLabel13;
    private JLabel cantLabel14;
    private JLabel detailLabel2;

    // construye los componentes de la ventana
    private void initComponents ()
    {
        // Builds the components in the layout designer's order; event wiring is done by
        // registering this dialog as listener.
        clearVendorButton = new javax.swing.ButtonGroup();
        clearReceiverButton = new javax.swing.ButtonGroup();
        popupMenu = new javax.swing.JPopupMenu();
        menuCliente = new javax.swing.JMenuItem();
        menuItem7 = new javax.swing.JMenuItem();
        menuFecha = new javax.swing.JMenuItem();
        menuGuiaRehacer = new javax.swing.JMenuItem();
        grupoEntrega = new javax.swing.ButtonGroup();
        popupMenu2 = new javax.swing.JPopupMenu();
        menuImprimir = new javax.swing.JMenuItem();
        menuExportar = new javax.swing.JMenuItem();
        separadorMenuTexto = new javax.swing.JPopupMenu.Separator();
        menuBorrarPrecios = new javax.swing.JMenuItem();
        menuBuscarDetalle = new javax.swing.JMenuItem();
        menuItem3 = new javax.swing.JMenuItem();
        menuAgregarValeEntrada = new javax.swing.JMenuItem();
        menuAgregarFacturaCompra = new javax.swing.JMenuItem();
        separadorMenuDetalle = new javax.swing.JPopupMenu.Separator();
        menuItem8 = new javax.swing.JMenuItem();
        menuAyuda = new javax.swing.JMenuItem();
        contentPanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        panel8 = new javax.swing.JPanel();
        panel11 = new javax.swing.JPanel();
        campoMonto = new javax.swing.JTextField();
        communeField = new javax.swing.JTextField();
        infoLabel18 = new javax.swing.JLabel();
        infoLabel19 = new javax.swing.JLabel();
        infoLabel26 = new javax.swing.JLabel();
        infoLabel20 = new javax.swing.JLabel();
        cityField = new javax.swing.JTextField();
        scrollObservaciones = new javax.swing.JScrollPane();
        addressArea = new javax.swing.JTextArea();
        botonAgregar = new javax.swing.JButton();
        infoLabel1 = new javax.swing.JLabel();
        actionButton52 = new javax.swing.JButton();
        botonBuscarCliente = new javax.swing.JButton();
        infoLabel56 = new javax.swing.JLabel();
        creditRadio = new javax.swing.JRadioButton();
        cashRadio = new javax.swing.JRadioButton();
        radioButton6 = new javax.swing.JRadioButton();
        panel26 = new javax.swing.JPanel();
        infoLabel51 = new javax.swing.JLabel();
        campoCalle = new javax.swing.JTextField();
        campoCiudad = new javax.swing.JTextField();
        infoLabel43 = new javax.swing.JLabel();
        infoLabel53 = new javax.swing.JLabel();
        textField27 = new javax.swing.JTextField();
        textField28 = new javax.swing.JTextField();
        cantLabel14 = new javax.swing.JLabel();
        actionButton71 = new javax.swing.JButton();
        addProductButton = new javax.swing.JButton();
        infoLabel69 = new javax.swing.JLabel();
        checkBox3 = new javax.swing.JCheckBox();
        infoLabel33 = new javax.swing.JLabel();
        panel30 = new javax.swing.JPanel();
        detailLabel2 = new javax.swing.JLabel();
        detailField = new javax.swing.JTextField();
        botonCancelar2 = new javax.swing.JButton();
        cantLabel13 = new javax.swing.JLabel();
        extraReferenceField = new javax.swing.JTextField();
        botonImprimir = new javax.swing.JButton();
        panel3 = new javax.swing.JPanel();
        infoLabel24 = new javax.swing.JLabel();
        actionButton48 = new javax.swing.JButton();
        infoLabel5 = new javax.swing.JLabel();
        radioButton2 = new javax.swing.JRadioButton();
        radioButton3 = new javax.swing.JRadioButton();
        radioButton1 = new javax.swing.JRadioButton();
        contentPanel2 = new javax.swing.JPanel();
        panel32 = new javax.swing.JPanel();
        infoLabel21 = new javax.swing.JLabel();
        guideNumberField = new javax.swing.JTextField();
        actionButton32 = new javax.swing.JButton();
        infoLabel54 = new javax.swing.JLabel();
        campoNumero = new javax.swing.JTextField();
        botonLimpiar = new javax.swing.JButton();
        actionButton57 = new javax.swing.JButton();
        checkBox1 = new javax.swing.JCheckBox();
        panel5 = new javax.swing.JPanel();
        infoLabel35 = new javax.swing.JLabel();
        infoLabel37 = new javax.swing.JLabel();
        infoLabel38 = new javax.swing.JLabel();
        quantityField = new javax.swing.JTextField();
        textField30 = new javax.swing.JTextField();
        packagesField = new javax.swing.JTextField();
        infoLabel31 = new javax.swing.JLabel();
        carrierField = new javax.swing.JTextField();
        infoLabel32 = new javax.swing.JLabel();
        textField29 = new javax.swing.JTextField();
        infoLabel28 = new javax.swing.JLabel();
        textField46 = new javax.swing.JTextField();
        etiquetaEstado = new javax.swing.JLabel();
        panel22 = new javax.swing.JPanel();
        infoLabel4 = new javax.swing.JLabel();
        taxAmountField = new javax.swing.JTextField();
        infoLabel58 = new javax.swing.JLabel();
        panel14 = new javax.swing.JPanel();
        infoLabel29 = new javax.swing.JLabel();
        actionButton38 = new javax.swing.JButton();
        actionButton68 = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        actionButton43 = new javax.swing.JButton();
        actionButton55 = new javax.swing.JButton();
        actionButton49 = new javax.swing.JButton();
        panel21 = new javax.swing.JPanel();
        infoLabel34 = new javax.swing.JLabel();
        campoBusqueda = new javax.swing.JTextField();
        panel33 = new javax.swing.JPanel();
        infoLabel6 = new javax.swing.JLabel();
        primaryDocField = new javax.swing.JTextField();
        actionButton44 = new javax.swing.JButton();
        actionButton45 = new javax.swing.JButton();
        secondaryDocField = new javax.swing.JTextField();
        infoLabel57 = new javax.swing.JLabel();
        actionButton63 = new javax.swing.JButton();
        checkBox5 = new javax.swing.JCheckBox();
        batchCheck = new javax.swing.JCheckBox();
        panel2 = new javax.swing.JPanel();
        applyTaxCheck = new javax.swing.JCheckBox();
        pestanias = new javax.swing.JTabbedPane();
        panel7 = new javax.swing.JPanel();
        itemScroll = new javax.swing.JScrollPane();
        itemTable = new javax.swing.JTable();
        panel13 = new javax.swing.JPanel();
        detailPanel = new javax.swing.JPanel();
        infoLabel30 = new javax.swing.JLabel();
        campoCliente = new javax.swing.JTextField();
        panel16 = new javax.swing.JPanel();
        panel4 = new javax.swing.JPanel();
        dispensersReturnedVariableField = new javax.swing.JTextField();
        dispensersRentedVariableField = new javax.swing.JTextField();
        dispensersLoanField = new javax.swing.JTextField();
        dispensersReturnedLoanField = new javax.swing.JTextField();
        dispensersReturnedFixedField = new javax.swing.JTextField();
        dispensersRentedFixedField = new javax.swing.JTextField();
        infoLabel11 = new javax.swing.JLabel();
        infoLabel13 = new javax.swing.JLabel();
        infoLabel17 = new javax.swing.JLabel();
        infoLabel9 = new javax.swing.JLabel();
        infoLabel15 = new javax.swing.JLabel();
        infoLabel16 = new javax.swing.JLabel();
        panel1 = new javax.swing.JPanel();
        bottlesReturnedBadField = new javax.swing.JTextField();
        infoLabel23 = new javax.swing.JLabel();
        infoLabel22 = new javax.swing.JLabel();
        bottlesReturnedGoodField = new javax.swing.JTextField();
        bottlesSentField = new javax.swing.JTextField();
        infoLabel8 = new javax.swing.JLabel();
        infoLabel10 = new javax.swing.JLabel();
        panel42 = new javax.swing.JPanel();
        panelMasDatos = new javax.swing.JPanel();
        filaAtencion = new javax.swing.JPanel();
        infoLabel40 = new javax.swing.JLabel();
        referenceField = new javax.swing.JTextField();
        actionButton24 = new javax.swing.JButton();
        filaDespachamosA = new javax.swing.JPanel();
        campoDireccion = new javax.swing.JTextField();
        actionButton29 = new javax.swing.JButton();
        actionButton58 = new javax.swing.JButton();
        checkBox2 = new javax.swing.JCheckBox();
        filaChofer = new javax.swing.JPanel();
        infoLabel50 = new javax.swing.JLabel();
        clientField = new javax.swing.JTextField();
        botonEditar = new javax.swing.JButton();
        actionButton56 = new javax.swing.JButton();
        panel48 = new javax.swing.JPanel();
        infoLabel70 = new javax.swing.JLabel();
        campoRazon = new javax.swing.JTextField();
        actionButton72 = new javax.swing.JButton();
        actionButton66 = new javax.swing.JButton();
        filaEmail = new javax.swing.JPanel();
        infoLabel64 = new javax.swing.JLabel();
        addressField = new javax.swing.JTextField();
        filaTransporte = new javax.swing.JPanel();
        infoLabel48 = new javax.swing.JLabel();
        campoPatente = new javax.swing.JTextField();
        botonTransporte = new javax.swing.JButton();
        actionButton59 = new javax.swing.JButton();
        filaBultos = new javax.swing.JPanel();
        infoLabel49 = new javax.swing.JLabel();
        amountField = new javax.swing.JTextField();
        botonTipoCambio = new javax.swing.JButton();
        botonBajar = new javax.swing.JButton();
        infoLabel60 = new javax.swing.JLabel();
        campoGiro = new javax.swing.JTextField();
        filaFechaRecepcion = new javax.swing.JPanel();
        infoLabel46 = new javax.swing.JLabel();
        dispatchField = new javax.swing.JTextField();
        actionButton34 = new javax.swing.JButton();
        actionButton61 = new javax.swing.JButton();
        filaRecibidor = new javax.swing.JPanel();
        infoLabel44 = new javax.swing.JLabel();
        campoChofer = new javax.swing.JTextField();
        actionButton67 = new javax.swing.JButton();
        panel46 = new javax.swing.JPanel();
        infoLabel45 = new javax.swing.JLabel();
        campoRut = new javax.swing.JTextField();
        filaOrdenCompra = new javax.swing.JPanel();
        infoLabel63 = new javax.swing.JLabel();
        campoOrdenCompra = new javax.swing.JTextField();
        infoLabel14 = new javax.swing.JLabel();
        campoCuotas = new javax.swing.JTextField();
        actionButton33 = new javax.swing.JButton();
        actionButton60 = new javax.swing.JButton();
        panel40 = new javax.swing.JPanel();
        infoLabel55 = new javax.swing.JLabel();
        guidesField = new javax.swing.JTextField();
        actionButton53 = new javax.swing.JButton();
        actionButton64 = new javax.swing.JButton();
        filaSiniestro = new javax.swing.JPanel();
        infoLabel47 = new javax.swing.JLabel();
        campoLugarDespacho = new javax.swing.JTextField();
        panel47 = new javax.swing.JPanel();
        infoLabel41 = new javax.swing.JLabel();
        customerNameField = new javax.swing.JTextField();
        actionButton70 = new javax.swing.JButton();
        panel49 = new javax.swing.JPanel();
        infoLabel71 = new javax.swing.JLabel();
        officeField = new javax.swing.JTextField();
        actionButton73 = new javax.swing.JButton();
        panel10 = new javax.swing.JPanel();
        infoLabel2 = new javax.swing.JLabel();
        infoLabel3 = new javax.swing.JLabel();
        scrollPane1 = new javax.swing.JScrollPane();
        table3 = new javax.swing.JTable();
        scrollPane3 = new javax.swing.JScrollPane();
        table2 = new javax.swing.JTable();
        infoLabel68 = new javax.swing.JLabel();
        panel12 = new javax.swing.JPanel();
        infoLabel25 = new javax.swing.JLabel();
        botonAceptar = new javax.swing.JButton();
        actionButton62 = new javax.swing.JButton();
        actionButton65 = new javax.swing.JButton();
        actionButton51 = new javax.swing.JButton();
        infoLabel27 = new javax.swing.JLabel();
        changeModeButton = new javax.swing.JButton();
        panel23 = new javax.swing.JPanel();
        actionButton50 = new javax.swing.JButton();
        infoLabel59 = new javax.swing.JLabel();
        panel9 = new javax.swing.JPanel();
        etiquetaPaso1 = new javax.swing.JLabel();
        campoFolioGuia = new javax.swing.JTextField();
        botonSubir = new javax.swing.JButton();
        etiquetaPaso2 = new javax.swing.JLabel();
        botonImportar = new javax.swing.JButton();
        botonRevertir = new javax.swing.JButton();
        etiquetaPaso3 = new javax.swing.JLabel();
        checkBox4 = new javax.swing.JCheckBox();
        botonCopiar = new javax.swing.JButton();
        botonVistaPrevia = new javax.swing.JButton();
        botonValidar = new javax.swing.JButton();
        panel18 = new javax.swing.JPanel();
        textField12 = new javax.swing.JTextField();
        infoLabel36 = new javax.swing.JLabel();
        panel45 = new javax.swing.JPanel();
        panel44 = new javax.swing.JPanel();
        panel43 = new javax.swing.JPanel();
        panel28 = new javax.swing.JPanel();
        panel6 = new javax.swing.JPanel();
        progressBar2 = new javax.swing.JProgressBar();
        botonConsultar = new javax.swing.JButton();
        panel29 = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        infoLabel = new javax.swing.JLabel();
        etiquetaTotal = new javax.swing.JLabel();
        mainPanel = new javax.swing.JPanel();
        addRemainderButton = new javax.swing.JButton();
        infoLabel12 = new javax.swing.JLabel();
        botonRefrescar = new javax.swing.JButton();
        botonCancelar = new javax.swing.JButton();
        botonVerificar = new javax.swing.JButton();
        botonEliminar = new javax.swing.JButton();

        menuCliente.setText("Cotización...");
        menuCliente.addActionListener(this);
        popupMenu.add(menuCliente);
        menuItem7.setText("Nota de Venta...");
        menuItem7.addActionListener(this);
        popupMenu.add(menuItem7);
        menuFecha.setText("Guía de Despacho (hacer otra SIMILAR)...");
        menuFecha.addActionListener(this);
        popupMenu.add(menuFecha);
        menuGuiaRehacer.setText("Guía de Despacho (REHACER)...");
        menuGuiaRehacer.addActionListener(this);
        popupMenu.add(menuGuiaRehacer);

        menuImprimir.setText("agregar texto inicial");
        menuImprimir.addActionListener(this);
        popupMenu2.add(menuImprimir);
        menuExportar.setText("agregar texto al final");
        menuExportar.addActionListener(this);
        popupMenu2.add(menuExportar);
        popupMenu2.add(separadorMenuTexto);
        menuBorrarPrecios.setText("Borrar Precios");
        menuBorrarPrecios.addActionListener(this);
        popupMenu2.add(menuBorrarPrecios);
        menuBuscarDetalle.setText("Valorizar de nuevo");
        menuBuscarDetalle.addActionListener(this);
        popupMenu2.add(menuBuscarDetalle);
        menuItem3.setText("Multiplicar Precios por un Valor (o Tipo Cambio)");
        menuItem3.addActionListener(this);
        popupMenu2.add(menuItem3);
        menuAgregarValeEntrada.setText("agregar productos de Vale de Entrada");
        menuAgregarValeEntrada.addActionListener(this);
        popupMenu2.add(menuAgregarValeEntrada);
        menuAgregarFacturaCompra.setText("agregar productos de Factura de Compra");
        menuAgregarFacturaCompra.addActionListener(this);
        popupMenu2.add(menuAgregarFacturaCompra);
        popupMenu2.add(separadorMenuDetalle);
        menuItem8.setText("-> mover detalle hacia abajo");
        menuItem8.addActionListener(this);
        popupMenu2.add(menuItem8);
        menuAyuda.setText("<- mover detalle hacia arriba");
        menuAyuda.addActionListener(this);
        popupMenu2.add(menuAyuda);

        // Closing is left to windowClosing, so confirmClose decides whether the dialog goes away.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Despacho a Cliente");
        addWindowListener(this);
        addComponentListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panel8.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panel11.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Cliente Seleccionado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panel11.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        campoMonto.setEditable(false);
        panel11.add(campoMonto, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 30, 110, -1));

        communeField.setEditable(false);
        panel11.add(communeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 60, 290, -1));

        infoLabel18.setText("RUT");
        panel11.add(infoLabel18, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 30, -1, -1));

        infoLabel19.setText("Nombre");
        panel11.add(infoLabel19, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 60, -1, -1));

        infoLabel26.setText("Observaciones");
        panel11.add(infoLabel26, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 120, -1, -1));

        infoLabel20.setText("Nombre corto");
        panel11.add(infoLabel20, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 90, -1, -1));

        cityField.setEditable(false);
        panel11.add(cityField, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 90, 130, -1));

        addressArea.setEditable(false);
        addressArea.setLineWrap(true);
        scrollObservaciones.setViewportView(addressArea);

        panel11.add(scrollObservaciones, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 120, 290, 70));

        botonAgregar.setText("ver datos");
        botonAgregar.addActionListener(this);
        panel11.add(botonAgregar, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 20, -1, -1));

        panel8.add(panel11, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, 420, 210));

        infoLabel1.setForeground(new java.awt.Color(0, 0, 255));
        infoLabel1.setText("1.- SELECCIONE CLIENTE");
        panel8.add(infoLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 63, -1, -1));

        actionButton52.setText("NUEVO");
        actionButton52.addActionListener(this);
        panel8.add(actionButton52, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 99, -1, -1));

        botonBuscarCliente.setText("BUSCAR");
        botonBuscarCliente.addActionListener(this);
        panel8.add(botonBuscarCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 99, -1, -1));

        infoLabel56.setForeground(new java.awt.Color(0, 0, 255));
        infoLabel56.setText("4.- INDIQUE MODALIDAD");
        panel8.add(infoLabel56, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 261, -1, -1));

        // The four modality radios share one group; creditRadio starts selected.
        clearReceiverButton.add(creditRadio);
        creditRadio.setSelected(true);
        creditRadio.setText("VENTA POR FACTURAR");
        panel8.add(creditRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 288, -1, -1));

        clearReceiverButton.add(cashRadio);
        cashRadio.setText("TRASLADO NO VENTA");
        panel8.add(cashRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 342, -1, -1));

        clearReceiverButton.add(radioButton6);
        radioButton6.setText("VENTA YA FACTURADA");
        radioButton6.addItemListener(this);
        panel8.add(radioButton6, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 315, -1, -1));

        panel26.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Sucursal Receptor", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panel26.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel51.setText("Dirección");
        panel26.add(infoLabel51, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 80, -1, -1));

        campoCalle.setEditable(false);
        panel26.add(campoCalle, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 80, 280, -1));

        campoCiudad.setEditable(false);
        panel26.add(campoCiudad, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 110, 160, -1));

        infoLabel43.setText("Comuna");
        panel26.add(infoLabel43, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 110, -1, -1));

        infoLabel53.setText("Fonos");
        panel26.add(infoLabel53, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 140, -1, -1));

        textField27.setEditable(false);
        panel26.add(textField27, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 140, 110, -1));

        textField28.setEditable(false);
        panel26.add(textField28, new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 140, 110, -1));

        cantLabel14.setText("->");
        panel26.add(cantLabel14, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 40, -1, -1));

        actionButton71.setText("SUCURSAL");
        actionButton71.addActionListener(this);
        panel26.add(actionButton71, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 40, -1, -1));

        addProductButton.setText("CASA MATRIZ");
        addProductButton.addActionListener(this);
        panel26.add(addProductButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 40, -1, -1));

        infoLabel69.setText("->");
        panel26.add(infoLabel69, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 40, -1, -1));

        checkBox3.setText("Dirección por defecto facturación");
        checkBox3.setEnabled(false);
        panel26.add(checkBox3, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 170, -1, -1));

        panel8.add(panel26, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, 420, 210));

        infoLabel33.setForeground(new java.awt.Color(0, 0, 255));
        infoLabel33.setText("2.- VERIFIQUE DIRECCIÓN");
        panel8.add(infoLabel33, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 144, -1, -1));

        panel30.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        detailLabel2.setText("-> Factura :");
        panel30.add(detailLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        detailField.setEditable(false);
        detailField.setHorizontalAlignment(4);
        panel30.add(detailField, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 9, 126, -1));

        botonCancelar2.setText("...");
        botonCancelar2.addActionListener(this);
        panel30.add(botonCancelar2, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 9, -1, -1));

        cantLabel13.setText("-> Boleta :");
        panel30.add(cantLabel13, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        extraReferenceField.setEditable(false);
        extraReferenceField.setHorizontalAlignment(4);
        panel30.add(extraReferenceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 36, 126, -1));

        botonImprimir.setText("...");
        botonImprimir.addActionListener(this);
        panel30.add(botonImprimir, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 36, -1, -1));

        panel8.add(panel30, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 387, 270, 63));

        panel3.setLayout(new java.awt.FlowLayout(2, 5, 0));

        infoLabel24.setFont(new java.awt.Font("Arial", 3, 12));
        infoLabel24.setText("Despachar documento...");
        panel3.add(infoLabel24);

        actionButton48.setText("...");
        actionButton48.addMouseListener(this);
        panel3.add(actionButton48);

        panel8.add(panel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 18, 252, 27));

        infoLabel5.setForeground(new java.awt.Color(0, 0, 255));
        infoLabel5.setText("3.- INDIQUE TIPO DE DOCUMENTO");
        panel8.add(infoLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 171, -1, -1));

        grupoEntrega.add(radioButton2);
        radioButton2.setText("GUÍA DE DESPACHO ELECTRÓNICA");
        panel8.add(radioButton2, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 225, -1, -1));

        grupoEntrega.add(radioButton3);
        radioButton3.setSelected(true);
        radioButton3.setText("GUÍA DE DESPACHO");
        panel8.add(radioButton3, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 198, -1, -1));

        clearReceiverButton.add(radioButton1);
        radioButton1.setText("CONSIGNACIÓN");
        panel8.add(radioButton1, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 369, -1, -1));

        // The order of the five addTab calls on tabbedPane defines the step indices currentStep
        // selects: client data, dispatch data, more data, stock update and printing.
        tabbedPane.addTab("Datos Cliente", panel8);

        contentPanel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panel32.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fechas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panel32.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel21.setText("Emisión");
        panel32.add(infoLabel21, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        guideNumberField.setEditable(false);
        panel32.add(guideNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 27, 108, -1));

        actionButton32.setText("...");
        actionButton32.addActionListener(this);
        panel32.add(actionButton32, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 27, -1, -1));

        infoLabel54.setText("Cond. Pago");
        panel32.add(infoLabel54, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        campoNumero.setEditable(false);
        campoNumero.setToolTipText("En días. Cada vez que lo modifica, la condición de pago de la factura es modificada automáticamente.");
        panel32.add(campoNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 54, 108, -1));

        botonLimpiar.setText("...");
        botonLimpiar.addActionListener(this);
        panel32.add(botonLimpiar, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 54, -1, -1));

        actionButton57.setText("x");
        actionButton57.addActionListener(this);
        panel32.add(actionButton57, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 54, -1, -1));

        // The date confirmation check has no text; its label is the Emisión row.
        panel32.add(checkBox1, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 27, -1, -1));

        contentPanel2.add(panel32, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 315, 90));

        panel5.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panel5.addMouseListener(this);
        panel5.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel35.setText("Neto");
        panel5.add(infoLabel35, new org.netbeans.lib.awtextra.AbsoluteConstraints(203, 50, -1, -1));

        infoLabel37.setText("IVA");
        panel5.add(infoLabel37, new org.netbeans.lib.awtextra.AbsoluteConstraints(203, 70, -1, -1));

        infoLabel38.setText("Total");
        panel5.add(infoLabel38, new org.netbeans.lib.awtextra.AbsoluteConstraints(203, 110, -1, -1));

        quantityField.setEditable(false);
        quantityField.setHorizontalAlignment(4);
        panel5.add(quantityField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 50, 80, -1));

        textField30.setEditable(false);
        textField30.setHorizontalAlignment(4);
        panel5.add(textField30, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 70, 80, -1));

        packagesField.setEditable(false);
        packagesField.setHorizontalAlignment(4);
        panel5.add(packagesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 110, 80, -1));

        infoLabel31.setText("Exento");
        panel5.add(infoLabel31, new org.netbeans.lib.awtextra.AbsoluteConstraints(203, 30, -1, -1));

        carrierField.setEditable(false);
        carrierField.setHorizontalAlignment(4);
        panel5.add(carrierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 30, 80, -1));

        infoLabel32.setText("+ IMP.");
        panel5.add(infoLabel32, new org.netbeans.lib.awtextra.AbsoluteConstraints(203, 90, -1, -1));

        textField29.setEditable(false);
        textField29.setHorizontalAlignment(4);
        panel5.add(textField29, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 90, 80, -1));

        infoLabel28.setText("Saldo Crédito:");
        panel5.add(infoLabel28, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 135, -1, -1));

        textField46.setEditable(false);
        textField46.setHorizontalAlignment(4);
        panel5.add(textField46, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 135, 81, -1));

        etiquetaEstado.setText("act.");
        etiquetaEstado.setToolTipText("Cargar de nuevo el saldo de crédito");
        etiquetaEstado.addMouseListener(this);
        panel5.add(etiquetaEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(358, 135, -1, -1));

        panel22.setBorder(javax.swing.BorderFactory.createTitledBorder("Costo Neto Prod."));
        panel22.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel4.setText("$");
        panel22.add(infoLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        taxAmountField.setEditable(false);
        taxAmountField.setHorizontalAlignment(4);
        panel22.add(taxAmountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, 81, -1));

        infoLabel58.setText("m: 00,0%");
        panel22.add(infoLabel58, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 18, -1, -1));

        panel5.add(panel22, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, 180, 45));

        contentPanel2.add(panel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 9, 387, 162));

        panel14.setLayout(new java.awt.FlowLayout(2, 5, 1));

        infoLabel29.setText("AGREGAR :  ");
        panel14.add(infoLabel29);

        actionButton38.setText("Guía Recepción");
        actionButton38.addActionListener(this);
        panel14.add(actionButton38);

        actionButton68.setText("Ropa Lencería");
        actionButton68.addActionListener(this);
        panel14.add(actionButton68);

        acceptButton.setText("Producto");
        acceptButton.addActionListener(this);
        panel14.add(acceptButton);

        actionButton43.setText("Ítem libre");
        actionButton43.addActionListener(this);
        panel14.add(actionButton43);

        actionButton55.setText("PC");
        actionButton55.setToolTipText("seleccionar producto comprado...");
        actionButton55.addActionListener(this);
        panel14.add(actionButton55);

        actionButton49.setText("...");
        actionButton49.addMouseListener(this);
        panel14.add(actionButton49);

        contentPanel2.add(panel14, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 423, 711, 30));

        panel21.setLayout(new java.awt.BorderLayout());

        infoLabel34.setText("Comentario   ");
        panel21.add(infoLabel34, java.awt.BorderLayout.WEST);

        campoBusqueda.setPreferredSize(new java.awt.Dimension(350, 19));
        campoBusqueda.addKeyListener(this);
        panel21.add(campoBusqueda, java.awt.BorderLayout.CENTER);

        contentPanel2.add(panel21, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 396, 702, -1));

        panel33.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Lista de Precios a Usar", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panel33.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel6.setText("Global");
        panel33.add(infoLabel6, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        primaryDocField.setEditable(false);
        panel33.add(primaryDocField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 27, 144, -1));

        actionButton44.setText("...");
        actionButton44.addActionListener(this);
        panel33.add(actionButton44, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 27, -1, -1));

        actionButton45.setText("...");
        actionButton45.addActionListener(this);
        panel33.add(actionButton45, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 27, -1, -1));

        secondaryDocField.setEditable(false);
        panel33.add(secondaryDocField, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 27, 144, -1));

        infoLabel57.setText("Parcial");
        panel33.add(infoLabel57, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 27, -1, -1));

        actionButton63.setText("X");
        actionButton63.addActionListener(this);
        panel33.add(actionButton63, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 27, -1, -1));

        checkBox5.setSelected(true);
        checkBox5.setText("PsC");
        checkBox5.setToolTipText("Se refiere al uso automático de ponderamiento de precios según cantidad");
        checkBox5.addActionListener(this);
        panel33.add(checkBox5, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 27, -1, -1));

        batchCheck.setText("U.P.");
        batchCheck.setToolTipText("Se refiere a que el último precio dado al cliente tiene absoluta prioridad");
        panel33.add(batchCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(648, 27, -1, -1));

        contentPanel2.add(panel33, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, 720, 63));

        panel2.setBorder(javax.swing.BorderFactory.createTitledBorder("¿Precios con IVA?"));
        panel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        applyTaxCheck.setText("Precios c/IVA");
        applyTaxCheck.addItemListener(this);
        panel2.add(applyTaxCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 18, -1, -1));

        contentPanel2.add(panel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 126, 315, 45));

        pestanias.addMouseListener(this);

        panel7.setLayout(new java.awt.BorderLayout());

        // The lines table starts with no columns; refreshItems2 lays it out through
        // InvoiceHelper.layoutItemTable.
        itemTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        itemTable.addMouseListener(this);
        itemTable.addMouseMotionListener(this);
        itemTable.addKeyListener(this);
        itemScroll.setViewportView(itemTable);

        panel7.add(itemScroll, java.awt.BorderLayout.CENTER);

        panel13.setLayout(new java.awt.BorderLayout());

        detailPanel.setLayout(new java.awt.FlowLayout(2, 1, 1));

        infoLabel30.setText("CÓDIGO:  ");
        detailPanel.add(infoLabel30);

        campoCliente.setPreferredSize(new java.awt.Dimension(120, 20));
        campoCliente.addActionListener(this);
        detailPanel.add(campoCliente);

        panel13.add(detailPanel, java.awt.BorderLayout.EAST);

        panel7.add(panel13, java.awt.BorderLayout.SOUTH);

        // The lines tab is the first of pestanias; the bottles tab added after it is removed again
        // in initialize.
        pestanias.addTab("Detalles", panel7);

        panel16.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panel4.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dispensersReturnedVariableField.setHorizontalAlignment(4);
        panel4.add(dispensersReturnedVariableField, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 63, 54, -1));

        dispensersRentedVariableField.setHorizontalAlignment(4);
        panel4.add(dispensersRentedVariableField, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 36, 54, -1));

        dispensersLoanField.setHorizontalAlignment(4);
        panel4.add(dispensersLoanField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 36, 54, -1));

        dispensersReturnedLoanField.setHorizontalAlignment(4);
        panel4.add(dispensersReturnedLoanField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 63, 54, -1));

        dispensersReturnedFixedField.setHorizontalAlignment(4);
        panel4.add(dispensersReturnedFixedField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, 54, -1));

        dispensersRentedFixedField.setHorizontalAlignment(4);
        panel4.add(dispensersRentedFixedField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, 54, -1));

        infoLabel11.setText("Enviados");
        panel4.add(infoLabel11, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 36, -1, -1));

        infoLabel13.setText("Retirados");
        panel4.add(infoLabel13, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 63, -1, -1));

        infoLabel17.setForeground(new java.awt.Color(0, 0, 255));
        infoLabel17.setText("DISPENSADORES:");
        panel4.add(infoLabel17, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 9, -1, -1));

        infoLabel9.setText("Arr.FIJO");
        panel4.add(infoLabel9, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 18, -1, -1));

        infoLabel15.setText("Arr.VARIABLE");
        panel4.add(infoLabel15, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 18, -1, -1));

        infoLabel16.setText("Comodato");
        panel4.add(infoLabel16, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 18, -1, -1));

        panel16.add(panel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 0, 360, 99));

        panel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        bottlesReturnedBadField.setHorizontalAlignment(4);
        panel1.add(bottlesReturnedBadField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 90, 54, -1));

        infoLabel23.setText("Ret.Malos");
        panel1.add(infoLabel23, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 90, -1, -1));

        infoLabel22.setText("Ret.Buenos");
        panel1.add(infoLabel22, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 63, -1, -1));

        bottlesReturnedGoodField.setHorizontalAlignment(4);
        panel1.add(bottlesReturnedGoodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, 54, -1));

        bottlesSentField.setHorizontalAlignment(4);
        bottlesSentField.setPreferredSize(new java.awt.Dimension(36, 20));
        panel1.add(bottlesSentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, 54, -1));

        infoLabel8.setText("Enviados");
        panel1.add(infoLabel8, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 36, -1, -1));

        infoLabel10.setForeground(new java.awt.Color(0, 0, 255));
        infoLabel10.setText("BOTELLONES:");
        panel1.add(infoLabel10, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 9, -1, -1));

        panel16.add(panel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 0, 180, 117));

        pestanias.addTab("Botellones y Dispensadores", panel16);

        contentPanel2.add(pestanias, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 243, 720, 144));

        // Tab index 1, dispatch data.
        tabbedPane.addTab("Datos Despacho", contentPanel2);

        panel42.setLayout(null);

        panelMasDatos.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelMasDatos.setLayout(new javax.swing.BoxLayout(panelMasDatos, javax.swing.BoxLayout.Y_AXIS));

        filaAtencion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel40.setText("Atención");
        filaAtencion.add(infoLabel40, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        filaAtencion.add(referenceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        actionButton24.setText("...");
        actionButton24.addActionListener(this);
        filaAtencion.add(actionButton24, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        panelMasDatos.add(filaAtencion);

        filaDespachamosA.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        campoDireccion.setEditable(false);
        filaDespachamosA.add(campoDireccion, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        actionButton29.setText("...");
        actionButton29.addActionListener(this);
        filaDespachamosA.add(actionButton29, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        actionButton58.setText("=");
        actionButton58.addActionListener(this);
        filaDespachamosA.add(actionButton58, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        checkBox2.setSelected(true);
        checkBox2.setText("Despachamos A:");
        checkBox2.setMargin(new java.awt.Insets(2, 0, 2, 2));
        checkBox2.addItemListener(this);
        filaDespachamosA.add(checkBox2, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 4, -1, -1));

        panelMasDatos.add(filaDespachamosA);

        filaChofer.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel50.setText("Chofer");
        filaChofer.add(infoLabel50, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        clientField.setEditable(false);
        filaChofer.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        botonEditar.setText("...");
        botonEditar.addActionListener(this);
        filaChofer.add(botonEditar, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        actionButton56.setText("x");
        actionButton56.addActionListener(this);
        filaChofer.add(actionButton56, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        panelMasDatos.add(filaChofer);

        panel48.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel70.setText("Vehículo");
        panel48.add(infoLabel70, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        campoRazon.setEditable(false);
        panel48.add(campoRazon, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        actionButton72.setText("...");
        actionButton72.addActionListener(this);
        panel48.add(actionButton72, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        actionButton66.setText("x");
        actionButton66.addActionListener(this);
        panel48.add(actionButton66, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        panelMasDatos.add(panel48);

        filaEmail.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel64.setText("E.mail F.E.");
        filaEmail.add(infoLabel64, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        filaEmail.add(addressField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        panelMasDatos.add(filaEmail);

        filaTransporte.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel48.setText("Medio Transporte");
        filaTransporte.add(infoLabel48, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        campoPatente.setEditable(false);
        filaTransporte.add(campoPatente, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        botonTransporte.setText("...");
        botonTransporte.addActionListener(this);
        filaTransporte.add(botonTransporte, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        actionButton59.setText("x");
        actionButton59.addActionListener(this);
        filaTransporte.add(actionButton59, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        panelMasDatos.add(filaTransporte);

        filaBultos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel49.setText("     N° Bultos");
        filaBultos.add(infoLabel49, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        filaBultos.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 108, -1));

        botonTipoCambio.setText("suc");
        botonTipoCambio.addActionListener(this);
        filaBultos.add(botonTipoCambio, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 0, -1, -1));

        botonBajar.setText("l.e.");
        botonBajar.addActionListener(this);
        filaBultos.add(botonBajar, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 0, -1, -1));

        infoLabel60.setText("Obs");
        filaBultos.add(infoLabel60, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 4, -1, -1));

        filaBultos.add(campoGiro, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 4, 144, -1));

        panelMasDatos.add(filaBultos);

        filaFechaRecepcion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel46.setText("Fecha Recepción");
        filaFechaRecepcion.add(infoLabel46, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        dispatchField.setEditable(false);
        filaFechaRecepcion.add(dispatchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 108, -1));

        actionButton34.setText("...");
        actionButton34.addActionListener(this);
        filaFechaRecepcion.add(actionButton34, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 4, -1, -1));

        actionButton61.setText("x");
        actionButton61.addActionListener(this);
        filaFechaRecepcion.add(actionButton61, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 4, -1, -1));

        panelMasDatos.add(filaFechaRecepcion);

        filaRecibidor.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel44.setText("     Nombre Recibidor");
        filaRecibidor.add(infoLabel44, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        filaRecibidor.add(campoChofer, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        actionButton67.setText("...");
        actionButton67.addActionListener(this);
        filaRecibidor.add(actionButton67, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        panelMasDatos.add(filaRecibidor);

        panel46.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel45.setText("     RUT Recibidor");
        panel46.add(infoLabel45, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        panel46.add(campoRut, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 108, -1));

        panelMasDatos.add(panel46);

        filaOrdenCompra.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel63.setText("Orden de Compra");
        filaOrdenCompra.add(infoLabel63, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        campoOrdenCompra.addActionListener(this);
        filaOrdenCompra.add(campoOrdenCompra, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 108, -1));

        infoLabel14.setText("Fecha Orden");
        filaOrdenCompra.add(infoLabel14, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 4, -1, -1));

        campoCuotas.setEditable(false);
        campoCuotas.setFocusable(false);
        filaOrdenCompra.add(campoCuotas, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 4, 90, -1));

        actionButton33.setText("...");
        actionButton33.addActionListener(this);
        filaOrdenCompra.add(actionButton33, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        actionButton60.setText("x");
        actionButton60.addActionListener(this);
        filaOrdenCompra.add(actionButton60, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        panelMasDatos.add(filaOrdenCompra);

        panel40.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel55.setText("Otros Doc.Referidos");
        panel40.add(infoLabel55, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        guidesField.setEditable(false);
        panel40.add(guidesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        actionButton53.setText("...");
        actionButton53.addActionListener(this);
        panel40.add(actionButton53, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        actionButton64.setText("x");
        actionButton64.addActionListener(this);
        panel40.add(actionButton64, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        panelMasDatos.add(panel40);

        filaSiniestro.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel47.setText("Siniestro N°");
        filaSiniestro.add(infoLabel47, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        filaSiniestro.add(campoLugarDespacho, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 108, -1));

        panelMasDatos.add(filaSiniestro);

        panel47.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel41.setText("Sucursal");
        panel47.add(infoLabel41, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        customerNameField.setEditable(false);
        panel47.add(customerNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 144, -1));

        actionButton70.setText("...");
        actionButton70.addActionListener(this);
        panel47.add(actionButton70, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 4, 45, -1));

        panelMasDatos.add(panel47);

        panel49.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel71.setText("Vendedor");
        panel49.add(infoLabel71, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        officeField.setEditable(false);
        panel49.add(officeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        actionButton73.setText("...");
        actionButton73.addActionListener(this);
        panel49.add(actionButton73, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        panelMasDatos.add(panel49);

        panel42.add(panelMasDatos);
        panelMasDatos.setBounds(81, 9, 585, 432);

        // Tab index 2, more data.
        tabbedPane.addTab("Más Datos", panel42);

        panel10.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel2.setText("SALIDAS de Ítems de BODEGA :");
        panel10.add(infoLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        infoLabel3.setText("Existencias del detalle :");
        panel10.add(infoLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 18, -1, -1));

        table3.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {}
        ));
        scrollPane1.setViewportView(table3);

        panel10.add(scrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 486, 324));

        table2.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {}
        ));
        scrollPane3.setViewportView(table2);

        panel10.add(scrollPane3, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 36, 171, 324));

        infoLabel68.setForeground(new java.awt.Color(255, 0, 0));
        infoLabel68.setText("EL STOCK ACTUAL ES INSUFICIENTE");
        panel10.add(infoLabel68, new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 396, -1, -1));

        panel12.setLayout(new java.awt.FlowLayout(2));

        infoLabel25.setText("Producto:");
        panel12.add(infoLabel25);

        botonAceptar.setText("Agregar");
        botonAceptar.addActionListener(this);
        panel12.add(botonAceptar);

        actionButton62.setText("Quitar");
        actionButton62.addActionListener(this);
        panel12.add(actionButton62);

        actionButton65.setText("Quitar Todos");
        actionButton65.addActionListener(this);
        panel12.add(actionButton65);

        actionButton51.setText("Modificar Cantidad");
        actionButton51.addActionListener(this);
        panel12.add(actionButton51);

        infoLabel27.setText("(1)");
        panel12.add(infoLabel27);

        panel10.add(panel12, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 360, 522, 36));

        changeModeButton.setText("Cambiar Modo");
        changeModeButton.addActionListener(this);
        panel10.add(changeModeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(576, 414, -1, -1));

        panel23.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));

        actionButton50.setText("...");
        actionButton50.addActionListener(this);
        panel23.add(actionButton50);

        infoLabel59.setText("Usar otra bodega (2)");
        panel23.add(infoLabel59);

        panel10.add(panel23, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 396, 270, 27));

        // Tab index 3, stock update.
        tabbedPane.addTab("Actualización de Stock", panel10);

        panel9.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        etiquetaPaso1.setForeground(new java.awt.Color(0, 0, 255));
        etiquetaPaso1.setText("PASO 1: Ingresar el NÚMERO de la Guía.");
        panel9.add(etiquetaPaso1, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 90, -1, -1));

        campoFolioGuia.setHorizontalAlignment(4);
        campoFolioGuia.addActionListener(this);
        panel9.add(campoFolioGuia, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 135, 72, -1));

        botonSubir.setText("Corregir...");
        botonSubir.addActionListener(this);
        panel9.add(botonSubir, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 135, -1, -1));

        etiquetaPaso2.setForeground(new java.awt.Color(0, 0, 255));
        etiquetaPaso2.setText("PASO 2: GUARDAR");
        panel9.add(etiquetaPaso2, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 189, -1, -1));

        botonImportar.setText("Guardar");
        botonImportar.addActionListener(this);
        panel9.add(botonImportar, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 225, -1, -1));

        botonRevertir.setText("Imprimir");
        botonRevertir.addActionListener(this);
        panel9.add(botonRevertir, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 342, -1, -1));

        etiquetaPaso3.setForeground(new java.awt.Color(0, 0, 255));
        etiquetaPaso3.setText("PASO 3: IMPRIMIR");
        panel9.add(etiquetaPaso3, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 306, -1, -1));

        checkBox4.setText("Imprimir sin diálogo de confirmación");
        panel9.add(checkBox4, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 423, -1, -1));

        botonCopiar.setText("Imprimir Lista de Empaque");
        botonCopiar.addActionListener(this);
        panel9.add(botonCopiar, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 396, -1, -1));

        botonVistaPrevia.setText("Imp.Cedible");
        botonVistaPrevia.addActionListener(this);
        panel9.add(botonVistaPrevia, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 342, -1, -1));

        botonValidar.setText("Enviar PDF x E-mail");
        botonValidar.addActionListener(this);
        panel9.add(botonValidar, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 369, -1, -1));

        panel18.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panel18.add(textField12, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 9, 81, -1));

        infoLabel36.setText("caso pruebas");
        panel18.add(infoLabel36, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        panel9.add(panel18, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 162, 171, 36));

        panel45.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Preview", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        // Preview card panel: normal shows the paper preview, elec the electronic one; step 0
        // picks the card.
        panel45.setLayout(new java.awt.CardLayout());

        panel44.setLayout(new java.awt.BorderLayout());
        panel45.add(panel44, "normal");

        panel43.setLayout(new java.awt.BorderLayout());
        panel45.add(panel43, "elec");

        panel9.add(panel45, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 378, 441));

        // Card panel for sending: feDesis holds the send button and progressBar2, feReal the SII
        // progress; initialize shows feReal.
        panel28.setLayout(new java.awt.CardLayout());

        panel6.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        progressBar2.setFont(new java.awt.Font("Tahoma", 1, 11));
        progressBar2.setStringPainted(true);
        panel6.add(progressBar2, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 270, 18));

        botonConsultar.setText("Mandar al SII");
        botonConsultar.addActionListener(this);
        panel6.add(botonConsultar, new org.netbeans.lib.awtextra.AbsoluteConstraints(86, 0, -1, -1));

        panel28.add(panel6, "feDesis");

        panel29.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        progressBar.setFont(new java.awt.Font("Tahoma", 1, 11));
        progressBar.setPreferredSize(new java.awt.Dimension(146, 18));
        progressBar.setStringPainted(true);
        panel29.add(progressBar, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 9, 216, -1));

        infoLabel.setText("xml enviado a cliente. pdf enviado a cliente.");
        panel29.add(infoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, -1, -1));

        panel28.add(panel29, "feReal");

        panel9.add(panel28, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 252, 288, 45));

        etiquetaTotal.setFont(new java.awt.Font("Tahoma", 1, 11));
        etiquetaTotal.setForeground(new java.awt.Color(255, 0, 0));
        etiquetaTotal.setText("<HTML><U>CONEXIÓN INTERRUMPIDA...</U></YHTML>");
        etiquetaTotal.addMouseListener(this);
        panel9.add(etiquetaTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 207, -1, -1));

        // Tab index 4, printing.
        tabbedPane.addTab("Impresión", panel9);

        contentPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 747, 480));

        mainPanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));

        addRemainderButton.setText("Generar O.Despacho");
        addRemainderButton.addActionListener(this);
        mainPanel.add(addRemainderButton);

        infoLabel12.setText("          ");
        mainPanel.add(infoLabel12);

        botonRefrescar.setText("Listo!");
        botonRefrescar.addActionListener(this);
        mainPanel.add(botonRefrescar);

        botonCancelar.setText("< Atrás");
        botonCancelar.addActionListener(this);
        mainPanel.add(botonCancelar);

        botonVerificar.setText("Siguiente >");
        botonVerificar.addActionListener(this);
        mainPanel.add(botonVerificar);

        botonEliminar.setText("Cancelar");
        botonEliminar.addActionListener(this);
        mainPanel.add(botonEliminar);

        contentPanel.add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(158, 477, 585, 30));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 756, 513));

        pack();

    }


	/** modo de edición; se entrega a los editores de líneas y textos */
        private int editMode;











        /** rutinas para imprimir una guia de despacho */
	private DispatchSheet detailsPanel;





        /**
         * Sales notes loaded into this guide, in order; resetInvoice clears it and saveDocument
         * turns it into related documents.
         */
        private Vector selectedItems = new Vector();






        /**
         *  estado del envío del documento al sii
         */
        private SiiSendMonitor editorMonto = null;


        /**
         *  utilitario para auxiliar en la entrega de un pdf adecuado
         */
        private PdfDocumentTask refreshHelper = null;




















	// End of variables declaration

    private void importQuote(java.awt.event.ActionEvent evt) {
    // Asks for a quote number; null means the user cancelled.
    String oName = UtilI.askText(this, "Número de Cotización");
    if (oName ==null){
    	return;
    }
    
    // The text must pass esInt before it is parsed.
    if (!reutil.Validador.esInt(oName, 1)){
    	UtilI.showError(this, "Ingrese un número válido");
	return;
    }
    
    int order_id = Integer.parseInt(oName);
    facturacion.ent.Quote order = null;
    try{
        order = facturacion.app.AppContext.DataAccess.getQuote(AppContext.Session, (long)order_id, facturacion.ent.DocumentTypes.QUOTE);
    } catch(Exception e) {
    	UtilI.showError(this, e);
      return;
    }
    
    if (order==null){
    	UtilI.showError(this, "NO EXISTE la cotización N°"+order_id);
	return;
    }
    
    // Annulled, rejected and not billable quotes are refused; an invoiced one asks first.
    if (order.annulled == 1){
        UtilI.showError(this, "La cotización "+order_id+" está ANULADA");
        return;
    }
    if (order.status == facturacion.ent.Quote.INVOICED)
    if (!UtilI.confirm(this, "La cotización "+order_id+" está marcada como ya FACTURADA(o despachada).\nDesea aún así continuar?"))
        return;
    
    if (order.status == facturacion.ent.Quote.REJECTED){
        UtilI.showError(this, "La cotización "+order_id+" está registrada como RECHAZADA");
        return;
    }
    
    if (order.status == facturacion.ent.Quote.NOT_BILLABLE){
      UtilI.showError(this, "La cotización "+order_id+" está registrada como NO FACTURABLE");
      return;
    }
    
    // Reset then load the quote's client; an empty campoMonto means the client could not be
    // loaded.
    resetInvoice();
    loadClient(order.clientId);
    if (campoMonto.getText().length()==0){
      return;
    }
    
    // currentDetail marks a loaded quote, which locks the client buttons and becomes a related
    // document on save.
    this.currentDetail = order;
    // Tax basis from the quote, reflected on the tax-inclusive check.
    document.taxed = order.taxed;
    applyTaxCheck.setSelected(document.taxed==1);
    
    // Payment condition and its branch are rebuilt from the quote's fields.
    PaymentCondition condicion = new PaymentCondition();
    condicion.name = order.conditionName;
    condicion.code = order.conditionCode;
    condicion.term = order.conditionTerm;
    condicion.detail = order.conditionDetail;
    Branch t = new Branch();
    t.name = order.branchName;
    t.address = order.branchAddress;
    document.setCondition(condicion, t);
    campoNumero.setText(condicion.name);
    
    // agrega las líneas de productos:
    for( DocumentLine d:(Vector<DocumentLine>) order.getLines()){
      // Only lines of type 0 are copied from the quote. Lines of any other type are skipped here,
      // and the quote's adjustments are taken over them afterwards.
      if (d.lineType != 0){
        continue; // solo líneas comunes
      }
      // A nonzero special price replaces the unit price before the line is added.
      if (d.specialPrice.compareTo(BigDecimal.ZERO) !=0){
        d.unitPrice = d.specialPrice;
      }
      document.addLine(d);
    }
    // The quote's adjustments are applied over the added lines.
    DocumentLine.adjust(document, document.lines, order.getAdjustments());
    
    // ahora determinamos la sucursal:
    if (order.address.branchId > 0){
      // hay una sucursal asociada: se busca entre las sucursales del cliente
      try{
        // Branches are reloaded so the quote's branch id can be matched.
        client.branches = AppContext.DataAccess.getBranches(AppContext.Session, order.clientId);
      } catch(Exception e){
        UtilI.showError(this, e);
        return;
      }
      
      // almacena la sucursal original:
      boolean encontrado = false;
      for (int i=0; i<client.branches.size(); i++){
          reutil.Sucursal t2 = (reutil.Sucursal) client.branches.get(i);
          if (t2.id == order.address.branchId){
            this.clientData = t2;
            encontrado = true;
            break;
        }
      }
      
      if (!encontrado){
        // no encontrado: sin sucursal
        clientData = null;
      }
      showSelectedDetail();
    }
    else{
      try{
        // Without a branch id, the quote's street and commune text are matched against the client
        // and its branches.
        selectBranchFromQuote(order);
      } catch(Exception e){
        UtilI.showError(this, e);
        return;
      }
    }
    // List prices are refreshed before the totals are shown.
    recalculatePrices();
    refreshSummary();
    
    // Purchase order and installments come from the quote.
    document.purchaseOrder = order.purchaseOrder;
    document.installments = order.installments;
    campoOrdenCompra.setText(document.purchaseOrder);
    if (document.installments != null){
        campoCuotas.setText(""+document.installments);
    }
    
    // el vendedor de la cotización puede ser distinto al del documento
    if (document.sellerId != order.sellerId){
      // A quote of another seller replaces the guide's office and seller.
      Seller s;
      try{
        s = facturacion.app.AppContext.CatalogService.getSeller(AppContext.Session, order.sellerId);
      } catch(Exception e){
        UtilI.showError(this, e);
        return;
      }
      applyOffice(s);
    }
    refreshControls();
}

	/**
	 *  vuelve a calcular los totales e impuestos al documento, pero en base al precio de una lista
	 */
	private void recalculatePrices(){
		// toInvoice gives an Invoice view of the guide. The i-th catalog price becomes listPrice
		// of the i-th product line, so both lists are taken with the same arguments (0, false) to
		// stay in step.
		facturacion.ent.Invoice total = document.toInvoice();

		// recalcula subtotales:
		Vector precios = total.getProductCodes(0,false);
		try{
			precios = facturacion.app.AppContext.CatalogService.getCatalogPrices(AppContext.Session,precios);
		}
		catch(Exception e){
			UtilI.showError(this, e);
			return;
		}

		// Product lines in the same order as the codes priced above.
		Vector items = total.getProductLines(0, false);
		// almacena precios
		for(int i=0; i<items.size(); i++){
			facturacion.ent.DocumentLine d = (DocumentLine) items.get(i);
			d.listPrice = (BigDecimal) precios.get(i);
		}

		// ahora recalcula:
		total.recalculate();
		// Totals are shown again after the recalculation.
		refreshSummary();
	}

	private void showPopupMenu(MouseEvent evt) {
		popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
	}

        /**
         * Imprimir button.
         */
        private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
			this.printDocument();

        }

	/**
	 * Chooses clientData from the quote's street and commune text. If they already match the shown
	 * address nothing changes; if they match the client's main address the main address is used;
	 * otherwise the first branch with the same street and commune is chosen. Without a match
	 * clientData stays as it was. Comparisons are exact and case sensitive.
	 */
	private void selectBranchFromQuote(facturacion.ent.Quote order) throws Exception {
		// verificamos si la dirección de la cotización es distinta a la mostrada:

		if(order.address.street.compareTo(campoCalle.getText())!=0
		|| order.address.commune.compareTo(campoCiudad.getText())!=0){
			// lee la comuna:
			String comuna = facturacion.app.AppContext.DataAccess.getCommuneName(AppContext.Session, client.communeId);
			// The commune name is looked up from the client's commune id for the main-address
			// comparison.
			if(order.address.street.compareTo(client.street)==0
			&& order.address.commune.compareTo(comuna)==0){
				// en este caso no es necesario, se deja en el cliente principal
				clientData = null;
				showSelectedDetail();
				return;
			}

			// se busca entre las sucursales
			Vector sucursales = facturacion.app.AppContext.DataAccess.getBranches(AppContext.Session, order.clientId);
			// Each branch costs one commune lookup; the first exact match wins.
			for (int i= 0; i<sucursales.size(); i++){
				reutil.Sucursal d = (reutil.Sucursal) sucursales.get(i);
				String comuna2 = facturacion.app.AppContext.DataAccess.getCommuneName(AppContext.Session, d.idComuna);
				if (order.address.street.compareTo(d.direccion)==0 && order.address.commune.compareTo(comuna2)==0 ){
					// lo encontramos. Listo
					clientData = d;
					showSelectedDetail();
					return;
				}
			}
		}
	}

        //////////////////////////////////////////////////////////////////////////////
        // IMPRESION
        //////////////////////////////////////////////////////////////////////////////

/**
 * Verifica que el documento actual sea IMPRIMIBLE.
 *  Un documento electrónico debe estar al menos recibido por el sii.
 *
 *  Sino. Muestra un mensaje de error y vuelve.
 */
        private void checkPrintable()
        {
          // Electronic invoicing: failed, rejected or error send states refuse; a state at or
          // above RECIBIDO only marks the guide printed, without printing anything here.
          if (facturacion.app.AppContext.electronicInvoicing && facturacion.ent.DocumentTypes.isElectronic(document.documentType))
          {// es un documento tributario eléctronico
            if (editorMonto.getEstado()==facturacion.ent.EstadoEnvio.FALLIDO
              ||editorMonto.getEstado()==facturacion.ent.EstadoEnvio.RECHAZADO
              ||editorMonto.getEstado()==facturacion.ent.EstadoEnvio.CON_ERROR
            )
            {
              UtilI.showError(this,
                "Hubo envío o documento con problemas. No se puede imprimir.");
              return;
            }
            if (editorMonto.getEstado() >= facturacion.ent.EstadoEnvio.RECIBIDO) // recibido por el sii.
            {
              printed=true;
            } else {
                UtilI.showError(this,
                  "El documento no es imprimible si no es al menos recibido por el SII.");
            }
          }
          else if (facturacion.app.AppContext.storedPdfEnabled && facturacion.ent.DocumentTypes.isElectronic(document.documentType))
          {      if (this.refreshHelper == null){
              // With stored PDFs, the PDF task must exist and be finished before the cedible PDF
              // is generated.
              UtilI.showWarning(this, "Favor mandar documento al SII, use botón de más arriba");
              return;
            }
            if (this.refreshHelper.getStatus() != facturacion.ent.EstadoTarea.TERMINADO)
            {
              UtilI.showError(this, "Aún no se ha enviado archivo u ocurrió un error.");
              return;
            }
            try {           refreshHelper.generateCediblePdf();         } catch(Exception e){           UtilI.showError(this, e);
              return;
            }
          }
        }

        /**
         *  Decide que hacer con el documento según el tipo de documento.
         * (1) Documento electrónico:     Verifica que se haya enviado y esté recibido por el sii. Sino, manda mensaje de error
         * (2) Pdf:                       genera un pdf.
         * (3) Papel:                     imprime en la impresora asignada o encola la impresión.
         */
        private void printDocument()
        {
          // Direct printing of an electronic guide: a send in error refuses printing.
          if (facturacion.app.AppContext.isDirectPrinting && facturacion.ent.DocumentTypes.isElectronic(document.documentType))
          {// es un documento tributario eléctronico
            if (editorMonto != null && facturacion.ent.EstadoEnvio.esError(editorMonto.getEstado()))
            {
              UtilI.showError(this,
                "Hubo envío o documento con problemas. No se puede imprimir.");
              return;
            }
            // Not yet received: refused unless config.allowPrintBeforeReceived. While
            // askBeforePrint is 1 the user chooses: No or closing the dialog (1 or -1) stops, and
            // option 2 turns the question off on the server and locally, ignoring a server error.
            if (editorMonto != null && editorMonto.getEstado() < facturacion.ent.EstadoEnvio.RECIBIDO)
            {// aún no recibido por el sii.
                if (!config.allowPrintBeforeReceived)
                {
                  UtilI.showError(this,
                    "El documento no es imprimible si no es al menos recibido por el SII.");
                  return;
                }
                if (facturacion.ent.DocumentTypes.askBeforePrint==1) // imprimir sin haber recibido aún
                {
                    int op =UtilI.askOption(this,
                      "El documento aún no ha sido recibido por el SII, desea imprimir de todas formas?\n\n(se seguirá intentando, incluso si ud. cierra la ventana.\nDespués puede ver estados en SII->Listar Envíos al SII)\n ",
                      new String[]{"Sí","No","Sí, y no volver a preguntarme"});
                    System.out.println("op="+op);
                    if (op==1 || op==-1)
                    {
                      return;
                    }
                    if (op==2)
                    {
                      try{
                        facturacion.app.AppContext.DataAccess.setAskBeforePrint(AppContext.Session, 0);
                      } catch(Exception e){
                      }
                      facturacion.ent.DocumentTypes.askBeforePrint = 0;
                    }
                }
            }
            // Opens the document, as cedible when the guide is cedible or its print kind says so;
            // printed is set only if this succeeds.
            try{
              InvoiceHelper.openDocument(this, document.getDocumentKey(), true,
                      document.isCedible() ||  document.printKind == facturacion.ent.DispatchGuide.PRINT_CEDIBLE);
            } catch(Exception e){UtilI.showError(this, e); return;}
            printed=true;
            return;
          }
          // Stored PDFs: the finished PDF task generates the PDF.
          if (facturacion.app.AppContext.storedPdfEnabled && facturacion.ent.DocumentTypes.isElectronic(document.documentType))
          {  if (this.refreshHelper == null){
              UtilI.showWarning(this, "Favor mandar documento al SII, use botón de más arriba");
              return;
            }
            if (this.refreshHelper.getStatus() != facturacion.ent.EstadoTarea.TERMINADO)
            {
              UtilI.showError(this, "Aún no se ha enviado archivo u ocurrió un error.");
              return;
            }
            try{
              refreshHelper.generatePdf();
            } catch(Exception e){        UtilI.showError(this, e);
              return;
            }
            printed=true;
            return;
          }
          // =papel
          if (facturacion.app.AppContext.guiaPrinterEnabled)
          {
            // Paper with the guide printer: a false result from printGuia leaves printed
            // unchanged.
            if (!detailsPanel.printGuia())
            {
              return;
            }
          } else
          {
            // Paper otherwise: the printer assigned to the type, or one the user picks; cancelling
            // stops.
            reutil.Impresora printer = facturacion.ent.DocumentTypes.getPrinter(document.documentType);
            if (printer == null)
            {
              ClientSelectDialog4 d = new ClientSelectDialog4(this, true);
              if (d.getSelectedClient()==null) return;
              printer = (reutil.Impresora) d.getSelectedClient();
            }
            facturacion.ent.PrintRequest job = new facturacion.ent.PrintRequest();
            job.documentNumber = document.number;
            job.documentType = document.documentType;
            job.assigneeId = printer.id;
            Vector impresoras;
            try{
              impresoras = reutil.Imprimidor.getNombresImpCualquiera();
            } catch(Exception e){
              UtilI.showError(this, e);
              return;
            }
            // When the printer's full name is among the names Imprimidor lists, detailsPanel
            // prints directly; otherwise a PrintRequest is queued on the server for the printer's
            // assignee.
            if (Util.estaAqui(printer.nombreCompleto, impresoras))
            {
              detailsPanel.printGuiaOfType(printer.nombreCompleto);
            } else
            {
              try{
                facturacion.app.AppContext.DataAccess.queuePrint(AppContext.Session, job);
              } catch(Exception e){
                UtilI.showError(this, e);
                return;
              }
            }
          }
          // Printed is set and focus goes to the next button, ready to finish.
          printed=true;
          this.botonVerificar.requestFocus();
        }

        //////////////////////////////////////////////////////////////////////////////
        // FIN IMPRESION
        //////////////////////////////////////////////////////////////////////////////

	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
                                // Saves; on success the buttons are refreshed and focus goes to
                                // Imprimir.
                                if (!saveDocument()){
                                        return;
				}
                                refreshControls();
                                this.botonRevertir.requestFocus();
        }

	/**
	 * Corregir... on a saved manual guide: asks a new number, confirms it, optionally annuls the
	 * old number, changes it on the server, then updates the field and document.
	 */
	private void changeNumber(java.awt.event.ActionEvent evt) {
                String name = JOptionPane.showInputDialog(this, "Nuevo número para el documento:");
             if (name==null) return;
             if (!reutil.Validador.esInt(name,1)){
                           UtilI.showWarning(this, "Ingrese un _número_ válido");
                           return;
                       }

                       int newNumber = Integer.parseInt(name);
                       if (! UtilI.confirm(this,"Está seguro de modificar el número del documento a "+newNumber+"?"))
                           return;

                       boolean annulate = UtilI.confirm(this, "Desea al mismo tiempo ANULAR el folio "+document.number+"?");
                       try{
                           facturacion.app.AppContext.DataAccess.changeDocumentNumber(AppContext.Session, document.number, document.documentType, newNumber, annulate, -1);
                       } catch(Exception e){
                    UtilI.showError(this, e);
                           return;
                       }

                      this.campoFolioGuia.setText(""+newNumber);
                      document.number = newNumber;

                       repaint();
    }

	/**
	 * Listo! button saves through the same path as jButton1ActionPerformed.
	 */
	private void onSave(java.awt.event.ActionEvent evt) {
            jButton1ActionPerformed((ActionEvent) null);
	}

	/**
	 * Clears the payment condition and its field; focus returns to the code entry if shown.
	 */
	private void clearClient(java.awt.event.ActionEvent evt) {
            document.clearPaymentCondition();
            campoNumero.setText("");
            refreshControls();
            if (this.detailPanel.isVisible())
            {
              this.campoCliente.requestFocus();
            }
        }

	/**
	 * Picks a payment condition and loads its branch, both passed to the guide together.
	 */
	private void selectClient(java.awt.event.ActionEvent evt) {
        PaymentTermSearchDialog d = new PaymentTermSearchDialog(this, true);
        if (d.getResult()==null) return;
        PaymentCondition t = (PaymentCondition) d.getResult();
        Branch sucursal;
        try {
					sucursal = AppContext.CatalogService.getBranch(AppContext.Session, t.branchId);
				} catch(Exception e) {
					UtilI.showError(this, e);
					return;
				}
				document.setCondition(t,sucursal);

                campoNumero.setText(t.name);
                refreshControls();
                if (this.detailPanel.isVisible())
                {
                  this.campoCliente.requestFocus();
                }
    }

	/**
	 * Picks a seller; applyOffice sets both office and seller.
	 */
	private void selectTransport(java.awt.event.ActionEvent evt) {
            SellerSelectionDialog d = new SellerSelectionDialog(this, true);
            if (d.getSelected()==null) return;
            applyOffice( (Seller) d.getSelected() );
	}

	/**
	 * Sends the allocation to another warehouse. actualizadorStock exists only after step 1 in
	 * stock mode, which is when the stock tab is reachable.
	 */
	private void selectPaymentMethod(java.awt.event.ActionEvent evt) {
            WarehouseSelectDialog d = new WarehouseSelectDialog(this, true);
            if (d.getResult()==null) return;
						facturacion.ent.Warehouse warehouse = (facturacion.ent.Warehouse) d.getResult();
						try{
							actualizadorStock.selectWarehouse(warehouse);
						} catch(Exception e){
							UtilI.showError(this, e);
							return;
						}
            document.bodegaId = warehouse.id;
            refreshItems();
            refreshControls();
	}

	/**
	 * Removes group 0 until copyUpdates is empty; each check builds a fresh copy.
	 */
	private void clearItems(java.awt.event.ActionEvent evt) {
            while( actualizadorStock.copyUpdates().size() != 0){
							actualizadorStock.removeGroup(0);
						}
            refreshItems();
            refreshControls();
	}

	/**
	 * The selected table row is mapped to its group index before reading and updating the
	 * quantity.
	 */
	private void editItemQuantity(java.awt.event.ActionEvent evt) {
                        int  row = this.table3.getSelectedRow();
                    int row2 = actualizadorStock.groupIndexOf(row);
            BigDecimal q = UtilI.askDecimal(this, "Cantidad", actualizadorStock.getGroup(row2).quantity, 0L, false, facturacion.ent.DocumentTypes.quantityDecimals);
            if (q==null) return;
						try {
							actualizadorStock.setItemQuantity(row2,q);
						} catch(Exception e) {
							UtilI.showError(this, e);
							return;
						}

            refreshItems();
	}

	/**
	 * Removes the group at the selected row index.
	 */
	private void removeItem(java.awt.event.ActionEvent evt) {
                 int row = this.table3.getSelectedRow();
                      actualizadorStock.removeGroup(row);
            refreshItems();
            refreshControls();
	}

	/**
	 * Adds a stock item by quantity and product search; cancelling either stops.
	 */
	private void addProduct(java.awt.event.ActionEvent evt) {
       
            BigDecimal q = UtilI.askDecimal(this, "Cantidad", "1",0L,false, DocumentTypes.quantityDecimals);
            if (q==null) return;
            ProductSearchDialog d = new ProductSearchDialog(this,true,true,-1);
            if (d.getSelectedProduct()==null) return;
						Product2 product = d.getSelectedProduct();
						try{
							actualizadorStock.addItem(q,product);
						} catch(Exception e){
							UtilI.showError(this, e);
							return;
						}
            refreshItems();
	}

		/**
		 *    muestra las asignaciones de stock
		 */
	private void refreshItems(){
	  	// Nothing to show before the allocator exists.
	  	if (this.actualizadorStock==null){
	  		return;
	  	}
            // Fills the update table from the allocator with fixed column widths.
            reutil.Informe reporte = actualizadorStock.buildUpdateTable();
            int[] anchos = new int[]{14,50,20,16};

          UtilI.fillTable(table3, anchos, reporte);
          // infoLabel68 is shown only while some quantity is left without a warehouse.
          infoLabel68.setVisible( actualizadorStock.getUnassignedUpdates().size() !=0);
	}

	/**
	 * Fills table2 with the stock of the group selected in table3, then refreshes the buttons that
	 * depend on the selection.
	 */
	final void refreshItemDetail() {
		int detailRow = this.table3.getSelectedRow();
		reutil.Informe reporte;
		try{
		 	reporte = actualizadorStock.buildStockTable(detailRow);
		} catch(Exception e){
			UtilI.showError(this, e);
			return;
		}
		int[] anchos = new int[]{60,40};
		UtilI.fillTable(table2, anchos, reporte);
		refreshControls();
	}

	/**
	 * The tax-inclusive check sets document.taxed to 1 or 0 and recalculates totals.
	 */
	private void onTaxedChanged(java.awt.event.ItemEvent evt) {
		if (applyTaxCheck.isSelected()){
			document.taxed = 1;
		}
		else{
			document.taxed = 0;
		}
		document.recalculate();
		refreshSummary();
		refreshControls();
	}

	/**
	 * Picks the global price list and updates the weighting check to match.
	 */
	private void selectRefB(java.awt.event.ActionEvent evt) {
		PriceListDialog searchDialog2 = new PriceListDialog(this,true, facturacion.ent.PriceList.DESTINO,false);
		if (searchDialog2.getResult()==null) return;
		notaDestino = (facturacion.ent.PriceList) searchDialog2.getResult();
		this.primaryDocField.setText(notaDestino.name);
		updateRefCheck();
		refreshControls();
	}

	/**
	 * Ticks weighting exactly when it is allowed: the global list active and the partial list
	 * absent or active.
	 */
	private void updateRefCheck() {
		this.checkBox5.setSelected( notaDestino.active == 1 &&
		(notaOrigen == null || notaOrigen.active == 1));
	}

	/**
	 * Picks the partial price list.
	 */
	private void selectRefA(java.awt.event.ActionEvent evt) {
		PriceListDialog searchDialog2 = new PriceListDialog(this,true,facturacion.ent.PriceList.ORIGEN,false);
		if (searchDialog2.getResult()==null) return;
		notaOrigen = (facturacion.ent.PriceList) searchDialog2.getResult();
		this.secondaryDocField.setText(notaOrigen.name);
		updateRefCheck();
		refreshControls();
	}

	/**
	 * Clears the partial list; price lookups then pass -1 for it.
	 */
	private void clearRefA(java.awt.event.ActionEvent evt) {
		notaOrigen = null;
		this.secondaryDocField.setText("");
		updateRefCheck();
		refreshControls();
	}

	/**
	 * Shows the invoice and boleta pickers only for the already invoiced modality, and clears the
	 * invoice text.
	 */
	private void onFreeTextToggled(ItemEvent evt) {
    panel30.setVisible( radioButton6.isSelected());

      detailField.setText("");
          if (radioButton6.isSelected()){
            detailField.requestFocus();
          }
	}

	/**
	 * Free item: asks the quantity, then opens the line editor with no description.
	 */
	private void addFreeLine(java.awt.event.ActionEvent evt) {
            BigDecimal q = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.quantityDecimals);
            if (q==null) return;
            addItemFromDescription((String) null,q);
	}

	private void addLineFromCatalog(java.awt.event.ActionEvent evt) {
            // linea desde catálogo

            BigDecimal q = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.quantityDecimals);
            if (q==null) return;

            // Always opens the product search; a cancelled search stops.
            Product2 prod=null;
            if (prod==null){
                ProductSearchDialog d = new ProductSearchDialog(this,true);
                if (d.getSelectedProduct()==null) return;
                prod = d.getSelectedProduct();
            }

            addItemFromProduct( prod, q);
	}

  /** muestra la dirección del cliente o de la sucursal seleccionada */

	private void showSelectedDetail() {
		// With clientData null the main address is shown, otherwise the branch's; contact data
		// follow the same source.
		String comuna;
		// ahora mostramos de donde corresponde:
		if (clientData  ==  null){
			// mostrar del cliente:
			this.campoCalle.setText(client.street);
			// If the commune lookup fails, the street is already updated but the commune stays
			// stale and updateDispatchFlag is not called.
			try{
			  comuna = facturacion.app.AppContext.DataAccess.getCommuneName(AppContext.Session, client.communeId);
			} catch(Exception e){
			  UtilI.showError(this, e);
			  // If the commune lookup fails, the street is already updated, but the city stays
			  // stale and updateDispatchFlag is not called.
			  return;
			}
			this.campoCiudad.setText(comuna);

			this.textField27.setText(client.phone);
			this.textField28.setText(client.email);
			// The arrow labels show which of CASA MATRIZ or SUCURSAL is in use.
			cantLabel14.setVisible(true);
			infoLabel69.setVisible(false);
			// The default billing address check is ticked for the main address, unless some branch
			// is marked despachoAqui.
			checkBox3.setSelected(true);

			// verificar si hay alguna sucursal preferida:
			for (int i=0; i<client.branches.size(); i++){
				if(((reutil.Sucursal)client.branches.get(i)).despachoAqui==1){
					this.checkBox3.setSelected(false);
					break;
				}
			}
		}
		else{
			this.campoCalle.setText(clientData.direccion);
			try{
			  comuna = facturacion.app.AppContext.DataAccess.getCommuneName(AppContext.Session, clientData.idComuna);
			} catch(Exception e){
			  UtilI.showError(this, e);
			  return;
			}
			this.campoCiudad.setText(comuna);
			this.textField27.setText(clientData.fono1);
			this.textField28.setText(clientData.email);
			cantLabel14.setVisible(false);
			infoLabel69.setVisible(true);
			// For a branch, the check follows its own despachoAqui flag.
			checkBox3.setSelected(clientData.despachoAqui==1);
		}

		// Refreshes the delivery text from the new address when Despachamos A is ticked.
		this.updateDispatchFlag();
	}

	/**
	 * Picks a branch of the client and reloads the branch list before showing it.
	 */
	private void changeDetailReference(java.awt.event.ActionEvent evt) {
            ClientSelectDialog d = new ClientSelectDialog(this,true,client.id);
            if (d.getResult()==null) return;
            clientData = (Sucursal) d.getResult();
            try{
                client.branches = facturacion.app.AppContext.DataAccess.getBranches(AppContext.Session, client.id);
            } catch(Exception e){
              UtilI.showError(this, e);
              return;
            }
          showSelectedDetail();
	}

	/**
	 * Back to the main address.
	 */
	private void clearDetailReference(java.awt.event.ActionEvent evt) {
          clientData = null;
          showSelectedDetail();
	}

	/**
	 * Opens the client record and reloads with inventory true, so the guide's payment condition
	 * and seller stay as they are.
	 */
	private void editNotes(java.awt.event.ActionEvent evt) {
            new ClientDialog(this,true,client.id,false);
            loadClient(client.id, true);
            refreshControls();
        }

	// Enter en estos campos no hace nada: sus valores se leen al avanzar de paso y al guardar.
	private void campoOrdenCompraActionPerformed(java.awt.event.ActionEvent evt) {
	}

	private void campoFolioGuiaActionPerformed(java.awt.event.ActionEvent evt) {
	}

	/**
	 * -1 means no client was chosen; focus then goes to Siguiente.
	 */
	private void selectDespatch(java.awt.event.ActionEvent evt) {
            ClientSelectDialog d = new ClientSelectDialog(this, true);
            if (d.getSelectedId()==-1) return;
            this.loadClient(d.getSelectedId());
            this.botonVerificar.requestFocus();

        }

	/**
	 * A newly created client is loaded at once.
	 */
	private void selectSeller(java.awt.event.ActionEvent evt) {
        ClientDialog c3 = new ClientDialog(this,true,-1,true);
        if (c3.getResult()==null) return;

        this.loadClient(((facturacion.ent.Client) c3.getResult()).id);
        this.botonVerificar.requestFocus();
	}

	private void onTableDoubleClick(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() != 2) return;
        // obtiene elemento:
        int row = this.itemTable.getSelectedRow();
        if (row == -1) return;
	// Rows map to lineasVisibles: types 10 and 11 are the header and footer texts, any other row
	// is a line.
	DocumentLine l = (facturacion.ent.DocumentLine) document.lineasVisibles().get( row );

    // Header and footer edits change only the text and redraw the table; totals are unaffected.
    if (l.lineType ==  10){
		reutil.TextEditor parenc = new reutil.TextEditor(this,true,"Texto Inicial",
				l.text,editMode,false);
		if (parenc.getText() == null) return;
		document.headerText  = parenc.getText();
		refreshItems2();
                refreshControls();
        return;
    }
    else if (l.lineType == 11){
		reutil.TextEditor parenc = new reutil.TextEditor(this,true,"Texto Final",
				l.text,editMode,false);
		if (parenc.getText() == null) return;
		document.footerText  = parenc.getText();
		refreshItems2();
                refreshControls();
        return;
    }
    
    // cualquier otro caso es una línea de producto. Dialogo de edicion normal:
	int detailRow = document.lineIndexOf(row);

	// With the already invoiced modality and permission 7010 the editor is opened in its emphasis
	// mode.
	boolean setEmphasis = this.radioButton6.isSelected() && reutil.Permiso.ok(7010);
	// abre formulario de edicion de atributos
	ProductLineDialog d = new ProductLineDialog(this,true,l,document, editMode, setEmphasis);
	if (d.getResult()==null) return;
	l = (facturacion.ent.DocumentLine) d.getResult(); // modificado
	// The edited line goes back at the index lineIndexOf gives for the row, which skips the header
	// row.
	document.setLine(l, detailRow);
	refreshSummary();
	refreshControls();
   }

    

    
    private boolean usedStock = false;

    private int pCantidadItems = 0;

    private boolean cargando = false;

    



    private JLabel label58;



    private JTextField extraReferenceField;

    private JTextField detailEntryField;

    private JTextField priceListField;

    private JTextField textField18;


    private JTextField textField15;




    private JTextField textField8;

    private JTextField textField32;

    private JTextField textField35;


    
    /**
     * Going back onto step 3 when stock is off moves once more to step 2, matching how avanzarPaso
     * skips step 3.
     */
    private void goBack(ActionEvent e) {
        currentStep--;
        
        refreshControls();

        if (currentStep == 3 && contadorNotas == 0)
        {
            currentStep--;
            
            refreshControls();
        }


    }


    private boolean loadClient(int id) 
    {
       return loadClient(id,false);
    }

    /**
     * Loads a client with its balance, price lists, branch and credit state. With inventory true
     * the guide's payment condition and seller are kept. Returns false when the client cannot be
     * used, clearing the fields in most of those cases.
     */
    private boolean loadClient(int id,boolean inventory) 
    {
        Balance balance ;                               
        
        // The balance is read for the guide's company and origin branch.
        try {
            balance = AppContext.DataAccess.loadClientBalance( AppContext.Session, id, 
            				document.companyId, document.branchId);
        } catch (Exception ex) {
            UtilI.showError( this, ex);
            return false;
        }

        // No balance: the client fields are emptied.
        if (balance == null) {
            clearInputFields();
            return false;
        }
        
        // clients without a regular RUT get the generic one
        if (balance.client.rutType != 1) {
             balance.client.rut = "55.555.555-5";
        }
        
        // An incomplete client is offered for completion; if still incomplete the fields are
        // emptied and the client refused.
        if (! balance.client.isComplete()) {
        
        
            UtilI.showMessage( this, 
            			"El cliente indicado no tiene suficientes datos registrados."
				+ "\nNO le puede faltar RUT, nombre, giro, direcci\u00f3n y comuna."
				+ "\nPor favor complete la informaci\u00f3n a continuaci\u00f3n.");
            ClientDialog clientDialog 
            	= new ClientDialog( this, true, id,false,true);
            
            if (clientDialog.getResult() == null) {
                return false;
            }

            // The completed client from the dialog replaces the loaded one.
            balance.client = (Client) clientDialog.getResult();
            
        	
	        if (balance.client.rutType != 1) {
	             balance.client.rut = "55.555.555-5";
	        }		
		
	
			if (! balance.client.isComplete()) {
			    UtilI.showWarning( this, 
					"A este cliente no se le han registrado datos relevantes."
			    		+"\nDebe hacerse antes de emitirle gu\u00eda despacho.");
			    clearInputFields();
			    return false;
			}        

        }        
        
        this.client = document.customer = balance.client; // the guide sheet prints the guide's customer
        // The balance is kept for the credit checks.
        this.totals = balance;
        // campoMonto shows the RUT, communeField the name and cityField the short name.
        campoMonto.setText(client.rut);
        communeField.setText(client.name);
        cityField.setText(client.shortName);
        addressArea.setText(Util.toDisplayText(client.notes));
        referenceField.setText(client.reference);
        
        // The guide's client id, used by later lookups and checks.
        document.clientId = client.id;


        
        // The first branch flagged despachoAqui becomes the delivery branch; otherwise the main
        // address.
        clientData = null;
        for (int i = 0; i < client.branches.size(); i++) {
            Sucursal s = (Sucursal) client.branches.get(i);
            if (s.despachoAqui == 1) {
                clientData = s;
                break;
            }
        }


        detailField.setText("");
        extraReferenceField.setText("");

        // The global and partial price lists come from the balance; the partial may be null.
        notaDestino = balance.globalPriceList;
        notaOrigen = balance.partialPriceList;

        primaryDocField.setText(notaDestino.name);
        secondaryDocField.setText("");
        // secondaryDocField is cleared first, so it ends up empty when there is no source note.
        if (notaOrigen != null)
            secondaryDocField.setText(notaOrigen.name);
        updateRefCheck();
        
        if (inventory == false)
        {
	        // Payment condition, term and seller from the balance, only when not keeping the
	        // guide's.
	        document.setPaymentCondition( balance.paymentCondition, balance.paymentTerm);        
	
	        campoNumero.setText(balance.paymentCondition.name);
	
	        applyOffice( balance.seller);
        }
        
        refreshControls();
        acceptButton.requestFocus();

        // Credit figure is redrawn for the new balance.
        refreshTotal();


        // CREDIT_MODE_WINDOW opens the credit situation window at once.
        if (balance.creditMode == DocumentTypes.CREDIT_MODE_WINDOW) {
            detailDialog = new CreditSituationDialog( this, false, document.documentType,client.id);
        }

        // idUltimo is reset for the new client before the address is shown.
        idUltimo = 0;
        showSelectedDetail();

        return true;
    }

    /** 
     * Rebuilds the item table from the document lines; a line whose text
     * spans several printed lines takes a range of line numbers.
     */
    private void refreshItems2() {
        // Row labels count printed lines. A header wrapping to three lines is labelled 1-3.-, the
        // counter moves to 3 and then 4, so the next line is 4.-.
        Vector items = document.lineasVisibles();
        Informe oReportData = new Informe();
        int correlativo=1;

        for (int i = 0; i < items.size(); i++) {
            DocumentLine item = (DocumentLine) items.get(i);

            // 10: client comment line, 11: client text line
            if (item.lineType == 10) {
                String correl=(correlativo)+".-"; 
                Vector cuantos= detailsPanel.wrapLines(document.headerText);
                if (cuantos.size() > 1){
		    	correl= (correlativo)+"-"+(correlativo+cuantos.size()-1)+".-";
			correlativo=correlativo+cuantos.size()-1;
                }		
                oReportData.agregarComoFila( new Object[] { correl, "", "", "", document.headerText, "", "", ""});
            } else if (item.lineType == 11) {
                String correl=(correlativo)+".-"; 
                Vector cuantos= detailsPanel.wrapLines(document.footerText);
                if (cuantos.size() > 1){
		    		correl= (correlativo)+"-"+(correlativo+cuantos.size()-1)+".-";
					correlativo=correlativo+cuantos.size()-1;
                }		
                oReportData.agregarComoFila( new Object[] { correl, "", "", "", document.footerText, "", "", ""});

            }
            else{

            // Only the line number and reference columns are filled here; the others stay null.
            Object[] itemCols = new Object[8];
            String referencias="";
            // References are joined with commas as prefix, document number, a dash and line
            // number.
            for (int j=0;j<item.itemRefs.size();j++){
                if (referencias.length() > 0)
                    referencias = referencias + ",";

                ItemRef oItemRef = (ItemRef) item.itemRefs.get(j);
                
                referencias = referencias + DocumentTypes.prefix(oItemRef.docType) 
                						+ oItemRef.documentNumber + "-" +oItemRef.lineNumber ;


            }
            // Without references, notes are shown prefixed with (*).
            if (item.itemRefs.size() == 0 && item.notes.length() > 0)
            	referencias = "(*)" +item.notes;
                
            itemCols[1] = referencias;

	        // Rows that are not items get no line number but still advance the counter.
	        if (Product2.isItem(item.lineType))
	        {
                String correl=(correlativo)+".-"; 
                Vector cuantos= detailsPanel.wrapLines(item.description);
                
                if (cuantos.size() > 1)
                {
		    		correl = (correlativo)+"-"+(correlativo+cuantos.size()-1)+".-";
					correlativo=correlativo+cuantos.size()-1;
                }		
                itemCols[0] = correl;
	        }

            
            oReportData.agregarFila(Util.toVector( itemCols));
            }
            correlativo++;
        }
        // Column titles, with quantity and price types and number formatting for columns 2, 5, 6
        // and 7.
        oReportData.setTitulosColumnas(new String[] { 
                        "L\u00ednea", "Det.NV", "Cantidad", "C\u00f3digo", "\u00cdtem", "Precio Unit.", "desc", "Total"});
        oReportData.setTipoCol( 2, Informe.COL_CANT);
        oReportData.setTipoCol( 5, Informe.COL_PREC);
        oReportData.formatearCifras( new int[] {2,5, 6,
                                   7});
        
        try {
            // Layout uses the detailed table when config.detailedTable is 1.
            InvoiceHelper.layoutItemTable( this.itemTable, oReportData, items, this.config.detailedTable == 1);
        } catch (Exception ex) {
            
            UtilI.showError( this, ex);
            return;
        }

        UtilI.scrollToTop( this.itemScroll);



    }


    private void fillHeaderFields() {
    
        // Re-enables every component, then shows the number and date when present.
        UtilI.enableComponents( this, true);
        if (document.folio != 0L)
            campoFolioGuia.setText("" + document.folio);
        if (document.date != null)
            guideNumberField.setText("" + document.date);
        applyTaxCheck.setSelected( document.applyTax == 1);
        refreshSummary();
        

    }


    /**
     * Shows net, additional taxes, exempt, VAT and total, then the margin, the lines table and the
     * credit figure.
     */
    private void refreshSummary() {
        quantityField.setText("" + document.totals.net);
        textField29.setText("" + document.totals.additionalTaxes);
        carrierField.setText("" + document.totals.exempt);
        textField30.setText("" + document.totals.vat);
        packagesField.setText("" + document.totals.total);
        updateTaxLabels();
        refreshItems2();
        refreshTotal();
        
    }

    
    
    private void updateTaxLabels() {
        

        // With a specific tax only a marker is shown and the margin is blank.
        if (document.hasSpecificTax()) {

            taxAmountField.setText("hay I.L.");
            infoLabel58.setText("");
            return;
        }
        
        
        BigDecimal montoAfecto =  document.totals.net;
        BigDecimal montoExento =  document.totals.exempt;
    
        // Price mode D with nothing exempt shows the rounded net and n/a as margin.
        if (config.priceMode.equals("D")  &&
                montoExento.compareTo( BigDecimal.ZERO) == 0) {
        
            BigDecimal netoAMostrar = Util.round( montoAfecto,0);
            taxAmountField.setText( Util.getCifraConPuntos( netoAMostrar));
            infoLabel58.setText("m: n/a");
            return;
        }
    
        // Otherwise the margin comes from PriceList.margin and is shown rounded to one decimal.
        BigDecimal tasaIVAGuardada 
                    = PriceList.margin( montoExento, 
                                              montoAfecto, config.priceMode);
                                
        BigDecimal netoAMostrar = Util.round( montoAfecto,0);
        BigDecimal tasaIVAEnPantalla = Util.round( tasaIVAGuardada,1);
        taxAmountField.setText( Util.getCifraConPuntos( netoAMostrar));
        infoLabel58.setText( "m: " + Util.getCifraConPuntos( tasaIVAEnPantalla)+"%");
    }


    /**
    Handles pressing of "delete" key in JTables */    
    private void onDeleteKey(KeyEvent e) {

            // only while the items are being edited
            if (editMode != 3 &&
                editMode != 4) return;

            // Only Delete, and only with a selected row.
            if (e.getKeyCode() != KeyEvent.VK_DELETE) return;
            
            int rowNumber = itemTable.getSelectedRow();
            if (rowNumber == -1) return;
        
            Vector items = document.lineasVisibles();            
            DocumentLine item = (DocumentLine) items.get( rowNumber);
            
            // Deleting the header or footer row empties that text.
            if (item.lineType == 10) {
                document.headerText = "";
                refreshItems2();
                refreshControls();

                return;
            }

            if (item.lineType == 11) {
                document.footerText = "";
                refreshItems2();
                refreshControls();

                return;
            }

            // Product rows are removed through the product id productIdAt gives for the row.
            int productId = document.productIdAt( rowNumber);
            document.removeProduct( productId);


            refreshSummary();
    }

    

    /**
        Choose the guide's date
    */
    private void chooseGuideNumber(ActionEvent e) {


            // Picks the issue date, starting from the current one.
            VObtFecha datePickerDialog 
                = new VObtFecha(this, true, document.date);
            if (datePickerDialog.get() == null) 
                return;
                
            // Without permission 602 only today's date is allowed.
            if (!Permiso.ok(602)
                    && ! UtilFechas.esHoy(datePickerDialog.get())) 
            {
                UtilI.showMessage( this, 
                				"No tiene permiso para crear gu\u00edas de otros d\u00edas.");
                return;
            }

            // The exchange rate is reloaded only when the date changes.
            if (document.date == null || datePickerDialog.get().compareTo(document.date) != 0) {
                try {
                    document.totals.rate 
                            = AppContext.CatalogService.priceOf( AppContext.Session, datePickerDialog.get());
                } catch (Exception ex) {
                    UtilI.showError( this, ex);
                    return;
                }
            }
        
            document.date = datePickerDialog.get();
            guideNumberField.setText( ""+ datePickerDialog.get());
            // Picking a date also ticks the confirmation check that step 1 may require.
            checkBox1.setSelected( true);
            
            if (detailPanel.isVisible())
                campoCliente.requestFocus();
                
        
    }

    /**
    Sets the document's office and seller, or the office defaults when none is given.
    */
    private void applyOffice(Seller oficina) {
    
    	// A seller sets both office and seller ids to its id.
    	if (oficina != null) {
    
    		document.officeId = document.sellerId = oficina.id; // the seller, as the guide's list and consultation read it
    		document.seller.name = oficina.name;
    		document.seller.code = oficina.code;
    		officeField.setText( oficina.name);
    	}
    	else {
    		
    		// Null falls back to office 1 with no seller, shown as (oficina).
    		document.officeId = 1;	// nro. de oficina de nv
    		document.sellerId = 0;
    		document.seller.name = "(oficina)";	// nombre de vendedor
    		document.seller.code = "";	// código de vendedor
    		officeField.setText( "(oficina)");
    	}
    
    }

    
    /**
     * Siguiente button.
     */
    private void onRefresh(ActionEvent e) {
        
        refresh();
    }

    /**
     * Plain advance: no reload and not forced.
     */
    private void refresh() {
        avanzarPaso(false,false);
    }





    private int selectedRow = -1;





























    private boolean saveDocument()
    {
        // Related documents are rebuilt on each save: the quote if one was loaded, otherwise every
        // loaded sales note.
        document.relatedDocuments.clear();
        if(currentDetail != null)
            document.relatedDocuments.add(currentDetail.toReference());
        else if(selectedItems.size() > 0)
        {
            for(int i = 0; i < selectedItems.size(); i++)
            {
                document.relatedDocuments.add(((facturacion.ent.NotaVenta)selectedItems.get(i)).toReference());
            }
        }

        // Precondition: when detailField has text, references must hold at least one line, since
        // the added reference copies its type, number and date from line 0.
        if(detailField.getText().length() != 0)
        {
            facturacion.ent.CreditNote anulada = new facturacion.ent.CreditNote((long) ((facturacion.ent.DispatchGuideLine)document.references.get(0)).number, ((facturacion.ent.DispatchGuideLine)document.references.get(0)).documentType);
            anulada.date = ((facturacion.ent.DispatchGuideLine)document.references.get(0)).date;
            document.relatedDocuments.add(anulada);
        }

        // save document by type
        if(AppContext.electronicInvoicing && facturacion.ent.DocumentTypes.isElectronic(document.documentType))
        {
            // Electronic: the one-page rule is checked again on the final data.
            documentChecker.setGuide(document);
            if(!documentChecker.isSinglePage())
            {
                UtilI.showMessage(this, "El documento electr\u00f3nico no puede ocupar m\u00e1s de una p\u00e1gina. Por favor incluya menos detalles.");
                return false;
            }

            Vector vector;
            // Stock updates travel with the save only in stock mode.
            if(contadorNotas == 1)
                vector = actualizadorStock.copyUpdates();
            else vector = new Vector();

            // number is zeroed so the server assigns it.
            document.number = 0;
            // The timestamp is set only on the first attempt, so a retry after a failure sends the
            // same value.
            if(document.timestamp == 0)
            {
                document.timestamp = System.currentTimeMillis();
            }

            facturacion.ent.SaveResult saveResult;

            try
            {
                saveResult = AppContext.DataAccess.guardarGuia(AppContext.Session, document, vector);
            }
            catch(Exception e)
            {
                // A RemoteException sets closing; a message starting with YA EXISTE clears it
                // again.
                if(e instanceof RemoteException)
                {
                    closing = true;
                    refreshControls();
                }
                if(e.getMessage() != null && e.getMessage().startsWith("YA EXISTE"))
                {
                    closing = false;
                    refreshControls();
                }

                UtilI.showError(this, e);
                return false;
            }

            // On success the server's number, dates, id, XML, stamp, send id and references
            // replace the document's.
            closing = false;
            document.number = saveResult.number;
            document.issueDate = saveResult.savedDate;
            document.issueTime = saveResult.savedTime;
            document.id = saveResult.id;
            document.xmlData = saveResult.xmlData;
            document.timbre = saveResult.timbre;
            document.envioId = saveResult.envioId;
            document.referenceLines = saveResult.references;

            infoLabel.setText("");
            infoLabel.setToolTipText("");
            // The info label tells what will be sent to the client: PDF, XML, or both.
            if(saveResult.pdfEmail.length() > 0)
            {
                infoLabel.setToolTipText("pdf a e-mail " + saveResult.pdfEmail);
                if(saveResult.xmlRecipients > 0)
                    infoLabel.setText("tambi\u00e9n se enviar\u00e1 PDF y XML a cliente electr\u00f3nico");
                else
                    infoLabel.setText("tambi\u00e9n luego se enviar\u00e1 PDF a cliente");
            }
            else
            {
                if(saveResult.xmlRecipients > 0)
                    infoLabel.setText("tambi\u00e9n se enviar\u00e1 DTE(xml) a cliente electr\u00f3nico");
            }

            campoFolioGuia.setText("" + document.number);
            // Marks the guide saved; refreshControls now enables printing and locks editing.
            confirmed = true;

            documentChecker.buildSections();
            refreshControls();
            progressBar.setVisible(true);
            progressBar.setIndeterminate(true);

            // One SiiSendMonitor is stored in editorMonto, sendMonitor and sendOverlay and runs on
            // its own thread updating progressBar; checkPrintable and printDocument read its
            // state.
            editorMonto = sendMonitor = sendOverlay = new SiiSendMonitor(document.envioId, document.getDocumentKey(), progressBar);
            refreshControls();
            new Thread(editorMonto).start();

            return true;
        }
        else
        {
            //documento manual, se debe introducir número del documento impreso
            campoFolioGuia.setText(Util.formatear(campoFolioGuia.getText()));
            // Manual guide: the typed number is normalised with Util.formatear and must pass
            // esInt.
            if(!reutil.Validador.esInt(campoFolioGuia.getText(), 1))
            {
                UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido para la gu\u00eda");
                return false;
            }
            document.number = Integer.parseInt(campoFolioGuia.getText());

            try
            {
                facturacion.ent.SaveResult saveResult;
                // Stock updates travel only in stock mode.
                if(contadorNotas == 1)
                    saveResult = AppContext.DataAccess.guardarGuia(AppContext.Session, document, actualizadorStock.copyUpdates());
                else saveResult = AppContext.DataAccess.guardarGuia(AppContext.Session, document, new Vector());
                closing = false;
                document.issueDate = saveResult.savedDate;
                document.issueTime = saveResult.savedTime;
                document.id = saveResult.id;
            }
            catch(Exception e)
            {
                if(e instanceof RemoteException)
                {
                    closing = true;
                    refreshControls();
                }
                if(e.getMessage() != null && e.getMessage().startsWith("YA EXISTE"))
                {
                    closing = false;
                    refreshControls();
                }

                UtilI.showError(this, e);
                return false;
            }

            confirmed = true;

            // The dispatch order link comes after confirmed is set; a failure only shows a message
            // and the save still counts.
            try
            {
                if(currentItem != null)
                {
                    AppContext.CatalogService.linkDispatchOrder(AppContext.Session, currentItem.number, document.id);
                }
            }
            catch(Exception e)
            {
                UtilI.showMessage(this, "La gu\u00eda se guard\u00f3 pero no se pudo relacionar con Orden de Despacho N\u00b0" + currentItem.number + ".\n\n" + e.getMessage());
            }

            return true;
        }
    }

    private boolean checkStock()
    {
        // Returns true, meaning stop, when quantities are unassigned; false lets step 3 pass.
        Vector vector2 = actualizadorStock.getUnassignedUpdates();
        if(vector2.size() == 0)
            return false;

        String message = "Lo siguiente no se encuentra en stock:\n";

        // Lists at most ten items, with "..." when there are more.
        for(int i = 0; i < vector2.size() && i < 10; i++)
        {
            facturacion.ent.MissingItem updateItem = (facturacion.ent.MissingItem)vector2.get(i);

            String descripcion;
            try
            {
                descripcion = AppContext.CatalogService.getProductDescription(AppContext.Session, updateItem.productId);
            }
            catch(Exception exception)
            {
                UtilI.showError(this, exception);
                // A lookup error also stops the step.
                return true;
            }

            // Descriptions over 50 characters keep the first 49 plus "...": a 60-character one
            // becomes 52.
            if(descripcion.length() > 50)
            {
                descripcion = descripcion.substring(0, 49) + "...";
            }

            message += "Faltan " + Util.getCifraConPuntos(updateItem.quantity, 0) + " " + descripcion + "\n";
        }
        if(vector2.size() > 10)
            message += "...\n";

        UtilI.showMessage(this, message);
        return true;
    }

    private void showPreview()
    {
        // Captures contentPanel as an image and shows it in a PanelLogo while the real tabs and
        // buttons are hidden; hidePreview undoes this.
        BufferedImage image = UtilI.captureImage(contentPanel, null);

        tabbedPane.setVisible(false);
        mainPanel.setVisible(false);

        // An existing PanelLogo is reused.
        if(contextoUsuario == null)
        {
            contextoUsuario = new reutil.PanelLogo(contentPanel, image);
        }

        contentPanel.add(contextoUsuario, new AbsoluteConstraints(0, 0, contentPanel.getWidth(), contentPanel.getHeight()));
    }

    final void hidePreview()
    {
        // Removes the overlay and shows the tabs and buttons again.
        contentPanel.remove(contextoUsuario);
        contextoUsuario = null;

        tabbedPane.setVisible(true);
        mainPanel.setVisible(true);
    }

    private boolean readBottleQuantities()
    {
        // Previous movements are cleared, so at most one of each kind remains.
        document.bottleMovements.clear();
        document.dispenserMovements.clear();

        facturacion.ent.BotellonesMovimiento bottlesMovimiento = new facturacion.ent.BotellonesMovimiento();
        facturacion.ent.DispensadorMovimiento dispensadorMovimiento = new facturacion.ent.DispensadorMovimiento();

        // Each non-empty field must pass esInt; the first invalid one shows a message, takes the
        // focus and stops reading.
        if(bottlesSentField.getText().length() > 0)
        {
            if(!reutil.Validador.esInt(bottlesSentField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de botellones enviados");
                bottlesSentField.requestFocus();
                return false;
            }
            bottlesMovimiento.sent = Integer.parseInt(bottlesSentField.getText());
        }

        if(bottlesReturnedGoodField.getText().length() > 0)
        {
            if(!reutil.Validador.esInt(bottlesReturnedGoodField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de botellones retirados buenos");
                bottlesReturnedGoodField.requestFocus();
                return false;
            }
            bottlesMovimiento.returnedGood = Integer.parseInt(bottlesReturnedGoodField.getText());
        }

        if(bottlesReturnedBadField.getText().length() > 0)
        {
            if(!reutil.Validador.esInt(bottlesReturnedBadField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de botellones retirados malos");
                bottlesReturnedBadField.requestFocus();
                return false;
            }
            bottlesMovimiento.returnedBad = Integer.parseInt(bottlesReturnedBadField.getText());
        }

        if(dispensersRentedFixedField.getText().length() > 0)
        {
            if(!reutil.Validador.esInt(dispensersRentedFixedField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores enviados en arriendo fijo");
                dispensersRentedFixedField.requestFocus();
                return false;
            }
            dispensadorMovimiento.fixedRentSent = Integer.parseInt(dispensersRentedFixedField.getText());
        }

        if(dispensersLoanField.getText().length() > 0)
        {
            if(!reutil.Validador.esInt(dispensersLoanField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores enviados en comodato");
                dispensersLoanField.requestFocus();
                return false;
            }
            dispensadorMovimiento.loanSent = Integer.parseInt(dispensersLoanField.getText());
        }

        if(dispensersRentedVariableField.getText().length() > 0)
        {
            if(!reutil.Validador.esInt(dispensersRentedVariableField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores enviados en arriendo variable");
                dispensersRentedVariableField.requestFocus();
                return false;
            }
            dispensadorMovimiento.variableRentSent = Integer.parseInt(dispensersRentedVariableField.getText());
        }

        if(dispensersReturnedFixedField.getText().length() > 0)
        {
            if(!reutil.Validador.esInt(dispensersReturnedFixedField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores retirados en arriendo fijo");
                dispensersReturnedFixedField.requestFocus();
                return false;
            }
            dispensadorMovimiento.fixedRentReturned = Integer.parseInt(dispensersReturnedFixedField.getText());
        }

        if(dispensersReturnedLoanField.getText().length() > 0)
        {
            if(!reutil.Validador.esInt(dispensersReturnedLoanField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores retirados en comodato");
                dispensersReturnedLoanField.requestFocus();
                return false;
            }
            dispensadorMovimiento.loanReturned = Integer.parseInt(dispensersReturnedLoanField.getText());
        }

        if(dispensersReturnedVariableField.getText().length() > 0)
        {
            if(!reutil.Validador.esInt(dispensersReturnedVariableField.getText(), 0))
            {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores retirados en arriendo variable");
                dispensersReturnedVariableField.requestFocus();
                return false;
            }
            dispensadorMovimiento.variableRentReturned = Integer.parseInt(dispensersReturnedVariableField.getText());
        }

        // A movement is added only if it holds data.
        if(bottlesMovimiento.hasData())
        {
            document.bottleMovements.add(bottlesMovimiento);
        }
        if(dispensadorMovimiento.hasData())
        {
            document.dispenserMovements.add(dispensadorMovimiento);
        }

        return true;
    }

    private void onClearClient(ActionEvent e)
    {
        // Cancelar starts a new guide.
        resetInvoice();
    }

    private void onSelectDispatch(ActionEvent e)
    {
        // Dispatch date picker.
        reutil.VObtFecha dialog = new reutil.VObtFecha(this, true, document.dispatchDate);
        if(dialog.get() == null)
            return;

        document.dispatchDate = dialog.get();
        dispatchField.setText("" + document.dispatchDate);
        refreshControls();
    }

    private void onClearDispatch(ActionEvent e)
    {
        document.dispatchDate = null;
        dispatchField.setText("");
        refreshControls();
    }

    private void onSelectTransporter(ActionEvent e)
    {
        // Receiver name and RUT from the client's receivers.
        SeleccionRecibidorDialog d = new SeleccionRecibidorDialog(this, true, client.code);
        if(d.getResult() == null)
            return;

        facturacion.ent.ReceiverInfo info = (facturacion.ent.ReceiverInfo)d.getResult();
        campoChofer.setText(info.name);
        campoRut.setText(info.rut);
    }

    private void onSelectPayment(ActionEvent e)
    {
        // A transport company fills transportId and the plate text.
        CompanySelectDialog d = new CompanySelectDialog(this,true);
        if(d.getSelected() == null)
            return;

        facturacion.ent.CompanyEntry info = (facturacion.ent.CompanyEntry)d.getSelected();
        document.transporte.transportId = info.id;
        document.transporte.patente = info.name;
        campoPatente.setText(info.name);
        refreshControls();
    }

    private void onClearPayment(ActionEvent e)
    {
        document.transporte.transportId = 0;
        document.transporte.patente = "";
        campoPatente.setText("");
        refreshControls();
    }

    private void onResetStock(ActionEvent e)
    {
        try
        {
            // Switches the allocator between manual and automatic, then redraws.
            actualizadorStock.toggleManual();
        }
        catch(Exception exception)
        {
            UtilI.showError(this, exception);
            return;
        }
        refreshItems();
        refreshControls();
    }

    private void onSelectCustomer(ActionEvent e)
   {
       // Picks the origin branch and keeps it for the step 2 snapshot.
       SeleccionSucursalDialog d = new SeleccionSucursalDialog(this,true);
       if(d.obtenerSucursal() == null)
           return;

       reutil.Sucursal sucursal = (reutil.Sucursal)d.obtenerSucursal();
       document.branchId = sucursal.id;
       document.originName = sucursal.nombre;
       customerNameField.setText(sucursal.nombre);
       clienteOriginal = sucursal;
   }

   private void onLoadDocument(ActionEvent e)
   {
       // Starts a new guide like an existing one: observations, client, modality, lines, texts and
       // office are copied, but not the number.
       GuideNumberDialog dialog = new GuideNumberDialog(this, true);
       if(dialog.getGuideNumber() <= 0)
           return;

       long numero = dialog.getGuideNumber();
       int tipo = dialog.getGuideType();

       facturacion.ent.DispatchGuide guiaImpresa;
       try
       {
           guiaImpresa = AppContext.DataAccess.getDispatchGuide(AppContext.Session, numero, tipo);
       }
       catch(Exception exception)
       {
           UtilI.showError(this, exception);
           return;
       }

       if(guiaImpresa == null)
       {
           UtilI.showMessage(this, "NO EXISTE la " + facturacion.ent.DocumentTypes.getName(tipo) + " N\u00b0" + numero);
           return;
       }
       else
       {
           if(guiaImpresa.voided == 1)
           {
               UtilI.showMessage(this, "La " + facturacion.ent.DocumentTypes.getName(tipo) + " N\u00b0" + numero + " est\u00e1 ANULADA");
               return;
           }
       }

       // The reset comes before anything is copied from the loaded guide.
       resetInvoice();
       document.observations = guiaImpresa.observations;
       loadClient(guiaImpresa.clientId); // the guide's client, as choosing it does (its name fills communeField)
       // An empty client name means the client could not be loaded.
       if(communeField.getText().length() == 0)
           return;

       // Modality follows whether the loaded guide was a sale.
       if(!guiaImpresa.isSale())
           cashRadio.setSelected(true);
       else creditRadio.setSelected(true);

       // Passes step 0 with that modality; the lines are added afterwards, on step 1.
       refresh();

       document.externalNumber = guiaImpresa.externalNumber;
       campoNumero.setText(document.externalNumber);
       applyTaxCheck.setSelected(guiaImpresa.applyTax == 1);

       // copy the lines of the loaded guide
       for(int i = 0; i < guiaImpresa.lines.size(); i++)
       {
           // Lines are added as they are, without repricing.
           document.addLine((facturacion.ent.DocumentLine)guiaImpresa.getLines().get(i));
       }

       document.recalculate();
       refreshSummary();

       campoBusqueda.setText(guiaImpresa.searchText);
       referenceField.setText(guiaImpresa.referenceText);
       campoDireccion.setText(guiaImpresa.shipToText);

       // Office and seller ids both take the loaded guide's office id.
       document.officeId = guiaImpresa.officeId;
       document.sellerId = document.officeId; // the guide's seller, kept as applyOffice keeps it
       String oficinaNombre;
       try
       {
           oficinaNombre = AppContext.DataAccess.getOfficeName(AppContext.Session, document.officeId);
       }
       catch(Exception exception)
       {
           UtilI.showError(this, exception);
           return;
       }
       officeField.setText(oficinaNombre);
       refreshControls();
   }

   private void onReissueDocument(ActionEvent e)
   {
       // Annuls or deletes an existing guide, then rebuilds it into a new document that reuses the
       // old number.
       GuideNumberDialog dialog = new GuideNumberDialog(this, true);
       if(dialog.getGuideNumber() <= 0)
           return;

       long numeroGuia = dialog.getGuideNumber();
       int tipoGuia = dialog.getGuideType();

       facturacion.ent.DispatchGuide guiaImpresa;
       try
       {
           guiaImpresa = AppContext.DataAccess.getDispatchGuide(AppContext.Session, numeroGuia, tipoGuia);
       }
       catch(Exception exception)
       {
           UtilI.showError(this, exception);
           return;
       }

       if(guiaImpresa == null)
       {
           UtilI.showMessage(this, "NO EXISTE la " + facturacion.ent.DocumentTypes.getName(tipoGuia) + " N\u00b0" + numeroGuia);
           return;
       }
       else
       {
           if(guiaImpresa.voided == 1)
           {
               UtilI.showMessage(this, "La " + facturacion.ent.DocumentTypes.getName(tipoGuia) + " N\u00b0" + numeroGuia + " est\u00e1 ANULADA y sin datos registrados");
               return;
           }
       }

       // A guide from a sales note or quote warns that issuing from that source is suggested.
       if(facturacion.ent.CreditNote.filterByType(guiaImpresa.relatedDocuments, facturacion.ent.DocumentTypes.NOTA_VENTA).size() > 0)
       {
           if(!UtilI.confirm(this, "La Gu\u00eda estaba relacionada a una NOTA DE VENTA.\nAs\u00ed que la sugerencia es volver a emitir gu\u00eda a partir de nota de venta (si corresponde).\nDesea continuar as\u00ed nom\u00e1s de todas formas?"))
               return;
       }
       if(facturacion.ent.CreditNote.filterByType(guiaImpresa.relatedDocuments, facturacion.ent.DocumentTypes.COTIZACION).size() > 0)
       {
           if(!UtilI.confirm(this, "La Gu\u00eda estaba relacionada a una COTIZACI\u00d3N.\nAs\u00ed que la sugerencia es volver a emitir gu\u00eda a partir de cotizaci\u00f3n (si corresponde).\nDesea continuar as\u00ed nom\u00e1s de todas formas?"))
               return;
       }

       // The user chooses annul or delete; neither cancels.
       reutil.VObtQueOpcion dialog2 = new reutil.VObtQueOpcion(this, true);
       if(!dialog2.seAnula && !dialog2.seElimina)
           return;

       try
       {
           // The old guide is annulled or deleted first; the loads below happen only after that
           // succeeded.
           if(dialog2.seAnula)
           {
               AppContext.DataAccess.annulDocument(AppContext.Session, guiaImpresa.number, guiaImpresa.documentType, -1);
           }
           else
           {
               AppContext.DataAccess.deleteDocument(AppContext.Session, guiaImpresa.number, guiaImpresa.documentType);
           }
       }
       catch(Exception exception)
       {
           UtilI.showError(this, exception);
           return;
       }

       // The copy follows the same start as onLoadDocument.
       resetInvoice();
       document.observations = guiaImpresa.observations;
       loadClient(guiaImpresa.clientId); // the guide's client, as choosing it does (its name fills communeField)
       if(communeField.getText().length() == 0)
           return;

       if(!guiaImpresa.isSale())
           cashRadio.setSelected(true);
       else creditRadio.setSelected(true);

       // Passes step 0 before the data below are copied.
       refresh();

       // load document data
       document.relatedDocuments = guiaImpresa.relatedDocuments;
       // Payment term, vehicle and payment terms are copied.
       document.paymentTermId = guiaImpresa.paymentTermId;
       document.vehicleId = guiaImpresa.vehicleId;
       document.paymentTerms = guiaImpresa.paymentTerms;

       document.externalNumber = guiaImpresa.externalNumber;
       campoNumero.setText(document.externalNumber);
       applyTaxCheck.setSelected(guiaImpresa.applyTax == 1);

       // copy the lines of the loaded guide
       for(int i = 0; i < guiaImpresa.lines.size(); i++)
       {
           document.addLine((facturacion.ent.DocumentLine)guiaImpresa.getLines().get(i));
       }

       // Discount and the header and footer texts are copied.
       document.discountRate = guiaImpresa.discountRate;
       document.discountAmount = guiaImpresa.discountAmount;
       document.headerText = guiaImpresa.headerText; // and its start and end texts
       document.footerText = guiaImpresa.footerText;

       document.recalculate();
       refreshSummary();

       campoBusqueda.setText(guiaImpresa.searchText);

       // load bottles data
       if(guiaImpresa.bottleMovements.size() > 0)
       {
           // Only the first bottle movement is loaded, and only nonzero values fill fields.
           facturacion.ent.BotellonesMovimiento botellones = (facturacion.ent.BotellonesMovimiento)guiaImpresa.bottleMovements.get(0);
           if(botellones.sent != 0)
               bottlesSentField.setText("" + botellones.sent);
           if(botellones.returnedGood != 0)
               bottlesReturnedGoodField.setText("" + botellones.returnedGood);
           if(botellones.returnedBad != 0)
               bottlesReturnedBadField.setText("" + botellones.returnedBad);
       }

       // load dispensers data
       if(guiaImpresa.dispenserMovements.size() > 0)
       {
           // Same for the first dispenser movement.
           facturacion.ent.DispensadorMovimiento dispensadores = (facturacion.ent.DispensadorMovimiento)guiaImpresa.dispenserMovements.get(0);
           if(dispensadores.fixedRentSent != 0)
               dispensersRentedFixedField.setText("" + dispensadores.fixedRentSent);
           if(dispensadores.loanSent != 0)
               dispensersLoanField.setText("" + dispensadores.loanSent);
           if(dispensadores.variableRentSent != 0)
               dispensersRentedVariableField.setText("" + dispensadores.variableRentSent);
           if(dispensadores.fixedRentReturned != 0)
               dispensersReturnedFixedField.setText("" + dispensadores.fixedRentReturned);
           if(dispensadores.loanReturned != 0)
               dispensersReturnedLoanField.setText("" + dispensadores.loanReturned);
           if(dispensadores.variableRentReturned != 0)
               dispensersReturnedVariableField.setText("" + dispensadores.variableRentReturned);
       }

       // copy references, except those of the excluded document types
       for(int i = 0; i < guiaImpresa.referenceLines.size(); i++)
       {
           facturacion.ent.Anulacion anulacion = (facturacion.ent.Anulacion)guiaImpresa.referenceLines.get(i);
           // Non-numeric reference types are kept; numeric internal types, dispatch guides and
           // dispatch orders are dropped.
           if(!reutil.Validador.esInt(anulacion.type, 0))
               document.referenceLines.add(anulacion);
           else
           {
               int tipoAnulado = Integer.parseInt(anulacion.type);

               if(facturacion.ent.DocumentTypes.isInternalType(tipoAnulado)
               || facturacion.ent.DocumentTypes.isDispatchGuide(tipoAnulado)
               || tipoAnulado == facturacion.ent.DocumentTypes.DISPATCH_ORDER
               )
                   continue;
               else document.referenceLines.add(anulacion);
           }
       }
       refreshGuideSummary();

       referenceField.setText(guiaImpresa.referenceText);
       campoDireccion.setText(guiaImpresa.shipToText);

       // Contact and transport name, which the payment condition and vehicle names below may
       // replace.
       clientField.setText(guiaImpresa.transporte.contacto);
       campoRazon.setText(guiaImpresa.transporte.transportName);

       // transportId is copied; the other transport data are only shown.
       document.transporte.transportId = guiaImpresa.transporte.transportId;
       if(guiaImpresa.transporte.packages != 0)
            amountField.setText("" + guiaImpresa.transporte.packages);
       campoGiro.setText(guiaImpresa.transporte.giro);
       addressField.setText(guiaImpresa.deliveryBranch.address);

       // load dispatch data
       document.dispatchDate = guiaImpresa.dispatchDate;
       if(document.dispatchDate != null)
           dispatchField.setText("" + document.dispatchDate);
       campoChofer.setText(guiaImpresa.driverName);
       campoRut.setText(guiaImpresa.driverRut);
       campoLugarDespacho.setText(guiaImpresa.dispatchPlace);

       // load purchase order data
       campoOrdenCompra.setText(guiaImpresa.purchaseOrder);
       document.purchaseOrderDate = guiaImpresa.purchaseOrderDate;
       if(document.purchaseOrderDate != null)
           campoCuotas.setText("" + document.purchaseOrderDate);

       document.officeId = guiaImpresa.officeId;
       document.sellerId = document.officeId; // the guide's seller, kept as applyOffice keeps it

       // Names are looked up for office, carrier, payment condition (ids above 1) and vehicle. A
       // found payment condition replaces the text in the driver field, a found vehicle the
       // vehicle field.
       String oficina = "";
       String pago = "";
       String compania = "";
       String patente = "";
       try
       {
           oficina = AppContext.DataAccess.getOfficeName(AppContext.Session, document.officeId);
           if(document.transporte.transportId != 0)
               patente = AppContext.DataAccess.getCarrierName(AppContext.Session, document.transporte.transportId);
           if(document.paymentTermId > 1)
           {
               pago = AppContext.DataAccess.getPaymentConditionName(AppContext.Session, document.paymentTermId);
           }
           if(document.vehicleId > 0)
           {
               facturacion.ent.Vehicle2 vehiculo = AppContext.CatalogService.findVehicle(AppContext.Session, document.vehicleId);
               compania = vehiculo.description;
           }

       }
       catch(Exception exception)
       {
           UtilI.showError(this, exception);
           return;
       }

       // place data on boxes
       if(pago.length() > 0)
           clientField.setText(pago);
       if(compania.length() > 0)
           campoRazon.setText(compania);
       campoPatente.setText(patente);
       officeField.setText(oficina);

       // load customer data
       if(reutil.Permiso.ok(3))
       {
           // With permission 3 the origin branch is copied; otherwise the default branch from
           // resetInvoice stays.
           document.branchId = guiaImpresa.branchId;
           String rut;
           try
           {
               rut = AppContext.CatalogService.getBranchName(AppContext.Session, document.branchId);
           }
           catch(Exception exception)
           {
               UtilI.showError(this, exception);
               return;
           }
           customerNameField.setText(rut);
       }

       // load detail
       if(guiaImpresa.deliveryBranch.branchId > 0)
       {
           // The delivery branch is restored only when it still exists and is active.
           try
           {
               reutil.Sucursal detalle = AppContext.DataAccess.getBranch(AppContext.Session, guiaImpresa.deliveryBranch.branchId);
               if(detalle != null && detalle.inactiva == 0)
               {
                   clientData = detalle;
                   showSelectedDetail();
               }
           }
           catch(Exception exception)
           {
               UtilI.showError(this, exception);
               return;
           }
       }

       // load other data
       document.number = guiaImpresa.number; // reuses number of original
       campoFolioGuia.setText("" + guiaImpresa.number);
       refreshControls();

       // After deletion busy is set, so step 2 keeps this number instead of asking for the next
       // free one.
       if(dialog2.seElimina)
       {
           busy = true;
       }
   }

   private boolean changed = false;

   private int selectedIndex = 0;

   private DetailEditor helper;

   private boolean loading = false;

   public Programa owner = null;

   public Programa ordersFrame = null;

   private JButton sourceDocumentButton;

   private JButton resetPricesButton;

   private JMenuItem paramsMenuItem;

   private JButton selectDetailButton;

   private JButton referenceBoletaButton;

   private JButton recalculateButton;

   private JButton addByCodeButton;

   private JButton moveDownButton;

   private JButton moveUpButton;

   private JButton factorButton;

   private JButton valeEntradaButton;

   private JButton supplierImportButton;

   private JButton headerTextButton;

   private JButton footerTextButton;


   private JButton remainderButton;

   private JButton botonReferencia;

   private JButton closeButton;


   private void openParamsDialog(ActionEvent e) {
      // Commits edits, then builds a dispatch order from the delivery text, client, current date
      // and time, and type 0 lines.
      UtilI.commitEdits(this);

      Order values = new Order();
      values.address = this.campoDireccion.getText();
      values.clientId = document.clientId;
      values.date = new reutil.Fecha();
      values.time = new reutil.Hora();
      for (int i = 0; i < document.lines.size(); i++) {
         DocumentLine d = (DocumentLine) document.lines.get(i);
         if (d.lineType == 0)
            values.addLine(d);
      }
      values.status = Order.INITIAL_STATUS;
      values.observations = this.document.observations;
      DispatchOrderDialog dialog = new DispatchOrderDialog(this, true, values);
      if (dialog.getSavedOrder() == null)
         return;
      // The saved order is kept and linked on a manual save.
      this.currentItem = dialog.getSavedOrder();
   }

   private void pickSourceDocument(ActionEvent e) {
      // Picks the invoice for the already invoiced modality; the boleta field is cleared, so only
      // one source is kept.
      SalesInvoiceDialog d = new SalesInvoiceDialog(this, true);
      if (d.getInvoiceNumber() <= 0)
         return;
      this.currentPayment = new CreditNote(d.getInvoiceNumber(), d.getDocType());
      this.detailField.setText(DocumentTypes.nameOf(this.currentPayment.type) + " "
            + this.currentPayment.number);
      this.extraReferenceField.setText("");
      this.refreshControls();
   }

   private void loadHeaderInfo(MouseEvent e) {
      // The act. label reloads the client balance and redraws the credit figure.
      try {
         this.totals = AppContext.DataAccess
               .loadClientBalance(AppContext.Session, document.clientId, document.documentType, document.branchId);
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }
      this.refreshTotal();
   }

   private void showPopup2(MouseEvent evt) {
      // Shown only while actionButton48 is enabled.
      if (!this.actionButton48.isEnabled())
         return;
      this.popupMenu2.show(evt.getComponent(), evt.getX(), evt.getY());
   }

   private void resetQuantities(ActionEvent evt) {
      // Borrar Precios: zeroes every line's price, discounts and total.
      for (int i = 0; i < this.document.lines.size(); i++) {
         DocumentLine line = (DocumentLine) this.document.lines.get(i);
         line.unitPrice = BigDecimal.ZERO;
         line.discountAmount = line.discount = BigDecimal.ZERO;
         line.total = BigDecimal.ZERO;
      }
      this.document.recalculate();
      this.refreshSummary();
      this.refreshControls();
   }

   /**
    * Guardar: from an earlier step it calls refresh until the step stops changing or step 4 is
    * reached; at step 4 it saves and, if saved, prints. On step 2 with everything valid: 2 to 3, 3
    * to 4, then save and print.
    */
   private void refreshUntilStable(ActionEvent e) {
      // Avanza de paso hasta llegar al último o hasta que el paso no cambie.
      while (true) {
         // At step 4 saving decides the rest; an unsaved guide stops without printing.
         if (this.currentStep == 4) {
            this.saveDocument();
            this.refreshControls();
            if (!this.confirmed)
               return;
            this.printDocument();
            return;
         }
         // An unchanged step after refresh means a check failed, and the loop ends.
         int step = this.currentStep;
         this.refresh();
         if (step == this.currentStep)
            return;
      }
   }

   private void doNothing(ActionEvent evt) {
   }

   private void selectDetail(ActionEvent evt) {
      // PC button: picks a purchased product, then asks the quantity.
      PurchasedProductDialog dlg = new PurchasedProductDialog(this, true);
      if (dlg.getSelectedProduct() == null)
         return;

      Product2 product = dlg.getSelectedProduct();
      BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.quantityDecimals);
      if (quantity == null)
         return;
      // A catalog product of kind 0 is added priced; other kinds are ignored.
      if (product.id != 0) {
         if (product.kind != 0)
            return;
         this.addItemFromProduct(product, quantity);
         return;
      }
      // Si se usó ítem libre.
      if (!reutil.Permiso.ok(2205)) {
         // Id 0 means a free item, allowed only with permission 2205.
         UtilI.showMessage(this, "En el detalle indicado se utilizó ítem libre y usted no tiene permiso para hacer lo mismo.");
         return;
      }
      this.addItemFromDescription(product.description, quantity);
   }

   private void selectReferenceBoleta(ActionEvent e) {
      // Picks the boleta; the invoice field is cleared, so only one source is kept.
      BoletaDialog d = new BoletaDialog(this, true);
      if (d.getNumero() <= 0)
         return;

      this.currentPayment = new CreditNote(d.getNumero(), d.getTipo());
      this.extraReferenceField.setText(DocumentTypes.nameOf(this.currentPayment.type)
            + " " + this.currentPayment.number);
      this.detailField.setText("");

      this.refreshControls();
   }

   private void recalculateDetails(ActionEvent e) {
      // Valorizar de nuevo: reprices item lines only.
      for (int i = 0; i < this.document.lines.size(); i++) {
         DocumentLine line = (DocumentLine) this.document.lines.get(i);
         if (!Product2.isItem(line.lineType))
            continue;
         // With U.P. ticked the last price comes first.
         if (this.batchCheck.isSelected()) {
            reutil.Informe data;
            try {
               data = AppContext.DataAccess.getLastPrices(
                     AppContext.Session, this.client.id, line.productId, this.document.priceMode);
            } catch (Exception ex) {
               UtilI.showError(this, ex);
               return;
            }
            if (data.size() != 0) {
               line.unitPrice = (BigDecimal) data.get(0, 0);
               if (!(data.get(0, 1) instanceof String))
                  line.discount = (BigDecimal) data.get(0, 1);
            }
         }

         // Only lines still at zero are priced from the lists, so lines with a price keep it when
         // U.P. finds nothing.
         if (line.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
            int originListId = -1;
            if (this.notaOrigen != null)
               originListId = this.notaOrigen.id;
            try {
               Price p = AppContext.DataAccess.getPrice(
                     AppContext.Session, DocumentTypes.defaultBranch.id,
                     this.document.clientId, line.productId, this.notaDestino.id,
                     originListId, this.document.priceMode, line.quantity,
                     this.checkBox5.isSelected());
               line.unitPrice = p.unitPrice;
               line.discount = p.discount;
            } catch (Exception ex) {
               UtilI.showError(this, ex);
               return;
            }
         }
      }
      this.document.recalculate();
      this.refreshSummary();
      this.refreshControls();
   }

   private void addProductByCode(ActionEvent e) {
      // The code is normalised to upper case and written back before the lookup.
      this.campoCliente.setText(Util.formatearMay(this.campoCliente
            .getText()));
      String code = this.campoCliente.getText();
      if (code.length() == 0)
         return;

      Product2 product;
      try {
         product = AppContext.CatalogService
               .findProductByCode(AppContext.Session, code);
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }
      if (product == null) {
         UtilI.showMessage(this, "NO EXISTE producto");
         return;
      }

      // Lines added by code start at quantity 1 and take the product kind as line type.
      DocumentLine line = new DocumentLine();
      line.lineType = product.kind;
      line.quantity = BigDecimal.ONE;
      line.addedByCode = true;
      line.description = product.description;
      line.productId = product.id;
      line.code = product.code;
      line.unit = product.unit.name;
      line.tax = new Impuesto(product.taxCode);
      // Exempt document types drop the tax from the line.
      if (DocumentTypes.isTaxExempt(this.document.documentType))
         line.tax.removeTax();
      line.basePrice = product.cost;
      int originListId = -1;
      if (this.notaOrigen != null)
         originListId = this.notaOrigen.id;
      Price p;
      try {
         // getPriceUsingLast gets both the weighting check and U.P.
         p = AppContext.DataAccess.getPriceUsingLast(
               AppContext.Session, DocumentTypes.defaultBranch.id,
               this.document.clientId, product.id, this.notaDestino.id,
               originListId, this.document.priceMode, line.quantity,
               this.checkBox5.isSelected(), this.batchCheck.isSelected());
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }
      line.applyPrice(p);

      this.document.addLine(line);
      this.refreshSummary();
      // Field cleared and focused for the next code.
      this.campoCliente.setText("");
      this.refreshControls();
      this.campoCliente.requestFocus();
   }

   private void moveRowDown(ActionEvent evt) {
      // Converts the row to a line index and moves the line down one. Lines A, B, C with A
      // selected become B, A, C, and the selection follows A to the next row.
      int row = itemTable.getSelectedRow(), selectedRow = document.lineIndexOf(row);
      DocumentLine item = (DocumentLine) this.document.lines
            .get(selectedRow);
      this.document.lines.remove(item);
      this.document.lines.insertElementAt(item, selectedRow + 1);
      this.document.recalculate();
      this.refreshItems2();
      // If the line did not land one place down, the selection stays on the same row.
      if (this.document.lines.get(selectedRow + 1) == item)
         this.itemTable.setRowSelectionInterval(row + 1,
               row + 1);
      else
         this.itemTable.setRowSelectionInterval(row,
               row);
      this.refreshControls();
   }

   private void moveRowUp(ActionEvent evt) {
      // Same as moveRowDown in the other direction; menuAyuda is enabled only for lines after the
      // first.
      int row = this.itemTable.getSelectedRow(), index = document.lineIndexOf(row);
      DocumentLine item = (DocumentLine) this.document.lines
            .get(index);
      this.document.lines.remove(item);
      this.document.lines.insertElementAt(item, index - 1);
      this.document.recalculate();
      this.refreshItems2();
      if (this.document.lines.get(index - 1) == item)
         this.itemTable.setRowSelectionInterval(row - 1, row - 1);
      else
         this.itemTable.setRowSelectionInterval(row, row);
      this.refreshControls();
   }

   private void applyFactor(ActionEvent e) {
      // Multiplies every value by the factor; cancelling leaves the guide as is.
      BigDecimal factor = UtilI.askDecimal(this,
            "Condiderar hacer esto sólo después de agregar todos los detalles,\nya que no se conservan los valores originales, ni guardará el factor.\n\nSolamente se multiplicarán todos los valores por el factor a indicar.\n\nFactor?",
            null, 0, false, 2);
      if (factor == null)
         return;

      this.document.multiplyBy(factor);
      this.refreshSummary();
      this.refreshControls();
   }

   private void importValeEntrada(ActionEvent evt) {
      // Asks for an entry voucher number; cancelling stops.
      Integer idValeEntrada = UtilI.askInteger(this,
            "N° Vale de Entrada?", null, 1);
      if (idValeEntrada == null)
         return;

      ValeEntrada valeEntrada;
      try {
         valeEntrada = AppContext.CatalogService.obtenerValeEntrada(
               AppContext.Session, (long) idValeEntrada.intValue());
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }
      if (valeEntrada == null) {
         UtilI.showMessage(this,
               "No hay Vale de Entrada registrado con N°" + idValeEntrada + ".");
         return;
      }

      // Each voucher line becomes a guide line at its voucher price, with code, description and
      // tax from the catalog.
      for (int i = 0; i < valeEntrada.lines.size(); i++) {
         VoucherDetail d = (VoucherDetail) valeEntrada.lines.get(i);
         DocumentLine line = new DocumentLine();
         line.quantity = d.quantity;
         line.productId = d.productId;
         line.basePrice = line.unitPrice = d.price;
         try {
            line.code = AppContext.CatalogService
                  .getProductCode(AppContext.Session, d.productId);
            line.description = AppContext.CatalogService
                  .getProductDescription(AppContext.Session, d.productId);
            line.tax = AppContext.CatalogService.loadTaxInfo(
                  AppContext.Session, d.productId); // Porcentaje de impuesto.
         } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
         }
         if (this.applyTaxCheck.isSelected()) {
            // With tax-inclusive prices and tax type 0, the price is grossed up: 1000 at a rate of
            // 19 gives 1000 × 119 / 100 = 1190, rounded half up to 6 decimals and then to 0.
            if (line.tax.type == 0) {
               // Agregar impuesto
               line.unitPrice = line.unitPrice.multiply(new BigDecimal(100).add(this.document.tax.rate))
                     .divide(new BigDecimal(100), 6, 4);
               line.unitPrice = Util.round(line.unitPrice, 0);
            }
         }
         this.document.addLine(line);
      }

      // Conservar solo los detalles seleccionados.
      SelectDetailsDialog dlg = new SelectDetailsDialog(this, true,
            this.document.copyLines());
      // Cancelling the selection keeps every line just added.
      if ((dlg.getSelectedItems() == null) || (dlg.getSelectedItems().size() == 0))
         return;
      // Lines are cleared and refilled with the selection, so lines present before the import are
      // also subject to it.
      this.document.lines.clear();
      for (int i = 0; i < dlg.getSelectedItems().size(); i++) {
         DocumentLine line = (DocumentLine) dlg.getSelectedItems().get(i);
         this.document.addLine(line);
      }

      this.document.recalculate();
      this.refreshSummary();
      this.refreshControls();
   }

   private void importFromSupplier(ActionEvent e) {
      // Supplier invoice import: -1 means cancelled.
      InvoiceSearchDialog dialog = new InvoiceSearchDialog(this, true);
      if (dialog.getInternalId() == -1)
         return;
      Invoice invoice;
      try {
         invoice = AppContext.DataAccess.getFactura(
               AppContext.Session, (int) dialog.getInternalId());
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }
      if (invoice == null) {
         UtilI.showMessage(this,
               "No hay "
                     + DocumentTypes
                           .nombre(dialog.getDocumentType()) + " N°" + dialog.getInternalId() + " de tal proveedor registrada.");
         return;
      }

      // Seleccionar ítems deseados antes de agregarlos.
      SelectDetailsDialog dlg = new SelectDetailsDialog(this, true,
            invoice.copyLines());
      // Only the chosen lines are added; cancelling or an empty choice stops.
      if ((dlg.getSelectedItems() == null) || (dlg.getSelectedItems().size() == 0))
         return;
      java.util.Vector detalle = dlg.getSelectedItems();

      // Agregar.
      PriceSelectionDialog priceDlg = new PriceSelectionDialog(this, true);
      // Price choice: purchase prices, current product prices, or list prices.
      if (priceDlg.getCancelled())
         return; // Importación cancelada.

      for (int i = 0; i < detalle.size(); i++) {
         DocumentLine line = (DocumentLine) detalle.get(i);
         line.basePrice = line.sourcePrice;
         // Links from the source are dropped; the old tax is kept for comparison.
         line.links.clear();
         Impuesto oldTax = line.tax;
         try {
            if (line.productId != 0) {
               line.code = AppContext.CatalogService
                     .getProductCode(AppContext.Session, line.productId);
               line.description = AppContext.CatalogService
                     .getProductDescription(AppContext.Session, line.productId);
               line.tax = AppContext.CatalogService.loadTaxInfo(
                     AppContext.Session, line.productId);
            }

            // Purchase prices, or a line without product: in a nonzero price mode with tax type
            // other than 1, the invoice's gross price is used when tax and rate match the invoice,
            // otherwise unitPrice is grossed up; else the net purchase price.
            if (priceDlg.getUsePurchasePrices() || line.productId == 0) {
               if (this.document.priceMode != 0 && line.tax.type != 1) {
                  if (oldTax.sameAs(line.tax)
                        && this.document.tax.rate.compareTo(invoice.tax.rate) == 0)
                     line.unitPrice = line.sourceGrossPrice;
                  else {
                     line.unitPrice = line.unitPrice.multiply(new BigDecimal(100).add(this.document.tax.rate))
                           .divide(new BigDecimal(100), 6, 4);
                     line.unitPrice = Util.round(line.unitPrice, 0);
                  }
               } else
                  line.unitPrice = line.sourcePrice;
            } else if (priceDlg.getUseCostPrices()) { // Precios actuales de productos.
               // Current product prices are grossed up when price mode is 1 and tax type is 0.
               line.unitPrice = AppContext.CatalogService
                     .getProductPrice(AppContext.Session, line.productId);
               if (this.document.priceMode == 1 && line.tax.type == 0) {
                  line.unitPrice = line.unitPrice.multiply(new BigDecimal(100).add(this.document.tax.rate))
                        .divide(new BigDecimal(100), 6, 4);
                  line.unitPrice = Util.round(line.unitPrice, 0);
               }
            } else {
               // Otherwise list prices, with weighting and U.P.
               int originListId = -1;
               if (this.notaOrigen != null)
                  originListId = this.notaOrigen.id;
               Price p = AppContext.DataAccess.getPriceUsingLast(
                     AppContext.Session, DocumentTypes.defaultBranch.id,
                     this.document.clientId, line.productId, this.notaDestino.id,
                     originListId, this.document.priceMode, line.quantity,
                     this.checkBox5.isSelected(), this.batchCheck.isSelected());
               line.unitPrice = p.unitPrice;
               line.discount = p.discount;
            }
         } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
         }

         this.document.addLine(line);
      }

      // A margin from the dialog is applied to the whole guide.
      if (priceDlg.getMargin() != null) {
         BigDecimal v = priceDlg.getMargin();
         this.document.applyAdjustment(v);
      }

      this.refreshSummary();
      this.refreshControls();
   }

   private void editHeaderText(ActionEvent evt) {
      // The header editor starts from the current text.
      String text = this.document.headerText;
      reutil.TextEditor te = new reutil.TextEditor(this, true, "Texto al inicio de detalles", text,
            this.editMode, false);
      if (te.getText() == null)
         return;
      this.document.headerText = te.getText();
      this.refreshItems2();
      this.refreshControls();
   }

   private void editFooterText(ActionEvent evt) {
      String text = this.document.footerText;
      // An empty footer opens the editor with "//".
      if (text.length() == 0)
         text = "//";
      reutil.TextEditor te = new reutil.TextEditor(this, true, "Texto al final de detalles", text,
            this.editMode, false);
      if (te.getText() == null)
         return;
      this.document.footerText = te.getText();
      this.refreshItems2();
      UtilI.scrollToEnd(this.itemScroll);
      this.refreshControls();

   }

   private void openPrintDialog(ActionEvent evt) {
      // Prints the packing list for the current guide.
      DocumentPrinter print = new DocumentPrinter(this, null);
      print.loadDocument(this.document);
      print.printDocument();
   }

   private void addRemainderDetail(ActionEvent evt) {
      // Adds a line from a product's remainders.
      ProductSearchDialog d = new ProductSearchDialog(this, true);
      if (d.getSelectedProduct() == null)
         return;

      Product2 product = d.getSelectedProduct();
      java.util.Vector resto;
      try {
         resto = AppContext.DataAccess.getRemainders(AppContext.Session,
               product.id);
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }
      if (resto.size() == 0) {
         UtilI.showMessage(this, "No tiene resto.");
         return;
      }
      // The maximum is the sum of the remainders: 3 and 2 allow at most 5, and more is refused.
      BigDecimal maxQuantity = BigDecimal.ZERO;
      for (int i = 0; i < resto.size(); i++)
         maxQuantity = maxQuantity.add(((Detalle) resto.get(i)).quantity);
      BigDecimal quantity = UtilI.askDecimal(this, "Cantidad",
            maxQuantity,
            0,
            false,
            DocumentTypes.QUANTITY_DECIMALS);
      if (quantity == null)
         return;
      if (quantity.compareTo(maxQuantity) > 0) {
         UtilI.showMessage(this,
               "Ha indicado más que el saldo. No se puede agregar detalle.");
         return;
      }

      DocumentLine line = new DocumentLine();
      line.quantity = quantity;
      line.productId = product.id;
      // The line's source is marked REMAINDER_SOURCE.
      line.sources = new java.util.Vector();
      facturacion.ent.SourceDocument remainder = new facturacion.ent.SourceDocument();
      remainder.docType = DocumentTypes.REMAINDER_SOURCE;
      line.sources.add(remainder);
      line.code = product.code;
      line.unit = product.unit.name;
      line.description = product.description;

      // Obtener precio.
      if (this.document.mode == DispatchGuide.MODE_PRICED) {
         // Prices only in MODE_PRICED: last price first when U.P. is ticked, then the lists if
         // still zero.
         if (this.batchCheck.isSelected()) {
            reutil.Informe data;
            try {
               data = AppContext.DataAccess.getLastPrices(
                     AppContext.Session, this.client.id, product.id,
                     this.document.priceMode);
            } catch (Exception ex) {
               UtilI.showError(this, ex);
               return;
            }
            if (data.size() != 0) {
               line.unitPrice = (BigDecimal) data.get(0, 0);
               if (!(data.get(0, 1) instanceof String))
                  line.discount = (BigDecimal) data.get(0, 1);
            }
         }
         if (line.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
            int originListId = -1;
            if (this.notaOrigen != null)
               originListId = this.notaOrigen.id;
            Price p;
            try {
               p = AppContext.DataAccess.getPrice(
                     AppContext.Session, DocumentTypes.defaultBranch.id,
                     this.document.clientId, product.id, this.notaDestino.id,
                     originListId, this.document.priceMode, line.quantity,
                     this.checkBox5.isSelected());
            } catch (Exception ex) {
               UtilI.showError(this, ex);
               return;
            }
            if (p != null)
               line.applyPrice(p);
         }
      }
      // Tax from the product's tax code.
      line.tax = new Impuesto(product.taxCode);

      this.document.addLine(line);

      this.refreshSummary();

      UtilI.scrollToEnd(this.itemScroll);
      this.refreshControls();
   }
}

/*
 * Runs a three-step wizard dialog that builds an inventory-count voucher, saves it through the
 * remote catalog service, then prints it or exports it to PDF. The tab index doubles as the wizard
 * step: step 0 collects the date, warehouse, title, product lines and notes; step 1 picks the
 * warehouse keeper; step 2 shows a paged preview with save, print and e-mail actions. All handlers
 * edit the shared voucher `vale` and the state flags, then call refreshControls, which rebuilds
 * every button's enabled state from those flags. Construction must build the widgets and the pager
 * before the first reset, and finishing or cancelling resets the dialog for a new voucher.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DatosIniciales;
import facturacion.ent.DetalleToma;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.InventoryCount;
import facturacion.ent.NuevoDetalleToma;
import facturacion.ent.Product2;
import facturacion.ent.Warehouse;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class TomaInventarioDialog extends JDialog implements ActionListener,
		KeyListener,MouseListener {
	/**
	 * Current wizard step, 0 to 2; refreshControls also uses it as the only enabled tab index.
	 */
	private int step = 0;
	/**
	 * Mode passed unchanged to StockDetailDialog when a line is edited; reset sets it to 3.
	 */
	private int detailMode;
	/**
	 * Set when a save fails with a RemoteException; while set, every navigation button stays
	 * disabled, but Save stays enabled so the user can retry.
	 */
	private boolean connectionLost = false;
	/**
	 * Voucher being built; reset replaces it, keeping only its date.
	 */
	private InventoryCount vale;
	/**
	 * Renders the preview pages into previewPanel and handles printing and PDF export; it receives
	 * the voucher on step 1 and again after a save.
	 */
	private InventoryVoucherPrinter pager;
	/**
	 * Together with pdfGenerated, decides whether finishing asks for confirmation that nothing was
	 * printed.
	 */
	private boolean printed = false;
	private boolean pdfGenerated = false;
	private boolean clipboardCopied = false;
	/**
	 * Once true, navigation, cancel and Save lock, and only print, e-mail and TERMINAR remain,
	 * until the next reset.
	 */
	private boolean saved = false;
	private Warehouse bodega = null;
	/**
	 * True only when the initial data supplied a warehouse; it disables the warehouse button and
	 * stops reset from switching to the default warehouse.
	 */
	private boolean bodegaSelected = false;
	/**
	 * If the initial data cannot be loaded, the dialog is disposed without being shown.
	 */
	public TomaInventarioDialog(JFrame owner, boolean modal) {
		super(owner, modal);
		if (!loadVale()) {
			dispose();
			return;
		}
		UtilI.showWindow(this);
	}

	/**
	 * Widgets are built first because everything after reads them, and the pager must exist before
	 * reset, since reset ends in refreshControls, which asks the pager for page counts. Returns
	 * false only when fetching the session's initial data throws; the error has already been shown
	 * by then.
	 */
	private boolean loadVale() {
		initComponents();
		emailButton.setVisible(false);
		DatosIniciales d;
		try {
			d = AppContext.DataAccess.getDatosIniciales( AppContext.
					Session);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return false;
		}
		if (d.bodega != null) {
			bodega = d.bodega;
			bodegaField.setText(bodega.name);
			bodegaSelected = true;
		}
		// The print format from the initial data decides how the pager lays out the voucher.
		pager = new InventoryVoucherPrinter(this, previewPanel, d.formatoImpresion);
		reset();
		return true;
	}

	/**
	 * Recomputes every control's state from step, saved, connectionLost, pdfGenerated,
	 * clipboardCopied and the pager, so any handler that changes those must call it afterwards.
	 */
	private void refreshControls() {
		backButton.setEnabled(step >= 1 && !saved);
		cancelButton.setEnabled(!saved);
		doneButton.setEnabled(!saved);
		// Disabling all three tabs and then enabling only the current one stops the user from
		// jumping steps by clicking a tab.
		for (int i = 0; i <= 2; i++) {
			tabs.setEnabledAt(i, false);
		}
		tabs.setEnabledAt(step, true);
		tabs.setSelectedIndex(step);
		bodegaButton.setEnabled(!bodegaSelected);
		clearBodegueroButton.setEnabled(vale.bodegueroId
				!= 0);
		if (step < 2) {
			nextButton.setText("Siguiente >");
			nextButton.setEnabled(true);
		} else {
			// On the last step TERMINAR is enabled only after a successful save, which forces Save
			// before finishing.
			saveButton.setEnabled(!saved);
			emailButton.setEnabled(saved);
			printButton.setEnabled(saved);
			nextButton.setText("TERMINAR");
			nextButton.setEnabled(saved);
		}
		// For example, on page index 0 of 3, next is enabled (1 < 3) and previous is disabled (1 >
		// 1 is false).
		nextPageButton.setEnabled(pager.getPageIndex() + 1
				< pager.getPageCount());
		prevPageButton.setEnabled(pager.getPageIndex() + 1
				> 1);

		savedLabel.setVisible(saved);
		clipboardLabel.setVisible(pdfGenerated);
		// The path field appears only when copying to the clipboard failed, because the path then
		// has to be shown for the user to copy by hand.
		clipboardField.setVisible(pdfGenerated
				&& !clipboardCopied);

		connectionLabel.setVisible(connectionLost);
		if (connectionLost) {
			backButton.setEnabled(false);
			nextButton.setEnabled(false);
			cancelButton.setEnabled(false);
			doneButton.setEnabled(false);
		}
	}

	/**
	 * Starts a fresh voucher: it keeps the previous date, or uses today's date on first use,
	 * clears the title, notes and table, and clears the saved and printed flags. A warehouse
	 * picked with the button is replaced by the default unless it came from the initial data.
	 */
	private void reset() {
		step = 0;
		connectionLost = false;
		//keep date
		Fecha d;
		if (vale != null
				&& vale.fecha != null) {
			d = vale.fecha;
		} else {
			d = new Fecha();
		}
		vale = new InventoryCount();
		vale.fecha = d;

		fillFields();
		if (!bodegaSelected) {
			bodega = DocumentTypes.defaultWarehouse;
		}

		bodegaField.setText(bodega.name);
		printed = false;
		pdfGenerated = false;
		saved = false;
		detailMode = 3;
		refreshControls();
		tituloField.requestFocus();
	}


	/**
	 * Lays out every widget with absolute coordinates and registers this dialog as the single
	 * listener; actionPerformed and mouseClicked then tell the sources apart by identity.
	 */
	private void initComponents() {
		groupOne = new ButtonGroup();
		groupTwo = new ButtonGroup();
		groupThree = new ButtonGroup();
		contentPanel = new JPanel();
		tabs = new JTabbedPane();
		datosPanel = new JPanel();
		fechaPanel = new JPanel();
		emisionLabel = new JLabel();
		emisionField = new JTextField();
		emisionDateButton = new JButton();
		bodegaPanel = new JPanel();
		bodegaLabel = new JLabel();
		bodegaField = new JTextField();
		bodegaButton = new JButton();
		agregarLabel = new JLabel();
		productButton = new JButton();
		tituloPanel = new JPanel();
		tituloField = new JTextField();
		detallesPanel = new JPanel();
		detallesScroll = new JScrollPane();
		detallesTable = new JTable();
		observacionesPanel = new JPanel();
		observacionesScroll = new JScrollPane();
		observacionesArea = new JTextArea();
		masDatosPanel = new JPanel();
		masDatosInnerPanel = new JPanel();
		bodegueroPanel = new JPanel();
		bodegueroLabel = new JLabel();
		bodegueroField = new JTextField();
		bodegueroButton = new JButton();
		clearBodegueroButton = new JButton();
		impresionPanel = new JPanel();
		printButton = new JButton();
		paso1Label = new JLabel();
		previewPanel = new JPanel();
		saveButton = new JButton();
		paso2Label = new JLabel();
		emailButton = new JButton();
		clipboardLabel = new JLabel();
		clipboardField = new JTextField();
		savedLabel = new JLabel();
		navPanel = new JPanel();
		pageLabel = new JLabel();
		filler = new JPanel();
		prevPageButton = new JButton();
		nextPageButton = new JButton();
		connectionLabel = new JLabel();
		buttonPanel = new JPanel();
		doneButton = new JButton();
		backButton = new JButton();
		nextButton = new JButton();
		cancelButton = new JButton();
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Emisión de Vale de Toma de Inventario");
		getContentPane().setLayout(new AbsoluteLayout());
		contentPanel.setLayout(new AbsoluteLayout());
		datosPanel.setLayout(new AbsoluteLayout());
		fechaPanel.setBorder(BorderFactory.createTitledBorder(null,
				"Fecha de Emisión", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		fechaPanel.setLayout(new AbsoluteLayout());
		emisionLabel.setText("Emisión");
		fechaPanel.add(emisionLabel, new AbsoluteConstraints(27, 27, -1, -1));
		emisionField.setEditable(false);
		fechaPanel.add(emisionField, new AbsoluteConstraints(117, 27, 90, -1));
		emisionDateButton.setText("...");
		emisionDateButton.addActionListener(this);
		fechaPanel.add(emisionDateButton, new AbsoluteConstraints(207, 27, -1,
				-1));
		datosPanel.add(fechaPanel, new AbsoluteConstraints(9, 9, 279, 63));
		bodegaPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		bodegaLabel.setText("EN LA BODEGA :    ");
		bodegaPanel.add(bodegaLabel);
		bodegaField.setEditable(false);
		bodegaField.setPreferredSize(new Dimension(190, 20));
		bodegaPanel.add(bodegaField);
		bodegaButton.setText("...");
		bodegaButton.addActionListener(this);
		bodegaPanel.add(bodegaButton);
		agregarLabel.setText("     AGREGAR :  ");
		bodegaPanel.add(agregarLabel);
		productButton.setText("Producto");
		productButton.addActionListener(this);
		bodegaPanel.add(productButton);
		datosPanel.add(bodegaPanel, new AbsoluteConstraints(9, 297, 693, 36));
		tituloPanel.setBorder(BorderFactory.createTitledBorder("Título"));
		tituloPanel.setLayout(new AbsoluteLayout());
		tituloPanel.add(tituloField, new AbsoluteConstraints(27, 27, 342, -1));
		datosPanel.add(tituloPanel, new AbsoluteConstraints(306, 9, 396, 63));
		detallesPanel.setBorder(BorderFactory.createTitledBorder("Detalles"));
		detallesPanel.setPreferredSize(new Dimension(468, 432));
		detallesPanel.setLayout(new BorderLayout());
		// The table starts with no columns; refreshTable installs the headers and rows through
		// UtilI.fillTable.
		detallesTable.setModel(new DefaultTableModel(new Object[][] {

		}, new String[] {

		}));
		// Key and mouse events on the table drive deleting a row with Delete and editing one with
		// a double click.
		detallesTable.addKeyListener(this);
		detallesTable.addMouseListener(this);
		detallesScroll.setViewportView(detallesTable);
		detallesPanel.add(detallesScroll, BorderLayout.CENTER);
		datosPanel.add(detallesPanel, new AbsoluteConstraints(9, 90, 693, 207));
		observacionesPanel.setBorder(BorderFactory
				.createTitledBorder("Observaciones"));
		observacionesPanel.setLayout(new BorderLayout());
		observacionesArea.setColumns(20);
		observacionesArea.setRows(3);
		observacionesScroll.setViewportView(observacionesArea);
		observacionesPanel.add(observacionesScroll, BorderLayout.CENTER);
		datosPanel.add(observacionesPanel, new AbsoluteConstraints(9, 342, 693,
				99));
		// Tabs are added in order 0, 1, 2, matching the step values refreshControls selects.
		tabs.addTab("Datos Stock", datosPanel);
		masDatosPanel.setLayout(null);
		masDatosInnerPanel.setBorder(BorderFactory
				.createTitledBorder("Más Datos"));
		masDatosInnerPanel.setLayout(new BoxLayout(masDatosInnerPanel,
				BoxLayout.Y_AXIS));
		bodegueroPanel.setLayout(new AbsoluteLayout());
		bodegueroLabel.setText("Bodeguero");
		bodegueroPanel.add(bodegueroLabel, new AbsoluteConstraints(18, 9, -1,
				-1));
		bodegueroField.setEditable(false);
		bodegueroPanel.add(bodegueroField, new AbsoluteConstraints(117, 9, 270,
				-1));
		bodegueroButton.setText("...");
		bodegueroButton.addActionListener(this);
		bodegueroPanel.add(bodegueroButton, new AbsoluteConstraints(387, 9, -1,
				-1));
		clearBodegueroButton.setText("x");
		clearBodegueroButton.addActionListener(this);
		bodegueroPanel.add(clearBodegueroButton, new AbsoluteConstraints(441,
				9, -1, -1));
		masDatosInnerPanel.add(bodegueroPanel);
		masDatosPanel.add(masDatosInnerPanel);
		masDatosInnerPanel.setBounds(99, 153, 513, 72);
		tabs.addTab("Más Datos", masDatosPanel);
		impresionPanel.setLayout(new AbsoluteLayout());
		printButton.setText("Imprimir");
		printButton.addActionListener(this);
		impresionPanel.add(printButton, new AbsoluteConstraints(531, 333, -1,
				-1));
		paso1Label.setForeground(new Color(0, 0, 255));
		paso1Label.setText("PASO 1: GUARDAR");
		impresionPanel
				.add(paso1Label, new AbsoluteConstraints(459, 162, -1, -1));
		previewPanel.setBorder(BorderFactory.createTitledBorder(null,
				"Preview", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		previewPanel.setLayout(new BorderLayout());
		impresionPanel.add(previewPanel, new AbsoluteConstraints(10, 10, 370,
				405));
		saveButton.setText("Guardar");
		saveButton.addActionListener(this);
		impresionPanel.add(saveButton, new AbsoluteConstraints(522, 207, -1,
				-1));
		paso2Label.setForeground(new Color(0, 0, 255));
		paso2Label.setText("PASO 2: IMPRIMIR");
		impresionPanel
				.add(paso2Label, new AbsoluteConstraints(459, 288, -1, -1));
		emailButton.setText("Enviar PDF por E-mail");
		emailButton.addActionListener(this);
		impresionPanel.add(emailButton, new AbsoluteConstraints(495, 18, -1,
				-1));
		clipboardLabel.setFont(new Font("Tahoma", 1, 11));
		clipboardLabel.setForeground(new Color(0, 160, 0));
		clipboardLabel.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
		impresionPanel.add(clipboardLabel, new AbsoluteConstraints(423, 45, -1,
				-1));
		clipboardField.setEditable(false);
		impresionPanel.add(clipboardField,
				new AbsoluteConstraints(396, 63, 306, -1));
		savedLabel.setFont(new Font("Tahoma", 1, 11));
		savedLabel.setForeground(new Color(0, 160, 0));
		savedLabel.setText("VALE ENTRADA GUARDADO CON NÚMERO ...");
		impresionPanel.add(savedLabel, new AbsoluteConstraints(405, 234, -1,
				-1));
		pageLabel.setText("Página 1 de 1");
		navPanel.add(pageLabel);
		navPanel.add(filler);
		prevPageButton.setText("<");
		prevPageButton.addActionListener(this);
		navPanel.add(prevPageButton);
		nextPageButton.setText(">");
		nextPageButton.addActionListener(this);
		navPanel.add(nextPageButton);
		impresionPanel.add(navPanel, new AbsoluteConstraints(36, 414, 342, 36));
		connectionLabel.setFont(new Font("Tahoma", 1, 11));
		connectionLabel.setForeground(new Color(255, 0, 0));
		connectionLabel
				.setText("<HTML><U>CONEXIÓN INTERRUMPIDA...</U></YHTML>");
		// Clicking the red connection label opens the explanation shown by showConnectionWarning.
		connectionLabel.addMouseListener(this);
		impresionPanel.add(connectionLabel, new AbsoluteConstraints(531, 189,
				-1, -1));
		tabs.addTab("Impresión", impresionPanel);
		contentPanel.add(tabs, new AbsoluteConstraints(5, -1, 720, 480));
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		doneButton.setText("Listo!");
		doneButton.addActionListener(this);
		buttonPanel.add(doneButton);
		backButton.setText("< Atrás");
		backButton.addActionListener(this);
		buttonPanel.add(backButton);
		nextButton.setText("Siguiente >");
		nextButton.addActionListener(this);
		buttonPanel.add(nextButton);
		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		contentPanel.add(buttonPanel, new AbsoluteConstraints(194, 477, 522,
				30));
		getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 729,
				513));
		pack();
	}

	/**
	 * Sends each button to its handler by comparing the event source with the widget fields; a
	 * source not listed is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == emisionDateButton) {
			chooseEmisionDate(evt);
		} else if (evt.getSource() == bodegaButton) {
			chooseBodega(evt);
		} else if (evt.getSource() == productButton) {
			addProduct(evt);
		} else if (evt.getSource() == bodegueroButton) {
			chooseBodeguero(evt);
		} else if (evt.getSource() == clearBodegueroButton) {
			clearBodeguero(evt);
		} else if (evt.getSource() == printButton) {
			printVale(evt);
		} else if (evt.getSource() == saveButton) {
			save(evt);
		} else if (evt.getSource() == emailButton) {
			sendPdfByEmail(evt);
		} else if (evt.getSource() == prevPageButton) {
			prevPage(evt);
		} else if (evt.getSource() == nextPageButton) {
			nextPage(evt);
		} else if (evt.getSource() == doneButton) {
			finish(evt);
		} else if (evt.getSource() == backButton) {
			goBack(evt);
		} else if (evt.getSource() == nextButton) {
			goNext(evt);
		} else if (evt.getSource() == cancelButton) {
			cancel(evt);
		}
	}

	/**
	 * Only table key presses are handled; deleteSelectedRow ignores every key except Delete.
	 */
	@Override
	public void keyPressed(KeyEvent evt) {
		if (evt.getSource() == detallesTable) {
			deleteSelectedRow(evt);
		}
	}

	@Override
	public void keyReleased(KeyEvent evt) {
	}

	@Override
	public void keyTyped(KeyEvent evt) {
	}

	/**
	 * Table clicks go to editSelectedRow, which acts only on double clicks.
	 */
	@Override
	public void mouseClicked(MouseEvent evt) {
		if (evt.getSource() == detallesTable) {
			editSelectedRow(evt);
		} else if (evt.getSource() == connectionLabel) {
			showConnectionWarning(evt);
		}
	}

	@Override
	public void mouseEntered(MouseEvent evt) {
	}

	@Override
	public void mouseExited(MouseEvent evt) {
	}

	@Override
	public void mousePressed(MouseEvent evt) {
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
	}

	/**
	 * The button is disabled on the last page, so the index is not checked here; the label shows
	 * the page one-based, and refreshControls re-checks both page buttons.
	 */
	private void nextPage(ActionEvent evt) {
		pager.setPageIndex(pager.getPageIndex()
				+ 1);
		pageLabel.setText("Página " + (pager.getPageIndex() + 1) + " de "
				+ pager.getPageCount());
		repaint();
		refreshControls();
	}

	private void prevPage(ActionEvent evt) {
		pager.setPageIndex(pager.getPageIndex()
				- 1);
		pageLabel.setText("Página " + (pager.getPageIndex() + 1) + " de "
				+ pager.getPageCount());
		repaint();
		refreshControls();
	}

	/**
	 * Exports the saved voucher to toma_inventario_<number>.pdf in the work directory, puts the
	 * quoted path on the clipboard, then opens an e-mail draft with the voucher number in the
	 * subject. If the export fails, nothing else happens.
	 */
	private void sendPdfByEmail(ActionEvent evt) {
		try {
			pager.exportPdf(Util.getWorkDir()
					+ File.separator + "toma_inventario_"
					+ vale.number + ".pdf");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		File pdf = new File(Util.getWorkDir()
				+ File.separator + "toma_inventario_"
				+ vale.number + ".pdf");
		pdfGenerated = true;
		String s = pdf.getAbsolutePath();
		// Collapses doubled separators by routing them through '>'; for example a path ending in
		// "work//toma_inventario_7.pdf" becomes "work/toma_inventario_7.pdf". String.replace works
		// left to right without overlap, so three separators in a row still leave two.
		s = s.replace(File.separatorChar, '>');
		s = s.replace(">>", ">");
		s = s.replace('>', File.separatorChar);
		// Assumed to succeed; the catch block resets it to false and shows the path in the field
		// instead.
		clipboardCopied = true;
		try {
			UtilI.copyToClipboard("\"" + s + "\"");
		} catch (Exception ex) {
			clipboardLabel.setText("UBICACIÓN DE ARCHIVO GENERADO :");
			clipboardField.setText(s);
			clipboardCopied = false;
		}
		if (clipboardCopied) {
			clipboardLabel.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
		}		
		UtilI.composeEmail("", "Toma de Inventario,No. "
				+ vale.number, "");
		refreshControls();
	}

	private void save(ActionEvent evt) {
		saveVale();
	}

	/**
	 * The unique key is assigned only once per voucher, so pressing Save again after a lost
	 * connection sends the same key; reset creates a new voucher and with it a new key. Only a
	 * RemoteException marks the connection as lost; any other error is just shown and leaves the
	 * flags unchanged.
	 */
	private void saveVale() {
		if (vale.uniqueKey == 0L) {
			vale.uniqueKey = Util.uniqueId();
		}
		try {
			vale.number = AppContext.CatalogService.saveTomaInventario( AppContext.Session,
					vale);
		} catch (Exception ex) {
			if (ex instanceof RemoteException) {
				connectionLost = true;
				refreshControls();
			}
			UtilI.showError(this, ex);
			return;
		}
		connectionLost = false;
		saved = true;
		savedLabel.setText("VALE TOMA INVENTARIO GUARDADO CON NÚMERO "
				+ vale.number);
		// The preview is rebuilt after saving so that it shows the number the service assigned.
		pager.setInventory(vale);
		refreshControls();
	}

	private void printVale(ActionEvent evt) {
		// printed stays false if printing reports failure or cancellation, which keeps the
		// confirmation on finish.
		if (!pager.printInventory()) {
			return;
		}
		printed = true;
		nextButton.requestFocus();

	}

	/**
	 * Asks for the quantity first, then the product, so either dialog can be cancelled before
	 * anything changes. Lines are unique per product and warehouse: a repeat either adds its
	 * quantity to the existing line after confirmation or just selects that line.
	 */
	private void addProduct(ActionEvent evt) {
		if (bodega == null) {
			UtilI.showWarning(this, "Indique la BODEGA primero");
			bodegaButton.requestFocus();
			return;
		}
		BigDecimal cantidad = UtilI.askDecimal(this, "Cantidad", "1", 0L,
				true, DocumentTypes.QUANTITY_DECIMALS);
		if (cantidad == null) {
			return;
		}
		NuevoDetalleToma detVale = new NuevoDetalleToma();
		detVale.cantidad = cantidad;
		detVale.bodegaId = bodega.id;
		//Ejecutar DIALOG ProductoPicker
		ProductSearchDialog pp = new ProductSearchDialog(
				this,
				true);
		if (pp.getSelectedProduct() == null) {
			return;
		}
		Product2 prod = pp.getSelectedProduct();
		// indexOf returns -1 when no line has this product in this warehouse.
		if (vale.indexOf(prod.id, 
				bodega.id) !=
				-1) {
			if (UtilI.confirm(this,
					"Stock de producto YA ESTÁ INDICADO para la misma bodega. Desea sumar cantidades?")) {
				
				vale.addCantidad(
						vale.indexOf(prod.id,
								bodega.id) + 1,
						detVale.cantidad);
				reloadTable();
				refreshControls();
				// The index is looked up again after reloading so the updated line is the one
				// selected.
				int rowIndex = vale.indexOf(prod.id, bodega.id);
				detallesTable.setRowSelectionInterval(rowIndex,
						rowIndex);
			} else {
				int rowIndex = vale.indexOf(prod.id, bodega.id);
				detallesTable.setRowSelectionInterval(rowIndex,
						rowIndex);
			}
		} else {
			// A new line takes the product's current unit cost, is appended at the end, and the
			// table scrolls to it.
			detVale.unitCost = prod.unitCost;
			detVale.productoId = prod.id;
			vale.addDetalle(
					detVale.toDetalle());
			reloadTable();
			UtilI.scrollToEnd(detallesScroll);
			refreshControls();
		}
	}

	/**
	 * Table rows follow the order of the voucher's details, so the selected row index addresses
	 * the matching detail directly. A dialog that returns null leaves the line unchanged.
	 */
	private void editSelectedRow(MouseEvent evt) {
		if (evt.getClickCount() != 2) {
			return;
		}
		int iRow = detallesTable.getSelectedRow();
		if (iRow == -1) {
			return;
		}
		DetalleToma srcDet = (DetalleToma) vale.details.get(
				iRow);
		StockDetailDialog tvd = new StockDetailDialog(this, true,
				srcDet, detailMode);
		if (tvd.getResult() == null) {
			return;
		}
		DetalleToma dd = tvd.getResult();
		vale.setDetalle(dd, iRow);
		reloadTable();
		refreshControls();
	}

	/**
	 * Back is enabled only from step 1 onward and only before saving, so step never goes below 0.
	 */
	private void goBack(ActionEvent evt) {
		step--;
		refreshControls();
	}

	/**
	 * Rebuilds the table from the voucher's lines, with three remote lookups per line for the
	 * warehouse name, product code and description. If any lookup fails, the error is shown and
	 * the table keeps its previous contents.
	 */
	private void refreshTable() {
		Vector lineas = vale.getDetalles();
		Informe rd = new Informe();
		for (int i = 0; i < lineas.size(); i++) {
			DetalleToma det = (DetalleToma) lineas.get(i);
			Object[] fila = new Object[6];
			fila[0] = (i + 1) + ".-";
			fila[2] = det.quantity;
			String bode;
			String codigo;
			String descr;
			try {
				bode = AppContext.DataAccess.getWarehouseName(  AppContext.Session,
						det.warehouseId);
				codigo =  AppContext.CatalogService.getProductCode( AppContext.
						Session,
						det.productId);
				descr = AppContext.CatalogService.getProductDescription(  AppContext.
						Session,
						det.productId);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
			fila[1] = bode;
			fila[3] = codigo;
			fila[4] = descr;
			fila[5] = "";
			// The last column stays blank for a line with zero or one sub-count; for example,
			// three sub-counts show 3.
			if (det.subConteos.size() > 1) {
				fila[5] = det.subConteos.size();
			}
			rd.agregarFila(Util.toVector(fila));
		}
		rd.setTitulosColumnas(new String[] {" ", "Bodega", "Cantidad",
				"Código", "Descripción", "sc"});
		rd.setTipoCol(2, Informe.COL_CANT);
		rd.formatearCifras(new int[] {2});
		// Relative widths for the six columns, in the same order as the titles above.
		int[] w = new int[] {6, 12, 10, 13, 53, 6};
		UtilI.fillTable(detallesTable, w, rd);
	}

	private void fillFields() {
		if (vale.fecha != null) {
			emisionField.setText("" + vale.fecha);
		} else {
			emisionField.setText("");
		}
		tituloField.setText("");
		observacionesArea.setText("");
		refreshTable();
	}

	private void reloadTable() {
		refreshTable();
	}

	/**
	 * Removes the selected line when Delete is pressed; rows and details share indexes, as in
	 * editSelectedRow.
	 */
	private void deleteSelectedRow(KeyEvent evt) {
		if (evt.getKeyCode() != KeyEvent.VK_DELETE) {
			return;
		}
		int iRow = detallesTable.getSelectedRow();
		if (iRow == -1) {
			return;
		}
		vale.removeDetalle(iRow);
		reloadTable();
		refreshControls();
	}

	/**
	 * Cancelling the date picker keeps the current date.
	 */
	private void chooseEmisionDate(ActionEvent evt) {
		VObtFecha jcd = new VObtFecha(this, true,
				vale.fecha);
		if (jcd.get() == null) {
			return;
		}
		vale.fecha = jcd.get();
		emisionField.setText("" + vale.fecha);
	}

	private void goNext(ActionEvent evt) {
		advance();
	}

	/**
	 * Runs the work for the current step and moves forward only if that work succeeds. Step 0
	 * requires a title and at least one line, then copies the title and the reformatted notes into
	 * the voucher. Step 1 loads the voucher into the preview. Step 2 ends the wizard by resetting,
	 * and asks for confirmation only when the voucher was neither printed nor exported to PDF.
	 */
	private void advance() {
		// Pending edits in the widgets are committed first so that the validations read current
		// values.
		UtilI.commitEdits(this);
		if (step == 0) {
			if (tituloField.getText().length() == 0) {
				UtilI.showMessage(this, "Debe indicar un TÍTULO");
				tituloField.requestFocus();
				return;
			}
			if (vale.getDetalles().size() == 0) {
				UtilI.showMessage(this, "Debe agregar algún Detalle.");
				return;
			}
			vale.title = tituloField.getText();
			vale.observaciones = Util.formatearMay(observacionesArea.getText());
		} else if (step == 1) {
			pager.setInventory(vale);
			pageLabel.setText("Página " + (pager.getPageIndex() + 1) + " de "
					+ pager.getPageCount());
		} else {
			//if the document was not printed nor PDF exported, confirm "I have not printed, do you want to finish anyway?"
			if ((!printed
					&& !pdfGenerated
					&& !UtilI.confirm(this,
							"No ha impreso, desea aún así terminar?"))) {
				return;
			}
			reset();
			return;
		}
		step++;
		refreshControls();
	}

	/**
	 * Discards the whole voucher; Cancel is disabled once the voucher is saved.
	 */
	private void cancel(ActionEvent evt) {
		reset();
	}

	/**
	 * Selecting a warehouse affects only lines added afterwards; existing lines keep their
	 * warehouse.
	 */
	private void chooseBodega(ActionEvent evt) {
		WarehouseSelectDialog bc = new WarehouseSelectDialog(
				this,
				true);
		if (bc.getResult() == null) {
			return;
		}
		bodega = (Warehouse) bc.getResult();
		bodegaField.setText(bodega.name);	
	}

	/**
	 * Stores only the employee id on the voucher; the name is shown in the field, and the clear
	 * button is enabled through refreshControls.
	 */
	private void chooseBodeguero(ActionEvent evt) {
		EmployeeSelectDialog ed = new EmployeeSelectDialog(this, true);
		if (ed.getSelectedEmployee() == null) {
			return;
		}
		Employee bodeguero = ed.getSelectedEmployee();
		vale.bodegueroId = bodeguero.id;
		bodegueroField.setText(bodeguero.name);
		refreshControls();
	}

	/**
	 * An id of 0 means no warehouse keeper and disables the clear button.
	 */
	private void clearBodeguero(ActionEvent evt) {
		vale.bodegueroId = 0;
		bodegueroField.setText("");
		refreshControls();
	}

	/**
	 * Advances repeatedly until step 2 and then saves, stopping early when a step fails validation
	 * and leaves step unchanged. For example, from step 0 with a title and lines, it runs advance
	 * twice, moving to step 1 and then step 2, then calls saveVale.
	 */
	private void finish(ActionEvent evt) {
		int iStep;
		while (true) {
			if (step == 2) {
				saveVale();
				return;
			}
			iStep = step;
			advance();
			if (iStep == step) {
				return;
			}
		}
	}

	/**
	 * Explains the lost-connection state and invites retrying Save; the retry reuses the unique
	 * key set in saveVale.
	 */
	private void showConnectionWarning(MouseEvent evt) {
		UtilI.showTextDialog(
				this,
				false,
				"Se interrumpió la conexión al mandar a guardar.\n\nEl documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\nPuede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardará dos veces.");
	}

	private JButton backButton;
	private JButton bodegaButton;
	private JButton bodegueroButton;
	private JButton cancelButton;
	private JButton emisionDateButton;
	private ButtonGroup groupOne;
	private ButtonGroup groupTwo;
	private JButton saveButton;
	private JButton emailButton;
	private JButton printButton;
	private JButton doneButton;
	private JButton nextPageButton;
	private JButton prevPageButton;
	private JButton productButton;
	private JButton clearBodegueroButton;
	private JButton nextButton;
	private JLabel bodegaLabel;
	private JLabel agregarLabel;
	private JLabel paso2Label;
	private JLabel emisionLabel;
	private JLabel paso1Label;
	private JPanel datosPanel;
	private JPanel navPanel;
	private JPanel detallesPanel;
	private JPanel filler;
	private JPanel tituloPanel;
	private JPanel contentPanel;
	private JPanel observacionesPanel;
	private JPanel impresionPanel;
	private JPanel buttonPanel;
	private JScrollPane observacionesScroll;
	private JLabel bodegueroLabel;
	private JLabel pageLabel;
	private JLabel savedLabel;
	private JLabel connectionLabel;
	private JLabel clipboardLabel;
	private JPanel bodegaPanel;
	private JPanel bodegueroPanel;
	private JPanel fechaPanel;
	private JPanel masDatosInnerPanel;
	private JPanel masDatosPanel;
	private JPanel previewPanel;
	private JTabbedPane tabs;
	private ButtonGroup groupThree;
	private JScrollPane detallesScroll;
	private JTable detallesTable;
	private JTextField bodegaField;
	private JTextField bodegueroField;
	private JTextField emisionField;
	private JTextArea observacionesArea;
	private JTextField clipboardField;
	private JTextField tituloField;

}

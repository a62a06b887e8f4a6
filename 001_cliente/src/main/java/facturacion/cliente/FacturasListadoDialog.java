/*
 * Lets a user filter received invoices, credit and debit notes and fee receipts, list them with
 * totals, and act on selected rows. Filter values come from helper dialogs, and each checkbox
 * decides whether its value is sent. search gathers the ticked filters into a ReportService query
 * whose Informe result fills both tables and backs every later row lookup. Row actions (moving
 * rows to another accounting period, shifting correlatives, changing type or date, PDF output)
 * rebuild small document keys from hidden extra columns of that Informe and pass them to catalog
 * or data services. Several of those actions then re-run the same query through reloadTable, and
 * button enablement is recomputed from the selection, the last query and user permissions.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Sucursal;
import reutil.VObtFecha;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtOpciones;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Serves as the listener for all its buttons, checkboxes and the document table, and dispatches
 * each event by its source.
 */
public class FacturasListadoDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

	/**
	 * Last supplier picked. It is kept even when its checkbox is unticked, so ticking again reuses
	 * it, and it stays null until the first pick, which keeps proveedorCheck from being ticked.
	 */
	private facturacion.ent.Supplier2 proveedor;
	/**
	 * Last issue period from VObtPeriodo. It is also handed back to that dialog as the starting
	 * value on the next pick.
	 */
	private Periodo periodoEmision;
	private facturacion.ent.AccountingPeriod periodoContable;
	private Sucursal sucursal;
	private facturacion.ent.CostCenter centroCosto;
	private facturacion.ent.Account cuentaContable;
	/**
	 * Starts as an empty Vector, so the Tipos Doc checkbox cannot be ticked before a choice is
	 * made. It later holds the type codes built in chooseTiposDoc.
	 */
	private Vector tiposDoc = new Vector();
	/**
	 * Result of the last successful query. It is null before the first one, which keeps Exportar
	 * disabled. Every row action reads it through the table's row indexes, so table rows and
	 * Informe rows must stay aligned.
	 */
	private Informe documentos;
	/**
	 * Accounting period id the last query filtered on, or -1 when it had none. The correlative
	 * arrows need it set and send it to the catalog service.
	 */
	private int ultimoPeriodoContableId = -1;

	public FacturasListadoDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		// Widgets must exist before the selection listener and updateButtonStates touch them, so
		// this runs first.
		initComponents();
		// The date button is built but hidden, so changeFecha is reached only if the button is
		// shown again.
		cambiarFechaButton.setVisible(false);
		documentsTable.getSelectionModel().addListSelectionListener(new DetailSelectionListener7(this));
		updateButtonStates();
		// The dialog is shown only after the listeners and initial button states are in place.
		UtilI.showWindow(this);
	}

	/**
	 * Enables actions from the current state first, then lets permission checks switch some off,
	 * so a denied Permiso.ok code wins over any selection. Exportar needs a query result. The
	 * correlative arrows also need the last query to have filtered by accounting period, because
	 * that period id is what they send.
	 */
	final void updateButtonStates() {
		exportarButton.setEnabled(documentos != null);
		int fila = documentsTable.getSelectedRow();
		anteriorButton.setEnabled(fila != -1 && ultimoPeriodoContableId != -1);
		siguienteButton.setEnabled(fila != -1 && ultimoPeriodoContableId != -1);
		modificarPeriodoButton.setEnabled(fila != -1);
		cambiarTipoButton.setEnabled(fila != -1);
		generarPdfButton.setEnabled(fila != -1);
		// Each Permiso.ok code gates its own group: one the PDF button, one the period move and
		// both arrows, and one the type change.
		if (!Permiso.ok(1113)) generarPdfButton.setEnabled(false);
		if (!Permiso.ok(1121)) {
			anteriorButton.setEnabled(false);
			siguienteButton.setEnabled(false);
			modificarPeriodoButton.setEnabled(false);
		}
		if (!Permiso.ok(1124)) {
			cambiarTipoButton.setEnabled(false);
		}
	}

	/**
	 * Builds the layout. The top area holds the filters at absolute coordinates on the left and
	 * the totals table on the right, and below it sit the documents table and the row-action bar.
	 * Both tables start with empty models that search fills later.
	 */
	private void initComponents() {
		contentPanel = new JPanel();
		optionsPanel = new JPanel();
		totalsScroll = new JScrollPane();
		totalsTable = new JTable();
		leftPanel = new JPanel();
		filtersScroll = new JScrollPane();
		filtersPanel = new JPanel();
		proveedorButton = new JButton();
		proveedorField = new JTextField();
		periodoEmisionButton = new JButton();
		periodoEmisionField = new JTextField();
		periodoEmisionCheck = new JCheckBox();
		proveedorCheck = new JCheckBox();
		ordenamientoLabel = new JLabel();
		ordenamientoCombo = new JComboBox();
		periodoContableCheck = new JCheckBox();
		periodoContableField = new JTextField();
		periodoContableButton = new JButton();
		sucursalCheck = new JCheckBox();
		sucursalField = new JTextField();
		sucursalButton = new JButton();
		mostrarCcCheck = new JCheckBox();
		centroCostoCheck = new JCheckBox();
		centroCostoField = new JTextField();
		centroCostoButton = new JButton();
		tiposDocCheck = new JCheckBox();
		cuentaContableCheck = new JCheckBox();
		cuentaContableField = new JTextField();
		cuentaContableButton = new JButton();
		tiposDocField = new JTextField();
		tiposDocButton = new JButton();
		consultarPanel = new JPanel();
		buttonPanel = new JPanel();
		consultarButton = new JButton();
		exportarButton = new JButton();
		documentsPanel = new JPanel();
		documentsScroll = new JScrollPane();
		documentsTable = new JTable();
		actionPanel = new JPanel();
		modificarPeriodoButton = new JButton();
		correlativoLabel = new JLabel();
		unidadesField = new JTextField();
		unidadesLabel = new JLabel();
		anteriorButton = new JButton();
		siguienteButton = new JButton();
		cambiarFechaButton = new JButton();
		cambiarTipoButton = new JButton();
		generarPdfButton = new JButton();
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Listado de Facturas, Notas de Crédito/Débito y Boletas de Honorarios recibidas");
		contentPanel.setPreferredSize(new java.awt.Dimension(770, 510));
		contentPanel.setLayout(new BorderLayout());
		optionsPanel.setBorder(BorderFactory
				.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION,
						TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
		optionsPanel.setMinimumSize(new java.awt.Dimension(516, 175));
		optionsPanel.setPreferredSize(new java.awt.Dimension(493, 223));
		optionsPanel.setLayout(new BorderLayout());
		totalsScroll.setPreferredSize(new java.awt.Dimension(240, 402));
		final DefaultTableModel defaultTableModel = new DefaultTableModel(new Object[][] {},
				new String[] {});
		totalsTable.setModel(defaultTableModel);
		totalsScroll.setViewportView(totalsTable);
		optionsPanel.add(totalsScroll, BorderLayout.EAST);
		leftPanel.setLayout(new BorderLayout());
		filtersScroll.setBorder(null);
		filtersScroll.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		filtersPanel.setPreferredSize(new java.awt.Dimension(515, 228));
		filtersPanel.setLayout(new AbsoluteLayout());
		// Each filter row pairs a checkbox, a read-only field and a "..." button. Because the
		// fields are not editable, a filter value can only come from its chooser dialog.
		proveedorButton.setText("...");
		proveedorButton.addActionListener(this);
		filtersPanel.add(proveedorButton, new AbsoluteConstraints(432, 117, -1, -1));
		proveedorField.setEditable(false);
		filtersPanel.add(proveedorField, new AbsoluteConstraints(144, 117, 288, -1));
		periodoEmisionButton.setText("...");
		periodoEmisionButton.addActionListener(this);
		filtersPanel.add(periodoEmisionButton, new AbsoluteConstraints(315, 63, -1, -1));
		periodoEmisionField.setEditable(false);
		filtersPanel.add(periodoEmisionField, new AbsoluteConstraints(144, 63, 171, -1));
		periodoEmisionCheck.setText("Período Emisión");
		periodoEmisionCheck.addItemListener(this);
		filtersPanel.add(periodoEmisionCheck, new AbsoluteConstraints(9, 63, -1, -1));
		proveedorCheck.setText("Proveedor");
		proveedorCheck.addItemListener(this);
		filtersPanel.add(proveedorCheck, new AbsoluteConstraints(9, 117, -1, -1));
		ordenamientoLabel.setText("Ordenamiento");
		filtersPanel.add(ordenamientoLabel, new AbsoluteConstraints(27, 9, -1, -1));
		// The selected index (0, 1 or 2) is what search sends as the sort order, so reordering
		// these entries changes what each choice asks for.
		ordenamientoCombo.setModel(new DefaultComboBoxModel(
				new String[] {"Tipo Doc.->Fecha", "Fecha->Tipo Doc.", "Correlativo"}));
		filtersPanel.add(ordenamientoCombo, new AbsoluteConstraints(144, 9, 216, -1));
		periodoContableCheck.setText("Período Contable");
		periodoContableCheck.addItemListener(this);
		filtersPanel.add(periodoContableCheck, new AbsoluteConstraints(9, 90, -1, -1));
		periodoContableField.setEditable(false);
		filtersPanel.add(periodoContableField, new AbsoluteConstraints(144, 90, 171, -1));
		periodoContableButton.setText("...");
		periodoContableButton.addActionListener(this);
		filtersPanel.add(periodoContableButton, new AbsoluteConstraints(315, 90, -1, -1));
		sucursalCheck.setText("Sucursal");
		sucursalCheck.addItemListener(this);
		filtersPanel.add(sucursalCheck, new AbsoluteConstraints(9, 36, -1, -1));
		sucursalField.setEditable(false);
		filtersPanel.add(sucursalField, new AbsoluteConstraints(144, 36, 171, -1));
		sucursalButton.setText("...");
		sucursalButton.addActionListener(this);
		filtersPanel.add(sucursalButton, new AbsoluteConstraints(315, 36, -1, -1));
		// This checkbox has no item listener. It is read only when a query runs: it asks the
		// service for the extra columns and picks the wider width set.
		mostrarCcCheck.setText("mostrar CC");
		filtersPanel.add(mostrarCcCheck, new AbsoluteConstraints(387, 63, -1, -1));
		centroCostoCheck.setText("Centro Costo");
		centroCostoCheck.addItemListener(this);
		filtersPanel.add(centroCostoCheck, new AbsoluteConstraints(9, 144, -1, -1));
		centroCostoField.setEditable(false);
		filtersPanel.add(centroCostoField, new AbsoluteConstraints(144, 144, 288, -1));
		centroCostoButton.setText("...");
		centroCostoButton.addActionListener(this);
		filtersPanel.add(centroCostoButton, new AbsoluteConstraints(432, 144, -1, -1));
		tiposDocCheck.setText("Tipos Doc");
		tiposDocCheck.addItemListener(this);
		filtersPanel.add(tiposDocCheck, new AbsoluteConstraints(9, 198, -1, -1));
		tiposDocField.setEditable(false);
		filtersPanel.add(tiposDocField, new AbsoluteConstraints(144, 198, 288, -1));
		tiposDocButton.setText("...");
		tiposDocButton.addActionListener(this);
		filtersPanel.add(tiposDocButton, new AbsoluteConstraints(432, 198, -1, -1));
		cuentaContableCheck.setText("Cuenta Contable");
		cuentaContableCheck.addItemListener(this);
		filtersPanel.add(cuentaContableCheck, new AbsoluteConstraints(9, 171, -1, -1));
		cuentaContableField.setEditable(false);
		filtersPanel.add(cuentaContableField, new AbsoluteConstraints(144, 171, 288, -1));
		cuentaContableButton.setText("...");
		cuentaContableButton.addActionListener(this);
		filtersPanel.add(cuentaContableButton, new AbsoluteConstraints(432, 171, -1, -1));
		filtersScroll.setViewportView(filtersPanel);
		leftPanel.add(filtersScroll, BorderLayout.CENTER);
		consultarPanel.setLayout(new BorderLayout());
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));
		consultarButton.setText("Consultar");
		consultarButton.addActionListener(this);
		buttonPanel.add(consultarButton);
		exportarButton.setText("Exportar");
		exportarButton.addActionListener(this);
		buttonPanel.add(exportarButton);
		consultarPanel.add(buttonPanel, BorderLayout.WEST);
		leftPanel.add(consultarPanel, BorderLayout.SOUTH);
		optionsPanel.add(leftPanel, BorderLayout.WEST);
		contentPanel.add(optionsPanel, BorderLayout.NORTH);
		documentsPanel.setBorder(BorderFactory
				.createTitledBorder(null, "Documentos", TitledBorder.DEFAULT_JUSTIFICATION,
						TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
		documentsPanel.setLayout(new BorderLayout());
		final DefaultTableModel defaultTableModel_1 = new DefaultTableModel(new Object[][] {},
				new String[] {});
		documentsTable.setModel(defaultTableModel_1);
		documentsTable.addMouseListener(this);
		documentsScroll.setViewportView(documentsTable);
		documentsPanel.add(documentsScroll, BorderLayout.CENTER);
		actionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
		modificarPeriodoButton.setText("Modificar Per.Contable");
		modificarPeriodoButton.addActionListener(this);
		actionPanel.add(modificarPeriodoButton);
		correlativoLabel.setText("     Correr correlativo(s) ");
		actionPanel.add(correlativoLabel);
		unidadesField.setHorizontalAlignment(JTextField.RIGHT);
		// Defaults to shifting by one. The arrows reject text that Validador.esInt does not accept
		// with a minimum of 1.
		unidadesField.setText("1");
		unidadesField.setPreferredSize(new java.awt.Dimension(30, 20));
		actionPanel.add(unidadesField);
		unidadesLabel.setText("unidad(es)  ");
		actionPanel.add(unidadesLabel);
		anteriorButton.setText("<");
		anteriorButton.addActionListener(this);
		actionPanel.add(anteriorButton);
		siguienteButton.setText(">");
		siguienteButton.addActionListener(this);
		actionPanel.add(siguienteButton);
		cambiarFechaButton.setText("cambiar fecha");
		cambiarFechaButton.addActionListener(this);
		actionPanel.add(cambiarFechaButton);
		cambiarTipoButton.setText("cbiar tipo");
		cambiarTipoButton.addActionListener(this);
		actionPanel.add(cambiarTipoButton);
		generarPdfButton.setText("Generar PDF");
		generarPdfButton.addActionListener(this);
		actionPanel.add(generarPdfButton);
		documentsPanel.add(actionPanel, BorderLayout.SOUTH);
		contentPanel.add(documentsPanel, BorderLayout.CENTER);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Compares the event source by identity against each button. A source not listed here is
		// ignored.
		if (proveedorButton == ev.getSource())
			chooseProveedor(ev);
		else if (periodoEmisionButton == ev.getSource())
			choosePeriodoEmision(ev);
		else if (periodoContableButton == ev.getSource())
			choosePeriodoContable(ev);
		else if (sucursalButton == ev.getSource())
			chooseSucursal(ev);
		else if (centroCostoButton == ev.getSource())
			chooseCentroCosto(ev);
		else if (tiposDocButton == ev.getSource())
			chooseTiposDoc(ev);
		else if (cuentaContableButton == ev.getSource())
			chooseCuentaContable(ev);
		else if (consultarButton == ev.getSource())
			search(ev);
		else if (exportarButton == ev.getSource())
			exportList(ev);
		else if (modificarPeriodoButton == ev.getSource())
			modificarPeriodoContable(ev);
		else if (anteriorButton == ev.getSource())
			moveDocumentosBack(ev);
		else if (siguienteButton == ev.getSource())
			moveDocumentosForward(ev);
		else if (cambiarFechaButton == ev.getSource())
			changeFecha(ev);
		else if (cambiarTipoButton == ev.getSource())
			changeTipo(ev);
		else if (generarPdfButton == ev.getSource())
			generatePdf(ev);
	}

	@Override
	public void itemStateChanged(ItemEvent ev) {
		// Item events arrive on both tick and untick. Each handler acts only when its filter value
		// is still missing.
		if (periodoEmisionCheck == ev.getSource())
			onPeriodoEmisionToggled(ev);
		else if (proveedorCheck == ev.getSource())
			onProveedorToggled(ev);
		else if (periodoContableCheck == ev.getSource())
			onPeriodoContableToggled(ev);
		else if (sucursalCheck == ev.getSource())
			onSucursalToggled(ev);
		else if (centroCostoCheck == ev.getSource())
			onCentroCostoToggled(ev);
		else if (tiposDocCheck == ev.getSource())
			onTiposDocToggled(ev);
		else if (cuentaContableCheck == ev.getSource())
			onCuentaContableToggled(ev);
	}

	@Override
	public void mouseClicked(MouseEvent ev) {
		// Only clicks on the document table matter here. The other mouse callbacks are left empty.
		if (documentsTable == ev.getSource())
			openDocumentOnDoubleClick(ev);
	}

	@Override
	public void mouseEntered(MouseEvent ev) {
	}

	@Override
	public void mouseExited(MouseEvent ev) {
	}

	@Override
	public void mousePressed(MouseEvent ev) {
	}

	@Override
	public void mouseReleased(MouseEvent ev) {
	}

	/**
	 * Cancelling the picker leaves the previous period and the checkbox state untouched.
	 */
	private void choosePeriodoContable(ActionEvent ev) {
		AccountingPeriodPicker dialog = new AccountingPeriodPicker(this, true);
		if (dialog.getSelected() == null)
			return;
		periodoContable = (facturacion.ent.AccountingPeriod) dialog.getSelected();
		periodoContableField.setText("" + periodoContable);
		// The value is stored before the checkbox is ticked. Ticking fires
		// onPeriodoContableToggled, which would untick it again if periodoContable were still
		// null.
		periodoContableCheck.setSelected(true);
	}

	/**
	 * Keeps the rule that search relies on: a ticked checkbox has a non-null value behind it, so
	 * reading periodoContable.id cannot meet null. Unticking is never blocked.
	 */
	private void onPeriodoContableToggled(ItemEvent ev) {
		if (periodoContable == null)
			periodoContableCheck.setSelected(false);
	}

	/**
	 * Reads the hidden tipo, numero and idProveedor values of the clicked row and opens that
	 * document in a non-modal dialog. Single clicks return early, and so does a double click with
	 * no row selected.
	 */
	private void openDocumentOnDoubleClick(MouseEvent ev) {
		int fila = documentsTable.getSelectedRow();
		if (ev.getClickCount() != 2)
			return;
		if (fila == -1)
			return;
		int tipo = documentos.getExtraInt(fila, "tipo");
		long numero = documentos.getExtraLong(fila, "numero");
		int idProveedor = documentos.getExtraInt(fila, "idProveedor");
		InvoiceHelper.openSecondaryDialogWithIndex(this, false, numero, tipo, idProveedor);
	}

	/**
	 * Reachable only once a query has run, since Exportar stays disabled while documentos is null.
	 * The string is the file name passed to the export.
	 */
	private void exportList(ActionEvent ev) {
		try {
			documentos.exportar(this, "Informe_ListadoFacturasCConNotasYBoletasH.html");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
		}
	}

	/**
	 * Same rule as for the accounting period: ticking without a chosen supplier is undone.
	 */
	private void onProveedorToggled(ItemEvent ev) {
		if (proveedor == null)
			proveedorCheck.setSelected(false);
	}

	private void onPeriodoEmisionToggled(ItemEvent ev) {
		if (periodoEmision == null)
			periodoEmisionCheck.setSelected(false);
	}

	/**
	 * Passing the current period lets the picker start from it. A null result means cancel and
	 * keeps the old value.
	 */
	private void choosePeriodoEmision(ActionEvent ev) {
		VObtPeriodo dialog = new VObtPeriodo(this, null, periodoEmision);
		if (dialog.get() == null) return;
		periodoEmision = dialog.get();
		periodoEmisionField.setText("" + periodoEmision);
		periodoEmisionCheck.setSelected(true);
	}

	/**
	 * Turns each ticked filter into a query argument, using -1 for unused ids and null for an
	 * unused period or type list. For example, with only Sucursal ticked on branch 3, the call
	 * gets idProveedor -1, periodoEmision null, idPeriodoContable -1, idSucursal 3, and so on. On
	 * failure the previous result and both tables are left as they were.
	 */
	private void search(ActionEvent ev) {
		int idProveedor = -1;
		// This local shadows the field, so an unticked filter sends null while the chosen period
		// stays stored.
		Periodo periodoEmision = null;
		int idPeriodoContable = -1;
		int idCentroCosto = -1;
		if (proveedorCheck.isSelected()) idProveedor = proveedor.id;
		if (periodoEmisionCheck.isSelected()) periodoEmision = this.periodoEmision;
		if (periodoContableCheck.isSelected()) idPeriodoContable = periodoContable.id;
		int idSucursal = -1;
		if (sucursalCheck.isSelected()) idSucursal = sucursal.id;
		if (centroCostoCheck.isSelected()) idCentroCosto = centroCosto.id;
		Vector tiposDocumento = null;
		if (tiposDocCheck.isSelected()) tiposDocumento = tiposDoc;
		int idCuentaContable = -1;
		if (cuentaContableCheck.isSelected()) idCuentaContable = cuentaContable.id;
		try {
			documentos = facturacion.app.AppContext.ReportService.listReceivedDocuments(AppContext.Session,
					ordenamientoCombo.getSelectedIndex(), idProveedor, periodoEmision, idPeriodoContable, idSucursal, idCentroCosto, mostrarCcCheck.isSelected(), tiposDocumento, idCuentaContable);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// With cost centres shown, the result has two more columns, so a 13-entry width set and
		// the extra 740 argument are used. Otherwise 11 widths are used.
		if (mostrarCcCheck.isSelected()) {
			int[] anchos = new int[] {5, 6, 10, 8, 19, 11, 8, 9, 8, 7, 9, 11, 23};
			UtilI.fillTable(documentsTable, anchos, documentos, 740);
		} else {
			int[] anchos = new int[] {5, 6, 10, 8, 19, 11, 8, 9, 8, 7, 9};
			UtilI.fillTable(documentsTable, anchos, documentos);
		}
		// Pushes the view far down so the last rows are in sight after a new query. reloadTable
		// leaves this step out.
		documentsScroll.getViewport().setViewPosition(new java.awt.Point(0, 1000000));
		int[] anchos = new int[] {60, 40};
		// The totals come from the same Informe and fill the right-hand table with two column
		// widths.
		UtilI.fillTable(totalsTable, anchos, documentos.getInfTotales());
		updateButtonStates();
		// Stored after the query so the arrows shift correlatives within the period that produced
		// the rows on screen. It is -1 when that query had no period filter.
		ultimoPeriodoContableId = idPeriodoContable;
	}

	/**
	 * Repeats search from the current filter widgets, without the scroll-to-end step, after an
	 * action has changed data. Filters edited since the last query take effect here too.
	 */
	private void reloadTable() {
		int idProveedor = -1;
		Periodo periodoEmision = null;
		int idPeriodoContable = -1;
		int idCentroCosto = -1;
		if (proveedorCheck.isSelected()) idProveedor = proveedor.id;
		if (periodoEmisionCheck.isSelected()) periodoEmision = this.periodoEmision;
		if (periodoContableCheck.isSelected()) idPeriodoContable = periodoContable.id;
		int idSucursal = -1;
		if (sucursalCheck.isSelected()) idSucursal = sucursal.id;
		if (centroCostoCheck.isSelected()) idCentroCosto = centroCosto.id;
		Vector tiposDocumento = null;
		if (tiposDocCheck.isSelected()) tiposDocumento = tiposDoc;
		int idCuentaContable = -1;
		if (cuentaContableCheck.isSelected()) idCuentaContable = cuentaContable.id;
		try {
			documentos = facturacion.app.AppContext.ReportService.listReceivedDocuments(AppContext.Session,
					ordenamientoCombo.getSelectedIndex(), idProveedor, periodoEmision, idPeriodoContable, idSucursal, idCentroCosto, mostrarCcCheck.isSelected(), tiposDocumento, idCuentaContable);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		if (mostrarCcCheck.isSelected()) {
			int[] anchos = new int[] {5, 6, 10, 8, 19, 11, 8, 9, 8, 7, 9, 11, 23};
			UtilI.fillTable(documentsTable, anchos, documentos, 740);
		} else {
			int[] anchos = new int[] {5, 6, 10, 8, 19, 11, 8, 9, 8, 7, 9};
			UtilI.fillTable(documentsTable, anchos, documentos);
		}
		int[] anchos = new int[] {60, 40};
		UtilI.fillTable(totalsTable, anchos, documentos.getInfTotales());
		updateButtonStates();
		ultimoPeriodoContableId = idPeriodoContable;
	}

	/**
	 * Same pick-then-tick order as the other filters. The display field shows the supplier's name.
	 */
	private void chooseProveedor(ActionEvent ev) {
		SupplierSelectDialog dialog = new SupplierSelectDialog(this, true);
		if (dialog.getSelected() == null) return;
		proveedor = (facturacion.ent.Supplier2) dialog.getSelected();
		proveedorField.setText(proveedor.name);
		proveedorCheck.setSelected(true);
	}

	/**
	 * Shifts the selected rows back by the given units within the period of the last query, then
	 * reloads and reselects. The column 0 values are sent as ids and are expected to have moved by
	 * the same units. So rows showing 15 and 16 with units 2 end up reselected at the rows now
	 * showing 13 and 14.
	 */
	private void moveDocumentosBack(ActionEvent ev) {
		if (!Validador.esInt(unidadesField.getText(), 1)) {
			UtilI.showWarning(this, "Indique unidades (1 o más)");
			return;
		}
		int unidades = Integer.parseInt(unidadesField.getText());
		// ids are read before the reload, because reloadTable replaces documentos and the old row
		// indexes would no longer match.
		int[] filas = UtilI.getSelectedRows(documentsTable);
		int[] ids = new int[filas.length];
		for (int i = 0; i < filas.length; i++) {
			int fila = filas[i];
			ids[i] = documentos.getInt(fila, 0);
		}
		try {
			AppContext.CatalogService.shiftCorrelativesBack(AppContext.Session, ultimoPeriodoContableId, ids, unidades);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// Reloads first, so the shifted values are in documentos before restoreRowSelection
		// searches them.
		reloadTable();
		for (int i = 0; i < ids.length; i++) ids[i] = ids[i] - unidades;
		restoreRowSelection(ids);
	}

	/**
	 * Mirror of moveDocumentosBack, moving forward instead: selected rows 15 and 16 with units 2
	 * are reselected as 17 and 18.
	 */
	private void moveDocumentosForward(ActionEvent ev) {
		if (!Validador.esInt(unidadesField.getText(), 1)) {
			UtilI.showWarning(this, "Indique unidades (1 o más)");
			return;
		}
		int unidades = Integer.parseInt(unidadesField.getText());
		int[] filas = UtilI.getSelectedRows(documentsTable);
		int[] ids = new int[filas.length];
		for (int i = 0; i < filas.length; i++) {
			int fila = filas[i];
			ids[i] = documentos.getInt(fila, 0);
		}
		try {
			AppContext.CatalogService.shiftCorrelativesForward(AppContext.Session, ultimoPeriodoContableId, ids, unidades);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		reloadTable();
		for (int i = 0; i < ids.length; i++) ids[i] = ids[i] + unidades;
		restoreRowSelection(ids);
	}

	private void onSucursalToggled(ItemEvent ev) {
		if (sucursal == null) sucursalCheck.setSelected(false);
	}

	/**
	 * Cancel keeps the previous branch. The field shows the branch's nombre.
	 */
	private void chooseSucursal(ActionEvent ev) {
		SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);
		if (dialog.obtenerSucursal() == null) return;
		sucursal = (Sucursal) dialog.obtenerSucursal();
		sucursalField.setText(sucursal.nombre);
		sucursalCheck.setSelected(true);
	}

	/**
	 * Keys of the selected rows are collected before the picker opens. After a period is chosen
	 * and confirmed, they all move to it in one service call. No reload follows, so the list
	 * changes only on the next Consultar.
	 */
	private void modificarPeriodoContable(ActionEvent ev) {
		Vector documentosAEditar = collectSelectedDocumentos();
		AccountingPeriodPicker dialog = new AccountingPeriodPicker(this, true);
		if (dialog.getSelected() == null) return;
		facturacion.ent.AccountingPeriod periodo = (facturacion.ent.AccountingPeriod) dialog.getSelected();
		if (!UtilI.confirm(
				this, "Está seguro de pasar todos los documentos seleccionados al período contable de " + dialog.getSelected() + "?"))
			return;
		try {
			AppContext.CatalogService.moveToAccountingPeriod(AppContext.Session, documentosAEditar, periodo.id);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		UtilI.showMessage(this, "Listo.");
	}

	private void onCentroCostoToggled(ItemEvent ev) {
		if (centroCosto == null) centroCostoCheck.setSelected(false);
	}

	/**
	 * Cancel keeps the previous cost centre. Otherwise it follows the same pick-then-tick order.
	 */
	private void chooseCentroCosto(ActionEvent ev) {
		CostCenterDialog2 dialog = new CostCenterDialog2(this, true);
		if (dialog.getResult() == null) return;
		centroCosto = (facturacion.ent.CostCenter) dialog.getResult();
		centroCostoField.setText(centroCosto.name);
		centroCostoCheck.setSelected(true);
	}

	/**
	 * Checks for an empty list as well as null, since tiposDoc starts empty rather than null.
	 */
	private void onTiposDocToggled(ItemEvent ev) {
		if (tiposDoc == null || tiposDoc.size() == 0)
			tiposDocCheck.setSelected(false);
	}

	/**
	 * Offers these twelve document types. tiposDoc is built from tipos and the dialog's selection,
	 * and an empty selection counts as cancel and keeps the previous list.
	 */
	private void chooseTiposDoc(ActionEvent ev) {
		int[] tipos = new int[] {DocumentTypes.FACTURA, DocumentTypes.FACTURA_ELECTRONICA,
				DocumentTypes.FACTURA_EXENTA, DocumentTypes.FACTURA_EXENTA_ELECTRONICA,
				DocumentTypes.FACTURA_COMPRA, DocumentTypes.FACTURA_COMPRA_ELECTRONICA, DocumentTypes.NOTA_CREDITO,
				DocumentTypes.NOTA_CREDITO_ELECTRONICA, DocumentTypes.NOTA_DEBITO, DocumentTypes.NOTA_DEBITO_ELECTRONICA, DocumentTypes.BOLETA_HONORARIOS, DocumentTypes.BOLETA_HONORARIOS_ELECTRONICA};
		VObtOpciones dialog = new VObtOpciones(this, true, "Seleccione documentos a incluir", DocumentTypes.namesOf(tipos), DocumentTypes.descriptionsOf(tipos));
		Vector tiposSeleccionados = dialog.getISels();
		if (tiposSeleccionados.size() == 0) return;
		tiposDoc = Util.selectValues(tipos, tiposSeleccionados);
		tiposDocField.setText(dialog.getRepS());
		tiposDocCheck.setSelected(true);
		updateButtonStates();
	}

	/**
	 * Changes the date of every selected document to the picked one. Nothing is reloaded and no
	 * message follows success.
	 */
	private void changeFecha(ActionEvent ev) {
		Vector documentos = collectSelectedDocumentos();
		VObtFecha dialog = new VObtFecha(this, true);
		Fecha fecha = dialog.get();
		if (dialog.get() == null) return;
		try {
			AppContext.DataAccess.changeDate(AppContext.Session, documentos, fecha);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
		}
	}

	/**
	 * Only these six types are offered as targets, and a selected id of 0 or less means the
	 * chooser was cancelled. On success a non-modal "Listo." note is shown and the list is
	 * reloaded to show the new types.
	 */
	private void changeTipo(ActionEvent ev) {
		Vector documentos = collectSelectedDocumentos();
		DocumentTypeChooser dialog = new DocumentTypeChooser(this, true,
				new int[] {DocumentTypes.FACTURA, DocumentTypes.FACTURA_ELECTRONICA, DocumentTypes.NOTA_CREDITO, DocumentTypes.NOTA_CREDITO_ELECTRONICA, DocumentTypes.NOTA_DEBITO, DocumentTypes.NOTA_DEBITO_ELECTRONICA});
		int tipo = dialog.getSelectedId();
		if (tipo <= 0) return;
		try {
			AppContext.DataAccess.changeType(AppContext.Session, documentos, tipo);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		UtilI.showTextDialog(this, false, "Listo.");
		reloadTable();
	}

	private void onCuentaContableToggled(ItemEvent ev) {
		if (cuentaContable == null) cuentaContableCheck.setSelected(false);
	}

	/**
	 * Same pattern as the other choosers, but the account is assigned without a cast.
	 */
	private void chooseCuentaContable(ActionEvent ev) {
		ChartAccountDialog dialog = new ChartAccountDialog(this, true);
		if (dialog.getSelectedAccount() == null) return;
		cuentaContable = dialog.getSelectedAccount();
		cuentaContableField.setText(cuentaContable.name);
		cuentaContableCheck.setSelected(true);
	}

	/**
	 * Exports the selected rows as PDF in one of two ways. Either they are merged into one
	 * temporary file that is then opened, or each document goes to its own file in a chosen
	 * folder.
	 */
	private void generatePdf(ActionEvent ev) {
		int[] cuantas = UtilI.getSelectedRows(documentsTable);
		// Selections over 200 rows are refused before any service call.
		if (cuantas.length > 200) {
			UtilI.showMessage(this, "Por favor reduzca la seleccion a máximo 200 filas (ha seleccionado " + cuantas.length + ")");
			return;
		}
		int respuesta = UtilI.askYesNo(this,
				"Desea un archivo PDF con todos los documentos? (fácil para imprimir)\n\n(de lo contrario, se guardará un archivo por cada documento)");
		// An answer of -1 cancels and 1 means one merged file. Any other answer means one file per
		// document, which first needs a folder.
		if (respuesta == -1) return;
		boolean todoEnUno = respuesta == 1;
		File destino = null;
		if (!todoEnUno) {
			destino = UtilI.chooseDirectory(this, "Donde guardar?");
			if (destino == null) return;
		}
		// The loop below reads invoices.get(i) as the invoice for notasABuscar.get(i), so the two
		// lists must line up index by index.
		Vector notasABuscar = collectSelectedDocumentos();
		Vector invoices;
		try {
			invoices = AppContext.DataAccess.loadInvoices(AppContext.Session, notasABuscar);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// Every selected row must be an invoice, dispatch guide, credit note or debit note, and
		// must have been found. The first failure shows a message and stops before anything is
		// printed, and the type is checked before existence.
		for (int i = 0; i < notasABuscar.size(); i++) {
			int tipoDoc = ((facturacion.ent.CreditNote) notasABuscar.get(i)).type;
			if (DocumentTypes.esFactura(tipoDoc) || DocumentTypes.esGuiaDespacho(tipoDoc)
					|| DocumentTypes.esNotaCredito(tipoDoc)
					|| DocumentTypes.esNotaDebito(tipoDoc)) {
			} else {
				UtilI.showMessage(this, "Favor seleccionar sólo facturas, guías de despacho, notas de crédito y notas de débito");
				return;
			}
			if (invoices.get(i) == null) {
				UtilI.showWarning(this, "La " + DocumentTypes.getNombre(tipoDoc) + " N°" + ((facturacion.ent.CreditNote) notasABuscar.get(i)).numero + " de RUT " + ((facturacion.ent.CreditNote) notasABuscar.get(i)).rut + " seleccionada no se encuentra registrada.");
				return;
			}
		}
		// The printer's detailedMode decides whether line details are loaded as well and passed in
		// with the invoices.
		SupplierInvoicePrinter p = new SupplierInvoicePrinter(this);
		if (p.detailedMode) {
			Vector details;
			try {
				details = AppContext.DataAccess.loadDetails(AppContext.Session, notasABuscar);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
			p.setItemsWithDescriptions(invoices, details);
		} else p.setItems(invoices);
		if (todoEnUno) {
			// A random number from Util.random keeps repeated exports apart in the temp folder. A
			// single invoice gets its type abbreviation and number in the name instead of the
			// generic prefix.
			String nombreArchivo = Util.getTempDir() + File.separator + "documentos_compra_" + Util.random(10000) + ".pdf";
			if (invoices.size() == 1) {
				nombreArchivo = Util.getTempDir() + File.separator + DocumentTypes.getSigla(((Invoice) invoices.get(0)).type) + "_" + ((Invoice) invoices.get(0)).number + "_" + Util.random(10000) + ".pdf";
			}
			try {
				p.saveAsPdf(nombreArchivo);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
			UtilI.openFile(nombreArchivo);
		} else {
			// Each invoice's page is written to its own file named from its type abbreviation, its
			// date, Nro plus its number, and the issuer's RUT without hyphens. For example, RUT
			// 11111111-1 gives 111111111, and with an empty or null RUT the invoice id takes its
			// place. An export error stops the loop and leaves the earlier files written.
			for (int i = 0; i < invoices.size(); i++) {
				InvoicePrinter p2 = p.getPage(i);
				File f;
				Invoice basica = (Invoice) invoices.get(i);
				if (basica.emisor.rut != null && basica.emisor.rut.length() > 0) {
					f = new File(destino.getPath() + File.separator + DocumentTypes.getSigla(basica.type) + "_" + basica.date.toString() + "_Nro" + basica.number + "_" + basica.emisor.rut.replace("-", "") + ".pdf");
				} else {
					f = new File(destino.getPath() + File.separator + DocumentTypes.getSigla(basica.type) + "_" + basica.date.toString() + "_Nro" + basica.number + "_" + basica.id + ".pdf");
				}
				try {
					p2.exportPdf(f.getAbsolutePath());
				} catch (Exception ex) {
					UtilI.showError(this, ex);
					return;
				}
			}
			UtilI.showMessage(this, "Listo.");
		}
	}

	/**
	 * Builds one CreditNote key per selected row from hidden extra columns, with idDoc turned into
	 * a String. Only these four fields are set, and they are what the services receive.
	 */
	private Vector collectSelectedDocumentos() {
		Vector documentos = new Vector();
		int[] filas = UtilI.getSelectedRows(documentsTable);
		for (int i = 0; i < filas.length; i++) {
			int fila = filas[i];
			facturacion.ent.CreditNote doc = new facturacion.ent.CreditNote();
			doc.numero = this.documentos.getExtraLong(fila, "numero");
			doc.type = this.documentos.getExtraInt(fila, "tipo");
			doc.supplierId = this.documentos.getExtraInt(fila, "idProveedor");
			doc.idDoc = "" + this.documentos.getExtraInt(fila, "idDoc");
			documentos.add(doc);
		}
		return documentos;
	}

	// selects again the rows whose first column is one of the given ids
	private void restoreRowSelection(int[] ids) {
		// Scans every row of the current result. Matching rows are added to whatever is already
		// selected rather than replacing it.
		for (int fila = 0; fila < documentos.size(); fila++) {
			if (Util.estaAqui(documentos.getInt(fila, 0), ids)) {
				documentsTable.addRowSelectionInterval(fila, fila);
			}
		}
	}

	private JButton cambiarFechaButton;
	private JButton cambiarTipoButton;
	private JButton centroCostoButton;
	private JButton consultarButton;
	private JButton cuentaContableButton;
	private JButton periodoEmisionButton;
	private JButton exportarButton;
	private JButton generarPdfButton;
	private JButton siguienteButton;
	private JButton anteriorButton;
	private JButton modificarPeriodoButton;
	private JButton periodoContableButton;
	private JButton proveedorButton;
	private JButton sucursalButton;
	private JButton tiposDocButton;
	private JComboBox ordenamientoCombo;
	private JCheckBox centroCostoCheck;
	private JCheckBox cuentaContableCheck;
	private JCheckBox mostrarCcCheck;
	private JCheckBox periodoContableCheck;
	private JCheckBox periodoEmisionCheck;
	private JCheckBox proveedorCheck;
	private JCheckBox sucursalCheck;
	private JCheckBox tiposDocCheck;
	private JLabel ordenamientoLabel;
	private JLabel correlativoLabel;
	private JLabel unidadesLabel;
	private JPanel contentPanel;
	private JPanel optionsPanel;
	private JPanel documentsPanel;
	private JPanel consultarPanel;
	private JPanel filtersPanel;
	private JPanel leftPanel;
	private JPanel buttonPanel;
	private JScrollPane totalsScroll;
	private JScrollPane filtersScroll;
	private JPanel actionPanel;
	private JScrollPane documentsScroll;
	private JTable documentsTable;
	private JTable totalsTable;
	private JTextField centroCostoField;
	/**
	 * Units for the correlative shift, read as text each time an arrow is pressed.
	 */
	private JTextField unidadesField;
	private JTextField cuentaContableField;
	private JTextField periodoContableField;
	private JTextField periodoEmisionField;
	private JTextField proveedorField;
	private JTextField sucursalField;
	private JTextField tiposDocField;
}

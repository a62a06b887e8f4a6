package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.FolioRange2;
import reutil.Archivo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;
import reutil.ZIP;

/**
 Listado de rangos de folios (CAF) cargados.
*/
public class FolioRangeDialog extends JDialog implements ActionListener, ItemListener,MouseListener
{
	/**
	 * Groups the six type radios so only one can be selected. allRadio starts selected, so with no
	 * other radio chosen the query is unfiltered by type.
	 */
	private ButtonGroup typeGroup;

	/** Período de autorización seleccionado */
	private reutil.Periodo clientFilter;

	/** Reporte que se genera */
        private reutil.Informe
            report;

        /////////////////////////////////////////////// Swing generated code
        private JButton
            loadButton, consultButton, exportButton,
            browseButton;
        private JComboBox
            orderCombo;
        private JCheckBox
            deleteAfterLoadCheck, periodCheck;
        private JLabel
            orderLabel, docTypeLabel;
        private JPanel
            mainPanel, folioPanel, optionsPanel, filterPanel,
            buttonsPanel, loadPanel, radioPanel;
	private JScrollPane totalsScroll;
	private JRadioButton invoiceRadio;
private JRadioButton exemptRadio;
private JRadioButton dispatchRadio;
private JRadioButton creditNoteRadio;
private JRadioButton debitNoteRadio;
private JRadioButton allRadio;
        private JScrollPane folioScroll;
        private JTable
            folioTable, totalsTable;
        private JTextField
            clientFilterField;

	/////////////////////////////////////////////// Constructores

	/** Constructor */
	public FolioRangeDialog(JDialog owner, boolean modal)
	{
		super(owner, modal);
		initView(-1);
	}

	/** Constructor */
	public FolioRangeDialog(JDialog owner, boolean modal, int docTypeId)
	{
		super(owner, modal);
		initView(docTypeId);
	}

	/** Inicializa esta ventana. Esto debe ser llamado al finalizar el constructor */
	private void initView(int docTypeId)
	{
		// Must run first: every component field is null until buildComponents creates it.
		buildComponents();

		// Eventos de la tabla de rangos de folios
		folioTable.getSelectionModel().addListSelectionListener(new FolioSelectionListener(this));

		// Preseleccionar el tipo de documento indicado
		if(docTypeId == DocumentTypes.INVOICE)
			invoiceRadio.setSelected(true);
		else if(docTypeId == DocumentTypes.EXEMPT_INVOICE)
			exemptRadio.setSelected(true);
		else if(docTypeId == DocumentTypes.DISPATCH_GUIDE)
			dispatchRadio.setSelected(true);
		else if(docTypeId == DocumentTypes.CREDIT_NOTE)
			creditNoteRadio.setSelected(true);
		else if(docTypeId == DocumentTypes.DEBIT_NOTE)
			debitNoteRadio.setSelected(true);

		// The first query runs after the preselection, so it already uses the requested document
		// type.
		refreshTable();

		UtilI.showWindow(this);
	}

	/**
	 * Actualiza estado de los botones, acorde con situacion de la tabla
	 * de caf, y permisos del usuario actual.
	 */
	void updateButtons()
	{
		// Export is enabled only once a report exists. A failed query returns before assigning
		// report, so the previous report stays exportable.
		exportButton.setEnabled(report != null);

		int row = folioTable.getSelectedRow();

		// Loading is disabled when permission 671 is missing. Nothing in this class enables it
		// again.
		if(!Permiso.ok(671))
			loadButton.setEnabled(false);
	}

	/** Inicializa los componentes visuales de esta interfaz */
	private void buildComponents()
	{//GEN-BEGIN:initComponents
  typeGroup = new ButtonGroup();
  mainPanel = new JPanel();
  folioPanel = new JPanel();
  folioScroll = new JScrollPane();
  folioTable = new JTable();
  loadPanel = new JPanel();
  deleteAfterLoadCheck = new JCheckBox();
  loadButton = new JButton();
  optionsPanel = new JPanel();
  filterPanel = new JPanel();
  orderCombo = new JComboBox();
  orderLabel = new JLabel();
  buttonsPanel = new JPanel();
  consultButton = new JButton();
  exportButton = new JButton();
  clientFilterField = new JTextField();
  browseButton = new JButton();
  periodCheck = new JCheckBox();
  radioPanel = new JPanel();
  invoiceRadio = new JRadioButton();
  exemptRadio = new JRadioButton();
  dispatchRadio = new JRadioButton();
  creditNoteRadio = new JRadioButton();
  debitNoteRadio = new JRadioButton();
  allRadio = new JRadioButton();
  docTypeLabel = new JLabel();
  totalsScroll = new JScrollPane();
  totalsTable = new JTable();
  // 2 is WindowConstants.DISPOSE_ON_CLOSE.
  setDefaultCloseOperation(2);
  setTitle("Listado de Rangos de Folios Cargados (CAF)");
  mainPanel.setPreferredSize(new Dimension(770, 510));
  mainPanel.setLayout(new BorderLayout());
  folioPanel.setBorder(BorderFactory.createTitledBorder(null, "Rangos de Folios (CAF)", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
  folioPanel.setLayout(new BorderLayout());
  // Empty placeholder model, replaced on each successful query.
  folioTable.setModel( new DefaultTableModel(new Object[][] {}, new String[] {}));
  folioTable.addMouseListener(this);
  folioScroll.setViewportView(folioTable);
  folioPanel.add(folioScroll, "Center");
  // 2 is FlowLayout.RIGHT.
  loadPanel.setLayout(new FlowLayout(2, 5, 1));
  deleteAfterLoadCheck.setSelected(true);
  deleteAfterLoadCheck.setText("borrar archivo después de cargar");
  loadPanel.add(deleteAfterLoadCheck);
  loadButton.setText("Cargar Rango de Folios...");
  loadButton.addActionListener(this);
  loadPanel.add(loadButton);
  folioPanel.add(loadPanel, "South");
  mainPanel.add(folioPanel, "Center");
  optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
  optionsPanel.setPreferredSize(new Dimension(673, 191));
  optionsPanel.setLayout(new BorderLayout());
  filterPanel.setLayout(new AbsoluteLayout());
  // The selected index is passed as the ordering argument to listFolioRanges, so the item order
  // must match what that call expects.
  orderCombo.setModel(new DefaultComboBoxModel(new String[] { "Tipo Documento->Rango", "Fecha CAF->Tipo Documento->Rango"}));
  filterPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 297, -1));
  orderLabel.setText("Ordenamiento");
  filterPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));
  buttonsPanel.setLayout(new FlowLayout(0, 5, 1));
  consultButton.setText("Consultar");
  consultButton.addActionListener(this);
  buttonsPanel.add(consultButton);
  exportButton.setText("Exportar");
  exportButton.addActionListener(this);
  buttonsPanel.add(exportButton);
  filterPanel.add(buttonsPanel, new AbsoluteConstraints(0, 135, 387, 27));
  // Read-only; only onChooseFilter writes the chosen period here.
  clientFilterField.setEditable(false);
  filterPanel.add(clientFilterField, new AbsoluteConstraints(135, 36, 216, -1));
  browseButton.setText("...");
  browseButton.addActionListener(this);
  filterPanel.add(browseButton, new AbsoluteConstraints(351, 36, -1, -1));
  periodCheck.setText("Período Aut.");
  // onPeriodToggled unchecks this box while no period has been chosen.
  periodCheck.addItemListener(this);
  filterPanel.add(periodCheck, new AbsoluteConstraints(9, 36, -1, -1));
  // 3 is FlowLayout.LEADING.
  radioPanel.setLayout(new FlowLayout(3, 5, 2));
  typeGroup.add(invoiceRadio);
  invoiceRadio.setText("Factura");
  radioPanel.add(invoiceRadio);
  typeGroup.add(exemptRadio);
  exemptRadio.setText("Factura Exenta");
  radioPanel.add(exemptRadio);
  typeGroup.add(dispatchRadio);
  dispatchRadio.setText("Guía de Despacho");
  radioPanel.add(dispatchRadio);
  typeGroup.add(creditNoteRadio);
  creditNoteRadio.setText("Nota de Crédito");
  radioPanel.add(creditNoteRadio);
  typeGroup.add(debitNoteRadio);
  debitNoteRadio.setText("Nota de Débito");
  radioPanel.add(debitNoteRadio);
  typeGroup.add(allRadio);
  allRadio.setSelected(true);
  allRadio.setText("TODOS");
  radioPanel.add(allRadio);
  filterPanel.add(radioPanel, new AbsoluteConstraints(126, 63, 387, 54));
  docTypeLabel.setText("Tipo Documento:");
  filterPanel.add(docTypeLabel, new AbsoluteConstraints(27, 72, -1, -1));
  optionsPanel.add(filterPanel, "Center");
  totalsScroll.setPreferredSize(new Dimension(225, 402));
  totalsTable.setModel( new DefaultTableModel(new Object[][] {}, new String[] {}));
  totalsScroll.setViewportView(totalsTable);
  optionsPanel.add(totalsScroll, "East");
  mainPanel.add(optionsPanel, "North");
  getContentPane().add(mainPanel, "Center");
  pack();
	}//GEN-END:initComponents

	/** Evento click en botón */
	public void actionPerformed(ActionEvent event)
	{
		// Dispatches by component identity; a source not listed here is ignored.
		if(event.getSource() == loadButton)
			onLoadFile(event);
		else if(event.getSource() == consultButton)
			onConsult(event);
		else if(event.getSource() == exportButton)
			onExport(event);
		else if(event.getSource() == browseButton)
			onChooseFilter(event);
	}

	/** Evento desde CheckBox */
	public void itemStateChanged(ItemEvent event)
	{
		if(event.getSource() == periodCheck)
			onPeriodToggled(event);
	}

	/** Evento click en tabla */
	public void mouseClicked(MouseEvent event)
	{
		if(event.getSource() == folioTable)
			onFolioTableClick(event);
	}

	// -------------------------------- Otras interfaces sin eventos
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
	public void mousePressed(MouseEvent e) { }
	public void mouseReleased(MouseEvent e) { }

        /////////////////////////////////////////////// Selection events

        /** Evento click sobre tabla de caf */
        private void onFolioTableClick(MouseEvent event)
        {
                // Single clicks and clicks with no selected row end here.
                if(event.getClickCount() != 2)
                        return;
                int i = folioTable.getSelectedRow();
                if(i == -1)
                        return;
        }

        /** Exportar a html */
        private void onExport(ActionEvent event)
        {
                try
                {
                    // Any exception is shown as an error dialog; nothing else changes.
                    report.exportar(this,"Informe_RangosFoliosCAF.html");
                }
                catch(Exception ex)
                {
                    UtilI.showError(this,ex); return;
                }
        }

        /** Actualizar consulta */
        private void onConsult(ActionEvent event)
        {
            refreshTable();
        }

        /** Actualizar */
        private void refreshTable()
        {
            // The period filter applies only while the box is checked. clientFilter is kept when
            // unchecked, so checking again restores it.
            reutil.Periodo fecha = null;
            if(periodCheck.isSelected())
                fecha = clientFilter;
            int tipoDoc = -1;
					if(invoiceRadio.isSelected())
            tipoDoc = DocumentTypes.INVOICE;
					else if(exemptRadio.isSelected())
			tipoDoc = DocumentTypes.EXEMPT_INVOICE;
					else if(dispatchRadio.isSelected())
			tipoDoc = DocumentTypes.DISPATCH_GUIDE;
					else if(creditNoteRadio.isSelected())
			tipoDoc = DocumentTypes.CREDIT_NOTE;
					else if(debitNoteRadio.isSelected())
			tipoDoc = DocumentTypes.DEBIT_NOTE;
            try
            {
                // On failure the earlier report and table contents are left as they were.
                report = AppContext.DataAccess.listFolioRanges(AppContext.Session,orderCombo.getSelectedIndex(),fecha,tipoDoc);
            }
            catch(Exception ex)
            {
                UtilI.showError(this,ex); return;
            }
            // Column widths in table order. The six values add up to 100.
            int[] sizes = {28,11,9,9,21,22};
            UtilI.fillTable(folioTable, sizes, report);
            UtilI.scrollToTop(folioScroll);
        }

        /** Evento botón "Cargar Rango de Folios" */
        private void onLoadFile(ActionEvent event)
        {
            File file = UtilI.chooseFile(this, "Seleccione el Rango de Folios (archivo XML)");
            // A null file means the chooser was cancelled.
            if(file == null)
                return;

            // Cargar el archivo XML
            Archivo xml = new Archivo();
            try
            {
                // The file is read, then its content is replaced with the ZIP.convert result. Only
                // the converted content is saved. A failure in either step returns before anything
                // is saved or deleted.
                xml.cargar(file);
                xml.setDatos(ZIP.getComprimido(xml.datos));
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex); return;
            }

            // Ya que se cargó correctamente el XML entonces grabarlo en BD
            FolioRange2 rf = null;
            try
            {
                // Any save failure returns here, so the file is kept and can be loaded again.
                rf = AppContext.DataAccess.saveFolioRange(AppContext.Session, xml.datos);
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex); return;
            }
            // The message uses the range returned by the save, not values read from the file.
            UtilI.showMessage(this, "Listo, cargados los sgtes folios:\n\n" + DocumentTypes.nameOf(rf.docType).toUpperCase() + "\n\nDesde N° " + Util.formatNumber(rf.fromFolio) + " hasta el " + Util.formatNumber(rf.toFolio) + ".");
            // Requery so the new range shows in the list.
            refreshTable();

            // Si corresponde entonces borrar el archivo una vez que se cargó en BD
            if(deleteAfterLoadCheck.isSelected()) {
            	if(file.delete() == false) {
            		// If the file cannot be deleted now, deleteOnExit retries when the JVM exits.
            		file.deleteOnExit();
            	}
            }
        }

         /////////////////////////////////////////////// Hechos con PeriodDialog

        /** Escoger período de autorización */
        private void onChooseFilter(ActionEvent event)
        {
                // The current period is passed in. A null result means cancelled, and the previous
                // filter is kept.
                VObtPeriodo dialog = new VObtPeriodo(this, true, clientFilter);
                if(dialog.get() == null)
                        return;
                // Must be assigned before checking the box below. Otherwise onPeriodToggled would
                // still see a null period and uncheck it.
                clientFilter = dialog.get();
                clientFilterField.setText("" + clientFilter);
                periodCheck.setSelected(true);
        }

        /** Evento CheckBox Por Periodo */
        private void onPeriodToggled(ItemEvent event)
        {
                // Blocks checking the box before a period exists. The setSelected(false) call
                // fires another item event, which passes because the box is then unchecked.
                if(periodCheck.isSelected() && clientFilter == null)
                        periodCheck.setSelected(false);
        }
}

/*
 * Swing dialog that queries, for one year, the quantities sold per month per client, and shows the
 * result rows plus a totals table. Two optional filters narrow the query: a category or
 * subcategory, and a product. The picker dialogs (CategoryTreeDialog, ProductSearchDialog) store
 * the chosen entity in a field and then tick its checkbox. The checkbox listeners untick a box
 * whose entity is still missing, so a ticked box has a value for refreshTable to read.
 * refreshTable checks the year, builds the filter ids, stores the report from
 * AppContext.ReportService and fills both tables. Export and double-click both read that stored
 * report.
 */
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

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
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.Fecha;
import reutil.Validador;
import reutil.UtilI;

/**
 Consulta histórica de cantidades vendidas por mes, por cliente/empresa o categoria de producto.
 */
public class SalesByMonthClientDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {
 	
	/** Producto seleccionado */
	private facturacion.ent.Product2 product;
	
	/** Copia de la categoria seleccionada. Esta o la subcategoria esta en null. */
	private facturacion.ent.Category client;
	
	/** Subcategoria seleccionada. Esta o la categoria esta en null. */
	private facturacion.ent.Subcategory company;
	
	/** Reporte que se genera */
	private reutil.Informe report;
	
	/////////////////////////////////////////////// Swing generated code
	private JButton nextYearButton;
	private JButton prevYearButton;
	private JButton clientBrowseButton;
	private JButton consultButton;
	private JButton exportButton;
	private JButton productBrowseButton;
	/**
	 * Its index (0 to 2, in item order) is sent as the sort order of the query.
	 */
	private JComboBox orderCombo;
	private JCheckBox categoryCheck;
	private JCheckBox productCheck;
	private JLabel orderLabel;
	private JLabel yearLabel;
	private JPanel mainPanel;
	private JPanel optionsPanel;
	private JPanel tablePanel;
	private JPanel filterPanel;
	private JPanel buttonPanel;
	private JScrollPane optionsScroll;
	private JScrollPane tableScroll;
	private JTable quantityTable;
	private JTable totalsTable;
	/**
	 * Pressing Enter here fires an ActionEvent that runs the query through onYearEntered.
	 */
	private JTextField yearField;
	private JTextField clientField;
	private JTextField productField;
	
	/**
	 Actualiza botones, salvo error de implementacion, esto jamas debe afectar la base de datos.

	 Esto actualiza el boton "Exportar", segun si hay reporte generado.
	 */
	private void updateButtons()
	{
		int row = quantityTable.getSelectedRow();
		// Export is enabled only after refreshTable has stored a report.
		exportButton.setEnabled(report != null);
	}
	
	/** Constructor */
	public SalesByMonthClientDialog(final JFrame owner, boolean modal) {
		super(owner, modal);
		buildComponents();
		
		// Actualizar otros datos de la interfaz
		yearField.setText("" + new Fecha().año);
		// No report exists yet, so this leaves Export disabled when the dialog opens.
		updateButtons();
		// Focus is requested before showWindow so that the year field is ready for typing.
		yearField.requestFocus();
		
		UtilI.showWindow(this);
	}
	
	/** Inicializa los componentes visuales de esta interfaz */
    private void buildComponents() {//GEN-BEGIN:initComponents
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        optionsScroll = new JScrollPane();
        totalsTable = new JTable();
        filterPanel = new JPanel();
        clientBrowseButton = new JButton();
        clientField = new JTextField();
        yearField = new JTextField();
        orderCombo = new JComboBox();
        categoryCheck = new JCheckBox();
        orderLabel = new JLabel();
        yearLabel = new JLabel();
        buttonPanel = new JPanel();
        consultButton = new JButton();
        exportButton = new JButton();
        prevYearButton = new JButton();
        nextYearButton = new JButton();
        productCheck = new JCheckBox();
        productField = new JTextField();
        productBrowseButton = new JButton();
        tablePanel = new JPanel();
        tableScroll = new JScrollPane();
        quantityTable = new JTable();

        // Closing the window disposes of the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cantidades Vendidas por Mes por Cliente");
        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        // Caps the height of the options area at 220 pixels, while allowing any width.
        optionsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 220));
        optionsPanel.setMinimumSize(new Dimension(475, 220));
        optionsPanel.setPreferredSize(new Dimension(475, 195));
        optionsPanel.setLayout(new BorderLayout());

        optionsScroll.setPreferredSize(new Dimension(225, 402));
        // Starts empty; the columns come from report.getInfTotales in refreshTable.
        totalsTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        optionsScroll.setViewportView(totalsTable);

        optionsPanel.add(optionsScroll, BorderLayout.EAST);

        filterPanel.setLayout(new AbsoluteLayout());

        clientBrowseButton.setText("...");
        clientBrowseButton.addActionListener(this);

        filterPanel.add(clientBrowseButton, new AbsoluteConstraints(387, 63, -1, -1));

        clientField.setEditable(false);
        filterPanel.add(clientField, new AbsoluteConstraints(135, 63, 252, -1));

        // 4 is SwingConstants.RIGHT, so the year is right-aligned.
        yearField.setHorizontalAlignment(4);
        yearField.addActionListener(this);

        filterPanel.add(yearField, new AbsoluteConstraints(135, 36, 54, -1));

        // Item order gives indices 0, 1 and 2 for the sort order passed to the report service.
        orderCombo.setModel(new DefaultComboBoxModel(new String[] { "Cantidad Total", "Cliente (nombre)", "Cliente (RUT)" }));
        filterPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 171, -1));

        categoryCheck.setText("Categoría");
        categoryCheck.addItemListener(this);

        filterPanel.add(categoryCheck, new AbsoluteConstraints(9, 63, -1, -1));

        orderLabel.setText("Ordenamiento");
        filterPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

        yearLabel.setText("Año");
        filterPanel.add(yearLabel, new AbsoluteConstraints(36, 36, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        consultButton.setText("Consultar");
        consultButton.addActionListener(this);

        buttonPanel.add(consultButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        buttonPanel.add(exportButton);

        filterPanel.add(buttonPanel, new AbsoluteConstraints(0, 135, 387, 27));

        prevYearButton.setText("<");
        prevYearButton.addActionListener(this);

        filterPanel.add(prevYearButton, new AbsoluteConstraints(189, 36, -1, -1));

        nextYearButton.setText(">");
        nextYearButton.addActionListener(this);

        filterPanel.add(nextYearButton, new AbsoluteConstraints(234, 36, -1, -1));

        productCheck.setText("Producto");
        productCheck.addItemListener(this);

        filterPanel.add(productCheck, new AbsoluteConstraints(9, 90, -1, -1));

        productField.setEditable(false);
        filterPanel.add(productField, new AbsoluteConstraints(135, 90, 252, -1));

        productBrowseButton.setText("...");
        productBrowseButton.addActionListener(this);

        filterPanel.add(productBrowseButton, new AbsoluteConstraints(387, 90, -1, -1));

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        tablePanel.setBorder(BorderFactory.createTitledBorder(null, "Cantidades X Mes", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        tablePanel.setLayout(new BorderLayout());

        quantityTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Key and mouse events on the table both come back to this dialog.
        quantityTable.addKeyListener(this);
        quantityTable.addMouseListener(this);

        tableScroll.setViewportView(quantityTable);

        tablePanel.add(tableScroll, BorderLayout.CENTER);

        mainPanel.add(tablePanel, BorderLayout.CENTER);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

	/** Evento click en botón */
	public void actionPerformed(ActionEvent event) {
		// Dispatches by comparing the event source with each control; yearField is included
		// because Enter in it fires an ActionEvent.
		if (event.getSource() == clientBrowseButton)
			onChooseClient(event);
		else if (event.getSource() == yearField)
			onYearEntered(event);
		else if (event.getSource() == consultButton)
			onConsult(event);
		else if (event.getSource() == exportButton)
			onExport(event);
		else if (event.getSource() == prevYearButton)
			onPrevYear(event);
		else if (event.getSource() == nextYearButton)
			onNextYear(event);
		else if (event.getSource() == productBrowseButton)
			onChooseProduct(event);
	}
	
	/** Evento desde CheckBox */
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == categoryCheck)
			onCategoryToggled(event);
		else if (event.getSource() == productCheck)
			onProductToggled(event);
	}
	
	/** Evento de teclado */
	public void keyPressed(KeyEvent e) {
	}
	
	/** Evento de teclado */
	public void keyReleased(KeyEvent event) {
		if (event.getSource() == quantityTable)
			onTableKeyReleased(event);
	}
	
	/** Evento de teclado */
	public void keyTyped(KeyEvent e) {
	}
	
	/** Evento click en tabla */
	public void mouseClicked(MouseEvent event) {
		if (event.getSource() == quantityTable)
			onTableDoubleClick(event);
	}
	
	// -------------------------------- Otras interfaces sin eventos
	public void mouseEntered(MouseEvent e) {
	}
	
	public void mouseExited(MouseEvent e) {
	}
	
	public void mousePressed(MouseEvent e) {
	}
	
	public void mouseReleased(MouseEvent e) {
	}
	
	/////////////////////////////////////////////// Selection events
	/** Evento doble-click sobre tabla */
	private void onTableDoubleClick(MouseEvent event) {
		// Only double clicks go on, and only when a row is selected.
		if (event.getClickCount() != 2)
			return;
		int i = quantityTable.getSelectedRow();
		if (i == -1)
			return;
		
		// Abrir ventana del cliente
		int id = report.getExtraInt(i, "idCliente");
		// Reads the client id stored with that report row, using the selected row index directly,
		// and opens a non-modal ClientDialog for it.
		new ClientDialog(this, false, id, false);
	}
	
	/** Evento al soltar una tecla sobre la tabla */
	private void onTableKeyReleased(KeyEvent event) {
		// Arrow keys can change the selection without a click, so the buttons are refreshed on
		// every key release.
		updateButtons();
	}
	
	/** Exportar a html */
	private void onExport(ActionEvent event) {
		try   {
			// Writes the stored report to HTML, suggesting this file name; a failure is shown in
			// an error dialog.
			report.exportar(this, "Informe_CantVendidaPorMesPorCliente.html");
		}   catch(Exception ex)   {
			UtilI.showError(this, ex);
			return;
		}
	}
	
	/** Evento CheckBox Por Categoria */
	private void onCategoryToggled(ItemEvent event) {
		// Unticks the box while neither a category nor a subcategory has been picked.
		if (client == null && company == null)
			categoryCheck.setSelected(false);
	}
	
	/** Actualizar consulta */
	private void onConsult(ActionEvent event) {
		refreshTable();
	}
	
	/** Actualizar */
	private void refreshTable() {
		// Commits pending edits first, so the year text read below is current.
		UtilI.commitEdits(this);
		
		// Validar correctez del año
		if (Validador.esInt(yearField.getText(), 1) == false) {
			// When Validador.esInt rejects the text, the query is abandoned with a warning and the
			// previous report stays.
			UtilI.showWarning(this, "Indique un correcto AÑO");
			return;
		}
		int year = Integer.parseInt(yearField.getText());
		// -1 is passed for every filter that is not in use.
		int productId = -1, clientId = -1, subcategoryId = -1;
		// onProductToggled unticks this box while product is null, so product is set whenever the
		// box is ticked.
		if (productCheck.isSelected())
			productId = product.id;
		// onChooseClient leaves exactly one of client and company non-null. A category therefore
		// fills clientId, and a subcategory fills subcategoryId.
		if (categoryCheck.isSelected()) {
			if (client != null)
				clientId = client.id;
			else
				subcategoryId = company.id;
		}
		
		// Actualizar datos desde BD
		try   {
			// The last two arguments are fixed at null and -1 in this dialog.
			report = AppContext.ReportService.quantitiesByMonthByClient(
			AppContext.Session, 
			orderCombo.getSelectedIndex(), 
			year, 
			clientId, 
			subcategoryId, 
			productId,
			null,
			-1);
		}   catch(Exception ex)   {
			UtilI.showError(this, ex);
			return;
		}
		
		// Fifteen column widths; 740 is passed to fillTable as an extra size argument.
		int[] xsizes = {12,23,7,7,7,7,7,7,7,7,7,7,7,7,7};
		UtilI.fillTable(quantityTable, xsizes, report, 740);
		
		// Arreglar tabla de totales
		int[] sizes2 = {60,40};
		// The totals table is filled from the companion report returned by getInfTotales, with two
		// column widths.
		UtilI.fillTable(totalsTable, sizes2, report.getInfTotales());
		
		// Runs after report is assigned, so Export becomes enabled.
		updateButtons();
	}
	
	/** Evento botón "Buscar Categoría" */
	private void onChooseClient(ActionEvent event) {
		CategoryTreeDialog picker = new CategoryTreeDialog(this, true);
		// A null selection means the picker was closed without a choice; the previous filter
		// stays.
		if (picker.getSelected() == null)
			return;
		
		// Consultar si es categoria o subcategoria
		if (picker.isCategoryNode())  {   // TRUE: es categoria
			// Clears the other field, so only one of category and subcategory drives the query.
			client = (facturacion.ent.Category)picker.getSelected();
			company = null;
		}   else   {
			company = (facturacion.ent.Subcategory)picker.getSelected();
			client = null;
		}
		
		// Mostrar en campo de texto y seleccionar casilla
		clientField.setText(picker.getSelectedText());
		// Ticking comes after the fields are set; otherwise onCategoryToggled would untick the box
		// when nothing was picked before.
		categoryCheck.setSelected(true);
	}
	
	
	/////////////////////////////////////////////// Botones de año
	
	/** Año cambió en campo de texto */
	private void onYearEntered(ActionEvent event) {
		refreshTable();
	}
	
	/** Ir al año anterior */
	private void onPrevYear(ActionEvent event) {
		UtilI.commitEdits(this);
		
		// Validar correctez del año
		if (Validador.esInt(yearField.getText(), 1901) == false)
			return;
		
		// Decrementar año actual
		int year = Integer.parseInt(yearField.getText());
		// For example, "2024" becomes "2023"; only the text changes, and the user must run
		// Consultar or press Enter to query again.
		yearField.setText("" + (year - 1));
	}
	
	/** Ir al siguiente año */
	private void onNextYear(ActionEvent event) {
		UtilI.commitEdits(this);
		
		// Validar correctez del año
		if (Validador.esInt(yearField.getText(), 0) == false)
			return;
		
		// Incrementar año actual
		int year = Integer.parseInt(yearField.getText());
		// For example, "2024" becomes "2025"; this does not run the query.
		yearField.setText("" + (year + 1));
	}
	
	////////////////////////////////////////////// Manejo por producto
	
	/** Evento CheckBox Por Producto */
	private void onProductToggled(ItemEvent event) {
		// Prevents enabling the product filter before a product has been chosen.
		if (product == null)
			productCheck.setSelected(false);
	}
	
	/** Desplegar ventana para escoger producto */
	private void onChooseProduct(ActionEvent event) {
		ProductSearchDialog dialog = new ProductSearchDialog(this, true);
		// A null result means no product was picked, and the current product stays.
		if (dialog.getSelectedProduct() == null)
			return;
		
		product = dialog.getSelectedProduct();
		productField.setText("" + product);
		// The product is stored before the box is ticked, so onProductToggled keeps the tick;
		// focus then moves to Consultar.
		productCheck.setSelected(true);
		consultButton.requestFocus();
	}
}

/*
 * Searches the purchase books for a document by number, optionally narrowed to one supplier, and
 * shows the matching rows in the main table and their totals in a side table. The constructor
 * builds the components; given a number other than -1, it runs `search` at once and disposes the
 * dialog without showing it if no report came back. `search` stores the service's report in
 * `resultSet`, and both export and the double-click on a row read that report. The export button
 * is enabled only once a search has produced a report.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Supplier2;
import reutil.Validador;
import reutil.Informe;
import reutil.UtilI;

public class PurchaseDocSearchDialog extends javax.swing.JDialog implements ActionListener, ItemListener, MouseListener {
  /**
   * Supplier picked through the selector dialog; it stays null until one is picked, and
   * `onSupplierToggled` unticks the supplier box while it is null, so `search` can read its id
   * whenever that box is ticked.
   */
  private Supplier2 selectedPurchase = null;
  /**
   * Report from the last successful search, or null before any. Row indexes of `resultsTable` are
   * used directly as row indexes into it, because the table is filled from this same report.
   */
  private Informe resultSet;
  private JButton consultButton;
  private JButton exportButton;
  private JButton supplierButton;
  private JCheckBox numberCheck;
  private JCheckBox supplierCheck;
  private JPanel mainPanel;
  private JPanel resultsPanel;
  private JPanel buttonPanel;
  private JPanel optionsPanel;
  private JPanel filterPanel;
  private JScrollPane supplierScroll;
  private JScrollPane resultsScroll;
  private JTable resultsTable;
  private JTable supplierTable;
  private JTextField numberField;
  private JTextField supplierField;

  public PurchaseDocSearchDialog(JDialog parent, boolean modal, long docNumber) {
    super(parent, modal);

    // A false result means the initial search gave no report (an invalid number or a service
    // error), so the dialog is disposed and `showWindow` is never reached.
    if (!initWithNumber(docNumber)) {
      dispose();

      return;
    }

    updateExportButton();

    numberField.requestFocus();
    UtilI.showWindow(this);
  }

  /**
   * For -1 this only builds the components and returns true. Otherwise the number goes into the
   * field and a search runs; since `numberCheck` starts ticked, that search filters by it. For
   * example, 1234 becomes the text "1234", and the method returns true only if the service
   * returned a report for it.
   */
  private boolean initWithNumber(long docNumber) {
    initComponents();

    if (docNumber == -1) {
      return true;
    }

    numberField.setText("" + docNumber);
    search();

    return resultSet != null;
  }

  /**
   * Called after construction and after each successful search, so export is offered only while a
   * report exists.
   */
  private void updateExportButton() {
    exportButton.setEnabled(resultSet != null);
  }

  private void initComponents() {
    mainPanel = new JPanel();
    optionsPanel = new JPanel();
    buttonPanel = new JPanel();
    filterPanel = new JPanel();
    consultButton = new JButton();
    exportButton = new JButton();
    numberField = new JTextField();
    supplierCheck = new JCheckBox();
    supplierField = new JTextField();
    supplierButton = new JButton();
    numberCheck = new JCheckBox();
    supplierScroll = new JScrollPane();
    supplierTable = new JTable();
    resultsPanel = new JPanel();
    resultsScroll = new JScrollPane();
    resultsTable = new JTable();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Búsqueda de Documento en Libro de Compra");
    mainPanel.setPreferredSize(new Dimension(720, 400));
    mainPanel.setLayout(new BorderLayout());

    optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales",
        TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11),
        new java.awt.Color(0, 0, 255)));
    optionsPanel.setAlignmentX(0.0F);
    optionsPanel.setAlignmentY(0.0F);
    // The width limit is `Integer.MAX_VALUE`, so the panel can stretch sideways while its height
    // is capped at 150.
    optionsPanel.setMaximumSize(new Dimension(2147483647, 150));
    optionsPanel.setMinimumSize(new Dimension(738, 155));
    optionsPanel.setPreferredSize(new Dimension(738, 136));
    optionsPanel.setLayout(new BorderLayout());

    filterPanel.setLayout(new AbsoluteLayout());

    FlowLayout flowLayout1 = new FlowLayout(FlowLayout.LEFT, 5, 0);
    buttonPanel.setLayout(flowLayout1);

    consultButton.setText("Consultar");
    consultButton.addActionListener(this);
    buttonPanel.add(consultButton);

    exportButton.setText("Exportar");
    exportButton.addActionListener(this);
    buttonPanel.add(exportButton);

    // `AbsoluteConstraints` take x, y, width and height; -1 keeps the component's preferred size.
    filterPanel.add(buttonPanel, new AbsoluteConstraints(0, 81, 324, 27));

    // Pressing Enter in the number field fires an action that runs the same search as the
    // Consultar button.
    numberField.addActionListener(this);
    filterPanel.add(numberField, new AbsoluteConstraints(108, 36, 117, -1));

    supplierCheck.setText("Proveedor");
    // The item listener lets `onSupplierToggled` undo a tick when no supplier has been chosen yet.
    supplierCheck.addItemListener(this);
    filterPanel.add(supplierCheck, new AbsoluteConstraints(9, 9, -1, -1));

    // Read-only; it is filled only by `selectSupplier`.
    supplierField.setEditable(false);
    filterPanel.add(supplierField, new AbsoluteConstraints(108, 9, 261, -1));

    supplierButton.setText("...");
    supplierButton.addActionListener(this);
    filterPanel.add(supplierButton, new AbsoluteConstraints(369, 9, -1, -1));

    // Ticked by default and with no listener, so a search requires a valid number unless the user
    // unticks it.
    numberCheck.setSelected(true);
    numberCheck.setText("Número");
    filterPanel.add(numberCheck, new AbsoluteConstraints(9, 36, -1, -1));

    optionsPanel.add(filterPanel, "West");

    supplierScroll.setPreferredSize(new Dimension(230, 402));

    supplierTable.setModel(new DefaultTableModel(new Object[][] {  },
        new String[0]));
    supplierScroll.setViewportView(supplierTable);

    optionsPanel.add(supplierScroll, "East");

    mainPanel.add(optionsPanel, "North");

    resultsPanel.setBorder(BorderFactory.createTitledBorder(null, "en Libros de Compra:",
        TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11),
        new java.awt.Color(0, 0, 255)));
    resultsPanel.setAlignmentX(0.0F);
    resultsPanel.setAlignmentY(0.0F);
    resultsPanel.setLayout(new BorderLayout());

    resultsTable.setModel(new DefaultTableModel(new Object[][] {  },
        new String[0]));
    // Registered so a double-click on a result row opens that document.
    resultsTable.addMouseListener(this);
    resultsScroll.setViewportView(resultsTable);

    resultsPanel.add(resultsScroll, "Center");

    mainPanel.add(resultsPanel, "Center");

    getContentPane().add(mainPanel, "Center");

    pack();
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == consultButton) {
      onConsult(event);
    } else if (event.getSource() == exportButton) {
      exportReport(event);
    } else if (event.getSource() == numberField) {
      onNumberEntered(event);
    } else if (event.getSource() == supplierButton) {
      selectSupplier(event);
    }
  }

  public void itemStateChanged(ItemEvent event) {
    if (event.getSource() == supplierCheck) {
      onSupplierToggled(event);
    }
  }

  /**
   * Only clicks matter here; the other mouse callbacks are empty.
   */
  public void mouseClicked(MouseEvent event) {
    if (event.getSource() == resultsTable) {
      openSelectedRow(event);
    }
  }

  public void mouseEntered(MouseEvent event) {
  }

  public void mouseExited(MouseEvent event) {
  }

  public void mousePressed(MouseEvent event) {
  }

  public void mouseReleased(MouseEvent event) {
  }

  /**
   * Acts only on a double-click with a selected row. If the row carries an extra "idDoc" greater
   * than zero, the document is opened by that id; otherwise it is opened from the number in column
   * 2, the extra "tipo" and the value that `findSupplierId` returns for column 4.
   */
  private void openSelectedRow(MouseEvent event) {
    if (event.getClickCount() != 2) {
      return;
    }

    int selectedRow = resultsTable.getSelectedRow();

    if (selectedRow == -1) {
      return;
    }

    // Stays -1 when the lookup throws, which sends the row down the by-number path.
    int documentId = -1;

    try {
      documentId = resultSet.getExtraInt(selectedRow, "idDoc");
    } catch (Exception exception) {
      // no document id: open by number and type below
    }

    if (documentId > 0) {
      InvoiceHelper.openDetailById(this, false, documentId);
    } else {
      // Column 4 is turned into text before the catalog lookup; if the lookup fails, an error is
      // shown and nothing opens.
      long docNumber = resultSet.getLong(selectedRow, 2);
      int intValue = resultSet.getExtraInt(selectedRow, "tipo");
      String docTypeText = "" + resultSet.getInt(selectedRow, 4);
      int docType;

      try {
        docType = AppContext.CatalogService
                            .findSupplierId(AppContext.Session, docTypeText);
      } catch (Exception exception) {
        UtilI.showError(this, exception);

        return;
      }

      InvoiceHelper.openSecondaryDialogWithIndex(this, false, docNumber,
        intValue, docType);
    }
  }

  /**
   * The export button is only enabled once `resultSet` holds a report; any failure writing the
   * file is shown to the user.
   */
  private void exportReport(ActionEvent event) {
    try {
      resultSet.exportar(this, "Informe_BusquedaEnLibrosC.html");
    } catch (Exception exception) {
      UtilI.showError(this, exception);
    }
  }

  private void onConsult(ActionEvent event) {
    search();
  }

  private void onNumberEntered(ActionEvent event) {
    search();
  }

  private void onSupplierToggled(ItemEvent event) {
    if (selectedPurchase == null) {
      supplierCheck.setSelected(false);
    }
  }

  /**
   * A null selection leaves the previous supplier in place. `selectedPurchase` is set before the
   * box is ticked, so the item listener sees a supplier and keeps the tick.
   */
  private void selectSupplier(ActionEvent event) {
    SupplierSelectDialog supplierDialog = new SupplierSelectDialog(this, true);

    if (supplierDialog.getSelected() == null) {
      return;
    }

    selectedPurchase = (Supplier2) supplierDialog.getSelected();
    supplierField.setText(selectedPurchase.name);
    supplierCheck.setSelected(true);
  }

  /**
   * -1 and null mean "no filter". An invalid number or a service error returns early, leaving the
   * previous report and tables untouched. For example, with the supplier box unticked and number
   * "57", the call is `searchPurchaseBooks(session, 0, -1, null, 57)`.
   */
  private void search() {
    UtilI.commitEdits(this);

    int supplierId = -1;

    if (supplierCheck.isSelected()) {
      supplierId = selectedPurchase.id;
    }

    long number = -1;

    if (numberCheck.isSelected()) {
      // Rejected text shows a message and puts focus back on the field, without querying the
      // service.
      if (!Validador.esLong(numberField.getText(), 1L)) {
        UtilI.showMessage(this, "Indique correcto número");
        numberField.requestFocus();

        return;
      }

      number = UtilI.getLong(numberField);
    }

    try {
      resultSet = AppContext.ReportService.searchPurchaseBooks(AppContext.Session, 0,
          supplierId, null, number);
    } catch (Exception exception) {
      UtilI.showError(this, exception);

      return;
    }

    // One width per result column, seven in all.
    int[] columnWidths = new int[] { 8, 11, 10, 32, 11, 10, 18 };

    UtilI.fillTable(resultsTable, columnWidths, resultSet);
    // scroll to the last row
    resultsScroll.getViewport()
                 .setViewPosition(new java.awt.Point(0, 1000000));

    int[] totalsColumnWidths = new int[] { 60, 40 };

    // The side table shows the same report's totals, in two columns.
    UtilI.fillTable(supplierTable, totalsColumnWidths, resultSet.getInfTotales());
    updateExportButton();
  }
}

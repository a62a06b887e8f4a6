/*
 * Maintains the list of other companies (OtraEmpresa records) registered for stock access through
 * AppContext.CatalogService, shown by rut and nombre. The constructor builds the widgets and
 * attaches a StockSelectionListener so that Quitar follows the table selection. It then loads the
 * companies and renders them. Adding picks a company with CompanySelectDialog2, registers its id
 * and re-reads the whole list. Removing unregisters the id behind the selected row and drops that
 * element from entries before rebuilding, relying on row i matching element i of entries.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import reutil.OtraEmpresa;
import reutil.Informe;
import reutil.UtilI;

public class StockFromCompaniesDialog extends JDialog implements ActionListener {

  /**
   * OtraEmpresa records from getStockCompanies; null until the first load succeeds.
   */
  private Vector entries;
  
  private JPanel panel;
  private JScrollPane scrollPane;
  private JTable table;
  private JLabel label;
  private JPanel buttonPanel;
  private JButton addButton;
  private JButton removeButton;
  
  private String[] columnNames = { "RUT", "Nombre" };
  
  public StockFromCompaniesDialog(JFrame frame, boolean modal) {
    super(frame, modal);
    initComponents();
    
    table.getSelectionModel().addListSelectionListener(new StockSelectionListener(this));
    
    loadStocks();
    updateButtons();
    
    UtilI.showWindow(this);
  }
  
  /**
   * Called by StockSelectionListener and after each change; Quitar needs a selected row, so
   * removeStock is reached through the button only with a real row index.
   */
  final void updateButtons() {
    removeButton.setEnabled( table.getSelectedRow()!=-1 );
  }
  
  private void loadStocks() {
    // On failure, entries and the table stay as they were.
    try {
      entries = AppContext.CatalogService.getStockCompanies(AppContext.Session);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    
    refreshTable();
  }
  
  private void refreshTable() {
    Informe rd = new Informe(columnNames);
    
    for (int i=0; i<entries.size(); i++) {
      OtraEmpresa entry = (OtraEmpresa) entries.get(i);
            
      // Each row is rut then nombre, in the order of entries, with no per-row lookups.
      rd.agregarComoFila(new Object[] { entry.rut, entry.nombre });
    }
    
    // Relative column widths: 30 for rut and 70 for nombre.
    int[] percentages = new int[] { 30, 70 };
    
    UtilI.fillTable(table, percentages, rd);
  }
  
  private void initComponents() {
    panel = new JPanel();
    label = new JLabel();
    scrollPane = new JScrollPane();
    table = new JTable();
    buttonPanel = new JPanel();
    addButton = new JButton();
    removeButton = new JButton();
    
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Stock visto desde otras Empresas");
    getContentPane().setLayout(new AbsoluteLayout());
    
    panel.setLayout(new AbsoluteLayout());
    
    label.setText("Stock es accesible desde las sgtes Empresas:");
    panel.add(label, new AbsoluteConstraints(18, 27, -1, -1));
    
    table.setModel(new DefaultTableModel(new Object [][] { }, new String [] { "Desde", "Factor" }));
    scrollPane.setViewportView(table);
    
    panel.add(scrollPane, new AbsoluteConstraints(18, 45, 414, 216));
    
    buttonPanel.setLayout(new FlowLayout(2));
    
    addButton.setText("Agregar");
    addButton.addActionListener(this);
    
    buttonPanel.add(addButton);
    
    removeButton.setText("Quitar");
    removeButton.addActionListener(this);
    
    buttonPanel.add(removeButton);
    
    panel.add(buttonPanel, new AbsoluteConstraints(18, 261, 423, 30));
    
    getContentPane().add(panel, new AbsoluteConstraints(0, 0, 450, 306));
    
    pack();
  }
  
  public void actionPerformed(java.awt.event.ActionEvent event) {
    if (event.getSource() == addButton) {
      addStock(event);
    } else if (event.getSource() == removeButton) {
      removeStock(event);
    }
  }
  
  private void removeStock(ActionEvent event) {
    int index = table.getSelectedRow();
    
    // The company id is read from entries at the selected row index.
    int id = ((OtraEmpresa) entries.get(index)).id;
    
    try {
      AppContext.CatalogService.removeStockCompany(AppContext.Session, id);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    
    // The local list is pruned instead of re-fetched; a failed remove returns above and keeps the
    // row.
    entries.remove(table.getSelectedRow());
    refreshTable();
    updateButtons();
  }
  
  private void addStock(ActionEvent event) {
    CompanySelectDialog2 sel = new CompanySelectDialog2(this, true);
    // No company chosen means nothing is stored.
    if (sel.getSelectedCompany()==null)
      return;
    
    OtraEmpresa stockAccess = (OtraEmpresa) sel.getSelectedCompany();
    
    try {
      AppContext.CatalogService.addStockCompany(AppContext.Session, stockAccess.id);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    
    // Re-reads the full list so the new company appears as stored.
    loadStocks();
    refreshTable();
    updateButtons();
    
  }

}

/*
 * Maintains links that pair another company with one of the price lists, shown as a table of
 * company name and price list name. The constructor builds the widgets and attaches a
 * PriceListSelectionListener that calls updateButtons. It then loads the links through
 * AppContext.DataAccess and renders them. Adding chains a company picker and a price list dialog
 * before storing a CompanyPriceListLink and re-reading the list. Removing deletes the selected
 * link in the store and drops it from entries, relying on table row i being built from element i
 * of entries.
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
import facturacion.ent.CompanyPriceListLink;
import facturacion.ent.PriceList;
import reutil.OtraEmpresa;
import reutil.Informe;
import reutil.UtilI;

public class PriceListsFromCompaniesDialog extends JDialog implements ActionListener {
  
  /**
   * CompanyPriceListLink records from getCompanyPriceListLinks; null until the first load
   * succeeds.
   */
  private Vector entries;
  
  private JPanel panel;
  private JScrollPane scrollPane;
  private JTable table;
  private JLabel label;
  private JPanel buttonPanel;
  private JButton addButton;
  private JButton removeButton;
  
  private String[] columnNames = { "Empresa", "Lista de Precios" };
  
  public PriceListsFromCompaniesDialog(JFrame frame, boolean modal) {
    super(frame, modal);
    initComponents();
    
    table.getSelectionModel().addListSelectionListener(new PriceListSelectionListener(this));
    
    loadEntries();
    updateButtons();
    
    UtilI.showWindow(this);
  }
  
  /**
   * Package-private so the selection listener can call it; Quitar is enabled only while a row is
   * selected, so removeEntry is reached through the button only with a real row index.
   */
  final void updateButtons() {
    removeButton.setEnabled( table.getSelectedRow()!=-1 );
  }
  
  private void loadEntries() {
    // A failed fetch leaves entries and the table as they were.
    try {
      entries = AppContext.DataAccess.getCompanyPriceListLinks(AppContext.Session);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    
    refreshTable();
  }
  
  /**
   * Rebuilds every row from entries. Each row makes two lookups, so 10 links cost 20 calls. If a
   * lookup fails, the table shows the entries before it, so each row still matches its entry.
   */
  private void refreshTable() {
    Informe rd = new Informe(columnNames);
    
    for (int i=0; i<entries.size(); i++) {
      CompanyPriceListLink entry = (CompanyPriceListLink) entries.get(i);

      Vector values = new Vector();
            
      String companyName = null;
      String priceListName = null;
      
      try {
        companyName = AppContext.CatalogService.getCompanyName(AppContext.Session, entry.companyId);
        priceListName = AppContext.DataAccess.getPriceListName(AppContext.Session, entry.priceListId);
      } catch (Exception e) {
        UtilI.showError(this, e);
        break;
      }
      
      values.add(companyName);
      values.add(priceListName);

      rd.agregarFila(values);
    }
    
    // Relative column widths, 50 and 50, one for each header in columnNames.
    int[] percentages = new int[] { 50, 50 };
    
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
    setTitle("Listas de Precios vistas desde otras Empresas");
    getContentPane().setLayout(new AbsoluteLayout());
    
    panel.setLayout(new AbsoluteLayout());
    
    label.setText("Listas de Precios accesibles desde otra Empresa");
    panel.add(label, new AbsoluteConstraints(18, 27, -1, -1));
    
    table.setModel(new DefaultTableModel(new Object [][] { }, new String [] { "Desde", "Factor" }));
    scrollPane.setViewportView(table);
    
    panel.add(scrollPane, new AbsoluteConstraints(18, 45, 414, 216));
    
    // FlowLayout(2) is FlowLayout.RIGHT, so the buttons line up at the right edge of the panel.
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
    if (event.getSource() == removeButton) {
      removeEntry(event);
    } else if (event.getSource() == addButton) {
      addEntry(event);
    }
  }
  
  private void removeEntry(ActionEvent event) {
    int index = table.getSelectedRow();
    
    // Both ids come from entries at the selected row, which works because rows and entries share
    // indexes.
    int companyId = ((CompanyPriceListLink) entries.get(index)).companyId;
    int priceListId = ((CompanyPriceListLink) entries.get(index)).priceListId;
    
    try {
      // The link is identified by its pair of company id and price list id.
      AppContext.DataAccess.deleteCompanyPriceListLink(AppContext.Session, companyId, priceListId);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    
    // The local list is pruned rather than re-fetched, and the table is rebuilt from it; a failed
    // delete returns above and keeps the row.
    entries.remove(table.getSelectedRow());
    refreshTable();
    updateButtons();
  }
  
  private void addEntry(ActionEvent event) {
    CompanySelectDialog2 sel = new CompanySelectDialog2(this, true);
    // Closing the company picker without a choice ends the add with nothing stored.
    if (sel.getSelectedCompany()==null)
      return;
    
    OtraEmpresa priceListAccess = (OtraEmpresa) sel.getSelectedCompany();
    
    // The price list is chosen in PriceListDialog; a null result likewise cancels the add.
    PriceListDialog dlg = new PriceListDialog(this, true, -1, false);
    if (dlg.getResult()==null)
      return;
    
    PriceList priceList = (PriceList) dlg.getResult();
    
    CompanyPriceListLink cpl = new CompanyPriceListLink();
    // The new link pairs the picked company's id with the chosen price list's id.
    cpl.companyId = priceListAccess.id;
    cpl.priceListId = priceList.id;
    
    try {
      AppContext.DataAccess.addCompanyPriceListLink(AppContext.Session, cpl);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    
    // Re-reads every link from the store, so the table shows the new link as stored.
    loadEntries();
    refreshTable();
    updateButtons();
    
  }
  
}

/*
 * Builds a dialog that queries dispatch-note line details through
 * AppContext.ReportService.guideDetails and shows the returned Informe in a detail table and a
 * totals table. Each filter value is picked in a chooser dialog and kept in a field, and its
 * checkbox can stay ticked only while that field is set. runSearch turns the ticked filters into
 * call arguments, using -1 or null for unused ones. The dialog listens to its own buttons,
 * checkboxes and detail table and routes each event by its source. Export and the double-click
 * drill-down both read the last Informe stored in reportData.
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Report dialog listing the dispatch-note line items (guides) with optional
 * filters by sort order, client, period, category, item, code description and
 * price view, producing a short/long detail listing plus a totals table.
 */
public class GuidesDetailReportDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Last client picked in the chooser; its id is sent only while chkClient is ticked.
     */
    private Client selectedClient;
    private Periodo selectedPeriod;
    /**
     * selectCategory keeps at most one of selectedArticle and selectedFamily non-null, which tells
     * runSearch whether to send a category id or a subcategory id.
     */
    private Category selectedArticle;
    private Subcategory selectedFamily;
    private Product2 selectedItem;
    /**
     * Result of the last successful search; while it is null, Export stays disabled. Export and
     * the double-click drill-down read from it.
     */
    private Informe reportData;

    public GuidesDetailReportDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Ticking the code box before updateButtonStates makes the code field start out editable.
        // Export starts disabled because no report exists yet.
        this.chkCode.setSelected(true);
        this.updateButtonStates();
        UtilI.showWindow(this);
    }

    /**
     * Called after each search and each code-checkbox change, so Export follows the presence of a
     * report and txtCode is editable only while the code filter is on.
     */
    private void updateButtonStates() {
        btnExport.setEnabled(reportData != null);
        txtCode.setEditable(chkCode.isSelected());
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        priceGroup = new ButtonGroup();
        formatGroup = new ButtonGroup();
        mainPanel = new JPanel();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();
        optionsPanel = new JPanel();
        filterPanel = new JPanel();
        btnClient = new JButton();
        txtClient = new JTextField();
        btnPeriod = new JButton();
        txtPeriod = new JTextField();
        chkPeriod = new JCheckBox();
        chkClient = new JCheckBox();
        btnItem = new JButton();
        txtItem = new JTextField();
        chkItem = new JCheckBox();
        sortCombo = new JComboBox<>();
        lblSort = new JLabel();
        lblPrice = new JLabel();
        rbAsIs = new JRadioButton();
        rbWithoutTax = new JRadioButton();
        rbWithTax = new JRadioButton();
        chkCategory = new JCheckBox();
        txtCategory = new JTextField();
        btnCategory = new JButton();
        buttonPanel = new JPanel();
        btnSearch = new JButton();
        btnExport = new JButton();
        txtCode = new JTextField();
        chkCode = new JCheckBox();
        formatPanel = new JPanel();
        lblFormat = new JLabel();
        rbShort = new JRadioButton();
        rbLong = new JRadioButton();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Detalles de Guías emitidas");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de Guías", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        detailPanel.setLayout(new BorderLayout());

        // The table starts with no rows or columns; runSearch hands it to UtilI.fillTable after
        // each search.
        detailTable.setModel(new DefaultTableModel(new Object [][] {

            }, new String [] {

            }));
        // The dialog receives the table's mouse events, but it acts only on double clicks.
        detailTable.addMouseListener(this);
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, BorderLayout.CENTER);

        mainPanel.add(detailPanel, BorderLayout.CENTER);

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(673, 269));
        optionsPanel.setLayout(new BorderLayout());

        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnClient.setText("...");
        btnClient.addActionListener(this);
        filterPanel.add(btnClient, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        // The filter text fields are read-only; their text changes only through the '...'
        // choosers, which also set the backing selection field.
        txtClient.setEditable(false);
        filterPanel.add(txtClient, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 288, -1));

        btnPeriod.setText("...");
        btnPeriod.addActionListener(this);
        filterPanel.add(btnPeriod, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        txtPeriod.setEditable(false);
        filterPanel.add(txtPeriod, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        chkPeriod.setText("Período");
        chkPeriod.addItemListener(this);
        filterPanel.add(chkPeriod, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        chkClient.setText("Cliente");
        chkClient.addItemListener(this);
        filterPanel.add(chkClient, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        btnItem.setText("...");
        btnItem.addActionListener(this);
        filterPanel.add(btnItem, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 117, -1, -1));

        txtItem.setEditable(false);
        filterPanel.add(txtItem, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 288, -1));

        chkItem.setText("Ítem");
        chkItem.addItemListener(this);
        filterPanel.add(chkItem, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        // The item order matters: runSearch sends the selected index (0 for Fecha->Guía through 3
        // for Cliente->Guía) as the sort argument.
        sortCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Fecha->Guía", "Fecha->Ítem", "Ítem->Guía", "Cliente->Guía" }));
        filterPanel.add(sortCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 216, -1));

        lblSort.setText("Ordenamiento");
        filterPanel.add(lblSort, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        lblPrice.setText("Vista de Precios");
        filterPanel.add(lblPrice, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 171, -1, -1));

        // The price and format groups are exclusive. As-is and short are preselected, which
        // runSearch maps to DocumentTypes.priceViewAsIs and the short column layout.
        priceGroup.add(rbAsIs);
        rbAsIs.setSelected(true);
        rbAsIs.setText("tal cual son");
        filterPanel.add(rbAsIs, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, -1, -1));

        priceGroup.add(rbWithoutTax);
        rbWithoutTax.setText("sin iva");
        filterPanel.add(rbWithoutTax, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 171, -1, -1));

        priceGroup.add(rbWithTax);
        rbWithTax.setText("con iva");
        filterPanel.add(rbWithTax, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 171, -1, -1));

        chkCategory.setText("Categoría");
        chkCategory.addItemListener(this);
        filterPanel.add(chkCategory, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        txtCategory.setEditable(false);
        filterPanel.add(txtCategory, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 288, -1));

        btnCategory.setText("...");
        btnCategory.addActionListener(this);
        filterPanel.add(btnCategory, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 90, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        btnSearch.setText("Consultar");
        btnSearch.addActionListener(this);
        buttonPanel.add(btnSearch);

        btnExport.setText("Exportar");
        btnExport.addActionListener(this);
        buttonPanel.add(btnExport);

        filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 207, 207, 27));

        // Pressing Enter in this field fires an action event, which runs the search directly.
        txtCode.addActionListener(this);
        filterPanel.add(txtCode, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 171, -1));

        chkCode.setText("Código / desc.");
        chkCode.addItemListener(this);
        filterPanel.add(chkCode, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        formatPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 1));

        lblFormat.setText("formato:  ");
        formatPanel.add(lblFormat);

        formatGroup.add(rbShort);
        rbShort.setSelected(true);
        rbShort.setText("corto");
        formatPanel.add(rbShort);

        formatGroup.add(rbLong);
        rbLong.setText("largo");
        formatPanel.add(rbLong);

        filterPanel.add(formatPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 207, 225, 27));

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        totalsScroll.setPreferredSize(new java.awt.Dimension(225, 402));

        totalsTable.setModel(new DefaultTableModel(new Object [][] {

            }, new String [] {

            }));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, BorderLayout.EAST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents
  /**
   * Action events are routed by comparing the source by identity; the Consultar button and Enter
   * in txtCode both end in runSearch.
   */
  @Override
  public void actionPerformed(ActionEvent evt){
        if(evt.getSource() ==btnClient ) selectClient(evt);
      else if(evt.getSource() ==btnPeriod ) selectPeriod(evt);
      else if(evt.getSource() ==btnItem ) selectItem(evt);
      else if(evt.getSource() ==btnCategory ) selectCategory(evt);
      else if(evt.getSource() ==btnSearch ) onSearch(evt);
      else if(evt.getSource() ==btnExport ) exportReport(evt);
      else if(evt.getSource() ==txtCode ) onCodeEntered(evt);
  }
  /**
   * The checkbox handlers only guard ticking. Unticking is always allowed, while a tick with no
   * stored selection is undone.
   */
  @Override
  public void itemStateChanged(ItemEvent evt){
        if(evt.getSource() ==chkPeriod ) onPeriodToggled(evt);
      else if(evt.getSource() ==chkClient ) onClientToggled(evt);
      else if(evt.getSource() ==chkItem ) onItemToggled(evt);
      else if(evt.getSource() ==chkCategory ) onCategoryToggled(evt);
      else if(evt.getSource() ==chkCode ) onCodeToggled(evt);
  }
  @Override
  public void mouseClicked(MouseEvent evt){
        if(evt.getSource() ==detailTable ) onDetailTableClicked(evt);
  }
  /**
   * These empty methods are required by MouseListener; only clicks are handled.
   */
  @Override
  public void mouseEntered(MouseEvent evt){
  }
  @Override
  public void mouseExited(MouseEvent evt){
  }
  @Override
  public void mousePressed(MouseEvent evt){
  }
  @Override
  public void mouseReleased(MouseEvent evt){
  }

  private void selectCategory(ActionEvent evt){
      // The chooser's selection is read right after it is constructed. A null selection returns
      // early and leaves the previous category filter untouched.
      CategoryTreeDialog d = new CategoryTreeDialog(this, true);
      if(d.getSelected() == null) return;
      // Clearing the other field leaves exactly one of category or subcategory set, and runSearch
      // relies on that.
      if(d.isCategoryNode() ){
          selectedArticle = (Category) d.getSelected();
          this.selectedFamily=null;
      }else{
          selectedFamily=(Subcategory) d.getSelected();
          this.selectedArticle = null;
      }
      txtCategory.setText(d.getSelectedText());
      chkCategory.setSelected(true);
      btnSearch.requestFocus();
  }
  private void onCategoryToggled(ItemEvent evt){
      // A manual tick is reverted when no category or subcategory has been chosen, so runSearch
      // never reads the id of a null selectedFamily.
      if(selectedArticle == null && selectedFamily==null) chkCategory.setSelected(false);
  }

  private void selectItem(ActionEvent evt){
      ProductSearchDialog d = new ProductSearchDialog(this, true);
      if(d.getSelectedProduct() == null) return;
      selectedItem = d.getSelectedProduct();
      txtItem.setText("" + selectedItem);
      chkItem.setSelected(true);
      btnSearch.requestFocus();
  }
  private void onItemToggled(ItemEvent evt){
      if(selectedItem == null) chkItem.setSelected(false);
  }

  private void onPeriodToggled(ItemEvent evt){
      if(selectedPeriod == null) chkPeriod.setSelected(false);
  }
  private void onClientToggled(ItemEvent evt){
      if(selectedClient == null) chkClient.setSelected(false);
  }
  private void exportReport(ActionEvent evt){
      try{
        // The fixed file name is passed to Informe.exportar. Any exception is shown through
        // UtilI.showError instead of being propagated.
        this.reportData.exportar(this, "Informe_DetallesDeVentasT.html");
      }catch(Exception ex){
          UtilI.showError(this, ex);
      }
  }

  private void selectPeriod(ActionEvent evt){
      // The current period is passed to the chooser; a null result returns early and keeps the old
      // period.
      VObtPeriodo d = new VObtPeriodo(this, null, selectedPeriod);
      if(d.get() == null) return;
      selectedPeriod = d.get();
      txtPeriod.setText("" + selectedPeriod);
      chkPeriod.setSelected(true);
      btnSearch.requestFocus();
  }
  private void selectClient(ActionEvent evt){
      // A null result returns early. Otherwise the result is cast to Client and its name is shown.
      ClientSelectDialog d = new ClientSelectDialog(this, true, true);
      if(d.getResult() == null) return;
      selectedClient = (Client) d.getResult();
      txtClient.setText(selectedClient.name);
      chkClient.setSelected(true);
      btnSearch.requestFocus();
  }
  private void onDetailTableClicked(MouseEvent evt){
      // A double click opens the dispatch note of the selected row.
      if(evt.getClickCount() != 2) return;
      int row = this.detailTable.getSelectedRow();
      // When no row is selected, the index is -1 and the handler ends.
      if(row == -1) return;
      // Report column 2 holds the dispatch note id, and the extra value 'tipoDoc' holds its
      // document type. Both are read from reportData at the table's selected row index.
      int dnId = reportData.getInt(row, 2), dnType = reportData.getExtraInt(row, "tipoDoc");
      new DetailSelectionPanel(this, false, dnId, dnType);

  }
  private void onSearch(ActionEvent evt){
      runSearch();
  }
private void runSearch(){
        UtilI.commitEdits(this);
        // -1 marks an unused id filter, and null does the same for the period and code. For
        // example, with only client 7 ticked, clientC is 7 and sortC, sortSC and itemC stay -1.
        int sortC = -1, sortSC = -1, clientC = -1, itemC = -1;
        Periodo periodC = null;
        String codeDescC = null;
        // A ticked box implies a stored selection, because the toggle handlers untick any box
        // whose backing field is null.
        if(this.chkCategory.isSelected()){
            if(selectedArticle != null) sortC = selectedArticle.id;
            else sortSC = selectedFamily.id;
        }

        if(chkClient.isSelected()) clientC = selectedClient.id;
        if(this.chkPeriod.isSelected() ) periodC = selectedPeriod;
        if(this.chkItem.isSelected() ) itemC = this.selectedItem.id;
        // An empty code field sends null, so ticking the code box with no text adds no filter.
        if(this.chkCode.isSelected() && txtCode.getText().length() != 0) codeDescC = txtCode.getText();
        // The price view defaults to as-is and changes only when one of the other two radio
        // buttons is selected.
        int priceView = DocumentTypes.priceViewAsIs;
        if(this.rbWithoutTax.isSelected() ) priceView = DocumentTypes.priceViewWithoutTax;
        else if(rbWithTax.isSelected()) priceView = DocumentTypes.priceViewWithTax;
        try{
            // The sort index, the filters, the price view and the short-format flag all go to the
            // service. On failure the error is shown, and the previous reportData and tables stay
            // as they were.
            reportData = AppContext.ReportService.guideDetails(AppContext.Session, sortCombo.getSelectedIndex(), clientC, periodC, sortC, sortSC, itemC, codeDescC, priceView, rbShort.isSelected());
        }catch(Exception ex){
           UtilI.showError(this, ex);
           return;
        }
        if(rbShort.isSelected() ){
            // The short format fills ten columns with these widths. The long format adds three
            // more columns of 15 and also passes 740 to fillTable.
            int[] withCols = {6, 10, 8, 5, 18, 9, 23, 9, 7, 5};
            UtilI.fillTable(detailTable, withCols, reportData);
        }else{
            int[] withCols = {6, 10, 8, 5, 18, 9, 23, 9, 7, 5, 15, 15, 15};
            UtilI.fillTable(detailTable, withCols, reportData, 740);
        }
        // The totals table gets two columns, widths 60 and 40, from the report's totals section.
        int[] withCols = {60, 40};
        UtilI.fillTable(totalsTable, withCols, reportData.getInfTotales());
        // Export is enabled here because reportData is now set.
        updateButtonStates();
    }

  /**
   * Toggling the code filter updates txtCode's editability and moves the focus there when the
   * filter is turned on.
   */
  private void onCodeToggled(ItemEvent evt){
      updateButtonStates();
      if(chkCode.isSelected()) txtCode.requestFocus();
  }
  private void onCodeEntered(ActionEvent evt){
      runSearch();
  }
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private ButtonGroup priceGroup;
  private ButtonGroup formatGroup;
  private JButton btnItem;
  private JComboBox sortCombo;
  private JCheckBox chkCategory;
  private JCheckBox chkClient;
  private JCheckBox chkCode;
  private JCheckBox chkPeriod;
  private JCheckBox chkItem;
  private JLabel lblSort;
  private JLabel lblFormat;
  private JPanel mainPanel;
  private JPanel detailPanel;
  private JPanel optionsPanel;
  private JPanel filterPanel;
  private JPanel buttonPanel;
  private JPanel formatPanel;
  private JScrollPane totalsScroll;
  private JLabel lblPrice;
  private JRadioButton rbShort;
  private JRadioButton rbLong;
  private JRadioButton rbWithTax;
  private JRadioButton rbWithoutTax;
  private JRadioButton rbAsIs;
  private JScrollPane detailScroll;
  private JTable detailTable;
  private JTable totalsTable;
  private JTextField txtCategory;
  private JTextField txtClient;
  private JTextField txtCode;
  private JTextField txtPeriod;
  private JTextField txtItem;
  private JButton btnCategory, btnClient, btnSearch, btnPeriod, btnExport;
  // End of variables declaration//GEN-END:variables

}

/*
 * Lets the user pick a specific tax formula from a table filtered by the start of its SII code,
 * and returns the chosen FormulaEspecifica. setup builds the components, wires the listeners,
 * calls reloadTaxes and then shows the dialog. reloadTaxes fetches the formulas again only when
 * the status changed or the search text stopped extending the last fetched text, and fillTable
 * rebuilds tableModel from that cached list. confirmSelection turns the selected row's tax id and
 * start date into a FormulaEspecifica, and onAddNew takes one from a creation dialog instead.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
import facturacion.ent.FormulaEspecifica;
import reutil.Fecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class TaxSelectDialog extends javax.swing.JDialog implements ActionListener ,ItemListener ,KeyListener ,MouseListener ,WindowListener {
   /**
    * The chosen FormulaEspecifica, set by confirmSelection or onAddNew; it stays null after cancel
    * or close.
    */
   private Object selected;
   /**
    * Rows shown in the table; null until fillTable first runs, which does not happen while fetches
    * fail or return null.
    */
   private Informe tableModel = null;
   /**
    * Last fetched list of tax formulas, filtered locally by fillTable.
    */
   private Informe taxes = null;
   /**
    * The status the current taxes were fetched for; a null fetch result sets it to -1.
    */
   private int lastState = -1;
   /**
    * Raw, unnormalized search text at the last fetch, used to tell whether new text only narrows
    * that search.
    */
   private String lastText = "";

   /**
    * A failed fetch does not stop construction: the error is shown and the dialog still opens.
    */
   public TaxSelectDialog(JDialog parent,boolean modal) {
      super(parent,modal);
      setup();
   }

   private void setup() {
      initComponents();
      // Hiding filterPanel keeps the status radios out of reach, so the user cannot switch away
      // from Activos, which initComponents preselects.
      filterPanel.setVisible(false);
      table.getSelectionModel().addListSelectionListener(new TaxSelectListener(this));
      searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
      reloadTaxes();
      updateButtons();
      searchField.requestFocus();
      UtilI.showWindow(this);
   }

   /**
    * addNewButton is only ever disabled here, so once permission 438 is refused it stays off while
    * the dialog is open.
    */
   final void updateButtons() {
      acceptButton.setEnabled(table.getSelectedRow() != -1);
      if(!Permiso.ok(438)) addNewButton.setEnabled(false);
   }

   final void reloadTaxes() {
      System.out.println("0: " + System.currentTimeMillis());
      // The filter is used only to compare with lastState when deciding on a refetch;
      // getTaxFormulas receives just the session.
      int filter = DocumentTypes.ACTIVE;
      if(inactiveRadio.isSelected()) filter = DocumentTypes.INACTIVE;
      else if(bothRadio.isSelected()) filter = DocumentTypes.BOTH;
      String textFilter = "";
      try { textFilter = searchField.getDocument().getText(0,searchField.getDocument().getLength()); }
      catch(Exception x) { UtilI.showError(this,x); return; }
      // Reload only when the filter changed or the text no longer narrows the last search
      if(lastState != filter || textFilter.indexOf(lastText) == -1) {
         // For example, after a fetch with text "12", typing "123" still contains "12", so only
         // fillTable runs, but deleting back to "1" triggers a new fetch. An empty lastText is
         // found in any text. On a fetch error lastState and lastText keep their old values.
         try { taxes = AppContext.DataAccess.getTaxFormulas(AppContext.Session); }
         catch(Exception x) { UtilI.showError(this,x); return; }
         // On a null list, lastText is not updated and fillTable is skipped, so tableModel keeps
         // its previous rows.
         if(taxes == null) {
            scrollPane.setVisible(false);
            listLabel.setVisible(false);
            lastState = -1;
         } else {
            scrollPane.setVisible(true);
            listLabel.setVisible(true);
            // Filter and text are recorded only after a non-null fetch, so the next comparison
            // refers to data actually held.
            lastState = filter;
            lastText = textFilter;
            fillTable();
         }
      } else fillTable();
   }

   /**
    * An empty search text keeps every row; otherwise a row stays when its upper-cased SII code
    * starts with the normalized text, so "1" keeps code "15" but not "21". The tax id at index 3
    * goes to pasarAExtra, leaving three titled columns for the three widths.
    */
   private void fillTable() {
      String[] titles = {"Fecha inicial","C\u00f3d.SII","Impuesto"};
      tableModel = new Informe(titles);
      String textFilter = "";
      try { textFilter = searchField.getDocument().getText(0,searchField.getDocument().getLength()); }
      catch(Exception x) { UtilI.showError(this,x); return; }
      textFilter = Util.formatearMay(Util.formatear(textFilter));
      for(int i = 0;i < taxes.size();i++) {
         boolean add = textFilter.length() == 0;
         if((""+taxes.get(i,1)).toUpperCase().startsWith(textFilter)) add = true;
         if(add) {
            Vector v = new Vector();
            v.add(taxes.get(i,0));
            v.add(taxes.get(i,1)); //código SII
            v.add(taxes.get(i,2)); //impuesto
            v.add(taxes.getExtra(i,"idImpuesto"));
            tableModel.agregarFila(v);
         }
      }
      tableModel.pasarAExtra(3,"IdImpuesto");
      int[] sizes = {22,15,63};
      UtilI.fillTable(table,sizes,tableModel);
   }

   private void initComponents() {
      statusGroup = new ButtonGroup();
      contentPanel = new JPanel();
      addNewButton = new JButton();
      listLabel = new JLabel();
      searchField = new JTextField();
      searchLabel = new JLabel();
      filterPanel = new JPanel();
      radioPanel = new JPanel();
      activeRadio = new JRadioButton();
      inactiveRadio = new JRadioButton();
      bothRadio = new JRadioButton();
      scrollPane = new JScrollPane();
      table = new JTable();
      buttonPanel = new JPanel();
      acceptButton = new JButton();
      cancelButton = new JButton();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Seleccione F\u00f3rmula");
      addWindowListener(this);

      getContentPane().setLayout(new AbsoluteLayout());

      contentPanel.setLayout(new AbsoluteLayout());

      addNewButton.setText("Agregar Nuevo");
      addNewButton.addActionListener(this);
      contentPanel.add(addNewButton, new AbsoluteConstraints(18, 360, -1, -1));

      listLabel.setText("o seleccione de la lista :");
      contentPanel.add(listLabel, new AbsoluteConstraints(18, 63, -1, -1));

      searchField.addActionListener(this);
      searchField.addKeyListener(this);

      contentPanel.add(searchField, new AbsoluteConstraints(18, 36, 110, -1));

      searchLabel.setText("Busque por c\u00f3digo del impuesto :");
      contentPanel.add(searchLabel, new AbsoluteConstraints(18, 18, -1, -1));

      filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

      radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

      statusGroup.add(activeRadio);
      activeRadio.setSelected(true);
      activeRadio.setText("Activos");
      activeRadio.addItemListener(this);
      radioPanel.add(activeRadio);

      statusGroup.add(inactiveRadio);
      inactiveRadio.setText("Inactivos");
      inactiveRadio.addItemListener(this);
      radioPanel.add(inactiveRadio);

      statusGroup.add(bothRadio);
      bothRadio.setText("Ambos");
      bothRadio.addItemListener(this);
      radioPanel.add(bothRadio);

      filterPanel.add(radioPanel);

      contentPanel.add(filterPanel, new AbsoluteConstraints(36, 315, 378, -1));

      // This empty three-column model is set only at construction; setup's call to reloadTaxes
      // then fills the table through fillTable.
      table.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
               "C\u00f3digo", "Descripci\u00f3n", "Stock"
            }
            ));
      table.addKeyListener(this);
      table.addMouseListener(this);

      scrollPane.setViewportView(table);

      contentPanel.add(scrollPane, new AbsoluteConstraints(18, 81, 387, 234));

      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

      acceptButton.setText("Aceptar");
      acceptButton.addActionListener(this);
      buttonPanel.add(acceptButton);

      cancelButton.setText("Cancelar");
      cancelButton.addActionListener(this);
      buttonPanel.add(cancelButton);

      contentPanel.add(buttonPanel, new AbsoluteConstraints(153, 360, 252, 36));

      getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 423, 396));

      pack();
   }

   /**
    * Enter in the search field arrives here as an action from searchField and reaches
    * onSearchAction.
    */
   public void actionPerformed(ActionEvent ae) {
      if(ae.getSource() == addNewButton) onAddNew(ae);
      else if(ae.getSource() == searchField) onSearchAction(ae);
      else if(ae.getSource() == acceptButton) onAccept(ae);
      else if(ae.getSource() == cancelButton) onCancel(ae);
   }

   public void itemStateChanged(ItemEvent ie) {
      if(ie.getSource() == activeRadio) onActiveSelected(ie);
      else if(ie.getSource() == inactiveRadio) onInactiveSelected(ie);
      else if(ie.getSource() == bothRadio) onBothSelected(ie);
   }

   /**
    * Each handler checks the key code itself: Down for the search field, Enter for the table.
    */
   public void keyPressed(KeyEvent ke) {
      if(ke.getSource() == searchField) onDownPressed(ke);
      else if(ke.getSource() == table) onEnterPressed(ke);
   }

   public void keyReleased(KeyEvent ke) {
   }

   public void keyTyped(KeyEvent ke) {
   }

   public void mouseClicked(MouseEvent me) {
      if(me.getSource() == table) onTableDoubleClick(me);
   }

   public void mouseEntered(MouseEvent me) {
   }

   public void mouseExited(MouseEvent me) {
   }

   public void mousePressed(MouseEvent me) {
   }

   public void mouseReleased(MouseEvent me) {
   }

   public void windowActivated(WindowEvent we) {
   }

   public void windowClosed(WindowEvent we) {
   }

   public void windowClosing(WindowEvent we) {
      if(we.getSource() == this) closeDialog(we);
   }

   public void windowDeactivated(WindowEvent we) {
   }

   public void windowDeiconified(WindowEvent we) {
   }

   public void windowIconified(WindowEvent we) {
   }

   public void windowOpened(WindowEvent we) {
   }

   /**
    * Needs a click count of exactly 2; the third click of a rapid burst reports 3 and is ignored.
    */
   private void onTableDoubleClick(MouseEvent me) {
      if(me.getClickCount() != 2) return;
      if(table.getSelectedRow() == -1) return;
      confirmSelection();
   }

   /**
    * Uses the selected row's tax id and the start date in column 0 to fetch the matching
    * FormulaEspecifica. Each caller either checks for a selected row or relies on Accept being
    * enabled only with one. On a fetch error the dialog stays open and selected is unchanged.
    */
   private void confirmSelection() {
      int row =  table.getSelectedRow();
      int idImpuesto = tableModel.getExtraInt(row,"idImpuesto");
      Fecha fecha = tableModel.getFecha(row,0);
      try { selected = AppContext.DataAccess.obtenerFormulaEspecifica(AppContext.Session,idImpuesto,fecha); }
      catch(Exception e) { UtilI.showError(this,e); return; }
      setVisible(false);
      dispose();
   }

   private void onEnterPressed(KeyEvent ke) {
      if(ke.getKeyCode() != KeyEvent.VK_ENTER || table.getSelectedRow() == -1) return;
      confirmSelection();
   }

   /**
    * Each radio fires for both losing and gaining selection; the isSelected check makes only the
    * newly selected button trigger reloadTaxes.
    */
   private void onBothSelected(ItemEvent ie) {
      if(bothRadio.isSelected()) { reloadTaxes(); updateButtons(); searchField.requestFocus(); }
   }

   private void onInactiveSelected(ItemEvent ie) {
      if(inactiveRadio.isSelected()) { reloadTaxes(); updateButtons(); searchField.requestFocus(); }
   }

   private void onActiveSelected(ItemEvent ie) {
      if(activeRadio.isSelected()) { reloadTaxes(); updateButtons(); searchField.requestFocus(); }
   }

   /**
    * With no selection, Down selects row 0 when rows exist and moves focus to the table even when
    * it is empty. With a row selected, it moves one row down, stopping at the last row, and focus
    * is not moved. For example, with 5 rows and row 4 selected, nothing changes.
    */
   private void onDownPressed(KeyEvent ke) {
      if(ke.getKeyCode() != KeyEvent.VK_DOWN) return;
      int row = table.getSelectedRow();
      if(row == -1) {
         if(tableModel != null && tableModel.size() > 0)
            table.setRowSelectionInterval(0,0);
         table.requestFocus();
      } else if(row < tableModel.size()-1)
         table.setRowSelectionInterval(row+1,row+1);
   }

   /**
    * Left empty, so Enter in the search field neither selects nor closes.
    */
   private void onSearchAction(ActionEvent ae) {
   }

   private JButton acceptButton;
   private JButton addNewButton;
   private JButton cancelButton;
   private ButtonGroup statusGroup;
   private JLabel searchLabel;
   private JPanel contentPanel;
   private JPanel buttonPanel;
   private JLabel listLabel;
   private JPanel radioPanel;
   private JPanel filterPanel;
   private JRadioButton activeRadio;
   private JRadioButton bothRadio;
   private JRadioButton inactiveRadio;
   private JScrollPane scrollPane;
   private JTable table;
   private JTextField searchField;


   /**
    * A null result means nothing was created, and this dialog stays open; otherwise that result
    * becomes the selection without any fetch.
    */
   private void onAddNew(ActionEvent ae) {
      FormulaImpuestoEspecificoDialog dialog = new FormulaImpuestoEspecificoDialog(this,true,true);
      if(dialog.obtenerResultado() == null) return;
      selected = dialog.obtenerResultado();
      setVisible(false);
      dispose();
   }

   private void onAccept(ActionEvent ae) {
      confirmSelection();
   }

   /**
    * Cancelling leaves selected null, so getSelected returns null.
    */
   private void onCancel(ActionEvent ae) {
      setVisible(false);
      dispose();
   }

   /**
    * Casts the stored object; it returns null when no choice was made.
    */
   public FormulaEspecifica getSelected() { return (FormulaEspecifica)selected; }

   /** Closes the dialog */
   private void closeDialog(WindowEvent evt) {
      setVisible(false);
      dispose();
   }
}

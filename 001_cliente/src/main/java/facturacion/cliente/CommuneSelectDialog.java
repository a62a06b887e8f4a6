/*
 * Lets the user pick one commune from a filterable table and exposes the choice after the dialog
 * closes. init wires the listeners and calls loadCommunes, which fetches communes for the chosen
 * status. fillTable then rebuilds tableModel from that list using the search text. Double-click,
 * Enter in the table, Accept and the single-match Enter in the search field all end by storing a
 * row id and disposing the dialog. Adding a new commune stores the created object in selected
 * instead, and getSelected turns a stored id into an object only when it is first asked for.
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
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/** A dialog for selecting a commune. */
public class CommuneSelectDialog extends JDialog implements ActionListener ,ItemListener ,KeyListener ,MouseListener ,WindowListener {
   /**
    * The chosen commune object: set directly by onAddNew, otherwise loaded on the first
    * getSelected call and cached.
    */
   private Object selected;
   /**
    * -1 means no row was confirmed; onAddNew leaves it at -1 while setting selected, so after
    * adding a commune getSelectedId returns -1 but getSelected returns the new object.
    */
   private int selectedId = -1;
   /**
    * Full result of the last successful fetch for the current status; fillTable filters it
    * locally, so typing in the search field does not fetch again.
    */
   private Informe communes = null;
   /**
    * The rows the table shows, rebuilt on every fillTable; JTable row indexes are looked up here,
    * so it must match what was last given to UtilI.fillTable.
    */
   private Informe tableModel = null;

   /**
    * If init fails because the commune fetch threw, the dialog is disposed without being shown and
    * getSelectedId stays -1.
    */
   public CommuneSelectDialog(JDialog parent,boolean modal) {
      super(parent,modal);
      if(!init()) {
         dispose();
         return;
      }
      UtilI.showWindow(this);
   }

   /**
    * Listeners are attached before loadCommunes fills the table, and updateButtons runs
    * afterwards, so Accept reflects the freshly filled table.
    */
   private boolean init() {
      initComponents();
      // Hiding filterPanel keeps the status radios out of reach, so the user cannot switch away
      // from Activas, which initComponents preselects.
      filterPanel.setVisible(false);
      table.getSelectionModel().addListSelectionListener(new CommuneSelectListener(this));
      searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
      if(!loadCommunes()) return false;
      updateButtons();
      searchField.requestFocus();
      return true;
   }

   /**
    * Accept is enabled only while a row is selected. addNewButton is only ever disabled here,
    * never re-enabled, so once permission 400 is refused it stays off for the dialog's life.
    */
   final void updateButtons() {
      acceptButton.setEnabled(table.getSelectedRow() != -1);
      if(!Permiso.ok(400)) addNewButton.setEnabled(false);
   }

   /**
    * Maps the radio choice to a DocumentTypes status and defaults to ACTIVE. On a fetch error it
    * shows the error and returns false, leaving communes and the table as they were.
    */
   private boolean loadCommunes() {
      int filter = DocumentTypes.ACTIVE;
      if(inactiveRadio.isSelected()) filter = DocumentTypes.INACTIVE;
      else if(bothRadio.isSelected()) filter = DocumentTypes.BOTH;
      try { communes = AppContext.DataAccess.getCommunesByStatus(AppContext.Session,filter); }
      catch(Exception x) { UtilI.showError(this,x); return false; }
      fillTable();
      return true;
   }

   /**
    * Keeps each commune whose name Util.matches accepts against the normalized search text. Each
    * row carries the name and the id, and the id at index 1 goes to pasarAExtra, which is why
    * sizes has a single width for the single titled column.
    */
   final void fillTable() {
      String[] titles = {"Nombre"};
      tableModel = new Informe(titles);
      String textFilter = "";
      try { textFilter = searchField.getDocument().getText(0,searchField.getDocument().getLength()); }
      catch(Exception x) { UtilI.showError(this,x); return; }
      textFilter = Util.formatearMay(Util.formatear(textFilter));
      for(int i = 0;i < communes.size();i++) {
         boolean add = false;
         String nombre = ""+communes.get(i,0);
         int id = communes.getExtraInt(i,"id");
         if(Util.matches(textFilter,nombre)) add = true;
         if(add) {
            Vector v = new Vector();
            v.add(nombre);
            v.add(id);
            tableModel.agregarFila(v);
         }
      }
      tableModel.pasarAExtra(1,"Id");
      int[] sizes = {100};
      UtilI.fillTable(table,sizes,tableModel);
   }

   private void initComponents() {
      statusGroup = new ButtonGroup();
      contentPanel = new JPanel();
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
      addNewButton = new JButton();
      buttonPanel = new JPanel();
      acceptButton = new JButton();
      cancelButton = new JButton();

      // Closing from the window frame also reaches windowClosing, which hides and disposes
      // explicitly as well.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Seleccione Comuna");
      addWindowListener(this);

      getContentPane().setLayout(new AbsoluteLayout());

      contentPanel.setLayout(new AbsoluteLayout());

      listLabel.setText("o seleccione de la lista :");
      contentPanel.add(listLabel, new AbsoluteConstraints(18, 63, -1, -1));

      searchField.addActionListener(this);
      searchField.addKeyListener(this);

      contentPanel.add(searchField, new AbsoluteConstraints(18, 36, 110, -1));

      searchLabel.setText("Busque por parte del nombre :");
      contentPanel.add(searchLabel, new AbsoluteConstraints(18, 18, -1, -1));

      filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

      radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

      statusGroup.add(activeRadio);
      activeRadio.setSelected(true);
      activeRadio.setText("Activas");
      activeRadio.addItemListener(this);
      radioPanel.add(activeRadio);

      statusGroup.add(inactiveRadio);
      inactiveRadio.setText("Inactivas");
      inactiveRadio.addItemListener(this);
      radioPanel.add(inactiveRadio);

      statusGroup.add(bothRadio);
      bothRadio.setText("Ambos");
      bothRadio.addItemListener(this);
      radioPanel.add(bothRadio);

      filterPanel.add(radioPanel);

      contentPanel.add(filterPanel, new AbsoluteConstraints(54, 360, 342, -1));

      // This empty three-column model is set only at construction; init's call to loadCommunes
      // then fills the table through UtilI.fillTable.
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

      contentPanel.add(scrollPane, new AbsoluteConstraints(18, 81, 369, 279));

      addNewButton.setText("Agregar Nueva");
      addNewButton.addActionListener(this);
      contentPanel.add(addNewButton, new AbsoluteConstraints(18, 396, -1, -1));

      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

      acceptButton.setText("Aceptar");
      acceptButton.addActionListener(this);
      buttonPanel.add(acceptButton);

      cancelButton.setText("Cancelar");
      cancelButton.addActionListener(this);
      buttonPanel.add(cancelButton);

      contentPanel.add(buttonPanel, new AbsoluteConstraints(180, 396, 216, -1));

      getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 405, 432));

      pack();
   }

   /**
    * Pressing Enter in the search field arrives here as an action from searchField and goes to
    * onSearchAction.
    */
   public void actionPerformed(ActionEvent ae) {
      if(ae.getSource() == searchField) onSearchAction(ae);
      else if(ae.getSource() == addNewButton) onAddNew(ae);
      else if(ae.getSource() == acceptButton) onAccept(ae);
      else if(ae.getSource() == cancelButton) onCancel(ae);
   }

   public void itemStateChanged(ItemEvent ie) {
      if(ie.getSource() == activeRadio) onActiveSelected(ie);
      else if(ie.getSource() == inactiveRadio) onInactiveSelected(ie);
      else if(ie.getSource() == bothRadio) onBothSelected(ie);
   }

   /**
    * Every key pressed in the search field reaches onDownPressed, and every key pressed in the
    * table reaches onEnterPressed; each handler checks for its own key code.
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
    * If several rows are selected, only the first one is used. Its id is stored and selected is
    * left untouched, so getSelected fetches the commune by id later.
    */
   private void confirmSelection() {
      int[] selecteds = UtilI.getSelectedRows(table);
      if(selecteds == null || selecteds.length == 0) return;
      selectedId = tableModel.getExtraInt(selecteds[0],"id");
      setVisible(false);
      dispose();
   }

   private void onEnterPressed(KeyEvent ke) {
      if(ke.getKeyCode() != KeyEvent.VK_ENTER || table.getSelectedRow() == -1) return;
      confirmSelection();
   }

   /**
    * itemStateChanged fires for the button losing selection and for the one gaining it, and the
    * isSelected check lets only the gaining one reload. For example, moving from Activas to Ambos
    * fires a deselect for activeRadio, which is skipped here, and a select that onBothSelected
    * handles.
    */
   private void onActiveSelected(ItemEvent ie) {
      if(activeRadio.isSelected()) { loadCommunes(); updateButtons(); searchField.requestFocus(); }
   }

   private void onInactiveSelected(ItemEvent ie) {
      if(inactiveRadio.isSelected()) { loadCommunes(); updateButtons(); searchField.requestFocus(); }
   }

   private void onBothSelected(ItemEvent ie) {
      if(bothRadio.isSelected()) { loadCommunes(); updateButtons(); searchField.requestFocus(); }
   }

   /**
    * With no selection, Down selects row 0; otherwise it selects the next row and stops at the
    * last one. For example, with 3 rows and row 2 selected, the selection stays at 2 but focus
    * still moves to the table. On an empty table nothing happens and focus stays in the field.
    */
   private void onDownPressed(KeyEvent ke) {
      if(ke.getKeyCode() != KeyEvent.VK_DOWN || tableModel.size() <= 0) return;
      int selectedRow = table.getSelectedRow();
      if(selectedRow == -1) {
         table.setRowSelectionInterval(0,0);
      } else if(selectedRow < tableModel.size()-1)
         table.setRowSelectionInterval(selectedRow+1,selectedRow+1);
      table.requestFocus();
   }

   private void onSearchAction(ActionEvent ae) {
      // Enter in the search field picks the only match directly
      if(tableModel.size() != 1) return;
      // With 0 or several matching rows Enter does nothing; with exactly one, its id is read from
      // the model without any row being selected.
      selectedId = tableModel.getExtraInt(0,"id");
      setVisible(false);
      dispose();
   }

   private JButton acceptButton;
   private JButton addNewButton;
   private JButton cancelButton;
   private ButtonGroup statusGroup;
   private JLabel searchLabel;
   private JLabel listLabel;
   private JPanel contentPanel;
   private JPanel buttonPanel;
   private JScrollPane scrollPane;
   private JPanel radioPanel;
   private JPanel filterPanel;
   private JRadioButton activeRadio;
   private JRadioButton bothRadio;
   private JRadioButton inactiveRadio;
   private JTable table;
   private JTextField searchField;


   /**
    * Accept is enabled only while a row is selected, so confirmSelection normally has a row to
    * read.
    */
   private void onAccept(ActionEvent ae) {
      confirmSelection();
   }

   /**
    * Cancelling leaves selectedId at -1 and selected null, so both getters report no choice.
    */
   private void onCancel(ActionEvent ae) {
      setVisible(false);
      dispose();
   }

   /**
    * Returns -1 unless a row was confirmed through confirmSelection or the single-match Enter.
    */
   public int getSelectedId() { return selectedId; }
   /**
    * The cached object is returned first, so a commune created through onAddNew takes precedence
    * over any id. A failed load shows the error and returns null without caching anything, so a
    * later call tries the fetch again.
    */
   public Object getSelected() {
      if(selected != null) return selected;
      if(selectedId == -1) return null;
      try { selected = AppContext.DataAccess.loadComuna(AppContext.Session,selectedId); }
      catch(Exception x) { UtilI.showError(this,x); return null; }
      return selected;
   }

   /** Closes the dialog */
   private void closeDialog(WindowEvent evt) {
      setVisible(false);
      dispose();
   }

   /**
    * A null result from CommuneDialog means nothing was created, and this dialog stays open;
    * otherwise that result becomes the selection with no fetch by id.
    */
   private void onAddNew(ActionEvent ae) {
      CommuneDialog dialog = new CommuneDialog(this,true,-1,true);
      if(dialog.getResult() == null) return;
      selected = dialog.getResult();
      setVisible(false);
      dispose();
   }
}

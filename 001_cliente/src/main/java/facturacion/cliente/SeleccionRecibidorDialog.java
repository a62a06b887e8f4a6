/*
 * Lets the user choose a document receiver. The receivers for the given modo are loaded once from
 * AppContext.DataAccess, and filterTable rebuilds the table from that cached Vector, keeping rows
 * whose RUT starts with the search text or whose name Util.matches it. Aceptar, Enter or a
 * double-click accepts the selected row through acceptSelectedRow, which fetches the receiver by
 * the row's hidden id. Enter in the search field looks up the receiver by formatted RUT instead.
 * SelectionUpdater keeps the buttons in step with the selection. getResult is null after a cancel.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.ReceiverInfo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Diálogo de selección de recibidor de documentos
 */
public class SeleccionRecibidorDialog extends JDialog implements ActionListener,
KeyListener, MouseListener, WindowListener {
   private Object result;
   /**
    * Full, unfiltered candidate list from the last successful load; filtering reads from it
    * without going back to DataAccess.
    */
   private Vector candidates = new Vector();
   /**
    * Rebuilt by each filterTable call. Each row keeps the receiver id in the extra column "id",
    * which acceptSelectedRow reads.
    */
   private Informe tableModel = null;
   /**
    * Passed unchanged to getReceivers, findReceiverByRut and RetirerDialog, so all three work with
    * the same modo.
    */
   private int modo;

   /**
    * Construye la ventana de búsqueda de retirador
    * @param parent
    * @param modal
    * @param modo
    */
   public SeleccionRecibidorDialog(JDialog parent, boolean modal, int modo)
   {
      super (parent, modal);
      this.modo = modo;
      initialize();
   }

   private void initialize()
   {
      initComponents();

      // Listeners are added after initComponents, because table and searchField do not exist
      // before it runs.
      table.getSelectionModel().addListSelectionListener(new SelectionUpdater(this));
      searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

      loadRows();
      updateButtons();
      searchField.requestFocus();
      UtilI.showWindow(this);
   }

   void updateButtons()
   {
      aceptarButton.setEnabled(table.getSelectedRow() != -1);
      // Agregar Nuevo stays enabled with permission 102, or with 767 when
      // AppContext.secondaryPermissionEnabled is set. This check only disables the button, so once
      // denied it stays off.
      if (!Permiso.ok(102) &&
          (!AppContext.secondaryPermissionEnabled ||
           !Permiso.ok(767)))
         agregarButton.setEnabled(false);
   }

   private void loadRows()
   {
      try {
         candidates = AppContext.DataAccess.getReceivers(AppContext.Session,
                                                         this.modo);
      }
      catch(Exception ex) {
         UtilI.showError(this, ex);
         return;
      }
      // Skipped on a failed load, which leaves the table as initComponents built it.
      filterTable();
   }

   final void filterTable()
   {
      tableModel = new Informe();
      String filter = null;
      try {
         // Reads the text through the Document; the catch covers the BadLocationException that
         // Document.getText declares.
         filter = searchField.getDocument().getText(0, searchField.getDocument().
            getLength());
      }
      catch(Exception ex) {
         UtilI.showError(this, ex);
         return;
      }

      // Dots and dashes are removed from the filter just as they are from each RUT below, so
      // typing the punctuation or leaving it out gives the same prefix test.
      filter = Util.formatearMay(Util.formatear(filter).replace(".", "").replace("-", ""));

      for (int i = 0; i < candidates.size(); i++) {
         ReceiverInfo ri = (ReceiverInfo) candidates.get(i);
         boolean match = false;
         // A RUT stored as 12.345.678-K is compared as 12345678K, so the filter 12345 matches it
         // as a prefix.
         if (ri.rut.toUpperCase().replace(".", "").replace("-", "").startsWith(filter))
            match = true;
         else if (Util.matches(filter, ri.name))
            match = true;

         if (!match)
            continue;

         Vector row = new Vector();
         row.add(Integer.valueOf(ri.id));
         row.add(ri.rut);
         row.add(ri.name);
         tableModel.agregarFila(row);
      }

      // la primera columna guarda el id y no tiene encabezado visible
      tableModel.pasarAExtra(0, "id");
      tableModel.setTitulosColumnas(new String[] { "RUT", "Nombre" });
      // One width per visible column, RUT then Nombre, counted after the id column has moved into
      // the extras.
      int[] widths = { 16, 84 };
      UtilI.fillTable(table, widths, tableModel);
   }

   // ==========================================================================
   // Construido con Absolute Layout
   // ==========================================================================

   private void initComponents()
   {
      buttonGroup = new ButtonGroup();
      searchPanel = new JPanel();
      agregarButton = new JButton();
      listHintLabel = new JLabel();
      searchField = new JTextField();
      searchHintLabel = new JLabel();
      scrollPane = new JScrollPane();
      table = new JTable();
      buttonPanel = new JPanel();
      aceptarButton = new JButton();
      cancelarButton = new JButton();

      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setTitle("Seleccione Recibidor");
      addWindowListener(this);
      getContentPane().setLayout(new AbsoluteLayout());

      searchPanel.setLayout(new AbsoluteLayout());

      agregarButton.setText("Agregar Nuevo");
      agregarButton.addActionListener(this);
      searchPanel.add(agregarButton, new AbsoluteConstraints(18, 333, -1, -1));

      listHintLabel.setText("o seleccione de la lista :");
      searchPanel.add(listHintLabel, new AbsoluteConstraints(18, 54, -1, -1));

      // Enter in the search field runs searchByRut, while the Down key reaches onSearchKeyDown
      // through keyPressed.
      searchField.addActionListener(this);
      searchField.addKeyListener(this);
      searchPanel.add(searchField, new AbsoluteConstraints(18, 27, 110, -1));

      searchHintLabel.setText("Busque por RUT o parte de nombre :");
      searchPanel.add(searchHintLabel, new AbsoluteConstraints(18, 9, -1, -1));

      // Placeholder model with no rows; the rows shown come from filterTable.
      table.setModel(new DefaultTableModel(
         new Object[][] {

         },
         new String[] {
            "RUT", "Razón Social"
         }
         ));
      table.addKeyListener(this);
      table.addMouseListener(this);
      scrollPane.setViewportView(table);

      searchPanel.add(scrollPane, new AbsoluteConstraints(18, 72, 486, 252));

      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

      aceptarButton.setText("Aceptar");
      aceptarButton.addActionListener(this);
      buttonPanel.add(aceptarButton);

      cancelarButton.setText("Cancelar");
      cancelarButton.addActionListener(this);
      buttonPanel.add(cancelarButton);

      searchPanel.add(buttonPanel, new AbsoluteConstraints(297, 333, 207,
         27));

      getContentPane().add(searchPanel, new AbsoluteConstraints(0, 0, 522,
         369));

      pack();
   }

   public void actionPerformed(ActionEvent e)
   {
      if (e.getSource() == agregarButton)
         onAddNew(e);
      else if (e.getSource() == searchField)
         searchByRut(e);
      else if (e.getSource() == aceptarButton)
         onAccept(e);
      else if (e.getSource() == cancelarButton)
         onCancel(e);
   }

   public void keyPressed(KeyEvent e)
   {
      if (e.getSource() == searchField)
         onSearchKeyDown(e);
      else if (e.getSource() == table)
         onTableEnter(e);
   }

   public void keyReleased(KeyEvent e)
   {
   }

   public void keyTyped(KeyEvent e)
   {
   }

   public void mouseClicked(MouseEvent e)
   {
      if (e.getSource() == table)
         onTableClick(e);
   }

   public void mouseEntered(MouseEvent e)
   {
   }

   public void mouseExited(MouseEvent e)
   {
   }

   public void mousePressed(MouseEvent e)
   {
   }

   public void mouseReleased(MouseEvent e)
   {
   }

   public void windowActivated(WindowEvent e)
   {
   }

   public void windowClosed(WindowEvent e)
   {
   }

   public void windowClosing(WindowEvent e)
   {
      if (e.getSource() == this)
         onClose(e);
   }

   public void windowDeactivated(WindowEvent e)
   {
   }

   public void windowDeiconified(WindowEvent e)
   {
   }

   public void windowIconified(WindowEvent e)
   {
   }

   public void windowOpened(WindowEvent e)
   {
   }

   private void onTableClick(MouseEvent e)
   {
      if (e.getClickCount() == 2 && table.getSelectedRow() != -1) {
         acceptSelectedRow();
         return;
      }
   }

   private void onTableEnter(KeyEvent e)
   {
      if (e.getKeyCode() == KeyEvent.VK_ENTER && table.getSelectedRow() != -1) {
         acceptSelectedRow();
         return;
      }
   }

   private void onSearchKeyDown(KeyEvent e)
   {
      // Down from the search field selects the first row when none is selected, otherwise the next
      // one, stopping at the last row. For example, with 3 rows and row 2 selected, the selection
      // stays on row 2. Focus moves to the table in every case.
      if (e.getKeyCode() == KeyEvent.VK_DOWN) {
         int sel = table.getSelectedRow();
         if (sel == -1) {
            if (tableModel != null && tableModel.size() > 0)
               table.setRowSelectionInterval(0, 0);
         }
         else if (sel < tableModel.size() - 1) {
            table.setRowSelectionInterval(sel + 1, sel + 1);
         }
         table.requestFocus();
      }
   }

   private void searchByRut(ActionEvent e)
   {
      // The formatted RUT is written back into the field before the lookup, so the query uses it
      // and the user sees it.
      searchField.setText(Util.formatRut(searchField.getText()));
      ReceiverInfo ri;
      try {
         ri = AppContext.DataAccess.findReceiverByRut(AppContext.Session,
                                                      searchField.getText(),
                                                      modo);
      }
      catch(Exception ex) {
         UtilI.showError(this, ex);
         return;
      }
      // When no receiver matches, a message is shown and the dialog stays open with the search
      // text in place.
      if (ri == null) {
         UtilI.showMessage(this, "No hay retirador con ese RUT");
         return;
      }
      result = ri;
      setVisible(false);
      dispose();
   }

   private void onAddNew(ActionEvent e)
   {
      RetirerDialog d = new RetirerDialog(this, true, this.modo, true);
      // A null getSelected means no receiver came back, so this dialog stays open.
      if (d.getSelected() == null)
         return;
      result = d.getSelected();
      setVisible(false);
      dispose();
   }

   private void onAccept(ActionEvent e)
   {
      // acceptSelectedRow expects a selected row; this relies on updateButtons keeping Aceptar
      // disabled while no row is selected.
      acceptSelectedRow();
   }

   private void onCancel(ActionEvent e)
   {
      setVisible(false);
      dispose();
   }

   private void acceptSelectedRow()
   {
      int row = table.getSelectedRow();
      // The selected row index is used directly against tableModel's extras to get the receiver id
      // stored for that row.
      int id = ( (Integer) tableModel.getExtra(row, "id")).intValue();
      try {
         result = AppContext.DataAccess.getReceiver(AppContext.Session, id);
      }
      catch(Exception ex) {
         // On a failed fetch the result stays unset and the dialog stays open.
         UtilI.showError(this, ex);
         return;
      }
      setVisible(false);
      dispose();
   }

   public Object getResult()
   {
      return result;
   }

   private void onClose(WindowEvent e)
   {
      setVisible(false);
      dispose();
   }

   // Variables declaration - do not modify
   private JButton aceptarButton;
   private JButton agregarButton;
   private JButton cancelarButton;
   private ButtonGroup buttonGroup;
   private JLabel searchHintLabel;
   private JLabel listHintLabel;
   private JPanel searchPanel;
   private JPanel buttonPanel;
   private JScrollPane scrollPane;
   private JTable table;
   private JTextField searchField;
   // End of variables declaration
}

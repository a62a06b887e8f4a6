/*
 * Lets the user pick a dispatch route from a list filtered by Activas, Inactivas or Ambas, fetched
 * from AppContext.CatalogService for the chosen filter. Each filter change reloads the list and
 * then refreshes the buttons, because Aceptar depends on the current selection. Aceptar, Enter in
 * the list and a double-click all go through acceptSelection, which swaps the list entry for the
 * full route fetched by its id before closing. Agregar Nueva returns the route a RouteDialog gives
 * back. After Cancelar or a close, getResult is null.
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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DispatchRoute;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.UtilI;

/**
 * Este diálogo permite seleccionar una ruta de despacho.
 */
public class RutaDespachoDialog extends JDialog implements ActionListener,
   ItemListener, KeyListener, MouseListener, WindowListener,
   ListSelectionListener
{
   /**
    * The chosen route. It is set to the selected list entry just before acceptSelection, then
    * replaced with the fetched route, or reset to null if the fetch fails. So it is non-null only
    * after a completed accept or Agregar Nueva.
    */
   private Object result;

   /**
    * Crea un nuevo diálogo para seleccionar la ruta de despacho.
    * @param parent
    * @param modal
    */
   public RutaDespachoDialog(JDialog parent, boolean modal)
   {
      super(parent, modal);

      // Components must exist before loadRoutes reads the radios and fills routeList.
      // updateButtons then disables Aceptar, because nothing is selected yet.
      initComponents();
      loadRoutes();
      updateButtons();
      UtilI.showWindow(this);
   }

   private void updateButtons()
   {
      // This check only disables the button and nothing re-enables it, so without permission 9554
      // Agregar Nueva stays off for the dialog's whole life, however often this runs.
      if (!Permiso.ok(9554))
         agregarNuevaButton.setEnabled(false);
      aceptarButton.setEnabled(routeList.getSelectedIndex() != -1);
   }

   private void loadRoutes()
   {
      // Active is the default because activasRadio starts selected; for example, choosing Ambas
      // sends DocumentTypes.BOTH instead.
      int which = DocumentTypes.ACTIVE;
      if (this.inactivasRadio.isSelected())
         which = DocumentTypes.INACTIVE;
      else if (this.ambasRadio.isSelected())
         which = DocumentTypes.BOTH;

      Vector routes;
      try {
         routes =
            AppContext.CatalogService.getRoutes(AppContext.Session,
                                                             which);
      }
      catch(Exception ex) {
         // On a failed fetch the error is shown and the list keeps its previous contents, which
         // may then not match the selected filter.
         UtilI.showError(this, ex);
         return;
      }
      // setListData installs a new model, which also clears the selection. Callers follow this
      // with updateButtons so that Aceptar reflects the empty selection.
      routeList.setListData(routes);
   }

// ==============================================================================
// Construido con Absolute Layout
// ==============================================================================

   private void initComponents()
   {
      buttonGroup = new ButtonGroup();
      mainPanel = new JPanel();
      cancelarButton = new JButton();
      scrollPane = new JScrollPane();
      routeList = new JList();
      aceptarButton = new JButton();
      agregarNuevaButton = new JButton();
      filterPanel = new JPanel();
      radioPanel = new JPanel();
      activasRadio = new JRadioButton();
      inactivasRadio = new JRadioButton();
      ambasRadio = new JRadioButton();

      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setTitle("Seleccione Ruta de Despacho");
      addWindowListener(this);
      getContentPane().setLayout(new AbsoluteLayout());

      mainPanel.setLayout(new AbsoluteLayout());

      cancelarButton.setText("Cancelar");
      cancelarButton.addActionListener(this);
      mainPanel.add(cancelarButton,
                    new AbsoluteConstraints(243, 387, -1, -1));

      // The list reports keys, clicks and selection changes to this dialog: Enter and double-click
      // accept, and selection changes refresh the buttons.
      routeList.addKeyListener(this);
      routeList.addListSelectionListener(this);
      routeList.addMouseListener(this);
      scrollPane.setViewportView(routeList);

      mainPanel.add(scrollPane, new AbsoluteConstraints(18, 18, 300, 324));

      aceptarButton.setText("Aceptar");
      aceptarButton.addActionListener(this);
      mainPanel.add(aceptarButton,
                    new AbsoluteConstraints(162, 387, -1, -1));

      agregarNuevaButton.setText("Agregar Nueva");
      agregarNuevaButton.addActionListener(this);
      mainPanel.add(agregarNuevaButton,
                    new AbsoluteConstraints(18, 387, -1, -1));

      filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

      radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

      // The three filter radios share buttonGroup, so exactly one is selected and loadRoutes can
      // test them in turn.
      buttonGroup.add(activasRadio);
      activasRadio.setSelected(true);
      activasRadio.setText("Activas");
      activasRadio.addItemListener(this);
      radioPanel.add(activasRadio);

      buttonGroup.add(inactivasRadio);
      inactivasRadio.setText("Inactivas");
      inactivasRadio.addItemListener(this);
      radioPanel.add(inactivasRadio);

      buttonGroup.add(ambasRadio);
      ambasRadio.setText("Ambas");
      ambasRadio.addItemListener(this);
      radioPanel.add(ambasRadio);

      filterPanel.add(radioPanel);

      mainPanel.add(filterPanel, new AbsoluteConstraints(27, 342, 297, -1));

      getContentPane().add(mainPanel,
                           new AbsoluteConstraints(0, 0, 340, 423));

      pack();
   }

   public void actionPerformed(ActionEvent e)
   {
      if (e.getSource() == cancelarButton)
         onCancel(e);
      else if (e.getSource() == aceptarButton)
         onAccept(e);
      else if (e.getSource() == agregarNuevaButton)
         onAddNew(e);
   }

   public void itemStateChanged(ItemEvent e)
   {
      if (e.getSource() == activasRadio)
         onActivasSelected(e);
      else if (e.getSource() == inactivasRadio)
         onInactivasSelected(e);
      else if (e.getSource() == ambasRadio)
         onAmbasSelected(e);
   }

   public void keyPressed(KeyEvent e)
   {
      if (e.getSource() == routeList)
         onListKey(e);
   }

   public void keyReleased(KeyEvent e)
   {
   }

   public void keyTyped(KeyEvent e)
   {
   }

   public void mouseClicked(MouseEvent e)
   {
      if (e.getSource() == routeList)
         onListClick(e);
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

   public void valueChanged(ListSelectionEvent e)
   {
      if (e.getSource() == routeList)
         onSelectionChanged(e);
   }

   private void onAmbasSelected(ItemEvent e)
   {
      // Switching radios fires a deselect event on the old button and a select event on the new
      // one. Checking isSelected makes the list reload once; for example, going from Activas to
      // Ambas reloads only for ambasRadio.
      if (ambasRadio.isSelected()) {
         loadRoutes();
         updateButtons();
      }
   }

   private void onInactivasSelected(ItemEvent e)
   {
      if (inactivasRadio.isSelected()) {
         loadRoutes();
         updateButtons();
      }
   }

   private void onActivasSelected(ItemEvent e)
   {
      if (activasRadio.isSelected()) {
         loadRoutes();
         updateButtons();
      }
   }

   private void onListKey(KeyEvent e)
   {
      // Acts only on Enter with an entry selected; other keys keep their normal list behaviour.
      if (e.getKeyCode() == KeyEvent.VK_ENTER &&
          routeList.getSelectedValue() != null) {
         result = routeList.getSelectedValue();
         acceptSelection();
         return;
      }
   }

   /**
    * Precondition: result holds a DispatchRoute taken from the list. Only its id is used, to fetch
    * the full route.
    */
   private void acceptSelection()
   {
      try {
         result = AppContext.CatalogService.getRoute(AppContext.Session,
            ((DispatchRoute)result).id);
      }
      catch(Exception ex) {
         // The reset keeps a failed fetch from leaving the list entry as the result, and the
         // dialog stays open for another try.
         result = null;
         UtilI.showError(this, ex);
         return;
      }
      setVisible(false);
      dispose();
   }

   private void onAddNew(ActionEvent e)
   {
      RouteDialog d = new RouteDialog(this, true, -1, true);
      // A null getSelected means no route came back, so this dialog stays open; otherwise that
      // route becomes the result.
      if (d.getSelected() == null)
         return;
      result = d.getSelected();
      setVisible(false);
      dispose();
   }

   private void onSelectionChanged(ListSelectionEvent e)
   {
      updateButtons();
      // Scrolls the list so the new selection stays visible, for example after keyboard moves past
      // the visible rows.
      if (routeList.getSelectedIndex() != -1)
         routeList.ensureIndexIsVisible(routeList.getSelectedIndex());
   }

   private void onAccept(ActionEvent e)
   {
      // Guards against Aceptar with no selection, although updateButtons keeps the button disabled
      // in that state.
      if (routeList.getSelectedIndex() == -1)
         return;
      result = routeList.getSelectedValue();
      acceptSelection();
   }

   private void onListClick(MouseEvent e)
   {
      // Single clicks only change the selection, which valueChanged handles; a double-click on a
      // selected entry accepts it.
      if (routeList.getSelectedIndex() == -1)
         return;
      if (e.getClickCount() == 2) {
         result = routeList.getSelectedValue();
         acceptSelection();
      }
   }

   private void onCancel(ActionEvent e)
   {
      // The result is left as it is, and it is null here because any successful accept has already
      // closed the dialog.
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
   private JButton agregarNuevaButton;
   private JButton cancelarButton;
   private ButtonGroup buttonGroup;
   private JPanel mainPanel;
   private JScrollPane scrollPane;
   private JList routeList;
   private JPanel radioPanel;
   private JPanel filterPanel;
   private JRadioButton activasRadio;
   private JRadioButton ambasRadio;
   private JRadioButton inactivasRadio;
   // End of variables declaration
}

/*
 * A dialog that lists the production order status names from ProductionOrder.STATUS_NAMES and
 * reports the matching code from ProductionOrder.STATUS_CODES at the same index. The constructor
 * builds the widgets, fills the list, sets the Aceptar state and shows the dialog. Enter on a
 * selected entry, a double click or Aceptar stores the code and disposes the dialog. Cancelar and
 * the window close button dispose it without storing anything, so getSelectedIndex then returns
 * -1.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import facturacion.ent.ProductionOrder;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Util;
import reutil.UtilI;

/**
    Dialog that prompts the user for a production order status selection.
 */

public class EstadoOpSelectDialog
      extends JDialog
      implements

    ActionListener,
    KeyListener,
    MouseListener,
    WindowListener,
    ListSelectionListener
{
    public EstadoOpSelectDialog(JDialog parent, boolean modal)
    {
      super(parent, modal);
      buildUi();
      loadList();
      updateAcceptButton();
      UtilI.showWindow(this);
    }

    private void loadList()
    {
      // The list positions must line up with ProductionOrder.STATUS_CODES, because every confirm
      // path indexes that array with the selected list position.
      list.setListData(Util.toVector(ProductionOrder.STATUS_NAMES));
    }

    private void updateAcceptButton()
    {
      // Aceptar is enabled exactly while a list entry is selected; onSelectionChanged keeps this
      // up to date.
      acceptButton.setEnabled(
        list.getSelectedIndex() != -1);
    }

    private void buildUi() {
        mainPanel = new JPanel();
        cancelButton = new JButton();
        listScroll = new JScrollPane();
        list = new JList();
        acceptButton = new JButton();

        getContentPane().setLayout(new AbsoluteLayout());

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Estado de la O.P.");
        addWindowListener(this);
        mainPanel.setLayout(new AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new AbsoluteConstraints(189, 153, -1, -1));

        // The list reports Enter through keyPressed, selection changes through valueChanged and
        // double clicks through mouseClicked.
        list.addKeyListener(this);
        list.addListSelectionListener(this);
        list.addMouseListener(this);
        listScroll.setViewportView(list);
        mainPanel.add(listScroll, new AbsoluteConstraints(14, 12, 252, 135));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new AbsoluteConstraints(108, 153, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 279, 189));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {

      // Actions are dispatched by comparing the event source with each button.
      if(e.getSource() == cancelButton)
        onCancel(e);
      else if(e.getSource() == acceptButton)
        onAccept(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {

      if(e.getSource() == list)
        onListEnterKey(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {

      if(e.getSource() == list)
        onListDoubleClick(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
      if(e.getSource() == this)
        onClose(e);
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {

      if(e.getSource() == list)
        onSelectionChanged(e);
    }

    private void onListEnterKey(KeyEvent e)
    {
      // Enter confirms only when an entry is selected; otherwise the key does nothing.
      if(!
          (
            (e.getKeyCode() == KeyEvent.VK_ENTER) &&
            (list.getSelectedValue() != null)
          )
        )
      {
        return;
      }

      // The list position is translated into a status code. Example: choosing the third entry
      // stores STATUS_CODES[2], not 2.
      selectedIndex = ProductionOrder.STATUS_CODES[list.getSelectedIndex()];

      // close the dialog :
      setVisible(false);
      dispose();
    }

    private void onSelectionChanged(ListSelectionEvent e)
    {
      updateAcceptButton();
    }

    private void onAccept(ActionEvent e)
    {
      // This guards against a click with no selection, since the button can be pressed only while
      // enabled.
      if(list.getSelectedIndex() == -1)
        return;

      selectedIndex = ProductionOrder.STATUS_CODES[list.getSelectedIndex()];
      setVisible(false);
      dispose();
    }

    private void onListDoubleClick(MouseEvent e)
    {
      if(list.getSelectedIndex() == -1)
        return;

      // A double click confirms at once; a single click falls through and only refreshes the
      // Aceptar state.
      if(e.getClickCount() == 2)
      {
        selectedIndex = ProductionOrder.STATUS_CODES[list.getSelectedIndex()];
        setVisible(false);
        dispose();
        return;
      }

      updateAcceptButton();
    }

    private void onCancel(ActionEvent e)
    {
      setVisible(false);
      dispose();
    }

    /** Returns -1 on cancel or the code of the selected status */
    public int getSelectedIndex()
    {
      return selectedIndex;
    }

    /**
     * Holds the confirmed status code rather than the list position; it stays -1 until one of the
     * three confirm paths runs.
     */
    private int selectedIndex = -1;

  /**
   * The title-bar close is handled like Cancelar and leaves selectedIndex at -1.
   */
  private void onClose(WindowEvent e) {
    setVisible(false);
    dispose();
  }

    // Variables declaration - do not modify
    private JButton acceptButton;
    private JButton cancelButton;
    private JPanel mainPanel;
    private JScrollPane listScroll;
    private JList list;
    // End of variables declaration
}

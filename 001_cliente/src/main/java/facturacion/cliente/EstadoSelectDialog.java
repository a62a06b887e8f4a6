/*
 * A dialog that lists the status names from WorkOrder4.STATUS_NAMES and reports the code at the
 * same index of WorkOrder4.STATUS_CODES. The constructor builds the widgets, fills the list, sets
 * the Aceptar state and shows the dialog. Enter on a selected entry, a double click or Aceptar
 * stores the code and disposes the dialog, while Cancelar and the window close button store
 * nothing. Callers read either the bare code from getSelectedIndex or a reutil.Estado from
 * getSelectedItem, which pairs that code with the selected entry's text.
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

import facturacion.ent.WorkOrder4;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Util;
import reutil.UtilI;

/**
    Dialog that prompts the user for a status selection.
 */

public class EstadoSelectDialog
      extends JDialog
      implements

    ActionListener,
    KeyListener,
    MouseListener,
    WindowListener,
    ListSelectionListener
{
    public EstadoSelectDialog(JDialog parent, boolean modal)
    {
      super(parent, modal);
      buildUi();
      loadList();
      updateAcceptButton();
      UtilI.showWindow(this);
    }

    private void loadList()
    {
      // The arrays WorkOrder4.STATUS_NAMES and WorkOrder4.STATUS_CODES must have the same order
      // and length, since each list position is used as an index into STATUS_CODES.
      list.setListData(Util.toVector(WorkOrder4.STATUS_NAMES));
    }

    private void updateAcceptButton()
    {
      // Aceptar is enabled only while a list entry is selected, and onSelectionChanged calls this
      // on every selection change.
      acceptButton.setEnabled(
        list.getSelectedIndex() != -1);
    }

    /**
        The method <CODE>buildUi</CODE> builds up the main components and lays
        them out on the dialog with the absolute layout manager.
     */
    private void buildUi() {
        mainPanel = new JPanel();
        cancelButton = new JButton();
        listScroll = new JScrollPane();
        list = new JList();
        acceptButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Estado");
        // The dialog listens to its own window events so that the close button goes through
        // onClose.
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new AbsoluteConstraints(189, 153, -1, -1));

        // All list interaction reaches the dialog through these three listener registrations.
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

      // Both buttons share this handler and are told apart by the event source.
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
      // Enter with no selected value is ignored, which also keeps the array lookup below from
      // using index -1.
      if(!
          (
            (e.getKeyCode() == KeyEvent.VK_ENTER) &&
            (list.getSelectedValue() != null)
          )
        )
      {
        return;
      }

      // The stored value is the status code at the selected position. Example: if the first entry
      // is chosen, STATUS_CODES[0] is stored.
      selectedIndex = WorkOrder4.STATUS_CODES[list.getSelectedIndex()];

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
      // No selection means no change and the dialog stays open.
      if(list.getSelectedIndex() == -1)
        return;

      selectedIndex = WorkOrder4.STATUS_CODES[list.getSelectedIndex()];
      setVisible(false);
      dispose();
    }

    private void onListDoubleClick(MouseEvent e)
    {
      if(list.getSelectedIndex() == -1)
        return;

      // Only a double click confirms; a single click just refreshes the Aceptar state.
      if(e.getClickCount() == 2)
      {
        selectedIndex = WorkOrder4.STATUS_CODES[list.getSelectedIndex()];
        setVisible(false);
        dispose();
        return;
      }

      updateAcceptButton();
    }

    private void onCancel(ActionEvent e)
    {
      // Closing without storing a code keeps selectedIndex at -1.
      setVisible(false);
      dispose();
    }

    /** Returns -1 on cancel or the code of the selected status */
    public int getSelectedIndex()
    {
      return selectedIndex;
    }

    /** Returns null on cancel or the selected status with its code and name */
    public reutil.Estado getSelectedItem()
    {
      // Returns null until a code is confirmed; otherwise it builds a new reutil.Estado from the
      // stored code and the text of the list's selected value.
      return selectedIndex == -1 ? null : new reutil.Estado(selectedIndex, (String) list.getSelectedValue());
    }

    /**
     * Holds the confirmed status code, not the list position; -1 means nothing was confirmed.
     */
    private int selectedIndex = -1;

  /**
   * The window close button behaves like Cancelar.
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

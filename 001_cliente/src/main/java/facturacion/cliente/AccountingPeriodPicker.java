/*
 * Dialog for picking an accounting period from a list loaded through AppContext.DataAccess, or for
 * creating a new one through PeriodoContableDialog. The constructors build the widgets, load the
 * list, set the button states and then show the window, so callers read getSelected once the
 * dialog has closed. The dialog is its own listener for every widget, and each handler checks the
 * event source before acting. Accept, Enter, double-click and a successful add all end the same
 * way: store the result, hide and dispose. Cancel, closing the window or a failed load leave the
 * result null.
 */
package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.UtilI;

public class AccountingPeriodPicker extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener, ListSelectionListener {

  /**
   * Value handed back by getSelected: the selected list entry or the object returned by the add
   * dialog; it stays null unless one of those accept paths runs.
   */
  private Object selectedResult;

  /**
   * Sent as-is to listAccountingPeriods; the two-argument constructor keeps this default of true.
   */
  private boolean activeOnly = true;

  public AccountingPeriodPicker ( JDialog parent , boolean modal ) {
    super(parent, modal) ;
    buildComponents();
    loadPeriods();
    updateButtons();
    UtilI.showWindow(this);
  }


  public AccountingPeriodPicker ( JDialog parent , boolean modal, boolean activeOnly ) {
    super(parent, modal) ;
    buildComponents();
    // Set after buildComponents but before loadPeriods, because loadPeriods is the only reader and
    // the query must see the caller's choice.
    this.activeOnly = activeOnly;
    loadPeriods();
    updateButtons();
    UtilI.showWindow(this);
  }

  /*=================================================================
                          Short methodos
  =================================================================*/


  private void loadPeriods() {
    Vector periods;
    try {
      // On failure the error is shown and the list stays empty, so updateButtons leaves Accept
      // disabled and the user can only add or cancel.
      periods = AppContext.DataAccess.listAccountingPeriods(AppContext.Session, activeOnly);
    } catch ( Exception exception ) {
      UtilI.showError(this, exception);
      return;
    }
    periodList.setListData(periods);
    // Scroll to the end of the list
    listScroll.getViewport().setViewPosition(new Point(0, 1000000));
  }


  private void updateButtons() {
    // Accept is enabled exactly when a row is selected; onSelectionChanged reruns this on every
    // selection change, so the button tracks the list.
    acceptButton.setEnabled(periodList.getSelectedIndex() != -1);
    // Add is only ever disabled here and never re-enabled, so without permission 411 it stays off
    // for the dialog's whole life.
    if ( ! reutil.Permiso.ok(411) )
      addButton.setEnabled(false);
  }

  private void buildComponents() {
    mainPanel = new JPanel();
    cancelButton = new JButton();
    listScroll = new JScrollPane();
    periodList = new JList();
    acceptButton = new JButton();
    addButton = new JButton();

    // closeDialog also hides and disposes on a title-bar close, so either path ends the dialog
    // with no result.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Seleccione Período Contable");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    // AbsoluteConstraints take x, y, width and height, where -1 keeps the component's preferred
    // size.
    mainPanel.add(cancelButton, new AbsoluteConstraints(225, 288, -1, -1));

    periodList.addKeyListener(this);
    periodList.addListSelectionListener(this);
    periodList.addMouseListener(this);
    listScroll.setViewportView(periodList);

    mainPanel.add(listScroll, new AbsoluteConstraints(20, 20, 279, 261));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);

    mainPanel.add(acceptButton, new AbsoluteConstraints(144, 288, -1, -1));

    addButton.setText("Agregar");
    addButton.addActionListener(this);
    mainPanel.add(addButton, new AbsoluteConstraints(18, 288, -1, -1));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 315, 333));

    pack();
  }

  private JButton acceptButton;
  private JButton addButton;
  private JButton cancelButton;
  private JPanel mainPanel;
  private JList periodList;
  private JScrollPane listScroll;

  public void actionPerformed ( ActionEvent event ) {
    // One listener serves all three buttons, so the source decides which action runs.
    if ( event.getSource() == cancelButton )
      onCancelClicked(event);
    else if ( event.getSource() == acceptButton )
      onAcceptClicked(event);
    else if ( event.getSource() == addButton )
      openAddDialog(event);
  }

  public void keyPressed ( KeyEvent event ) {
    // Enter is caught on key press, the only key callback here that does anything.
    if ( event.getSource() == periodList )
      onListEnterKey(event);
  }

  public void keyReleased ( KeyEvent keyEvent ) {}

  public void keyTyped ( KeyEvent keyEvent ) {}

  public void mouseClicked ( MouseEvent event ) {
    if ( event.getSource() == periodList )
      onListMouseClick(event);
  }

  public void mouseEntered ( MouseEvent mouseEvent ) {}

  public void mouseExited ( MouseEvent mouseEvent ) {}

  public void mousePressed ( MouseEvent mouseEvent ) {}

  public void mouseReleased ( MouseEvent mouseEvent ) {}

  public void windowActivated ( WindowEvent windowEvent ) {}

  public void windowClosed ( WindowEvent windowEvent ) {}

  public void windowClosing ( WindowEvent event ) {
    if ( event.getSource() == this )
      closeDialog(event);
  }

  public void windowDeactivated ( WindowEvent windowEvent ) {}

  public void windowDeiconified ( WindowEvent windowEvent ) {}

  public void windowIconified ( WindowEvent windowEvent ) {}

  public void windowOpened ( WindowEvent windowEvent ) {}

  public void valueChanged ( ListSelectionEvent event ) {
    if ( event.getSource() == periodList )
      onSelectionChanged(event);
  }

  private void openAddDialog ( ActionEvent event ) {
    // The -1 and true arguments go unchanged to PeriodoContableDialog; a null result means nothing
    // was created, and this dialog then stays open.
    PeriodoContableDialog dialog = new PeriodoContableDialog(this, true, -1, true);
    if ( dialog.getResultado() == null )
      return;
    selectedResult = dialog.getResultado();
    setVisible(false);
    dispose();
  }

  private void onListEnterKey ( KeyEvent event ) {
    // Enter with no selection falls through and does nothing, so a null result is never taken from
    // the list.
    if ( event.getKeyCode() == KeyEvent.VK_ENTER && periodList.getSelectedIndex() != -1 ) {
      selectedResult = periodList.getSelectedValue();
      setVisible(false);
      dispose();
    } else
      return;
  }

  private void onSelectionChanged ( ListSelectionEvent event ) {
    updateButtons();
    // Scrolls a selection moved by keyboard into view; skipped when the selection was cleared,
    // since -1 is no valid index.
    if ( periodList.getSelectedIndex() != -1 )
      periodList.ensureIndexIsVisible(periodList.getSelectedIndex());
  }

  private void onAcceptClicked ( ActionEvent event ) {
    if ( periodList.getSelectedIndex() == -1 )
      return;
    selectedResult = periodList.getSelectedValue();
    setVisible(false);
    dispose();
  }

  private void onListMouseClick ( MouseEvent event ) {
    if ( periodList.getSelectedIndex() == -1 )
      return;
    // Enables Accept straight away on any click that lands on a row.
    acceptButton.setEnabled(true);
    // Only a click count of exactly 2 accepts; a third rapid click reports 3 and does not trigger
    // a second accept.
    if ( event.getClickCount() == 2 ) {
      selectedResult = periodList.getSelectedValue();
      setVisible(false);
      dispose();
    }
  }

  private void onCancelClicked ( ActionEvent event ) {
    setVisible(false);
    dispose();
  }

  /*==================================================================


      Public Methods and Sugar Methods <-


  ======================================================================*/

  public Object getSelected() {
    // Null after cancel, window close or an add that returned nothing.
    return selectedResult;
  }

  private void closeDialog ( WindowEvent evt ) {
    // Same ending as cancel, so closing the window never sets a result.
    setVisible(false);
    dispose();
  }

}

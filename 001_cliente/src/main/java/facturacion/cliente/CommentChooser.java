/*
 * Dialog for choosing a description template. The list is filled from listDescriptionTemplates,
 * the read-only text area under it previews the selected template's description, and accepting
 * fetches the template again by id through getDescriptionTemplate before closing. Enter, the
 * Accept button and a double-click all funnel into acceptSelection, so a fetch error leaves the
 * dialog open with its selection intact. getSelection then returns the fetched template, the
 * object created through TemplateDialog, or null after cancel, window close or a failed fetch.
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DescriptionTemplate;
import reutil.Util;
import reutil.UtilI;

public class CommentChooser extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener, ListSelectionListener {

  /**
   * Read through getSelection; assigned only after a successful fetch or add, so an exception in
   * acceptSelection leaves it null.
   */
  private Object selectedResult;

  public CommentChooser ( JDialog parent , boolean modal ) {
    super(parent, modal) ;
    buildComponents();
    loadTemplates();
    updateButtons();
    UtilI.showWindow(this);
  }


  /*=================================================================
                          Short methodos
  =================================================================*/



  private void updateButtons() {
    // Accept is enabled exactly when a template is selected; onListEnterKey relies on this to
    // guard acceptSelection.
    acceptButton.setEnabled(templateList.getSelectedIndex() != -1);
    // Add is only disabled here, never re-enabled, so without permission 409 it stays off while
    // the dialog is open.
    if ( ! reutil.Permiso.ok(409) )
      addButton.setEnabled(false);
  }

  private void loadTemplates() {
    try {
      // On failure the error is shown and the list stays empty, so Accept stays disabled.
      templateList.setListData(AppContext.DataAccess.listDescriptionTemplates(AppContext.Session));
    } catch ( Exception ex ) {
      UtilI.showError(this, ex);
      return;
    }
  }

  private void showDescription() {
    // No selection clears the preview instead of showing the previous template's text.
    if ( templateList.getSelectedIndex() == -1 ) {
      descriptionArea.setText("");
      return;
    }
    DescriptionTemplate template = (DescriptionTemplate) templateList.getSelectedValue();
    // The description passes through Util.toDisplayText before display; the list entry is cast to
    // DescriptionTemplate, so the list must hold only that type.
    descriptionArea.setText(Util.toDisplayText(template.description));
  }



  private void buildComponents() {
    mainPanel = new JPanel();
    listScroll = new JScrollPane();
    templateList = new JList();
    addButton = new JButton();
    buttonPanel = new JPanel();
    acceptButton = new JButton();
    cancelButton = new JButton();
    descriptionScroll = new JScrollPane();
    descriptionArea = new JTextArea();

    // closeDialog also hides and disposes on a title-bar close, so both paths end with no result.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Seleccione Plantilla de Descripción");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    templateList.addMouseListener(this);
    templateList.addListSelectionListener(this);
    templateList.addKeyListener(this);
    listScroll.setViewportView(templateList);

    // AbsoluteConstraints take x, y, width and height; -1 keeps the preferred size.
    mainPanel.add(listScroll, new AbsoluteConstraints(20, 20, 423, 250));

    addButton.setText("Agregar");
    addButton.addActionListener(this);
    mainPanel.add(addButton, new AbsoluteConstraints(18, 432, -1, -1));

    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);
    buttonPanel.add(acceptButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new AbsoluteConstraints(207, 423, 234, 36));

    descriptionArea.setColumns(20);
    // Preview only: the text is rewritten by showDescription on every selection change.
    descriptionArea.setEditable(false);
    descriptionArea.setRows(5);
    descriptionScroll.setViewportView(descriptionArea);

    mainPanel.add(descriptionScroll, new AbsoluteConstraints(18, 279, 423, 135));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 459, 468));

    pack();
  }

  private JButton acceptButton;
  private JButton addButton;
  private JButton cancelButton;

  private JPanel mainPanel;
  private JPanel buttonPanel;

  private JScrollPane listScroll;
  private JScrollPane descriptionScroll;

  private JList templateList;
  private JTextArea descriptionArea;

  public void actionPerformed ( ActionEvent event ) {
    if ( event.getSource() == cancelButton )
      onCancelClicked(event);
    else if ( event.getSource() == acceptButton )
      onAcceptClicked(event);
    else if ( event.getSource() == addButton )
      openAddDialog(event);
  }

  public void keyPressed ( KeyEvent event ) {
    if ( event.getSource() == templateList )
      onListEnterKey(event);
  }

  public void keyReleased ( KeyEvent keyEvent ) {}

  public void keyTyped ( KeyEvent keyEvent ) {}

  public void mouseClicked ( MouseEvent event ) {
    if ( event.getSource() == templateList )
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
    if ( event.getSource() == templateList )
      onSelectionChanged(event);
  }

  private void openAddDialog ( ActionEvent event ) {
    // A null result means nothing was created, and this dialog then stays open for a normal pick.
    TemplateDialog dialog = new TemplateDialog(this, true, true );
    if ( dialog.getResult() == null )
      return;
    selectedResult = dialog.getResult();
    setVisible(false);
    dispose();
  }


  private void onListEnterKey ( KeyEvent event ) {
    // Enter is ignored while Accept is disabled, which keeps acceptSelection from casting and
    // reading the id of a missing selection.
    if ( ! acceptButton.isEnabled() ) return;
    if ( event.getKeyCode() == KeyEvent.VK_ENTER )
      acceptSelection();
  }

  private void onSelectionChanged ( ListSelectionEvent event ) {
    // The preview is refreshed before the buttons, so both reflect the same new selection.
    showDescription();
    updateButtons();
  }

  private void onAcceptClicked ( ActionEvent event ) {
    // The button can only fire while enabled, and it is enabled only with a selection, so
    // acceptSelection always has a template here.
    acceptSelection();
  }

  private void onListMouseClick ( MouseEvent event ) {
    // Clicks on empty list space leave no selection and are ignored before the click count is
    // checked.
    if ( templateList.getSelectedIndex() == -1 ) return;
    // Only a click count of exactly 2 accepts.
    if ( event.getClickCount() == 2 ) {
      acceptSelection();
      return ;
    }
  }

  private void acceptSelection() {
    // Callers must ensure a selection exists; with none, the cast yields null and reading
    // template.id fails.
    DescriptionTemplate template = (DescriptionTemplate) templateList.getSelectedValue();
    try {
      // The result is the object from getDescriptionTemplate for this id, not the list entry
      // itself.
      selectedResult = AppContext.DataAccess.getDescriptionTemplate(AppContext.Session, template.id );
    } catch ( Exception ex ) {
      // The dialog stays open after an error so the user can retry or cancel.
      UtilI.showError(this, ex);
      return ;
    }
    setVisible(false);
    dispose();
  }

  private void onCancelClicked ( ActionEvent event ) {
    setVisible(false);
    dispose();
  }



  /*==================================================================


      Public Methods and Sugar Methods <-


  ======================================================================*/

  public Object getSelection() {
    // Null unless a fetch or an add completed.
    return this.selectedResult;
  }

  private void closeDialog ( WindowEvent evt ) {
    // Same ending as cancel, so a window close never sets a result.
    setVisible(false);
    dispose();
  }

}

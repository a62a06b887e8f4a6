/*
 * Shows and edits the folio numbering start held by AppContext.CatalogService. The constructor
 * builds the widgets, loads the stored number and then shows the window. An int mode decides which
 * controls are usable. A successful load or save sets 2, where only Modificar is enabled.
 * Modificar sets 4, where the field is editable and Guardar and Cancelar are enabled. Cancelar
 * reloads from the service and drops any typed text, while Guardar checks the text, parses it and
 * writes it back.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.Validador;
import reutil.UtilI;

public class FolioStartDialog
  extends JDialog
  implements ActionListener
{
  /**
   * 1 is the value before the first successful load; updateEnabledState is not run until then, so
   * the widgets keep their Swing defaults if that load fails.
   */
  private int mode = 1;
  private JButton cancelButton;
  private JButton saveButton;
  private JButton editButton;
  private JLabel folioLabel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JPanel folioPanel;
  private JTextField startNumberField;

  public FolioStartDialog(JFrame owner, boolean modal)
  {
    super(owner, modal);
    // buildUi must run first because loadData writes into startNumberField and updateEnabledState
    // touches the buttons buildUi creates.
    buildUi();
    loadData();

    UtilI.showWindow(this);
  }

  private void loadData()
  {
    int i;
    try
    {
      // On any exception the error is shown and the method returns before touching the field or
      // the mode, so both keep their previous state; after Cancelar this leaves the dialog in edit
      // mode.
      i = AppContext.CatalogService.getFolioNumberingStart(AppContext.Session);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
    this.startNumberField.setText("" + i);
    this.mode = 2;
    updateEnabledState();
  }

  private void updateEnabledState()
  {
    // Every control depends only on mode: 2 enables just Modificar, 4 enables the field, Guardar
    // and Cancelar, and any other value disables all four.
    this.startNumberField.setEditable(this.mode == 4);
    this.editButton.setEnabled(this.mode == 2);
    this.saveButton.setEnabled(this.mode == 4);
    this.cancelButton.setEnabled(this.mode == 4);
  }

  private void buildUi()
  {
    this.mainPanel = new JPanel();
    this.buttonPanel = new JPanel();
    this.editButton = new JButton();
    this.saveButton = new JButton();
    this.cancelButton = new JButton();
    this.folioPanel = new JPanel();
    this.folioLabel = new JLabel();
    this.startNumberField = new JTextField();

    // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing disposes the dialog.
    setDefaultCloseOperation(2);
    setTitle("Opciones sobre Órdenes de Trabajo");
    getContentPane().setLayout(new AbsoluteLayout());

    this.mainPanel.setLayout(new AbsoluteLayout());

    this.buttonPanel.setLayout(new FlowLayout(1, 8, 5));

    this.editButton.setText("Modificar");
    this.editButton.addActionListener(this);

    this.buttonPanel.add(this.editButton);

    this.saveButton.setText("Guardar");
    this.saveButton.addActionListener(this);

    this.buttonPanel.add(this.saveButton);

    this.cancelButton.setText("Cancelar");
    this.cancelButton.addActionListener(this);

    this.buttonPanel.add(this.cancelButton);

    this.mainPanel.add(this.buttonPanel, new AbsoluteConstraints(0, 126, 306, 36));

    this.folioPanel.setBorder(BorderFactory.createTitledBorder(null, "Truncado de Folio", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    this.folioPanel.setLayout(new AbsoluteLayout());

    this.folioLabel.setText("Inicio de Numeración");
    this.folioPanel.add(this.folioLabel, new AbsoluteConstraints(27, 36, -1, -1));

    // 4 is SwingConstants.RIGHT, so the number is right-aligned.
    this.startNumberField.setHorizontalAlignment(4);
    this.folioPanel.add(this.startNumberField, new AbsoluteConstraints(162, 36, 54, -1));

    this.mainPanel.add(this.folioPanel, new AbsoluteConstraints(18, 18, 270, 81));

    getContentPane().add(this.mainPanel, new AbsoluteConstraints(0, 0, 306, 171));

    pack();
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == this.editButton)
      onEdit(event);
    else if (event.getSource() == this.saveButton)
      onSave(event);
    else if (event.getSource() == this.cancelButton)
      onCancel(event);
  }

  private void onCancel(ActionEvent event)
  {
    loadData();
  }

  private void onSave(ActionEvent event)
  {
    // Nothing is written unless Validador.esInt accepts the text with 1 as its second argument;
    // otherwise the message is shown and the dialog stays in edit mode.
    if (!Validador.esInt(this.startNumberField.getText(), 1))
    {
      UtilI.showMessage(this, "Ingrese un inicio de numeración de folio correcto.");
      return;
    }

    // Parsing relies on the check above; text that check accepted but parseInt rejects would throw
    // NumberFormatException, which is not caught here.
    int i = Integer.parseInt(this.startNumberField.getText());
    try
    {
      AppContext.CatalogService.setFolioNumberingStart(AppContext.Session, i);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
    // The dialog returns to view mode only after the service accepted the value; a failed write
    // leaves mode 4 so the user can retry or cancel.
    this.mode = 2;
    updateEnabledState();
  }

  private void onEdit(ActionEvent event)
  {
    this.mode = 4;
    updateEnabledState();
  }
}

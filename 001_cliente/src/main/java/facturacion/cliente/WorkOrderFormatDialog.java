/*
 * Lets the user pick the default work order line format, stored through AppContext.CatalogService
 * as an int, using five radio buttons in one ButtonGroup. loadSettings reads both the folio
 * numbering start and the format, selects the matching radio and switches to view mode 2.
 * Modificar switches to mode 4, which enables the radios, Guardar and Cancelar. onSave maps the
 * selected radio back to an int and writes the kept folio start and then the format. Cancelar
 * rereads both settings and drops the unsaved choice.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.ItemGroup;
import reutil.UtilI;

public class WorkOrderFormatDialog
  extends JDialog
  implements ActionListener
{
  /**
   * 1 until the first successful load; updateEnabledState treats 2 as view mode and 4 as edit
   * mode.
   */
  private int mode = 1;
  /** The work orders' numbering start as read: saving the format writes it back unchanged. */
  private int folioStart = 1;
  private JButton cancelButton;
  private ButtonGroup formatGroup;
  private ButtonGroup spareGroup;
  private JButton saveButton;
  private JButton editButton;
  private JLabel noteLabel;
  private JLabel defaultNoteLabel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JPanel formatPanel;
  private JTabbedPane tabbedPane;
  private JRadioButton descriptionRadio;
  private JRadioButton standardTwoRadio;
  private JRadioButton dimensionsRadio;
  private JRadioButton m2Radio;
  private JRadioButton standardOneRadio;

  public WorkOrderFormatDialog(JFrame owner, boolean modal)
  {
    super(owner, modal);
    buildUi();
    loadSettings();
    UtilI.showWindow(this);
  }

  private void loadSettings()
  {
    int i;
    try
    {
      // The folio start is read before the format so onSave can write it back unchanged. If either
      // call throws, the radios and mode are left as they were; a throw from the second call still
      // leaves folioStart updated.
      folioStart = AppContext.CatalogService.getFolioNumberingStart(AppContext.Session);
      i = AppContext.CatalogService.getDefaultWorkOrderFormat(AppContext.Session);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
    // 0 selects ESTÁNDAR 1 and the three ItemGroup constants select their own radios. Any value
    // matching none of these falls to standardTwoRadio. That is where FORMAT_DESCRIPTION_ONLY, the
    // value onSave stores for ESTÁNDAR 2, lands, unless it equals one of the earlier values.
    if (i == 0)
      standardOneRadio.setSelected(true);
    else if (i == ItemGroup.FORMAT_QTY_DESCRIPTION)
      descriptionRadio.setSelected(true);
    else if (i == ItemGroup.FORMAT_QTY_DIMENSIONS_DESCRIPTION_M2)
      m2Radio.setSelected(true);
    else if (i == ItemGroup.FORMAT_QTY_DIMENSIONS_DESCRIPTION)
      dimensionsRadio.setSelected(true);
    else
      standardTwoRadio.setSelected(true);
    this.mode = 2;
    updateEnabledState();
  }

  private void updateEnabledState()
  {
    // The radios are disabled outside mode 4, so the selection can only change after Modificar.
    this.standardOneRadio.setEnabled(this.mode == 4);
    this.descriptionRadio.setEnabled(this.mode == 4);
    this.m2Radio.setEnabled(this.mode == 4);
    this.dimensionsRadio.setEnabled(this.mode == 4);
    this.standardTwoRadio.setEnabled(this.mode == 4);

    this.editButton.setEnabled(this.mode == 2);
    this.saveButton.setEnabled(this.mode == 4);
    this.cancelButton.setEnabled(this.mode == 4);
  }

  private void buildUi()
  {
    this.formatGroup = new ButtonGroup();
    this.spareGroup = new ButtonGroup();

    this.mainPanel = new JPanel();
    this.buttonPanel = new JPanel();
    this.editButton = new JButton();
    this.saveButton = new JButton();
    this.cancelButton = new JButton();
    this.tabbedPane = new JTabbedPane();
    this.formatPanel = new JPanel();
    this.standardOneRadio = new JRadioButton();
    this.descriptionRadio = new JRadioButton();
    this.m2Radio = new JRadioButton();
    this.dimensionsRadio = new JRadioButton();
    this.noteLabel = new JLabel();
    this.defaultNoteLabel = new JLabel();
    this.standardTwoRadio = new JRadioButton();

    setDefaultCloseOperation(2);
    setTitle("Opciones sobre Órdenes de Trabajo");
    getContentPane().setLayout(new AbsoluteLayout());

    this.mainPanel.setLayout(new AbsoluteLayout());

    this.buttonPanel.setLayout(new FlowLayout(1, 12, 5));

    this.editButton.setText("Modificar");
    this.editButton.addActionListener(this);

    this.buttonPanel.add(this.editButton);

    this.saveButton.setText("Guardar");
    this.saveButton.addActionListener(this);

    this.buttonPanel.add(this.saveButton);

    this.cancelButton.setText("Cancelar");
    this.cancelButton.addActionListener(this);

    this.buttonPanel.add(this.cancelButton);

    this.mainPanel.add(this.buttonPanel, new AbsoluteConstraints(0, 297, 405, 36));

    this.formatPanel.setLayout(new AbsoluteLayout());

    // Adding each radio to formatGroup makes selecting one deselect the others, so onSave sees at
    // most one selected.
    this.formatGroup.add(this.standardOneRadio);
    this.standardOneRadio.setText("Cantidad, Descripción (ESTÁNDAR 1)");
    this.formatPanel.add(this.standardOneRadio, new AbsoluteConstraints(45, 54, -1, -1));

    this.formatGroup.add(this.descriptionRadio);
    this.descriptionRadio.setText("Cantidad, Descripción");
    this.formatPanel.add(this.descriptionRadio, new AbsoluteConstraints(45, 108, -1, -1));

    this.formatGroup.add(this.m2Radio);
    this.m2Radio.setText("Cantidad, Dimensiones, Descripción, M2");
    this.formatPanel.add(this.m2Radio, new AbsoluteConstraints(45, 135, -1, -1));

    this.formatGroup.add(this.dimensionsRadio);
    this.dimensionsRadio.setText("Cantidad, Dimensiones, Descripción");
    this.formatPanel.add(this.dimensionsRadio, new AbsoluteConstraints(45, 162, -1, -1));

    this.noteLabel.setText("Indique el FORMATO a usar POR DEFECTO :");
    this.formatPanel.add(this.noteLabel, new AbsoluteConstraints(18, 18, -1, -1));

    this.defaultNoteLabel.setText("El despliegue de Nos. y Códigos no depende de esto.");
    this.formatPanel.add(this.defaultNoteLabel, new AbsoluteConstraints(18, 207, -1, -1));

    this.formatGroup.add(this.standardTwoRadio);
    this.standardTwoRadio.setText("Descripción (ESTÁNDAR 2)");
    // This radio is created last but placed at y 81, between ESTÁNDAR 1 at 54 and Cantidad,
    // Descripción at 108, so the two standard formats appear first.
    this.formatPanel.add(this.standardTwoRadio, new AbsoluteConstraints(45, 81, -1, -1));

    this.tabbedPane.addTab("Formato por defecto", this.formatPanel);

    this.mainPanel.add(this.tabbedPane, new AbsoluteConstraints(5, 9, 396, 279));

    getContentPane().add(this.mainPanel, new AbsoluteConstraints(0, 0, 405, 333));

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
    // Rereads both settings, restoring the saved radio and returning to mode 2; if the read fails
    // the dialog stays in edit mode.
    loadSettings();
  }

  private void onSave(ActionEvent event)
  {
    // j is the folio start read by loadSettings, so the first write stores it unchanged.
    int j = folioStart;
    // k stays 0 when ESTÁNDAR 1 is selected, matching the 0 that loadSettings maps back to
    // standardOneRadio; it is also 0 when no radio is selected.
    int k = 0;

    if (this.descriptionRadio.isSelected())
      k = ItemGroup.FORMAT_QTY_DESCRIPTION;
    else if (this.m2Radio.isSelected())
      k = ItemGroup.FORMAT_QTY_DIMENSIONS_DESCRIPTION_M2;
    else if (this.dimensionsRadio.isSelected())
      k = ItemGroup.FORMAT_QTY_DIMENSIONS_DESCRIPTION;
    else if (this.standardTwoRadio.isSelected())
      k = ItemGroup.FORMAT_DESCRIPTION_ONLY;

    try
    {
      // The two writes are separate calls. If the format write throws after the folio write
      // succeeded, the folio start is already stored, the error is shown and the dialog stays in
      // mode 4.
      AppContext.CatalogService.setFolioNumberingStart(AppContext.Session, j);
      AppContext.CatalogService.setDefaultWorkOrderFormat(AppContext.Session, k);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
    this.mode = 2;
    updateEnabledState();
  }

  private void onEdit(ActionEvent event)
  {
    this.mode = 4;
    updateEnabledState();
  }
}

/*
 * Edits the work order rules held by AppContext.CatalogService. These are the minimum hours to
 * charge on weekdays, Saturdays and Sundays/holidays, a default hourly rate, a list of
 * SurchargeRule entries shown in a table, and the work order folio start on a second tab. loadData
 * copies a fetched WorkOrderRules into the fields and table and enters view mode 2; Modificar
 * enters edit mode 4, where the fields, Agregar, Quitar, Guardar and Cancelar become usable.
 * Adding or editing a surcharge goes through a modal SurchargeRuleDialog and changes only the
 * in-memory rules object. Guardar checks the text fields and sends the rules and the folio start
 * in one saveWorkOrderRules call.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.SurchargeRule;
import facturacion.ent.WorkOrderRules;
import reutil.Validador;
import reutil.Informe;
import reutil.UtilI;
import facturacion.app.AppContext;

public class WorkOrderRulesDialog
  extends JDialog
  implements ActionListener, MouseListener
{
  /**
   * 1 until the first successful load; updateEnabledState treats 2 as view mode and 4 as edit
   * mode.
   */
  private int mode = 1;
  /**
   * Working copy of the rules. loadData replaces it with the fetched object, and Agregar, Quitar
   * and row edits change its surcharges list directly. onSave fills in the scalar fields before
   * sending it. If the first load fails, the new WorkOrderRules() created here is kept.
   */
  private WorkOrderRules rules = new WorkOrderRules();
  private JButton addButton;
  private JButton cancelButton;
  private JButton saveButton;
  private JButton editButton;
  private JButton removeButton;
  private JLabel weekdayLabel;
  private JLabel saturdayLabel;
  private JLabel sundayLabel;
  private JLabel defaultLabel;
  private JLabel folioLabel;
  private JLabel minHoursLabel;
  private JLabel hoursLabel;
  private JLabel hourlyRateLabel;
  private JLabel dollarLabel;
  private JPanel rootPanel;
  private JPanel buttonPanel;
  private JPanel folioPanel;
  private JPanel ruleButtonPanel;
  private JPanel rulesPanel;
  private JPanel tablePanel;
  private JScrollPane tableScroll;
  private JTabbedPane tabbedPane;
  private JTable rulesTable;
  private JTextField folioField;
  private JTextField sundayHoursField;
  private JTextField weekdayHoursField;
  private JTextField saturdayHoursField;
  private JTextField hourlyRateField;

  public WorkOrderRulesDialog(JFrame owner, boolean modal)
  {
    super(owner, modal);
    buildUi();
    // Registered after buildUi has created rulesTable; from then on every settled selection change
    // reruns updateEnabledState, keeping Quitar in step with the selection.
    this.rulesTable.getSelectionModel().addListSelectionListener(new RulesTableSelectionListener(this));

    loadData();
    UtilI.showWindow(this);
  }

  private void loadData()
  {
    int i;
    try
    {
      // Both reads must succeed before any field changes; on an exception the error is shown and
      // the fields, table and mode keep their current values.
      i = AppContext.CatalogService.getWorkOrderFolioStart(AppContext.Session);
      this.rules = AppContext.CatalogService.getWorkOrderRules(AppContext.Session);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
    this.folioField.setText("" + i);
    // Each value is shown as plain decimal text via "" + value, which is the form onSave parses
    // back with parseInt and parseLong.
    this.weekdayHoursField.setText("" + this.rules.minWeekdayHours);
    this.saturdayHoursField.setText("" + this.rules.minSaturdayHours);
    this.sundayHoursField.setText("" + this.rules.minHolidayHours);
    this.hourlyRateField.setText("" + this.rules.hourlyRate);
    refreshTable();
    // Mode is set before updateEnabledState so the fields and buttons come up in view mode.
    this.mode = 2;
    updateEnabledState();
  }

  private void refreshTable()
  {
    // The table is rebuilt from rules.surcharges in list order, so row i corresponds to
    // surcharges.get(i); onRemove and onRowClick rely on this to use the selected row as a list
    // index.
    Informe data = new Informe();
    for (int i = 0; i < this.rules.surcharges.size(); i++)
    {
      SurchargeRule rule = (SurchargeRule)this.rules.surcharges.get(i);

      // dayType 1 is labelled weekdays, 2 Saturdays and any other value Sundays and holidays,
      // matching the three minimum-hours fields.
      if (rule.dayType == 1)
        data.agregarComoFila(new Object[] { Integer.valueOf(rule.dayType), "Hábiles", rule.startTime, rule.endTime, rule.percent });
      else if (rule.dayType == 2)
        data.agregarComoFila(new Object[] { Integer.valueOf(rule.dayType), "Sábados", rule.startTime, rule.endTime, rule.percent });
      else {
        data.agregarComoFila(new Object[] { Integer.valueOf(rule.dayType), "Dom.y Fer.", rule.startTime, rule.endTime, rule.percent });
      }
    }
    // The first of the five values in each row is the raw dayType, passed to pasarAExtra under
    // "tipoDia"; the four titles and the four widths line up with the remaining four values.
    data.pasarAExtra(0, "tipoDia");
    data.setTitulosColumnas(new String[] { "Días", "Desde", "Hasta", "% Recargo" });

    int[] widths = { 30, 27, 27, 26 };

    UtilI.fillTable(this.rulesTable, widths, data);
  }

  /**
   * Package-visible and final because RulesTableSelectionListener calls it on every settled
   * selection change. Quitar needs both edit mode and a selected row, so onRemove is reached with
   * a row selected.
   */
  final void updateEnabledState()
  {
    this.editButton.setEnabled(this.mode == 2);
    this.saveButton.setEnabled(this.mode == 4);
    this.cancelButton.setEnabled(this.mode == 4);
    this.weekdayHoursField.setEditable(this.mode == 4);
    this.saturdayHoursField.setEditable(this.mode == 4);
    this.sundayHoursField.setEditable(this.mode == 4);
    this.hourlyRateField.setEditable(this.mode == 4);
    this.addButton.setEnabled(this.mode == 4);
    this.removeButton.setEnabled((this.mode == 4) && (this.rulesTable.getSelectedRow() != -1));

    // The folio field on the second tab follows the same edit-mode rule as the hour and rate
    // fields.
    this.folioField.setEditable(this.mode == 4);
    this.editButton.setEnabled(this.mode == 2);
    this.saveButton.setEnabled(this.mode == 4);
    this.cancelButton.setEnabled(this.mode == 4);
  }

  private void buildUi()
  {
    this.rootPanel = new JPanel();
    this.tabbedPane = new JTabbedPane();
    this.rulesPanel = new JPanel();
    this.minHoursLabel = new JLabel();
    this.weekdayHoursField = new JTextField();
    this.saturdayHoursField = new JTextField();
    this.sundayHoursField = new JTextField();
    this.weekdayLabel = new JLabel();
    this.saturdayLabel = new JLabel();
    this.sundayLabel = new JLabel();
    this.ruleButtonPanel = new JPanel();
    this.addButton = new JButton();
    this.removeButton = new JButton();
    this.hoursLabel = new JLabel();
    this.hourlyRateLabel = new JLabel();
    this.dollarLabel = new JLabel();
    this.hourlyRateField = new JTextField();
    this.tablePanel = new JPanel();
    this.tableScroll = new JScrollPane();
    this.rulesTable = new JTable();
    this.defaultLabel = new JLabel();
    this.folioPanel = new JPanel();
    this.folioField = new JTextField();
    this.folioLabel = new JLabel();
    this.buttonPanel = new JPanel();
    this.editButton = new JButton();
    this.saveButton = new JButton();
    this.cancelButton = new JButton();

    setDefaultCloseOperation(2);
    setTitle("Opciones sobre Órdenes de Trabajo");
    getContentPane().setLayout(new AbsoluteLayout());

    this.rootPanel.setLayout(new AbsoluteLayout());

    this.rulesPanel.setLayout(new AbsoluteLayout());

    this.minHoursLabel.setText("N° Mínimo de");
    this.rulesPanel.add(this.minHoursLabel, new AbsoluteConstraints(18, 27, -1, -1));

    // 4 is SwingConstants.RIGHT, used for every numeric field in this dialog.
    this.weekdayHoursField.setHorizontalAlignment(4);
    this.rulesPanel.add(this.weekdayHoursField, new AbsoluteConstraints(126, 18, 63, -1));

    this.saturdayHoursField.setHorizontalAlignment(4);
    this.rulesPanel.add(this.saturdayHoursField, new AbsoluteConstraints(126, 45, 63, -1));

    this.sundayHoursField.setHorizontalAlignment(4);
    this.rulesPanel.add(this.sundayHoursField, new AbsoluteConstraints(126, 72, 63, -1));

    this.weekdayLabel.setText("(días hábiles)");
    this.rulesPanel.add(this.weekdayLabel, new AbsoluteConstraints(198, 18, -1, -1));

    this.saturdayLabel.setText("(días sábado)");
    this.rulesPanel.add(this.saturdayLabel, new AbsoluteConstraints(198, 45, -1, -1));

    this.sundayLabel.setText("(domingos y festivos)");
    this.rulesPanel.add(this.sundayLabel, new AbsoluteConstraints(198, 72, -1, -1));

    // FlowLayout 2 is RIGHT, which keeps Agregar and Quitar at the right edge under the table.
    this.ruleButtonPanel.setLayout(new FlowLayout(2, 5, 1));

    this.addButton.setText("Agregar");
    this.addButton.addActionListener(this);

    this.ruleButtonPanel.add(this.addButton);

    this.removeButton.setText("Quitar");
    this.removeButton.addActionListener(this);

    this.ruleButtonPanel.add(this.removeButton);

    this.rulesPanel.add(this.ruleButtonPanel, new AbsoluteConstraints(189, 306, 198, 27));

    this.hoursLabel.setText("Horas a Cobrar:");
    this.rulesPanel.add(this.hoursLabel, new AbsoluteConstraints(18, 45, -1, -1));

    this.hourlyRateLabel.setText("Valor Hora Normal");
    this.rulesPanel.add(this.hourlyRateLabel, new AbsoluteConstraints(18, 108, -1, -1));

    this.dollarLabel.setText("$");
    this.rulesPanel.add(this.dollarLabel, new AbsoluteConstraints(117, 108, -1, -1));

    this.hourlyRateField.setHorizontalAlignment(4);
    this.rulesPanel.add(this.hourlyRateField, new AbsoluteConstraints(126, 108, 63, -1));

    this.tablePanel.setBorder(BorderFactory.createTitledBorder(null, "Definición de Recargos según día y hora:", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    this.tablePanel.setLayout(new BorderLayout());

    // Placeholder model with four empty rows and no columns, shown until refreshTable fills the
    // table through UtilI.fillTable.
    this.rulesTable.setModel(new DefaultTableModel(new Object[][] { new Object[0], new Object[0], new Object[0], new Object[0] }, new String[0]));

    // The dialog itself listens for clicks so mouseClicked can route them to onRowClick.
    this.rulesTable.addMouseListener(this);
    this.tableScroll.setViewportView(this.rulesTable);

    this.tablePanel.add(this.tableScroll, "Center");

    this.rulesPanel.add(this.tablePanel, new AbsoluteConstraints(9, 144, 378, 162));

    this.defaultLabel.setText("(por defecto)");
    this.rulesPanel.add(this.defaultLabel, new AbsoluteConstraints(198, 108, -1, -1));

    this.tabbedPane.addTab("Reglas y Recargos", this.rulesPanel);

    this.folioPanel.setLayout(new AbsoluteLayout());

    this.folioField.setHorizontalAlignment(4);
    this.folioPanel.add(this.folioField, new AbsoluteConstraints(144, 90, 63, -1));

    this.folioLabel.setText("Inicio de Folio:");
    this.folioPanel.add(this.folioLabel, new AbsoluteConstraints(54, 54, -1, -1));

    this.tabbedPane.addTab("Folio", this.folioPanel);

    this.rootPanel.add(this.tabbedPane, new AbsoluteConstraints(0, 0, 405, 369));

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

    this.rootPanel.add(this.buttonPanel, new AbsoluteConstraints(0, 387, 405, 36));

    getContentPane().add(this.rootPanel, new AbsoluteConstraints(0, 0, 405, 423));

    pack();
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == this.addButton)
      onAdd(event);
    else if (event.getSource() == this.removeButton)
      onRemove(event);
    else if (event.getSource() == this.editButton)
      onEdit(event);
    else if (event.getSource() == this.saveButton)
      onSave(event);
    else if (event.getSource() == this.cancelButton)
      onCancel(event);
  }

  @Override
  public void mouseClicked(MouseEvent event)
  {
    // Only clicks on rulesTable matter; the other MouseListener methods below are empty because
    // the interface requires them.
    if (event.getSource() == this.rulesTable)
      onRowClick(event);
  }

  @Override
  public void mouseEntered(MouseEvent event)
  {
  }

  @Override
  public void mouseExited(MouseEvent event)
  {
  }

  @Override
  public void mousePressed(MouseEvent event)
  {
  }

  @Override
  public void mouseReleased(MouseEvent event)
  {
  }

  private void onCancel(ActionEvent event)
  {
    // Rereads everything, dropping unsaved field text and surcharge changes because loadData
    // replaces the rules object. Mode is then set to 2 even when loadData failed, so the dialog
    // leaves edit mode either way.
    loadData();
    this.mode = 2;
    updateEnabledState();
  }

  private void onSave(ActionEvent event)
  {
    // UtilI.commitEdits runs before any field text is read or checked.
    UtilI.commitEdits(this);
    // The checks run in screen order and stop at the first failure with a message; nothing is sent
    // and the dialog stays in edit mode. The folio start and the rate pass 1 to Validador.esInt,
    // while the three hour fields pass 0.
    if (!Validador.esInt(this.folioField.getText(), 1))
    {
      UtilI.showMessage(this, "Ingrese un inicio de folio correcto.");
      return;
    }
    if (!Validador.esInt(this.weekdayHoursField.getText(), 0))
    {
      UtilI.showMessage(this, "Ingrese un número de horas mínimo a cobrar en días hábiles.");
      return;
    }
    if (!Validador.esInt(this.saturdayHoursField.getText(), 0))
    {
      UtilI.showMessage(this, "Ingrese un número de horas mínimo a cobrar en días sábado.");
      return;
    }
    if (!Validador.esInt(this.sundayHoursField.getText(), 0))
    {
      UtilI.showMessage(this, "Ingrese un número de horas mínimo a cobrar en días domingos y festivos.");
      return;
    }
    // The rate is optional: it is reset to 0 first, so an empty field stores 0, and text such as
    // "1500" is parsed as a long, 1500L. If the rate text fails its check, rules.hourlyRate is
    // already 0 in memory but nothing is saved.
    this.rules.hourlyRate = 0L;
    if (this.hourlyRateField.getText().length() != 0)
    {
      if (!Validador.esInt(this.hourlyRateField.getText(), 1))
      {
        UtilI.showMessage(this, "Ingrese un inicio de folio correcto.");
        return;
      }
      this.rules.hourlyRate = Long.parseLong(this.hourlyRateField.getText());
    }

    // The hour fields are parsed only after every check has passed, so this.rules gets them only
    // when the whole form was accepted.
    int i = Integer.parseInt(this.folioField.getText());
    this.rules.minWeekdayHours = Integer.parseInt(this.weekdayHoursField.getText());
    this.rules.minSaturdayHours = Integer.parseInt(this.saturdayHoursField.getText());
    this.rules.minHolidayHours = Integer.parseInt(this.sundayHoursField.getText());
    try
    {
      // The rules, including surcharge changes made since the last load, and the folio start go
      // out in a single call. On failure the error is shown, mode stays 4 and the parsed values
      // remain in this.rules until Cancelar reloads.
      AppContext.CatalogService.saveWorkOrderRules(AppContext.Session, this.rules, i);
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

  private void onAdd(ActionEvent event)
  {
    // The dialog is created modal with null and its result is read right after construction; a
    // null result means nothing is added.
    SurchargeRuleDialog dialog = new SurchargeRuleDialog(this, true, null);
    if (dialog.getResult() == null)
      return;
    SurchargeRule rule = dialog.getResult();
    // Only the in-memory list changes; the new rule reaches the service when Guardar succeeds.
    this.rules.addSurcharge(rule);
    refreshTable();
    // Called after the rebuild so that Quitar matches whatever selection the refilled table has.
    updateEnabledState();
  }

  private void onRemove(ActionEvent event)
  {
    // Quitar is enabled only while a row is selected, and rows follow list order, so i indexes
    // surcharges directly.
    int i = this.rulesTable.getSelectedRow();
    this.rules.surcharges.remove(i);
    refreshTable();
    updateEnabledState();
  }

  private void onRowClick(MouseEvent event)
  {
    // Only double clicks in edit mode with a row selected do anything; single clicks and clicks
    // with no selection return without effect.
    int i = this.rulesTable.getSelectedRow();
    if ((i == -1) || (this.mode != 4))
      return;
    if (event.getClickCount() == 2)
    {
      SurchargeRule current = (SurchargeRule)this.rules.surcharges.get(i);

      // The selected rule is passed to the dialog. A null result leaves it untouched; otherwise
      // set(i, edited) replaces it at the same position, so the row order is kept.
      SurchargeRuleDialog dialog = new SurchargeRuleDialog(this, true, current);
      if (dialog.getResult() == null)
        return;
      SurchargeRule edited = dialog.getResult();
      this.rules.surcharges.set(i, edited);

      refreshTable();
      updateEnabledState();
    }
  }
}

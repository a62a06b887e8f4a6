/*
 * A Swing dialog where the user sets optional branch and Cargo filters, a sort order and whether
 * inactive entries are included, then asks AppContext.ReportService for a report and shows it in
 * an employee table and a totals table. The dialog is its own listener, and the event methods
 * route each event to a private handler by comparing its source. The selection dialogs fill the
 * branch and employee fields, searchEmployees reads them to build the report, and export, e-mail
 * listing and double-click opening all read that report afterwards. A filter checkbox stays
 * checked only once its value has been chosen, and export and e-mail buttons are enabled only
 * while a report exists.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Cargo;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Sucursal;
import reutil.Informe;
import reutil.UtilI;

/**
 * Handles its own button, checkbox, table key and table mouse events instead of using separate
 * listener objects.
 */
public class EmployeeListDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

   /**
    * Null until selectBranch succeeds; searchEmployees reads it only while branchCheckBox is
    * checked.
    */
   private Sucursal branch;
   /**
    * Set only by selectEmployee from the CargoSelectDialog result; read by searchEmployees only
    * while positionCheckBox is checked.
    */
   private Cargo employee;
   /**
    * Null until the first successful search; a failed search returns before assigning, so any
    * earlier report and its table contents are kept.
    */
   private Informe report;

   private JButton employeeSearchButton;
   private JButton searchButton;
   private JButton exportButton;
   private JButton emailListButton;
   private JButton branchSearchButton;
   private JComboBox sortComboBox;
   private JCheckBox positionCheckBox;
   private JCheckBox inactiveCheckBox;
   private JCheckBox branchCheckBox;
   private JLabel sortLabel;
   private JPanel contentPanel;
   private JPanel optionsPanel;
   private JPanel employeesPanel;
   private JPanel filtersPanel;
   private JPanel buttonsPanel;
   private JScrollPane totalsScrollPane;
   private JScrollPane employeeScrollPane;
   private JTable employeeTable;
   private JTable totalsTable;
   private JTextField employeeField;
   private JTextField branchField;

   public EmployeeListDialog(JFrame parent, boolean modal) {

      super(parent, modal);

      initComponents();

      // Must run after initComponents, because updateButtons dereferences the buttons it creates.
      this.updateButtons();

      UtilI.showWindow(this);

   }

   /**
    * copyEmailsToClipboard and printReport use report without checking it, so these buttons are
    * what stop them from running before a search has succeeded.
    */
   private void updateButtons() {
      exportButton.setEnabled(this.report != null);
      emailListButton.setEnabled(this.report != null);
   }

   /**
    * The content panel puts options at the top, with the filters on the left and totals on the
    * right, and the employee table in the centre. Both tables start with empty models that
    * fillTable fills later.
    */
   private void initComponents() {

      this.contentPanel = new JPanel();
      this.optionsPanel = new JPanel();
      this.totalsScrollPane = new JScrollPane();
      this.totalsTable = new JTable();
      this.filtersPanel = new JPanel();
      this.employeeSearchButton = new JButton();
      this.employeeField = new JTextField();
      this.sortComboBox = new JComboBox();
      this.sortLabel = new JLabel();
      this.positionCheckBox = new JCheckBox();
      this.buttonsPanel = new JPanel();
      this.searchButton = new JButton();
      this.exportButton = new JButton();
      this.emailListButton = new JButton();
      this.inactiveCheckBox = new JCheckBox();
      this.branchCheckBox = new JCheckBox();
      this.branchField = new JTextField();
      this.branchSearchButton = new JButton();
      this.employeesPanel = new JPanel();
      this.employeeScrollPane = new JScrollPane();
      this.employeeTable = new JTable();

      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      this.setTitle("Listado de Empleados");

      this.contentPanel.setPreferredSize(new Dimension(770, 510));
      this.contentPanel.setLayout(new BorderLayout());

      this.optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      this.optionsPanel.setPreferredSize(new Dimension(484, 188));
      this.optionsPanel.setLayout(new BorderLayout());

      this.totalsScrollPane.setPreferredSize(new Dimension(235, 402));

      this.totalsTable.setModel(new DefaultTableModel(
              new Object[][]{},
              new String[]{}));
      this.totalsScrollPane.setViewportView(totalsTable);

      this.optionsPanel.add(totalsScrollPane, BorderLayout.EAST);

      this.filtersPanel.setLayout(new AbsoluteLayout());

      this.employeeSearchButton.setText("...");
      this.employeeSearchButton.addActionListener(this);

      this.filtersPanel.add(this.employeeSearchButton, new AbsoluteConstraints(369, 63, -1, -1));

      // The user cannot type here; only the selection handlers set the text, so it always names
      // the chosen object.
      this.employeeField.setEditable(false);
      this.filtersPanel.add(this.employeeField, new AbsoluteConstraints(135, 63, 234, -1));

      // The selected index, 0 for Nombre and 1 for RUT, is passed as the sort argument to
      // buildEmployeeReport, so reordering these entries changes the requested order.
      this.sortComboBox.setModel(new DefaultComboBoxModel(new String[]{"Nombre", "RUT"}));
      this.filtersPanel.add(this.sortComboBox, new AbsoluteConstraints(135, 9, 153, -1));

      this.sortLabel.setText("Ordenamiento");
      this.filtersPanel.add(this.sortLabel, new AbsoluteConstraints(27, 9, -1, -1));

      this.positionCheckBox.setText("Cargo");
      this.positionCheckBox.addItemListener(this);

      this.filtersPanel.add(this.positionCheckBox, new AbsoluteConstraints(9, 63, -1, -1));

      this.buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 4));

      this.searchButton.setText("Consultar");
      this.searchButton.addActionListener(this);

      this.buttonsPanel.add(this.searchButton);

      this.exportButton.setText("Exportar");
      this.exportButton.addActionListener(this);

      this.buttonsPanel.add(this.exportButton);

      this.emailListButton.setText("Lista de E-Mails...");
      this.emailListButton.addActionListener(this);

      this.buttonsPanel.add(this.emailListButton);

      this.filtersPanel.add(this.buttonsPanel, new AbsoluteConstraints(0, 126, 468, 27));

      // Has no listener; its state is read only when a search runs.
      this.inactiveCheckBox.setText("Incluir Inactivos");

      this.filtersPanel.add(this.inactiveCheckBox, new AbsoluteConstraints(9, 90, -1, -1));

      this.branchCheckBox.setText("Sucursal");
      this.branchCheckBox.addItemListener(this);

      this.filtersPanel.add(this.branchCheckBox, new AbsoluteConstraints(9, 36, -1, -1));

      this.branchField.setEditable(false);
      this.filtersPanel.add(this.branchField, new AbsoluteConstraints(135, 36, 153, -1));

      this.branchSearchButton.setText("...");
      this.branchSearchButton.addActionListener(this);

      this.filtersPanel.add(this.branchSearchButton, new AbsoluteConstraints(288, 36, -1, -1));

      this.optionsPanel.add(this.filtersPanel, BorderLayout.WEST);

      this.contentPanel.add(this.optionsPanel, BorderLayout.NORTH);

      this.employeesPanel.setBorder(BorderFactory.createTitledBorder(null, "Empleados", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      this.employeesPanel.setLayout(new BorderLayout());

      this.employeeTable.setModel(new DefaultTableModel(
              new Object[][]{},
              new String[]{}));
      this.employeeTable.addKeyListener(this);
      this.employeeTable.addMouseListener(this);
      this.employeeScrollPane.setViewportView(this.employeeTable);

      this.employeesPanel.add(this.employeeScrollPane, BorderLayout.CENTER);

      this.contentPanel.add(this.employeesPanel, BorderLayout.CENTER);

      this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);

      this.pack();

   }

   /**
    * Compares by identity with each field, so every button must be registered here and in
    * initComponents.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == this.employeeSearchButton) {
         this.selectEmployee(e);
      } else if (e.getSource() == this.searchButton) {
         this.searchEmployees(e);
      } else if (e.getSource() == this.exportButton) {
         this.printReport(e);
      } else if (e.getSource() == this.emailListButton) {
         this.copyEmailsToClipboard(e);
      } else if (e.getSource() == this.branchSearchButton) {
         this.selectBranch(e);
      }
   }

   /**
    * Fires for both checking and unchecking; the handlers act only when the matching value is
    * still null.
    */
   @Override
   public void itemStateChanged(ItemEvent e) {
      if (e.getSource() == this.positionCheckBox) {
         this.onEmployeeFilterToggled(e);
      } else if (e.getSource() == this.branchCheckBox) {
         this.onBranchFilterToggled(e);
      }
   }

   @Override
   public void keyPressed(KeyEvent e) {
   }

   @Override
   public void keyReleased(KeyEvent e) {
      if (e.getSource() == this.employeeTable) {
         this.onTableKeyReleased(e);
      }
   }

   @Override
   public void keyTyped(KeyEvent e) {
   }

   @Override
   public void mouseClicked(MouseEvent e) {
      if (e.getSource() == this.employeeTable) {
         this.openEmployeeOnDoubleClick(e);
      }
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

   /**
    * Joins the non-empty values of column 4 across all report rows with ", "; for example, rows
    * holding "a@x", "" and "b@y" give "a@x, b@y". Checking the length before the first append
    * avoids a leading separator.
    */
   private void copyEmailsToClipboard(ActionEvent e) {

      String emails = "";
      String email;

      for (int i = 0; i < this.report.size(); ++i) {

         // column 4 holds the e-mail address
         email = "" + this.report.get(i, 4);

         if (email.length() != 0) {
            if (emails.length() == 0) {
               emails += email;
            } else {
               emails += ", " + email;
            }
         }

      }

      try {

         UtilI.copyToClipboard(emails);

      } catch (Exception ex) {
         UtilI.showTextDialog(this, "E-mails de Clientes", emails);
         return;
      }

      UtilI.showMessage(this, "Los e-mails han sido copiados al portapapeles.");

   }

   /**
    * Acts only on a click count of exactly 2 with a report and a selected row. The table row index
    * is used directly as the report index, so the table must list rows in report order.
    */
   private void openEmployeeOnDoubleClick(MouseEvent e) {

      if (e.getClickCount() != 2 || this.report == null) {
         return;
      }

      int i = this.employeeTable.getSelectedRow();

      if (i == -1) {
         return;
      }

      // Reads the row's idEmpleado extra value and opens the detail dialog non-modally, so this
      // list stays usable.
      new EmployeeDetailDialog(this, false, this.report.getExtraLong(i, "idEmpleado").intValue(), false);

   }

   private void onTableKeyReleased(KeyEvent e) {
      this.updateButtons();
   }

   /**
    * Writes the current report under a fixed file name, and any error from the export is shown to
    * the user rather than thrown.
    */
   private void printReport(ActionEvent e) {

      try {

         this.report.exportar(this, "Informe_ListadoEmpleados.html");

      } catch (Exception ex) {
         UtilI.showError(this, ex);
      }

   }

   /**
    * Unchecking fires itemStateChanged again, but by then the box is already unchecked and the
    * second setSelected(false) changes nothing, so the events stop. This keeps searchEmployees
    * from reading a null employee.
    */
   private void onEmployeeFilterToggled(ItemEvent e) {
      if (this.employee == null) {
         this.positionCheckBox.setSelected(false);
      }
   }

   private void selectEmployee(ActionEvent e) {

      // The dialog is modal, so the code below runs after it closes. A null result means nothing
      // was chosen, and the previous choice and checkbox state are kept.
      CargoSelectDialog selectedEmployee = new CargoSelectDialog(this, true);

      if (selectedEmployee.getSelectedValue() == null) {
         return;
      }

      this.employee = (Cargo) selectedEmployee.getSelectedValue();
      this.employeeField.setText("" + this.employee);

      // Checked only after employee is assigned, so onEmployeeFilterToggled sees a non-null value
      // and leaves the box checked.
      this.positionCheckBox.setSelected(true);

   }

   private void searchEmployees(ActionEvent e) {

      // -1 tells the report service that a filter is off; for example, with branch id 7 checked
      // and Cargo unchecked, the call gets 7 and -1.
      int selectedBranchId = -1;
      int selectedEmployeeId = -1;

      if (this.branchCheckBox.isSelected()) {
         selectedBranchId = this.branch.id;
      }

      if (this.positionCheckBox.isSelected()) {
         selectedEmployeeId = this.employee.id;
      }

      try {

         this.report = AppContext.ReportService.buildEmployeeReport(AppContext.Session, this.sortComboBox.getSelectedIndex(),
                 selectedBranchId, selectedEmployeeId, this.inactiveCheckBox.isSelected());

      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }

      // Six widths for the employee columns and two for the totals columns.
      int[] widths = {11, 34, 12, 9, 18, 16};

      UtilI.fillTable(this.employeeTable, widths, this.report);

      int[] widths2 = {60, 40};

      UtilI.fillTable(this.totalsTable, widths2, this.report.getInfTotales());

      // Enables export and e-mail only after report has been replaced and both tables filled.
      this.updateButtons();

   }

   private void selectBranch(ActionEvent e) {

      // Modal like the Cargo selection; a null result leaves the current branch and checkbox
      // unchanged.
      SeleccionSucursalDialog selectBranch = new SeleccionSucursalDialog(this, true);

      if (selectBranch.obtenerSucursal() == null) {
         return;
      }

      this.branch = (Sucursal) selectBranch.obtenerSucursal();

      this.branchField.setText(this.branch.nombre);

      // Set after branch is assigned, so onBranchFilterToggled keeps the box checked.
      this.branchCheckBox.setSelected(true);

   }

   /**
    * Same guard as onEmployeeFilterToggled, so the branch checkbox stays checked only once a
    * branch has been chosen.
    */
   private void onBranchFilterToggled(ItemEvent e) {
      if (this.branch == null) {
         this.branchCheckBox.setSelected(false);
      }
   }

}

/*
 * Builds a dialog that lists sellers, optionally restricted to an invoice period, sorted by the
 * chosen key and shown with a totals summary. The period picker stores a Periodo and ticks its
 * box, and the item listener unticks the box while no period exists, so runQuery sends a non-null
 * range only once one has been picked. A successful query stores the Informe that fills both
 * tables and enables export and the e-mail list. Double-clicking a seller row opens that seller.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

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
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Dispatches events from its own buttons, period check box and sellers table by comparing the
 * event source against the component fields.
 */
public class SellerListDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener
{
     /**
      * Last picked period. It is null until the picker returns one and is never reset afterwards,
      * so re-ticking the box reuses it.
      */
     private Periodo period;
     /**
      * Last successful query result; export and the e-mail list stay disabled while it is null.
      */
     private Informe report;

     private JButton queryButton, pickPeriodButton, exportButton, emailButton;
     private JComboBox sortCombo;
     private JCheckBox periodCheck;
     private JLabel sortLabel;
     private JPanel mainPanel, optionsPanel, sellersPanel, filterPanel, buttonPanel;
     private JScrollPane summaryScroll, sellersScroll;
     private JTable sellersTable, summaryTable;
     private JTextField periodText;

     public SellerListDialog (JFrame parent, boolean modal)
     {
          super(parent, modal);

          initComponents();

          // No query has run yet, so both report buttons start disabled.
          updateButtonStates();

          UtilI.showWindow(this);
     }

     /**
      * Both buttons depend only on whether a report exists.
      */
     private void updateButtonStates()
     {
          exportButton.setEnabled(report != null);
          emailButton.setEnabled(report != null);
     }

     private void initComponents()
     {
          mainPanel = new JPanel();
          optionsPanel = new JPanel();
          summaryScroll = new JScrollPane();
          summaryTable = new JTable();
          filterPanel = new JPanel();
          pickPeriodButton = new JButton();
          periodText = new JTextField();
          sortCombo = new JComboBox();
          sortLabel = new JLabel();
          periodCheck = new JCheckBox();
          buttonPanel = new JPanel();
          queryButton = new JButton();
          exportButton = new JButton();
          emailButton = new JButton();
          sellersPanel = new JPanel();
          sellersScroll = new JScrollPane();
          sellersTable = new JTable();

          setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
          setTitle("Listado de Vendedores");
          mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
          mainPanel.setLayout(new java.awt.BorderLayout());

          optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), java.awt.Color.blue));
          optionsPanel.setPreferredSize(new java.awt.Dimension(484, 151));
          optionsPanel.setLayout(new java.awt.BorderLayout());

          summaryScroll.setPreferredSize(new java.awt.Dimension(235, 402));
          summaryTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
          summaryScroll.setViewportView(summaryTable);

          optionsPanel.add(summaryScroll, BorderLayout.EAST);

          filterPanel.setLayout(new AbsoluteLayout());

          pickPeriodButton.setText("...");
          pickPeriodButton.addActionListener(this);

          filterPanel.add(pickPeriodButton, new AbsoluteConstraints(306, 36, -1, -1));

          periodText.setEditable(false);

          filterPanel.add(periodText, new AbsoluteConstraints(135, 36, 171, -1));

          // runQuery sends the selected index to the service, so this order matters: 0 is Nombre,
          // 1 is RUT and 2 is Código.
          sortCombo.setModel(new DefaultComboBoxModel(new String[]{"Nombre", "RUT", "Código"}));

          filterPanel.add(sortCombo, new AbsoluteConstraints(135, 9, 153, -1));

          sortLabel.setText("Ordenamiento");

          filterPanel.add(sortLabel, new AbsoluteConstraints(27, 9, -1, -1));

          periodCheck.setText("Período Factura");
          periodCheck.addItemListener(this);

          filterPanel.add(periodCheck, new AbsoluteConstraints(9, 36, -1, -1));

          buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 4));

          queryButton.setText("Consultar");
          queryButton.addActionListener(this);

          buttonPanel.add(queryButton);

          exportButton.setText("Exportar");
          exportButton.addActionListener(this);

          buttonPanel.add(exportButton);

          emailButton.setText("Lista de E-Mails...");
          emailButton.addActionListener(this);

          buttonPanel.add(emailButton);

          filterPanel.add(buttonPanel, new AbsoluteConstraints(0, 90, 486, 27));

          optionsPanel.add(filterPanel, BorderLayout.WEST);

          mainPanel.add(optionsPanel, BorderLayout.NORTH);

          sellersPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Vendedores", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), java.awt.Color.blue));
          sellersPanel.setLayout(new java.awt.BorderLayout());

          sellersTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
          // Key releases in the table re-run the button-state check, and mouse clicks may open the
          // selected seller.
          sellersTable.addKeyListener(this);
          sellersTable.addMouseListener(this);

          sellersScroll.setViewportView(sellersTable);

          sellersPanel.add(sellersScroll, BorderLayout.CENTER);

          mainPanel.add(sellersPanel, BorderLayout.CENTER);

          getContentPane().add(mainPanel, BorderLayout.CENTER);

          pack();
     }

     /**
      * Routes each button to its handler by the identity of the event source; an unlisted source
      * is ignored.
      */
     public void actionPerformed(ActionEvent evt)
     {
          if (evt.getSource() == pickPeriodButton)
               pickPeriod(evt);
          else if (evt.getSource() == queryButton)
               runQuery(evt);
          else if (evt.getSource() == exportButton)
               exportReport(evt);
          else if (evt.getSource() == emailButton)
               copyEmails(evt);
     }

     public void itemStateChanged(ItemEvent evt)
     {
          if (evt.getSource() == periodCheck)
               onPeriodToggled(evt);
     }

     /**
      * Empty bodies required by KeyListener and MouseListener; only keyReleased and mouseClicked
      * do work.
      */
     public void keyPressed(KeyEvent evt)
     {
     }

     public void keyReleased(KeyEvent evt)
     {
          if (evt.getSource() == sellersTable)
               onSellerKeyReleased(evt);
     }

     public void keyTyped(KeyEvent evt)
     {
     }

     public void mouseClicked(MouseEvent evt)
     {
          if (evt.getSource() == sellersTable)
               openSelectedSeller(evt);
     }

     public void mouseEntered(MouseEvent evt)
     {
     }

     public void mouseExited(MouseEvent evt)
     {
     }

     public void mousePressed(MouseEvent evt)
     {
     }

     public void mouseReleased(MouseEvent evt)
     {
     }

     /**
      * Joins the non-empty values from report column 5 across all rows, separated by a comma and a
      * space. For rows holding a@x, an empty cell and b@y, the result is "a@x, b@y". Each cell is
      * turned into text by string concatenation before the empty check.
      */
     private void copyEmails(ActionEvent evt)
     {
          String emails = "";

          for (int i = 0; i < report.size(); i++)
          {
               String email = "" + report.get(i, 5);

               if (email.length() == 0)
                    continue;

               if (emails.length() == 0)
                    emails += email;
               else
                    emails += ", " + email;
          }

          // If copying fails, the same text is shown in a dialog instead, and the return skips the
          // success message.
          try
          {
               UtilI.copyToClipboard(emails);
          }
          catch (Exception ex)
          {
               // clipboard not available: show the list instead
               UtilI.showTextDialog(this, "E-mails de Vendedores", emails);
               return;
          }

          UtilI.showMessage(this, "Los e-mails han sido copiados al portapapeles.");
     }

     /**
      * Acts only on double-clicks with a selected row. It then opens the seller whose idVendedor
      * the report holds for that row index.
      */
     private void openSelectedSeller(MouseEvent evt)
     {
          if (evt.getClickCount() != 2)
               return;

          int row = sellersTable.getSelectedRow();

          if (row == -1)
               return;

          new SellerDialog(this, false, report.getExtraInt(row, "idVendedor").intValue(), false);
     }

     /**
      * Only re-evaluates the report buttons, which depend on the report alone.
      */
     private void onSellerKeyReleased(KeyEvent evt)
     {
          updateButtonStates();
     }

     /**
      * Writes the last report to Informe_ListadoVendedores.html and shows any failure to the user;
      * the button is enabled only once a report exists.
      */
     private void exportReport(ActionEvent evt)
     {
          try
          {
               report.exportar(this, "Informe_ListadoVendedores.html");
          }
          catch (Exception ex)
          {
               UtilI.showError(this, ex);
          }
     }

     /**
      * Undoes a tick while no period has been picked, so a ticked box always has a period for
      * runQuery.
      */
     private void onPeriodToggled(ItemEvent evt)
     {
          if (period == null)
               periodCheck.setSelected(false);
     }

     /**
      * Starts the picker from the current period. A null result changes nothing; otherwise the
      * period is stored before the box is ticked, so onPeriodToggled keeps the tick.
      */
     private void pickPeriod(ActionEvent evt)
     {
          VObtPeriodo pd = new VObtPeriodo(this, null, period);

          if (pd.get() == null)
               return;

          period = pd.get();
          periodText.setText("" + period);
          periodCheck.setSelected(true);
     }

     /**
      * An unticked period sends a null range. On failure the old report and tables remain, and the
      * return skips the table fill and the button update below.
      */
     private void runQuery(ActionEvent evt)
     {
          Periodo range = null;

          if (periodCheck.isSelected())
               range = period;

          try
          {
               report = AppContext.ReportService.listSellers(AppContext.Session, sortCombo.getSelectedIndex(), range);
          }
          catch (Exception ex)
          {
               UtilI.showError(this, ex);
               return;
          }

          // Six seller column widths summing to 100, given in column order, plus 60 and 40 for the
          // two summary columns filled from the report's totals.
          UtilI.fillTable(sellersTable, new int[]{9, 11, 38, 13, 9, 20}, report);
          UtilI.fillTable(summaryTable, new int[]{60, 40}, report.getInfTotales());

          updateButtonStates();
     }
}

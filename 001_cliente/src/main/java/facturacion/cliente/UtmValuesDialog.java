/*
 * Shows a dialog for keeping monthly U.T.M. values one year at a time. The constructor loads the
 * year of a newly built reutil.Fecha. After that, the year picker, add, edit and delete actions
 * call AppContext.CatalogService, and the change actions reload the year through loadYear. year
 * and valuesData are the shared state, and loadYear replaces both only after a successful query.
 * updateButtonStates ties Exportar, Modificar and Eliminar to valuesData and the table selection,
 * and UtmSelectionListener calls it whenever a selection change settles.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.Mes;
import reutil.VObtMes;
import reutil.Util;
import reutil.UtilI;

/**
 * <p>Valores UTM</p>
 */
public class UtmValuesDialog extends JDialog implements ActionListener, MouseListener
{
   /**
    * <p>Año cargado actualmente</p>
    */
   private int year = -1;
   /**
    * <p>Toda la data</p>
    */
   private reutil.Informe valuesData;
   /**
    * <p>Botón componente</p>
    */
   private JButton addButton;
   /**
    * <p>Botón componente</p>
    */
   private JButton pickYearButton;
   /**
    * <p>Botón componente</p>
    */
   private JButton deleteButton;
   /**
    * <p>Botón componente</p>
    */
   private JButton exportButton;
   /**
    * <p>Botón componente</p>
    */
   private JButton editButton;
   /**
    * <p>Etiqueta componente</p>
    */
   private JLabel yearLabel;
   /**
    * <p>Panel componente</p>
    */
   private JPanel mainPanel;
   /**
    * <p>Panel componente</p>
    */
   private JPanel yearPanel;
   /**
    * <p>Panel componente</p>
    */
   private JPanel valuesPanel;
   /**
    * <p>Panel componente</p>
    */
   private JPanel yearFilterPanel;
   /**
    * <p>Panel componente</p>
    */
   private JPanel exportPanel;
   /**
    * <p>Panel componente</p>
    */
   private JPanel actionPanel;
   /**
    * <p>ScrollPane componente</p>
    */
   private JScrollPane tableScrollPane;
   /**
    * <p>Tabla componente</p>
    */
   private JTable valuesTable;
   /**
    * <p>Texto componente</p>
    */
   private JTextField yearField;

   /**
    * <p>Constructor</p>
    * @param parent Ventana padre
    * @param modal Modal
    */
   public UtmValuesDialog(final JFrame parent, final boolean modal) {
      // The selection listener is attached after initComponents because the table is created
      // there. If the first load fails, loadYear has already shown the error, and the dialog is
      // disposed without ever being displayed.
      super(parent, modal);
      initComponents();
      valuesTable.getSelectionModel().addListSelectionListener(new UtmSelectionListener(this));
      // The field text is set before the query; loadYear sets the same value again on success.
      year = new reutil.Fecha().año;
      yearField.setText("" + year);
      if (loadYear(year)) {
         updateButtonStates();
         UtilI.showWindow(this);
      } else {
         dispose();
      }
   }

   /**
    * <p>Actualiza los estados de todos los botones</p>
    */
   final void updateButtonStates() {
      // Exportar depends only on whether a load has succeeded. Modificar and Eliminar need a
      // selected row, since getSelectedRow returns -1 when none is selected; editValue and
      // deleteValue read that row without checking it.
      exportButton.setEnabled(valuesData != null);
      int row = valuesTable.getSelectedRow();
      editButton.setEnabled(row != -1);
      deleteButton.setEnabled(row != -1);
   }

   /**
    * <p>Carga un nuevo año</p>
    * @param yearToLoad Año para cargas
    * @return True si todo ha ido bien
    */
   private boolean loadYear(final int yearToLoad) {
      // On failure the error is shown and false is returned, leaving year, the field, valuesData
      // and the table as they were, so a bad pick does not drop the year on display.
      try {
         valuesData = AppContext.CatalogService.queryUtmValues(AppContext.Session, yearToLoad);
      } catch (Exception e) {
         UtilI.showError(this, e);
         return false;
      }
      // year is recorded only here, after success, so the reloads in the handlers fetch the year
      // actually shown.
      year = yearToLoad;
      yearField.setText("" + yearToLoad);

      // The table starts with the empty model built in initComponents and is filled only here,
      // with two column widths passed alongside the data.
      int[] columns = {54, 46};
      UtilI.fillTable(valuesTable, columns, valuesData);
      updateButtonStates();
      return true;
   }

   /**
    * This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents() {
      // Builds the components: the year field, the year picker and Exportar at the top, the table
      // in the centre, and the add, edit and delete buttons at the bottom. This dialog is
      // registered as the listener for every button and for mouse clicks on the table.
      mainPanel = new JPanel();
      yearPanel = new JPanel();
      yearFilterPanel = new JPanel();
      exportPanel = new JPanel();
      exportButton = new JButton();
      yearLabel = new JLabel();
      yearField = new JTextField();
      pickYearButton = new JButton();
      valuesPanel = new JPanel();
      tableScrollPane = new JScrollPane();
      valuesTable = new JTable();
      actionPanel = new JPanel();
      addButton = new JButton();
      editButton = new JButton();
      deleteButton = new JButton();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Valores de UTM");
      mainPanel.setPreferredSize(new java.awt.Dimension(356, 444));
      mainPanel.setLayout(new java.awt.BorderLayout());

      yearPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Per\u00edodo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      yearPanel.setPreferredSize(new java.awt.Dimension(484, 130));
      yearPanel.setLayout(new java.awt.BorderLayout());

      yearFilterPanel.setLayout(new AbsoluteLayout());

      exportPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 4));

      exportButton.setText("Exportar");
      exportButton.addActionListener(this);

      exportPanel.add(exportButton);

      yearFilterPanel.add(exportPanel, new AbsoluteConstraints(0, 63, 324, 27));

      yearLabel.setText("A\u00f1o:");
      yearFilterPanel.add(yearLabel, new AbsoluteConstraints(72, 27, -1, -1));

      // Not editable: the year shown changes only in the constructor or in loadYear after a query
      // succeeds.
      yearField.setEditable(false);
      yearField.setPreferredSize(new java.awt.Dimension(70, 20));
      yearFilterPanel.add(yearField, new AbsoluteConstraints(126, 27, 72, -1));

      pickYearButton.setText("...");
      pickYearButton.addActionListener(this);

      yearFilterPanel.add(pickYearButton, new AbsoluteConstraints(198, 27, -1, -1));

      yearPanel.add(yearFilterPanel, BorderLayout.WEST);

      mainPanel.add(yearPanel, java.awt.BorderLayout.NORTH);

      valuesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Valores UTM", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      valuesPanel.setLayout(new java.awt.BorderLayout());

      valuesTable.setModel(new javax.swing.table.DefaultTableModel(
         new Object[][]{},
         new String[]{}
      ));
      valuesTable.addMouseListener(this);

      tableScrollPane.setViewportView(valuesTable);

      valuesPanel.add(tableScrollPane, java.awt.BorderLayout.CENTER);

      mainPanel.add(valuesPanel, java.awt.BorderLayout.CENTER);

      actionPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

      addButton.setText("Agregar");
      addButton.addActionListener(this);

      actionPanel.add(addButton);

      editButton.setText("Modificar Valor");
      editButton.addActionListener(this);

      actionPanel.add(editButton);

      deleteButton.setText("Eliminar");
      deleteButton.addActionListener(this);

      actionPanel.add(deleteButton);

      mainPanel.add(actionPanel, java.awt.BorderLayout.SOUTH);

      getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

      pack();
   }

   /**
    * <p>Captura el evento actionPerformed de los componentes</p>
    * @param evt ActionEvent
    */
   @Override
   public void actionPerformed(final ActionEvent evt) {
      // Dispatches on the component that fired the event; each button registered this dialog as
      // its ActionListener, and any other source does nothing.
      if (evt.getSource() == exportButton) {
         exportReport(evt);
      } else if (evt.getSource() == pickYearButton) {
         pickYear(evt);
      } else if (evt.getSource() == addButton) {
         addValue(evt);
      } else if (evt.getSource() == editButton) {
         editValue(evt);
      } else if (evt.getSource() == deleteButton) {
         deleteValue(evt);
      }
   }

   /**
    * <p>Captura el evento mouseClicked de los componentes</p>
    * @param evt MouseEvent
    */
   @Override
   public void mouseClicked(final MouseEvent evt) {
      if (evt.getSource() == valuesTable) {
         onTableMouse(evt);
      }
   }

   /**
    * <p>Captura el evento mouseEntered de los componentes</p>
    * @param evt MouseEvent
    */
   @Override
   public void mouseEntered(final MouseEvent evt) {
   }

   /**
    * <p>Captura el evento mouseExited de los componentes</p>
    * @param evt MouseEvent
    */
   @Override
   public void mouseExited(final MouseEvent evt) {
   }

   /**
    * <p>Captura el evento mousePressed de los componentes</p>
    * @param evt MouseEvent
    */
   @Override
   public void mousePressed(final MouseEvent evt) {
   }

   /**
    * <p>Captura el evento mouseReleased de los componentes</p>
    * @param evt MouseEvent
    */
   @Override
   public void mouseReleased(final MouseEvent evt) {
   }

   /**
    * <p>Evento de la tabla</p>
    * @param evt MouseEvent
    */
   private void onTableMouse(final MouseEvent evt) {
   }

   /**
    * <p>Exporta el reporte de valores UTM</p>
    * @param evt ActionEvent
    */
   private void exportReport(final ActionEvent evt) {
      try {
         // Exportar is enabled only after loadYear has succeeded, so valuesData is set whenever
         // this runs from the button.
         valuesData.exportar(this, "Informe_ValoresUTM.html");
      } catch (Exception e) {
         UtilI.showError(this, e);
         return;
      }
   }

   /**
    * <p>Agrega un valor UTM</p>
    * @param evt ActionEvent
    */
   private void addValue(final ActionEvent evt) {
      // A null result from the month chooser is taken as cancel.
      VObtMes dlg = new VObtMes(this, true);
      if (dlg.get() == null) return;
      Mes period = dlg.get();

      // Any answer of zero or less is treated as no value and ends the addition without calling
      // the service.
      int utmValue = UtilI.askInt(this, "Valor UTM para " + period + "?", (Object)null, 1);
      if (utmValue <= 0) return;
      // Shows the month and the value formatted by Util.getCifraConPuntos for confirmation;
      // declining stops before the service call.
      if (UtilI.confirm(this, "Mes " + period + ", valor: $ " + Util.getCifraConPuntos((long)utmValue) + ". Está correcto?") == false) {
         return;
      }

      try {
         // The month is sent as the fechaIni of its period, together with the value widened to
         // long.
         AppContext.CatalogService.addUtmValue(
            AppContext.Session, period.getPeriodo().fechaIni,
            (long)utmValue);
      } catch (Exception e) {
         UtilI.showError(this, e);
         return;
      }

      // The table shows a single year, so it is reloaded only when the new month's year equals the
      // year on display.
      if (period.ano == year) loadYear(year);
   }

   /**
    * <p>Modifica el valor seleccionado</p>
    * @param evt ActionEvent
    */
   private void editValue(final ActionEvent evt) {
      // The month key comes from the row's Anomes extra field, not from a table column. Its last
      // two decimal digits give the first Mes argument and the digits before them the second, so
      // 1207 becomes Mes(7, 12).
      int dateInt = valuesData.getExtraInt(valuesTable.getSelectedRow(), "Anomes");
      Mes period = new Mes(dateInt%100, dateInt/100);
      // The current value from column 1 is offered as the starting text, and an answer of zero or
      // less cancels the edit.
      long currentValue = valuesData.getLong(valuesTable.getSelectedRow(), 1);
      long utmValue = UtilI.askLong(this, "Valor UTM en " + period.getPeriodo().fechaIni + "?", "" + currentValue, 1L);
      if (utmValue <= 0) return;
      if (UtilI.confirm(this, "Mes " + period + ", valor: $ " + Util.getCifraConPuntos(utmValue) + ". Está correcto?") == false) {
         return;
      }

      try {
         // The update is keyed by the raw Anomes integer, whereas addValue sends the month's
         // period start date.
         AppContext.CatalogService.updateUtmValue(
           AppContext.Session, dateInt, utmValue);
      } catch (Exception e) {
         UtilI.showError(this, e);
         return;
      }

      // Reloads the year on display, which contains the edited month because that month came from
      // a loaded row.
      loadYear(year);
   }

   /**
    * <p>Elimina el valor seleccionado</p>
    * @param event ActionEvent
    */
   private void deleteValue(final ActionEvent event) {
      // Reads the same Anomes key as editValue; the service call is made without a confirmation
      // prompt.
      int dateInt = valuesData.getExtraInt(valuesTable.getSelectedRow(), "Anomes");
      try {
         AppContext.CatalogService.deleteUtmValue(AppContext.Session, dateInt);
      } catch (Exception e) {
         UtilI.showError(this, e);
         return;
      }

      loadYear(year);
   }

   /**
    * <p>Selecciona el año de la ventana</p>
    * @param event ActionEvent
    */
   private void pickYear(final ActionEvent event) {
      // Prompts with the current year as the starting value. loadYear shows any error and keeps
      // the previous year and table if the query fails.
      int yearToLoad = UtilI.askInt(this, "A\u00f1o?",
         Integer.valueOf(year), 2000);
      if (loadYear(yearToLoad) == false) return;
   }


}

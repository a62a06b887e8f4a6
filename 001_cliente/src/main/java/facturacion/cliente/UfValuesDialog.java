/*
 * Shows a dialog for keeping U.F. values. The user may pick a period and tick the checkbox to
 * filter, then press Consultar to load a reutil.Informe from AppContext.CatalogService into the
 * table, and can add, change or remove a value by its date. Every button goes through
 * actionPerformed to one private handler. Each handler that changes data ends by calling
 * loadValues, so valuesData and the table are fetched again. valuesData and selectedPeriod are the
 * shared state, and updateButtonStates ties the Exportar, Modificar and Eliminar buttons to them
 * and to the table selection; it is reached from UfSelectionListener, key releases and the
 * handlers.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.VObtFecha;
import reutil.VObtPeriodo;
import reutil.UtilI;

/**
 * <p>Ventana para mantenimiento de valores UF</p>
 */
public class UfValuesDialog extends JDialog
  implements ActionListener, ItemListener, KeyListener, MouseListener {
  /**
   * <p>Componente button</p>
   */
  private JButton addButton;
  /**
   * <p>Componente button</p>
   */
  private JButton queryButton;
  /**
   * <p>Componente button</p>
   */
  private JButton deleteButton;
  /**
   * <p>Componente button</p>
   */
  private JButton pickPeriodButton;
  /**
   * <p>Componente button</p>
   */
  private JButton exportButton;
  /**
   * <p>Componente button</p>
   */
  private JButton editButton;
  /**
   * <p>Componente checkBox</p>
   */
  private JCheckBox periodCheckBox;
  /**
   * <p>Componente panel</p>
   */
  private JPanel mainPanel;
  /**
   * <p>Componente panel</p>
   */
  private JPanel periodPanel;
  /**
   * <p>Componente panel</p>
   */
  private JPanel valuesPanel;
  /**
   * <p>Componente panel</p>
   */
  private JPanel periodFilterPanel;
  /**
   * <p>Componente panel</p>
   */
  private JPanel queryButtonsPanel;
  /**
   * <p>Componente panel</p>
   */
  private JPanel actionPanel;
  /**
   * <p>Componente scrollPane</p>
   */
  private JScrollPane tableScrollPane;
  /**
   * <p>Componente table</p>
   */
  private JTable valuesTable;
  /**
   * <p>Componente textField</p>
   */
  private JTextField periodField;
  /**
   * <p>Creates new form UfValuesDialog</p>
   * @param parent Ventana padre
   * @param modal Ventana modal
   */
  public UfValuesDialog(final JFrame parent, final boolean modal) {
    // The order matters. The table exists only after initComponents, so the selection listener is
    // attached after it, and the button states are set before the window is shown so that, with no
    // data and no selected row, the three dependent buttons start disabled.
    super(parent, modal);
    initComponents();
    valuesTable.getSelectionModel().addListSelectionListener(new UfSelectionListener(this));
    updateButtonStates();
    UtilI.showWindow(this);
  }

  /**
   * <p>Período seleccionado para filtrar los valores U.F.</p>
   */
  private reutil.Periodo selectedPeriod;
  /**
   * <p>Datos de UF</p>
   */
  private reutil.Informe valuesData;
              
  /**
   * <p>Actualiza el estado de los componentes del formulario</p>
   */
  final void updateButtonStates() {
    // Exportar stays disabled until a query has succeeded, because valuesData is null until then;
    // this keeps exportReport from being reached through the button with no data.
    exportButton.setEnabled(valuesData != null);

    // getSelectedRow returns -1 when no row is selected, so editing and deleting are possible only
    // with a row chosen. editValue and deleteValue rely on this and read the selected row without
    // checking it.
    int row = valuesTable.getSelectedRow();
    editButton.setEnabled(row != -1);
    deleteButton.setEnabled(row != -1);
  }
        
        
  /** This method is called from within the constructor to
   * initialize the form.
   */
        private void initComponents() {
                // Builds and lays out every component: the period filter and query buttons at the
                // top, the table in the centre, and the add, edit and delete buttons at the
                // bottom. Each control that reacts registers this dialog as its listener.
                mainPanel = new JPanel();
                periodPanel = new JPanel();
                periodFilterPanel = new JPanel();
                pickPeriodButton = new JButton();
                periodField = new JTextField();
                periodCheckBox = new JCheckBox();
                queryButtonsPanel = new JPanel();
                queryButton = new JButton();
                exportButton = new JButton();
                valuesPanel = new JPanel();
                tableScrollPane = new JScrollPane();
                valuesTable = new JTable();
                actionPanel = new JPanel();
                addButton = new JButton();
                editButton = new JButton();
                deleteButton = new JButton();

                // Closing the window disposes the dialog rather than only hiding it.
                setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                setTitle("Valores de U.F.");
                mainPanel.setPreferredSize(new java.awt.Dimension(484, 444));
                mainPanel.setLayout(new java.awt.BorderLayout());

                periodPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Per\u00edodo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
                periodPanel.setPreferredSize(new java.awt.Dimension(484, 130));
                periodPanel.setLayout(new java.awt.BorderLayout());

                // The filter panel uses absolute positions, so each AbsoluteConstraints below
                // places its control by fixed coordinates instead of by a layout rule.
                periodFilterPanel.setLayout(new AbsoluteLayout());

                pickPeriodButton.setText("...");
                pickPeriodButton.addActionListener(this);

                periodFilterPanel.add(pickPeriodButton, new AbsoluteConstraints(306, 18, -1, -1));

                // Not editable: the text changes only in pickPeriod, where it is set from
                // selectedPeriod.
                periodField.setEditable(false);
                periodFilterPanel.add(periodField, new AbsoluteConstraints(135, 18, 171, -1));

                periodCheckBox.setText("Per\u00edodo");
                // Ticking the box goes through itemStateChanged to onPeriodToggled, which refuses
                // it until a period has been picked.
                periodCheckBox.addItemListener(this);

                periodFilterPanel.add(periodCheckBox, new AbsoluteConstraints(9, 18, -1, -1));

                queryButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 4));

                queryButton.setText("Consultar");
                queryButton.addActionListener(this);

                queryButtonsPanel.add(queryButton);

                exportButton.setText("Exportar");
                exportButton.addActionListener(this);

                queryButtonsPanel.add(exportButton);

                periodFilterPanel.add(queryButtonsPanel, new AbsoluteConstraints(0, 63, 378, 27));

                periodPanel.add(periodFilterPanel, java.awt.BorderLayout.WEST);

                mainPanel.add(periodPanel, java.awt.BorderLayout.NORTH);

                valuesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Valores UF", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
                valuesPanel.setLayout(new java.awt.BorderLayout());

                // The model starts with no rows and no columns; the table gets its contents only
                // from UtilI.fillTable in loadValues.
                valuesTable.setModel(new javax.swing.table.DefaultTableModel(
                        new Object [][] {

                        },
                        new String [] {

                        }
                ));
                // Key releases on the table recompute the button states through
                // onTableKeyReleased.
                valuesTable.addKeyListener(this);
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
        public void actionPerformed(ActionEvent evt) {
                // Dispatches on the component that fired the event. Each button added this dialog
                // as its ActionListener in initComponents, and an event from any other source does
                // nothing.
                if (evt.getSource() == pickPeriodButton) pickPeriod(evt);
                else
                if (evt.getSource() == queryButton) queryValues(evt);
                else
                if (evt.getSource() == exportButton) exportReport(evt);
                else
                if (evt.getSource() == addButton) addValue(evt);
                else
                if (evt.getSource() == editButton) editValue(evt);
                else
                if (evt.getSource() == deleteButton) deleteValue(evt);
        }        
        /**
         * <p>Captura el evento itemStateChanged de los componentes</p>
         * @param evt ItemEvent
         */
        @Override
        public void itemStateChanged(ItemEvent evt) {
                // The period checkbox is the only component registered as an item source.
                if (evt.getSource() == periodCheckBox) onPeriodToggled(evt);
        }
        /**
         * <p>Captura el evento keyPressed de los componentes</p>
         * @param evt KeyEvent
         */
        @Override
        public void keyPressed(KeyEvent evt) {
        }
        /**
         * <p>Captura el evento keyReleased de los componentes</p>
         * @param evt KeyEvent
         */
        @Override
        public void keyReleased(KeyEvent evt) {
                if (evt.getSource() == valuesTable) onTableKeyReleased(evt);
        }
        /**
         * <p>Captura el evento keyTyped de los componentes</p>
         * @param evt KeyEvent
         */
        @Override
        public void keyTyped(KeyEvent evt) {
        }
        /**
         * <p>Captura el evento mouseClicked de los componentes</p>
         * @param evt MouseEvent
         */
        @Override
        public void mouseClicked(MouseEvent evt) {
                if (evt.getSource() == valuesTable) onTableMouse(evt);
        }
        /**
         * <p>Captura el evento mouseEntered de los componentes</p>
         * @param evt MouseEvent
         */
        @Override
        public void mouseEntered(MouseEvent evt) {
        }
        /**
         * <p>Captura el evento mouseExited de los componentes</p>
         * @param evt MouseEvent
         */
        @Override
        public void mouseExited(MouseEvent evt) {
        }
        /**
         * <p>Captura el evento mousePressed de los componentes</p>
         * @param evt MouseEvent
         */
        @Override
        public void mousePressed(MouseEvent evt) {
        }
        /**
         * <p>Captura el evento mouseReleased de los componentes</p>
         * @param evt MouseEvent
         */
        @Override
        public void mouseReleased(MouseEvent evt) {
        }

        /**
         * <p>Evento de la tabla</p>
         * @param evt MouseEvent
         */
        private void onTableMouse(MouseEvent evt){
        }
        /**
         * <p>Evento de la tabla</p>
         * @param evt KeyEvent
         */
        private void onTableKeyReleased(KeyEvent evt){
            // Recomputes the button states after a key release on the table, in addition to the
            // calls made by UfSelectionListener.
            updateButtonStates();
        }

        /**
         * <p>Exporta el reporte de valores UF</p>
         * @param event ActionEvent
         */
        private void exportReport (ActionEvent event) {
                // Passes this dialog and a default file name to the exportar method of valuesData;
                // any exception is shown to the user and the dialog stays open.
                try {
                        valuesData.exportar(this, "Informe_ValoresUF.html");
                }
                catch (Exception e) {
                        UtilI.showError(this, e);
                        return;
                }
        }

        /**
         * <p>Habilita o deshabilita el filtro de periodos</p>
         * @param event ItemEvent
         */
        private void onPeriodToggled(ItemEvent event) {
                // Un-ticks the box while no period has been picked, so the filter in loadValues
                // can be on only with a non-null period. setSelected(false) fires this handler
                // again, and that second call finds the box already clear and changes nothing.
                if (selectedPeriod == null) periodCheckBox.setSelected(false);
        }

        /**
         * <p>Selección de período</p>
         * @param event ActionEvent
         */
        private void pickPeriod(ActionEvent event) {
                // Opens the period chooser with the current period as its starting value. A null
                // result is taken as no choice, so the previous period, the field and the checkbox
                // stay as they were.
                VObtPeriodo dlg = new VObtPeriodo(this, null, selectedPeriod);
                if (dlg.get() == null) return;
                selectedPeriod = dlg.get();
                // Showing the period and ticking the box make the next Consultar filter by it; the
                // table itself is not reloaded here.
                periodField.setText("" + selectedPeriod);
                periodCheckBox.setSelected(true);
                updateButtonStates();
        }

        /**
         * <p>Carga los valores de la tabla UF</p>
         * @param event ActionEvent
         */
        private void queryValues(ActionEvent event) {
                loadValues();
        }

        /**
         * <p>Carga la tabla UF</p>
         */
        private void loadValues() {
                // The range sent to the service is null when the checkbox is clear and
                // selectedPeriod when it is ticked.
                reutil.Periodo dateRange = null;
                if (periodCheckBox.isSelected()) dateRange = selectedPeriod;
                        
                try {
                        // If the query throws, valuesData keeps its previous value and the table
                        // is left as it was, because the method returns before filling it.
                        valuesData = AppContext.CatalogService.queryUfValues(
                                AppContext.Session, dateRange);
                }
                catch (Exception e) {
                        UtilI.showError(this, e);
                        return;
                }

                // Two column widths are passed with the data, matching the two columns the
                // handlers read: 0 for the date and 1 for the value.
                int[] columns = {50, 50};
                UtilI.fillTable(valuesTable, columns, valuesData);
                // The recompute also enables Exportar after the first successful load.
                updateButtonStates();
        }
        
        /**
         * <p>Agrega un nuevo valor UF</p>
         * @param event ActionEvent
         */
        private void addValue(ActionEvent event) {
                // The proposed date is one month after the date in column 0 of the last row. With
                // no data loaded, or an empty result, it stays null; the size check keeps size()-1
                // from becoming -1.
                reutil.Fecha firstDate = null;
                if (valuesData != null && valuesData.size() != 0)
                        firstDate = reutil.UtilFechas.sumarMeses(
                                valuesData.getFecha(valuesData.size()-1, 0), 1);
                VObtFecha dlg = new VObtFecha(this, true, firstDate);
                        
                // A null date means the chooser returned nothing, so no value is asked for.
                if (dlg.get() == null) return;
                reutil.Fecha date = dlg.get();
                // The value prompt starts with no value. A null answer cancels the addition before
                // anything is sent to the service.
                java.math.BigDecimal ufValue = UtilI.askDecimal(this, "Valor?",
                        (Object)null, 0L, false, 2);
                if (ufValue == null) return;
                
                try {
                        AppContext.CatalogService.addUfValue(
                                AppContext.Session, date, ufValue);
                }
                catch (Exception e) {
                        UtilI.showError(this, e);
                        return;
                }
                        
                // Reloads with the current filter state so that valuesData and the table are
                // fetched again after the change.
                loadValues();
        }

        /**
         * <p>Modifica el valor UF seleccionado</p>
         * @param event ActionEvent
         */
        private void editValue(ActionEvent event) {
                // Reads the date from column 0 and the value from column 1 of the selected row.
                // The button is enabled only while a row is selected, so the index is not -1 when
                // the call comes from it.
                reutil.Fecha date = valuesData.getFecha(
                        valuesTable.getSelectedRow(), 0);
                // The row's current value, passed through reutil.Util.quitarCeros, is offered as
                // the prompt's starting value.
                Object currentValue = reutil.Util.quitarCeros(valuesData.getBigDecimal(valuesTable.getSelectedRow(), 1));
                java.math.BigDecimal ufValue = UtilI.askDecimal(this, "Valor?",
                        currentValue, 0L, false, 2);
                // A null answer cancels the change without calling the service.
                if (ufValue == null) return;
        
                try {
                        AppContext.CatalogService.updateUfValue(
                                AppContext.Session, date,
                                ufValue);
                }
                catch (Exception e) {
                        UtilI.showError(this, e);
                        return;
                }
                
                loadValues();
        }
        
        /**
         * <p>Elimina el valor UF seleccionado</p>
         * @param event ActionEvent
         */
        private void deleteValue(ActionEvent event) {
                // Takes the date of the selected row from column 0; no confirmation is asked
                // before the service call.
                reutil.Fecha date = valuesData.getFecha(
                        valuesTable.getSelectedRow(), 0);
                try {
                        // Makes the same service call as editValue, but with null as the value for
                        // that date, then reloads on success.
                        AppContext.CatalogService.updateUfValue(
                                AppContext.Session, date,
                                null);
                }
                catch (Exception e) {
                        UtilI.showError(this, e);
                        return;
                }
                
                loadValues();
        }
        
}

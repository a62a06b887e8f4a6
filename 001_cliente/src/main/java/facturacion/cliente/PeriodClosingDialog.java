/*
 * Lists the daily closings and reopenings of sales and collections, and lets the user close or
 * reopen today or a chosen day. The constructor builds the widgets, attaches a
 * DaySelectionListener to the days table, loads a report with both filter boxes unticked and sets
 * button states before showing the window. A query turns the two optional period filters into a
 * report from AppContext.ReportService that fills the days and totals tables. Close and reopen
 * actions call AppContext.DataAccess and then reload with the filters of the last successful load.
 * The picked periods and the current report are the state shared by the pickers, the queries and
 * the export button.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import facturacion.app.AppContext;
import reutil.VObtFecha;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Cierres y reaperturas diarias.
 */
public class PeriodClosingDialog extends javax.swing.JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Period chosen in the affected-period picker; it is kept while its box is unticked and is
     * only sent to the query when the box is ticked.
     */
    private Periodo affectedPeriod;
    /**
     * Affected-period filter used by the last successful load, null when that load was unfiltered,
     * so a reload after a close or reopen repeats that query rather than the current form state.
     */
    private Periodo lastAffectedPeriod;
    /**
     * Period chosen in the closing/reopening picker, handled the same way as affectedPeriod.
     */
    private Periodo closePeriod;
    private Periodo lastClosePeriod;
    /**
     * Result of the last successful load, null until one succeeds; it supplies both tables and
     * decides whether export is enabled.
     */
    private Informe report;

    public PeriodClosingDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        buildUi();
        // The listener needs daysTable, so it is attached after buildUi; the first load then runs
        // with both boxes unticked.
        daysTable.getSelectionModel().addListSelectionListener(new DaySelectionListener(this));
        collectPeriods();
        updateButtonStates();
        UtilI.showWindow(this);
    }

    /**
     * Export is enabled only when a report exists. The action buttons are then disabled by nested
     * permission checks: without 3573 both other-day buttons go off; if 3571 is also missing,
     * reopen-today goes off; if 3570 is missing as well, close-today goes off. For example, a user
     * with 3571 but without 3573 keeps both today buttons whatever 3570 says.
     */
    final void updateButtonStates() {
        exportButton.setEnabled(report != null);

        if (!Permiso.ok(3573)) {
            reopenOtherButton.setEnabled(false);
            closeOtherButton.setEnabled(false);

            if (!Permiso.ok(3571)) {
                reopenTodayButton.setEnabled(false);

                if (!Permiso.ok(3570)) {
                    closeTodayButton.setEnabled(false);
                }
            }
        }
    }

    private void buildUi() {
        periodGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        optionsScroll = new javax.swing.JScrollPane();
        optionsTable = new javax.swing.JTable();
        filterPanel = new javax.swing.JPanel();
        queryButtons = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        affectedCheck = new javax.swing.JCheckBox();
        affectedField = new javax.swing.JTextField();
        affectedPickButton = new javax.swing.JButton();
        closeCheck = new javax.swing.JCheckBox();
        closeField = new javax.swing.JTextField();
        closePickButton = new javax.swing.JButton();
        daysPanel = new javax.swing.JPanel();
        daysScroll = new javax.swing.JScrollPane();
        daysTable = new javax.swing.JTable();
        actionPanel = new javax.swing.JPanel();
        closeButtonsPanel = new javax.swing.JPanel();
        infoLabel = new javax.swing.JLabel();
        closeTodayButton = new javax.swing.JButton();
        reopenTodayButton = new javax.swing.JButton();
        closeOtherButton = new javax.swing.JButton();
        reopenOtherButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cierres y Reaperturas diarias");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
                null,
                "Opciones y Totales",
                javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Tahoma", 0, 11),
                new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(484, 144));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        optionsScroll.setPreferredSize(new java.awt.Dimension(235, 402));

        optionsTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {},
                new String[] {}));
        optionsScroll.setViewportView(optionsTable);

        optionsPanel.add(optionsScroll, java.awt.BorderLayout.EAST);

        // AbsoluteConstraints below take x, y, width and height, with -1 keeping the component's
        // preferred size.
        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        queryButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        queryButtons.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        queryButtons.add(exportButton);

        filterPanel.add(queryButtons, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 90, 369, 27));

        affectedCheck.setText("Período afectado");
        affectedCheck.addItemListener(this);
        filterPanel.add(affectedCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 18, -1, -1));

        // The period fields are read-only; their text changes only through the "..." pickers.
        affectedField.setEditable(false);
        filterPanel.add(affectedField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 18, 171, -1));

        affectedPickButton.setText("...");
        affectedPickButton.addActionListener(this);
        filterPanel.add(affectedPickButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 18, -1, -1));

        closeCheck.setText("Período cierre/reap.");
        closeCheck.addItemListener(this);
        filterPanel.add(closeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 45, -1, -1));

        closeField.setEditable(false);
        filterPanel.add(closeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 45, 171, -1));

        closePickButton.setText("...");
        closePickButton.addActionListener(this);
        filterPanel.add(closePickButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 45, -1, -1));

        optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        daysPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
                null,
                "Días", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Tahoma", 0, 11),
                new java.awt.Color(0, 0, 255)));
        daysPanel.setLayout(new java.awt.BorderLayout());

        daysTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {},
                new String[] {}));
        daysScroll.setViewportView(daysTable);

        daysPanel.add(daysScroll, java.awt.BorderLayout.CENTER);

        actionPanel.setLayout(new java.awt.BorderLayout());

        infoLabel.setText("     C/respecto a ventas y cobros diarios:");
        closeButtonsPanel.add(infoLabel);

        closeTodayButton.setText("Cerrar hoy día");
        closeTodayButton.addActionListener(this);
        closeButtonsPanel.add(closeTodayButton);

        reopenTodayButton.setText("Reabrir hoy día");
        reopenTodayButton.addActionListener(this);
        closeButtonsPanel.add(reopenTodayButton);

        closeOtherButton.setText("Cerrar otro día");
        closeOtherButton.addActionListener(this);
        closeButtonsPanel.add(closeOtherButton);

        reopenOtherButton.setText("Abrir otro día");
        reopenOtherButton.addActionListener(this);
        closeButtonsPanel.add(reopenOtherButton);

        actionPanel.add(closeButtonsPanel, java.awt.BorderLayout.EAST);

        daysPanel.add(actionPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(daysPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * One ActionListener serves every button, so the event source decides which handler runs.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == queryButton) {
            onQuery(ae);
        } else if (ae.getSource() == exportButton) {
            exportReport(ae);
        } else if (ae.getSource() == affectedPickButton) {
            pickAffectedPeriod(ae);
        } else if (ae.getSource() == closeTodayButton) {
            closeToday(ae);
        } else if (ae.getSource() == reopenTodayButton) {
            reopenToday(ae);
        } else if (ae.getSource() == closePickButton) {
            pickClosePeriod(ae);
        } else if (ae.getSource() == closeOtherButton) {
            closeOtherDay(ae);
        } else if (ae.getSource() == reopenOtherButton) {
            reopenOtherDay(ae);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        if (ie.getSource() == affectedCheck) {
            onAffectedCheckChanged(ie);
        } else if (ie.getSource() == closeCheck) {
            onCloseCheckChanged(ie);
        }
    }

    /**
     * Export can only be clicked once report is non-null; it writes that report under a fixed HTML
     * file name, and any failure is shown as an error dialog.
     */
    private void exportReport(ActionEvent ae) {
        try {
            report.exportar(this, "Informe_CierresYReaperturasVC.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    private void onQuery(ActionEvent ae) {
        collectPeriods();
    }

    /**
     * A filter is passed only when its box is ticked; an unticked box sends null even if a period
     * was picked earlier.
     */
    private void collectPeriods() {
        Periodo affectedPeriod = null;
        Periodo closePeriod = null;

        if (affectedCheck.isSelected()) {
            affectedPeriod = this.affectedPeriod;
        }
        if (closeCheck.isSelected()) {
            closePeriod = this.closePeriod;
        }

        loadData(affectedPeriod, closePeriod);
    }

    /**
     * On a service failure the error is shown and the method returns before touching the tables or
     * the last-used filters, so the previous report and tables stay in place.
     */
    private void loadData(Periodo affectedPeriod, Periodo closePeriod) {
        try {
            report = AppContext.ReportService.closingsAndReopenings(AppContext.Session, 0, affectedPeriod, closePeriod);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // Five days-table column widths in column order, adding up to 100 (18 + 28 + 18 + 18 +
        // 18).
        int[] daysTableWidths = new int[5];
        daysTableWidths[0] = 18;
        daysTableWidths[1] = 28;
        daysTableWidths[2] = 18;
        daysTableWidths[3] = 18;
        daysTableWidths[4] = 18;

        UtilI.fillTable(daysTable, daysTableWidths, report);

        //------- WIDTHS
        int[] tableAmountsWidths = new int[2];
        // Two totals columns, weighted 60 and 40.
        tableAmountsWidths[0] = 60;
        tableAmountsWidths[1] = 40;

        UtilI.fillTable(optionsTable, tableAmountsWidths, report.getInfTotales());

        // Re-run after each load because the export button depends on report being non-null.
        updateButtonStates();

        // Recorded only after a successful load, so reloadData repeats the last query that
        // actually worked.
        this.lastAffectedPeriod = affectedPeriod;
        this.lastClosePeriod = closePeriod;
    }

    /**
     * Refreshes with the last-used filters, not the current tick boxes, then reselects the row
     * index that was selected before, so the same position stays highlighted.
     */
    private void reloadData() {
        int selectedRow = daysTable.getSelectedRow();
        loadData(lastAffectedPeriod, lastClosePeriod);
        if (selectedRow != -1) {
            daysTable.setRowSelectionInterval(selectedRow, selectedRow);
        }
    }

    /**
     * Closes the current day through DataAccess; on failure only an error is shown and no reload
     * happens.
     */
    private void closeToday(ActionEvent ae) {
        try {
            AppContext.DataAccess.closeToday(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        reloadData();
    }

    private void reopenToday(ActionEvent ae) {
        try {
            AppContext.DataAccess.reopenToday(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        reloadData();
    }

    /**
     * Fires on every tick change; a box ticked before any period was picked is unticked at once,
     * so the box cannot stay ticked without a period behind it.
     */
    private void onAffectedCheckChanged(ItemEvent ie) {
        if (affectedPeriod == null) {
            affectedCheck.setSelected(false);
        }
    }

    /**
     * Opens the picker with the current period; a null result leaves everything unchanged. The
     * period is stored before the box is ticked so that onAffectedCheckChanged, fired by the tick,
     * finds it non-null and keeps the box ticked.
     */
    private void pickAffectedPeriod(ActionEvent ae) {
        VObtPeriodo dlg = new VObtPeriodo(this, null, affectedPeriod);
        if (dlg.get() == null) {
            return;
        }
        affectedPeriod = dlg.get();
        affectedField.setText("" + affectedPeriod);
        affectedCheck.setSelected(true);
    }

    private void onCloseCheckChanged(ItemEvent ie) {
        if (closePeriod == null) {
            closeCheck.setSelected(false);
        }
    }

    private void pickClosePeriod(ActionEvent ae) {
        VObtPeriodo dlg = new VObtPeriodo(this, null, closePeriod);
        if (dlg.get() == null) {
            return;
        }
        closePeriod = dlg.get();
        closeField.setText("" + closePeriod);
        closeCheck.setSelected(true);
    }

    /**
     * Asks for a date in a VObtFecha dialog; a null date aborts, otherwise that day is closed and
     * the tables are reloaded with the last-used filters.
     */
    private void closeOtherDay(ActionEvent ae) {
        VObtFecha dlg = new VObtFecha(this, true);
        if (dlg.get() == null) {
            return;
        }
        Fecha date = dlg.get();
        try {
            AppContext.DataAccess.closeDay(AppContext.Session, date);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        reloadData();
    }

    /**
     * Same flow as closeOtherDay, but the chosen day is reopened.
     */
    private void reopenOtherDay(ActionEvent ae) {
        VObtFecha dlg = new VObtFecha(this, true);
        if (dlg.get() == null) {
            return;
        }
        Fecha date = dlg.get();
        try {
            AppContext.DataAccess.reopenDay(AppContext.Session, date);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        reloadData();
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void mousePressed(MouseEvent me) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void mouseEntered(MouseEvent me) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void mouseExited(MouseEvent me) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    // Variables declaration - do not modify
    private javax.swing.JButton closeOtherButton;
    private javax.swing.JButton closePickButton;
    /**
     * Its enabled state is set only in updateButtonStates.
     */
    private javax.swing.JButton closeTodayButton;
    private javax.swing.JButton affectedPickButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JButton queryButton;
    private javax.swing.JButton reopenTodayButton;
    private javax.swing.JButton reopenOtherButton;
    private javax.swing.ButtonGroup periodGroup;
    /**
     * Guarded by onAffectedCheckChanged; while ticked, affectedPeriod is sent as a query filter.
     */
    private javax.swing.JCheckBox affectedCheck;
    private javax.swing.JCheckBox closeCheck;
    private javax.swing.JLabel infoLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel daysPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel queryButtons;
    private javax.swing.JPanel actionPanel;
    private javax.swing.JPanel closeButtonsPanel;
    private javax.swing.JScrollPane optionsScroll;
    private javax.swing.JScrollPane daysScroll;
    /**
     * Rows come from the report through UtilI.fillTable; selection changes notify
     * DaySelectionListener.
     */
    private javax.swing.JTable daysTable;
    private javax.swing.JTable optionsTable;
    /**
     * Shows the picked affected period as text.
     */
    private javax.swing.JTextField affectedField;
    private javax.swing.JTextField closeField;
    // End of variables declaration
}

/*
 * Shows one return voucher in a Swing dialog and lets the user find, edit, save, annul, delete,
 * renumber, preview, print and e-mail it through AppContext.CatalogService. Opening the dialog
 * runs loadVoucher: it builds the components, loads the return settings, then either asks for a
 * number or fetches the given one. fetchVoucher checks permissions before replacing the shared
 * voucher field and redrawing the form through refreshFields, clearFields and fillItemsTable.
 * Every handler works on that one voucher object and the mode field, and calls updateButtonStates
 * after each change so the enabled controls match the new state. Edits change only the in-memory
 * voucher until save sends it, and cancel discards them by fetching it again.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.EmployeeAssignment;
import facturacion.ent.ReturnVoucher;
import facturacion.ent.VoucherDetail;
import reutil.VObtFecha;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Serves as its own action and mouse listener, so each component registered in buildUi reports
 * back to actionPerformed or to the mouse callbacks, which pick a handler by event source.
 */
public class ReturnVoucherDialog extends JDialog implements ActionListener, MouseListener {

    /**
     * Passes -1 to loadVoucher, which starts with an empty voucher and asks the user which number
     * to open.
     */
    public ReturnVoucherDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        loadVoucher(-1);
    }

    /**
     * Opens the voucher with the given number directly. The evaluation-version check in
     * loadVoucher can refuse this before the dialog is shown.
     */
    public ReturnVoucherDialog(JDialog parent, boolean modal, int number) {
        super(parent, modal);
        loadVoucher(number);
    }

    /**
     * buildUi has to run first because every later step, updateButtonStates included, reads the
     * components it creates. If the settings fail to load, the method returns before showWindow
     * and the dialog never appears. With the -1 sentinel the mode ends at 1 unless the search
     * prompt finds a voucher. With a real number it ends at 2 on a successful fetch and at 1
     * otherwise.
     */
    private void loadVoucher(int number) {
        buildUi();
        // The totals panel stays hidden, although refreshFields and refreshTotal still write
        // totalField.
        totalsPanel.setVisible(false);
        UtilI.centerPanel(extraDataPanel, extraTab);

        try {
            // The settings go into a static field of DocumentTypes that other code can read, and
            // they are reloaded each time a dialog opens.
            DocumentTypes.returnVoucherConfig =
                    AppContext.CatalogService.loadReturnSettings(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        if (number == -1) {
            // The empty voucher stays in place until fetchVoucher succeeds, so handlers have an
            // object to read if the search prompt is cancelled.
            voucher = new ReturnVoucher();
            mode = 1;
            updateButtonStates();
            // search runs before showWindow, so the number prompt appears before the dialog
            // itself. Cancelling the prompt leaves mode 1, with only Buscar enabled.
            search(null);
        } else {
            // In the evaluation version, opening by number disposes the dialog before it is ever
            // shown.
            if (UtilI.versionEvaluacion == true) {
                UtilI.showMessage(this, "En versión de evaluación no puede revisar vale de devolución");
                dispose();
                return;
            }
            // fetchVoucher shows its own error message on failure, so this branch only has to
            // choose the mode.
            if (fetchVoucher(number)) {
                mode = 2;
            } else {
                mode = 1;
            }
            updateButtonStates();
        }
        // Shown only after the voucher, mode and button states are settled.
        UtilI.showWindow(this);
    }

    /**
     * The first block enables controls by mode alone. The blocks after it only ever disable, so
     * the mode pass must come first. Example: an annulled voucher in mode 2 gets Modificar,
     * Preview, Imprimir and Anular turned on by mode and then off again, while Buscar, Eliminar
     * and the menu stay enabled.
     */
    private void updateButtonStates() {
        cancelButton.setEnabled(mode == 4);
        searchButton.setEnabled(mode == 2 || mode == 1);
        previewButton.setEnabled(mode == 2);
        printButton.setEnabled(mode == 2);
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 4);
        deleteButton.setEnabled(mode == 2);
        annulButton.setEnabled(mode == 2);
        dateButton.setEnabled(mode == 4);
        notesArea.setEditable(mode == 4);
        menuButton.setEnabled(mode == 2);
        fixNumberItem.setEnabled(mode == 2);
        // E-mail is offered only for an active voucher (status 0) that is being viewed.
        sendEmailItem.setEnabled(mode == 2 && voucher.status == 0);
        warehouseButton.setEnabled(mode == 4);
        deliveryButton.setEnabled(mode == 4);
        // Each clear button is enabled only while editing and only when there is a person to
        // clear.
        clearWarehouseButton.setEnabled(mode == 4 && voucher.hasKeeper());
        clearDeliveryButton.setEnabled(mode == 4 && voucher.hasDeliverer());

        // an annulled voucher can no longer be edited, printed or annulled
        if (voucher != null && voucher.status == 1) {
            editButton.setEnabled(false);
            previewButton.setEnabled(false);
            printButton.setEnabled(false);
            annulButton.setEnabled(false);
        }

        // permission 540 allows any change, 541 only on vouchers dated today
        if (mode == 2 && !reutil.Permiso.ok(540)) {
            if (!(reutil.Permiso.ok(541) && reutil.UtilFechas.esHoy(voucher.date))) {
                editButton.setEnabled(false);
                fixNumberItem.setEnabled(false);
                deleteButton.setEnabled(false);
                // canAnnul is not changed before the test, so annul is disabled every time this
                // branch runs. checkSession is still called between the two steps.
                boolean canAnnul = false;
                AppContext.checkSession();
                if (!canAnnul) {
                    annulButton.setEnabled(false);
                }
            }
        }

        // In edit mode the same date rule locks only the keeper selector. The date button, the
        // deliverer selector and the notes stay available.
        if (mode == 4 && !reutil.Permiso.ok(540)) {
            if (!(reutil.Permiso.ok(541) && reutil.UtilFechas.esHoy(voucher.date))) {
                warehouseButton.setEnabled(false);
            }
        }

    }

    /**
     * Creates every component, then places it with absolute coordinates. All buttons and popup
     * items report to actionPerformed. The table and the menu button use the mouse listener
     * instead, so that double-clicks and the popup position can be handled.
     */
    private void buildUi() {
        popupMenu = new JPopupMenu();
        fixNumberItem = new JMenuItem();
        sendEmailItem = new JMenuItem();
        buttonsPanel = new JPanel();
        mainTabs = new JTabbedPane();
        mainPanel = new JPanel();
        detailTabs = new JTabbedPane();
        detailsPanel = new JPanel();
        detailsScroll = new JScrollPane();
        itemsTable = new JTable();
        notesPanel = new JPanel();
        notesScroll = new JScrollPane();
        notesArea = new JTextArea();
        numberLabel = new JLabel();
        numberField = new JTextField();
        nullLabel = new JLabel();
        dataPanel = new JPanel();
        issueDateLabel = new JLabel();
        dateField = new JTextField();
        dateButton = new JButton();
        workLabel = new JLabel();
        workField = new JTextField();
        totalsPanel = new JPanel();
        totalLabel = new JLabel();
        totalField = new JTextField();
        dollarLabel = new JLabel();
        extraTabPanel = new JPanel();
        extraDataPanel = new JPanel();
        extraTab = new JPanel();
        keeperLabel = new JLabel();
        warehouseField = new JTextField();
        warehouseButton = new JButton();
        clearWarehouseButton = new JButton();
        deliveryPanel = new JPanel();
        deliveryLabel = new JLabel();
        deliveryField = new JTextField();
        deliveryButton = new JButton();
        clearDeliveryButton = new JButton();
        searchButton = new JButton();
        editButton = new JButton();
        cancelButton = new JButton();
        saveButton = new JButton();
        deleteButton = new JButton();
        annulButton = new JButton();
        previewButton = new JButton();
        printButton = new JButton();
        menuButton = new JButton();

        fixNumberItem.setText("Corregir el número del documento");
        fixNumberItem.addActionListener(this);
        popupMenu.add(fixNumberItem);

        sendEmailItem.setText("Enviar por E-mail");
        sendEmailItem.addActionListener(this);
        popupMenu.add(sendEmailItem);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Vale de Devolución");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        buttonsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        detailsPanel.setLayout(new java.awt.BorderLayout());

        // The model starts with no rows or columns. fillItemsTable fills the table once a voucher
        // is loaded.
        itemsTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                }));
        itemsTable.addMouseListener(this);
        detailsScroll.setViewportView(itemsTable);

        detailsPanel.add(detailsScroll, java.awt.BorderLayout.CENTER);

        detailTabs.addTab("Detalles", detailsPanel);

        notesPanel.setLayout(new java.awt.BorderLayout());

        notesArea.setFont(new java.awt.Font("Courier", 0, 12));
        notesScroll.setViewportView(notesArea);

        notesPanel.add(notesScroll, java.awt.BorderLayout.CENTER);

        detailTabs.addTab("Notas", notesPanel);

        mainPanel.add(detailTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, 693, 198));

        numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        numberLabel.setText("Número");
        mainPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        numberField.setEditable(false);
        mainPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 70, -1));

        nullLabel.setFont(new java.awt.Font("Tahoma", 1, 18));
        nullLabel.setText("NULO");
        // The NULO label is hidden by clearFields and shown by refreshFields only for annulled
        // vouchers.
        mainPanel.add(nullLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 153, -1, -1));

        dataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Datos", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        dataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        issueDateLabel.setText("Fecha Emisión");
        dataPanel.add(issueDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        dateField.setEditable(false);
        dataPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 90, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        dataPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 27, -1, -1));

        workLabel.setText("Obra / Trabajo");
        dataPanel.add(workLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        workField.setEditable(false);
        dataPanel.add(workField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 288, -1));

        mainPanel.add(dataPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, 423, 90));

        totalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        totalsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 27, -1, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 80, -1));

        dollarLabel.setText("$");
        totalsPanel.add(dollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 27, -1, -1));

        mainPanel.add(totalsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 54, 216, 63));

        mainTabs.addTab("Datos Principales", mainPanel);

        // With no layout manager here, extraDataPanel gets its place from setBounds below, and
        // loadVoucher later centers it with UtilI.centerPanel.
        extraTab.setLayout(null);

        extraDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Más Datos"));
        extraDataPanel.setLayout(new javax.swing.BoxLayout(extraDataPanel, javax.swing.BoxLayout.Y_AXIS));

        extraTabPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        keeperLabel.setText("Bodeguero");
        extraTabPanel.add(keeperLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        warehouseField.setEditable(false);
        extraTabPanel.add(warehouseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 261, -1));

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        extraTabPanel.add(warehouseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 9, -1, -1));

        clearWarehouseButton.setText("x");
        clearWarehouseButton.addActionListener(this);
        extraTabPanel.add(clearWarehouseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 9, -1, -1));

        extraDataPanel.add(extraTabPanel);

        deliveryPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        deliveryLabel.setText("Quien Entrega");
        deliveryPanel.add(deliveryLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        deliveryField.setEditable(false);
        deliveryPanel.add(deliveryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 261, -1));

        deliveryButton.setText("...");
        deliveryButton.addActionListener(this);
        deliveryPanel.add(deliveryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 9, -1, -1));

        clearDeliveryButton.setText("x");
        clearDeliveryButton.addActionListener(this);
        deliveryPanel.add(clearDeliveryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 9, -1, -1));

        extraDataPanel.add(deliveryPanel);

        extraTab.add(extraDataPanel);
        extraDataPanel.setBounds(99, 144, 540, 99);

        mainTabs.addTab("Más Datos", extraTab);

        buttonsPanel.add(mainTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 5, 740, 470));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonsPanel.add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 480, -1, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        buttonsPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 480, -1, -1));

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonsPanel.add(editButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 480, -1, -1));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonsPanel.add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(350, 480, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonsPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(440, 480, -1, -1));

        annulButton.setText("Anular");
        annulButton.addActionListener(this);
        buttonsPanel.add(annulButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 480, -1, -1));

        previewButton.setText("Preview");
        previewButton.addActionListener(this);
        buttonsPanel.add(previewButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(530, 480, -1, -1));

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        buttonsPanel.add(printButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(610, 480, -1, -1));

        menuButton.setText("...");
        // A mouse listener is used instead of an action listener so mousePressed receives the
        // press coordinates and can open the popup at that point.
        menuButton.addMouseListener(this);
        buttonsPanel.add(menuButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(690, 480, -1, -1));

        getContentPane().add(buttonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 750, 510));

        // pack sizes the dialog from the preferred size of the absolute layout, about 750 by 510
        // as set on buttonsPanel.
        pack();
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ LISTENERS
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Matches the event source by identity against the components registered in buildUi.
        // Sources not listed here are ignored.
        if (e.getSource() == dateButton) {
            chooseDate(e);
        } else if (e.getSource() == warehouseButton) {
            chooseWarehouse(e);
        } else if (e.getSource() == clearWarehouseButton) {
            clearWarehouse(e);
        } else if (e.getSource() == deliveryButton) {
            chooseDeliverer(e);
        } else if (e.getSource() == clearDeliveryButton) {
            clearDelivery(e);
        } else if (e.getSource() == deleteButton) {
            delete(e);
        } else if (e.getSource() == searchButton) {
            search(e);
        } else if (e.getSource() == editButton) {
            enterEditMode(e);
        } else if (e.getSource() == saveButton) {
            save(e);
        } else if (e.getSource() == cancelButton) {
            cancel(e);
        } else if (e.getSource() == annulButton) {
            annul(e);
        } else if (e.getSource() == previewButton) {
            preview(e);
        } else if (e.getSource() == printButton) {
            printVoucher(e);
        } else if (e.getSource() == fixNumberItem) {
            changeNumber(e);
        } else if (e.getSource() == sendEmailItem) {
            sendByEmail(e);
        }
    }

    /**
     * Only clicks on the items table are handled here. editItem then ignores anything that is not
     * a double-click.
     */
    public void mouseClicked(java.awt.event.MouseEvent e) {
        if (e.getSource() == itemsTable) {
            editItem(e);
        }
    }

    public void mouseEntered(java.awt.event.MouseEvent e) {
    }

    public void mouseExited(java.awt.event.MouseEvent e) {
    }

    /**
     * The popup opens on press rather than on click, at the pointer position inside the menu
     * button.
     */
    public void mousePressed(java.awt.event.MouseEvent e) {
        if (e.getSource() == menuButton) {
            showPopupMenu(e);
        }
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
    }

    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++ LISTENER FUNCTIONS
    private void clearDelivery(ActionEvent e) {
        voucher.delivererId = 0;
        deliveryField.setText("");
        updateButtonStates();
    }

    /**
     * The selection dialog is modal, so its result can be read as soon as the constructor returns.
     * A null result means nothing was chosen, and the voucher is left untouched.
     */
    private void chooseDeliverer(ActionEvent e) {
        EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true);

        if (dialog.getSelectedEmployee() == null) {
            return;
        }

        Employee emp = dialog.getSelectedEmployee();
        voucher.delivererId = emp.id;
        deliveryField.setText(emp.name);
        // The code is reset first so a previous deliverer's code does not remain when the new
        // employee has no assignments. Otherwise it takes the area code of the first assignment
        // only.
        voucher.delivererCode = "";

        if (emp.assignments.size() != 0) {
            voucher.delivererCode = ((EmployeeAssignment) emp.assignments.get(0)).area.code;
        }

        updateButtonStates();
    }

    /**
     * The keeper has only an id, so clearing means zeroing it and blanking the field.
     */
    private void clearWarehouse(ActionEvent e) {
        voucher.keeperId = 0;
        warehouseField.setText("");
        updateButtonStates();
    }

    /**
     * Works like chooseDeliverer but sets only the keeper id and name, with no area code.
     */
    private void chooseWarehouse(ActionEvent e) {
        EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true);

        if (dialog.getSelectedEmployee() == null) {
            return;
        }

        Employee emp = dialog.getSelectedEmployee();
        voucher.keeperId = emp.id;
        warehouseField.setText(emp.name);
        updateButtonStates();
    }

    /**
     * Exports the voucher as a PDF into the work directory, named after its number; voucher 57
     * becomes vale_devolucion_57.pdf. If the export fails, nothing is copied and no mail is
     * composed. The path is then put on the clipboard in quotes, and a new mail is opened with
     * only a subject line.
     */
    private void sendByEmail(ActionEvent e) {
        ValePrinter printer = new ValePrinter(this, null);
        printer.setVale(voucher);

        try {
            printer.exportPdf(Util.getWorkDir()
                    + File.separator + "vale_devolucion_" + voucher.number + ".pdf");
        } catch (Exception er) {
            UtilI.showError(this, er);
            return;
        }

        String fileName = new File(Util.getWorkDir()
                + File.separator + "vale_devolucion_" + voucher.number + ".pdf").getAbsolutePath();

        // collapse doubled separators in the path
        fileName = fileName.replace(File.separatorChar, '>');
        // Example: a path of work followed by two separators and then the file name turns into
        // work, one separator and the file name. The '>' character is used only as a temporary
        // marker for the separator.
        fileName = fileName.replace(">>", ">");
        fileName = fileName.replace('>', File.separatorChar);

        // If the clipboard copy fails, the full path is shown in the message instead, so the user
        // can still find the file.
        boolean copyOk = true;
        try {
            UtilI.copyToClipboard("\"" + fileName + "\"");
        } catch (Exception er) {
            copyOk = false;
        }

        if (copyOk) {
            UtilI.showMessage(this, "UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        } else {
            UtilI.showMessage(this, "UBICACIÓN DE ARCHIVO :\n" + fileName);
        }

        // The recipient and body are empty strings; only the subject carries the voucher number.
        UtilI.composeEmail("", "Vale de Devolucion, No." + voucher.number, "");
        updateButtonStates();
    }

    /**
     * Accepts a new number only after the esInt check and a confirmation. The local number changes
     * only after the service has accepted it, so later delete, annul or print calls use the number
     * that is now stored.
     */
    private void changeNumber(ActionEvent e) {
        String resp = JOptionPane.showInputDialog(this, "Nuevo número para el vale de devolución:");

        if (resp == null) {
            return;
        }

        // This check passes 0 as the second argument, while search passes 1 for its prompt.
        if (!reutil.Validador.esInt(resp, 0)) {
            UtilI.showMessage(this, "Ingrese un _número_ para el vale de devolución");
            return;
        }

        int newNumber = Integer.parseInt(resp);

        if (!UtilI.confirm(this, "Está seguro de modificar el número del vale de devolución a " + newNumber + "?")) {
            return;
        }

        try {
            AppContext.CatalogService.changeReturnVoucherNumber(
                    AppContext.Session, voucher.number, newNumber);
        } catch (Exception er) {
            UtilI.showError(this, er);
            return;
        }

        numberField.setText("" + newNumber);
        voucher.number = newNumber;
    }

    private void showPopupMenu(MouseEvent e) {
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    private void preview(ActionEvent e) {
        ValePrinter printer = new ValePrinter(this, null);
        printer.setVale(voucher);
        printer.showPreview(true);
    }

    /**
     * After the service annuls the voucher, it is fetched again so the stored status 1 reaches
     * updateButtonStates, which disables annul, edit and printing. If that fetch fails, the form
     * drops to mode 1.
     */
    private void annul(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de ANULAR este vale de devolución?")) {
            return;
        }

        try {
            AppContext.CatalogService.annulReturnVoucher(
                    AppContext.Session, voucher.number);
        } catch (Exception er) {
            UtilI.showError(this, er);
            return;
        }

        if (!fetchVoucher(voucher.number)) {
            UtilI.showError(this, "El vale se anuló, pero no se pudo volver a recuperar.");
            mode = 1;
            updateButtonStates();
            return;
        }

        mode = 2;
        updateButtonStates();
    }

    /**
     * Only a double-click on a selected row opens the detail. The row index is used directly on
     * voucher.details, because fillItemsTable writes the rows in detail order. The current mode is
     * passed on to the detail dialog. A null result means the dialog was closed without a result.
     * In mode 4 the returned detail replaces the old one, and the table and total are redrawn.
     */
    private void editItem(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }

        int idx = itemsTable.getSelectedRow();

        if (idx == -1) {
            return;
        }

        VoucherDetail det = (VoucherDetail) voucher.details.get(idx);
        VoucherDetailDialog dialog = new VoucherDetailDialog(this, true, DocumentTypes.returnVoucher, det, mode);

        if (dialog.getResultado() == null) {
            return;
        }

        // in view mode the detail is only shown
        if (mode == 2) {
            return;
        }

        det = dialog.getResultado();
        voucher.setDetail(det, idx);
        refreshTotal();
        updateButtonStates();
    }

    /**
     * Builds seven columns for each detail, looking up the warehouse name and the catalog item
     * name through the service. If any lookup throws, the method shows the error and returns
     * without touching the table, so it keeps its previous rows. Rows are numbered from one, so
     * the first row is labelled 1.-.
     */
    private void fillItemsTable() {
        Vector<VoucherDetail> data = voucher.getDetails();
        String[] header = {"No.", "Bodega", "Cantidad", "Uni", "Ítem", "Precio Unit.", "Total"};
        Object[][] rowData = new Object[data.size()][7];

        for (int i = 0; i < data.size(); i++) {
            String q = "";
            String catQ = "";

            VoucherDetail det = data.get(i);

            try {
                q = AppContext.DataAccess.getWarehouseName(
                        AppContext.Session, det.warehouseId);
                catQ = AppContext.CatalogService.getItemName(
                        AppContext.Session, det.itemId);
            } catch (Exception er) {
                UtilI.showError(this, er);
                return;
            }

            rowData[i][0] = (i + 1) + ".-";
            rowData[i][1] = q;
            rowData[i][2] = det.quantity;
            rowData[i][3] = det.unit;
            rowData[i][4] = det.itemName;
            rowData[i][5] = det.unitPrice;
            rowData[i][6] = det.total;

            // mark items whose description differs from the catalog
            if (!catQ.equals(det.itemName)) {
                rowData[i][4] = "(*)" + det.itemName;
            }
        }

        Informe rep = new Informe(header);
        rep.setTipoCol(2, Informe.COL_CANT);
        rep.setTipoCol(5, Informe.COL_PREC);
        rep.setDatos(rowData);
        // Columns 2, 5 and 6 (quantity, unit price, total) are numeric. Total and price are then
        // left out of the table.
        rep.formatearCifras(new int[]{2, 5, 6});
        // Column 6 is removed before column 5. Removing 5 first would shift Total into index 5 and
        // leave no column 6.
        rep.eliminarColumna(6, true);
        rep.eliminarColumna(5, true);

        // The five widths fit the five columns that remain: No., Bodega, Cantidad, Uni and Ítem.
        int[] colWidths = {6, 11, 11, 7, 65};
        UtilI.fillTable(itemsTable, colWidths, rep);
    }

    /**
     * Returns true only when the voucher exists and the user may see it. In that case the voucher
     * field is replaced and the form redrawn. On false, an error has already been shown and the
     * current voucher and form stay unchanged.
     */
    private boolean fetchVoucher(int number) {
        ReturnVoucher vale = null;

        try {
            vale = AppContext.CatalogService.getReturnVoucher(
                    AppContext.Session, number);
        } catch (Exception er) {
            UtilI.showError(this, er);
            return false;
        }

        if (vale == null) {
            UtilI.showError(this, "No existe vale de devolución número " + number);
            return false;
        }

        // Permission 540 or 543 allows any voucher. Otherwise 541 allows only vouchers dated
        // today.
        if (!reutil.Permiso.ok(540)
                && !reutil.Permiso.ok(543)) {
            if (!(reutil.Permiso.ok(541)
                    && reutil.UtilFechas.esHoy(vale.date))) {

                // allowed is not changed before the check below, so every voucher that gets this
                // far is refused.
                boolean allowed = false;
                AppContext.checkSession();
                if (AppContext.currentUser != null) {
                }
                if (!allowed) {
                    UtilI.showError(this, "No tiene permiso para consultar este vale de devolución");
                    return false;
                }
            }
        }

        voucher = vale;
        refreshFields();
        return true;
    }

    /**
     * Blanks the fields, but fillItemsTable still draws the current voucher's details. The table
     * therefore shows the details of whatever voucher is loaded, not an empty list.
     */
    private void clearFields() {
        numberField.setText("");
        dateField.setText("");
        nullLabel.setVisible(false);
        totalField.setText("");
        notesArea.setText("");
        warehouseField.setText("");
        workField.setText("");
        deliveryField.setText("");

        fillItemsTable();
    }

    /**
     * A number of 0 marks the empty voucher, as after delete, so only the clearing happens. An
     * annulled voucher shows its number, date and the NULO label and stops there, leaving total,
     * notes and names blank while the table still lists its details. If a name lookup fails, the
     * fields filled so far stay as they are.
     */
    private void refreshFields() {
        clearFields();

        if (voucher.number == 0) {
            return;
        }

        numberField.setText("" + voucher.number);
        dateField.setText("" + voucher.date);

        if (voucher.status == 1) {
            nullLabel.setVisible(true);
            return;
        }

        totalField.setText("" + voucher.total);
        notesArea.setText(Util.toDisplayText(voucher.notes));

        try {
            String q = AppContext.DataAccess.getCostCenterName(
                    AppContext.Session, voucher.costCenterId);
            workField.setText(q);

            if (voucher.hasKeeper()) {
                q = AppContext.DataAccess.getEmployeeName(
                        AppContext.Session, voucher.keeperId);
                warehouseField.setText(q);
            }

            if (voucher.hasDeliverer()) {
                q = AppContext.DataAccess.getEmployeeName(
                        AppContext.Session, voucher.delivererId);
                deliveryField.setText(q);
            }
        } catch (Exception er) {
            UtilI.showError(this, er);
            return;
        }

        // The table is drawn again after the header fields are filled, repeating the pass done in
        // clearFields.
        fillItemsTable();
    }

    /**
     * Called after a detail edit. It shows voucher.total as it stands after setDetail and redraws
     * the rows.
     */
    private void refreshTotal() {
        totalField.setText("" + voucher.total);
        fillItemsTable();
    }

    /**
     * Status 0 uses the normal delete call, and any other status uses the call for annulled
     * vouchers. After success, an empty voucher with number 0 makes refreshFields blank the form,
     * and mode 1 leaves only Buscar enabled.
     */
    private void delete(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de ELIMINAR este Vale de Devolución?")) {
            return;
        }

        try {
            if (voucher.status == 0) {
                AppContext.CatalogService.deleteReturnVoucher(
                        AppContext.Session, voucher.number);
            } else {
                AppContext.CatalogService.deleteAnnulledReturnVoucher(
                        AppContext.Session, voucher.number);
            }
        } catch (Exception er) {
            UtilI.showError(this, er);
            return;
        }

        voucher = new ReturnVoucher();
        refreshFields();
        mode = 1;
        updateButtonStates();
    }

    /**
     * commitEdits runs first so any pending edit reaches the model before it is read. The notes
     * are copied by hand because the text area is not bound to the voucher. If the save fails, the
     * form stays in mode 4 so the user can try again or cancel.
     */
    private void save(ActionEvent e) {
        UtilI.commitEdits(this);
        voucher.notes = Util.formatear(notesArea.getText());

        try {
            AppContext.CatalogService.saveReturnVoucher(
                    AppContext.Session, voucher);
        } catch (Exception er) {
            UtilI.showError(this, er);
            return;
        }

        mode = 2;
        updateButtonStates();
    }

    /**
     * Throws away the in-memory edits by fetching the stored voucher again. The mode becomes 2
     * even when that fetch fails.
     */
    private void cancel(ActionEvent e) {
        fetchVoucher(voucher.number);
        mode = 2;
        updateButtonStates();
    }

    /**
     * Only the mode changes. updateButtonStates then opens the date, keeper, deliverer and notes
     * controls and enables Guardar and Cancelar.
     */
    private void enterEditMode(ActionEvent e) {
        mode = 4;
        updateButtonStates();
    }

    /**
     * Prints the voucher as held in memory, through ValePrinter, the same class used by preview
     * and sendByEmail.
     */
    private void printVoucher(ActionEvent e) {
        ValePrinter printer = new ValePrinter(this, null);
        printer.setVale(voucher);
        printer.printVale();
    }

    /**
     * Rejected in the evaluation version. A cancelled prompt, a value failing esInt or a failed
     * fetch all leave the mode and voucher as they were. Only a successful fetch switches to mode
     * 2.
     */
    private void search(ActionEvent e) {
        if (UtilI.versionEvaluacion == true) {
            UtilI.showMessage(this, "En versión de evaluación no puede revisar vale de devolución");
            return;
        }

        String resp = JOptionPane.showInputDialog(this, "Ingrese el número del vale de devolución:");

        if (resp == null) {
            return;
        }
        if (!reutil.Validador.esInt(resp, 1)) {
            UtilI.showError(this, "Ingrese un número correcto.");
            return;
        }

        int id = Integer.parseInt(resp);

        if (!fetchVoucher(id)) {
            return;
        }

        mode = 2;
        updateButtonStates();
    }

    /**
     * A null result from the date dialog means no date was chosen. The new date changes only the
     * in-memory voucher until save.
     */
    private void chooseDate(ActionEvent e) {
        VObtFecha dialog = new VObtFecha(this, true, voucher.date);

        if (dialog.get() == null) {
            return;
        }

        voucher.date = dialog.get();
        dateField.setText("" + voucher.date);
    }
    // ++++++++++++++++++++++++++++++++++++++++++++++++ VARIABLES
    // 1: no voucher loaded, 2: viewing, 4: editing
    private int mode;
    /**
     * The single voucher that every handler reads and changes. It is replaced only by loadVoucher,
     * fetchVoucher and delete.
     */
    private ReturnVoucher voucher;
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // ++++++++++++++++++++++++++++++++++++++++++++++++++ SWING
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    private JButton annulButton;
    private JButton warehouseButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton deliveryButton;
    private JButton dateButton;
    private JButton saveButton;
    private JButton printButton;
    private JButton menuButton;
    private JButton editButton;
    private JButton previewButton;
    private JButton clearWarehouseButton;
    private JButton clearDeliveryButton;
    private JLabel numberLabel;
    private JLabel dollarLabel;
    private JLabel issueDateLabel;
    private JLabel totalLabel;
    private JPanel mainPanel;
    private JPanel buttonsPanel;
    private JPanel detailsPanel;
    private JPanel notesPanel;
    private JScrollPane notesScroll;
    private JTabbedPane mainTabs;
    private JTabbedPane detailTabs;
    private JLabel workLabel;
    private JLabel deliveryLabel;
    private JLabel keeperLabel;
    private JLabel nullLabel;
    private JMenuItem sendEmailItem;
    private JMenuItem fixNumberItem;
    private JPanel extraTabPanel;
    private JPanel deliveryPanel;
    private JPanel dataPanel;
    private JPanel extraDataPanel;
    private JPanel extraTab;
    private JPanel totalsPanel;
    private JPopupMenu popupMenu;
    private JScrollPane detailsScroll;
    private JTable itemsTable;
    private JTextField warehouseField;
    private JTextField workField;
    private JTextArea notesArea;
    private JTextField deliveryField;
    private JTextField dateField;
    private JTextField numberField;
    private JTextField totalField;
    // End of variables declaration
}

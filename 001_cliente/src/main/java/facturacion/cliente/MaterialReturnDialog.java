/*
 * Runs a three-step dialog for returning materials to a warehouse. In the first step the user sets
 * the date, cost center and product lines; in the second, the keeper and deliverer; in the third,
 * the user saves, previews and prints or mails a PDF. The integer step picks the one enabled tab.
 * nextStep validates and advances it, and refreshState recomputes tabs and buttons from step and
 * the saved, printed and pdfGenerated flags. All input goes into the ReturnVoucher in returnNote,
 * which reset replaces. Paging, printing and PDF export go through a ValePrinter bound to the
 * preview panel.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.EmployeeAssignment;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Product2;
import facturacion.ent.ReturnVoucher;
import facturacion.ent.VoucherDetail;
import facturacion.ent.Warehouse;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class MaterialReturnDialog extends javax.swing.JDialog implements ActionListener, KeyListener, MouseListener {

    /**
     * Index of the current wizard tab, from 0 to 2. It doubles as the mainTabs index, so the tabs
     * must stay in the order they are added in initComponents.
     */
    private int step = 0;
    /**
     * Passed unchanged to every VoucherDetailDialog opened by addItem and editItem. reset sets it
     * to 3, and only after the warehouse lookups succeed.
     */
    private int itemMode;
    private long lastTick = 0L;
    
    /**
     * The note being built. It is replaced by reset, so any reference taken from it is stale after
     * a cancel or finish.
     */
    private ReturnVoucher returnNote;
    /**
     * Built in the constructor before reset, because refreshState reads its page index and count.
     */
    private ValePrinter previewPager;
    /**
     * Set only when printVale reports success. Together with pdfGenerated, it decides whether
     * finishing asks for confirmation.
     */
    private boolean printed = false;
    private boolean pdfGenerated = false;
    /**
     * False when the clipboard copy failed. refreshState then shows clipboardPathField so the path
     * can still be read.
     */
    private boolean copiedToClipboard = false;
    /**
     * Once true, refreshState disables going back and saving again, and enables printing, mailing
     * and TERMINAR.
     */
    private boolean saved = false;
    /**
     * Target warehouse whose id is stamped on each new detail in addItem. Changing it does not
     * alter details already added.
     */
    private Warehouse warehouse;
    
    
    /**
     * Loads the return settings into the static DocumentTypes.returnSettings before anything else.
     * If that load throws, the error is shown and the constructor returns before reset and
     * UtilI.showWindow. In that case returnNote stays null and the window is not shown by this
     * constructor.
     */
    public MaterialReturnDialog(JFrame frame, boolean modal) {
        super(frame, modal);
        initComponents();
        this.emailButton.setVisible(false);
        // Must precede reset, whose refreshState call queries previewPager for page index and
        // count.
        previewPager = new ValePrinter(this, this.previewPanel);
        UtilI.centerPanel(this.extraDataPanel, moreDataTab);
        try {
            DocumentTypes.returnSettings = AppContext.CatalogService.loadReturnSettings(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reset();
        UtilI.showWindow(this);
    }

    /**
     * Recomputes every control from the current state. Each handler that changes the note, the
     * step or a flag calls it last.
     */
    private void refreshState() {
        // Going back is blocked once the note is saved, so the stored note and the preview cannot
        // drift apart.
        backButton.setEnabled(step >= 1 && !saved);
        clearDelivererButton.setEnabled(returnNote.delivererId != 0);
        // Disables all three tabs and then re-enables only the current one, so the user moves
        // between tabs only through the back and next buttons.
        for (int i = 0; i <= 2; i++)
            mainTabs.setEnabledAt(i, false);
        mainTabs.setEnabledAt(step, true);
        mainTabs.setSelectedIndex(step);
        // Steps 0 and 1 only need Siguiente. On the print step, TERMINAR stays disabled until a
        // save has succeeded.
        if (step < 2) {
            nextButton.setText("Siguiente >");
            nextButton.setEnabled(true);
        } else {
            saveButton.setEnabled(!saved);
            emailButton.setEnabled(saved);
            printButton.setEnabled(saved);
            nextButton.setText("TERMINAR");
            nextButton.setEnabled(saved);
        }
        keeperButton.setEnabled(true);
        warehouseButton.setEnabled(true);
        clearKeeperButton.setEnabled(returnNote.hasKeeper());
        clearDelivererButton.setEnabled(returnNote.hasDeliverer());
        // Enabled while a later page exists. For example, with index 0 of 3 pages, 1 < 3 enables
        // it; at index 2, 3 < 3 disables it. nextPage relies on this and does no bound check of
        // its own.
        nextPageButton.setEnabled(previewPager.getPageIndex() + 1 < previewPager.getPageCount());
        // Equivalent to index > 0, so prevPage cannot move below the first page.
        prevPageButton.setEnabled(previewPager.getPageIndex() + 1 > 1);
        savedNumberLabel.setVisible(saved);
        clipboardLabel.setVisible(pdfGenerated);
        clipboardPathField.setVisible(pdfGenerated && !copiedToClipboard);
        // Applies when Permiso.ok(540) fails and, in addition, either Permiso.ok(541) fails or the
        // note's date is not today. In read-only mode the keeper and warehouse pickers are locked.
        // Otherwise, step 0 cannot be left. Since the date enters this test, selectDate calls
        // refreshState.
        if (!Permiso.ok(540) && (!Permiso.ok(541) || !UtilFechas.esHoy(returnNote.date))) {
            if (AppContext.readOnly) {
                keeperButton.setEnabled(false);
                clearKeeperButton.setEnabled(false);
                warehouseButton.setEnabled(false);
            } else if (step == 0) {
                nextButton.setEnabled(false);
            }
        }
    }
    
    /**
     * Starts a new note on tab 0, clearing the saved, printed and PDF flags. The previous note's
     * date carries over, so consecutive returns keep the chosen day. The first call falls back to
     * a new Fecha.
     */
    private void reset() {
        step = 0;
        Fecha date;
        if (returnNote != null && returnNote.date != null) {
            date = returnNote.date;
        } else {
            date = new Fecha();
        }
        returnNote = new ReturnVoucher();
        returnNote.date = date;
        // refreshHeader blanks the keeper field, so the current user is filled in as keeper only
        // after this call.
        refreshHeader();
        printed = false;
        pdfGenerated = false;
        saved = false;
        try {
            warehouse = null;
            // With a logged-in user, both the warehouse and the keeper come from that user. If the
            // user's warehouse is not found, the default branch's idBodega is tried next.
            if (AppContext.currentUser != null) {
                warehouse = AppContext.DataAccess.findWarehouse(AppContext.Session, AppContext.currentUser.warehouseId);
                returnNote.keeperId = AppContext.currentUser.person.id;
                keeperField.setText(AppContext.currentUser.person.name);
            }
            if (warehouse == null) {
                warehouse = AppContext.DataAccess.findWarehouse(AppContext.Session, DocumentTypes.defaultBranch.idBodega);
            }
            warehouseField.setText(warehouse.name);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            refreshState();
            return;
        }
        itemMode = 3;
        refreshState();
    }
    
    
    /** Builds the form's components and layout. */
    private void initComponents() {

        radioGroupOne = new javax.swing.ButtonGroup();
        radioGroupTwo = new javax.swing.ButtonGroup();
        radioGroupThree = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        mainTabs = new javax.swing.JTabbedPane();
        dataTabPanel = new javax.swing.JPanel();
        warehousePanel = new javax.swing.JPanel();
        warehouseLabel = new javax.swing.JLabel();
        warehouseField = new javax.swing.JTextField();
        warehouseButton = new javax.swing.JButton();
        addLabel = new javax.swing.JLabel();
        addItemButton = new javax.swing.JButton();
        detailTabs = new javax.swing.JTabbedPane();
        detailsPanel = new javax.swing.JPanel();
        detailsScroll = new javax.swing.JScrollPane();
        itemTable = new javax.swing.JTable();
        notesPanel = new javax.swing.JPanel();
        notesScroll = new javax.swing.JScrollPane();
        notesArea = new javax.swing.JTextArea();
        dataGroupPanel = new javax.swing.JPanel();
        dateLabel = new javax.swing.JLabel();
        dateField = new javax.swing.JTextField();
        dateButton = new javax.swing.JButton();
        jobLabel = new javax.swing.JLabel();
        jobField = new javax.swing.JTextField();
        jobButton = new javax.swing.JButton();
        moreDataTab = new javax.swing.JPanel();
        extraDataPanel = new javax.swing.JPanel();
        keeperPanel = new javax.swing.JPanel();
        keeperLabel = new javax.swing.JLabel();
        keeperField = new javax.swing.JTextField();
        keeperButton = new javax.swing.JButton();
        clearKeeperButton = new javax.swing.JButton();
        delivererPanel = new javax.swing.JPanel();
        delivererLabel = new javax.swing.JLabel();
        delivererField = new javax.swing.JTextField();
        delivererButton = new javax.swing.JButton();
        clearDelivererButton = new javax.swing.JButton();
        printPanel = new javax.swing.JPanel();
        printButton = new javax.swing.JButton();
        saveStepLabel = new javax.swing.JLabel();
        previewPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        printStepLabel = new javax.swing.JLabel();
        emailButton = new javax.swing.JButton();
        clipboardLabel = new javax.swing.JLabel();
        clipboardPathField = new javax.swing.JTextField();
        savedNumberLabel = new javax.swing.JLabel();
        pagerPanel = new javax.swing.JPanel();
        pageLabel = new javax.swing.JLabel();
        spacerPanel = new javax.swing.JPanel();
        prevPageButton = new javax.swing.JButton();
        nextPageButton = new javax.swing.JButton();
        buttonsPanel = new javax.swing.JPanel();
        backButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Devolución de Materiales a Bodega");
        // Most panels use AbsoluteLayout, so the constraint numbers are pixel positions and sizes.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dataTabPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        warehousePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        warehouseLabel.setText("A LA BODEGA :    ");
        warehousePanel.add(warehouseLabel);

        warehouseField.setEditable(false);
        warehouseField.setPreferredSize(new java.awt.Dimension(190, 20));
        warehousePanel.add(warehouseField);

        warehouseButton.setText("...");
        // Every button registers the dialog itself as listener, and actionPerformed routes the
        // event by comparing its source.
        warehouseButton.addActionListener(this);
        warehousePanel.add(warehouseButton);

        addLabel.setText("         AGREGAR :  ");
        warehousePanel.add(addLabel);

        addItemButton.setText("Producto");
        addItemButton.addActionListener(this);
        warehousePanel.add(addItemButton);

        dataTabPanel.add(warehousePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 414, 630, 36));

        detailsPanel.setPreferredSize(new java.awt.Dimension(468, 432));
        detailsPanel.setLayout(new java.awt.BorderLayout());

        // The model starts with no rows or columns. loadItemTable supplies the columns and rows
        // through UtilI.fillTable.
        itemTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // The Delete key and double clicks on the table reach deleteItem and editItem through
        // keyPressed and mouseClicked.
        itemTable.addKeyListener(this);
        itemTable.addMouseListener(this);
        detailsScroll.setViewportView(itemTable);

        detailsPanel.add(detailsScroll, java.awt.BorderLayout.CENTER);

        detailTabs.addTab("Detalles", detailsPanel);

        notesPanel.setLayout(new java.awt.BorderLayout());

        notesArea.setFont(new java.awt.Font("Courier", 0, 12));
        notesScroll.setViewportView(notesArea);

        notesPanel.add(notesScroll, java.awt.BorderLayout.CENTER);

        detailTabs.addTab("Notas", notesPanel);

        dataTabPanel.add(detailTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 135, 693, 270));

        dataGroupPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        dataGroupPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dateLabel.setText("Fecha Emisión");
        dataGroupPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        dateField.setEditable(false);
        dataGroupPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 90, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        dataGroupPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 27, -1, -1));

        jobLabel.setText("Obra / Trabajo");
        dataGroupPanel.add(jobLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        jobField.setEditable(false);
        dataGroupPanel.add(jobField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 252, -1));

        jobButton.setText("...");
        jobButton.addActionListener(this);
        dataGroupPanel.add(jobButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 54, -1, -1));

        dataTabPanel.add(dataGroupPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 423, 90));

        // This is the first tab added, index 0, matching step 0. Más Datos becomes 1 and Impresión
        // 2.
        mainTabs.addTab("Datos Devolución", dataTabPanel);

        // With a null layout, extraDataPanel is placed by the setBounds call below and then by
        // UtilI.centerPanel in the constructor.
        moreDataTab.setLayout(null);

        extraDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Más Datos"));
        extraDataPanel.setLayout(new javax.swing.BoxLayout(extraDataPanel, javax.swing.BoxLayout.Y_AXIS));

        keeperPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        keeperLabel.setText("Bodeguero");
        keeperPanel.add(keeperLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        keeperField.setEditable(false);
        keeperPanel.add(keeperField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 270, -1));

        keeperButton.setText("...");
        keeperButton.addActionListener(this);
        keeperPanel.add(keeperButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        clearKeeperButton.setText("x");
        clearKeeperButton.addActionListener(this);
        keeperPanel.add(clearKeeperButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 9, -1, -1));

        extraDataPanel.add(keeperPanel);

        delivererPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        delivererLabel.setText("Quien Entrega");
        delivererPanel.add(delivererLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        delivererField.setEditable(false);
        delivererPanel.add(delivererField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 270, -1));

        delivererButton.setText("...");
        delivererButton.addActionListener(this);
        delivererPanel.add(delivererButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        clearDelivererButton.setText("x");
        clearDelivererButton.addActionListener(this);
        delivererPanel.add(clearDelivererButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 9, -1, -1));

        extraDataPanel.add(delivererPanel);

        moreDataTab.add(extraDataPanel);
        extraDataPanel.setBounds(90, 153, 540, 99);

        mainTabs.addTab("Más Datos", moreDataTab);

        printPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        printPanel.add(printButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 360, -1, -1));

        saveStepLabel.setForeground(new java.awt.Color(0, 0, 255));
        saveStepLabel.setText("PASO 1: GUARDAR");
        printPanel.add(saveStepLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 198, -1, -1));

        previewPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Preview", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        previewPanel.setLayout(new java.awt.BorderLayout());
        printPanel.add(previewPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 370, 405));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        printPanel.add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 243, -1, -1));

        printStepLabel.setForeground(new java.awt.Color(0, 0, 255));
        printStepLabel.setText("PASO 2: IMPRIMIR");
        printPanel.add(printStepLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 315, -1, -1));

        emailButton.setText("Enviar PDF por E-mail");
        emailButton.addActionListener(this);
        // The e-mail button is laid out here but hidden by the constructor. refreshState still
        // toggles its enabled state.
        printPanel.add(emailButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 81, -1, -1));

        clipboardLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        clipboardLabel.setForeground(new java.awt.Color(0, 160, 0));
        clipboardLabel.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        printPanel.add(clipboardLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 387, -1, -1));

        clipboardPathField.setEditable(false);
        printPanel.add(clipboardPathField, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 405, 306, -1));

        savedNumberLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        savedNumberLabel.setForeground(new java.awt.Color(0, 160, 0));
        savedNumberLabel.setText("VALE DEVOLUCIÓN GUARDADO CON NÚMERO ...");
        printPanel.add(savedNumberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 270, -1, -1));

        pageLabel.setText("Página 1 de 1");
        pagerPanel.add(pageLabel);

        pagerPanel.add(spacerPanel);

        prevPageButton.setText("<");
        prevPageButton.addActionListener(this);
        pagerPanel.add(prevPageButton);

        nextPageButton.setText(">");
        nextPageButton.addActionListener(this);
        pagerPanel.add(nextPageButton);

        printPanel.add(pagerPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 414, 342, 36));

        mainTabs.addTab("Impresión", printPanel);

        contentPanel.add(mainTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 720, 480));

        buttonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        backButton.setText("< Atrás");
        backButton.addActionListener(this);
        buttonsPanel.add(backButton);

        nextButton.setText("Siguiente >");
        nextButton.addActionListener(this);
        buttonsPanel.add(nextButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonsPanel.add(cancelButton);

        contentPanel.add(buttonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 477, 320, 30));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 729, 513));

        pack();
    }

    /**
     * Dispatches by identity of the event source. A source not listed here, such as a component
     * registered later, is silently ignored.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == warehouseButton) {
            selectWarehouse(evt);
        } else if (evt.getSource() == addItemButton) {
            addItem(evt);
        } else if (evt.getSource() == dateButton) {
            selectDate(evt);
        } else if (evt.getSource() == jobButton) {
            selectJob(evt);
        } else if (evt.getSource() == keeperButton) {
            selectKeeper(evt);
        } else if (evt.getSource() == clearKeeperButton) {
            clearKeeper(evt);
        } else if (evt.getSource() == delivererButton) {
            selectDeliverer(evt);
        } else if (evt.getSource() == clearDelivererButton) {
            clearDeliverer(evt);
        } else if (evt.getSource() == printButton) {
            printVale(evt);
        } else if (evt.getSource() == saveButton) {
            saveVale(evt);
        } else if (evt.getSource() == emailButton) {
            emailPdf(evt);
        } else if (evt.getSource() == prevPageButton) {
            prevPage(evt);
        } else if (evt.getSource() == nextPageButton) {
            nextPage(evt);
        } else if (evt.getSource() == backButton) {
            previousStep(evt);
        } else if (evt.getSource() == nextButton) {
            nextStep(evt);
        } else if (evt.getSource() == cancelButton) {
            cancel(evt);
        }
    }

    /**
     * Only the item table is listened to. deleteItem then filters for the Delete key itself.
     */
    @Override
    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == itemTable) {
            deleteItem(evt);
        }
    }

    @Override
    public void keyReleased(KeyEvent evt) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    /**
     * Forwards every click on the table. editItem ignores all but double clicks.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == itemTable) {
            editItem(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    /**
     * Resets the id to 0, the value refreshState checks when enabling this clear button.
     * delivererCode is left as it was.
     */
    private void clearDeliverer(ActionEvent evt) {
        returnNote.delivererId = 0;
        delivererField.setText("");
        refreshState();
    }

    /**
     * A null selection from the modal employee picker leaves the keeper unchanged.
     */
    private void selectKeeper(ActionEvent evt) {
        EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true);
        if (dialog.getSelectedEmployee() == null)
            return;
        Employee keeper = dialog.getSelectedEmployee();
        returnNote.keeperId = keeper.id;
        keeperField.setText(keeper.name);
        refreshState();
    }

    /**
     * Besides the id and name, this stores the deliverer's first assignment area code. It falls
     * back to an empty code when the employee has no assignments.
     */
    private void selectDeliverer(ActionEvent evt) {
        EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true);
        if (dialog.getSelectedEmployee() == null)
            return;
        Employee deliverer = dialog.getSelectedEmployee();
        returnNote.delivererId = deliverer.id;
        delivererField.setText(deliverer.name);
        returnNote.delivererCode = "";
        if (deliverer.assignments.size() != 0) {
            returnNote.delivererCode = ((EmployeeAssignment) deliverer.assignments.get(0)).area.code;
        }
        refreshState();
    }

    /**
     * The label is 1-based. For example, index 1 of 3 pages shows "Página 2 de 3". Moving past the
     * last page is prevented only by refreshState disabling this button.
     */
    private void nextPage(ActionEvent evt) {
        previewPager.setPageIndex(previewPager.getPageIndex() + 1);
        pageLabel.setText("Página " + (previewPager.getPageIndex() + 1) + " de " + previewPager.getPageCount());
        repaint();
        refreshState();
    }

    /**
     * Mirror of nextPage. The back button is disabled at index 0, so the index does not go
     * negative through this path.
     */
    private void prevPage(ActionEvent evt) {
        previewPager.setPageIndex(previewPager.getPageIndex() - 1);
        pageLabel.setText("Página " + (previewPager.getPageIndex() + 1) + " de " + previewPager.getPageCount());
        repaint();
        refreshState();
    }

    /**
     * Exports the preview to a PDF named after the note number in the work directory, then builds
     * a File for that same path. If the export throws, the error is shown and no flag changes.
     */
    private void emailPdf(ActionEvent evt) {
        try {
            previewPager.exportPdf(Util.getWorkDir() + File.separator + "vale_consumo_" + returnNote.number + ".pdf");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        File pdfFile = new File(Util.getWorkDir() + File.separator + "vale_consumo_" + returnNote.number + ".pdf");
        pdfGenerated = true;
        // Collapse doubled separators in the absolute path
        String clipboardCommand = pdfFile.getAbsolutePath().replace(File.separatorChar, '>').replace(">>", ">").replace('>', File.separatorChar);
        // Assumed true until the copy fails. The catch block then switches the label and fills
        // clipboardPathField with the path, which refreshState shows because this flag is false
        // again.
        copiedToClipboard = true;
        try {
            UtilI.copyToClipboard("\"" + clipboardCommand + "\"");
        } catch (Exception ex) {
            clipboardLabel.setText("UBICACIÓN DE ARCHIVO GENERADO :");
            clipboardPathField.setText(clipboardCommand);
            copiedToClipboard = false;
        }
        if (copiedToClipboard)
            clipboardLabel.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        // Opens a mail draft with an empty recipient and body, and a subject carrying the note
        // number. This happens whether or not the path reached the clipboard.
        UtilI.composeEmail("", "Vale de Devolución, No." + returnNote.number, "");
        refreshState();
    }

    /**
     * Stores the note and takes the number returned by CatalogService as the note number. If
     * saving throws, saved stays false, so the save button remains active and a retry is possible.
     */
    private void saveVale(ActionEvent evt) {
        try {
            returnNote.number = AppContext.CatalogService.saveReturnVoucher(AppContext.Session, returnNote);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        saved = true;
        savedNumberLabel.setText("VALE DEVOLUCIÓN GUARDADO CON NÚMERO " + returnNote.number);
        // Hands the note, now carrying its stored number, to the pager.
        previewPager.setVale(returnNote);
        refreshState();
    }

    /**
     * When printVale returns false, the printed flag stays false and focus does not move.
     * Finishing will then still ask for confirmation unless a PDF was generated.
     */
    private void printVale(ActionEvent evt) {
        if (!previewPager.printVale())
            return;
        printed = true;
        nextButton.requestFocus();
    }

    /**
     * Asks for the quantity first, then the product, then lets the detail dialog adjust the line.
     * Cancelling any of the three returns before anything is added to the note.
     */
    private void addItem(ActionEvent evt) {
        BigDecimal qty = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.quantityDecimals);
        if (qty == null)
            return;
        VoucherDetail detail = new VoucherDetail();
        // The line is numbered after the current detail count, so with two details the new one
        // gets 3.
        detail.line = returnNote.details.size() + 1;
        // Uses the currently chosen target warehouse, so lines added before and after a warehouse
        // change can carry different ids.
        detail.warehouseId = warehouse.id;
        detail.quantity = qty;
        ProductSearchDialog pro = new ProductSearchDialog(this, true);
        if (pro.getSelectedProduct() == null)
            return;
        Product2 product = pro.getSelectedProduct();
        detail.description = product.name;
        detail.productId = product.id;
        detail.productCode = product.code;
        detail.unitName = product.unit.name;
        detail.unitPrice = product.price;
        VoucherDetailDialog dialog = new VoucherDetailDialog(this, true, DocumentTypes.detailKind, detail, itemMode);
        if (dialog.getResultado() == null)
            return;
        detail = dialog.getResultado();
        returnNote.addDetail(detail);
        refreshTable();
        refreshState();
    }

    /**
     * Opens on a double click only. The selected row index is used directly as the index into
     * returnNote.details, which holds because loadItemTable adds one row per detail in list order.
     */
    private void editItem(MouseEvent evt) {
        if (evt.getClickCount() != 2)
            return;
        int r = itemTable.getSelectedRow();
        if (r == -1)
            return;
        VoucherDetail detail = (VoucherDetail) returnNote.details.get(r);
        VoucherDetailDialog dialog = new VoucherDetailDialog(this, true, DocumentTypes.detailKind, detail, itemMode);
        if (dialog.getResultado() == null)
            return;
        detail = dialog.getResultado();
        returnNote.setDetail(detail, r);
        refreshTable();
        refreshState();
    }

    /**
     * No lower bound is checked here, because refreshState disables the back button at step 0 and
     * after saving.
     */
    private void previousStep(ActionEvent evt) {
        step--;
        refreshState();
    }

    /**
     * Rebuilds the table with one row per detail. Column 1 holds the warehouse name, looked up per
     * row. A "(*)" prefix marks a description that differs from the product's catalog name. If a
     * lookup throws, the error is shown and the method returns before filling, so the table keeps
     * its previous content.
     */
    private void loadItemTable() {
        Vector details = returnNote.getDetails();
        Informe report = new Informe();
        for (int i = 0; i < details.size(); i++) {
            VoucherDetail detail = (VoucherDetail) details.get(i);
            Object[] row = new Object[7];
            // The first column shows the row position, not detail.line, so the numbering stays
            // 1..n even after deletions.
            row[0] = (i + 1) + ".-";
            row[2] = detail.quantity;
            row[3] = detail.unitName;
            row[4] = detail.description;
            row[5] = detail.unitPrice;
            row[6] = detail.total;
            String warehouse;
            String project;
            try {
                warehouse = AppContext.DataAccess.getWarehouseName(AppContext.Session, detail.warehouseId);
                project = AppContext.CatalogService.getProductName(AppContext.Session, detail.productId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            row[1] = warehouse;
            if (!project.equals(detail.description)) {
                row[4] = "(*)" + detail.description;
            }
            report.agregarFila(Util.toVector(row));
        }
        report.setTitulosColumnas(new String[] { " ", "Bodega", "Cantidad", "Uni.", "Ítem", "Precio Unit.", "Total" });
        report.setTipoCol(2, Informe.COL_CANT);
        report.setTipoCol(5, Informe.COL_PREC);
        // Formatting runs on quantity, price and total while all seven columns still exist.
        report.formatearCifras(new int[] { 2, 5, 6 });
        // Column 6 is removed before column 5, so index 5 still refers to the price column when it
        // is removed.
        report.eliminarColumna(6, true);
        report.eliminarColumna(5, true);
        // Five widths, one for each column left after the two removals.
        int[] widths = new int[] { 6, 11, 11, 7, 65 };
        UtilI.fillTable(itemTable, widths, report);
    }
    
    /**
     * Resets the header fields from the note. Only the date comes from the note itself; the
     * deliverer, keeper, notes and job fields are blanked. reset calls it right after creating a
     * new note, so those ids are zero or unset at that point. The item table is reloaded last.
     */
    private void refreshHeader() {
        if (returnNote.date != null)
            dateField.setText("" + returnNote.date);
        else
            dateField.setText("");
        delivererField.setText("");
        keeperField.setText("");
        notesArea.setText("");
        jobField.setText("");
        loadItemTable();
    }

    private void refreshTable() {
        loadItemTable();
    }
    
    /**
     * Delete removes the selected detail by row index, relying on rows and details sharing one
     * order. It does nothing when no row is selected.
     */
    private void deleteItem(KeyEvent evt) {
        if (evt.getKeyCode() != KeyEvent.VK_DELETE)
            return;
        int r = itemTable.getSelectedRow();
        if (r == -1)
            return;
        returnNote.removeDetail(r);
        refreshTable();
        refreshState();
    }

    /**
     * Leaving step 0 requires a cost center id other than 0 and at least one detail, and it copies
     * the formatted notes into the note. Leaving step 1 loads the note into the preview and sets
     * the page label. On step 2 the button finishes: without a print or PDF the user must confirm,
     * and reset then starts over instead of advancing.
     */
    private void nextStep(ActionEvent evt) {
        // Runs before any check reads the form.
        UtilI.commitEdits(this);
        if (step == 0) {
            if (returnNote.costCenterId == 0) {
                UtilI.showMessage(this, "Indique el centro de costo (obra) de donde vienen los materiales");
                return;
            }
            if (returnNote.getDetails().size() == 0) {
                UtilI.showMessage(this, "Debe agregar algún Detalle.");
                return;
            }
            returnNote.notes = Util.formatear(notesArea.getText());
        } else if (step == 1){
            previewPager.loadVale(returnNote);
            pageLabel.setText("Página " + (previewPager.getPageIndex() + 1) + " de " + previewPager.getPageCount());
        } else {
            if (!printed && !pdfGenerated && !UtilI.confirm(this, "No ha impreso, desea aún así terminar?"))
                return;
            reset();
            return;
        }
        step++;
        refreshState();
    }

    /**
     * Discards the current note, saved or not, and returns to tab 0. The chosen date is kept.
     */
    private void cancel(ActionEvent evt) {
        reset();
    }

    /**
     * Opens the date picker on the current date. A null result leaves the note unchanged.
     */
    private void selectDate(ActionEvent evt) {
        VObtFecha dialog = new VObtFecha(this, true, returnNote.date);
        if (dialog.get() == null)
            return;
        returnNote.date = dialog.get();
        dateField.setText("" + returnNote.date);
        refreshState();
    }

    /**
     * Fills in costCenterId, which nextStep requires before leaving step 0.
     */
    private void selectJob(ActionEvent evt) {
        CostCenterDialog2 dialog = new CostCenterDialog2(this, true, true);
        if (dialog.getResult() == null)
            return;
        CostCenter costCenter = (CostCenter) dialog.getResult();
        returnNote.costCenterId = costCenter.id;
        jobField.setText(costCenter.name);
    }
    
    /**
     * Changes the warehouse used for details added afterwards. A null result from the picker keeps
     * the previous warehouse.
     */
    private void selectWarehouse(ActionEvent evt) {
        WarehouseSelectDialog dialog = new WarehouseSelectDialog(this, true);
        if (dialog.getResult() == null)
            return;
        warehouse = (Warehouse)dialog.getResult();
        warehouseField.setText(warehouse.name);
    }
    
    /**
     * Sets keeperId back to 0 and blanks the field. refreshState then recomputes the clear buttons
     * from returnNote.hasKeeper().
     */
    private void clearKeeper(ActionEvent evt) {
        returnNote.keeperId = 0;
        keeperField.setText("");
        refreshState();
    }

    private javax.swing.JButton addItemButton;
    private javax.swing.JLabel addLabel;
    private javax.swing.JButton backButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton clearDelivererButton;
    private javax.swing.JButton clearKeeperButton;
    private javax.swing.JLabel clipboardLabel;
    private javax.swing.JTextField clipboardPathField;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel dataGroupPanel;
    private javax.swing.JPanel dataTabPanel;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton dateButton;
    private javax.swing.JTextField dateField;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JTabbedPane detailTabs;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JScrollPane detailsScroll;
    private javax.swing.JButton delivererButton;
    private javax.swing.JTextField delivererField;
    private javax.swing.JLabel delivererLabel;
    private javax.swing.JPanel delivererPanel;
    private javax.swing.JButton emailButton;
    private javax.swing.JPanel extraDataPanel;
    private javax.swing.JTable itemTable;
    private javax.swing.JButton jobButton;
    private javax.swing.JTextField jobField;
    private javax.swing.JLabel jobLabel;
    private javax.swing.JButton keeperButton;
    private javax.swing.JTextField keeperField;
    private javax.swing.JLabel keeperLabel;
    private javax.swing.JPanel keeperPanel;
    private javax.swing.JTabbedPane mainTabs;
    private javax.swing.JPanel moreDataTab;
    private javax.swing.JButton nextButton;
    private javax.swing.JButton nextPageButton;
    private javax.swing.JTextArea notesArea;
    private javax.swing.JPanel notesPanel;
    private javax.swing.JScrollPane notesScroll;
    private javax.swing.JLabel pageLabel;
    private javax.swing.JPanel pagerPanel;
    private javax.swing.JButton prevPageButton;
    private javax.swing.JPanel previewPanel;
    private javax.swing.JButton printButton;
    private javax.swing.JPanel printPanel;
    private javax.swing.JLabel printStepLabel;
    private javax.swing.ButtonGroup radioGroupOne;
    private javax.swing.ButtonGroup radioGroupThree;
    private javax.swing.ButtonGroup radioGroupTwo;
    private javax.swing.JButton saveButton;
    private javax.swing.JLabel saveStepLabel;
    private javax.swing.JLabel savedNumberLabel;
    private javax.swing.JPanel spacerPanel;
    private javax.swing.JButton warehouseButton;
    private javax.swing.JTextField warehouseField;
    private javax.swing.JLabel warehouseLabel;
    private javax.swing.JPanel warehousePanel;
    
}

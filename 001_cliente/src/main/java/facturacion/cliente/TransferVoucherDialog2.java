/*
 * Runs a three-step wizard dialog that builds a voucher for moving stock from one warehouse to
 * another. Step 0 collects the date, title, origin and destination warehouses, product lines and
 * notes. Step 1 collects the keeper and carrier employees. Step 2 previews the voucher, saves it
 * through the catalog service and then offers printing or PDF export. One TransferVoucher field
 * holds all entered data and is replaced by reset; every handler changes that voucher or a flag
 * and then calls refreshState, which derives tab access and button enablement from step, saved,
 * pdfGenerated, pdfOpened and connectionLost.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DatosIniciales;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.EmployeeAssignment;
import facturacion.ent.Product2;
import facturacion.ent.TransferVoucher;
import facturacion.ent.VoucherDetail;
import facturacion.ent.Warehouse;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialogo de confección de un vale de traspaso de mercaderia entre bodegas.
 */
@SuppressWarnings("unchecked")
public class TransferVoucherDialog2 extends javax.swing.JDialog implements ActionListener, KeyListener, MouseListener {
    /**
     * Current wizard step, 0 to 2, and also the index of the only enabled tab in mainTabs; advance
     * increments it and the back button decrements it.
     */
    private int step = 0;
    /**
     * Set to 3 by reset; refreshState makes the product code field editable only in mode 3, and
     * the value is passed on to VoucherDetailDialog when a line is edited.
     */
    private int mode;
    /**
     * Set when save fails with a RemoteException; while true, refreshState disables back, next,
     * cancel and done and shows the clickable connection label. A later successful save or a reset
     * clears it.
     */
    private boolean connectionLost = false;
    /**
     * The document being built; reset replaces it with a new instance and carries over only the
     * date.
     */
    private TransferVoucher voucher;
    /**
     * Renders the voucher into previewPanel; it is loaded when the wizard moves from step 1 to
     * step 2 and drives the page arrows and page label.
     */
    private StockTransferVoucher pagePreview;
    /**
     * Set only after the print dialog is accepted; advance reads it at step 2 to decide whether to
     * ask for confirmation before finishing.
     */
    private boolean printed = false;
    /**
     * Set once a PDF export succeeds; it shows the path label and, together with printed, lets
     * TERMINAR finish without confirmation.
     */
    private boolean pdfGenerated = false;
    /**
     * True when the PDF path was copied to the clipboard; refreshState then hides the path text
     * field and shows only the label.
     */
    private boolean pdfOpened = false;
    /**
     * Once true, save, cancel, back and done are disabled and the follow-up actions and TERMINAR
     * are enabled at step 2.
     */
    private boolean saved = false;

    /**
     * Builds the components, adapts them to the initial configuration, creates the preview, starts
     * a fresh voucher through reset and shows the dialog.
     */
    public TransferVoucherDialog2(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // No code in this class makes these two buttons visible again, even though refreshState
        // toggles their enabled state.
        sendPdfButton.setVisible(false);
        dispatchButton.setVisible(false);
        DatosIniciales di;
        // On failure the dialog is disposed and the constructor returns before reset and
        // showWindow, so it is never displayed.
        try { di = AppContext.DataAccess.loadInitialData(AppContext.Session); }
        catch (Exception ex) { UtilI.showError(this, ex); dispose(); return; }
        // A useProductCode value of 0 hides the product code entry field and its label, leaving
        // only the Producto button for adding lines.
        if (di.useProductCode == 0) {
            codeLabel.setVisible(false);
            productCodeField.setVisible(false);
        }
        // The preview must exist before reset runs, because reset calls refreshState, which reads
        // the preview's current page and page count.
        pagePreview = new StockTransferVoucher(this, previewPanel);
        // moreDataHolder has a null layout, so its inner panel's position comes from explicit
        // bounds handled by this helper.
        UtilI.centerPanel(moreDataPanel, moreDataHolder);
        reset();
        UtilI.showWindow(this);
    }

    /**
     * Recomputes every control's enabled and visible state from the wizard fields; each handler
     * calls it after changing state, so the UI never keeps stale enablement.
     */
    private void refreshState() {
        backButton.setEnabled(step >= 1 && !saved);
        cancelButton.setEnabled(!saved);
        doneButton.setEnabled(!saved);
        // All three tabs are disabled and only the current step's tab is enabled and selected, so
        // the user can move between steps only with the navigation buttons, where advance
        // validates.
        for (int i=0; i<=2; i++) mainTabs.setEnabledAt(i, false);
        mainTabs.setEnabledAt(step, true);
        mainTabs.setSelectedIndex(step);
        // Before the last step the next button is always enabled; the checks for destination,
        // warehouses and details happen inside advance, not here.
        if (step < 2) {
            nextButton.setText("Siguiente >");
            nextButton.setEnabled(true);
        }
        else {
            // At step 2, saving is allowed only until it succeeds, and sending, printing, dispatch
            // and TERMINAR only after it succeeds, so nothing is printed or finished before the
            // voucher has a number.
            saveButton.setEnabled(!saved);
            sendPdfButton.setEnabled(saved);
            printButton.setEnabled(saved);
            dispatchButton.setEnabled(saved);
            nextButton.setText("TERMINAR");
            nextButton.setEnabled(saved);
        }

        // Keeper controls are recomputed only on step 1. The selector needs either of two
        // permissions, and the clear button also needs a keeper to be set.
        if (step == 1) {
            keeperButton.setEnabled(reutil.Permiso.ok(580) || reutil.Permiso.ok(581));
            clearKeeperButton.setEnabled(keeperButton.isEnabled() && voucher.keeperId != 0);
        }

        productCodeField.setEditable(mode == 3);
        clearCarrierButton.setEnabled(voucher.carrierId != 0); 
        // Pages are zero-based. For example, with page 0 of 3, next is enabled because 1 < 3, and
        // previous is disabled because 1 > 1 is false.
        nextPageButton.setEnabled(pagePreview.getCurrentPage()+1 < pagePreview.getPageCount());
        prevPageButton.setEnabled(pagePreview.getCurrentPage()+1 > 1);
        savedNumberLabel.setVisible(saved);
        pdfPathLabel.setVisible(pdfGenerated);
        pdfPathField.setVisible(pdfGenerated && !pdfOpened);
        // Applied last so it overrides the states set above. The save button is not touched here,
        // so at step 2 a retried save stays available while navigation is blocked.
        connectionLabel.setVisible(connectionLost);
        if (connectionLost) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
            cancelButton.setEnabled(false);
            doneButton.setEnabled(false);
        }
    }

    /**
     * Starts a new voucher at step 0 with defaults for origin and keeper, clearing all fields and
     * flags except pdfOpened.
     */
    private void reset() {
        step = 0;
        connectionLost = false;
        Fecha date;
        // The previous voucher's date is reused, so consecutive vouchers keep the chosen date;
        // only the first voucher defaults to today.
        if (voucher != null && voucher.date != null) date = voucher.date;
        else date = new Fecha();
        // A new instance starts with a zero saveToken, so the next save creates a fresh token
        // instead of reusing the previous document's one.
        voucher = new TransferVoucher();
        voucher.date = date;
        // Blanks all text fields and the detail table before the defaults below refill origin and
        // keeper.
        clearFields();
        try {
            Warehouse theDefault = null;
            // With a logged-in user, that user's warehouse becomes the origin and the user becomes
            // the keeper; with no user, or a lookup that returns null, the global default
            // warehouse is used.
            if (AppContext.currentUser != null) {
                theDefault = AppContext.DataAccess.findWarehouse(AppContext.Session, AppContext.currentUser.warehouseId);
                voucher.keeperId = AppContext.currentUser.person.id;
                keeperField.setText(AppContext.currentUser.person.name);
            }
            if (theDefault == null) {
                theDefault = AppContext.DataAccess.findWarehouse(AppContext.Session, DocumentTypes.defaultWarehouse.id);
            }
            voucher.originId = theDefault.id;
            originField.setText(theDefault.name);
        } catch (Exception ex) { UtilI.showError(this, ex); return; }
        printed = false;
        pdfGenerated = false;
        saved = false;
        // Mode 3 keeps the product code field editable in refreshState.
        mode = 3;
        refreshState();
        titleField.requestFocus();
    }

    /**
     * Creates and lays out all components. Every button and the code field register this dialog as
     * their action listener; the detail table gets key and mouse listeners. Tabs are added in the
     * order Datos Traspaso, Más Datos, Impresión, so their indices 0 to 2 match the step values.
     */
    private void initComponents()
    {
        mainGroup = new ButtonGroup();
        secondaryGroup = new ButtonGroup();
        tabGroup = new ButtonGroup();
        mainPanel = new JPanel();
        mainTabs = new JTabbedPane();
        datosPanel = new JPanel();
        datePanel = new JPanel();
        emissionLabel = new JLabel();
        emissionDateField = new JTextField();
        dateButton = new JButton();
        addDetailPanel = new JPanel();
        addLabel = new JLabel();
        productButton = new JButton();
        codeLabel = new JLabel();
        productCodeField = new JTextField();
        detailTabs = new JTabbedPane();
        detailsPanel = new JPanel();
        tableScroll = new JScrollPane();
        detailTable = new JTable();
        notesPanel = new JPanel();
        notesScroll = new JScrollPane();
        notesArea = new JTextArea();
        warehousePanel = new JPanel();
        originLabel = new JLabel();
        destinationLabel = new JLabel();
        originField = new JTextField();
        destinationField = new JTextField();
        originButton = new JButton();
        destinationButton = new JButton();
        titlePanel = new JPanel();
        titleField = new JTextField();
        moreDataHolder = new JPanel();
        moreDataPanel = new JPanel();
        moreDataInner = new JPanel();
        keeperPanel = new JPanel();
        keeperLabel = new JLabel();
        keeperField = new JTextField();
        keeperButton = new JButton();
        clearKeeperButton = new JButton();
        carrierPanel = new JPanel();
        carrierLabel = new JLabel();
        carrierField = new JTextField();
        carrierButton = new JButton();
        clearCarrierButton = new JButton();
        printPanel = new JPanel();
        printButton = new JButton();
        printStepLabel = new JLabel();
        previewPanel = new JPanel();
        saveButton = new JButton();
        saveStepLabel = new JLabel();
        sendPdfButton = new JButton();
        pdfPathLabel = new JLabel();
        pdfPathField = new JTextField();
        savedNumberLabel = new JLabel();
        pagerPanel = new JPanel();
        pageLabel = new JLabel();
        spacerPanel = new JPanel();
        prevPageButton = new JButton();
        nextPageButton = new JButton();
        dispatchButton = new JButton();
        connectionLabel = new JLabel();
        buttonPanel = new JPanel();
        doneButton = new JButton();
        backButton = new JButton();
        nextButton = new JButton();
        cancelButton = new JButton();

        // Closing the window disposes the dialog without going through cancel or reset.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Emisión de Vale de Traspaso entre Bodegas");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        datosPanel.setLayout(new AbsoluteLayout());

        datePanel.setBorder(BorderFactory.createTitledBorder(null, "Fecha de Emisión", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
        datePanel.setLayout(new AbsoluteLayout());

        emissionLabel.setText("Emisión");
        datePanel.add(emissionLabel, new AbsoluteConstraints(27, 27, -1, -1));

        emissionDateField.setEditable(false);
        datePanel.add(emissionDateField, new AbsoluteConstraints(108, 27, 90, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        datePanel.add(dateButton, new AbsoluteConstraints(198, 27, -1, -1));

        datosPanel.add(datePanel, new AbsoluteConstraints(9, 9, 279, 63));

        addDetailPanel.setBorder(BorderFactory.createTitledBorder(null, "Agregar detalle", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
        addDetailPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        addLabel.setText("AGREGAR :  ");
        addDetailPanel.add(addLabel);

        productButton.setText("Producto");
        productButton.addActionListener(this);
        addDetailPanel.add(productButton);

        codeLabel.setText("CÓDIGO:  ");
        addDetailPanel.add(codeLabel);

        productCodeField.setPreferredSize(new Dimension(120, 20));
        productCodeField.addActionListener(this);
        addDetailPanel.add(productCodeField);

        datosPanel.add(addDetailPanel, new AbsoluteConstraints(189, 396, 513, 45));

        detailsPanel.setPreferredSize(new Dimension(468, 432));
        detailsPanel.setLayout(new BorderLayout());

        // Starts with an empty model; refreshDetails replaces the contents through fillTable each
        // time the details change.
        detailTable.setModel(new DefaultTableModel(new Object [][] {

            }, new String [] {

            }
        ));
        detailTable.addKeyListener(this);
        detailTable.addMouseListener(this);
        tableScroll.setViewportView(detailTable);

        detailsPanel.add(tableScroll, BorderLayout.CENTER);

        detailTabs.addTab("Detalles", detailsPanel);

        notesPanel.setLayout(new BorderLayout());

        notesArea.setFont(new Font("Courier", 0, 12));
        notesScroll.setViewportView(notesArea);

        notesPanel.add(notesScroll, BorderLayout.CENTER);

        detailTabs.addTab("Notas", notesPanel);

        datosPanel.add(detailTabs, new AbsoluteConstraints(9, 153, 693, 243));

        warehousePanel.setBorder(BorderFactory.createTitledBorder(null, "Origen y Destino", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
        warehousePanel.setLayout(new AbsoluteLayout());

        originLabel.setText("Bodega ORIGEN");
        warehousePanel.add(originLabel, new AbsoluteConstraints(18, 27, -1, -1));

        destinationLabel.setText("Bodega DESTINO");
        warehousePanel.add(destinationLabel, new AbsoluteConstraints(306, 27, -1, -1));

        originField.setEditable(false);
        warehousePanel.add(originField, new AbsoluteConstraints(117, 27, 135, -1));

        destinationField.setEditable(false);
        warehousePanel.add(destinationField, new AbsoluteConstraints(405, 27, 135, -1));

        originButton.setText("...");
        originButton.addActionListener(this);
        warehousePanel.add(originButton, new AbsoluteConstraints(252, 27, -1, -1));

        destinationButton.setText("...");
        destinationButton.addActionListener(this);
        warehousePanel.add(destinationButton, new AbsoluteConstraints(540, 27, -1, -1));

        datosPanel.add(warehousePanel, new AbsoluteConstraints(9, 72, 603, 63));

        titlePanel.setBorder(BorderFactory.createTitledBorder(null, "Título", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
        titlePanel.setLayout(new AbsoluteLayout());

        titlePanel.add(titleField, new AbsoluteConstraints(27, 27, 342, -1));

        datosPanel.add(titlePanel, new AbsoluteConstraints(306, 9, 396, 63));

        mainTabs.addTab("Datos Traspaso", datosPanel);

        // A null layout means children need explicit bounds, which is why moreDataPanel gets
        // setBounds below and is later centered in the constructor.
        moreDataHolder.setLayout(null);

        moreDataPanel.setBorder(BorderFactory.createTitledBorder("Más Datos"));
        moreDataPanel.setLayout(new BoxLayout(moreDataPanel, BoxLayout.Y_AXIS));

        moreDataInner.setLayout(new AbsoluteLayout());

        moreDataPanel.add(moreDataInner);

        keeperPanel.setLayout(new AbsoluteLayout());

        keeperLabel.setText("Bodeguero");
        keeperPanel.add(keeperLabel, new AbsoluteConstraints(18, 9, -1, -1));

        keeperField.setEditable(false);
        keeperPanel.add(keeperField, new AbsoluteConstraints(144, 9, 270, -1));

        keeperButton.setText("...");
        keeperButton.addActionListener(this);
        keeperPanel.add(keeperButton, new AbsoluteConstraints(414, 9, -1, -1));

        clearKeeperButton.setText("x");
        clearKeeperButton.addActionListener(this);
        keeperPanel.add(clearKeeperButton, new AbsoluteConstraints(468, 9, -1, -1));

        moreDataPanel.add(keeperPanel);

        carrierPanel.setLayout(new AbsoluteLayout());

        carrierLabel.setText("Quien Retira");
        carrierPanel.add(carrierLabel, new AbsoluteConstraints(18, 9, -1, -1));

        carrierField.setEditable(false);
        carrierPanel.add(carrierField, new AbsoluteConstraints(144, 9, 270, -1));

        carrierButton.setText("...");
        carrierButton.addActionListener(this);
        carrierPanel.add(carrierButton, new AbsoluteConstraints(414, 9, -1, -1));

        clearCarrierButton.setText("x");
        clearCarrierButton.addActionListener(this);
        carrierPanel.add(clearCarrierButton, new AbsoluteConstraints(468, 9, -1, -1));

        moreDataPanel.add(carrierPanel);

        moreDataHolder.add(moreDataPanel);
        moreDataPanel.setBounds(99, 144, 531, 99);

        mainTabs.addTab("Más Datos", moreDataHolder);

        printPanel.setLayout(new AbsoluteLayout());

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        printPanel.add(printButton, new AbsoluteConstraints(531, 306, -1, -1));

        printStepLabel.setForeground(new Color(0, 0, 255));
        printStepLabel.setText("PASO 1: GUARDAR");
        printPanel.add(printStepLabel, new AbsoluteConstraints(450, 162, -1, -1));

        previewPanel.setBorder(BorderFactory.createTitledBorder(null, "Preview", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
        previewPanel.setLayout(new BorderLayout());

        printPanel.add(previewPanel, new AbsoluteConstraints(10, 10, 370, 405));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        printPanel.add(saveButton, new AbsoluteConstraints(531, 207, -1, -1));

        saveStepLabel.setForeground(new Color(0, 0, 255));
        saveStepLabel.setText("PASO 2: ¿Acción adicional?");
        printPanel.add(saveStepLabel, new AbsoluteConstraints(450, 270, -1, -1));

        sendPdfButton.setText("Enviar PDF por E-mail");
        sendPdfButton.addActionListener(this);
        printPanel.add(sendPdfButton, new AbsoluteConstraints(477, 81, -1, -1));

        pdfPathLabel.setFont(new Font("Tahoma", 1, 11));
        pdfPathLabel.setForeground(new Color(0, 160, 0));
        pdfPathLabel.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        printPanel.add(pdfPathLabel, new AbsoluteConstraints(423, 396, -1, -1));

        pdfPathField.setEditable(false);
        printPanel.add(pdfPathField, new AbsoluteConstraints(396, 414, 306, -1));

        savedNumberLabel.setFont(new Font("Tahoma", 1, 11));
        savedNumberLabel.setForeground(new Color(0, 160, 0));
        savedNumberLabel.setText("VALE CONSUMO GUARDADO CON NÚMERO ...");
        printPanel.add(savedNumberLabel, new AbsoluteConstraints(414, 234, -1, -1));

        pageLabel.setText("Página 1 de 1");
        pagerPanel.add(pageLabel);

        pagerPanel.add(spacerPanel);

        prevPageButton.setText("<");
        prevPageButton.addActionListener(this);
        pagerPanel.add(prevPageButton);

        nextPageButton.setText(">");
        nextPageButton.addActionListener(this);
        pagerPanel.add(nextPageButton);

        printPanel.add(pagerPanel, new AbsoluteConstraints(36, 414, 342, 36));

        dispatchButton.setText("Emitir GUÍA DESPACHO");
        dispatchButton.addActionListener(this);
        printPanel.add(dispatchButton, new AbsoluteConstraints(495, 351, -1, -1));

        connectionLabel.setFont(new Font("Tahoma", 1, 11));
        connectionLabel.setForeground(new Color(255, 0, 0));
        connectionLabel.setText("<HTML><U>CONEXIÓN INTERRUMPIDA...</U></YHTML>");
        connectionLabel.addMouseListener(this);
        printPanel.add(connectionLabel, new AbsoluteConstraints(540, 189, -1, -1));

        // This is tab index 2, the step where saving, printing and PDF export happen.
        mainTabs.addTab("Impresión", printPanel);

        mainPanel.add(mainTabs, new AbsoluteConstraints(5, -1, 720, 480));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        doneButton.setText("Listo!");
        doneButton.addActionListener(this);
        buttonPanel.add(doneButton);

        backButton.setText("< Atrás");
        backButton.addActionListener(this);
        buttonPanel.add(backButton);

        nextButton.setText("Siguiente >");
        nextButton.addActionListener(this);
        buttonPanel.add(nextButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(275, 477, 441, 30));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 729, 513));

        pack();
    }
    // fin initComponents


	@Override
	public void actionPerformed(final ActionEvent evt) {
		// Routes each action event to its handler by comparing the source with each component; the
		// product code field fires here when Enter is pressed in it.
		if (evt.getSource() == dateButton) dateButtonActionPerformed(evt);
		else if (evt.getSource() == productButton) productButtonActionPerformed(evt);
		else if (evt.getSource() == originButton) originButtonActionPerformed(evt);
		else if (evt.getSource() == destinationButton) destinationButtonActionPerformed(evt);
		else if (evt.getSource() == keeperButton) keeperButtonActionPerformed(evt);
		else if (evt.getSource() == clearKeeperButton) clearKeeperButtonActionPerformed(evt);
		else if (evt.getSource() == carrierButton) carrierButtonActionPerformed(evt);
		else if (evt.getSource() == clearCarrierButton) clearCarrierButtonActionPerformed(evt);
		else if (evt.getSource() == printButton) printButtonActionPerformed(evt);
		else if (evt.getSource() == saveButton) saveButtonActionPerformed(evt);
		else if (evt.getSource() == sendPdfButton) sendPdfButtonActionPerformed(evt);
		else if (evt.getSource() == prevPageButton) prevPageButtonActionPerformed(evt);
		else if (evt.getSource() == nextPageButton) nextPageButtonActionPerformed(evt);
		else if (evt.getSource() == dispatchButton) dispatchButtonActionPerformed(evt);
		else if (evt.getSource() == doneButton) doneButtonActionPerformed(evt);
		else if (evt.getSource() == backButton) backButtonActionPerformed(evt);
		else if (evt.getSource() == nextButton) nextButtonActionPerformed(evt);
		else if (evt.getSource() == cancelButton) cancelButtonActionPerformed(evt);
		else if (evt.getSource() == productCodeField) productCodeFieldActionPerformed(evt);
	}

	@Override
	public void keyPressed(final KeyEvent evt) {
		// Only the detail table's key presses are handled, and within that handler only the Delete
		// key.
		if (evt.getSource() == detailTable) detailTableKeyPressed(evt);
	}

	@Override
	public void keyReleased(final KeyEvent evt) {
	}

	@Override
	public void keyTyped(final KeyEvent evt) {
	}

	@Override
	public void mouseClicked(final MouseEvent evt) {
		// Routes clicks from the detail table, where only double clicks edit, and from the
		// connection warning label.
		if (evt.getSource() == detailTable) detailTableMouseClicked(evt);
		else if (evt.getSource() == connectionLabel) connectionLabelMouseClicked(evt);
	}

	@Override
	public void mouseEntered(final MouseEvent evt) {
	}

	@Override
	public void mouseExited(final MouseEvent evt) {
	}

	@Override
	public void mousePressed(final MouseEvent evt) {
	}

	@Override
	public void mouseReleased(final MouseEvent evt) {
	}

    /**
     * Opens a non-modal dispatch guide dialog for the current voucher.
     */
    private void dispatchButtonActionPerformed(ActionEvent evt) {
        new GuideDialog2(this, false, voucher);
    }

    /**
     * A cancelled selection, where the selected employee is null, leaves the current keeper
     * unchanged.
     */
    private void keeperButtonActionPerformed(ActionEvent evt) {
        EmployeeSelectDialog emd = new EmployeeSelectDialog(this, true);
        if (emd.getSelectedEmployee() == null) return;
        Employee selected = emd.getSelectedEmployee();
        voucher.keeperId = selected.id;
        keeperField.setText(selected.name);
        refreshState();
    }

    /**
     * Sets the carrier and derives carrierCode from the employee's first assignment area; an
     * employee with no assignments gets an empty code.
     */
    private void carrierButtonActionPerformed(ActionEvent evt) {
        EmployeeSelectDialog emd = new EmployeeSelectDialog(this, true);
        if (emd.getSelectedEmployee() == null) return;
        Employee selected = emd.getSelectedEmployee();
        voucher.carrierId = selected.id;
        carrierField.setText(selected.name);
        voucher.carrierCode = "";
        if (selected.assignments.size() != 0) { // por ahora usaremos solo la primera entrada existente...
           voucher.carrierCode = ((EmployeeAssignment) selected.assignments.get(0)).area.code;
        }
        refreshState();
    }

    /**
     * Moves the preview one page forward and shows the page as 1-based; for example, going from
     * index 0 to index 1 of 3 pages shows "Página 2 de 3". refreshState then disables next on the
     * last page.
     */
    private void nextPageButtonActionPerformed(ActionEvent evt) {
        pagePreview.setCurrentPage(pagePreview.getCurrentPage()+1);
        pageLabel.setText("Página "+(pagePreview.getCurrentPage()+1)+" de "+pagePreview.getPageCount());
        repaint();
        refreshState();
    }

    /**
     * Moves one page back; refreshState disables this button on the first page, so the index never
     * goes below 0.
     */
    private void prevPageButtonActionPerformed(ActionEvent evt) {
        pagePreview.setCurrentPage(pagePreview.getCurrentPage()-1);
        pageLabel.setText("Página "+(pagePreview.getCurrentPage()+1)+" de "+pagePreview.getPageCount());
        repaint();
        refreshState();
    }

    /**
     * Exports the preview to vale_traspaso_<number>.pdf in the work directory, copies the quoted
     * path to the clipboard and opens an email draft. An export failure returns before any flag
     * changes.
     */
    private void sendPdfButtonActionPerformed(ActionEvent evt) {
        try { pagePreview.exportPdf(Util.getWorkDir()+File.separator+"vale_traspaso_"+voucher.number+".pdf"); }
        catch (Exception ex) { UtilI.showError(this, ex); return; }
        // Rebuilds the same path as a File only to get its absolute form.
        java.io.File pdfFile = new java.io.File(Util.getWorkDir()+File.separator+"vale_traspaso_"+voucher.number+".pdf");
        pdfGenerated = true;
        // formateo en formato estándar del sistema:
        String pdfPath = pdfFile.getAbsolutePath().replace(java.io.File.separatorChar, '>').replace(">>", ">").replace('>', java.io.File.separatorChar);
        pdfOpened = true;
        // If the clipboard copy fails, the path is written into the visible text field and
        // pdfOpened is reset, so refreshState shows the field for manual copying.
        try { UtilI.copyToClipboard("\""+pdfPath+"\""); }
        catch (Exception ex) {
            pdfPathLabel.setText("UBICACIÓN DE ARCHIVO GENERADO :");
            pdfPathField.setText(pdfPath);
            pdfOpened = false;
        }
        if (pdfOpened) {
            pdfPathLabel.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        }
        // The recipient and body are left empty; only the subject, with the voucher number, is
        // filled.
        UtilI.composeEmail("", "Vale de Consumo, No."+voucher.number, "");
        refreshState();
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        save();
    }

    /**
     * Sends the voucher to the catalog service and records the result; failures leave saved false
     * so the user can retry.
     */
    private void save() {
        // Each detail receives the header's current origin and destination, so lines added before
        // a warehouse change still match the header.
        for (int i=0; i<voucher.details.size(); i++) {
            VoucherDetail vcd = (VoucherDetail) voucher.details.get(i);
            vcd.originId = voucher.originId;
            vcd.destinationId = voucher.destinationId;
        }
        // el token evita que un reintento guarde el documento dos veces
        if (voucher.saveToken == 0L)
            voucher.saveToken = Util.uniqueId();
        // On success the service returns the assigned number, which is stored on the voucher and
        // then used in the PDF file name and labels.
        try { voucher.number = AppContext.CatalogService.saveVoucher(AppContext.Session, voucher); }
        catch (Exception ex) {
            // Only a RemoteException marks the connection as lost; any other exception just shows
            // the error. In both cases saved stays false and the token is kept for a retry.
            if (ex instanceof RemoteException) { // perdimos la conexión
                connectionLost = true;
                refreshState();
            }
            UtilI.showError(this, ex);
            return;
        }
        connectionLost = false;
        saved = true;
        savedNumberLabel.setText("VALE TRASPASO GUARDADO CON NÚMERO "+voucher.number);
        refreshState();
    }

    /**
     * Marks the voucher as printed only when the print dialog reports acceptance, then moves focus
     * to the next button.
     */
    private void printButtonActionPerformed(ActionEvent evt) {
        if (!pagePreview.showPrintDialog()) return;
        printed = true;
        nextButton.requestFocus();
    }

    /**
     * Asks for the quantity first and then the product; cancelling either dialog adds nothing.
     */
    private void productButtonActionPerformed(ActionEvent evt) {
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.QUANTITY_PROMPT);
        if (quantity == null) return;

        VoucherDetail vcd = new VoucherDetail();
        // Lines are numbered by count, so the third line added gets line number 3.
        vcd.lineNumber = voucher.details.size() + 1;
        vcd.quantity = quantity;

        ProductSearchDialog prsd = new ProductSearchDialog(this, true);
        if (prsd.getSelectedProduct() == null) return;
        Product2 product = prsd.getSelectedProduct();

        vcd.description = product.description; // descripción
        vcd.productId = product.id;
        vcd.productCode = product.code;
        vcd.unitName = product.unit.name;

        voucher.addDetail(vcd);
        refreshFields();
        UtilI.scrollToEnd(tableScroll);
        refreshState();
    }


    /**
     * Edits a line on double click. The table row index is used directly as the index into the
     * details, which holds because refreshDetails writes rows in the same order.
     */
    private void detailTableMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() != 2) return;
        int selectedRow = detailTable.getSelectedRow();
        if (selectedRow == -1) return;
        VoucherDetail vcd = (VoucherDetail) voucher.details.get(selectedRow);
        VoucherDetailDialog ded = new VoucherDetailDialog(this, true, DocumentTypes.DETAIL_EDIT, vcd, mode);
        // A null result means the edit was cancelled, and the original detail stays untouched.
        if (ded.getResultado() == null) return;
        VoucherDetail caso = ded.getResultado();
        voucher.setDetail(caso, selectedRow);
        refreshFields();
        refreshState();
    }

    /**
     * The back button is enabled only at step 1 or higher and before saving, so step never goes
     * below 0 here.
     */
    private void backButtonActionPerformed(ActionEvent evt) {
        step--;
        refreshState();
    }

    /**
     * Rebuilds the detail table from the voucher. It re-reads each product's code and description
     * from the catalog service and writes them back onto the detail; the first failure shows an
     * error and returns before the table is refilled.
     */
    private void refreshDetails() {
        Vector details = voucher.getDetails();

        Informe rd = new Informe();
        for (int i=0; i<details.size(); i++) {
            VoucherDetail det = (VoucherDetail) details.get(i);
            // Row columns are 0 line label, 1 quantity, 2 code, 3 description, 4 unit price and 5
            // total; price and total are set so they can be formatted, then they are dropped
            // below.
            Object[] row = new Object[6];
            row[0] = (i+1)+".-";
            row[1] = det.quantity;
            row[4] = det.unitPrice;
            row[5] = det.total;
            try {
                det.productCode = AppContext.CatalogService.getProductCode(AppContext.Session, det.productId);
                det.description = AppContext.CatalogService.getProductDescription(AppContext.Session, det.productId);
            } catch (Exception ex) { UtilI.showError(this, ex); return; }
            row[2] = det.productCode;
            row[3] = det.description;
            rd.agregarFila(Util.toVector(row));
        }
        rd.setTitulosColumnas(new String[]{" ", "Cantidad", "Código", "Ítem", "Precio Unit.", "Total"});
        rd.setAlignCol(1, Util.DERECHA);
        rd.setAlignCol(4, Util.DERECHA);
        rd.formatearCifras(new int[]{1, 4, 5});
        // Column 5 is removed before column 4 so that index 4 still refers to the unit price when
        // it is removed.
        rd.eliminarColumna(5, true);
        rd.eliminarColumna(4, true);
        // Four widths, for the columns left once total and price are removed.
        int[] colSize = new int[]{6, 10, 13, 71};
        // fillTable applies the report rows and column widths to the JTable, replacing its
        // previous contents.
        UtilI.fillTable(detailTable, colSize, rd);
    }

    /**
     * Blanks the header fields and calls refreshDetails so the table reflects the current
     * voucher's details, which are empty after reset.
     */
    private void clearFields() {
        if (voucher.date != null)
            emissionDateField.setText(voucher.date+"");
        else emissionDateField.setText("");
        titleField.setText("");
        originField.setText("");
        destinationField.setText("");
        keeperField.setText("");
        notesArea.setText("");
        carrierField.setText("");
        refreshDetails();
    }

    /**
     * Only delegates to refreshDetails.
     */
    private void refreshFields() {
        refreshDetails();
    }
    
    /**
     * Removes the selected line when Delete is pressed; this relies on the same match between row
     * index and detail index as editing does.
     */
    private void detailTableKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() != KeyEvent.VK_DELETE) return;
        int selectedRow = detailTable.getSelectedRow();
        if (selectedRow == -1) return;
        voucher.removeDetail(selectedRow);
        refreshFields();
        refreshState();
    }
    
    /**
     * A null result from the date dialog means it was cancelled, and the date is kept.
     */
    private void dateButtonActionPerformed(ActionEvent evt) {
        VObtFecha dpd = new VObtFecha(this, true, voucher.date);
        if (dpd.get() == null) return;
        voucher.date = dpd.get();
        emissionDateField.setText(voucher.date+"");
    }
    
    /**
     * Delegates to advance, which the done button also calls repeatedly.
     */
    private void nextButtonActionPerformed(ActionEvent evt) {
        advance();
    }

    /**
     * Moves one step forward after the current step's checks, or at step 2 finishes and starts
     * over. commitEdits runs first so that pending edits in the components are applied before they
     * are read.
     */
    private void advance() {
        UtilI.commitEdits(this);
        if (step == 0) {
            // Checks run in order: destination chosen, destination different from origin, and at
            // least one detail. For example, origin 5 and destination 5 shows the second message
            // and leaves step at 0.
            if (voucher.destinationId == 0) {
                UtilI.showMessage(this, "Indique la bodega de destino");
                return;
            }
            if (voucher.originId == voucher.destinationId) {
                UtilI.showMessage(this, "La bodega de origen no puede ser la misma que la de destino");
                return;
            }
            if (voucher.getDetails().size() == 0) {
                UtilI.showMessage(this, "Debe agregar algún Detalle.");
                return;
            }
            // Title and notes are copied into the voucher only after all checks pass.
            voucher.title = titleField.getText();
            voucher.notes = Util.formatear(notesArea.getText());
        }
        else if (step == 1) {
            // Moving from step 1 to step 2 loads the voucher into the preview; with 2 pages and
            // the current page at 0, the label reads "Página 1 de 2".
            pagePreview.loadVoucher(voucher);
            pageLabel.setText("Página "+(pagePreview.getCurrentPage()+1)+" de "+pagePreview.getPageCount());
        }
        else {
            // TERMINAR asks for confirmation only when neither printing nor a PDF happened. reset
            // returns to step 0, and the return skips the step++ below.
            if (!printed && !pdfGenerated && !UtilI.confirm(this, "No ha impreso, desea aún así terminar?"))
                return;
            reset();
            return;
        }
        step++;
        refreshState();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Discards the voucher being built; reset keeps its date and restores the default origin
        // and keeper.
        reset();
    }

    private void clearKeeperButtonActionPerformed(ActionEvent evt) {
        // A keeperId of 0 means no keeper, which refreshState uses to disable this clear button.
        voucher.keeperId = 0;
        keeperField.setText("");
        refreshState();
    }

    private void clearCarrierButtonActionPerformed(ActionEvent evt) {
        // Clears the carrier code too, so a later carrier choice recomputes it from scratch.
        voucher.carrierId = 0;
        voucher.carrierCode = "";
        carrierField.setText("");
        refreshState();
    }

    /**
     * A null result means cancelled. The table is refreshed after the origin changes, which also
     * re-reads each product's code and description.
     */
    private void originButtonActionPerformed(ActionEvent evt) {
        WarehouseSelectDialog wsd = new WarehouseSelectDialog(this, true);
        if (wsd.getResult() == null) return;
        Warehouse theWarehouse = (Warehouse) wsd.getResult();
        voucher.setOriginId(theWarehouse.id);
        originField.setText(theWarehouse.name);
        refreshDetails();
        refreshState();
    }

    /**
     * Same flow as the origin choice; equality with the origin is checked only later, in advance
     * at step 0.
     */
    private void destinationButtonActionPerformed(ActionEvent evt) {
        WarehouseSelectDialog wsd = new WarehouseSelectDialog(this, true);
        if (wsd.getResult() == null) return;
        Warehouse theWarehouse = (Warehouse) wsd.getResult();
        voucher.setDestinationId(theWarehouse.id);
        destinationField.setText(theWarehouse.name);
        refreshDetails();
        refreshState();
    }

    /**
     * Runs advance repeatedly until step 2 and then saves, so one click from step 0 validates,
     * loads the preview and saves. If advance leaves step unchanged because a check failed, the
     * loop stops.
     */
    private void doneButtonActionPerformed(ActionEvent evt) {
        while (true) {
            // At step 2 the loop always ends after one save attempt, whether or not it succeeded.
            if (step == 2) {
                save();
                if (!saved) return;
                return;
            }
            int earlierStep = step;
            advance();
            if (earlierStep != step) continue;
            // faltó algún dato en los pasos anteriores, hay que abortar
            return;
        }
    }

    private void connectionLabelMouseClicked(MouseEvent evt) {
        // Text shown in a non-modal dialog; the promise of no duplicate save relies on the voucher
        // keeping its saveToken across retries.
        String text = "Se interrumpió la conexión al mandar a guardar.\n\nEl documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\nPuede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardará dos veces.";
        UtilI.showTextDialog(this, false, text);
    }

    /**
     * Adds a line from a typed product code with quantity 1, then clears and refocuses the field
     * and beeps so more codes can be entered in a row.
     */
    private void productCodeFieldActionPerformed(ActionEvent evt) {
        productCodeField.setText(Util.formatear(productCodeField.getText()));
        String code = productCodeField.getText();
        // After formatting, an empty code is ignored without any message.
        if (code.length() == 0) return;
        Product2 product;
        try { product = AppContext.CatalogService.findProductByCode(AppContext.Session, code); }
        catch (Exception ex) { UtilI.showError(this, ex); return; }
        // A null result and any non-zero status are both reported as a missing product, and
        // nothing is added.
        if (product == null || product.status != 0) {
            UtilI.showMessage(this, "NO EXISTE producto");
            return;
        }
        // verificaciones ok, agregar
        VoucherDetail vcd = new VoucherDetail();
        // Numbered by count like lines added through the Producto button.
        vcd.lineNumber = voucher.details.size() + 1;
        vcd.quantity = BigDecimal.ONE;

        vcd.description = product.description; // descripción
        vcd.productId = product.id;
        vcd.productCode = product.code;
        vcd.unitName = product.unit.name;

        voucher.addDetail(vcd);
        refreshFields();
        UtilI.scrollToEnd(tableScroll);
        refreshState();
        productCodeField.setText("");
        refreshState();
        productCodeField.requestFocus();
        UtilI.beep();        
    }

	private JButton backButton;
    private JButton destinationButton;
    private JButton originButton;
    private JButton keeperButton;
    private JButton cancelButton;
    private JButton dispatchButton;
    private JButton dateButton;
    private ButtonGroup mainGroup;
    private ButtonGroup secondaryGroup;
    private JButton saveButton;
    private JButton sendPdfButton;
    private JButton printButton;
    private JButton doneButton;
    private JButton nextPageButton;
    private JButton prevPageButton;
    private JButton productButton;
    private JButton clearKeeperButton;
    private JButton clearCarrierButton;
    private JButton carrierButton;
    private JButton nextButton;
    private JLabel addLabel;
    private JLabel originLabel;
    private JLabel saveStepLabel;
    private JLabel emissionLabel;
    private JLabel destinationLabel;
    private JLabel printStepLabel;
    private JPanel datosPanel;
    private JPanel notesPanel;
    private JPanel pagerPanel;
    private JPanel detailsPanel;
    private JPanel spacerPanel;
    private JPanel titlePanel;
    private JPanel mainPanel;
    private JPanel warehousePanel;
    private JPanel buttonPanel;
    private JScrollPane notesScroll;
    private JTabbedPane detailTabs;
    private JLabel carrierLabel;
    private JLabel keeperLabel;
    private JLabel codeLabel;
    private JLabel pageLabel;
    private JLabel savedNumberLabel;
    private JLabel connectionLabel;
    private JLabel pdfPathLabel;
    private JPanel addDetailPanel;
    private JPanel moreDataInner;
    private JPanel keeperPanel;
    private JPanel datePanel;
    private JPanel moreDataPanel;
    private JPanel moreDataHolder;
    private JPanel previewPanel;
    private JPanel carrierPanel;
    private JTabbedPane mainTabs;
    private ButtonGroup tabGroup;
    private JScrollPane tableScroll;
    private JTable detailTable;
    private JTextField destinationField;
    private JTextField originField;
    private JTextField keeperField;
    private JTextField productCodeField;
    private JTextArea notesArea;
    private JTextField emissionDateField;
    private JTextField pdfPathField;
    private JTextField carrierField;
    private JTextField titleField;
    private JPanel printPanel;
}

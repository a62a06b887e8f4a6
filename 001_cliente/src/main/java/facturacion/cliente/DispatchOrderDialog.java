/*
 * Swing dialog that looks up, creates, edits, annuls, deletes and prints dispatch orders through
 * the catalog service reached from AppContext. The private mode field (investigation,
 * consultation, new, modification) is the state that most handlers read and write. A handler calls
 * the service, reloads or edits the current Order, sets mode, and then calls updateButtons, which
 * recomputes most controls' enabled and editable state from mode, the order's flags and the user's
 * Permiso codes. Data goes into the fields through loadOrder and fillFields, and saveOrder copies
 * it back into the Order just before create or save. Related documents live in their own table
 * model, reloaded after each link or unlink, while state, number, emission date and end date
 * changes go straight to the service without a save.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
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
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CompanyEntry;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Order;
import facturacion.ent.PrintRequest;
import reutil.Impresora;
import reutil.VObtCualquierCosa;
import reutil.Estado;
import reutil.UtilFechas;
import reutil.DateTimeDialog;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.Util;
import reutil.UtilI;

/**
 * Handles its own events: one actionPerformed and one mouseClicked/mousePressed route by event
 * source. A new control therefore needs both a listener registration in buildComponents and a
 * branch in the matching router.
 */
public class DispatchOrderDialog extends JDialog implements ActionListener, MouseListener {
    /**
     * Mode codes stored in mode. updateButtons enables the edit controls (save, cancel, notes,
     * transport) only for NUEVO and MODIFICACION, and the record actions (modify, delete, annul,
     * print) only for CONSULTA. INVESTIGACION is the state with no usable order, reached after a
     * delete, a cancel that cannot reload, or a failed reload after annulling; in it only search
     * and new stay on.
     */
    private static final int DIALOG_MODE_INVESTIGACION = 1;
    private static final int DIALOG_MODE_CONSULTA = 2;
    private static final int DIALOG_MODE_NUEVO = 3;
    private static final int DIALOG_MODE_MODIFICACION = 4;

    /**
     * Starts at 1 (investigation). For example, if the user opens in consultation and then cancels
     * the search prompt, only search and new remain enabled.
     */
    private int mode = 1; // 1 investigamos, 2 consulta , 3 nueva, 4 modifica
    /**
     * Order currently shown. loadOrder, newOrder and deleteOrder replace it, and the chooser
     * handlers and saveOrder edit it in place. updateButtons and fillFields dereference it and its
     * transport, so it must be set before either runs.
     */
    private Order order;
    /**
     * Receives order.copy() after each successful save in this dialog and is exposed by
     * getSavedOrder; null until a save succeeds.
     */
    private Order savedOrder;
    /**
     * Model for the related-documents table as returned by the catalog service. Besides the
     * visible cells, each row carries an "idDoc" extra that openRelatedDoc and
     * removeRelatedDocument read by selected row index.
     */
    private Informe relatedDocsModel;

    /**
     * Opens with the given mode code. Consultation prompts for an order number, new starts a blank
     * order, and any other value leaves an empty order with mode at its initial value. If
     * initialize returns false, the dialog is disposed and never shown.
     */
    public DispatchOrderDialog(JFrame parent, boolean modal, int mode) {
        super(parent, modal);
        if (!initialize(-1L, mode)) {
            dispose();
            return;
        }
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Opens a specific order by number for consultation. If it cannot be read, does not exist, or
     * the user lacks view permission, loadOrder has already shown a message and the dialog is
     * disposed without being shown.
     */
    public DispatchOrderDialog(JDialog parent, boolean modal, long number) {
        super(parent, modal);
        if (!initialize(number, DIALOG_MODE_CONSULTA)) {
            dispose();
            return;
        }
        mode = DIALOG_MODE_CONSULTA; // 1 investigamos, 2 consulta
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Starts in new mode with the given order's data in the fields, so saving calls create and the
     * service assigns a fresh number. initialize still builds a blank order and runs newOrder
     * first; then the given object replaces it and fillFields repaints from it.
     */
    public DispatchOrderDialog(JDialog parent, boolean modal, Order order) {
        super(parent, modal);

        initialize(-1L, DIALOG_MODE_NUEVO);
        this.order = order;
        fillFields();
        mode = DIALOG_MODE_NUEVO; // 1 investigamos, 3 nueva
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Builds the components, then either prepares a blank order (running the search prompt or the
     * new-order setup for those modes) or loads the given number. It returns false only when
     * loading a given number fails; the -1 path returns true even if the user cancels the search
     * prompt.
     */
    private boolean initialize(long number, int mode) {
        buildComponents();

        /*
         * Registramos rutinas para que se actualice el estado de los botones cuando
         * cambia la selección de documentos relacionados.
         */
        relatedTable.getSelectionModel().addListSelectionListener(new SelectionRefresher5(this));

        if (number == -1) {
            // A fresh Order exists before searchOrder or newOrder run, so updateButtons has an
            // object to read if the prompt is cancelled.
            order = new Order();
            if (mode == DIALOG_MODE_CONSULTA) {
                searchOrder(null);
            } else if (mode == DIALOG_MODE_NUEVO) {
                newOrder(null);
            }
            updateButtons();
        } else {
            if (!loadOrder(number))
                return false;
            mode = DIALOG_MODE_CONSULTA;
            updateButtons();
        }
        return true;
    }

    /**
     * Recomputes enabled and editable states in three passes: mode rules first, then the annulled
     * override, then the permission overrides. The later two passes only disable controls, so they
     * can turn off what the mode pass enabled but never turn anything on. Callers run it after any
     * change to mode, the order's state, client, transport or the related-row selection.
     */
    final void updateButtons() {
        newButton.setEnabled(mode == DIALOG_MODE_CONSULTA || mode == DIALOG_MODE_INVESTIGACION);
        cancelButton.setEnabled(mode == DIALOG_MODE_NUEVO || mode == DIALOG_MODE_MODIFICACION);
        searchButton.setEnabled(mode == DIALOG_MODE_CONSULTA || mode == DIALOG_MODE_INVESTIGACION);
        previewButton.setEnabled(mode == DIALOG_MODE_CONSULTA);
        printButton.setEnabled(mode == DIALOG_MODE_CONSULTA);
        modifyButton.setEnabled(mode == DIALOG_MODE_CONSULTA);
        saveButton.setEnabled(mode == DIALOG_MODE_NUEVO || mode == DIALOG_MODE_MODIFICACION);
        deleteButton.setEnabled(mode == DIALOG_MODE_CONSULTA);
        annulButton.setEnabled(mode == DIALOG_MODE_CONSULTA);
        emissionDateButton.setEnabled(mode == DIALOG_MODE_CONSULTA);
        // The end date can be set only while the order is in the pending state.
        endDateButton.setEnabled(mode == DIALOG_MODE_CONSULTA
                && order.state == Order.PENDING);
        popupButton.setEnabled(mode == DIALOG_MODE_NUEVO || mode == DIALOG_MODE_MODIFICACION);
        clientButton.setEnabled(mode == DIALOG_MODE_CONSULTA);
        correctNumberItem.setEnabled(mode == DIALOG_MODE_CONSULTA);
        // Viewing client data needs a client id; 0 means none has been chosen yet.
        viewDataButton.setEnabled(mode == DIALOG_MODE_CONSULTA && order.clientId != 0);
        stateButton.setEnabled(mode == DIALOG_MODE_CONSULTA && order.annulled == 0);
        addProductButton.setEnabled(mode == DIALOG_MODE_NUEVO || mode == DIALOG_MODE_MODIFICACION);
        notesArea.setEditable(mode == DIALOG_MODE_NUEVO || mode == DIALOG_MODE_MODIFICACION);

        int row = relatedTable.getSelectedRow();
        // Unlinking needs a selected related row, because removeRelatedDocument reads the selected
        // row index.
        removeRelatedButton.setEnabled(mode == DIALOG_MODE_CONSULTA && row != -1);

        cotizacionButton.setEnabled(mode == DIALOG_MODE_CONSULTA && order.annulled == 0);
        guiaButton.setEnabled(mode == DIALOG_MODE_CONSULTA && order.annulled == 0);
        facturaButton.setEnabled(mode == DIALOG_MODE_CONSULTA && order.annulled == 0);
        boletaButton.setEnabled(mode == DIALOG_MODE_CONSULTA && order.annulled == 0);

        observationsArea.setEditable(mode == DIALOG_MODE_NUEVO || mode == DIALOG_MODE_MODIFICACION);

        dispatchToField.setEditable(mode == DIALOG_MODE_NUEVO || mode == DIALOG_MODE_MODIFICACION);
        ticketField.setEditable(mode == DIALOG_MODE_NUEVO || mode == DIALOG_MODE_MODIFICACION);
        receiverField.setEditable(mode == DIALOG_MODE_NUEVO || mode == DIALOG_MODE_MODIFICACION);
        transportButton.setEnabled(mode == DIALOG_MODE_NUEVO || mode == DIALOG_MODE_MODIFICACION);
        // Clearing the transport is offered only once one is set (id not 0); selectTransport and
        // clearTransport call this method so the button follows the choice.
        clearTransportButton.setEnabled((mode == DIALOG_MODE_NUEVO || mode == DIALOG_MODE_MODIFICACION)
                && order.transport.id != 0);
        dispatchTypeButton.setEnabled(mode == DIALOG_MODE_NUEVO
                || mode == DIALOG_MODE_MODIFICACION);

            /*
             * Una orden nula no se puede cambiar de estado, modificar, imprimir ni anular.
             */
        if (order != null && order.annulled == 1) {
            stateButton.setEnabled(false);
            modifyButton.setEnabled(false);
            previewButton.setEnabled(false);
            printButton.setEnabled(false);
            annulButton.setEnabled(false);
        }

        // proteccion
        boolean permisoOrdenDespacho;
        // The new button stays enabled only for users holding at least one of permission codes 630
        // to 635.
        permisoOrdenDespacho = (Permiso.ok(630)
                || Permiso.ok(631)
                || Permiso.ok(632)
                || Permiso.ok(633)
                || Permiso.ok(634) ||
                Permiso.ok(635));
        if (!permisoOrdenDespacho) {
            newButton.setEnabled(false);
        }

        // In consultation, full editing requires one of three things: code 633; code 634 with an
        // order emitted today; or code 635 with an order emitted today by the logged-in user (nick
        // compared ignoring case). For example, a user holding only 635 who opens a colleague's
        // order from today loses modify, annul, delete, number correction and state change.
        if (mode == DIALOG_MODE_CONSULTA) {
                /*
                 * Preview e impresion estan habilitados; solo es proteccion para modificar
                 * completamente el documento.
                 */
            if (!Permiso.ok(633)
                    && !(Permiso.ok(634) && UtilFechas.esHoy(order.emissionDate))
                    && !(Permiso.ok(635)
                    && UtilFechas.esHoy(order.emissionDate) && order.userName.equalsIgnoreCase(AppContext.Session.nick))) {
                modifyButton.setEnabled(false);
                annulButton.setEnabled(false);
                deleteButton.setEnabled(false);
                correctNumberItem.setEnabled(false);
                stateButton.setEnabled(false);
            }
            // Editing either date also needs code 639, whatever other codes the user holds.
            if (!Permiso.ok(639)) {
                emissionDateButton.setEnabled(false);
                endDateButton.setEnabled(false);
            }
        }
    }

    /**
     * Creates every component, lays them out at absolute coordinates on fixed panels, and
     * registers this dialog as their listener. It must run before anything touches a component
     * field, since those fields are assigned only here. pack then sizes the dialog around the 774
     * by 510 root panel.
     */
    private void buildComponents() {
        popupMenu = new JPopupMenu();
        correctNumberItem = new JMenuItem();
        rootPanel = new JPanel();
        mainTabs = new JTabbedPane();
        mainDataPanel = new JPanel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        clientLabel = new JLabel();
        clientNameField = new JTextField();
        dateUserPanel = new JPanel();
        emissionDateLabel = new JLabel();
        emissionDateField = new JTextField();
        userLabel = new JLabel();
        userField = new JTextField();
        emissionDateButton = new JButton();
        endDateLabel = new JLabel();
        endDateField = new JTextField();
        endDateButton = new JButton();
        moreDataPanel = new JPanel();
        ticketLabel = new JLabel();
        transportLabel = new JLabel();
        dispatchToLabel = new JLabel();
        receiverLabel = new JLabel();
        dispatchTypeLabel = new JLabel();
        dispatchTypeField = new JTextField();
        dispatchTypeButton = new JButton();
        dispatchToField = new JTextField();
        transportField = new JTextField();
        transportButton = new JButton();
        clearTransportButton = new JButton();
        ticketField = new JTextField();
        receiverField = new JTextField();
        viewDataButton = new JButton();
        stateLabel = new JLabel();
        stateField = new JTextField();
        stateButton = new JButton();
        detailTabs = new JTabbedPane();
        detailsPanel = new JPanel();
        detailsScroll = new JScrollPane();
        detailsTable = new JTable();
        detailsButtonsPanel = new JPanel();
        addProductButton = new JButton();
        notesPanel = new JPanel();
        notesScroll = new JScrollPane();
        notesArea = new JTextArea();
        popupButton = new JButton();
        relatedPanel = new JPanel();
        relatedTablePanel = new JPanel();
        relatedScroll = new JScrollPane();
        relatedTable = new JTable();
        relatedButtonsPanel = new JPanel();
        addLabel = new JLabel();
        cotizacionButton = new JButton();
        guiaButton = new JButton();
        facturaButton = new JButton();
        boletaButton = new JButton();
        removeRelatedButton = new JButton();
        relatedDocsLabel = new JLabel();
        observationsScroll = new JScrollPane();
        observationsArea = new JTextArea();
        observationsLabel = new JLabel();
        otherPanel = new JPanel();
        registerDateLabel = new JLabel();
        registerTimeLabel = new JLabel();
        registerDateField = new JTextField();
        registerTimeField = new JTextField();
        actionsPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        annulButton = new JButton();
        newButton = new JButton();
        modifyButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        previewButton = new JButton();
        printButton = new JButton();
        clientButton = new JButton();

        correctNumberItem.setText("Corregir el Número del Documento");
        correctNumberItem.addActionListener(this);
        popupMenu.add(correctNumberItem);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Orden de Despacho");
        getContentPane().setLayout(new AbsoluteLayout());

        rootPanel.setLayout(new AbsoluteLayout());

        mainDataPanel.setLayout(new AbsoluteLayout());

        numberLabel.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
        numberLabel.setText("Número");
        mainDataPanel.add(numberLabel, new AbsoluteConstraints(27, 9, -1, -1));

        numberField.setEditable(false);
        mainDataPanel.add(numberField, new AbsoluteConstraints(27, 27, 70, -1));

        clientLabel.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
        clientLabel.setText("Cliente");
        mainDataPanel.add(clientLabel, new AbsoluteConstraints(117, 9, -1, -1));

        clientNameField.setEditable(false);
        mainDataPanel.add(clientNameField, new AbsoluteConstraints(117, 27, 270, -1));

        dateUserPanel.setBorder(BorderFactory.createTitledBorder(null, "Fecha, Hora, Usuario", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", Font.PLAIN, 11), new java.awt.Color(0, 0, 255)));
        dateUserPanel.setLayout(new AbsoluteLayout());

        emissionDateLabel.setText("Fecha Emisión");
        dateUserPanel.add(emissionDateLabel, new AbsoluteConstraints(18, 27, -1, -1));

        emissionDateField.setEditable(false);
        dateUserPanel.add(emissionDateField, new AbsoluteConstraints(99, 27, 153, -1));

        userLabel.setText("Usuario");
        dateUserPanel.add(userLabel, new AbsoluteConstraints(18, 81, -1, -1));

        userField.setEditable(false);
        dateUserPanel.add(userField, new AbsoluteConstraints(99, 81, 153, -1));

        emissionDateButton.setText("...");
        emissionDateButton.addActionListener(this);
        dateUserPanel.add(emissionDateButton, new AbsoluteConstraints(252, 27, -1, -1));

        endDateLabel.setText("Fecha Término");
        dateUserPanel.add(endDateLabel, new AbsoluteConstraints(18, 54, -1, -1));

        endDateField.setEditable(false);
        dateUserPanel.add(endDateField, new AbsoluteConstraints(99, 54, 153, -1));

        endDateButton.setText("...");
        endDateButton.addActionListener(this);
        dateUserPanel.add(endDateButton, new AbsoluteConstraints(252, 54, -1, -1));

        mainDataPanel.add(dateUserPanel, new AbsoluteConstraints(18, 63, 306, 117));

        moreDataPanel.setBorder(BorderFactory.createTitledBorder(null, "Más Datos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", Font.PLAIN, 11), new java.awt.Color(0, 0, 255)));
        moreDataPanel.setLayout(new AbsoluteLayout());

        ticketLabel.setText("N° Boleto");
        moreDataPanel.add(ticketLabel, new AbsoluteConstraints(18, 108, -1, -1));

        transportLabel.setText("Medio Transporte");
        moreDataPanel.add(transportLabel, new AbsoluteConstraints(18, 81, -1, -1));

        dispatchToLabel.setText("Despacho A");
        moreDataPanel.add(dispatchToLabel, new AbsoluteConstraints(18, 54, -1, -1));

        receiverLabel.setText("Quien recepcionó");
        moreDataPanel.add(receiverLabel, new AbsoluteConstraints(18, 135, -1, -1));

        dispatchTypeLabel.setText("Tipo Despacho");
        moreDataPanel.add(dispatchTypeLabel, new AbsoluteConstraints(18, 27, -1, -1));

        dispatchTypeField.setEditable(false);
        moreDataPanel.add(dispatchTypeField, new AbsoluteConstraints(126, 27, 171, -1));

        dispatchTypeButton.setText("...");
        dispatchTypeButton.addActionListener(this);
        moreDataPanel.add(dispatchTypeButton, new AbsoluteConstraints(297, 27, -1, -1));

        // Pressing Enter in the dispatch-to field opens the transport chooser (see
        // onDispatchToEntered).
        dispatchToField.addActionListener(this);
        moreDataPanel.add(dispatchToField, new AbsoluteConstraints(126, 54, 261, -1));

        transportField.setEditable(false);
        moreDataPanel.add(transportField, new AbsoluteConstraints(126, 81, 171, -1));

        transportButton.setText("...");
        transportButton.addActionListener(this);
        moreDataPanel.add(transportButton, new AbsoluteConstraints(297, 81, -1, -1));

        clearTransportButton.setText("x");
        clearTransportButton.addActionListener(this);
        moreDataPanel.add(clearTransportButton, new AbsoluteConstraints(351, 81, -1, -1));

        // Enter in the ticket field and in the receiver field triggers saveOrder, which does
        // nothing unless the save button is enabled.
        ticketField.addActionListener(this);
        moreDataPanel.add(ticketField, new AbsoluteConstraints(126, 108, 99, -1));

        receiverField.addActionListener(this);
        moreDataPanel.add(receiverField, new AbsoluteConstraints(126, 135, 261, -1));

        mainDataPanel.add(moreDataPanel, new AbsoluteConstraints(333, 63, 414, 162));

        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);
        mainDataPanel.add(viewDataButton, new AbsoluteConstraints(441, 27, -1, -1));

        stateLabel.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
        stateLabel.setText("Estado");
        mainDataPanel.add(stateLabel, new AbsoluteConstraints(549, 9, -1, -1));

        stateField.setEditable(false);
        mainDataPanel.add(stateField, new AbsoluteConstraints(549, 27, 126, -1));

        stateButton.setText("...");
        stateButton.addActionListener(this);
        mainDataPanel.add(stateButton, new AbsoluteConstraints(675, 27, -1, -1));

        detailsPanel.setLayout(new BorderLayout());

        // Starts empty; fillDetailsTable replaces its contents with the order's detail lines.
        detailsTable.setModel(new DefaultTableModel(new Object[][]{
        }, new String[]{

        }));
        detailsTable.addMouseListener(this);
        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, BorderLayout.CENTER);

        detailsButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        addProductButton.setText("Agregar Producto");
        addProductButton.addActionListener(this);
        detailsButtonsPanel.add(addProductButton);

        detailsPanel.add(detailsButtonsPanel, BorderLayout.SOUTH);

        detailTabs.addTab("Detalles", detailsPanel);

        notesPanel.setLayout(new BorderLayout());

        notesArea.setColumns(20);
        notesArea.setRows(5);
        notesScroll.setViewportView(notesArea);

        notesPanel.add(notesScroll, BorderLayout.CENTER);

        detailTabs.addTab("Notas", notesPanel);

        mainDataPanel.add(detailTabs, new AbsoluteConstraints(18, 225, 729, 207));

        popupButton.setText("...");
        popupButton.addActionListener(this);
        mainDataPanel.add(popupButton, new AbsoluteConstraints(387, 27, -1, -1));

        mainTabs.addTab("Datos Principales", mainDataPanel);

        relatedPanel.setLayout(new AbsoluteLayout());

        relatedTablePanel.setLayout(new BorderLayout());

        // Related-documents table declared with three columns; reloadRelated fills it from the
        // service's model.
        relatedTable.setModel(new BooleanColumnTableModel(this, new Object[][]{
        }, new String[]{
                        "Número", "Observación", "Queda facturada?"
                }));
        relatedTable.addMouseListener(this);
        relatedScroll.setViewportView(relatedTable);

        relatedTablePanel.add(relatedScroll, BorderLayout.CENTER);

        relatedButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 2));

        addLabel.setText("Agregar");
        relatedButtonsPanel.add(addLabel);

        cotizacionButton.setText("Cotización");
        cotizacionButton.addActionListener(this);
        relatedButtonsPanel.add(cotizacionButton);

        guiaButton.setText("Guía");
        guiaButton.addActionListener(this);
        relatedButtonsPanel.add(guiaButton);

        facturaButton.setText("Factura");
        facturaButton.addActionListener(this);
        relatedButtonsPanel.add(facturaButton);

        boletaButton.setText("Boleta");
        boletaButton.addActionListener(this);
        relatedButtonsPanel.add(boletaButton);

        removeRelatedButton.setText("Quitar");
        removeRelatedButton.addActionListener(this);
        relatedButtonsPanel.add(removeRelatedButton);

        relatedTablePanel.add(relatedButtonsPanel, BorderLayout.SOUTH);

        relatedPanel.add(relatedTablePanel, new AbsoluteConstraints(153, 108, 432, 144));

        relatedDocsLabel.setText("Documentos relacionados : (directamente)");
        relatedPanel.add(relatedDocsLabel, new AbsoluteConstraints(153, 90, -1, -1));

        observationsArea.setColumns(20);
        observationsArea.setRows(5);
        observationsScroll.setViewportView(observationsArea);

        relatedPanel.add(observationsScroll, new AbsoluteConstraints(18, 288, 603, 126));

        observationsLabel.setText("Observaciones :");
        relatedPanel.add(observationsLabel, new AbsoluteConstraints(18, 270, -1, -1));

        mainTabs.addTab("Documentos relacionados y Observaciones", relatedPanel);

        otherPanel.setLayout(new AbsoluteLayout());

        registerDateLabel.setText("Fecha Registro");
        otherPanel.add(registerDateLabel, new AbsoluteConstraints(216, 153, -1, -1));

        registerTimeLabel.setText("Hora Registro");
        otherPanel.add(registerTimeLabel, new AbsoluteConstraints(216, 180, -1, -1));

        registerDateField.setEditable(false);
        otherPanel.add(registerDateField, new AbsoluteConstraints(324, 153, 90, -1));

        registerTimeField.setEditable(false);
        otherPanel.add(registerTimeField, new AbsoluteConstraints(324, 180, 90, -1));

        mainTabs.addTab("Otros", otherPanel);

        rootPanel.add(mainTabs, new AbsoluteConstraints(0, 0, 774, 470));

        actionsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        actionsPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        actionsPanel.add(deleteButton);

        annulButton.setText("Anular");
        annulButton.addActionListener(this);
        actionsPanel.add(annulButton);

        newButton.setText("Agregar");
        newButton.addActionListener(this);
        actionsPanel.add(newButton);

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        actionsPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        actionsPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        actionsPanel.add(cancelButton);

        previewButton.setText("Preview");
        previewButton.addActionListener(this);
        actionsPanel.add(previewButton);

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        actionsPanel.add(printButton);

        clientButton.setText("...");
        // Uses a mouse listener rather than an action listener, so mousePressed can open the popup
        // menu at the press position.
        clientButton.addMouseListener(this);
        actionsPanel.add(clientButton);

        rootPanel.add(actionsPanel, new AbsoluteConstraints(0, 477, 774, 27));

        getContentPane().add(rootPanel, new AbsoluteConstraints(0, 0, 774, 510));

        pack();
    }

    /**
     * Routes each action event to its handler by comparing the source with each control; sources
     * not listed are ignored. The related-document buttons map as follows: Cotización to
     * addRelatedGuide (quote chooser), Guía to addRelatedDocument (guide chooser), Factura to
     * addRelatedInvoice, Boleta to addRelatedBoleta.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == emissionDateButton) {
            editEmissionDate(evt);
        } else if (evt.getSource() == dispatchTypeButton) {
            selectDispatchType(evt);
        } else if (evt.getSource() == dispatchToField) {
            onDispatchToEntered(evt);
        } else if (evt.getSource() == transportButton) {
            selectTransport(evt);
        } else if (evt.getSource() == clearTransportButton) {
            clearTransport(evt);
        } else if (evt.getSource() == ticketField) {
            onTicketEntered(evt);
        } else if (evt.getSource() == receiverField) {
            onReceiverEntered(evt);
        } else if (evt.getSource() == viewDataButton) {
            viewClientData(evt);
        } else if (evt.getSource() == stateButton) {
            changeState(evt);
        } else if (evt.getSource() == addProductButton) {
            addProduct(evt);
        } else if (evt.getSource() == popupButton) {
            selectClient(evt);
        } else if (evt.getSource() == cotizacionButton) {
            addRelatedGuide(evt);
        } else if (evt.getSource() == guiaButton) {
            addRelatedDocument(evt);
        } else if (evt.getSource() == facturaButton) {
            addRelatedInvoice(evt);
        } else if (evt.getSource() == boletaButton) {
            addRelatedBoleta(evt);
        } else if (evt.getSource() == removeRelatedButton) {
            removeRelatedDocument(evt);
        } else if (evt.getSource() == searchButton) {
            searchOrder(evt);
        } else if (evt.getSource() == deleteButton) {
            deleteOrder(evt);
        } else if (evt.getSource() == annulButton) {
            annulOrder(evt);
        } else if (evt.getSource() == newButton) {
            newOrder(evt);
        } else if (evt.getSource() == modifyButton) {
            startModify(evt);
        } else if (evt.getSource() == saveButton) {
            onSave(evt);
        } else if (evt.getSource() == cancelButton) {
            cancelEdit(evt);
        } else if (evt.getSource() == previewButton) {
            previewOrder(evt);
        } else if (evt.getSource() == printButton) {
            printOrder(evt);
        } else if (evt.getSource() == correctNumberItem) {
            correctNumber(evt);
        } else if (evt.getSource() == endDateButton) {
            editEndDate(evt);
        }
    }

    /**
     * Only the details and related tables register for clicks, and each of their handlers ignores
     * anything but a double click.
     */
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == detailsTable) {
            openDetailItem(evt);
        } else if (evt.getSource() == relatedTable) {
            openRelatedDoc(evt);
        }
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    /**
     * Only the "..." button in the action bar reacts to presses; it opens the menu holding the
     * number-correction item.
     */
    public void mousePressed(MouseEvent evt) {
        if (evt.getSource() == clientButton) {
            showPopup(evt);
        }
    }

    public void mouseReleased(MouseEvent evt) {
    }

    /**
     * Lets the user pick one of Order.getStates() and stores it through the service. It then
     * reloads the order so the state field and the state-dependent buttons, such as the end date,
     * follow the server's copy. Cancelling the chooser changes nothing.
     */
    private void changeState(ActionEvent evt) {
        VObtCualquierCosa dlg = new VObtCualquierCosa(this, true, "Seleccione Estado",
                Order.getStates());
        if (dlg.get() == null)
            return;
        Estado item = (Estado) dlg.get();

        try {
            AppContext.CatalogService.updateState(AppContext.Session, order.number, item.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        loadOrder(order.number);
        mode = DIALOG_MODE_CONSULTA;
        updateButtons();
    }

    /**
     * Opens a non-modal client dialog for the order's client id; the button is enabled only when
     * that id is not 0.
     */
    private void viewClientData(ActionEvent evt) {
        new ClientDialog(this, false, order.clientId, false);
    }

    /**
     * Changes the order's number on the server after validation and confirmation. It then updates
     * the number field and order.number, so later calls keyed on the number (reload, annul, links,
     * date edits) use the new one. A failed service call leaves both unchanged.
     */
    private void correctNumber(ActionEvent evt) {
        String n;
        n = JOptionPane.showInputDialog(this, "Nuevo número para el documento:");
        if (n == null)
            return;

        // Cancelling the prompt returns null and ends the method above; otherwise the text must
        // pass Validador.esInt before it is parsed.
        if (!Validador.esInt(n, 0)) {
            UtilI.showWarning(this, "Ingrese un _número_ correcto");
            return;
        }
        int number = Integer.parseInt(n);

        if (!UtilI.confirm(this, "Está seguro de modificar el número del documento a "
                + number + "?"))
            return;

        try {
            AppContext.CatalogService.updateNumber(AppContext.Session, order.number, number);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        this.numberField.setText("" + number);
        this.order.number = number;
    }

    /**
     * Shows the popup at the mouse position relative to the pressed component.
     */
    private void showPopup(MouseEvent evt) {
        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Builds a printer for the current order and opens its preview; nothing is stored.
     */
    private void previewOrder(ActionEvent evt) {
        DispatchOrderPrinter printer = new DispatchOrderPrinter(this, null);
        printer.setOrder(order);
        printer.openPreview();
    }

    /**
     * Annuls on the server after confirmation, then reloads so the annulled flag reaches
     * updateButtons, which turns off state change, modify, preview, print and annul.
     */
    private void annulOrder(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de ANULAR este documento?"))
            return;
        try {
            AppContext.CatalogService.annul(AppContext.Session, order.number);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // The annulment has already taken effect by this point, so a failed reload only informs
        // the user and drops the dialog to investigation mode.
        if (!loadOrder(order.number)) {
            UtilI.showMessage(this, "La orden de despacho se anuló, pero no se pudo volver a recuperar.");
            mode = DIALOG_MODE_INVESTIGACION;
            updateButtons();
            return;
        }
        mode = DIALOG_MODE_CONSULTA;
        updateButtons();
    }

    /*
     * Doble click en un detalle abre el producto correspondiente.
     */
    private void openDetailItem(MouseEvent evt) {
        if (evt.getClickCount() != 2)
            return;
        int row = detailsTable.getSelectedRow();
        if (row == -1)
            return;
        // The table row index is used directly as the index into order.lines. Lines with productId
        // 0 open nothing, and the line type picks which dialog InvoiceHelper opens.
        DocumentLine line = (DocumentLine) order.lines.get(row);
        if (line.productId != 0)
            InvoiceHelper.openDialogForKind(this, false, line.productId,
                    line.lineType);
    }

    /**
     * Rebuilds the details table from order.getDetailLines(), making two service calls per row for
     * the SKU and the product name. If any lookup fails, the error is shown and the table keeps
     * its previous contents, because the model is built only after the loop.
     */
    private void fillDetailsTable() {
        Vector lineas = order.getDetailLines();

        String[] headers = new String[]{" ", "Código", "Cantidad", "Descripción"};
        Object[][] rowData = new Object[lineas.size()][4];

        for (int i = 0; i < lineas.size(); i++) {
            DocumentLine linea = (DocumentLine) lineas.get(i);

            String sku, name;
            try {
                sku = AppContext.CatalogService.getSku(AppContext.Session, linea.productId);
                name = AppContext.CatalogService.getProductName(AppContext.Session, linea.productId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            // The first column is a running label: row 0 shows "1.-", row 1 shows "2.-".
            rowData[i][0] = (i + 1) + ".-";
            rowData[i][1] = sku;
            rowData[i][2] = linea.quantity;
            rowData[i][3] = name;
        }

        Informe model = new Informe(headers);
        // The quantity column (index 2) is right-aligned.
        model.setAlignCol(2, Util.DERECHA);
        model.setDatos(rowData);
        model.borrarCerosBD(2);

        int[] colSizes = new int[]{7, 15, 10, 68}; // tiene que sumar 100
        UtilI.fillTable(detailsTable, colSizes, model);
    }

    /**
     * Loads order n into the dialog, or with -1 resets to a blank order and clears the fields. For
     * a real number it fetches the order and the server's current date, checks view permission,
     * and only then replaces order and repaints. On any failure it shows a message, leaves order
     * untouched and returns false.
     */
    private boolean loadOrder(long n) {
        if (n == -1) {
			/*
			 * Nueva orden
			 */
            order = new Order();
            UtilI.clearFields(this, true);
            return true;
        }

        // The server's date, not the local clock, decides which orders count as emitted today.
        Order o;
        Fecha hoy;
        try {
            o = AppContext.CatalogService.findOrder(AppContext.Session, n);
            hoy = AppContext.DataAccess.getToday(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        if (o == null) {
            UtilI.showMessage(this, "NO EXISTE Orden de Despacho N°" + n);
            return false;
        }

        boolean esMio = false;

        // Ownership compares the order's user name with the session nick, ignoring case.
        if (AppContext.Session.nick.equalsIgnoreCase(o.userName))
            esMio = true;

			/* Órdenes de otro día solo las puede ver con el permiso. */
        boolean puedeVer = false;
        // Codes 630, 633 or 636 allow viewing any order, whatever its date.
        if (Permiso
                .ok(630)
                || Permiso
                .ok(633)
                || Permiso.ok(636))
            puedeVer = true;
        // Codes 631 or 634 allow viewing any order emitted on the server's current date. For
        // example, a user with only 631 is refused yesterday's order but shown today's.
        if (o.emissionDate.compareTo(hoy) == 0
                && (Permiso
                .ok(631) || Permiso
                .ok(634)))
            puedeVer = true;

			/*
             * Las órdenes de despacho propias del día se pueden ver con estos permisos.
			 */
        if (o.emissionDate.compareTo(hoy) == 0
                && esMio
                && (Permiso.ok(632) || Permiso
                .ok(635)))
            puedeVer = true;

        if (!puedeVer) {
            UtilI.showMessage(this,
                    "No tiene permiso para consultar esta orden de despacho");
            return false;
        }

        // order is replaced only after the view check passes, so a refused order never reaches the
        // fields.
        order = o;
        fillFields();
        return true;
    }

    /**
     * Limpia los campos y recarga las tablas de documentos relacionados y detalles.
     */
    private void refreshAll() {
        UtilI.clearFields(this, true);
        reloadRelated();
        fillDetailsTable();
    }

    /**
     * Repaints every field from order. It first clears the fields and reloads related documents
     * and details, then fills the header. A blank order (null emission date) stops after the
     * clear. An annulled order shows only number, dates, user and register fields plus the marker
     * in the client name, leaving state, transport and notes empty.
     */
    private void fillFields() {
        refreshAll();
        if (order.emissionDate == null)
            return;

        if (order.number != 0)
            numberField.setText("" + order.number);

        emissionDateField.setText(order.emissionDate + ", " + order.emissionTime.toString());

        if (order.endDate != null)
            endDateField.setText("" + order.endDate + ", " + order.endTime);

        if (order.userName != null)
            userField.setText(order.userName);

        if (order.registerDate != null) {
            registerDateField.setText("" + order.registerDate);
            registerTimeField.setText("" + order.registerTime);
        }

        if (order.annulled == 1) {
            clientNameField.setText("***  N U L A  ***");
            return;
        }
        try {
            String name = AppContext.DataAccess.getClientName(AppContext.Session,
                    order.clientId);
            clientNameField.setText(name);

            // The transport name is looked up only when a transport id is set. A failure in either
            // lookup stops the fill, leaving the state, dispatch and notes fields blank.
            if (order.transport.id != 0) {
                name = AppContext.DataAccess.getTransportName(AppContext.Session,
                        order.transport.id);
                transportField.setText(name);
            }
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        stateField.setText(Order.getStateName(order.state));
        dispatchTypeField.setText(Order.getDispatchTypeName(order.dispatchType));
        dispatchToField.setText(order.dispatchTo);

        // The ticket field shows the transport's number, blank when it is 0, and the receiver
        // field shows order.ticket; saveOrder reads both back into the same members.
        if (order.transport.number != 0)
            ticketField.setText("" + order.transport.number);
        notesArea.setText(Util.toDisplayText(order.notes));
        receiverField.setText("" + order.ticket);
        observationsArea.setText(Util.toDisplayText(order.observations));
    }

    /**
     * The service call depends on the annulled flag: a live order goes through deleteDraft, an
     * annulled one through deleteAnnulled. On success the dialog shows a blank order in
     * investigation mode.
     */
    private void deleteOrder(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de ELIMINAR este documento?"))
            return;
        try {
            if (order.annulled == 0)
                AppContext.CatalogService.deleteDraft(AppContext.Session, order.number);
            else
                AppContext.CatalogService.deleteAnnulled(AppContext.Session, order.number);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        order = new Order();
        fillFields();

        mode = DIALOG_MODE_INVESTIGACION;
        updateButtons();
    }

    /**
     * Save button handler. The work and the enabled check live in saveOrder, which Enter in two
     * text fields also reaches.
     */
    private void onSave(ActionEvent evt) {
        saveOrder();
    }

    /*
     * Pasa los datos de la interfaz a la orden y la graba.
     */
    private void saveOrder() {
        // Guards the Enter-key paths from the ticket and receiver fields, which fire even outside
        // new or modify mode.
        if (!saveButton.isEnabled())
            return;
        UtilI.commitEdits(this);

        // Field values are copied into order before validation, so a refused save still leaves
        // these edits in the object; cancelEdit reloads to discard them.
        order.transport.name = transportField.getText();
        order.notes = Util.formatear(notesArea.getText());

        order.dispatchTo = dispatchToField.getText();
        // The transport number is reset first, so an empty ticket field stores 0. A non-empty one
        // must pass Validador.esInt, or the save stops with a message.
        order.transport.number = 0;
        if (ticketField.getText().length() != 0) {
            if (!Validador.esInt(ticketField.getText(), 1)) {
                UtilI.showMessage(this, "Ingrese correcto N°BOLETO");
                return;
            } else
                order.transport.number = Integer.parseInt(ticketField.getText());
        }
        order.ticket = receiverField.getText();
        order.observations = Util.formatear(observationsArea.getText());

        // A client (id not 0) and at least one detail line are required before anything is sent.
        if (order.clientId == 0) {
            UtilI.showMessage(this, "Debe indicar el CLIENTE.");
            return;
        }
        if (order.lines.size() == 0) {
            UtilI.showMessage(this, "Debe indicar los DETALLES.");
            return;
        }

        // New orders are created and take their number from the service; existing ones are saved
        // under their current number.
        try {
            if (mode == DIALOG_MODE_NUEVO)
                order.number = AppContext.CatalogService.create(AppContext.Session, order);
            else
                AppContext.CatalogService.save(AppContext.Session, order);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // savedOrder receives order.copy() here. For a new order whose reload succeeds, it
        // receives another copy after the reload; if that reload fails, this first copy is kept.
        savedOrder = order.copy();

			/*
			 * Se debe obtener el timestamp de grabado.
			 */
        if (mode == DIALOG_MODE_NUEVO) {
            if (loadOrder(order.number))
                savedOrder = order.copy();
        }
        mode = DIALOG_MODE_CONSULTA;
        updateButtons();
    }

    /**
     * Discards unsaved edits by reloading the last stored version. An unsaved new order, or a
     * failed reload, leaves a blank order in investigation mode.
     */
    private void cancelEdit(ActionEvent evt) {
		/* Recargar los datos desde su última versión */
        if (mode == DIALOG_MODE_NUEVO || !loadOrder(order.number)) {
            loadOrder(-1);
            mode = DIALOG_MODE_INVESTIGACION;
            updateButtons();
            return;
        }
        mode = DIALOG_MODE_CONSULTA;
        updateButtons();
    }

    /**
     * Only switches mode. The current field values are the starting point for editing, and
     * cancelEdit restores the stored version.
     */
    private void startModify(ActionEvent evt) {
        mode = DIALOG_MODE_MODIFICACION;
        updateButtons();
    }

    /**
     * Prints either locally or through the print server, depending on AppContext.remotePrinting.
     * Remote printing needs an Impresora: the one configured for DocumentTypes.PRICE_LIST_TYPE, or
     * otherwise one the user chooses. Cancelling that choice prints nothing.
     */
    private void printOrder(ActionEvent evt) {
        if (!AppContext.remotePrinting) {
            DispatchOrderPrinter printer = new DispatchOrderPrinter(this, null);
            printer.setOrder(order);
            printer.showDispatch();
            return;
        }

			/* Aquí realizamos el request para impresión en el servidor de impresión */
        Impresora cli;
        cli = DocumentTypes.getPrinter(DocumentTypes.PRICE_LIST_TYPE);
        if (cli == null || DocumentTypes.getPrinterName(DocumentTypes.PRICE_LIST_TYPE) == null) {
            ClientSelectDialog4 dlg = new ClientSelectDialog4(this, true);
            if (dlg.getSelectedClient() == null)
                return;
            cli = (Impresora) dlg.getSelectedClient();
        }

        // The request identifies the order by number, the document type and the chosen printer's
        // id, and asks for details.
        PrintRequest req = new PrintRequest();
        req.documentNumber = order.number;
        req.typeId = DocumentTypes.PRICE_LIST_TYPE;
        req.assigneeId = cli.id;
        req.withDetails = 1;

        Vector names;
        try {
            names = Imprimidor.getNombresImpCualquiera();
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // A printer whose name is in Imprimidor's list is driven from this client through
        // generate; any other name goes to the server as the request built above. hideDetails is
        // false here because withDetails is set to 1.
        if (Util.estaAqui(cli.nombre, names)) {
            DispatchOrderPrinter printer = new DispatchOrderPrinter(this, null);
            printer.setOrder(order);
            printer.hideDetails = (req.withDetails == 0);
            printer.generate(false, cli.nombre);
        } else {
            try {
                AppContext.DataAccess.sendPrint(AppContext.Session, req);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        }
    }

    /**
     * Asks for an order number and loads it in consultation; the evaluation build refuses.
     * Cancelling, invalid input or a failed load leaves the current order and mode as they were.
     */
    private void searchOrder(ActionEvent evt) {
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning(this, "En versión de evaluación no puede revisar estos documentos");
            return;
        }

        String s;
        s = JOptionPane.showInputDialog(this, "Ingrese el número de orden de despacho:");
        if (s == null)
            return;

        if (!Validador.esInt(s, 1)) {
            UtilI.showMessage(this, "Ingrese un número correcto.");
            return;
        }
        int n = Integer.parseInt(s);
        if (!loadOrder(n))
            return;

        mode = DIALOG_MODE_CONSULTA;
        updateButtons();
    }

    /**
     * Double-clicking a related row opens that document, using the "idDoc" extra stored for the
     * row.
     */
    private void openRelatedDoc(MouseEvent evt) {
        if (evt.getClickCount() != 2)
            return;

        int row = relatedTable.getSelectedRow();
        if (row == -1)
            return;
        Integer id = (Integer) relatedDocsModel.getExtra(row, "idDoc");

        InvoiceHelper.openDocumentById(this, false, id);
    }

    /**
     * All four add-related handlers follow the same steps: a modal chooser, -1 as the cancel
     * value, linkDispatchOrder with order.number and the chosen id, then reloadRelated and
     * updateButtons. Here the chooser is GuideNumberDialog, and the guide's document id is what
     * gets linked.
     */
    private void addRelatedDocument(ActionEvent evt) {
        GuideNumberDialog dlg = new GuideNumberDialog(this, true);
        if (dlg.getGuideNumber() == -1)
            return;

        dlg.getGuideNumber();
        dlg.getGuideType();
        int guideDocId = dlg.getGuideId();

        try {
            AppContext.CatalogService.linkDispatchOrder(AppContext.Session, order.number, guideDocId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        reloadRelated();
        updateButtons();
    }

    private void addRelatedInvoice(ActionEvent evt) {
        SalesInvoiceDialog dlg = new SalesInvoiceDialog(this, true);
        // For the invoice chooser, getDocType() of -1 marks cancel, and getRecordId() is the id
        // linked.
        if (dlg.getDocType() == -1)
            return;

        int invoiceDocId = dlg.getRecordId();

        try {
            AppContext.CatalogService.linkDispatchOrder(AppContext.Session, order.number, invoiceDocId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        reloadRelated();
        updateButtons();
    }

    /**
     * Unlinks the selected row's document after confirmation. The button is enabled only while a
     * row is selected, and confirmation comes before the row is read.
     */
    private void removeRelatedDocument(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de dejar de relacionar el documento?"))
            return;

        int row = relatedTable.getSelectedRow();
        int docid = (Integer) relatedDocsModel.getExtra(row, "idDoc");

        try {
            AppContext.CatalogService.removeRelated(AppContext.Session, order.number, docid);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        reloadRelated();
        updateButtons();
    }

    private void addRelatedGuide(ActionEvent evt) {
        CotizacionDialog dlg = new CotizacionDialog(this, true);
        // For the quote chooser, getCodigo() of -1 means cancelled; otherwise the same code is the
        // id linked.
        if (dlg.getCodigo() == -1)
            return;

        int quoteId = dlg.getCodigo();

        try {
            AppContext.CatalogService.linkDispatchOrder(AppContext.Session, order.number, quoteId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        reloadRelated();
        updateButtons();
    }

    private void addRelatedBoleta(ActionEvent evt) {
        BoletaDialog dlg = new BoletaDialog(this, true);
        // The Boleta chooser uses the same -1 cancel convention as the quote chooser.
        if (dlg.getCodigo() == -1)
            return;

        int boletaDocid = dlg.getCodigo();

        try {
            AppContext.CatalogService.linkDispatchOrder(AppContext.Session, order.number, boletaDocid);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        reloadRelated();
        updateButtons();
    }

    /**
     * Sets the order's transport id and name from the chosen company. updateButtons then enables
     * the clear button, and focus moves to the ticket field. Cancelling leaves the transport
     * unchanged.
     */
    private void selectTransport(ActionEvent evt) {
        CompanySelectDialog dlg = new CompanySelectDialog(this, true);
        if (dlg.getSelected() == null)
            return;
        CompanyEntry ce = (CompanyEntry) dlg.getSelected();
        order.transport.id = ce.id;
        order.transport.name = ce.name;
        transportField.setText(ce.name);

        updateButtons();
        ticketField.requestFocus();
    }

    /**
     * Resets the transport to id 0 and an empty name, which also disables the clear button once
     * updateButtons runs.
     */
    private void clearTransport(ActionEvent evt) {
        order.transport.id = 0;
        order.transport.name = "";
        transportField.setText("");

        updateButtons();
    }

    /**
     * Adds a detail line by asking for the quantity first (default "1") and then the product;
     * cancelling either step adds nothing. The table is rebuilt from the order, so numbering and
     * names come from the service.
     */
    private void addProduct(ActionEvent evt) {
        BigDecimal qty;
        qty = UtilI.askDecimal(this, "Cantidad", "1", 0L, false,
                DocumentTypes.QUANTITY_FORMAT);
        if (qty == null)
            return;

        DocumentLine dl = new DocumentLine();
        dl.quantity = qty;

        ProductSearchDialog dlg = new ProductSearchDialog(this, true);
        if (dlg.getSelectedProduct() == null)
            return;
        dl.productId = dlg.getSelectedProduct().id;

        order.addLine(dl);
        fillDetailsTable();

        updateButtons();
        addProductButton.requestFocus();
    }

    /**
     * The chosen list index becomes order.dispatchType, and fillFields shows it back through
     * Order.getDispatchTypeName, so these captions must stay in the order of Order's dispatch type
     * codes.
     */
    private void selectDispatchType(ActionEvent evt) {
        String[] strTipos = new String[]{"Despacho a Mesón", "Despacho en Santiago", "Despacho Fuera de Santiago"};
        VObtCualquierCosa dlg = new VObtCualquierCosa(this, true, "Tipo de Despacho?",
                strTipos);
        if (dlg.get() == null)
            return;
        order.dispatchType = dlg.getISel();
        dispatchTypeField.setText("" + dlg.get());

        // Pickup skips the dispatch-to field and sends focus to the product button; any other type
        // moves focus to the destination field.
        if (order.dispatchType != Order.TYPE_PICKUP)
            dispatchToField.requestFocus();
        else
            addProductButton.requestFocus();
    }

    /**
     * Asks for a new emission date and time, prefilled with the current ones, and writes them to
     * the server at once. The order and the field change only after that succeeds. The button is
     * enabled only in consultation, so this never mixes with an unsaved edit.
     */
    private void editEmissionDate(ActionEvent evt) {
        DateTimeDialog dlg = new DateTimeDialog(this, true, "Fecha y Hora?",
                order.emissionDate, order.emissionTime);

        if (dlg.getDate() == null)
            return;

        try {
            AppContext.CatalogService.updateEmissionDate(AppContext.Session, order.number,
                    dlg.getDate(), dlg.getTime());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        order.emissionDate = dlg.getDate();
        order.emissionTime = dlg.getTime();

        emissionDateField.setText(order.emissionDate + ", " + order.emissionTime);
    }

    /**
     * Enter in the receiver field saves, subject to saveOrder's enabled check.
     */
    private void onReceiverEntered(ActionEvent evt) {
        saveOrder();
    }

    /**
     * Enter in the ticket field saves, subject to saveOrder's enabled check.
     */
    private void onTicketEntered(ActionEvent evt) {
        saveOrder();
    }

    /**
     * Enter in the dispatch-to field opens the transport chooser; selectTransport does not use its
     * event argument.
     */
    private void onDispatchToEntered(ActionEvent evt) {
        selectTransport(null);
    }

    /**
     * Clears to a blank order and switches to new mode. Only the emission date is preset here; the
     * time field is left unset.
     */
    private void newOrder(ActionEvent evt) {
        loadOrder(-1);
        mode = DIALOG_MODE_NUEVO;
        updateButtons();

        /* La fecha de emisión por defecto es el día de hoy. */
        order.emissionDate = new Fecha();
        emissionDateField.setText("" + order.emissionDate);
    }

    /**
     * Client chooser behind the "..." button next to the client name. It sets order.clientId,
     * which saveOrder requires to be non-zero, and updateButtons then re-evaluates the
     * client-dependent buttons.
     */
    private void selectClient(ActionEvent evt) {
        ClientSelectDialog dlg = new ClientSelectDialog(this, true);
        if (dlg.getResult() == null)
            return;

        Client c = (Client) dlg.getResult();
        order.clientId = c.id;
        clientNameField.setText(c.name);

        updateButtons();
    }

    /**
     * Same flow as editEmissionDate but for the end date; the button is enabled only in
     * consultation for a pending order.
     */
    private void editEndDate(ActionEvent evt) {
        DateTimeDialog dlg = new DateTimeDialog(this, true,
                "Fecha y Hora?", order.endDate, order.endTime);

        if (dlg.getDate() == null)
            return;

        try {
            AppContext.CatalogService.updateEndDate(AppContext.Session, order.number,
                    dlg.getDate(), dlg.getTime());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        order.endDate = dlg.getDate();
        order.endTime = dlg.getTime();
        endDateField.setText(order.endDate + ", " + order.endTime);
    }

    /**
     * Fetches the related-documents model by the order's document id (not its number) and shows
     * it; on failure the old model and table stay. It ends with updateButtons so the remove button
     * matches the new table.
     */
    private void reloadRelated() {
        try {
            relatedDocsModel = AppContext.CatalogService.loadRelated(AppContext.Session,
                    order.documentId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // Column widths 32, 36 and 32 add up to 100, like the details table's widths.
        int[] wids = new int[]{32, 36, 32};
        UtilI.fillTable(relatedTable, wids, relatedDocsModel);
        updateButtons();
    }

    /**
     * @return the savedOrder
     */
    public Order getSavedOrder() {
        return savedOrder;
    }

    // Variables declaration
    private JButton newButton;
    /**
     * Components created in buildComponents. The event routers compare event sources against these
     * references, so each must be assigned before its listener can fire.
     */
    private JButton boletaButton;
    private JButton cotizacionButton;
    private JButton facturaButton;
    private JButton guiaButton;
    private JButton addProductButton;
    private JButton annulButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton clientButton;
    private JButton deleteButton;
    private JButton transportButton;
    private JButton stateButton;
    private JButton emissionDateButton;
    private JButton endDateButton;
    private JButton saveButton;
    private JButton printButton;
    private JButton popupButton;
    private JButton modifyButton;
    private JButton previewButton;
    private JButton removeRelatedButton;
    private JButton clearTransportButton;
    private JButton dispatchTypeButton;
    private JButton viewDataButton;
    private JLabel numberLabel;
    private JLabel addLabel;
    private JLabel observationsLabel;
    private JLabel endDateLabel;
    private JLabel registerDateLabel;
    private JLabel registerTimeLabel;
    private JLabel dispatchToLabel;
    private JLabel receiverLabel;
    private JLabel dispatchTypeLabel;
    private JLabel emissionDateLabel;
    private JLabel stateLabel;
    private JLabel relatedDocsLabel;
    private JLabel userLabel;
    private JLabel ticketLabel;
    private JLabel transportLabel;
    private JPanel mainDataPanel;
    private JPanel otherPanel;
    private JPanel moreDataPanel;
    private JPanel rootPanel;
    private JPanel detailsButtonsPanel;
    private JPanel detailsPanel;
    private JPanel notesPanel;
    private JPanel relatedPanel;
    private JPanel relatedTablePanel;
    private JPanel actionsPanel;
    private JScrollPane observationsScroll;
    private JScrollPane notesScroll;
    private JScrollPane relatedScroll;
    private JTabbedPane mainTabs;
    private JTabbedPane detailTabs;
    private JLabel clientLabel;
    private JMenuItem correctNumberItem;
    private JPanel dateUserPanel;
    private JPanel relatedButtonsPanel;
    private JPopupMenu popupMenu;
    private JScrollPane detailsScroll;
    private JTable detailsTable;
    private JTable relatedTable;
    private JTextField clientNameField;
    private JTextArea notesArea;
    private JTextField dispatchToField;
    private JTextField stateField;
    private JTextField emissionDateField;
    private JTextField registerDateField;
    private JTextField endDateField;
    private JTextField registerTimeField;
    private JTextField transportField;
    private JTextField ticketField;
    private JTextField receiverField;
    private JTextField numberField;
    private JTextArea observationsArea;
    private JTextField dispatchTypeField;
    private JTextField userField;
    // End of variables declaration
}

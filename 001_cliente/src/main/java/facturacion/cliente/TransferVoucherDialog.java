/*
 * Lets the user look up, edit, annul and print a voucher that moves stock from one warehouse to
 * another, in a Swing dialog. The int field mode holds one of three states, and refreshButtons
 * turns it, the loaded voucher's state and several permission checks into the enabled or editable
 * state of every control. loadVoucher fetches a voucher through AppContext.CatalogService, checks
 * read permission and then fills the form through showVoucher and fillDetailsTable. Button and
 * menu events reach private handlers through actionPerformed and mousePressed. Handlers that call
 * the service or reload the voucher then set mode and call refreshButtons, so the controls match
 * the new state.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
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
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.EmployeeAssignment;
import facturacion.ent.Invoice;
import facturacion.ent.RelatedDocument;
import facturacion.ent.TransferVoucher;
import facturacion.ent.VoucherDetail;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.VInfoTabla;
import reutil.Util;
import reutil.UtilI;

/** Implementa la clase de revisión del vale de traspaso */
public class TransferVoucherDialog extends JDialog implements ActionListener, MouseListener {

    /**
     * The three values that mode can hold. Each check in this class compares them with ==, never
     * as bit flags.
     */
    private static final int NEW_MODE = 1;
    private static final int VIEW_MODE = 2;
    private static final int EDIT_MODE = 4;

    /**
     * Crea nueva de edición de vale de traspaso
     */
    public TransferVoucherDialog(JFrame parent, boolean modal) { super(parent, modal);
        // -1 is the sentinel that tells initVoucher to start an empty voucher and then ask the
        // user for a voucher number to search.
        initVoucher(-1);

    }

    /**
     * Crea el diálogo de vale para revisión
     */
    public TransferVoucherDialog(JDialog parent, boolean modal, long voucherNumber) { super(parent, modal);
        // voucherNumber is looked up right away. If it cannot be loaded, the dialog still opens,
        // but in NEW mode.
        initVoucher(voucherNumber);
    }

    /** Abre el vale de despacho especificado o crea uno nuevo */
    private void initVoucher(long voucherNumber) {
        // Must run before anything else here, because every component field stays null until
        // buildComponents assigns it.
        buildComponents();
        // The number-correction entry is hidden at start, although refreshButtons still sets
        // whether it is enabled.
        fixNumberItem.setVisible(false);
        UtilI.centerPanel(extraDataPanel, extraDataTab);
        // The change-related-document entry is hidden, and buildComponents gives it no action
        // listener.
        changeRelatedItem.setVisible(false);
        // ve que objetivo tiene que realizar este diálogo
        if (voucherNumber == -1) {
            // The empty voucher is assigned before refreshButtons runs. In NEW mode refreshButtons
            // reads voucher only through the null check for the annulled state.
            voucher = new TransferVoucher();
            mode = NEW_MODE;
            refreshButtons();
            // A null event is passed because searchVoucher never reads its argument. In the
            // evaluation version searchVoucher only shows its message, and the dialog opens empty.
            searchVoucher((ActionEvent)null);
        }else{
            // The evaluation version disposes the dialog and returns before showWindow, so the
            // window never appears.
            if (UtilI.versionEvaluacion){
                UtilI.showMessage(this, "En versión de evaluación no puede revisar vale de traspaso");
                dispose();
                return;
            }
            
            // If the load fails, voucher stays null and mode becomes NEW. In that mode
            // refreshButtons never dereferences voucher, and only Search stays usable.
            if (loadVoucher(voucherNumber))
                mode = VIEW_MODE;
            else
                mode = NEW_MODE;
            refreshButtons();
        }
        // Shown only after mode is set and refreshButtons has run, so the first paint already
        // reflects the right enabled states.
        UtilI.showWindow(this);
    }

    //<editor-fold defaultstate="collapsed" desc=" refreshButtons ">
    /**
     * Activa o desactiva los botones y otros componentes según sea necesario
     */
    private void refreshButtons(){
        // The base rules below depend only on mode and voucher fields. They are evaluated first so
        // the annulled-voucher and permission blocks further down can override them. Moving those
        // blocks above would let these lines switch the controls back on.
        cancelButton.setEnabled(mode == EDIT_MODE);
        searchButton.setEnabled(mode == VIEW_MODE || mode == NEW_MODE);
        previewButton.setEnabled(mode == VIEW_MODE);
        printButton.setEnabled(mode == VIEW_MODE);
        editButton.setEnabled(mode == VIEW_MODE);
        saveButton.setEnabled(mode == EDIT_MODE);
        annulButton.setEnabled(mode == VIEW_MODE);
        // voucher.state 0 is the normal state. The block below treats 1 as annulled.
        revisionsButton.setEnabled(mode == VIEW_MODE && voucher.state == 0);
        // Adding a revision also needs an empty deletedRelatedDoc. In VIEW mode that string must
        // not be null, because length() is called on it.
        addRevisionItem.setEnabled(mode == VIEW_MODE && voucher.state == 0 && voucher.deletedRelatedDoc.length() == 0);
        viewRevisionsItem.setEnabled(mode == VIEW_MODE && voucher.revision > 0);
        dateButton.setEnabled(mode == EDIT_MODE);
        // viewRelatedDocument dereferences relatedDocument, so the entry is enabled only when
        // loadVoucher actually fetched one.
        viewRelatedItem.setEnabled((mode == VIEW_MODE || mode == EDIT_MODE) && relatedDocument != null);
        // The title stays read-only in EDIT mode when the voucher reports itself locked.
        titleField.setEditable(mode == EDIT_MODE && !voucher.isLocked());
        observationsArea.setEditable(mode == EDIT_MODE);
        dispatchButton.setEnabled(mode == VIEW_MODE);
        fixNumberItem.setEnabled(mode == VIEW_MODE);
        emailItem.setEnabled(mode == VIEW_MODE && voucher.state == 0);
        dispatchGuideItem.setEnabled(mode == VIEW_MODE && voucher.state == 0);
        valuedItem.setEnabled(mode == VIEW_MODE && voucher.state == 0);
        keeperPickButton.setEnabled(mode == EDIT_MODE);
        retirerPickButton.setEnabled(mode == EDIT_MODE);
        // The clear buttons are enabled only when an id other than 0 is stored. clearKeeper and
        // clearRetirer set the id to 0 and call this method, so each button disables itself after
        // use.
        keeperClearButton.setEnabled(mode == EDIT_MODE && voucher.keeperId != 0);
        retirerClearButton.setEnabled(mode == EDIT_MODE && voucher.retirerId != 0);
        
        // An annulled voucher (state 1) can no longer be edited, previewed, printed or annulled
        // again, whatever the mode.
        if (voucher != null && voucher.state == 1){ // vale nulo
            editButton.setEnabled(false);
            previewButton.setEnabled(false);
            printButton.setEnabled(false);
            annulButton.setEnabled(false);
        }
        // Without permission 580, a voucher in VIEW mode can still be edited, renumbered, revised
        // and annulled if permission 581 is granted and the voucher is dated today. Otherwise
        // these four controls are disabled. Permission 583 is not considered here, although
        // loadVoucher accepts it for reading.
        if (mode == VIEW_MODE && !Permiso.ok(580)){ // no tiene permiso de ver
            boolean can=false;
            // tiene permiso de ver los vigentes
            if (Permiso.ok(581) && UtilFechas.esHoy(voucher.date)){ // vigente
                can=true;
            }
            if (!can){
                editButton.setEnabled(false);
                fixNumberItem.setEnabled(false);
                addRevisionItem.setEnabled(false);
                can=false;
                if (!can) {
                    annulButton.setEnabled(false);
                }
            }
        }
        // The valued report additionally needs permission 533, whatever the mode or state.
        if (!Permiso.ok(533)) {
            valuedItem.setEnabled(false);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" buildComponents ">
    /**
     * Inicializa todos los componentes del formulario
     */
    private void buildComponents() {//GEN-BEGIN:initComponents
        // Every component is created first, so the configuration code below can refer to any of
        // them regardless of order.
        menuPopup = new JPopupMenu();
        fixNumberItem = new JMenuItem();
        emailItem = new JMenuItem();
        dispatchGuideItem = new JMenuItem();
        valuedItem = new JMenuItem();
        relatedPopup = new JPopupMenu();
        viewRelatedItem = new JMenuItem();
        changeRelatedItem = new JMenuItem();
        revisionsPopup = new JPopupMenu();
        addRevisionItem = new JMenuItem();
        viewRevisionsItem = new JMenuItem();
        contentPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        mainPanel = new JPanel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        titleField = new JTextField();
        revisionLabel = new JLabel();
        revisionNumberField = new JTextField();
        revisionsButton = new JButton();
        dateLabel = new JLabel();
        titleLabel = new JLabel();
        dateField = new JTextField();
        dateButton = new JButton();
        observationsPanel = new JPanel();
        observationsScroll = new JScrollPane();
        observationsArea = new JTextArea();
        detailsPanel = new JPanel();
        detailsScroll = new JScrollPane();
        detailsTable = new JTable();
        originPanel = new JPanel();
        originLabel = new JLabel();
        destinationLabel = new JLabel();
        originField = new JTextField();
        destinationField = new JTextField();
        cardPanel = new JPanel();
        relatedDocPanel = new JPanel();
        relatedDateLabel = new JLabel();
        relatedTypeLabel = new JLabel();
        relatedNumberField = new JTextField();
        relatedTypeField = new JTextField();
        relatedPickButton = new JButton();
        deletedRelatedPanel = new JPanel();
        deletedRelatedField = new JTextField();
        extraDataTab = new JPanel();
        extraDataPanel = new JPanel();
        keeperPanel = new JPanel();
        keeperLabel = new JLabel();
        keeperField = new JTextField();
        keeperPickButton = new JButton();
        keeperClearButton = new JButton();
        retirerPanel = new JPanel();
        retirerLabel = new JLabel();
        retirerField = new JTextField();
        retirerPickButton = new JButton();
        retirerClearButton = new JButton();
        userPanel = new JPanel();
        userLabel = new JLabel();
        userField = new JTextField();
        registeredDatePanel = new JPanel();
        registeredDateLabel = new JLabel();
        registeredDateField = new JTextField();
        lastRevisionPanel = new JPanel();
        lastRevisionLabel = new JLabel();
        lastRevisionField = new JTextField();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        annulButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        previewButton = new JButton();
        printButton = new JButton();
        dispatchButton = new JButton();
        
        // The items of the three popup menus all report to actionPerformed, which tells them apart
        // by source identity.
        fixNumberItem.setText("Corregir el número del documento");
        fixNumberItem.addActionListener(this);
        menuPopup.add(fixNumberItem);
        
        emailItem.setText("Enviar por E-mail");
        emailItem.addActionListener(this);
        menuPopup.add(emailItem);
        
        dispatchGuideItem.setText("Generar Guía de Despacho");
        dispatchGuideItem.addActionListener(this);
        menuPopup.add(dispatchGuideItem);
        
        valuedItem.setText("Ver Valorizado a costo actual");
        valuedItem.addActionListener(this);
        menuPopup.add(valuedItem);
        
        viewRelatedItem.setText("Ver documento relacionado");
        viewRelatedItem.addActionListener(this);
        relatedPopup.add(viewRelatedItem);
        
        changeRelatedItem.setText("Cambiar documento relacionado");
        relatedPopup.add(changeRelatedItem);
        
        addRevisionItem.setText("Agregar Revisión(de detalles del vale)");
        addRevisionItem.addActionListener(this);
        revisionsPopup.add(addRevisionItem);
        
        viewRevisionsItem.setText("Ver Revisiones");
        viewRevisionsItem.addActionListener(this);
        revisionsPopup.add(viewRevisionsItem);
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Vale de Traspaso entre Bodegas");
        // AbsoluteLayout places each child at the x, y, width, height given in its
        // AbsoluteConstraints. A width or height of -1 keeps the component's preferred size.
        getContentPane().setLayout(new AbsoluteLayout());
        
        contentPanel.setLayout(new AbsoluteLayout());
        
        mainPanel.setLayout(new AbsoluteLayout());
        
        // Style 1 is Font.BOLD. Further down, style 0 in the titled borders is Font.PLAIN.
        numberLabel.setFont(new Font("Tahoma", 1, 12));
        numberLabel.setText("Número");
        mainPanel.add(numberLabel, new AbsoluteConstraints(18, 9, -1, -1));
        
        
        numberField.setEditable(false);
        mainPanel.add(numberField, new AbsoluteConstraints(18, 27, 70, -1));
        
        
        titleField.setEditable(false);
        mainPanel.add(titleField, new AbsoluteConstraints(252, 27, 333, -1));
        
        revisionLabel.setFont(new Font("Tahoma", 1, 12));
        revisionLabel.setText("N° Revisión");
        mainPanel.add(revisionLabel, new AbsoluteConstraints(603, 9, -1, -1));
        
        
        revisionNumberField.setEditable(false);
        mainPanel.add(revisionNumberField, new AbsoluteConstraints(603, 27, 72, -1));
        
        revisionsButton.setText("...");
        // This "..." button uses a mouse listener rather than an action listener. mousePressed can
        // then open the revisions popup at the exact point pressed.
        revisionsButton.addMouseListener(this);
        mainPanel.add(revisionsButton, new AbsoluteConstraints(675, 27, -1, -1));
        
        dateLabel.setFont(new Font("Tahoma", 1, 12));
        dateLabel.setText("Fecha");
        mainPanel.add(dateLabel, new AbsoluteConstraints(108, 9, -1, -1));
        
        titleLabel.setFont(new Font("Tahoma", 1, 12));
        titleLabel.setText("Título");
        mainPanel.add(titleLabel, new AbsoluteConstraints(252, 9, -1, -1));
        
        
        dateField.setEditable(false);
        mainPanel.add(dateField, new AbsoluteConstraints(108, 27, 90, -1));
        
        dateButton.setText("...");
        dateButton.addActionListener(this);
        mainPanel.add(dateButton, new AbsoluteConstraints(198, 27, -1, -1));
        
        observationsPanel.setBorder(BorderFactory.createTitledBorder("Observaciones"));
        observationsPanel.setLayout(new BorderLayout());
        
        observationsArea.setColumns(20);
        observationsArea.setRows(3);
        observationsScroll.setViewportView(observationsArea);
        
        observationsPanel.add(observationsScroll, BorderLayout.CENTER);
        
        mainPanel.add(observationsPanel, new AbsoluteConstraints(9, 333, 720, 99));
        
        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        detailsPanel.setLayout(new BorderLayout());
        
        // The table starts with no rows or columns. fillDetailsTable supplies the real columns and
        // data once a voucher is shown.
        detailsTable.setModel(new DefaultTableModel(new Object[][]{
        }, new String[]{
        }));
        detailsTable.addMouseListener(this);
        detailsScroll.setViewportView(detailsTable);
        
        detailsPanel.add(detailsScroll, BorderLayout.CENTER);
        
        mainPanel.add(detailsPanel, new AbsoluteConstraints(9, 195, 711, 135));
        
        originPanel.setBorder(BorderFactory.createTitledBorder("Origen y Destino"));
        originPanel.setLayout(new AbsoluteLayout());
        
        originLabel.setText("Bodega ORIGEN");
        originPanel.add(originLabel, new AbsoluteConstraints(18, 27, -1, -1));
        
        destinationLabel.setText("Bodega DESTINO");
        originPanel.add(destinationLabel, new AbsoluteConstraints(270, 27, -1, -1));
        
        
        originField.setEditable(false);
        originPanel.add(originField, new AbsoluteConstraints(117, 27, 126, -1));
        
        
        destinationField.setEditable(false);
        originPanel.add(destinationField, new AbsoluteConstraints(369, 27, 126, -1));
        
        mainPanel.add(originPanel, new AbsoluteConstraints(9, 54, 522, 63));
        
        // CardLayout shows the first card added until showVoucher switches it by name.
        cardPanel.setLayout(new CardLayout());
        
        relatedDocPanel.setBorder(BorderFactory.createTitledBorder("Doc. relacionado"));
        relatedDocPanel.setLayout(new AbsoluteLayout());
        
        relatedDateLabel.setText("Fecha");
        relatedDocPanel.add(relatedDateLabel, new AbsoluteConstraints(207, 18, -1, -1));
        
        relatedTypeLabel.setText("Tipo y Número");
        relatedDocPanel.add(relatedTypeLabel, new AbsoluteConstraints(18, 18, -1, -1));
        
        
        relatedNumberField.setEditable(false);
        relatedNumberField.addActionListener(this);
        relatedDocPanel.add(relatedNumberField, new AbsoluteConstraints(207, 36, 81, -1));
        
        
        relatedTypeField.setEditable(false);
        relatedDocPanel.add(relatedTypeField, new AbsoluteConstraints(18, 36, 171, -1));
        
        relatedPickButton.setText("...");
        relatedPickButton.addMouseListener(this);
        relatedDocPanel.add(relatedPickButton, new AbsoluteConstraints(297, 36, -1, -1));
        
        // The card names here must match the strings showVoucher passes to CardLayout.show, or the
        // switch has no effect.
        cardPanel.add(relatedDocPanel, "cardDocRelExiste");
        
        deletedRelatedPanel.setBorder(BorderFactory.createTitledBorder("Doc. relacionado"));
        deletedRelatedPanel.setLayout(new AbsoluteLayout());
        
        
        deletedRelatedField.setEditable(false);
        deletedRelatedPanel.add(deletedRelatedField, new AbsoluteConstraints(18, 36, 324, -1));
        
        cardPanel.add(deletedRelatedPanel, "cardDocRelEliminado");
        
        mainPanel.add(cardPanel, new AbsoluteConstraints(9, 117, 360, 72));
        
        tabbedPane.addTab("Datos Principales", mainPanel);
        
        // A null layout means extraDataPanel is placed only by the setBounds call below.
        // initVoucher later passes both panels to UtilI.centerPanel.
        extraDataTab.setLayout(null);
        
        extraDataPanel.setBorder(BorderFactory.createTitledBorder(null, "Más Datos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        extraDataPanel.setLayout(new BoxLayout(extraDataPanel, BoxLayout.Y_AXIS));
        
        keeperPanel.setLayout(new AbsoluteLayout());
        
        keeperLabel.setText("Bodeguero");
        keeperPanel.add(keeperLabel, new AbsoluteConstraints(18, 9, -1, -1));
        
        
        keeperField.setEditable(false);
        keeperPanel.add(keeperField, new AbsoluteConstraints(144, 9, 270, -1));
        
        keeperPickButton.setText("...");
        keeperPickButton.addActionListener(this);
        keeperPanel.add(keeperPickButton, new AbsoluteConstraints(414, 9, -1, -1));
        
        keeperClearButton.setText("x");
        keeperClearButton.addActionListener(this);
        keeperPanel.add(keeperClearButton, new AbsoluteConstraints(468, 9, -1, -1));
        
        extraDataPanel.add(keeperPanel);
        
        retirerPanel.setLayout(new AbsoluteLayout());
        
        retirerLabel.setText("Quien Retira");
        retirerPanel.add(retirerLabel, new AbsoluteConstraints(18, 9, -1, -1));
        
        
        retirerField.setEditable(false);
        retirerPanel.add(retirerField, new AbsoluteConstraints(144, 9, 270, -1));
        
        retirerPickButton.setText("...");
        retirerPickButton.addActionListener(this);
        retirerPanel.add(retirerPickButton, new AbsoluteConstraints(414, 9, -1, -1));
        
        retirerClearButton.setText("x");
        retirerClearButton.addActionListener(this);
        retirerPanel.add(retirerClearButton, new AbsoluteConstraints(468, 9, -1, -1));
        
        extraDataPanel.add(retirerPanel);
        
        userPanel.setLayout(new AbsoluteLayout());
        
        userLabel.setText("Usuario(AG)");
        userPanel.add(userLabel, new AbsoluteConstraints(18, 9, -1, -1));
        
        
        userField.setEditable(false);
        userPanel.add(userField, new AbsoluteConstraints(144, 9, 270, -1));
        
        extraDataPanel.add(userPanel);
        
        registeredDatePanel.setLayout(new AbsoluteLayout());
        
        registeredDateLabel.setText("Fecha Registro");
        registeredDatePanel.add(registeredDateLabel, new AbsoluteConstraints(18, 9, -1, -1));
        
        
        registeredDateField.setEditable(false);
        registeredDatePanel.add(registeredDateField, new AbsoluteConstraints(144, 9, 198, -1));
        
        extraDataPanel.add(registeredDatePanel);
        
        lastRevisionPanel.setLayout(new AbsoluteLayout());
        
        lastRevisionLabel.setText("Fecha Últ.Revisión");
        lastRevisionPanel.add(lastRevisionLabel, new AbsoluteConstraints(18, 9, -1, -1));
        
        
        lastRevisionField.setEditable(false);
        lastRevisionPanel.add(lastRevisionField, new AbsoluteConstraints(144, 9, 198, -1));
        
        extraDataPanel.add(lastRevisionPanel);
        
        extraDataTab.add(extraDataPanel);
        extraDataPanel.setBounds(108, 117, 558, 171);
        
        
        tabbedPane.addTab("Más Datos", extraDataTab);
        
        contentPanel.add(tabbedPane, new AbsoluteConstraints(5, 5, 740, 470));
        
        // The first argument 1 is FlowLayout.CENTER. The buttons are centred with 9 pixels between
        // them and 5 pixels above and below.
        buttonPanel.setLayout(new FlowLayout(1, 9, 5));
        
        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);
        
        annulButton.setText("Anular");
        annulButton.addActionListener(this);
        buttonPanel.add(annulButton);
        
        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);
        
        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);
        
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        
        previewButton.setText("Preview");
        previewButton.addActionListener(this);
        buttonPanel.add(previewButton);
        
        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        buttonPanel.add(printButton);
        
        dispatchButton.setText("...");
        // Like the revisions button, this one opens a popup, the main menu, from mousePressed.
        dispatchButton.addMouseListener(this);
        buttonPanel.add(dispatchButton);
        
        contentPanel.add(buttonPanel, new AbsoluteConstraints(9, 477, 729, 36));
        
        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 750, 513));
        
        // pack sizes the dialog from the preferred size of the 750x513 content panel set just
        // above.
        pack();
    }//GEN-END:initComponents
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" actionPerformed ">
    /**
     * Reacciona a las acciones sobre los campos y botones
     */
    @Override
    public void actionPerformed(ActionEvent ae){
        // Each source is compared by identity with a component created in buildComponents. A
        // source with no matching branch is ignored.
        if (ae.getSource() == dateButton){
            changeDate(ae);
        }else if (ae.getSource() == relatedNumberField){
            relatedFieldAction(ae);
        }else if (ae.getSource() == keeperPickButton){
            pickKeeper(ae);
        }else if (ae.getSource() == keeperClearButton){
            clearKeeper(ae);
        }else if (ae.getSource() == retirerPickButton){
            pickRetirer(ae);
        }else if (ae.getSource() == retirerClearButton){
            clearRetirer(ae);
        }else if (ae.getSource() == searchButton){
            searchVoucher(ae);
        }else if (ae.getSource() == annulButton){
            annulVoucher(ae);
        }else if (ae.getSource() == editButton){
            startEdit(ae);
        }else if (ae.getSource() == saveButton){
            saveVoucher(ae);
        }else if (ae.getSource() == cancelButton){
            cancelEdit(ae);
        }else if (ae.getSource() == previewButton){
            previewVoucher(ae);
        }else if (ae.getSource() == printButton){
            printVoucher(ae);
        }//menu principal
        else if (ae.getSource() == fixNumberItem){
            changeNumber(ae);
        }else if (ae.getSource() == emailItem){
            exportPdf(ae);
        }else if (ae.getSource() == dispatchGuideItem){
            dispatchGuide(ae);
        }else if (ae.getSource() == valuedItem){
            valuedReport(ae);
        }//menu documento relacionado
        else if (ae.getSource() == viewRelatedItem){
            viewRelatedDocument(ae);
        }else if (ae.getSource() == addRevisionItem){
            addRevision(ae);
        }else if (ae.getSource() == viewRevisionsItem){
            viewRevisions(ae);
        }
    }
    
    /** se encarga de responder a los cliks del mouse */
    @Override
    public void mouseClicked(MouseEvent me){
        // Clicks count only on the details table. onDetailDoubleClick then filters for double
        // clicks itself.
        if (me.getSource() == detailsTable){
            onDetailDoubleClick(me);
        }
    }
    
    /** implementada por MouseListener, pero no se usa */
    @Override
    public void mouseEntered(MouseEvent me){}
    
    /** implementada por MouseListener, pero no se usa */
    @Override
    public void mouseExited(MouseEvent me){}
    
    /** se encarga de responder a los clicks del mouse */
    @Override
    public void mousePressed(MouseEvent me){
        // The popups open on press rather than on click, at the pointer position relative to the
        // pressed button.
        if (me.getSource() == revisionsButton){
            showRevisionsMenu(me);
        }else if (me.getSource() == relatedPickButton){
            showRelatedMenu(me);
        }else if (me.getSource() == dispatchButton){
            showMainMenu(me);
        }
    }
    
    /** implementada pro MouseListener, pero no se usa */
    @Override
    public void mouseReleased(MouseEvent me){}
    //</editor-fold>


    /** Genera nueva Guía de Despacho */
    private void dispatchGuide(ActionEvent ae){
        // Opens the guide dialog as non-modal and hands it the voucher object currently held by
        // this dialog.
        new GuideDialog2(this, false, voucher);
    }

    /** Se encarga de elegir al funcionario como la persona que retira */
    private void pickRetirer(ActionEvent ae){
        // EmployeeSelectDialog is modal, so its constructor returns only after the user picks or
        // cancels. A null selection means the user cancelled.
        EmployeeSelectDialog ed = new EmployeeSelectDialog(this, true);
        // cancelo la selección
        if (ed.getSelectedEmployee() == null)
            return;

        Employee e = ed.getSelectedEmployee();
        voucher.retirerId = e.id;
        retirerField.setText(e.name);
        // The retiring unit is the unit name of the employee's first assignment, or "" if the
        // employee has none. The change lives only in memory until saveVoucher.
        voucher.retirerUnit = e.assignments.size() == 0 ? "" : ((EmployeeAssignment)e.assignments.get(0)).unit.name;
    }

    /** Se encarga de elegir al funcionario como el bodeguero */
    private void pickKeeper(ActionEvent ae){
        EmployeeSelectDialog ed = new EmployeeSelectDialog(this, true);
        // cancelo la selección
        if (ed.getSelectedEmployee() == null)
            return;

        Employee e = ed.getSelectedEmployee();
        // Only the id and name are set for the keeper. No unit is stored, unlike pickRetirer.
        voucher.keeperId = e.id;
        keeperField.setText(e.name);

    }

    /** Genera el reporte en formato PDF y guarda en una carpeta */
    private void exportPdf(ActionEvent ae){
        // Renders the in-memory voucher, including unsaved edits, to a PDF in the working
        // directory.
        StockTransferVoucher printer = new StockTransferVoucher(this, null);
        // carga los datos
        printer.loadVoucher(voucher);
        try{// luego exporta el documento
            // The file is named after the voucher number, for example vale_traspaso_57.pdf for
            // voucher 57. A failed export shows the error and stops before any clipboard or mail
            // step.
            printer.exportPdf( Util.getWorkDir() + File.separator + "vale_traspaso_"+ voucher.number + ".pdf" );
        }catch(Exception e){
            UtilI.showError(this, e);
            return;
        }
        // obtiene el nombre del archivo
        File f = new File( Util.getWorkDir() + File.separator + "vale_traspaso_" + voucher.number + ".pdf" );
        String temp = f.getAbsolutePath();
        // quita los separadores repetidos
        temp = temp.replace(File.separatorChar, '>');
        temp = temp.replace(">>", ">");
        temp = temp.replace('>', File.separatorChar);
        // pega al portapapeles
        boolean ok=true;
        try{
            // The path is quoted so it can be pasted even if it contains spaces. Any clipboard
            // failure falls back to showing the path in the message.
            UtilI.copyToClipboard("\"" + temp + "\"");  // coloca la ruta entre comillas
        }catch(Exception e){
            ok=false;
        }
        // muestra la ubicación del archivo
        if (ok)
            UtilI.showMessage(this, "UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        else
            UtilI.showMessage(this, "UBICACIÓN DE ARCHIVO :\n" + temp);
        // Opens a mail draft with an empty recipient and body, and the voucher number in the
        // subject.
        UtilI.composeEmail("", "Vale de Traspaso, No."+voucher.number, "");
        
        refreshButtons();
    }

    /** Permite cambiar el número del vale de traspaso */
    private void changeNumber(ActionEvent ae){
        // A null reply means the input dialog was cancelled. The text is checked by
        // Validador.esInt before Integer.parseInt is called.
        String num =
                JOptionPane.showInputDialog(this,
                "Nuevo número para el vale de traspaso:");
        if (num==null) return;
        if(!Validador.esInt(num,0)){
            UtilI.showMessage(this,
                    "Ingrese un _número_ para el vale de traspaso");
            return;
        }
        int n = Integer.parseInt(num);
        if (! UtilI.confirm(this, "Está seguro de modificar el número del vale de traspaso a "+n+"?")){
            return;
        }
        // fuerza el cambio del número
        try{
            // The number is changed on the server first. Both the form field and voucher.number
            // are updated only if that call succeeds, so they never show a number the server
            // rejected.
            AppContext.CatalogService.changeVoucherNumber(AppContext.Session, voucher.number, (long) n);
        }catch(Exception e){
            UtilI.showError(this, e);
            return;
        }
        // actualiza en la ventana
        numberField.setText(""+n);
        voucher.number = n;
    }

    /** Muestra el menú principal del vale */
    private void showMainMenu(MouseEvent me){
        // Shows the main menu (renumber, e-mail, dispatch guide, valued report) at the point where
        // the "..." button was pressed.
        menuPopup.show(me.getComponent(), me.getX(), me.getY());
    }

    /** Muestra un preview del documento */
    private void previewVoucher(ActionEvent ae){
        // Preview and print both build a StockTransferVoucher from the in-memory voucher, with
        // null as the second constructor argument.
        StockTransferVoucher stv = new StockTransferVoucher(this, null);
        stv.loadVoucher(voucher);
        stv.showPreview(true);
    }

    
    /** Se encarga de anular un vale de traspaso */
    private void annulVoucher(ActionEvent ae){
        // Annulling happens only after confirmation. The server is told by voucher number, and
        // nothing local changes until the reload below.
        if (! UtilI.confirm(this, "Está seguro de \"ANULAR\" este Vale de Traspaso?\nSe creará una nueva REVISIÓN pero SIN detalles.")){
            return;
        }

        try{
            AppContext.CatalogService.annulTransferVoucher(AppContext.Session, voucher.number);
        }catch(Exception e){
            UtilI.showError(this, e);
            return;
        }
        
        // recarga el vale para actualizar
        if (!loadVoucher(voucher.number)){
            // The annulment already succeeded on the server, so only the reload failed.
            // loadVoucher left the previous voucher object in place, and NEW mode limits the user
            // to Search.
            UtilI.showError(this, "El vale se anuló, pero no se pudo volver a recuperar.");
            // reinicia estado
            mode = NEW_MODE;
            refreshButtons();
            return;
        }
                
        // vuelve a modo de visión
        mode = VIEW_MODE;
        // After a successful reload the fresh voucher state reaches refreshButtons, so its
        // annulled-state block can disable further actions.
        refreshButtons();
    }

    
    
    /** Responde al doble click sobre un detalle del vale */
    private void onDetailDoubleClick(MouseEvent me){
        // Single clicks are ignored. Only a click count of exactly 2 opens the product.
        if (me.getClickCount() != 2){
            return;
        }
        // busca el item seleccionado
        int row = detailsTable.getSelectedRow();
        if (row == -1)
            return;
        // The selected row index is used directly as an index into voucher.details. This relies on
        // the rows staying in the order fillDetailsTable wrote them.
        VoucherDetail vd = (VoucherDetail) voucher.details.get(row);
        // abre el diálogo del producto del detalle seleccionado
        new ProductDetailDialog(this, true, vd.productId);
        // ProductDetailDialog is modal, so this runs after it closes. fillDetailsTable asks the
        // service for code and name again, so edits made in that dialog show up.
        reloadDetails();
        refreshButtons();
    }

    /** Procedimiento que llena la tabla de detalles según los datos del vale */
    private void fillDetailsTable(){

        // Builds the rows from the voucher's details in their stored order. Each row gets a label
        // like "1.-", quantity, code, name, unit price and total, through an Informe that formats
        // the numbers.
        Vector details = voucher.getDetails();
        String[] colNames = {"No.", "Cantidad", "Código", "Ítem", "Precio Unit.", "Total"};
        Object[][] data = new Object[details.size()][6];
        // llena la tabla con datos
        for (int i = 0; i < details.size(); i++){
            VoucherDetail vd = (VoucherDetail) details.get(i);
            // recupera el código del servicio o producto
            try{
                // There are two service calls per detail, so 10 details mean 20 calls. The fetched
                // code and name are also written back into the VoucherDetail object.
                vd.code = AppContext.CatalogService.getProductCode(AppContext.Session, vd.productId);
                vd.name = AppContext.CatalogService.getProductName(AppContext.Session, vd.productId);
            }catch(Exception e){
                UtilI.showError(this, e);
                // A failure on any detail shows the error and leaves the table as it was, without
                // filling any partial data.
                return;
            }
            // muestra el número de item, la cantidad, código y descripción
            data[i][0] = "" + (i+1) + ".-";
            // The columns are written out of order, but their indexes match colNames: 1 quantity,
            // 4 unit price, 5 total, 2 code, 3 name.
            data[i][1] = vd.quantity;
            data[i][4] = vd.unitPrice;
            data[i][5] = vd.total;
            data[i][2] = vd.code;
            data[i][3] = vd.name;
        }
        // Columns 1 and 4 get quantity and price column types, and formatearCifras formats columns
        // 1, 4 and 5 as numbers.
        Informe rp = new Informe(colNames);
        rp.setTipoCol(1, Informe.COL_CANT);
        rp.setTipoCol(4, Informe.COL_PREC);
        rp.setDatos(data);
        // columnas numéricas: cantidad, precio y total
        rp.formatearCifras(new int[]{1, 4, 5});
        // Total and price are then left out of the table; quantity gets its own format above.
        rp.eliminarColumna(5, true);
        // Column 5 is removed before column 4. Removing 4 first would shift the total into index
        // 4, and the second call would then remove the wrong column.
        rp.eliminarColumna(4, true);
        // One width percentage for each of the four remaining columns (number, quantity, code,
        // item), adding up to 100.
        int[] percentages = {6, 11, 14, 69};
        UtilI.fillTable(detailsTable, percentages, rp);

    }
    
    /** Carga un vale de traspaso existente */
    private boolean loadVoucher(long id){
        // lo lee de la base de datos
        TransferVoucher newVoucher;
        try{
            // The field voucher is replaced only after the fetch, the existence check and the
            // permission check have all passed. A failed load keeps the previous voucher, which
            // annulVoucher and cancelEdit rely on.
            newVoucher = AppContext.CatalogService.getTransferVoucher(AppContext.Session, id);
        }catch(Exception e){
            UtilI.showError(this, e);
            return false;
        }
        // si no existe el documento
        if (newVoucher == null){
            // The service returning null means no voucher exists with that number. The error
            // message names the number requested.
            UtilI.showError(this, "No existe vale de traspaso número " + id);
            return false;
        }
        // si no tiene permiso de lectura
        if (!Permiso.ok(580)){ // no tiene permiso de ver
            // Without permission 580, reading is still allowed with 581 for a voucher dated today,
            // or with 583 regardless of date.
            boolean can=false;
            // tiene permiso de ver los vigentes
            if (Permiso.ok(581) && UtilFechas.esHoy(newVoucher.date)){ // vigente
                can=true;
            }
            // tiene permiso de ver los relacionados
            if (Permiso.ok(583)){
                can=true;
            }
            if (!can){
                UtilI.showError(this, "No tiene permiso para consultar este vale de traspaso");
                return false;
            }
        }
        // carga el documento relacionado si lo hay
        relatedDocument = null;
        // relatedDocument is cleared first, so a voucher without a related document (relatedDocId
        // 0 or less) never keeps the one from an earlier voucher. The lookup passes the voucher
        // number, not relatedDocId.
        if (newVoucher.relatedDocId > 0){
            try{
                relatedDocument = AppContext.CatalogService.getRelatedDocument(AppContext.Session, newVoucher.number);
            }catch(Exception ex){
                UtilI.showError(this, ex);
                return false;
            }
        }
        // acepta el nuevo vale
        voucher = newVoucher;
        // muestra el vale en el formulario
        showVoucher();
        return true;
    }

    /** Actualiza el estado de la ventana completamente */
    private void refreshView(){

        // Every component is enabled here. Each caller of loadVoucher shown then calls
        // refreshButtons to apply the mode rules again.
        UtilI.enableComponents(this, true);
        fillDetailsTable();

    }

    /** muestra el vale si tiene algo cargado */
    private void showVoucher(){

        // Runs before the number check, so the details table is filled even for a voucher numbered
        // 0 or an annulled one.
        refreshView();// lo prepara para mostrar y llena la tabla de detalles
        
        // A voucher numbered 0 leaves the header fields, names and cards untouched.
        if(voucher.number==0)// no tengo que mostrar el voucher
            return;
    
        // número del vale
        numberField.setText(""+voucher.number);
        // fecha
        dateField.setText("" + voucher.date);
        // titulo del vale de traspaso
        titleField.setText(voucher.title);
        // actualiza el número de revisión
        revisionNumberField.setText("N/A");
        // Revision 0 is shown as "N/A". Any positive revision is shown as its number.
        if (voucher.revision>0){
            revisionNumberField.setText(""+voucher.revision);
        }

        if (voucher.userName != null){
            userField.setText(voucher.userName);
        }

        // Both dates are shown through string concatenation, so a null date appears as the text
        // "null".
        registeredDateField.setText("" + voucher.registeredDate);
        lastRevisionField.setText("" + voucher.lastRevisionDate);

        // si el vale está nulo
        if (voucher.state == 1){
            // no tiene sentido mostrar muchas cosas
            titleField.setText("*** N U L O ***");
            // An annulled voucher shows its marker in the title and returns here. Observations,
            // warehouse and employee names, the related-document card and the second table fill
            // are skipped.
            return;
        }else {
            // si fue borrado
            if (voucher.deletedRelatedDoc.length() != 0){
                ((CardLayout)cardPanel.getLayout()).show(cardPanel, "cardDocRelEliminado");
                // A non-empty deletedRelatedDoc switches to the deleted card and shows that text
                // instead of looking at relatedDocument.
                deletedRelatedField.setText(voucher.deletedRelatedDoc);
            }else {
                ((CardLayout)cardPanel.getLayout()).show(cardPanel, "cardDocRelExiste");
                if (relatedDocument != null){
                    // For a related document numbered 120, the type field reads its type name
                    // followed by " N°120". relatedNumberField receives the document's date, not
                    // its number.
                    relatedTypeField.setText(DocumentTypes.getName(relatedDocument.type) + " N°" + relatedDocument.number);
                    relatedNumberField.setText(""+ relatedDocument.date);
                }else {
                    relatedTypeField.setText("");
                    relatedNumberField.setText("");
                }
            }
        }

        // muestra las observaciones
        observationsArea.setText(Util.toDisplayText(voucher.observations));
        // muestra el nombre de las bodegas
        String origin;
        String destination;
        String keeper;
        String retirer;
        // The four names are fetched in one try block. Any failure shows the error and leaves all
        // four fields unchanged, and the final table fill is skipped too.
        try{
            origin = AppContext.DataAccess.getWarehouseName(AppContext.Session, voucher.originWarehouse);
            destination = AppContext.DataAccess.getWarehouseName(AppContext.Session, voucher.destinationWarehouse);
            keeper = AppContext.DataAccess.getEmployeeName(AppContext.Session, voucher.keeperId);
            retirer = AppContext.DataAccess.getEmployeeName(AppContext.Session, voucher.retirerId);
        }catch(Exception e){
            UtilI.showError(this, e);
            return;
        }

        originField.setText(origin);
        destinationField.setText(destination);
        keeperField.setText(keeper);
        retirerField.setText(retirer);

        // The second fill of the table, after the one from refreshView, so the detail service
        // calls run twice for a voucher that is not annulled.
        fillDetailsTable();

    }

    /** Recarga solamente los detalles del vale */
    private void reloadDetails(){
        // Refreshes only the details table, without enabling components the way refreshView does.
        fillDetailsTable();
    }

    /** Se encarga de cambiar la fecha del vale */
    private void changeDate(ActionEvent ae){
        // VObtFecha is modal and opens on the current date. get() returning null means the user
        // cancelled, and the date is kept.
        VObtFecha dpd = new VObtFecha(this, true, voucher.date);
        if (dpd.get() == null)
            return;
        
        // cambié la fecha
        voucher.date = dpd.get();
        // Only the in-memory voucher and the field change here. The new date reaches the server
        // when saveVoucher runs.
        dateField.setText("" + voucher.date);
    }

    /** Se encarga de guardar los cambios del vale */
    private void saveVoucher(ActionEvent ae){
        // Pending edits in the form are committed before anything is read from it.
        UtilI.commitEdits(this);
        
        // captura las observaciones
        voucher.observations = Util.formatear(observationsArea.getText());
                
        // intenta grabar las modificaciones
        try{
            // Only the observations are copied from the form here. The date, keeper and retirer
            // were already written into voucher by their own handlers. On failure the dialog stays
            // in EDIT mode with the edits intact.
            AppContext.CatalogService.saveTransferVoucher(AppContext.Session, voucher);
        }catch(Exception e){
            UtilI.showError(this, e);
            return;
        }
        // vuelve a modo de visión
        mode = VIEW_MODE;
        // No reload follows the save, so the form keeps showing the values that were sent.
        refreshButtons();
    }

    /** Se encarga de cancelar el modo de edicion */
    private void cancelEdit(ActionEvent ae){
        // vuelve a leer el documento
        if (!loadVoucher(voucher.number)) return;
        // vuelve a modo de visión
        mode = VIEW_MODE;
        // Reached only if the reload succeeded. Because the handlers edit voucher in place,
        // reloading from the server is what discards the unsaved changes. If it fails, the dialog
        // stays in EDIT mode.
        refreshButtons();
    }

    /** Se encarga de desactivar el modo de visión del documento e ingresar al modo de edición */
    private void startEdit(ActionEvent ae){
        // coloca en modo de edición el documento
        mode = EDIT_MODE;
        // Edit mode keeps no copy of the voucher. Every change goes into the live object until
        // saveVoucher or cancelEdit.
        refreshButtons();
    }

    /** Imprime un vale */
    private void printVoucher(ActionEvent ae){
        // genera el documento
        StockTransferVoucher stv = new StockTransferVoucher(this, null);
        // Uses the same in-memory voucher as the preview and opens the print dialog for it.
        stv.loadVoucher(voucher);
        // lo imprime
        stv.showPrintDialog();
    }

    /** Recupera un vale completo */
    private void searchVoucher(ActionEvent ae){
        // The evaluation version refuses the search before prompting. This is also the path taken
        // when the first constructor runs there.
        if (UtilI.versionEvaluacion){
            UtilI.showMessage(this, "En versión de evaluación no puede revisar vale de traspaso");
            return;
        }
        // el número del vale
        String num =
                JOptionPane.showInputDialog(this,
                "Ingrese el número del vale de traspaso:");
        // Cancelling the input dialog keeps the current voucher and mode.
        if (num==null) return; // canceló la búsqueda
        // valida el número del vale
        if(!Validador.esInt(num,1)){
            // Input is checked by Validador.esInt before Integer.parseInt is called on it.
            UtilI.showError(this, "Ingrese un número correcto.");
            return;
        }
        // intenta cargar el vale
        if (!loadVoucher(Integer.parseInt(num))) return;
        // pone en modo de visión el documento
        mode = VIEW_MODE;
        // Reached only after a successful load. A failed search leaves both the previous voucher
        // and the previous mode unchanged.
        refreshButtons();
    }

    /** Menú que muestra las opciones para revisiones */
    private void showRevisionsMenu(MouseEvent me){
        // Offers adding a revision or viewing existing ones, each enabled by refreshButtons.
        revisionsPopup.show(me.getComponent(), me.getX(), me.getY());
    }

    /** RESPONDE AL PULSADO DE ENTER */
    private void relatedFieldAction(ActionEvent ae){

    }

    /** Muestra las opciones para el documento relacionado */
    private void showRelatedMenu(MouseEvent me){
        // Shows the related-document menu at the point where its "..." button was pressed.
        relatedPopup.show(me.getComponent(), me.getX(), me.getY());
    }

    /** Muestra el documento relacionado */
    private void viewRelatedDocument(ActionEvent ae){
        // Opens a record dialog for the related document's number and type. The menu entry is
        // enabled only when relatedDocument is not null.
        InvoiceHelper.openRecordDialog(this, false, relatedDocument.number, relatedDocument.type);
    }

    /** Agregar nueva revisión a un vale */
    private void addRevision(ActionEvent ae){
        // lanza el diálogo para edición de detalles
        new VoucherCorrectionDialog(this, true, voucher, true);
        // recarga el vale para obtener la revisión
        loadVoucher(voucher.number);
        // VoucherCorrectionDialog is modal, with true for adding a revision. The voucher is
        // reloaded afterwards so the new revision number and state show, and the result of the
        // reload is not checked.
        refreshButtons();
    }

    /** Permite revisar todas las revisiones que tiene un vale */
    private void viewRevisions(ActionEvent ae){
        // The same correction dialog, with false for viewing revisions. It is followed by the same
        // reload so any change it made is shown.
        new VoucherCorrectionDialog(this, true, voucher, false);
        // recarga el vale para obtener la revisión
        loadVoucher(voucher.number);
        refreshButtons();
    }

    /** Se encarga de borrar el bodeguero */
    private void clearKeeper(ActionEvent ae){
        // Id 0 means no keeper. refreshButtons then disables the clear button, which is enabled
        // only for an id other than 0.
        voucher.keeperId = 0;
        keeperField.setText("");
        refreshButtons();
    }

    /** Se encarga de borrar al que retira */
    private void clearRetirer(ActionEvent ae){
        // The retiring unit is cleared along with the id, reversing both values that pickRetirer
        // sets.
        voucher.retirerId = 0;
        voucher.retirerUnit = "";
        retirerField.setText("");
        refreshButtons();
    }

    /** Muestra un reporte del valor total de los detalles del vale */
    private void valuedReport(ActionEvent ae){
        // Builds a report of each detail's quantity, code, description, current unit cost and
        // total, with a grand total row, and shows it in a modal table.
        Informe rd = new Informe("Vale Traspaso N°" + voucher.number + " valorizado a costo actual.");

        // Product ids are gathered in detail order, so the costs the service returns can be
        // matched to details by position.
        Vector detailIds = new Vector();
        for (int i=0; i<voucher.details.size(); i++){
            detailIds.add(Integer.valueOf( ((VoucherDetail)voucher.details.get(i)).productId ));
        }
        // busca los costos
        Vector costs;
        try{
            // On failure the error is shown and no report is built.
            costs = AppContext.CatalogService.getCurrentCosts(AppContext.Session, detailIds);
        }catch(Exception e){
            UtilI.showError(this, e);
                return;
        }
        System.out.println("" + costs.size() );

        // crea la factura auxiliar
        Invoice invoice = new Invoice();
        // An auxiliary Invoice with zero discount, used only to add up the lines and give the
        // report's grand total.
        invoice.documentType = DocumentTypes.COST_REPORT;
        invoice.totals.discount = BigDecimal.ZERO;
        DocumentLine dl;
        // muestra los costos
        for (int i=0; i<costs.size(); i++){
            // The loop runs over costs.size() and pairs cost i with detail i. The service must
            // return one cost per detail, in the same order.
            dl = ((VoucherDetail)voucher.details.get(i)).toDocumentLine();
            dl.unitCost = (BigDecimal)costs.get(i);
            invoice.addLine(dl);
            // recupera el código y nombre del producto
            try{
                dl.code = AppContext.CatalogService.getProductCode(AppContext.Session, dl.productId);
                dl.description = AppContext.CatalogService.getProductName(AppContext.Session, dl.productId);
            }catch(Exception e){
                UtilI.showError(this, e);
                return;
            }
            rd.agregarComoFila(new Object[]{dl.quantity, dl.code, dl.description, dl.unitCost, dl.total});
        }
        // The total row uses Util.getCifraConPuntos for the figure, while the dialog footer
        // further down shows the same total by plain concatenation.
        rd.agregarTotal("Total $", Util.getCifraConPuntos(invoice.getTotal()) );
        // le coloca los títulos de columna a los detalles
        String titles[] = {"Cantidad", "Código", "Descripción", "Costo Unit.", "Total"};
        // Five titles for the five values added to each row above. Columns 0, 3 and 4 are then
        // formatted as numbers.
        rd.setTitulosColumnas(titles);
        // le da el formato numérico a algunas columnas
        rd.formatearCifras(new int[]{0, 3, 4});

        // muestra el reporte en pantalla
        new VInfoTabla(this, true,
                        rd.getTitulo(), rd.getTitulo(), "Total $ " + invoice.getTotal(),
                        true,
                        rd, new int[]{11, 13, 56, 10, 10});
    }
    
    // Declaración de Variables
    private int mode;
    /**
     * The voucher that every handler reads and changes. Edits are applied to it directly and reach
     * the server only through saveVoucher.
     */
    private TransferVoucher voucher;
    /**
     * Not null only when the loaded voucher had relatedDocId greater than 0 and the service lookup
     * succeeded.
     */
    private RelatedDocument relatedDocument;
    private JPopupMenu relatedPopup;
    private JPanel deletedRelatedPanel;
    private JPopupMenu revisionsPopup;
    private JPanel extraDataTab;
    private JPanel buttonPanel;
    private JTextField registeredDateField;
    private JButton dispatchButton;
    private JPopupMenu menuPopup;
    private javax.swing.JPanel mainPanel;
    private JButton keeperClearButton;
    private javax.swing.JButton previewButton;
    private javax.swing.JButton revisionsButton;
    private JPanel retirerPanel;
    private JLabel destinationLabel;
    private JButton keeperPickButton;
    private JPanel registeredDatePanel;
    private javax.swing.JTextArea observationsArea;
    private javax.swing.JButton searchButton;
    private JMenuItem valuedItem;
    private javax.swing.JButton saveButton;
    private JPanel extraDataPanel;
    private JPanel observationsPanel;
    private javax.swing.JLabel revisionLabel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JScrollPane detailsScroll;
    private javax.swing.JButton dateButton;
    private JMenuItem fixNumberItem;
    private JTextField keeperField;
    private JLabel retirerLabel;
    private JTextField retirerField;
    private JPanel cardPanel;
    private JMenuItem dispatchGuideItem;
    private JTextField relatedNumberField;
    private javax.swing.JLabel dateLabel;
    private JLabel originLabel;
    private JTextField deletedRelatedField;
    private javax.swing.JScrollPane observationsScroll;
    private javax.swing.JTextField titleField;
    private javax.swing.JButton printButton;
    private JLabel relatedDateLabel;
    private JTextField userField;
    private JLabel userLabel;
    private JTextField relatedTypeField;
    private javax.swing.JPanel detailsPanel;
    private JButton relatedPickButton;
    private JLabel relatedTypeLabel;
    private JMenuItem emailItem;
    private javax.swing.JButton editButton;
    private JPanel relatedDocPanel;
    private JButton retirerPickButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel numberLabel;
    private JButton retirerClearButton;
    private JPanel contentPanel;
    private JLabel keeperLabel;
    private JLabel lastRevisionLabel;
    private javax.swing.JTextField dateField;
    private JTabbedPane tabbedPane;
    private javax.swing.JTextField revisionNumberField;
    private javax.swing.JTable detailsTable;
    private JTextField destinationField;
    private JPanel originPanel;
    private JPanel keeperPanel;
    private JPanel lastRevisionPanel;
    private JTextField originField;
    private JTextField lastRevisionField;
    private JLabel registeredDateLabel;
    private javax.swing.JButton annulButton;
    private JMenuItem viewRevisionsItem;
    private javax.swing.JTextField numberField;
    private javax.swing.JPanel userPanel;
    private JMenuItem addRevisionItem;
    private JMenuItem viewRelatedItem;
    private JMenuItem changeRelatedItem;
}

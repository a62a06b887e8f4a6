/*
 * Shows one deleted payment, fetched by id through getDeletedPayment, in a dialog with two tabs:
 * payment data and the audit fields of its registration and deletion. A user with permission 725
 * can also purge it. The constructor builds the components, loads the payment into pago and fills
 * the fields, then updateView chooses the supplier-documents card or the expense card from
 * supplierId. It also sets the payment-type label from paymentType and bankDetail, and loadDetalle
 * builds a one-row detail table. The dialog is its own listener for its buttons, the documents
 * table and window closing, and it dispatches by event source. The handlers read the shared fields
 * pago, mode and tableModel.
 */
package facturacion.cliente;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment2;
import facturacion.ent.PaymentLine;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * buildUI registers this instance as the listener on the three buttons, docsTable and the window
 * itself, so every handler below compares the event source by reference to tell them apart.
 */
public class PagoProveedorDialog extends javax.swing.JDialog implements ActionListener, MouseListener, WindowListener {

    /**
     * Building, loading and showing all happen inside the constructor, so callers only construct
     * it. Passing -1 as paymentId skips loading, which leaves pago null and the fields empty.
     */
    public PagoProveedorDialog(javax.swing.JDialog parent, boolean modal, int paymentId) {
        super(parent, modal);
        initialize(paymentId);
    }

    /**
     * buildUI has to run first because loadPago writes into the components it creates. When
     * loading fails the dialog is disposed before it is ever shown, and mode, updateButtons and
     * showWindow are skipped.
     */
    private void initialize(int paymentId) {
        buildUI();
        // The button is hidden here, so although updateButtons enables it in mode 2, the expense
        // card shows only its label.
        verGastoButton.setVisible(false);
        if (paymentId!=-1) {
            if (!loadPago(paymentId)) {
                dispose();
                return;
            } 
        } 
        // mode moves from 1 to 2 before updateButtons, which enables the view and delete buttons
        // only in mode 2.
        mode = 2;
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Returns false after showing an error or a message on any failure, and initialize then
     * disposes the dialog. pago is assigned only after both remote calls succeed, so a failed
     * supplier-name lookup leaves pago null. A supplierId of 0 marks an expense payment, whose
     * supplier field shows "Gasto".
     */
    private boolean loadPago(int paymentId) {
        Payment2 myPayment;
        try {
            myPayment = AppContext.CatalogService.getDeletedPayment(AppContext.Session, paymentId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        if (myPayment==null) {
            UtilI.showMessage(this,"El registro indicado (ya) NO EXISTE");
            return false;
        }
        String name = "Gasto";
        if (myPayment.supplierId!=0) {
            try {
                name = AppContext.CatalogService.getSupplierName(AppContext.Session, myPayment.supplierId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return false;
            }
        }
        pago = myPayment;
        proveedorField.setText(name);
        // Concatenating with "" turns the date and time values into text through String.valueOf,
        // so a null value would read "null".
        fechaRegistroField.setText(""+myPayment.createdDate);
        horaRegistroField.setText(""+myPayment.createdTime);
        usuarioRegistroField.setText(myPayment.createdBy);
        fechaEliminacionField.setText(""+myPayment.deletedDate);
        horaEliminacionField.setText(""+myPayment.deletedTime);
        usuarioEliminacionField.setText(myPayment.deletedBy);
        // updateView reads pago, so it must come after the assignment above.
        updateView();
        return true;
    }

    /**
     * Rebuilds tableModel from scratch on every call. openDocDetail later reads rows from it by
     * the index selected in docsTable, so the two must stay in step.
     */
    private void loadDocs(Payment2 myPayment) {
        String[] columnTitles = new String[]{
            "Doc.",
            "Número",
            "Fecha emisión",
            "Monto",
            "Pago"
        };
        // These widths go to UtilI.fillTable with one entry per title. Like every width array in
        // this class, they add up to 100.
        int[] report = new int[]{
            20, 20, 20, 20, 20
        }; 
        tableModel = new Informe(columnTitles);
        // Indices 1, 3 and 4 match the titles Número, Monto and Pago.
        tableModel.formatearCifras(new int[] {1,3,4});
        // A null payment produces a table with the titles and no rows.
        if (myPayment==null) {
            UtilI.fillTable(docsTable,report,tableModel);
            return;
        }
        // lines is a raw list, so each element is cast, and an element of any other type would
        // throw ClassCastException.
        for (int c = 0;c<myPayment.lines.size();c++) {
            PaymentLine l = (PaymentLine)myPayment.lines.get(c);
            // Each row carries six values against five titles: the raw docType first, then its
            // display name from DocumentTypes.
            tableModel.agregarComoFila(new Object[] {
                l.docType,
                DocumentTypes.getName(l.docType),
                l.number,
                l.issueDate,
                l.amount,
                l.paidAmount
            });
        }
        // pasarAExtra gets index 0, the raw docType, under the key "tipoDoc". openDocDetail reads
        // it back with getExtraInt and reads the document number with getLong(row, 1).
        tableModel.pasarAExtra(0,"tipoDoc");
        UtilI.fillTable(docsTable,report,tableModel);
    }

    /**
     * Example: supplierId 15, paymentType "CH" and a bankDetail show cardDocs with the payment
     * lines, the label CHEQUE and a cheque detail row. By contrast, supplierId 0, type "EF" and a
     * null bankDetail show cardGasto, hide the detail and label the payment EFECTIVO.
     */
    private void updateView() {
        // number is cast to long to fit getCifraConPuntos.
        idPagoField.setText(Util.getCifraConPuntos((long) pago.number));
        fechaEmisionField.setText(""+pago.issueDate);
        montoField.setText(Util.getCifraConPuntos(pago.amount));
        comentarioField.setText(pago.comment);
        if (pago.supplierId!=0) {
            CardLayout c = (CardLayout)cardPanel.getLayout();
            c.show(cardPanel,"cardDocs");
            // Only supplier payments fill the documents table. For expenses docsTable keeps its
            // previous contents, which are empty on first load.
            loadDocs(pago);
        } else {
            CardLayout c = (CardLayout)cardPanel.getLayout();
            c.show(cardPanel,"cardGasto");
        }

        // With a bankDetail, only the codes CH, VV, TR and TD set the label. Any other code keeps
        // the earlier text but still calls loadDetalle, which then changes the table only when the
        // code is DE.
        if (pago.bankDetail!=null) {
            detalleScroll.setVisible(true);
            if (pago.paymentType.equals("CH"))             
                tipoPagoLabel.setText("TIPO DE PAGO: CHEQUE");
            else if (pago.paymentType.equals("VV"))
                    tipoPagoLabel.setText("TIPO DE PAGO: VALE VISTA");
            else if (pago.paymentType.equals("TR"))
                    tipoPagoLabel.setText("TIPO DE PAGO: TRANSFERENCIA");
            else if (pago.paymentType.equals("TD"))
                    tipoPagoLabel.setText("TIPO DE PAGO: TARJETA DÉBITO");
            loadDetalle();
        } else {
            // Without a bankDetail, only DE shows the detail table, which is built from the
            // payment's credit-note fields.
            if (pago.paymentType.equals("DE")) {
                detalleScroll.setVisible(true);
                tipoPagoLabel.setText("TIPO DE PAGO: DESCUENTO");
                loadDetalle();
            }
            else {
                detalleScroll.setVisible(false);
                // EF, DEF, TC and OT each set a label. Any other code keeps the previous text,
                // which starts as "TIPO DE PAGO :".
                if (pago.paymentType.equals("EF")) 
                    tipoPagoLabel.setText("TIPO DE PAGO: EFECTIVO");
                if (pago.paymentType.equals("DEF")) 
                    tipoPagoLabel.setText("TIPO DE PAGO: DEPÓSITO EFECTIVO"); 
                if (pago.paymentType.equals("TC"))
                    tipoPagoLabel.setText("TIPO DE PAGO: TARJETA CRÉDITO");
                else if (pago.paymentType.equals("OT"))
                    tipoPagoLabel.setText("TIPO DE PAGO: OTRO");
            } 
        }
    }

    /**
     * Chooses a branch from paymentType alone and fills detalleTable with one row. The four bank
     * branches read pago.bankDetail, which updateView guarantees is non-null before calling them,
     * while DE never touches it. For any other code the table is left as it was.
     */
    private void loadDetalle() {
        String[] colT;
        int[] rep;
        // The single row is built in v and added before the titles are set on t.
        Informe t = new Informe();
        Vector v = new Vector();
        if (pago.paymentType.equals("CH")) {
            BankAccount account;
            String bankName;
            try {
                // Two remote lookups in sequence: the account by accountId, then the bank name by
                // that account's bankId. If either one fails, the error is shown and detalleTable
                // keeps its previous contents.
                account = AppContext.DataAccess.getBankAccount(AppContext.Session, pago.bankDetail.accountId);
                bankName = AppContext.DataAccess.getBankName(AppContext.Session, account.bankId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;                
            }
            v.add(pago.bankDetail.number);
            v.add(account.accountNumber);
            v.add(bankName);
            // Only the cheque row carries a date, which is why this branch has four columns
            // instead of three.
            v.add(pago.bankDetail.date);
            t.agregarFila(v);
            colT = new String[] {
                "N°Cheque",
                "N°Cuenta",
                "Banco",
                "Fecha"
            };
            t.setTitulosColumnas(colT);
            rep = new int[] {20,20,40,20};
            UtilI.fillTable(detalleTable,rep,t);
        }else if (pago.paymentType.equals("VV")) {
            BankAccount account;
            String bankName;
            try {
                account = AppContext.DataAccess.getBankAccount(AppContext.Session, pago.bankDetail.accountId);
                bankName = AppContext.DataAccess.getBankName(AppContext.Session, account.bankId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;                
            }
            v.add(pago.bankDetail.number);
            v.add(account.accountNumber);
            v.add(bankName);            
            t.agregarFila(v);
            colT = new String[] {
                "N°Vale Vista",
                "N°Cuenta",
                "Banco"
            };
            t.setTitulosColumnas(colT);
            rep = new int[] {20,20,60};
            UtilI.fillTable(detalleTable,rep,t);            
        } else if (pago.paymentType.equals("TR")) {
            BankAccount account;
            String bankName;
            try {
                account = AppContext.DataAccess.getBankAccount(AppContext.Session, pago.bankDetail.accountId);
                bankName = AppContext.DataAccess.getBankName(AppContext.Session, account.bankId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;                
            }
            v.add(pago.bankDetail.number);
            v.add(account.accountNumber);
            v.add(bankName);            
            t.agregarFila(v);
            colT = new String[] {
                "N°Transferencia",
                "N°Cuenta Origen",               
                "Banco"
            };
            t.setTitulosColumnas(colT);
            rep = new int[] {30,30,40};
            UtilI.fillTable(detalleTable,rep,t);            
        }else if (pago.paymentType.equals("TD")) {
            BankAccount account;
            String bankName;
            try {
                account = AppContext.DataAccess.getBankAccount(AppContext.Session, pago.bankDetail.accountId);
                bankName = AppContext.DataAccess.getBankName(AppContext.Session, account.bankId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;                
            }
            v.add(pago.bankDetail.number);
            v.add(account.accountNumber);
            v.add(bankName);            
            t.agregarFila(v);
            colT = new String[] {
                "N°Oper.",
                "N°Cuenta Origen",
                "Banco"
            };
            t.setTitulosColumnas(colT);
            rep = new int[] {30,30,40};
            UtilI.fillTable(detalleTable,rep,t);            
        } else if (pago.paymentType.equals("DE")) {
            // A creditNoteNumber of 0 means no credit note. The row then shows "No hay" under a
            // single full-width column.
            if (pago.creditNoteNumber!=0L) {
                v.add(DocumentTypes.getName(pago.creditNoteDocType));
                v.add(pago.creditNoteDate);
                v.add(pago.creditNoteNumber);
                v.add(pago.creditNoteAmount);
                t.agregarFila(v);
                colT = new String[] {
                    "Tipo Doc.",
                    "Fecha Emisión",
                    "Número N.Crédito",
                    "Monto N.Crédito"
                };
                t.setTitulosColumnas(colT);
                // Indices 2 and 3 are the credit note's number and amount.
                t.formatearCifras(new int[] {2,3});
                rep = new int[] {30,24,23,23};
                UtilI.fillTable(detalleTable,rep,t);
            } else {
                v.add("No hay");
                t.agregarFila(v);
                colT = new String[] {
                    "Nota de Crédito"
                };
                t.setTitulosColumnas(colT);
                rep = new int[] {100};
                UtilI.fillTable(detalleTable,rep,t);
            }             
        }
    }
    
    /**
     * Reads pago.supplierId when pago is set. The supplier documents button
     * is enabled only for supplier payments (supplierId not 0).
     */
    private void updateButtons() {
        // Also requires pago to be set, because viewDocs reads pago.supplierId. With paymentId -1
        // this button stays disabled.
        verDocsButton.setEnabled((mode==2)&&(pago!=null)&&(pago.supplierId!=0));
        deleteButton.setEnabled(mode==2);
        verGastoButton.setEnabled(mode==2);
        // This class only ever assigns mode the values 1 and 2, so the comment field stays
        // read-only.
        comentarioField.setEditable(mode==4);
        // permission 725 allows deleting the payment
        if (!Permiso.ok(725))
            deleteButton.setEnabled(false);
    }
    
    /**
     * Creates every component and places it with absolute coordinates. This must run before
     * anything writes to the fields.
     */
    private void buildUI() {
        buttonGroup = new ButtonGroup();
        mainPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        datosPanel = new JPanel();
        proveedorField = new JTextField();
        proveedorLabel = new JLabel();
        verDocsButton = new JButton();
        fechaEmisionLabel = new JLabel();
        fechaEmisionField = new JTextField();
        montoLabel = new JLabel();
        signoPesoLabel = new JLabel();
        montoField = new JTextField();
        tipoPagoLabel = new JLabel();
        detalleScroll = new JScrollPane();
        detalleTable = new JTable();
        comentarioLabel = new JLabel();
        comentarioField = new JTextField();
        idPagoLabel = new JLabel();
        idPagoField = new JTextField();
        cardPanel = new JPanel();
        docsScroll = new JScrollPane();
        docsTable = new JTable();
        gastoPanel = new JPanel();
        verGastoButton = new JButton();
        gastoLabel = new JLabel();
        actionsPanel = new JPanel();
        controlPanel = new JPanel();
        registroPanel = new JPanel();
        usuarioRegistroLabel = new JLabel();
        fechaRegistroLabel = new JLabel();
        horaRegistroLabel = new JLabel();
        usuarioEliminacionLabel = new JLabel();
        fechaEliminacionLabel = new JLabel();
        horaEliminacionLabel = new JLabel();
        horaEliminacionField = new JTextField();
        fechaEliminacionField = new JTextField();
        usuarioEliminacionField = new JTextField();
        horaRegistroField = new JTextField();
        fechaRegistroField = new JTextField();
        usuarioRegistroField = new JTextField();
        buttonPanel = new JPanel();
        deleteButton = new JButton();

        // Closing the window goes through DISPOSE_ON_CLOSE, and windowClosing also calls
        // closeDialog, so both paths end in dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Pago a Proveedor");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        datosPanel.setLayout(new AbsoluteLayout());

        proveedorField.setEditable(false);
        datosPanel.add(proveedorField, new AbsoluteConstraints(108, 27, 360, -1));

        proveedorLabel.setBackground(new Color(255, 0, 102));
        proveedorLabel.setForeground(new Color(0, 0, 255));
        proveedorLabel.setText("PROVEEDOR");
        datosPanel.add(proveedorLabel, new AbsoluteConstraints(108, 9, -1, -1));

        verDocsButton.setText("ver datos");
        verDocsButton.addActionListener(this);
        datosPanel.add(verDocsButton, new AbsoluteConstraints(468, 27, -1, -1));

        fechaEmisionLabel.setForeground(new Color(0, 0, 250));
        fechaEmisionLabel.setText("FECHA DE EMISIÓN");
        datosPanel.add(fechaEmisionLabel, new AbsoluteConstraints(567, 9, -1, -1));

        fechaEmisionField.setEditable(false);
        datosPanel.add(fechaEmisionField, new AbsoluteConstraints(567, 27, 90, -1));

        montoLabel.setForeground(new Color(0, 0, 255));
        montoLabel.setText("MONTO");
        datosPanel.add(montoLabel, new AbsoluteConstraints(684, 9, -1, -1));

        signoPesoLabel.setText("$");
        datosPanel.add(signoPesoLabel, new AbsoluteConstraints(675, 27, -1, -1));

        montoField.setEditable(false);
        montoField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        datosPanel.add(montoField, new AbsoluteConstraints(684, 27, 90, -1));

        tipoPagoLabel.setForeground(new Color(0, 0, 255));
        tipoPagoLabel.setText("TIPO DE PAGO :");
        datosPanel.add(tipoPagoLabel, new AbsoluteConstraints(18, 252, -1, -1));

        // updateView toggles the visibility of this scroll pane to show or hide the payment-type
        // detail.
        detalleScroll.setViewportView(detalleTable);

        datosPanel.add(detalleScroll, new AbsoluteConstraints(18, 270, 756, 45));

        comentarioLabel.setForeground(new Color(0, 0, 255));
        comentarioLabel.setText("COMENTARIO :");
        datosPanel.add(comentarioLabel, new AbsoluteConstraints(18, 225, -1, -1));

        datosPanel.add(comentarioField, new AbsoluteConstraints(108, 225, 666, -1));

        idPagoLabel.setForeground(new Color(0, 0, 255));
        idPagoLabel.setText("ID Pago");
        datosPanel.add(idPagoLabel, new AbsoluteConstraints(18, 9, -1, -1));

        idPagoField.setEditable(false);
        datosPanel.add(idPagoField, new AbsoluteConstraints(18, 27, 72, -1));

        cardPanel.setLayout(new CardLayout());

        docsScroll.setBorder(javax.swing.BorderFactory.createTitledBorder("DOCUMENTOS AFECTOS :"));
        // Clicks on the documents table reach openDocDetail through mouseClicked.
        docsTable.addMouseListener(this);

        docsScroll.setViewportView(docsTable);

        // The card names "cardDocs" and "cardGasto" must match the strings that updateView passes
        // to CardLayout.show.
        cardPanel.add(docsScroll, "cardDocs");

        gastoPanel.setLayout(new AbsoluteLayout());

        verGastoButton.setText("ver datos");
        verGastoButton.addActionListener(this);
        gastoPanel.add(verGastoButton, new AbsoluteConstraints(279, 54, -1, -1));

        gastoLabel.setText("El pago corresponde a un GASTO");
        gastoPanel.add(gastoLabel, new AbsoluteConstraints(243, 36, -1, -1));

        cardPanel.add(gastoPanel, "cardGasto");

        datosPanel.add(cardPanel, new AbsoluteConstraints(18, 63, 756, 153));

        actionsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        datosPanel.add(actionsPanel, new AbsoluteConstraints(531, 360, 252, 36));

        tabbedPane.addTab("Datos Pago", datosPanel);

        controlPanel.setLayout(new AbsoluteLayout());

        registroPanel.setLayout(new AbsoluteLayout());

        usuarioRegistroLabel.setText("Usuario que lo registró");
        registroPanel.add(usuarioRegistroLabel, new AbsoluteConstraints(18, 27, -1, -1));

        fechaRegistroLabel.setText("Fecha registro");
        registroPanel.add(fechaRegistroLabel, new AbsoluteConstraints(18, 54, -1, -1));

        horaRegistroLabel.setText("Hora registro");
        registroPanel.add(horaRegistroLabel, new AbsoluteConstraints(18, 81, -1, -1));

        usuarioEliminacionLabel.setText("Usuario que lo eliminó");
        registroPanel.add(usuarioEliminacionLabel, new AbsoluteConstraints(18, 135, -1, -1));

        fechaEliminacionLabel.setText("Fecha eliminación");
        registroPanel.add(fechaEliminacionLabel, new AbsoluteConstraints(18, 162, -1, -1));

        horaEliminacionLabel.setText("Hora eliminación");
        registroPanel.add(horaEliminacionLabel, new AbsoluteConstraints(18, 189, -1, -1));

        horaEliminacionField.setEditable(false);
        registroPanel.add(horaEliminacionField, new AbsoluteConstraints(162, 189, 90, -1));

        fechaEliminacionField.setEditable(false);
        registroPanel.add(fechaEliminacionField, new AbsoluteConstraints(162, 162, 90, -1));

        usuarioEliminacionField.setEditable(false);
        registroPanel.add(usuarioEliminacionField, new AbsoluteConstraints(162, 135, 225, -1));

        horaRegistroField.setEditable(false);
        registroPanel.add(horaRegistroField, new AbsoluteConstraints(162, 81, 90, -1));

        fechaRegistroField.setEditable(false);
        registroPanel.add(fechaRegistroField, new AbsoluteConstraints(162, 54, 90, -1));

        usuarioRegistroField.setEditable(false);
        registroPanel.add(usuarioRegistroField, new AbsoluteConstraints(162, 27, 225, -1));

        // loadPago fills this tab's audit fields from the payment's creation and deletion data.
        controlPanel.add(registroPanel, new AbsoluteConstraints(189, 45, 414, 225));

        tabbedPane.addTab("Datos Control", controlPanel);

        mainPanel.add(tabbedPane, new AbsoluteConstraints(0, 0, 792, 387));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 5));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 396, 720, 36));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 792, 441));

        // pack sizes the dialog to the absolute bounds given to mainPanel.
        pack();
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Sources are compared by reference against the button fields, and events from any other
        // source are ignored.
        if (e.getSource()==verDocsButton)
            viewDocs(e);
        else if (e.getSource()==verGastoButton)
            viewGasto(e);
        else if (e.getSource()==deleteButton)
            deletePago(e);
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
        // Only clicks on docsTable are handled, and openDocDetail itself filters for double
        // clicks.
        if (e.getSource()==docsTable)
            openDocDetail(e);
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
    
    @Override
    public void windowActivated(WindowEvent e) {
    }
    
    @Override
    public void windowClosed(WindowEvent e) {
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        // Only closing this dialog triggers closeDialog.
        if (e.getSource()==this)
            closeDialog(e);
    }    
    
    @Override
    public void windowDeactivated(WindowEvent e) {
    }
    
    @Override
    public void windowDeiconified(WindowEvent e) {
        
    }
    
    @Override
    public void windowIconified(WindowEvent e) {
         
    }
    
    @Override
    public void windowOpened(WindowEvent e) {
    }
    
    /**
     * Purges only after the user confirms, and reads pago.id. The dialog closes only when
     * purgePayment returns without an exception; on an error it shows the message and stays open.
     */
    private void deletePago(ActionEvent evt) {
        if (!UtilI.confirm(this,"Está seguro de eliminarlo?"))
            return;
        try {
            AppContext.CatalogService.purgePayment(AppContext.Session,pago.id);
        } catch (Exception e) {
            UtilI.showError(this,e);
            return;
        }
        this.setVisible(false);
        dispose();        
    }

    private void viewDocs(ActionEvent evt) {
        // Opens a non-modal SupplierDialog owned by this dialog for the payment's supplier. It is
        // reachable only through verDocsButton, which updateButtons enables only for supplier
        // payments.
        new SupplierDialog(this, false, pago.supplierId, false);
    }

    /**
     * Acts only on a double click with a selected row. The document number comes from column 1 as
     * a long and the type from the "tipoDoc" extra, both placed there by loadDocs, and the
     * payment's supplierId is passed along.
     */
    private void openDocDetail(MouseEvent evt) {
        if (evt.getClickCount()!=2)
            return;
        int row = docsTable.getSelectedRow();
        if (row==-1)
            return;
        InvoiceHelper.openSecondaryDialogWithIndex(this,false,tableModel.getLong(row,1),tableModel.getExtraInt(row,"tipoDoc").intValue(),pago.supplierId);
    }

    private void closeDialog(WindowEvent e) {
        // Hides the dialog, then disposes it to release its resources.
        setVisible(false);
        dispose();
    }

    private void viewGasto(ActionEvent evt) { 
        // Opens a non-modal ExpenseDialog for pago.expenseId. It is reached only through
        // verGastoButton, which initialize hides.
        new ExpenseDialog(this,false, pago.expenseId, false);
    }

    /**
     * Stays 1 until initialize finishes and is then set to 2, the value updateButtons checks.
     */
    private int mode = 1;
    /**
     * Stays null until loadPago succeeds, and is read by every view and action method.
     */
    private Payment2 pago;
    /**
     * loadDocs builds this on each call, and openDocDetail reads it to find the document behind a
     * double-clicked row.
     */
    private Informe tableModel = null;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton verDocsButton;
    private javax.swing.JButton verGastoButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JLabel comentarioLabel;
    private javax.swing.JLabel fechaRegistroLabel;
    private javax.swing.JLabel horaRegistroLabel;
    private javax.swing.JLabel usuarioEliminacionLabel;
    private javax.swing.JLabel fechaEliminacionLabel;
    private javax.swing.JLabel horaEliminacionLabel;
    private javax.swing.JLabel idPagoLabel;
    private javax.swing.JLabel gastoLabel;
    private javax.swing.JLabel montoLabel;
    private javax.swing.JLabel signoPesoLabel;
    private javax.swing.JLabel usuarioRegistroLabel;
    private javax.swing.JPanel datosPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel registroPanel;
    private javax.swing.JPanel actionsPanel;
    private javax.swing.JPanel gastoPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JLabel fechaEmisionLabel;
    private javax.swing.JLabel proveedorLabel;
    private javax.swing.JLabel tipoPagoLabel;
    private javax.swing.JPanel cardPanel;
    private javax.swing.JScrollPane detalleScroll;
    private javax.swing.JScrollPane docsScroll;
    private javax.swing.JTable detalleTable;
    private javax.swing.JTable docsTable;
    private javax.swing.JTextField comentarioField;
    private javax.swing.JTextField fechaEmisionField;
    private javax.swing.JTextField fechaEliminacionField;
    private javax.swing.JTextField fechaRegistroField;
    private javax.swing.JTextField horaEliminacionField;
    private javax.swing.JTextField horaRegistroField;
    private javax.swing.JTextField idPagoField;
    private javax.swing.JTextField montoField;
    private javax.swing.JTextField proveedorField;
    private javax.swing.JTextField usuarioEliminacionField;
    private javax.swing.JTextField usuarioRegistroField;
}

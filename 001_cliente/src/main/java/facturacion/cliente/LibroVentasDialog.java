/*
 * Shows the documents of one sales book (Libro) in a table with their totals. It lets the user
 * close, reopen, declare, print or export the book, move selected documents to another book and
 * edit its authorization code. The book comes either from the id passed to the constructor or from
 * the browse dialog. reload then fetches the documents through AppContext.ReportService and
 * re-reads the book through AppContext.DataAccess. Most action handlers call one DataAccess
 * operation; if it throws they show the error and return early, otherwise they reload and refresh
 * the buttons. The shared fields libro and documentos stay null until a book is chosen and loaded,
 * and updateButtons recomputes the controls from them, the selected row and the user's
 * permissions.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Libro;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;
import reutil.ImprimidorInforme;
import reutil.InputDialog;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Receives actions from its own buttons and menu items through actionPerformed, and mouse events
 * from the document table and the '...' button through the mouse callbacks.
 */
public class LibroVentasDialog extends JDialog implements ActionListener,MouseListener{
    
    /**
     * Documents of the current book as returned by the report service. It stays null until the
     * first successful reload, and it supplies row ids, extra values and totals to the other
     * methods.
     */
    private Informe documentos;
    /**
     * Book being shown; null until one is preselected or chosen. reload replaces it with a fresh
     * copy from DataAccess, so its state and authCode follow the server.
     */
    private Libro libro;

    /**
     * An idDocPreseleccionado of -1 opens the dialog with no book chosen. If loading the given
     * book fails, the dialog is disposed without ever being shown.
     */
    public LibroVentasDialog(JDialog padre,boolean modal,int idDocPreseleccionado){
        super(padre,modal);
        if(!loadLibro(idDocPreseleccionado))
            dispose();
        else
            UtilI.showWindow(this);
    }

    /**
     * Builds the widgets, then runs updateButtons while no book exists so controls start disabled.
     * It registers the selection listener so later row changes recompute the buttons, and returns
     * false only when fetching the preselected book throws.
     */
    private boolean loadLibro(int idDocPreseleccionado){
        initComponents();
        LibroVentasTableSelectionListener selectionListener=new LibroVentasTableSelectionListener(this);
        deleteRejectedItem.setVisible(false);
        updateButtons();
        docsTable.getSelectionModel().addListSelectionListener(selectionListener);
        if(idDocPreseleccionado!=-1){
            try{
                libro=AppContext.DataAccess.getLibro(AppContext.Session,idDocPreseleccionado);
            }catch(Exception ex){
                UtilI.showError(this,ex);
                return false;
            }
            // The field shows the book's toString form; reload then loads its documents and
            // labels.
            libroField.setText(""+libro);
            reload();
            updateButtons();
        }
        return true;
    }

    /**
     * Enables controls in two passes: first by loaded data and book state, then by permission
     * checks that only switch controls off. State 1 allows closing and moving, state 3 allows
     * reopening and declaring, and states 2 and 5 allow reopening. The book with id 1 never offers
     * close, reopen or declare, shows the age filter instead of the state label, and allows moving
     * in any state. Example: a state-3 book with permission 695 but not 692 ends with declare
     * enabled and reopen disabled.
     */
    final void updateButtons(){
        exportButton.setEnabled(documentos!=null);
        int rowIndex=docsTable.getSelectedRow();
        // documentos is tested first, and it is non-null only after a reload that had a book, so
        // libro is dereferenced only once loaded.
        closeButton.setEnabled(documentos!=null && libro.id!=1 && libro.state==1);
        reopenButton.setEnabled(documentos!=null && libro.id!=1 && (libro.state==3 || libro.state==2 || libro.state==5));
        declareButton.setEnabled(documentos!=null && libro.id!=1 && libro.state==3);
        oldDocsCheckBox.setVisible(libro!=null && libro.id==1);
        estadoLabel.setVisible(libro!=null && libro.id!=1);
        moveButton.setEnabled(rowIndex!=-1 && (libro.id==1 || libro.state==1));
        summaryButton.setEnabled(libro!=null);
        // The code label and both rectification menu items need a non-empty authCode; the menu
        // items also need state 1 or 3.
        codigoLabel.setVisible(libro!=null && libro.authCode.length()>0);
        modifyCodeItem.setEnabled(libro!=null && libro.authCode.length()>0 && (libro.state==1 || libro.state==3));
        cancelRectifyItem.setEnabled(libro!=null && libro.authCode.length()>0 && (libro.state==1 || libro.state==3));
        if(!Permiso.ok(692)){
            closeButton.setEnabled(false);
            reopenButton.setEnabled(false);
            moveButton.setEnabled(false);
            summaryButton.setEnabled(false);
        }
        if(!Permiso.ok(695)){
            declareButton.setEnabled(false);
            // Without 695, reopening is also blocked for states 2 and 5, the states in which
            // reopenLibro resends or rectifies.
            if(libro!=null && (libro.state==2 || libro.state==5))
                reopenButton.setEnabled(false);
            modifyCodeItem.setEnabled(false);
        }
        // Cancelling a rectification needs either permission, so it is disabled only when both are
        // missing.
        if(!Permiso.ok(692) && !Permiso.ok(695))
            cancelRectifyItem.setEnabled(false);
    }

    /**
     * Creates and lays out the widgets and registers this dialog as their listener. The document
     * table starts with an empty model whose columns are set later by reload through
     * UtilI.fillTable.
     */
    private void initComponents() {
        popupMenu=new JPopupMenu();
        modifyCodeItem=new JMenuItem();
        cancelRectifyItem=new JMenuItem();
        deleteRejectedItem=new JMenuItem();
        separator=new javax.swing.JPopupMenu.Separator();
        printItem=new JMenuItem();
        mainPanel=new JPanel();
        optionsPanel=new JPanel();
        filterPanel=new JPanel();
        queryPanel=new JPanel();
        queryButton=new JButton();
        exportButton=new JButton();
        libroLabel=new JLabel();
        libroField=new JTextField();
        browseButton=new JButton();
        oldDocsCheckBox=new JCheckBox();
        estadoLabel=new JLabel();
        codigoLabel=new JLabel();
        totalsPanel=new JPanel();
        totalsScrollPane=new JScrollPane();
        totalsTable=new JTable();
        documentsPanel=new JPanel();
        actionsPanel=new JPanel();
        moveButtonsPanel=new JPanel();
        moveButton=new JButton();
        summaryButton=new JButton();
        closeButtonsPanel=new JPanel();
        closeButton=new JButton();
        reopenButton=new JButton();
        declareButton=new JButton();
        moreButton=new JButton();
        tabbedPane=new JTabbedPane();
        tabScrollPane=new JScrollPane();
        docsTable=new JTable();

        //popups
        modifyCodeItem.setText("modificar código aut.rectificación");
        modifyCodeItem.addActionListener(this);
        popupMenu.add(modifyCodeItem);
        cancelRectifyItem.setText("cancelar rectificación");
        cancelRectifyItem.addActionListener(this);
        popupMenu.add(cancelRectifyItem);
        deleteRejectedItem.setText("borrar rechazados (pruebas)");
        deleteRejectedItem.addActionListener(this);
        popupMenu.add(deleteRejectedItem);
        popupMenu.add(separator);
        printItem.setText("Imprimir Libro");
        printItem.addActionListener(this);
        popupMenu.add(printItem);


        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Documentos en Libro de Venta");
        mainPanel.setPreferredSize(new java.awt.Dimension(792, 500));
        mainPanel.setLayout(new java.awt.BorderLayout());
        optionsPanel.setBorder(BorderFactory.createTitledBorder(null,"Opciones y Totales",0,0,null,new Color(0,0,255)));
        optionsPanel.setAlignmentX(0);
        optionsPanel.setAlignmentY(0);
        optionsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 150));
        optionsPanel.setMinimumSize(new java.awt.Dimension(738, 155));
        optionsPanel.setPreferredSize(new Dimension(738, 140));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        // Absolute pixel positions; a width or height of -1 leaves the component at its preferred
        // size.
        filterPanel.setLayout(new AbsoluteLayout());

        queryPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        queryPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        queryPanel.add(exportButton);

        filterPanel.add(queryPanel, new AbsoluteConstraints(0, 81, 234, 27));

        libroLabel.setText("Libro Venta");
        filterPanel.add(libroLabel, new AbsoluteConstraints(18, 27, -1, -1));

        libroField.setEditable(false);
        filterPanel.add(libroField, new AbsoluteConstraints(117, 27, 153, -1));

        browseButton.setText("...");
        browseButton.addActionListener(this);
        filterPanel.add(browseButton, new AbsoluteConstraints(270, 27, -1, -1));

        oldDocsCheckBox.setSelected(true);
        oldDocsCheckBox.setText("sólo doctos no más antiguos de 5 meses.");
        filterPanel.add(oldDocsCheckBox, new AbsoluteConstraints(144, 54, -1, -1));

        estadoLabel.setText("estado");
        filterPanel.add(estadoLabel, new AbsoluteConstraints(270, 0, -1, -1));

        codigoLabel.setText("Cód.Aut.:");
        filterPanel.add(codigoLabel, new AbsoluteConstraints(243, 90, -1, -1));


        optionsPanel.add(filterPanel,BorderLayout.WEST);
        totalsPanel.setPreferredSize(new Dimension(350, 100));
        totalsPanel.setLayout(new java.awt.BorderLayout());

        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                    "Concepto", "Valor"
                }
                ));
        totalsScrollPane.setViewportView(totalsTable);

        totalsPanel.add(totalsScrollPane, java.awt.BorderLayout.CENTER);

        optionsPanel.add(totalsPanel,BorderLayout.EAST);

        mainPanel.add(optionsPanel,BorderLayout.NORTH);
        documentsPanel.setBorder(BorderFactory.createTitledBorder(null,"Documentos de Venta",0,0,null,new Color(0,0,255)));
        documentsPanel.setAlignmentX(0.0F);
        documentsPanel.setAlignmentY(0.0F);
        documentsPanel.setLayout(new java.awt.BorderLayout());

        actionsPanel.setLayout(new java.awt.BorderLayout());

        moveButton.setText("Mover Docs seleccionados a..");
        moveButton.addActionListener(this);
        moveButtonsPanel.add(moveButton);

        summaryButton.setText("Ingresar Resumen Boletas..");
        summaryButton.addActionListener(this);
        moveButtonsPanel.add(summaryButton);

        actionsPanel.add(moveButtonsPanel, java.awt.BorderLayout.WEST);

        closeButton.setText("Cerrar Libro");
        closeButton.addActionListener(this);
        closeButtonsPanel.add(closeButton);

        reopenButton.setText("Reabrir Libro");
        reopenButton.addActionListener(this);
        closeButtonsPanel.add(reopenButton);

        declareButton.setText("Declarar Libro");
        declareButton.addActionListener(this);
        closeButtonsPanel.add(declareButton);

        moreButton.setText("...");
        // Listens for mouse presses instead of actions so the popup can open at the pointer
        // position.
        moreButton.addMouseListener(this);
        closeButtonsPanel.add(moreButton);

        actionsPanel.add(closeButtonsPanel, java.awt.BorderLayout.EAST);

        documentsPanel.add(actionsPanel,BorderLayout.SOUTH);

        docsTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
                ));
        // Clicks on the table go to openDocument, which acts only on double-clicks.
        docsTable.addMouseListener(this);
        tabScrollPane.setViewportView(docsTable);

        tabbedPane.addTab("Facturas y otros",tabScrollPane);

        documentsPanel.add(tabbedPane,BorderLayout.CENTER);

        mainPanel.add(documentsPanel,BorderLayout.CENTER);

        getContentPane().add(mainPanel,BorderLayout.CENTER);

        pack();
    }

    /**
     * Routes each action to its handler by comparing the event source with each component
     * reference.
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if(evt.getSource()==queryButton)
            query(evt);
        else if(evt.getSource()==exportButton)
            showReport(evt);
        else if(evt.getSource()==browseButton)
            selectLibro(evt);
        else if(evt.getSource()==moveButton)
            moveDocs(evt);
        else if(evt.getSource()==summaryButton)
            enterSummary(evt);
        else if(evt.getSource()==closeButton)
            closeLibro(evt);
        else if(evt.getSource()==reopenButton)
            reopenLibro(evt);
        else if(evt.getSource()==declareButton)
            declareLibro(evt);
        else if(evt.getSource()==modifyCodeItem)
            modifyAuthCode(evt);
        else if(evt.getSource()==cancelRectifyItem)
            cancelRectification(evt);
        else if(evt.getSource()==deleteRejectedItem)
            deleteRejected(evt);
        else if(evt.getSource()==printItem)
            printLibro(evt);
    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent evt) {
        if(evt.getSource()==docsTable)
            openDocument(evt);
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent evt) {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent evt) {
    }

    /**
     * The popup opens on press, as soon as the button goes down, not on a full click.
     */
    @Override
    public void mousePressed(java.awt.event.MouseEvent evt) {
        if(evt.getSource()==moreButton)
            showPopup(evt);
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent evt) {
    }

    /**
     * Reacts only to double-clicks on a selected row. The document id is read from column 2 of the
     * report and the type from its extra 'tipo' value. Types accepted by hasClient, and
     * CLIENT_LINKED_TYPE, also pass the client id from the extra 'idCliente'; other types open
     * without one.
     */
    private void openDocument(java.awt.event.MouseEvent evt){
        if(evt.getClickCount()!=2)
            return;
        int rowIndex=docsTable.getSelectedRow();
        if(rowIndex==-1)
            return;
        long id=documentos.getLong(rowIndex,2);
        int tipo=documentos.getExtraInt(rowIndex,"tipo");
        if(DocumentTypes.hasClient(tipo))
            InvoiceHelper.openRecordDialogWithIndex(this,false,id,tipo,documentos.getExtraInt(rowIndex,"idCliente").intValue());
        else if(tipo==DocumentTypes.CLIENT_LINKED_TYPE)
            InvoiceHelper.openRecordDialogWithIndex(this,false,id,tipo,documentos.getExtraInt(rowIndex,"idCliente").intValue());
        else
            InvoiceHelper.openRecordDialog(this,false,id,tipo);
    }
       
    /**
     * Writes the loaded documents to an HTML report through Informe.exportar; the button is
     * enabled only once documentos exists.
     */
    private void showReport(java.awt.event.ActionEvent evt){
        try{
            documentos.exportar(this,"Informe_DocsEnLibroV.html");
        }catch(Exception ex){
            UtilI.showError(this,ex);
        }
    }
    
    /**
     * Consultar button: reloads using the current age-filter setting.
     */
    private void query(java.awt.event.ActionEvent evt){
        reload();
        updateButtons();
    }

    /**
     * Fetches the book's documents, honouring the age checkbox, then re-reads the book so the
     * state and code labels match the server. On any failure it shows the error and leaves both
     * tables as they were.
     */
    private void reload(){
        if(libro==null){
            UtilI.showWarning(this,"Indique libro");
            return;
        }
        try{
            documentos=AppContext.ReportService.getLibroDocuments(AppContext.Session,0,-1,null,libro.id,-1,oldDocsCheckBox.isSelected());
            libro=AppContext.DataAccess.getLibro(AppContext.Session,libro.id);
            estadoLabel.setText("Estado: "+Libro.stateName(libro.state));
            codigoLabel.setText("Cód.Aut.Rec: "+libro.authCode);
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return;
        }
        //table setup
        int[] ta={7,11,10,17,11,9,9,9,9,8,9,9,9,9,9,9,9,9,9};
        UtilI.fillTable(docsTable,ta,documentos,740);
        // The totals go through clon() before columns are dropped. Column 4 is dropped before
        // column 3 because dropping 3 first would move the original column 4 to index 3, and the
        // second call would then remove a different column.
        Informe pr=documentos.getInfTotales().clon();
        pr.eliminarColumna(4,true);
        pr.eliminarColumna(3,true);
        int[] ta2={11,9,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11};
        UtilI.fillTable(totalsTable,ta2,pr,740);
        updateButtons();
    }

    /**
     * After a successful close the local state is set to 3, and reload then re-reads the book from
     * DataAccess.
     */
    private void closeLibro(java.awt.event.ActionEvent evt){
        try{
            AppContext.DataAccess.closeLibro(AppContext.Session,libro.id);
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return;
        }
        libro.state=3;
        reload();
        updateButtons();
    }
    
    /**
     * A null result means the chooser was cancelled, and the current book is kept.
     */
    private void selectLibro(java.awt.event.ActionEvent evt){
        SeleccionLibroVenta selLibro=new SeleccionLibroVenta(this,true,true,true);
        if(selLibro.getResultado()==null)
            return;
        libro=(Libro)selLibro.getResultado();
        libroField.setText(""+libro);
        reload();
        updateButtons();
    }

    /**
     * State 2 asks for confirmation and a new authorization code, prefilled with the current one
     * and using getAuthCodeFormat, then reopens with resend set. State 5 asks only for
     * confirmation and reopens with rectify set. Any other state reopens directly with both flags
     * false and an empty code. Cancelling either dialog returns before DataAccess is called.
     */
    private void reopenLibro(java.awt.event.ActionEvent evt){
        boolean resend=false;
        boolean rectify=false;
        String codeRec="";
        if(libro.state==2){
            if(!UtilI.confirm(this,"Se reabrirá este libro para hacer las modificaciones que desee y volver a enviar libro.\n\nRecuerde que deberá pedir un código de autorización en página del SII para poder reenviar el libro.\n\nDesea continuar?"))
                return;
            InputDialog chptr=new InputDialog(this,true,"Código de Autorización","Código de Autorización?",libro.authCode,false,libro.getAuthCodeFormat());
            // A null value means the code dialog was cancelled.
            if(chptr.getValue()==null)
                return;
            codeRec=chptr.getValue();
            resend=true;
        }else if(libro.state==5){
            if(!UtilI.confirm(this,"Se reabrirá este libro para hacer correcciones y volver a enviar libro.\nDesea continuar?"))
                return;
            rectify=true;
        }
        try{
            AppContext.DataAccess.reopenLibro(AppContext.Session,libro.id,resend,codeRec,rectify);
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return;
        }
        reload();
        updateButtons();   
    }
    
    /**
     * Asks for confirmation, submits the declaration, tells the user it is being sent and reloads
     * to show the new state.
     */
    private void declareLibro(java.awt.event.ActionEvent evt){
        if(!UtilI.confirm(this,"Está seguro de enviar la declaración?"))
            return;
        try{
            AppContext.DataAccess.declareLibro(AppContext.Session,libro.id);
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return;
        }
        UtilI.showTextDialog(this,true,"Ok, el Libro se encuentra en proceso de envío");
        reload();
        updateButtons();
    }
    
    /**
     * Collects the selected ids before opening the book chooser, then moves them all to the chosen
     * book in one DataAccess call and reloads. Cancelling the chooser moves nothing.
     */
    private void moveDocs(ActionEvent evt){
        Vector vec=selectedDocIds();
        SeleccionLibroVenta dia=new SeleccionLibroVenta(this,true,true,false);
        if(dia.getResultado()==null)
            return;
        Libro lib=(Libro)dia.getResultado();
        //moverlos
        try{
            AppContext.DataAccess.moveDocuments(AppContext.Session,vec,lib.id);
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return;
        }
        reload();
        updateButtons();
    }
    
    /**
     * Opens the summary dialog for this book, passing whether it is in state 1, then reloads.
     */
    private void enterSummary(ActionEvent evt){
        new SalesBookDialog(this,true,libro.id,libro.state==1);
        reload();
        updateButtons();
    }
    
    /**
     * Shows the popup at the press point, in coordinates relative to the '...' button.
     */
    private void showPopup(MouseEvent evt){
        popupMenu.show((Component)evt.getSource(),evt.getX(),evt.getY());
    }
    
    /**
     * Edits the code in a dialog prefilled with the current value; a null value means cancel. On
     * success only the local copy and the label are updated, without a reload.
     */
    private void modifyAuthCode(ActionEvent evt){
        String cod=libro.authCode;
        InputDialog ptr=new InputDialog(this,true,"Código Autorización","Código Autorización para Rectificación?",cod,false,libro.getAuthCodeFormat());
        cod=ptr.getValue();
        if(cod==null)
            return;
        try{
            AppContext.DataAccess.setAuthCode(AppContext.Session,libro.id,cod);
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return;
        }
        libro.authCode=cod;
        codigoLabel.setText("Cód.Aut.: "+libro.authCode);
        updateButtons();
    }
    
    /**
     * Deletes the book's rejected documents through DataAccess, then reloads.
     */
    private void deleteRejected(ActionEvent evt){
        try{
            AppContext.DataAccess.deleteRejected(AppContext.Session,libro.id);
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return;
        }
        reload();
        updateButtons();
    }

    /**
     * After confirmation, cancels the rectification through DataAccess and reloads the book.
     */
    private void cancelRectification(ActionEvent evt){
        if(!UtilI.confirm(this,"Se cancelará la rectificación.\n\nSi se hicieron cambios al libro después de iniciar la rectificación, éstos se deshacerán.\n\nDesea continuar?"))
            return;
        try{
            AppContext.DataAccess.cancelRectification(AppContext.Session,libro.id);
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return;
        }
        reload();
        updateButtons();    
    }
    
    /**
     * Builds a narrower print copy of the loaded documents and writes it to a PDF in the temp
     * directory. Permission 2206 is checked only when Informe.verificarPermiso is set. The copy
     * drops seven tax columns and abbreviates the document type names in column 0, and its totals
     * report gets the same treatment.
     */
    private void printLibro(ActionEvent evt){
        if(Informe.verificarPermiso && !Permiso.ok(2206)){
            UtilI.showError(this,"No tiene permiso para exportar informes");
            return;
        }
        //ADVERTENCIA:
        if(!UtilI.confirm(this,"NOTA:\n\nTemporalmente, por motivos de espacio que ocupa la información en la impresión,\nen cuanto a los valores que están en el listado de documentos, sólo se incluirán las siguientes columnas:\n\nexento, neto, iva total, iva fuera plazo, impuesto adicional, total y c.liq iva\n\nDesea continuar?"))
            return;
        ImprimidorInforme dia=new ImprimidorInforme(this,null,AppContext.Company.nombre,null);
        dia.setTitleFontSize(6);
        dia.setPorteLetraDetalles(8);
        Informe prd;
        // The title joins the report title, the book period and the state name.
        Informe rd=new Informe(documentos.getTitulo()+" "+libro.getPeriod()+" (estado: "+Libro.stateName(libro.state)+")");
        rd.setInfTotales(documentos.getInfTotales().clon());
        rd.copiarProps(documentos.clon());
        rd.addRows(documentos);
        // Columns are removed by title; the width and alignment arrays below have twelve entries,
        // one for each column left after these removals.
        rd.eliminarColumna("IVA ret.total",true);
        rd.eliminarColumna("IVA ret.parcial",true);
        rd.eliminarColumna("IVA no ret",true);
        rd.eliminarColumna("Imp.Ley 18211",true);
        rd.eliminarColumna("Crédito EC",true);
        rd.eliminarColumna("C.liq exe",true);
        rd.eliminarColumna("C.liq neto",true);
        rd.reemplazar(0,"F.EL.","FEL");
        rd.reemplazar(0,"F.EX.EL.","FEXEL");
        rd.reemplazar(0,"F.","F");
        rd.reemplazar(0,"N.C.EL.","NCEL");
        rd.reemplazar(0,"N.D.EL.","NDEL");
        rd.reemplazar(0,"N.C.","NC");
        rd.reemplazar(0,"N.D.","ND");
        rd.reemplazar(0,"G.EL.","GEL");
        rd.reemplazar(0,"G.","G");
        rd.reemplazar(0,"F.C.","FC");
        rd.reemplazar(0,"F.C.EL.","FCEL");
        // Column 3 gets a nominal width of 1 and is then widened by expandirAnchosCol against the
        // printable width, which is the page width porteX minus both horizontal margins.
        int[] widths={9,17,17,1,20,15,15,15,15,15,15,15};
        rd.setAnchosCol(widths);
        rd.expandirAnchosCol(3,dia.pif.porteX-2*dia.MARGEN_H);
        rd.setAlignsCol(new int[]{Util.IZQUIERDA,Util.CENTRO,Util.CENTRO,Util.IZQUIERDA,Util.DERECHA,Util.DERECHA,Util.DERECHA,Util.DERECHA,Util.DERECHA,Util.DERECHA,Util.DERECHA,Util.DERECHA});
        // The totals report of rd gets the same column removals and abbreviations, and its type
        // column is renamed to 'Tipo'.
        prd=rd.getInfTotales();
        prd.eliminarColumna("IVA ret.total",true);
        prd.eliminarColumna("IVA ret.parcial",true);
        prd.eliminarColumna("IVA no ret",true);
        prd.eliminarColumna("Imp.Ley 18211",true);
        prd.eliminarColumna("Crédito EC",true);
        prd.eliminarColumna("C.liq exe",true);
        prd.eliminarColumna("C.liq neto",true);
        prd.setTituloCol("Tpo Doc","Tipo");
        prd.reemplazar(0,"F.EL.","FEL");
        prd.reemplazar(0,"F.EX.EL.","FEXEL");
        prd.reemplazar(0,"F.","F");
        prd.reemplazar(0,"N.C.EL.","NCEL");
        prd.reemplazar(0,"N.D.EL.","NDEL");
        prd.reemplazar(0,"N.C.","NC");
        prd.reemplazar(0,"N.D.","ND");
        prd.reemplazar(0,"G.EL.","GEL");
        prd.reemplazar(0,"G.","G");
        prd.reemplazar(0,"F.C.","FC");
        prd.reemplazar(0,"F.C.EL.","FCEL");
        widths=new int[]{9,18,18,1,20,15,15,15,15,15,15,15};
        prd.setAnchosCol(widths);
        prd.expandirAnchosCol(3,dia.pif.porteX-2*dia.MARGEN_H);
        prd.setAlignsCol(new int[]{Util.IZQUIERDA,Util.IZQUIERDA,Util.CENTRO,Util.IZQUIERDA,Util.DERECHA,Util.DERECHA,Util.DERECHA,Util.DERECHA,Util.DERECHA,Util.DERECHA,Util.DERECHA,Util.DERECHA});
        // The file name carries the period and a number from Util.random(10000), so repeated
        // prints of the same period are unlikely to overwrite each other.
        String nfile=Util.getTempDir()+File.separator+"libro_ventas_"+libro.period+"_"+Util.random(10000)+".pdf";        
        //imprimir
        try{
            // Generates the PDF; on failure the error is shown and nothing else happens.
            dia.setDatosYGeneraPDF(this,rd,nfile);
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return;
        }
    }

    /**
     * Returns the 'idDoc' extra value of each selected row as an Integer, in the order
     * UtilI.getSelectedRows gives. moveDocuments receives these ids, not the column-2 ids that
     * openDocument uses.
     */
    private Vector selectedDocIds(){
        Vector vec=new Vector();
        int[] rows=UtilI.getSelectedRows(docsTable);
        for(int i=0;i<rows.length;i++){
            int rowIndex=rows[i];
            vec.add(documentos.getExtraInt(rowIndex,"idDoc").intValue());
        }
        return vec;
    }

    /////////////////////// Variables declaration //////////
    private JPopupMenu popupMenu;
    private JMenuItem modifyCodeItem;
    private JMenuItem cancelRectifyItem;
    private JMenuItem deleteRejectedItem;
    private JPopupMenu.Separator separator;
    private JMenuItem printItem;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel filterPanel;
    private JPanel queryPanel;
    private JButton queryButton;
    private JButton exportButton;
    private JLabel libroLabel;
    private JTextField libroField;
    private JButton browseButton;
    /**
     * Shown only for the book with id 1; its value filters the documents that reload fetches.
     */
    private JCheckBox oldDocsCheckBox;
    private JLabel estadoLabel;
    /**
     * Shown only when the book has a non-empty authCode.
     */
    private JLabel codigoLabel;
    private JPanel totalsPanel;
    private JScrollPane totalsScrollPane;
    private JTable totalsTable;
    private JPanel documentsPanel;
    private JPanel actionsPanel;
    private JPanel moveButtonsPanel;
    private JButton moveButton;
    private JButton summaryButton;
    private JPanel closeButtonsPanel;
    private JButton closeButton;
    private JButton reopenButton;
    private JButton declareButton;
    private JButton moreButton;
    private JTabbedPane tabbedPane;
    private JScrollPane tabScrollPane;
    private JTable docsTable;
    // End of variables declaration
    
}

/*
 * Dialog shown when a sales document has detail prices below the allowed level: it lists the
 * flagged rows and the document totals, then lets the user close to correct prices, go ahead with
 * the current prices after a key check (or with permission 791), or ask for authorization online
 * or by e-mail. Each constructor turns its source document into an Invoice, and populate fills the
 * table and total fields from the Cobranza. An online request starts a background thread running
 * run, which polls the request status until it is accepted, rejected or stopped. The volatile
 * flags waiting and stopRequested are shared between that thread and the Swing handlers. Every
 * closing path calls cancelRequest first, and callers read the result through isAuthorized after
 * the dialog is gone.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AuthRequest;
import facturacion.ent.AuthResponse;
import facturacion.ent.Cobranza;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.NotaVenta;
import facturacion.ent.Quote;
import facturacion.ent.WorkOrder5;
import reutil.MiCellRenderer;
import reutil.VObtPassword;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class PriceAuthDialog extends JDialog
   implements ActionListener, MouseListener, WindowListener, Runnable
{
   /**
    * Parent dialog; it owns the non-modal text window that shows a rejection observation.
    */
   private JDialog owner;
   /**
    * Document under check; populate reads its totals, and both send paths build the AuthRequest
    * from it.
    */
   private Invoice invoice;
   /**
    * Pending request, null when there is none; its server-assigned id is what run polls and
    * cancelRequest withdraws.
    */
   private AuthRequest request;
   /**
    * Detail rows taken from cobranza.details; column 2 is overwritten with product codes, and the
    * extra fields idProducto, enOferta and tipo drive the lookups, the colouring and the choice of
    * detail editor.
    */
   private Informe data;
   /**
    * Result for callers; it is set true only just before the dialog is disposed, either on an
    * accepted response or in finishAuthorization.
    */
   private boolean authorized = false;
   /**
    * Holds the key from an accepted response, or the group id returned for a typed key.
    */
   private String authKey = null;
   /**
    * Kept so the e-mail request can send it along with the AuthRequest.
    */
   private Cobranza cobranza = null;
   /**
    * True while a request awaits an answer; written both by event handlers and by the polling
    * thread, hence volatile, and read by updateButtons.
    */
   private volatile boolean waiting = false;   
   /**
    * Set by cancelRequest to make the polling thread leave its loop; the thread clears it again
    * when it exits through the loop's break.
    */
   private volatile boolean stopRequested = false; 
   /**
    * Most recently started polling thread; onCancelRequest checks whether it is still alive.
    */
   private Thread pollThread = null;
   /**
    * Widgets must exist before populate fills them; if populate fails, the dialog is disposed and
    * never shown. This variant uses the Invoice as given and leaves its documentType untouched.
    */
   public PriceAuthDialog(JDialog parent, boolean modal, Invoice invoice, 
                                                            Cobranza cobranza)
   {
      super(parent,modal);
      initComponents();
      owner = parent;
      this.cobranza = cobranza;

      boolean result = populate(invoice,cobranza);
      if (!result)   // hubo error
      {
         setVisible(false);
         dispose();
         return;
      }
      
      UtilI.showWindow(this);
   }
   /**
    * Converts the guide to an Invoice and copies the guide's own document type onto it, then
    * follows the same populate-or-dispose flow.
    */
   public PriceAuthDialog(JDialog parent, boolean modal, DispatchGuide dispatchGuide, 
                                                            Cobranza cobranza)
   {
      super(parent,modal);
      initComponents();
      owner = parent;
      this.cobranza = cobranza;
      Invoice invoice = dispatchGuide.toInvoice();
      invoice.documentType = dispatchGuide.documentType;

      boolean result = populate(invoice,cobranza);
      if (!result)   // hubo error
      {
         setVisible(false);
         dispose();
         return;
      }
      
      UtilI.showWindow(this);
   }
   /**
    * Same flow as the other constructors, tagging the converted invoice as NOTA_VENTA.
    */
   public PriceAuthDialog(JDialog parent, boolean modal, NotaVenta notaVenta, 
                                                            Cobranza cobranza)
   {
      super(parent,modal);
      initComponents();
      owner = parent;
      this.cobranza = cobranza;
      Invoice invoice = notaVenta.toInvoice();
      invoice.documentType = DocumentTypes.NOTA_VENTA;

      boolean result = populate(invoice,cobranza);
      if (!result)   // hubo error
      {
         setVisible(false);
         dispose();
         return;
      }
      
      UtilI.showWindow(this);
   }
   /**
    * Same flow, tagging the converted invoice as WORK_ORDER.
    */
   public PriceAuthDialog(JDialog parent, boolean modal, WorkOrder5 workOrder, 
                                                            Cobranza cobranza)
   {
      super(parent,modal);
      initComponents();
      owner = parent;
      this.cobranza = cobranza;     
      Invoice invoice = workOrder.toInvoice();
      invoice.documentType = DocumentTypes.WORK_ORDER;

      boolean result = populate(invoice,cobranza);
      if (!result)   // hubo error
      {
         setVisible(false);
         dispose();
         return;
      }
      
      UtilI.showWindow(this);
   }
   /**
    * Same flow, tagging the converted invoice as QUOTE.
    */
   public PriceAuthDialog(JDialog parent, boolean modal, Quote quote, 
                                                            Cobranza cobranza)
   {
      super(parent,modal);
      initComponents();
      owner = parent;
      this.cobranza = cobranza;
      Invoice invoice = quote.toInvoice();
      invoice.documentType = DocumentTypes.QUOTE;

      boolean result = populate(invoice,cobranza);
      if (!result)   // hubo error
      {
         setVisible(false);
         dispose();
         return;
      }
      
      UtilI.showWindow(this);
   }
   /**
    * Fills the table and totals from the Cobranza. It returns false after disposing if any
    * product-code lookup throws, and then no table fill has happened yet.
    */
   private boolean populate(Invoice invoice, Cobranza cobranza)
   {
      // Hidden by default; it is shown below only when at least one row is on offer.
      offerLabel.setVisible(false);
      this.invoice = invoice;
      data = cobranza.details;

      // Each settled selection change in the table re-runs updateButtons.
      table.getSelectionModel().addListSelectionListener(
                                                new SelectionButtonUpdater(this));

      // poner codigo de producto en las filas de cada bien/servicio
      for (int i=0;i<data.size();i++)
      {
         // Each row's product id is sent to the catalog service, one call per row, to get the code
         // shown to the user.
         int productId = data.getExtraInt(i,"idProducto");
         String productCode;
         
         try
         {
            productCode =
               AppContext.CatalogService.getProductCode(AppContext.Session,productId);
         }
         catch (Exception e)
         {
            UtilI.showError(this,e);
            dispose();
            return false;
         }
         // Column 2 of the row is replaced by the looked-up code before the table is filled.
         data.set(i,2,productCode);
      }

      // presentar datos generales
      int[] widths = {7,9,29,11,8,12,12,12};
      // Colouring comes after the fill; the casts below require fillTable to have installed
      // MiCellRenderer renderers. Columns 3 and 4 turn red on every row, and columns 5 to 7 turn
      // green where enOferta is 1.
      UtilI.fillTable(table,widths,data);
      
      // destacar en texto rojo las columnas de valores
      for (int i=0;i<data.size();i++)
      {
         ((MiCellRenderer)table.getCellRenderer(i,3)).agregarColorLetra(i,3,Color.RED);
         ((MiCellRenderer)table.getCellRenderer(i,4)).agregarColorLetra(i,4,Color.RED);
         
         // en verde si el producto esta en oferta
         if (data.getExtraInt(i,"enOferta").intValue() == 1)
         {
            // A single row on offer is enough to show the warning label for the whole table.
            offerLabel.setVisible(true);
            Color color = new Color(0,150,0);
            ((MiCellRenderer)table.getCellRenderer(i,5)).agregarColorLetra(i,5,color);
            ((MiCellRenderer)table.getCellRenderer(i,6)).agregarColorLetra(i,6,color);
            ((MiCellRenderer)table.getCellRenderer(i,7)).agregarColorLetra(i,7,color);
         }
      }
      
      // si el problema es total de documento, decirlo
      if (cobranza.totalMessage.length() != 0) 
      {
         // With an empty totalMessage the default "total OK" text stays; otherwise the message
         // replaces it, and the requested total turns red when the invoice total is below
         // cobranza.minimumTotal.
         totalStatusLabel.setText(cobranza.totalMessage);
         if (invoice.getTotal().compareTo(cobranza.minimumTotal) < 0)
         {
            requestedTotalField.setForeground(Color.RED);
         }
      }
      
      // mostrar totales
      if (invoice.pricesIncludeVat == 1)   // con IVA
      {
         // Prices that include VAT show the total with VAT, and the basis label says so.
         requestedTotalField.setText(Util.getCifraConPuntos(invoice.totals.totalWithVat));
         basisLabel.setText("(valores c/iva)");
      }
      else
      {
         // Net basis is net plus exempt minus the document discount; for example, net 1000, exempt
         // 200 and discount 50 give 1150.
         requestedTotalField.setText(Util.getCifraConPuntos(invoice.totals.net.add(
                                    invoice.totals.exempt).subtract(invoice.getDiscount())));
         basisLabel.setText("(valores netos)");
      }
      normalTotalField.setText(Util.getCifraConPuntos(cobranza.normalTotal));
      minTotalField.setText(Util.getCifraConPuntos(cobranza.minimumTotal));
      
      // y actualizar controles de acuerdo a status de espera
      updateButtons();
      // Puts the cursor in the optional message field, ready for option 2.
      requestField.requestFocus();
      return true;
   }
   /**
    * Body of pollThread, started by onSendRequest. It loops until the request is accepted (closing
    * the dialog), rejected, or stopped through stopRequested.
    */
   @Override
   public void run()   // consultar periodicamente el estado de la solicitud
   {  
      statusLabel.setText("Esperando que alguien vea solicitud...");
      for(;;)
      {
         // The pause comes before every query, the first one included, and the stop flag is
         // checked right after each pause.
         Util.pausa(2400);   // se duerme antes de consultar
         
         // Leaves through the break, so the reset after the loop clears waiting and stopRequested.
         if (stopRequested)
         {
            statusLabel.setText("");
            break;
         }
         
         AuthResponse authResponse = null;
         try 
         {
            // Asks the server for the current state of request.id.
            authResponse = 
               AppContext.CatalogService.getAuthResponse(
                                          AppContext.Session,request.id);
         }
         catch (Exception e)
         {  
            // A failed query waits a much longer pause and then retries; the stop flag is only
            // seen after the next short pause, so a cancel during such an outage takes effect
            // late.
            Util.pausa(20000);
            continue;
         }
         
         // Null means nobody has looked at the request yet; a status not matched below leaves the
         // label as it is and polling continues.
         if (authResponse == null)
         {
            statusLabel.setText("Esperando que alguien vea solicitud...");
         }
         else if (authResponse.status == AuthRequest.STATUS_ACCEPTED)         
         {
            // Returns directly, skipping the reset after the loop; the dialog closes with
            // authorized true and the server's key stored.
            waiting = false;
            updateButtons();
            authKey = authResponse.authKey;
            UtilI.showMessage(this,"Solicitud ACEPTADA");
            authorized = true;
            setVisible(false);
            dispose();
            return;
         }
         else if (authResponse.status == AuthRequest.STATUS_REJECTED)   
         {
            // Rejection keeps authorized false and breaks out of the loop; the dialog stays open,
            // so the user can still pick another option.
            waiting = false;
            updateButtons();
            authorized = false;
            if (authResponse.observation.length() != 0)
            {
               statusLabel.setText("Solicitud Rechazada por " + 
                           authResponse.userName + ". Observación en nueva ventana.");
               // A non-empty observation goes to a non-modal text window owned by the parent
               // dialog, so it can outlive this one.
               UtilI.showTextDialog(owner,false,"Solicitud RECHAZADA",
                                       authResponse.observation,500,200);
            }
            else
            {
               statusLabel.setText("Solicitud Rechazada por " + 
                                             authResponse.userName + "...");
               UtilI.showWarning(this,"Solicitud RECHAZADA");
            }
            break;
         }
         else if (authResponse.status == AuthRequest.STATUS_SHOWN)
         {
            // The request has been shown to a reviewer; the label names who it is and polling
            // continues.
            statusLabel.setText("Solicitud mostrada a usuario " + 
                                             authResponse.userName + "...");
         }
         
      } // END - FOR
      // Reached only through a break (stop or rejection). It clears the label and resets
      // stopRequested, so the thread of a later request is not stopped at once.
      statusLabel.setText("");
      waiting = false;
      stopRequested = false;
      updateButtons();
   }
    /**
     * Builds a fixed absolute layout. Every button, the table and the window report to this
     * dialog's own listener methods, which dispatch by event source.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        tableScroll = new JScrollPane();
        table = new JTable();
        detailsLabel = new JLabel();
        situationLabel = new JLabel();
        totalStatusLabel = new JLabel();
        option1Label = new JLabel();
        correctButton = new JButton();
        option2Label = new JLabel();
        requestField = new JTextField();
        requestHintLabel = new JLabel();
        sendButton = new JButton();
        option3Label = new JLabel();
        useCurrentButton = new JButton();
        actionHintLabel = new JLabel();
        statusLabel = new JLabel();
        authStatusLabel = new JLabel();
        cancelRequestButton = new JButton();
        requestedTotalLabel = new JLabel();
        requestedColon = new JLabel();
        normalTotalLabel = new JLabel();
        normalColon = new JLabel();
        minTotalLabel = new JLabel();
        minColon = new JLabel();
        minTotalField = new JTextField();
        normalTotalField = new JTextField();
        requestedTotalField = new JTextField();
        basisLabel = new JLabel();
        emailButton = new JButton();
        offerPanel = new JPanel();
        offerLabel = new JLabel();

        // Closing disposes the dialog, but windowClosing, through the listener added next, first
        // cancels any pending request.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Hay Precios MUY BAJOS");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        // Starts with an empty model; populate fills it through UtilI.fillTable.
        table.setModel(new DefaultTableModel(new Object [][] {

            },
            new String [] {

            }
        ));
        // Mouse clicks on the table reach mouseClicked, where a double click opens the product
        // behind the selected row.
        table.addMouseListener(this);
        tableScroll.setViewportView(table);

        mainPanel.add(tableScroll, new AbsoluteConstraints(18, 36, 756, 117));

        detailsLabel.setForeground(new Color(0, 0, 255));
        detailsLabel.setText("Detalles con valor debajo de lo permitido:");
        mainPanel.add(detailsLabel, new AbsoluteConstraints(18, 18, -1, -1));

        situationLabel.setForeground(new Color(0, 0, 255));
        situationLabel.setText("Situación del Total del Documento:");
        mainPanel.add(situationLabel, new AbsoluteConstraints(18, 171, -1, -1));

        totalStatusLabel.setText("El Total del documento SÍ está OK.");
        mainPanel.add(totalStatusLabel, new AbsoluteConstraints(45, 198, -1, -1));

        option1Label.setText("OPCIÓN 1:");
        mainPanel.add(option1Label, new AbsoluteConstraints(144, 270, -1, -1));

        correctButton.setText("Corregir valor(es)");
        correctButton.addActionListener(this);

        mainPanel.add(correctButton, new AbsoluteConstraints(216, 270, -1, -1));

        option2Label.setText("OPCIÓN 2:");
        mainPanel.add(option2Label, new AbsoluteConstraints(387, 270, -1, -1));

        mainPanel.add(requestField, new AbsoluteConstraints(216, 342, 369, -1));

        requestHintLabel.setText("PEDIR AUTORIZACIÓN en línea. Puede indicar mensaje opcional para quien revise:");
        mainPanel.add(requestHintLabel, new AbsoluteConstraints(216, 324, -1, -1));

        sendButton.setText("Enviar Solicitud");
        sendButton.addActionListener(this);

        mainPanel.add(sendButton, new AbsoluteConstraints(585, 342, -1, -1));

        option3Label.setText("OPCIÓN 3:");
        mainPanel.add(option3Label, new AbsoluteConstraints(144, 324, -1, -1));

        useCurrentButton.setText("Usar estos precios nomás");
        useCurrentButton.addActionListener(this);

        mainPanel.add(useCurrentButton, new AbsoluteConstraints(459, 270, -1, -1));

        actionHintLabel.setFont(new Font("Tahoma", 1, 11));
        actionHintLabel.setForeground(new Color(255, 0, 0));
        actionHintLabel.setText("-> -> INDIQUE QUÉ HACER: ");
        mainPanel.add(actionHintLabel, new AbsoluteConstraints(297, 225, -1, -1));

        statusLabel.setText("     ");
        mainPanel.add(statusLabel, new AbsoluteConstraints(216, 450, -1, -1));

        authStatusLabel.setForeground(new Color(0, 0, 255));
        authStatusLabel.setText("Estado de la Autorización en línea:");
        mainPanel.add(authStatusLabel, new AbsoluteConstraints(27, 414, -1, -1));

        cancelRequestButton.setText("Cancelar Solicitud");
        cancelRequestButton.addActionListener(this);

        mainPanel.add(cancelRequestButton, new AbsoluteConstraints(657, 450, -1, -1));

        requestedTotalLabel.setText("Total solicitado");
        mainPanel.add(requestedTotalLabel, new AbsoluteConstraints(585, 162, -1, -1));

        requestedColon.setText(":");
        mainPanel.add(requestedColon, new AbsoluteConstraints(666, 162, -1, -1));

        normalTotalLabel.setText("Total normal");
        mainPanel.add(normalTotalLabel, new AbsoluteConstraints(585, 189, -1, -1));

        normalColon.setText(":");
        mainPanel.add(normalColon, new AbsoluteConstraints(666, 189, -1, -1));

        minTotalLabel.setText("Total mínimo");
        mainPanel.add(minTotalLabel, new AbsoluteConstraints(585, 216, -1, -1));

        minColon.setText(":");
        mainPanel.add(minColon, new AbsoluteConstraints(666, 216, -1, -1));

        minTotalField.setEditable(false);
        minTotalField.setHorizontalAlignment(SwingConstants.RIGHT);
        mainPanel.add(minTotalField, new AbsoluteConstraints(684, 216, 90, -1));

        normalTotalField.setEditable(false);
        normalTotalField.setHorizontalAlignment(SwingConstants.RIGHT);
        mainPanel.add(normalTotalField, new AbsoluteConstraints(684, 189, 90, -1));

        requestedTotalField.setEditable(false);
        requestedTotalField.setHorizontalAlignment(SwingConstants.RIGHT);
        mainPanel.add(requestedTotalField, new AbsoluteConstraints(684, 162, 90, -1));

        basisLabel.setText("(valores netos)");
        mainPanel.add(basisLabel, new AbsoluteConstraints(684, 243, -1, -1));

        emailButton.setText("Enviar Solicitud por E-mail");
        emailButton.addActionListener(this);

        mainPanel.add(emailButton, new AbsoluteConstraints(585, 369, -1, -1));

        // Right-aligned flow panel, so the offer warning sits against the right edge of its
        // 342-wide slot.
        offerPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        offerLabel.setFont(new Font("Tahoma", 1, 11));
        offerLabel.setForeground(new Color(255, 0, 0));
        offerLabel.setText("Incluye producto ya en oferta");
        offerPanel.add(offerLabel);

        mainPanel.add(offerPanel, new AbsoluteConstraints(432, 12, 342, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 792, 486));

        pack();
    }

   // cajas de texto
   private JTextField minTotalField;
   private JTextField normalTotalField;
   private JTextField requestedTotalField;
   
   // otros componentes (visuales)
   private JButton cancelRequestButton;
   private JButton useCurrentButton;
   private JButton correctButton;
   private JButton emailButton;
   private JButton sendButton;
   private JLabel actionHintLabel;
   private JLabel authStatusLabel;
   private JLabel situationLabel;
   private JLabel detailsLabel;
   private JLabel requestHintLabel;
   private JPanel offerPanel;
   private JLabel offerLabel;
   private JLabel requestedColon;
   private JLabel normalColon;
   private JLabel minColon;
   private JLabel requestedTotalLabel;
   private JLabel normalTotalLabel;
   private JLabel minTotalLabel;
   private JLabel basisLabel;
   private JLabel totalStatusLabel;
   private JLabel option1Label;
   private JLabel option2Label;
   private JLabel option3Label;
   private JLabel statusLabel;
   private JTextField requestField;
   private JScrollPane tableScroll;
   private JTable table;
   private JPanel mainPanel;

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Dispatches on which button fired; an event from any other source is ignored.
        if (e.getSource() == correctButton)
            onCorrect(e);
        else if (e.getSource() == sendButton)
            onSendRequest(e);
        else if (e.getSource() == useCurrentButton)
            onUsePrices(e);
        else if (e.getSource() == cancelRequestButton)
            onCancelRequest(e);
        else if (e.getSource() == emailButton)
            onSendEmail(e);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Only the table registers this listener for mouse events; the other mouse callbacks are
        // left empty.
        if (e.getSource() == table)
            openSelectedDetail(e);
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public void windowActivated(WindowEvent e)
    {
    }

    @Override
    public void windowClosed(WindowEvent e)
    {
    }

    @Override
    public void windowClosing(WindowEvent e)
    {
        // Routes the close button through onWindowClosing, so a pending request is withdrawn
        // before disposal.
        if (e.getSource() == this)
            onWindowClosing(e);
    }

    @Override
    public void windowDeactivated(WindowEvent e)
    {
    }

    @Override
    public void windowDeiconified(WindowEvent e)
    {
    }

    @Override
    public void windowIconified(WindowEvent e)
    {
    }

    @Override
    public void windowOpened(WindowEvent e)
    {
    }
    
    /**
     * Acts only on a double click with a row selected. A tipo of 0 opens the simple product dialog
     * and any other value opens the complex-product editor; both are non-modal over this dialog.
     */
    private void openSelectedDetail(MouseEvent e)
    {
       int row = table.getSelectedRow();
       if (row == -1) return;
       if (e.getClickCount() == 2)
       {
          int productId = data.getExtraInt(row,"idProducto");
          if (data.getExtraInt(row,"tipo").intValue() == 0)   // simple
          {
             new ProductDetailDialog(this,false,productId);
          }
          else                                      // complejo
          {
             new ComplexProductEditor(this,false,productId);
          }
       }
    }

     // when user types a correct auth key and click "use prices"
   private void onUsePrices(ActionEvent evt)
   {
      // Holders of permission 791 finish without a key prompt; updateButtons also disables the
      // request buttons for them.
      if (Permiso.ok(791))   
      {
         finishAuthorization();   
         return;
      }
      
      VObtPassword dialog = new VObtPassword(this,true,"Clave de Autorización?");            
      String key = dialog.get();     
      // A null return from the prompt ends the action with nothing changed.
      if (key == null) return;
      
      String keyGroup = null;
      try 
      { 
         // Looks the typed key up on the server; the returned group id is what gets stored in
         // authKey.
         keyGroup = AppContext.AuthService.getIdPorClavePreciosBajos(
                                                AppContext.Session,key); 
      }
      catch (Exception e)
      {  
         UtilI.showError(this,e);
         return;
      }
      // An unregistered key gives null; the dialog stays open and focus goes back to the same
      // button.
      if (keyGroup == null)             
      {
         UtilI.showWarning(this,"Clave no registrada. Verifique mayúsculas/minúsculas");
         useCurrentButton.requestFocus();
         return;
      }
      authKey = keyGroup;
      finishAuthorization();
   }
   /**
    * Withdraws any pending request and stops polling, then closes with authorized true. The result
    * of cancelRequest is not checked, so the dialog closes as authorized even when the withdrawal
    * failed.
    */
   private void finishAuthorization()
   {
      cancelRequest();
      authorized = true;
      this.setVisible(false);
      dispose();
   }
   /**
    * Closes with authorized still false, after cancelling any pending request.
    */
   private void onCorrect(ActionEvent evt)
   {
      cancelRequest();
      setVisible(false);
      dispose();
   }
   /**
    * Meaningful once the dialog has closed; it stays false on every path except acceptance and
    * finishAuthorization.
    */
   public boolean isAuthorized()   { return authorized; }
   /**
    * Same cleanup as onCorrect, run when the window is closed from its frame.
    */
   private void onWindowClosing(WindowEvent evt)
   {
      cancelRequest();
      setVisible(false);
      dispose();
   }
   /**
    * Sends an online request and starts polling. If sending fails, an error is shown and no state
    * changes.
    */
   private void onSendRequest(ActionEvent evt)
   {
      // Normalizes the message and writes it back into the field, so the text that is sent is the
      // text shown.
      requestField.setText(Util.formatear(requestField.getText()));
      
      AuthRequest newRequest = new AuthRequest(invoice,
                              AppContext.Session.idEmpleado,requestField.getText());
      
      int authId;
      try { authId = AppContext.CatalogService.sendAuthRequest(
                            AppContext.Session,newRequest); }
      catch (Exception e)
      {
         UtilI.showError(this,e);
         return;
      }
      
      // The server-assigned id is what run and cancelRequest later use.
      newRequest.id = authId;
      request = newRequest;
      
      // request sent, now wait (& also timing)
      waiting = true;
      // waiting is already true when the thread starts, so updateButtons below disables sending
      // even while the thread is in its first pause.
      pollThread = new Thread(this);
      pollThread.start();
      
      updateButtons();
   }
   /**
    * cancelRequest sets stopRequested. A live polling thread resets waiting itself after its next
    * pause, but with no live thread (an e-mail request) the flags are reset here. After a failed
    * cancel, waiting stays as it was.
    */
   private void onCancelRequest(ActionEvent evt)
   {
      // An e-mail request has no polling thread to clear the waiting state.
      if (cancelRequest() && (pollThread == null || !pollThread.isAlive()))
      {
         waiting = false;
         stopRequested = false;
      }
      
      updateButtons();
   }
   /**
    * Sends the request by e-mail to an authorizer chosen from a picker for the invoice's branch.
    * No polling thread is started, so only a cancel clears waiting afterwards.
    */
   private void onSendEmail(ActionEvent evt)
   {
      requestField.setText(Util.formatear(requestField.getText()));
      
      AuthorizerPickerDialog dialog = 
          new AuthorizerPickerDialog(this,true,invoice.branchId);
      // Closing the picker without a choice aborts before anything is sent.
      if (dialog.getSelectedId() == null) return;
      String userId = dialog.getSelectedId();
      
      AuthRequest newRequest = new AuthRequest(invoice,
                                 AppContext.Session.idEmpleado,
                                        requestField.getText());
      
      int authId;
      // Unlike the online path, the Cobranza and the chosen user id travel with the request.
      try { authId = 
              AppContext.CatalogService.sendAuthRequestByEmail(
                   AppContext.Session,newRequest,cobranza,userId); }
      catch (Exception e)
      {
         UtilI.showError(this,e);
         return;
      }
      
      newRequest.id = authId;
      request = newRequest;
      
      // request sent; no polling thread is started here
      waiting = true;   

      UtilI.showMessage(this,"Solicitud enviada");

      updateButtons();
   }
    /**
     * Returns false only when the server cancel throws; the request is then kept, so a later
     * cancel can retry. With no pending request it simply returns true, and stopRequested is set
     * in every case.
     */
    private boolean cancelRequest()
    {
       if (request != null)
       {
          try
          {
             AppContext.CatalogService.cancelAuthRequest(
                   AppContext.Session,request.id);
          }
          catch (Exception e)
          {
             UtilI.showError(this,e);
             stopRequested = true;
             return false;
          }
          // Clearing the request makes later calls skip the server cancel.
          request = null;
       }
       stopRequested = true;
       return true;
    }

   // update the control states according to waiting status
   final void updateButtons()   
   {     
      // Send and e-mail are enabled only when no request is waiting and the user lacks permission
      // 791; cancel is enabled only while waiting. This runs both from Swing handlers and from the
      // polling thread.
      sendButton.setEnabled(!waiting && !Permiso.ok(791));
      emailButton.setEnabled(!waiting && !Permiso.ok(791));
      cancelRequestButton.setEnabled(waiting);

      // The message can be edited exactly when a new online request could be sent.
      requestField.setEditable(sendButton.isEnabled());
   }
    
} // END - class

/*
 * Shows a server request to approve a sale without credit and sends back one answer: authorized
 * with an amount, rejected with an optional message, or no response. The constructor fills the
 * screen from the request and from lookups of user name, client name and credit balance, then
 * shows the window. If a lookup fails, it answers no response at once and disposes. Button clicks
 * and the close event pass through actionPerformed and windowClosing to the submit methods. Each
 * builds an AuthorizationResponse from the stored request id, calls respondAuthorization, and
 * disposes the dialog only after that call succeeds.
 */
package facturacion.cliente;

import java.awt.Toolkit;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AuthorizationRequest;
import facturacion.ent.AuthorizationResponse;
import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

//                                                                  *****************  DESCRIPCION GENERAL    *******************************
//    Permite indicar que se autoriza o rechaza una solicitud de venta sin credito.
//
//                                                                    Implementación
// Se instancia con una solicitud de autorización del servidor. Si se cierra sin responder, se hace como que no hay respuesta...
// El usuario puede indicar que autoriza, rechaza o no responde.
// Cuando responde... autorizando con un monto o rechazando con mensaje o no respondiendo...




public class SaleRequestDialog extends javax.swing.JDialog implements java.awt.event.ActionListener,java.awt.event.WindowListener {
	
   //                                                                                                   **************  DEFINICION DE VARIABLES   **************




   private AuthorizationRequest request;
   
   
    
     
   //                                                                                          ****************   CONSTRUCTOR    *********************************************
   //
   //        Inicia la pantalla con los datos de la solicitud
   
     
   
   
   
   public SaleRequestDialog (javax.swing.JFrame owner,boolean modal,AuthorizationRequest request) {
        // The owner and modal flag go straight to JDialog. The request must carry a document with
        // type and clientId, an observation string and an amount, since all of them are read
        // below.
        super(owner, modal);
        
        // Components must exist before any setText call below, so initComponents runs first.
        initComponents();
        
        
        
        
        

        documentTypeValueLabel.setText(DocumentTypes.getName(request.document.type));
        

        // All three lookups share one try, and the labels are set only after all three return. A
        // failure in any of them therefore shows no partial data: it sends NO_RESPONSE and closes
        // the dialog.
        try {
	        String s_requestingUser=AppContext.AuthService.getNombrePorId(AppContext.Session,request.userId);
	        String s_referredClient=AppContext.DataAccess.getClientName(AppContext.Session,request.document.clientId);
	        // The balance is looked up by the document's client id and only displayed, in a
	        // read-only field; nothing later in this class reads it.
	        long savingsBalance=AppContext.DataAccess.getCreditBalance(AppContext.Session, request.document.clientId);
		    
	        
		   
		    creditBalanceField.setText(Util.getCifraConPuntos(savingsBalance));
		    userValueLabel.setText(s_requestingUser);
	        clientValueLabel.setText(s_referredClient);
	        
        }
        catch(Exception e){UtilI.showError(this, e);this.request=request;submitNoResponse();dispose();return;}
	    
    	
    	
    	
        
        // Here the request is stored after the lookups succeed. On failure it is stored in the catch,
        // released with NO_RESPONSE, and the dialog is disposed before reaching this line.
        this.request=request;
        
                	      
        
        // An empty observation shows a placeholder, replacing the "ninguna." default text set in
        // initComponents.
        if(request.observation.length()!=0) {
	       observationValueLabel.setText(request.observation);
	      }
	      else {
	        observationValueLabel.setText("-no hay-");
	      }
	      
	      
	     
	                   
	      // A positive amount is shown formatted in the read-only requested field, and it also
	      // pre-fills the authorization field with plain digits. For example, 150000 pre-fills
	      // "150000", the form that submitAuthorization checks with Validador.esInt and reads with
	      // Util.getLong. Zero or a negative amount leaves the authorization field empty for the
	      // approver to fill.
	      if(request.amount>0) {
	        requestedAmountField.setText(Util.getCifraConPuntos(request.amount));
	        authorizedAmountField.setText(""+request.amount);
	      }
	      else {
	        requestedAmountField.setText("No Especificado.");
	      }
	      
	      
	      afterBuild();
	      
	      
	      
	      // Any exception from the beep is ignored, so a failing audio call cannot stop the window
	      // from being shown.
	      try{Toolkit.getDefaultToolkit().beep();} catch (Exception e ) {}
	      // Showing the window is the last step, after every label and field holds its value.
	      UtilI.showWindow(this);

    }
    
    
    
 private void afterBuild() {

 
 }

    
    
    
       
 
 
 
 
 
 
 
 
 
    /**
     * Every component gets a fixed pixel position in AbsoluteLayout, where a width or height of -1
     * means the preferred size. Each of the four buttons registers this dialog as its
     * ActionListener, which is the only way clicks reach actionPerformed.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        contentPanel = new javax.swing.JPanel();
        requestedAmountLabel = new javax.swing.JLabel();
        option1Label = new javax.swing.JLabel();
        authorizeButton = new javax.swing.JButton();
        option2Label = new javax.swing.JLabel();
        rejectionMessageField = new javax.swing.JTextField();
        rejectTextLabel = new javax.swing.JLabel();
        rejectButton = new javax.swing.JButton();
        actionPromptLabel = new javax.swing.JLabel();
        observationLabel = new javax.swing.JLabel();
        observationValueLabel = new javax.swing.JLabel();
        option3Label = new javax.swing.JLabel();
        noResponseButton = new javax.swing.JButton();
        documentTypeLabel = new javax.swing.JLabel();
        documentTypeValueLabel = new javax.swing.JLabel();
        requestingUserLabel = new javax.swing.JLabel();
        userValueLabel = new javax.swing.JLabel();
        authorizeAmountLabel = new javax.swing.JLabel();
        dollarLabel = new javax.swing.JLabel();
        authorizedAmountField = new javax.swing.JTextField();
        referredClientLabel = new javax.swing.JLabel();
        clientValueLabel = new javax.swing.JLabel();
        creditInfoButton = new javax.swing.JButton();
        creditBalanceLabel = new javax.swing.JLabel();
        requestedAmountField = new javax.swing.JTextField();
        creditBalanceField = new javax.swing.JTextField();
        warningLabel = new javax.swing.JLabel();

        // Closing the window does not close it by itself: windowClosing sends NO_RESPONSE, and the
        // window goes away only if that call succeeds.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Solicitud de Venta SIN CRÉDITO");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        requestedAmountLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        requestedAmountLabel.setForeground(new java.awt.Color(0, 0, 255));
        requestedAmountLabel.setText("MONTO SOLICITADO:");
        contentPanel.add(requestedAmountLabel, new AbsoluteConstraints(324, 99, -1, -1));

        option1Label.setText("OPCIÓN 1:");
        contentPanel.add(option1Label, new AbsoluteConstraints(198, 261, -1, -1));

        authorizeButton.setText("AUTORIZAR");
        authorizeButton.addActionListener(this);
        contentPanel.add(authorizeButton, new AbsoluteConstraints(648, 261, -1, -1));

        option2Label.setText("OPCIÓN 2:");
        contentPanel.add(option2Label, new AbsoluteConstraints(198, 297, -1, -1));

        // This is the single free-text field. Its text is sent as the message with every response
        // type, not only with a rejection.
        contentPanel.add(rejectionMessageField, new AbsoluteConstraints(279, 315, 369, -1));

        rejectTextLabel.setText("Rechazar. Puede indicar mensaje opcional para el facturador.");
        contentPanel.add(rejectTextLabel, new AbsoluteConstraints(279, 297, -1, -1));

        rejectButton.setText("RECHAZAR");
        rejectButton.addActionListener(this);
        contentPanel.add(rejectButton, new AbsoluteConstraints(648, 315, -1, -1));

        actionPromptLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        actionPromptLabel.setForeground(new java.awt.Color(255, 0, 0));
        actionPromptLabel.setText("-> -> INDIQUE QUÉ HACER: ");
        contentPanel.add(actionPromptLabel, new AbsoluteConstraints(252, 216, -1, -1));

        observationLabel.setForeground(new java.awt.Color(0, 0, 255));
        observationLabel.setText("Observación indicada por el facturador:");
        contentPanel.add(observationLabel, new AbsoluteConstraints(18, 144, -1, -1));

        observationValueLabel.setText("ninguna.");
        contentPanel.add(observationValueLabel, new AbsoluteConstraints(45, 171, -1, -1));

        option3Label.setText("OPCIÓN 3:");
        contentPanel.add(option3Label, new AbsoluteConstraints(198, 360, -1, -1));

        noResponseButton.setText("No Responder(dejar que otro lo haga)");
        noResponseButton.addActionListener(this);
        contentPanel.add(noResponseButton, new AbsoluteConstraints(279, 360, -1, -1));

        documentTypeLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        documentTypeLabel.setForeground(new java.awt.Color(0, 0, 255));
        documentTypeLabel.setText("TIPO DOCUMENTO:");
        contentPanel.add(documentTypeLabel, new AbsoluteConstraints(18, 18, -1, -1));

        documentTypeValueLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        documentTypeValueLabel.setText("     ");
        contentPanel.add(documentTypeValueLabel, new AbsoluteConstraints(153, 18, -1, -1));

        requestingUserLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        requestingUserLabel.setForeground(new java.awt.Color(0, 0, 255));
        requestingUserLabel.setText("USUARIO SOLICITANDO VENTA:");
        contentPanel.add(requestingUserLabel, new AbsoluteConstraints(18, 45, -1, -1));

        userValueLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        userValueLabel.setText("     ");
        contentPanel.add(userValueLabel, new AbsoluteConstraints(225, 45, -1, -1));

        authorizeAmountLabel.setText("AUTORIZAR venta por un monto de hasta:");
        contentPanel.add(authorizeAmountLabel, new AbsoluteConstraints(279, 261, -1, -1));

        dollarLabel.setText("$");
        contentPanel.add(dollarLabel, new AbsoluteConstraints(558, 261, -1, -1));

        authorizedAmountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // This is the only editable input for the amount sent with an authorization.
        contentPanel.add(authorizedAmountField, new AbsoluteConstraints(567, 261, 81, -1));

        referredClientLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        referredClientLabel.setForeground(new java.awt.Color(0, 0, 255));
        referredClientLabel.setText("CLIENTE REFERIDO:");
        contentPanel.add(referredClientLabel, new AbsoluteConstraints(18, 72, -1, -1));

        clientValueLabel.setText("     ");
        contentPanel.add(clientValueLabel, new AbsoluteConstraints(153, 72, -1, -1));

        creditInfoButton.setText("Ver Info de Crédito");
        creditInfoButton.addActionListener(this);
        contentPanel.add(creditInfoButton, new AbsoluteConstraints(567, 126, -1, -1));

        creditBalanceLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        creditBalanceLabel.setForeground(new java.awt.Color(0, 0, 255));
        creditBalanceLabel.setText("SALDO DE CRÉDITO:");
        contentPanel.add(creditBalanceLabel, new AbsoluteConstraints(324, 126, -1, -1));

        // The requested amount and the credit balance are display-only, so the approver cannot
        // alter what is shown from the request.
        requestedAmountField.setEditable(false);
        requestedAmountField.setFont(new java.awt.Font("Tahoma", 1, 11));
        requestedAmountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(requestedAmountField, new AbsoluteConstraints(468, 99, 99, -1));

        creditBalanceField.setEditable(false);
        creditBalanceField.setFont(new java.awt.Font("Tahoma", 1, 11));
        creditBalanceField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(creditBalanceField, new AbsoluteConstraints(468, 126, 99, -1));

        warningLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        warningLabel.setForeground(new java.awt.Color(255, 0, 0));
        warningLabel.setText("Mientras usted está en esta pantalla, nadie más puede atender la solicitud. Si no va a responder, ciérrela.");
        contentPanel.add(warningLabel, new AbsoluteConstraints(18, 405, -1, -1));

        // The content panel has a fixed size of 774 by 432, and every child position above is
        // relative to it.
        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 774, 432));

        pack();
    }//GEN-END:initComponents
    
    
    
    
    // Metodos de las interfaces de escucha.
    //----------------------------------

    
    
    public void actionPerformed(java.awt.event.ActionEvent evt) {
       // Dispatch compares the event source by identity with the four buttons, and an event from
       // any other source is ignored.
       if (evt.getSource()==authorizeButton)
            submitAuthorization(evt);
        else if (evt.getSource()==rejectButton)
            submitRejection(evt);
        else if (evt.getSource()==noResponseButton)
            onNoResponse(evt);
        else if (evt.getSource()==creditInfoButton)
            onViewCredit(evt);
           
    }
	    

    public void windowActivated(java.awt.event.WindowEvent evt) {
        
    }
    
    public void windowClosed(java.awt.event.WindowEvent evt) {
        
    }
    
    public void windowClosing(java.awt.event.WindowEvent evt) {
       // Only a close event from this dialog itself triggers the no-response answer; the other
       // WindowListener methods do nothing.
       if (evt.getSource()==this)
            onWindowClose(evt);
    }
    
    public void windowDeactivated(java.awt.event.WindowEvent evt) {
        
    }
    
    public void windowDeiconified(java.awt.event.WindowEvent evt) {
        
    }
    
    public void windowIconified(java.awt.event.WindowEvent evt) {
        
    }
    
    public void windowOpened(java.awt.event.WindowEvent evt) {

    }


	
   // **********************************************************************************************************************************************************************//
   // **********************************************************************              METODOS QUE IMPLEMENTA LA CLASE                                              //
   // **********************************************************************************************************************************************************************//
   
   
    
   
     // Indica que se autoriza la venta hasta cierto monto. Se verifica el monto indicado antes de enviarlo.

     private void submitAuthorization(java.awt.event.ActionEvent evt) {
      // The response is filled before the amount is checked. If the check fails, nothing is sent
      // and the dialog stays open for correction.
      AuthorizationResponse response=new AuthorizationResponse();
      response.requestId = request.id;
      response.responseType = AuthorizationRequest.AUTHORIZED;
      // Even an authorization carries the text of the rejection-message field, passed through
      // Util.formatearMay.
      response.message= Util.formatearMay(rejectionMessageField.getText());
     
      
      // If esInt rejects the typed text, a message is shown and the method returns without
      // contacting the server.
      if(Validador.esInt(authorizedAmountField.getText(),1)==false) {
        UtilI.showMessage(this, "Indique un correcto MONTO AUTORIZADO.");
        return;
      }
      response.amount=Util.getLong(authorizedAmountField.getText());
      
      // On a server error, the error is shown and the dialog stays open, so the approver can retry
      // or pick another option.
      try {
        AppContext.CatalogService.respondAuthorization(AppContext.Session, response);
      }
      catch(Exception e){UtilI.showError(this, e);return;}

      // The window is hidden and disposed only after the server has accepted the response.
      setVisible(false) ;
      dispose();
      
    }
    
    
    
     //En caso de que se cierre la ventana sin responder... es como si no respondiera... devolver que no responde.

     private void onWindowClose(java.awt.event.WindowEvent evt) {
       // Closing without choosing is answered exactly like pressing the no-response button.
       submitNoResponse();
    }


    
     //Indica que rechaza la autorizacion

     private void submitRejection(java.awt.event.ActionEvent evt) {
      // A rejection carries only the request id, the type and the message; no amount is set.
      AuthorizationResponse response=new AuthorizationResponse();
      response.requestId = request.id;
      response.responseType = AuthorizationRequest.REJECTED;
      // An empty message is allowed here, since the field is optional for rejections.
      response.message= Util.formatearMay(rejectionMessageField.getText());
    
      try {
        AppContext.CatalogService.respondAuthorization(AppContext.Session, response);
      }
      catch(Exception e){UtilI.showError(this, e);return;}

      setVisible(false);
      dispose();
    }
    
       
    
     // Indica que no responde, y la deja "botada" para que otro conteste
     
     private void onNoResponse(java.awt.event.ActionEvent evt) {
       // This takes the same path as closing the window, leaving the request for someone else to
       // answer.
       submitNoResponse();
    }
    
    
     // EL USUARIO PUEDE VER LA SITUACION CREDITICIA ACTUAL DEL CLIENTE...

     private void onViewCredit(java.awt.event.ActionEvent evt) {
    	 // This opens the credit situation dialog non-modal, owned by this dialog, for the
    	 // document's type and client. This dialog stays usable, and nothing returned from the new
    	 // dialog is kept.
    	 new CreditSituationDialog(this, false, request.document.type,request.document.clientId);
    }




     /**
      * Shared by the no-response button, the window close and the constructor's lookup-failure
      * path. On that last path it runs before the window is shown, when the message field is still
      * empty.
      */
     private void submitNoResponse() {
      AuthorizationResponse response=new AuthorizationResponse();
      response.requestId = request.id;
      response.responseType = AuthorizationRequest.NO_RESPONSE;
      response.message= Util.formatearMay(rejectionMessageField.getText());
      
      
      // On failure the dialog stays open. On the constructor path, the constructor then disposes
      // it anyway.
      try {
        AppContext.CatalogService.respondAuthorization(AppContext.Session, response);
      }
      catch(Exception e){UtilI.showError(this, e);return;}

      
      setVisible(false) ;
      dispose();
    }
    
   
 // Declaracion de Variables
	
	    private javax.swing.JButton authorizeButton;
	    /**
	     * Besides the buttons compared in actionPerformed, only the value labels and text fields
	     * are touched after construction.
	     */
	    private javax.swing.JButton noResponseButton;
	    private javax.swing.JButton rejectButton;
	    private javax.swing.JButton creditInfoButton;
	    private javax.swing.JLabel requestedAmountLabel;
	    private javax.swing.JLabel requestingUserLabel;
	    private javax.swing.JLabel authorizeAmountLabel;
	    private javax.swing.JLabel dollarLabel;
	    private javax.swing.JLabel warningLabel;
	    private javax.swing.JLabel referredClientLabel;  
	    private javax.swing.JLabel actionPromptLabel;
	    private javax.swing.JLabel observationLabel;
	    private javax.swing.JLabel option3Label;
	    private javax.swing.JLabel option1Label;
	    private javax.swing.JLabel option2Label;
	    private javax.swing.JLabel rejectTextLabel;
	    private javax.swing.JLabel documentTypeLabel;
	    private javax.swing.JPanel contentPanel;
	    private javax.swing.JLabel clientValueLabel;
	    private javax.swing.JLabel observationValueLabel;
	    private javax.swing.JLabel creditBalanceLabel;
	    private javax.swing.JLabel documentTypeValueLabel;
	    private javax.swing.JLabel userValueLabel;
	    /**
	     * This amount field and the message field below are the only inputs read when a response
	     * is built.
	     */
	    private javax.swing.JTextField authorizedAmountField;
	    private javax.swing.JTextField requestedAmountField;
	    private javax.swing.JTextField rejectionMessageField;
	    private javax.swing.JTextField creditBalanceField;

    
    
    
}

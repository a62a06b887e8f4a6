package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import facturacion.app.AppContext;
import facturacion.ent.DescriptionTemplate;
import reutil.Util;
import reutil.UtilI;

/**
 * Clase-formulario para la administración de las plantillas de descripciones
 * de servicios y productos para ayudar al usuario. La idea es que
 * una plantilla almacenada pueda ser cargada cuando se escribe una
 * descripción.
 */
public class TemplateDialog extends javax.swing.JDialog implements ActionListener
{
    /**
     * Plantilla sobre la que se está trabajando, siempre debe estar la que
     * está en pantalla y que no necesariamente está almacenada...
     */
    private DescriptionTemplate template;
    
    /**
     * Resultado del formulario, es la última plantilla guardada desde el
     * formulario.
     */
    private Object result; 

    /**
     * Modo actual del formulario: 1 listo para agregar, 2 listo para
     * modificar, 3 agregando, 4 modificando.
     */
    private int mode=1;
    
    /**
     * Indica si es para llamarlo una y sólo una vez.
     */
    private boolean oneShot=false; 
    
    /**
     * Crea e inicializa el formulario.
     * @param  parent padre del formulario.
     * @param  modal indica si es modal o no.
     */
    public TemplateDialog(javax.swing.JFrame parent, boolean modal)
    {
        // No template is created here. It stays null until add or a load runs, and mode 1 keeps
        // modify, delete, save and cancel disabled, so none of them can reach it.
        super(parent,modal);
        initComponents();
        updateButtons();
        UtilI.showWindow(this);
    }
    
    public TemplateDialog(javax.swing.JDialog parent,boolean modal,boolean oneShot)
    {
        super(parent,modal);
        initComponents();
        this.oneShot=oneShot;
        // The cast selects this class's add(ActionEvent); a bare null would be ambiguous with the
        // Container add overloads. The call runs before updateButtons so the mode is already 3;
        // otherwise the one-shot check would close the dialog immediately.
        if (oneShot) add((ActionEvent) null);
        updateButtons();
        UtilI.showWindow(this);
    }
    
    /**
     * Actualiza el estado de los botones de acuerdo al modo del formulario.
     */
    private void updateButtons()
    {
        // In one-shot mode, any mode other than 3 ends the dialog, so a save or a cancel closes
        // it.
        if (oneShot && mode!=3)
        {
            this.setVisible(false);
            this.dispose();
            return;
        }
        
        searchButton.setEnabled(mode==1||mode==2);
        addButton.setEnabled(mode==1||mode==2);
        
        modifyButton.setEnabled(mode==2); 
        deleteButton.setEnabled(mode==2);
        
        saveButton.setEnabled(mode==3||mode==4);
        cancelButton.setEnabled(mode==3||mode==4);
    
        nameField.setEditable(mode==3||mode==4);
        descriptionArea.setEditable(mode==3||mode==4);
    }
    
    /**
     * Carga una plantilla dado su identificador.
     * @param templateId identificador de la plantilla a cargar, -1 para
     *        limpiar el formulario.
     */
    private void loadTemplate(int templateId)
    {
        // This path sets mode 1 and refreshes the buttons itself, so callers need not do so.
        if (templateId==-1)
        {
            template=new DescriptionTemplate();
            nameField.setText("");
            descriptionArea.setText("");
            mode=1;
            updateButtons();
            return;
        }
        
        try
        {
            template=AppContext.CatalogService.getDescriptionTemplate(AppContext.Session,templateId);
        } 
        catch(Exception e)
        {
            // On failure, template, the fields and the mode are all left unchanged.
            UtilI.showError(this,e);
            return;
        }
            
        nameField.setText(template.name);
        // Text is converted with toDisplayText for the area and back with toStoredText in save, so
        // the two conversions must stay paired.
        descriptionArea.setText(reutil.Util.toDisplayText(template.description));
        mode=2;
        updateButtons();
    }

    /**
     * Inicializa los componentes de la interfaz. Se instancia e
     * inicializa cada componente de la interfaz y se registran los
     * escuchadores.
     */
    private void initComponents()
    {
        formPanel = new javax.swing.JPanel();
        nameField = new javax.swing.JTextField();
        nameLabel = new javax.swing.JLabel();
        addButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        modifyButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        descriptionLabel = new javax.swing.JLabel();
        scrollPane = new javax.swing.JScrollPane();
        descriptionArea = new javax.swing.JTextArea();
        hintLine1 = new javax.swing.JLabel();
        hintLine2 = new javax.swing.JLabel();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Plantillas de Descripciones");
        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Pressing Enter in the name field fires an action event, which onNameEnter turns into a
        // save.
        nameField.addActionListener(this);
        formPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 40, 410, -1));

        nameLabel.setText("Nombre");
        formPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, -1, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        formPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 10, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 11, 5));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        formPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 260, 450, 36));

        descriptionLabel.setText("Descripción");
        formPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 70, -1, -1));

        scrollPane.setViewportView(descriptionArea);
        formPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 90, 410, 162));

        hintLine1.setText("Para cargar una plantilla, cuando se encuentre escribiendo una descripción de");
        formPanel.add(hintLine1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 310, -1, -1));

        hintLine2.setText("un producto o servicio, presione F1.");
        formPanel.add(hintLine2, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 330, -1, -1));

        getContentPane().add(formPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 450, 360));

        pack();
    }

    /**
     * Realiza las acciones a la ocurrencia de los distintos eventos,
     * típicanmente son la invocación de opciones de la interfaz y en
     * particular de botones.
     * @param  e evento (en realidad es una acción) que se debe atender.
     */
    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        if (e.getSource()==nameField) onNameEnter(e);    
        else if (e.getSource()==searchButton) search(e);
        else if (e.getSource()==deleteButton) delete(e);
        else if (e.getSource()==addButton) add(e);
        else if (e.getSource()==modifyButton) modify(e);
        else if (e.getSource()==saveButton) save(e);
        else if (e.getSource()==cancelButton) cancel(e);
    }
    
    /**
     * Guarda la plantilla, si el guardado está habilitado, cuando se pulsa
     * <ENTER> en el campo del nombre de la plantilla.
     * @param e acción que gatilla el evento, en este caso fue la pulsación
     *        de <ENTER>.
     */
    private void onNameEnter(java.awt.event.ActionEvent e)
    {
        // Enter also fires when the form is not editing. Checking the save button keeps it from
        // saving in modes 1 and 2, and in mode 1 template may still be null.
        if (saveButton.isEnabled()) save(null);
    }
    
    /**
     * Invocado para realizar una búsqueda de una plantilla mediante un
     * selector; la plantilla elegida se carga en el formulario.
     * @param e acción que gatilló la invocación.
     */
    private void search(java.awt.event.ActionEvent e)
    {
        CommentChooser chooserDialog=new CommentChooser(this,true);
        // A null result means the chooser was closed without picking a template.
        if (chooserDialog.getSelection()==null) return;
        
        loadTemplate(((DescriptionTemplate)chooserDialog.getSelection()).id); 
        updateButtons(); 
    }
    
    /**
     * Pone el formulario en modo modificar.
     * @param e acción que gatilla la llamada, en este caso es el botón
     *        del comando Modificar.
     */
    private void modify(java.awt.event.ActionEvent e)
    {
        mode=4;
        updateButtons(); 
    }
    
    /**
     * Cancela la edición en curso: si se estaba agregando limpia el
     * formulario, si no recupera la plantilla desde el servicio.
     * @param evt acción del botón Cancelar, gatilla la llamada.
     */
    private void cancel(java.awt.event.ActionEvent evt)
    {
        // Cancel is enabled only in modes 3 and 4. In mode 4 the template is reloaded from the
        // service, which discards the edits.
        if (mode==3) loadTemplate(-1);
        else loadTemplate(template.id); 
    }
    
    /**
     * Invocado cuando se requiere eliminar la plantilla que está en la
     * interfaz, previa confirmación del usuario.
     * @param e acción que gatilla la llamada, eliminación de la plantilla
     *        desde que se pulsó el botón.
     */
    private void delete(java.awt.event.ActionEvent e)
    {
        if (!UtilI.confirm(this,"Está seguro de eliminarla?")) return;
        
        try
        {
            AppContext.CatalogService.deleteDescriptionTemplate(AppContext.Session,template.id);
        } 
        catch(Exception ex)
        {
            // On failure the template stays loaded in mode 2.
            UtilI.showError(this,ex);
            return;
        }
        loadTemplate(-1);
    }
    
    /**
     * Almacena la plantilla que está en la interfaz, sea nueva o en una
     * modificación. Si el formulario está agregando es agregación, sino es
     * modificación. Exige que haya nombre y descripción.
     * @param e acción que gatilla la llamada, guardado desde el botón. 
     */
    private void save(java.awt.event.ActionEvent e)
    {
        UtilI.commitEdits(this);
        template.name=nameField.getText(); 
        template.description=Util.formatear(descriptionArea.getText());
        
        // The name is checked exactly as typed; only an empty string is rejected.
        if (nameField.getText().length()==0) 
        {
            UtilI.showWarning(this,"Debe indicar un nombre");
            return;
        }
        
        // The check applies to the converted text, not to the raw contents of the area.
        if (template.description.length()==0) 
        {
            UtilI.showWarning(this,"Debe indicar una descripción");            
            return;
        }
            
        if (mode==3) 
        {
            try
            {
                // Keeps the id the service returns, so a later modify, delete or cancel addresses
                // the stored record.
                template.id=AppContext.CatalogService.addDescriptionTemplate(AppContext.Session,template); 
            } 
            catch(Exception ex)
            {
                UtilI.showError(this,ex);
                return;
            }
        }
        else
        {
            try
            {
                AppContext.CatalogService.updateDescriptionTemplate(AppContext.Session,template);
            }
            catch (Exception ex)
            {
                // A failure leaves the mode unchanged, so the edits remain on screen for another
                // try.
                UtilI.showError(this,ex);
                return;
            }
        }
        // result is set only after the service call has succeeded.
        result=template;
        mode=2;    
        updateButtons();
    }
    
    /**
     * Añade una nueva plantilla, en realidad es en el formulario más bien
     * dicho y la acción real la hace el guardado.
     */
    private void add(java.awt.event.ActionEvent e)
    {
        // The new template exists only in the form until it is saved, and a cancel from mode 3
        // discards it.
        template=new DescriptionTemplate();
        nameField.setText("");
        descriptionArea.setText("");
        mode=3;
        updateButtons();
        // Focus goes to the name field, so the user can type at once and Enter there saves.
        nameField.requestFocus(); 
    }
    
    /**
     * Devuelve la última plantilla almacenada desde el formulario. No es la
     * que está cargada en la interfaz, es la que fue almacenada en el último
     * guardado.
     * @return última plantilla almacenada, null si no ha habido alguna.
     */
    public Object getResult()
    {
        return result;
    }

    private javax.swing.JButton addButton;

    private javax.swing.JButton searchButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton modifyButton;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel hintLine1;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel formPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JLabel hintLine2;
    private javax.swing.JTextArea descriptionArea;
    private javax.swing.JTextField nameField;
}

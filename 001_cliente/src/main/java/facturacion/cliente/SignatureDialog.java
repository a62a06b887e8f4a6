/*
 * Shows one employee's identity data and manages that employee's signature image. The dialog opens
 * only for a user holding permission 4001 or 4002. It starts in mode 1 with a blank employee and
 * moves to mode 2 once Buscar loads an employee, which enables details and file loading, and
 * deleting once an image is shown. Loading a file shrinks it and saves it through DataAccess, then
 * showSignatureImage fetches and scales it into signaturePanel; deleting removes it on the server
 * and clears the panel. updateButtons recomputes the buttons from mode and the panel's image after
 * each such change.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;

import facturacion.app.AppContext;
import facturacion.ent.Employee;
import facturacion.ent.EmployeeAssignment;
import reutil.ObservadorLibreI;
import reutil.Archivo;
import reutil.PanelLogo;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class SignatureDialog extends javax.swing.JDialog implements ActionListener, MouseListener, WindowListener, ObservadorLibreI
{
    private int mode; // id. de modo de operacion {1: crear|2: modificar}
    /**
     * Employee being shown, which is a blank Employee in mode 1. Its id targets saves and deletes,
     * and its signatureId selects the image to load.
     */
    private Employee employee;
    private EmployeeAssignment selection=null;
    /**
     * Holds the displayed signature. It is created after the permission check, and its conImagen()
     * decides whether delete is enabled.
     */
    private PanelLogo signaturePanel;

    private javax.swing.JButton searchButton;
    private javax.swing.JButton loadButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton detailsButton;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel positionLabel;
    private javax.swing.JLabel branchLabel;
    private javax.swing.JLabel signatureLabel;
    private javax.swing.JLabel rutLabel;
    private javax.swing.JPanel dataPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JPanel imagePanel;
    private javax.swing.JTextField positionField;
    private javax.swing.JTextField nameField;
    private javax.swing.JTextField rutField;
    private javax.swing.JTextField branchField;

    /**
     * Always starts in create mode with no employee, by passing id -1.
     */
    public SignatureDialog(javax.swing.JFrame parent,boolean modal){
        super(parent,modal);
        this.initialize(-1);
    }
    private void initialize(int id)
    {
        // Widgets are built first. On denial the method returns before signaturePanel is created
        // and before showWindow, so the dialog is never displayed.
        this.buildUi();
        if(!Permiso.ok(4001) && !Permiso.ok(4002)){
            UtilI.showError(this,"No tiene permiso para ver datos de empleados");
            dispose();
            return;
        }
        // Must exist before loadEmployee, which clears or sets its image.
        signaturePanel= new PanelLogo(imagePanel,null);
        imagePanel.add(signaturePanel,BorderLayout.CENTER);
        signaturePanel.setObservador(this);
        loadEmployee(id);
        // Mode follows the requested id, not whether loadEmployee succeeded: -1 gives 1, and any
        // other id gives 2.
        if (id!=-1)
            mode=2;
        else
            mode=1;
        updateButtons();
        UtilI.showWindow(this);
    }
    /**
     * Search works in both modes, while details and file loading need mode 2. Delete also needs an
     * image on screen: a mode 2 employee with signatureId 0 has an empty panel, so delete stays
     * disabled.
     */
    private void updateButtons()
    {
        searchButton.setEnabled(mode==2 || mode==1);
        detailsButton.setEnabled(mode==2);
        deleteButton.setEnabled(mode==2 && signaturePanel.conImagen());
        loadButton.setEnabled(mode==2);
    }
    /**
     * An id of -1 clears every field and the image and keeps a blank Employee. Otherwise the
     * employee is fetched. If the fetch fails, the error is shown and the fields and image keep
     * their previous contents. If the branch lookup fails, the error is shown and the branch
     * stays blank.
     */
    private void loadEmployee(int id)
    {
        if (id==-1){
            employee=new Employee();
            rutField.setText("");
            nameField.setText("");
            branchField.setText("");
            positionField.setText("");
            signaturePanel.setImagen((BufferedImage)null);
        }
        else 
      {
            try {
                // employee is reassigned only if getEmployee returns, and searchEmployee depends
                // on this to detect a failed fetch.
                employee=AppContext.DataAccess.getEmployee(AppContext.Session,id);

            } catch (Exception ex) {
                UtilI.showError(this,ex);
                return;
            }
            rutField.setText(employee.rut);
            nameField.setText(employee.name);
            // Cleared first so that an employee with branchId 0 never shows the previous
            // employee's branch.
            branchField.setText("");
            if (employee.branchId!=0){
                String branch;
                try {
                    branch=AppContext.CatalogService.getBranchName(AppContext.Session,employee.branchId);
                    branchField.setText(branch);
                } catch (Exception ex) {
                    UtilI.showError(this,ex);
                }
            }
            positionField.setText(Util.toDisplayText(employee.positions));
            // Refreshes the panel from the just-loaded employee's signatureId.
            showSignatureImage();
        }
    }
    private void buildUi(){

        mainPanel  = new javax.swing.JPanel();
        tabs = new javax.swing.JTabbedPane();
        dataPanel  = new javax.swing.JPanel();
        nameLabel     = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        rutLabel     = new javax.swing.JLabel();
        rutField = new javax.swing.JTextField();
        branchLabel     = new javax.swing.JLabel();
        branchField = new javax.swing.JTextField();
        signatureLabel     = new javax.swing.JLabel();
        imagePanel  = new javax.swing.JPanel();
        loadButton     = new javax.swing.JButton();
        positionLabel     = new javax.swing.JLabel();
        deleteButton     = new javax.swing.JButton();
        positionField = new javax.swing.JTextField();
        searchButton     = new javax.swing.JButton();
        detailsButton     = new javax.swing.JButton();
        buttonPanel  = new javax.swing.JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Firmas de Empleados");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        nameLabel.setText("Nombre");
        dataPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

        nameField.setEditable(false);
        dataPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 45, 378, -1));

        rutLabel.setText("RUT");
        dataPanel.add(rutLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        rutField.setEditable(false);
        rutField.setToolTipText("Ingrese el RUT completo.");
        dataPanel.add(rutField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 18, 100, -1));

        branchLabel.setText("Sucursal");
        dataPanel.add(branchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));

        branchField.setEditable(false);
        dataPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 72, 198, -1));

        signatureLabel.setText("Firma:");
        dataPanel.add(signatureLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));

        // Laid out at 288 by 126. showSignatureImage scales to the panel size less 2, about 286 by
        // 124, so the image fits inside this one-pixel border.
        imagePanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        imagePanel.setLayout(new BorderLayout());
        dataPanel.add(imagePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 144, 288, 126));

        loadButton.setText("Cargar de Archivo...");
        loadButton.addActionListener(this);
        dataPanel.add(loadButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 243, -1, -1));

        positionLabel.setText("Cargo(s)");
        dataPanel.add(positionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));

        deleteButton.setText("Eliminar Firma");
        deleteButton.addActionListener(this);
        dataPanel.add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 216, -1, -1));

        positionField.setEditable(false);
        dataPanel.add(positionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 99, 378, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        dataPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 9, -1, -1));

        detailsButton.setText("ver datos");
        detailsButton.addActionListener(this);
        dataPanel.add(detailsButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 18, -1, -1));

        tabs.addTab("Datos", dataPanel);

        mainPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 513, 324));
        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 333, 513, 36));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 1, 513, 378));

        pack();
    }
    public void actionPerformed(ActionEvent e) {
        // Every button registered this dialog in buildUi, and the event source decides the
        // handler.
        if (e.getSource()==loadButton)
            loadSignatureFile(e);
        else if (e.getSource()==deleteButton)
            deleteSignature(e);
        else if (e.getSource()==searchButton)
            searchEmployee(e);
        else if (e.getSource()==detailsButton)
            showDetails(e);
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // Hides and then disposes the dialog.
        if (e.getSource() == this)
            closeDialog(e);
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }
    /**
     * A null selection means nothing was picked, and the current employee stays. After a pick, the
     * employee is fetched again by id before mode 2 is set. If that fetch fails, the current
     * employee stays.
     */
    private void searchEmployee(ActionEvent e)
    {
        EmployeeSelectDialog diag=new EmployeeSelectDialog(this,true,Employee.ALL);
        if (diag.getSelectedEmployee()==null)
            return;
        Employee previous=employee;
        loadEmployee(diag.getSelectedEmployee().id);
        // loadEmployee assigns a new object only on success, so the same reference means the fetch
        // failed, and the mode is left as it is.
        if (employee==previous)
            return;
        mode=2;
        updateButtons();
    }
    private void closeDialog(WindowEvent e)
    {
        setVisible(false);
        dispose();
    }
    /**
     * The chooser offers JPG and PNG, and a null file means cancel. Loading, achicarImagen(70) and
     * saving all run in one try with signatureId assigned last, so any failure keeps the old id
     * and the old image.
     */
    private void loadSignatureFile(ActionEvent e)
    {
        File file= null;
        file = UtilI.chooseFile(this,"Seleccione imagen de firma del empleado (formato JPG o PNG)","jpg;jpeg;png");
        if (file == null)
            return;
        Archivo xml=new Archivo();
        try {
            xml.cargar(file);
            xml.achicarImagen(70);
            employee.signatureId=AppContext.DataAccess.saveSignature(AppContext.Session,employee.id,xml);
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        // Re-reads the saved signature by its new id and redraws it, then enables delete if an
        // image now shows.
        showSignatureImage();
        updateButtons();
    }
    private void deleteSignature(ActionEvent e)
    {
        // The panel is cleared only after the server delete succeeds; on error the image stays on
        // screen.
        try {
            AppContext.DataAccess.deleteSignature(AppContext.Session,employee.id);
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        signaturePanel.setImagen((BufferedImage) null);
        updateButtons();
    }

    private void showDetails(ActionEvent e)
    {
        // Non-modal, so the signature dialog stays usable while the details are open.
        new EmployeeDetailDialog(this,false,employee.id);
    }
    /**
     * A signatureId of 0 or a null file clears the panel. A load or decode error is shown and the
     * method returns without touching the panel, so the previous image remains.
     */
    private void showSignatureImage()
    {
        if (employee.signatureId==0){
            signaturePanel.setImagen((BufferedImage)null);
            return;
        }
        Archivo xml=null;
        try {
            xml=AppContext.DataAccess.loadSignature(AppContext.Session,employee.signatureId);

        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        if (xml==null){
            signaturePanel.setImagen((BufferedImage)null);
            return;
        }
        BufferedImage image=null;
        try {
            image=xml.getImagen();
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        // Scaled to the panel's current size minus 2 in each direction so it stays inside the
        // border.
        image=Util.getImagenEscalada(image,imagePanel.getWidth()-2,imagePanel.getHeight()-2);
        signaturePanel.setImagen(image);
        repaint();
    }

    /**
     * Ignores every notification from signaturePanel and answers null.
     */
    @Override
    public Object observar(Object source, int eventType, Object eventData)
    {
        return null;
    }

    public void mouseClicked(MouseEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mousePressed(MouseEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseReleased(MouseEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseEntered(MouseEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseExited(MouseEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

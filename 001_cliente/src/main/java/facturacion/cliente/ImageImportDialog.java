/*
 * Dialog that loads JPEG images from a folder into products. The user picks a folder with the
 * browse button, which enables the load button. importImages then walks the folder's files and
 * matches each file name to a product code. For each match it deletes the product's stored images
 * and saves the new one. Errors from the import surface through onLoadClicked.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.EmployeePhoto;
import facturacion.ent.Product2;
import reutil.Archivo;
import reutil.UtilI;

public class ImageImportDialog extends JDialog implements ActionListener, WindowListener {







	/**
	 * Enabled only when a folder path has been chosen; see updateLoadButton.
	 */
	private JButton loadButton;



	private JButton browseButton;



	private ButtonGroup buttonGroup;

    private JLabel sizeHintLabel;



    private JLabel folderLabel;







    private JLabel namingHintLabel;



    private JLabel productCodeHintLabel;



    private JLabel formatHintLabel;



    private JLabel loadStepLabel;



    private JPanel contentPanel;



    /**
     * Not editable, so its text changes only through chooseFolder, which sets an absolute path.
     */
    private JTextField folderField;















    /**
     * The window is built and its load button state set before the dialog is shown.
     */
    public ImageImportDialog(JFrame aparent, boolean amodal) {



        super(aparent, amodal);



        buildUi();



        UtilI.showWindow(this);



    }







    private void buildUi() {



        initComponents();



        updateLoadButton();



    }







    /**
     * The only enabling rule for loading is a non-empty folder path; the path is not checked here.
     */
    private void updateLoadButton() {



        loadButton.setEnabled(folderField.getText().length() > 0);



    }











    /** This method is called from within the constructor to
	 * initialize the form.
	 */



    private void initComponents() {



        buttonGroup = new ButtonGroup();



        contentPanel = new JPanel();



        folderLabel = new JLabel();



        browseButton = new JButton();



        folderField = new JTextField();



        loadButton = new JButton();



        sizeHintLabel = new JLabel();



        namingHintLabel = new JLabel();



        productCodeHintLabel = new JLabel();



        formatHintLabel = new JLabel();



        loadStepLabel = new JLabel();







        // Closing disposes the dialog; windowClosing also calls closeDialog, which disposes it
        // too.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);



        setTitle("Importaci\u00f3n de Im\u00e1genes de Productos");



        addWindowListener(this);



        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());







        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());







        folderLabel.setForeground(new java.awt.Color(0, 0, 255));



        folderLabel.setText("1.- Indique carpeta donde se ubican im\u00e1genes:");



        contentPanel.add(folderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1, -1));







        browseButton.setText("...");



        browseButton.addActionListener(this);



        contentPanel.add(browseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 108, -1, -1));







        folderField.setEditable(false);



        contentPanel.add(folderField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, 306, -1));







        loadButton.setText("Cargar");



        loadButton.addActionListener(this);



        contentPanel.add(loadButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 135, -1, -1));







        sizeHintLabel.setText("Si son muchas im\u00e1genes, esto podr\u00eda tomar algo de tiempo.");



        contentPanel.add(sizeHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 180, -1, -1));







        namingHintLabel.setText("Debe colocar las im\u00e1genes en una carpeta de su computador.");



        contentPanel.add(namingHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));







        productCodeHintLabel.setText("El nombre de archivo debe coincidir con los c\u00f3digos de producto.");



        contentPanel.add(productCodeHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));







        formatHintLabel.setText("S\u00f3lo se soporta im\u00e1genes de tipo JPEG.");



        contentPanel.add(formatHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));







        loadStepLabel.setForeground(new java.awt.Color(0, 0, 255));



        loadStepLabel.setText("2.- Cargar");



        contentPanel.add(loadStepLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, -1, -1));







        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 441, 216));







        pack();



    }















    /**
     * The browse and load buttons share this listener; the source chooses the handler.
     */
    public void actionPerformed(ActionEvent ev) {



        if (ev.getSource() == browseButton) {



            chooseFolder(ev);



        } else if (ev.getSource() == loadButton) {



            onLoadClicked(ev);



        }



    }







    public void windowActivated(WindowEvent ev) {



    }







	public void windowClosed(WindowEvent ev) { 
		
		
	
	}







	public void windowClosing(WindowEvent ev) { 
		
		
		// Only closing of this dialog is handled.
		if (ev.getSource() == this) {
			closeDialog(ev);
		}
		
		
	}







    public void windowDeactivated(WindowEvent ev) {
    }







    public void windowDeiconified(WindowEvent ev) {
    }







    public void windowIconified(WindowEvent ev) {
    }







    public void windowOpened(WindowEvent ev) {
    }















    /**
     * Cancelling the chooser returns null and leaves the current path and button state unchanged.
     */
    private void chooseFolder(ActionEvent ev) {



        File folder = UtilI.chooseDirectory(this, "Directorio con im\u00e1genes?");



        if (folder == null) {



            return;



        }



        folderField.setText(folder.getAbsolutePath());



        updateLoadButton();



    }







    /**
     * Processes the folder's files one by one and counts the images saved. Lookup and loading
     * exceptions propagate to onLoadClicked, which shows them; in that case the final count
     * message is not shown.
     */
    private void importImages() throws Exception {



        int imported = 0;



        File[] files = new File(folderField.getText()).listFiles();



        for (int i = 0; i < files.length; i++) {



            File f = files[i];



            // Lower-casing makes the extension test match names such as "PHOTO.JPG".
            String name = f.getName().toLowerCase();



            // Other files in the folder are skipped without a message.
            if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {



                // The file name without extension is the product code.
                String code = name.substring(0, f.getName().lastIndexOf("."));



                // Example: "AB12.JPG" becomes name "ab12.jpg" and code "ab12". The cut index comes
                // from the original name, which has the same length, so the code is looked up in
                // lower case.
                Product2 prod = AppContext.CatalogService.findProductByCode(AppContext.Session, code);



                // An unknown code shows a message for that file and the loop moves on to the next
                // one.
                if (prod == null) {



                    UtilI.showMessage(this, "no existe código " + code);



                    continue;



                }



                // Products whose status is not 0 are skipped without a message.
                if (prod.status != 0) {



                    continue;



                }



                // The file is read first, so one that cannot be read leaves the product's images as
                // they were.
                Archivo loader = new Archivo();



                loader.cargar(f);



                loader.achicarImagen(60);



                // The stored images are fetched fresh, so the loop below deletes the current set.
                prod.images = AppContext.CatalogService.getProductImages(AppContext.Session, prod.id);



                // Deleting from the last index down to 0 keeps the indices still to visit
                // unchanged.
                for (int j = prod.images.size() - 1; j >= 0; j--) {



                    AppContext.DataAccess.deleteProductImage(AppContext.Session, prod.id, ((EmployeePhoto) prod.images.get(j)).id);



                }



                // A save failure shows the error and ends the whole import, so the remaining files
                // are not processed and no total is shown.
                try {



                    AppContext.DataAccess.saveProductImage(AppContext.Session, prod.id, loader);



                    imported++;



                } catch (Exception ex) {



                    UtilI.showError(this, ex);



                    return;



                }



            }



        }



        // Reports how many images were saved, not how many files were read.
        UtilI.showMessage(this, "Listo. " + imported + " imágenes cargadas");



    }



















    private void closeDialog(WindowEvent ev) {



        setVisible(false);



        dispose();



    }















    /**
     * Single place where import exceptions are shown to the user.
     */
    private void onLoadClicked(ActionEvent ev) {



        try {



            importImages();



        } catch (Exception ex) {



            UtilI.showError(this, ex);



            return;



        }



    }



}

/*
 * Runs a dialog for managing the logo images that a company keeps in its local
 * "datos/emp_<idEmpresa>/logos" folder, plus a numbered list of supplier logos, and for copying
 * that folder to or from the server. The constructor calls initialize, which builds the widgets,
 * wraps each fixed-size preview panel in a PanelLogo, fills the previews from the static images
 * held in DocumentTypes and fills the supplier list, then shows the dialog. Every button reaches
 * its handler through actionPerformed. Each handler changes files on disk, updates the matching
 * DocumentTypes image (by assigning it directly or by calling Programa.reloadLogos), and then
 * redraws the previews and recomputes which buttons are enabled. Supplier logos live in files
 * logo_proveedor_1, logo_proveedor_2 and so on, and the list only shows them up to the first gap,
 * so every handler keeps the numbering contiguous.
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
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.ObservadorLibreI;
import reutil.Archivo;
import reutil.PanelLogo;
import reutil.Util;
import reutil.UtilI;

/**
 * Listens to all of its own buttons and to its own window. It is also registered as the observer
 * of each PanelLogo preview, but its observar method ignores every notification.
 */
public class LogoSettingsDialog extends JDialog implements ActionListener, MouseListener, WindowListener, ObservadorLibreI {

	/**
	 * Nine preview widgets, one per logo slot. initialize creates each one inside the bordered
	 * JPanel it displays in. refreshLogoImages and refreshSupplierImage fill them, and
	 * updateButtonStates reads conImagen on each to decide whether its "Eliminar" button is
	 * enabled.
	 */
	private PanelLogo quoteBottomLogoPicker;
	private PanelLogo dteBottomLogoPicker;
	private PanelLogo dteCenterLogoPicker;
	private PanelLogo dteTopLogoPicker;
	private PanelLogo quoteCenterLogoPicker;
	private PanelLogo quoteTopLogoPicker;
	private PanelLogo reportLogoPicker;
	private PanelLogo supplierLogoPicker;
	private PanelLogo mainLogoPicker;
	
	/**
	 * Number of entries shown in supplierList, meaning the consecutive non-null supplier images
	 * from the start of DocumentTypes.supplierLogos. Only refreshSupplierList sets it. It sets the
	 * upper bound for the down button, the file number given to a newly added supplier logo
	 * (supplierCount+1), and the end of the renumbering loop when a logo is removed.
	 */
	private int supplierCount = 0;

	/**
	 * The modal flag goes straight to JDialog. All setup, including the call that shows the
	 * dialog, runs inside this constructor through initialize.
	 */
	public LogoSettingsDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		initialize();
	}


	/**
	 * The order matters here. createComponents must run first because the PanelLogo wrappers need
	 * their host panels, and its closing pack() gives those panels the sizes that
	 * refreshLogoImages scales images to. refreshSupplierList must run before updateButtonStates
	 * because the supplier button rules read supplierCount. The DTE tab is removed only after its
	 * pickers exist, so the DTE handlers and updateButtonStates still find non-null fields when
	 * the tab is hidden.
	 */
	private void initialize() {
		createComponents();

		// Each slot follows the same three steps: wrap the preview panel in a PanelLogo (null
		// second argument), add the wrapper to the panel, and register this dialog as its
		// observer.
		this.mainLogoPicker = new PanelLogo(mainLogoPanel, null);
		mainLogoPanel.add(mainLogoPicker, BorderLayout.CENTER);
		this.mainLogoPicker.setObservador(this);

		this.quoteCenterLogoPicker = new PanelLogo(quoteCenterPanel, null);
		quoteCenterPanel.add(quoteCenterLogoPicker, BorderLayout.CENTER);
		this.quoteCenterLogoPicker.setObservador(this);
		
		this.quoteBottomLogoPicker = new PanelLogo(quoteBottomPanel, null);
		quoteBottomPanel.add(quoteBottomLogoPicker, BorderLayout.CENTER);
		this.quoteBottomLogoPicker.setObservador(this);

		this.dteTopLogoPicker = new PanelLogo(dteTopPanel, null);
		dteTopPanel.add(dteTopLogoPicker, BorderLayout.CENTER);
		this.dteTopLogoPicker.setObservador(this);
		
		this.quoteTopLogoPicker = new PanelLogo(quoteTopPanel, null);
		quoteTopPanel.add(quoteTopLogoPicker, BorderLayout.CENTER);
		this.quoteTopLogoPicker.setObservador(this);
		
		this.dteCenterLogoPicker = new PanelLogo(dteCenterPanel, null);
		dteCenterPanel.add(dteCenterLogoPicker, BorderLayout.CENTER);
		this.dteCenterLogoPicker.setObservador(this);

		this.reportLogoPicker = new PanelLogo(reportPanel, null);
		reportPanel.add(reportLogoPicker, BorderLayout.CENTER);
		this.reportLogoPicker.setObservador(this);

		this.supplierLogoPicker = new PanelLogo(supplierPanel, null);
		supplierPanel.add(supplierLogoPicker, BorderLayout.CENTER);
		this.supplierLogoPicker.setObservador(this);

		this.dteBottomLogoPicker = new PanelLogo(dteBottomPanel, null);
		dteBottomPanel.add(dteBottomLogoPicker, BorderLayout.CENTER);
		this.dteBottomLogoPicker.setObservador(this);
		
		// Registers a selection listener on the supplier list, built with a reference to this
		// dialog. Selection changes therefore reach code outside the button handlers.
		supplierList.getSelectionModel().addListSelectionListener(new ItemSelectionListener4(this));

		// Initial fill. The fixed-slot previews come from the DocumentTypes statics, and the
		// supplier list comes from DocumentTypes.supplierLogos.
		refreshLogoImages();
		refreshSupplierList();
		updateButtonStates();

		// When DTE logos are switched off, only the tab is detached. Its pickers, buttons and
		// handlers are still built and kept up to date, they just cannot be reached.
		if (!AppContext.showDteLogos) {
			tabbedPane.remove(dteTabPanel);
		}
		
		// Showing the window is the last step, so the user never sees the previews or buttons
		// before they are filled.
		UtilI.showWindow(this);
	}


	/**
	 * Recomputes every enabled flag from the current state. Handlers call it after each change, so
	 * it must stay free of side effects. Each "Eliminar" button follows whether its preview
	 * currently holds an image. Supplier buttons follow the selection: with supplierCount 3, sel
	 * -1 disables remove, reload, up and down; sel 0 enables all but up; sel 2 enables all but
	 * down. The add and server-copy buttons are never disabled here.
	 */
	final void updateButtonStates() {
		mainRemoveButton.setEnabled(mainLogoPicker.conImagen());
		quoteTopRemoveButton.setEnabled(quoteTopLogoPicker.conImagen());
		quoteCenterRemoveButton.setEnabled(quoteCenterLogoPicker.conImagen());
		quoteBottomRemoveButton.setEnabled(quoteBottomLogoPicker.conImagen());
		reportRemoveButton.setEnabled(reportLogoPicker.conImagen());
		dteTopRemoveButton.setEnabled(dteTopLogoPicker.conImagen());
		dteCenterRemoveButton.setEnabled(dteCenterLogoPicker.conImagen());
		dteBottomRemoveButton.setEnabled(dteBottomLogoPicker.conImagen());
		
		int sel = supplierList.getSelectedIndex();
		supplierRemoveButton.setEnabled(sel != -1);
		reloadSupplierButton.setEnabled(sel != -1);
		supplierUpButton.setEnabled(sel > 0);
		// The sel != -1 test matters when the list is empty: with supplierCount 0 and no
		// selection, sel < supplierCount - 1 would compare -1 < -1, which is false anyway, but the
		// explicit check also covers any other count.
		supplierDownButton.setEnabled(sel != -1 && sel < supplierCount - 1);
	}


	/**
	 * Builds the whole widget tree with AbsoluteLayout, using fixed pixel positions, in four tabs:
	 * company logos, supplier logos, DTE logos and "Otros". Every button gets this dialog as its
	 * ActionListener, so any new button also needs a branch in actionPerformed. The final pack()
	 * sizes the components, and the refresh methods later read those sizes through getWidth and
	 * getHeight.
	 */
	private void createComponents() {
		rootPanel = new JPanel();
		tabbedPane = new JTabbedPane();
		logosTabPanel = new JPanel();
		quoteTopLogoLabel = new JLabel();
		quoteCenterLogoLabel = new JLabel();
		mainLogoLabel = new JLabel();
		mainLogoPanel = new JPanel();
		mainUploadButton = new JButton();
		mainRemoveButton = new JButton();
		quoteTopPanel = new JPanel();
		quoteTopRemoveButton = new JButton();
		quoteTopUploadButton = new JButton();
		quoteCenterPanel = new JPanel();
		quoteCenterRemoveButton = new JButton();
		quoteCenterUploadButton = new JButton();
		reportPanel = new JPanel();
		reportTopLogoLabel = new JLabel();
		reportUploadButton = new JButton();
		reportRemoveButton = new JButton();
		suppliersTabPanel = new JPanel();
		supplierHintLabel = new JLabel();
		supplierScroll = new JScrollPane();
		supplierList = new JList<>();
		supplierPanel = new JPanel();
		addSupplierLogoButton = new JButton();
		supplierRemoveButton = new JButton();
		supplierUpButton = new JButton();
		supplierDownButton = new JButton();
		reloadSupplierButton = new JButton();
		dteTabPanel = new JPanel();
		dteTopLogoLabel = new JLabel();
		dteTopPanel = new JPanel();
		dteTopUploadButton = new JButton();
		dteTopRemoveButton = new JButton();
		dteCenterPanel = new JPanel();
		dteCenterLogoLabel = new JLabel();
		dteCenterUploadButton = new JButton();
		dteCenterRemoveButton = new JButton();
		dteBottomPanel = new JPanel();
		dteBottomLogoLabel = new JLabel();
		dteBottomUploadButton = new JButton();
		dteBottomRemoveButton = new JButton();
		otherTabPanel = new JPanel();
		quoteBottomPanel = new JPanel();
		quoteBottomLogoLabel = new JLabel();
		quoteBottomUploadButton = new JButton();
		quoteBottomRemoveButton = new JButton();
		hintSelectLogosLabel = new JLabel();
		hintServerCopyLabel = new JLabel();
		hintCopyFromServerLabel = new JLabel();
		copyFromServerButton = new JButton();
		hintCopyToServerLabel = new JLabel();
		copyToServerButton = new JButton();

		// The dialog is disposed on close both by this default operation and by windowClosing,
		// which is registered on the next line.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle("Logos");
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());

		rootPanel.setLayout(new AbsoluteLayout());

		logosTabPanel.setLayout(new AbsoluteLayout());

		quoteTopLogoLabel.setText("Logo parte superior de cotizaciones y otros:");
		logosTabPanel.add(quoteTopLogoLabel, new AbsoluteConstraints(18, 135, -1, -1));

		quoteCenterLogoLabel.setText("Logo transparente centro de cotizaciones y otros:");
		logosTabPanel.add(quoteCenterLogoLabel, new AbsoluteConstraints(396, 18, -1, -1));

		mainLogoLabel.setText("Logo pantalla principal:");
		logosTabPanel.add(mainLogoLabel, new AbsoluteConstraints(18, 18, -1, -1));

		// A one-pixel black line border frames each preview. That is why the refresh methods scale
		// images to the panel size minus 2 in each direction.
		mainLogoPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		mainLogoPanel.setLayout(new BorderLayout());
		// Every preview panel is 207 x 90 pixels. After subtracting the two border pixels per
		// axis, images are scaled to fit 205 x 88.
		logosTabPanel.add(mainLogoPanel, new AbsoluteConstraints(18, 36, 207, 90));

		mainUploadButton.setText("Cargar de Archivo...");
		mainUploadButton.addActionListener(this);
		logosTabPanel.add(mainUploadButton, new AbsoluteConstraints(234, 36, -1, -1));

		mainRemoveButton.setText("Eliminar");
		mainRemoveButton.addActionListener(this);
		logosTabPanel.add(mainRemoveButton, new AbsoluteConstraints(234, 63, -1, -1));

		quoteTopPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		logosTabPanel.add(quoteTopPanel, new AbsoluteConstraints(18, 153, 207, 90));

		quoteTopRemoveButton.setText("Eliminar");
		quoteTopRemoveButton.addActionListener(this);
		logosTabPanel.add(quoteTopRemoveButton, new AbsoluteConstraints(234, 180, -1, -1));

		quoteTopUploadButton.setText("Cargar de Archivo...");
		quoteTopUploadButton.addActionListener(this);
		logosTabPanel.add(quoteTopUploadButton, new AbsoluteConstraints(234, 153, -1, -1));

		quoteCenterPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		logosTabPanel.add(quoteCenterPanel, new AbsoluteConstraints(396, 36, 207, 90));

		quoteCenterRemoveButton.setText("Eliminar");
		quoteCenterRemoveButton.addActionListener(this);
		logosTabPanel.add(quoteCenterRemoveButton, new AbsoluteConstraints(612, 63, -1, -1));

		quoteCenterUploadButton.setText("Cargar de Archivo...");
		quoteCenterUploadButton.addActionListener(this);
		logosTabPanel.add(quoteCenterUploadButton, new AbsoluteConstraints(612, 36, -1, -1));

		reportPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		logosTabPanel.add(reportPanel, new AbsoluteConstraints(396, 153, 207, 90));

		reportTopLogoLabel.setText("Logo parte superior de informes sacados a página web:");
		logosTabPanel.add(reportTopLogoLabel, new AbsoluteConstraints(396, 135, -1, -1));

		reportUploadButton.setText("Cargar de Archivo...");
		reportUploadButton.addActionListener(this);
		logosTabPanel.add(reportUploadButton, new AbsoluteConstraints(612, 153, -1, -1));

		reportRemoveButton.setText("Eliminar");
		reportRemoveButton.addActionListener(this);
		logosTabPanel.add(reportRemoveButton, new AbsoluteConstraints(612, 180, -1, -1));

		// Tab order: company logos, supplier logos, DTE logos, others. initialize later removes
		// the DTE tab by reference, not by index, so this order can change without breaking that
		// step.
		tabbedPane.addTab("Logos de empresa", logosTabPanel);

		suppliersTabPanel.setLayout(new AbsoluteLayout());

		supplierHintLabel.setText("Estos pueden ir en la parte inferior de cotizaciones.");
		suppliersTabPanel.add(supplierHintLabel, new AbsoluteConstraints(18, 18, -1, -1));

		supplierScroll.setViewportView(supplierList);
		// The scroll pane holds supplierList. The list is 189 x 135 pixels, and the supplier
		// preview panel sits to its right at x 234.
		suppliersTabPanel.add(supplierScroll, new AbsoluteConstraints(18, 36, 189, 135));

		supplierPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		supplierPanel.setLayout(new BorderLayout());
		suppliersTabPanel.add(supplierPanel, new AbsoluteConstraints(234, 36, 207, 90));

		addSupplierLogoButton.setText("Agregar Imagen...");
		addSupplierLogoButton.addActionListener(this);
		suppliersTabPanel.add(addSupplierLogoButton, new AbsoluteConstraints(450, 36, -1, -1));

		supplierRemoveButton.setText("Eliminar");
		supplierRemoveButton.addActionListener(this);
		suppliersTabPanel.add(supplierRemoveButton, new AbsoluteConstraints(450, 90, -1, -1));

		// "<" moves the selected supplier logo one place earlier and ">" moves it one place later.
		// The actual file swaps happen in supplierUpButton_actionPerformed and
		// supplierDownButton_actionPerformed.
		supplierUpButton.setText("<");
		supplierUpButton.addActionListener(this);
		suppliersTabPanel.add(supplierUpButton, new AbsoluteConstraints(450, 117, -1, -1));

		supplierDownButton.setText(">");
		supplierDownButton.addActionListener(this);
		suppliersTabPanel.add(supplierDownButton, new AbsoluteConstraints(495, 117, -1, -1));

		reloadSupplierButton.setText("Recargar Imagen...");
		reloadSupplierButton.addActionListener(this);
		suppliersTabPanel.add(reloadSupplierButton, new AbsoluteConstraints(450, 63, -1, -1));

		tabbedPane.addTab("Logos de proveedores", suppliersTabPanel);

		dteTabPanel.setLayout(new AbsoluteLayout());

		dteTopLogoLabel.setText("Logo parte superior DTEs:");
		dteTabPanel.add(dteTopLogoLabel, new AbsoluteConstraints(18, 18, -1, -1));

		dteTopPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		dteTabPanel.add(dteTopPanel, new AbsoluteConstraints(18, 36, 207, 90));

		dteTopUploadButton.setText("Cargar de Archivo...");
		dteTopUploadButton.addActionListener(this);
		dteTabPanel.add(dteTopUploadButton, new AbsoluteConstraints(234, 36, -1, -1));

		dteTopRemoveButton.setText("Eliminar");
		dteTopRemoveButton.addActionListener(this);
		dteTabPanel.add(dteTopRemoveButton, new AbsoluteConstraints(234, 63, -1, -1));

		dteCenterPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		dteTabPanel.add(dteCenterPanel, new AbsoluteConstraints(396, 36, 207, 90));

		dteCenterLogoLabel.setText("Logo transparente centro de DTEs:");
		dteTabPanel.add(dteCenterLogoLabel, new AbsoluteConstraints(396, 18, -1, -1));

		dteCenterUploadButton.setText("Cargar de Archivo...");
		dteCenterUploadButton.addActionListener(this);
		dteTabPanel.add(dteCenterUploadButton, new AbsoluteConstraints(612, 36, -1, -1));

		dteCenterRemoveButton.setText("Eliminar");
		dteCenterRemoveButton.addActionListener(this);
		dteTabPanel.add(dteCenterRemoveButton, new AbsoluteConstraints(612, 63, -1, -1));

		dteBottomPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		dteTabPanel.add(dteBottomPanel, new AbsoluteConstraints(18, 153, 207, 90));

		dteBottomLogoLabel.setText("Logo parte inferior DTEs: (marcas?)");
		dteTabPanel.add(dteBottomLogoLabel, new AbsoluteConstraints(18, 135, -1, -1));

		dteBottomUploadButton.setText("Cargar de Archivo...");
		dteBottomUploadButton.addActionListener(this);
		dteTabPanel.add(dteBottomUploadButton, new AbsoluteConstraints(234, 153, -1, -1));

		dteBottomRemoveButton.setText("Eliminar");
		dteBottomRemoveButton.addActionListener(this);
		dteTabPanel.add(dteBottomRemoveButton, new AbsoluteConstraints(234, 180, -1, -1));

		tabbedPane.addTab("Logo en DTEs", dteTabPanel);

		otherTabPanel.setLayout(new AbsoluteLayout());

		quoteBottomPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		quoteBottomPanel.setLayout(new BorderLayout());
		otherTabPanel.add(quoteBottomPanel, new AbsoluteConstraints(18, 36, 207, 90));

		quoteBottomLogoLabel.setText("Logo o imagen parte abajo de cotizaciones: (por ej. imagen de tarjetas de crédito)");
		otherTabPanel.add(quoteBottomLogoLabel, new AbsoluteConstraints(18, 18, -1, -1));

		quoteBottomUploadButton.setText("Cargar de Archivo...");
		quoteBottomUploadButton.addActionListener(this);
		otherTabPanel.add(quoteBottomUploadButton, new AbsoluteConstraints(234, 36, -1, -1));

		quoteBottomRemoveButton.setText("Eliminar");
		quoteBottomRemoveButton.addActionListener(this);
		otherTabPanel.add(quoteBottomRemoveButton, new AbsoluteConstraints(234, 63, -1, -1));

		tabbedPane.addTab("Otros", otherTabPanel);

		// The tabs start at y 81, under the four hint lines and the two server-copy buttons that
		// share the top 80 pixels of rootPanel.
		rootPanel.add(tabbedPane, new AbsoluteConstraints(0, 81, 765, 279));

		hintSelectLogosLabel.setText("Seleccionar los logos aquí, en principio sólo los modificará en ESTE computador.");
		rootPanel.add(hintSelectLogosLabel, new AbsoluteConstraints(18, 9, -1, -1));

		hintServerCopyLabel.setText("Si desea usar los mismos en todos los computadores, cargue los logos en el pc servidor,");
		rootPanel.add(hintServerCopyLabel, new AbsoluteConstraints(18, 27, -1, -1));

		hintCopyFromServerLabel.setText("y luego en los demás computadores use la función \"Copiar logos DESDE el servidor\".");
		rootPanel.add(hintCopyFromServerLabel, new AbsoluteConstraints(18, 63, -1, -1));

		copyFromServerButton.setText("Copiar logos DESDE el servidor");
		copyFromServerButton.addActionListener(this);
		rootPanel.add(copyFromServerButton, new AbsoluteConstraints(531, 27, -1, -1));

		hintCopyToServerLabel.setText("o bien use la función \"Copiar logos AL servidor\",");
		rootPanel.add(hintCopyToServerLabel, new AbsoluteConstraints(18, 45, -1, -1));

		copyToServerButton.setText("Copiar logos AL servidor");
		copyToServerButton.addActionListener(this);
		rootPanel.add(copyToServerButton, new AbsoluteConstraints(531, 54, -1, -1));

		// rootPanel fills the content pane at 765 x 360. pack() then sizes the dialog around it.
		getContentPane().add(rootPanel, new AbsoluteConstraints(0, 1, 765, 360));

		pack();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Routes each click to its handler by comparing the event source with each button field by
		// identity. A source that matches none of the branches is ignored. The branches are
		// independent, so their order only affects how many comparisons run before a match.
		if (evt.getSource() == mainUploadButton) {
			// actionPerformed (mainUploadButton) 
			mainUploadButton_actionPerformed(evt);
		}
		else if (evt.getSource() == mainRemoveButton) {
			// actionPerformed (mainRemoveButton) 
			mainRemoveButton_actionPerformed(evt);
		}
		else if (evt.getSource() == quoteTopRemoveButton) {
			// actionPerformed (quoteTopRemoveButton) 
			quoteTopRemoveButton_actionPerformed(evt);
		}
		else if (evt.getSource() == quoteTopUploadButton) {
			// actionPerformed (quoteTopUploadButton) 
			quoteTopUploadButton_actionPerformed(evt);
		}
		else if (evt.getSource() == quoteCenterRemoveButton) {
			// actionPerformed (quoteCenterRemoveButton) 
			quoteCenterRemoveButton_actionPerformed(evt);
		}
		else if (evt.getSource() == quoteCenterUploadButton) {
			// actionPerformed (quoteCenterUploadButton) 
			quoteCenterUploadButton_actionPerformed(evt);
		}
		else if (evt.getSource() == reportUploadButton) {
			// actionPerformed (reportUploadButton) 
			reportUploadButton_actionPerformed(evt);
		}
		else if (evt.getSource() == reportRemoveButton) {
			// actionPerformed (reportRemoveButton) 
			reportRemoveButton_actionPerformed(evt);
		}
		else if (evt.getSource() == addSupplierLogoButton) {
			// actionPerformed (addSupplierLogoButton) 
			addSupplierLogoButton_actionPerformed(evt);
		}
		else if (evt.getSource() == supplierRemoveButton) {
			// actionPerformed (supplierRemoveButton) 
			supplierRemoveButton_actionPerformed(evt);
		}
		else if (evt.getSource() == supplierUpButton) {
			// actionPerformed (supplierUpButton) 
			supplierUpButton_actionPerformed(evt);
		}
		else if (evt.getSource() == supplierDownButton) {
			// actionPerformed (supplierDownButton) 
			supplierDownButton_actionPerformed(evt);
		}
		else if (evt.getSource() == reloadSupplierButton) {
			// actionPerformed (reloadSupplierButton) 
			reloadSupplierButton_actionPerformed(evt);
		}
		else if (evt.getSource() == dteTopUploadButton) {
			// actionPerformed (dteTopUploadButton) 
			dteTopUploadButton_actionPerformed(evt);
		}
		else if (evt.getSource() == dteTopRemoveButton) {
			// actionPerformed (dteTopRemoveButton) 
			dteTopRemoveButton_actionPerformed(evt);
		}
		else if (evt.getSource() == dteCenterUploadButton) {
			// actionPerformed (dteCenterUploadButton) 
			dteCenterUploadButton_actionPerformed(evt);
		}
		else if (evt.getSource() == dteCenterRemoveButton) {
			// actionPerformed (dteCenterRemoveButton) 
			dteCenterRemoveButton_actionPerformed(evt);
		}
		else if (evt.getSource() == quoteBottomUploadButton) {
			// actionPerformed (quoteBottomUploadButton) 
			quoteBottomUploadButton_actionPerformed(evt);
		}
		else if (evt.getSource() == quoteBottomRemoveButton) {
			// actionPerformed (quoteBottomRemoveButton) 
			quoteBottomRemoveButton_actionPerformed(evt);
		}
		else if (evt.getSource() == copyFromServerButton) {
			// actionPerformed (copyFromServerButton) 
			copyFromServerButton_actionPerformed(evt);
		}
		else if (evt.getSource() == copyToServerButton) {
			// actionPerformed (copyToServerButton) 
			copyToServerButton_actionPerformed(evt);
		}
		else if (evt.getSource() == dteBottomUploadButton) {
			// actionPerformed (dteBottomUploadButton) 
			dteBottomUploadButton_actionPerformed(evt);
		}
		else if (evt.getSource() == dteBottomRemoveButton) {
			// actionPerformed (dteBottomRemoveButton) 
			dteBottomRemoveButton_actionPerformed(evt);
		}
	}


	/**
	 * Of the WindowListener callbacks, only windowClosing does anything. The others are empty
	 * because the interface requires them.
	 */
	@Override
	public void windowActivated(WindowEvent evt) {
	}
	@Override
	public void windowClosed(WindowEvent evt) {
	}
	@Override
	public void windowClosing(WindowEvent evt) {
		// Only reacts when the closing window is this dialog itself. The listener is registered on
		// this dialog alone, so in practice that is every close request.
		if (evt.getSource() == this) {
			hideAndDispose(evt);
		}
	}
	@Override
	public void windowDeactivated(WindowEvent evt) {
	}
	@Override
	public void windowDeiconified(WindowEvent evt) {
	}
	@Override
	public void windowIconified(WindowEvent evt) {
	}
	@Override
	public void windowOpened(WindowEvent evt) {
	}

	/**
	 * Hides the dialog first, then releases its native resources. The event argument is not used.
	 */
	private void hideAndDispose(WindowEvent evt) {
		setVisible(false);
		dispose();
	}

	/**
	 * Loads a chosen JPG or PNG into an Archivo, optionally shrinks it by a percentage the user
	 * types, stamps it at 300 dpi and hands it to Programa.setMainLogo. Programa.reloadLogos then
	 * refreshes DocumentTypes.mainLogo, which the preview reads. A failure while loading or saving
	 * shows the error and leaves the previews unchanged.
	 */
	private void mainUploadButton_actionPerformed(ActionEvent evt) {
		File file = UtilI.chooseFile(this, "Seleccione imagen (formato JPG o PNG)", "jpg;jpeg;png");
		// A null file ends the action before anything is loaded or written.
		if (file == null) {
			return;
		}
		Archivo l = new Archivo();
		BufferedImage im;
		try {
			l.cargar(file);
			im = l.getImagen();
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// The prompt shows the original pixel size, for example 800 x 400, and suggests 100.
		// Answering 50 asks for half of each dimension, as the prompt text describes.
		BigDecimal scale = UtilI.askDecimal(this, "La imagen original es de " + im.getWidth() + " x " + im.getHeight() + " pixeles.\n" +
				"Si desea achicar la imagen, indique % del porte original con que debe quedar", "100", 0L, false, 1);
		if (scale != null) {
			// Anything above 100 is rejected with a message and nothing is saved. Exactly 100
			// becomes null, so it takes the same path as a null answer: the loaded bytes are saved
			// unchanged, with no re-encoding.
			if (scale.compareTo(new BigDecimal(100)) > 0) {
				UtilI.showMessage(this, "Sólo achicar (% menor a 100). No agrandar.");
				return;
			} else if (scale.compareTo(new BigDecimal(100)) == 0) {
				scale = null;
			}
		}
		try {
			if (scale != null) {
				im = Util.getImagenEscalada(im, scale);
				// Only a scaled image is re-encoded. The bytes are written back into l.datos in
				// the file's own extension, so the stored format matches the chosen file.
				l.datos = Util.getBytes(im, l.getExtension());
			}
			l.setDpi(300);
			Programa.setMainLogo(l);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		Programa.reloadLogos();
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * A logo may be stored as .jpg, .jpeg or .png, so all three names are deleted.
	 * Programa.reloadLogos then reloads the statics from disk, which lets the preview and the
	 * button state reflect that the files are gone.
	 */
	private void mainRemoveButton_actionPerformed(ActionEvent evt) {
		try {
			// Every path in this class is relative, under "datos/emp_<idEmpresa>/logos", using the
			// company id of the current session and the platform separator.
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo.jpg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo.jpeg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo.png");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		Programa.reloadLogos();
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * Deletes all three extension variants of the top quote logo, then clears
	 * DocumentTypes.quoteTopLogo directly instead of reloading every logo. If a delete throws, the
	 * static is left as it was.
	 */
	private void quoteTopRemoveButton_actionPerformed(ActionEvent evt) {
		try {
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_docs_arriba.jpg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_docs_arriba.jpeg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_docs_arriba.png");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		DocumentTypes.quoteTopLogo = null;
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * Loads the image, then lets EspacioImpresionDialog produce the final image. When
	 * getAnchoFinal returns -1, the handler returns from inside the try and nothing is saved or
	 * refreshed. Otherwise the result is re-encoded in the source extension, stamped at 300 dpi,
	 * stored through Programa.setQuoteTopLogo, and mirrored into DocumentTypes.quoteTopLogo so the
	 * preview can show it without a reload.
	 */
	private void quoteTopUploadButton_actionPerformed(ActionEvent evt) {
		File file = UtilI.chooseFile(this, "Seleccione imagen (formato JPG o PNG)", "jpg;jpeg;png");
		if (file == null) {
			return;
		}
		Archivo l = new Archivo();
		try {
			l.cargar(file);
			BufferedImage im = l.getImagen();
			EspacioImpresionDialog dialog = new EspacioImpresionDialog(this, true, im, true);
			if (dialog.getAnchoFinal() == -1) {
				return;
			}
			l.datos = Util.getBytes(dialog.getImagen(), l.getExtension());
			l.setDpi(300);
			Programa.setQuoteTopLogo(l);
			DocumentTypes.quoteTopLogo = l.getImagen();
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * Deletes every extension variant of the centre quote logo, then clears the matching static so
	 * the preview empties and its remove button is disabled.
	 */
	private void quoteCenterRemoveButton_actionPerformed(ActionEvent evt) {
		try {
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_docs_centro.jpg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_docs_centro.jpeg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_docs_centro.png");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		DocumentTypes.quoteCenterLogo = null;
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * Follows the same steps as the top quote upload: choose a file, pass it through
	 * EspacioImpresionDialog, save at 300 dpi through Programa.setQuoteCenterLogo, and set the
	 * static. It then also calls Programa.reloadLogos, so the statics are reread from disk after
	 * the direct assignment.
	 */
	private void quoteCenterUploadButton_actionPerformed(ActionEvent evt) {
		File file = UtilI.chooseFile(this, "Seleccione imagen (formato JPG o PNG)", "jpg;jpeg;png");
		if (file == null) {
			return;
		}
		Archivo l = new Archivo();
		try {
			l.cargar(file);
			BufferedImage im = l.getImagen();
			EspacioImpresionDialog dialog = new EspacioImpresionDialog(this, true, im, true);
			if (dialog.getAnchoFinal() == -1) {
				return;
			}
			l.datos = Util.getBytes(dialog.getImagen(), l.getExtension());
			l.setDpi(300);
			Programa.setQuoteCenterLogo(l);
			DocumentTypes.quoteCenterLogo = l.getImagen();
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		Programa.reloadLogos();
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * Uses the same percentage-shrink prompt as the main logo. Instead of going through Programa,
	 * it writes the file itself as logo_informes.<extension of the chosen file> and then sets
	 * DocumentTypes.reportLogo from the Archivo.
	 */
	private void reportUploadButton_actionPerformed(ActionEvent evt) {
		File file = UtilI.chooseFile(this, "Seleccione imagen (formato JPG o PNG)", "jpg;jpeg;png");
		if (file == null) {
			return;
		}
		Archivo l = new Archivo();
		BufferedImage im;
		try {
			l.cargar(file);
			im = l.getImagen();
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		BigDecimal scale = UtilI.askDecimal(this, "La imagen original es de " + im.getWidth() + " x " + im.getHeight() + " pixeles.\n" +
				"Si desea achicar la imagen, indique % del porte original con que debe quedar", "100", 0L, false, 1);
		if (scale != null) {
			if (scale.compareTo(new BigDecimal(100)) > 0) {
				UtilI.showMessage(this, "Sólo achicar (% menor a 100). No agrandar.");
				return;
			} else if (scale.compareTo(new BigDecimal(100)) == 0) {
				scale = null;
			}
		}
		try {
			if (scale != null) {
				im = Util.getImagenEscalada(im, scale);
				l.datos = Util.getBytes(im, l.getExtension());
			}
			l.setDpi(300);
			// The saved name keeps the source extension, so a report logo may exist as .jpg, .jpeg
			// or .png. That is why reportRemoveButton_actionPerformed deletes all three.
			l.guardarComo(new File("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_informes."+l.getExtension()));
			DocumentTypes.reportLogo = l.getImagen();
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * Deletes the report logo under all three extensions and clears DocumentTypes.reportLogo. If a
	 * delete fails, the error is shown and the static keeps its image.
	 */
	private void reportRemoveButton_actionPerformed(ActionEvent evt) {
		try {
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_informes.jpg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_informes.jpeg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_informes.png");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		DocumentTypes.reportLogo = null;
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * Same flow as the other EspacioImpresionDialog uploads, but this slot is stamped at 200 dpi
	 * instead of 300 before being passed to Programa.setQuoteBottomLogo.
	 */
	private void quoteBottomUploadButton_actionPerformed(ActionEvent evt) {
		File file = UtilI.chooseFile(this, "Seleccione imagen (formato JPG o PNG)", "jpg;jpeg;png");
		if (file == null) {
			return;
		}
		Archivo l = new Archivo();
		try {
			l.cargar(file);
			BufferedImage im = l.getImagen();
			EspacioImpresionDialog dialog = new EspacioImpresionDialog(this, true, im, true);
			if (dialog.getAnchoFinal() == -1) {
				return;
			}
			l.datos = Util.getBytes(dialog.getImagen(), l.getExtension());
			l.setDpi(200);
			Programa.setQuoteBottomLogo(l);
			DocumentTypes.quoteBottomLogo = l.getImagen();
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * Deletes logo_cot_abajo under each extension, then nulls DocumentTypes.quoteBottomLogo so the
	 * preview empties.
	 */
	private void quoteBottomRemoveButton_actionPerformed(ActionEvent evt) {
		try {
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_cot_abajo.jpg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_cot_abajo.jpeg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_cot_abajo.png");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		DocumentTypes.quoteBottomLogo = null;
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * Top DTE logo upload. It is stamped at 200 dpi, like the bottom quote logo, then stored
	 * through Programa.setDteTopLogo and mirrored into DocumentTypes.dteTopLogo.
	 */
	private void dteTopUploadButton_actionPerformed(ActionEvent evt) {
		File file = UtilI.chooseFile(this, "Seleccione imagen (formato JPG o PNG)", "jpg;jpeg;png");
		if (file == null) {
			return;
		}
		Archivo l = new Archivo();
		try {
			l.cargar(file);
			BufferedImage im = l.getImagen();
			EspacioImpresionDialog dialog = new EspacioImpresionDialog(this, true, im, true);
			if (dialog.getAnchoFinal() == -1) {
				return;
			}
			l.datos = Util.getBytes(dialog.getImagen(), l.getExtension());
			l.setDpi(200);
			Programa.setDteTopLogo(l);
			DocumentTypes.dteTopLogo = l.getImagen();
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * Deletes logo_dtes under each extension and clears the static, which disables the remove
	 * button on the next updateButtonStates call.
	 */
	private void dteTopRemoveButton_actionPerformed(ActionEvent evt) {
		try {
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_dtes.jpg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_dtes.jpeg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_dtes.png");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		DocumentTypes.dteTopLogo = null;
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * Centre DTE logo upload at 300 dpi. Like the centre quote logo, it assigns the static and
	 * then calls Programa.reloadLogos.
	 */
	private void dteCenterUploadButton_actionPerformed(ActionEvent evt) {
		File file = UtilI.chooseFile(this, "Seleccione imagen (formato JPG o PNG)", "jpg;jpeg;png");
		if (file == null) {
			return;
		}
		Archivo l = new Archivo();
		try {
			l.cargar(file);
			BufferedImage im = l.getImagen();
			EspacioImpresionDialog dialog = new EspacioImpresionDialog(this, true, im, true);
			if (dialog.getAnchoFinal() == -1) {
				return;
			}
			l.datos = Util.getBytes(dialog.getImagen(), l.getExtension());
			l.setDpi(300);
			Programa.setDteCenterLogo(l);
			DocumentTypes.dteCenterLogo = l.getImagen();
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		Programa.reloadLogos();
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * Deletes logo_dtes_centro under each extension and clears DocumentTypes.dteCenterLogo.
	 */
	private void dteCenterRemoveButton_actionPerformed(ActionEvent evt) {
		try {
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_dtes_centro.jpg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_dtes_centro.jpeg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_dtes_centro.png");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		DocumentTypes.dteCenterLogo = null;
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * Bottom DTE logo upload at 300 dpi through Programa.setDteBottomLogo, followed by a full
	 * Programa.reloadLogos.
	 */
	private void dteBottomUploadButton_actionPerformed(ActionEvent evt) {
		File file = UtilI.chooseFile(this, "Seleccione imagen (formato JPG o PNG)", "jpg;jpeg;png");
		if (file == null) {
			return;
		}
		Archivo l = new Archivo();
		try {
			l.cargar(file);
			BufferedImage im = l.getImagen();
			EspacioImpresionDialog dialog = new EspacioImpresionDialog(this, true, im, true);
			if (dialog.getAnchoFinal() == -1) {
				return;
			}
			l.datos = Util.getBytes(dialog.getImagen(), l.getExtension());
			l.setDpi(300);
			Programa.setDteBottomLogo(l);
			DocumentTypes.dteBottomLogo = l.getImagen();
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		Programa.reloadLogos();
		refreshLogoImages();
		updateButtonStates();
	}

	/**
	 * Deletes logo_dtes_provs under each extension, which is the file behind the bottom DTE slot,
	 * and clears DocumentTypes.dteBottomLogo.
	 */
	private void dteBottomRemoveButton_actionPerformed(ActionEvent evt) {
		try {
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_dtes_provs.jpg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_dtes_provs.jpeg");
			Util.deleteFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_dtes_provs.png");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		DocumentTypes.dteBottomLogo = null;
		refreshLogoImages();
		updateButtonStates();
	}


	/**
	 * Replaces the local logos folder with the server's copy after the user confirms.
	 */
	private void copyFromServerButton_actionPerformed(ActionEvent evt) {
		if (!UtilI.confirm(this, "A continuación se traerán los logos desde el computador servidor.\n" +
				"Desea continuar?")) {
			return;
		}
		Vector list;
		try {
			// The server list is fetched before anything local is touched, so a failed request
			// leaves the existing logos in place.
			list = AppContext.AuthService.getLogos(AppContext.Session);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		try {
			// A failure to clear the folder is only printed. The copy continues, and existing
			// files may then be overwritten or left behind.
			Util.clearDirectory("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos");
		} catch (Exception ex) {
			System.out.println("No se pudo sobreescribir algún archivo de logo en este computador. Quizá hay algún archivo en uso.\n" +
					ex.getMessage());
		}
		// Tracks whether every file was written. A single failed save switches the final message
		// from "Listo" to the warning about files in use, while the loop still tries the remaining
		// files.
		boolean allSaved = true;
		for (Archivo l : (Vector<Archivo>) list) {
			try {
				l.guardarEn("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos");
			} catch (Exception ex) {
				System.out.println("No se pudo guardar en logos\n" + ex.getMessage());
				allSaved = false;
			}
		}
		// Reloads the statics from the new files and then redraws the fixed-slot previews and
		// button states.
		Programa.reloadLogos();
		refreshLogoImages();
		updateButtonStates();
		UtilI.showMessage(this, allSaved ? "Listo" : "No se pudo sobreescribir algún archivo de logo en este computador. Quizá hay algún archivo en uso.");
	}


	/**
	 * After confirmation, reads every file in the local logos folder into a Vector and sends it
	 * with the session to AuthService.setLogos. A failure at either step shows the error and stops
	 * before "Listo".
	 */
	private void copyToServerButton_actionPerformed(ActionEvent evt) {
		if (!UtilI.confirm(this, "A continuación se copiarán estos logos al computador servidor.\n" +
				"Desea continuar?")) {
			return;
		}
		Vector list;
		try {
			list = Util.loadDirectory("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		try {
			AppContext.AuthService.setLogos(AppContext.Session, list);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		UtilI.showMessage(this, "Listo");
	}


	/**
	 * Adds a supplier logo after the last one. With supplierCount 2, it writes logo_proveedor_3.
	 * Once Programa.reloadLogos and refreshSupplierList have run, supplierCount is 3 and index 2
	 * (the new entry) is selected.
	 */
	private void addSupplierLogoButton_actionPerformed(ActionEvent evt) {
		File file = UtilI.chooseFile(this, "Seleccione imagen (formato JPG o PNG)", "jpg;jpeg;png");
		if (file == null) {
			return;
		}
		Archivo l = new Archivo();
		try {
			l.cargar(file);
			BufferedImage im = l.getImagen();
			EspacioImpresionDialog dialog = new EspacioImpresionDialog(this, true, im, true);
			if (dialog.getAnchoFinal() == -1) {
				return;
			}
			l.datos = Util.getBytes(dialog.getImagen(), l.getExtension());
			l.setDpi(300);
			// Removes any .png or .jpeg file already carrying the new number, so only the file
			// saved next, always named with .jpg, holds that number.
			Util.deleteFile(new File("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_proveedor_"+(supplierCount+1)+".png").getPath());
			Util.deleteFile(new File("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_proveedor_"+(supplierCount+1)+".jpeg").getPath());
			l.guardarComo(new File("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_proveedor_"+(supplierCount+1)+".jpg"));
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		Programa.reloadLogos();
		refreshSupplierList();
		updateButtonStates();
		// Selecting after refreshSupplierList matters because replacing the list data clears the
		// selection. supplierCount-1 is the index of the last entry.
		supplierList.setSelectedIndex(supplierCount-1);
	}


	/**
	 * Removes the selected logo and closes the gap. With supplierCount 4 and sel 1, it deletes
	 * logo_proveedor_2, renames 3 to 2 and then 4 to 3. This keeps the numbering contiguous, which
	 * refreshSupplierList depends on because it stops at the first missing entry. The button is
	 * only enabled with a selection, so sel is at least 0.
	 */
	private void supplierRemoveButton_actionPerformed(ActionEvent evt) {
		int sel = supplierList.getSelectedIndex();
		try {
			Util.removeFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos", "logo_proveedor_"+(sel+1));
			for (int i = sel; i < supplierCount - 1; ++i) {
				// Renames run in ascending order, so each target name has already been freed by
				// the delete or by the previous rename.
				Util.renameFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos", "logo_proveedor_"+(i+2), "logo_proveedor_"+(i+1));
			}
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		Programa.reloadLogos();
		refreshSupplierList();
		updateButtonStates();
	}


	/**
	 * Replaces the image behind the selected entry, keeping its number. The old file is removed by
	 * base name, and the new one is saved as logo_proveedor_<sel+1> with the chosen file's
	 * extension. The same entry is selected again after the list refresh.
	 */
	private void reloadSupplierButton_actionPerformed(ActionEvent evt) {
		File file = UtilI.chooseFile(this, "Seleccione imagen (formato JPG o PNG)", "jpg;jpeg;png");
		if (file == null) {
			return;
		}
		int sel = supplierList.getSelectedIndex();
		Archivo l = new Archivo();
		try {
			l.cargar(file);
			BufferedImage im = l.getImagen();
			EspacioImpresionDialog dialog = new EspacioImpresionDialog(this, true, im, true);
			if (dialog.getAnchoFinal() == -1) {
				return;
			}
			l.datos = Util.getBytes(dialog.getImagen(), l.getExtension());
			l.setDpi(300);
			Util.removeFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos", "logo_proveedor_"+(sel+1));
			l.guardarComo(new File("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos"+File.separator+"logo_proveedor_"+(sel+1)+"."+l.getExtension()));
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		Programa.reloadLogos();
		refreshSupplierList();
		updateButtonStates();
		supplierList.setSelectedIndex(sel);
	}


	/**
	 * Swaps the selected logo with the one before it by renaming files. List index sel corresponds
	 * to file number sel+1. With sel 2, the renames are 2 to 2_, 3 to 2, and 2_ to 3. The
	 * temporary "_" name stops either file from overwriting the other. The button is enabled only
	 * when sel > 0, so file number sel exists. Afterwards, index sel-1 is selected so the moved
	 * logo stays selected.
	 */
	private void supplierUpButton_actionPerformed(ActionEvent evt) {
		int sel = supplierList.getSelectedIndex();
		try {
			Util.renameFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos", "logo_proveedor_"+sel, "logo_proveedor_"+sel+"_");
			Util.renameFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos", "logo_proveedor_"+(sel+1), "logo_proveedor_"+sel);
			Util.renameFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos", "logo_proveedor_"+sel+"_", "logo_proveedor_"+(sel+1));
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		Programa.reloadLogos();
		refreshSupplierList();
		updateButtonStates();
		supplierList.setSelectedIndex(sel-1);
	}


	/**
	 * Mirror of the up move, swapping file sel+1 with sel+2. With sel 0, the renames are 1 to 1_,
	 * 2 to 1, and 1_ to 2, and index 1 is selected. The button is enabled only when sel <
	 * supplierCount-1, so file sel+2 exists.
	 */
	private void supplierDownButton_actionPerformed(ActionEvent evt) {
		int sel = supplierList.getSelectedIndex();
		try {
			Util.renameFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos", "logo_proveedor_"+(sel+1), "logo_proveedor_"+(sel+1)+"_");
			Util.renameFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos", "logo_proveedor_"+(sel+2), "logo_proveedor_"+(sel+1));
			Util.renameFile("datos"+File.separator+"emp_"+AppContext.Session.idEmpresa+File.separator+"logos", "logo_proveedor_"+(sel+1)+"_", "logo_proveedor_"+(sel+2));
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		Programa.reloadLogos();
		refreshSupplierList();
		updateButtonStates();
		supplierList.setSelectedIndex(sel+1);
	}


	/**
	 * Redraws the eight fixed-slot previews from the DocumentTypes statics. A null static clears
	 * its preview. Otherwise the image is scaled to fit the panel minus its border, normally 205 x
	 * 88. The panel sizes are read at call time, so this only gives sensible results after pack()
	 * has laid out the dialog. The main logo uses the one-argument setImagen, while the other
	 * slots pass true as a second argument.
	 */
	private void refreshLogoImages() {
		{
			BufferedImage im = DocumentTypes.mainLogo;
			if (im == null) {
				mainLogoPicker.setImagen((BufferedImage)null);
			} else {
				im = Util.getImagenEscalada(im, mainLogoPanel.getWidth()-2, mainLogoPanel.getHeight()-2);
				mainLogoPicker.setImagen(im);
			}
		}
		{
			BufferedImage im = DocumentTypes.dteTopLogo;
			if (im == null) {
				dteTopLogoPicker.setImagen((BufferedImage)null);
			} else {
				im = Util.getImagenEscalada(im, dteTopPanel.getWidth()-2, dteTopPanel.getHeight()-2);
				dteTopLogoPicker.setImagen(im, true);
			}
		}
		{
			BufferedImage im = DocumentTypes.dteCenterLogo;
			if (im == null) {
				dteCenterLogoPicker.setImagen((BufferedImage)null);
			} else {
				im = Util.getImagenEscalada(im, dteCenterPanel.getWidth()-2, dteCenterPanel.getHeight()-2);
				dteCenterLogoPicker.setImagen(im, true);
			}
		}
		{
			BufferedImage im = DocumentTypes.dteBottomLogo;
			if (im == null) {
				dteBottomLogoPicker.setImagen((BufferedImage)null);
			} else {
				im = Util.getImagenEscalada(im, dteBottomPanel.getWidth()-2, dteBottomPanel.getHeight()-2);
				dteBottomLogoPicker.setImagen(im, true);
			}
		}
		{
			BufferedImage im = DocumentTypes.quoteTopLogo;
			if (im == null) {
				quoteTopLogoPicker.setImagen((BufferedImage)null);
			} else {
				im = Util.getImagenEscalada(im, quoteTopPanel.getWidth()-2, quoteTopPanel.getHeight()-2);
				quoteTopLogoPicker.setImagen(im, true);
			}
		}
		{
			BufferedImage im = DocumentTypes.quoteCenterLogo;
			if (im == null) {
				quoteCenterLogoPicker.setImagen((BufferedImage)null);
			} else {
				im = Util.getImagenEscalada(im, quoteCenterPanel.getWidth()-2, quoteCenterPanel.getHeight()-2);
				quoteCenterLogoPicker.setImagen(im, true);
			}
		}
		{
			BufferedImage im = DocumentTypes.reportLogo;
			if (im == null) {
				reportLogoPicker.setImagen((BufferedImage)null);
			} else {
				im = Util.getImagenEscalada(im, reportPanel.getWidth()-2, reportPanel.getHeight()-2);
				reportLogoPicker.setImagen(im, true);
			}
		}
		{
			BufferedImage im = DocumentTypes.quoteBottomLogo;
			if (im == null) {
				quoteBottomLogoPicker.setImagen((BufferedImage)null);
			} else {
				im = Util.getImagenEscalada(im, quoteBottomPanel.getWidth()-2, quoteBottomPanel.getHeight()-2);
				quoteBottomLogoPicker.setImagen(im, true);
			}
		}
		repaint();
	}


	/**
	 * Rebuilds the supplier list from DocumentTypes.supplierLogos, stopping at the first null. For
	 * [a, b, null, d] it shows "logo proveedor 1" and "logo proveedor 2" and sets supplierCount to
	 * 2, so d is not listed. Replacing the list data drops the current selection, which is why
	 * handlers select an entry again after calling this.
	 */
	private void refreshSupplierList() {
		Vector names = new Vector();
		for (int i = 0; i < DocumentTypes.supplierLogos.length; ++i) {
			if (DocumentTypes.supplierLogos[i] == null) {
				break;
			}
			names.add("logo proveedor "+(i+1));
		}
		supplierList.setListData(names);
		supplierCount = names.size();
	}


	/**
	 * Shows the image for the selected supplier entry, scaled to the preview size minus its
	 * border, or clears the preview when nothing is selected. The index maps directly into
	 * DocumentTypes.supplierLogos, so the list and that array must have been refreshed together.
	 */
	final void refreshSupplierImage() {
		int sel = supplierList.getSelectedIndex();
		if (sel == -1) {
			supplierLogoPicker.setImagen((BufferedImage)null);
			return;
		}
		BufferedImage resized = Util.getImagenEscalada(DocumentTypes.supplierLogos[sel], supplierPanel.getWidth()-2, supplierPanel.getHeight()-2);
		supplierLogoPicker.setImagen(resized);
		repaint();
	}


	/**
	 * Widget fields are declared here but created in createComponents. Any code that runs before
	 * createComponents would find them null, which is why initialize calls it first.
	 */
	private JPanel rootPanel;
	private JTabbedPane tabbedPane;
	private JPanel logosTabPanel;
	private JLabel quoteTopLogoLabel;
	private JLabel quoteCenterLogoLabel;
	private JLabel mainLogoLabel;
	private JPanel mainLogoPanel;
	private JButton mainUploadButton;
	private JButton mainRemoveButton;
	private JPanel quoteTopPanel;
	private JButton quoteTopRemoveButton;
	private JButton quoteTopUploadButton;
	private JPanel quoteCenterPanel;
	private JButton quoteCenterRemoveButton;
	private JButton quoteCenterUploadButton;
	private JPanel reportPanel;
	private JLabel reportTopLogoLabel;
	private JButton reportUploadButton;
	private JButton reportRemoveButton;
	private JPanel suppliersTabPanel;
	private JLabel supplierHintLabel;
	private JScrollPane supplierScroll;
	/**
	 * Holds the "logo proveedor N" strings set by refreshSupplierList. Its selection index is the
	 * zero-based position in DocumentTypes.supplierLogos.
	 */
	private JList supplierList;
	private JPanel supplierPanel;
	private JButton addSupplierLogoButton;
	private JButton supplierRemoveButton;
	private JButton supplierUpButton;
	private JButton supplierDownButton;
	private JButton reloadSupplierButton;
	private JPanel dteTabPanel;
	private JLabel dteTopLogoLabel;
	private JPanel dteTopPanel;
	private JButton dteTopUploadButton;
	private JButton dteTopRemoveButton;
	private JPanel dteCenterPanel;
	private JLabel dteCenterLogoLabel;
	private JButton dteCenterUploadButton;
	private JButton dteCenterRemoveButton;
	private JPanel dteBottomPanel;
	private JLabel dteBottomLogoLabel;
	private JButton dteBottomUploadButton;
	private JButton dteBottomRemoveButton;
	private JPanel otherTabPanel;
	private JLabel quoteBottomLogoLabel;
	private JPanel quoteBottomPanel;
	private JButton quoteBottomUploadButton;
	private JButton quoteBottomRemoveButton;
	private JLabel hintSelectLogosLabel;
	private JLabel hintServerCopyLabel;
	private JLabel hintCopyFromServerLabel;
	private JButton copyFromServerButton;
	private JLabel hintCopyToServerLabel;
	private JButton copyToServerButton;


	/**
	 * Observer callback for the PanelLogo previews. It ignores every event and returns null, so
	 * the previews change only through the refresh methods.
	 */
	@Override
	public Object observar(Object source, int eventType, Object data) {
		return null;
	}


	@Override
	public void mouseClicked(MouseEvent me) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void mousePressed(MouseEvent me) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void mouseEntered(MouseEvent me) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void mouseExited(MouseEvent me) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}

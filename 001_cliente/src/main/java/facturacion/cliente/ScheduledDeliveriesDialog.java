package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.Delivery;
import facturacion.ent.DocumentLine;
import facturacion.ent.Product2;
import reutil.UtilFechas;
import reutil.Fecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

// Listado de entregas programadas
public class ScheduledDeliveriesDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

	/**
	 * Kept after its checkbox is unchecked; searchDeliveries reads it only while chkCustomer is
	 * selected, so an unchecked box means no customer filter.
	 */
	private Client customer;
	private Product2 product;
	
	/**
	 * Null until the first successful search; the print button stays disabled while it is null.
	 */
	private Informe deliveriesModel;
	/**
	 * Cache of the delivery shown in the detail table; its id is compared with the selected row so
	 * the same delivery is not read again.
	 */
	private Delivery selectedDelivery;
	
	/** Creates new form ScheduledDeliveriesDialog */
	public ScheduledDeliveriesDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		initialize();
	}
	
	private void initialize() {
		buildComponents();
		
		//preseleccionar día según sea hoy (1 = lunes ... 7 = domingo)
		int weekday = UtilFechas.diaSemana(new Fecha()) + 1;
		// Any value outside 1..7 leaves rbAllDays selected, the default set in buildComponents,
		// which must run first.
		if (weekday==1) this.rbMonday.setSelected(true);
		else if (weekday==2) this.rbTuesday.setSelected(true);
		else if (weekday==3) this.rbWednesday.setSelected(true);
		else if (weekday==4) this.rbThursday.setSelected(true);
		else if (weekday==5) this.rbFriday.setSelected(true);
		else if (weekday==6) this.rbSaturday.setSelected(true);
		else if (weekday==7) this.rbSunday.setSelected(true);
		
		// At this point no search has run and no row is selected, so the print, price and issue
		// buttons start disabled.
		updateButtonStates();
		
		//listeners
		deliveriesTable.getSelectionModel().addListSelectionListener(new DeliverySelectionListener(this));
		
		// Runs after buildComponents has packed the window, so its final size is used for
		// centering.
		UtilI.showWindow(this);	//centra la ventana en pantalla
	}
	
	//deduce el estado de habilitación de todos los botones de acción, para establecerla
	final void updateButtonStates() {
		//la página de impresión sólo si se ha cargado una tabla
		this.btnPrintPage.setEnabled(deliveriesModel != null);
		
		//emisión sólo si hay una fila seleccionada
		int selectedRow = this.deliveriesTable.getSelectedRow();
		// Both buttons depend only on a selection here; the permission checks below may only turn
		// them off, so they must stay after these lines.
		this.btnIssueGuides.setEnabled(selectedRow != -1);
		this.btnModifyPrice.setEnabled(selectedRow != -1);
		
		//si no tiene permisos para modificar un precio, el botón no se habilita
		if (!Permiso.ok(608)) {
			btnModifyPrice.setEnabled(false);
		}
		
		//si no tiene los permisos para emitir al menos uno de los tipos de guía, no activa el botón
		if (!Permiso.ok(602) && !Permiso.ok(603)) {
			// Disabled only when both permissions are missing; having either one is enough to
			// issue guides.
			btnIssueGuides.setEnabled(false);
		}
	}
	
	//carga la entrega seleccionada en la tabla y genera la tabla de sus líneas
	final void loadSelectedDelivery() {
		//la fila seleccionada -> entrega seleccionada
		int selectedRow = this.deliveriesTable.getSelectedRow();
		
		//si no hay nada cargado en la tabla o nada seleccionado en la tabla
		if ((deliveriesModel == null) || (selectedRow == -1)) {
			// Clearing the cache here means the next selection always reloads, even if it picks
			// the same id again.
			selectedDelivery = null;
			fillDetailTable();	//vacía la tabla
			return;
		}
		
		//obtener la id de la entrega en la fila seleccionada (contenido de la primera columna)
		int deliveryId = (Integer) deliveriesModel.get(selectedRow, 0);
		
		//evitar releer la entrega cuando no haya necesidad de hacerlo
		if ((selectedDelivery != null) && (selectedDelivery.id == deliveryId)) {
			// Same delivery as before: the detail table already shows its lines, so nothing is
			// reloaded.
			return;
		}
		
		//cargar entrega
		try {
			// If loading fails, the error is shown and both selectedDelivery and the detail table
			// keep their previous content.
			selectedDelivery = AppContext.DataAccess.loadDelivery(AppContext.Session, (long) deliveryId);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		
		//llenar la tabla de detalles con las líneas de esta entrega
		fillDetailTable();
	}
	
	//genera la tabla de detalles a partir de la entrega seleccionada (vacía si selectedDelivery es null)
	private void fillDetailTable() {
		// Six columns; the columnWidths arrays and the numeric column indexes below must keep the
		// same count and positions.
		String[] columns = {"Cantidad", "Codigo", "Descripción", "Precio U.", "desc", "Total"};
			
		//crear modelo para representar datos
		Informe dataModel = new Informe(columns);
		
		//formato de las columnas de cantidad y precio
		dataModel.setTipoCol(0, Informe.COL_CANT);
		// Column 4 gets no format because it holds text already built below; column 5 uses the
		// model default.
		dataModel.setTipoCol(3, Informe.COL_PREC);
		
		//columnas numéricas
		dataModel.formatearCifras(new int[]{0, 3, 4, 5});
		
		//si selectedDelivery está vacío -> modelo vacío
		if (selectedDelivery==null) {
			//ajustar columnas al modelo (a pesar de no tener datos produce columnas)
			int[] columnWidths = {10, 14, 48, 10, 8, 10};
			// An empty model still gives the table its headers and widths.
			UtilI.fillTable(detailTable, columnWidths, dataModel);
			return;
		}
		
		//obtener las líneas de la entrega seleccionada
		Vector deliveryLines = this.selectedDelivery.getLines();
		
		//el modelo se rellena en un arreglo primero
		Object[][] tableData = new Object[deliveryLines.size()][6];
		
		//por cada ítem
		for (int i = 0; i < deliveryLines.size(); i++) {
			// Every element of getLines is expected to be a DocumentLine.
			DocumentLine line = (DocumentLine) deliveryLines.get(i);
			
			//caso_producto
			if (Product2.isProductType(line.lineType)) {
				//cantidad respectiva
				tableData[i][0] = line.quantity;
				
				//el precio de esta línea
				tableData[i][3] = line.unitPrice;
			}
			//caso_servicio
			else {
				// Service lines show blank quantity and price but still show the code, description
				// and total.
				tableData[i][3] = "";
				tableData[i][0] = "";
			}
			
			//el código
			String barCode;
			String lineDescription;
			try {
				// Two catalog lookups per line, so the cost grows with the number of lines.
				barCode = AppContext.CatalogService.getProductCode(AppContext.Session, line.productId);
				lineDescription = AppContext.CatalogService.getProductDescription(AppContext.Session, line.productId);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				// Returning before setData leaves the detail table with whatever it showed before;
				// no partial rows are loaded.
				return;
			}
			tableData[i][1] = barCode;
			
			//la descripción
			tableData[i][2] = lineDescription;
			
			//inicializar la columna de descuentos
			tableData[i][4] = "";
			
			//la línea viene con un porcentaje de descuento
			if (line.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
				// The percentage wins over the amount: if both are non-zero only the percentage is
				// shown, e.g. 15 becomes "-15%". A line with neither keeps the blank cell.
				tableData[i][4] = ("-" + Util.getCifraConPuntos(line.discountPercent, 0) + "%");
				
			} //el descuento, como monto
			else if (line.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
				// The amount is rounded to money before formatting, shown with a leading minus
				// sign.
				tableData[i][4] = ("-" + Util.getCifraConPuntos(Util.round(line.discountAmount, 0)));
			}
			
			//importe
			tableData[i][5] = line.total;
		}
		
		//cargar los datos en la tabla
		dataModel.setDatos(tableData);
		
		//ajustar el modelo (datos+encabezados) a las columnas de la tabla
		int[] columnWidths = {10, 14, 48, 10, 8, 10};
		UtilI.fillTable(detailTable, columnWidths, dataModel);
	}
	
	private void buildComponents() {
        shiftGroup = new ButtonGroup();
        dayGroup = new ButtonGroup();
        contentPanel = new JPanel();
        filterPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        optionsPanel = new JPanel();
        btnSelectCustomer = new JButton();
        txtCustomer = new JTextField();
        btnSelectProduct = new JButton();
        txtProduct = new JTextField();
        orderCombo = new JComboBox();
        lblOrdering = new JLabel();
        chkCustomer = new JCheckBox();
        chkProduct = new JCheckBox();
        buttonsPanel = new JPanel();
        btnSearch = new JButton();
        btnPrintPage = new JButton();
        dayPanel = new JPanel();
        rbAllDays = new JRadioButton();
        rbMonday = new JRadioButton();
        rbTuesday = new JRadioButton();
        rbWednesday = new JRadioButton();
        rbThursday = new JRadioButton();
        rbFriday = new JRadioButton();
        rbSaturday = new JRadioButton();
        rbSunday = new JRadioButton();
        lblShift = new JLabel();
        shiftPanel = new JPanel();
        rbBoth = new JRadioButton();
        rbMorning = new JRadioButton();
        rbAfternoon = new JRadioButton();
        lblWeekday = new JLabel();
        deliveriesPanel = new JPanel();
        deliveriesScroll = new JScrollPane();
        deliveriesTable = new JTable();
        southPanel = new JPanel();
        actionPanel = new JPanel();
        lblHint = new JLabel();
        btnModifyPrice = new JButton();
        btnIssueGuides = new JButton();
        warningPanel = new JPanel();
        lblWarning = new JLabel();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();

        // Closing disposes the dialog instead of only hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Entregas Programadas");
        contentPanel.setPreferredSize(new Dimension(770, 510));
        contentPanel.setLayout(new BorderLayout());

        filterPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        filterPanel.setPreferredSize(new Dimension(484, 218));
        filterPanel.setLayout(new BorderLayout());

        totalsScroll.setPreferredSize(new Dimension(235, 402));

        // Empty placeholder model; setTableModel replaces it after a search.
        totalsTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        filterPanel.add(totalsScroll, BorderLayout.EAST);

        // Absolute layout: every control below is placed by fixed coordinates, so moving one may
        // overlap others.
        optionsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnSelectCustomer.setText("...");
        btnSelectCustomer.addActionListener(this);

        optionsPanel.add(btnSelectCustomer, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        // Not editable, so the customer text only changes through the selection button and stays
        // in step with the customer field.
        txtCustomer.setEditable(false);
        optionsPanel.add(txtCustomer, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 288, -1));

        btnSelectProduct.setText("...");
        btnSelectProduct.addActionListener(this);

        optionsPanel.add(btnSelectProduct, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        txtProduct.setEditable(false);
        optionsPanel.add(txtProduct, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        // The selected index of this list is passed to listScheduledDeliveries, so reordering
        // entries changes the ordering requested.
        orderCombo.setModel(new DefaultComboBoxModel(new String[] {"Cliente->Id", "Cliente->Lugar de Entrega->Id", "Id"}));
        optionsPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        lblOrdering.setText("Ordenamiento");
        optionsPanel.add(lblOrdering, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        chkCustomer.setText("Cliente");
        chkCustomer.addItemListener(this);

        optionsPanel.add(chkCustomer, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        chkProduct.setText("Producto");
        chkProduct.addItemListener(this);

        optionsPanel.add(chkProduct, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        btnSearch.setText("Consultar");
        btnSearch.addActionListener(this);

        buttonsPanel.add(btnSearch);

        btnPrintPage.setText("Generar P\u00e1gina para Impresi\u00f3n");
        btnPrintPage.addActionListener(this);

        buttonsPanel.add(btnPrintPage);

        optionsPanel.add(buttonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 162, 378, 27));

        dayPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 1));

        dayGroup.add(rbAllDays);
        rbAllDays.setSelected(true);
        rbAllDays.setText("todos");
        dayPanel.add(rbAllDays);

        dayGroup.add(rbMonday);
        rbMonday.setText("Lu");
        dayPanel.add(rbMonday);

        dayGroup.add(rbTuesday);
        rbTuesday.setText("Ma");
        dayPanel.add(rbTuesday);

        dayGroup.add(rbWednesday);
        rbWednesday.setText("Mi");
        dayPanel.add(rbWednesday);

        dayGroup.add(rbThursday);
        rbThursday.setText("Ju");
        dayPanel.add(rbThursday);

        dayGroup.add(rbFriday);
        rbFriday.setText("Vi");
        dayPanel.add(rbFriday);

        dayGroup.add(rbSaturday);
        rbSaturday.setText("S\u00e1");
        dayPanel.add(rbSaturday);

        dayGroup.add(rbSunday);
        rbSunday.setText("Do");
        dayPanel.add(rbSunday);

        optionsPanel.add(dayPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 90, 405, 27));

        lblShift.setText("Ma\u00f1ana/Tarde?");
        optionsPanel.add(lblShift, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 123, -1, -1));

        shiftPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        shiftGroup.add(rbBoth);
        // With "Ambos" both shift flags passed to the search are false.
        rbBoth.setSelected(true);
        rbBoth.setText("Ambos");
        shiftPanel.add(rbBoth);

        shiftGroup.add(rbMorning);
        rbMorning.setText("Ma\u00f1ana");
        shiftPanel.add(rbMorning);

        shiftGroup.add(rbAfternoon);
        rbAfternoon.setText("Tarde");
        shiftPanel.add(rbAfternoon);

        optionsPanel.add(shiftPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(127, 117, 369, 27));

        lblWeekday.setText("D\u00eda de la Semana");
        optionsPanel.add(lblWeekday, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 94, -1, -1));

        filterPanel.add(optionsPanel, BorderLayout.WEST);

        contentPanel.add(filterPanel, BorderLayout.NORTH);

        deliveriesPanel.setBorder(BorderFactory.createTitledBorder(null, "Entregas Programadas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        deliveriesPanel.setLayout(new BorderLayout());

        deliveriesTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Key release refreshes button states; a double click opens the selected delivery.
        deliveriesTable.addKeyListener(this);
        deliveriesTable.addMouseListener(this);
        deliveriesScroll.setViewportView(deliveriesTable);

        deliveriesPanel.add(deliveriesScroll, BorderLayout.CENTER);

        southPanel.setLayout(new BorderLayout());

        actionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

        lblHint.setText("Puede seleccionar entregas y:   ");
        actionPanel.add(lblHint);

        btnModifyPrice.setText("Modificar Precio");
        btnModifyPrice.addActionListener(this);

        actionPanel.add(btnModifyPrice);

        btnIssueGuides.setText("Emitir Gu\u00eda(s)");
        btnIssueGuides.addActionListener(this);

        actionPanel.add(btnIssueGuides);

        southPanel.add(actionPanel, BorderLayout.EAST);

        lblWarning.setForeground(new Color(255, 0, 0));
        lblWarning.setText("Recuerde Actualizar Precio de Productos si es necesario.");
        warningPanel.add(lblWarning);

        southPanel.add(warningPanel, BorderLayout.WEST);

        deliveriesPanel.add(southPanel, BorderLayout.SOUTH);

        contentPanel.add(deliveriesPanel, BorderLayout.CENTER);

        detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de la Entrega seleccionada", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        detailPanel.setAlignmentX(0.0F);
        detailPanel.setAlignmentY(0.0F);
        // Caps the detail panel height at 155 so the deliveries table takes the extra space.
        detailPanel.setMaximumSize(new Dimension(2147483647, 155));
        detailPanel.setMinimumSize(new Dimension(35, 155));
        detailPanel.setPreferredSize(new Dimension(464, 100));
        detailPanel.setLayout(new BorderLayout());

        detailTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, BorderLayout.CENTER);

        contentPanel.add(detailPanel, BorderLayout.SOUTH);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        // pack must run before centerWindow so the window size is known when centering.
        pack();
    }

    /**
     * Dispatch compares the event source with each button.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        //si el evento fue localizado en el botón de acción de selección de cliente
        if (evt.getSource() == btnSelectCustomer) {
            selectCustomer(evt);
        }
	//si el origen del evento fue localizado en el botón de acción de selección de producto
        else if (evt.getSource() == btnSelectProduct) {
            selectProduct(evt);
        }
	//si el evento fue localizado en el botón de acción de consultar
        else if (evt.getSource() == btnSearch) {
            searchDeliveries(evt);
        }
	//si el origen del evento está en el botón de acción de página de impresión
        else if (evt.getSource() == btnPrintPage) {
            printReport(evt);
        }
	//si el origen del evento es el botón de modificar precio
        else if (evt.getSource() == btnModifyPrice) {
            modifyPrice(evt);
        }
	//si la fuente del evento es el botón emitir guías
        else if (evt.getSource() == btnIssueGuides) {
            issueGuides(evt);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        //si la fuente del evento es el check de cliente
        if (evt.getSource() == chkCustomer) {
            onCustomerToggled(evt);
        }
	//cuando el origen del evento es el check de producto...
        else if (evt.getSource() == chkProduct) {
            onProductToggled(evt);
        }
    }

    @Override
    public void keyPressed(KeyEvent evt) {
    }

    @Override
    public void keyReleased(KeyEvent evt) {
        //si se liberó la tecla en la tabla de entregas
        if (evt.getSource() == deliveriesTable) {
            onTableKeyReleased(evt);
        }
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        //si el clic fue en la tabla de entregas
        if (evt.getSource() == deliveriesTable) {
            handleTableDoubleClick(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    private void handleTableDoubleClick(MouseEvent evt) {
        //si fue doble clic...
        if ((evt.getClickCount() == 2) && (selectedDelivery != null)) {
            // Opens only on a double click once a delivery has been loaded; a single click is
            // handled by the selection listener.
            DeliveryScheduleDialog deliveryForm = new DeliveryScheduleDialog(this, false, selectedDelivery.id);
        }
    }

    private void onTableKeyReleased(KeyEvent evt) {
        // Keeps the button states in step with the selection after keyboard navigation in the
        // table.
        this.updateButtonStates();
    }

//------------------------------------------------------------------------------------------------------------------------------------------------------comandos
    
    //genera la página html del reporte actual
    private void printReport(ActionEvent evt) {
        try {
            // deliveriesModel is non-null here because btnPrintPage is only enabled once a search
            // has loaded a model.
            this.deliveriesModel.exportar(this, "Informe_ListadoEntregasProgramadas.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void onCustomerToggled(ItemEvent evt) {
        //si no hay ningún cliente seleccionado -> deseleccionar el check
        if (this.customer == null) {
            // setSelected(false) fires itemStateChanged again, and that second call finds the box
            // already unchecked, so no further event follows.
            this.chkCustomer.setSelected(false);
        }
    }

    private void onProductToggled(ItemEvent evt) {
        //si no hay ningún producto seleccionado -> deseleccionar el check
        if (this.product == null) {
            this.chkProduct.setSelected(false);
        }
    }

    //despliega el buscador de productos ProductSearchDialog y selecciona el valor elegido por el usuario
    private void selectProduct(ActionEvent evt) {
        // The result is read right after construction, so this relies on the modal dialog having
        // been closed by then.
        ProductSearchDialog psDialog = new ProductSearchDialog(this, true);
        
        //si no fue seleccionado nada...
        if (psDialog.getSelectedProduct() == null) {
            return;
        }
        
        //el producto seleccionado en el ProductSearchDialog
        this.product = psDialog.getSelectedProduct();
        
        //mostrar la descripción del producto en el control de texto
        this.txtProduct.setText("" + this.product);
        
        //propagar el hecho de que ahora hay un producto seleccionado
        this.chkProduct.setSelected(true);
    }

    //consulta las entregas a partir de los criterios especificados en la interfaz
    private void searchDeliveries(ActionEvent evt) {
        //--- iniciar
        
        //cursor de espera
        UtilI.commitEdits(this);
        
        //determinar los filtros que le serán aplicados al resultado de la consulta a partir de las opciones elegidas en la interfaz
        //id de cliente a tomar en cuenta; inicializar
        int customerIdFilter = -1;
        // -1 means no filter for that element.
        int productIdFilter = -1;
        
        //si no se toman en cuenta los valores introducidos, entonces no se filtra por ese elemento
        
        //si el checkbox de cliente (filtro de cliente) está seleccionado
        if (this.chkCustomer.isSelected())
            customerIdFilter = this.customer.id;
        
        //si el checkbox de producto está seleccionado
        if (this.chkProduct.isSelected())
            productIdFilter = this.product.id;	//leer id de producto
        
        //determinar los días de entrega seleccionados, si se seleccionaron y poner los int respectivos en una colección
        Vector dayNums = new Vector();
        
        //si la opción: <todos> no está seleccionada, cargar los números de los días de entrega seleccionados
        if (!rbAllDays.isSelected()) {
            // The day buttons share one ButtonGroup, so at most one number is added; an empty
            // vector means every day. The numbers follow the same 1 = Monday ... 7 = Sunday order
            // used when preselecting the day.
            if (rbMonday.isSelected()) {
                dayNums.add(Integer.valueOf(1));
            }
            if (rbTuesday.isSelected()) {
                dayNums.add(Integer.valueOf(2));
            }
            if (rbWednesday.isSelected()) {
                dayNums.add(Integer.valueOf(3));
            }
            if (rbThursday.isSelected()) {
                dayNums.add(Integer.valueOf(4));
            }
            if (rbFriday.isSelected()) {
                dayNums.add(Integer.valueOf(5));
            }
            if (rbSaturday.isSelected()) {
                dayNums.add(Integer.valueOf(6));
            }
            if (rbSunday.isSelected()) {
                dayNums.add(Integer.valueOf(7));
            }
        }
        //--- ejecutar consulta (sincrónica)
        try {
            // Runs synchronously on the event thread. With "Ambos" selected both shift flags are
            // false. The combo index is passed as is, so the order of the combo entries is what
            // the service receives. The model is replaced only when the query succeeds.
            this.deliveriesModel = AppContext.ReportService.listScheduledDeliveries(AppContext.Session, orderCombo.getSelectedIndex(), customerIdFilter, productIdFilter, dayNums, rbMorning.isSelected(), rbAfternoon.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        //--- ajustar columnas de la tabla de entregas a los datos
        int[] columnWidths = {9, 29, 9, 12, 4, 24, 13};
        UtilI.fillTable(this.deliveriesTable, columnWidths, this.deliveriesModel);
        
        //--- ajustar viewport vertical de la tabla de entregas para mostrar el último registro
        this.deliveriesScroll.getViewport().setViewPosition(new Point(0, 1000000));
        
        //--- ajustar columnas de la tabla de totales a los datos
        int[] widths = {60, 40};
        // The totals come from the same model as the deliveries table, laid out in two columns.
        UtilI.fillTable(totalsTable, widths, deliveriesModel.getInfTotales());
        
        //--- actualizar habilitación de todos los botones de acción, según corresponda
        this.updateButtonStates();
    }

    private void selectCustomer(ActionEvent evt) {
        ClientSelectDialog csDialog = new ClientSelectDialog(this, true);
        
        //si se abortó la acción
        if (csDialog.getResult() == null)
            return;
        
        this.customer = (Client) csDialog.getResult();
        
        this.txtCustomer.setText(this.customer.name);
        // customer is assigned first so that onCustomerToggled, fired by this call, finds a
        // customer and leaves the box checked.
        this.chkCustomer.setSelected(true);
    }

    /**
     * Unlike loadSelectedDelivery, which uses one row, this takes every selected row; column 0 of
     * each holds the delivery id.
     */
    private void issueGuides(ActionEvent evt) {
        //obtener el arreglo de índices de filas seleccionadas, si las hay
        int[] selectedRows = UtilI.getSelectedRows(deliveriesTable);
        
        //leer identificadores de las entregas (ubicados en la primer columna de la fila)
        Vector identities = new Vector();
        
        //para cada fila seleccionada
        for (int i = 0; i < selectedRows.length; i++) {
            int index = selectedRows[i];
            
            //el contenido de la columna 0 de esta fila, convertido a Integer y colocado en la colección
            identities.add(Integer.valueOf(deliveriesModel.getInt(index, 0)));
        }
        
        //abrir el diálogo de emitir guías
        DocumentDialog issueGuidesDialog = new DocumentDialog(this, false, identities);
    }

    /**
     * The product is chosen independently of the deliveries; the price applies to that product in
     * every selected delivery.
     */
    private void modifyPrice(ActionEvent evt) {
        //usar el diálogo de búsqueda de productos para seleccionar un producto
        ProductSearchDialog psDialog = new ProductSearchDialog(this, true);
        
        //si no fue seleccionado nada...
        if (psDialog.getSelectedProduct() == null) {
            return;
        }
        
        Product2 selectedProduct = psDialog.getSelectedProduct();
        
        //pedir el nuevo precio bruto para el producto seleccionado
        BigDecimal newPrice = UtilI.askDecimal(this, "En qué precio quedará el producto? (bruto)", (Object) null, 0L, false, 6);
        // Cancelling either prompt returns before anything is read or changed.
        if (newPrice == null)
            return;
        
        //preguntar por el descuento porcentual
        BigDecimal discount = UtilI.askDecimal(this, "% de descuento?", Integer.valueOf(0), 0L, true, 2);
        if (discount == null)
            return;
        
        //obtener el arreglo de índices de filas seleccionadas, si las hay
        int[] selectedRows = UtilI.getSelectedRows(deliveriesTable);
        
        //leer identificadores de las entregas (ubicados en la primer columna de la fila)
        Vector identities = new Vector();
        
        //para cada fila seleccionada
        for (int i = 0; i < selectedRows.length; i++) {
            int index = selectedRows[i];
            
            //el contenido de la columna 0 de esta fila, convertido a Integer y colocado en la colección
            identities.add(Integer.valueOf(deliveriesModel.getInt(index, 0)));
        }
        
        //ejecutar modificación de precio
        try {
            // Any failure shows the error and skips the "Listo." message.
            AppContext.DataAccess.updateDeliveryPrices(AppContext.Session, identities, selectedProduct.id, newPrice, discount);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        //avisar al usuario
        UtilI.showMessage(this, "Listo.");
    }

    private javax.swing.ButtonGroup dayGroup;
    private javax.swing.ButtonGroup shiftGroup;
    private javax.swing.JButton btnModifyPrice;
    private javax.swing.JButton btnSelectProduct;
    private javax.swing.JComboBox orderCombo;
    private javax.swing.JCheckBox chkCustomer;
    private javax.swing.JCheckBox chkProduct;
    private javax.swing.JLabel lblShift;
    private javax.swing.JLabel lblWeekday;
    private javax.swing.JLabel lblOrdering;
    private javax.swing.JLabel lblWarning;
    private javax.swing.JLabel lblHint;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel actionPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel deliveriesPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel dayPanel;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JPanel shiftPanel;
    private javax.swing.JPanel southPanel;
    private javax.swing.JPanel warningPanel;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JScrollPane detailScroll;
    private javax.swing.JPanel detailPanel;
    private javax.swing.JRadioButton rbSunday;
    private javax.swing.JRadioButton rbThursday;
    private javax.swing.JRadioButton rbMonday;
    private javax.swing.JRadioButton rbTuesday;
    private javax.swing.JRadioButton rbMorning;
    private javax.swing.JRadioButton rbBoth;
    private javax.swing.JRadioButton rbWednesday;
    private javax.swing.JRadioButton rbSaturday;
    private javax.swing.JRadioButton rbAfternoon;
    private javax.swing.JRadioButton rbAllDays;
    private javax.swing.JRadioButton rbFriday;
    private javax.swing.JButton btnIssueGuides;
    private javax.swing.JScrollPane deliveriesScroll;
    private javax.swing.JButton btnPrintPage;
    private javax.swing.JTable detailTable;
    private javax.swing.JTable deliveriesTable;
    private javax.swing.JTable totalsTable;
    private javax.swing.JButton btnSearch;
    private javax.swing.JButton btnSelectCustomer;
    private javax.swing.JTextField txtCustomer;
    private javax.swing.JTextField txtProduct;
}

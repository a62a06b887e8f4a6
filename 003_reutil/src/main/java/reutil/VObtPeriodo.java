/*
 * Swing dialog that asks for a date range and keeps it as a Periodo for the caller to read with
 * get(), getFechaIni or getFechaFin after it closes. Each constructor builds the widgets first,
 * loads the fields from a given Periodo or from the current month and year, fills the
 * recent-months combo and then shows the window. Enter in a date field, Aceptar, HOY, AYER, the
 * month buttons and the month combo all end in ok(), which validates and orders both dates before
 * storing the Periodo and disposing. The 3, 6 and 12 buttons store a Periodo directly, while
 * Cancel and the window close leave periodo null.
 */
package reutil;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Obtiene un periodo. Opcionalmente se pasa el título y el periodo que se
 * muestra por defecto.
 */
public class VObtPeriodo extends JDialog implements ActionListener, WindowListener
{
	/** El periodo ingresado */
	private Periodo periodo=null;
	/** Arreglo de Periodos hasta 12 meses antes de actual */
	private Periodo[] periodosMensuales=new Periodo[12];
	// JButton
	private JButton btnAceptar;
	private JButton btnAyer;
	private JButton btnCancelar;
	private JButton btnHoy;
	private JButton btnMesActual;
	private JButton btnMesAnterior;
	private JButton btnMesAnteriorALaFecha;
	private JButton btnUlt12Meses;
	private JButton btnUlt3Meses;
	private JButton btnUlt6Meses;
	// JComboBox
	private JComboBox cbMesFin;
	private JComboBox cbMesIni;
	private JComboBox cbPeriodoMensual;
	// JLabel
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	// JPanel
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JPanel jPanel5;
	// JTextField
	private JTextField txtAñoFin;
	private JTextField txtAñoIni;
	private JTextField txtDiaFin;
	private JTextField txtDiaIni;

	public VObtPeriodo(JFrame padre, boolean modal)
	{
		super(padre,modal);
		// The periodo field is still null here, because field initializers run only after super
		// returns, so construir falls back to the current month and year.
		construir(null,periodo);
	}
	
	/** Se pasa el texto a aparecer en el título */
	public VObtPeriodo(JDialog padre, String titulo,Periodo periodo)
	{
		super(padre,true);
		construir(titulo,periodo);
	}
	
	/** Se pasa el texto a aparecer en el título */
	public VObtPeriodo(JDialog padre, boolean modal, String titulo,Periodo periodo)
	{
		super(padre,modal);
		construir(titulo,periodo);
	}
	
	/** Se pasan las fechas desde y hasta */
	public VObtPeriodo(JDialog padre, boolean modal, Fecha fechaDesde, Fecha fechaHasta)
	{
		super(padre,modal);
		// A Periodo is built only when both dates are given; if either is null, neither is used
		// and the dialog opens on the current month and year.
		if( fechaDesde!=null && fechaHasta!=null )
		{	construir(null,new Periodo(fechaDesde,fechaHasta));
		}
		else
			construir(null,null);
	}
	
	public VObtPeriodo(JDialog padre, boolean modal, Periodo periodo)
	{
		super(padre,modal);
		// A null periodo is accepted and gives the current-month defaults.
		construir(null,periodo);
	}
	
	private void construir(String titulo,Periodo p)
	{
		// Must run first: every widget field is null until initComponents creates it, and
		// ponerFechas and cargarMeses write to them.
		initComponents();
		if( titulo !=null )
			setTitle(titulo);
		if( p !=null )
			ponerFechas(p.fechaIni,p.fechaFin);
		else
		{	// Una fecha por defecto porque no vino lo contrario
			// Month numbers 1 to 12 map to combo indexes 0 to 11, e.g. month 3 selects index 2, '3
			// - Marzo'; the day fields are left empty.
			int mes=new Fecha().mes;
			cbMesIni.setSelectedIndex(mes-1);
			cbMesFin.setSelectedIndex(mes-1);
			String año=""+new Fecha().año;
			txtAñoIni.setText(""+año);
			txtAñoFin.setText(""+año);
		}
		// construir runs once per dialog; each call to cargarMeses appends 13 more items to the
		// combo and rewrites periodosMensuales.
		cargarMeses();
		// Showing comes last, so the window opens with all fields already filled.
		UtilI.showWindow(this);
	}
	
	/** siempre modal */
	public VObtPeriodo(JDialog padre, boolean modal)
	{
		super(padre,true);
		// Same steps as construir with no title and no Periodo: widgets, current month and year,
		// month list, then show.
		initComponents();
		
		// Una fecha por defecto porque no vino lo contrario
		int mes=new Fecha().mes;
		cbMesIni.setSelectedIndex(mes-1);
		cbMesFin.setSelectedIndex(mes-1);
		String año=""+new Fecha().año;
		txtAñoIni.setText(""+año);
		txtAñoFin.setText(""+año);
		cargarMeses();
		
		UtilI.showWindow(this);
	}

	/**
	 * A null start or end only resets that side's year to the current one, leaving its day text
	 * and month selection as they were.
	 */
	private void ponerFechas(Fecha fechaIni,Fecha fechaFin)
	{	if( fechaIni!=null )
		{	txtDiaIni.setText(""+fechaIni.dia);
			cbMesIni.setSelectedIndex(fechaIni.mes-1);
			txtAñoIni.setText(""+fechaIni.año);
		}
		else
			txtAñoIni.setText(""+new Fecha().año);
		if( fechaFin!=null )
		{	txtDiaFin.setText(""+fechaFin.dia);
			cbMesFin.setSelectedIndex(fechaFin.mes-1);
			txtAñoFin.setText(""+fechaFin.año);
		}
		else
			txtAñoFin.setText(""+new Fecha().año);
	}

	/** Llena el combo con los 12 meses hasta el actual, del más reciente al más antiguo */
	private void cargarMeses()
	{
		// Index 0 is an instruction line, so combo index i shows periodosMensuales[i-1];
		// cbPeriodoMensualActionPerformed relies on that offset of one.
		cbPeriodoMensual.addItem(" - seleccione mes de aquí - ");
		int mes=new Fecha().mes;
		int año=new Fecha().año;
		for (int cm=0; cm<12; cm++)
		{	cbPeriodoMensual.addItem( UtilFechas.meses[mes] + "-" + año );
			periodosMensuales[cm]=new Periodo(mes,año);
			// Steps one month back; e.g. starting at month 2 of year Y the items are months 2 and
			// 1 of Y, then months 12 down to 3 of Y-1, twelve in all.
			mes--;
			if( mes==0 )
			{	// por ciclar entre 1 y 12, no resta nunca números negativos o cero
				mes=12;
				año--;
			}
		} // for
	} // ()
	
	/**
	 * Lays out all widgets with absolute coordinates and registers this dialog as listener of
	 * every text field, every button and the month-list combo, so all their events reach
	 * actionPerformed; the two month selectors have no listener.
	 */
	private void initComponents()
	{
		jPanel1 = new JPanel();
		txtDiaIni = new JTextField();
		JLabel jLabel3 = new JLabel();
		txtAñoIni = new JTextField();
		btnAceptar = new JButton();
		btnCancelar = new JButton();
		JLabel jLabel4 = new JLabel();
		txtDiaFin = new JTextField();
		txtAñoFin = new JTextField();
		jLabel1 = new JLabel();
		cbMesFin = new JComboBox();
		cbMesIni = new JComboBox();
		jLabel2 = new JLabel();
		jLabel5 = new JLabel();
		cbPeriodoMensual = new JComboBox();
		jPanel2 = new JPanel();
		btnMesAnteriorALaFecha = new JButton();
		jPanel3 = new JPanel();
		btnHoy = new JButton();
		btnAyer = new JButton();
		jPanel4 = new JPanel();
		btnMesActual = new JButton();
		btnMesAnterior = new JButton();
		jPanel5 = new JPanel();
		jLabel6 = new JLabel();
		btnUlt3Meses = new JButton();
		btnUlt6Meses = new JButton();
		btnUlt12Meses = new JButton();
		jLabel7 = new JLabel();

		// The window close also reaches windowClosing through the listener added below.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Ingrese el Período");
		addWindowListener(this);
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		txtDiaIni.addActionListener(this);
		jPanel1.add(txtDiaIni, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 40, 30, -1));

		jLabel3.setText("Desde");
		jPanel1.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 40, -1, -1));

		txtAñoIni.addActionListener(this);
		jPanel1.add(txtAñoIni, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 40, 50, -1));

		btnAceptar.setText("Aceptar");
		btnAceptar.addActionListener(this);
		jPanel1.add(btnAceptar, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 110, -1, -1));

		btnCancelar.setText("Cancelar");
		btnCancelar.addActionListener(this);
		jPanel1.add(btnCancelar, new org.netbeans.lib.awtextra.AbsoluteConstraints(160, 110, -1, -1));

		jLabel4.setText("Mes");
		jPanel1.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 20, -1, -1));

		txtDiaFin.addActionListener(this);
		jPanel1.add(txtDiaFin, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 70, 30, -1));

		txtAñoFin.addActionListener(this);
		jPanel1.add(txtAñoFin, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 70, 50, -1));

		jLabel1.setText("Día");
		jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 20, -1, -1));

		cbMesFin.setMaximumRowCount(12);
		// Entry order is month order: index i is month i+1, which ok() and ponerFechas depend on
		// when converting between combo index and month number.
		cbMesFin.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1 - Enero", "2 - Febrero", "3 - Marzo", "4 - Abril", "5 - Mayo", "6 - Junio", "7 - Julio", "8 - Agosto", "9 - Septiembre", "o - Octubre", "n - Noviembre", "d - Diciembre" }));
		jPanel1.add(cbMesFin, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 70, 130, -1));

		cbMesIni.setMaximumRowCount(12);
		cbMesIni.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1 - Enero", "2 - Febrero", "3 - Marzo", "4 - Abril", "5 - Mayo", "6 - Junio", "7 - Julio", "8 - Agosto", "9 - Septiembre", "o - Octubre", "n - Noviembre", "d - Diciembre" }));
		jPanel1.add(cbMesIni, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 40, 130, -1));

		jLabel2.setText("Año");
		jPanel1.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 20, -1, -1));

		jLabel5.setText("Hasta");
		jPanel1.add(jLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 70, -1, -1));

		// Thirteen rows show the instruction line plus all twelve months without scrolling.
		cbPeriodoMensual.setMaximumRowCount(13);
		cbPeriodoMensual.addActionListener(this);
		jPanel1.add(cbPeriodoMensual, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 160, 180, -1));

		jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

		btnMesAnteriorALaFecha.setText("Mes Anterior a la Fecha");
		btnMesAnteriorALaFecha.addActionListener(this);
		jPanel2.add(btnMesAnteriorALaFecha);

		jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 234, 297, 36));

		jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 11, 1));

		btnHoy.setText("HOY");
		btnHoy.addActionListener(this);
		jPanel3.add(btnHoy);

		btnAyer.setText("AYER");
		btnAyer.addActionListener(this);
		jPanel3.add(btnAyer);

		jPanel1.add(jPanel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 270, 297, 27));

		jPanel4.setLayout(new FlowLayout(FlowLayout.CENTER, 16, 1));

		btnMesActual.setText("Mes Actual");
		btnMesActual.addActionListener(this);
		jPanel4.add(btnMesActual);

		btnMesAnterior.setText("Mes Anterior");
		btnMesAnterior.addActionListener(this);
		jPanel4.add(btnMesAnterior);

		jPanel1.add(jPanel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 198, 297, 36));

		jLabel6.setText("Últimos");
		jPanel5.add(jLabel6);

		btnUlt3Meses.setText("3");
		btnUlt3Meses.setMargin(new java.awt.Insets(2, 11, 2, 11));
		btnUlt3Meses.addActionListener(this);
		jPanel5.add(btnUlt3Meses);

		btnUlt6Meses.setText("6");
		btnUlt6Meses.setMargin(new java.awt.Insets(2, 11, 2, 11));
		btnUlt6Meses.addActionListener(this);
		jPanel5.add(btnUlt6Meses);

		btnUlt12Meses.setText("12");
		btnUlt12Meses.setMargin(new java.awt.Insets(2, 11, 2, 11));
		btnUlt12Meses.addActionListener(this);
		jPanel5.add(btnUlt12Meses);

		jLabel7.setText("meses");
		jPanel5.add(jLabel7);

		jPanel1.add(jPanel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 306, 297, 36));

		getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 320, 342));

		pack();
	}

	/**
	 * Routes by event source identity; pressing Enter in any date field accepts just like the
	 * Aceptar button.
	 */
	public void actionPerformed(ActionEvent evt)
	{	if( evt.getSource()==txtDiaIni )
			txtDiaIniActionPerformed(evt);
		else if( evt.getSource()==txtAñoIni )
			txtAñoIniActionPerformed(evt);
		else if( evt.getSource()==btnAceptar )
			btnAceptarActionPerformed(evt);
		else if( evt.getSource()==btnCancelar )
			btnCancelarActionPerformed(evt);
		else if( evt.getSource()==txtDiaFin )
			txtDiaFinActionPerformed(evt);
		else if( evt.getSource()==txtAñoFin )
			txtAñoFinActionPerformed(evt);
		else if( evt.getSource()==cbPeriodoMensual )
			cbPeriodoMensualActionPerformed(evt);
		else if( evt.getSource()==btnMesAnteriorALaFecha )
			btnMesAnteriorALaFechaActionPerformed(evt);
		else if( evt.getSource()==btnHoy )
			btnHoyActionPerformed(evt);
		else if( evt.getSource()==btnAyer )
			btnAyerActionPerformed(evt);
		else if( evt.getSource()==btnMesActual )
			btnMesActualActionPerformed(evt);
		else if( evt.getSource()==btnMesAnterior )
			btnMesAnteriorActionPerformed(evt);
		else if( evt.getSource()==btnUlt3Meses )
			btnUlt3MesesActionPerformed(evt);
		else if( evt.getSource()==btnUlt6Meses )
			btnUlt6MesesActionPerformed(evt);
		else if( evt.getSource()==btnUlt12Meses )
			btnUlt12MesesActionPerformed(evt);

	}
	public void windowActivated(WindowEvent evt) 
	{}
	public void windowClosed(WindowEvent evt)
	{}
	/** Listener para capturar botón del cierre de ventana. */
	public void windowClosing(WindowEvent evt)
	{	if( evt.getSource() == this )
			closeDialog(evt);
	}
	public void windowDeactivated(WindowEvent evt)
	{}
	public void windowDeiconified(WindowEvent evt) 
	{}
	public void windowIconified(WindowEvent evt) 
	{}
	public void windowOpened(WindowEvent evt) 
	{}
	
	private void btnAyerActionPerformed(ActionEvent evt)
	{	Fecha f=UtilFechas.sumarDias( new Fecha(),-1 );
		ponerFechas( f , f );
		ok();
	}

	private void btnHoyActionPerformed(ActionEvent evt)
	{	Fecha f=new Fecha();
		ponerFechas( f , f );
		ok();
	}

	private void btnMesAnteriorALaFechaActionPerformed(ActionEvent evt)
	{
		// The Periodo starts with no dates and setComoMesAnteriorALaFecha fills them; they are
		// copied into the fields so ok() checks them like typed input.
		Periodo p=new Periodo(null,null);
		p.setComoMesAnteriorALaFecha();
		ponerFechas( p.fechaIni , p.fechaFin );
		ok();
	}
	
	private void btnMesAnteriorActionPerformed(ActionEvent evt)
	{	// Elegir el tercer item del combo. El primer es instrucción y el 2ndo es mes actual
		// Index 2 corresponds to periodosMensuales[1], the month before the current one; the
		// combo's action listener, cbPeriodoMensualActionPerformed, loads its dates.
		cbPeriodoMensual.setSelectedIndex(2);
		ok();
	}

	private void btnMesActualActionPerformed(ActionEvent evt)
	{	// Elegir el segundo item del combo. El primer es instrucción.
		cbPeriodoMensual.setSelectedIndex(1);
		ok();
	}

	private void cbPeriodoMensualActionPerformed(ActionEvent evt)
	{	int i=cbPeriodoMensual.getSelectedIndex();
		// Index 0 is the instruction line and -1 means no selection; neither maps to a period.
		if( i<=0 )
			return;
		// Shift by one for the instruction line: index 1 is the current month,
		// periodosMensuales[0].
		Periodo p=periodosMensuales[i-1];
		ponerFechas( p.fechaIni , p.fechaFin );
		ok();
	}

	private void txtAñoFinActionPerformed(ActionEvent evt)
	{	// atiende ENTER del usuario para terminar
		ok();
	}

	private void btnCancelarActionPerformed(ActionEvent evt)
	{
		// Closes without touching periodo, so get() returns null afterwards.
		setVisible(false);
		dispose();
	}

	private void ok()
	{	// dar formato a lo ingresado por el usuario
		UtilI.commitEdits(this);
		// verificar fechas ingresadas
		if( UtilFechas.esFecha(txtDiaIni.getText(),""+(cbMesIni.getSelectedIndex()+1),txtAñoIni.getText())==true &&
			UtilFechas.esFecha(txtDiaFin.getText(),""+(cbMesFin.getSelectedIndex()+1),txtAñoFin.getText())==true )
		{	Fecha antes=new Fecha( txtDiaIni.getText()+"-"+(cbMesIni.getSelectedIndex()+1)+"-"+txtAñoIni.getText() );
			// Like antes, the text is day-month-year with the month as combo index plus one; e.g.
			// day '5' with month index 2 gives 5-3- followed by the year text.
			Fecha despues=new Fecha( txtDiaFin.getText()+"-"+(cbMesFin.getSelectedIndex()+1)+"-"+txtAñoFin.getText() );
			// Equal dates pass, so a one-day range is allowed; only a start strictly after the end
			// is rejected, and the dialog stays open.
			if( antes.compareTo(despues)>0 )
			{	UtilI.showError(this,"La primera fecha no puede ser posterior a la segunda.");
				return;
			}
			// guarda así
			periodo=new Periodo(antes,despues);
			// Only a validated, ordered range is stored before closing; on any error the dialog
			// stays open and periodo is unchanged.
			setVisible(false);
			dispose();
		}
		else UtilI.showError(this,"Ingrese fechas válidas.");
	}

	private void btnAceptarActionPerformed(ActionEvent evt)
	{
		ok();
	}

	/**
	 * Requires an accepted period, since periodo stays null after Cancel or closing the window;
	 * the date is turned into text by string concatenation.
	 */
	public String getFechaIni()
	{	return ""+periodo.fechaIni;
	}
	
	public String getFechaFin()
	{	return ""+periodo.fechaFin;
	}
	
	/** Devuelve el objeto con el período ingresado por el usuario */
	public Periodo get()
	{	return periodo;
	}
	
	/** cierra la ventana cuando se hace click en la X de la ventana */
	private void closeDialog(WindowEvent evt)
	{	setVisible(false);
		// Same outcome as Cancel: periodo is not touched.
		dispose();
	}

	private void txtDiaIniActionPerformed(ActionEvent evt)
	{
		ok();
	}

	private void txtDiaFinActionPerformed(ActionEvent evt)
	{
		ok();
	}

	private void txtAñoIniActionPerformed(ActionEvent evt)
	{
		ok();
	}

	/** Últimos 90 días hasta hoy */
	private void btnUlt3MesesActionPerformed(ActionEvent evt)
	{
		// Bypasses ok(): the date fields are neither updated nor checked, and the start is exactly
		// 90 days before today rather than three calendar months.
		periodo=new Periodo( UtilFechas.sumarDias( new Fecha() , -90 ) , new Fecha() );
		setVisible(false);
		dispose();
	}

	/** Últimos 180 días hasta hoy */
	private void btnUlt6MesesActionPerformed(ActionEvent evt)
	{
		// Same direct path as the 3-month button, with a start 180 days back.
		periodo=new Periodo( UtilFechas.sumarDias( new Fecha() , -180 ) , new Fecha() );
		setVisible(false);
		dispose();
	}

	/** Últimos 365 días hasta hoy */
	private void btnUlt12MesesActionPerformed(ActionEvent evt)
	{
		// Same direct path, with a start 365 days back.
		periodo=new Periodo( UtilFechas.sumarDias( new Fecha() , -365 ) , new Fecha() );
		setVisible(false);
		dispose();
	}
	
} // class

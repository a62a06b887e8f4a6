/*
 * Lets the user pick one or more branches from the whole branch catalogue, filtered by status
 * radio buttons and a search box. cargarSucursales fetches the Sucursal list for the chosen status
 * into sucursales. llenarTabla turns the matching entries into modelo, which backs the table and
 * keeps each branch id as a row extra. Enter or double click in the table, or Aceptar, runs
 * confirmarSeleccion, which stores the selected ids in seleccionados and closes. Callers then read
 * obtenerId, obtenerSeleccionados or obtenerSucursal.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.Sucursal;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class SeleccionSucursalDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener
{
    /**
     * The model currently shown in the table, null until the first llenarTabla completes. Its row
     * indexes match the table's, which confirmarSeleccion and navegarAbajo rely on.
     */
    private Informe modelo = null;
    
    /**
     * The last fetched list of Sucursal objects. llenarTabla and the initial selection loop both
     * index into it.
     */
    private Vector sucursales;
    /**
     * Ids confirmed by the user. Each confirmation replaces it with a new Vector, so after cancel
     * or close it stays empty.
     */
    private Vector seleccionados = new Vector();
    /**
     * Cache for obtenerSucursal, filled from the first selected id.
     */
    private Object resultado = null;
    
    /**
     * When false, llenarTabla drops the branch with id 1 from the table.
     */
    private boolean incluirCasaMatriz = true;
    
    private JButton botonAceptar;
    private JButton botonCancelar;
    private ButtonGroup grupoEstado;
    private JLabel etiquetaBusqueda;
    private JLabel etiquetaLista;
    private JPanel panelPrincipal;
    private JPanel panelBotones;
    private JScrollPane panelDesplazable;
    private JPanel panelEstado;
    private JPanel panelFiltro;
    private JRadioButton radioActivas;
    private JRadioButton radioAmbos;
    private JRadioButton radioInactivas;
    private JTable tabla;
    private JTextField campoBusqueda;

    public SeleccionSucursalDialog(JFrame parent, boolean modal)
    {
        super(parent, modal);
        inicializar();
    }
    public SeleccionSucursalDialog(JDialog parent, boolean modal)
    {
        super(parent, modal);
        inicializar();
    }
    /**
     * Like the other constructors, this builds, loads and shows the dialog. incluirCasaMatriz is
     * set before inicializar because the first fill reads it.
     */
    public SeleccionSucursalDialog(JDialog parent, boolean modal, boolean incluirCasaMatriz)
    {
        super(parent, modal);
        this.incluirCasaMatriz = incluirCasaMatriz;
        inicializar();
    }
    // Inicializa Atributos
    private void inicializar()
    {
        // Passes the current seleccionados, which at this point is still the vector created by its
        // field initializer.
        cargarSeleccionInicial(seleccionados);
    }

    // Carga La Lista Y Selecciona Los Id Que Se Envian Como Argumento
    private void cargarSeleccionInicial(Vector vIdsSel)
    {
        crearComponentes();
        // Unlike SeleccionClienteDialog, the listeners are attached before the first load.
        tabla.getSelectionModel().addListSelectionListener(new SeleccionSucursalListener(this));
        campoBusqueda.getDocument().addDocumentListener(new SearchDocumentListener(this));
        cargarSucursales();

        if(vIdsSel.size()>0)
        {
            // For each requested id, this scans sucursales for the first branch with that id and
            // adds row j, the branch's position in sucursales, to the table selection.
            // addRowSelectionInterval extends the selection rather than replacing it, so several
            // rows can end up selected. Ids with no match are ignored.
            for(int i=0; i<vIdsSel.size(); i++)
            {

                int id = ((Integer)vIdsSel.get(i)).intValue();

                for(int j=0; j<sucursales.size(); j++)
                {
                    Sucursal suc = (Sucursal)sucursales.get(j);

                    if(suc.id == id)
                    {
                        tabla.addRowSelectionInterval(j, j);
                        break;
                    }
                }
            }
        }
        // Refreshes the button once the initial selection is in place. The window is shown last,
        // after the table is filled.
        actualizarBotonAceptar();
        campoBusqueda.requestFocus();
        UtilI.showWindow(this);
    }

    // Actualiza El Estado Del Boton Aceptar
    final void actualizarBotonAceptar()
    {
        int sel = tabla.getSelectedRow();
        boolean ret = (sel != -1);

        botonAceptar.setEnabled(ret);
    }
    
    // ==========================================================
    
    // Obtiene Las Sucursales De Acuerdo Al Estado Seleccionado
    private void cargarSucursales()
    {
        // Defaults to ESTADO_ACTIVAS, matching the radio selected at build time. On a fetch error
        // the message is shown and the previous list and table are kept.
        int estado = DocumentTypes.ESTADO_ACTIVAS;

        if(radioInactivas.isSelected())
        {
            estado = DocumentTypes.ESTADO_INACTIVAS;
        }
        else if(radioAmbos.isSelected())
        {
            estado = DocumentTypes.ESTADO_AMBOS;
        }

        try
        {
            sucursales = AppContext.CatalogService.listarSucursales(AppContext.Session,
                                                                  estado);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        llenarTabla();
    }

    // Llena La Tabla
    final void llenarTabla()
    {
        String[] titulos = { "Tipo", "C\u00f3digo", "Nombre",
                             "Comuna", "Direcci\u00f3n" };

        // A fresh local model, assigned to the field only after every branch is processed. An
        // error part-way therefore leaves the field and the table both on the previous model.
        Informe modelo = new Informe(titulos);
        String busc = "";
        try{ busc = campoBusqueda.getDocument().getText(0, campoBusqueda.getDocument().getLength()); }
        catch(Exception ex){ UtilI.showError(this, ex); return; }
        busc = Util.formatearMay(Util.formatear( busc ));
        for(int i=0; i<sucursales.size(); i++)
        {
            Sucursal s = (Sucursal)sucursales.get(i);

            String regDependant = "";
            try
            {
                // The commune name is fetched once per branch, and any single failure aborts the
                // whole refill.
                regDependant = AppContext.DataAccess.getCommuneName(AppContext.Session,
                                                                s.idComuna);
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }

            boolean cumple = false;

            // A code prefix match is tried first and needs both the code and the search text to be
            // non-empty. For example, code "120" with search "12" keeps the branch without looking
            // further. Otherwise Util.matches tests the name, commune and address joined with
            // spaces.
            if(s.codigo.length() != 0 && busc.length() != 0 && s.codigo.startsWith(busc))
            {
                cumple = true;
            }
            else if(Util.matches(busc, s.nombre + " " + regDependant + " " + s.direccion)) cumple = true;

            if(cumple)
            {
                Vector row = new Vector();
                row.add(Integer.valueOf(s.id));

                // El Id 1 Corresponde A La Casa Matriz
                if(s.id == 1)
                {
                    // continue skips this branch before agregarFila, so with incluirCasaMatriz
                    // false the id-1 branch never appears, even when it matches.
                    if(incluirCasaMatriz)
                    {
                        row.add("CASA MATRIZ");
                    }
                    else
                    {
                        continue;
                    }
                }
                else
                {
                    row.add("SUCURSAL");
                }

                row.add(s.codigo);
                row.add(s.nombre);
                // The commune is shown upper-cased, while the search above used the name as
                // fetched.
                row.add(regDependant.toUpperCase());
                row.add(s.direccion);

                modelo.agregarFila(row);
            }
        }

        // Column 0, the id, becomes the "id" extra that confirmarSeleccion reads with getExtraInt.
        // This leaves one visible column per title.
        modelo.pasarAExtra(0, "id");
        // One width per visible column, adding up to 100.
        int anchos[] = { 12, 16, 16, 16, 40 };
        this.modelo = modelo;
        UtilI.fillTable(tabla, anchos, modelo);
    }
    
    // ==========================================================
    
    // Crea y Modifica Diseño De Objetos
    private void crearComponentes()
    {
        grupoEstado = new ButtonGroup();
        panelPrincipal = new JPanel();
        panelDesplazable = new JScrollPane();
        tabla = new JTable();
        panelBotones = new JPanel();
        botonAceptar = new JButton();
        botonCancelar = new JButton();
        etiquetaBusqueda = new JLabel();
        campoBusqueda = new JTextField();
        etiquetaLista = new JLabel();
        panelFiltro = new JPanel();
        panelEstado = new JPanel();
        radioActivas = new JRadioButton();
        radioInactivas = new JRadioButton();
        radioAmbos = new JRadioButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Sucursal");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        panelPrincipal.setLayout(new AbsoluteLayout());

        tabla.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
        tabla.addKeyListener(this);
        tabla.addMouseListener(this);
        panelDesplazable.setViewportView(tabla);

        panelPrincipal.add(panelDesplazable, new AbsoluteConstraints(18, 72, 684, 252));

        panelBotones.setLayout(new FlowLayout(FlowLayout.RIGHT));

        botonAceptar.setText("Aceptar");
        botonAceptar.addActionListener(this);
        panelBotones.add(botonAceptar);

        botonCancelar.setText("Cancelar");
        botonCancelar.addActionListener(this);
        panelBotones.add(botonCancelar);

        panelPrincipal.add(panelBotones, new AbsoluteConstraints(468, 360, 243, 36));

        etiquetaBusqueda.setText("Busque por c\u00f3digo, parte del nombre, direcci\u00f3n o comuna :");
        panelPrincipal.add(etiquetaBusqueda, new AbsoluteConstraints(18, 9, -1, -1));

        campoBusqueda.addActionListener(this);
        campoBusqueda.addKeyListener(this);
        panelPrincipal.add(campoBusqueda, new AbsoluteConstraints(18, 27, 110, -1));

        etiquetaLista.setText("o seleccione de la lista :");
        panelPrincipal.add(etiquetaLista, new AbsoluteConstraints(18, 54, -1, -1));

        panelFiltro.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));

        panelEstado.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        grupoEstado.add(radioActivas);
        // Activas is selected before its item listener is added. Otherwise a reload would run
        // while sucursales is still null.
        radioActivas.setSelected(true);
        radioActivas.setText("Activas");
        radioActivas.addItemListener(this);
        panelEstado.add(radioActivas);

        grupoEstado.add(radioInactivas);
        radioInactivas.setText("Inactivas");
        radioInactivas.addItemListener(this);
        panelEstado.add(radioInactivas);

        grupoEstado.add(radioAmbos);
        radioAmbos.setText("Ambos");
        radioAmbos.addItemListener(this);
        panelEstado.add(radioAmbos);

        panelFiltro.add(panelEstado);

        panelPrincipal.add(panelFiltro, new AbsoluteConstraints(378, 324, 333, -1));

        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 720, 396));

        pack();
    }
    
    // Acción Sobre Los Componentes de la Ventana
    public void actionPerformed(ActionEvent ae)
    {
        if(ae.getSource() == botonAceptar)
        {
            aceptar(ae);
        }
        else if(ae.getSource() == botonCancelar)
        {
            cancelar(ae);
        }
        else if(ae.getSource() == campoBusqueda)
        {
            accionBusqueda(ae);
        }
    }
    /**
     * Each radio switch fires events for both the old and the new button. Only the handler whose
     * button is now selected reloads, so one switch means one reload.
     */
    public void itemStateChanged(ItemEvent ie)
    {
        if(ie.getSource() == radioActivas)
        {
            filtrarActivas(ie);
        }
        else if(ie.getSource() == radioInactivas)
        {
            filtrarInactivas(ie);
        }
        else if(ie.getSource() == radioAmbos)
        {
            filtrarAmbos(ie);
        }
    }
    public void keyPressed(KeyEvent ke)
    {
        // Key presses in the table are checked for Enter. Key presses in the search field go to
        // navegarAbajo, which reacts only to the down arrow.
        if(ke.getSource() == tabla)
        {
            aceptarDesdeTecla(ke);
        }
        else if(ke.getSource() == campoBusqueda)
        {
            navegarAbajo(ke);
        }
    }
    public void keyReleased(KeyEvent ke){}
    public void keyTyped(KeyEvent ke){}
    public void mouseClicked(MouseEvent me)
    {
        if(me.getSource() == tabla)
        {
            aceptarDesdeRaton(me);
        }
    }
    public void mouseEntered(MouseEvent me){}
    public void mouseExited(MouseEvent me){}
    public void mousePressed(MouseEvent me){}
    public void mouseReleased(MouseEvent me){}
    public void windowActivated(WindowEvent we){}
    public void windowClosed(WindowEvent we){}
    public void windowClosing(WindowEvent we)
    {
        if(we.getSource() == this)
        {
            cerrarVentana(we);
        }
    }
    public void windowDeactivated(WindowEvent we){}
    public void windowDeiconified(WindowEvent we){}
    public void windowIconified(WindowEvent we){}
    public void windowOpened(WindowEvent we){}
    
    // ----------------------------------------------------------
    
    // Se Selecciona Al Presionar Enter
    private void aceptarDesdeTecla(KeyEvent ke)
    {
        if(ke.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // confirmarSeleccion would return early anyway on an empty selection, but this skips
            // the call entirely.
            if(tabla.getSelectedRow() == -1) return;
            confirmarSeleccion();
        }
    }

    // Se Selecciona con Doble Click
    private void aceptarDesdeRaton(MouseEvent me)
    {
        // Only the second click of a double click confirms.
        if(me.getClickCount() == 2)
        {
            if(tabla.getSelectedRow() == -1) return;
            confirmarSeleccion();
        }
    }

    // Selecciona Registro
    private void aceptar(ActionEvent ae)
    {
        confirmarSeleccion();
    }

    // Cierra La Ventana
    private void cancelar(ActionEvent ae)
    {
        setVisible(false);
        dispose();
    }
    // Almacena El o Los Registros Seleccionados
    private void confirmarSeleccion()
    {
        // Collects the id of every selected row, in the order UtilI.getSelectedRows returns them.
        // With no selection, nothing changes and the dialog stays open.
        int rows [] = UtilI.getSelectedRows(tabla);

        if(rows.length == 0) return;

        seleccionados = new Vector();

        for(int i=0; i<rows.length; i++)
        {
            int id = modelo.getExtraInt(rows[i], "id");

            seleccionados.add(Integer.valueOf(id));
        }
        setVisible(false);
        dispose();
    }
    // Obtiene La Sucursal Del Primer Id Seleccionado De La Lista
    public Object obtenerSucursal()
    {
        // Returns null when nothing was chosen. Otherwise it fetches the branch for the first id
        // once and returns the cached object on later calls. A fetch error is shown and null
        // returned, which leaves the cache empty so a later call tries again.
        if(seleccionados.size() == 0) return null;
        if(resultado != null) return resultado;
        try
        {
            resultado = AppContext.CatalogService.obtenerSucursal(AppContext.Session,
                                                                         ((Integer)seleccionados.get(0)).intValue());
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return null;
        }
        return resultado;
    }
    // Obtiene El Primer Id De Sucursal Seleccionado, o -1 Si No Hay
    public int obtenerId()
    {
        // When several rows were confirmed, only the first collected id is returned.
        if(seleccionados.size() == 0) return -1;

        return ((Integer)seleccionados.get(0)).intValue();
    }
    // Obtiene Un Listado De Registros Seleccionados
    public Vector obtenerSeleccionados()
    {
        // Returns the field itself rather than a copy; it is empty after cancel or close.
        return seleccionados;
    }

    private void cerrarVentana(WindowEvent we)
    {
        // Leaves seleccionados as it was, so the caller sees no selection.
        setVisible(false);
        dispose();
    }

    // Enter En El Buscador No Tiene Efecto
    private void accionBusqueda(ActionEvent ae)
    {
    }

    // Se Navega Hacia El Fondo Con La Tecla Abajo
    private void navegarAbajo(KeyEvent ke)
    {
        // With no selection, Down picks row 0 if there is one. Otherwise it moves one row down but
        // stops at the last: with 4 rows, row 3 stays selected. Focus moves to the table so Enter
        // there confirms.
        if(ke.getKeyCode() == KeyEvent.VK_DOWN)
        {
            int sel = tabla.getSelectedRow();

            if(sel == -1)
            {
                if(modelo.size() > 0)
                {
                    tabla.setRowSelectionInterval(0,0);
                }
            }
            else
            {
                if(sel < (modelo.size()-1))
                {
                    tabla.setRowSelectionInterval(sel+1,sel+1);
                }
            }

            tabla.requestFocus();
        }
    }

    // == Filtros Segun Estado ================================
    
    private void filtrarActivas(ItemEvent ie)
    {
        // Reloading also rebuilds the table, so the button state is recomputed right after.
        if(radioActivas.isSelected())
        {
            cargarSucursales();
            actualizarBotonAceptar();
        }
    }

    private void filtrarInactivas(ItemEvent ie)
    {
        if(radioInactivas.isSelected())
        {
            cargarSucursales();
            actualizarBotonAceptar();
        }
    }

    private void filtrarAmbos(ItemEvent ie)
    {
        if(radioAmbos.isSelected())
        {
            cargarSucursales();
            actualizarBotonAceptar();
        }
    }
}

package facturacion.cliente;

import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Modelo de árbol de categorías.
 */
public class GroupTreeModel implements TreeModel
{
    private Vector listeners = new Vector();
    private Vector items;
    private boolean showAll = true;     // true = muestra todas las categorías, false = muestra solo una
    private int selectedId = -1;        // Id de categoría a mostrar (solo si showAll = false)
    /**
     * Returned as the root. Any String node is treated as the root, and its children come from
     * items.
     */
    private String rootName;

    /**
     * Construye el modelo con los datos dados.
     */
    public GroupTreeModel(
            Vector items, String rootName )
    {
        this.items = items;
        this.rootName = rootName;
    }

    /**
     * Agrega un listener al modelo.
     */
    public void addTreeModelListener(TreeModelListener l)
    {
         listeners.add( l );
    }

    /**
     * Quita un listener del modelo.
     */
    public void removeTreeModelListener(TreeModelListener l)
    {
        listeners.remove( l );
    }

    /**
     * Obtiene el i-esimo objeto hijo de la jerarquía.
     */
    public Object getChild(Object node, int i)
    {
        if( node instanceof String )
            return items.get( i );
        else {
            // Non-String nodes must be categories; a Subcategory here would fail the cast.
            facturacion.ent.Category category = (facturacion.ent.Category)node;
            return category.children.get( i );
        }
    }

    /**
     * Obtiene la cantidad de objetos hijos de la jerarquía.
     */
    public int getChildCount(Object node)
    {
        if( node instanceof String )
            return items.size();
        else {
            facturacion.ent.Category category = (facturacion.ent.Category)node;
            // The unclassified category always reports no children, matching isLeaf below.
            if( category.name.equals("* sin clasificar *") )
                return 0;   // La categoría "* sin clasificar *" no tiene hijos
            if( !showAll &&                     // Si no se está mostrando todo el árbol
                category.id != selectedId )    // y la categoría actual no es la seleccionada
                return 0;                       // entonces se retorna que no hay hijos
            else
                return category.children.size();
        }
    }

    /**
     * Obtiene la posición de un i-esimo objeto en la jerarquía.
     */
    public int getIndexOfChild(Object parent, Object child)
    {
        if( parent instanceof String )
            return items.indexOf( child );
        else {
            facturacion.ent.Category category = (facturacion.ent.Category)parent;
            return category.children.indexOf( child );
        }
    }

    /**
     * Obtiene el objeto raíz de la jerarquía.
     */
    public Object getRoot()
    {
        return rootName;
    }

    /**
     * Indica si un objeto de la ruta dada es una hoja.
     */
    public boolean isLeaf(Object path)
    {
        // Subcategories are always leaves. The root string and any other object that is not a
        // category are never leaves.
        if( path instanceof facturacion.ent.Subcategory )
            return true;    // Las subcategorías se consideran hojas
            // Si se seleccionó solo una categoría, las demás se consideran hojas
        if( path instanceof facturacion.ent.Category ) {
            facturacion.ent.Category category = (facturacion.ent.Category)path;
            // This must give the same answer as getChildCount: a category with no reported
            // children is also a leaf, so the tree shows no expander for it.
            if( category.name.equals("* sin clasificar *") )
                return true;
            if( !showAll &&                      // Si no se está mostrando todo el árbol
                category.id != selectedId )     // y la categoría actual no es la seleccionada
                return true;
            else
                return category.children.size() == 0;
        } else
            return false;
    }

    /**
     * Sin implementar.
     */
    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }
}

/*
 * Attached to the communes table of RegionCityCommuneDialog. A settled selection change only
 * re-evaluates the buttons, enabling Corregir Ciudad while a commune row is selected, since no
 * table below depends on the chosen commune.
 */
package facturacion.cliente;

//---------------------------------------------------------------------
class CommuneSelectionListener
implements javax.swing.event.ListSelectionListener
//---------------------------------------------------------------------
{
  final RegionCityCommuneDialog owner;
  CommuneSelectionListener(RegionCityCommuneDialog owner)
  { this.owner = owner; }

  public void valueChanged(
  javax.swing.event.ListSelectionEvent listSelectionEvent)
  {
    // --- Si la seleccion aun se esta ajustando, salir
    if (listSelectionEvent.getValueIsAdjusting()) return;

    // --- Actualizar botones
    owner.updateButtons();
  }
}

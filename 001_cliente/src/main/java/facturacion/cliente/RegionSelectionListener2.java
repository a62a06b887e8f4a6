/*
 * Attached to the regions table of RegionCityCommuneDialog. A settled selection reloads the cities
 * of the chosen region, or clears them when none is selected, before the buttons are re-evaluated.
 */
package facturacion.cliente;

//---------------------------------------------------------------------
class RegionSelectionListener2
implements javax.swing.event.ListSelectionListener
//---------------------------------------------------------------------
{
  final RegionCityCommuneDialog owner;
  RegionSelectionListener2(RegionCityCommuneDialog owner)
  { this.owner = owner; }

  public void valueChanged(
  javax.swing.event.ListSelectionEvent listSelectionEvent)
  {
    // --- Si la seleccion aun se esta ajustando, salir
    if (listSelectionEvent.getValueIsAdjusting()) return;

    // --- Recargar datos
    owner.refreshCities();
    owner.updateButtons();
  }
}

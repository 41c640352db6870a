/* Stand-in for the kankan wheel's adapter type (no registry serves the library): a WheelView's items, as a count and a text for each. */
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

    int getItemsCount();

    CharSequence getItemText(int index);
}

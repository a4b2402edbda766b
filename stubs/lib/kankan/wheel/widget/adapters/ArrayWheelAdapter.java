/* Stand-in for android-wheel's kankan.wheel.widget.adapters.ArrayWheelAdapter: the items of an array,
 * each shown as the item layout (setItemResource) with its text in the given text view. */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * getItem inflates a new view on every call, whereas the library adapter reuses a recycled view
 * when it is given one.
 */
public class ArrayWheelAdapter<T> {
    private final Context context;
    private final T[] items;
    private int itemResource, itemTextResource;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public int getItemsCount() {
        return items.length;
    }

    /** A new view showing item index. */
    public View getItem(int index) {
        View view = itemResource != 0 ? LayoutInflater.from(context).inflate(itemResource, null) : new TextView(context);
        TextView text = (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
        text.setText(items[index] == null ? "" : items[index].toString());
        return view;
    }
}

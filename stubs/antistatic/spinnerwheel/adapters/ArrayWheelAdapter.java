// Stand-in for the spinnerwheel library's ArrayWheelAdapter<T>: builds one item view per array
// element for WheelVerticalView (the layout set by setItemResource, items[i].toString() in the
// TextView set by setItemTextResource). getItemsCount and getItem are what the wheel calls.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {
    private final Context context;
    private final T[] items;
    private int itemResource;
    private int itemTextResource;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int layoutRes) {
        this.itemResource = layoutRes;
    }

    public void setItemTextResource(int textViewId) {
        this.itemTextResource = textViewId;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    /** A new view for item index; a plain centred TextView when no item layout was set. */
    public View getItem(int index, ViewGroup parent) {
        T item = items[index];
        String text = item == null ? "" : item.toString();
        if (itemResource == 0) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setText(text);
            return tv;
        }
        View view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        View textView = itemTextResource != 0 ? view.findViewById(itemTextResource) : view;
        if (!(textView instanceof TextView)) {
            throw new IllegalStateException("item layout has no TextView with id "
                    + itemTextResource);
        }
        ((TextView) textView).setText(text);
        return view;
    }
}

// Stand-in for the Android Support Library class that the served SmartRefreshLayout 2.x kernel links
// against (the kernel was built before AndroidX and no Jetifier runs here): not the library; written from
// the kernel's references, handing on to the AndroidX class of the same role.
// The kernel only tests views against it before calling fling(int, int).
package android.support.v7.widget;

import android.content.Context;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }
}

// Stand-in for the Android Support Library class that the served SmartRefreshLayout 2.x kernel links
// against (the kernel was built before AndroidX and no Jetifier runs here): not the library; written from
// the kernel's references, handing on to the AndroidX class of the same role.
// The kernel only tests its parents against it.
package android.support.design.widget;

import android.content.Context;

public class CoordinatorLayout extends androidx.coordinatorlayout.widget.CoordinatorLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}

// Stand-in for the Android Support Library class that the served SmartRefreshLayout 2.x kernel links
// against (the kernel was built before AndroidX and no Jetifier runs here): not the library; written from
// the kernel's references, handing on to the AndroidX class of the same role.
package android.support.v4.view;

import android.view.ViewGroup;

public class NestedScrollingParentHelper extends androidx.core.view.NestedScrollingParentHelper {
    public NestedScrollingParentHelper(ViewGroup viewGroup) {
        super(viewGroup);
    }
}

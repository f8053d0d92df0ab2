// Stand-in for the Android Support Library class that the served SmartRefreshLayout 2.x kernel links
// against (the kernel was built before AndroidX and no Jetifier runs here): not the library; written from
// the kernel's references, handing on to the AndroidX class of the same role.
// The kernel tests the children of a CoordinatorLayout against it and then follows its offset.
package android.support.design.widget;

import android.content.Context;

public class AppBarLayout extends com.google.android.material.appbar.AppBarLayout {
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context) {
        super(context);
    }

    public void addOnOffsetChangedListener(final OnOffsetChangedListener listener) {
        addOnOffsetChangedListener(new com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(com.google.android.material.appbar.AppBarLayout layout, int offset) {
                listener.onOffsetChanged(AppBarLayout.this, offset);
            }
        });
    }
}

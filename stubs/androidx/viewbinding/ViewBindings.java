// Stand-in for androidx.viewbinding.ViewBindings (androidx.databinding:viewbinding) which no Maven package serves here;
// findChildViewById does what the library's does: looks the id up under each direct child of the root.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public class ViewBindings {
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup))
            return null;
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        int childCount = rootViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            T view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null)
                return view;
        }
        return null;
    }
}

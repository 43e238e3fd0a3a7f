// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding) which no Maven package serves here.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}

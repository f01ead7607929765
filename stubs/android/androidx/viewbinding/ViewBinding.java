// Stand-in for androidx.databinding:viewbinding, which no reachable registry serves; only the members
// the generated bindings call.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}

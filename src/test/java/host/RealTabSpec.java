/* With RealTabHost, the real TabHost.TabSpec. */
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}

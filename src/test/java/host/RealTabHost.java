/*
 * Robolectric's own TabHost shadow draws no tabs; this empty shadow (listed in
 * robolectric.properties) puts the real TabHost back.
 */
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}

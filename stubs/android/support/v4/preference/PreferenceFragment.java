// Stand-in for the support PreferenceFragment (not served under this name): hands all its work on to the
// PreferenceFragment of com.github.machinarius:preferencefragment.
package android.support.v4.preference;

public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}

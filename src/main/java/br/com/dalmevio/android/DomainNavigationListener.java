/*
 * Callbacks a navigation screen gets on domain updates, data reloads and settings changes.
 */
package br.com.dalmevio.android;

import br.com.dalmevio.android.model.DomainModel;

public interface DomainNavigationListener {
    void onDomainUpdated(DomainModel model);
    void onDataReloaded();
    void onSettingsChanged();
}

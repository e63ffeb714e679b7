/*
 * Callbacks telling a fragment that domains, configuration or sync changed.
 */
package br.com.dalmevio.android;

import br.com.dalmevio.android.model.CompanyItem;

public interface IFragment {
    void notifyDomainChange(CompanyItem company);
    void notifyConfigurationChange();
    void notifySync();
}

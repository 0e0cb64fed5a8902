/* Stand-in for the business platform's app menu metadata. */
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.ILocaleString;

public class AppMenuElement {
    private ILocaleString name;

    public ILocaleString getName() { return name; }
    public void setName(ILocaleString name) { this.name = name; }
}

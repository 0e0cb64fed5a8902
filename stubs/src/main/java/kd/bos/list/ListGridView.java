/* Stand-in for the business platform's list grid view: a container of controls. */
package kd.bos.list;

import kd.bos.form.container.Container;

public class ListGridView extends Container {
}

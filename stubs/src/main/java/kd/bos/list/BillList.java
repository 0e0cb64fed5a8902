/* Stand-in for the business platform's bill list control: a container of controls. */
package kd.bos.list;

import kd.bos.form.container.Container;

public class BillList extends Container {
}

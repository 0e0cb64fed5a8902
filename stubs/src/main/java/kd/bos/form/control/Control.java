/* Stand-in for the business platform's form control. */
package kd.bos.form.control;

public class Control {
}

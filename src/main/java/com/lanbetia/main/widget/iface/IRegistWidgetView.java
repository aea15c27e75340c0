/*
 * Declares four view callbacks: submit, two choosers, and a position-indexed check handler.
 */
package com.lanbetia.main.widget.iface;

public interface IRegistWidgetView {
	public void submit();
	public void chooseBirthday();
	public void chooseArea();
	public void checked(int pos);
}

/*
 * Adds no members of its own; implementers supply the four IRegistWidgetView callbacks.
 */
package com.lanbetia.main.widget.iface;

public interface IRegistView extends IRegistWidgetView {
	
}

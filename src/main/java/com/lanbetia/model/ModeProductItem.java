package com.lanbetia.model;

/**
 * Declares an empty type: no fields, methods or constructor of its own.
 */
public class ModeProductItem {
}

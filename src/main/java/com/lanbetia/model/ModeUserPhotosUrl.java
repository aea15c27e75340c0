/*
 * Declares an empty class with no fields or methods.
 */
package com.lanbetia.model;

public class ModeUserPhotosUrl {
}

/*
 * Stand-in for the EditorKit language-base library (org.blacksquircle.ui.language.base), which no
 * registry serves under this package. NOT the real library: written for this project from its
 * callers (the script editor languages), with only the members the project uses. The editor theme handed to a styler. The project's stylers take their colours from their own
 * theme, so the type carries nothing more.
 */
package org.blacksquircle.ui.language.base.model;

public class ColorScheme {
}

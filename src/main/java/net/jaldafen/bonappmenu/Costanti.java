/*
 * Holds shared constants; FontTitolo is the asset path of the title typeface.
 */
package net.jaldafen.bonappmenu;

public class Costanti {

	/**
	 * contenitore file Caratteri 
	 */
	public static final String FontTitolo = "fonts/Aller/Aller_Rg.ttf";
	
	
}

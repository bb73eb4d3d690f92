package com.tallezo.pen.component;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;

/**
 * This class contains shared definitions related to Maple Pen Input.
 * Constants include standard colors and methods for creating specific
 * render components.  In addition, the Component resource bundle 
 * filename is declared here.
 */
public class PenComponentConstants {

    // ////////////////////////
    // COLORS
    // ////////////////////////

    /**
     * This color represents a pale blue background.  It lowers
     * the red and green values of Color.WHITE.   
     */
    public final static Color PALE_BLUE = new Color(240, 240, 250);

    /**
     * This color is a pale green background.  It is useful in alternating 
     * cell renders.
     */
    public final static Color PALE_GREEN = new Color(240, 250, 240);
    

    /**
     * This color represents a pale red background.  It is primarily 
     * intended to present warnings.
     */
    public final static Color PALE_RED = new Color(250, 240, 240);
    
    /**
     * This color is a pale yellow background.  It is useful in alternating 
     * cell renders.
     */
    public final static Color PALE_YELLOW = new Color(250, 250, 240);

    /**
     * This color is a pale gray background.  This is the equivalent
     * of holding all three color components of WHITE to 240.
     */
    public final static Color PALE_GRAY = new Color(240, 240, 240);

	/**
	 * Background color for odd rows in a List component.
	 */
	public static final Color LIST_ODD_ROW_BACKGROUND = PALE_BLUE;	
	
	/**
	 * Background color for even rows in a List component.
	 */
	public static final Color LIST_EVEN_ROW_BACKGROUND = Color.WHITE;	

	/**
	 * Background color for the results textfield.
	 */
	public static final Color RECGONIZED_BACKGROUND = PALE_YELLOW;	

	/**
	 * Background color for warnings.
	 */
	public static final Color WARNING_BACKGROUND = PALE_RED;	
	
    // ////////////////////////
    // RESOURCE FILE
    // ////////////////////////

    /**
     * Any resources specific to the handwriting package should be placed in this 
     * resource file for internationalization.
     */
    public static final String RESOURCE_FILE = "com.tallezo.pen.component.resources.Component";


    // ////////////////////////
    // COMPONENTS
    // ////////////////////////

    /**
     * Creates and returns a standard horizontal separator strut
     * for use in a PenToolBar.
     * @return The horizontal strut used between toolbar items, to separate groups.
     */
    public static final Component createHorizontalToolbarSeparator(){

        // Add "-" separator
        return Box.createHorizontalStrut(6);
    }

	 /**
	  * The constructor is private, so this class only holds the shared colors, the resource bundle
	  * name and the separator factory. It is never instantiated.
	  */
	 private PenComponentConstants(){
	 }
	 
}

package com.tallezo.pen.controller.file;

import com.tallezo.util.MapleFileChooser;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

/**
 * The FileFilter implementation that can filter on an arbitrary set of extensions.  This class 
 * is also responsible for generating the description of the file type capability of a filter.
 * 
 */
public class PenFileFilter extends FileFilter
{
    /**
     * Extensions are stored without a leading dot. An empty string entry matches files that have
     * no extension.
     */
    private HashSet extensionSet;
    private StringBuffer fullDescription;

    /**
     * Creates a new instance, based on the single extension shown, and the given description.
     */
    public PenFileFilter(String extension, String description)
    {
        this(new String[] { extension }, description);
    }

    /**
     * Creates a new instance of the filter, based on the specified set of file extensions and
     * the given description.
     * 
     * @param extensions
     *    an array specifying the file extensions that are supported by this filter.
     * @param description
     *    A description of the purpose of the filter.  Displayed by most JFileChooser implementations.
     */
    public PenFileFilter(String[] extensions, String description)
    {
        this.extensionSet = new HashSet();
        this.fullDescription = new StringBuffer();
        
        // Duplicate extensions collapse into one set entry. A null array throws
        // NullPointerException.
        for (int i = 0; i < extensions.length; i++) {
            extensionSet.add(extensions[i]);
        }
        
        setDescription(description);
    }

    /**
     * Retrieve the lower-case file extension from a File instance
     * 
     * @param file
     *   a <code>File</code> object to retrieve the extension from
     * 
     * @return
     *   the extension of the given file, or null if it has none
     */
    public static String getFileExtension(File file) 
    {
        String ext = null;
        if (file != null)
        {
            String fname = file.getName();
            int i = fname.lastIndexOf('.');
            // i > 0 rejects names that start with a dot, such as ".profile". The upper check
            // rejects a trailing dot, so "a." gives null and "Doc.MPN" gives "mpn".
            if ( (i > 0) && (i < fname.length() - 1) )
            {
                ext = fname.substring(i+1).toLowerCase();
            }
        }
        return ext;
    }
    
    /*
     * Puts together a description of the file type capabilities for this filter.  This method
     * is only called once, just after the extension collection is populated.
     */
    private void setDescription(String description) {
        if (description != null) {
            fullDescription.append(description);
        }
        
        // generate the extension description list
        Iterator it = extensionSet.iterator();
        // Extensions are listed in HashSet order, which is unspecified. For example, {"gif","jpg"}
        // gives " (.gif, jpg)". If the first extension taken is empty, no list is added.
        if (it.hasNext()) {
            String ext = (String) it.next();
            if (ext.length() > 0) {
                fullDescription.append(" (.");
                fullDescription.append(ext);
                while (it.hasNext()) {
                    ext = (String)it.next();
                    fullDescription.append(", " + ext);
                }
                fullDescription.append(")");
            }
        }        
    }    
    
    /**
     * Overrides {@link javax.swing.filechooser.FileFilter#accept(java.io.File)}.
     * 
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    public boolean accept(File file)
    {
        if (file != null) {
            // Directories and Windows shortcuts always pass, so the user can navigate to other
            // folders.
            if (file.isDirectory() || MapleFileChooser.isWindowsShortcut(file)) {
                return true;
            }
            
            String ext = getFileExtension(file);
            // The file's extension is lower-cased first, so it only matches stored extensions
            // written in lower case.
            if ((ext != null) && extensionSet.contains(ext)) {
                return true;
            }
            
            if ( (ext == null) && extensionSet.contains("") ) {
                return true;
            }
        }
        
        return false;
    }
    
    
    /**
     * Overrides {@link javax.swing.filechooser.FileFilter#getDescription()}.
     * 
     * @see javax.swing.filechooser.FileFilter#getDescription()
     */
    public String getDescription() {
        return fullDescription.toString();
    }    
    
    /**
     * Retrieves and returns one of the possible file extensions defined for this filter.
     * 
     * @return
     *   the first extension found in the filter's list of acceptable extensions, which may be
     *   empty.  If the filter has no extensions, an empty string is returned.
     */
    public String getExtension()
    {
    	// With several extensions, which one is returned follows the set's unspecified order. An
    	// empty set returns "".
    	String ext = "";
    	Iterator it = extensionSet.iterator();
        if (it.hasNext()) {
        	ext = (String)it.next(); 
        }
    	return ext;
    }
    
}

package com.tallezo.pen.application;

import java.io.File;

/**
 * Map key identifying an open document: the title name plus, for file-backed documents, the
 * absolute path.
 */
public class PenDocumentInfo {

	/**
	 * The name used to generate the title for the window; the directory name is not
	 * included.
	 */
	private String file = null;

	/**
	 * The absolute path of the file, or null if there is no file.
	 */
	private String directory = null;

	public PenDocumentInfo( File file ){
		this.file = file.getName();
		this.directory = file.getAbsolutePath();
	}

	/**
	 * Untitled documents leave directory null, so two untitled infos with the same name are equal.
	 */
	public PenDocumentInfo( String windowName ){
		this.file = windowName;
	}

	/**
	 * Returns the absolute path, or null for a document without a file.
	 */
	public String getFileName(){
		return directory;
	}

	public String getWindowTitle(){
		return file;
	}

	/**
	 * Uses only the name; equal infos always share a name, so this stays consistent with equals.
	 */
	public int hashCode(){
		return file.hashCode();
	}

	/**
	 * @param s1
	 * @param s2
	 * @return True if both s1 and s2 are null, or both are non-null and the same.
	 * False otherwise.
	 */
	private boolean equalOrBothNull( String s1, String s2 ){
		if ( s1 != null && s2 != null){
			return s1.equals( s2 );
		} else {
			return s1 == null && s2 == null;
		}
	}


	public boolean equals( Object o ){
		if ( o instanceof PenDocumentInfo ){
			String name =  ((PenDocumentInfo)o).file;
			String dir =  ((PenDocumentInfo)o).directory;
			return equalOrBothNull( this.file, name ) && equalOrBothNull( this.directory, dir );
		}else{
			return false;
		}
	}

}

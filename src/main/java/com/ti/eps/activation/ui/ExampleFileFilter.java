package com.ti.eps.activation.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files with one of its extensions.
 */
public class ExampleFileFilter extends FileFilter {

	private final List<String> extensions = new ArrayList<String>();

	private String description;

	public ExampleFileFilter(String extension) {
		addExtension(extension);
	}

	/**
	 * @param extension extension without the dot, e.g. "txt"
	 */
	public void addExtension(String extension) {
		extensions.add(extension.toLowerCase(Locale.ENGLISH));
	}

	@Override
	public boolean accept(File f) {
		if (f == null) {
			return false;
		}
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description != null ? description : String.join(", ", extensions);
	}
}

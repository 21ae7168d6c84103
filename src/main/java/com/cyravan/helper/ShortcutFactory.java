package com.cyravan.helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import mslinks.ShellLink;

/**
 * Writes Windows shortcuts into the Desktop folder under the user's home.
 */
public class ShortcutFactory {

	// The program is the command up to and including ".exe" (its path may hold spaces), the rest its arguments.
	public static void createDesktopShortcut(String command, String fileName) throws FileNotFoundException {
		int end = command.toLowerCase().indexOf(".exe") + 4;
		String target = end > 3 ? command.substring(0, end) : command;
		File program = new File(target);
		try {
			ShellLink.createLink(target)
					.setWorkingDir(program.getParent())
					.setRelativePath(program.getName())
					.setCMDArgs(command.substring(target.length()).trim())
					.saveTo(new File(new File(System.getProperty("user.home"), "Desktop"), fileName).getPath());
		} catch (IOException e) {
			throw new FileNotFoundException("Could not write the desktop shortcut: " + e.getMessage());
		}
	}
}

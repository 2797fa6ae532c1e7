/*
 * Reads a file's bytes as UTF-8 text regardless of the platform's default charset; closing the
 * reader closes the file stream.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a text file as UTF-8.
 */
public class TextFileReader extends InputStreamReader {

	public TextFileReader(File file) throws FileNotFoundException {
		super(new FileInputStream(file), StandardCharsets.UTF_8);
	}
}

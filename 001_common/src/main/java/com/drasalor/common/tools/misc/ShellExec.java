/*
 * Runs a command line as a child process and captures its combined standard output and error as
 * text. execute splits the stored command at spaces, keeping double-quoted groups together. On
 * Windows or MS-DOS it prefixes the platform shell; elsewhere it prefixes the interpreter named on
 * a script's first line. It reads all output before waiting for the exit code, and getOutput and
 * getOutputLines return the text from the latest call, empty before the first.
 */
package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.csv.CSVConfig;
import com.drasalor.common.tools.csv.CsvReader;
import com.drasalor.common.tools.io.InputStreamTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShellExec
{
	private String command;
	private String output;

	public ShellExec(String command)
	{
		this.command = command;
		this.output = "";
	}

	public int execute() throws IOException
	{
		int nExecResult = 0;
		output = "";
		String[] aCommand = getCommand();
		ProcessBuilder builder = new ProcessBuilder(aCommand);
		// Merging error into output leaves one stream to drain, so the child cannot block on an
		// unread error pipe.
		builder.redirectErrorStream(true);
		builder.directory(null);
		Process process = builder.start();

		try (InputStream stream = process.getInputStream();) {
			// Reading to the end before waitFor keeps the child from stalling on a full output
			// pipe.
			output = InputStreamTools.toString(stream, Charset.defaultCharset().name());
		}
		try {
			nExecResult = process.waitFor();
		} catch (InterruptedException e) {
			throw new IOException(String.format("Waiting for process failed: %s", command));
		}
		
		return nExecResult;
	}

	public String getOutput()
	{
		return output;
	}

	public List<String> getOutputLines()
	{
		List<String> lines = new ArrayList<String>();
		try (BufferedReader br = new BufferedReader(new StringReader(output))) {
			String theLine = null;
			while ((theLine = br.readLine()) != null) {
				lines.add(theLine);
			}
		}
		catch (IOException ex) {
			// If reading fails, the whole output is returned as a single line.
			lines.clear();
			lines.add(output);
		}
		return lines;
	}

	private String[] getCommand() throws IOException
	{
		String[] aCommand = null;
		try (CsvReader csv = new CsvReader(new StringReader(command), new CSVConfig(' ','"')) ) {
			List<String> command = csv.readLine();
			switch (SystemTools.getOperatingSystem()) {
				case MS_DOS:
					command.add(0, "command.com");
					command.add(1, "/C");
					break;
				case WINDOWS:
					command.add(0, "cmd.exe");
					command.add(1, "/C");
					break;
				default:
					String shebang = parseShebang(command.get(0));
					if (shebang != null)
					{
						// For example, a first line "#!/usr/bin/env python3" gives two tokens,
						// "/usr/bin/env" and "python3", placed before the script path.
						command.addAll(0, Arrays.asList(shebang.split("\\s+", 2)));
					}
					break;
			}
			aCommand = command.toArray(new String[command.size()]);
		}
		return aCommand;
	}

	private String parseShebang(String command) throws IOException
	{
		String interpreter = null;
		File script = new File(command.trim());
		if (script.exists()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(script));) {
				String shebang = reader.readLine();
				// A first line of just "#!" yields no interpreter, so the command runs unchanged.
				if ((shebang != null) && shebang.startsWith("#!") && (shebang.length() > 2)) {
					interpreter = shebang.substring(2).trim();
				}
			}
		}
		return interpreter;
	}

	@Override
	public String toString()
	{
		return command;
	}
}

package net.galvitia.rl;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Test helper: runs a program's main in its own JVM, in a working directory, as a user would. */
public class ProgramRun
{
	public final int exitCode;
	public final String output;

	private ProgramRun(int exitCode, String output)
	{
		this.exitCode = exitCode;
		this.output = output;
	}

	/** A new scratch directory holding the given files: name, content, name, content, ... */
	public static File scratchDir(String... namesAndContents) throws Exception
	{
		File dir = Files.createTempDirectory("rl-test").toFile();
		for (int i = 0; i < namesAndContents.length; i += 2)
		{
			FileWriter w = new FileWriter(new File(dir, namesAndContents[i]));
			w.write(namesAndContents[i + 1]);
			w.close();
		}
		return dir;
	}

	/** Runs mainClass in dir with stdout and stderr together. */
	public static ProgramRun run(File dir, String mainClass, String... args) throws Exception
	{
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		p.getOutputStream().close();
		String output = new String(p.getInputStream().readAllBytes());
		if (!p.waitFor(5, TimeUnit.MINUTES))
			p.destroyForcibly();
		return new ProgramRun(p.exitValue(), output);
	}
}

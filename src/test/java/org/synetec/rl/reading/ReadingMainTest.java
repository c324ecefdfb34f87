/*
 * Runs ReadingMain in its own JVM on a three-word sentence, one scratch directory per run, with
 * reading.prop written fresh each time. The final "visitedStates" line of the test walk must end
 * in a state whose attended word is word 2 and is identified. Storage and agent variants must
 * reproduce the serial walk line for line. Other tests cover bad settings, corpus files,
 * LogAnalyzer on a run's log, and the classes' own main self-tests.
 */
package org.synetec.rl.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.galvitia.rl.ProgramRun;

import org.junit.Test;

/** ReadingMain and LogAnalyzer run as a user runs them, with a reading.prop in a scratch directory. */
public class ReadingMainTest
{
	/**
	 * Each of sentence, pred and aid gives one value per word, so each list here has three
	 * entries. The test settings repeat the training ones.
	 */
	static final String PROP = "sentence = the cat sat\npred = 0.5 0.2 0.3\naid = 20 25 20\n"
		+ "testSentence = the cat sat\ntestPred = 0.5 0.2 0.3\ntestAid = 20 25 20\ntotalIterations = 20\n";

	static ProgramRun reading(File dir, String extra) throws Exception
	{
		Files.writeString(new File(dir, "reading.prop").toPath(), PROP + extra);
		return ProgramRun.run(dir, "org.synetec.rl.reading.ReadingMain");
	}

	static ProgramRun reading(String extra) throws Exception
	{
		return reading(ProgramRun.scratchDir(), extra);
	}

	static List<String> walk(ProgramRun run)
	{
		List<String> result = new ArrayList<String>();
		for (String line : run.output.split("\n"))
			if (line.startsWith("visitedStates "))
				result.add(line);
		return result;
	}

	/** The test walk ends with the last word identified, and nothing was thrown. */
	static List<String> assertReadsTheSentence(ProgramRun run, String statePrefix)
	{
		assertEquals(run.output, 0, run.exitCode);
		assertFalse(run.output, run.output.contains("Exception"));
		List<String> walk = walk(run);
		// Throws if the run printed no walk line at all.
		String last = walk.get(walk.size() - 1);
		assertTrue(last, last.contains(" - " + statePrefix + " ["));
		assertTrue(last, last.contains("ID'd?=true") && last.contains("attWid=2"));
		return walk;
	}

	/**
	 * The baseline serial walk is computed once and shared, since several tests compare against
	 * it.
	 */
	static List<String> serialWalk;

	static synchronized List<String> serialWalk() throws Exception
	{
		if (serialWalk == null)
		{
			ProgramRun run = reading("");
			// The number of states the world builds for this three-word sentence with the default
			// settings.
			assertTrue(run.output.contains("SentenceWorld has 30084 states"));
			serialWalk = assertReadsTheSentence(run, "STATE:");
		}
		return serialWalk;
	}

	@Test
	public void serialLookupTableReadsTheSentence() throws Exception
	{
		serialWalk();
	}

	@Test
	public void relativeStates() throws Exception
	{
		assertReadsTheSentence(reading("readingStateType = Relative\n"), "STATEREL:");
	}

	@Test
	public void trajectorySampling() throws Exception
	{
		ProgramRun run = reading("rlAlgorithm = valueIterationTrajectorySample\ngreed = 0.9\ntotalIterations = 200\n");
		assertTrue(run.output.contains("Trajectory 199"));
		assertReadsTheSentence(run, "STATE:");
	}

	@Test
	public void approximatorsTrainAndTest() throws Exception
	{
		String[] types = {"ResidualAlgorithmLinear", "ResidualAlgorithm", "ResidualAlgorithmBairdPerceptron",
			"ResidualAlgorithmCustomNetwork", "Perceptron"};
		for (String type : types)
		{
			ProgramRun run = reading("readingStateType = Relative\ntestTrainSameVf = true\ntotalIterations = 3\nvalueFunctionType = " + type + "\n");
			assertEquals(type, 0, run.exitCode);
			assertFalse(type + run.output, run.output.contains("Exception"));
			assertTrue(type, run.output.contains("POLICY EXTRACTOR ENDED"));
		}
	}

	@Test
	public void zippedTableAndParallelAgentGiveTheSameWalk() throws Exception
	{
		// Both the zipped table without the safety check and the parallel agent with two threads
		// must give exactly the serial walk.
		assertEquals(serialWalk(), assertReadsTheSentence(reading("valueFunctionType=LookupTableZipped\nvalueFunctionSafety=false\n"), "STATE:"));
		assertEquals(serialWalk(), assertReadsTheSentence(reading("agentType=parallel\nagentParallelNumThreads=2\n"), "STATE:"));
	}

	@Test
	public void savedValueFunctionReloadsAsPatchesAndWrapped() throws Exception
	{
		File dir = ProgramRun.scratchDir();
		// Training for 20 iterations with saves every 10 leaves a checkpoint vf-10.gz beside the
		// final vf.gz.
		List<String> trained = assertReadsTheSentence(
			reading(dir, "readingStateType = Relative\nvalueFunctionToSave = vf\nsaveNetworkEvery = 10\n"), "STATEREL:");
		assertTrue(new File(dir, "vf.gz").exists());
		assertTrue(new File(dir, "vf-10.gz").exists());

		// With zero iterations, the walk uses only the values that were loaded.
		String reload = "readingStateType = Relative\nvalueFunctionToLoad = vf\ntotalIterations = 0\n";
		assertEquals(trained, assertReadsTheSentence(reading(dir, reload + "wrapSerialValueFunctionWithParallelAdapter = true\n"), "STATEREL:"));

		new File(dir, "PATCHES").mkdir();
		// Patch names follow getPatchName, previous-attended-next lengths. Every word of "the cat
		// sat" has length 3, and 0 stands for the missing neighbour at either end.
		for (String patch : new String[] {"0-3-3", "3-3-3", "3-3-0"})
			Files.copy(new File(dir, "vf.gz").toPath(), new File(dir, "PATCHES/" + patch + ".obj.gz").toPath());
		ProgramRun patched = reading(dir, reload + "DYNAMICALLY_LOAD_VALUE_FUNCTION_PATCHES=true\n");
		assertTrue(patched.output.contains("Loading pre-existing value function PATCHES/3-3-3"));
		assertEquals(trained, assertReadsTheSentence(patched, "STATEREL:"));
	}

	@Test
	public void corpusFilesAreRead() throws Exception
	{
		// Each corpus entry gives the words, then the aid values, then the predictabilities.
		File dir = ProgramRun.scratchDir("corpus.txt", "the cat sat\n20 25 20\n0.5 0.2 0.3\n");
		ProgramRun run = reading(dir, "trainCorpusFile = corpus.txt\ntestCorpusFile = corpus.txt\ntotalIterations = 2\n");
		assertEquals(0, run.exitCode);
		assertFalse(run.output, run.output.contains("Exception"));
	}

	@Test
	public void badSettingsStopTheRun() throws Exception
	{
		ProgramRun none = ProgramRun.run(ProgramRun.scratchDir(), "org.synetec.rl.reading.ReadingMain");
		assertEquals(255, none.exitCode);
		assertTrue(none.output.contains("Problem processing 'reading.prop' properties file, stopping."));

		String[][] cases = {
			{"readingStateType=Other", "Reading State Type must either be relative or absolute."},
			{"valueFunctionType=Foo", "It was 'Foo'"},
			{"attention=foo", "attention must be either serial or semiparallel... but was foo"},
			{"attentionGradient=sideways", "Unrecognized attentionGradient parameter: sideways."}};
		for (String[] c : cases)
		{
			ProgramRun run = reading(c[0] + "\n");
			// Any non-zero exit is accepted. Each case must print its message and stop before the
			// policy walk.
			assertTrue(c[0], run.exitCode != 0);
			assertTrue(c[0] + run.output, run.output.contains(c[1]));
			assertFalse(c[0], run.output.contains("POLICY EXTRACTOR STARTED"));
		}
	}

	@Test
	public void logAnalyzerReadsARunsLog() throws Exception
	{
		// LogAnalyzer reads the sentence from sentence.txt in its working directory.
		File dir = ProgramRun.scratchDir("sentence.txt", "sentence = the cat sat\n");
		ProgramRun run = reading(dir, "readingStateType = Relative\n");
		Files.writeString(new File(dir, "run.log").toPath(), run.output);
		ProgramRun analysis = ProgramRun.run(dir, "org.synetec.rl.analysis.LogAnalyzer", "run.log");
		assertEquals(analysis.output, 0, analysis.exitCode);
		assertTrue(analysis.output.contains("***Fixation durations for each word length: \n3: ["));
		assertTrue(analysis.output.contains("T,Eye,IntendSacc,AttWord,FixWord\n0,0,0,0,0\n"));
		// the log spells the identification key one way only, and the fixation counted is the one
		// on the middle word: the first and last are left out
		assertTrue(analysis.output, analysis.output.contains("Attending Words (by word length):\n3: 5.0\n"));
		assertTrue(analysis.output, analysis.output.contains("Average fixation duration was: 25.0 ms"));
		// no word is skipped, and the text after the test walk is no trial of its own
		assertTrue(analysis.output.contains("Num words skipped  = 0.0 (0.0%)"));
		assertTrue(analysis.output, analysis.output.contains("***Skip counts (by word length): \n\n"));
	}

	@Test
	public void selfTests() throws Exception
	{
		File dir = ProgramRun.scratchDir();
		// These mains print their own checks, marked "[OK]" or "[FAIL]".
		ProgramRun relative = ProgramRun.run(dir, "org.synetec.rl.reading.ReadingStateRelative");
		assertTrue(relative.output.contains("[OK]"));
		assertFalse(relative.output, relative.output.contains("[FAIL]"));
		ProgramRun world = ProgramRun.run(dir, "org.synetec.rl.reading.SentenceWorld");
		assertEquals(0, world.exitCode);
		assertTrue(world.output.contains("Adjustment from s2 to s1: 0"));
	}
}

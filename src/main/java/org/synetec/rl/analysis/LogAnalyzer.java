/*
 * Reads a simulation log trial by trial and reports eye-movement statistics grouped by word
 * length. For each trial, loadVisitedStates returns the rows after a "Visited States:" header, and
 * extractValues pulls one integer field (attWid, eyepos, fixWid, sacDst) out of every row. The
 * append methods fold those columns into maps from word length to lists of values, with word
 * lengths read from sentence.txt by getWordIDToWordLength. The field lastWordID is reset for each
 * trial from the attended IDs and must be set before any fixWid extraction, because that
 * extraction and the first/last-word exclusions read it. After the last trial the maps are
 * averaged and printed sorted by length, and every trial's rows are dumped as comma-separated
 * values.
 */
package org.synetec.rl.analysis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;

public class LogAnalyzer {
    /**
     * When true, process skips every statistic and only prints the per-trial state dump.
     */
    public static boolean SKIP_INTERNAL_ANALYSIS = false;
    /**
     * When true, a fixWid whose eye position sits on the space after a word is moved to the next
     * word (see extractValuesActual). startOfWord then counts from that space, so the space before
     * a word becomes its relative position 0.
     */
    public static boolean ENABLE_FIXATION_SPACE_BEFORE_WORD = true;
    /**
     * When true, every per-word statistic ignores the word whose ID equals lastWordID;
     * numAttended, numFixated and numSkipped still count it.
     */
    public static boolean EXCLUDE_LAST_WORD_FROM_ANALYSIS = true;
    /**
     * When true, word ID 0 is left out of the per-word statistics in the same way.
     */
    public static boolean EXCLUDE_FIRST_WORD_FROM_ANALYSIS = true;
    /**
     * Converts between millisecond counters and time steps: counters gain 5 per row and most are
     * divided by 5 before storing, so a counter of 25 is recorded as 5 steps.
     */
    public static final int MS_PER_TIMESTEP = 5;

    public LogAnalyzer(String logFileName) throws Exception{
	process(logFileName);
    }

    public LogAnalyzer() {
    }

    /**
     * Highest word ID for the current trial, taken as the count of distinct attended IDs minus
     * one; it carries over between trials and is overwritten at the start of each.
     */
    int lastWordID = 0;
    /**
     * Runs trials until loadVisitedStates comes back empty, accumulating every statistic across
     * trials in the local maps below, then prints the summaries and the dump.
     */
    protected void process(String logFileName) throws Exception{
	BufferedReader inputFile = new BufferedReader(new FileReader(logFileName));

	int count = 0;
	// Maps from here down go from word length to a list of per-word values; averageForKeys later
	// turns each list into its mean.
	HashMap wordLenToInitialFixationPos = new HashMap();
	HashMap wordLenToRefixationPos = new HashMap();

	HashMap wordLenToAttIdDuration = new HashMap();
	HashMap wordLenToAttSaccreqDuration = new HashMap();
	HashMap wordLenToFixationDurations = new HashMap();
	HashMap wordLenToGazeDurations = new HashMap();
	HashMap wordLenToRefixations = new HashMap();
	HashMap wordLenToSkips = new HashMap();

	// Durations in milliseconds for every fixation run, across all words.
	ArrayList fixationDurations = new ArrayList();
	double numFixated = 0;
	double numAttended = 0;
	double numSkipped = 0;

	ArrayList refixations = new ArrayList();
	// Time steps from a landing to the off-word saccade request, split by whether the word had
	// already been landed on twice.
	HashMap preSacOFFReqFixTimeFromFirstFixation = new HashMap();
	HashMap preSacOFFReqFixTimeFromRefixation = new HashMap();

	// Rows of the final dump, with one header line per trial.
	ArrayList statesDump = new ArrayList();

	while(inputFile.ready()){
	    count++;

	    List<String> visitedStates = loadVisitedStates(inputFile);
	    // A pass that finds no visited states (the text after the last trial) is not a trial.
	    if(visitedStates.isEmpty())
		break;

	    // Collect the attended word IDs; the last word ID follows from them
	    List<Integer> attendedWordIDs = extractValues("attWid", visitedStates);
	    HashSet<Integer> attWIDHash = new HashSet<Integer>();
	    attWIDHash.addAll(attendedWordIDs);
	    // With attended IDs {0,1,2,3} this gives 3.
	    lastWordID = attWIDHash.size()-1;

	    List<Integer> eyePositions  = extractValues("eyepos", visitedStates);
	    // fixWid is read only after lastWordID is set, because its space-before-word remapping
	    // compares against it.
	    List<Integer> fixatedWordIDs = extractValues("fixWid", visitedStates);

	    // Get this list of distances, backing off to the older name
	    // if needed.
	    List<Integer> intendedSaccadeDistance = null;
	    try {
		intendedSaccadeDistance= extractValues("sacDst", visitedStates);
	    } catch (Exception e) {
		intendedSaccadeDistance = extractValues("sacReqDst", visitedStates);
	    }

	    if(!SKIP_INTERNAL_ANALYSIS){
		// Distinct fixated IDs, after the space-before-word remapping.
		HashSet fixWIDHash = new HashSet();
		fixWIDHash.addAll(fixatedWordIDs);

		System.out.println("LastWordID: " + lastWordID);

		// Each append call re-extracts the columns it needs from the same rows and adds this
		// trial's values to the shared maps, so the call order does not change the stored values.
		appendWordLenToInitialFixationPos(wordLenToInitialFixationPos, visitedStates);
		appendWordLenToAllReFixationPos(wordLenToRefixationPos, visitedStates);
		appendWordLenToRefixationCount(wordLenToRefixations, visitedStates);
		appendWordLenToSkipCount(wordLenToSkips, visitedStates);
		appendLengthToGazeDurations(wordLenToGazeDurations, visitedStates);
		appendLengthToAttWidTimestepCounts(wordLenToAttIdDuration,
						   "ID'd?=false", visitedStates);
		// Older logs spell the key this way. Both calls fill the same map; the spelling a log
		// does not use adds nothing.
		appendLengthToAttWidTimestepCounts(wordLenToAttIdDuration,
						   "identified=false",
						   visitedStates);

		appendLengthToAttWidTimestepCounts(wordLenToAttSaccreqDuration,
						   "sacPrg=false", visitedStates);

		appendLengthToFixationDurations(wordLenToFixationDurations, visitedStates);
		appendFixationDurations(fixationDurations, visitedStates);
		appendRefixations(refixations, visitedStates);
		appendPresaccadeOFFRequestFixTime(preSacOFFReqFixTimeFromFirstFixation,
						  preSacOFFReqFixTimeFromRefixation,
						  visitedStates);

		// These counts include the first and last words; numSkipped is the attended words never
		// seen as fixWid, e.g. 10 attended and 7 fixated give 3.
		numFixated += fixWIDHash.size();
		numAttended += attWIDHash.size();
		numSkipped += (attWIDHash.size() - fixWIDHash.size());
	    }

	    // Dump the states for all trials in .csv format
	    // in easy-to-examine form.
	    statesDump.add("T,Eye,IntendSacc,AttWord,FixWord");
	    // Every column list has one entry per row, and fixWid values here already reflect the
	    // space-before-word remapping.
	    for(int v=0;v<visitedStates.size();v++){
		statesDump.add(v+","+eyePositions.get(v)+","+
			       intendedSaccadeDistance.get(v)+","+
			       attendedWordIDs.get(v)+","+fixatedWordIDs.get(v));
	    }
	} // end of go through all trials
	inputFile.close();

	if(!SKIP_INTERNAL_ANALYSIS) {
	    System.out.println("*** Initial Fixation Landing Sites");
	    for(Iterator i=wordLenToInitialFixationPos.keySet().iterator(); i.hasNext();){
		Object k = i.next();
		System.out.print("Initial fixation, len " + k + ": ");
		List v = (List)wordLenToInitialFixationPos.get(k);
		for(Iterator j = v.iterator();j.hasNext();){
		    System.out.print(j.next() + " ");
		} System.out.println("");
	    }

	    System.out.println("");
	    System.out.println("*** Refixation Landing Sites");
	    for(Iterator i=wordLenToRefixationPos.keySet().iterator(); i.hasNext();){
		Object k = i.next();
		System.out.print("Refixation, len " + k + ": ");
		List v = (List)wordLenToRefixationPos.get(k);
		for(Iterator j = v.iterator();j.hasNext();){
		    System.out.print(j.next() + " ");
		} System.out.println("");
	    }
	    System.out.println("");

	    // fixationDurations holds milliseconds, so an average of 250 ms prints as 50 time steps on
	    // the next line.
	    System.out.print("Average fixation duration was: "+ average(fixationDurations) + " ms");
	    System.out.println(" ("+average(fixationDurations).doubleValue()/MS_PER_TIMESTEP+" time steps)");
	    // These maps already hold time steps, averaged per word length.
	    System.out.println("Average fixation time before SacReq OFF FIXATED WORD (initial fix)= "+sortedPrint(averageForKeys(preSacOFFReqFixTimeFromFirstFixation))+"");
	    System.out.println("Average fixation time before SacReq OFF FIXATED WORD (refixation )= "+sortedPrint(averageForKeys(preSacOFFReqFixTimeFromRefixation))+"");

	    System.out.println("Num words attended = " + numAttended);
	    // Percentages are taken over distinct attended words summed across all trials.
	    System.out.println("Num words fixated  = " + numFixated + " ("+100.0*numFixated/numAttended + "%)");
	    System.out.println("Num words skipped  = " + numSkipped + " ("+100.0*numSkipped/numAttended + "%)");

	    double numRefixated = refixations.size();
	    // Refixations are the rows recorded by appendRefixations, taken relative to distinct
	    // fixated words.
	    System.out.println("Num of refixations = " + numRefixated +" ("+100.0*numRefixated/numFixated + "%)");

	    System.out.println("\n***Average Time spent Attending Words (by word length):" +
			       sortedPrint(averageForKeys(wordLenToAttIdDuration)));

	    System.out.println("***Average Time Attending Words before Saccade Programming Request (by word length):" +
			       sortedPrint(averageForKeys(wordLenToAttSaccreqDuration)));


	    System.out.println("***Average Time spent Fixating Words (by word length): "+
			       sortedPrint(averageForKeys(wordLenToFixationDurations)));

	    System.out.println("***Average total gaze durations (by word length): "+
			       sortedPrint(averageForKeys(wordLenToGazeDurations)));

	    // Skip and refixation counts print as raw lists: each skipped word adds 1.0 under its
	    // length, and each refixated word adds its number of extra landings.
	    System.out.println("***Skip counts (by word length): "+
			       sortedPrint(wordLenToSkips));

	    System.out.println("***Refixation counts (by word length): "+
			       sortedPrint(wordLenToRefixations));

	    System.out.println("\nBreak it down, yo!");
	    System.out.println("***How long was each word attended? (by word length): "+
			       sortedPrint(wordLenToAttIdDuration));

	    System.out.println("***How long was each word attended *before* a saccade request?: "+
			       sortedPrint(wordLenToAttSaccreqDuration));

	    System.out.println("***Fixation durations for each word length: "+
			       sortedPrint(wordLenToFixationDurations));


	    System.out.println("***Timesteps from Initial Fixation before Off-word Saccade Request: "+
			       sortedPrint(preSacOFFReqFixTimeFromFirstFixation));

	    System.out.println("***Timesteps from Refixation before Off-word Saccade Request: "+
			       sortedPrint(preSacOFFReqFixTimeFromRefixation));

	    System.out.println("***Total Gaze durations for each word length: "+
			       sortedPrint(wordLenToGazeDurations));

	}

	// The dump prints even when SKIP_INTERNAL_ANALYSIS is true.
	System.out.println("Dump of visited states\n");
	for(int v=0;v<statesDump.size();v++){
	    System.out.println(statesDump.get(v));
	}
    }

    /**
     * Renders one "key: value" line per entry in ascending key order. Keys must be mutually
     * comparable, which holds for the Integer word lengths used here; values print through their
     * own toString, so a list shows all its entries.
     */
    private String sortedPrint(HashMap h){
	String result = "";

	ArrayList keys = new ArrayList();
	keys.addAll(h.keySet());
	Collections.sort(keys);
	for(Iterator i = keys.iterator();i.hasNext();){
	    Object key = i.next();
	    result += "\n";
	    result += key+": ";
	    result +=  h.get(key);
	}
	return result+"\n";
    }

    /**
     * Replaces each list with its mean. Values are parsed from their text form, so lists of
     * Integer positions and lists of Double durations both work; no list is empty, because
     * mapOfListsAppend creates a list only when adding to it.
     */
    private HashMap averageForKeys(HashMap h){
	HashMap result = new HashMap();
	for(Iterator i = h.keySet().iterator();i.hasNext();){
	    Object key = i.next();
	    List values = (List)h.get(key);
	    Iterator j = values.iterator();
	    double count = 0.0;
	    double sum = 0.0;
	    while(j.hasNext()){
		count++;
		double value = Double.parseDouble(j.next()+"");
		sum += value;
	    }
	    result.put(key, new Double(sum/count));
	}
	return result;
    }

    /**
     * Records the row where sacDst drops from nonzero to zero on a word that already had such a
     * drop earlier in the trial, provided justLanded also holds there. E.g. sacDst 3, 3, 0 on word
     * 4, after an earlier drop on word 4, adds the third row.
     */
    private void appendRefixations(List refixations, List visitedStates){
	List<Integer> fixatedWordIDs = extractValues("fixWid", visitedStates);
	List<Integer> saccadeDistances = extractValues("sacDst", visitedStates);
	Integer previous = null;

	HashSet<Integer> alreadyFixatedIDs = new HashSet<Integer>();
	for(int i = 0;i<saccadeDistances.size();i++){
	    Integer current = saccadeDistances.get(i);
	    Integer fixatedWordID = fixatedWordIDs.get(i);
	    // Row 0 has no previous distance, so it never counts.
	    if((previous != null) && (previous.intValue() != 0) && (current.intValue() == 0)){
		// saccade is OFF. Are we refixating?
		if((alreadyFixatedIDs.contains(fixatedWordID)) &&
		   justLanded(visitedStates, i) &&
		   (!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (fixatedWordID.intValue() != lastWordID)) &&
		   (!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (fixatedWordID.intValue() != 0))){
		    refixations.add(visitedStates.get(i));
		}

		// And, add the currently-fixated word ID to the list of
		// those already fixated.
		if((!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (fixatedWordID.intValue() != lastWordID)) &&
		   (!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (fixatedWordID.intValue() != 0))){
		    // Excluded words never enter the set, so they can never count as refixated.
		    alreadyFixatedIDs.add(fixatedWordID);
		}
	    }
	    previous = current;
	}
    }

    /**
     * Times each fixation until a saccade request that leaves the fixated word. The counter gains
     * MS_PER_TIMESTEP per row and resets on every landing. When sacDst rises from zero and
     * ifOffWordSaccadeRequest agrees, one more step is added, and the total in steps is stored
     * under the word's length. E.g. a landing on row 10, rows 11 to 14, then a request on row 15
     * gives 25 ms, stored as 5.
     */
    private void appendPresaccadeOFFRequestFixTime(HashMap resultFromFirstFixation,
						   HashMap resultFromRefixation,
						   List visitedStates){
	HashMap wordIDToWordLength = getWordIDToWordLength();

	List<Integer> fixatedWordIDs = extractValues("fixWid", visitedStates);
	List<Integer> saccadeDistances = extractValues("sacDst", visitedStates);

	Integer previousDist = null;
	Integer previousWID = null;
	Integer currentWID = null;
	HashSet hasBeenRefixated = new HashSet();
	HashSet hasBeenFixated = new HashSet();

	int fixationTimeBeforeSacReq = 0;

	for(int i = 0;i<saccadeDistances.size();i++){
	    Integer currentDist = saccadeDistances.get(i);
	    currentWID = fixatedWordIDs.get(i);
	    if(previousDist != null){
		// ifOffWordSaccadeRequest is last in the condition, so it runs only on rows where the
		// distance actually rises from zero.
		if((previousDist.intValue() == 0) && (currentDist.intValue() != 0) &&
		   ifOffWordSaccadeRequest(i, visitedStates)){
		    fixationTimeBeforeSacReq += MS_PER_TIMESTEP;
		    System.out.println("\nSACREQOFF: "+visitedStates.get(i));

		    // A word counts as refixated once it has two landings, so only requests after its
		    // second landing go to the refixation map.
		    if(hasBeenRefixated.contains(currentWID)){
			// record refixation
			if((!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (currentWID.intValue() != lastWordID)) &&
			   (!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (currentWID.intValue() != 0))){
			    mapOfListsAppend(resultFromRefixation,
					     wordIDToWordLength.get(currentWID),
					     new Double(fixationTimeBeforeSacReq/MS_PER_TIMESTEP));
			}
		    }
		    else {
			// this is the 1st fixation!
			if((!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (currentWID.intValue() != lastWordID)) &&
			   (!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (currentWID.intValue() != 0))){
			    mapOfListsAppend(resultFromFirstFixation,
					     wordIDToWordLength.get(currentWID),
					     new Double(fixationTimeBeforeSacReq/MS_PER_TIMESTEP));
			}
		    }
		    System.out.println("So fix time for len "+wordIDToWordLength.get(currentWID)  +" is  " + (fixationTimeBeforeSacReq/MS_PER_TIMESTEP));
		    fixationTimeBeforeSacReq = 0;
		} else {
		    // Every other row adds one step, including a landing row before the reset below.
		    fixationTimeBeforeSacReq += MS_PER_TIMESTEP;
		}

		// The landing check follows the request check for the same row, so any request on that row
		// is recorded before the counter resets.
		if(justLanded(visitedStates, i)){
		    fixationTimeBeforeSacReq = 0;
		    if((!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (currentWID.intValue() != lastWordID))  &&
		       (!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (currentWID.intValue() != 0) )) {
			if(hasBeenFixated.contains(currentWID)){
			    // A second landing on an already fixated word marks it as refixated; excluded
			    // words never enter either set.
			    hasBeenRefixated.add(currentWID);
			}
			hasBeenFixated.add(currentWID);
		    }
		}
	    }

	    previousDist = currentDist;
	    previousWID = currentWID;
	}
    }


    /**
     * For each word in sentence.txt, counts rows from row 1 on where fixWid is that word and
     * sacDst drops from nonzero to zero. When there are at least two such drops, it stores the
     * count minus one under the word's length, e.g. 3 drops give 2.0.
     */
    private void appendWordLenToRefixationCount(HashMap result, List visitedStates){
	HashMap<Integer,Integer> wordIDToWordLength = getWordIDToWordLength();

	List<Integer> fixatedWordIDs = extractValues("fixWid", visitedStates);
	List sacDst = extractValues("sacDst", visitedStates);

	Iterator<Integer> w = wordIDToWordLength.keySet().iterator();
	// This start value applies only to the first word the iterator returns; the reset at the
	// loop's end makes every later word start at 0.
	int fixationCount = ((EXCLUDE_FIRST_WORD_FROM_ANALYSIS)? 0 : 1);
	while(w.hasNext()){
	    Integer wid = w.next();
	    if((!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (wid.intValue() != lastWordID)) &&
	       (!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (wid.intValue() != 0) )) {
		for(int i = 1; i < visitedStates.size(); i++){
		    if(wid.equals(fixatedWordIDs.get(i)) &&
		       sacDst.get(i).equals(Integer.valueOf(0)) &&
		       !sacDst.get(i-1).equals(Integer.valueOf(0))){
			System.out.println("Word ID "+wid+" was fixated:\n"+visitedStates.get(i-1)+"\n"+visitedStates.get(i));
			fixationCount++;
		    }
		}
		if(fixationCount > 1){
		    mapOfListsAppend(result, wordIDToWordLength.get(wid), new Double(fixationCount-1));
		}
	    }
	    fixationCount = 0;
	}
    }

    /**
     * Adds 1.0 under a word's length for each non-excluded word that never appears as fixWid in
     * the trial, so each list's size is the skip count for that length.
     */
    private void appendWordLenToSkipCount(HashMap result, List visitedStates){
	HashMap<Integer,Integer> wordIDToWordLength = getWordIDToWordLength();

	List<Integer> fixatedWordIDs = extractValues("fixWid", visitedStates);

	Iterator<Integer> w = wordIDToWordLength.keySet().iterator();
	while(w.hasNext()){
	    Integer wid = w.next();
	    boolean found = false;
	    for(int i = 0; i < visitedStates.size(); i++){
		if(wid.equals(fixatedWordIDs.get(i))){
		    found = true;
		}
	    }
	    if (!found && (!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (wid.intValue() != lastWordID))  &&
		(!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (wid.intValue() != 0) ))  {
		mapOfListsAppend(result, wordIDToWordLength.get(wid),
				 new Double(1));
	    }
	}
    }

    /**
     * Counts every row whose fixWid is the word, across all its fixations, not only the first.
     */
    private void appendLengthToGazeDurations(HashMap result, List visitedStates){
	HashMap<Integer,Integer> wordIDToWordLength = getWordIDToWordLength();

	List<Integer> fixatedWordIDs = extractValues("fixWid", visitedStates);

	Iterator<Integer> w = wordIDToWordLength.keySet().iterator();
	while(w.hasNext()){
	    Integer wid = w.next();
	    // Starting at -1 makes the stored value the word's row count minus one, so 6 rows store
	    // 5.0 and a single row stores nothing.
	    int gaze = -1;
	    for(int i = 0; i < visitedStates.size(); i++){
		if(wid.equals(fixatedWordIDs.get(i))){
		    gaze++;
		}
	    }
	    if (gaze > 0 && (!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (wid.intValue() != lastWordID))  &&
		(!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (wid.intValue() != 0) ))  {
		mapOfListsAppend(result, wordIDToWordLength.get(wid),
				 new Double(gaze));
	    }
	}
    }

    /**
     * Splits the fixWid column into runs and stores each run's length in time steps under the
     * fixated word's length. A run ends when the word changes or when justLanded marks a new
     * landing on the same word. A run's first row adds nothing, so fixWid 2, 2, 2, 3 gives 10 ms
     * for word 2, stored as 2.0.
     */
    private void appendLengthToFixationDurations(HashMap result, List visitedStates){
	HashMap wordIDToWordLength = getWordIDToWordLength();
	List<Integer> fixatedWordIDs = extractValues("fixWid", visitedStates);
	int fixationDuration = 0;
	Integer previous = null;

	for(int i = 0;i<fixatedWordIDs.size();i++){
	    Integer fixatedWordID = fixatedWordIDs.get(i);
	    if(previous != null){
		if(fixatedWordID.equals(previous) && !justLanded(visitedStates, i)){
		    fixationDuration += MS_PER_TIMESTEP;
		    System.out.println(i+" fix");
		}

		if(fixatedWordID.equals(previous) && justLanded(visitedStates,i)){
		    // refixation on the same word
		    System.out.println(i+" REfix wid="+fixatedWordID);
		    if((!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (previous.intValue() != lastWordID)) &&
		       (!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (previous.intValue() != 0) ))  {
			mapOfListsAppend(result, wordIDToWordLength.get(previous),
					 new Double(fixationDuration/MS_PER_TIMESTEP));
		    }
		    fixationDuration = 0;
		}

		if(!fixatedWordID.equals(previous)){
		    if(justLanded(visitedStates, i)){
			System.out.println(i+" land wid="+fixatedWordID);
		    }
		    if((!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (previous.intValue() != lastWordID)) &&
		       (!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (previous.intValue() != 0) ))  {

			mapOfListsAppend(result, wordIDToWordLength.get(previous),
					 new Double(fixationDuration/MS_PER_TIMESTEP));
		    }
		    fixationDuration = 0;
		}
	    }

	    previous = fixatedWordID;
	}

	// The last run has no following row to end it, so it is flushed here; an unknown word ID, or a
	// null previous from an empty column, yields a null length and is skipped.
	if(result != null){
	    if(wordIDToWordLength.get(previous) != null){
		if((!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (previous.intValue() != lastWordID)) &&
		   (!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (previous.intValue() != 0) ))  {
		    mapOfListsAppend(result, wordIDToWordLength.get(previous),
				     new Double(fixationDuration/MS_PER_TIMESTEP));
		}
	    }
	}
    }

    /**
     * Uses the same run splitting as appendLengthToFixationDurations, but across all words and in
     * milliseconds. A run of n rows stores (n-1) times 5, and the run still open at the trial's
     * end is not stored.
     */
    private void appendFixationDurations(List result, List visitedStates){
	List<Integer> fixatedWordIDs = extractValues("fixWid", visitedStates);
	int fixationDuration = 0;
	Integer previous = null;

	for(int i = 0;i<fixatedWordIDs.size();i++){
	    Integer fixatedWordID = fixatedWordIDs.get(i);
	    if(previous != null){
		if(fixatedWordID.equals(previous) && !justLanded(visitedStates, i)){
		    fixationDuration += MS_PER_TIMESTEP;
		}
		else {
		    // Count this as an entire fixation unless the word it was on is excluded
		    if((!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (previous.intValue() != lastWordID)) &&
		       (!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (previous.intValue() != 0) ))  {
			result.add(new Double(fixationDuration));
		    }
		    fixationDuration = 0;
		}
	    }

	    previous = fixatedWordID;
	}
    }

    /**
     * True when sacPrg goes from true on the previous row to false on this one; row 0 is never a
     * landing.
     */
    private boolean justLanded(List visitedStates, int current) {
	if(current > 0){
	    String past = (String)visitedStates.get(current-1);
	    String present = (String)visitedStates.get(current);
	    if((present.indexOf("sacPrg=false") > -1) &&
	       (past.indexOf("sacPrg=true") > -1)){
		return true;
	    }
	}
	return false;
    }


    private List removeIDTrue(List x) {
	ArrayList result = new ArrayList();
	for(int i=0;i<x.size();i++){
	    if(((String)x.get(i)).indexOf("ID'd?=true") == -1) {
		result.add(x.get(i));
	    }
	    if(((String)x.get(i)).indexOf("identified=true") == -1) {
		result.add(x.get(i));
	    }
	}
	return result;
    }

    /**
     * For each run of consecutive rows with the same attWid, counts the rows containing key and
     * stores that count under the run's word length. Scanning starts at row 1, so row 0 is never
     * counted. E.g. attWid 0, 0, 1, 1, 1, 2 with the key on rows 2 and 3 stores 2.0 for word 1;
     * the runs for words 0 and 2 are stored too unless excluded.
     */
    private void appendLengthToAttWidTimestepCounts(HashMap result,
						    String key,
						    List visitedStates){
	List<Integer> attWID = extractValues("attWid", visitedStates);
	// A log that never names the key's field has nothing to count for it.
	if(attWID.size() == 0 || visitedStates.toString().indexOf(key.substring(0, key.indexOf('=')+1)) == -1){
	    return;
	}
	HashMap<Integer,Integer> wordIDToWordLength = getWordIDToWordLength();
	System.out.println("Searching for key "+key);
	// for each run of the same attended word ID, count the
	// timesteps whose state contains the key
	int i=1;
	// On leaving the inner loop, i already points at the first row of the next run, so the next
	// pass starts there.
	while(i<attWID.size()){
	  int wid = attWID.get(i);
	  int previousWid = wid;
	  int timesteps = 0;
	  // previousWid lags wid by one row, so it still holds the run's ID when the run ends.
	  while(wid == previousWid){
	    System.out.print(".");
	    if(((String)visitedStates.get(i)).indexOf(key)>-1){
		timesteps++;
	    }
	    i++;
	    if(i >= attWID.size()){
		break;
	    }
	    previousWid = wid;
	    wid = attWID.get(i);
	  }
	  // append what the PREVIOUS word was, since it STAYED the same
	  // during the run.
	  if((!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (previousWid != lastWordID)) &&
	     (!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (previousWid != 0) )) {
	      mapOfListsAppend(result, wordIDToWordLength.get(previousWid),
			       new Double(timesteps));
	  }
	}
    }

    /**
     * For each word, records under its length the eye position relative to startOfWord at every
     * landing after the first one on that word. E.g. with ENABLE_FIXATION_SPACE_BEFORE_WORD on,
     * lengths 3, 4, 5 start word 2 at 8, so a landing at eyepos 10 stores 2.
     */
    private void appendWordLenToAllReFixationPos(HashMap result,
						 List visitedStates){
	List<Integer> eyePositions = extractValues("eyepos", visitedStates);
	List<Integer> fixatedWordID = extractValues("fixWid", visitedStates);
	HashSet<Integer> alreadyFixated = new HashSet<Integer>();

	HashMap<Integer,Integer> wordIDToWordLength = getWordIDToWordLength();

	Iterator<Integer> w = wordIDToWordLength.keySet().iterator();
	while(w.hasNext()){
	    Integer wordID = w.next();
	    Integer refixationPos = null;
	    for(int i=0; i < fixatedWordID.size();i++){
		if(fixatedWordID.get(i).equals(wordID) && justLanded(visitedStates, i) &&
		   alreadyFixated.contains(wordID)){
		    System.out.print("Refixation: "+visitedStates.get(i)+" pos=");
		    refixationPos = eyePositions.get(i);

		    // Compute relative fixation position
		    Object lengthOfThisWord = wordIDToWordLength.get(wordID);
		    int relativeRefixationPos = refixationPos.intValue()-startOfWord(wordID, wordIDToWordLength);

		    if((!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (wordID.intValue() != lastWordID)) &&
		       (!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (wordID.intValue() != 0) )) {
			mapOfListsAppend(result, lengthOfThisWord,
					 relativeRefixationPos);
		    }
		    System.out.println(relativeRefixationPos);
		}
		// The word is added after the check above, so its first landing is never recorded;
		// excluded words are never added and so never record.
		if(fixatedWordID.get(i).equals(wordID) && justLanded(visitedStates, i) &&
		   (!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (wordID.intValue() != lastWordID)) &&
		   (!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (wordID.intValue() != 0) )) {
		    alreadyFixated.add(wordID);
		}
	    }
	}
    }

    /**
     * Stores, under each word's length, the eye position on the first row where fixWid is that
     * word, relative to startOfWord. That row need not be a landing, and words never fixated add
     * nothing.
     */
    private void appendWordLenToInitialFixationPos(HashMap result,
						   List visitedStates){
	List<Integer> eyePositions = extractValues("eyepos", visitedStates);
	List<Integer> fixatedWordID = extractValues("fixWid", visitedStates);

	HashMap<Integer,Integer> wordIDToWordLength = getWordIDToWordLength();

	Iterator<Integer> w = wordIDToWordLength.keySet().iterator();
	while(w.hasNext()){
	    Integer wordID = w.next();
	    Integer firstFixationPos = null;
	    for(int i=0; i < fixatedWordID.size();i++){
		if(fixatedWordID.get(i).equals(wordID)){
		    firstFixationPos = eyePositions.get(i);
		    break;
		}
	    }
	    Object lengthOfThisWord = wordIDToWordLength.get(wordID);

	    if(firstFixationPos != null){
		Integer firstRelativeFixationPos = firstFixationPos.intValue()-startOfWord(wordID, wordIDToWordLength);

		// Do not count first fixation of the first
		// word OR the last one.
		if((!EXCLUDE_LAST_WORD_FROM_ANALYSIS || (wordID.intValue() != lastWordID)) &&
		   (!EXCLUDE_FIRST_WORD_FROM_ANALYSIS || (wordID.intValue() != 0) ))  {
		    mapOfListsAppend(result, lengthOfThisWord,
				     firstRelativeFixationPos);
		}
	    }
	}
    }

    // Is the current saccade request OFF OF the currently-fixated
    // word?
    private boolean ifOffWordSaccadeRequest(int currentState,
					List visitedStates){
	// Each call re-extracts three columns and rebuilds the position table from sentence.txt, which
	// is why callers reach it only on rows where a request starts.
	List<Integer> eyePosList = extractValues("eyepos", visitedStates);
	List<Integer> sacDstList = extractValues("sacDst", visitedStates);
	List<Integer> fixWIDList = extractValues("fixWid", visitedStates);

	int eyePos = eyePosList.get(currentState).intValue();
	int sacDst = sacDstList.get(currentState).intValue();
	int fixWID = fixWIDList.get(currentState).intValue();

	// from eye pos & sacDst, land position
	List<Integer> eyePosToWID = getWordIDForAllEyePositions(visitedStates);
	// eyePos+sacDst is the landing position, kept within the sentence as the world's saccade
	// execution keeps it.
	int resultFixWID = eyePosToWID.get(Math.max(0, Math.min(eyePosToWID.size()-1, eyePos+sacDst))).intValue();
	if(resultFixWID != fixWID){
	    return true;
	} else {
	    System.out.println("NOT OFFWORD: "+visitedStates.get(currentState));
	    return false;
	}
    }

    // Depends on the format of sentence.txt.
    private List getWordIDForAllEyePositions(List visitedStates){
	// Builds a table from eye position to word ID in which word j takes its length plus one
	// entries, so lengths 3, 2 give 0, 0, 0, 0, 1, 1, 1. Word IDs serve as array indexes, which
	// holds because getWordIDToWordLength numbers them from 0 without gaps.
	HashMap<Integer,Integer> m = getWordIDToWordLength();
	System.out.println("wordIDToWordLength = "+m);
	int[] wordLengths = new int[m.keySet().size()];
	Iterator<Integer> i = m.keySet().iterator();
	while(i.hasNext()){
	    Integer key = i.next();
	    int wordID = key.intValue();
	    int length = m.get(key).intValue();
	    wordLengths[wordID] = length;
	}

	ArrayList<Integer> result = new ArrayList<Integer>();
	for(int j=0;j<wordLengths.length;j++){
	    // one extra computed for each word so it can go
	    // right up until the start of the next word.
	    for(int k=0;k<wordLengths[j];k++){
		result.add(Integer.valueOf(j));
	    }
	    result.add(Integer.valueOf(j));
	}

	return result;
    }

    /**
     * Position of a word's first character when words are separated by single spaces starting at
     * position 0. It sums length plus one over all lower IDs, so lengths 3, 4 put word 2 at 9.
     */
    private int startOfWordTEXT(Integer targetWordID, HashMap<Integer,Integer> wordIDToWordLength) {
	int result = 0;
	Iterator<Integer> i = wordIDToWordLength.keySet().iterator();
	while(i.hasNext()){
	    int wordID = i.next().intValue();
	    int wordLen = wordIDToWordLength.get(wordID).intValue();
	    if(wordID < targetWordID.intValue()){
		result += wordLen + 1;
	    }
	}
	return result;
    }

    /**
     * Same sum as startOfWordTEXT, but one less when ENABLE_FIXATION_SPACE_BEFORE_WORD is on, so
     * the space before the word is relative position 0 and word 0 starts at -1.
     */
    private int startOfWord(Integer targetWordID, HashMap<Integer,Integer> wordIDToWordLength) {
	int result = 0;
	Iterator<Integer> i = wordIDToWordLength.keySet().iterator();
	while(i.hasNext()){
	    int wordID = i.next().intValue();
	    int wordLen = wordIDToWordLength.get(wordID).intValue();
	    if(wordID < targetWordID.intValue()){
		result += wordLen + 1;
	    }
	}
	if(ENABLE_FIXATION_SPACE_BEFORE_WORD){
	    return result - 1;
	} else {
	    return result;
	}
    }

    /**
     * Creates the key's list on first use, so every list in these maps holds at least one value.
     */
    private void mapOfListsAppend(HashMap h, Object key, Object newValue) {
	List list = (List)h.get(key);
	if(list == null){
	    list = new ArrayList();
	    h.put(key, list);
	}
	list.add(newValue);
    }

    /**
     * Reads sentence.txt from the working directory on every call. Each line starting with
     * "sentence" has that text, '=' and quote characters removed and is split on spaces, with IDs
     * counting on across such lines. E.g. sentence = 'the cat sat' gives {0=3, 1=3, 2=3}. Any
     * failure, such as a missing file, becomes a RuntimeException.
     */
    private HashMap<Integer,Integer> getWordIDToWordLength(){
	HashMap<Integer,Integer> result = new HashMap<Integer,Integer>();
	try {
	    int wordID = 0;
	    Scanner s = new Scanner(new File("sentence.txt"));
	    while(s.hasNextLine()){
		String line = s.nextLine().trim();
		if(line.startsWith("sentence")){
		    String sentence = line.replaceAll("sentence","").trim();
		    sentence = sentence.replaceAll("=","").trim();
		    sentence = sentence.replaceAll("'","").trim();
		    StringTokenizer token = new StringTokenizer(sentence, " ", false);
		    while(token.hasMoreTokens()){
			result.put(wordID, token.nextToken().length());
			wordID++;
		    }
		    System.out.println("word lengths = "+result);
		}
	    }
	    s.close();
	    return result;
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new RuntimeException("Could not read lengths from sentence.txt");
	}
    }

    /**
     * Each entry is cast to Double, so the list must hold only Doubles; an empty list gives 0.0/0,
     * which is NaN.
     */
    private Double average(List x){
	double sum = 0.0;
	for(int i=0;i<x.size();i++){
	    double value = ((Double)x.get(i)).doubleValue();
	    sum += value;
	}
	return new Double(sum/x.size());
    }

    /**
     * Skips to the next line starting with "POLICY EXTRACTOR ENDED", then to "Visited States:",
     * and returns the lines up to the next blank line or the end of input. If the input runs out
     * before any rows, the list is empty, and process takes that as the end of the log.
     */
    protected List<String> loadVisitedStates(BufferedReader inputFile) throws Exception {
	ArrayList<String> result = new ArrayList<String>();
	while(inputFile.ready() && !inputFile.readLine().startsWith("POLICY EXTRACTOR ENDED")){
	}
	while(inputFile.ready() && !inputFile.readLine().startsWith("Visited States:")){
	}
	while(inputFile.ready()){
	    String s = inputFile.readLine();
	    if(s.equals("")){
		break;
	    }
	    result.add(s);
	}
	return result;
    }

    /**
     * A RuntimeException from the strict parse, such as a missing value, is retried once under the
     * other saccade-distance label, and a second failure propagates. Any other label rethrows at
     * once.
     */
    public List<Integer> extractValues(String label, List rows) {
	try {
	return extractValuesActual(label, rows);
	} catch (RuntimeException e) {
	    // if it starts with sacReqDst or sacDst, let's 
	    // try them switched just in case it's an old
	    // log file
	    if(label.equals("sacDst")){
		System.out.println("sacDst failed; Trying sacReqDst");
		return extractValuesActual("sacReqDst", rows);
	    }
	    if(label.equals("sacReqDst")){
		System.out.println("sacReqDst failed; Trying sacDst");
		return extractValuesActual("sacDst", rows);
	    }
	    // otherwise...just rethrow the exception.
	    System.out.println("Could not be resolved");
	    throw e;
	}
    }

    /**
     * For each row, reads the run of '-' and digit characters right after "label=" and parses it,
     * so eyepos=-3 followed by a non-digit gives -3. It returns one value per row in row order, or
     * throws a RuntimeException when no such character follows.
     */
    public List<Integer> extractValuesActual(String label, List rows) {
	ArrayList<Integer> result = new ArrayList<Integer>();
	for(Iterator rowIterator =  rows.iterator(); rowIterator.hasNext();) {
	    String row = (String)rowIterator.next();
	    String target = label+"=";
	    int targetStart = row.indexOf(target);
	    int resultStart = targetStart+target.length();
	    int resultCease = resultStart;
	    while(row.charAt(resultCease) == '-' ||
		  Character.isDigit(row.charAt(resultCease))){
		resultCease++;
	    }
	    if(resultCease > resultStart){
		result.add(new Integer(row.substring(resultStart, resultCease)));
	    } else {
		throw new RuntimeException("No value present for key "+target+"\n in row " + row);
	    }
	}
	// With the flag on, a fixWid whose eye position is the space right after its word is moved to
	// the next word. With lengths 3, 4, word 0 spans positions 0 to 2, so eyepos 3 with fixWid 0
	// becomes 1. IDs at or above lastWordID have no next word and stay as they are.
	if(ENABLE_FIXATION_SPACE_BEFORE_WORD && label.equalsIgnoreCase("fixWid")) {
	    // This nested call uses the eyepos label, so it does not enter this remapping again.
	    List<Integer> eyePositions = extractValues("eyepos", rows);
	    HashMap<Integer,Integer> wordIDToWordLength = getWordIDToWordLength();
	    for(int i=0;i<result.size();i++){
		int fixWid = result.get(i).intValue();
		int eyePos = eyePositions.get(i).intValue();

		if(fixWid < lastWordID) {
		    System.out.println("Fixated word id = " + fixWid);
		    int lengthOfWord = wordIDToWordLength.get(fixWid).intValue();
		    if(eyePos == (startOfWordTEXT(fixWid, wordIDToWordLength) + lengthOfWord)){
			// eye position is ON the space before the word.
			// account for it by adding 1 to the current word ID.
			int actualFixWID = fixWid+1;

			// now replace this with the proper fixation ID,
			// so we can analyze it as if the above were true.
			result.set(i, actualFixWID);
		    }
		}
	    }
	}
	return result;
    }

    /**
     * Takes the log path as the only argument; sentence.txt must be in the working directory.
     */
    public static void main(String[] args) throws Exception {
	new LogAnalyzer(args[0]);
    }
}

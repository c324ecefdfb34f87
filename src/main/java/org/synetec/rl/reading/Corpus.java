package org.synetec.rl.reading;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sentences with their word lengths, identification times and predictabilities, as given.
 */
public class Corpus implements Serializable {

	static final long serialVersionUID = 1L;

	List<String[]> sentences = new ArrayList<String[]>();

	public void addSentence(String sentence, String lengths, String times, String predictabilities) {
		sentences.add(new String[] {sentence, lengths, times, predictabilities});
	}
}

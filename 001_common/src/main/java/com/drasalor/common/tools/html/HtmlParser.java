/*
 * Parses a small subset of HTML, nested <name>...</name> pairs without self-closing tags, and
 * records for each character position whether it belongs to a tag and which elements enclose it.
 * parse resets the state and runs the parse0 state machine. It pushes open tags on a stack and, on
 * each matching close, calls add to mark the element's span. The query methods read that
 * per-position map and need parse to have run first.
 */
package com.drasalor.common.tools.html;

import com.drasalor.common.tools.misc.StringPool;
import com.drasalor.common.tools.types.Pair;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class HtmlParser {

	/**
	 * markup flags tag characters, and names holds every element whose span contains the position.
	 */
	private static class Glyph {
		boolean markup;
		Set<String> names = new HashSet<String>();
	}
	
	/**
	 * Shared result for positions outside every element; getTagNames wraps it as unmodifiable so
	 * its empty set cannot be filled.
	 */
	private static Glyph NONE = new Glyph();
	
	private final StringPool names = new StringPool();
	private Map<Integer, Glyph> glyphs;
	private String html;
		
	// ==========================================================================
	
	public void parse(String html) throws ParseException {
		this.html = html;
		this.glyphs = new HashMap<Integer, Glyph>();
		// Null or empty input leaves an empty map, so every position reads as plain text.
		if(html == null || html.length() <= 0)
			return;
		parse0();
	}
	
	// ==========================================================================

	private Glyph glyphAt(int htmlIndex) {
		final Glyph g = glyphs.get(htmlIndex);
		return g != null ? g : NONE;
	}
	
	/**
	 * Returns the names of all tags enclosing the text at htmlIndex
	 * @param htmlIndex
	 * @return
	 */
	public Set<String> getTagNames(int htmlIndex) {
		final Glyph g = glyphAt(htmlIndex);
		return Collections.unmodifiableSet(g.names);
	}
	
	/**
	 * @param htmlIndex
	 * @return true when the character at htmlIndex is part of a tag in the html or false when it's normal text
	 */
	public boolean isMarkup(int htmlIndex) {
		final Glyph g = glyphAt(htmlIndex);
		return g.markup;
	}
	
	/**
	 * @return the html text without any markup
	 */
	public String getText() {
		StringBuilder buf = new StringBuilder();
		for(int i = 0; i < html.length(); i++)
			if(!isMarkup(i))
				buf.append(html.charAt(i));
		return buf.toString();
	}
	
	/**
	 * Converts a textIndex to a htmlIndex.
	 * @param textIndex
	 * @return htmlIndex
	 */
	public int asHtmlIndex(int textIndex) {
		/* skip all markup up to the text position */
		for (int i = 0; textIndex >= i; i++) {
			// The bound grows with textIndex, so each markup character pushes the target one place
			// further. For "<b>hi</b>" and textIndex 0, positions 0 to 2 are markup, so textIndex
			// becomes 3 and points at 'h'.
			if (isMarkup(i)) {
				textIndex++;
			}
		}
		return textIndex;
	}
	
	// ===========================================================================
	
	private void add(int fromIndex, int toIndex, String name) {
		name = names.checkOut(name);
		// Every position of the element, its tags included, gets the name, so nested positions
		// collect all enclosing names.
		for(int i = fromIndex; i < toIndex; i++) {
			Glyph g = glyphs.get(i);
			if(g == null) {
				g = new Glyph();
				glyphs.put(i, g);
			}
			if(name != null)
				g.names.add(name);
		}
		if(name != null) {
			// An open tag "<name>" is the name length plus 2 and a close tag "</name>" the name
			// length plus 3; for "<b>hi</b>" this marks positions 0 to 2 and 5 to 8.
			int n = fromIndex + name.length() + 2;
			for(int i = fromIndex; i < n; i++)
				glyphs.get(i).markup = true;
			for(int i = toIndex - name.length() - 3; i < toIndex; i++)
				glyphs.get(i).markup = true;
		}
	}
	
	// ===========================================================================
	
	@SuppressWarnings({"fallthrough","null"})
	private void parse0() throws ParseException {
		// TEXT is outside tags, BEGIN_TAG just after '<', IN_OPEN_TAG inside an open tag's name,
		// and IN_CLOSE_TAG after "</".
		final int TEXT = 0, BEGIN_TAG = 1, IN_CLOSE_TAG = 2, IN_OPEN_TAG = 3;
		int state = 0, startIndex = 0;
		StringBuilder buf = new StringBuilder();
		Stack<Pair<String,Integer>> stack = new Stack<Pair<String,Integer>>();
		int length = html.length();
		for(int i = 0; i < length; i++) {
			char c = html.charAt(i);
			switch (c) {
			case '/':
				switch (state) {
				// A slash in text is plain text, but inside a tag name it is rejected, so "<br/>"
				// throws.
				case TEXT:
					break;
				case BEGIN_TAG:
					state = IN_CLOSE_TAG;
					break;
				default:
					throw newParseException(i);
				}
				break;
			case '>':
				switch (state) {
				case IN_CLOSE_TAG:
					Pair<String,Integer> tag = stack.isEmpty() ? null : stack.pop();
					// A close tag must match the innermost open tag, ignoring case; a stray close,
					// or crossed tags like "<a><b></a>", throws.
					if(tag != null && tag.getFirst().equalsIgnoreCase(buf.toString())) {				
						startIndex = i + 1;
						add(tag.getSecond(), startIndex, buf.toString());
						buf.setLength(0);
						state = TEXT;
					} else {
						throw newParseException(i);
					}
					break;
				case IN_OPEN_TAG:
					// Everything between '<' and '>' counts as the name, so "<b class=x>" is
					// stored as "b class=x" and needs the same text in its close tag.
					stack.push(Pair.createPair(buf.toString(), startIndex));
					buf.setLength(0);
					startIndex = i + 1;
					state = TEXT;
					break;
				default:
					throw newParseException(i);
				}
				break;
			case '<':				
				switch (state) {
				case TEXT:
					startIndex = i;
					state = BEGIN_TAG;
					break;
				default:
					throw newParseException(i);
				}
				break;
			default:
				if(state == BEGIN_TAG)
					state = IN_OPEN_TAG;
				switch (state) {
				case IN_CLOSE_TAG:
				case IN_OPEN_TAG:
					// Falls through to break, and text characters are never buffered.
					buf.append(c);
				case TEXT:
					break;
				default:
					break;
				}
			}
		}
		// An unfinished tag or an unclosed element at the end is reported at the last character.
		if(state != TEXT || !stack.isEmpty())
			throw newParseException(length - 1);
	}
	
	private ParseException newParseException(int i) {
		// The message repeats the whole input, then the offending character and its index.
		return new ParseException(String.format("%s, unexpected symbol '%s' at column %d.", html, html.charAt(i), i), i);
	}
	
}

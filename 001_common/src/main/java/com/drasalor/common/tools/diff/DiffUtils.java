/*
 * Computes a diff of two strings with diff-match-patch, then merges small edits through efficiency
 * cleanup at edit cost 4.
 */
package com.drasalor.common.tools.diff;

import com.sksamuel.diffpatch.DiffMatchPatch;

import java.util.LinkedList;
import java.util.List;

public final class DiffUtils
{
	private static final short DIFF_EDIT_COST= 4;

	private DiffUtils()
	{
	}

	public static List<DiffMatchPatch.Diff> getDiffs(String text1, String text2)
	{
		DiffMatchPatch differ= new DiffMatchPatch();
		LinkedList<DiffMatchPatch.Diff> diffs= differ.diff_main(text1, text2);
		// The edit cost is read only by the efficiency cleanup, so setting it after diff_main
		// still takes effect.
		differ.Diff_EditCost= DIFF_EDIT_COST;
		differ.diff_cleanupEfficiency(diffs);
		return diffs;
	}
}

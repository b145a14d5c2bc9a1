/*
 * Checks that FormulaExtractorVisitor.extractFormulas gathers the non-literal sides of the
 * comparisons in an MDX expression into a set, and that input which does not parse raises a
 * QuartetRuntimeException.
 */
package com.selsaren.snl.agent.mdx.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.quartetfs.fwk.QuartetRuntimeException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class FormulaExtractorVisitorTest {

	@Test
	public void extractsTheOperandsOfAComparison() {
		// Only the measure side comes back for either operator; the constant 5 adds no entry.
		assertEquals(Collections.singleton("[Measures].[pnl]"), FormulaExtractorVisitor.extractFormulas("[Measures].[pnl] > 5"));
		assertEquals(Collections.singleton("[Measures].[pnl]"), FormulaExtractorVisitor.extractFormulas("[Measures].[pnl] = 5"));
	}

	@Test
	public void extractsTheComparisonsOfCaseClauses() {
		// Comparisons inside CASE conditions and IIf tests are all collected; an arithmetic
		// operand comes back parenthesised, and a literal on the left, as in 3 <=, is skipped like
		// one on the right.
		assertEquals(new HashSet<>(Arrays.asList("[Measures].[pnl]", "[Measures].[risk]", "([Measures].[limit] * 2)", "[Measures].[volume]")),
				FormulaExtractorVisitor.extractFormulas("CASE WHEN [Measures].[pnl] >= 10 THEN IIf([Measures].[risk] <> [Measures].[limit] * 2, 1, 2)"
						+ " ELSE IIf(3 <= [Measures].[volume], 3, 4) END"));
	}

	@Test
	public void refusesMdxThatDoesNotParse() {
		// The comparison has no right operand.
		assertThrows(QuartetRuntimeException.class, () -> FormulaExtractorVisitor.extractFormulas("[Measures].[pnl] >"));
	}
}

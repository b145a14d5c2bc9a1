/*
 * Walks an unresolved MDX select and collects the KPI names passed to KPIStatus and the measure
 * names, upper-cased. It then matches them against KPI descriptions to decide which status
 * measures must be computed. Only the axes and slicer of the top select are visited; sub-selects
 * are skipped, and resolved expression nodes throw UnsupportedOperationException. Calls to
 * KPIValue, KPIGoal, KPITrend, KPIStart and KPIExpiry are not entered, while any other function
 * call has its arguments visited. Found names accumulate until reset, so the instance must be
 * reset before it parses another query.
 */
package com.selsaren.snl.agent.mdx.impl;

import com.selsaren.util.impl.QfsStrings;
import com.quartetfs.biz.pivot.definitions.IKpiDescription;
import com.quartetfs.biz.pivot.definitions.IKpiStatusDescription;
import com.quartetfs.biz.pivot.definitions.impl.KpiMdxAdapter;
import com.quartetfs.pivot.mdx.IAliasedSet;
import com.quartetfs.pivot.mdx.IExpressionVisitor;
import com.quartetfs.pivot.mdx.INamedSetReference;
import com.quartetfs.pivot.mdx.MdxException;
import com.quartetfs.pivot.mdx.impl.ARecursiveSelectVisitor;
import com.quartetfs.pivot.mdx.statement.IAxisSpecification;
import com.quartetfs.pivot.mdx.statement.ICaseExpression;
import com.quartetfs.pivot.mdx.statement.ICompoundIdentifier;
import com.quartetfs.pivot.mdx.statement.IDimensionExpression;
import com.quartetfs.pivot.mdx.statement.IExpression;
import com.quartetfs.pivot.mdx.statement.IFunctionCall;
import com.quartetfs.pivot.mdx.statement.IFunctionKeyword;
import com.quartetfs.pivot.mdx.statement.IHierarchyExpression;
import com.quartetfs.pivot.mdx.statement.IIdentifier;
import com.quartetfs.pivot.mdx.statement.ILevelExpression;
import com.quartetfs.pivot.mdx.statement.ILiteral;
import com.quartetfs.pivot.mdx.statement.IMemberExpression;
import com.quartetfs.pivot.mdx.statement.ISelectBase;
import com.quartetfs.pivot.mdx.statement.ISelectStatement;
import com.quartetfs.pivot.mdx.statement.ISubSelect;
import com.quartetfs.pivot.mdx.statement.IUnresolvedFunctionCall;
import com.quartetfs.pivot.mdx.statement.IWhenClause;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * A Mdx visitor parsing an MDX query used for monitoring, and detecting
 * the KPIs.
 * 
 */
public class MonitoringMdxParser extends ARecursiveSelectVisitor<Void> implements IExpressionVisitor<Void> {

	protected static final Logger logger = Logger.getLogger(MonitoringMdxParser.class.getName());

	
	/**
	 * Unique names of KPIs, taken as the text of the first KPIStatus argument.
	 */
	protected final Set<String> foundKpis = new HashSet<>();
	/**
	 * Upper-cased names, so they match status measure names regardless of case.
	 */
	protected final Set<String> foundMeasures = new HashSet<>();
	
	/**
	 * Detects the statuses to compute from the found KPIs and measures in the query.
	 * @param kpis the KPI descriptions to check
	 * 
	 * @return the statuses to compute for the found KPIs in this query
	 */
	public Set<String> detectStatuses(Collection<? extends IKpiDescription> kpis) {
		if (kpis != null && !kpis.isEmpty()) {
			Set<String> statuses = new HashSet<>();
			// Starts from every KPI found in the query and removes each one that has a
			// description, leaving those no description matches.
			Set<String> unknownKpis = new HashSet<>(foundKpis);

			for (IKpiDescription kpi : kpis) {
				// our adapter to get hold of the KPI information
				KpiMdxAdapter adapter = new KpiMdxAdapter(kpi, Boolean.TRUE);
				unknownKpis.remove(kpi.getUniqueName());
				
				IKpiStatusDescription status = adapter.getStatus();
				if (status != null) {
					String statusMeasure = extractMeasureName(status.getExpression());
					// A status is selected either when the query calls KPIStatus on the KPI or
					// when it names the status measure directly, so a query that only references
					// that measure under Measures still selects it.
					if (foundKpis.contains(kpi.getUniqueName()) || foundMeasures.contains(statusMeasure.toUpperCase())) {
						statuses.add(statusMeasure);
					}
				} else if(foundKpis.contains(kpi.getUniqueName())){
					// Only KPIs that the query uses and that have no status are reported; unused
					// ones produce no warning.
					logger.warning("MDX query refers to a KPI without status: " + kpi);
				}
			}	
			
			if (!unknownKpis.isEmpty()) {
				logger.warning("Using undefined KPIs in the query: '" + QfsStrings.join(unknownKpis, "', '") + "'");
			}
			return statuses;
		}
		// Null or empty descriptions give an empty immutable set and no warnings, even when KPIs
		// were found.
		return Collections.emptySet();
	}

	/**
	 * Converts the uniqueName of a KPI measure into the actual measure name as discovered in a compound identifier
	 */
	protected String extractMeasureName(String uniqueName) {
		// Drops the first twelve characters and the last one of the status expression, so the
		// expression must be at least thirteen characters long.
		return uniqueName.substring(12, uniqueName.length() - 1);
	}
	

	public void reset() {
		foundKpis.clear();
		foundMeasures.clear();
	}

	@Override
	public Void visit(IUnresolvedFunctionCall functionCall) throws MdxException {
		String functionName = functionCall.getName();
		if (functionName.equalsIgnoreCase("KPIStatus")) {
			// Uses the toString of the first argument as the KPI name; the arguments are not
			// visited further.
			String kpiName = functionCall.getArguments().get(0).toString();
			foundKpis.add(kpiName);
		} else if (functionName.equalsIgnoreCase("KPIValue")
				|| functionName.equalsIgnoreCase("KPIGoal")
				|| functionName.equalsIgnoreCase("KPITrend")
				|| functionName.equalsIgnoreCase("KPIStart")
				|| functionName.equalsIgnoreCase("KPIExpiry")) {
			// other KPI functions are not visited
		}else if (functionCall.getArguments() != null) {
			// Recursing into the arguments finds nested KPIStatus calls and measures.
			for (IExpression args : functionCall.getArguments()) {
				args.accept(this);
			}
		}
		return null;
	}

	@Override
	public Void visit(ICaseExpression caseExp) throws MdxException {
		// Visits else, match, then each when and then in turn, so any of them can add KPIs or
		// measures.
		if (caseExp.getElse() != null)
			caseExp.getElse().accept(this);
		if (caseExp.getMatch() != null)
			caseExp.getMatch().accept(this);

		if (caseExp.getWhens() != null) {
			for (IWhenClause when : caseExp.getWhens()) {
				when.getWhen().accept(this);
				when.getThen().accept(this);
			}
		}

		return null;
	}

	@Override
	public Void visit(ICompoundIdentifier compoundIdentifier) throws MdxException {
		List<IIdentifier> identifiers = compoundIdentifier.getParts();
		// detect measures
		if ("Measures".equals(identifiers.get(0).getValue())) {
			foundMeasures.add(identifiers.get(1).getValue().toUpperCase());
		}

		return null;
	}

	@Override
	public Void visit(IIdentifier identifier) throws MdxException {
		// Every bare identifier is recorded as a possible measure name, whatever it refers to.
		foundMeasures.add(identifier.getValue().toUpperCase());
		return null;
	}

	@Override
	public <T> Void visit(ILiteral<T> literal) throws MdxException {
		return null;
	}

	protected void handleSubSelect(ISubSelect subSelect) throws MdxException {
		// sub-selects are not visited
	}

	@Override
	protected Void handleSelect(ISelectStatement select) throws MdxException {
		// Only the top statement's axes and slicer are visited, and its sub-selects are never
		// reached from here.
		handle(select);
		return null;
	}
	
	protected void handle(ISelectBase selectBase) throws MdxException {
		// Evaluate the axes
		for (IAxisSpecification axis : selectBase.getAxes()) {
			// Order does not matter, since results are only collected into sets.
			axis.getExpression().accept(this);
		}

		// Evaluate the slicer axis
		IAxisSpecification slicer = selectBase.getSlicerAxis();
		if (slicer != null) {
			slicer.getExpression().accept(this);
		}
	}

	@Override
	public Void visit(IFunctionCall functionCall) throws MdxException {
		// Resolved nodes are rejected, so the visitor can only walk a statement as it comes from
		// parsing.
		throw new UnsupportedOperationException("Cannot handle resolved expression " + functionCall);
	}

	@Override
	public Void visit(IMemberExpression member) throws MdxException {
		throw new UnsupportedOperationException("Cannot handle resolved expression " + member);
	}

	@Override
	public Void visit(ILevelExpression level) throws MdxException {
		throw new UnsupportedOperationException("Cannot handle resolved expression " + level);
	}

	@Override
	public Void visit(IHierarchyExpression hier) throws MdxException {
		throw new UnsupportedOperationException("Cannot handle resolved expression " + hier);
	}

	@Override
	public Void visit(IDimensionExpression dim) throws MdxException {
		throw new UnsupportedOperationException("Cannot handle resolved expression " + dim);
	}

	@Override
	public Void visit(IFunctionKeyword keyword) throws MdxException {
		throw new UnsupportedOperationException("Cannot handle resolved expression " + keyword);
	}

	@Override
	public Void visit(INamedSetReference namedSet) throws MdxException {
		throw new UnsupportedOperationException("Cannot handle resolved expression " + namedSet);
	}

	@Override
	public Void visit(IAliasedSet aliasedSet) throws MdxException {
		throw new UnsupportedOperationException("Cannot handle resolved expression " + aliasedSet);
	}
	
}

/*
 * Keeps a read-only snapshot of experiment attributes, variants, ids, enrolled ids and feature
 * groups, together with a root whose metadata may supply a ConfigEvent tree. getTree exposes that
 * tree, and getExperimentsFor and getMatchedNames query it. The static applyChanges compares two
 * snapshots through those queries and reports to a listener which experiments were left and which
 * were entered. Each collection is copied and wrapped read-only, so snapshots share no mutable
 * state with their callers.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentState {
	private final ExperimentRoot root;
	private final Map<String, AttributeValue> experiments;
	private final Map<String, AttributeValue> variants;
	private final Map<String, Long> experimentIds;
	private final Set<Long> longIds;
	private final Set<String> keys;
	private final List<RuleGroup> features;
	private static final String messages[];

	public static final String simpleName;
	// Decodes the obfuscated string constants.
	static {
		String[] encoded = { "", "" };
		String[] keysArray = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			int x = 0;
			while (x < chars.length) {
				char c;
				switch (x % 5) {
				case 0: {
					c = '6';
					break;
				}
				case 1: {
					c = '\023';
					break;
				}
				case 2: {
					c = '\005';
					break;
				}
				case 3: {
					c = 'L';
					break;
				}
				default: {
					c = 't';
					break;
				}
				}
				chars[x] = (char)(chars[x] ^ c);
				x++;
			}
			keysArray[i] = new String(chars).intern();
		}
		messages = keysArray;
		simpleName = ExperimentState.class.getSimpleName();
	}

	public ExperimentState(ExperimentRoot root, Map<String, AttributeValue> experiments, Map<String, AttributeValue> variants,
						   Map<String, Long> experimentIds, Set<Long> longIds, Set<String> keys, List<RuleGroup> features) {
		super();
		this.root = root;
		// Each argument is copied before it is wrapped, so later changes to the caller's
		// collections do not reach this snapshot; a null collection makes its HashMap, HashSet or
		// ArrayList copy throw NullPointerException before the check below runs.
		this.experiments = Collections.unmodifiableMap(new HashMap(experiments));
		this.variants = Collections.unmodifiableMap(new HashMap(variants));
		this.experimentIds = Collections.unmodifiableMap(new HashMap(experimentIds));
		this.longIds = Collections.unmodifiableSet(new HashSet(longIds));
		this.keys = Collections.unmodifiableSet(new HashSet(keys));
		this.features = Collections.unmodifiableList(new ArrayList(features));
		DebugLogger.logList(ExperimentState.messages[1], this.features);
		// By this point only a null root can still reach the throw, and the debug log above has
		// already run.
		if (root == null || experiments == null || variants == null || experimentIds == null || longIds == null || keys == null) {
			throw new NullPointerException();
		}
	}

	public List<RuleGroup> getFeatures() {
		DebugLogger.logMessage(ExperimentState.messages[0]);
		return this.features;
	}

	public ExperimentRoot getRoot() {
		return this.root;
	}

	public Map<String, AttributeValue> getExperiments() {
		return this.experiments;
	}

	public Map<String, AttributeValue> getVariants() {
		return this.variants;
	}

	public Set<String> getKeys() {
		return this.keys;
	}

	public Map<String, Long> getExperimentIds() {
		return this.experimentIds;
	}

	public Set<Long> getEnrolledIds() {
		return this.longIds;
	}

	/**
	 * Compares the old and the new state and tells the listener which experiments were left
	 * (with a reason) and which were newly entered.
	 */
	public static void applyChanges(ExperimentState oldState, ExperimentState newState, UnenrollmentListener unenrollmentListener) {
		// With no listener nothing is computed. A null oldState gives empty old sets, so every new
		// experiment is reported as entered; a null newState gives empty new sets, so every old
		// experiment is reported with EXPERIMENT_STOPPED.
		if (unenrollmentListener != null) {
			final HashSet<Long> oldEnrolledIds = new HashSet<Long>();
			if (oldState != null) {
				oldEnrolledIds.addAll(oldState.getEnrolledIds());
			}
			final HashSet<Long> newEnrolledIds = new HashSet<Long>();
			final HashSet<Long> newExperimentIds = new HashSet<Long>();
			// Holds the id of every experiment in the new tree, enrolled or not, so an old
			// experiment that is missing from it is treated as stopped.
			final HashSet allExperimentIds = new HashSet();
			if (newState != null) {
				newEnrolledIds.addAll(newState.getEnrolledIds());
				final ConfigEvent tree = newState.getTree();
				if (tree != null) {
					final Iterator<Experiment> iterator = tree.getAllExperiments().iterator();
					while (iterator.hasNext()) {
						allExperimentIds.add(iterator.next().getExperimentId());
					}
				}
			}
			List<Experiment> experimentsFor;
			if (oldState != null) {
				experimentsFor = oldState.getExperimentsFor(oldEnrolledIds);
			}
			else {
				experimentsFor = new ArrayList<Experiment>();
			}
			final List<Experiment> oldExperiments = experimentsFor;
			Set<String> matchedNames;
			if (newState != null) {
				matchedNames = newState.getMatchedNames();
			}
			else {
				matchedNames = new HashSet<String>();
			}
			final Set<String> newMatchedNames = matchedNames;
			List<Experiment> experimentsFor2;
			if (newState != null) {
				experimentsFor2 = newState.getExperimentsFor(newEnrolledIds);
			}
			else {
				experimentsFor2 = new ArrayList<Experiment>();
			}
			final List<Experiment> newExperiments = experimentsFor2;
			final HashSet<Long> unenrolledIds = new HashSet<Long>(oldEnrolledIds);
			unenrolledIds.removeAll(newEnrolledIds);
			final Iterator<Experiment> newIdIterator = newExperiments.iterator();
			while (newIdIterator.hasNext()) {
				newExperimentIds.add(newIdIterator.next().getExperimentId());
			}
			final HashSet<Long> changedExperimentIds = new HashSet<Long>();
			final HashSet<Long> seenExperimentIds = new HashSet<Long>();
			// Reasons are tested in a fixed order: a name matched by the new variants comes first,
			// then absence from the new tree, then a variant change in a still-enrolled
			// experiment, and anything else is OTHER. An old experiment that is still present and
			// whose variant id is among the new enrolled ids gets no callback.
			for (final Experiment experiment : oldExperiments) {
				seenExperimentIds.add(experiment.getExperimentId());
				if (newMatchedNames.contains(experiment.getExperimentName())) {
					unenrollmentListener.onUnenrolled(experiment, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
				}
				else if (!allExperimentIds.contains(experiment.getExperimentId())) {
					unenrollmentListener.onUnenrolled(experiment, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
				}
				else if (newExperimentIds.contains(experiment.getExperimentId())) {
					// Example: old experiment 7 on variant 70 is also among the new experiments,
					// but 70 is not in the new enrolled ids, so VARIANT_CHANGED is sent and 7 goes
					// into changedExperimentIds, which makes the loop below report experiment 7 as
					// entered again.
					if (newEnrolledIds.contains(experiment.getVariantId())) {
						continue;
					}
					unenrollmentListener.onUnenrolled(experiment, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
					changedExperimentIds.add(experiment.getExperimentId());
				}
				else {
					unenrollmentListener.onUnenrolled(experiment, Apptimize.UnenrollmentReason.OTHER);
				}
			}
			final HashSet<Long> oldExperimentIds = new HashSet<Long>();
			final Iterator<Experiment> oldIdIterator = oldExperiments.iterator();
			while (oldIdIterator.hasNext()) {
				oldExperimentIds.add(oldIdIterator.next().getExperimentId());
			}
			// onEnrolled is sent for each new experiment that was not among the old ones or whose
			// variant changed above; a continuing experiment on an unchanged variant gets nothing.
			final Iterator<Experiment> newIterator = newExperiments.iterator();
			while (newIterator.hasNext()) {
				final Experiment newExperiment = newIterator.next();
				if (!oldExperimentIds.contains(newExperiment.getExperimentId()) || changedExperimentIds.contains(newExperiment.getExperimentId())) {
					unenrollmentListener.onEnrolled(newExperiment);
				}
			}
		}
	}

	public ConfigEvent getTree() {
		if (this.getRoot() == null) {
			return null;
		}
		final MetaData filter = this.getRoot().getMetaData();
		// A missing or non-ConfigEvent metadata gives null, which the query methods below turn
		// into an empty result and applyChanges treats as a tree with no experiments.
		if (!(filter instanceof ConfigEvent)) {
			return null;
		}
		return (ConfigEvent)filter;
	}

	public List<Experiment> getExperimentsFor(final Set<Long> set) {
		final ArrayList<Experiment> list = new ArrayList<Experiment>();
		if (set != null) {
			final ConfigEvent tree = this.getTree();
			if (tree == null) {
				return list;
			}
			final Iterator<Long> iterator = set.iterator();
            while (iterator.hasNext()) {
                // Ids the tree cannot resolve are dropped, so the list can be shorter than the
                // set, and its order follows the set's iteration order; a null set or a missing
                // tree gives an empty list.
                final Experiment experiment = tree.findExperiment(iterator.next().longValue());
                if (experiment != null) {
                    list.add(experiment);
                }
            }
		}
		return list;
	}

	public Set<String> getMatchedNames() {
		final HashSet<String> set = new HashSet<String>();
		final ConfigEvent tree = this.getTree();
		if (tree == null) {
			return set;
		}
		final Collection<AttributeValue> values = this.getVariants().values();
		for (final VariantGroup variantGroup : tree.getVariantGroups()) {
			if (variantGroup.getKeyFormatters() != null) {
                final Iterator<KeyFormatter> iterator2 = variantGroup.getKeyFormatters().iterator();
                while (iterator2.hasNext()) {
                    // A group counts as matched when any of its key formatters equals one of this
                    // state's variant values; the break stops at the first hit because the name
                    // only needs adding once.
                    if (values.contains(iterator2.next())) {
                        set.add(variantGroup.getName());
                        break;
                    }
                }
			}
		}
		return set;
	}
}

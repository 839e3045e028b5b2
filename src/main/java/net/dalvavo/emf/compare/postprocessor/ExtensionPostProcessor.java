/*
 * Customizes an EMF Compare run for project models by hiding diffs on two features and adding
 * synthesized change diffs. postDiff deletes every diff recorded against the two listed features.
 * postComparison lazily builds two change factories, scans the diffs, attaches each created change
 * to its factory's parent match, and in a second pass lets each factory fill that change's
 * required differences. Progress is reported, and cancellation checked, every hundredth diff.
 */
package net.dalvavo.emf.compare.postprocessor;

import app.compare.ExtensionChangeFactory;
import app.compare.SynchronizationChangeFactory;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.dalvavo.project.ProjectPackage;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.ComparisonCanceledException;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.internal.postprocessor.factories.IChangeFactory;
import org.eclipse.emf.compare.internal.utils.ComparisonUtil;
import org.eclipse.emf.compare.postprocessor.IPostProcessor;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.osgi.util.NLS;

public class ExtensionPostProcessor implements IPostProcessor {

	/**
	 * Diffs on these features are deleted in postDiff, before requirements, equivalences and
	 * conflicts are computed.
	 */
	private static final EStructuralFeature[] featuresToDelete = {
        ProjectPackage.Literals.EXTENSION_DIFF_FEATURE,
        ProjectPackage.Literals.SYNCHRONIZATION_DIFF_FEATURE
	};
	
    /**
     * Built on the first postComparison call and reused by later calls on the same instance.
     */
    private Collection<IChangeFactory> changeFactories;

    @Override
    public void postMatch(Comparison comparison, Monitor monitor) {
    	// Intentionally empty.
    }

    @Override
    public void postDiff(Comparison comparison, Monitor monitor) {
    	for (EStructuralFeature feature: featuresToDelete) {
	        // Each feature is queried separately, so deleting one feature's diffs does not affect
	        // the other's loop.
	        for (Diff diff : comparison.getDifferences(feature)) {
	            ComparisonUtil.delete(diff);
	        }
    	}
    }

    @Override
    public void postRequirements(Comparison comparison, Monitor monitor) {
    	// Intentionally empty.
    }

    @Override
    public void postEquivalences(Comparison comparison, Monitor monitor) {
    	// Intentionally empty.
    }

    @Override
    public void postConflicts(Comparison comparison, Monitor monitor) {
    	// Intentionally empty.
    }
    
    @Override
	public void postComparison(Comparison comparison, Monitor monitor) {
    	if (changeFactories == null) { 
	        changeFactories = new ArrayList<>();
	        changeFactories.add(new ExtensionChangeFactory());
	        changeFactories.add(new SynchronizationChangeFactory());
    	}
        List<Map.Entry<Diff, IChangeFactory>> changeCreated = new ArrayList<>();
        List<Diff> differences = comparison.getDifferences();
        // The bound is fixed before scanning, so at most the diffs present at this point are
        // analyzed, even though changes are added to matches inside the loop.
        int number = differences.size();

        for (int i = 0; i < number; i++) {
            Diff difference = differences.get(i);
            collectFactoryChanges(difference, changeCreated);
            reportProgress(monitor, "Analyzing Extension differences in diff {0} of {1}...", i + 1, number);
        }

        // Requirements are filled in a second pass, after every created change has been attached
        // to its match.
        for (Map.Entry<Diff, IChangeFactory> entry : changeCreated) {
            entry.getValue().fillRequiredDifferences(comparison, entry.getKey());
        }
    }

    private void collectFactoryChanges(Diff difference, List<Map.Entry<Diff, IChangeFactory>> changeCreated) {
        for (IChangeFactory factory : changeFactories) {
            // Every factory is asked, so a diff handled by both produces two changes.
            if (factory.handles(difference)) {
                Diff change = factory.create(difference);
                Match match = factory.getParentMatch(difference);
                // Without a parent match the created change is dropped and gets no requirements.
                if (match != null) {
                    match.getDifferences().add(change);
                    changeCreated.add(new AbstractMap.SimpleEntry<>(change, factory));
                }
            }
        }
    }
    
    private void reportProgress(Monitor monitor, String messagePattern, int i, int number) {
        // With 250 diffs, i is 1, 101 and 201 when reporting happens; cancellation is checked only
        // at those points.
        if (i % 100 == 1) {
            monitor.subTask(NLS.bind(messagePattern, i, number));
            if (monitor.isCanceled()) {
                throw new ComparisonCanceledException();
            }
        }
    }

}

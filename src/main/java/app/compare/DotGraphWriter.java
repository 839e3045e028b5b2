/*
 * Renders the network of a DiffGraph as Graphviz DOT text. writeGraph emits a header, one
 * statement per Diff node, one per relation edge, and a closing brace, in that order. Nodes must
 * come before edges because nodeId assigns the "_n" identifiers into diffIds that writeEdge then
 * looks up. diffIds and hues live on the instance, so writing the same writer again reuses the
 * same node ids and colours. Node labels are built by LabelSwitch through the
 * substitutionLabelProvider, which by default is QualifiedLabelProvider backed by
 * StereotypedTextProvider.
 */
package app.compare;

import com.google.common.escape.Escaper;
import com.google.common.escape.Escapers;
import com.google.common.graph.Network;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.compare.DiffGraph.DiffRelation;

import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.ResourceAttachmentChange;
import org.eclipse.emf.compare.util.CompareSwitch;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EValidator.SubstitutionLabelProvider;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.common.util.UML2Util;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.util.UMLUtil;

/**
 * Utility class for converting a {@link DiffGraph} into a Graphviz digraph. This includes some
 * cosmetics, like colour-coding diff types and dashing negated edges.
 * 
 */
public class DotGraphWriter {
	/**
	 * Escapes double quote, backslash and newline so that any text can sit inside a DOT quoted
	 * string; a newline becomes the two characters backslash-n, which Graphviz shows as a line
	 * break in labels.
	 */
	private static final Escaper ESCAPER = Escapers.builder().addEscape('\"', "\\\"").addEscape('\\', "\\\\")
			.addEscape('\n', "\\n").build();

	protected final Network<Diff, DiffGraph.DiffRelation> graph;
	/**
	 * Keyed by identity, so two Diffs that are equal but distinct still get separate node ids.
	 */
	protected final Map<Diff, String> diffIds = new IdentityHashMap<>();
	/**
	 * Holds node keys (EClasses) and edge keys (relation classes) in one map, so nodes and edges
	 * share a single sequence of hue steps.
	 */
	protected final Map<Object, Float> hues = new HashMap<>();

	protected String name = "DiffGraph";
	protected SubstitutionLabelProvider substitutionLabelProvider = new QualifiedLabelProvider();

	public DotGraphWriter(DiffGraph diffGraph) {
		super();

		// A null graph fails here with a NullPointerException whose message is "diffGraph".
		graph = Objects.requireNonNull(diffGraph, "diffGraph").getNetwork();
	}

	public SubstitutionLabelProvider getSubstitutionLabelProvider() {
		return substitutionLabelProvider;
	}

	public DotGraphWriter setSubstitutionLabelProvider(SubstitutionLabelProvider substitutionLabelProvider) {
		this.substitutionLabelProvider = substitutionLabelProvider;

		return this;
	}

	public String getName() {
		return name;
	}

	public DotGraphWriter setName(String name) {
		this.name = name;

		return this;
	}

	@Override
	public String toString() {
		StringWriter result = new StringWriter();

		writeTo(result);

		return result.toString();
	}

	public void writeTo(Writer writer) {
		// Closing the PrintWriter also closes the supplied writer, so callers cannot write to it
		// afterwards.
		try (PrintWriter out = new PrintWriter(writer)) {
			writeGraph(out);
			out.flush();
		}
	}

	public void writeGraph(PrintWriter out) {
		writeHeader(out);
		writeNodes(out);
		writeEdges(out);

		writeFooter(out);
	}

	protected void writeHeader(PrintWriter out) {
		out.printf("digraph \"%s\" {\n", ESCAPER.escape(name));
		out.printf("graph [\n    layout=dot;\n    label=\"%s\";\n];\n", ESCAPER.escape(name));
	}

	protected void writeFooter(PrintWriter out) {
		out.println();
		out.println("}");
	}

	protected void writeNodes(PrintWriter out) {
		out.println();
		out.println("// nodes");

		for (Diff node : graph.nodes()) {
			writeNode(node, out);
		}
	}

	protected void writeEdges(PrintWriter out) {
		out.println();
		out.println("// edges");

		for (DiffRelation edge : graph.edges()) {
			writeEdge(edge, out);
		}
	}

	protected void writeNode(Diff node, PrintWriter out) {
		Map<String, Object> attributes = nodeAttributes(node);
		out.printf("%s %s;\n", nodeId(node), formatAttributes(attributes));
	}

	protected void writeEdge(DiffRelation edge, PrintWriter out) {
		// Relies on writeNodes having already run; an endpoint with no assigned id would be
		// printed as "null".
		String source = diffIds.get(edge.getSource());
		String target = diffIds.get(edge.getTarget());
		Map<String, Object> attributes = edgeAttributes(edge);
		out.printf("%s -> %s %s;\n", source, target, formatAttributes(attributes));
	}

	protected Map<String, Object> nodeAttributes(Diff node) {
		Map<String, Object> result = new LinkedHashMap<>();

		result.put("shape", "box");
		result.put("style", "filled");
		result.put("label", nodeLabel(node));
		// Each Diff EClass gets its own pale hue, so all diffs of the same type share a fill
		// colour.
		result.put("fillcolor", color(node.eClass(), .1f, .9f));

		return result;
	}

	protected Map<String, Object> edgeAttributes(DiffRelation edge) {
		// Negated edges are drawn dashed, thicker and with a "!" label prefix
		boolean negated = edge.reaches(graph);
		// Edge colours are keyed by the relation's runtime class; the negated case uses brightness
		// .5 instead of .4, so it is slightly lighter.
		String edgeColor = color(edge.getClass(), .5f, negated ? .5f : .4f);

		Map<String, Object> result = new LinkedHashMap<>();

		result.put("label", edgeLabel(edge, negated));
		// Only transitive relations get an arrowhead; other relations are drawn as undirected
		// lines.
		result.put("dir", edge.isTransitive() ? "forward" : "none");
		result.put("color", edgeColor);
		result.put("fontcolor", edgeColor);
		result.put("style", negated ? "dashed" : "solid");
		result.put("penwidth", negated ? 2 : 1);

		return result;
	}

	protected String nodeLabel(Diff node) {
		// The switch goes from the most specific case to caseDiff, so every Diff gets at least the
		// generic label. A null result is passed on as null, which formatAttributes writes as an
		// empty quoted string.
		return Objects.toString(new LabelSwitch().doSwitch(node), null);
	}

	protected String edgeLabel(DiffGraph.DiffRelation edge, boolean negated) {
		String result;

		result = negated
				? new StringBuilder().append("!").append(edge.label()).toString()
				: edge.label();

		return result;
	}

	protected String nodeId(Diff node) {
		// The id is taken from the current map size, so ids run "_1", "_2" and so on in first-seen
		// order. A node seen before keeps its first id, because putIfAbsent returns the existing
		// value and leaves the map as it was.
		String result = "_" + (diffIds.size() + 1);
		String candidate = diffIds.putIfAbsent(node, result);

		return candidate != null ? candidate : result;
	}

	protected String color(Object obj, float saturation, float brightness) {
		// Each new key gets the next hue step
		float hue = hues.computeIfAbsent(obj, x -> (float) (hues.size() * .37));
		Color color = Color.getHSBColor(hue, saturation, brightness);

		// Masking drops the alpha byte, so an RGB of 0xFF1A2B3C becomes "#1a2b3c".
		return "#%06x".formatted(color.getRGB() & 0x00ffffff);
	}

	protected String formatAttributes(Map<String, ?> attributes) {
		StringBuilder result = new StringBuilder();

		result.append('[');
		for (Map.Entry<String, ?> next : attributes.entrySet()) {
			// A comma goes before every entry except the first, so no trailing separator appears.
			if (result.length() > 1) { // More than just '['
				result.append(',');
			}
			result.append(next.getKey()).append('=');
			String value = Objects.toString(next.getValue(), "");
			// Only a non-empty value made of letters and digits is written bare, for example box
			// or 2. Anything else is quoted and escaped, such as "#e6f2ff" (because of the '#'),
			// multi-line labels, and null values, which become "".
			if (!value.isEmpty() && value.codePoints().allMatch(cp -> Character.isLetterOrDigit(cp))) {
				result.append(value);
			} else {
				result.append('\"').append(ESCAPER.escape(value)).append('\"');
			}
		}
		result.append(']');

		return result.toString();
	}

	protected class LabelSwitch extends CompareSwitch<StringBuilder> {

		@Override
		public StringBuilder caseDiff(Diff object) {
			return buildDiffLabel(object);
		}

		@Override
		public StringBuilder caseResourceAttachmentChange(ResourceAttachmentChange object) {
			return resourceAttachmentLabel(object);
		}

		@Override
		public StringBuilder caseReferenceChange(ReferenceChange object) {
			return referenceChangeLabel(object);
		}

		@Override
		public StringBuilder caseAttributeChange(AttributeChange object) {
			return attributeChangeLabel(object);
		}

		public StringBuilder buildDiffLabel(Diff diff) {
			return appendDiff(new StringBuilder(), diff);
		}

		public StringBuilder attributeChangeLabel(AttributeChange diff) {
			StringBuilder result = appendDiff(new StringBuilder(), diff);
			EAttribute attribute = diff.getAttribute();
			Object value = diff.getValue();
			EDataType dataType = attribute.getEAttributeType();

			appendEntry(result, "attribute",
					substitutionLabelProvider.getFeatureLabel(attribute));
			appendEntry(result, "value", substitutionLabelProvider.getValueLabel(dataType, value));

			return result;
		}

		public StringBuilder referenceChangeLabel(ReferenceChange diff) {
			StringBuilder result = appendDiff(new StringBuilder(), diff);
			EReference reference = diff.getReference();
			EObject value = diff.getValue();

			appendEntry(result, "reference",
					substitutionLabelProvider.getFeatureLabel(reference));
			appendEntry(result, "value", substitutionLabelProvider.getObjectLabel(value));

			return result;
		}

		public StringBuilder resourceAttachmentLabel(ResourceAttachmentChange diff) {
			StringBuilder result = appendDiff(new StringBuilder(), diff);

			appendEntry(result, "resourceURI", diff.getResourceURI());

			return result;
		}

		/**
		 * Produces one line per entry: the EClass name first, then the left, right and origin
		 * sides present in the Match, then kind and source. Subclass labels add their own entries
		 * after these.
		 */
		protected StringBuilder appendDiff(StringBuilder result, Diff diff) {
			appendLine(result, diff.eClass().getName());

			Match match = diff.getMatch();
			if (match != null) {
				EObject left = match.getLeft();
				if (left != null) {
					appendEntry(result, "left", substitutionLabelProvider.getObjectLabel(left));
				}

				EObject right = match.getRight();
				if (right != null) {
					appendEntry(result, "right", substitutionLabelProvider.getObjectLabel(right));
				}

				EObject origin = match.getOrigin();
				if (origin != null) {
					appendEntry(result, "origin", substitutionLabelProvider.getObjectLabel(origin));
				}
			}

			appendEntry(result, "kind", diff.getKind());
			appendEntry(result, "source", diff.getSource());

			return result;
		}

		protected StringBuilder appendLine(StringBuilder result, Object line) {
			// A separator goes only between lines, so the label never starts with a blank line.
			if (result.length() > 0) {
				result.append('\n');
			}

			return result.append(line);
		}

		protected StringBuilder appendEntry(StringBuilder result, Object key, Object value) {
			return appendLine(result, key).append(": ").append(value);
		}

	}

	public static class StereotypedTextProvider extends UMLUtil.QualifiedTextProvider {
		public static final StereotypedTextProvider DEFAULT = new StereotypedTextProvider();

		private final Map<EClass, EAttribute> attributeCache = new IdentityHashMap<>();

		@Override
		public String getText(EObject object) {
			String result = super.getText(object);

			// A null or empty qualified text falls back to the value of the first name-like
			// attribute of the object's class, if there is one.
			if (Objects.toString(result, "").isEmpty()) {
				// Try again with a name-like attribute
				EAttribute textFeature = findLabelAttribute(object.eClass());
				if (textFeature != null) {
					Object value = object.eGet(textFeature);

					result = EcoreUtil.convertToString(textFeature.getEAttributeType(), value);
				}
			}

			return result;
		}

		@Override
		public String getClassText(EObject object) {
			String result = super.getClassText(object);

			if (object instanceof Element elt) {
				// Prefix the first applied stereotype, if any

				for (Stereotype next : elt.getAppliedStereotypes()) {
					StringBuilder buf = new StringBuilder();

					buf.append('«').append(next.getName()).append('»').append(' ')
							.append(result);
					result = buf.toString();
					break;
				}
			}

			return result;
		}

		protected EAttribute findLabelAttribute(EClass eClass) {
			// Candidates are tried in the order id, name, text, label, and only an EAttribute
			// counts, so a reference called "name" is skipped. When no attribute is found the
			// result is null, which computeIfAbsent does not store, so such classes are searched
			// again on each call.
			return attributeCache.computeIfAbsent(eClass, cls -> {
				for (String next : new String[] { "id", "name", "text", "label" }) {
					EStructuralFeature feature = cls.getEStructuralFeature(next);
					if (feature instanceof EAttribute attr) {
						return attr;
					}
				}

				return null;
			});
		}
	}

	public static class QualifiedLabelProvider implements SubstitutionLabelProvider {

		@Override
		public String getObjectLabel(EObject eObject) {
			// Object labels are qualified names, with StereotypedTextProvider filling in unnamed
			// elements and stereotype prefixes. Feature and value labels instead come from the
			// standard UMLUtil and Diagnostician helpers.
			return UML2Util.getQualifiedText(eObject, StereotypedTextProvider.DEFAULT);
		}

		@Override
		public String getFeatureLabel(EStructuralFeature eStructuralFeature) {
			return UMLUtil.getQualifiedText(eStructuralFeature);
		}

		@Override
		public String getValueLabel(EDataType eDataType, Object value) {
			return Diagnostician.INSTANCE.getValueLabel(eDataType, value);
		}
	}
}

// Stand-in for the Android data binding compiler (androidx.databinding, not served to this build),
// written for this project: it generates only the binding classes the app's code uses.
//
// Usage (Java 17 source-launch mode, JDK only):
//   java stubs/databinding-compiler/DataBindingGenerator.java <res dir> <java sources dir> \
//       <out dir> <app package>
//
// For each <res dir>/layout/*.xml whose root element carries android:tag="layout/<name>_0" it
// writes <out dir>/<package path>/databinding/<Name>Binding.java and <Name>BindingImpl.java, in
// the form of the given FragmentShoppingCartBinding/Impl: one public final field per view with an
// android:id (named after the id in camelCase, typed by the view's tag), sorted by field name;
// sViewsWithIds maps the ids of all views but the root, in document order, to slots 1..N; slot 0
// is the root. A layout whose <Name>Binding.java already is in <java sources dir> is left out.
// <fragment>, <include>, <merge>, <requestFocus> and <tag> get no field; ids written
// "@android:id/..." get none either. Output is deterministic. Exit status 1 on any error.

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataBindingGenerator {

    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** Elements that get no field; their children are still walked. */
    static final Set<String> NO_FIELD = Set.of("fragment", "include", "merge", "requestFocus", "tag");

    /** Tags without a dot that LayoutInflater looks up in android.view. */
    static final Set<String> ANDROID_VIEW = Set.of("View", "ViewGroup", "SurfaceView", "TextureView",
            "ViewStub");

    static final Set<String> JAVA_KEYWORDS = Set.of("abstract", "assert", "boolean", "break",
            "byte", "case", "catch", "char", "class", "const", "continue", "default", "do", "double",
            "else", "enum", "extends", "final", "finally", "float", "for", "goto", "if",
            "implements", "import", "instanceof", "int", "interface", "long", "native", "new",
            "package", "private", "protected", "public", "return", "short", "static", "strictfp",
            "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try",
            "void", "volatile", "while", "true", "false", "null", "var", "record", "yield");

    /** Names that the generated code uses besides imports; a view type named so is written in full. */
    static final Set<String> RESERVED_SIMPLE = Set.of("Object", "Override", "Deprecated", "String",
            "SuppressWarnings");

    static final int MAX_LINE = 99;

    /** One view with an id. */
    static final class ViewField {
        final String idName;   // as in R.id
        final String field;    // Java field name
        final String type;     // full class name
        final int slot;        // index in the bindings array

        ViewField(String idName, String field, String type, int slot) {
            this.idName = idName;
            this.field = field;
            this.type = type;
            this.slot = slot;
        }
    }

    static final class GeneratorException extends Exception {
        GeneratorException(String message) {
            super(message);
        }
    }

    public static void main(String[] args) {
        if (args.length != 4) {
            System.err.println("usage: java DataBindingGenerator.java <res dir> <java sources dir>"
                    + " <out dir> <app package>");
            System.exit(2);
        }
        try {
            int written = run(new File(args[0]), new File(args[1]), new File(args[2]), args[3]);
            System.out.println("DataBindingGenerator: wrote " + written + " binding pair(s) to "
                    + args[2]);
        } catch (GeneratorException e) {
            System.err.println("DataBindingGenerator: error: " + e.getMessage());
            System.exit(1);
        } catch (Exception e) {
            System.err.println("DataBindingGenerator: error: " + e);
            System.exit(1);
        }
    }

    static int run(File resDir, File srcDir, File outDir, String appPackage) throws Exception {
        // Only the plain res/layout folder is read. The public data binding compiler also
        // processes qualified folders such as layout-land, and for a layout found in several
        // configurations it generates one Impl class per configuration.
        File layoutDir = new File(resDir, "layout");
        File[] files = layoutDir.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) {
            throw new GeneratorException("no layout folder: " + layoutDir);
        }
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        String packagePath = appPackage.replace('.', File.separatorChar);
        File existingDir = new File(new File(srcDir, packagePath), "databinding");
        File targetDir = new File(new File(outDir, packagePath), "databinding");

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();

        int written = 0;
        for (File file : files) {
            String layoutName = file.getName().substring(0, file.getName().length() - 4);
            Document doc;
            try {
                doc = builder.parse(file);
            } catch (Exception e) {
                throw new GeneratorException(file + ": " + e.getMessage());
            }
            Element root = doc.getDocumentElement();
            String tag = root.getAttributeNS(ANDROID_NS, "tag");
            // A layout counts as bindable only when its root already carries
            // android:tag="layout/<name>_0". The public compiler recognizes data binding layouts
            // by their <layout> wrapper element, and it adds that tag itself when it writes the
            // unwrapped layout.
            if (!tag.startsWith("layout/")) {
                continue;
            }
            if (!tag.equals("layout/" + layoutName + "_0")) {
                throw new GeneratorException(file + ": root android:tag is \"" + tag
                        + "\", expected \"layout/" + layoutName + "_0\"");
            }
            String className = classNameOf(layoutName);
            // A layout whose Binding source already exists among the app sources is skipped
            // entirely. The public compiler generates a binding class for every data binding
            // layout it finds.
            if (new File(existingDir, className + "Binding.java").isFile()) {
                continue;
            }
            if (NO_FIELD.contains(root.getTagName())) {
                throw new GeneratorException(file + ": a <" + root.getTagName()
                        + "> root can't be bound");
            }

            List<ViewField> fields = new ArrayList<>();   // document order
            ViewField rootField = fieldOf(file, root, 0);
            if (rootField != null) {
                fields.add(rootField);
            }
            int[] nextSlot = {1};
            walkChildren(file, root, fields, nextSlot);
            int idCount = nextSlot[0] - 1;
            String rootType = typeOf(file, root);

            List<ViewField> sorted = new ArrayList<>(fields);
            sorted.sort((a, b) -> a.field.compareTo(b.field));
            Set<String> names = new HashSet<>();
            for (ViewField f : sorted) {
                if (!names.add(f.field)) {
                    throw new GeneratorException(file + ": two views give the field name "
                            + f.field);
                }
            }

            String bindingSource = bindingSource(appPackage, layoutName, className, sorted);
            String implSource = implSource(appPackage, layoutName, className, fields, sorted,
                    rootField, rootType, idCount);
            Files.createDirectories(targetDir.toPath());
            write(new File(targetDir, className + "Binding.java"), bindingSource);
            write(new File(targetDir, className + "BindingImpl.java"), implSource);
            written++;
        }
        return written;
    }

    static void walkChildren(File file, Element parent, List<ViewField> fields, int[] nextSlot)
            throws GeneratorException {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element e = (Element) n;
            // An <include> gets no field here even when it has an id. The public compiler gives
            // such an include a field typed as the included layout's binding class when the
            // included layout is itself a data binding layout.
            if (!NO_FIELD.contains(e.getTagName())) {
                ViewField f = fieldOf(file, e, nextSlot[0]);
                if (f != null) {
                    fields.add(f);
                    nextSlot[0]++;
                }
            }
            walkChildren(file, e, fields, nextSlot);
        }
    }

    /** The field of a view element, or null when it has no id of the app's own. */
    static ViewField fieldOf(File file, Element e, int slot) throws GeneratorException {
        String id = e.getAttributeNS(ANDROID_NS, "id").trim();
        if (id.isEmpty() || id.contains("android:id/")) {
            return null;
        }
        String idName;
        if (id.startsWith("@+id/")) {
            idName = id.substring(5);
        } else if (id.startsWith("@id/")) {
            idName = id.substring(4);
        } else {
            throw new GeneratorException(file + ": unexpected android:id \"" + id + "\"");
        }
        String field = fieldNameOf(idName);
        if (field.isEmpty() || JAVA_KEYWORDS.contains(field)) {
            throw new GeneratorException(file + ": id \"" + idName
                    + "\" gives no usable field name");
        }
        return new ViewField(idName, field, typeOf(file, e), slot);
    }

    /** The view class of an element: its tag, as LayoutInflater reads it. */
    static String typeOf(File file, Element e) throws GeneratorException {
        String tag = e.getTagName();
        if (tag.equals("view")) {
            tag = e.getAttribute("class");
            if (tag.isEmpty()) {
                throw new GeneratorException(file + ": <view> without class");
            }
        }
        tag = tag.replace('$', '.');
        if (tag.indexOf('.') >= 0) {
            return tag;
        }
        if (ANDROID_VIEW.contains(tag)) {
            return "android.view." + tag;
        }
        if (tag.equals("WebView")) {
            return "android.webkit.WebView";
        }
        return "android.widget." + tag;
    }

    /** "btn_back" -> "btnBack"; "appCompatTextView13" stays. */
    static String fieldNameOf(String idName) {
        StringBuilder sb = new StringBuilder();
        for (String part : idName.split("[^A-Za-z0-9]+")) {
            if (part.isEmpty()) {
                continue;
            }
            if (sb.length() == 0) {
                sb.append(Character.toLowerCase(part.charAt(0))).append(part.substring(1));
            } else {
                sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        if (sb.length() > 0 && Character.isDigit(sb.charAt(0))) {
            sb.insert(0, '_');
        }
        return sb.toString();
    }

    /** "fragment_shopping_cart" -> "FragmentShoppingCart". */
    static String classNameOf(String layoutName) {
        StringBuilder sb = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return sb.toString();
    }

    /** "fragment_shopping_cart" -> "shopping cart fragment". */
    static String describe(String layoutName) {
        int underscore = layoutName.indexOf('_');
        if (underscore > 0) {
            String kind = layoutName.substring(0, underscore);
            if (kind.equals("activity") || kind.equals("fragment") || kind.equals("dialog")
                    || kind.equals("item")) {
                return layoutName.substring(underscore + 1).replace('_', ' ') + " " + kind;
            }
        }
        return layoutName;
    }

    // ---------------------------------------------------------------------------------------
    // Imports

    /** Decides, for one file, which classes are imported and how each type is written. */
    static final class Imports {
        private final Map<String, String> written = new HashMap<>();
        private final TreeSet<String> imported = new TreeSet<>();

        Imports(String ownClass, List<String> base, List<String> types) {
            Map<String, Set<String>> bySimple = new HashMap<>();
            List<String> all = new ArrayList<>(base);
            all.addAll(types);
            for (String type : all) {
                bySimple.computeIfAbsent(simpleName(type), k -> new HashSet<>()).add(type);
            }
            for (String type : base) {
                imported.add(type);
                written.put(type, simpleName(type));
            }
            for (String type : types) {
                if (written.containsKey(type)) {
                    continue;
                }
                String simple = simpleName(type);
                boolean clash = bySimple.get(simple).size() > 1 || simple.equals(ownClass)
                        || RESERVED_SIMPLE.contains(simple);
                if (clash) {
                    written.put(type, type);
                } else {
                    imported.add(type);
                    written.put(type, simple);
                }
            }
        }

        String name(String type) {
            return written.get(type);
        }

        /** The import block: android.*, then androidx.*, then the rest, each sorted. */
        String block() {
            List<List<String>> groups = List.of(new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>());
            for (String type : imported) {
                int group = type.startsWith("android.") ? 0 : type.startsWith("androidx.") ? 1 : 2;
                groups.get(group).add(type);
            }
            StringBuilder sb = new StringBuilder();
            for (List<String> group : groups) {
                if (group.isEmpty()) {
                    continue;
                }
                for (String type : group) {
                    sb.append("import ").append(type).append(";\n");
                }
                sb.append('\n');
            }
            return sb.toString();
        }
    }

    static String simpleName(String type) {
        return type.substring(type.lastIndexOf('.') + 1);
    }

    static List<String> typesOf(List<ViewField> fields) {
        List<String> types = new ArrayList<>();
        for (ViewField f : fields) {
            if (!types.contains(f.type)) {
                types.add(f.type);
            }
        }
        return types;
    }

    // ---------------------------------------------------------------------------------------
    // <Name>Binding

    static String bindingSource(String pkg, String layoutName, String className,
            List<ViewField> sorted) {
        String binding = className + "Binding";
        Imports imports = new Imports(binding, List.of("android.view.LayoutInflater",
                "android.view.View", "android.view.ViewGroup", "androidx.annotation.NonNull",
                "androidx.annotation.Nullable", "androidx.databinding.DataBindingUtil",
                "androidx.databinding.ViewDataBinding", pkg + ".R"), typesOf(sorted));
        StringBuilder sb = new StringBuilder();
        sb.append("package ").append(pkg).append(".databinding;\n\n");
        sb.append(imports.block());
        sb.append("/**\n");
        wrap(sb, " * ", "Binding for the " + describe(layoutName) + " layout. It exposes one final"
                + " field per view with an id, so callers reach views without findViewById. All"
                + " fields are set once, in the constructor, and never reassigned.");
        sb.append(" */\n");
        sb.append("public abstract class ").append(binding).append(" extends ViewDataBinding {\n");
        for (ViewField f : sorted) {
            sb.append("  @NonNull\n");
            sb.append("  public final ").append(imports.name(f.type)).append(' ').append(f.field)
                    .append(";\n\n");
        }
        sb.append("  /**\n");
        wrap(sb, "   * ", "The view arguments arrive in the order the subclass pulls them out of"
                + " its bindings array. Reordering parameters here means reordering the casts"
                + " there too.");
        sb.append("   */\n");
        List<String> params = new ArrayList<>(List.of("Object _bindingComponent", "View _root",
                "int _localFieldCount"));
        for (ViewField f : sorted) {
            params.add(imports.name(f.type) + " " + f.field);
        }
        StringBuilder line = new StringBuilder("  protected " + binding + "(");
        boolean lineHasParam = false;
        for (int i = 0; i < params.size(); i++) {
            String token = params.get(i) + (i == params.size() - 1 ? ") {" : ",");
            String candidate = lineHasParam ? " " + token : token;
            if (lineHasParam && line.length() + candidate.length() > MAX_LINE) {
                sb.append(line).append('\n');
                line = new StringBuilder("      ").append(token);
            } else {
                line.append(candidate);
            }
            lineHasParam = true;
        }
        sb.append(line).append('\n');
        sb.append("    super(_bindingComponent, _root, _localFieldCount);\n");
        for (ViewField f : sorted) {
            sb.append("    this.").append(f.field).append(" = ").append(f.field).append(";\n");
        }
        sb.append("  }\n\n");

        sb.append("  @NonNull\n");
        sb.append("  public static ").append(binding)
                .append(" inflate(@NonNull LayoutInflater inflater,\n");
        sb.append("      @Nullable ViewGroup root, boolean attachToRoot) {\n");
        wrap(sb, "    // ", "Uses the process-wide default binding component, so the result"
                + " matches the deprecated overload called with"
                + " DataBindingUtil.getDefaultComponent().");
        sb.append("    return inflate(inflater, root, attachToRoot,"
                + " DataBindingUtil.getDefaultComponent());\n");
        sb.append("  }\n\n");

        sb.append("  @NonNull\n");
        sb.append("  @Deprecated\n");
        sb.append("  public static ").append(binding)
                .append(" inflate(@NonNull LayoutInflater inflater,\n");
        sb.append("      @Nullable ViewGroup root, boolean attachToRoot,"
                + " @Nullable Object component) {\n");
        wrap(sb, "    // ", "Inflates R.layout." + layoutName + ". When attachToRoot is true,"
                + " root must be non-null for the view to be added to it.");
        sb.append("    return ViewDataBinding.<").append(binding)
                .append(">inflateInternal(inflater, R.layout.").append(layoutName)
                .append(", root, attachToRoot, component);\n");
        sb.append("  }\n\n");

        sb.append("  @NonNull\n");
        sb.append("  public static ").append(binding)
                .append(" inflate(@NonNull LayoutInflater inflater) {\n");
        wrap(sb, "    // ", "Inflates with no parent and no attachment, so layout params from a"
                + " parent are not applied to the root view.");
        sb.append("    return inflate(inflater, DataBindingUtil.getDefaultComponent());\n");
        sb.append("  }\n\n");

        sb.append("  @NonNull\n");
        sb.append("  @Deprecated\n");
        sb.append("  public static ").append(binding)
                .append(" inflate(@NonNull LayoutInflater inflater,\n");
        sb.append("      @Nullable Object component) {\n");
        wrap(sb, "    // ", "Passes a null root and false, so the inflated view is detached until"
                + " the caller adds it.");
        sb.append("    return ViewDataBinding.<").append(binding)
                .append(">inflateInternal(inflater, R.layout.").append(layoutName)
                .append(", null, false, component);\n");
        sb.append("  }\n\n");

        sb.append("  public static ").append(binding).append(" bind(@NonNull View view) {\n");
        sb.append("    return bind(view, DataBindingUtil.getDefaultComponent());\n");
        sb.append("  }\n\n");

        sb.append("  @Deprecated\n");
        sb.append("  public static ").append(binding)
                .append(" bind(@NonNull View view, @Nullable Object component) {\n");
        wrap(sb, "    // ", "The cast assumes the view was inflated from " + layoutName
                + ". Binding a view from another layout does not yield this type.");
        sb.append("    return (").append(binding).append(")bind(component, view, R.layout.")
                .append(layoutName).append(");\n");
        sb.append("  }\n");
        sb.append("}\n");
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------
    // <Name>BindingImpl

    static String implSource(String pkg, String layoutName, String className,
            List<ViewField> documentOrder, List<ViewField> sorted, ViewField rootField,
            String rootType, int idCount) {
        String binding = className + "Binding";
        String impl = className + "BindingImpl";
        List<String> types = typesOf(sorted);
        if (rootField == null && !types.contains(rootType)) {
            types.add(rootType);
        }
        Imports imports = new Imports(impl, List.of("android.util.SparseIntArray",
                "android.view.View", "androidx.annotation.NonNull", "androidx.annotation.Nullable",
                "androidx.databinding.DataBindingComponent", "androidx.databinding.ViewDataBinding",
                pkg + ".R"), types);
        StringBuilder sb = new StringBuilder();
        sb.append("package ").append(pkg).append(".databinding;\n\n");
        sb.append(imports.block());
        sb.append("/**\n");
        // Every Impl is written with no layout variables and no observable fields. The public
        // compiler generates a setter, dirty bits and binding code for each variable declared in a
        // layout's <data> block.
        wrap(sb, " * ", "Concrete binding with no layout variables. It only holds views and"
                + " tracks a single dirty bit.");
        sb.append(" */\n");
        sb.append("public class ").append(impl).append(" extends ").append(binding)
                .append("  {\n\n");
        sb.append("    @Nullable\n");
        sb.append("    private static final ViewDataBinding.IncludedLayouts sIncludes;\n");
        sb.append("    @Nullable\n");
        sb.append("    private static final SparseIntArray sViewsWithIds;\n");
        sb.append("    static {\n");
        // sIncludes is always null here because includes are never bound. The public compiler
        // fills it for layouts that include other binding layouts.
        sb.append("        sIncludes = null;\n");
        if (idCount == 0) {
            wrap(sb, "        // ", "No view besides the root has an id, so only slot 0 is used.");
            sb.append("        sViewsWithIds = null;\n");
        } else {
            wrap(sb, "        // ", "Maps each view id to its slot in the bindings array. Slot 0"
                    + " is the root layout, so the "
                    + (idCount == 1 ? "id takes slot 1." : "ids take slots 1 to " + idCount + "."));
            sb.append("        sViewsWithIds = new SparseIntArray();\n");
            for (ViewField f : documentOrder) {
                if (f.slot > 0) {
                    sb.append("        sViewsWithIds.put(R.id.").append(f.idName).append(", ")
                            .append(f.slot).append(");\n");
                }
            }
        }
        sb.append("    }\n\n");
        sb.append("    /**\n");
        wrap(sb, "     * ", "Starts with all bits set, so the binding counts as pending before"
                + " the constructor calls invalidateAll.");
        sb.append("     */\n");
        sb.append("    private long mDirtyFlags = 0xffffffffffffffffL;\n\n");

        sb.append("    public ").append(impl).append("(@Nullable DataBindingComponent"
                + " bindingComponent, @NonNull View root) {\n");
        String slotsText;
        if (idCount == 0) {
            slotsText = "One slot covers the root at index 0; no other view has an id.";
        } else {
            slotsText = capitalize(words(idCount + 1)) + " slots cover the root at index 0 plus"
                    + " the " + words(idCount) + (idCount == 1 ? " id" : " ids")
                    + " listed above.";
        }
        wrap(sb, "        // ", slotsText + " This count must grow whenever an id is added to the"
                + " map.");
        sb.append("        this(bindingComponent, root, mapBindings(bindingComponent, root, ")
                .append(idCount + 1).append(", sIncludes, sViewsWithIds));\n");
        sb.append("    }\n");

        sb.append("    private ").append(impl).append("(DataBindingComponent bindingComponent,"
                + " View root, Object[] bindings) {\n");
        wrap(sb, "        // ", "Each index here must match the value given to that id in"
                + " sViewsWithIds. A mismatch casts the wrong view or throws"
                + " ClassCastException.");
        sb.append("        super(bindingComponent, root, 0\n");
        for (ViewField f : sorted) {
            sb.append("            , (").append(imports.name(f.type)).append(") bindings[")
                    .append(f.slot).append("]\n");
        }
        sb.append("            );\n");
        wrap(sb, "        // ", "Clears the tag on the root layout so the tag lookup does not see"
                + " it as still unbound.");
        if (rootField != null) {
            sb.append("        this.").append(rootField.field).append(".setTag(null);\n");
        } else {
            String rootName = imports.name(rootType);
            sb.append("        ").append(rootName).append(" mboundView0 = (").append(rootName)
                    .append(") bindings[0];\n");
            sb.append("        mboundView0.setTag(null);\n");
        }
        sb.append("        setRootTag(root);\n");
        sb.append("        invalidateAll();\n");
        sb.append("    }\n\n");

        sb.append("    @Override\n");
        sb.append("    public void invalidateAll() {\n");
        sb.append("        synchronized(this) {\n");
        wrap(sb, "                // ", "Only bit 0 is used, as the layout declares no variables"
                + " or observables.");
        sb.append("                mDirtyFlags = 0x1L;\n");
        sb.append("        }\n");
        sb.append("        requestRebind();\n");
        sb.append("    }\n\n");

        sb.append("    @Override\n");
        sb.append("    public boolean hasPendingBindings() {\n");
        sb.append("        synchronized(this) {\n");
        wrap(sb, "            // ", "Any nonzero flag means executeBindings has not yet run since"
                + " the last invalidation.");
        sb.append("            if (mDirtyFlags != 0) {\n");
        sb.append("                return true;\n");
        sb.append("            }\n");
        sb.append("        }\n");
        sb.append("        return false;\n");
        sb.append("    }\n\n");

        sb.append("    @Override\n");
        sb.append("    public boolean setVariable(int variableId, @Nullable Object variable)  {\n");
        wrap(sb, "        // ", "Always reports success, even for unknown variable ids, since"
                + " nothing is stored.");
        sb.append("        return true;\n");
        sb.append("    }\n\n");

        sb.append("    @Override\n");
        sb.append("    protected boolean onFieldChange(int localFieldId, Object object,"
                + " int fieldId) {\n");
        wrap(sb, "        // ", "With no observable fields, no change ever triggers a rebind.");
        sb.append("        return false;\n");
        sb.append("    }\n\n");

        sb.append("    @Override\n");
        sb.append("    protected void executeBindings() {\n");
        sb.append("        synchronized(this) {\n");
        wrap(sb, "            // ", "Nothing is bound, so running bindings only clears the"
                + " pending state.");
        sb.append("            mDirtyFlags = 0;\n");
        sb.append("        }\n");
        sb.append("    }\n");
        sb.append("}\n");
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Text helpers

    /** Appends text as lines starting with prefix, each at most MAX_LINE long where words allow. */
    static void wrap(StringBuilder sb, String prefix, String text) {
        StringBuilder line = new StringBuilder(prefix);
        boolean empty = true;
        for (String word : text.split(" ")) {
            if (word.isEmpty()) {
                continue;
            }
            if (!empty && line.length() + 1 + word.length() > MAX_LINE) {
                sb.append(line).append('\n');
                line = new StringBuilder(prefix);
                empty = true;
            }
            if (!empty) {
                line.append(' ');
            }
            line.append(word);
            empty = false;
        }
        sb.append(line).append('\n');
    }

    static final String[] ONES = {"zero", "one", "two", "three", "four", "five", "six", "seven",
            "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen",
            "sixteen", "seventeen", "eighteen", "nineteen"};
    static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy",
            "eighty", "ninety"};

    /** 10 -> "ten", 23 -> "twenty-three"; digits from 100 on. */
    static String words(int n) {
        if (n < 20) {
            return ONES[n];
        }
        if (n < 100) {
            return TENS[n / 10] + (n % 10 == 0 ? "" : "-" + ONES[n % 10]);
        }
        return Integer.toString(n);
    }

    static String capitalize(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}

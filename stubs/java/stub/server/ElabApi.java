// Stand-in for the E-Lab Navigator REST API (/PROD/elab-navigator/v1/...): configuration tables, component trees,
// component search, saved queries per customer, results and their analysis, result PDFs and the simple support
// matrices, all computed from stubdata/elab.json (saved queries live in memory, seeded from that file).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import stub.server.StubServer.Req;
import stub.server.StubServer.Res;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stub.server.StubServer.Res.msg;
import static stub.server.StubServer.Res.obj;

final class ElabApi {
    static final String[] LEVELS = {"Vendor", "Family", "Model", "Version"};
    static final String[] CHILD_KEYS = {"family", "model", "component"};
    static final String[] ID_PARAMS = {"vendorId", "familyId", "modelId"};
    static final String SEP = " > ";

    /** A vendor (level 0), family, model or version (level 3) of a component type. */
    static final class Node {
        String id, name, typeId;
        int level;
        Node parent;
        final List<Node> children = new ArrayList<>();

        List<String> names() {
            List<String> names = parent == null ? new ArrayList<>() : parent.names();
            names.add(name);
            return names;
        }

        /** typeId/vendorId[/familyId[/modelId[/versionId]]] */
        String objectId() {
            return (parent == null ? typeId : parent.objectId()) + "/" + id;
        }

        boolean isUnder(Node ancestor) {
            return this == ancestor || (parent != null && parent.isUnder(ancestor));
        }
    }

    static final class CompType {
        String id, name;
        final List<Node> vendors = new ArrayList<>();
    }

    /** An attribute as elab.json holds it. */
    static final class Attr {
        String name, filterType;
        boolean required;
        List<String> values;
    }

    /** A configuration table: its component types (true = required), attributes and support records. */
    static final class Table {
        String id, name, fullName, description, category, subCategory;
        final Map<String, Boolean> comps = new LinkedHashMap<>();
        final List<Attr> attrs = new ArrayList<>();
        final List<String> columns = new ArrayList<>();
        final List<Map<String, String>> records = new ArrayList<>();
    }

    /** A saved query: the getById JSON of its owner. */
    static final class Query {
        String id;
        long customerId;
        JsonObject json;

        String name() {
            return str(json, "queryName");
        }
    }

    /** One condition of a query on one column of the records. */
    static final class Filter {
        String column, label;
        Predicate<String> test;

        boolean accepts(Map<String, String> record) {
            String cell = record.get(column);
            return cell != null && !cell.isEmpty() && test.test(cell);
        }
    }

    /** Ends a request with an error response. */
    private static final class Failure extends RuntimeException {
        final Res res;

        Failure(int status, String message) {
            super(message, null, false, false);
            res = Res.json(status, msg(message));
        }
    }

    private final Map<String, CompType> mTypes = new LinkedHashMap<>();
    private final Map<String, Node> mNodes = new HashMap<>();
    private final Map<String, Table> mTables = new LinkedHashMap<>();
    private final List<Object> mCategories = new ArrayList<>();
    private final Map<String, Query> mQueries = new LinkedHashMap<>();
    private final List<String[]> mMatrices = new ArrayList<>();
    private int mNextQueryId = 5001;

    ElabApi(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("componentTypes")) {
            CompType t = new CompType();
            t.id = str(e.getAsJsonObject(), "id");
            t.name = str(e.getAsJsonObject(), "name");
            mTypes.put(t.id, t);
            addNodes(e.getAsJsonObject().get("tree"), t, 0, null, t.vendors);
        }
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            List<Object> subs = new ArrayList<>();
            for (JsonElement s : c.getAsJsonArray("subCategories")) {
                JsonObject sub = s.getAsJsonObject();
                if (!sub.has("tables")) {
                    subs.add(addTable(sub, str(c, "name"), null));
                    continue;
                }
                List<Object> tables = new ArrayList<>();
                for (JsonElement t : sub.getAsJsonArray("tables")) {
                    tables.add(addTable(t.getAsJsonObject(), str(c, "name"), str(sub, "name")));
                }
                subs.add(obj("subCategoryName", str(sub, "name"), "category", str(c, "name"),
                        "description", str(sub, "description"), "subConfigInfo", tables));
            }
            mCategories.add(obj("categorySeq", c.get("seq").getAsInt(), "categoryName", str(c, "name"),
                    "subConfigInfo", subs));
        }
        for (JsonElement e : data.getAsJsonArray("savedQueries")) {
            JsonObject seed = e.getAsJsonObject();
            for (JsonElement f : array(seed, "objectFilters")) {
                for (JsonElement o : array(f.getAsJsonObject(), "objects")) {
                    Node n = byPath(str(f.getAsJsonObject(), "objectTypeId"), str(o.getAsJsonObject(), "objectId"));
                    o.getAsJsonObject().addProperty("objectId", n.id);
                }
            }
            Query q = new Query();
            q.id = str(seed, "queryId");
            q.customerId = seed.get("customerId").getAsLong();
            q.json = normalize(q, seed, str(seed, "configTypeId"), str(seed, "queryName"));
            mQueries.put(q.id, q);
            mNextQueryId = Math.max(mNextQueryId, Integer.parseInt(q.id) + 1);
        }
        for (Map.Entry<String, JsonElement> l1 : data.getAsJsonObject("matrices").entrySet()) {
            for (Map.Entry<String, JsonElement> l2 : l1.getValue().getAsJsonObject().entrySet()) {
                for (Map.Entry<String, JsonElement> l3 : l2.getValue().getAsJsonObject().entrySet()) {
                    for (JsonElement file : l3.getValue().getAsJsonArray()) {
                        mMatrices.add(new String[]{file.getAsString(), l1.getKey(), l2.getKey(), l3.getKey()});
                    }
                }
            }
        }
    }

    /** Builds the tree; ids are numbered in file order from 1000. */
    private void addNodes(JsonElement tree, CompType t, int level, Node parent, List<Node> into) {
        Iterable<String> names = level == 3
                ? tree.getAsJsonArray().asList().stream().map(JsonElement::getAsString).collect(Collectors.toList())
                : tree.getAsJsonObject().keySet();
        for (String name : names) {
            Node n = new Node();
            n.id = String.valueOf(1000 + mNodes.size());
            n.name = name;
            n.typeId = t.id;
            n.level = level;
            n.parent = parent;
            mNodes.put(n.id, n);
            into.add(n);
            if (level < 3) {
                addNodes(tree.getAsJsonObject().get(name), t, level + 1, n, n.children);
            }
        }
    }

    private Node byPath(String typeId, String path) {
        List<Node> level = mTypes.get(typeId).vendors;
        Node found = null;
        for (String name : path.split(SEP)) {
            found = level.stream().filter(n -> n.name.equals(name.trim())).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("elab.json: no " + path + " in type " + typeId));
            level = found.children;
        }
        return found;
    }

    private Map<String, Object> addTable(JsonObject o, String category, String group) {
        Table t = new Table();
        t.id = str(o, "configTypeId");
        t.name = str(o, "name");
        t.description = str(o, "description");
        t.category = category;
        t.subCategory = group != null ? group : t.name;
        t.fullName = (group != null ? group : category) + ": " + t.name;
        for (Map.Entry<String, JsonElement> c : o.getAsJsonObject("components").entrySet()) {
            t.comps.put(c.getKey(), c.getValue().getAsBoolean());
            t.columns.add(mTypes.get(c.getKey()).name);
        }
        for (JsonElement a : o.getAsJsonArray("attributes")) {
            Attr attr = StubServer.GSON.fromJson(a, Attr.class);
            t.attrs.add(attr);
            t.columns.add(attr.name);
        }
        t.columns.add("Notes");
        for (JsonElement r : o.getAsJsonArray("records")) {
            Map<String, String> record = new LinkedHashMap<>();
            for (String column : t.columns) {
                record.put(column, str(r.getAsJsonObject(), column));
            }
            t.records.add(record);
        }
        mTables.put(t.id, t);
        return obj("configTypeId", Integer.parseInt(t.id), "subCategoryName", t.name, "fullConfigTypeName", t.fullName,
                "category", category, "description", t.description);
    }

    synchronized Res handle(Req r, String sub, long customer) {
        String call = r.method + " " + sub;
        try {
            switch (call) {
                case "GET allConfigurations":
                    return Res.json(200, obj("content", mCategories, "totalElements", mCategories.size()));
                case "GET allConfigurationsInfo":
                    return configurationInfo(table(r.q("config_type_id")));
                case "GET configTypeHeaders":
                    return legend(table(r.q("config_type_id")));
                case "GET component-tree":
                    return componentTree(r);
                case "GET filterSearch":
                    return search(type(r.q("filter")), r.q("term").toLowerCase());
                case "GET queries":
                    return listQueries(r, customer);
                case "POST queries":
                case "PUT queries":
                    return saveQuery(r, customer);
                case "DELETE queries":
                    mQueries.remove(own(r.q("queryId"), customer).id);
                    return Res.empty(204);
                case "GET queries/getById":
                    return Res.json(200, own(r.q("queryId"), customer).json);
                case "GET configurationResults":
                    return results(own(r.q("query_id"), customer), r.q("config_type_id"));
                case "GET queryAnalysis":
                    return analysis(own(r.q("queryId"), customer), r.q("configTypeId"));
                case "GET configuration":
                    if (!r.q("type").equalsIgnoreCase("pdf")) {
                        throw new Failure(400, "Unsupported type '" + r.q("type") + "'");
                    }
                    return resultPdf(own(r.q("queryId"), customer), r.q("configId"));
                case "GET dessm/simpleMatrices":
                    return simpleMatrices();
                case "GET dessm/search":
                    return searchMatrices(r);
                case "GET dessm/fileByName":
                    return matrixPdf(r.q("fileName"));
                default:
                    throw new Failure(404, "No such resource: " + call);
            }
        } catch (Failure f) {
            return f.res;
        }
    }

    // ---- configuration tables and component trees

    private Res configurationInfo(Table t) {
        List<Object> types = new ArrayList<>();
        t.comps.forEach((id, required) -> types.add(obj("component_type_id", id,
                "component_type_name", mTypes.get(id).name, "is_required", required)));
        List<Object> attrs = new ArrayList<>();
        for (Attr a : t.attrs) {
            attrs.add(obj("attribute_name", a.name, "filter_type", a.filterType, "is_required", a.required,
                    "attribute_values", a.values));
        }
        return Res.json(200, obj("config_type_id", Integer.parseInt(t.id), "config_type_name", t.fullName,
                "category", t.category, "description", t.description, "matchedObjTypes", types, "attributes", attrs));
    }

    /** The legend of a table: its components and attributes, and the columns of its records. */
    private Res legend(Table t) {
        List<String> objects = new ArrayList<>();
        List<String> attrs = new ArrayList<>();
        List<Object> columns = new ArrayList<>();
        t.comps.forEach((id, required) -> {
            String name = mTypes.get(id).name;
            objects.add(name + (required ? " (required)" : " (optional)"));
            columns.add(obj("COLUMN_NAME", name.toUpperCase().replace(' ', '_'), "COLUMN_DISPLAY_NAME", name));
        });
        for (Attr a : t.attrs) {
            attrs.add(a.name + (a.required ? " (required): " : " (optional): ") + String.join(", ", a.values));
            columns.add(obj("COLUMN_NAME", a.filterType, "COLUMN_DISPLAY_NAME", a.name));
        }
        columns.add(obj("COLUMN_NAME", "NOTES", "COLUMN_DISPLAY_NAME", "Notes"));
        return Res.json(200, obj("OBJECTS_DESC", "Components of " + t.fullName + ": " + String.join("; ", objects)
                        + ".",
                "ATTRIBUTES_DESC", "Attributes: " + (attrs.isEmpty() ? "none" : String.join("; ", attrs)) + ".",
                "ATTRIBUTES", columns));
    }

    /** The children of the deepest of vendorId, familyId, modelId given (vendors when none); cascade nests all. */
    private Res componentTree(Req r) {
        CompType t = type(r.q("componentTypeId"));
        Node deepest = null;
        for (int i = 0; i < ID_PARAMS.length; i++) {
            String id = r.q(ID_PARAMS[i]);
            Node n = mNodes.get(id);
            if (!id.isEmpty() && (n == null || n.level != i || !n.typeId.equals(t.id)
                    || (deepest != null && !n.isUnder(deepest)))) {
                throw new Failure(404, "Unknown " + ID_PARAMS[i] + " " + id + " for component type " + t.id);
            }
            deepest = id.isEmpty() ? deepest : n;
        }
        boolean cascade = Boolean.parseBoolean(r.q("cascade"));
        List<Object> content = new ArrayList<>();
        for (Node n : deepest == null ? t.vendors : deepest.children) {
            content.add(nodeJson(n, cascade));
        }
        return Res.json(200, page(content, r));
    }

    private Map<String, Object> nodeJson(Node n, boolean cascade) {
        Map<String, Object> json = obj("id", n.id, "name", n.name);
        if (cascade && n.level < 3) {
            json.put(CHILD_KEYS[n.level], n.children.stream().map(c -> nodeJson(c, true)).collect(Collectors.toList()));
        }
        return json;
    }

    private Res search(CompType t, String term) {
        List<Object> results = new ArrayList<>();
        if (!term.isEmpty()) {
            collect(t.vendors, term, results);
        }
        return Res.json(200, obj("results", results, "totalCount", results.size()));
    }

    private void collect(List<Node> nodes, String term, List<Object> into) {
        for (Node n : nodes) {
            if (n.name.toLowerCase().contains(term)) {
                String display = n.level == 0 ? "" : n.level == 3 ? n.parent.name + " " + n.name : n.name;
                into.add(obj("objectId", n.objectId(), "displayName", display, "vendor", n.names().get(0)));
            }
            collect(n.children, term, into);
        }
    }

    // ---- saved queries

    private Res listQueries(Req r, long customer) {
        List<Object> content = new ArrayList<>();
        for (Query q : mQueries.values()) {
            if (q.customerId == customer) {
                Table t = mTables.get(str(q.json, "configTypeId"));
                content.add(obj("queryId", q.id, "queryName", q.name(), "configTypeId", q.json.get("configTypeId"),
                        "configName", t == null ? "" : t.fullName, "categoryName", t == null ? "" : t.category,
                        "subCategoryName", t == null ? "" : t.subCategory, "customerId", customer,
                        "links", List.of(obj("rel", "self",
                                "href", r.host() + StubServer.API + "queries/getById?queryId=" + q.id))));
            }
        }
        return Res.json(200, page(content, r));
    }

    /** POST stores a new query; PUT (queryId=) replaces the filters and, when given, the name and table. */
    private Res saveQuery(Req r, long customer) {
        JsonObject body;
        try {
            body = JsonParser.parseString(r.body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(400, "The body is not a JSON object");
        }
        boolean post = r.method.equals("POST");
        Query q = post ? new Query() : own(r.q("queryId"), customer);
        String name = str(body, "queryName").trim();
        String configTypeId = str(body, "configTypeId");
        if (post) {
            q.id = String.valueOf(mNextQueryId);
            q.customerId = customer;
        } else {
            name = name.isEmpty() ? q.name() : name;
            configTypeId = configTypeId.isEmpty() ? str(q.json, "configTypeId") : configTypeId;
        }
        if (name.length() < 3 || name.length() > 30) {
            throw new Failure(400, "A query name has 3 to 30 characters");
        }
        for (Query other : mQueries.values()) {
            if (other.customerId == customer && other != q && other.name().equalsIgnoreCase(name)) {
                throw new Failure(400, "A query named '" + name + "' already exists");
            }
        }
        q.json = normalize(q, body, configTypeId, name);
        if (post) {
            mQueries.put(q.id, q);
            mNextQueryId++;
        }
        return Res.json(post ? 201 : 200, obj("queryId", q.id, "queryName", name));
    }

    /** The stored form of a query (the getById JSON): objects described by their place in the tree. */
    private JsonObject normalize(Query q, JsonObject body, String configTypeId, String name) {
        Table t = mTables.get(configTypeId);
        JsonObject json = new JsonObject();
        json.addProperty("queryId", q.id);
        json.addProperty("queryName", name);
        json.add("configTypeId", configTypeId.matches("[0-9]+")
                ? JsonParser.parseString(configTypeId) : new JsonPrimitive(configTypeId));
        json.addProperty("customerId", q.customerId);
        JsonArray objectFilters = new JsonArray();
        for (JsonElement f : array(body, "objectFilters")) {
            String typeId = str(f.getAsJsonObject(), "objectTypeId");
            JsonArray objects = new JsonArray();
            for (JsonElement o : array(f.getAsJsonObject(), "objects")) {
                JsonObject object = o.getAsJsonObject().deepCopy();
                String id = str(object, "objectId");
                Node n = mNodes.get(id.substring(id.lastIndexOf('/') + 1));
                if (n != null && n.typeId.equals(typeId)) {
                    object.addProperty("objectId", n.id);
                    object.addProperty("recordType", LEVELS[n.level]);
                    object.addProperty("vendorName", n.names().get(0));
                    object.addProperty("objectName", n.name);
                    object.addProperty("desc", StubServer.GSON.toJson(n.names()));
                }
                objects.add(object);
            }
            JsonObject group = new JsonObject();
            group.addProperty("objectTypeId", typeId);
            group.addProperty("objectTypeName", mTypes.containsKey(typeId) ? mTypes.get(typeId).name
                    : str(f.getAsJsonObject(), "objectTypeName"));
            group.add("objects", objects);
            objectFilters.add(group);
        }
        json.add("objectFilters", objectFilters);
        JsonArray attributeFilters = new JsonArray();
        for (JsonElement a : array(body, "attributeFilters")) {
            JsonObject in = a.getAsJsonObject();
            Attr def = attr(t, in);
            JsonObject out = new JsonObject();
            out.addProperty("attributeDisplayName", def != null ? def.name : str(in, "attributeDisplayName"));
            out.addProperty("filterType", def != null ? def.filterType : str(in, "filterType"));
            out.addProperty("configTypeId", configTypeId);
            JsonArray values = new JsonArray();
            array(in, "attributeFilterValues").forEach(v -> values.add(v.getAsString()));
            out.add("attributeFilterValues", values);
            attributeFilters.add(out);
        }
        json.add("attributeFilters", attributeFilters);
        return json;
    }

    // ---- results, analysis and the result PDF

    /** The table the results come from: the one asked for, else the query's own. */
    private Table tableOf(Query q, String configTypeId) {
        String id = configTypeId.isEmpty() || configTypeId.equals("null") ? str(q.json, "configTypeId") : configTypeId;
        Table t = mTables.get(id);
        if (t == null) {
            throw new Failure(404, "The configuration table " + id + " of the query '" + q.name()
                    + "' is not available. Please choose another configuration table.");
        }
        return t;
    }

    private Res results(Query q, String configTypeId) {
        Table t = tableOf(q, configTypeId);
        List<Map<String, String>> records = select(t.records, filters(t, q.json));
        return Res.json(200, obj("result", obj("queryId", q.id, "queryName", q.name(),
                "configTypeId", Integer.parseInt(t.id), "configName", t.fullName, "columns", t.columns,
                "records", records, "totalRecords", records.size())));
    }

    /** Why a query finds no record: what each filter leaves, the filter that empties the result, what would match. */
    private Res analysis(Query q, String configTypeId) {
        Table t = tableOf(q, configTypeId);
        List<Filter> filters = filters(t, q.json);
        int total = t.records.size();
        List<String> lines = new ArrayList<>();
        List<Map<String, String>> remaining = t.records;
        Filter firstEmpty = null;
        List<Filter> emptyAlone = new ArrayList<>();
        for (Filter f : filters) {
            int alone = select(t.records, List.of(f)).size();
            remaining = select(remaining, List.of(f));
            if (alone == 0) {
                emptyAlone.add(f);
            }
            firstEmpty = remaining.isEmpty() && firstEmpty == null ? f : firstEmpty;
            lines.add(f.label + ": " + alone + " of " + records(total) + " match; " + remaining.size()
                    + " left after the filters so far");
        }
        String of = " of " + t.fullName + ".";
        if (!remaining.isEmpty()) {
            return Res.json(200, obj("analysisFilters", String.join("\n", lines), "reasonForException", "",
                    "analysisSuggestion", "", "analysisMessage", "The query '" + q.name() + "' matches "
                            + remaining.size() + " of " + records(total) + of));
        }
        Filter culprit = emptyAlone.isEmpty() ? firstEmpty : emptyAlone.get(0);
        String reason;
        String suggestion = "";
        if (culprit == null) {
            reason = "The table " + t.fullName + " has no support records.";
        } else {
            if (!emptyAlone.isEmpty()) {
                reason = "No record of " + t.fullName + " has " + labels(emptyAlone, ", nor ") + ".";
            } else {
                reason = "Each filter matches records on its own, but no record has " + culprit.label
                        + " together with " + labels(filters.subList(0, filters.indexOf(culprit)), " and ") + ".";
            }
            List<Filter> others = new ArrayList<>(filters);
            others.remove(culprit);
            List<Map<String, String>> without = select(t.records, others);
            Set<String> values = new LinkedHashSet<>();
            for (Map<String, String> record : without.isEmpty() ? t.records : without) {
                values.add(record.getOrDefault(culprit.column, ""));
            }
            values.remove("");
            suggestion = (without.isEmpty() ? "Relax the other filters too: no record matches them either. "
                    : "Change " + culprit.label + ": the other filters alone leave " + records(without.size()) + ". ")
                    + (values.isEmpty() ? "No record of this table names a " + culprit.column + "; remove that filter."
                    : culprit.column + " values " + (without.isEmpty() ? "in the table: " : "in these records: ")
                    + String.join("; ", values) + ".");
        }
        return Res.json(200, obj("analysisFilters", String.join("\n", lines), "reasonForException", reason,
                "analysisSuggestion", suggestion, "analysisMessage", "No records found for the query '" + q.name()
                        + "': " + filters.size() + " filters applied to " + records(total) + of));
    }

    private Res resultPdf(Query q, String configTypeId) {
        Table t = tableOf(q, configTypeId);
        List<Filter> filters = filters(t, q.json);
        List<Map<String, String>> records = select(t.records, filters);
        PdfText pdf = new PdfText().title("E-Lab Navigator results").line("Configuration: " + t.fullName)
                .line("Query: " + q.name() + " (ID " + q.id + ")").heading("Filters");
        filters.forEach(f -> pdf.line(f.label));
        if (filters.isEmpty()) {
            pdf.line("none");
        }
        pdf.heading(records.size() + " of " + records(t.records.size()));
        for (int i = 0; i < records.size(); i++) {
            pdf.heading("Record " + (i + 1));
            records.get(i).forEach((column, value) -> {
                if (!value.isEmpty()) {
                    pdf.line(column + ": " + value);
                }
            });
        }
        return Res.pdf(q.name().replaceAll("[^A-Za-z0-9._-]+", "_") + ".pdf", pdf.toBytes());
    }

    /** The conditions of a query: one per component type with chosen objects and per attribute with values. */
    private List<Filter> filters(Table t, JsonObject query) {
        List<Filter> filters = new ArrayList<>();
        for (JsonElement g : array(query, "objectFilters")) {
            List<List<String>> paths = new ArrayList<>();
            String typeId = str(g.getAsJsonObject(), "objectTypeId");
            for (JsonElement o : array(g.getAsJsonObject(), "objects")) {
                Node n = mNodes.get(str(o.getAsJsonObject(), "objectId"));
                paths.add(n != null && n.typeId.equals(typeId) ? n.names()
                        : List.of("(unknown " + str(o.getAsJsonObject(), "objectId") + ")"));
            }
            if (!paths.isEmpty()) {
                filters.add(filter(str(g.getAsJsonObject(), "objectTypeName"),
                        paths.stream().map(p -> String.join(SEP, p)).collect(Collectors.toList()), cell -> {
                            List<String> names = Arrays.asList(cell.split(SEP));
                            return paths.stream().anyMatch(p -> names.size() >= p.size()
                                    && names.subList(0, p.size()).equals(p));
                        }));
            }
        }
        for (JsonElement a : array(query, "attributeFilters")) {
            Set<String> values = new LinkedHashSet<>();
            for (JsonElement v : array(a.getAsJsonObject(), "attributeFilterValues")) {
                values.add(v.getAsString().replace(";", "").trim());
            }
            values.remove("");
            Attr def = attr(t, a.getAsJsonObject());
            if (!values.isEmpty()) {
                filters.add(filter(def != null ? def.name : str(a.getAsJsonObject(), "attributeDisplayName"),
                        values, cell -> values.stream().anyMatch(v -> v.equalsIgnoreCase(cell.trim()))));
            }
        }
        return filters;
    }

    private static Filter filter(String column, Iterable<String> shown, Predicate<String> test) {
        Filter f = new Filter();
        f.column = column;
        f.label = column + " = " + String.join(" or ", shown);
        f.test = test;
        return f;
    }

    private static List<Map<String, String>> select(List<Map<String, String>> records, List<Filter> filters) {
        return records.stream().filter(r -> filters.stream().allMatch(f -> f.accepts(r))).collect(Collectors.toList());
    }

    private static String labels(List<Filter> filters, String separator) {
        return filters.stream().map(f -> f.label).collect(Collectors.joining(separator));
    }

    private static String records(int n) {
        return n + (n == 1 ? " record" : " records");
    }

    // ---- simple support matrices

    private Res simpleMatrices() {
        Map<String, Map<String, Map<String, List<Object>>>> tree = new LinkedHashMap<>();
        for (String[] m : mMatrices) {
            tree.computeIfAbsent(m[1], k -> new LinkedHashMap<>()).computeIfAbsent(m[2], k -> new LinkedHashMap<>())
                    .computeIfAbsent(m[3], k -> new ArrayList<>()).add(obj("fileName", m[0]));
        }
        return Res.json(200, obj("simpleMatrices", tree));
    }

    /** Matrices in the levels asked for ("ALL" = any) whose file name contains the text, ignoring case. */
    private Res searchMatrices(Req r) {
        String text = r.q("searchText").toLowerCase();
        List<Object> found = new ArrayList<>();
        for (String[] m : mMatrices) {
            if (level(r.q("level1SearchParam"), m[1]) && level(r.q("level2SearchParam"), m[2])
                    && level(r.q("level3SearchParam"), m[3]) && m[0].toLowerCase().contains(text)) {
                found.add(obj("fileName", m[0], "level1", m[1], "level2", m[2], "level3", m[3]));
            }
        }
        return Res.json(200, found);
    }

    private static boolean level(String param, String value) {
        return param.isEmpty() || param.equalsIgnoreCase("ALL") || param.equalsIgnoreCase(value);
    }

    /** A matrix PDF: its levels and the support records of all tables that name its level-2 product. */
    private Res matrixPdf(String fileName) {
        String[] m = mMatrices.stream().filter(x -> x[0].equals(fileName)).findFirst()
                .orElseThrow(() -> new Failure(404, "No support matrix named " + fileName));
        PdfText pdf = new PdfText().title("Simple Support Matrix").line("File: " + m[0])
                .line("Level: " + m[1] + SEP + m[2] + SEP + m[3]).heading("Support records for " + m[2]);
        int count = 0;
        for (Table t : mTables.values()) {
            for (Map<String, String> record : t.records) {
                if (record.values().stream().anyMatch(v -> v.toLowerCase().contains(m[2].toLowerCase()))) {
                    pdf.line(t.fullName + " - " + record.entrySet().stream().filter(c -> !c.getValue().isEmpty())
                            .map(c -> c.getKey() + ": " + c.getValue()).collect(Collectors.joining("; ")));
                    count++;
                }
            }
        }
        if (count == 0) {
            pdf.line("No support record of the E-Lab tables names " + m[2] + ".");
        }
        return Res.pdf(m[0], pdf.toBytes());
    }

    // ---- helpers

    private Query own(String queryId, long customer) {
        Query q = mQueries.get(queryId);
        if (q == null || q.customerId != customer) {
            throw new Failure(404, "Query " + queryId + " was not found");
        }
        return q;
    }

    private Table table(String configTypeId) {
        if (!mTables.containsKey(configTypeId)) {
            throw new Failure(404, "Unknown configuration type " + configTypeId);
        }
        return mTables.get(configTypeId);
    }

    private CompType type(String typeId) {
        if (!mTypes.containsKey(typeId)) {
            throw new Failure(404, "Unknown component type " + typeId);
        }
        return mTypes.get(typeId);
    }

    /** The table's attribute an attribute filter names (by filterType or display name), or null. */
    private static Attr attr(Table t, JsonObject filter) {
        for (Attr a : t == null ? List.<Attr>of() : t.attrs) {
            if (a.filterType.equalsIgnoreCase(str(filter, "filterType"))
                    || a.name.equalsIgnoreCase(str(filter, "attributeDisplayName"))) {
                return a;
            }
        }
        return null;
    }

    /** One page of a list (size=, page=; 20 a page by default) in the paged shape the app reads. */
    private static Map<String, Object> page(List<Object> all, Req r) {
        int size = Math.max(1, r.q("size").matches("[0-9]{1,9}") ? Integer.parseInt(r.q("size")) : 20);
        int number = r.q("page").matches("[0-9]{1,9}") ? Integer.parseInt(r.q("page")) : 0;
        int from = (int) Math.min(all.size(), (long) number * size);
        return obj("content", all.subList(from, Math.min(all.size(), from + size)), "totalElements", all.size(),
                "totalPages", (all.size() + size - 1) / size, "size", size, "number", number);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}

// Stand-in for com.google.firebase.firestore.Query (Cloud Firestore, not served here): filters,
// order, cursors and limit over one collection of the in-memory database. Filter values are stored
// the way documents are (enums by name, whole numbers as Long). A document lacking a filtered or
// ordered field is not in the result; with a range filter and no orderBy, the result is ordered by
// that field; ties (and no order at all) go by document id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Recomputes a filtered, ordered and limited result from one collection each time run() is called,
 * and each builder method returns a new Query rather than changing this one. Listeners rerun the
 * query after every write and report what changesSince finds between the previous and the new
 * result.
 */
public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private enum Op { EQ, IN, GT, GE, LE }

    private static final class Filter {
        final String field;
        final Op op;
        final Object value;

        Filter(String field, Op op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }

        boolean matches(Map<String, Object> data) {
            Object v = DocumentMapper.field(data, field);
            if (v == DocumentMapper.MISSING) return false;
            switch (op) {
                case EQ:
                    return DocumentMapper.same(v, value);
                case IN:
                    for (Object candidate : (List<?>) value)
                        if (DocumentMapper.same(v, candidate)) return true;
                    return false;
                default:
                    // range filters compare values of the same kind only
                    if (!DocumentMapper.sameKind(v, value)) return false;
                    int c = DocumentMapper.compare(v, value);
                    return op == Op.GT ? c > 0 : op == Op.GE ? c >= 0 : c <= 0;
            }
        }
    }

    final FirebaseFirestore db;
    final String collectionPath;
    private final List<Filter> filters;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;
    private final long limit;
    private final DocumentSnapshot startAfter;
    private final DocumentSnapshot endBefore;

    Query(FirebaseFirestore db, String collectionPath) {
        this(db, collectionPath, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), -1, null, null);
    }

    private Query(FirebaseFirestore db, String collectionPath, List<Filter> filters, List<String> orderFields,
                  List<Direction> orderDirections, long limit, DocumentSnapshot startAfter, DocumentSnapshot endBefore) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
        this.limit = limit;
        this.startAfter = startAfter;
        this.endBefore = endBefore;
    }

    private Query withFilter(String field, Op op, Object value) {
        List<Filter> f = new ArrayList<>(filters);
        f.add(new Filter(field, op, DocumentMapper.encode(value)));
        return new Query(db, collectionPath, f, orderFields, orderDirections, limit, startAfter, endBefore);
    }

    public Query whereEqualTo(String field, Object value) {
        return withFilter(field, Op.EQ, value);
    }

    /** Matches documents whose field equals one of the values (at most 10, as the service allows). */
    public Query whereIn(String field, List<? extends Object> values) {
        if (values.isEmpty() || values.size() > 10)
            throw new IllegalArgumentException("Invalid Query. 'in' filters support 1 to 10 elements.");
        return withFilter(field, Op.IN, values);
    }

    public Query whereGreaterThan(String field, Object value) {
        return withFilter(field, Op.GT, value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return withFilter(field, Op.GE, value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return withFilter(field, Op.LE, value);
    }

    public Query orderBy(String field, Direction direction) {
        List<String> f = new ArrayList<>(orderFields);
        List<Direction> d = new ArrayList<>(orderDirections);
        f.add(field);
        d.add(direction);
        return new Query(db, collectionPath, filters, f, d, limit, startAfter, endBefore);
    }

    /**
     * Any value is accepted here, and a negative one means no limit, whereas the SDK throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(db, collectionPath, filters, orderFields, orderDirections, limit, startAfter, endBefore);
    }

    /** Results after this document in the query's order. */
    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(db, collectionPath, filters, orderFields, orderDirections, limit, snapshot, endBefore);
    }

    /** Results before this document in the query's order. */
    public Query endBefore(DocumentSnapshot snapshot) {
        return new Query(db, collectionPath, filters, orderFields, orderDirections, limit, startAfter, snapshot);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = run();
        List<DocumentChange> changes = new ArrayList<>();
        for (int i = 0; i < docs.size(); i++)
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, docs.get(i), -1, i));
        // The Task is already complete when returned, while the SDK's get() completes later, after
        // a server or cache read.
        return Tasks.forResult(new QuerySnapshot(docs, changes));
    }

    /**
     * The source argument is ignored, while the SDK reads from the server or the cache as it
     * names.
     */
    public Task<QuerySnapshot> get(Source source) {
        return get();
    }

    /**
     * The metadataChanges argument is ignored, so no metadata-only event ever arrives, while the
     * SDK with INCLUDE also reports pending-write and cache changes.
     */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(listener);
    }

    /**
     * Listens to the result: at once every document as ADDED, then on each change the documents
     * that entered (ADDED), changed (MODIFIED) or left (REMOVED) it, on the main thread.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.watch(new FirebaseFirestore.Watch(db) {
            private List<QueryDocumentSnapshot> last;

            @Override
            void refresh() {
                List<QueryDocumentSnapshot> now = run();
                List<DocumentChange> changes = changesSince(last, now);
                if (last != null && changes.isEmpty()) return;
                last = now;
                QuerySnapshot snapshot = new QuerySnapshot(now, changes);
                db.post(this, () -> listener.onEvent(snapshot, null));
            }
        });
    }

    // ---- evaluation ----

    private List<String> effectiveOrder() {
        if (!orderFields.isEmpty()) return orderFields;
        for (Filter f : filters)
            if (f.op == Op.GT || f.op == Op.GE || f.op == Op.LE) return Collections.singletonList(f.field);
        return Collections.emptyList();
    }

    private int compareDocs(Map<String, Object> a, String idA, Map<String, Object> b, String idB) {
        List<String> order = effectiveOrder();
        Direction last = Direction.ASCENDING;
        for (int i = 0; i < order.size(); i++) {
            last = i < orderDirections.size() ? orderDirections.get(i) : Direction.ASCENDING;
            Object va = DocumentMapper.field(a, order.get(i));
            Object vb = DocumentMapper.field(b, order.get(i));
            int c = DocumentMapper.compare(va == DocumentMapper.MISSING ? null : va, vb == DocumentMapper.MISSING ? null : vb);
            if (c != 0) return last == Direction.DESCENDING ? -c : c;
        }
        int c = idA.compareTo(idB);
        return last == Direction.DESCENDING ? -c : c;
    }

    /** The result now, in query order. */
    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        List<String> order = effectiveOrder();
        next:
        for (QueryDocumentSnapshot doc : db.collectionDocuments(collectionPath)) {
            for (Filter f : filters) if (!f.matches(doc.data)) continue next;
            for (String field : order) if (DocumentMapper.field(doc.data, field) == DocumentMapper.MISSING) continue next;
            if (startAfter != null && compareDocs(doc.data, doc.getId(), cursorData(startAfter), startAfter.getId()) <= 0) continue;
            if (endBefore != null && compareDocs(doc.data, doc.getId(), cursorData(endBefore), endBefore.getId()) >= 0) continue;
            result.add(doc);
        }
        result.sort(new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                return compareDocs(a.data, a.getId(), b.data, b.getId());
            }
        });
        if (limit >= 0 && result.size() > limit) return new ArrayList<>(result.subList(0, (int) limit));
        return result;
    }

    /**
     * A cursor snapshot of a document that does not exist counts as a document with no fields
     * here, while the SDK throws IllegalArgumentException for it.
     */
    private static Map<String, Object> cursorData(DocumentSnapshot s) {
        return s.data != null ? s.data : new HashMap<>();
    }

    /**
     * The changes that turn the old result into the new one, applied in order: removals first,
     * then each added or changed document in new order, inserted before the first settled document
     * that follows it.
     */
    private static List<DocumentChange> changesSince(List<QueryDocumentSnapshot> old, List<QueryDocumentSnapshot> now) {
        List<DocumentChange> changes = new ArrayList<>();
        if (old == null) {
            for (int i = 0; i < now.size(); i++)
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, now.get(i), -1, i));
            return changes;
        }
        Map<String, Integer> finalIndex = new HashMap<>();
        for (int i = 0; i < now.size(); i++) finalIndex.put(now.get(i).getId(), i);
        Map<String, QueryDocumentSnapshot> oldById = new HashMap<>();
        for (QueryDocumentSnapshot d : old) oldById.put(d.getId(), d);

        List<QueryDocumentSnapshot> work = new ArrayList<>(old);
        for (QueryDocumentSnapshot d : old)
            if (!finalIndex.containsKey(d.getId())) {
                int i = indexOf(work, d.getId());
                work.remove(i);
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED, d, i, -1));
            }
        Set<String> settled = new HashSet<>();
        for (QueryDocumentSnapshot d : now) {
            QueryDocumentSnapshot before = oldById.get(d.getId());
            if (before != null && before.data.equals(d.data)) settled.add(d.getId());
        }
        for (int k = 0; k < now.size(); k++) {
            QueryDocumentSnapshot d = now.get(k);
            if (settled.contains(d.getId())) continue;
            boolean existed = oldById.containsKey(d.getId());
            int oldIndex = -1;
            if (existed) {
                oldIndex = indexOf(work, d.getId());
                work.remove(oldIndex);
            }
            int pos = work.size();
            for (int j = 0; j < work.size(); j++) {
                String id = work.get(j).getId();
                if (settled.contains(id) && finalIndex.get(id) > k) {
                    pos = j;
                    break;
                }
            }
            work.add(pos, d);
            settled.add(d.getId());
            changes.add(new DocumentChange(existed ? DocumentChange.Type.MODIFIED : DocumentChange.Type.ADDED, d, oldIndex, pos));
        }
        return changes;
    }

    private static int indexOf(List<QueryDocumentSnapshot> list, String id) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).getId().equals(id)) return i;
        return -1;
    }
}

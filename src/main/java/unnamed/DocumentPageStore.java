/*
 * Keeps one contiguous window of a result: a list of documents, the index in the whole result
 * where the list starts, and the reported total. The offsets given to getRange, containsRange and
 * countCached are indexes in the whole result and are shifted by startIndex to list positions.
 * load replaces the window, and append extends it at its end.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The documents of a result read so far, from a start index in the whole result, so pages can be
 * shown again without asking the server.
 */
public class DocumentPageStore {

	/** The sizes the page-size combo offers. */
	public static final int[] PAGE_SIZES = { 10, 20, 50, 100, 200, 500, 1000 };

	private final List<Document2> documents = new ArrayList<>();
	private int startIndex = 0;
	private long totalCount = 0;

	/** Replaces the contents with the documents of a new result, starting at index 0. */
	public void load(List<Document2> docs, long total) {
		load(docs, 0, total);
	}

	/** Replaces the contents with documents that start at the given index of the result. */
	public void load(List<Document2> docs, int start, long total) {
		documents.clear();
		documents.addAll(docs);
		startIndex = start;
		totalCount = total;
	}

	/** Appends documents read further on from the cursor. */
	public void append(List<Document2> docs) {
		documents.addAll(docs);
	}

	public void clear() {
		documents.clear();
		startIndex = 0;
		totalCount = 0;
	}

	/** The stored documents of the range, as many as there are. */
	public List<Document2> getRange(int offset, int size) {
		// With startIndex 100 and 50 stored, getRange(120, 20) takes list positions 20 to 40, and
		// getRange(90, 20) clamps to positions 0 to 10.
		int from = Math.max(0, offset - startIndex);
		int to = Math.min(documents.size(), offset - startIndex + size);
		if (from >= to) {
			return new ArrayList<>();
		}
		return new ArrayList<>(documents.subList(from, to));
	}

	public int getStartIndex() {
		return startIndex;
	}

	/** Index in the whole result of the last stored document; startIndex - 1 when empty. */
	public int getLastIndex() {
		// With startIndex 100 and 50 stored, this is 149.
		return startIndex + documents.size() - 1;
	}

	public long getTotalCount() {
		return totalCount;
	}

	/** Whether every document of the range is stored (a range past the known end counts as stored). */
	public boolean containsRange(int offset, int size) {
		if (offset < startIndex) {
			return false;
		}
		int end = offset + size - 1;
		// A totalCount of 0 counts as unknown and leaves the end unclipped. Otherwise a page past
		// the last document only needs up to totalCount - 1, e.g. total 105, offset 100, size 20
		// gives end 104.
		if (totalCount > 0) {
			end = (int) Math.min(end, totalCount - 1);
		}
		return end <= getLastIndex();
	}

	/** The page can be shown from the store alone, without reading from the server. */
	public boolean isStored(int offset, int size) {
		return containsRange(offset, size);
	}

	/** How many documents of the range from offset are stored. */
	public int countCached(int offset, int size) {
		return getRange(offset, size).size();
	}

	public void replace(Document2 oldDoc, Document2 newDoc) {
		int index = documents.indexOf(oldDoc);
		if (index >= 0) {
			documents.set(index, newDoc);
		}
	}

	public void remove(Document2 doc) {
		// Only a removal that found the document lowers the count, and never below zero.
		if (documents.remove(doc) && totalCount > 0) {
			totalCount--;
		}
	}

	public List<Document2> getDocuments() {
		return Collections.unmodifiableList(documents);
	}
}

/*
 * Receives comparison events in this order: prepare, then onCount, then onStatus and onProgress
 * during the scans, and onReport last.
 */
package unnamed;

public interface ComparisonListener {
    
    void onCount(int n1, int n2);
    
    void onStatus(String status);
    
    void onProgress(int processed, int total);
    
    void onReport(ComparisonReport report, boolean canceled);
    
    void prepare();
}

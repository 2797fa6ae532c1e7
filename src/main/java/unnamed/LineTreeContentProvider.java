/*
 * Tree content provider that uses the input array's elements as roots and gives each pipeline
 * stage one child per line of its trimmed specification. getParent always returns null.
 */
package unnamed;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class LineTreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        return inputElement instanceof Object[] ? (Object[]) inputElement : new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {

        if (parentElement instanceof PipelineStage) {
            // A null specification counts as empty, and trimming first removes leading and
            // trailing blank lines, so "a\nb\n" gives two children.
            return Splitter.on('\n').splitToList(Strings.nullToEmpty(((PipelineStage)parentElement).specification).trim()).toArray();
        }
        return new Object[0];
    }

    @Override
    public boolean hasChildren(Object element) {
        // A stage shows an expander only when StringUtils2.countLines reports more than one line
        // in the same trimmed text that getChildren splits.
        return element instanceof PipelineStage && StringUtils2
                .countLines(Strings.nullToEmpty(((PipelineStage)element).specification).trim()) > 1;
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

}

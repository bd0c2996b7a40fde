// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.actionSystem.EditorActionManager;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.SelectionEvent;
import com.intellij.openapi.editor.event.SelectionListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.FoldingListener;
import com.intellij.openapi.editor.ex.FoldingModelEx;
import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * An editor over a Document, shown in a JTextPane (no line wrap) in a JScrollPane under an optional header.
 * The pane shows the document with each collapsed fold region replaced by its placeholder; clicking a
 * placeholder expands the region. Highlighters colour the text through the pane's character attributes.
 * Caret, selection and scrolling work on the pane, in document offsets; typing in the pane edits the document.
 */
public class EditorImpl extends UserDataHolderBase implements EditorEx {
    private static final SimpleAttributeSet PLACEHOLDER_STYLE = new SimpleAttributeSet();

    static {
        // Placeholders always show in grey italics here, whereas IntelliJ draws them with the
        // folded-text attributes of the colour scheme.
        StyleConstants.setForeground(PLACEHOLDER_STYLE, Color.GRAY);
        StyleConstants.setItalic(PLACEHOLDER_STYLE, true);
    }

    private final DocumentImpl document;
    private final Project project;
    private final boolean viewer;
    private final DefaultStyledDocument view = new DefaultStyledDocument();
    private final JTextPane text;
    private final JScrollPane scrollPane;
    private final JPanel component = new JPanel(new BorderLayout());
    private JComponent header;
    private volatile boolean disposed;
    private final Disposable disposable = Disposer.newDisposable();
    private boolean syncing;
    private final List<CaretListener> caretListeners = new CopyOnWriteArrayList<>();
    private final List<SelectionListener> selectionListeners = new CopyOnWriteArrayList<>();
    private int lastCaret;
    private TextRange lastSelection = new TextRange(0, 0);
    private final Folding folding = new Folding();
    private final Markup markup = new Markup();

    /** Collapsed top-level regions in order, and where their placeholders begin in the pane. */
    private List<Fold> collapsed = List.of();
    private int[] foldStart = new int[0];
    private int[] foldEnd = new int[0];
    private int[] placeholderStart = new int[0];
    private int[] placeholderLength = new int[0];

    private long highlighterCount;
    private boolean rebuildPending;
    private int pendingStart;
    private int pendingEnd;

    private final DocumentListener documentListener = new DocumentListener() {
        @Override
        public void beforeDocumentChange(DocumentEvent e) {
            int start = e.getOffset();
            int end = start + e.getOldLength();
            rebuildPending = false;
            for (Fold f : collapsed) {
                if (f.getStartOffset() < end && start < f.getEndOffset()) {
                    rebuildPending = true;
                }
            }
            pendingStart = modelToView(start);
            pendingEnd = modelToView(end);
        }

        @Override
        public void documentChanged(DocumentEvent e) {
            folding.regions.removeIf(f -> !f.isValid());
            markup.highlighters.removeIf(h -> !h.isValid());
            if (rebuildPending) {
                rebuild();
                return;
            }
            syncing = true;
            try {
                view.remove(pendingStart, pendingEnd - pendingStart);
                view.insertString(pendingStart, e.getNewFragment().toString(), null);
                computeMapping();
                restyle(pendingStart, pendingStart + e.getNewLength());
            } catch (BadLocationException ex) {
                throw new IllegalStateException(ex);
            } finally {
                syncing = false;
            }
            fireCaretAndSelection();
        }
    };

    public EditorImpl(Document document, Project project, boolean viewer) {
        this.document = (DocumentImpl) document;
        this.project = project;
        this.viewer = viewer;
        text = new JTextPane(view) {
            @Override
            public boolean getScrollableTracksViewportWidth() {
                // Lines never soft-wrap in this stub: the pane tracks the viewport width only
                // while its content fits, so longer lines scroll sideways, while IntelliJ
                // soft-wraps when the editor settings ask for it.
                return getParent() == null || getUI().getPreferredSize(this).width <= getParent().getWidth();
            }
        };
        text.setCaret(new DefaultCaret() {
            @Override
            public void focusGained(FocusEvent e) {
                super.focusGained(e);
                setVisible(true);
            }
        });
        text.setEditable(!viewer);
        EditorColorsScheme scheme = EditorColorsManager.getInstance().getGlobalScheme();
        Style base = view.getStyle(StyleContext.DEFAULT_STYLE);
        // Font family and size are fixed here, while IntelliJ takes the editor font and size from
        // the colour scheme.
        StyleConstants.setFontFamily(base, Font.MONOSPACED);
        StyleConstants.setFontSize(base, 13);
        StyleConstants.setForeground(base, scheme.getDefaultForeground());
        text.setBackground(scheme.getDefaultBackground());
        view.setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String s, AttributeSet a) throws BadLocationException {
                replace(fb, offset, 0, s, a);
            }

            @Override
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                replace(fb, offset, length, "", null);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a) throws BadLocationException {
                if (syncing) {
                    fb.replace(offset, length, s, a);
                } else {
                    document.replaceString(viewToModel(offset), viewToModel(offset + length), s == null ? "" : s);
                }
            }
        });
        text.putClientProperty(CommonDataKeys.EDITOR.getName(), this);
        text.addCaretListener(e -> {
            if (!syncing) {
                fireCaretAndSelection();
            }
        });
        text.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int v = text.viewToModel2D(e.getPoint());
                for (int i = 0; i < collapsed.size(); i++) {
                    if (v >= placeholderStart[i] && v < placeholderStart[i] + placeholderLength[i]) {
                        Fold fold = collapsed.get(i);
                        folding.runBatchFoldingOperation(() -> fold.setExpanded(true));
                        return;
                    }
                }
            }
        });
        scrollPane = new JScrollPane(text);
        component.add(scrollPane, BorderLayout.CENTER);
        EditorActionManager.getInstance().bindKeys(this, text);
        this.document.editorListeners.add(documentListener);
        rebuild();
    }

    /** Detaches the editor from its document; EditorFactory.releaseEditor calls it. */
    public void release() {
        disposed = true;
        Disposer.dispose(disposable);
        document.editorListeners.remove(documentListener);
        folding.regions.forEach(RangeMarkerImpl::dispose);
        markup.highlighters.forEach(RangeMarkerImpl::dispose);
    }

    private void rebuild() {
        int caret = getCaretModel().getOffset();
        int selectionStart = selection().getStartOffset();
        int selectionEnd = selection().getEndOffset();
        Point position = scrollPane.getViewport().getViewPosition();
        List<Fold> top = new ArrayList<>();
        int lastEnd = -1;
        for (Fold f : folding.sorted()) {
            if (!f.isExpanded() && f.getStartOffset() >= lastEnd) {
                top.add(f);
                lastEnd = f.getEndOffset();
            }
        }
        collapsed = top;
        computeMapping();
        String t = document.getText();
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (Fold f : collapsed) {
            sb.append(t, pos, f.getStartOffset()).append(f.getPlaceholderText());
            pos = f.getEndOffset();
        }
        sb.append(t, pos, t.length());
        syncing = true;
        try {
            view.remove(0, view.getLength());
            view.insertString(0, sb.toString(), null);
            restyle(0, view.getLength());
            int length = t.length();
            text.setCaretPosition(modelToView(Math.min(selectionStart == caret ? selectionEnd : selectionStart, length)));
            text.moveCaretPosition(modelToView(Math.min(caret, length)));
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        } finally {
            syncing = false;
        }
        scrollPane.getViewport().setViewPosition(position);
        fireCaretAndSelection();
    }

    private void computeMapping() {
        int n = collapsed.size();
        foldStart = new int[n];
        foldEnd = new int[n];
        placeholderStart = new int[n];
        placeholderLength = new int[n];
        int shift = 0;
        for (int i = 0; i < n; i++) {
            Fold f = collapsed.get(i);
            foldStart[i] = f.getStartOffset();
            foldEnd[i] = f.getEndOffset();
            placeholderStart[i] = foldStart[i] - shift;
            placeholderLength[i] = f.getPlaceholderText().length();
            shift += foldEnd[i] - foldStart[i] - placeholderLength[i];
        }
    }

    /** Pane offset of a document offset; an offset inside a collapsed region maps to its placeholder's start. */
    private int modelToView(int offset) {
        int i = lastBelow(foldStart, offset);
        if (i < 0) {
            return offset;
        }
        return offset < foldEnd[i] ? placeholderStart[i] : placeholderStart[i] + placeholderLength[i] + offset - foldEnd[i];
    }

    private int viewToModel(int offset) {
        int i = lastBelow(placeholderStart, offset);
        if (i < 0) {
            return offset;
        }
        int placeholderEnd = placeholderStart[i] + placeholderLength[i];
        return offset < placeholderEnd ? foldStart[i] : foldEnd[i] + offset - placeholderEnd;
    }

    /** Index of the last value below the key in the ascending array, or -1. */
    private static int lastBelow(int[] values, int key) {
        int i = Arrays.binarySearch(values, key);
        if (i < 0) {
            return -i - 2;
        }
        while (i > 0 && values[i - 1] == key) {
            i--;
        }
        return i - 1;
    }

    /** Clears the pane's attributes in the range and applies placeholders and highlighters (by layer) again. */
    private void restyle(int viewStart, int viewEnd) {
        view.setCharacterAttributes(viewStart, viewEnd - viewStart, SimpleAttributeSet.EMPTY, true);
        for (int i = Math.max(0, lastBelow(placeholderStart, viewStart)); i < collapsed.size() && placeholderStart[i] < viewEnd; i++) {
            view.setCharacterAttributes(placeholderStart[i], placeholderLength[i], PLACEHOLDER_STYLE, false);
        }
        int modelStart = viewToModel(viewStart);
        int modelEnd = viewToModel(viewEnd);
        List<Highlighter> hit = new ArrayList<>();
        for (Highlighter h : markup.highlighters) {
            if (h.isValid() && h.getStartOffset() <= modelEnd && h.getEndOffset() >= modelStart) {
                hit.add(h);
            }
        }
        hit.sort(Comparator.comparingInt(Highlighter::getLayer).thenComparingLong(h -> h.sequence));
        for (Highlighter h : hit) {
            int s = Math.max(modelToView(h.getStartOffset()), viewStart);
            int e = Math.min(modelToView(h.getEndOffset()), viewEnd);
            if (e > s) {
                view.setCharacterAttributes(s, e - s, style(h.getTextAttributes()), false);
            }
        }
    }

    private static SimpleAttributeSet style(TextAttributes attributes) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        if (attributes.getForegroundColor() != null) {
            StyleConstants.setForeground(style, attributes.getForegroundColor());
        }
        if (attributes.getBackgroundColor() != null) {
            StyleConstants.setBackground(style, attributes.getBackgroundColor());
        }
        StyleConstants.setBold(style, (attributes.getFontType() & Font.BOLD) != 0);
        StyleConstants.setItalic(style, (attributes.getFontType() & Font.ITALIC) != 0);
        EffectType effect = attributes.getEffectType();
        // Only underscore effects show here, as a plain underline; other effect types and the
        // effect colour are dropped, though IntelliJ draws them.
        StyleConstants.setUnderline(style, effect == EffectType.LINE_UNDERSCORE || effect == EffectType.BOLD_LINE_UNDERSCORE);
        return style;
    }

    private TextRange selection() {
        return new TextRange(viewToModel(text.getSelectionStart()), viewToModel(text.getSelectionEnd()));
    }

    private void fireCaretAndSelection() {
        int caret = getCaretModel().getOffset();
        if (caret != lastCaret) {
            lastCaret = caret;
            CaretEvent event = new CaretEvent(this);
            caretListeners.forEach(l -> l.caretPositionChanged(event));
        }
        TextRange selection = selection();
        if (!selection.equals(lastSelection) && (selection.getLength() > 0 || lastSelection.getLength() > 0)) {
            SelectionEvent event = new SelectionEvent(this);
            lastSelection = selection;
            selectionListeners.forEach(l -> l.selectionChanged(event));
        }
        lastSelection = selection;
    }

    @Override
    public DocumentImpl getDocument() {
        return document;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public VirtualFile getVirtualFile() {
        return FileDocumentManager.getInstance().getFile(document);
    }

    @Override
    public boolean isViewer() {
        return viewer;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /** Disposed when the editor is released. */
    public Disposable getDisposable() {
        return disposable;
    }

    /**
     * A new wrapper is returned on each call, unlike IntelliJ's single caret model per editor;
     * listeners still go to the editor's shared list.
     */
    @Override
    public CaretModel getCaretModel() {
        return new CaretModel() {
            @Override
            public int getOffset() {
                return viewToModel(text.getCaretPosition());
            }

            @Override
            public void moveToOffset(int offset) {
                text.setCaretPosition(modelToView(offset));
            }

            @Override
            public void addCaretListener(CaretListener listener) {
                caretListeners.add(listener);
            }
        };
    }

    /**
     * A fresh wrapper on each call as well, unlike IntelliJ; every offset goes through viewToModel
     * on the pane's selection.
     */
    @Override
    public SelectionModel getSelectionModel() {
        return new SelectionModel() {
            @Override
            public int getSelectionStart() {
                return selection().getStartOffset();
            }

            @Override
            public int getSelectionEnd() {
                return selection().getEndOffset();
            }

            @Override
            public boolean hasSelection() {
                return selection().getLength() > 0;
            }

            @Override
            public void setSelection(int startOffset, int endOffset) {
                text.setCaretPosition(modelToView(startOffset));
                text.moveCaretPosition(modelToView(endOffset));
            }

            @Override
            public void removeSelection() {
                text.setCaretPosition(text.getCaretPosition());
            }

            @Override
            public void addSelectionListener(SelectionListener listener) {
                selectionListeners.add(listener);
            }
        };
    }

    @Override
    public FoldingModelEx getFoldingModel() {
        return folding;
    }

    @Override
    public MarkupModel getMarkupModel() {
        return markup;
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public JComponent getContentComponent() {
        return text;
    }

    @Override
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    @Override
    public JComponent getHeaderComponent() {
        return header;
    }

    @Override
    public void setHeaderComponent(JComponent header) {
        if (this.header != null) {
            component.remove(this.header);
        }
        this.header = header;
        if (header != null) {
            component.add(header, BorderLayout.NORTH);
        }
        component.revalidate();
        component.repaint();
    }

    @Override
    public Point offsetToXY(int offset) {
        int v = modelToView(offset);
        try {
            Rectangle2D r = text.modelToView2D(v);
            if (r != null) {
                return new Point((int) r.getX(), (int) r.getY());
            }
        } catch (BadLocationException e) {
            throw new IllegalArgumentException(e);
        }
        // Before the pane has a layout, modelToView2D gives null and the point is estimated from
        // the line index, the width of 'm' and the font height, which is exact only for a
        // monospaced font; IntelliJ computes it from its own layout.
        FontMetrics metrics = text.getFontMetrics(text.getFont());
        int line = text.getDocument().getDefaultRootElement().getElementIndex(v);
        int column = v - text.getDocument().getDefaultRootElement().getElement(line).getStartOffset();
        return new Point(column * metrics.charWidth('m'), line * metrics.getHeight());
    }

    private final class Fold extends RangeMarkerImpl implements FoldRegion {
        private final String placeholder;
        private boolean expanded = true;

        Fold(int start, int end, String placeholder) {
            super(document, start, end, false);
            this.placeholder = placeholder;
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }

        @Override
        public void setExpanded(boolean expanded) {
            // Outside a batch this stub rebuilds the view at once through changed(), whereas
            // IntelliJ requires expanding or collapsing inside runBatchFoldingOperation.
            if (this.expanded != expanded && isValid()) {
                this.expanded = expanded;
                folding.changed();
                folding.listeners.forEach(l -> l.onFoldRegionStateChange(this));
            }
        }

        @Override
        public String getPlaceholderText() {
            return placeholder;
        }
    }

    private final class Folding implements FoldingModelEx {
        final Set<Fold> regions = ConcurrentHashMap.newKeySet();
        final List<FoldingListener> listeners = new CopyOnWriteArrayList<>();
        private int batchDepth;
        private boolean dirty;

        List<Fold> sorted() {
            List<Fold> list = new ArrayList<>(regions);
            list.sort(Comparator.comparingInt(Fold::getStartOffset).thenComparing(Fold::getEndOffset, Comparator.reverseOrder()));
            return list;
        }

        void changed() {
            dirty = true;
            if (batchDepth == 0) {
                runBatchFoldingOperation(() -> {
                });
            }
        }

        @Override
        public FoldRegion addFoldRegion(int startOffset, int endOffset, String placeholderText) {
            // Unlike IntelliJ, which logs an error and returns null when a region is added outside
            // runBatchFoldingOperation, this stub accepts the call at any time.
            if (startOffset < 0 || startOffset >= endOffset || endOffset > document.getTextLength()) {
                return null;
            }
            for (Fold f : regions) {
                int s = f.getStartOffset();
                int e = f.getEndOffset();
                boolean nested = s <= startOffset && endOffset <= e || startOffset <= s && e <= endOffset;
                if (s == startOffset && e == endOffset || s < endOffset && startOffset < e && !nested) {
                    return null;
                }
            }
            Fold fold = new Fold(startOffset, endOffset, placeholderText);
            regions.add(fold);
            return fold;
        }

        @Override
        public void removeFoldRegion(FoldRegion region) {
            // Removal is also accepted outside a batch here; IntelliJ requires
            // runBatchFoldingOperation for it.
            if (regions.remove(region)) {
                ((Fold) region).dispose();
                if (!region.isExpanded()) {
                    changed();
                }
            }
        }

        @Override
        public void runBatchFoldingOperation(Runnable operation) {
            batchDepth++;
            try {
                operation.run();
            } finally {
                if (--batchDepth == 0 && dirty) {
                    dirty = false;
                    rebuild();
                }
            }
        }

        @Override
        public boolean isFoldingEnabled() {
            // Always true here; IntelliJ returns false while folding is switched off for the
            // editor.
            return true;
        }

        @Override
        public void addListener(FoldingListener listener, Disposable parentDisposable) {
            listeners.add(listener);
            Disposer.register(parentDisposable, () -> listeners.remove(listener));
        }
    }

    private final class Highlighter extends RangeMarkerImpl implements RangeHighlighter {
        final long sequence = highlighterCount++;
        private final int layer;
        private final TextAttributes attributes;

        Highlighter(int start, int end, int layer, TextAttributes attributes) {
            super(document, start, end, true);
            this.layer = layer;
            this.attributes = attributes;
        }

        @Override
        public int getLayer() {
            return layer;
        }

        @Override
        public TextAttributes getTextAttributes() {
            return attributes;
        }
    }

    private final class Markup implements MarkupModel {
        final Set<Highlighter> highlighters = ConcurrentHashMap.newKeySet();

        @Override
        public RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes,
                                                    HighlighterTargetArea targetArea) {
            // The target area is ignored: the highlighter colours exactly the given range, whereas
            // IntelliJ paints whole lines for LINES_IN_RANGE.
            Highlighter h = new Highlighter(startOffset, endOffset, layer, textAttributes);
            highlighters.add(h);
            restyle(modelToView(h.getStartOffset()), modelToView(h.getEndOffset()));
            return h;
        }

        @Override
        public void removeHighlighter(RangeHighlighter highlighter) {
            Highlighter h = (Highlighter) highlighter;
            if (highlighters.remove(h)) {
                h.dispose();
                restyle(modelToView(h.getStartOffset()), modelToView(h.getEndOffset()));
            }
        }
    }
}

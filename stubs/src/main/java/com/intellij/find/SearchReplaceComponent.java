// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.find;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.actionSystem.ex.CheckboxAction;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.project.Project;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A search bar: a search field (with a replace field below it in replace mode), the primary actions beside the
 * field, the extra actions and a close button at the right. Actions show as buttons, check boxes, separators or
 * their own components, and run with the data of this component's place (the editor it heads). Enter and
 * Shift+Enter in a single-line field run FindNext and FindPrevious, Escape runs the close action. Listeners hear
 * of every change of the field texts and of the multiline state.
 */
public class SearchReplaceComponent extends JPanel {
    private static final Color NOT_FOUND = new Color(0xFFCCCC);
    private final JTextArea searchField = new JTextArea(1, 25);
    private final JTextArea replaceField = new JTextArea(1, 25);
    private final JScrollPane replacePane = new JScrollPane(replaceField);
    private final Color regularBackground = searchField.getBackground();
    private final List<Item> items = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Runnable closeAction;
    private boolean multiline;

    public interface Listener {
        void searchFieldDocumentChanged();

        void replaceFieldDocumentChanged();

        void multilineStateChanged();
    }

    /**
     * All three arguments are ignored in this stub, so actions get their data from client
     * properties on this bar and its parents (through DataManager) rather than from the given data
     * provider, as the platform's builder would supply it.
     */
    public static Builder buildFor(Project project, JComponent component, Object dataProvider) {
        return new Builder();
    }

    public static final class Builder {
        private final List<AnAction> primary = new ArrayList<>();
        private final List<AnAction> extra = new ArrayList<>();
        private Runnable closeAction;

        private Builder() {
        }

        public Builder addPrimarySearchActions(AnAction... actions) {
            primary.addAll(Arrays.asList(actions));
            return this;
        }

        public Builder addExtraSearchActions(AnAction... actions) {
            extra.addAll(Arrays.asList(actions));
            return this;
        }

        public Builder withCloseAction(Runnable closeAction) {
            this.closeAction = closeAction;
            return this;
        }

        public SearchReplaceComponent build() {
            return new SearchReplaceComponent(primary, extra, closeAction);
        }
    }

    private SearchReplaceComponent(List<AnAction> primary, List<AnAction> extra, Runnable closeAction) {
        super(new BorderLayout());
        this.closeAction = closeAction;
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
        searchField.getDocument().addDocumentListener(changes(Listener::searchFieldDocumentChanged));
        replaceField.getDocument().addDocumentListener(changes(Listener::replaceFieldDocumentChanged));
        bind(searchField, "ENTER", "FindNext");
        bind(searchField, "shift ENTER", "FindPrevious");
        for (JTextArea field : new JTextArea[]{searchField, replaceField}) {
            field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
            field.getActionMap().put("close", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (closeAction != null) {
                        closeAction.run();
                    }
                }
            });
        }
        replacePane.setVisible(false);
        JPanel fields = new JPanel(new BorderLayout());
        fields.add(new JScrollPane(searchField), BorderLayout.CENTER);
        fields.add(toolbar(primary), BorderLayout.EAST);
        fields.add(replacePane, BorderLayout.SOUTH);
        JPanel right = toolbar(extra);
        JButton close = new JButton("\u00d7");
        close.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        close.addActionListener(e -> {
            if (closeAction != null) {
                closeAction.run();
            }
        });
        right.add(close);
        add(fields, BorderLayout.CENTER);
        add(right, BorderLayout.EAST);
    }

    private DocumentListener changes(Consumer<Listener> call) {
        return new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                tell(call);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                tell(call);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        };
    }

    private void tell(Consumer<Listener> call) {
        for (Listener listener : new ArrayList<>(listeners)) {
            call.accept(listener);
        }
    }

    private void bind(JTextArea field, String keyStroke, String actionId) {
        field.getInputMap().put(KeyStroke.getKeyStroke(keyStroke), actionId);
        field.getActionMap().put(actionId, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AnAction action = ActionManager.getInstance().getAction(actionId);
                if (action != null) {
                    perform(action, action.getTemplatePresentation().clone());
                }
            }
        });
    }

    private JPanel toolbar(List<AnAction> actions) {
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        for (AnAction action : actions) {
            Presentation presentation = action.getTemplatePresentation().clone();
            JComponent component;
            if (action instanceof Separator) {
                component = new JSeparator(SwingConstants.VERTICAL);
                component.setPreferredSize(new Dimension(2, 18));
            } else if (action instanceof CustomComponentAction) {
                component = ((CustomComponentAction) action).createCustomComponent(presentation, "EditorSearch");
                presentation.putClientProperty(CustomComponentAction.COMPONENT_KEY, component);
            } else {
                AbstractButton button = action instanceof CheckboxAction ? new JCheckBox() : new JButton();
                button.addActionListener(e -> perform(action, presentation));
                component = button;
            }
            items.add(new Item(action, presentation, component));
            bar.add(component);
        }
        return bar;
    }

    private AnActionEvent event(Presentation presentation) {
        return AnActionEvent.createEvent(DataManager.getInstance().getDataContext(this), presentation,
                "EditorSearch", ActionUiKind.NONE, null);
    }

    private void perform(AnAction action, Presentation presentation) {
        ActionUtil.performAction(action, event(presentation));
        updateActions();
    }

    /** Updates every action and shows its presentation: text (or icon), description, enabled, visible, selected. */
    public void updateActions() {
        for (Item item : items) {
            item.action.update(event(item.presentation));
            if (item.component instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) item.component;
                Presentation p = item.presentation;
                button.setText(p.getText());
                button.setIcon(p.getText() == null ? p.getIcon() : null);
                button.setToolTipText(p.getDescription());
                button.setEnabled(p.isEnabled());
                button.setVisible(p.isVisible());
                button.setSelected(Toggleable.isSelected(p));
            }
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        updateActions();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public JTextComponent getSearchTextComponent() {
        return searchField;
    }

    public void requestFocusInTheSearchFieldAndSelectContent(Project project) {
        searchField.requestFocusInWindow();
        searchField.selectAll();
    }

    public void setRegularBackground() {
        searchField.setBackground(regularBackground);
    }

    public void setNotFoundBackground() {
        searchField.setBackground(NOT_FOUND);
    }

    public boolean isMultiline() {
        return multiline;
    }

    /** Shows the texts and modes, telling listeners of what changes. In multiline mode Enter makes a new line. */
    public void update(String findText, String replaceText, boolean replaceMode, boolean multiline) {
        if (!searchField.getText().equals(findText)) {
            searchField.setText(findText);
        }
        if (!replaceField.getText().equals(replaceText)) {
            replaceField.setText(replaceText);
        }
        replacePane.setVisible(replaceMode);
        if (this.multiline != multiline) {
            this.multiline = multiline;
            if (multiline) {
                searchField.getInputMap().remove(KeyStroke.getKeyStroke("ENTER"));
            } else {
                searchField.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "FindNext");
            }
            searchField.setRows(multiline ? 3 : 1);
            revalidate();
            tell(Listener::multilineStateChanged);
        }
    }

    private static final class Item {
        final AnAction action;
        final Presentation presentation;
        final JComponent component;

        Item(AnAction action, Presentation presentation, JComponent component) {
            this.action = action;
            this.presentation = presentation;
            this.component = component;
        }
    }
}

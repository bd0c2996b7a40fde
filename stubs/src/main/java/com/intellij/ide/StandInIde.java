// Stand-in for the IDE, written to start the plug-in: it reads META-INF/plugin.xml and does what the IDE does with it.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.ApplicationImpl;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.editor.actionSystem.EditorActionManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager;
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.ProjectImpl;
import com.intellij.openapi.startup.ProjectActivity;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.ToolWindowManager;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.xml.parsers.DocumentBuilderFactory;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The IDE's part in starting the plug-in: the application, one project for a folder, the extensions and actions that
 * plugin.xml declares, the post-startup activities, and a window with editor tabs, a Find tool window, menus and a
 * toolbar. Usage: {@code java -cp ... com.intellij.ide.StandInIde FILE...} from the project folder.
 */
public final class StandInIde {
    private static final Set<String> MODULES = Set.of("com.intellij.modules.platform", "com.intellij.modules.lang");
    private static final Map<String, String> MENUS = Map.of("FileMenu", "File", "EditMenu", "Edit", "ToolsMenu", "Tools");

    private final ApplicationImpl application = new ApplicationImpl();
    private final ProjectImpl project;
    private final File projectDir;
    private final List<ProjectActivity> startupActivities = new ArrayList<>();
    private final List<Object> extensions = new ArrayList<>();
    private final Map<String, List<String>> groups = new LinkedHashMap<>();
    private final List<FileType> fileTypes = new ArrayList<>();

    public StandInIde(File projectDir) {
        ApplicationManager.setApplication(application);
        this.projectDir = projectDir.getAbsoluteFile();
        project = new ProjectImpl(projectDir);
        ToolWindowManager.getInstance(project).registerToolWindow("Find");
        ActionManager actions = ActionManager.getInstance();
        // Find, Find Next and Find Previous are plain input-dialog and text-search actions here,
        // whereas the platform's Find opens the search bar in the editor.
        actions.replaceAction("Find", new PlainFindAction("Find...", 0));
        actions.replaceAction("FindNext", new PlainFindAction("Find Next Occurrence", 1));
        actions.replaceAction("FindPrevious", new PlainFindAction("Find Previous Occurrence", -1));
        actions.registerAction("AssociateWithFileType", new AssociateFileTypeAction());
        groups.put("FileMenu", new ArrayList<>(List.of("AssociateWithFileType")));
        groups.put("EditMenu", new ArrayList<>(List.of("Find", "FindNext", "FindPrevious")));
    }

    public ProjectImpl getProject() {
        return project;
    }

    /** Reads META-INF/plugin.xml from the class path and registers what it declares. */
    public void loadPlugin(ClassLoader loader) throws Exception {
        URL url = loader.getResource("META-INF/plugin.xml");
        if (url == null) {
            throw new IllegalStateException("no META-INF/plugin.xml on the class path");
        }
        Element root;
        try (InputStream in = url.openStream()) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        for (Element depends : children(root, "depends")) {
            // Only these two modules count as present here, so a plug-in that depends on any other
            // module stops loading with an exception, where the platform offers many more modules.
            if (!MODULES.contains(depends.getTextContent().trim())) {
                throw new IllegalStateException("plug-in depends on a missing module: " + depends.getTextContent());
            }
        }
        for (Element ns : children(root, "extensions")) {
            for (Element ext : children(ns, null)) {
                registerExtension(loader, ext);
            }
        }
        // Only action elements placed directly under actions are registered; nested group
        // elements, which the platform also registers, are skipped here.
        for (Element group : children(root, "actions")) {
            for (Element action : children(group, "action")) {
                registerAction(loader, action);
            }
        }
    }

    private void registerExtension(ClassLoader loader, Element ext) throws Exception {
        switch (ext.getTagName()) {
            case "fileEditorProvider" -> FileEditorProviderManager.getInstance()
                    .registerProvider((FileEditorProvider) create(loader, ext.getAttribute("implementation")));
            case "projectService" -> {
                String impl = ext.getAttribute("serviceImplementation");
                String api = ext.getAttribute("serviceInterface");
                Class<?> implClass = loader.loadClass(impl);
                @SuppressWarnings("unchecked")
                Class<Object> key = (Class<Object>) (api.isEmpty() ? implClass : loader.loadClass(api));
                project.registerService(key, () -> project.instantiate(implClass));
            }
            case "postStartupActivity" -> startupActivities.add((ProjectActivity) create(loader, ext.getAttribute("implementation")));
            case "fileType" -> {
                String impl = ext.getAttribute("implementationClass");
                // The file type is always read from the static field named by fieldName, so
                // fieldName must be given here, while the platform can also create an instance of
                // implementationClass.
                FileType type = (FileType) loader.loadClass(impl).getField(ext.getAttribute("fieldName")).get(null);
                fileTypes.add(type);
                String list = ext.getAttribute("extensions");
                FileTypeManager.getInstance().registerFileType(type, list.isEmpty() ? new String[]{type.getDefaultExtension()} : list.split(";"));
            }
            case "refactoring.elementListenerProvider" -> extensions.add(create(loader, ext.getAttribute("implementation")));
            case "editorActionHandler" -> {
                String impl = ext.getAttribute("implementationClass");
                EditorActionManager manager = EditorActionManager.getInstance();
                String id = ext.getAttribute("action");
                Object handler = loader.loadClass(impl).getConstructor(EditorActionHandler.class)
                        .newInstance(manager.getActionHandler(id));
                manager.setActionHandler(id, (EditorActionHandler) handler);
            }
            // Any extension point other than these six stops plug-in loading with an exception,
            // whereas the platform knows many more points.
            default -> throw new IllegalStateException("unknown extension point: " + ext.getTagName());
        }
    }

    private void registerAction(ClassLoader loader, Element element) throws Exception {
        AnAction action = (AnAction) create(loader, element.getAttribute("class"));
        String text = element.getAttribute("text");
        String description = element.getAttribute("description");
        if (!text.isEmpty()) {
            action.getTemplatePresentation().setText(() -> text);
        }
        if (!description.isEmpty()) {
            action.getTemplatePresentation().setDescription(() -> description);
        }
        String id = element.getAttribute("id");
        ActionManager.getInstance().registerAction(id, action);
        for (Element add : children(element, "add-to-group")) {
            // The anchor and relative-to-action attributes are ignored, so each action is appended
            // at the end of its group, unlike the platform, which places it by its anchor.
            groups.computeIfAbsent(add.getAttribute("group-id"), g -> new ArrayList<>()).add(id);
        }
    }

    private Object create(ClassLoader loader, String className) throws Exception {
        return application.instantiate(loader.loadClass(className));
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && (tag == null || e.getTagName().equals(tag))) {
                result.add(e);
            }
        }
        return result;
    }

    /** Runs the post-startup activities on a pooled thread and waits for them to return. */
    public void runStartupActivities() throws Exception {
        // resumeWith drops whatever it receives, so an activity that suspends counts as finished
        // as soon as execute returns; the platform runs these activities as coroutines.
        Continuation<Unit> continuation = new Continuation<>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
            }
        };
        // Here the activities run one after another, each awaited, and before the window or any
        // editor exists (main calls this ahead of showWindow), while the platform runs them after
        // the project has opened.
        for (ProjectActivity activity : startupActivities) {
            Future<?> done = application.executeOnPooledThread(() -> activity.execute(project, continuation));
            done.get();
        }
    }

    /** Shows the project's window and opens the files in it; call on the event thread. */
    public JFrame showWindow(List<File> files) {
        Frame frame = new Frame("Stand-in IDE - " + projectDir.getName());
        JComponent tabs = ((FileEditorManagerImpl) FileEditorManager.getInstance(project)).getComponent();
        JPanel find = new JPanel(new BorderLayout());
        find.add(new JLabel(" Find"), BorderLayout.NORTH);
        find.add(ToolWindowManager.getInstance(project).getToolWindow("Find").getComponent());
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabs, find);
        split.setResizeWeight(0.75);

        JMenuBar menus = new JMenuBar();
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        List<Runnable> toolbarUpdates = new ArrayList<>();
        groups.forEach((group, ids) -> {
            JMenu menu = new JMenu(MENUS.getOrDefault(group, group));
            List<Runnable> menuUpdates = new ArrayList<>();
            for (String id : ids) {
                boolean toggle = ActionManager.getInstance().getAction(id) instanceof ToggleAction;
                JMenuItem item = toggle ? new JCheckBoxMenuItem() : new JMenuItem();
                item.addActionListener(e -> perform(id, frame, "MainMenu"));
                menu.add(item);
                menuUpdates.add(() -> show(item, id, frame, "MainMenu"));
                AbstractButton button = toggle ? new JToggleButton() : new JButton();
                button.setFocusable(false);
                button.addActionListener(e -> perform(id, frame, "MainToolbar"));
                toolbar.add(button);
                toolbarUpdates.add(() -> show(button, id, frame, "MainToolbar"));
            }
            menu.addMenuListener(new MenuListener() {
                @Override
                public void menuSelected(MenuEvent e) {
                    menuUpdates.forEach(Runnable::run);
                }

                @Override
                public void menuDeselected(MenuEvent e) {
                }

                @Override
                public void menuCanceled(MenuEvent e) {
                }
            });
            menus.add(menu);
        });
        new Timer(500, e -> toolbarUpdates.forEach(Runnable::run)).start();

        frame.setJMenuBar(menus);
        frame.add(toolbar, BorderLayout.NORTH);
        frame.add(split);
        ActionManager.getInstance().installShortcuts(frame.getRootPane());
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                application.getMessageBus().syncPublisher(FrameStateListener.TOPIC).onFrameActivated(frame);
            }

            @Override
            public void windowClosing(WindowEvent e) {
                Disposer.dispose(project);
                Disposer.dispose(application);
                System.exit(0);
            }
        });
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.setSize(1200, 760);
        frame.setVisible(true);
        toolbarUpdates.forEach(Runnable::run);
        for (File file : files) {
            VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(file);
            if (vf == null) {
                System.err.println("no such file: " + file);
            } else {
                FileEditorManager.getInstance(project).openFile(vf, true);
            }
        }
        return frame;
    }

    /** The data of the window's focused (or last focused) component; with none, or the tab strip, the selected editor's. */
    private DataContext dataContext(JFrame frame) {
        Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focus == null || !SwingUtilities.isDescendingFrom(focus, frame)) {
            focus = frame.getMostRecentFocusOwner();
        }
        JTabbedPane tabs = (JTabbedPane) ((FileEditorManagerImpl) FileEditorManager.getInstance(project)).getComponent();
        if (focus == null || focus instanceof JRootPane || focus == tabs) {
            FileEditor selected = FileEditorManager.getInstance(project).getSelectedEditor();
            focus = selected != null ? selected.getPreferredFocusedComponent() : tabs;
        }
        return DataManager.getInstance().getDataContext(focus);
    }

    private AnActionEvent event(AnAction action, JFrame frame, String place) {
        return AnActionEvent.createEvent(dataContext(frame), action.getTemplatePresentation().clone(), place, ActionUiKind.NONE, null);
    }

    private void perform(String id, JFrame frame, String place) {
        AnAction action = ActionManager.getInstance().getAction(id);
        ActionUtil.performAction(action, event(action, frame, place));
    }

    private void show(AbstractButton button, String id, JFrame frame, String place) {
        AnAction action = ActionManager.getInstance().getAction(id);
        AnActionEvent event = event(action, frame, place);
        action.update(event);
        Presentation p = event.getPresentation();
        button.setText(p.getText() != null ? p.getText() : id);
        button.setToolTipText(p.getDescription());
        button.setIcon(p.getIcon());
        button.setEnabled(p.isEnabled());
        button.setVisible(p.isVisible());
        button.setSelected(Toggleable.isSelected(p));
    }

    public static void main(String[] args) throws Exception {
        StandInIde ide = new StandInIde(new File(System.getProperty("user.dir")));
        ide.loadPlugin(StandInIde.class.getClassLoader());
        List<File> files = new ArrayList<>();
        for (String arg : args) {
            files.add(new File(arg));
        }
        ide.runStartupActivities();
        SwingUtilities.invokeLater(() -> ide.showWindow(files));
    }

    private static final class Frame extends JFrame implements IdeFrame {
        Frame(String title) {
            super(title);
        }
    }

    /** The platform's file type association: the selected file's extension goes to a file type that a plug-in registered. */
    private final class AssociateFileTypeAction extends AnAction {
        AssociateFileTypeAction() {
            super("Associate with File Type...");
        }

        @Override
        public void update(AnActionEvent e) {
            VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
            e.getPresentation().setEnabled(file != null && file.getName().lastIndexOf('.') > 0 && !fileTypes.isEmpty());
        }

        @Override
        public void actionPerformed(AnActionEvent e) {
            String name = e.getData(CommonDataKeys.VIRTUAL_FILE).getName();
            String extension = name.substring(name.lastIndexOf('.') + 1);
            // Only file types that the plug-in declared are offered here, whereas the platform's
            // dialog lists every registered file type.
            String[] names = fileTypes.stream().map(t -> t.getName() + " (" + t.getDescription() + ")").toArray(String[]::new);
            Object chosen = JOptionPane.showInputDialog(null, "Open *." + extension + " files as:", "Associate with File Type",
                    JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
            if (chosen != null) {
                FileTypeManager.getInstance().registerFileType(fileTypes.get(List.of(names).indexOf(chosen)), extension);
            }
        }
    }

    /** The platform's plain Find, Find Next and Find Previous on an ordinary editor: text search from the caret. */
    private static final class PlainFindAction extends AnAction {
        private static String lastText;
        private final int direction;

        PlainFindAction(String text, int direction) {
            super(text);
            this.direction = direction;
        }

        @Override
        public void update(AnActionEvent e) {
            e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null && (direction == 0 || lastText != null));
        }

        @Override
        public void actionPerformed(AnActionEvent e) {
            Editor editor = e.getData(CommonDataKeys.EDITOR);
            if (direction == 0) {
                String text = JOptionPane.showInputDialog(editor.getContentComponent(), "Find:", lastText);
                if (text == null || text.isEmpty()) {
                    return;
                }
                lastText = text;
            }
            String all = editor.getDocument().getText();
            int caret = editor.getCaretModel().getOffset();
            int at = direction < 0
                    ? all.lastIndexOf(lastText, (editor.getSelectionModel().hasSelection() ? editor.getSelectionModel().getSelectionStart() : caret) - 1)
                    : all.indexOf(lastText, caret);
            if (at < 0) {
                at = direction < 0 ? all.lastIndexOf(lastText) : all.indexOf(lastText);
            }
            if (at >= 0) {
                editor.getCaretModel().moveToOffset(at);
                editor.getSelectionModel().setSelection(at, at + lastText.length());
            }
        }
    }
}

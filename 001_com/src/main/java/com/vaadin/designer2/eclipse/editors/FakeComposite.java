/*
 * Installs, on Windows only, hidden composites whose deferred-layout callback drives a manual
 * flush of the display's async runnable queue. A static list of weak references tracks the
 * composites in creation order. A single shared listener counts SWT.PreEvent events and watches
 * for an open context menu. On each release only the first live composite flushes, and only when
 * no events were counted and no menu blocks it; it calls the synchronizer's runAsyncMessages
 * reflectively, then queues another deferred layout to repeat the cycle.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.i18n.Messages;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Synchronizer;
import org.eclipse.ui.PlatformUI;

/**
 * Hidden Windows-only composite. Each time its deferred layout is released, it flushes the
 * display's pending async runnables if no SWT.PreEvent events arrived since the previous release.
 */
class FakeComposite extends Composite {

    private static final String WIN = "win"; //$NON-NLS-1$

    /**
     * Provides a slow workaround for rendering problems on the Windows
     * platform. It waits until all events are processed and notifies them
     * asynchronously. If no more events are sent then it executes all async
     * notifications.
     */
    private static final List<WeakReference<FakeComposite>> COMPOSITES = new LinkedList<WeakReference<FakeComposite>>();

    /**
     * Looked up once via getDeclaredMethod, which also finds non-public methods; flushAsyncQueue
     * switches accessibility on and off around each call.
     */
    private static Method RUN_ASYNC_RUNNABLES_METHOD;
    static {
        try {
            RUN_ASYNC_RUNNABLES_METHOD = Synchronizer.class
                    .getDeclaredMethod("runAsyncMessages", boolean.class); //$NON-NLS-1$
        } catch (Exception e) {
            VisualDesignerPluginUtil.displayError(
                    Messages.Internal_error_during_design_opening, e,
                    getCurrentShell());
        }
    }

    /**
     * Starts the cycle by queueing a deferred layout. init runs before injectAsyncDispatcher adds
     * this composite to the list, so only a composite created while the list is empty registers
     * the listener.
     */
    private FakeComposite(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout());
        layout(null, SWT.DEFER);

        PreEventListener.getInstance().init(getDisplay());
    }

    static void injectAsyncDispatcher(Composite parent) {
        String os = Platform.getOS();
        // The OS name is matched case-insensitively against win; other platforms get no composite.
        if (os == null || !os.toLowerCase(Locale.ENGLISH).contains(WIN)) {
            return;
        }
        COMPOSITES.add(new WeakReference<FakeComposite>(
                new FakeComposite(parent)));
    }

    @Override
    public void setLayoutDeferred(boolean defer) {
        // Only the release of deferral (false) triggers a check; requests to defer are ignored.
        if (defer) {
            return;
        }

        PreEventListener listener = PreEventListener.getInstance();
        // The count is read before it is reset, so the check covers exactly the events since the
        // previous release.
        boolean queueIsEmpty = listener.isEventsQueueEmpty(getDisplay());
        listener.resetEventsCount();

        try {
            if (queueIsEmpty && isFirst() && listener.canFlush()) {
                flushAsyncQueue();
            }
        } finally {
            if (!isDisposed()) {
                layout(null, SWT.DEFER);
            }
        }
    }

    private void flushAsyncQueue() {
        flushAsyncQueue(getDisplay().getSynchronizer());
    }

    /**
     * Only the oldest composite flushes, so several open editors flush the shared queue once per
     * pass. A collected head entry is removed and false is returned, letting the next entry take
     * over on a later pass.
     */
    private boolean isFirst() {
        if (COMPOSITES.isEmpty()) {
            return false;
        }
        FakeComposite composite = COMPOSITES.get(0).get();
        if (composite == null) {
            COMPOSITES.remove(0);
        }
        return equals(composite);
    }

    private static final void flushAsyncQueue(Synchronizer synchronizer) {
        try {
            RUN_ASYNC_RUNNABLES_METHOD.setAccessible(true);
            RUN_ASYNC_RUNNABLES_METHOD.invoke(synchronizer, true);
        } catch (Exception e) {
            VisualDesignerPluginUtil.displayError(
                    Messages.Internal_error_during_design_opening, e,
                    getCurrentShell());
        } finally {
            RUN_ASYNC_RUNNABLES_METHOD.setAccessible(false);
        }
    }

    private static Shell getCurrentShell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();
    }

    private static class PreEventListener implements Listener {

        /**
         * Dead or disposed composites are pruned at most once per interval; the first call prunes
         * at once because the last cleanup time starts at zero.
         */
        private static final long CLEAN_UP_INTERVAL = 600000; // 10 minutes
        // in MS

        private static final PreEventListener INSTANCE = new PreEventListener();

        private int myEventsCount;
        private long myLastCleanUpTime;
        /**
         * Three states: true allows flushing, false means a context menu was visible, and null
         * means the menu has closed but one more event must pass before true returns.
         */
        private Boolean canFlush = true;

        static PreEventListener getInstance() {
            return INSTANCE;
        }

        /**
         * Example: an event while the focused control's menu is visible sets false; the next event
         * with no visible menu sets null; the event after that sets true again.
         */
        @Override
        public void handleEvent(Event event) {
            if (event.type == SWT.PreEvent) {
                myEventsCount++;
            }
            Control focused = event.display.getFocusControl();
            Menu menu = null;
            if (focused != null) {
                menu = focused.getMenu();
                if (menu != null && !menu.isDisposed() && menu.isVisible()) {
                    canFlush = false;
                }
            }
            if (canFlush == null) {
                canFlush = true;
            } else if (!canFlush && (focused == null || menu == null
                    || menu.isDisposed() || !menu.isVisible())) {
                canFlush = null;
            }
        }

        void init(Display display) {
            cleanUp(display);
            if (COMPOSITES.isEmpty()) {
                display.addListener(SWT.PreEvent, this);
            }
        }

        /**
         * Zero events since the last reset counts as empty, and only then is a cleanup attempted.
         */
        boolean isEventsQueueEmpty(Display display) {
            boolean isEmtpy = myEventsCount == 0;
            if (isEmtpy) {
                cleanUp(display);
            }
            return isEmtpy;
        }

        boolean canFlush() {
            return Boolean.TRUE.equals(canFlush);
        }

        void resetEventsCount() {
            myEventsCount = 0;
        }

        private void cleanUp(Display display) {
            long currentTime = System.currentTimeMillis();
            if (myLastCleanUpTime + CLEAN_UP_INTERVAL < currentTime) {
                myLastCleanUpTime = currentTime;
                Iterator<WeakReference<FakeComposite>> iterator = COMPOSITES
                        .iterator();
                while (iterator.hasNext()) {
                    WeakReference<FakeComposite> ref = iterator.next();
                    FakeComposite composite = ref.get();
                    if (composite == null || composite.isDisposed()) {
                        iterator.remove();
                    }
                }
            }
            // Runs on every call, even within the interval, so the listener is detached as soon as
            // no composites remain.
            if (COMPOSITES.isEmpty()) {
                display.removeListener(SWT.PreEvent, this);
            }
        }

    }
}

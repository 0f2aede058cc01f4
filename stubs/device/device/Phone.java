/*
 * Stand-in for a phone: hosts the app under Robolectric the way a device would. It keeps the stack
 * of open screens (starting each screen that the app starts, handing results back when a screen
 * finishes), performs a user's actions on what is shown (click, type, back, wait, screenshot),
 * and after each action lets the main thread run until the app's network calls and uploads have
 * answered. Its media store (MediaStoreProvider) holds the pictures put on the phone.
 * Nothing in it stands in for the app's own classes.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.sdk.android.oss.OSSClient;
import com.bumptech.glide.request.Request;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.lzy.okgo.OkGo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Phone {
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private final List<String> toasts = new ArrayList<>();
    private int toastsSeen;

    /** Opens the app from its launcher screen. */
    public Phone launch(Class<? extends Activity> launcher) {
        permissionGroups();
        Robolectric.setupContentProvider(MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
        // As the system does: a service is created when the app binds it, and ends when its last binding goes.
        System.setProperty("robolectric.bindRealServices", "true");
        stack.add(new Screen(Robolectric.buildActivity(launcher).setup().windowFocusChanged(true), null, -1));
        // The launcher shows for about a second after its first request has answered.
        settle();
        return waitFor(1.5);
    }

    /** The system's permission groups, which permission dialogs name. */
    private static void permissionGroups() {
        String[] groups = {"READ_MEDIA_VISUAL", "READ_MEDIA_AURAL", "STORAGE", "CAMERA", "NOTIFICATIONS", "MICROPHONE", "LOCATION"};
        for (String group : groups) {
            android.content.pm.PermissionGroupInfo info = new android.content.pm.PermissionGroupInfo();
            info.name = "android.permission-group." + group;
            info.nonLocalizedLabel = group;
            info.labelRes = android.R.string.unknownName;
            info.icon = android.R.drawable.ic_menu_gallery;
            info.packageName = "android";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionGroupInfo(info);
        }
    }

    /** Puts a picture or a video on the phone, where the media store finds it. */
    public Phone addMedia(String name, java.io.InputStream content) throws java.io.IOException {
        String folder = name.matches(".*\\.(mp4|3gp|webm)") ? android.os.Environment.DIRECTORY_MOVIES : android.os.Environment.DIRECTORY_PICTURES;
        java.io.File dir = android.os.Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        java.nio.file.Files.copy(content, new java.io.File(dir, name).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    // ---- actions ------------------------------------------------------------------------------

    public Phone click(String what) {
        View view = what.startsWith("\"") ? byText(what.substring(1, what.length() - 1)) : byId(what);
        if (view == null) {
            throw new IllegalStateException("nothing to click: " + what + "\n" + screen());
        }
        tap(view);
        return this;
    }

    /** A finger on the view: the nearest clickable view at that spot takes the click. */
    private void tap(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            // A cell of a list or grid: the list takes the click as the cell's item click.
            if (target.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            target = (View) target.getParent();
        }
        if (!target.isClickable()) {
            // Nothing clickable around it: the finger lands on a clickable view inside it, as on a picture of a strip.
            View inside = find(view, v -> v.isClickable() && shown(v));
            target = inside != null ? inside : view;
        }
        target.setPressed(true);
        target.performClick();
        target.setPressed(false);
        settle();
    }

    /** The view with this id in the row or card that shows the text. */
    public View near(String text, String id) {
        View row = byText(text);
        if (row == null) {
            throw new IllegalStateException("nothing shows: " + text + "\n" + screen());
        }
        int want = top().getResources().getIdentifier(id, "id", top().getPackageName());
        for (View v = row; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View found = find(v, c -> c.getId() == want && shown(c));
            if (found != null) {
                return found;
            }
        }
        throw new IllegalStateException("no " + id + " near " + text + "\n" + screen());
    }

    /** Clicks the view with this id in the row or card that shows the text. */
    public Phone clickIn(String text, String id) {
        tap(near(text, id));
        return this;
    }

    /** Taps the link (a clickable span such as #topic or @name) that shows this text. */
    public Phone clickLink(String link) {
        for (View root : roots()) {
            View view = find(root, v -> v instanceof TextView && shown(v) && ((TextView) v).getText().toString().contains(link)
                    && ((TextView) v).getText() instanceof Spanned);
            if (view != null) {
                Spanned text = (Spanned) ((TextView) view).getText();
                int at = text.toString().indexOf(link);
                for (ClickableSpan span : text.getSpans(at, at + link.length(), ClickableSpan.class)) {
                    span.onClick(view);
                    settle();
                    return this;
                }
            }
        }
        throw new IllegalStateException("no link " + link + "\n" + screen());
    }

    /** Long-presses the view with this id in the row or card that shows the text. */
    public Phone longClickIn(String text, String id) {
        return hold(near(text, id), id + " in " + text);
    }

    public Phone longClick(String what) {
        View view = what.startsWith("\"") ? byText(what.substring(1, what.length() - 1)) : byId(what);
        // A pager: the finger is on the page that it shows.
        if (view instanceof androidx.viewpager.widget.ViewPager) {
            ViewGroup pager = (ViewGroup) view;
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    view = pager.getChildAt(i);
                }
            }
        }
        return hold(view, what);
    }

    /** A long press: the nearest long-clickable view at that spot takes it. */
    private Phone hold(View view, String what) {
        while (view != null && !view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null || !view.performLongClick()) {
            throw new IllegalStateException("nothing to long-press: " + what + "\n" + screen());
        }
        settle();
        return this;
    }

    public Phone type(String id, String text) {
        View view = byId(id);
        if (!(view instanceof EditText)) {
            throw new IllegalStateException("no input " + id + "\n" + screen());
        }
        focus(view);
        ((EditText) view).setText(text);
        settle();
        return this;
    }

    /** Pulls a refresh layout down to refresh it. */
    public Phone pull(String id) {
        View view = byId(id);
        if (!(view instanceof SmartRefreshLayout)) {
            throw new IllegalStateException("nothing to pull: " + id + "\n" + screen());
        }
        ((SmartRefreshLayout) view).autoRefresh();
        return waitFor(1);
    }

    /** Pushes a list up at its end to load the next page. */
    public Phone push(String id) {
        View view = byId(id);
        if (!(view instanceof SmartRefreshLayout)) {
            throw new IllegalStateException("nothing to push: " + id + "\n" + screen());
        }
        ((SmartRefreshLayout) view).autoLoadMore();
        return waitFor(1);
    }

    /** The input the user touches takes the focus, as the activity reports it. */
    private void focus(View view) {
        view.requestFocus();
        shadowOf(top()).setCurrentFocus(view);
    }

    /** Presses the keyboard's enter key in this input. */
    public Phone enter(String id) {
        View view = byId(id);
        if (view == null) {
            throw new IllegalStateException("no input " + id + "\n" + screen());
        }
        focus(view);
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
        return this;
    }

    public Phone back() {
        Activity activity = top();
        if (activity == null) {
            return this;
        }
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                | activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        if (!handled && !activity.isFinishing()) {
            activity.onBackPressed();
        }
        settle();
        return this;
    }

    public Phone waitFor(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        settle();
        return this;
    }

    public Phone shot(String file) throws Exception {
        if (top() == null) {
            return this;
        }
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        // A control's state animation (a radio button or checkbox ticking) would draw its first frame.
        decor.jumpDrawablesToCurrentState();
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return this;
    }

    // ---- what is shown ------------------------------------------------------------------------

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    public View byId(String name) {
        Activity activity = top();
        if (activity == null) {
            return null;
        }
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        for (View root : roots()) {
            View view = find(root, v -> v.getId() == id && shown(v));
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    public View byText(String text) {
        for (View root : roots()) {
            View view = find(root, v -> v instanceof TextView && !(v instanceof EditText) && shown(v) && text.contentEquals(((TextView) v).getText()));
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static boolean shown(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** Later children first: a popup laid over the content is found before what it covers. */
    private static View find(View view, java.util.function.Predicate<View> test) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return test.test(view) ? view : null;
    }

    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collect(root, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Toasts shown since the last call. */
    public List<String> newToasts() {
        List<String> fresh = new ArrayList<>(toasts.subList(toastsSeen, toasts.size()));
        toastsSeen = toasts.size();
        return fresh;
    }

    public List<String> allToasts() {
        return toasts;
    }

    public String screen() {
        Activity activity = top();
        return (activity == null ? "(no screen)" : activity.getClass().getSimpleName()) + " " + texts();
    }

    // ---- the app running ----------------------------------------------------------------------

    /** Runs the main thread until the network calls have answered and the screens are settled. */
    public void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 3) {
            // A frame's time passes, so that layout passes and short animations run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            drawFrame();
            boolean changed = follow();
            recordToasts();
            boolean busy = OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0 || OSSClient.running() > 0
                    || (top() != null && loadingPicture(top().getWindow().getDecorView())) || galleryLoading();
            if (busy || changed) {
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                Thread.sleep(busy ? 20 : 5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The gallery (PictureSelector) reads the media store on its own threads. */
    private static boolean galleryLoading() {
        ThreadPoolExecutor io = (ThreadPoolExecutor) PictureThreadUtils.getIoPool();
        return io.getActiveCount() > 0 || !io.getQueue().isEmpty();
    }

    /** A picture on the screen that Glide is still fetching or decoding: a phone shows it a moment later. */
    private static boolean loadingPicture(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        if (request instanceof Request && ((Request) request).isRunning()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loadingPicture(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The screen is drawn each frame, as on a phone: a view that slides or scrolls (a drawer, a pager) moves on as it is drawn. */
    private void drawFrame() {
        if (top() == null || top().getWindow().getDecorView().getWidth() == 0) {
            return;
        }
        View decor = top().getWindow().getDecorView();
        Picture picture = new Picture();
        decor.draw(picture.beginRecording(decor.getWidth(), decor.getHeight()));
        picture.endRecording();
    }

    private int toastCount;

    private void recordToasts() {
        if (ShadowToast.shownToastCount() > toastCount) {
            toastCount = ShadowToast.shownToastCount();
            toasts.add(String.valueOf(ShadowToast.getTextOfLatestToast()));
        }
    }

    private final java.util.Set<Object> permissionRequests = new java.util.HashSet<>();

    /** The system's permission dialog: the user allows what the app asks for. */
    private boolean allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !permissionRequests.add(request)) {
            return false;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        return true;
    }

    /** Brings a screen down to destroyed from whatever state it is in. */
    private static void close(ActivityController<? extends Activity> controller) {
        Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED)) {
            controller.pause();
        }
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            controller.stop();
        }
        if (state != Lifecycle.State.DESTROYED) {
            controller.destroy();
        }
    }

    private static void hide(ActivityController<? extends Activity> controller) {
        controller.windowFocusChanged(false);
        Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED)) {
            controller.pause();
        }
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            controller.stop();
        }
    }

    /** Starts what the top screen started and closes what finished; true when the stack changed. */
    private boolean follow() {
        boolean changed = false;
        for (int i = 0; i < stack.size(); i++) {
            Activity activity = stack.get(i).controller.get();
            changed |= allowPermissions(activity);
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult started;
            while ((started = shadow.getNextStartedActivityForResult()) != null) {
                Intent intent = started.intent;
                if (intent.getComponent() == null) {
                    continue;
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (Screen screen : stack) {
                        screen.controller.get().finish();
                    }
                }
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    if (!stack.isEmpty()) {
                        hide(stack.get(stack.size() - 1).controller);
                    }
                    stack.add(new Screen(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true), intent, started.requestCode));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                changed = true;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                ShadowActivity shadow = shadowOf(screen.controller.get());
                close(screen.controller);
                if (i > 0 && screen.requestCode >= 0) {
                    shadowOf(stack.get(i - 1).controller.get()).callOnActivityResult(screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1).controller;
                    if (!((LifecycleOwner) below.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        below.restart();
                    }
                    below.resume().windowFocusChanged(true);
                }
                changed = true;
            }
        }
        return changed;
    }
}

/*
 * Tracks a set of registered views and switches their visibility and checked state through a stack
 * of saved screen states. Views are registered with add, which may give a view a generated stable
 * id and keys its data by that id. show and hide use that data to run slide animations and to keep
 * named groups where showing or checking one member hides or unchecks the others. pushCurrentState
 * saves every registered view's visibility and checked flag in a State; the back methods pop
 * states, run the named actions each State lists, and restore the saved flags with applyState.
 */
package com.bravotec.gui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.bravotec.paplib.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class ViewManager {

    /**
     * Chooses the slide animation pair that add loads for a view; NONE loads none, so show and
     * hide change visibility at once.
     */
    public enum FadeInOut {NONE, TOP, BOTTOM};

    private static final String TAG = ViewManager.class.toString();

    /**
     * Keyed by the view id as it stands after add, which may have replaced the view's own id with
     * a generated one; show, hide and applyState look views up here by id.
     */
    protected HashMap<Integer, ViewData> idToViewData = new HashMap<Integer, ViewData>();
    protected Activity activity;
    protected View parentView;
    /**
     * Per-category count of named views given generated ids, so the first named view in a category
     * gets index 0, the next 1, and so on.
     */
    protected HashMap<Integer, Integer> categoryCounters = new HashMap<Integer, Integer>();

    // if one of the views in the map is shown, all the other views are hidden
    protected HashMap<String,HashSet<View>> visibilityExclusivityByName = new HashMap<String, HashSet<View>>();

    // if one of the views in the map is checked, all the other views are un-checked
    protected HashMap<String,HashSet<View>> checkedExclusivityByName = new HashMap<String, HashSet<View>>();
    /**
     * Views shown with showInPage since the last push; pushCurrentState saves a copy into the
     * pushed State and then empties it.
     */
    protected HashSet<View> currentPage = new HashSet<View>();


    /**
     * True while a checked-change listener is unchecking the other members of its group, so the
     * listener calls that setChecked(false) fires only run the button's toggle action and return
     * early.
     */
    protected boolean toggling = false;
    /**
     * Read and written under the ViewManager lock because disableBack's timer thread sets it back
     * to true.
     */
    protected boolean allowBack = true;

    /**
     * Named callbacks that States refer to by name; runActions resolves names here at the time a
     * state is popped.
     */
    protected HashMap<String, Runnable> actionsByName = new HashMap<String, Runnable>();

    /**
     * Used as a stack: push adds at the front and pop removes from the front, so the most recently
     * pushed State is restored first.
     */
    protected LinkedList<State> backStack = new LinkedList<State>();

    /////////// STATIC DECLARATIONS //////////////////////////////////////////////////////////////

    public static final int VISIBILITY = 1;
    /**
     * Property codes stored in Modifier.property; applyModifier writes the visible flag for
     * VISIBILITY and the checked flag for CHECKED.
     */
    public static final int CHECKED = 2;

    /**
     * Saved screen state built in builder style: the tag and action lists are set by the caller,
     * while views and currentPage are filled in by pushCurrentState. views stays null until
     * captureViewsState runs, so applyState needs a State that was captured or pushed.
     */
    public static class State {
        public String tag;
        public HashMap<Integer, ViewState> views;
        public HashSet<View> currentPage;

        /**
         * Names of actions run when the state is popped: confirmActions or cancelActions depending
         * on the back call's flag, then mandatoryActions in both cases.
         */
        public ArrayList<String> confirmActions = new ArrayList<String>();
        public ArrayList<String> cancelActions = new ArrayList<String>();
        public ArrayList<String> mandatoryActions = new ArrayList<String>();
        /**
         * Overrides applied to the captured view flags right after capture, so the restored state
         * can differ from what was on screen when it was pushed.
         */
        public ArrayList<Modifier> modifiers = new ArrayList<Modifier>();

        protected State() {
        }

        protected State(String tag) {
            this.tag = tag;
        }

        public static State create() {
            return new State();
        }

        public static State create(String tag) {
            return new State(tag);
        }

        public State tag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Adds to mandatoryActions, which run on every pop whether it confirms or cancels.
         */
        public State actions(String... actions) {
            for (String a : actions) {
                mandatoryActions.add(a);
            }
            return this;
        }

        public State confirmActions(String... actions) {
            for (String a : actions) {
                confirmActions.add(a);
            }
            return this;
        }

        public State cancelActions(String... actions) {
            for (String a : actions) {
                cancelActions.add(a);
            }
            return this;
        }

        public State modifyVisibility(int id, Object value) {
            modifiers.add(new Modifier(id, VISIBILITY, value));
            return this;
        }

        public State modifyVisibility(View view, Object value) {
            modifiers.add(new Modifier(view, VISIBILITY, value));
            return this;
        }

        public State modifyChecked(int id, Object value) {
            modifiers.add(new Modifier(id, CHECKED, value));
            return this;
        }

        public State modifyChecked(View view, Object value) {
            modifiers.add(new Modifier(view, CHECKED, value));
            return this;
        }


    }

    /**
     * One override of a single view's flag in a captured State; a value that is not a Boolean is
     * ignored by applyModifier.
     */
    public static class Modifier {
        public int id = 0;
        public int property;
        public Object value;

        public Modifier(int id, int property, Object value) {
            this.id = id;
            this.property = property;
            this.value = value;
        }

        /**
         * Reads the id when the Modifier is built, so a view whose id add later replaces keeps the
         * old id here and the modifier matches no captured view.
         */
        public Modifier(View view, int property, Object value) {
            this.id = view.getId();
            this.property = property;
            this.value = value;
        }
    }

    /////////// CONSTRUCTORS /////////////////////////////////////////////////////////////////////

    public ViewManager(Activity activity, View parentView) {
        this.activity = activity;
        this.parentView = parentView;
    }

    /////////// PUBLIC METHODS ///////////////////////////////////////////////////////////////////

    public void add(final View view, FadeInOut fadeInOut, String name) {
        add(view, fadeInOut, name, true);
    }

    /**
     * Registers a view. When name is given and the current id is not stable, a generated id is set
     * from the category, the name and the category's running count. For example, two named
     * CompoundButtons get indexes 0 and 1 in CAT_TOGGLE_OTHER. Re-adding a view with the same id
     * replaces its data. persist controls whether applyState restores a ToggleButton's checked
     * state.
     */
    public void add(final View view, FadeInOut fadeInOut, String name, boolean persist) {

        final ViewData viewData = new ViewData(view);
        viewData.fadeInOut = fadeInOut;
        viewData.name = name;
        viewData.persistCheck = persist;

        if (name != null && !AndroidUtils.isStableId(view.getId())) {
            int category = view instanceof CompoundButton ? AndroidUtils.CAT_TOGGLE_OTHER : AndroidUtils.CAT_VIEW;
            int categoryCount = 0;
            if (categoryCounters.containsKey(category)) {
                categoryCount = categoryCounters.get(category);
            }
            categoryCounters.put(category, categoryCount + 1);
            view.setId(AndroidUtils.generateStableId(category, name, categoryCount));
        }
        // Must come after the possible setId above, so the map key matches the id that show, hide
        // and captureViewsState read from the view later.
        idToViewData.put(view.getId(), viewData);

        switch (fadeInOut) {
            case BOTTOM:
                viewData.fadeInAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_from_bottom);
                viewData.fadeOutAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_to_bottom);
                // The view stays visible while sliding out and is set to GONE only when the
                // fade-out animation ends.
                viewData.fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        viewData.view.setVisibility(View.GONE);
                    }
                });
                break;
            case TOP:
                viewData.fadeInAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_from_top);
                viewData.fadeOutAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_to_top);
                viewData.fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        viewData.view.setVisibility(View.GONE);
                    }
                });
                break;
        }

        // Only ToggleButtons get a listener, so checked exclusivity works only among ToggleButton
        // members.
        if (view instanceof ToggleButton) {

            final ToggleButton button = (ToggleButton) view;
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When a button is checked, every other ToggleButton in each of its checked
                    // groups is unchecked; toggling blocks those nested listener calls from
                    // repeating the group pass.
                    synchronized (ViewManager.this) {
                        // Nested call caused by the setChecked(false) below: it only runs this
                        // button's toggle action with the new value.
                        if (toggling) {
                            if (button instanceof ToolbarToggleButton) {
                                ToggleAction toggleAction = ((ToolbarToggleButton)button).getToggleAction();
                                if (toggleAction!=null) toggleAction.run(button, isChecked);
                            }
                            return;
                        }
                        toggling = true;

                        if (isChecked) {
                            for (String name : getCheckedExclusivityGroupNames(buttonView)) {
                                HashSet<View> exclusives = checkedExclusivityByName.get(name);
                                for (View adjJ : exclusives) {
                                    if (adjJ != buttonView) {
                                        boolean wasChecked = adjJ instanceof ToggleButton && ((ToggleButton) adjJ).isChecked();
                                        if (adjJ instanceof ToggleButton) ((ToggleButton) adjJ).setChecked(false);
                                        if (adjJ instanceof ToolbarToggleButton && !wasChecked) {
                                            // Members that were already unchecked get their toggle
                                            // action run with false here, because setChecked(false)
                                            // does not fire their listener.
                                            ToggleAction toggleAction = ((ToolbarToggleButton)adjJ).getToggleAction();
                                            if (toggleAction!=null) toggleAction.run(adjJ, false);
                                        }

                                    }
                                }
                            }
                        }
                        // Runs for both checking and unchecking, after the rest of the group has
                        // been unchecked.
                        if (button instanceof ToolbarToggleButton) {
                            ((ToolbarToggleButton) button).runActionsAndExtras(button, isChecked);
                        }

                        toggling = false;
                    }
                }
            });
        }
    }

    public void addAction(String actionName, Runnable actionCallback) {
        actionsByName.put(actionName, actionCallback);
    }

    /**
     * Adds to the named group, creating it on first use; a view can belong to several groups, and
     * the HashSet ignores duplicates.
     */
    public void addCheckedExclusives(String name, View... views) {
        HashSet<View> exclusives = checkedExclusivityByName.get(name);
        if (exclusives == null) {
            exclusives = new HashSet<View>();
            checkedExclusivityByName.put(name, exclusives);
        }
        for (View view: views) {
            exclusives.add(view);
        }
    }

    public void addVisibilityExclusives(String name, View... views) {
        HashSet<View> exclusives = visibilityExclusivityByName.get(name);
        if (exclusives == null) {
            exclusives = new HashSet<View>();
            visibilityExclusivityByName.put(name, exclusives);
        }
        for (View view: views) {
            exclusives.add(view);
        }
    }

    public void applyCurrentState(HashMap<Integer,ViewState> currentViewState) {
    }

    /**
     * Overrides one entry of a captured state; a modifier whose id has no captured entry changes
     * nothing.
     */
    public void applyModifier(State srcState, Modifier modifier) {

        ViewState vs = srcState.views.get(modifier.id);

        if (vs!=null) {
            switch (modifier.property) {
                case VISIBILITY:
                    if (modifier.value instanceof Boolean) vs.visible = (boolean) (Boolean) modifier.value;
                    break;
                case CHECKED:
                    if (modifier.value instanceof Boolean) vs.checked = (boolean) (Boolean) modifier.value;
                    break;
            }
        }
    }

    /**
     * Restores a saved state. Registered views missing from the saved map are treated as hidden
     * and unchecked, so views added after the push end up hidden. A view is only shown or hidden
     * when its target differs from its current visibility, and the saved page replaces
     * currentPage.
     */
    public void applyState(State srcState) {

        // Copies the map so the defaults added below are not written into the saved State.
        final HashMap<Integer, ViewState> newState = new HashMap<Integer, ViewState>(srcState.views);

        final Set<Integer> allViewIds = idToViewData.keySet();
        for (Integer viewId : allViewIds) {
            if (!newState.containsKey(viewId)) {
                newState.put(viewId, new ViewState(false, false));
            }
        }

        Set<Integer> viewIds = newState.keySet();

        for (final Integer viewId : viewIds) {

            ViewState viewState = newState.get(viewId);
            ViewData viewData = idToViewData.get(viewId);

            if (viewData != null) {

                View view = viewData.view;

                String viewName = viewData.getName();
                if ("n/a".equals(viewName)) viewName = "N/A";

                // A view that is sliding out still reports VISIBLE, but its visible flag is
                // already false, so it counts as hidden here and is not hidden a second time.
                boolean currentlyVisible = (view.getVisibility() == View.VISIBLE) && viewData.visible;
                if (viewState.visible!=currentlyVisible) {
                    if (viewState.visible) {
                        show(viewData.view);
                        if ("n/a".equals(viewName)) viewName = "N/A";
                    } else {
                        hide(viewData.view);
                        if ("n/a".equals(viewName)) viewName = "N/A";
                    }
                }

                // Flipping the checked state fires the ToggleButton listener, so exclusivity
                // groups and toggle actions react as if the user had toggled it.
                if (viewData.persistCheck && (viewData.view instanceof ToggleButton))  {
                    boolean currentlyChecked = ((ToggleButton) viewData.view).isChecked();
                    if (currentlyChecked != viewState.checked) {
                        ((ToggleButton) viewData.view).setChecked(!currentlyChecked);
                    }
                }
            }
        }

        currentPage.clear();
        currentPage.addAll(srcState.currentPage);
    }

    /**
     * Runs the popped state's actions before restoring it, so the actions see the views as they
     * were before going back. Does nothing while back is disabled or the stack is empty.
     */
    public void backToPreviousState(boolean confirmActions) {
        if (canGoBack()) {
            final State previous = backStack.pop();


            if (confirmActions) {
                runActions(previous.confirmActions);
            } else {
                runActions(previous.cancelActions);
            }
            runActions(previous.mandatoryActions);

            applyState(previous);
        }
    }

    /**
     * Pops states until one with an equal tag is found, running each popped state's actions in
     * order and applying only the matching state. If no state has the tag, every state is popped
     * and its actions run, and no state is applied. TextUtils.equals lets a null tag match a state
     * with a null tag.
     */
    public void backToTag(String tag, boolean confirmActions) {
        while (canGoBack()) {
            final State previous = backStack.pop();

            if (confirmActions) {
                runActions(previous.confirmActions);
            } else {
                runActions(previous.cancelActions);
            }
            runActions(previous.mandatoryActions);

            if (TextUtils.equals(previous.tag, tag)) {
                // GOT IT
                applyState(previous);
                break;

            }
        }
    }

    public synchronized boolean canGoBack() {
        return (allowBack && !backStack.isEmpty());
    }

    /**
     * Saves each registered view's visible flag rather than its View visibility, so a view that is
     * sliding out is saved as hidden; checked is saved only for ToggleButtons, false otherwise.
     */
    public void captureViewsState(ViewManager.State sourceState) {

        sourceState.views = new HashMap<Integer, ViewState>();
        for (ViewData viewData : idToViewData.values()) {
            boolean checked = viewData.view instanceof ToggleButton && ((ToggleButton)viewData.view).isChecked();
            sourceState.views.put(viewData.view.getId(), new ViewState(viewData.visible, checked));
        }
        for (Modifier modifier : sourceState.modifiers) {
            applyModifier(sourceState, modifier);
        }
    }

    /**
     * Blocks going back for timeInMs using a low-priority background thread. Each call starts its
     * own thread, so with overlapping calls the first thread to wake turns back on again.
     */
    public void disableBack(final long timeInMs) {
        synchronized (this) {
            allowBack = false;
        }
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(timeInMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (ViewManager.this) {
                    allowBack = true;
                }
            }
        };
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public View[] getAllViews() {
        ArrayList<View> rs = new ArrayList<View>();
        for (ViewData viewData : idToViewData.values()) {
            if (viewData.view!=null) rs.add(viewData.view);
        }
        return rs.toArray(new View[0]);
    }

    /**
     * Uses isAssignableFrom, so views of subclasses of cls are included as well; order follows the
     * HashMap and is not fixed.
     */
    public View[] getAllViews(Class<?> cls) {
        ArrayList<View> rs = new ArrayList<View>();
        for (ViewData viewData : idToViewData.values()) {
            if (viewData.view!=null && cls.isAssignableFrom(viewData.view.getClass()))
                rs.add(viewData.view);
        }
        return rs.toArray(new View[0]);
    }

    /**
     * @param view the source that we want to check current position
     * @return return a set of "checked" exclusivity filters that affect this view
     */
    public Collection<String> getCheckedExclusivityGroupNames(View view) {
        HashSet<String> rs = new HashSet<String>();
        for (Map.Entry<String, HashSet<View>> e : checkedExclusivityByName.entrySet()) {
            if (e.getValue().contains(view)) {
                rs.add(e.getKey());
            }
        }
        return rs;
    }

    /**
     * Linear scan over the registered views; returns the first id whose name matches, in HashMap
     * order.
     */
    public Integer getIdFromName(String name) {
        if (name == null) return null;
        for (Map.Entry<Integer, ViewData> entry : idToViewData.entrySet()) {
            if (name.equals( entry.getValue().getName() )) return entry.getKey();
        }
        return null;
    }

    public boolean hasPreviousState() {
        return (!backStack.isEmpty());
    }

    /**
     * Ignores null views, unregistered views and views already GONE. The visible flag is cleared
     * at once even when the GONE state only arrives at the end of the fade-out animation.
     */
    public void hide(View view) {
        if (view==null) return;

        ViewData viewData = idToViewData.get(view.getId());
        if (viewData==null) return;

        if (view.getVisibility() == View.GONE) return;

        viewData.visible = false;
        if (viewData.fadeOutAnimation!=null) {
            view.startAnimation(viewData.fadeOutAnimation);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void hide(View... views) {
        for (View view: views) hide(view);
    }

    /**
     * Saves the views and page into state, puts it on top of the back stack, and starts a new
     * empty page for later showInPage calls.
     */
    public void pushCurrentState(ViewManager.State state) {
        captureViewsState(state);
        state.currentPage = new HashSet<View>(currentPage);
        backStack.push(state);
        currentPage.clear();
    }

    /**
     * Copies the page before pushing, because pushCurrentState empties currentPage.
     */
    public void pushCurrentStateAndHidePage(State newState) {
        ArrayList<View> previousPage = new ArrayList<View>(currentPage);
        pushCurrentState(newState);
        for (View view : previousPage) {
            hide(view);
        }
    }

    /**
     * Unregisters the view and drops it from every exclusivity group so show and the checked
     * listener no longer touch it.
     */
    public void remove(View view) {
        idToViewData.remove(view.getId());
        for (HashSet<View> exclusiveSet : visibilityExclusivityByName.values()) {
            exclusiveSet.remove(view);
        }
        for (HashSet<View> exclusiveSet : checkedExclusivityByName.values()) {
            exclusiveSet.remove(view);
        }
    }

    public void removeAction(String actionName) {
        actionsByName.remove(actionName);
    }

    /**
     * Rebinds each registered id to the view found under viewRoot, such as after the layout was
     * built again, and reads its visibility afresh. Ids not found keep their old view.
     */
    public void resync(ViewGroup viewRoot) {

        for (Map.Entry<Integer, ViewData> entry : idToViewData.entrySet()) {
            ViewData viewData = entry.getValue();
            View view = viewRoot.findViewById(entry.getKey());
            if (view==null) continue;
            viewData.view = view;
            viewData.visible = (view.getVisibility()==View.VISIBLE);
        }
    }

    /**
     * Runs callbacks in list order; names with no registered callback are skipped.
     */
    public void runActions(ArrayList<String> actions) {
        for (String action : actions) {
            Runnable r = actionsByName.get(action);
            if (r!=null) r.run();
        }
    }

    /**
     * Exclusivity runs even for a view that was never registered: other members of any visibility
     * group holding it are hidden, though only registered members are actually changed by hide.
     */
    public void show(View view) {
        if (view==null) return;

        ViewData viewData = idToViewData.get(view.getId());
        if (viewData!=null) {
            viewData.visible = true;
            view.setVisibility(View.VISIBLE);
            if (viewData.fadeInAnimation!=null) {
                view.startAnimation(viewData.fadeInAnimation);
            }
        }

        for (HashSet<View> exclusiveSet : visibilityExclusivityByName.values()) {
            if (exclusiveSet.contains(view)) {
                for (View adjV : exclusiveSet) {
                    if (adjV!=view) hide(adjV);
                }
            }
        }
    }

    /**
     * Skips the shown view if it also appears in the list, so it is not hidden again right after
     * being shown.
     */
    public void showAndHideOthers(View view, View... hide) {
        show(view);
        for (View v : hide) {
            if (v!=view) hide(v);
        }
    }

    /**
     * Marks the view as part of the current page, so the next push saves it and
     * pushCurrentStateAndHidePage hides it.
     */
    public void showInPage(View view) {
        currentPage.add(view);
        show(view);
    }

    /////////// INNER CLASSES ////////////////////////////////////////////////////////////////////

    protected static class ViewData {
        public View view;
        public Animation fadeInAnimation;
        public Animation fadeOutAnimation;
        public FadeInOut fadeInOut = FadeInOut.NONE;
        public boolean persistCheck = true;
        public String name;
        /**
         * Intended visibility; it can be false while the view still reports VISIBLE during a
         * fade-out animation.
         */
        public boolean visible;

        public ViewData(View view) {
            this.view = view;
            this.visible = (view.getVisibility() == View.VISIBLE);
        }

        public String getName() {
            return this.name==null ? "n/a" : this.name;
        }

    }

    /**
     * The per-view pair of visible and checked flags saved in a State and compared by applyState.
     */
    protected static class ViewState {
        public boolean visible;
        public boolean checked = false;

        public ViewState(boolean visible) {
            this.visible = visible;
        }

        public ViewState(boolean visible, boolean checked) {
            this.visible = visible;
            this.checked = checked;
        }
    }
}

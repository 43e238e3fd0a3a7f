/*
 * Drives the Compose screen of CustomAspectRatioActivity through its semantics tree, acting on
 * nodes found by text, content description or click action. The rule launches the activity itself,
 * and the text helper matches nodes by exact text. The last check reads the saved ratios back with
 * CustomAspectRatio.load, so it proves the deletion reached storage and not only the screen.
 */
package com.bravotec.paplib.ui;

import static org.junit.Assert.assertEquals;

import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FiltersKt;
import androidx.compose.ui.test.FindersKt;
import androidx.compose.ui.test.SemanticsNodeInteraction;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.test.ext.junit.rules.ActivityScenarioRule;

import com.bravotec.paplib.model.CustomAspectRatio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

@RunWith(RobolectricTestRunner.class)
public class CustomAspectRatioActivityTest {
    @Rule
    public AndroidComposeTestRule<ActivityScenarioRule<CustomAspectRatioActivity>, CustomAspectRatioActivity> rule =
            AndroidComposeTestRule_androidKt.createAndroidComposeRule(CustomAspectRatioActivity.class, EmptyCoroutineContext.INSTANCE);

    /**
     * The three false flags ask for a whole-text, case-sensitive match in the merged tree. Acting
     * on the result fails if no node, or more than one node, matches.
     */
    SemanticsNodeInteraction text(String text) {
        return FindersKt.onNodeWithText(rule, text, false, false, false);
    }

    /**
     * The A4 preset with its reciprocal is added through the dialog, listed, still listed after the
     * activity is recreated, and deleting A4 takes both away, on screen and in storage.
     */
    @Test
    public void addedRatioIsListedKeptAndDeleted() {
        ActionsKt.performClick(FindersKt.onNodeWithContentDescription(rule, "Add aspect ratio", false, false, false));
        // The ellipsis entry is clicked first; only after that is the A4 entry looked for.
        ActionsKt.performClick(text("…"));
        ActionsKt.performClick(text("A4"));
        // Requiring a click action on a node with this text picks the dialog's confirming button
        // rather than another node showing the same words.
        ActionsKt.performClick(rule.onNode(FiltersKt.hasText("Add aspect ratio", false, false)
                .and(FiltersKt.hasClickAction()), false));
        text("A4").assertExists(null);
        text("1:1.41").assertExists(null);

        // Recreation builds a new activity instance, so finding A4 again shows that the list does
        // not live only in the old instance.
        rule.getActivityRule().getScenario().recreate();
        text("A4").assertExists(null);

        // The clickable sibling of the A4 label is taken as its delete control, and OK then
        // confirms the deletion.
        ActionsKt.performClick(rule.onNode(FiltersKt.hasClickAction()
                .and(FiltersKt.hasAnySibling(FiltersKt.hasText("A4", false, false))), false));
        ActionsKt.performClick(text("OK"));
        text("A4").assertDoesNotExist();
        text("1:1.41").assertDoesNotExist();
        assertEquals(0, CustomAspectRatio.load(rule.getActivity()).size());
    }
}

/*
 * Holds a tour's id, title, steps and an optional finish action, storing them as passed. The guide
 * offers the tour only when its id is registered, and opens it only when the step list is not
 * empty.
 */
package cody.bgplus.client.help;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A guided, multi-step walkthrough made of {@link HelpStep}s. A help page that references one
 * gets a "Start setup tour" button; {@link #onFinish} is an optional finish action.
 */
@Environment(EnvType.CLIENT)
public final class HelpTour {
    public final String id;
    public final String title;
    public final List<HelpStep> steps;
    public final Runnable onFinish;     // run when the tour finishes, or null

    /**
     * Builds a tour with no finish action.
     */
    public HelpTour(String id, String title, List<HelpStep> steps) { this(id, title, steps, null); }
    public HelpTour(String id, String title, List<HelpStep> steps, Runnable onFinish) {
        this.id = id; this.title = title; this.steps = steps; this.onFinish = onFinish;
    }
}

/*
 * Holds one step of a tour; of starts from a caption, and each chained call returns a new step
 * with one part replaced, leaving the original unchanged.
 */
package cody.bgplus.client.help;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One beat of a {@link HelpTour}: a caption, an optional anchor id, an optional demo id, and an
 * optional "apply" action shown as a button. Construct with {@link #of(String)} and chain
 * {@code anchor}/{@code demo}/{@code apply}; all optional.
 */
@Environment(EnvType.CLIENT)
public final class HelpStep {
    public final String caption;     // the explanation, never null
    public final String anchorId;    // anchor id for this step, or null
    public final String demoId;      // demo id for this step, or null
    public final String applyLabel;  // the button text, or null for no button
    public final Runnable apply;     // run when the button is clicked, or null

    private HelpStep(String caption, String anchorId, String demoId, String applyLabel, Runnable apply) {
        // A null caption is stored as an empty string, so caption is never null; the other fields
        // may stay null.
        this.caption = caption == null ? "" : caption;
        this.anchorId = anchorId; this.demoId = demoId; this.applyLabel = applyLabel; this.apply = apply;
    }

    public static HelpStep of(String caption) { return new HelpStep(caption, null, null, null, null); }
    public HelpStep anchor(String id) { return new HelpStep(caption, id, demoId, applyLabel, apply); }
    public HelpStep demo(String id) { return new HelpStep(caption, anchorId, id, applyLabel, apply); }
    /**
     * The label and the action are set together; a null label means no button.
     */
    public HelpStep apply(String label, Runnable r) { return new HelpStep(caption, anchorId, demoId, label, r); }
}

/*
 * Shows one tour step at a time over the parent screen. init builds the buttons for the step at
 * index. go moves index, restarts the demo clock and re-runs init so the buttons match the new
 * step. render gets the anchor rectangle from HelpAnchors, has HelpDemos draw into it by elapsed
 * time, outlines it and places the caption box where it does not cover it.
 */
package cody.bgplus.client.help;

import cody.bgplus.client.config.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4185;
import net.minecraft.class_5481;

/**
 * Walks a {@link HelpTour} over the guide: each step outlines its anchor, draws its demo there and
 * shows its caption, with Back, Next (Finish on the last step) and the step's apply button.
 */
@Environment(EnvType.CLIENT)
public class TourOverlay extends class_437 {
    private final class_437 parent;
    private final HelpTour tour;
    private int index = 0;
    /**
     * Start time of the current step. render passes the time since then to the demo, so its
     * animation starts from zero on every step.
     */
    private long stepStart = System.currentTimeMillis();

    public TourOverlay(class_437 parent, HelpTour tour) {
        super(class_2561.method_43470(tour.title));
        this.parent = parent;
        this.tour = tour;
    }

    @Override
    protected void method_25426() {
        HelpStep step = tour.steps.get(index);
        boolean last = index == tour.steps.size() - 1;
        int cx = field_22789 / 2, y = field_22790 - 28;
        // Back on the first step stays at 0. The buttons span cx-160 to cx+160: Back is 70 wide,
        // Next 70 and apply 170.
        method_37063(class_4185.method_46430(class_2561.method_43470("Back"), b -> go(Math.max(0, index - 1)))
            .method_46433(cx - 160, y).method_46437(70, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470(last ? "Finish" : "Next"), b -> next())
            .method_46433(cx - 85, y).method_46437(70, 20).method_46431());
        if (step.applyLabel != null) {
            method_37063(class_4185.method_46430(class_2561.method_43470(step.applyLabel), b -> { if (step.apply != null) step.apply.run(); })
                .method_46433(cx - 10, y).method_46437(170, 20).method_46431());
        }
    }

    private void go(int i) {
        index = i;
        stepStart = System.currentTimeMillis();
        // Re-running init clears and rebuilds the buttons, so the Next/Finish label and the apply
        // button follow the new step.
        method_25423(field_22787, field_22789, field_22790);
    }

    private void next() {
        if (index < tour.steps.size() - 1) { go(index + 1); return; }
        // onFinish runs only through the Finish button; Esc leaves the tour without it.
        if (tour.onFinish != null) tour.onFinish.run();
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        HelpStep step = tour.steps.get(index);
        ModConfig cfg = ModConfig.get();
        int[] a = HelpAnchors.bounds(step.anchorId, field_22787, cfg);
        if (a != null) {
            HelpDemos.render(step.demoId, g, field_22787, cfg, a, System.currentTimeMillis() - stepStart);
            // The outline sits 2 pixels outside the anchor rectangle {x, y, w, h}. For {10, 20,
            // 100, 50} it runs from (8, 18) to (112, 72) and is drawn as four 1-pixel bars.
            int x0 = a[0] - 2, y0 = a[1] - 2, x1 = a[0] + a[2] + 2, y1 = a[1] + a[3] + 2;
            g.method_25294(x0, y0, x1, y0 + 1, 0xFF55FF55);
            g.method_25294(x0, y1 - 1, x1, y1, 0xFF55FF55);
            g.method_25294(x0, y0, x0 + 1, y1, 0xFF55FF55);
            g.method_25294(x1 - 1, y0, x1, y1, 0xFF55FF55);
        }
        // The box is 72 pixels tall and ends 4 pixels above the bottom. On a 240-high screen it
        // starts at 164, so an anchor reaching down to y 200 moves it to the top.
        int boxTop = field_22790 - 76;
        // The caption goes to the top when it would cover the outlined spot (the action bar sits low).
        if (a != null && a[1] + a[3] + 2 > boxTop) boxTop = 4;
        g.method_25294(10, boxTop, field_22789 - 10, boxTop + 72, 0xCC101010);
        g.method_51433(field_22793, "\u00a7b" + tour.title + " \u00a77" + (index + 1) + "/" + tour.steps.size(), 18, boxTop + 6, 0xFFFFFFFF, true);
        int y = boxTop + 18;
        for (class_5481 line : field_22793.method_1728(class_2561.method_43470(step.caption), field_22789 - 36)) {
            g.method_51430(field_22793, line, 18, y, 0xFFD8D8D8, false);
            y += field_22793.field_2000 + 1;
        }
        // Widgets are drawn last so the buttons sit on top of the caption box, which covers their
        // row.
        super.method_25394(g, mouseX, mouseY, delta);
    }

    /** Esc returns to the guide. */
    @Override
    public void method_25419() { field_22787.method_1507(parent); }

    @Override
    public boolean method_25421() { return false; }
}

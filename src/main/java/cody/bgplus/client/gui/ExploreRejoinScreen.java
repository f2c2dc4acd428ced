/*
 * Confirmation screen with two buttons, Later and Leave now, shown over a parent screen. Later, or
 * closing the screen, goes back to the parent. Leave now drops the current server connection with
 * a rejoin reason, or just returns to the parent when there is no connection.
 */
package cody.bgplus.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Prompt shown after waypoint settings change. Offers to leave the server so the changes
 * apply on rejoin.
 */
@Environment(EnvType.CLIENT)
public class ExploreRejoinScreen extends class_437 {
    private final class_437 parent;

    public ExploreRejoinScreen(class_437 parent) {
        super(class_2561.method_43470("Apply Waypoint Changes"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int cx = field_22789 / 2;
        // The buttons sit below the three text lines: Later spans cx-105 to cx-5 and Leave now
        // spans cx+5 to cx+105, leaving a 10 px gap.
        int y = field_22790 / 2 + 14;
        method_37063(class_4185.method_46430(class_2561.method_43470("Later"), b -> method_25419())
            .method_46433(cx - 105, y).method_46437(100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("§cLeave now"), b -> leaveServer())
            .method_46433(cx + 5, y).method_46437(100, 20).method_46431());
    }

    private void leaveServer() {
        class_310 mc = class_310.method_1551();
        // With a live connection, it is disconnected with the reason text. Without one, there is
        // nothing to leave, so the screen just closes.
        if (mc.method_1562() != null) {
            mc.method_1562().method_48296().method_10747(
                class_2561.method_43470("§eRejoin to apply your waypoint changes."));
        } else {
            method_25419();
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        // The text lines sit 34, 16 and 2 pixels above centre, clear of the buttons at 14 below.
        g.method_25300(field_22793, "§eWaypoint settings changed", field_22789 / 2, field_22790 / 2 - 34, 0xFFFFFF);
        g.method_25300(field_22793, "You must rejoin the server to apply the new waypoints.",
            field_22789 / 2, field_22790 / 2 - 16, 0xFFCCCCCC);
        g.method_25300(field_22793, "Leave now?", field_22789 / 2, field_22790 / 2 - 2, 0xFFCCCCCC);
    }

    @Override
    public void method_25419() {
        // Closing restores the parent screen rather than leaving no screen open.
        if (field_22787 != null) field_22787.method_1507(parent);
    }
}

/*
 * Shows every What's New item from NotificationFeed as a yellow title followed by its wrapped
 * paragraphs. It marks them all seen in init, so hasUnseen turns false once the screen has been
 * opened.
 */
package cody.bgplus.client.notify;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** Lists the "What's New" items; opening it marks them all seen. Esc returns to the parent. */
@Environment(EnvType.CLIENT)
public class NewsScreen extends class_437 {
    private final class_437 parent;

    public NewsScreen(class_437 parent) {
        super(class_2561.method_43470("What's New"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // init also runs again when the screen is resized. markAllSeen then adds nothing but saves
        // the config again.
        NotificationFeed.markAllSeen();
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        g.method_25300(field_22793, "\u00a7bWhat's New", field_22789 / 2, 14, 0xFFFFFFFF);
        // Lines wrap to the screen width minus 24 pixels on each side. y grows by font height + 3
        // after a title, by font height + 1 for each wrapped line, and by 8 between items.
        int x = 24, y = 34;
        for (NotificationFeed.Item item : NotificationFeed.items()) {
            g.method_51433(field_22793, "\u00a7e" + item.title(), x, y, 0xFFFFFFFF, true);
            y += field_22793.field_2000 + 3;
            for (String para : item.body()) {
                for (class_5481 line : field_22793.method_1728(class_2561.method_43470(para), field_22789 - 2 * x)) {
                    g.method_51430(field_22793, line, x, y, 0xFFD8D8D8, false);
                    y += field_22793.field_2000 + 1;
                }
            }
            y += 8;
        }
        g.method_51433(field_22793, "\u00a78Esc to close", x, field_22790 - 14, 0xFF808080, false);
    }

    @Override
    public void method_25419() { field_22787.method_1507(parent); }

    @Override
    public boolean method_25421() { return false; }
}

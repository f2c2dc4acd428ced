/*
 * Draws the guide as two panels: a tree of entries on the left and the selected entry's page on
 * the right, plus a What's New indicator and, on some pages, a tour button. Each frame rebuilds
 * the visible rows from the expanded set and records click rectangles for rows, links and buttons,
 * so a click can only hit what the last frame drew. selectedId and expanded are the shared state:
 * clicks change them through select, and the next frame redraws from them. Each panel keeps its
 * own scroll offset, clamped against the content height measured during the last draw.
 */
package cody.bgplus.client.help;

import cody.bgplus.client.notify.NewsScreen;
import cody.bgplus.client.notify.NotificationFeed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * The in-game guide. A collapsible tree (categories → pages) renders directly on the sidebar,
 * with the selected page's body on the right. Sidebar and page scroll independently.
 *
 * Not pausing — it never stops the game logic while open.
 */
@Environment(EnvType.CLIENT)
public class HelpScreen extends class_437 {

    /**
     * One visible sidebar line: depth sets the indent, and hasKids decides whether an arrow is
     * drawn and whether the label gets the category colour.
     */
    private record Row(HelpEntry entry, int depth, boolean hasKids) {}
    /**
     * Screen rectangle recorded while drawing; a click at x0 <= x < x1, y0 <= y < y1 maps to the
     * entry id.
     */
    private record Hit(int x0, int y0, int x1, int y1, String id) {}

    private final class_437 parent;
    private String selectedId;
    /**
     * Ids whose children are shown in the sidebar; it lasts across frames, while sideRows is
     * rebuilt from it on every draw.
     */
    private final Set<String> expanded = new HashSet<>();

    private int marginX, top, bottom;
    private int sideX, sideW, contentX, contentW;

    private static final int SIDEBAR_W = 168, GAP = 12, PAD = 8, INDENT = 11;
    /**
     * sideContentH and contentH are measured at the end of each draw, and the scroll handler
     * clamps the offsets against them.
     */
    private int sideScroll = 0, contentScroll = 0, sideContentH = 0, contentH = 0;
    private final List<Row> sideRows = new ArrayList<>();
    private final List<Hit> sideHits = new ArrayList<>();
    /**
     * Both hit lists are cleared and refilled on every draw, so they always match the last frame's
     * positions.
     */
    private final List<Hit> linkHits = new ArrayList<>();
    // "Start setup tour" button rect for the current page (valid while tourLaunchId is set); see renderContent/mouseClicked.
    private int tbx0, tby0, tbx1, tby1; private String tourLaunchId = null;
    // "What's New" indicator (top bar) — shown while unseen notifications exist; opens the
    // NewsScreen over this guide. Rect valid while newsUnread is set; see render/mouseClicked.
    private int nbx0, nby0, nbx1, nby1; private boolean newsUnread = false;

    /**
     * With no topic given, the layout setup selects the first page that has content.
     */
    public HelpScreen() { this(null, null); }
    public HelpScreen(class_437 parent, String openId) {
        super(class_2561.method_43470("Blockgame+ Guide"));
        this.parent = parent; this.selectedId = openId;
    }

    /** Open the guide on a specific topic. */
    public static void open(String entryId) { class_310.method_1551().method_1507(new HelpScreen(null, entryId)); }

    /**
     * Example: width 1000 gives marginX (1000-760)/2 = 120, contentX 120+168+12 = 300 and contentW
     * 1000-120-300 = 580. Width 600 would give a negative margin, so 16 is used instead: contentX
     * 196, contentW 388.
     */
    @Override protected void method_25426() {
        marginX = Math.max(16, (this.field_22789 - 760) / 2);
        top = 36; bottom = this.field_22790 - 16;
        sideX = marginX; sideW = SIDEBAR_W;
        contentX = sideX + sideW + GAP; contentW = this.field_22789 - marginX - contentX;
        if (selectedId == null) { HelpEntry first = firstSelectable(); if (first != null) selectedId = first.id; }
        // Expands every ancestor so the selected row is visible in the tree on first draw.
        if (selectedId != null) for (String a : HelpContent.ancestors(selectedId)) expanded.add(a);
    }

    /**
     * Prefers the first entry with content; falls back to the first entry of any kind, and returns
     * null only when there are no entries.
     */
    private HelpEntry firstSelectable() {
        for (HelpEntry e : HelpContent.all()) if (e.hasContent()) return e;
        return HelpContent.all().isEmpty() ? null : HelpContent.all().get(0);
    }

    /** Toggle expansion where a node has children, and select its page where it has content — so a
     *  tree category both expands (showing its sub-pages directly) and opens its own overview. */
    private void select(String id) {
        if (id == null) return;
        boolean kids = HelpContent.hasChildren(id);
        // Set.add returns false when the id is already present, so one click on an open category
        // collapses it and the next click opens it again.
        if (kids && !expanded.add(id)) expanded.remove(id);
        HelpEntry e = HelpContent.byId(id);
        // Reselecting the current page keeps its scroll offset; only a change of page resets
        // contentScroll to 0.
        if (e != null && (e.hasContent() || kids) && !id.equals(selectedId)) { selectedId = id; contentScroll = 0; }
    }

    @Override public void method_25394(class_332 g, int mx, int my, float delta) {
        this.method_25420(g, mx, my, delta);
        g.method_51433(field_22793, "§bBlockgame+ Guide", marginX, 14, 0xFFFFFFFF, true);
        String esc = "Esc to close"; int escW = field_22793.method_1727(esc);
        g.method_51433(field_22793, "§8" + esc, this.field_22789 - marginX - escW, 16, 0xFF808080, false);
        // "What's New" indicator — only while unseen notifications exist.
        newsUnread = NotificationFeed.hasUnseen();
        // newsUnread is recomputed every frame, and the rectangle is stored only while it is true,
        // so the click check never uses a stale rectangle.
        if (newsUnread) {
            // Right-aligned 12 px to the left of the Esc hint.
            String w = "● What's New"; int ww = field_22793.method_1727(w), wx = this.field_22789 - marginX - escW - 12 - ww;
            boolean over = mx >= wx && mx < wx + ww && my >= 12 && my < 12 + field_22793.field_2000;
            g.method_51433(field_22793, (over ? "§f" : "§e") + w, wx, 14, 0xFFFFFFFF, true);
            nbx0 = wx; nby0 = 12; nbx1 = wx + ww; nby1 = 12 + field_22793.field_2000;
        }
        renderSidebar(g, mx, my);
        renderContent(g, mx, my);
    }

    private void renderSidebar(class_332 g, int mx, int my) {
        // Rows are rebuilt every frame so an expand or collapse shows on the very next draw.
        buildVisible(); sideHits.clear();
        panel(g, sideX, top, sideX + sideW, bottom);
        g.method_44379(sideX, top, sideX + sideW, bottom);
        int rowH = field_22793.field_2000 + 5, y = top + PAD - sideScroll;
        for (Row row : sideRows) {
            int indentX = sideX + PAD + row.depth() * INDENT;
            boolean sel = row.entry().id.equals(selectedId);
            boolean hov = my >= y && my < y + rowH && mx >= sideX && mx < sideX + sideW;
            // Only rows that overlap top..bottom are drawn, but a hit rectangle is recorded for
            // every row.
            if (y + rowH > top && y < bottom) {
                if (sel) g.method_25294(sideX + 2, y, sideX + sideW - 2, y + rowH, 0x66409FFF);
                else if (hov) g.method_25294(sideX + 2, y, sideX + sideW - 2, y + rowH, 0x33FFFFFF);
                if (row.hasKids()) g.method_51433(field_22793, expanded.contains(row.entry().id) ? "§7▾" : "§7▸", indentX, y + 3, 0xFFFFFFFF, false);
                int labelX = indentX + 9;
                String col = sel ? "§f" : (row.hasKids() ? "§9" : "§7");
                // Space left for the label is from after the arrow to PAD before the panel's right
                // edge.
                String label = trim(row.entry().title, sideX + sideW - PAD - labelX);
                g.method_51433(field_22793, col + label, labelX, y + 3, 0xFFFFFFFF, false);
            }
            sideHits.add(new Hit(sideX, y, sideX + sideW, y + rowH, row.entry().id));
            y += rowH;
        }
        g.method_44380();
        // Undoes the scroll shift so this is the plain sum of row heights: with a font height of
        // 9, rowH is 14, and 10 rows give 140.
        sideContentH = (y + sideScroll) - (top + PAD);
        // A collapse can shrink the content below the offset; the next frame starts within it.
        sideScroll = clamp(sideScroll, 0, Math.max(0, sideContentH - (bottom - top) + PAD * 2));
        scrollbar(g, sideX + sideW - 3, top, bottom, sideScroll, sideContentH, bottom - top);
    }

    private void buildVisible() {
        sideRows.clear();
        for (HelpEntry r : HelpContent.roots()) addRow(r, 0);
    }
    private void addRow(HelpEntry e, int depth) {
        boolean kids = HelpContent.hasChildren(e.id);
        sideRows.add(new Row(e, depth, kids));
        if (kids && expanded.contains(e.id)) for (HelpEntry c : HelpContent.children(e.id)) addRow(c, depth + 1);
    }

    private void renderContent(class_332 g, int mx, int my) {
        // Cleared before drawing so the tour button is clickable only when the current page draws
        // it again.
        linkHits.clear(); tourLaunchId = null;
        panel(g, contentX, top, contentX + contentW, bottom);
        HelpEntry e = HelpContent.byId(selectedId);
        // With no page, nothing below runs, so no links are recorded and contentH keeps its
        // previous value.
        if (e == null) { g.method_25300(field_22793, "§8Select a topic", contentX + contentW / 2, (top + bottom) / 2, 0xFFFFFFFF); return; }

        int innerX = contentX + PAD, innerW = contentW - PAD * 2, viewTop = top + PAD;
        g.method_44379(contentX, top, contentX + contentW, bottom);
        int y = viewTop - contentScroll;

        g.method_51433(field_22793, "§f§l" + e.title, innerX, y, 0xFFFFFFFF, true); y += field_22793.field_2000 + 2;
        g.method_25294(innerX, y, innerX + innerW, y + 1, 0xFF404040); y += 6;

        // "Start setup tour" callout — only when this page has a tour and the tour is registered (an
        // unknown id just hides the button). Clicking launches the overlay.
        if (e.tour != null && HelpTours.get(e.tour) != null) {
            String tlabel = "▶ Start setup tour";
            int bw = field_22793.method_1727(tlabel) + 12, bh = field_22793.field_2000 + 6;
            boolean hovT = mx >= innerX && mx < innerX + bw && my >= y && my < y + bh;
            g.method_25294(innerX, y, innerX + bw, y + bh, hovT ? 0xFF2E7D32 : 0xFF1F5C22);
            g.method_25294(innerX, y, innerX + bw, y + 1, 0xFF55FF55);
            g.method_51433(field_22793, "§f" + tlabel, innerX + 6, y + 4, 0xFFFFFFFF, false);
            // The rectangle is stored in screen coordinates after scrolling, matching where the
            // click handler tests it.
            tbx0 = innerX; tby0 = y; tbx1 = innerX + bw; tby1 = y + bh; tourLaunchId = e.tour;
            y += bh + 8;
        }

        if (e.media != null && !e.media.isBlank()) {
            HelpMedia.Tex t = HelpMedia.get(e.media);
            if (t != null) {
                // The image is scaled to fit the width, then capped at 200 px high. Example: an
                // 800x600 image with innerW 564 first becomes 564x423, then the height cap gives
                // 266x200.
                int drawW = Math.min(innerW, t.w()), drawH = (int) (t.h() * ((double) drawW / t.w()));
                if (drawH > 200) { drawH = 200; drawW = (int) (t.w() * ((double) drawH / t.h())); }
                int imgX = innerX + (innerW - drawW) / 2;
                g.method_25294(imgX - 1, y - 1, imgX + drawW + 1, y + drawH + 1, 0xFF000000);
                try { g.method_25302(class_1921::method_62277, t.rl(), imgX, y, 0.0F, 0.0F, drawW, drawH, drawW, drawH, drawW, drawH); }
                catch (Exception ignored) { /* optional image — skip if drawing fails */ }
                y += drawH + 8;
            }
        }

        for (String para : e.body) {
            // A null or empty paragraph adds only half a line of space.
            if (para == null || para.isEmpty()) { y += field_22793.field_2000 / 2 + 2; continue; }
            // Wraps each paragraph to innerW and advances one line height plus 1 per wrapped line.
            for (class_5481 line : field_22793.method_1728(class_2561.method_43470(para), innerW)) {
                g.method_51430(field_22793, line, innerX, y, 0xFFD8D8D8, false);
                y += field_22793.field_2000 + 1;
            }
            y += 3;
        }

        List<HelpEntry> kids = HelpContent.children(e.id);
        // Child pages are listed as links under a Sections heading, in the order children returns
        // them.
        if (!kids.isEmpty()) { y += 4; g.method_51433(field_22793, "§8Sections:", innerX, y, 0xFF808080, false); y += field_22793.field_2000 + 2; y = renderLinks(g, mx, my, innerX, innerW, y, kids); }
        if (e.related != null && !e.related.isEmpty()) {
            // Related ids that do not resolve are dropped; if none resolve, the heading is not
            // drawn.
            List<HelpEntry> rel = new ArrayList<>(); for (String id : e.related) { HelpEntry re = HelpContent.byId(id); if (re != null) rel.add(re); }
            if (!rel.isEmpty()) { y += 6; g.method_51433(field_22793, "§8Related:", innerX, y, 0xFF808080, false); y += field_22793.field_2000 + 2; y = renderLinks(g, mx, my, innerX, innerW, y, rel); }
        }

        g.method_44380();
        // Total content height without the scroll offset, used by the scrollbar and to clamp
        // contentScroll.
        contentH = (y + contentScroll) - viewTop;
        scrollbar(g, contentX + contentW - 3, top, bottom, contentScroll, contentH, bottom - top);
    }

    /**
     * Each link's hit rectangle spans the full width w, not just the text; returns the y below the
     * last link so sections can be stacked.
     */
    private int renderLinks(class_332 g, int mx, int my, int x, int w, int y, List<HelpEntry> items) {
        for (HelpEntry it : items) {
            boolean hov = mx >= x && mx < x + w && my >= y && my < y + field_22793.field_2000;
            g.method_51433(field_22793, (hov ? "§b› " : "§9› ") + it.title, x, y, 0xFFFFFFFF, false);
            linkHits.add(new Hit(x, y, x + w, y + field_22793.field_2000, it.id));
            y += field_22793.field_2000 + 2;
        }
        return y;
    }

    private void panel(class_332 g, int x0, int y0, int x1, int y1) {
        g.method_25294(x0, y0, x1, y1, 0xEE101010);
        g.method_25294(x0, y0, x1, y0 + 1, 0xFF404040); g.method_25294(x0, y1 - 1, x1, y1, 0xFF404040);
        g.method_25294(x0, y0, x0 + 1, y1, 0xFF404040); g.method_25294(x1 - 1, y0, x1, y1, 0xFF404040);
    }
    private void scrollbar(class_332 g, int x, int y0, int y1, int scroll, int total, int view) {
        // No bar is drawn when the content fits in the view.
        if (total <= view) return;
        int trackH = y1 - y0, thumbH = Math.max(16, (int) (trackH * ((double) view / total)));
        // Example: track 300, view 300, total 600 gives a thumb of 150; at scroll 150 of a maximum
        // of 300, the thumb starts 75 px down the track.
        int maxScroll = total - view, thumbY = y0 + (int) ((trackH - thumbH) * ((double) scroll / Math.max(1, maxScroll)));
        g.method_25294(x, thumbY, x + 2, thumbY + thumbH, 0xFF707070);
    }
    /**
     * Drops one character at a time until the text plus an ellipsis fits, keeping at least one
     * character.
     */
    private String trim(String s, int maxPx) {
        if (field_22793.method_1727(s) <= maxPx) return s;
        while (s.length() > 1 && field_22793.method_1727(s + "…") > maxPx) s = s.substring(0, s.length() - 1);
        return s + "…";
    }

    @Override public boolean method_25402(double mx, double my, int button) {
        // Left-button hits are checked in a fixed order (news, tour, sidebar rows, page links),
        // and the first match handles the click.
        if (button == 0) {
            // Open the What's New panel over this guide.
            if (newsUnread && mx >= nbx0 && mx < nbx1 && my >= nby0 && my < nby1) {
                field_22787.method_1507(new NewsScreen(this)); return true;
            }
            // Rows, links and the tour button are clipped to the panels, so a click above or
            // below them hits none of them.
            if (my < top || my >= bottom) return super.method_25402(mx, my, button);
            // Launch the current page's setup tour over this guide.
            if (tourLaunchId != null && mx >= tbx0 && mx < tbx1 && my >= tby0 && my < tby1) {
                HelpTour t = HelpTours.get(tourLaunchId);
                // A registered tour with no steps does not open; the click falls through to the
                // row and link checks.
                if (t != null && !t.steps.isEmpty()) { field_22787.method_1507(new TourOverlay(this, t)); return true; }
            }
            for (Hit h : sideHits) if (mx >= h.x0() && mx < h.x1() && my >= h.y0() && my < h.y1()) { select(h.id()); return true; }
            for (Hit h : linkHits) if (mx >= h.x0() && mx < h.x1() && my >= h.y0() && my < h.y1()) {
                // The target's ancestors are expanded first so it appears in the tree; select then
                // also toggles the target itself if it has children.
                String id = h.id(); for (String a : HelpContent.ancestors(id)) expanded.add(a); select(id); return true;
            }
        }
        return super.method_25402(mx, my, button);
    }

    @Override public boolean method_25401(double mx, double my, double dx, double dy) {
        int step = (field_22793.field_2000 + 4) * 2;
        // The cursor's x position decides which panel scrolls: left of the sidebar's right edge
        // moves the sidebar, otherwise the page.
        if (mx < sideX + sideW) {
            // The limit allows PAD*2 of scrolling beyond content height minus view height; it is 0
            // when the content fits.
            int max = Math.max(0, sideContentH - (bottom - top) + PAD * 2);
            // Each wheel notch moves a fixed step, (9+4)*2 = 26 px for a font height of 9;
            // positive dy lowers the offset.
            sideScroll = clamp(sideScroll - (int) Math.signum(dy) * step, 0, max);
        } else {
            int max = Math.max(0, contentH - (bottom - top) + PAD * 2);
            contentScroll = clamp(contentScroll - (int) Math.signum(dy) * step, 0, max);
        }
        return true;
    }
    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    /** Esc returns to the screen the guide was opened from; with no parent it closes as usual. */
    @Override public void method_25419() {
        if (parent != null) field_22787.method_1507(parent); else super.method_25419();
    }
    /** The guide doesn't pause the game while open. */
    @Override public boolean method_25421() { return false; }
}

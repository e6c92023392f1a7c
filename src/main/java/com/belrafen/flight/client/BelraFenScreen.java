/*
 * Client-side menu that shows every sword in the local player's inventory as a grid, lets the
 * player pick one to attune, and sends toggle and recall requests to the server as packets. Server
 * data reaches the screen through open and refresh, which set the out-of-inventory flag and the
 * attuned stack, and tick asks the server for that data again every 20 ticks. init computes the
 * layout once, while extractRenderState rescans the inventory each frame, draws the panel, icons
 * and grid, and updates button labels and visibility. The hovered index recorded during drawing is
 * what mouseClicked uses to change the selection, so a click acts on the last drawn frame.
 */
package com.belrafen.flight.client;

import com.belrafen.flight.network.AttuneSwordC2S;
import com.belrafen.flight.network.OpenRealmC2S;
import com.belrafen.flight.network.RecallSwordC2S;
import com.belrafen.flight.network.ToggleDrawPayload;
import com.belrafen.flight.network.ToggleFireC2S;
import com.belrafen.flight.network.ToggleFlightPayload;
import com.belrafen.flight.network.ToggleHuiyingC2S;
import com.belrafen.flight.network.ToggleLightningC2S;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class BelraFenScreen extends Screen {

    /**
     * CELL is the pixel size of one grid cell and COLS the number of cells per row, so the grid is
     * always 192 pixels wide.
     */
    private static final int CELL = 24;
    private static final int COLS = 8;

    /** Inventory slot indices that currently hold swords. */
    private final List<Integer> swordSlots = new ArrayList<>();
    /**
     * Set from the server's data in open and refresh; cleared locally during drawing once the
     * attuned sword is back in the inventory.
     */
    private boolean attunedOutside;
    /**
     * Set when a recall is requested, either by the recall button or by the flight key while the
     * sword is out. While true it hides the recall button and selects the recalling status, until
     * an attuned sword shows up in the inventory.
     */
    private boolean recallPending;
    /**
     * Stack drawn as the leading grid cell while the sword is outside; EMPTY means no such cell is
     * drawn.
     */
    private ItemStack attunedStack = ItemStack.EMPTY;
    /**
     * Counts ticks since the last realm query and wraps back to 0 at 20.
     */
    private int refreshCounter;
    private Button recallButton;
    /**
     * Both selected and hovered are positions in swordSlots, not inventory slot numbers; -1 means
     * nothing is selected or hovered.
     */
    private int selected = -1;
    private int hovered = -1;
    private Button attuneButton;
    private Button flightButton;
    private Button drawButton;
    /**
     * Top-left pixel of the sword grid; the coordinate pairs below are the top-left corners of
     * 16x16 icons whose hit boxes reach 2 pixels further out on each side.
     */
    private int gridX;
    private int gridY;
    private int lightningX;
    private int lightningY;
    private int fireX;
    private int fireY;

    private int huiyingX;
    private int huiyingY;
    private int youyuX;
    private int youyuY;
    private int cangyongX;
    private int cangyongY;
    private int yuekongX;
    private int yuekongY;

    /**
     * Both are computed in init from the row count at that moment and stay fixed until init runs
     * again.
     */
    private int statusY;
    private int panelBottomY;

    public BelraFenScreen() {
        super(Component.translatable("gui.belrafen.title"));
    }

    /** Open the screen with the attuned sword's status. */
    public static void open(boolean attunedOutside, ItemStack attunedStack) {
        // The fields are assigned before setScreen, because setting the screen runs init, which
        // needs attunedOutside and attunedStack to count the grid cells.
        BelraFenScreen screen = new BelraFenScreen();
        screen.attunedOutside = attunedOutside;
        // Display the attuned sword with custom model data value 4.
        if (!attunedStack.isEmpty()) {
            // The model data component is set on the stack object the caller passed in, and that
            // same object is then stored and drawn.
            attunedStack.set(DataComponents.CUSTOM_MODEL_DATA,
                    new CustomModelData(List.of(4.0F), List.of(), List.of(), List.of()));
        }
        screen.attunedStack = attunedStack;
        Minecraft.getInstance().setScreen(screen);
    }

    /** Push fresh realm data into the currently open screen. */
    public static void refresh(boolean attunedOutside, ItemStack attunedStack) {
        // Only an open BelraFenScreen is updated; if any other screen or none is showing, the data
        // is dropped. init is not rerun, so statusY and the panel height stay as computed when the
        // screen opened.
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof BelraFenScreen screen) {
            screen.attunedOutside = attunedOutside;
            if (!attunedStack.isEmpty()) {
                attunedStack.set(DataComponents.CUSTOM_MODEL_DATA,
                        new CustomModelData(List.of(4.0F), List.of(), List.of(), List.of()));
            }
            screen.attunedStack = attunedStack;
        }
    }

    @Override
    public void tick() {
        // Re-query realm status every 20 ticks so the status stays current
        // while the screen is open.
        if (++refreshCounter >= 20) {
            refreshCounter = 0;
            ClientPacketDistributor.sendToServer(new OpenRealmC2S());
        }
    }

    private void rescan() {
        // Walks every container slot in order, so swordSlots holds inventory slot indices in
        // ascending order.
        Inventory inv = minecraft.player.getInventory();
        swordSlots.clear();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(ItemTags.SWORDS)) {
                swordSlots.add(i);
            }
        }
        // The selection is a list position, so if the list shrinks below it the selection is
        // dropped; if a sword earlier in the list disappears, the same position now names the next
        // sword.
        if (selected >= swordSlots.size()) {
            selected = -1;
        }
    }

    private ItemStack stackAt(int listIndex) {
        // The caller must pass an index below swordSlots.size(); the list position is turned into
        // an inventory slot and that slot's stack is returned.
        return minecraft.player.getInventory().getItem(swordSlots.get(listIndex));
    }

    /** The attuned sword in the inventory, or EMPTY if none. */
    private ItemStack findInventoryAttuned() {
        // Returns the first sword carrying the flag in slot order, so if several are flagged only
        // the lowest slot is reported.
        Inventory inv = minecraft.player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(ItemTags.SWORDS) && isAttuned(s)) {
                return s;
            }
        }
        return ItemStack.EMPTY;
    }

    private static boolean isAttuned(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data, or custom data without the key, counts as not attuned.
        return data != null && data.copyTag().getBooleanOr("belrafen_swordheart", false);
    }

    @Override
    protected void init() {
        // rescan must run before the cell count below, which depends on swordSlots.
        rescan();
        // Centers the grid horizontally; for a width of 400 this gives (400 - 192) / 2 = 104.
        gridX = (width - COLS * CELL) / 2;
        gridY = 48;
        // Lightning toggle button anchored to the left of the grid, aligned with
        // the top row.
        lightningX = gridX - 48;
        lightningY = gridY;
        // Fire toggle sits directly below lightning, vertically stacked with it.
        fireX = lightningX;
        fireY = lightningY + 24;
        // Huiying toggle stacks below fire on the left side.
        huiyingX = fireX;
        huiyingY = fireY + 24;
        // Unlock-only markers anchored to the right of the grid.
        youyuX = gridX + COLS * CELL + 28;
        youyuY = gridY;
        cangyongX = youyuX;
        cangyongY = youyuY + 24;
        yuekongX = cangyongX;
        yuekongY = cangyongY + 24;

        // The attuned sword counts as an extra cell only while it is outside and the stored stack
        // is not empty.
        int cells = swordSlots.size() + (attunedOutside && !attunedStack.isEmpty() ? 1 : 0);
        // Rounds up to whole rows and never goes below one: 9 cells give (9 + 7) / 8 = 2 rows, and
        // 0 cells still give 1. With 2 rows, gridBottom is 48 + 48 = 96 and statusY is 108.
        int rowsUsed = Math.max(1, (cells + COLS - 1) / COLS);
        int gridBottom = gridY + rowsUsed * CELL;
        statusY = gridBottom + 12;

        // Two 96-pixel buttons plus an 8-pixel gap make a 200-pixel row, and x0 = width / 2 - 100
        // centers it. Recall and attune span the whole row, while draw and flight share the last
        // row.
        int bw = 96;
        int bh = 20;
        int gap = 8;
        int rowW = bw * 2 + gap;
        int x0 = width / 2 - rowW / 2;
        int y = statusY + 14;

        recallButton = Button.builder(Component.translatable("gui.belrafen.recall"),
                        b -> {
                            // recallPending is set right after the request, so the next frame
                            // already hides this button and shows the recalling status.
                            ClientPacketDistributor.sendToServer(new RecallSwordC2S());
                            recallPending = true;
                        })
                .bounds(x0, y, rowW, bh).build();
        // Only the starting visibility; extractRenderState sets it again every frame.
        recallButton.visible = attunedOutside && !recallPending;
        addRenderableWidget(recallButton);
        y += bh + 6;

        attuneButton = Button.builder(Component.translatable("gui.belrafen.attune"), b -> attuneSelected())
                .bounds(x0, y, rowW, bh).build();
        addRenderableWidget(attuneButton);
        y += bh + 6;

        // Labels are refreshed each frame in extractRenderState().
        drawButton = Button.builder(Component.empty(), b -> ClientPacketDistributor.sendToServer(new ToggleDrawPayload()))
                .bounds(x0, y, bw, bh).build();
        addRenderableWidget(drawButton);
        flightButton = Button.builder(Component.empty(), b -> ClientPacketDistributor.sendToServer(new ToggleFlightPayload()))
                .bounds(x0 + bw + gap, y, bw, bh).build();
        addRenderableWidget(flightButton);

        // Continuing the example with statusY 108: recall at y 122, attune at 148, draw and flight
        // at 174, so the panel ends at 174 + 20 + 16 = 210.
        panelBottomY = y + bh + 16;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // No-op: the screen draws its own translucent panel instead of the
        // default background.
    }

    private void attuneSelected() {
        // The bounds check guards against a stale selection. The packet carries the inventory slot
        // number looked up from swordSlots, not the list position.
        if (selected >= 0 && selected < swordSlots.size()) {
            ClientPacketDistributor.sendToServer(new AttuneSwordC2S(swordSlots.get(selected)));
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The flight key is handled while this screen has focus; returning true keeps
        // super.keyPressed from also seeing the key.
        if (YujianClientSetup.TOGGLE_FLIGHT.matches(event)) {
            // Show the "recalling" status immediately when flight is toggled
            // while the attuned sword is out.
            if (attunedOutside) {
                recallPending = true;
            }
            ClientPacketDistributor.sendToServer(new ToggleFlightPayload());
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
        // Rescanning every frame keeps the grid in step with inventory changes made while the
        // screen is open.
        rescan();

        int cells = swordSlots.size() + (attunedOutside && !attunedStack.isEmpty() ? 1 : 0);
        int rows = Math.max(1, (cells + COLS - 1) / COLS);

        // Backdrop panel first, then the toggle rectangles and icons drawn
        // directly on it.
        int panelW = COLS * CELL + 40;
        // The panel is 232 pixels wide, centered, and runs from y 12 down to the panelBottomY
        // fixed in init.
        int px = (width - panelW) / 2;
        // Translucent dark panel so the game world stays visible behind it.
        gui.fill(px, 12, px + panelW, panelBottomY, 0xC00B0D12);
        // Thin border around the panel.
        gui.outline(px, 12, panelW, panelBottomY - 12, 0xFF3A4A5A);

        // Title at y 20 and hint at y 34 both sit above the grid, which starts at y 48.
        gui.centeredText(font, title, width / 2, 20, 0xFFD9A441);
        gui.centeredText(font, Component.translatable("gui.belrafen.hint"), width / 2, 34, 0xFF9AA7B4);

        // Lightning toggle button (left of grid). 16x16 icon + 2px frame on a
        // 20x20 hit box.
        {
            boolean lUnlocked = ClientFlyingState.isLightningUnlocked();
            boolean lEnabled = ClientFlyingState.isLightningEnabled();
            // The hit box covers 20x20 pixels, from 2 pixels before the icon to 2 past it;
            // mouseClicked uses the same bounds so the tooltip and the click area match.
            boolean lightningHovered = mouseX >= lightningX - 2 && mouseX < lightningX + 18
                    && mouseY >= lightningY - 2 && mouseY < lightningY + 18;
            // Translucent highlight behind the icon while enabled.
            if (lEnabled) {
                gui.fill(lightningX - 2, lightningY - 2, lightningX + 18, lightningY + 18, 0x46FFD54A);
            }
            // Three border states, checked in order: enabled, then unlocked but off, then locked.
            int lBorder = lEnabled ? 0xFFFFD54A : (lUnlocked ? 0xFF3A4A5A : 0xFF222E3A);
            gui.outline(lightningX - 2, lightningY - 2, 20, 20, lBorder);
            float lTint = lEnabled ? 1.0F : (lUnlocked ? 0.55F : 0.25F);
            gui.blit(Identifier.fromNamespaceAndPath("belrafen", "textures/item/lightning_mark.png"),
                    lightningX, lightningY, 0, 0, 16.0F, 16.0F, 16.0F, 16.0F);
            if (lightningHovered) {
                // Enabled is tested first, so the on text shows whenever the toggle is enabled,
                // whatever the unlocked flag says.
                MutableComponent lStatus = lEnabled
                        ? Component.translatable("gui.belrafen.lightning_on")
                        : lUnlocked
                        ? Component.translatable("gui.belrafen.lightning_off")
                        : Component.translatable("gui.belrafen.lightning_locked");
                gui.setTooltipForNextFrame(font, List.of(
                        Component.translatable("gui.belrafen.lightning").withStyle(ChatFormatting.GOLD),
                        lStatus.withStyle(lEnabled ? ChatFormatting.YELLOW : ChatFormatting.GRAY)),
                        Optional.empty(), mouseX, mouseY);
            }
        }

        // Fire toggle button (below lightning).
        {
            // Same three-state drawing as lightning, reading the fire flags instead.
            boolean fUnlocked = ClientFlyingState.isFireUnlocked();
            boolean fEnabled = ClientFlyingState.isFireEnabled();
            boolean fireHovered = mouseX >= fireX - 2 && mouseX < fireX + 18
                    && mouseY >= fireY - 2 && mouseY < fireY + 18;
            // Translucent highlight behind the icon while enabled.
            if (fEnabled) {
                gui.fill(fireX - 2, fireY - 2, fireX + 18, fireY + 18, 0x46FFB54A);
            }
            int fBorder = fEnabled ? 0xFFFFB54A : (fUnlocked ? 0xFF3A4A5A : 0xFF222E3A);
            gui.outline(fireX - 2, fireY - 2, 20, 20, fBorder);
            float fTint = fEnabled ? 1.0F : (fUnlocked ? 0.55F : 0.25F);
            gui.blit(Identifier.fromNamespaceAndPath("belrafen", "textures/item/fire_mark.png"),
                    fireX, fireY, 0, 0, 16.0F, 16.0F, 16.0F, 16.0F);
            if (fireHovered) {
                MutableComponent fStatus = fEnabled
                        ? Component.translatable("gui.belrafen.fire_on")
                        : fUnlocked
                        ? Component.translatable("gui.belrafen.fire_off")
                        : Component.translatable("gui.belrafen.fire_locked");
                gui.setTooltipForNextFrame(font, List.of(
                        Component.translatable("gui.belrafen.fire").withStyle(ChatFormatting.GOLD),
                        fStatus.withStyle(fEnabled ? ChatFormatting.YELLOW : ChatFormatting.GRAY)),
                        Optional.empty(), mouseX, mouseY);
            }
        }

        // Huiying toggle button (below fire).
        {
            // Same three-state drawing as lightning, reading the huiying flags.
            boolean hUnlocked = ClientFlyingState.isHuiyingUnlocked();
            boolean hEnabled = ClientFlyingState.isHuiyingEnabled();
            boolean huiyingHovered = mouseX >= huiyingX - 2 && mouseX < huiyingX + 18
                    && mouseY >= huiyingY - 2 && mouseY < huiyingY + 18;
            // Translucent highlight behind the icon while enabled.
            if (hEnabled) {
                gui.fill(huiyingX - 2, huiyingY - 2, huiyingX + 18, huiyingY + 18, 0x46FFD54A);
            }
            int hBorder = hEnabled ? 0xFFFFD54A : (hUnlocked ? 0xFF3A4A5A : 0xFF222E3A);
            gui.outline(huiyingX - 2, huiyingY - 2, 20, 20, hBorder);
            float hTint = hEnabled ? 1.0F : (hUnlocked ? 0.55F : 0.25F);
            gui.blit(Identifier.fromNamespaceAndPath("belrafen", "textures/item/huiying_mark.png"),
                    huiyingX, huiyingY, 0, 0, 16.0F, 16.0F, 16.0F, 16.0F);
            if (huiyingHovered) {
                MutableComponent hStatus = hEnabled
                        ? Component.translatable("gui.belrafen.huiying_on")
                        : hUnlocked
                        ? Component.translatable("gui.belrafen.huiying_off")
                        : Component.translatable("gui.belrafen.huiying_locked");
                gui.setTooltipForNextFrame(font, List.of(
                        Component.translatable("gui.belrafen.huiying").withStyle(ChatFormatting.GOLD),
                        hStatus.withStyle(hEnabled ? ChatFormatting.YELLOW : ChatFormatting.GRAY)),
                        Optional.empty(), mouseX, mouseY);
            }
        }

        // Youyu unlock-only marker (right of grid).
        {
            // The markers have only two states, unlocked or locked, and no fill highlight because
            // they cannot be toggled.
            boolean yyUnlocked = ClientFlyingState.isYouyuUnlocked();
            boolean youyuHovered = mouseX >= youyuX - 2 && mouseX < youyuX + 18
                    && mouseY >= youyuY - 2 && mouseY < youyuY + 18;
            gui.outline(youyuX - 2, youyuY - 2, 20, 20, yyUnlocked ? 0xFFFFD54A : 0xFF222E3A);
            float yyTint = yyUnlocked ? 1.0F : 0.25F;
            gui.blit(Identifier.fromNamespaceAndPath("belrafen", "textures/item/youyu_mark.png"),
                    youyuX, youyuY, 0, 0, 16.0F, 16.0F, 16.0F, 16.0F);
            if (youyuHovered) {
                MutableComponent yStatus = yyUnlocked
                        ? Component.translatable("gui.belrafen.youyu_on")
                        : Component.translatable("gui.belrafen.youyu_locked");
                gui.setTooltipForNextFrame(font, List.of(
                        Component.translatable("gui.belrafen.youyu").withStyle(ChatFormatting.GOLD),
                        yStatus.withStyle(yyUnlocked ? ChatFormatting.YELLOW : ChatFormatting.GRAY)),
                        Optional.empty(), mouseX, mouseY);
            }
        }

        // Cangyong unlock-only marker.
        {
            // Same two-state marker as youyu, placed 24 pixels below it.
            boolean cgUnlocked = ClientFlyingState.isCangyongUnlocked();
            boolean cangyongHovered = mouseX >= cangyongX - 2 && mouseX < cangyongX + 18
                    && mouseY >= cangyongY - 2 && mouseY < cangyongY + 18;
            gui.outline(cangyongX - 2, cangyongY - 2, 20, 20, cgUnlocked ? 0xFFFFD54A : 0xFF222E3A);
            float cgTint = cgUnlocked ? 1.0F : 0.25F;
            gui.blit(Identifier.fromNamespaceAndPath("belrafen", "textures/item/cangyong_mark.png"),
                    cangyongX, cangyongY, 0, 0, 16.0F, 16.0F, 16.0F, 16.0F);
            if (cangyongHovered) {
                MutableComponent cgStatus = cgUnlocked
                        ? Component.translatable("gui.belrafen.cangyong_on")
                        : Component.translatable("gui.belrafen.cangyong_locked");
                gui.setTooltipForNextFrame(font, List.of(
                        Component.translatable("gui.belrafen.cangyong").withStyle(ChatFormatting.GOLD),
                        cgStatus.withStyle(cgUnlocked ? ChatFormatting.YELLOW : ChatFormatting.GRAY)),
                        Optional.empty(), mouseX, mouseY);
            }
        }

        // Yuekong unlock-only marker.
        {
            // Same two-state marker, placed 24 pixels below cangyong.
            boolean ykUnlocked = ClientFlyingState.isYuekongUnlocked();
            boolean yuekongHovered = mouseX >= yuekongX - 2 && mouseX < yuekongX + 18
                    && mouseY >= yuekongY - 2 && mouseY < yuekongY + 18;
            gui.outline(yuekongX - 2, yuekongY - 2, 20, 20, ykUnlocked ? 0xFFFFD54A : 0xFF222E3A);
            float ykTint = ykUnlocked ? 1.0F : 0.25F;
            gui.blit(Identifier.fromNamespaceAndPath("belrafen", "textures/item/yuekong_mark.png"),
                    yuekongX, yuekongY, 0, 0, 16.0F, 16.0F, 16.0F, 16.0F);
            if (yuekongHovered) {
                MutableComponent ykStatus = ykUnlocked
                        ? Component.translatable("gui.belrafen.yuekong_on")
                        : Component.translatable("gui.belrafen.yuekong_locked");
                gui.setTooltipForNextFrame(font, List.of(
                        Component.translatable("gui.belrafen.yuekong").withStyle(ChatFormatting.GOLD),
                        ykStatus.withStyle(ykUnlocked ? ChatFormatting.YELLOW : ChatFormatting.GRAY)),
                        Optional.empty(), mouseX, mouseY);
            }
        }

        // Cleared before the grid loop so it stays -1 when the pointer is over no cell; hovering a
        // toggle or marker never sets it.
        hovered = -1;

        // Clear the pending recall as soon as the attuned sword is back in the
        // inventory, without waiting for a server refresh.
        if (recallPending && !findInventoryAttuned().isEmpty()) {
            recallPending = false;
            attunedOutside = false;
        }

        int cellIndex = 0;

        // The attuned (flying) sword is not in the inventory — show it as the first cell.
        if ((attunedOutside || recallPending) && !attunedStack.isEmpty()) {
            int cx = gridX + (cellIndex % COLS) * CELL;
            int cy = gridY + (cellIndex / COLS) * CELL;
            gui.fill(cx + 2, cy + 2, cx + CELL - 2, cy + CELL - 2, 0xFF161B22);
            gui.outline(cx + 1, cy + 1, CELL - 2, CELL - 2, 0xFFD9A441); // attuned ring
            gui.item(attunedStack, cx + 4, cy + 4);
            cellIndex++;
        }

        for (int i = 0; i < swordSlots.size(); i++) {
            // gi is the drawn cell position: with the leading cell present, list position 7
            // becomes gi 8, which is row 1, column 0.
            int gi = cellIndex + i;
            int cx = gridX + (gi % COLS) * CELL;
            int cy = gridY + (gi / COLS) * CELL;
            ItemStack stack = stackAt(i);
            boolean attuned = isAttuned(stack);

            gui.fill(cx + 2, cy + 2, cx + CELL - 2, cy + CELL - 2, 0xFF161B22);
            if (attuned) {
                gui.outline(cx + 1, cy + 1, CELL - 2, CELL - 2, 0xFFD9A441); // attuned ring
            }
            // The selection outline is drawn before the hover outline, so a hovered selected cell
            // shows the hover color on top.
            if (i == selected) {
                gui.outline(cx, cy, CELL, CELL, 0xFFFFFFFF);
            }
            gui.item(stack, cx + 4, cy + 4);

            if (mouseX >= cx && mouseX < cx + CELL && mouseY >= cy && mouseY < cy + CELL) {
                gui.outline(cx, cy, CELL, CELL, 0x80FFFFFF);
                // Stores the list position i, not gi, so mouseClicked and stackAt index swordSlots
                // directly.
                hovered = i;
            }
        }

        // State-driven metadata (button enable/disable, label text, show/hide)
        // — refreshed each frame because rescan() can change the selection,
        // findInventoryAttuned() can flip attuned status, and toggle state can
        // change while the screen is open.
        attuneButton.active = selected >= 0 && !isAttuned(stackAt(selected));
        recallButton.visible = attunedOutside && !recallPending;
        // Both labels read ClientFlyingState by the local player's UUID, so they follow
        // server-driven changes without reopening the screen.
        LocalPlayer p = minecraft.player;
        flightButton.setMessage(Component.translatable(
                ClientFlyingState.isFlying(p.getUUID()) ? "gui.belrafen.flight_on" : "gui.belrafen.flight_off"));
        drawButton.setMessage(Component.translatable(
                ClientFlyingState.isDrawn(p.getUUID()) ? "gui.belrafen.draw_on" : "gui.belrafen.draw_off"));

        Component status;
        // Status priority: recalling, then outside, then a flagged sword in the inventory, and
        // otherwise the same hint shown under the title.
        if (recallPending) {
            status = Component.translatable("gui.belrafen.recalling_ui", attunedStack.getHoverName());
        } else if (attunedOutside) {
            status = Component.translatable("gui.belrafen.outside", attunedStack.getHoverName());
        } else {
            ItemStack invAttuned = findInventoryAttuned();
            if (!invAttuned.isEmpty()) {
                status = Component.translatable("gui.belrafen.attuned_named", invAttuned.getHoverName());
            } else {
                status = Component.translatable("gui.belrafen.hint");
            }
        }
        gui.centeredText(font, status, width / 2, statusY, 0xFFD9A441);

        // Called after the custom drawing, so the buttons render on top of the panel.
        super.extractRenderState(gui, mouseX, mouseY, partialTick);

        if (hovered >= 0) {
            // The item tooltip is requested last; if a toggle tooltip was also requested this
            // frame, this call comes after it.
            gui.setTooltipForNextFrame(font, stackAt(hovered), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Hit tests run in order and the first match consumes the click. Clicking an unlocked
        // marker is also consumed but does nothing.
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Lightning toggle (left-click). The request goes to the server, which
        // decides the actual state.
        if (button == 0 && mouseX >= lightningX - 2 && mouseX < lightningX + 18
                && mouseY >= lightningY - 2 && mouseY < lightningY + 18) {
            // No local state changes here; the icon's look changes only once ClientFlyingState
            // reports the new value.
            ClientPacketDistributor.sendToServer(new ToggleLightningC2S());
            return true;
        }
        // Fire toggle (left-click). Same flow as lightning.
        if (button == 0 && mouseX >= fireX - 2 && mouseX < fireX + 18
                && mouseY >= fireY - 2 && mouseY < fireY + 18) {
            ClientPacketDistributor.sendToServer(new ToggleFireC2S());
            return true;
        }
        // Huiying toggle (left-click). Same flow as fire.
        if (button == 0 && mouseX >= huiyingX - 2 && mouseX < huiyingX + 18
                && mouseY >= huiyingY - 2 && mouseY < huiyingY + 18) {
            ClientPacketDistributor.sendToServer(new ToggleHuiyingC2S());
            return true;
        }
        // Youyu / Cangyong / Yuekong unlock-only markers — purely informational.
        // Clicking a locked one shows a short chat hint.
        if (button == 0 && mouseX >= youyuX - 2 && mouseX < youyuX + 18
                && mouseY >= youyuY - 2 && mouseY < youyuY + 18) {
            if (!ClientFlyingState.isYouyuUnlocked() && minecraft.player != null) {
                minecraft.player.sendSystemMessage(
                        Component.translatable("message.belrafen.youyu_locked")
                                .withStyle(ChatFormatting.RED));
            }
            return true;
        }
        if (button == 0 && mouseX >= cangyongX - 2 && mouseX < cangyongX + 18
                && mouseY >= cangyongY - 2 && mouseY < cangyongY + 18) {
            if (!ClientFlyingState.isCangyongUnlocked() && minecraft.player != null) {
                minecraft.player.sendSystemMessage(
                        Component.translatable("message.belrafen.cangyong_locked")
                                .withStyle(ChatFormatting.RED));
            }
            return true;
        }
        if (button == 0 && mouseX >= yuekongX - 2 && mouseX < yuekongX + 18
                && mouseY >= yuekongY - 2 && mouseY < yuekongY + 18) {
            if (!ClientFlyingState.isYuekongUnlocked() && minecraft.player != null) {
                minecraft.player.sendSystemMessage(
                        Component.translatable("message.belrafen.yuekong_locked")
                                .withStyle(ChatFormatting.RED));
            }
            return true;
        }
        if (button == 0 && hovered >= 0) {
            // hovered comes from the last drawn frame; left-clicking the selected cell again
            // deselects it, and clicking another cell selects that one.
            selected = (selected == hovered) ? -1 : hovered;
            return true;
        }
        // Clicks that hit no icon or cell fall through so the buttons added in init can handle
        // them.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while the menu is open, so ticks, and
        // with them the periodic realm query, continue.
        return false;
    }
}

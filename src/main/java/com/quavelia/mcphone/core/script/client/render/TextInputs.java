/*
 * Keeps editors for the text-editing nodes of a laid-out tree in step with a UiState, draws them,
 * and routes mouse, key and character input to the focused one. Each sync walks the visible part
 * of the tree and reuses or rebuilds one Entry per node key, then swaps the new map in. Later draw
 * and input calls look entries up by node key and check that the entry still belongs to that node.
 * Single-line nodes edit through a PhoneEditBox whose responder commits. TEXTAREA nodes edit
 * through a TextAreaEditor that commits through the same Entry.commit, which validates and stores
 * each edit and then reports it to onInput.
 */
package com.quavelia.mcphone.core.script.client.render;

import com.quavelia.mcphone.api.client.ui.PhoneCanvas;
import com.quavelia.mcphone.core.script.layout.LayoutEngine;
import com.quavelia.mcphone.core.script.layout.LayoutNode;
import com.quavelia.mcphone.core.script.layout.NodeType;
import com.quavelia.mcphone.core.script.layout.TextMeasure;
import com.quavelia.mcphone.core.script.layout.UiState;
import com.quavelia.mcphone.platform.client.EditBoxes;
import com.quavelia.mcphone.platform.client.port.PhoneEditBox;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class TextInputs {
	/**
	 * Builds the single-line box; the package-private constructors let another factory supply it.
	 */
	@FunctionalInterface interface Factory {
		PhoneEditBox create(Font font, int x, int y, int width, int height, Component message);
	}
	/**
	 * Receives a left click already clamped into box-local coordinates.
	 */
	@FunctionalInterface interface Pointer { void click(PhoneEditBox box, double x, double y, int button); }

	/**
	 * One editor for one node key. Its box, font, binding, site and kind stay fixed for its life,
	 * so update builds a new Entry when any of them changes, while node, state, position and
	 * enabled are refreshed on every sync.
	 */
	private static final class Entry {
		final PhoneEditBox box; final TextAreaEditor area; final Font font; final String bind, site;
		final Consumer<LayoutNode> onInput;
		/**
		 * syncing is set while this code itself writes to the box, so the responder and commit
		 * ignore those writes. areaLimit starts at -1 so that the first area sync always
		 * normalizes.
		 */
		LayoutNode node; UiState state; boolean enabled, syncing; int x, y, width, height, areaLimit = -1;
		Entry(PhoneEditBox box, Font font, String bind, String site, boolean area, Consumer<LayoutNode> onInput) {
			this.box = box; this.font = font; this.bind = bind; this.site = site; this.onInput = onInput;
			// A text area still gets a box: its text is untouched, but focus() and focused() read
			// its focus flag, and tick advances it.
			this.area = area ? new TextAreaEditor(new FontMeasure(font), this::commit) : null;
			if (area) return;
			// The node supplies the border, hint and clipping; the responder
			// receives every value mutation of the vanilla box.
			box.setBordered(false);
			// Caps the typed value to 64 printable chars and writes the cap back under syncing
			// before committing. For example, pasted "a", U+0001, "b" leaves "ab" in both box and
			// state.
			box.setResponder(value -> {
				if (syncing || !enabled || state == null) return;
				String capped = singleLine(value, 64);
				if (!capped.equals(value)) {
					syncing = true;
					try { box.setValue(capped); }
					finally { syncing = false; }
				}
				if (!commit(capped)) {
					// Restore the stored value when state rejects the edit.
					syncing = true;
					try { box.setValue(state.getString(bind)); }
					finally { syncing = false; }
				}
			});
		}
		/**
		 * Returns true when the value already matches state or was stored, and false while
		 * syncing, disabled, unbound or rejected. onInput only sees accepted changes, after
		 * state.set.
		 */
		private boolean commit(String value) {
			if (syncing || !enabled || state == null) return false;
			if (value.equals(state.getString(bind))) return true;
			// A copy of all values with the edit applied lets writeProblems judge the whole record
			// while state itself stays unchanged on rejection.
			var candidate = new LinkedHashMap<>(state.values());
			candidate.put(bind, value);
			if (state.writeProblems(candidate) != null) return false;
			state.set(bind, value);
			onInput.accept(node);
			return true;
		}
		void focus(boolean focused) { box.setFocused(focused); }
	}

	private final Factory factory;
	private final Pointer pointer;
	private final Supplier<String> clipboard;
	private final Consumer<String> copy;
	private final Consumer<LayoutNode> onInput;
	/**
	 * Rebuilt in tree visit order by each sync, and that order is also the Tab order.
	 */
	private Map<String, Entry> fields = new LinkedHashMap<>();
	/**
	 * dragged is set only by clicks on text areas and cleared by release or blur.
	 */
	private Entry focused, dragged;
	/** The first half of a pair typed as two chars, until its second half comes. */
	private char highSurrogate;

	public TextInputs() { this(PhoneEditBox::new, (box, x, y, button) -> box.mouseClicked(x, y, button)); }
	public TextInputs(Consumer<LayoutNode> onInput) {
		this(PhoneEditBox::new, (box, x, y, button) -> box.mouseClicked(x, y, button),
			() -> Minecraft.getInstance().keyboardHandler.getClipboard(),
			text -> Minecraft.getInstance().keyboardHandler.setClipboard(text), onInput);
	}
	TextInputs(Factory factory, Pointer pointer) {
		this(factory, pointer, () -> Minecraft.getInstance().keyboardHandler.getClipboard(),
			text -> Minecraft.getInstance().keyboardHandler.setClipboard(text));
	}
	TextInputs(Factory factory, Pointer pointer, Supplier<String> clipboard, Consumer<String> copy) {
		this(factory, pointer, clipboard, copy, node -> {});
	}
	TextInputs(Factory factory, Pointer pointer, Supplier<String> clipboard, Consumer<String> copy,
			Consumer<LayoutNode> onInput) {
		this.factory = factory; this.pointer = pointer; this.clipboard = clipboard; this.copy = copy;
		this.onInput = Objects.requireNonNull(onInput);
	}

	/**
	 * The clip rectangle is ox..ox+pw by oy..oy+h, held as long so the sums cannot overflow int.
	 * Entries not reached in this pass are dropped. The focused entry is blurred if it was dropped
	 * or disabled.
	 */
	public void sync(LayoutNode root, UiState state, Font font, int ox, int oy, int pw, int h) {
		var next = new LinkedHashMap<String, Entry>();
		visit(root, state, font, new FontMeasure(font), ox, oy, ox, oy, (long) ox + pw, (long) oy + h, next);
		// Entry keeps Object equality, so containsValue matches this exact instance.
		if (focused != null && (!next.containsValue(focused) || !focused.enabled)) blur();
		fields = next;
	}

	/**
	 * Bounds are half-open: with clip 0..100, a node at x 90 and width 20 overlaps, but one at x
	 * 100 does not.
	 */
	private void visit(LayoutNode node, UiState state, Font font, TextMeasure measure, int ox, int oy,
			long left, long top, long right, long bottom, Map<String, Entry> next) {
		if (left >= right || top >= bottom) return;
		int x = node.x + ox, y = node.y + oy;
		if (node.node.type().textEditor() && node.w > 0 && node.h > 0
				&& x < right && (long) x + node.w > left && y < bottom && (long) y + node.h > top) {
			update(node, state, font, x, y, next);
		}
		// Inside a scroller the clip shrinks to its box, and only the children in the visible
		// range are laid out and visited, shifted up by the scroll. Items scrolled out of view
		// therefore get no entry.
		if (Renderer.isScroller(node)) {
			long l = Math.max(left, x), t = Math.max(top, y);
			long r = Math.min(right, (long) x + node.w), b = Math.min(bottom, (long) y + node.h);
			if (l >= r || t >= b) return;
			int scroll = Renderer.clampScroll(node);
			int[] range = Renderer.childRange(node, scroll);
			for (int i = range[0]; i <= range[1]; i++) {
				LayoutEngine.layoutItem(node, i, measure);
				visit(node.children.get(i), state, font, measure, ox, oy - scroll, l, t, r, b, next);
			}
		} else for (LayoutNode child : node.children) visit(child, state, font, measure, ox, oy, left, top, right, bottom, next);
	}

	/**
	 * Adds nothing to next when the binding does not hold a String, or when the content box is
	 * under 2 pixels wide (the box would be pw-1 wide) or has no height.
	 */
	private void update(LayoutNode node, UiState state, Font font, int x, int y, Map<String, Entry> next) {
		String bind = node.node.str("bind", "");
		if (!(state.get(bind) instanceof String)) return; // non-string bindings get no editor
		int pw = node.w - node.style.padLeft() - node.style.padRight(), ph = node.h - node.style.padTop() - node.style.padBottom();
		if (pw < 2 || ph < 1) return;
		String site = node.node.str("input-site", "");
		boolean area = node.node.type() == NodeType.TEXTAREA;
		Entry entry = fields.get(node.key);
		// font and state are compared by identity, so a new UiState instance rebuilds every
		// editor.
		if (entry == null || entry.font != font || entry.state != state || !entry.bind.equals(bind)
				|| !entry.site.equals(site) || (entry.area != null) != area) {
			// Rebuild the editor when its font, state, binding, site or kind changed.
			// The vanilla box is one pixel narrower than the content box.
			entry = new Entry(factory.create(font, 0, 0, pw - 1, 9, Component.empty()), font, bind, site, area, onInput);
		}
		entry.node = node; entry.state = state; var enabled = Renderer.isEnabled(node, state);
		// Blur happens before enabled is cleared, while focused still points at this entry.
		if (!enabled && focused == entry) blur();
		entry.enabled = enabled;
		entry.x = x + node.style.padLeft();
		// Single-line text is centered vertically: with ph 20 and line height 9 it starts 5 pixels
		// down.
		entry.y = y + node.style.padTop() + (area ? 0 : Math.max(0, (ph - font.lineHeight) / 2));
		entry.width = pw; entry.height = ph;

		if (area) {
			// The limit is max-length clamped to 1..min(4096, stringLimit). With stringLimit 1000,
			// max-length 5000 gives 1000, and max-length 0 gives 1.
			int schemaLimit = Math.min(4096, state.stringLimit());
			int limit = Math.max(1,
				Math.min(schemaLimit, node.node.num("max-length", schemaLimit)));
			String current = state.getString(bind);
			// Normalizing runs only when the limit changed or state no longer matches the editor,
			// not on every frame.
			boolean mustNormalize = entry.areaLimit != limit || !current.equals(entry.area.value());
			var normalized = mustNormalize
				? TextAreaEditor.normalize(current, limit) : current;
			entry.areaLimit = limit;
			// This write skips writeProblems and onInput.
			if (!current.equals(normalized)) state.set(bind, normalized);
			// The wrap width leaves 4 pixels, the same margin drawArea keeps for the placeholder,
			// full-row selection and the 2-pixel scrollbar.
			entry.area.sync(normalized, limit, Math.max(1, pw - 4), ph);
			next.put(node.key, entry);
			return;
		}
		// Single-line fields hold at most 64 characters.
		int limit = Math.max(1, Math.min(64, node.node.num("max-length", 64)));
		// Held across every box write below so the responder does not treat them as user edits.
		entry.syncing = true;
		try {
			if (entry.box.getWidth() != pw - 1) {
				entry.box.setWidth(pw - 1);
				// Setting the cursor to its own position makes the box recompute its view for the
				// new width.
				entry.box.setCursorPosition(entry.box.getCursorPosition());
			}
			entry.box.setMaxLength(limit);
			String current = state.getString(bind);
			String shown = singleLine(current, limit);
			if (!entry.box.getValue().equals(shown)) entry.box.setValue(shown);
			// A stored value the box could not show is replaced by what it shows, without
			// validation or onInput. For example, "abcdef" with max-length 4 becomes "abcd".
			if (!current.equals(entry.box.getValue())) state.set(bind, entry.box.getValue());
			if (entry.box.active != entry.enabled) {
				entry.box.active = entry.enabled;
				entry.box.setEditable(entry.enabled);
			}
		} finally { entry.syncing = false; }
		next.put(node.key, entry);
	}

	/**
	 * Keeps at most limit chars and drops controls below 0x20, DEL, '§' and lone surrogates. The
	 * text ends before a pair that does not fit whole: with limit 3, "ab", an emoji and "c" give "ab".
	 */
	private static String singleLine(String s, int limit) {
		var out = new StringBuilder();
		for (int i = 0; i < s.length() && out.length() < limit; i++) {
			char c = s.charAt(i);
			if (Character.isHighSurrogate(c)) {
				if (i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1))) { if (out.length() + 2 > limit) break; out.append(c).append(s.charAt(++i)); }
			} else if (!Character.isLowSurrogate(c) && c >= 0x20 && c != 0x7F && c != '§') out.append(c);
		}
		return out.toString();
	}

	/**
	 * An entry whose node is not this exact node, such as one from an older layout, draws nothing.
	 * The box renders at its own origin with mouse coordinates made local, clipped to the content
	 * box.
	 */
	void draw(LayoutNode node, PhoneCanvas canvas, int color) {
		Entry entry = fields.get(node.key);
		if (entry == null || entry.node != node) return;
		if (entry.area != null) {
			drawArea(entry, canvas, color);
			return;
		}
		PhoneEditBox box = entry.box;
		// Apply the current color on every draw so retained fields follow palette changes.
		box.setTextColor(color); box.setTextColorUneditable(color);
		canvas.clipped(entry.x, entry.y, entry.width, entry.height, () -> canvas.transformed(() -> {
			canvas.graphics().pose().translate(entry.x, entry.y, 0);
			box.render(canvas.graphics(), canvas.mouseX() - entry.x, canvas.mouseY() - entry.y, canvas.partialTick());
			if (box.getValue().isEmpty() && !box.isFocused()) {
				// The placeholder is drawn at the box origin while empty and unfocused.
				String hint = canvas.font().plainSubstrByWidth(node.node.str("placeholder", ""), box.getWidth());
				canvas.graphics().drawString(canvas.font(), hint, 0, 0, canvas.style().subtleColor(), false);
			}
		}));
	}

	/**
	 * Draws the placeholder, then the visible rows, each with its selection band and caret, and
	 * finally a scrollbar when the text overflows.
	 */
	private void drawArea(Entry entry, PhoneCanvas canvas, int color) {
		var area = entry.area; int lineHeight = area.lineHeight();
		canvas.clipped(entry.x, entry.y, entry.width, entry.height, () -> {
			String text = area.value();
			if (text.isEmpty() && focused != entry) {
				String hint = canvas.font().plainSubstrByWidth(entry.node.node.str("placeholder", ""),
					Math.max(1, entry.width - 4));
				canvas.graphics().drawString(canvas.font(), hint, entry.x, entry.y, canvas.style().subtleColor(), false);
			}
			// Only rows meeting the viewport are drawn: line height 9, scroll 20 and height 30
			// give rows 2 to 5, capped at the last line.
			int first = area.scroll() / lineHeight, last = Math.min(area.lines().size() - 1, (area.scroll() + entry.height - 1) / lineHeight);
			int selStart = Math.min(area.cursor(), area.anchor()), selEnd = Math.max(area.cursor(), area.anchor());
			int lineIndex = area.cursorLine();
			for (int row = first; row <= last; row++) {
				var line = area.lines().get(row);
				int y = entry.y + row * lineHeight - area.scroll();
				// A soft-wrapped row ending where the selection starts holds none of it; a row ending at a selected '\n' does.
				if (selStart != selEnd && (selStart < line.end() || selStart == line.end() && text.startsWith("\n", selStart)) && selEnd > line.start()) {
					int left = canvas.font().width(text.substring(line.start(), Math.max(line.start(), selStart)));
					// A selection running past this row fills to the right margin.
					int right = selEnd > line.end() ? Math.max(1, entry.width - 4)
						: canvas.font().width(text.substring(line.start(), selEnd));
					// Keeps the band at least 1 pixel wide so a selected newline at a row end
					// stays visible.
					canvas.graphics().fill(entry.x + left, y, entry.x + Math.max(left + 1, right), y + lineHeight, 0x665B9DFF);
				}
				canvas.graphics().drawString(canvas.font(), text.substring(line.start(), line.end()), entry.x, y, color, false);
				if (focused == entry && row == lineIndex && area.caretVisible()) {
					int caret = entry.x + canvas.font().width(text.substring(line.start(), area.cursor()));
					canvas.graphics().fill(caret, y, caret + 1, y + lineHeight, color);
				}
			}
			if (area.contentHeight() > entry.height) {
				// The thumb is sized by the visible share, between 4 pixels and the full height:
				// height 40 over content 160 gives 10. It is then placed by scroll progress:
				// scroll 60 of 120 moves it 15 of the 30 free pixels.
				int thumbH = Math.min(entry.height, Math.max(4,
					(int) ((long) entry.height * entry.height / area.contentHeight())));
				int thumbY = entry.y + (int) ((long) area.scroll()
					* (entry.height - thumbH) / (area.contentHeight() - entry.height));
				canvas.graphics().fill(entry.x + entry.width - 2, thumbY, entry.x + entry.width,
					thumbY + thumbH, canvas.style().subtleColor());
			}
		});
	}

	/**
	 * Only the left button is handled. A miss, a stale node or a disabled editor blurs focus, and
	 * the click is still consumed when the hit node is an editor type.
	 */
	public boolean mouseClicked(LayoutNode hit, double x, double y, int button) {
		if (button != 0) return false;
		Entry entry = hit == null ? null : fields.get(hit.key);
		if (entry == null || entry.node != hit || !entry.enabled) { blur(); return hit != null && hit.node.type().textEditor(); }
		if (focused != entry) { blur(); focused = entry; entry.focus(true); }
		if (entry.area != null) {
			entry.area.point(x - entry.x, y - entry.y, false);
			dragged = entry;
			return true;
		}
		// Coordinates are clamped into the box, so a click past its right edge lands at width-1.
		pointer.click(entry.box, Math.max(0, Math.min(entry.box.getWidth() - 1, x - entry.x)), Math.max(0, Math.min(entry.box.getHeight() - 1, y - entry.y)), button);
		return true;
	}

	public boolean mouseDragged(double x, double y, int button) {
		// The drag must still target the focused entry, so Tab or blur mid-drag stops it.
		if (button != 0 || dragged == null || dragged != focused || !focused()) return false;
		dragged.area.drag(x - dragged.x, y - dragged.y); return true;
	}
	/**
	 * Returns true only when it ends a drag.
	 */
	public boolean mouseReleased(int button) { if (button == 0 && dragged != null) { dragged = null; return true; } return false; }
	/**
	 * Any scroll over a TEXTAREA node is consumed, even without a live enabled entry, so it never
	 * reaches the containers below.
	 */
	public boolean mouseScrolled(LayoutNode hit, double amount) {
		if (hit == null || hit.node.type() != NodeType.TEXTAREA) return false;
		Entry entry = fields.get(hit.key);
		if (entry != null && entry.node == hit && entry.enabled) entry.area.scroll(amount);
		return true;
	}

	/**
	 * Control and Super both count as the shortcut modifier for text areas.
	 */
	public boolean keyPressed(int key, int scan, int mods) {
		if (!focused()) return false;
		// Tab cycles focus through enabled editors in layout order and wraps. Shift
		// reverses the direction. The focused entry is enabled, so it is always in the list.
		if (key == GLFW.GLFW_KEY_TAB) {
			var editors = fields.values().stream().filter(e -> e.enabled).toList(); int at = editors.indexOf(focused);
			// floorMod wraps both ways: Shift+Tab from the first of 3 editors moves to the third.
			Entry next = editors.get(Math.floorMod(at + ((mods & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1), editors.size()));
			blur(); focused = next; next.focus(true);
		} else if (focused.area != null) {
			focused.area.key(key, (mods & (GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_SUPER)) != 0, (mods & GLFW.GLFW_MOD_SHIFT) != 0, clipboard, copy);
		} else focused.box.keyPressed(key, scan, mods);
		return true;
	}
	/**
	 * A stored high surrogate is dropped when the next char is not its low half. Text areas also
	 * drop controls below 0x20 and lone surrogates, while the box applies its own filtering.
	 */
	public boolean charTyped(char character, int mods) {
		if (!focused()) return false;
		// A pair typed as two chars is joined and inserted whole, as charTyped(int) does.
		if (Character.isHighSurrogate(character)) { highSurrogate = character; return true; }
		char high = highSurrogate; highSurrogate = 0;
		// For example, U+1F600 arriving as D83D then DE00 reaches the int overload as one code
		// point.
		if (high != 0 && Character.isLowSurrogate(character)) return charTyped(Character.toCodePoint(high, character), mods);
		if (focused.area != null) {
			if (!Character.isSurrogate(character) && character >= 0x20) focused.area.insert(String.valueOf(character));
			return true;
		}
		focused.box.charTyped(character, mods);
		return true;
	}

	/**
	 * BMP code points go back to the char overload, while supplementary ones are inserted as a
	 * two-char string instead of passing through box.charTyped.
	 */
	public boolean charTyped(int codePoint, int mods) {
		if (!focused() || !Character.isValidCodePoint(codePoint)) return false;
		if (Character.isBmpCodePoint(codePoint)) return charTyped((char) codePoint, mods);
		// Supplementary code points are inserted whole so a surrogate pair is never split.
		if (focused.area != null) focused.area.insert(new String(Character.toChars(codePoint)));
		else focused.box.insertText(new String(Character.toChars(codePoint)));
		return true;
	}
	/**
	 * All three checks are needed: the entry can be disabled by sync, or its box can lose focus on
	 * its own.
	 */
	public boolean focused() { return focused != null && focused.enabled && focused.box.isFocused(); }
	/**
	 * Clearing dragged here also ends any text-area drag.
	 */
	public void blur() { if (focused != null) focused.focus(false); focused = null; dragged = null; }
	/**
	 * The next sync then rebuilds every editor from scratch.
	 */
	public void clear() { blur(); fields.clear(); }
	/**
	 * Ticks each retained box, text-area entries included, once per call.
	 */
	public void tick() { for (Entry entry : fields.values()) EditBoxes.tick(entry.box); }
}

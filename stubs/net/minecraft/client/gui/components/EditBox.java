// Stand-in for Minecraft 1.20.1's EditBox: only the members TallaRen uses.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String m_94155_() { // getValue
        return value;
    }

    public void m_94144_(String text) { // setValue
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void m_94199_(int maxLength) { // setMaxLength
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            if (responder != null) responder.accept(value);
        }
    }

    public void m_94153_(Predicate<String> filter) { // setFilter
        this.filter = filter;
    }

    public void m_94151_(Consumer<String> responder) { // setResponder
        this.responder = responder;
    }

    /** Host: the player clicks into the box and types text in place of its value (cut to the max length; the filter may refuse it). */
    public boolean typeText(String text) {
        if (!f_93623_ || !f_93624_) return false;
        setFocused(true);
        String typed = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (!filter.test(typed)) return false;
        m_94144_(typed);
        return true;
    }

    @Override
    protected String kind() {
        return "EditBox";
    }

    @Override
    protected String text() {
        return value;
    }
}

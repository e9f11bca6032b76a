package mirevel.engine.context;

import java.util.ArrayDeque;
import java.util.Deque;

import lombok.SneakyThrows;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The message's ETF elements, a stack in the current Context frame.
 */
public class Etf {

	private static Deque<Element> stack() {
		return Scope.local(Etf.class, ArrayDeque::new);
	}

	@SneakyThrows
	public static void push(String xml) {
		stack().push(DocumentHelper.parseText(xml).getRootElement());
	}

	public static Element peek() {
		return stack().peek();
	}

	public static void pop() {
		stack().pop();
	}
}

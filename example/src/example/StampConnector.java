package example;

import java.util.concurrent.Callable;

import mirevel.engine.context.Etf;

/**
 * A connector to another system: here it only stamps the ETF with that system's name.
 */
public class StampConnector implements Callable<Object> {

	private String system;

	public void setSystem(String system) {
		this.system = system;
	}

	@Override
	public Object call() {
		Etf.peek().addAttribute("system", system);
		return null;
	}
}

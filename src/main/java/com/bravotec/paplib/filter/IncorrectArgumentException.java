/*
 * Evaluation error that names the argument which received an unusable value, and shows both in its
 * text.
 */
package com.bravotec.paplib.filter;

public class IncorrectArgumentException extends EvalException {

	public String argName;
	public Value value;
	
	public IncorrectArgumentException(String argName, Value value) {
		this.argName = argName;
		this.value = value;
	}

	@Override
	public String toString() {
		return "Incorrect Argument: "+argName+" received "+value;
	}
}

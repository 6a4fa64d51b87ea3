package com.melbevan.it.jsftest;

import java.util.Map;

import javax.enterprise.context.ApplicationScoped;

/**
 * Builds phrases from the templates it keeps by id; {name} in a template stands for the name
 * given.
 */
@ApplicationScoped
public class PhraseBuilder {

	/**
	 * Map.of makes the map immutable. Only "hello" and "goodbye" have templates.
	 */
	private final Map<String, String> templates = Map.of(
			"hello", "Hello, {name}!",
			"goodbye", "Goodbye, {name}!");

	/**
	 * An unknown id throws IllegalArgumentException. Every {name} in the template is replaced, and
	 * a null name throws from String.replace.
	 */
	public String buildPhrase(String id, String name) {
		String template = templates.get(id);
		if (template == null) {
			throw new IllegalArgumentException("No phrase template for id " + id);
		}
		return template.replace("{name}", name);
	}

}

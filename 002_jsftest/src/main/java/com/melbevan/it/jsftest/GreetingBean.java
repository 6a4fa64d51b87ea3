/*
 * Session-scoped CDI bean that builds greetings by passing a template id and a name to the
 * constructor-injected PhraseBuilder; greet prints the default-id result to a given stream.
 */
package com.melbevan.it.jsftest;

import java.io.PrintStream;
import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;
import javax.inject.Inject;
import javax.inject.Named;

@Named
@SessionScoped
public class GreetingBean implements Serializable {

	// supplied through constructor injection
	private PhraseBuilder phraseBuilder;
	@Inject
	public GreetingBean(PhraseBuilder phraseBuilder) {
		this.phraseBuilder = phraseBuilder;
	}
	
	/**
	 * Fixes the template id to "hello"; greet also goes through this overload.
	 */
	public String createGreeting(String name) {
		return createGreeting("hello", name);
	}
	public String createGreeting(String id, String name) {
		return phraseBuilder.buildPhrase(id, name);
	}

	public void greet(PrintStream to, String name) {
		to.println(createGreeting(name));
	}
	
	@PostConstruct
	public void initialize() {
		System.out.println("PostConstuct of GreetingBean called");
		
	}

}

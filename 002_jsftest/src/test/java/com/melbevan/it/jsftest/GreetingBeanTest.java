/*
 * Arquillian test that deploys GreetingBean and PhraseBuilder in a small web archive and checks
 * the container-injected bean. It covers the default "hello" id, both as a returned string and as
 * a printed line, and an explicit "goodbye" id. The static deployment method builds the archive
 * first, and the injected fields are filled in inside the container before the tests use them.
 */
package com.melbevan.it.jsftest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;

import javax.enterprise.inject.spi.BeanManager;
import javax.faces.application.ProjectStage;
import javax.inject.Inject;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.arquillian.testenricher.cdi.CDIInjectionEnricher;
import org.jboss.shrinkwrap.api.ArchivePaths;
import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.asset.ByteArrayAsset;
import org.jboss.shrinkwrap.api.asset.StringAsset;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.jboss.shrinkwrap.descriptor.api.Descriptors;
import org.jboss.shrinkwrap.descriptor.api.webapp30.WebAppDescriptor;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Arquillian.class)
public class GreetingBeanTest {
	
//	@Inject for injecting greeter
	@Inject GreetingBean greeter;
	@Inject BeanManager beanManager;
/**
 * createDeployment sets up the deployable artifact for the Test class.
 * ShrinkWrap is used to assemble the web archive.
 */
	@Deployment
	public static WebArchive createDeployment() {
		WebAppDescriptor webXml = Descriptors.create(WebAppDescriptor.class);

		// The jars are taken from where the test class path holds them and packed into WEB-INF/lib.
		File shrinkwrapApiJar = new File(
				URI.create(ShrinkWrap.class.getProtectionDomain().getCodeSource().getLocation().toString()));
		File cdiEnricherJar = new File(URI.create(CDIInjectionEnricher.class.getProtectionDomain().getCodeSource().getLocation().toString()));
		// beans.xml is added to WEB-INF from the test resources and again as an empty file under
		// META-INF, and the generated web.xml only sets javax.faces.PROJECT_STAGE to Development.
		WebArchive war = ShrinkWrap.create(WebArchive.class, "greeting.war").addClasses(GreetingBean.class, PhraseBuilder.class)
				.addAsLibrary(shrinkwrapApiJar)
				.addAsLibrary(cdiEnricherJar)
				.addAsWebInfResource("beans.xml")
				.addAsManifestResource(new ByteArrayAsset(new byte[0]), ArchivePaths.create("beans.xml"))
				.setWebXML(new StringAsset(webXml.getOrCreateContextParam().paramName("javax.faces.PROJECT_STAGE").paramValue(ProjectStage.Development.name()).up().exportAsString()));

		return war;
	}

	/**
	 * should_create_greeting should issue proper greeting
	 */
	@Test
	public void should_create_greeting() {
		Assert.assertEquals("Hello, Earthling!", greeter.createGreeting("Earthling"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The PrintStream flushes on println, so out holds the line when it is read; the expected
		// text ends with the platform line separator that println appends.
		greeter.greet(new PrintStream(out, true), "Earthling");
		Assert.assertEquals("Hello, Earthling!" + System.lineSeparator(), out.toString());
	}

	@Test
	public void should_use_the_template_of_the_id() {
		// The same name with the "goodbye" id must select a different template than the default.
		Assert.assertEquals("Goodbye, Earthling!", greeter.createGreeting("goodbye", "Earthling"));
	}

}

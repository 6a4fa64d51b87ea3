package com.melbevan.it.jsftest;

import java.io.File;

import javax.enterprise.inject.spi.BeanManager;
import javax.faces.application.ProjectStage;
import javax.inject.Inject;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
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

		// These absolute paths must exist on the machine running the test; the jars are packed
		// into WEB-INF/lib.
		File shrinkwrapApiJar = new File(
				"C:/Projects/JCOE/JsfTestCases/JsfTestCaseWeb/WebContent/WEB-INF/lib/testing/shrinkwrap/1.2.2/shrinkwrap-api.jar");
		File cdiEnricherJar = new File("C:/Projects/JCOE/JsfTestCases/JsfTestCaseWeb/WebContent/WEB-INF/lib/testing/arquillian/1.1.5.Final/arquillian-testenricher-cdi.jar");
		// PhraseBuilder must be packaged too, or GreetingBean's injected constructor cannot be
		// satisfied at deployment.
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
		GreetingBean greetingBean = greeter;
		// The expected text relies on PhraseBuilder's output for the "hello" id.
		Assert.assertEquals("Hello, Earthling!", greetingBean.createGreeting("Earthling"));
		// This only prints the greeting; nothing asserts what greet writes.
		greeter.greet(System.out, "Earthling");
		
	}

}

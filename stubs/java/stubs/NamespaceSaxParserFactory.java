package stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stand-in for the SAX parser factory of the Android runtime, on the JVM.
 *
 * Android's factory hands the app's DefaultHandler subclasses the element name in
 * {@code localName}; the JDK's default factory is not namespace aware and leaves
 * {@code localName} empty. This factory wraps {@link SAXParserFactory#newDefaultInstance()}
 * with {@code setNamespaceAware(true)} and delegates everything else to it.
 *
 * Chosen with {@code -Djavax.xml.parsers.SAXParserFactory=stubs.NamespaceSaxParserFactory}
 * (see the surefire argLine in pom.xml).
 */
public final class NamespaceSaxParserFactory extends SAXParserFactory {

	private final SAXParserFactory delegate;

	public NamespaceSaxParserFactory() {
		delegate = SAXParserFactory.newDefaultInstance();
		delegate.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return delegate.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		delegate.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return delegate.getFeature(name);
	}

	@Override
	public void setNamespaceAware(boolean awareness) {
		delegate.setNamespaceAware(awareness);
	}

	@Override
	public boolean isNamespaceAware() {
		return delegate.isNamespaceAware();
	}

	@Override
	public void setValidating(boolean validating) {
		delegate.setValidating(validating);
	}

	@Override
	public boolean isValidating() {
		return delegate.isValidating();
	}

	@Override
	public void setSchema(Schema schema) {
		delegate.setSchema(schema);
	}

	@Override
	public Schema getSchema() {
		return delegate.getSchema();
	}

	@Override
	public void setXIncludeAware(boolean state) {
		delegate.setXIncludeAware(state);
	}

	@Override
	public boolean isXIncludeAware() {
		return delegate.isXIncludeAware();
	}
}

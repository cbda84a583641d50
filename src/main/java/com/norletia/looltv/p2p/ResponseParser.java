/*
 * Fetches XML documents from URLs and parses them with SAX into a member list, a message or an
 * authorization result. The member list arrives as encrypted text that AppTools.fetchAndDecrypt
 * decodes with TripleDes.text before parsing. The message and validity documents are parsed
 * straight from the URL stream. Each call builds a fresh parser and handler, so calls share no
 * state.
 */
package com.norletia.looltv.p2p;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import com.caldeza.tools.AppTools;
import com.caldeza.tools.TripleDes;

import org.xml.sax.SAXException;

public final class ResponseParser {

    public static List parseUserInfoList(String url)
            throws IOException, ParserConfigurationException, SAXException {
        AppTools.noOp();

        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        MemberListXmlHandler memberListXmlHandler = new MemberListXmlHandler();
        String decrypted = AppTools.fetchAndDecrypt(url, TripleDes.text);
        AppTools.noOp();
        // The decrypted text is re-encoded with the platform default charset before SAX parses it.
        InputStream stream = new ByteArrayInputStream(decrypted.getBytes());
        parser.parse(stream, memberListXmlHandler);
        stream.close();
        return memberListXmlHandler.getMembers();
    }

    public static Message2 parseMessage(String url)
            throws IOException, ParserConfigurationException, SAXException {
        InputStream stream = (new URL(url)).openStream();
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        MessageXmlHandler messageXmlHandler = new MessageXmlHandler();
        try {
            // The finally block closes the stream even when parsing throws.
            parser.parse(stream, messageXmlHandler);
        } finally {
            stream.close();
        }
        return messageXmlHandler.getMessage();
    }

    public static AuthResult parseValidity(String url)
            throws IOException, ParserConfigurationException, SAXException {
        AppTools.noOp();
        InputStream stream = (new URL(url)).openStream();
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        AuthXmlHandler authXmlHandler = new AuthXmlHandler();
        parser.parse(stream, authXmlHandler);
        stream.close();
        // Reads the handler's field directly; StbConfigTask checks the result for null before
        // using it.
        return authXmlHandler.currentResult;
    }
}

/*
 * Static helpers for reading Fintel replies. extractTagContent pulls the text of the first element
 * with a given name through DOM. unmarshalRetorno turns an XML string into a JAXB type after an
 * optional caller check and the isXml shape test. Both helpers wrap every failure in
 * EloValidationException.
 */
package br.com.ralronex.tributos.service.integracaofintel;

import br.com.ralronex.core.exception.EloValidationException;

import java.io.StringReader;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;

import org.xml.sax.InputSource;

public class ParseXMLUtils {

    /**
     * Returns the concatenated text of the first matching element anywhere in the document. The
     * factory is not namespace-aware, so names match with their prefix: "return" does not find
     * "ns:return". A missing tag makes item(0) null, and the resulting NullPointerException is
     * wrapped.
     */
    public static String extractTagContent(String soapXml, String tag) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // bloqueia DOCTYPE para evitar entidades externas no XML recebido
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder()
                .parse(new InputSource(new StringReader(soapXml)))
                .getElementsByTagName(tag).item(0).getTextContent();
        } catch (Exception e) {
            String message = "Falha ao extrair conteúdo da tag %s do XML. %s ";
            throw new EloValidationException(String.format(message, tag, e.getMessage()));
        }
    }

    /**
     * Same as the three-argument form with no precondition.
     */
    public static <R> R unmarshalRetorno(String xml, Class<R> responseType) {
        return unmarshalRetorno(xml, responseType, null);
    }

    public static <R> R unmarshalRetorno(String xml, Class<R> responseType, Predicate<String> preCondition) {
        try {
            // A null precondition counts as passed. A failed check or a failed isXml test returns
            // null without unmarshalling.
            var isValid = Objects.isNull(preCondition) || preCondition.test(xml);
            isValid = isValid && isXml(xml);
            // leitor sem suporte a DTD para evitar entidades externas
            XMLInputFactory inputFactory = XMLInputFactory.newFactory();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            return !isValid ? null : (R) JAXBContext.newInstance(responseType)
                .createUnmarshaller()
                .unmarshal(inputFactory.createXMLStreamReader(new StringReader(xml)));
        } catch (Exception e) {
            throw new EloValidationException("Erro ao fazer o parse do XML. " + e.getMessage());
        }
    }

    // verifica se o texto inteiro é um elemento com abertura e fechamento da mesma tag
    public static boolean isXml(String source) {
        // For example, "<a><b>1</b></a>" matches with group "a", while "<a/>" and "<a>1</a><c/>"
        // do not, because matches() must cover the whole string.
        return Pattern.compile("(?s)<([a-zA-Z_][\\w\\-.:]*)\\b[^>]*>.*?</\\1>").matcher(source.replace("\n", "")).matches();
    }
}

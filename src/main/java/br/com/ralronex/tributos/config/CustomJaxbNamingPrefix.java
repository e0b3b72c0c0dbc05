/*
 * Supplies the XML namespace prefix used when marshalling with the JAXB reference implementation:
 * every prefix request is logged, and the suggested prefix is kept unless the namespace is the
 * tributos service URN, which gets the fixed prefix "aise".
 */
package br.com.ralronex.tributos.config;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class CustomJaxbNamingPrefix extends NamespacePrefixMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomJaxbNamingPrefix.class);
    private static final String DEFAULT_PREFIX = "aise";

    @Override
    public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix) {

        String prefix = suggestion;

        LOGGER.info(String.format("getPreferredPrefix(\"%s\", \"%s\", %s)", namespaceUri, suggestion, Boolean.toString(requirePrefix)));

        // Only this exact URN is remapped; any other namespace, including null, falls through and
        // keeps the marshaller's suggestion.
        if ("urn:uAiseServiceTributosIntf-IIAiseServiceTributos".equals(namespaceUri)) {
            prefix = DEFAULT_PREFIX;
            LOGGER.info(String.format("getPreferredPrefix(\"%s\", \"%s\", %s) => %s", namespaceUri, suggestion, Boolean.toString(requirePrefix), prefix));
        }

        return prefix;
    }
}

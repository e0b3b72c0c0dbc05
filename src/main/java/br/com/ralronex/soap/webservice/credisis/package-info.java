/**
 * Sets urn:CredisisBoletoInterface as the XML namespace for this package's JAXB-mapped types.
 */
@XmlSchema(namespace = "urn:CredisisBoletoInterface")
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlSchema;

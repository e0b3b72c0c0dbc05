/**
 * Assigns the base sibar XML namespace to the shared header and service types in this package.
 */
@XmlSchema(namespace = "http://obletor.gov.br/sibar")
package br.gov.obletor.sibar;

import javax.xml.bind.annotation.XmlSchema;

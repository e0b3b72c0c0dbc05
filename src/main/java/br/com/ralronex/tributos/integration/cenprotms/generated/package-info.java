/**
 * Sets the XML namespace for the types declared in this package.
 */
@XmlSchema(namespace = "http://grupobst.com.br/services")
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlSchema;

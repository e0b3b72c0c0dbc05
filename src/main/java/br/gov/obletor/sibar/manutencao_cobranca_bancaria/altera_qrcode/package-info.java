/**
 * Assigns the altera_qrcode XML namespace to the schema types that JAXB binds from this package.
 */
@XmlSchema(namespace = "http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/altera_qrcode")
package br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode;

import javax.xml.bind.annotation.XmlSchema;

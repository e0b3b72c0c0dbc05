/**
 * Gives the package's JAXB types the namespace that ObjectFactory's element names also use.
 */
@XmlSchema(namespace = "http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/baixa_qrcode")
package br.com.ralronex.soap.webservice.caixa;

import javax.xml.bind.annotation.XmlSchema;

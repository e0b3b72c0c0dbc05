/**
 * Namespace for this package's schema types, with local elements unqualified by default.
 */
@XmlSchema(namespace = "http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/boleto/externo")
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlSchema;

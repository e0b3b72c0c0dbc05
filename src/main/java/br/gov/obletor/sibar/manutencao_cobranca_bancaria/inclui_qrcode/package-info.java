/**
 * Sets the namespace for this package's schema types and global elements.
 */
@XmlSchema(namespace = "http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/inclui_qrcode")
package br.gov.obletor.sibar.manutencao_cobranca_bancaria.inclui_qrcode;

import javax.xml.bind.annotation.XmlSchema;
